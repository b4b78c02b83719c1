/*
 * Runs one round of a grid-based bomb game on AndEngine. It fits the grid to the screen and loads
 * textures, fonts and sounds. It builds a layered scene from the level held by GameManager and
 * turns local input (tilt, on-screen control, d-pad, trackball, action buttons) into messages sent
 * through GameManager. Input handlers do not change the board directly: changes are made in
 * MessageHandler, which mMsgListener queues on mUpdateRunnables so they run on the engine update
 * thread. The master instance decides fuses, kills, powerup drops and game over and broadcasts
 * them, while every instance applies the resulting level, bomb and player changes.
 */
package com.ralretix.bomberman.game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.PlayerData;
import com.ralretix.bomberman.R;
import com.ralretix.bomberman.SETTINGS;
import com.ralretix.bomberman.connectivity.ConnectedPlayer;
import com.ralretix.bomberman.game.cpu.CpuListener;
import com.ralretix.bomberman.game.cpu.CpuPlayer;
import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelShapes;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.AdvancedEngine;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.camera.hud.controls.DigitalOnScreenControl;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.BaseResolutionPolicy;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.layer.DynamicCapacityLayer;
import org.anddev.andengine.entity.layer.FixedCapacityLayer;
import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.particle.Particle;
import org.anddev.andengine.entity.particle.ParticleSystem;
import org.anddev.andengine.entity.particle.emitter.IParticleEmitter;
import org.anddev.andengine.entity.particle.modifier.AlphaModifier;
import org.anddev.andengine.entity.particle.modifier.ColorInitializer;
import org.anddev.andengine.entity.particle.modifier.ExpireModifier;
import org.anddev.andengine.entity.particle.modifier.IParticleInitializer;
import org.anddev.andengine.entity.particle.modifier.VelocityInitializer;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.scene.menu.item.TextMenuItem;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.FadeOutModifier;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier.IShapeModifierListener;
import org.anddev.andengine.entity.shape.modifier.MoveModifier;
import org.anddev.andengine.entity.shape.modifier.ParallelShapeModifier;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.SpriteData;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchException;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.texture.source.AssetTextureSource;
import org.anddev.andengine.opengl.texture.source.EmptyBitmapTextureSource;
import org.anddev.andengine.opengl.texture.source.decorator.CircleFillTextureSourceDecorator;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;
import org.anddev.andengine.sensor.SensorDelay;
import org.anddev.andengine.sensor.accelerometer.AccelerometerData;
import org.anddev.andengine.sensor.accelerometer.AccelerometerSensorOptions;
import org.anddev.andengine.sensor.accelerometer.IAccelerometerListener;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.JArrayList;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.pool.FastPool;
import org.anddev.andengine.util.pool.Pool;

/**
 * Implements the accelerometer listener for tilt steering and shake kicks, and the menu click
 * listener for the single-player pause menu.
 */
public final class BombermanActivity extends BaseGameActivity implements IAccelerometerListener, MenuScene.IOnMenuItemClickListener {
	
	public static final String EXTRA_PLAY_AGAIN_COUNT = "com.ralretix.bomberman.PLAY_AGAIN_COUNT";
	
	/**
	 * Powerup ids form three consecutive ranges: basic 0 to 3, advanced from
	 * POWERUP_ADVANCED_OFFSET (4) to 11, and bad from POWERUP_BAD_OFFSET (12) to 15.
	 */
	public static final int POWERUP_BASIC_COUNT = 4;
	
	public static final int POWERUP_ADVANCED_COUNT = 8;
	public static final int POWERUP_ADVANCED_OFFSET = POWERUP_BASIC_COUNT;
	
	public static final int POWERUP_BAD_COUNT = 4;
	public static final int POWERUP_BAD_OFFSET = POWERUP_ADVANCED_COUNT + POWERUP_ADVANCED_OFFSET;

	public static final int POWERUP_BOMB_EXTRA         		= 0;
	public static final int POWERUP_BOMB_STRONGER      		= 1;
	public static final int POWERUP_WALK_FASTER        		= 2;
	public static final int POWERUP_SURPRISE           		= 3;
	public static final int POWERUP_BOMB_WALK          		= POWERUP_ADVANCED_OFFSET + 0;
	public static final int POWERUP_INVISIBLE          		= POWERUP_ADVANCED_OFFSET + 1;
	public static final int POWERUP_EXPLODE_ALL        		= POWERUP_ADVANCED_OFFSET + 2;
	public static final int POWERUP_INDESTRUCTABLE     		= POWERUP_ADVANCED_OFFSET + 3;
	public static final int POWERUP_LIVE_UP            		= POWERUP_ADVANCED_OFFSET + 4;
	public static final int POWERUP_PACMAN             		= POWERUP_ADVANCED_OFFSET + 5;
	public static final int POWERUP_SPRINKLER		   		= POWERUP_ADVANCED_OFFSET + 6;
	public static final int POWERUP_NUKE		       		= POWERUP_ADVANCED_OFFSET + 7;
	public static final int POWERUP_WALK_SLOWER        		= POWERUP_BAD_OFFSET + 0;
	public static final int POWERUP_BOMB_LESS          		= POWERUP_BAD_OFFSET + 1;
	public static final int POWERUP_LIVE_LESS          		= POWERUP_BAD_OFFSET + 2;
	public static final int POWERUP_REVERSE_CONTROLS   		= POWERUP_BAD_OFFSET + 3;

	/**
	 * 4 + 8 + 4 = 16; this is the length of POWERUP_PATHS and mPowerupTextureRegions, and the
	 * exclusive upper bound that isPowerupType applies to ids arriving in messages.
	 */
	public static final int POWERUP_COUNT              		= POWERUP_BASIC_COUNT + POWERUP_ADVANCED_COUNT + POWERUP_BAD_COUNT;
	
	/**
	 * Entry i is the image for powerup id i, loaded in order by loadResources, so a new id needs
	 * its file at the same index.
	 */
	protected static final String[] POWERUP_PATHS = {"powerup_bomb_plus.png","powerup_bomb_stronger.png","powerup_walk_faster.png"
		,"powerup_surprise.png","powerup_walk_bombs.png","powerup_invisible.png"
		,"powerup_explode_bombs.png","powerup_indestructable.png","powerup_live_up.png","powerup_pacman.png"
		,"powerup_sprinkler.png","powerup_nuke.png","powerup_walk_slower.png"
		,"powerup_bomb_min.png","powerup_live_down.png","powerup_reverse_controls.png"};
	
	public static final float POWERUP_INDESTRUCTABLE_DURATION = 10f;
	public static final float POWERUP_INVISIBLE_DURATION = 10f;
	public static final float POWERUP_PACMAN_DURATION = 10f;
	public static final float POWERUP_REVERSE_CONTROLS_DURATION = 10f;
	
	/**
	 * One uniform draw in getRandomPowerupType picks the group: up to 0.45 basic, up to 0.80
	 * advanced, above that bad, giving roughly 45%, 35% and 20%. POWERUP_CHANCE is also the chance
	 * that explode drops any powerup from a destroyed wood block.
	 */
	public static final float POWERUP_CHANCE = 0.45f;
	public static final float POWERUP_CHANGE_BASIC = POWERUP_CHANCE; 
	public static final float POWERUP_CHANGE_ADVANCED = POWERUP_CHANGE_BASIC + 0.35f;
	
	/**
	 * Fuse in seconds, passed to Bomb.set for every dropped bomb.
	 */
	public static final float BOMB_EXPLOSION_TIME = 3.0f;
	
	/**
	 * When this is not -1, getRandomPowerupType skips the random draw and starts from this id.
	 */
	public static int POWERUP_DEBUG = -1; // -1 to disable
	
	
	/**
	 * These parallel arrays share one index: on-demand slot i shows ON_DEMAND_PATHS[i] and fires
	 * ON_DEMAND_POWERUPS[i]. indexOfOnDemandPowerup maps an id back to its slot.
	 */
	public static final String[] ON_DEMAND_PATHS = {"demand_explode.png","demand_nuke.png","demand_sprinkler.png"};
	public static final int[] ON_DEMAND_POWERUPS = {POWERUP_EXPLODE_ALL,POWERUP_NUKE,POWERUP_SPRINKLER};
	public static final int ON_DEMAND_POWERUPS_COUNT = ON_DEMAND_POWERUPS.length;
	
	/**
	 * Item ids for createMenuScene, matched again in onMenuItemClicked.
	 */
	protected static final int MENU_RESET = 0;
	protected static final int MENU_QUIT = MENU_RESET + 1;
	protected static final int MENU_CONTINUE = MENU_QUIT + 1;
	
	protected static Random mRandom = new Random();
	
	protected Engine mEngine;
	protected GameManager mGM;
	
	protected LevelShapes mLevelShapes;
	
	protected Level mLevel;
	protected Player mPlayer;
	/**
	 * Direction held on the on-screen control, or -1 when none. _movedlistener reads it to request
	 * the next step after each walk animation.
	 */
	protected int mDirection = -1;
	protected Player[] mPlayers;
	/**
	 * Bombs on the board. explodeBomb removes each one and throws if it is not found here.
	 */
	protected JArrayList<Bomb> mBombs = new JArrayList<Bomb>();
	/**
	 * One heart sprite per life of the local player, laid left to right on the HUD. addLive uses
	 * this list's size to place the next heart.
	 */
	protected ArrayList<Sprite> mLives = new ArrayList<Sprite>();
	
	
	/**
	 * Work queued for the engine update thread. postOnUpdateThread fills it from any thread, and
	 * the handler registered at the end of initScene drains it. All access synchronizes on the
	 * list itself.
	 */
	protected ArrayList<Runnable> mUpdateRunnables = new ArrayList<Runnable>();

	/**
	 * Cells cleared by a nuke that give off smoke. Each lasts 5 seconds (SmokeBlock.set) and
	 * mSmokeUpateHanlder removes it when time runs out.
	 */
	protected ArrayList<SmokeBlock> mSmokeBlocks = new ArrayList<SmokeBlock>();
	protected IParticleEmitter mSmokeEmitter = new IParticleEmitter() {
		
		public void onUpdate(float pSecondsElapsed) { }
		
		// Picks a random smoke cell, then a random point inside it in scene pixels. For example,
		// with mBlockSize 40 and cell (3,2), x falls in [120,160) and y in [80,120). nextInt
		// throws on size 0, so the system is only attached while the list is non-empty: the nuke
		// listener attaches it, and the update handler detaches it when the list empties.
		public void getPositionOffset(float[] pOffset) {
			SmokeBlock coord = mSmokeBlocks.get(mRandom.nextInt(mSmokeBlocks.size()));
			
			int x = coord.x * mBlockSize;
			int y = coord.y * mBlockSize;
			
			pOffset[0] = x + (mRandom.nextFloat() * mBlockSize);
			pOffset[1] = y + (mRandom.nextFloat() * mBlockSize);
		}
		
		public void reset() { }
	};
	
	protected IUpdateHandler mSmokeUpateHanlder = new IUpdateHandler() {
		
		// Walks backwards so that removing index i does not skip the next entry.
		public void onUpdate(float pSecondsElapsed) {
			if(mSmokeBlocks.size() > 0) {
				for(int i=mSmokeBlocks.size()-1;i>=0;i--) {
					SmokeBlock s = mSmokeBlocks.get(i);
					s.secondsLeft -= pSecondsElapsed;
					
					if(s.secondsLeft <= 0) {
						mSmokeBlocks.remove(i);
					}
				}
				
				// Detaching once the last cell expires stops particles from being emitted from an
				// empty list.
				if(mSmokeBlocks.size() == 0) {
					mTopLayer.removeEntity(mSmokeSystem);
				}
			}
		}
		
		public void reset() { };
	};
	
	// Directions: 0 = right, 1 = down, 2 = left, 3 = up
	private final Runnable _moveUp = new Runnable() {
		public void run() {
			handleMove(3);
		}
	};
	
	private final Runnable _moveDown = new Runnable() {
		public void run() {
			handleMove(1);
		}
	};
	
	private final Runnable _moveRight = new Runnable() {
		public void run() {
			handleMove(0);
		}
	};
	
	private final Runnable _moveLeft = new Runnable() {
		public void run() {
			handleMove(2);
		}
	};
	
	/**
	 * A tilt reading must exceed this magnitude on the dominant axis to count as a move.
	 */
	private static final float MIN_GRAVITY = 3f;
	/**
	 * Shake-detection state for onAccelerometerChanged: the previous sample, its time in ms (-1
	 * until the first sample), and the last computed force, compared with FORCE_THRESHOLD.
	 */
	private float last_x;
	private float last_y;
	private float last_z;
	private float current_x;
	private float current_y;
	private float current_z;
	private long lastUpdate = -1;
	private long currentTime = -1;
	private float currenForce;
	private static final int FORCE_THRESHOLD = 750;
	
	/**
	 * initScene stacks these in the order base level, bombs (also explosions and powerups),
	 * players, top (nuke flash and smoke), screenshot.
	 */
	protected DynamicCapacityLayer mBaseLevelLayer;
	protected DynamicCapacityLayer mBombLayer;
	protected DynamicCapacityLayer mPlayerLayer;
	
	protected FixedCapacityLayer mScreenshotLayer;
	
	protected DynamicCapacityLayer mTopLayer;
	
	protected Scene mScene;
	protected Scene mLoadingScene;
	protected MenuScene mMenuScene;	
	
	/**
	 * The HUD gets its own fixed camera sized to the display, so buttons, hearts and the timer
	 * stay put while mCamera chases the player.
	 */
	protected Camera mHUDCam;
	protected ILayer mHUDLayer;
	protected HUD mHUD;
	protected SmoothCamera mCamera;
	
	// TexturesRegions
	protected TextureRegion mStoneTextureRegion;
	protected TextureRegion mWoodTextureRegion;
	protected TextureRegion mLiveTextureRegion;
	protected TextureRegion mCircleTextureRegion;
	protected TextureRegion mDropBombTextureRegion;
	protected TextureRegion mOnScreenControlBaseTextureRegion;
	protected TextureRegion mOnScreenControlKnobTextureRegion;
	protected TextureRegion mMenuResetTextureRegion;
	protected TextureRegion mMenuQuitTextureRegion;
	protected TextureRegion mBubbleCircle;
	protected TextureRegion mSmokeCircle;
	protected TextureRegion mNukeExplosion;
	
	// TiledTextureRegions
	protected TiledTextureRegion mPacmanTextureRegion;
	/**
	 * These three arrays are indexed by player index, the same index used for mPlayers and
	 * mGM.players.
	 */
	protected TiledTextureRegion[] mPlayerTextureRegions;
	protected TextureRegion[] mBombTextureRegions;
	protected ExplosionTextures[] mExplosionTextures;
	protected TextureRegion[] mOnDemandTextureRegions = new TextureRegion[ON_DEMAND_POWERUPS_COUNT];
	
	protected ActionBtnManager mActionBtnManager;
	
	// Powerup
	protected TextureRegion[] mPowerupTextureRegions = new TextureRegion[POWERUP_COUNT];
	protected ActionBtn[] mOnDemandActionBtns = new ActionBtn[ON_DEMAND_POWERUPS_COUNT];
	
	protected Font mFont;
	protected Font mMenuFont;
	protected Font mSmallFont;
	protected Texture mMenuTexture;
	protected ParticleSystem mSmokeSystem;

	protected Music mMusicDefault;
	protected Sound mSoundBomb;
	protected Sound mSoundGameOver;
	protected Sound mSoundApplause;
	
	/**
	 * mBlockSize is pixels per grid cell, and mWidth and mHeight are the whole level in pixels.
	 * mDisplayWidth and mDisplayHeight are the visible area, which calculateBlockSize and
	 * onLoadEngine may narrow to the level's aspect ratio.
	 */
	protected int mBlockSize;
	protected int mBtnSize;
	protected int mWidth;
	protected int mHeight;
	protected int mDisplayWidth;
	protected int mDisplayHeight;
	
	// Settings
	protected int mControls;
	protected int mQuality;
	protected float mMusicVolume;
	protected float mSoundVolume;
	protected float mDensity;
	
	/**
	 * Explosion sprites. newInstance reads mPlayer, so no sprite may be created before initScene
	 * has set it. addExplode sets the real texture region each time it takes a sprite.
	 */
	private Pool<Sprite> mSpritePool = new Pool<Sprite>(75, 0) {
		
		@Override
		protected void recycleInstance(Sprite obj) { obj.reset(); };
		
		@Override
		protected Sprite newInstance() { 
			return new Sprite(0,0,mBlockSize,mBlockSize,mPlayer.mExplosionTextures.center,mVertexBuffer);
		}
	};
	
	/**
	 * Reused fade modifiers. The duration given here is replaced by addExplode through
	 * setDuration. Removal-when-finished is off because mRecycleExplosionListener detaches the
	 * modifier itself before pooling it.
	 */
	private Pool<FadeOutModifier> mFadeOutPool = new Pool<FadeOutModifier>(75, 0) {
		protected FadeOutModifier newInstance() { 
			FadeOutModifier mod = new FadeOutModifier(100000); 
			mod.setRemoveWhenFinished(false);
			return mod;
		}
		
		@Override
		protected void recycleInstance(FadeOutModifier obj) { obj.reset(); };
	};
	
	protected ActionButtonBubble mDropBombBubble;
	protected ActionBtn mDropBombAB;
	
	protected int mBlocksX;
	protected int mBlocksY;
	
	protected RectangleVertexBuffer mVertexBuffer;
	
	protected ActionButtonBubble[] mOnDemandCountBubbles = new ActionButtonBubble[ON_DEMAND_POWERUPS_COUNT];
	protected int[] mOnDemandCounts = new int[ON_DEMAND_POWERUPS_COUNT];
	
	protected IShapeModifierListener _listener = new IShapeModifierListener() {
		
		// Posts the removal and recycling to the update queue instead of doing it inside the
		// modifier callback.
		public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
			// Must be done on the update thread
			postOnUpdateThread(new Runnable() {
				public void run() {
					Sprite sp = (Sprite)pItem;
					mBombLayer.removeEntity(sp);
					mSpritePool.recycle(sp);
				};
			});
		}
	};
	
	private IShapeModifierListener mRecycleExplosionListener = new IShapeModifierListener() {
		
		// Detaches the finished explosion sprite from mBombLayer and returns it to its pool. It
		// then detaches the modifier and returns that to its pool, so both can be reused by the
		// next addExplode.
		public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
			mBombLayer.removeEntity(pItem);
			mSpritePool.recycle((Sprite)pItem);
			
			pItem.removeShapeModifier(pModifier);
			mFadeOutPool.recycle((FadeOutModifier)pModifier);
		}
	};
	
	// Powerups
	protected ArrayList<Powerup> mPowerups = new ArrayList<Powerup>();
	
	/**
	 * A grid cell that emits smoke, with the seconds left; set restarts the countdown at 5.
	 */
	private static class SmokeBlock {
		
		public int x;
		public int y;
		public float secondsLeft;
		
		public SmokeBlock(final int pX, final int pY) { 
			set(pX,pY);
		}

		public void set(final int pX, final int pY) {
			this.x = pX;
			this.y = pY;
			this.secondsLeft = 5f;
		}
	}
	
	/**
	 * recycleInstance does nothing, so a reused Powerup keeps its old fields until addPowerup
	 * calls set on it.
	 */
	private Pool<Powerup> mPowerupPool = new Pool<Powerup>(25, 0) {
		
		@Override
		public Powerup newInstance() {
			return new Powerup(mStoneTextureRegion,mBlockSize,mBlockSize,mVertexBuffer);
		}
		
		@Override
		public void recycleInstance(Powerup obj) { }
	};
	
	/**
	 * Like the powerup pool, this pool leaves recycled bombs untouched; dropBomb calls set to
	 * reconfigure each one.
	 */
	private Pool<Bomb> mBombPool = new Pool<Bomb>(20, 0) {
		
		@Override
		public Bomb newInstance() {
			return new Bomb(mStoneTextureRegion,mBlockSize,mBlockSize,mVertexBuffer);
		}
		
		@Override
		public void recycleInstance(Bomb obj) { }
	};
	
	/**
	 * totalKill raises this flag, and the timer below checks it every 0.25 s. Several kills inside
	 * one window therefore lead to a single checkGameOver and a single set of result messages.
	 */
	protected boolean mCheckGameOverPending = false;
	
	protected IUpdateHandler mCheckGameOverHandler = new TimerHandler(0.25f, true, new ITimerCallback() {
		
		public void onTimePassed(final TimerHandler pTimerHandler) {
			if(mCheckGameOverPending) {
				mCheckGameOverPending = false;
				checkGameOver();
			}
		}
	});
	
	/**
	 * Run through runOnUiThread from the connection-lost handler, because the toast and finish
	 * need the UI thread.
	 */
	protected Runnable _connectLostRun = new Runnable() {
		
		public void run() {
			Toast.makeText(getApplicationContext(), "Connection lost... Try again", Toast.LENGTH_LONG).show();
			finish();
		}
	};
	
	protected IShapeModifierListener _movedlistener = new IShapeModifierListener() {
		
		// Only the local player's moves receive this listener (see MessageHandler), so only this
		// device's player keeps walking while a direction is held.
		public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
			// Keep walking while a direction is held
			if(mDirection != -1) {
				handleMove(mDirection);
			}
		}
	};
	
	/**
	 * Each MessageHandler returns itself to this pool at the end of run.
	 */
	protected FastPool<MessageHandler> mHandleMsgPool = new FastPool<MessageHandler>(20,20) {
		
		@Override
		public MessageHandler newInstance() { return new MessageHandler(); }
	};
	
	/**
	 * One game message unpacked into fields and run on the update thread. Indices and coordinates
	 * come from the message, so each case checks them before it touches arrays or the level.
	 */
	protected class MessageHandler implements Runnable {
		
		protected int target;
		protected int what;
		protected int param1;
		protected int param2;
		protected int param3;
		
		public void run() {
			Player player = null;
			
			// A target outside mPlayers leaves player null, and every case that needs a player
			// stops on null.
			if(target >= 0 && target < mPlayers.length) {
				player = mPlayers[target];
			}
				
			switch(what) {
			case GameManager.WHAT_PLAYER_KILLED:
				if(isPlayerIndex(param1)) {
					kill(param1, param2 == 1);
				}
				break;
			case GameManager.WHAT_PLAYER_MOVE:
				if(player == null || !mLevel.blockExists(param1, param2)) {
					break;
				}
				
				// A player not yet allowed to move is released here, and its running shape
				// modifiers are cleared before the new position is applied.
				if(!player.mAllowMove) {
					player.mAllowMove = true;
					player.clearShapeModifiers();
				}

				player.setBlockPos(mLevel, param1, param2, true, (player == mPlayer)?_movedlistener : null);
				
				// Only the master decides pickups and broadcasts them as WHAT_PICK_POWERUP with
				// the powerup id. It also runs checkKill on the new cell for a player in pacman
				// mode, excluding that player.
				if(mGM.isMaster()) {
					if(mLevel.getBlock(param1, param2) == Level.BLOCK_POWERUP) {
						Powerup powerup = getPowerup(param1,param2);
						if(powerup != null) {
							mGM.sendMsg(GameManager.WHAT_PICK_POWERUP, target, param1, param2, powerup.mPowerup);
						}
					}
				
					if(player.isPacman()) {
						checkKill(param1,param2,false,player);
					}
				}
								
				if(player.mBlockX==player.mOldBlockX && player.mBlockY == player.mOldBlockY) {
					Log.i("RALRETIX","WALK FAILED");
				}
				break;
			case GameManager.WHAT_DROP_BOMB:
			case GameManager.WHAT_DROP_NUKE:
				if(player == null || !mLevel.blockExists(param1, param2)) {
					break;
				}
				
				// The last argument is true only for WHAT_DROP_NUKE.
				dropBomb(target,param1,param2,what == GameManager.WHAT_DROP_NUKE);
				break;
			case GameManager.WHAT_GAME_OVER:
				gameOver();
				break;
			case GameManager.WHAT_PICK_POWERUP:
				if(player == null || !isPowerupType(param3)) {
					break;
				}
				
				// A cell of (-1,-1) means the pick has no board cell, as sent for a surprise
				// result, so the level check is skipped for it.
				if(param1 != -1 && param2 != -1 && !mLevel.blockExists(param1, param2)) {
					break;
				}
				
				pickPowerup(param1,param2,target,param3);
				break;
			case GameManager.WHAT_PLAYER_DIRECTION:
				// Directions run 0 right, 1 down, 2 left and 3 up, and double as the player's tile
				// index.
				if(player == null || param1 < 0 || param1 > 3) {
					break;
				}
				
				mPlayers[target].setCurrentTileIndex(param1);
				break;
			case GameManager.WHAT_EXPLODE_ALL:
				if(player == null) {
					break;
				}
				
				explodeAll(mPlayers[target]);
				break;
			case GameManager.WHAT_ADD_POWERUP:
				if(!mLevel.blockExists(param1, param2) || !isPowerupType(param3)) {
					break;
				}
				
				addPowerup(param1,param2,param3);
				break;
			case GameManager.WHAT_PLAYER_SET_RESULT:
				if(isPlayerIndex(param1)) {
					mPlayers[param1].mResult = param2;
				}
				break;
			case GameManager.WHAT_EXPLODE_BOMB: {
				// param1 is the owner index and param2/param3 the cell. Only the first matching
				// bomb found from the end explodes; if none matches, nothing happens.
				if(!isPlayerIndex(param1)) {
					break;
				}
				
				JArrayList<Bomb> bombs = mBombs;
				Player p = mPlayers[param1];
				
				for(int i=bombs.size()-1; i>=0; i--) {
					Bomb bomb = bombs.get(i);
					
					if(bomb.mPlayer == p && bomb.mBlockX == param2 && bomb.mBlockY == param3) {
						explodeBomb(bomb);
						break;
					}
				}
				break;
			}
			case GameManager.WHAT_KICK_BOMB: {
				if(player == null) {
					break;
				}
				
				// The kick follows the direction the player faces. Each bomb on the cell directly
				// ahead is kicked with that unit step, e.g. facing 2 from (4,3) kicks bombs on
				// (3,3) with (-1,0).
				int kickDirection = player.getCurrentTileIndex();
				int kickX;
				int kickY;
				
				switch(kickDirection) {
				case 0:
					kickX = 1;
					kickY = 0;
					break;
				case 1:
					kickX = 0;
					kickY = 1;
					break;
				case 2:
					kickX = -1;
					kickY = 0;
					break;
				case 3:
					kickX = 0;
					kickY = -1;
					break;
				default:
					throw new IllegalArgumentException("direction should be between 0 and 4");
				}
				
				int bombKickX = player.mBlockX + kickX;
				int bombKickY = player.mBlockY + kickY;
				
				for(int i=mBombs.size()-1; i>=0; i--) {
					Bomb b = mBombs.get(i);
					
					if(b.mBlockX == bombKickX && b.mBlockY == bombKickY) {
						b.kick(kickX, kickY, BombermanActivity.this);
					}
				}
				break;
			}
			// Each active bomb is marked inactive and unregistered, and its owner's active count
			// drops at once so the owner can drop again. explodeBomb skips the decrement for
			// unregistered bombs, so the count is not lowered twice.
			case GameManager.WHAT_SPRINKLER: // unregister active bombs
				for(int i=0;i<mBombs.size();i++) {
					Bomb bomb = mBombs.get(i);
					
					if(bomb.mActive) {
						bomb.mActive = false;
						bomb.mPlayer.mActiveBombs--;
						bomb.isUnregistered = true;
						checkDropBombBtn();
					}
				}
				break;
			default:
				break;
			}
			
			// Reached after every case, including those that break early, so each handler returns
			// to the pool once per message.
			mHandleMsgPool.recycle(this);
		};
	};
	
	private GameManager.MessageListener mMsgListener = new GameManager.MessageListener() {
		
		// Play-again votes and resets are handled at once on the calling thread. Every other
		// message is copied into a pooled MessageHandler and queued for the update thread. The
		// method returns false in all cases.
		public boolean handleMsg(final PlayerData player, final int what, final int target, final int param1, final int param2, final int param3) {			
			switch(what) {
			case GameManager.WHAT_VOTE_PLAY_AGAIN:
				// Only the server or a single-player game counts votes; checkPlayAgain compares
				// the count with the number of participants.
				if(mGM.mode == GameManager.MODE_SERVER || mGM.mode == GameManager.MODE_SINGLE) {
					mPlayAgainCount++;
					checkPlayAgain();
				}
				
				break;
			case GameManager.WHAT_PLAY_AGAIN: // reset
				reset();
				
				break;
			default:
				MessageHandler handler = mHandleMsgPool.obtain();
				handler.what = what;
				handler.target = target;
				handler.param1 = param1;
				handler.param2 = param2;
				handler.param3 = param3;
				
				postOnUpdateThread(handler);
			}
			
			return false;
		}
	};
	
	protected int mPlayAgainCount;
	protected ProgressDialog mPlayAgainProg;
	
	/**
	 * Sizes are computed before super.onCreate, because AndEngine's BaseGameActivity calls
	 * onLoadEngine from there and that method reads mWidth, mHeight and the display size.
	 */
	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// LoadSettings on loadEngine

		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		mDisplayWidth = displayMetrics.widthPixels;
		mDisplayHeight = displayMetrics.heightPixels;
		mDensity = displayMetrics.density;
		
		mGM = GameManager.getInstance();
		mBlocksX = mGM.config.level.w;
		mBlocksY = mGM.config.level.h;
		
		// calculateBlockSize may also shrink mDisplayWidth and mDisplayHeight to the level's
		// aspect ratio.
		mBlockSize = calculateBlockSize();
		// Buttons are 64dp rounded up to a power of two, e.g. density 1.5 gives 96 and then 128.
		mBtnSize = toTextureSize((int)(64f * displayMetrics.density));
		
		mWidth  = mBlockSize * mBlocksX;
		mHeight = mBlockSize * mBlocksY;
		
		// One static vertex buffer for block-sized quads, shared by pooled sprites, bombs and
		// powerups.
		mVertexBuffer = new RectangleVertexBuffer(GL11.GL_STATIC_DRAW);
		mVertexBuffer.update(0,0,mBlockSize,mBlockSize);
		
		super.onCreate(pSavedInstanceState);
	}
	
	/**
	 * Settings are read here because the engine is built before the scene. Volumes stored as 0 to
	 * 10 become 0 to 1, e.g. 7 becomes 0.7.
	 */
	@Override
	public Engine onLoadEngine() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		mControls = pref.getInt(SETTINGS.CONTROLS_KEY, SETTINGS.CONTROLS_DEFAULT);
		mQuality = pref.getInt(SETTINGS.QUALITY_KEY, SETTINGS.QUALITY_DEFAULT);
		mMusicVolume = ((float)pref.getInt(SETTINGS.MUSIC_VOLUME_KEY, SETTINGS.MUSIC_VOLUME_DEFAULT)) / 10f;
		mSoundVolume = ((float)pref.getInt(SETTINGS.SOUND_VOLUME_KEY, SETTINGS.SOUND_VOLUME_DEFAULT)) / 10f;
		
		// Reading the metrics again replaces any narrowing that calculateBlockSize made to the
		// display size.
		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		mDisplayWidth = displayMetrics.widthPixels;
		mDisplayHeight = displayMetrics.heightPixels;
		
		BaseResolutionPolicy rp;
		
		// A level larger than the screen in both directions fills the screen and scrolls.
		// Otherwise the ratio policy keeps the blocksX:blocksY aspect, and the measured size
		// becomes the display size used by the cameras.
		if(mWidth > mDisplayWidth && mHeight > mDisplayHeight) {
			rp = new FillResolutionPolicy();
		} else {
			rp = new RatioResolutionPolicy(mBlocksX, mBlocksY);
			
			int[] mw = ((RatioResolutionPolicy)rp).measure(mDisplayWidth, mDisplayHeight);
			
			mDisplayWidth = mw[0];
			mDisplayHeight = mw[1];
		}
		
		mCamera = new SmoothCamera(0, 0, mDisplayWidth, mDisplayHeight, 100f, 100f, 100f);
		// Bounds keep the chasing camera inside the level area.
		mCamera.setBounds(0, mWidth, 0, mHeight);
		mCamera.setBoundsEnabled(true);
		
		final EngineOptions ops = new EngineOptions(true, ScreenOrientation.LANDSCAPE, rp, mCamera);
		ops.setNeedsMusic(true);
		ops.setNeedsSound(true);
		
		mEngine = new AdvancedEngine(ops, 20, 120);
		
		return mEngine;
	}
	
	public void onLoadResources() {
		loadResources();
	}
	
	public Scene onLoadScene() {
		initScene();
		
		return mScene;
	}
	
	/**
	 * A quality of 1 or more selects bilinear filtering; level blocks use the premultiplied-alpha
	 * variants. Every texture size is rounded up to a power of two.
	 */
	protected void loadResources() {		
		boolean beHighQuality = mQuality >= 1;
		
		final TextureOptions textureOptions = beHighQuality ? TextureOptions.BILINEAR : TextureOptions.NEAREST;
		final TextureOptions lvlTextureOps = beHighQuality ? TextureOptions.BILINEAR_PREMULTIPLYALPHA : TextureOptions.NEAREST_PREMULTIPLYALPHA;
		
		mStoneTextureRegion = loadAsset("stone.png", mBlockSize, mBlockSize, lvlTextureOps);
		mWoodTextureRegion = loadAsset("wood.png", mBlockSize, mBlockSize, lvlTextureOps);
		mLiveTextureRegion = loadAsset("heart.png", mBlockSize/2, mBlockSize/2);
		
		mCircleTextureRegion = loadAsset("circle.png", mBtnSize, mBtnSize);
		
		Texture dropBombTexture = new Texture(mBtnSize, mBtnSize, textureOptions);
		// The drop-bomb button shows the local player's chosen bomb image.
		ActionBtnTextureSource source = new ActionBtnTextureSource(this,mBtnSize, CONFIG.BOMBS[mGM.player.bomb]);
		mDropBombTextureRegion = TextureRegionFactory.createFromSource(dropBombTexture, source, 0, 0);
		mEngine.getTextureManager().loadTexture(dropBombTexture);
		
		for(int i=0;i<ON_DEMAND_POWERUPS_COUNT;i++) {
			Texture texture = new Texture(mBtnSize, mBtnSize, textureOptions);
			ActionBtnTextureSource demandSource = new ActionBtnTextureSource(this,mBtnSize, ON_DEMAND_PATHS[i]);
			mOnDemandTextureRegions[i] = TextureRegionFactory.createFromSource(texture, demandSource, 0, 0);
			mEngine.getTextureManager().loadTexture(texture);
		}
		
		if(mControls == SETTINGS.CONTROLS_SCREEN_CONTROLS) {
			mOnScreenControlBaseTextureRegion = loadAsset("onscreen_control_base.png", 128, 128);
			mOnScreenControlKnobTextureRegion = loadAsset("arrow.png", 64, 64);
		}
		
		int numPlayers = mGM.numPlayers;
		
		mPlayerTextureRegions = new TiledTextureRegion[numPlayers];
		mBombTextureRegions = new TextureRegion[numPlayers];
		mExplosionTextures = new ExplosionTextures[numPlayers];
		
		mPacmanTextureRegion = loadTiledAsset("pacman.png",128,64,2);
		
		for(int i=0;i<numPlayers;i++) {
			// Each sheet is 4 tiles in one row, one per direction, each a block wide and two
			// blocks tall, matching the player size set in initScene.
			mPlayerTextureRegions[i] = loadTiledAsset(CONFIG.PLAYERS[mGM.players.get(i).avatar], mBlockSize*4, mBlockSize*2, 4);
		}
		
		for(int i=0;i<numPlayers;i++) {
			mBombTextureRegions[i] = loadAsset(CONFIG.BOMBS[mGM.players.get(i).bomb], mBlockSize, mBlockSize);
		}
		
		for(int i=0;i<numPlayers;i++) {
			mExplosionTextures[i] = new ExplosionTextures(mGM.players.get(i).bomb, this, mBlockSize, mEngine.getTextureManager(), textureOptions);
		}
		
		for(int i=0;i<POWERUP_COUNT;i++) {
			mPowerupTextureRegions[i] = loadAsset(POWERUP_PATHS[i], mBlockSize, mBlockSize);
		}
		
		mBubbleCircle = loadCircle((int)(24f * mDensity));
		mSmokeCircle = loadCircle(mBlockSize/5);
		mNukeExplosion = loadAsset("nuke_explosion.png", 256, 256);
		
		mMenuTexture = new Texture(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMenuResetTextureRegion = TextureRegionFactory.createFromAsset(mMenuTexture, this, "menu_reset.png", 0, 0);
		mMenuQuitTextureRegion = TextureRegionFactory.createFromAsset(mMenuTexture, this, "menu_quit.png", 0, 50);
		mEngine.getTextureManager().loadTexture(mMenuTexture);
		
		final float fd = getResources().getDisplayMetrics().scaledDensity;
		
		Texture fontTexture = new Texture(256, 256, TextureOptions.BILINEAR);
		Texture smallFontTexture = new Texture(128, 128, TextureOptions.BILINEAR);
		Texture menuFontTexture = new Texture(256, 256, TextureOptions.BILINEAR);
		
		mFont = new Font(fontTexture, Typeface.DEFAULT_BOLD , 22 * fd, true, Color.WHITE);
		mSmallFont = new Font(smallFontTexture, Typeface.DEFAULT_BOLD , 15 * fd, true, Color.WHITE);
		mMenuFont = new Font(menuFontTexture, Typeface.createFromAsset(getAssets(), "fonts/menu.ttf"), 35 * mDensity, true, Color.WHITE, true);
		
		// Requests the colon and digits, the characters the timer draws with mFont, before the
		// fonts are loaded.
		char[] FONT_CHARS = new char[] {':','0','1','2','3','4','5','6','7','8','9'};
		
		for(int i=0;i<FONT_CHARS.length;i++) {
			mFont.getLetter(FONT_CHARS[i]);
		}
		
		mEngine.getFontManager().loadFonts(mFont, mSmallFont, mMenuFont);
		mEngine.getTextureManager().loadTextures(fontTexture, smallFontTexture, menuFontTexture);
	}
	
	/**
	 * The order matters: the level is built before players are placed on it, and mPlayer is set
	 * before the camera chases it, before hearts are added and before any pooled sprite is
	 * created.
	 */
	protected void initScene() {
		// The base layer holds one sprite per grid cell.
		mBaseLevelLayer = new DynamicCapacityLayer(mBlocksX*mBlocksY);
		mBombLayer = new DynamicCapacityLayer();
		mPlayerLayer = new DynamicCapacityLayer(mGM.numPlayers);

		mTopLayer = new DynamicCapacityLayer(4);
		mScreenshotLayer = new FixedCapacityLayer(1);
		
		mHUDCam = new Camera(0, 0, mDisplayWidth, mDisplayHeight);
		mHUD = new HUD(1);
		mHUDLayer = mHUD.getTopLayer();
		
		mCamera.setHUD(mHUD);
		mHUD.setCamera(mHUDCam);
		
		mScene = new Scene(new ILayer[]{mBaseLevelLayer, mBombLayer, mPlayerLayer, mTopLayer, mScreenshotLayer}); 
		
		createMenuScene();
		
		// Smoke particle system
		mSmokeSystem = new ParticleSystem(mSmokeEmitter, 60f, 60f, 360, mSmokeCircle);
		mSmokeSystem.addParticleInitializer(new ColorInitializer(0.1f, 0.1f, 0.1f));
		mSmokeSystem.addParticleInitializer(new VelocityInitializer(0,-mBlockSize));
		mSmokeSystem.addParticleInitializer(new IParticleInitializer() {
			
			public void onInitializeParticle(final Particle pParticle) {
				float s = mBlockSize/5;
				
				pParticle.setWidth(s);
				pParticle.setHeight(s);
			}
		});
		// Each particle fades from opaque to clear over one second and expires at one second.
		mSmokeSystem.addParticleModifier(new AlphaModifier(1, 0, 0, 1));
		mSmokeSystem.addParticleModifier(new ExpireModifier(1f));
		
		// Registered on the scene rather than the engine, so smoke timers stop while the scene is
		// paused.
		mScene.registerUpdateHandler(mSmokeUpateHanlder);
		
		// Music
		mMusicDefault = MusicFactory.createMusicFromResource(getMusicManager(), this, R.raw.music_1);
		mMusicDefault.setVolume(1f * mMusicVolume);	
		mMusicDefault.setLooping(true);
		mMusicDefault.play();
		
		mSoundApplause = SoundFactory.createSoundFromResource(getSoundManager(), this, R.raw.applause);
		mSoundBomb = SoundFactory.createSoundFromResource(getSoundManager(), this, R.raw.bomb);
		mSoundGameOver = SoundFactory.createSoundFromResource(getSoundManager(), this, R.raw.gameover);
		
		mSoundApplause.setVolume(1f * mSoundVolume);	
		mSoundGameOver.setVolume(1f * mSoundVolume);
		mSoundBomb.setVolume(0.6f * mSoundVolume);
		
		mScene.setBackground(new ColorBackground(0.223529411f, 0.223529411f, 0.223529411f));
		
		mActionBtnManager = new ActionBtnManager(this);
		
		// Each on-demand slot gets a button that spends one charge when clicked, and a count
		// bubble added to the HUD now. The button itself only joins the manager when the powerup
		// is picked (addPowerupAB).
		for(int i=0;i<ON_DEMAND_POWERUPS_COUNT;i++) {
			final int powerup = ON_DEMAND_POWERUPS[i];
			
			ActionBtn ab = new ActionBtn(mOnDemandTextureRegions[i],mActionBtnManager) {
				public boolean onClick() {
					return handlePowerupAB(powerup);
				};
			};
			
			mOnDemandActionBtns[i] = ab;
			
			mOnDemandCountBubbles[i] = new ActionButtonBubble(-12 * mDensity, 24 * mDensity, mSmallFont, mBubbleCircle, ab);
			mHUDLayer.addEntity(mOnDemandCountBubbles[i]);
		}
		
		mDropBombAB = new ActionBtn(mDropBombTextureRegion,mActionBtnManager)  {
			public boolean onClick() {
				boolean noBombs = false;
				
				// A drop needs a living player below its bomb limit standing on an empty cell. The
				// bubble shows the bombs left after this drop, and the method returns true when
				// this drop used the last free bomb.
				if(!mPlayer.mKilled && mPlayer.mActiveBombs < mPlayer.maxBombs && mLevel.getBlock(mPlayer.mBlockX, mPlayer.mBlockY) == Level.BLOCK_EMPTY) {
					int bombsLeft = mPlayer.maxBombs - mPlayer.mActiveBombs;
					
					mGM.sendMsg(GameManager.WHAT_DROP_BOMB, mPlayer.mBlockX, mPlayer.mBlockY);
					
					mDropBombBubble.setValue(bombsLeft - 1);
					noBombs = bombsLeft == 1;
				}
				
				return noBombs;
			};
		};
		
		mDropBombBubble = new ActionButtonBubble(-12 * mDensity, 24 * mDensity, mSmallFont, mBubbleCircle,mDropBombAB);
		mHUDLayer.addEntity(mDropBombBubble);
		
		mActionBtnManager.addBtn(ActionBtnManager.ID_DROP_BOMB, ActionBtnManager.PRIORITY_DROP_BOMB, mDropBombAB);
		 
		// The round works on a clone of the configured level and sets its block size for building
		// sprites.
		mLevel = mGM.config.level.clone();
		mLevel.mBlockSize = mBlockSize;
		mLevelShapes = mLevel.build(mBaseLevelLayer, mBlockSize, mWoodTextureRegion, mStoneTextureRegion);
		
		// Load Players
		mPlayers = new Player[mGM.numPlayers];
		
		// Each player is a block wide and two blocks tall, centered on its pivot, and gets 5
		// seconds of spawn protection and the configured number of lives.
		for(int i=0;i<mGM.numPlayers;i++) {
			Player p = new Player(0,0,mPlayerTextureRegions[i], mPacmanTextureRegion, mExplosionTextures[i]);
			p.setWidth(mBlockSize);
			p.setHeight(mBlockSize*2);
			p.setPivotToCenter();
			
			// Spawn protection
			p.setIndestrucable(true, 5);
			
			p.mLives = mGM.config.numLives;
			
			mPlayers[i] = p;
		}
		
		// Add Players
		mLevel.addPlayers(mPlayerLayer, mPlayers);
		
		// mGM.playerID picks the local player; the same id decides who sees their own invisibility
		// and on-demand counts.
		mPlayer = mPlayers[mGM.playerID];
		mCamera.setChaseShape(mPlayer);
		
		for(int i=0,l=mPlayer.mLives;i<l;i++) {
			addLive();
		}
		
		// Only the master drives CPU players. Their listener sends the same messages human input
		// sends, using the CPU's index in mGM.players. As scene update handlers they stop while
		// the scene is paused, and totalKill unregisters them.
		if(mGM.isMaster()) {
			ArrayList<CpuPlayer> cpus = mGM.cpuPlayers;
			
			for(int i=0;i<cpus.size();i++) {
				final CpuPlayer cpu = cpus.get(i);
				final int index = mGM.players.indexOf(cpu);
				
				cpu.init(mLevel, mPlayers[index], mPlayers, mBombs, mPowerups, new CpuListener() {
					
					public void move(final int pX, final int pY, final int pDirection) {
						mGM.sendMsg(GameManager.WHAT_PLAYER_DIRECTION, index, pDirection, 0, 0);
						mGM.sendMsg(GameManager.WHAT_PLAYER_MOVE, index, pX, pY, 0);
					}
					
					public void dropBomb(final int pX, final int pY) {
						mGM.sendMsg(GameManager.WHAT_DROP_BOMB, index, pX, pY, 0);
					}
				});
				
				mScene.registerUpdateHandler(cpu);
			}
		}
		
		// Add listeners and update handlers to scene
		if(MultiTouch.isSupported(this)) {
			try {
				mEngine.setTouchController(new MultiTouchController());
			} catch (MultiTouchException e) {
				e.printStackTrace();
			}
		}
		
		if(mControls == SETTINGS.CONTROLS_SCREEN_CONTROLS) {
			final float controlScale = mDensity;
			// The control is 150dp square in the bottom-left corner, with a knob a third as wide.
			final int controlSize = (int)(150 * controlScale);
			final int controlX = 0;
			final int controlY = mDisplayHeight - controlSize;
			
			DigitalOnScreenControl controls = new DigitalOnScreenControl(controlX, controlY, mHUDCam, this.mOnScreenControlBaseTextureRegion, this.mOnScreenControlKnobTextureRegion, Float.MAX_VALUE, null) {
				@Override
				public void onDirectionChanged(int direction) {
					super.onDirectionChanged(direction);
					
					// The knob points 90 degrees per direction and is hidden when no direction is
					// held. mDirection is stored so that _movedlistener keeps walking after each
					// step, and an immediate step is requested only if the player can move now.
					getControlKnob().setRotation(direction * 90);
					getControlKnob().setVisible(direction != -1);
					
					mDirection = direction;
					
					if(mPlayer.mAllowMove) {
						if(direction != -1) {
							handleMove(direction);
						}
					}
				}	
			};
			
			controls.getControlBase().setWidth(controlSize);
			controls.getControlBase().setHeight(controlSize);
			controls.getControlKnob().setWidth(controlSize / 3.5f);
			controls.getControlKnob().setHeight(controlSize / 3.5f);
			controls.getControlKnob().setPivotToCenter();
			
			controls.getControlKnob().setAlpha(0.25f);
			controls.onUpdateControlKnob(0,0);
			
			mHUD.setChildScene(controls);
		}
		
		// With a positive game duration, a timer counts down and starts forceEndGame when it runs
		// out; it turns to danger at 30 seconds.
		if(mGM.config.gameDuration > 0) {
			TimerText timer = new TimerText(0,0,mFont);
			timer.start(mGM.config.gameDuration);
			timer.setDangerSeconds(30);
			timer.setDoneListener(new Runnable() {
				public void run() {
					forceEndGame();
				};
			});
			
			timer.setX(mDisplayWidth/2 - timer.getWidth()/2);
			mHUDLayer.addEntity(timer);
		}
		
		mEngine.enableAccelerometerSensor(this, this, new AccelerometerSensorOptions(SensorDelay.GAME));
		
		mEngine.registerUpdateHandler(new IUpdateHandler() {
			public void reset() { };
			
			public void onUpdate(final float pSecondsElapsed) {
				// the list is read and cleared under its lock, but the runnables run outside it
				for(int i=0;;i++) {
					Runnable runnable;
					synchronized(mUpdateRunnables) {
						if(i == mUpdateRunnables.size()) {
							mUpdateRunnables.clear();
							break;
						}
						runnable = mUpdateRunnables.get(i);
					}
					runnable.run();
				}
			}
		});
		
		// Logs frames per second every 10 seconds.
		mEngine.registerUpdateHandler(new FPSLogger(10));
	}
	
	@Override
	public boolean onTrackballEvent(final MotionEvent event) {
		// Releasing the trackball drops a bomb, and movement is turned into a direction. Both are
		// queued for the update thread.
		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
			postOnUpdateThread(new Runnable() {
				public void run() {
					dropBomb();
				}
			});
			
			break;
		case MotionEvent.ACTION_MOVE:
			// the framework recycles the event once it is handled
			final float x = event.getX(), y = event.getY();
			postOnUpdateThread(new Runnable() {
				public void run() {
					handleMove(x, y);
				}
			});	
			
			break;
		}
		
		return true;
	}
	
	@Override
	public void onLoadComplete() { 
		// The message listener is registered only here, after resources and the scene exist, so
		// handlers do not run against unset players or level.
		mGM.onConnectionLostHandler = new GameManager.ConnectionLostHandler() {
			public void handleConnectionLost(final ConnectedPlayer pPlayer) {
				runOnUiThread(_connectLostRun);
			}
		};
		
		mGM.addMessageListener(mMsgListener);
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if(mMusicDefault != null) {
			mMusicDefault.play();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(mMusicDefault != null) {
			mMusicDefault.pause();
		}
		
		// A multiplayer round ends when the activity leaves the screen.
		if(mGM.isMultiplayer()) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Stops listening for messages and cancels every hosted connection and the joined
		// connection, if any.
		super.onDestroy();
		
		if(mGM != null) {
			mGM.removeMessageListener(mMsgListener);
			
			for(ConnectedPlayer p : mGM.connectedPlayers) {
				p.connection.cancel();
			}
			
			if(mGM.joinConnection != null) {
				mGM.joinConnection.connection.cancel();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onAccelerometerChanged(AccelerometerData pAccelerometerData) {
		// Nothing happens while the scene is paused, so the pause menu blocks both tilt moves and
		// shake kicks.
		if(!mScene.getPaused()) {
			if(mControls == SETTINGS.CONTROLS_ACCELEROMETER) {
				if(mPlayer.mAllowMove) {
					float x = pAccelerometerData.getX();
					float y = pAccelerometerData.getY();
					
					float xAbs = Math.abs(x);
					float yAbs = Math.abs(y);
					
					// The axis with the larger reading wins, and device x maps to down/up while y
					// maps to right/left. For example, x=5 and y=1 posts _moveDown, while x=-2 and
					// y=1 does nothing because 2 is not above MIN_GRAVITY.
					if(xAbs > yAbs) {
						if (x > MIN_GRAVITY) {
							// down
							postOnUpdateThread(_moveDown);
						} else if(x < -MIN_GRAVITY) {
							// up
							postOnUpdateThread(_moveUp);
						}
					} else {
						if(y > MIN_GRAVITY) {
							// right
							postOnUpdateThread(_moveRight);
						} else if(y < -MIN_GRAVITY) {
							// left
							postOnUpdateThread(_moveLeft);
						}
					}
				}
			}
			
			currentTime = System.currentTimeMillis();
			
			boolean isFirstTime = lastUpdate == -1;
			
			// Shake detection triggers a kick
			if ((currentTime - lastUpdate) > 100) {
				long diffTime = (currentTime - lastUpdate);
	        	lastUpdate = currentTime;
	        	
	        	current_x = pAccelerometerData.getX();
	            current_y = pAccelerometerData.getY();
	            current_z = pAccelerometerData.getZ();
	        
	            if(!isFirstTime) {
	            	currenForce = Math.abs((current_x + current_y + current_z - last_x - last_y - last_z) / diffTime * 10000);
	            	
	            	if (currenForce > FORCE_THRESHOLD) {
	            		mGM.sendMsg(GameManager.WHAT_KICK_BOMB);
	            	}
	            }
	            
	            last_x = current_x;
	            last_y = current_y;
	            last_z = current_z;
			}
		}
	}
	
	protected TextureRegion loadCircle(int size) {
		// Draws a white filled circle of the given size into a texture rounded up to a power of
		// two, e.g. size 9 uses a 16x16 texture.
		int texSize = MathUtils.nextPowerOfTwo(size);
		CircleFillTextureSourceDecorator source = new CircleFillTextureSourceDecorator(new EmptyBitmapTextureSource(size, size), Color.WHITE);
		Texture texture = new Texture(texSize,texSize, mQuality >= 1 ? TextureOptions.BILINEAR : TextureOptions.NEAREST);
		TextureRegion region = TextureRegionFactory.createFromSource(texture, source, 0, 0);
		mEngine.getTextureManager().loadTexture(texture);
		
		return region;
	}
	
	protected TextureRegion loadAsset(String name, int w, int h) {
		return loadAsset(name,w,h,mQuality >= 1 ? TextureOptions.BILINEAR : TextureOptions.NEAREST);
	}
	
	protected TextureRegion loadAsset(String name, int w, int h, TextureOptions ops) {
		// The source is given the rounded size so the image fills the whole texture, e.g. a 48x48
		// request loads a 64x64 texture.
		int tx = toTextureSize(w);
		int ty = toTextureSize(h);
		AssetTextureSource source = new AssetTextureSource(this,name);
		source.setWidth(tx);
		source.setHeight(ty);
		Texture texture = new Texture(tx,ty,ops);
		TextureRegion region = TextureRegionFactory.createFromSource(texture, source,0,0);
		mEngine.getTextureManager().loadTexture(texture);
		
		return region;
	}
	
	protected TiledTextureRegion loadTiledAsset(String name, int w, int h, int c) {
		int tx = toTextureSize(w);
		int ty = toTextureSize(h);
		Texture texture = new Texture(tx,ty,mQuality >= 1 ? TextureOptions.BILINEAR : TextureOptions.NEAREST);
		
		AssetTextureSource source = new AssetTextureSource(this,name);
		source.setWidth(tx);
		source.setHeight(ty);
		// Splits the texture into c tiles in one row.
		TiledTextureRegion region = TextureRegionFactory.createTiledFromSource(texture, source,0,0,c, 1);
		
		mEngine.getTextureManager().loadTexture(texture);
		
		return region;
	}
	
	/**
	 * Keeps mLevelShapes in step with mLevel. Any wood or stone sprite data on the cell is removed
	 * and recycled, the new value is stored, and new sprite data is added at the cell's pixel
	 * position for wood or stone. Cell changes that may involve wood or stone must go through here
	 * rather than mLevel.setBlock.
	 */
	protected void setBlock(int pX, int pY, int pValue) {
		switch(mLevel.getBlock(pX, pY)) {
		case Level.BLOCK_BREAKABLE:
			mLevelShapes.mBreakableSprites.remove(mLevelShapes.spriteDatas[pX][pY]);
			mLevelShapes.spriteDatas[pX][pY].recycle();
			mLevelShapes.spriteDatas[pX][pY] = null;
			break;
		case Level.BLOCK_UNBREAKABLE:
			mLevelShapes.mUnbreakableSprites.remove(mLevelShapes.spriteDatas[pX][pY]);
			mLevelShapes.spriteDatas[pX][pY].recycle();
			mLevelShapes.spriteDatas[pX][pY] = null;
			break;
		}
		
		mLevel.setBlock(pX, pY, pValue);
		
		float x = mBlockSize * pX;
		float y = mBlockSize * pY;
		
		switch(pValue) {
		case Level.BLOCK_BREAKABLE:
			mLevelShapes.mBreakableSprites.add(mLevelShapes.spriteDatas[pX][pY] = SpriteData.obtain(x, y));
			break;
		case Level.BLOCK_UNBREAKABLE:
			mLevelShapes.mUnbreakableSprites.add(mLevelShapes.spriteDatas[pX][pY] = SpriteData.obtain(x, y));
			break;
		}
	}
	
	protected void forceEndGame() {
		// One second per cell, capped so the whole board takes at most 120 seconds. For example, a
		// 15x13 board has 195 cells, giving 120/195, about 0.62 s per cell; a 9x9 board stays at 1
		// s.
		int numBlocks = mLevel.w * mLevel.h;
		final float totalTime = 1f * numBlocks;
		final float secondsPerBlock = totalTime > 120f ? 120f/numBlocks : 1f; // MAX 2min
		
		// Fills the level with stone in a spiral
		mScene.registerUpdateHandler(new IUpdateHandler() {
			
			private float mSecondsElapsed = 0f;
			
			private float mSecondsPerBlock = secondsPerBlock;
			private int mCurrentW;
			private int mCurrentH;
			private int mLowerBoundX;
			private int mLowerBoundY;
			private int mCurrentBlockX;
			private int mCurrentBlockY;
			private int mCurrentDX;
			private int mCurrentDY;
			
			private int mBlocksDone;
			private int mTotalDone;
			
			{
				// The walk starts at the top-left heading right. mCurrentW and mCurrentH are
				// exclusive right and bottom edges, and the lower bounds are inclusive left and
				// top edges. The top lower bound starts at 1 because row 0 is walked first.
				mCurrentW = mLevel.w;
				mCurrentH = mLevel.h;
				mLowerBoundX = 0;
				mLowerBoundY = 1;
				mCurrentBlockX = 0;
				mCurrentBlockY = 0;
				mCurrentDX = 1;
				mCurrentDY = 0;
				mBlocksDone = 0;
				mTotalDone = 0;
			}
			
			public void reset() { }
			
			public void onUpdate(final float pSecondsElapsed) {
				mSecondsElapsed += pSecondsElapsed;
				
				// The number of cells that should be stone by now; the loop catches up after a
				// long frame. Only cells actually turned to stone count as done, so cells that are
				// already stone are passed over without using up time.
				int newBlocksDone = (int)(mSecondsElapsed / mSecondsPerBlock);
				
				while(newBlocksDone > mBlocksDone) {
					int block = mLevel.getBlock(mCurrentBlockX, mCurrentBlockY);
					
					if(block != Level.BLOCK_UNBREAKABLE) {
						// Anyone on the cell is killed outright, ignoring indestructibility,
						// before the cell turns to stone.
						checkKill(mCurrentBlockX, mCurrentBlockY, true, null);
						setBlock(mCurrentBlockX, mCurrentBlockY, Level.BLOCK_UNBREAKABLE);
						mBlocksDone++;
					}
					
					mTotalDone++;
					
					if(mTotalDone == mBlocksX * mBlocksY) {
						mScene.unregisterUpdateHandler(this);
					}
						
					// Each turn shrinks the edge just finished. On a 3x3 board the cells go
					// (0,0),(1,0),(2,0),(2,1),(2,2),(1,2),(0,2),(0,1),(1,1).
					if(mCurrentDX == 0) {
						if(mCurrentDY > 0 && mCurrentBlockY + 1 == mCurrentH) {
							mCurrentDX = -1;
							mCurrentDY = 0;
							
							mCurrentH--;
						} else if(mCurrentDY < 0 && mCurrentBlockY == mLowerBoundY) {
							mCurrentDX = 1;
							mCurrentDY = 0;
							
							mLowerBoundY++;
						}
					} else {
						if(mCurrentDX > 0 && mCurrentBlockX + 1 == mCurrentW) {
							mCurrentDX = 0;
							mCurrentDY = 1;
							
							mCurrentW--;
						} else if(mCurrentDX < 0 && mCurrentBlockX == mLowerBoundX) {
							mCurrentDX = 0;
							mCurrentDY = -1;
							
							mLowerBoundX++;
						}
					}
					
					mCurrentBlockX += mCurrentDX;
					mCurrentBlockY += mCurrentDY;
					
				}
			}
		});
	}
	
	private int calculateBlockSize() {
		// Fits the level's aspect into the display, then divides the fitted width by the column
		// count. For example, 800x480 with a 15x13 level gives 554x480 and size 36; at density 1
		// that is at least 32, so the display becomes 554x480. Below 32dp the size is raised to
		// 32dp and the display is left as is, so the level scrolls.
		float desiredRatio = mBlocksX / (float)mBlocksY;
		
		float realRatio = mDisplayWidth / (float)mDisplayHeight;
		
		int measuredWidth;
		int measuredHeight;
		
        if (realRatio < desiredRatio) {
        	measuredWidth = mDisplayWidth;
			measuredHeight = Math.round(measuredWidth / desiredRatio);
        } else {
        	measuredHeight = mDisplayHeight;
			measuredWidth = Math.round(measuredHeight * desiredRatio);
        }
        
        final float density = mDensity;
        int size = measuredWidth / mBlocksX;
        
        // Minimum block size of 32dp
        if(size < 32 * density) {
        	size = (int)(32 * density);
        } else {
        	mDisplayWidth = measuredWidth;
        	mDisplayHeight = measuredHeight;
        }

        return size;
	}
	
	/**
	 * Smallest power of two not below v, with a minimum of 2: 100 gives 128, 64 stays 64 and 1
	 * gives 2.
	 */
	private static int toTextureSize(final int v) {
		int size = 2;
		while(size < v) {
			size *= 2;
		}
		
		return size;
	}
	
	@Deprecated
	@Override
	public void runOnUpdateThread(Runnable pRunnable) {
		// Still delegates to the engine; game code queues work through postOnUpdateThread and
		// mUpdateRunnables instead.
		super.runOnUpdateThread(pRunnable);
	}
	
	protected void handleMove(final int pDirection) {
		Player player = mPlayer;
		
		if(player.mKilled)
			return;
		
		int direction = pDirection;
		
		// Reversed controls swap 0 with 2 and 1 with 3, e.g. up (3) becomes down (1).
		if(player.reverseControls) {
			if(direction < 2) {
				direction += 2;
			} else {
				direction -= 2;
			}
		}
		
		int blockX = player.mBlockX;
		int blockY = player.mBlockY;

		int moveX = 0;
		int moveY = 0;
		
		switch(direction) {
		case 0: // right
			moveX = 1;
			moveY = 0;
			break;
		case 2: // left
			moveX = -1;
			moveY = 0;
			break;
		case 3: // up
			moveX = 0;
			moveY = -1;
			break;
		case 1: // down
			moveX = 0;
			moveY = 1;
			break;
		}
		
		blockX += moveX;
		blockY += moveY;
		
		// The facing is broadcast even when the step is blocked, so the player still turns.
		mGM.sendMsg(GameManager.WHAT_PLAYER_DIRECTION, direction);
		
		if(player.mAllowMove) {
			// A step is requested only onto an empty or powerup cell, or a bomb cell when the
			// player can walk on bombs; any other value stops here.
			int block = mLevel.peekBlock(blockX, blockY);
			
			switch(block) {
			case Level.BLOCK_EMPTY:
			case Level.BLOCK_POWERUP:
				break;
			case Level.BLOCK_BOMB:
				if(!player.canWalkOnBombs) {
					return;
				}
				
				break;
			default:
				return;
			}
			
			mGM.sendMsg(GameManager.WHAT_PLAYER_MOVE, blockX, blockY);
		}
	}
	
	protected void handleMove(final float pRelX, final float pRelY) {
		if((pRelX != 0f) | (pRelY != 0f)) {
			Player player = mPlayer;
			
			if(player.mAllowMove) {
				// The angle is measured from the +y axis. (0,5) gives 0 degrees, down; (5,0) gives
				// 90, right; (0,-5) gives 180, up; and (-5,0) gives -90, left.
				double deg = Math.atan2(pRelX, pRelY) / Math.PI * 180;
				
				if((deg >= -45.0) & (deg <= 45.0)) {
					handleMove(1);
				} else if((deg >= 45.0) & (deg <= 135.0)) {
					handleMove(0);
				} else if((deg >= 135.0) | (deg <= -135.0)) {
					handleMove(3);
				} else {
					handleMove(2);
				}
			}
		}
	}
	
	protected void handleDpad(final int pKeyCode) {
		// Keys are ignored while paused; the work is queued for the update thread.
		if(!mScene.getPaused()) {
			postOnUpdateThread(new Runnable() {
				public void run() {
					switch(pKeyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
						handleMove(3);
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						handleMove(1);
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						handleMove(0);
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						handleMove(2);
						break;
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_SPACE:
						dropBomb();
						break;
					}
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent event) {
		// The pause menu exists only in single player. The menu key toggles it and pauses or
		// resumes both the scene and the HUD.
		if((pKeyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_DOWN) && mGM.mode == GameManager.MODE_SINGLE) {
			// The on-screen control holds the menu when it is shown, the HUD otherwise
			final Scene menuParent = (mControls == SETTINGS.CONTROLS_SCREEN_CONTROLS) ? mHUD.getChildScene() : mHUD;
			if(menuParent.hasChildScene()) {
				/* Remove the menu and reset it. */
				mMenuScene.back();
				mScene.setPaused(false);
				mHUD.setPaused(false);
			} else {
				/* Attach the menu. */
				menuParent.setChildScene(mMenuScene, false, true, true);
				mScene.setPaused(true);
				mHUD.setPaused(true);
			}
			
			return true;
		} else {
			// Other Events
			handleDpad(pKeyCode);
			return super.onKeyDown(pKeyCode, event);
		}
	}
	
	@Override
	public boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem,
			float pMenuItemLocalX, float pMenuItemLocalY) {
		switch(pMenuItem.getID()) {
		case MENU_RESET:
			finish();
			// Reset starts a new instance of this activity carrying mPlayAgainCount.
			startActivity(new Intent(getApplicationContext(),getClass()).putExtra(EXTRA_PLAY_AGAIN_COUNT, mPlayAgainCount));
			return true;
		case MENU_QUIT:
			finish();
			return true;
		case MENU_CONTINUE:
			// Continue sends a menu key press, which closes the menu and resumes.
			onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MENU));
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event) {
		// Repeated key events take the same path as single presses and are always consumed.
		handleDpad(keyCode);
		
		return true;
	}
	
	/**
	 * Only the master kills. A player matches on its current or previous cell, so one walking
	 * between two cells is hit on either. Moves are one step on one axis, so e.g. going from (2,3)
	 * to (3,3) matches cells (2,3) and (3,3). Killed players sit at -1 and never match.
	 */
	protected void checkKill(final int pX, final int pY, final boolean pTotalKill, final Player pExclude) {
		if(mGM.isMaster()) {
			Player[] players = mPlayers;
			
			for(int i=0,l=players.length;i<l;i++) {
				final Player player = players[i];
				
				if(player == pExclude || (player.mIndestructable && !pTotalKill)) {
					continue;
				}
				
				// A player is hit on both the block he is on and the block he is leaving
				if(player.mBlockX == pX || player.mOldBlockX == pX) {
					if(player.mBlockY == pY || player.mOldBlockY == pY) {
						mGM.sendMsg(GameManager.WHAT_PLAYER_KILLED, i, pTotalKill?1 : 0);
					}
				}
			}
		}
	}
	
	protected void createMenuScene() {		
		mMenuScene = new MenuScene(mHUDCam);
		mMenuScene.setBackgroundEnabled(false);
				
		// The reset override only resets the modifiers, so the half-transparent backdrop fades in
		// again each time the menu opens.
		Rectangle rect = new Rectangle(0, 0, mDisplayWidth, mDisplayHeight) {
			@Override
			public void reset() {
				mShapeModifiers.reset();
			};
		};
		
		rect.setColor(0f, 0f, 0f, 0.5f);
		rect.addShapeModifier(new org.anddev.andengine.entity.shape.modifier.AlphaModifier(1, 0f, 0.5f));
		
		mMenuScene.getBottomLayer().addEntity(rect);
		
		mMenuScene.addMenuItem(new MyTextMenuItem(MENU_CONTINUE, mMenuFont ,"continue"));
		mMenuScene.addMenuItem(new MyTextMenuItem(MENU_RESET, mMenuFont, "reset"));
		mMenuScene.addMenuItem(new MyTextMenuItem(MENU_QUIT, mMenuFont, "quit"));

		mMenuScene.buildAnimations();
		
		mMenuScene.setOnMenuItemClickListener(this);
	}	
	
	private class MyTextMenuItem extends TextMenuItem {
		
		public MyTextMenuItem(final int pID, final Font pFont, final String pText) {
			super(pID, pFont, pText);
			setColor(CONFIG.MENU_TEXT_COLOR);
		}
		
		@Override
		public void onSelected() {
			super.onSelected();
			setColor(CONFIG.MENU_TEXT_PRESSED_COLOR);
		}
		
		@Override
		public void onUnselected() {
			super.onUnselected();
			setColor(CONFIG.MENU_TEXT_COLOR);
		}
	}
	
	public void addExplode(final int pBlockX, final int pBlockY, final TextureRegion pExplodeTexture, final int pRot, final float pFadeOutDuration) {
		// Players on the cell are checked first, then a pooled sprite with a pooled fade shows the
		// flame until mRecycleExplosionListener returns both.
		checkKill(pBlockX, pBlockY, false, null);
		
		Sprite sp = mSpritePool.obtain();
		sp.setPosition(mBlockSize * pBlockX, mBlockSize * pBlockY);
		sp.setTextureRegion(pExplodeTexture);
		sp.setRotation(pRot);
		sp.setUpdatePhysics(false);
		
		FadeOutModifier modifier = mFadeOutPool.obtain();
		modifier.setDuration(pFadeOutDuration);
		modifier.setModifierListener(mRecycleExplosionListener);
		sp.addShapeModifier(modifier);
		
		mBombLayer.addEntity(sp);
	}

	public void postOnUpdateThread(final Runnable pRunnable) {
		// Can be called from any thread; the runnable runs on the next engine update.
		synchronized(mUpdateRunnables) {
			mUpdateRunnables.add(pRunnable);
		}
	}
	
	protected void dropBomb() {
		// Goes through the button manager, so key and trackball drops take the same path as a tap,
		// and only while the button is shown.
		if(mActionBtnManager.containsBtn(mDropBombAB)) {
			mActionBtnManager.dispatchClick(mDropBombAB);
		}
	}
	
	protected void addPowerup(final int blockX, final int blockY, final int pPowerup) {
		// setBlock runs first so any sprite data on the cell is cleared before the powerup sprite
		// is added.
		setBlock(blockX, blockY, Level.BLOCK_POWERUP);
		
		Powerup p = mPowerupPool.obtain();
		p.set(blockX, blockY, mBlockSize, mPowerupTextureRegions[pPowerup], pPowerup);
		mPowerups.add(p);
		
		mBombLayer.addEntity(p);
	}
	
	protected Powerup getPowerup(final int blockX, final int blockY) {
		for(Powerup p : mPowerups) {
			if(p.mBlockX == blockX && p.mBlockY == blockY) {
				return p;
			}
		}
		
		return null;
	}
	
	protected Powerup removePowerup(final int blockX, final int blockY) {
		// The cell is set empty even when no powerup is found. The powerup is returned so the
		// caller can recycle it.
		Powerup powerup = getPowerup(blockX, blockY);
		
		if(powerup != null) {
			mPowerups.remove(powerup);
			mBombLayer.removeEntity(powerup);
		}
		
		mLevel.setBlock(blockX, blockY, Level.BLOCK_EMPTY);
		return powerup;
	}
	
	private boolean isPlayerIndex(final int pIndex) {
		return pIndex >= 0 && pIndex < mPlayers.length;
	}
	
	private static boolean isPowerupType(final int pPowerup) {
		return pPowerup >= 0 && pPowerup < POWERUP_COUNT;
	}
	
	protected int indexOfOnDemandPowerup(final int pPowerup) {
		for(int i=0;i<ON_DEMAND_POWERUPS_COUNT;i++) {
			if(pPowerup == ON_DEMAND_POWERUPS[i]) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Spends one charge of the slot, updates its bubble and sends the matching message. Returns
	 * true when the last charge is used.
	 */
	protected boolean handlePowerupAB(final int powerup) {
		int i = indexOfOnDemandPowerup(powerup);
		
		mOnDemandCounts[i]--;
		mOnDemandCountBubbles[i].setValue(mOnDemandCounts[i]);
		
		switch(powerup) {
		case POWERUP_EXPLODE_ALL:
			mGM.sendMsg(GameManager.WHAT_EXPLODE_ALL);
			break;
		case POWERUP_SPRINKLER:
			mGM.sendMsg(GameManager.WHAT_SPRINKLER);
			break;
		case POWERUP_NUKE:
			mGM.sendMsg(GameManager.WHAT_DROP_NUKE, mPlayer.mBlockX, mPlayer.mBlockY);
			break;
		default:
			throw new RuntimeException("A On-Demand Powerup isn't inplemented");
		}
		
		return mOnDemandCounts[i] == 0;
	}
	
	/**
	 * Adds the slot's button once; later picks only raise the count.
	 */
	protected void addPowerupAB(int pPowerup) {
		int i = indexOfOnDemandPowerup(pPowerup);
		ActionBtn ab = mOnDemandActionBtns[i];
		
		if(!mActionBtnManager.containsBtn(ab)) {
			mActionBtnManager.addBtn(ActionBtnManager.ID_ON_DEMAND_POWERUP + i, ActionBtnManager.PRIORITY_STANDARD, ab);
		}
	}
	
	protected void pickPowerup(final int blockX, final int blockY, final int pFromPlayerId, final int pPowerup) {
		final Player player = mPlayers[pFromPlayerId];
		
		// Picks that come with a board cell remove the powerup sprite and recycle it; (-1,-1)
		// picks have none.
		if(blockX != -1 && blockY != -1) {
			Powerup powerup = removePowerup(blockX, blockY);
			
			if(powerup != null) {
				mPowerupPool.recycle(powerup);
			}
		}
		
		switch(pPowerup) {
		// Basic
		case POWERUP_BOMB_EXTRA:
			player.maxBombs++;
			checkDropBombBtn();
			break;
		case POWERUP_BOMB_STRONGER:
			player.maxExplosionLength++;
			break;
		case POWERUP_WALK_FASTER:
			// Each pick lowers mWalkSpeed by 0.05, not below 0.15, e.g. 0.25 becomes 0.20.
			// WALK_SLOWER raises it by the same step, up to 0.4.
			player.mWalkSpeed = Math.max(player.mWalkSpeed - 0.05f, 0.15f);
			break;
		case POWERUP_SURPRISE:
			// The master draws a non-surprise type and broadcasts it as a pick with no cell.
			if(mGM.isMaster()) {
				mGM.sendMsg(GameManager.WHAT_PICK_POWERUP, pFromPlayerId, -1, -1, getRandomPowerupType(false));
			}
			
			break;
		// Advanced
		case POWERUP_BOMB_WALK:
			player.canWalkOnBombs = true;
			break;
		case POWERUP_INVISIBLE:
			// The local player sees itself at half alpha, others vanish completely. The modifier
			// below restores full alpha after POWERUP_INVISIBLE_DURATION.
			if(pFromPlayerId == mGM.playerID) {
				player.setAlpha(0.5f);
			} else {
				player.setAlpha(0f);
			}
			
			player.addShapeModifier(new IShapeModifier() {
				private float mSecondsElapsed = 0f;
				
				public void setRemoveWhenFinished(boolean pRemoveWhenFinished) { }
				
				public void setModifierListener(IModifier.IModifierListener<IShape> pModiferListener) { }
				
				public void reset() { }
				
				public void onUpdate(final float pSecondsElapsed, final IShape pItem) {
					mSecondsElapsed += pSecondsElapsed;
					
					if(isFinished()) {
						pItem.setAlpha(1f);
					}
				}
				
				public boolean isRemoveWhenFinished() {
					return true;
				}
				
				public boolean isFinished() {
					return mSecondsElapsed >= getDuration();
				}
				
				public IModifier.IModifierListener<IShape> getModifierListener() {
					return null;
				}
				
				public float getDuration() {
					return POWERUP_INVISIBLE_DURATION;
				}
				
				public IShapeModifier clone() {
					return null;
				}
			});
			
			break;
		case POWERUP_EXPLODE_ALL:
		case POWERUP_SPRINKLER:
		case POWERUP_NUKE:
			// Only the local player's charge count and button change.
			if(pFromPlayerId == mGM.playerID) {
				int i = indexOfOnDemandPowerup(pPowerup);
				
				mOnDemandCounts[i]++;
				mOnDemandCountBubbles[i].setValue(mOnDemandCounts[i]);
				addPowerupAB(pPowerup);
			}
			
			break;
		case POWERUP_INDESTRUCTABLE:
			player.setIndestrucable(true,POWERUP_INDESTRUCTABLE_DURATION);
			break;
		case POWERUP_LIVE_UP:
			player.mLives++;
			
			if(player == mPlayer) {
				addLive();
			}
			break;
		case POWERUP_PACMAN:
			player.enablePacman(POWERUP_PACMAN_DURATION);
			break;
		// Bad
		case POWERUP_WALK_SLOWER:
			player.mWalkSpeed = Math.min(player.mWalkSpeed + 0.05f, 0.4f);
			break;
		case POWERUP_BOMB_LESS:
			player.maxBombs = Math.max(1, player.maxBombs - 1);
			checkDropBombBtn();
			break;
		case POWERUP_LIVE_LESS:
			// This never takes the last life.
			if(player.mLives > 1) {
				player.mLives--;
				
				if(player == mPlayer) {
					removeLive();
				}
			}
			break;
		case POWERUP_REVERSE_CONTROLS:
			// Only the local player's flag is set, since only the local handleMove reads it.
			if(player == mPlayer) {
				player.reverseControls = true;
				player.reverseControlsSecondsLeft = POWERUP_REVERSE_CONTROLS_DURATION;
			}
			
			break;
		default:
			throw new RuntimeException("A Powerup isn't inplemented");
		}
	}
	
	protected void explodeAll(final Player target) {
		for(int i=0;i<mBombs.size();i++) {
			Bomb bomb = mBombs.get(i);
			
			if(bomb.mPlayer == target) {
				explodeBomb(bomb);
				// explodeBomb removes the bomb from mBombs, so the next bomb has moved into index
				// i.
				i--;
			}
		}
	}
	
	protected boolean shouldExplode(final int blockX, final int blockY, final int length, final int maxLength) {
		// The flame continues only while under the length limit, inside the level and not on
		// stone.
		return length < maxLength && mLevel.blockExists(blockX, blockY) && mLevel.getBlock(blockX, blockY) != Level.BLOCK_UNBREAKABLE;
	}
	
	protected Bomb getBomb(final int blockX, final int blockY) {
		final JArrayList<Bomb> bombs = mBombs;
		
		for(int i=0,l=bombs.size();i<l;i++) {
			Bomb bomb = bombs.get(i);
			
			if(blockX == bomb.mBlockX && blockY == bomb.mBlockY) {
				return bomb;
			}
		}
		
		return null;
	}

	protected int getRandomPowerupType(final boolean allowSurprise) {
		int p = POWERUP_DEBUG;
		
		while(true) {
			if(POWERUP_DEBUG == -1) {
				float typeRandom = mRandom.nextFloat();
				
				if(typeRandom <= POWERUP_CHANGE_BASIC) {
					p = mRandom.nextInt(POWERUP_BASIC_COUNT);
				} else if(typeRandom <= POWERUP_CHANGE_ADVANCED) {
					p = POWERUP_ADVANCED_OFFSET + mRandom.nextInt(POWERUP_ADVANCED_COUNT);
				} else {
					p = POWERUP_BAD_OFFSET + mRandom.nextInt(POWERUP_BAD_COUNT);
				}
			}
			
			// With surprise disallowed, a drawn POWERUP_SURPRISE is drawn again.
			if(allowSurprise || p != POWERUP_SURPRISE) {
				break;
			}
			
			// Random refresh
			p = -1;
		}
		
		return p;
	}
	
	protected void explode(final Player player, final int pBlockX, final int pBlockY, final int pMoveX, final int pMoveY, final int pRot) {
		// Walks outward one cell per step. For example, with maxExplosionLength 2 from (5,5) to
		// the right, it covers (6,5) and (7,5), fading over 1.1 s and 1.2 s.
		int i=0;
		int maxLength = player.maxExplosionLength;
		int blockX = pBlockX;
		int blockY = pBlockY;
		
		boolean keepExploding = true;
		
		while(keepExploding) {
			blockX += pMoveX;
			blockY += pMoveY;
			
			if(!shouldExplode(blockX, blockY, i, maxLength)) break;
			
			switch(mLevel.getBlock(blockX, blockY)) {
			// Wood stops the flame after clearing the cell, and the master may roll a powerup for
			// it.
			case Level.BLOCK_BREAKABLE:
				// Wood stops the explosion
				keepExploding = false;
				
				setBlock(blockX, blockY, Level.BLOCK_EMPTY);
				
				if(mGM.isMaster()) {
					if(mRandom.nextFloat() <= POWERUP_CHANCE) {
						mGM.sendMsg(GameManager.WHAT_ADD_POWERUP, blockX, blockY, getRandomPowerupType(true));
					}
				}
				
				addExplode(blockX, blockY, player.mExplosionTextures.end, pRot, 1f + (i + 1) * 0.1f);
				break;
			case Level.BLOCK_BOMB: {
				// Chain reaction: the bomb is taken over and explodes instantly
				Bomb bomb = getBomb(blockX, blockY);
				
				if(bomb != null) {
					bomb.mPlayer.mActiveBombs--;
					player.mActiveBombs++;
					
					bomb.mPlayer = player;
					explodeBomb(bomb);
				}
			}
			default:
				// The middle texture is used when the next cell would also burn, and the end
				// texture otherwise.
				addExplode(blockX, blockY, shouldExplode(blockX+pMoveX, blockY+pMoveY, i+1, maxLength)?player.mExplosionTextures.mid : player.mExplosionTextures.end, pRot, 1f + (i + 1) * 0.1f);
				
				break;
			case Level.BLOCK_POWERUP:
				// A powerup is destroyed and the flame carries on past it.
				removePowerup(blockX, blockY);
				
				addExplode(blockX, blockY, shouldExplode(blockX+pMoveX, blockY+pMoveY, i+1, maxLength)?player.mExplosionTextures.mid : player.mExplosionTextures.end, pRot, 1f + (i + 1) * 0.1f);
				break;
			}
			
			i++;
		}
	}

	protected void checkDropBombBtn() {
		// Re-adds the drop button when it is missing and a bomb is free. The bubble always shows
		// the free count.
		if(!mActionBtnManager.containsBtn(ActionBtnManager.ID_DROP_BOMB) && mPlayer.mActiveBombs < mPlayer.maxBombs) {
			mActionBtnManager.addBtn(ActionBtnManager.ID_DROP_BOMB, ActionBtnManager.PRIORITY_DROP_BOMB, mDropBombAB);
		}
		
		mDropBombBubble.setValue(mPlayer.maxBombs - mPlayer.mActiveBombs);
	}

	protected void explodeBomb(final Bomb bomb) {
		// The cell is emptied before any flames are drawn, so chained explosions do not find this
		// bomb again. Removal from mBombs and the layer must succeed, or an exception is thrown.
		bomb.mActive = false;
		
		final int blockX = bomb.mBlockX;
		final int blockY = bomb.mBlockY;
		
		if(!bomb.isUnregistered) {
			bomb.mPlayer.mActiveBombs--;
		}
		
		checkDropBombBtn();
		
		setBlock(bomb.mBlockX,bomb.mBlockY,Level.BLOCK_EMPTY);
		
		if(!mBombs.remove(bomb)) {
			throw new RuntimeException("Cannot remove bomb from Bomb ArrayList BOMB added to scene: " + bomb.isAttachedToScene());
		}
		
		if(!mBombLayer.removeEntity(bomb)) {
			throw new RuntimeException("Cannot remove bomb from BombLayer BOMB added to scene: " + bomb.isAttachedToScene());
		}
		
		if(bomb.isNuke) {
			// The nuke plays at full volume, then the previous volume is restored.
			float oldVolume = mSoundBomb.getVolume();
			mSoundBomb.setVolume(1.0f);
			mSoundBomb.play();
			mSoundBomb.setVolume(oldVolume);
			
			// Nuke covers a 5x5 area around the bomb
			final int startX = blockX - 2;
			final int startY = blockY - 2;
			
			float pixelX = blockX*mBlockSize;
			float pixelY = blockY*mBlockSize;
			
			// The 256-pixel flash is offset by 128 so its center sits on the bomb cell's center.
			final Sprite explosion = new Sprite(pixelX + mBlockSize/2f -128, pixelY + mBlockSize/2f -128, mNukeExplosion);
			explosion.setPivotToCenter();
			
			IShapeModifierListener nukeListener = new IShapeModifierListener() {
				
				@Override
				public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
					BombermanActivity.this.mTopLayer.removeEntity(explosion);
					
					if(!mSmokeSystem.isAttachedToScene()) {
						if(mSmokeBlocks.size() > 0) {
							BombermanActivity.this.mTopLayer.addEntity(mSmokeSystem);
						}
					}

				}
			};
			
			// Grows from nothing to 2.5 display widths over 0.5 s, e.g. 800/256*2.5, about 7.8
			// times. When it ends, the flash is removed and smoke starts if any cells were
			// cleared.
			explosion.addShapeModifier(new ScaleModifier(0.5f, 0f, mDisplayWidth/256f*2.5f, nukeListener));
			
			mTopLayer.addEntity(explosion);
			
			for(int x = 0;x<5;x++) {
				for(int y = 0;y<5;y++) {	
					// On the border only wood is destroyed
					final boolean woodOnly = (x == 0 || y == 0 || x == 4 || y == 4);
					final int realX = startX + x;
					final int realY = startY + y;
					
					int block = mLevel.peekBlock(realX, realY);
					
					if(block != Level.NO_BLOCK) {
						checkKill(realX, realY, false, null);
						
						switch(block) {
						case Level.BLOCK_UNBREAKABLE:
							if(woodOnly)
								break;
						case Level.BLOCK_BREAKABLE:
							setBlock(realX, realY, Level.BLOCK_EMPTY);
							mSmokeBlocks.add(new SmokeBlock(realX, realY));
							break;
						case Level.BLOCK_BOMB:
							// The master asks each active bomb in range to explode through a
							// message naming its owner's index.
							if(mGM.isMaster()) {
								Bomb b = getBomb(realX,realY);
								
								if(b != null && b.mActive) {
									Player p = getBomb(realX,realY).mPlayer;
									int playerId = -1;
									
									for(int i=0;i<mPlayers.length;i++) {
										if(mPlayers[i] == p) {
											playerId = i;
											break;
										}
									}
									
									mGM.sendMsg(GameManager.WHAT_EXPLODE_BOMB, playerId, realX, realY);
								}
							}
							
							break;
						}
					}
				}
			}
		} else {
			mSoundBomb.play();
			addExplode(blockX, blockY, bomb.mPlayer.mExplosionTextures.center, 0, 1f);
			
			final Player player = bomb.mPlayer;
			
			explode(player, blockX, blockY, 1, 0, 0);   // RIGHT
			explode(player, blockX, blockY, -1, 0, 180); // LEFT
			explode(player, blockX, blockY, 0, 1, 90);  // DOWN
			explode(player, blockX, blockY, 0, -1, 270); // UP
		}
		
		mBombPool.recycle(bomb);
	}
	
	protected void dropBomb(final int playerId, final int pBlockX, final int pBlockY, boolean pIsNuke) {
		final Player player = mPlayers[playerId];
		
		// DROP Bomb at current Position
		final Bomb bomb = mBombPool.obtain();
		// The bomb's texture is the dropping player's bomb image.
		bomb.set(player, pBlockX, pBlockY, mBlockSize, mBombTextureRegions[playerId], BOMB_EXPLOSION_TIME, pIsNuke);
		
		mBombLayer.addEntity(bomb);
		
		if(mGM.isMaster()) {
			// Only the master arms a fuse action. It sends the bomb's current cell, which may have
			// changed if the bomb was kicked.
			bomb.mRunnable = new Runnable() {
				public void run() {
					mGM.sendMsg(GameManager.WHAT_EXPLODE_BOMB, playerId, bomb.mBlockX, bomb.mBlockY);
				}
			};
		}
		
		// The cell is marked BLOCK_BOMB directly, since bomb cells have no level sprite.
		mLevel.setBlock(pBlockX, pBlockY, Level.BLOCK_BOMB);
		mBombs.add(bomb);
		
		player.mActiveBombs++;
	}
	
	protected void checkGameOver() {
		// Only the master decides the outcome. The game ends when nobody is alive, when exactly
		// one human is left with no CPUs, or when no human is left.
		if(mGM.isMaster()) {
			ArrayList<PlayerData> players = mGM.players;
			int l = mGM.numPlayers;

			int humansLiving = 0;
			int cpuLiving = 0;
			
			for(int i=0;i<l;i++) {
				if(!mPlayers[i].mKilled) {
					if(players.get(i) instanceof CpuPlayer) {
						cpuLiving++;
					} else {
						humansLiving++;
					}
				}
			}
			
			boolean endGame = true;
			
			if(humansLiving + cpuLiving == 0) { // No one left
				// Everyone killed within 500 ms of the last kill gets a draw
				long allowedDiff = 500; // ms
				long lastKill = -1;
				
				for(int i=0;i<l;i++) {
					final Player p = mPlayers[i];

					lastKill = Math.max(lastKill, p.mKilledTime);
				}
				
				for(int i=0;i<l;i++) {
					final Player p = mPlayers[i];

					if(lastKill - p.mKilledTime <= allowedDiff) {
						mGM.sendMsg(GameManager.WHAT_PLAYER_SET_RESULT, i, Player.RESULT_DRAW);
					}
				}
			} else if(humansLiving != 0) {
				if(humansLiving == 1 && cpuLiving == 0) { // Player wins
					for(int i=0;i<l;i++) {
						final Player p = mPlayers[i];
						
						if(!p.mKilled) {
							mGM.sendMsg(GameManager.WHAT_PLAYER_SET_RESULT, i, Player.RESULT_WON);
						}
					}
				} else {
					endGame = false;
				}
			}
			
			if(endGame) {
				// Tell everyone about the result
				mGM.sendMsg(GameManager.WHAT_GAME_OVER);
			}
		}
	}
	
	protected void totalKill(final int playerId) {
		final Player player = mPlayers[playerId];
		
		if(!player.mKilled) {
			// Moving the player to -1 keeps checkKill and the stone spiral from hitting it again.
			player.mKilled = true;
			player.mKilledTime = SystemClock.elapsedRealtime();
			
			mPlayerLayer.removeEntity(player);
			player.mBlockX = -1;
			player.mBlockY = -1;
			player.mOldBlockX = -1;
			player.mOldBlockY = -1;
			
			if(mGM.players.get(playerId) instanceof CpuPlayer) {
				CpuPlayer p = (CpuPlayer)mGM.players.get(playerId);
				
				mScene.unregisterUpdateHandler(p);
			}
			
			if(mGM.isMaster()) {
				// The check runs in an update handler to avoid duplicated messages
				if(!mCheckGameOverPending) {
					mCheckGameOverPending = true;
					
					if(!mScene.containsUpdateHandler(mCheckGameOverHandler)) {
						mScene.registerUpdateHandler(mCheckGameOverHandler);
					}
				}
			}
		}
	}
	
	protected void kill(final int playerId, final boolean totalKill) {
		final Player player = mPlayers[playerId];
		
		// Nothing happens to a player already dead, or to one who is indestructible unless the
		// kill is total.
		if(player.mKilled || (player.mIndestructable && !totalKill)) {
			return;
		}
		
		player.mLives--;
		
		if(player.mLives < 0) {
			player.mLives = 0;
		}
		
		if(player == mPlayer) {
			if(mLives.size() > 0) {
				removeLive();
			}
		}

		// A total kill takes all lives and clears every heart for the local player.
		if(totalKill) {
			if(player == mPlayer) {
				while(mLives.size() > 0) {
					removeLive();
				}
			}
			
			player.mLives = 0;
		}
		
		float x = player.getX();
		float y = player.getY();
		
		// A ghost copy of the player rises two blocks while fading out over one second, then is
		// removed on the update thread.
		final AnimatedSprite sp = new AnimatedSprite(x,y,mBlockSize,mBlockSize*2,player.getTextureRegion());
		sp.setCurrentTileIndex(player.getCurrentTileIndex());
		
		mPlayerLayer.addEntity(sp);
		
		IShapeModifierListener listener = new IShapeModifierListener() {
			
			@Override
			public void onModifierFinished(final IModifier<IShape> pModifier, final IShape pItem) {
				// Remove in UpdateThread
				BombermanActivity.this.postOnUpdateThread(new Runnable() {
					public void run() {
						mPlayerLayer.removeEntity(sp);
					}
				});
				
			}
		};
		
		// Ghost rises and fades out
		sp.addShapeModifier(new ParallelShapeModifier(listener
				,new MoveModifier(1, x, x, y, y-2*mBlockSize)
				,new org.anddev.andengine.entity.shape.modifier.AlphaModifier(1, 1.0f, 0.0f))
		);
		
		// Every surviving hit grants 5 seconds of protection.
		player.setIndestrucable(true,5);
		
		if(player.mLives == 0) {
			totalKill(playerId);
		}
	}
	
	public void gameOver() {
		// The game ends here: no more updates (the stone spiral, bombs, CPU players)
		mScene.setPaused(true);
		
		runOnUiThread(new Runnable() {
			public void run() {
				mPlayAgainCount = 0;
				
				int result = mPlayer.mResult;
				String title = null;
				
				// The result picks the title and sound. Any result other than won or lost shows a
				// draw.
				mMusicDefault.stop();
				
				if(result == Player.RESULT_WON) {
					title = "You are the winner!";
					mSoundApplause.play();
				} else if(result == Player.RESULT_LOST) {
					title = "Game Over!";
					mSoundGameOver.play();
				} else {
					title = "It's a draw";
				}
				
				// AD
				final AdView adView = new AdView(BombermanActivity.this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
				adView.loadAd(new AdRequest());
				
				final AlertDialog dialog = new AlertDialog.Builder(BombermanActivity.this)
				.setTitle(title)
				.setCancelable(false)
				.setMessage("Press play again for a new game or press Leave to leave the game")
				.setPositiveButton("Play again", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Wait for other players
						mPlayAgainProg = ProgressDialog.show(BombermanActivity.this, null, "Waiting...");
						mPlayAgainProg.setCancelable(true);
						mPlayAgainProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								mPlayAgainProg = null;
								finish();
							}
						});
						
						mGM.sendMsg(GameManager.WHAT_VOTE_PLAY_AGAIN);
					}
				})
				.setNegativeButton("Leave", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
				
				adView.setAdListener(new AdListener() {
					
					@Override
					public void onReceiveAd(Ad arg0) {
						// The ad is shown in a popup above the positive button only if it loads
						// while the dialog is still showing, and dismissing the dialog closes the
						// popup.
						if(adView.getParent() == null && dialog.isShowing()) {
							final PopupWindow popup = new PopupWindow(BombermanActivity.this);
							popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
							popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
							popup.setContentView(adView);
							popup.setTouchable(true);
							popup.setOutsideTouchable(false);
							popup.showAtLocation(dialog.getButton(AlertDialog.BUTTON_POSITIVE), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int)(-50 * mDensity));
							// leave and play again dismiss the dialog; the ad goes with it
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface pDialog) {
									popup.dismiss();
								}
							});
						}
					}
					
					@Override
					public void onPresentScreen(Ad arg0) { }
					
					@Override
					public void onLeaveApplication(Ad arg0) { }
					
					@Override
					public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) { }
					
					@Override
					public void onDismissScreen(Ad arg0) { }
				});
			}
		});
		
	}
	
	protected void checkPlayAgain() {
		// Every connected player plus the host must vote, e.g. 2 connected players need 3 votes.
		if(mPlayAgainCount == (mGM.connectedPlayers.size() + 1)) {
			if(mPlayAgainProg != null) mPlayAgainProg.dismiss();
			mPlayAgainProg = null;
			
			mGM.sendMsg(GameManager.WHAT_PLAY_AGAIN);
		}
	}
	
	protected void reset() {
		if(mPlayAgainProg != null) mPlayAgainProg.dismiss();
		mPlayAgainProg = null;
		
		runOnUiThread(new Runnable() {
			public void run() {
				final Intent playAgainIntent = new Intent(getApplicationContext(),BombermanActivity.class);
				// The new instance gets the play-again count from this instance's intent plus one.
				playAgainIntent.putExtra(BombermanActivity.EXTRA_PLAY_AGAIN_COUNT, getIntent().getIntExtra(EXTRA_PLAY_AGAIN_COUNT, 0) + 1);
				
				finish();
				startActivity(playAgainIntent);
			};
		});
	}
	
	protected void addLive() {
		// Hearts are half a block wide with a 5dp gap. For example, with mBlockSize 40 at density
		// 1, they sit at x 5, 30 and 55.
		float ls = ((float)mBlockSize) / 2f;
		float margin = 5 * mDensity;
		float total = ls + margin;
		
		float liveX = margin + mLives.size() * total;
		
		Sprite live = new Sprite(liveX, 0, ls, ls, mLiveTextureRegion);
		
		mHUDLayer.addEntity(live);
		mLives.add(live);
	}
	
	protected void removeLive() {
		// Removes the rightmost heart and throws on an empty list; kill checks the size first.
		Sprite liveSprite = mLives.remove(mLives.size()-1);
		mHUDLayer.removeEntity(liveSprite);
	}
}
