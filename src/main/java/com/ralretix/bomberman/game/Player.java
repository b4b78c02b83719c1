/*
 * A player sprite on the block grid. setBlockPos moves it, optionally animated by PlayerMover,
 * which locks further moves until it finishes. onUpdate advances a private clock and counts down
 * the timed states, ending indestructibility (with its FlashModifier blinking), reversed controls
 * and pacman mode. While pacman mode runs, the attached Pacman sprite is updated and drawn in
 * place of the player's own sprite.
 */
package com.ralretix.bomberman.game;

import com.ralretix.bomberman.level.Level;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public final class Player extends TiledSprite {
	public static final int RESULT_WON = 1;
	public static final int RESULT_LOST = 2;
	public static final int RESULT_DRAW = 3;

	public static final float DEFAULT_WALK_SPEED = 0.35f;

	/**
	 * Starts as a loss until set otherwise.
	 */
	public int mResult = RESULT_LOST;

	/**
	 * Total seconds this player has been updated; the indestructibility deadline is measured on
	 * this clock.
	 */
	private float mSecondsElapsed = 0f;
	/**
	 * the real previous block coordinates. -1 if he did not move to a new block
	 * yet. Set to -1 as soon as movement ended
	 */
	public int mOldBlockX = -1, mOldBlockY = -1;
	/** current block coordinates */
	public int mBlockX = 0, mBlockY = 0;
	public int mLives;

	/** how many bombs this player has already dropped */
	public int mActiveBombs = 0;
	public int maxExplosionLength = 1;
	public int maxBombs = 1;
	public boolean mKilled = false;
	public boolean mIndestructable = false;
	private boolean mFlash = false;
	/**
	 * While this is -1, indestructibility has no deadline and onUpdate never ends it.
	 */
	private float mIndestructableUntil = -1f;
	public boolean canWalkOnBombs = false;
	public float mWalkSpeed = DEFAULT_WALK_SPEED;
	public boolean reverseControls = false;
	public float reverseControlsSecondsLeft = 0;
	/**
	 * False while an animated move runs; setBlockPos is ignored meanwhile.
	 */
	public boolean mAllowMove = true;

	public long mKilledTime;

	/**
	 * One mover and one flash modifier are reused for every move and every flashing period.
	 */
	private PlayerMover mMoveModifier = new PlayerMover();
	private FlashModifier mFlashModifier = new FlashModifier();

	private boolean mPacmanEnabled = false;
	private float mPacmanSecondsLeft = 0f;

	public ExplosionTextures mExplosionTextures;

	private Pacman mPacman;

	public Player(float pX, float pY, TiledTextureRegion pTiledTextureRegion,
			TiledTextureRegion pPacmanTextureRegion,
			ExplosionTextures explosionTextures) {
		super(pX, pY, pTiledTextureRegion);
		setUpdatePhysics(false);

		mExplosionTextures = explosionTextures;
		mPacman = new Pacman(pX, pY, this, pPacmanTextureRegion);
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);

		mSecondsElapsed += pSecondsElapsed;

		if (mIndestructable && mIndestructableUntil != -1f
				&& mSecondsElapsed >= mIndestructableUntil) {
			// player isn't indestructable anymore
			mIndestructable = false;
			if (mFlash) {
				// remove flashing effect
				mFlash = false;
				// Visibility is restored because the blinking may have left the sprite hidden.
				removeShapeModifier(mFlashModifier);
				setVisible(true);
			}
		}

		if (reverseControls) {
			reverseControlsSecondsLeft -= pSecondsElapsed;
			if (reverseControlsSecondsLeft <= 0f) {
				reverseControls = false;
				reverseControlsSecondsLeft = 0f;
			}
		}

		// The Pacman sprite is only updated here while pacman mode lasts, and the mode ends once
		// its timer reaches zero.
		if (mPacmanEnabled) {
			mPacmanSecondsLeft -= pSecondsElapsed;
			if (mPacmanSecondsLeft <= 0f) {
				mPacmanEnabled = false;
				invalidate();
			} else
				mPacman.onUpdate(pSecondsElapsed);
		}
	}

	@Override
	public void onDraw(GL10 pGL, Camera pCamera) {
		// Exactly one of the two sprites is drawn each frame.
		if (mPacmanEnabled)
			mPacman.onDraw(pGL, pCamera);
		else
			super.onDraw(pGL, pCamera);
	}

	public void setIndestrucable(boolean pFlash, float duration) {
		mIndestructable = true;
		// The deadline is relative to the current clock and replaces any earlier one, e.g. at 10 s
		// with duration 3 it ends at 13 s.
		mIndestructableUntil = mSecondsElapsed + duration;

		// start flashing?
		if (!mFlash && pFlash) {
			// Checking mFlash first keeps the same modifier from being added twice when this is
			// called again while already flashing.
			mFlash = true;
			addShapeModifier(mFlashModifier);
		}
	}

	/**
	 * Blinks the shape by toggling visibility every flash interval. It never finishes, so
	 * Player.onUpdate removes it when indestructibility ends.
	 */
	private class FlashModifier implements IShapeModifier {
		private float mSecondsLeft;
		//every ~9 frames
		private final float mFlashInterval = 0.15f;

		@Override
		public void reset() {
			mSecondsLeft = mFlashInterval;
		}

		@Override
		public boolean isFinished() {
			return false;
		}

		@Override
		public boolean isRemoveWhenFinished() {
			return false;
		}

		@Override
		public void setRemoveWhenFinished(boolean pRemoveWhenFinished) {
		}

		@Override
		public float getDuration() {
			return -1;
		}

		@Override
		public void onUpdate(float pSecondsElapsed, IShape pItem) {
			// mSecondsLeft starts at 0, so unless reset runs first, the first update toggles at
			// once; with the 0.15 s interval, a full hidden-visible cycle takes 0.3 s.
			mSecondsLeft -= pSecondsElapsed;
			if (mSecondsLeft <= 0f) {
				// set new flash interval
				mSecondsLeft = mFlashInterval;
				// toggle player visibility
				final Shape sh = (Shape) pItem;
				sh.setVisible(!sh.isVisible());
			}
		}

		@Override
		public IModifierListener<IShape> getModifierListener() {
			return null;
		}

		@Override
		public void setModifierListener(
				IModifierListener<IShape> pModiferListener) {
		}

		@Override
		public FlashModifier clone() {
			throw new RuntimeException("clone not supported");
		}
	}

	/**
	 * Enables pacman-mode for x seconds
	 */
	public void enablePacman(float duration) {
		mPacmanEnabled = true;
		// A second call restarts the countdown with the new duration rather than adding to it.
		mPacmanSecondsLeft = duration;
	}

	public boolean isPacman() {
		return mPacmanEnabled;
	}

	public void setBlockPos(Level level, int blockX, int blockY,
			boolean animate, IShapeModifier.IShapeModifierListener pListener) {
		// While a move is locked, the call is dropped entirely, block coordinates included.
		if (mAllowMove) {
			mOldBlockX = mBlockX;
			mOldBlockY = mBlockY;
			mBlockX = blockX;
			mBlockY = blockY;
			// the sprite is placed one block above its block coordinates
			final int x = blockX * level.mBlockSize;
			// E.g. block size 32 and block (3, 5) give pixel position (96, 128).
			final int y = (blockY - 1) * level.mBlockSize;
			if (animate) {
				// The old block coordinates stay set until the mover finishes and clears them.
				mAllowMove = false;
				mMoveModifier.reset(mX, mY, x, y, mWalkSpeed);
				mMoveModifier.setModifierListener(pListener);
				addShapeModifier(mMoveModifier);
			} else {
				// instant move
				setPosition(x, y);
				mOldBlockX = -1;
				mOldBlockY = -1;
			}
		}
	}

	@Override
	protected void checkRegisterUpdateHandler() {
		if (mScene != null && !mRegistered) {
			mScene.registerUpdateHandler(this);
			mRegistered = true;
		}
	}

	@Override
	public void setCurrentTileIndex(int pTileIndex) {
		super.setCurrentTileIndex(pTileIndex);
	}

	/**
	 * Moves the shape in a straight line at constant speed, using mWalkSpeed as the move's
	 * duration in seconds.
	 */
	private class PlayerMover implements IModifier<IShape> {

		private IModifierListener<IShape> mListener;
		private float mSecondsElapsed = 0f;
		private float mStartX, mStartY, mEndX, mEndY, mWalkSpeed, mWalkSpeedX,
				mWalkSpeedY;

		/**
		 * State is set only by the five-argument reset.
		 */
		@Override
		public void reset() {

		}

		public void reset(float startX, float startY, float endX, float endY,
				float walkSpeed) {
			mSecondsElapsed = 0f;
			mStartX = startX;
			mStartY = startY;
			mEndX = endX;
			mEndY = endY;
			mWalkSpeed = walkSpeed;
			// Per-second velocity, e.g. going from x 64 to 96 over 0.35 s gives about 91.4 pixels
			// per second.
			mWalkSpeedX = (mEndX - mStartX) / mWalkSpeed;
			mWalkSpeedY = (mEndY - mStartY) / mWalkSpeed;
		}

		@Override
		public boolean isFinished() {
			return mSecondsElapsed >= mWalkSpeed;
		}

		@Override
		public boolean isRemoveWhenFinished() {
			return true;
		}

		@Override
		public void setRemoveWhenFinished(boolean pRemoveWhenFinished) {
			throw new RuntimeException("setRemoveWhenFinished isn't suported");
		}

		@Override
		public float getDuration() {
			return mWalkSpeed;
		}

		@Override
		public void onUpdate(float pSecondsElapsed, IShape pItem) {
			mSecondsElapsed += pSecondsElapsed;

			// Snapping to the end point keeps the last frame from overshooting, e.g. when elapsed
			// jumps to 0.36 s in a 0.35 s move.
			if (mSecondsElapsed >= mWalkSpeed) {
				// finished moving -> set position to end position
				setPosition(mEndX, mEndY);
				// movement done, clear the previous block coordinates
				mOldBlockX = -1;
				mOldBlockY = -1;
				// Movement is re-enabled before the listener runs, so the listener can already
				// start the next move.
				mAllowMove = true;
				if (mListener != null)
					mListener.onModifierFinished(this, pItem);
			} else {
				setPosition(mStartX + (mWalkSpeedX * mSecondsElapsed), mStartY
						+ (mWalkSpeedY * mSecondsElapsed));
			}
		}

		@Override
		public IModifierListener<IShape> getModifierListener() {
			return mListener;
		}

		@Override
		public void setModifierListener(IModifierListener<IShape> pModiferListener) {
			mListener = pModiferListener;
		}

		@Override
		public PlayerMover clone() {
			throw new RuntimeException("clone not supported");
		}
	}
}
