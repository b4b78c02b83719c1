/*
 * Bomb sprite that times its own fuse and can slide across the level grid when kicked. set
 * prepares an instance, possibly a reused one, at a grid cell. onUpdate adds elapsed time while
 * mActive and calls mRunnable once the timeout is reached and the bomb is not sliding. kick
 * empties the bomb's cell in the level and attaches KickModifier, which moves the bomb one block
 * per KICK_SPEED seconds and checks each cell it enters against the level and living players. On a
 * hit the bomb steps back one block, marks that cell BLOCK_BOMB and ends the slide.
 */
package com.ralretix.bomberman.game;

import android.util.FloatMath;

import com.ralretix.bomberman.level.Level;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;
import org.anddev.andengine.util.modifier.IModifier;

public final class Bomb extends BaseSprite
{
    /**
     * Seconds needed to slide one block.
     */
    public static final float KICK_SPEED = 0.2f;

    /**
     * The bomb's grid cell; KickModifier updates it while the bomb slides.
     */
    public int       mBlockX, mBlockY;
    public Player    mPlayer;
    public boolean   mActive = true, mKicked = false, isUnregistered = false,
            isNuke = false;
    public float     mElapsedSeconds,
            mExplosionTimeout;
    public Runnable  mRunnable;

    protected float  mBlockSize;
    protected BombermanActivity mBA;

    private KickModifier mKickModifier = new KickModifier();

    public Bomb(final TextureRegion pTextureRegion, float w, float h,
            RectangleVertexBuffer pVBO)
    {
        super(0.0f, 0.0f, w, h, pTextureRegion, pVBO);
    }

    /**
     * Registers this bomb as an update handler of its scene at most once, and only after it has a
     * scene, so that onUpdate starts receiving frame time.
     */
    protected void checkRegisterUpdateHandler()
    {
        if (this.mScene != null && !this.mRegistered)
        {
            this.mScene.registerUpdateHandler(this);
            this.mRegistered = true;
        }
    }

    public void onUpdate(final float pSecondsElapsed)
    {
        super.onUpdate(pSecondsElapsed);

        // The fuse keeps counting during a kick but cannot fire until the slide ends, so a bomb
        // whose timeout passed mid-slide calls mRunnable on the first update after it stops. The
        // check repeats on every update while these conditions hold.
        if (mActive)
        {
            mElapsedSeconds += pSecondsElapsed;
            if (!mKicked && mRunnable != null
                    && mElapsedSeconds >= mExplosionTimeout)
            {
                // Yes, it's blocking, but whatever...
                mRunnable.run();
            }
        }
    }

    /**
     * Resets the timer and the other per-use state so an instance can be reused for a new bomb.
     * The pixel position is the cell times blockSize; for example cell (3, 2) with size 32 gives
     * (96, 64).
     */
    public void set(Player player, int blockX, int blockY, int blockSize,
            TextureRegion pTextureRegion, float pExplosionTimeout, boolean pIsNuke)
    {
        mBlockSize = blockSize;

        // Resets
        setPosition(blockX * blockSize, blockY * blockSize);
        setTextureRegion(pTextureRegion);

        // Starts
        mPlayer = player;
        mBlockX = blockX;
        mBlockY = blockY;
        mExplosionTimeout = pExplosionTimeout;
        mElapsedSeconds = 0.0f;
        mActive = true;
        isUnregistered = false;
        isNuke = pIsNuke;
    }

    /**
     * A second kick while the bomb is sliding is ignored.
     */
    public void kick(int moveX, int moveY, BombermanActivity pBA)
    {
        if (!mKicked)
        {
            mKicked = true;
            // Stored before the modifier runs because KickModifier reads the level and the players
            // through it.
            mBA = pBA;
            // reset takes the current cell as the slide origin and zeroes the modifier's own
            // clock.
            mKickModifier.reset();
            mKickModifier.moveX = moveX;
            mKickModifier.moveY = moveY;
            this.addShapeModifier(mKickModifier);

            // Clear the level
            mBA.mLevel.setBlock(mBlockX, mBlockY, Level.BLOCK_EMPTY);
        }
    }

    private class KickModifier implements IShapeModifier
    {
        private float mSecondsElapsed = 0.0f;

        // Delta X and Y
        public int    moveX = 0, moveY = 0;

        // Offset
        public int    startX = 0, startY = 0;

        public KickModifier()
        {

        }

        public void reset()
        {
            this.mSecondsElapsed = 0.0f;
            startX = mBlockX;
            startY = mBlockY;
        }

        public IModifier.IModifierListener<IShape> getModifierListener()
        {
            return null;
        }

        /**
         * A negative duration and an isFinished that always returns false mean the modifier never
         * ends by itself; it is removed only on a collision.
         */
        public float getDuration()
        {
            return -1;
        }

        public boolean isFinished()
        {
            return false;
        }

        public boolean isRemoveWhenFinished()
        {
            return false;
        }

        public void onUpdate(float pSecondsElapsed, IShape pItem)
        {
            // Advance in steps of at most KICK_SPEED seconds so no block is
            // skipped, until the bomb stops at a collision
            while (pSecondsElapsed > 0 && mKicked)
            {
                // Example: 0.5 s of frame time is processed as steps of 0.2, 0.2 and 0.1.
                float interval = (pSecondsElapsed > KICK_SPEED ? KICK_SPEED
                        : pSecondsElapsed);
                pSecondsElapsed -= interval;

                this.mSecondsElapsed += interval;

                // Check for collisions with block
                float bx = (startX + ((float) moveX * (mSecondsElapsed / KICK_SPEED)));
                float by = (startY + ((float) moveY * (mSecondsElapsed / KICK_SPEED)));
                // Rounding toward the direction of travel gives the cell being entered. Example:
                // starting at (3, 5) with moveX 1, after 0.3 s bx is 4.5 and mBlockX becomes 5;
                // moving left from 3, bx 2.5 floors to 2.
                mBlockX = (int) (moveX >= 0 ? FloatMath.ceil(bx) : FloatMath
                        .floor(bx));
                mBlockY = (int) (moveY >= 0 ? FloatMath.ceil(by) : FloatMath
                        .floor(by));

                // Do rough estimate if we've made any collisions
                boolean collision = false;
                // Any of these cell values, NO_BLOCK included, stops the bomb; other values let it
                // pass.
                switch (mBA.mLevel.peekBlock(mBlockX, mBlockY))
                {
                case Level.NO_BLOCK:
                case Level.BLOCK_BREAKABLE:
                case Level.BLOCK_UNBREAKABLE:
                case Level.BLOCK_BOMB:
                case Level.BLOCK_POWERUP:
                    collision = true;
                    break;
                }

                // Check if bomb is blocked from any players. If bomb is on the
                // same spot as the player, then we know it's ok to move out of
                // that.
                if (collision == false)
                {
                    Player[] players = mBA.mPlayers;
                    // A living player standing on the entered cell also stops the bomb; killed
                    // players are ignored.
                    for (int i = players.length - 1; i >= 0; i--)
                    {
                        Player p = players[i];
                        if (p.mKilled || p.mBlockX != mBlockX
                                || p.mBlockY != mBlockY)
                        {
                            continue;
                        }
                        else
                        {
                            collision = true;
                            break;
                        }
                    }
                }

                if (collision)
                {
                    // Steps back to the last free cell and snaps the pixel position to it, so the
                    // bomb comes to rest aligned to whole blocks.
                    mBlockX -= moveX;
                    mBlockY -= moveY;
                    
                    bx = mBlockX;
                    by = mBlockY;

                    // Removing itself ends the slide; setting mKicked to false also exits the
                    // while loop and lets the fuse fire again.
                    Bomb.this.removeShapeModifier(this);
                    mKicked = false;

                    // Redraw against the wall
                    mBA.mLevel.setBlock(mBlockX, mBlockY, Level.BLOCK_BOMB);
                }

                // The position follows bx and by on every step, so the bomb glides between cells
                // while its grid cell jumps ahead.
                float x = bx * mBlockSize, y = by * mBlockSize;
                Bomb.this.setPosition(x, y);
            }
        }

        public void setModifierListener(
                IModifier.IModifierListener<IShape> pModiferListener)
        {

        }

        public IShapeModifier clone()
        {
            return null;
        }

        public void setRemoveWhenFinished(boolean pRemoveWhenFinished)
        {
        }
    }
}
