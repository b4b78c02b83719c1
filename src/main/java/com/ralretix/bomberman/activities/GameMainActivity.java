/*
 * Runs the game's animated main menu on top of an AndEngine scene and routes menu choices into
 * game setup. Each screen is a MenuPart, and all six are built once when the scene loads. setMenu
 * plays the current part's out animation, then _setMenu pushes the new part on a history stack,
 * moves its shapes onto the top layer and plays its in animation. Buttons report their index to
 * handleData, or -1 with a chosen index from an OK button, and handleData acts according to
 * mCurrentGroup. Player, level and setup choices go into the shared GameManager before the game
 * starts, and an ad banner popup is shown only over the main menu.
 */
package com.ralretix.bomberman.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ralretix.bomberman.AssetsCacheManager;
import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.SETTINGS;
import com.ralretix.bomberman.game.GameConfig;
import com.ralretix.bomberman.game.GameManager;
import com.ralretix.bomberman.gamemenu.AbsMultiValueMenuItem;
import com.ralretix.bomberman.gamemenu.IMenuItem;
import com.ralretix.bomberman.gamemenu.MenuPart;
import com.ralretix.bomberman.gamemenu.MultiValueMenuItem;
import com.ralretix.bomberman.gamemenu.NumberValueMenuItem;
import com.ralretix.bomberman.gamemenu.SimpleTextButton;
import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import org.anddev.andengine.engine.AdvancedEngine;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.layer.DynamicCapacityLayer;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.AlphaModifier;
import org.anddev.andengine.entity.shape.modifier.DelayModifier;
import org.anddev.andengine.entity.shape.modifier.FadeInModifier;
import org.anddev.andengine.entity.shape.modifier.FadeOutModifier;
import org.anddev.andengine.entity.shape.modifier.LoopShapeModifier;
import org.anddev.andengine.entity.shape.modifier.MoveModifier;
import org.anddev.andengine.entity.shape.modifier.SequenceShapeModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.source.AssetTextureSource;
import org.anddev.andengine.opengl.texture.source.BitmapWithData;
import org.anddev.andengine.opengl.texture.source.ITextureSource;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.RectTouchArea;

public class GameMainActivity extends BaseGameActivity {
	/**
	 * Menu group ids. handleData switches on the group of the visible menu, so the same button
	 * index can mean different things in different groups. GROUP_NONE is used for the settings
	 * screen, and handleData ignores its clicks.
	 */
	private static final int GROUP_NONE = -1;
	private static final int GROUP_MAIN = 1;
	private static final int GROUP_CHOOSE_PLAYER_SINGLE = 2;
	private static final int GROUP_CHOOSE_PLAYER_CREATE = 3;
	private static final int GROUP_CHOOSE_PLAYER_JOIN = 4;
	private static final int GROUP_CHOOSE_LEVEL_SINGLE = 5;
	private static final int GROUP_CHOOSE_LEVEL_CREATE = 6;
	private static final int GROUP_CHOOSE_LEVEL_JOIN = 7;
	private static final int GROUP_GAME_SETUP = 8;
	private static final int GROUP_CREATE_GAME = 9;
	
	/**
	 * Request codes matched in onActivityResult, which chains the avatar screen's result into the
	 * setup screen and then into the game.
	 */
	private static final int REQUEST_CODE_SINGLE_PLAYER = 1005;

	private static final int REQUEST_CODE_SETUP = 1006;

	/**
	 * Order matters: in GROUP_MAIN, handleData maps index 0 to singleplayer through index 4 to
	 * help, and enableBluetooth animates the text of entry 1.
	 */
	private final SimpleTextButton[] MAIN_MENU_ITEMS = new SimpleTextButton[] {
			new SimpleTextButton("Singleplayer"),
			new SimpleTextButton("Multiplayer"),
			new SimpleTextButton("Levelbuilder"),
			new SimpleTextButton("Settings"), new SimpleTextButton("Help"), };

	/**
	 * Keyed settings entries. Only SimpleTextButton items get click listeners in _setMenu, so
	 * these change values without calling handleData.
	 */
	private final IMenuItem[] SETTINGS_MENU_ITEMS = new IMenuItem[] {
			new MultiValueMenuItem(SETTINGS.QUALITY_KEY, "Quality", SETTINGS.QUALITY_DEFAULT, new String[] {
					"Low", "Medium", "High" }),
			new MultiValueMenuItem(SETTINGS.CONTROLS_KEY, "Controls", SETTINGS.CONTROLS_DEFAULT, new String[] {
					"Screen controls", "Trackball/Dpad", "Accelerometer" }),
			new NumberValueMenuItem(SETTINGS.MUSIC_VOLUME_KEY, "Music Volume", SETTINGS.MUSIC_VOLUME_DEFAULT, 0, 10),
			new NumberValueMenuItem(SETTINGS.SOUND_VOLUME_KEY, "Sound Volume", SETTINGS.SOUND_VOLUME_DEFAULT, 0, 10), };

	/**
	 * Main menu screen: the logo plus the five main buttons, with nothing added after layout.
	 */
	private final LogoPart PART_MAIN = new LogoPart() {
		@Override
		public IMenuItem[] getMenuItems() {
			return MAIN_MENU_ITEMS;
		}

		@Override
		public String getAsset() {
			return "logo_bomberman.png";
		}

		@Override
		public void onEndLayout(float pOffset, Context pContext, Font pFont,
				TextureManager pTM) {

		}
	};

	private final LogoPart PART_SETTINGS = new LogoPart() {
		@Override
		public IMenuItem[] getMenuItems() {
			return SETTINGS_MENU_ITEMS;
		}

		@Override
		public String getAsset() {
			return "logo_settings.png";
		}

		@Override
		public void onEndLayout(float pOffset, Context pContext, Font pFont,
				TextureManager pTM) {
		}
	};

	/**
	 * Per-item carousel state: the item's position in the data list, its sprite, and x, the item's
	 * center on a virtual horizontal strip. The item is drawn at x minus the current scroll
	 * offset.
	 */
	public static class DataInfo {
		protected int index;
		protected Sprite sprite;
		protected float x;
	}

	/**
	 * Menu screen that puts a logo image at the top and slides it in from above the screen and
	 * back out, alongside whatever the base part animates.
	 */
	public abstract class LogoPart extends MenuPart {
		protected Sprite mLogo;
		protected MoveModifier mMoveIn;
		protected MoveModifier mMoveOut;

		/**
		 * Sizes the logo to CONFIG.LOGO_HEIGHT density-scaled pixels, keeping its aspect ratio. It
		 * returns the vertical space used, a margin above and below plus the logo height, so
		 * content can be placed under it. Example at density 2 with a 4:1 asset on a 480 pixel
		 * wide screen: if h comes to 160, w is 640, which is too wide, so w becomes 460 and h 115.
		 * That gives a 512 by 128 texture and a return value of 135.
		 */
		@Override
		public float onBeginLayout(Context pContext, Font pFont,
				TextureManager pTM) {
			AssetTextureSource source = new AssetTextureSource(pContext,
					getAsset());
			float origW = source.getWidth();
			float origH = source.getHeight();
			float ratio = origW / origH;
			DisplayMetrics dm = pContext.getResources().getDisplayMetrics();
			float margin = dm.density * 5f;
			float h = CONFIG.LOGO_HEIGHT * dm.density;
			float w = h * ratio;
			// Shrink the logo when it is wider than the screen
			if (w > dm.widthPixels) {
				w = dm.widthPixels - 2f * margin;
				h = w / ratio;
			}

			// Textures are allocated at the next power of two, and the source is set to that size
			// so the region covers the full texture, which the sprite then draws at w by h.
			int tW = MathUtils.nextPowerOfTwo((int) w);
			int tH = MathUtils.nextPowerOfTwo((int) h);
			source.setWidth(tW);
			source.setHeight(tH);
			Texture texture = new Texture(tW, tH, TextureOptions.BILINEAR);
			TextureRegion tr = TextureRegionFactory.createFromSource(texture,
					source, 0, 0);
			pTM.loadTexture(texture);

			mLogo = new Sprite((dm.widthPixels - w) / 2f, margin, w, h, tr);
			mShapes.add(mLogo);

			// Slide in from above the screen and back out again
			mMoveIn = new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, mLogo.getX(), mLogo.getX(),
					-mLogo.getHeight(), mLogo.getY());
			// Each modifier is removed from the sprite when done; startInAnim and startOutAnim
			// reset and re-add the same instances every time.
			mMoveIn.setRemoveWhenFinished(true);
			mMoveOut = new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, mLogo.getX(), mLogo.getX(),
					mLogo.getY(), -mLogo.getHeight());
			mMoveOut.setRemoveWhenFinished(true);

			return 2f * margin + h;
		}

		@Override
		public void startInAnim() {
			super.startInAnim();
			mMoveIn.reset();
			mLogo.addShapeModifier(mMoveIn);
		}

		@Override
		public float startOutAnim() {
			mMoveOut.reset();
			mLogo.addShapeModifier(mMoveOut);
			// setMenu waits this long before switching menus, so the value is at least the logo
			// slide duration even if the base part finishes sooner.
			return Math.max(super.startOutAnim(), CONFIG.MENU_MOVE_ANIM_DURATION);
		}

		public abstract String getAsset();
	}

	/**
	 * Horizontal carousel screen. Items sit on a strip spaced 0.9 sprite widths apart, and each is
	 * scaled and faded by its distance from the screen center. Drags move mScrollX directly, while
	 * flings and snaps are played out frame by frame in mMoveHandler. Every change ends in
	 * updateLocations, and the OK button hands the index of the centered item to handleData with
	 * id -1.
	 */
	protected abstract class Gallery3DPart extends LogoPart {
		protected DataInfo[] mDatas;
		protected Sprite[] mSprites;
		protected float mHeight;
		protected float mCenterX, mCenterY;
		private SimpleTextButton mOkBtn;
		protected RectF mTouchRect;
		protected RectTouchArea mTouchArea;
		/**
		 * Scroll offset in pixels. Item i is centered on screen when mScrollX equals mDatas[i].x -
		 * mCenterX, which is i * 0.9 * sprite width.
		 */
		protected float mScrollX = 0;
		/**
		 * Main-looper handler given to the GestureDetector for its timed events.
		 */
		private Handler mHandler = new Handler(Looper.getMainLooper());
		private GestureDetector mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// distanceX is the previous x minus the current x. Dragging the finger
						// left makes it positive, which moves the strip toward higher indices.
						mScrollX += distanceX;
						checkOverscroll();
						updateLocations();
						return false;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						float x = e.getX();
						float y = e.getY();

						// Hit test against each sprite's scaled size around its center; the first
						// sprite hit is animated to the center in 0.3 s.
						for (int i = 0; i < mSprites.length; i++) {
							Sprite sp = mSprites[i];
							float cx = sp.getX() + sp.getWidth() / 2;
							float cy = sp.getY() + sp.getHeight() / 2;
							float difX = Math.abs(cx - x);
							float difY = Math.abs(cy - y);
							if (difX <= sp.getWidthScaled() / 2
									&& difY <= sp.getHeightScaled() / 2) {
								moveToPlayer(i, true, 0.3f); // Select the
																// selected
																// playerinfo
								break;
							}
						}
						// Returning true marks the tap as consumed, so the touch area does not
						// also snap to the closest item.
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						Log.i("RALRETIX", "FLING VELOCITYX: " + velocityX);
						// Swipes slower than 500 pixels per second return false, so the release
						// falls through to the snap in the touch area. Faster swipes hand their
						// velocity to mMoveHandler.
						if (Math.abs(velocityX) >= 500) {
							_flingEnabled = true;
							_flingSpeed = velocityX;
							return true;
						} else {
							return false;
						}
					}

				}, mHandler);

		/**
		 * Animated snap state driven by mMoveHandler, which moves mScrollX toward _toScrollX at
		 * _scrollSpeed.
		 */
		protected boolean _scrollEnabled = false;
		protected float _toScrollX = 0;
		protected float _scrollSpeed = 1; // In pixels per second

		/**
		 * Fling state: _flingSpeed is the fling velocity, decayed each frame until it is slow
		 * enough to snap.
		 */
		protected boolean _flingEnabled = false;
		protected float _flingSpeed = 1;

		private IUpdateHandler mMoveHandler = new IUpdateHandler() {
			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				if (_scrollEnabled && mScrollX != _toScrollX) {
					float speed = _scrollSpeed * pSecondsElapsed;
					float moveX = Math.min(
							Math.max(_toScrollX - mScrollX, -speed), speed);
					mScrollX += moveX;
					checkOverscroll();
					updateLocations();
				} else {
					_scrollEnabled = false;
				}

				if (_flingEnabled) {
					// Speed is cut by 4 times the frame time, capped at losing all of it. At 0.033
					// s a frame, a 1000 px/s fling drops to 868 and the strip moves 28.6 pixels. A
					// positive velocity is a rightward swipe, so mScrollX is reduced and the items
					// move right.
					final float DECAY = 1 - Math.min(1f, 4 * pSecondsElapsed);
					_flingSpeed *= DECAY;
					mScrollX -= _flingSpeed * pSecondsElapsed;

					checkOverscroll();
					updateLocations();
					// If we have slowed enough
					if (_flingSpeed < 25 && _flingSpeed > -25) {
						// Below 25 px/s the fling ends and the nearest item is snapped to the
						// center in 0.25 s.
						_flingSpeed = 0;
						int closest = getPlayerClosedToCenter();
						moveToPlayer(closest, true, 0.25f);
						_flingEnabled = false;
					}
				}
			}
		};

		protected abstract int getDataCount();

		protected abstract ITextureSource getTextureSource(Context pContext,
				int index);

		protected abstract void initData(Context pContext, Scene pScene,
				Font pFont, TextureManager pTM);

		protected abstract int getSpriteHeight();

		protected abstract int getSpriteWidth();

		/**
		 * Clamps mScrollX to between 25 density pixels before the first item's centered position
		 * and 25 past the last one's, and returns whether it had to clamp. Example at density 1
		 * with mCenterX 240 and items at x 240, 420 and 600: the allowed range is -25 to 385.
		 */
		protected boolean checkOverscroll() {
			float margin = 25 * getResources().getDisplayMetrics().density;
			boolean scrolled = true;
			float maxScroll = mDatas[mDatas.length - 1].x + margin - mCenterX;
			if (mScrollX < -margin) {
				mScrollX = -margin;
			} else if (mScrollX > maxScroll) {
				mScrollX = maxScroll;
			} else {
				scrolled = false;
			}
			return scrolled;
		}

		/**
		 * Places the carousel band below the logo: the touch rectangle and mCenterY follow the
		 * logo's height. The returned offset adds the band height mHeight for whatever is laid out
		 * after it. mTouchRect and mHeight must already have been set by init.
		 */
		@Override
		public float onBeginLayout(Context pContext, Font pFont,
				TextureManager pTM) {
			float offset = super.onBeginLayout(pContext, pFont, pTM);
			mTouchRect.top = offset;
			mTouchRect.bottom = offset + mHeight;
			mCenterY = mHeight / 2 + offset;
			updateLocations();
			return offset + mHeight;
		}

		/**
		 * Adds the OK button centered at the bottom of the screen. It reports the index of the
		 * item nearest the center to handleData as id -1, with the index as its parameter.
		 */
		@Override
		public void onEndLayout(float pOffset, Context pContext, Font pFont,
				TextureManager pTM) {
			DisplayMetrics dm = pContext.getResources().getDisplayMetrics();

			SimpleTextButton btn = new SimpleTextButton("OK!");
			mOkBtn = btn;
			btn.setListener(new SimpleTextButton.ClickListener() {
				public void onClick(SimpleTextButton pBtn) {
					int p = getPlayerClosedToCenter();
					handleData(-1, p);
				}
			});

			IShape shape = btn.createViews(GameMainActivity.this, pTM, dm,
					mBigBtnFont)[0];
			shape.setPosition(dm.widthPixels / 2f - shape.getWidth() / 2,
					(dm.heightPixels) - shape.getHeight());

			mShapes.add(shape);
		}

		/**
		 * Returns false, so the activity then falls back to its history stack and goes back one
		 * menu.
		 */
		@Override
		public boolean onBackPressed() {
			handleData(0);
			return false;
		}

		/**
		 * Linear search for the item whose centered scroll position is nearest mScrollX; it
		 * returns -1 only when there are no items. With items 180 pixels apart and mScrollX at
		 * 250, the distances are 250, 70 and 110, so item 1 wins.
		 */
		private int getPlayerClosedToCenter() {
			int closest = -1;
			float closestDistance = Float.MAX_VALUE;
			for (int i = 0; i < mDatas.length; i++) {
				DataInfo pi = mDatas[i];
				final float distance = Math.abs(mScrollX - (pi.x - mCenterX));
				if (distance < closestDistance) {
					closest = i;
					closestDistance = distance;
				}
			}
			return closest;
		}

		/**
		 * Builds one texture and sprite per data item after initData has set the sprite size and
		 * data source, then creates the band's touch area. super.init is called only after
		 * mTouchRect and mHeight exist, which onBeginLayout reads.
		 */
		@Override
		public void init(Context pContext, Scene pScene, Font pFont,
				TextureManager pTM) {
			DisplayMetrics dm = pContext.getResources().getDisplayMetrics();

			initData(pContext, pScene, pFont, pTM);

			final int w = getSpriteWidth();
			final int h = getSpriteHeight();
			mHeight = h + 10 * dm.density; // 5 margins on top and bottom
			mCenterX = dm.widthPixels / 2f;
			mDatas = new DataInfo[getDataCount()];
			mSprites = new Sprite[mDatas.length];
			for (int i = 0; i < mDatas.length; i++) {
				DataInfo pi = new DataInfo();
				pi.index = i;

				int tW = MathUtils.nextPowerOfTwo(w);
				int tH = MathUtils.nextPowerOfTwo(h);
				ITextureSource source = getTextureSource(pContext, i);
				Texture texture = new Texture(tW, tH, TextureOptions.BILINEAR);
				TextureRegion tr = TextureRegionFactory.createFromSource(
						texture, source, 0, 0);
				pTM.loadTexture(texture);

				pi.sprite = new Sprite(0, 0, w, h, tr);
				mScene.registerTouchArea(pi.sprite);
				// Example with mCenterX 240 and w 200: items sit at x 240, 420 and 600, so the
				// first starts centered and neighbours overlap by a tenth at full scale.
				pi.x = mCenterX + i * w * 0.9f;
				mDatas[i] = pi;
				mSprites[i] = pi.sprite;
				mShapes.add(pi.sprite);
			}

			mTouchRect = new RectF(0, 0,
					dm.widthPixels, mHeight);
			mTouchArea = new RectTouchArea(mTouchRect) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					// Every touch on the band goes to the gesture detector. A release it did not
					// consume, such as the end of a slow drag, snaps the nearest item to the
					// center.
					if (!mGestureDetector.onTouchEvent(pSceneTouchEvent
							.getMotionEvent())) {
						if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
							// Scroll to the closest
							int i = getPlayerClosedToCenter();
							moveToPlayer(i, true, 0.25f);
						}
					}

					return true;
				}
			};
			// Registered for the life of the scene; the handler does nothing while neither a snap
			// nor a fling is active.
			mScene.registerUpdateHandler(mMoveHandler);

			super.init(pContext, pScene, pFont, pTM);
		}

		/**
		 * Centers the given item, either at once or as a snap whose speed makes it take duration
		 * seconds: 360 pixels in 0.25 s gives 1440 px/s. Any running fling is cancelled first so
		 * the two do not fight over mScrollX.
		 */
		protected void moveToPlayer(int index, boolean animate, float duration) {
			float toScrollX = -mCenterX + mDatas[index].x;
			_flingEnabled = false;
			if (animate) {
				_scrollEnabled = true;
				_toScrollX = toScrollX;
				_scrollSpeed = Math.abs(mScrollX - toScrollX) / duration;
			} else {
				mScrollX = toScrollX;
				updateLocations();
			}
		}

		/**
		 * Set while a relayout runnable is queued, so many scroll changes in one frame cause only
		 * one pass.
		 */
		protected boolean mUpdateLocationsPending = false;
		private Runnable _updateLocations = new Runnable() {
			@Override
			public void run() {
				float centerY = mCenterY;
				// Scale and alpha both fall off linearly with distance from the screen center and
				// reach 0 three half-widths away. An item at the screen edge, one half-width out,
				// is drawn at two thirds size and opacity, and sprites at 0 are hidden.
				for (int i = 0; i < mSprites.length; i++) {
					DataInfo info = mDatas[i];
					Sprite sp = mSprites[i];

					float centerX = info.x - mScrollX;
					float distanceFromCenter = Math
							.abs(mCenterX - centerX);
					float scale = Math.max(0, 1 - distanceFromCenter / mCenterX
							/ 3); // 3 determines how small they will be at
									// the edges
					float alpha = Math.max(0, 1 - distanceFromCenter / mCenterX
							/ 3); // 3 determines how fast they will disappear
									// away
					sp.setScale(scale);
					sp.setAlpha(alpha);
					sp.setVisible(alpha != 0 && scale != 0);
					// Positioned by unscaled size so the sprite's center stays at centerX,
					// matching the center the tap hit test computes.
					sp.setPosition(centerX - sp.getWidth() / 2, centerY - sp.getHeight()/2);
				}
				mUpdateLocationsPending = false;
			}
		};

		/**
		 * Queues the relayout on the scene instead of running it at once, so it runs with the
		 * scene's own updates.
		 */
		protected void updateLocations() {
			if (!mUpdateLocationsPending) {
				mUpdateLocationsPending = true;
				mScene.postRunnable(_updateLocations);
			}
		}

		private IMenuItem[] items = new IMenuItem[0];

		@Override
		public IMenuItem[] getMenuItems() {
			return items;
		}

		/**
		 * Registers the band and OK button for touches only while the screen is shown. Items are
		 * laid out at once so each sprite's alpha holds its target, and the fade then runs from 0
		 * to that value over 0.25 s.
		 */
		@Override
		public void startInAnim() {
			super.startInAnim();
			mScene.registerTouchArea(mTouchArea);
			mOkBtn.addTouchAreas(mScene);
			_updateLocations.run();
			for (int i = 0; i < mSprites.length; i++) {
				Sprite sp = mSprites[i];
				sp.addShapeModifier(new AlphaModifier(0.25f, 0, sp.getAlpha()));
			}
		}

		/**
		 * Removes touch handling before fading the items out, and reports at least 0.25 s so
		 * setMenu waits for the fade.
		 */
		@Override
		public float startOutAnim() {
			mScene.unregisterTouchArea(mTouchArea);
			mOkBtn.removeTouchAreas(mScene);
			_updateLocations.run();
			for (int i = 0; i < mSprites.length; i++) {
				Sprite sp = mSprites[i];
				sp.addShapeModifier(new AlphaModifier(0.25f, sp.getAlpha(), 0));
			}
			return Math.max(0.25f, super.startOutAnim());
		}
	}

	/**
	 * Carousel of player avatars, one per CONFIG.PLAYERS entry.
	 */
	private final Gallery3DPart PART_CHOOSE_PLAYER = new Gallery3DPart() {
		private int w, h;
		private int tW, tH;

		@Override
		protected void initData(Context pContext, Scene pScene, Font pFont,
				TextureManager pTM) {
			DisplayMetrics dm = pContext.getResources().getDisplayMetrics();

			// Sprite height is the screen height minus 70 density pixels above and below, with the
			// width kept at 64:90. Example: a screen 480 pixels high at density 1 gives h 340, w
			// 241 and a 256 by 512 texture.
			h = (int) (dm.heightPixels - 70 * dm.density * 2);
			w = (int) (h * (64f / 90f));
			tW = MathUtils.nextPowerOfTwo(w);
			tH = MathUtils.nextPowerOfTwo(h);
		}

		@Override
		protected int getDataCount() {
			return CONFIG.PLAYERS.length;
		}

		@Override
		protected int getSpriteWidth() {
			return w;
		}

		@Override
		protected int getSpriteHeight() {
			return h;
		}

		@Override
		protected ITextureSource getTextureSource(final Context pContext,
				final int index) {
			return new ITextureSource() {
				@Override
				public BitmapWithData onLoadBitmap() {
					// Cuts the 64 by 90 pixel region at 64, 38 out of the player's image and
					// scales it to the full texture size.
					try {
						Bitmap playerBitmap = AssetsCacheManager.getInstance(
								pContext).load(CONFIG.PLAYERS[index]);
						Bitmap part = Bitmap.createBitmap(playerBitmap,
								64, 38, 64, 90);
						Bitmap scaled = Bitmap
								.createScaledBitmap(part, tW, tH, true);
						part.recycle();
						return new BitmapWithData(Bitmap.createBitmap(scaled),
								true);
					} catch (IOException e) {
						// IOException is not thrown from this callback, so it is rethrown
						// unchecked.
						throw new RuntimeException(e);
					}
				}

				@Override
				public int getWidth() {
					return tW;
				}

				@Override
				public int getHeight() {
					return tH;
				}

				@Override
				public ITextureSource clone() {
					return null;
				}
			};
		}

		@Override
		public String getAsset() {
			return "logo_player.png";
		}

	};

	/**
	 * Group of the visible menu; set in _setMenu and read by handleData.
	 */
	protected int mCurrentGroup = GROUP_NONE;
	
	
	/**
	 * Levels shown in the level carousel, filled by its initData; handleData picks the chosen one
	 * by index.
	 */
	protected ArrayList<Level> mLevels;

	/**
	 * Carousel of level screenshots at 4:3, one per level that LevelsManager loads.
	 */
	private final Gallery3DPart PART_CHOOSE_LEVEL = new Gallery3DPart() {
		protected int w, h;
		protected int tW, tH;

		@Override
		protected void initData(Context pContext, Scene pScene, Font pFont,
				TextureManager pTM) {
			DisplayMetrics dm = pContext.getResources().getDisplayMetrics();

			h = (int) (dm.heightPixels - 70 * dm.density * 2);
			w = (int) (h * (4f / 3f));
			tW = MathUtils.nextPowerOfTwo(w);
			tH = MathUtils.nextPowerOfTwo(h);

			mLevels = LevelsManager.getInstance(pContext).loadAllLevels();
		}

		@Override
		protected int getDataCount() {
			return mLevels.size();
		}

		@Override
		protected int getSpriteWidth() {
			return w;
		}

		@Override
		protected int getSpriteHeight() {
			return h;
		}

		@Override
		protected ITextureSource getTextureSource(final Context pContext,
				final int index) {
			return new ITextureSource() {
				@Override
				public BitmapWithData onLoadBitmap() {
					try {
						// Each level renders its screenshot, which is then scaled to the whole
						// power-of-two texture.
						Bitmap bmd = mLevels.get(index).updateScreenshot();

						return new BitmapWithData(
								Bitmap.createScaledBitmap(bmd, tW, tH, true),
								true);
					} catch (OutOfMemoryError e) {
						System.gc();
						return onLoadBitmap();
					}
				}

				@Override
				public int getWidth() {
					return tW;
				}

				@Override
				public int getHeight() {
					return tH;
				}

				@Override
				public ITextureSource clone() {
					return null;
				}
			};
		}

		@Override
		public String getAsset() {
			return "logo_level.png";
		}

	};

	/**
	 * Copies setup menu values into the shared game config. numCpus and numLives are copied
	 * directly, and cpuLevel is an index into the CPU reaction and danger tables. duration is
	 * converted from minutes to seconds, so 5 becomes 300.
	 */
	private final AbsMultiValueMenuItem.OnValueChangedListener mSetupListener = new AbsMultiValueMenuItem.OnValueChangedListener() {
		@Override
		public void onChanged(AbsMultiValueMenuItem item, String key, int value) {
			GameManager mGM = GameManager.getInstance();
			GameConfig c = mGM.config;
			if (key.equals("numCpus")) {
				c.cpuCount = value;
			} else if (key.equals("cpuLevel")) {
				c.cpuReactionTime = CONFIG.CPU_REACTION_TIME[value];
				c.cpuDangerMargin = CONFIG.CPU_DANGER_MARGIN[value];
			} else if (key.equals("numLives")) {
				c.numLives = value;
			} else if (key.equals("duration")) {
				c.gameDuration = value * 60;
			}
		}

		@Override
		public int getDefault(AbsMultiValueMenuItem item, String key) {
			return item.getDefaultValue();
		}
	};

	/**
	 * Keys here must match the strings in mSetupListener; any other key would change nothing in
	 * the config.
	 */
	private final AbsMultiValueMenuItem[] GAME_SETUP_MENU_ITEMS = new AbsMultiValueMenuItem[] {
			new NumberValueMenuItem("numCpus", "CPU players", 1, 1, 3,
					mSetupListener),
			new MultiValueMenuItem("cpuLevel", "CPU Difficulty", 0,
					new String[] { "Easy", "Medium", "Hard", "Very Hard",
							"Indestructable" }, mSetupListener),
			new NumberValueMenuItem("numLives", "Lives", 3, 1, 10, mSetupListener),
			new NumberValueMenuItem("duration", "Game duration", 5, 1, 15, mSetupListener),
	};

	/**
	 * Game setup screen: the value items plus an OK button that calls handleData with -1, which
	 * starts the game.
	 */
	private final LogoPart PART_GAME_SETUP = new LogoPart() {
		@Override
		public IMenuItem[] getMenuItems() {
			return GAME_SETUP_MENU_ITEMS;
		}

		@Override
		public String getAsset() {
			return "logo_game_setup.png";
		}

		private SimpleTextButton mOkBtn;

		@Override
		public void onEndLayout(float pOffset, Context pContext, Font pFont,
				TextureManager pTM) {
			DisplayMetrics dm = pContext.getResources().getDisplayMetrics();

			SimpleTextButton btn = new SimpleTextButton("OK!");
			mOkBtn = btn;
			btn.setListener(new SimpleTextButton.ClickListener() {
				public void onClick(SimpleTextButton pBtn) {
					handleData(-1);
				}
			});

			IShape shape = btn.createViews(GameMainActivity.this, pTM, dm,
					mBigBtnFont)[0];
			shape.setPosition(dm.widthPixels / 2f - shape.getWidth() / 2,
					(dm.heightPixels) - shape.getHeight());

			mShapes.add(shape);
		}

		public void startInAnim() {
			super.startInAnim();
			mOkBtn.addTouchAreas(mScene);
			
			// Runs each item's change dispatch when the screen appears, so the config is filled
			// through mSetupListener and not only when the user changes a value.
			for (AbsMultiValueMenuItem item : GAME_SETUP_MENU_ITEMS) {
				item.dispatchChanged();
			}
		};

		@Override
		public float startOutAnim() {
			mOkBtn.removeTouchAreas(mScene);
			return super.startOutAnim();
		};
	};

	/**
	 * Screen with the main logo and no items.
	 */
	private final LogoPart PART_CREATE_GAME = new LogoPart() {
		@Override
		public IMenuItem[] getMenuItems() {
			return new IMenuItem[0];
		}

		@Override
		public String getAsset() {
			return "logo_bomberman.png";
		}

		public void startInAnim() {
			super.startInAnim();
		};

		@Override
		public float startOutAnim() {
			return super.startOutAnim();
		};
	};

	/**
	 * Each part in this list is initialised once in onLoadScene, before any menu is shown.
	 */
	private final MenuPart[] PARTS = new MenuPart[] { PART_MAIN,
			PART_SETTINGS, PART_CHOOSE_PLAYER, PART_CHOOSE_LEVEL,
			PART_GAME_SETUP, PART_CREATE_GAME };

	protected int mDisplayWidth;
	protected int mDisplayHeight;
	protected float mDensity;
	protected Camera mCamera;
	protected Engine mEngine;
	protected Scene mScene;
	/**
	 * True when the screen ratio is closer to 5:3 than to 4:3; it picks the background and the
	 * window layout.
	 */
	protected boolean mLong;
	protected TextureRegion mBackgroundTextureRegion;
	protected DynamicCapacityLayer mTopLayer;
	protected DynamicCapacityLayer mBackLayer;
	protected float mMenuOffset;
	protected Font mBtnFont;
	protected Font mBigBtnFont;
	/**
	 * Scale from background asset pixels to screen pixels. loadBGAsset sets it, and onLoadScene
	 * uses it to place the window rectangles.
	 */
	protected float mBGScaleX;
	protected float mBGScaleY;
	/**
	 * False during menu transitions and the Bluetooth wait; handleData ignores clicks while it is
	 * false.
	 */
	protected boolean mClickEnabled = true;
	/**
	 * History of shown menus, with the current one on top; finishCurrentMenu pops it to go back.
	 */
	protected Stack<MenuGroupAndPart> mHistoryStack = new Stack<MenuGroupAndPart>();

	protected MenuPart mCurrentMenu = null;
	protected AdView mAdView;
	protected PopupWindow mAdPopup;
	/**
	 * Shows the ad popup at the bottom right, lifted by 50 density pixels.
	 */
	protected final Runnable mShowAdPopupRunnable = new Runnable() {
		@Override
		public void run() {
			mAdPopup.showAtLocation(GameMainActivity.this.getRenderSurfaceView(),
					Gravity.BOTTOM | Gravity.RIGHT, 0, (int) (-50f * getResources()
							.getDisplayMetrics().density));
		}
	};
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		// Screen size and density are read before super.onCreate, so they are ready for the
		// engine, resource and scene callbacks that size everything from them.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mDisplayWidth = dm.widthPixels;
		mDisplayHeight = dm.heightPixels;
		mDensity = dm.density;

		super.onCreate(pSavedInstanceState);
		// Create the advertisement
		mAdView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		// Initiate a generic request to load it with an ad
		mAdView.loadAd(new AdRequest());

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onReceiveAd(Ad ad) {
				// No parent means the banner is not yet in a popup, so the popup is built only on
				// the first ad received.
				if (mAdView.getParent() == null) {
					// First time of initializing
					PopupWindow popup = new PopupWindow(GameMainActivity.this);
					mAdPopup = popup;
					// Wrapped, at most the display
					popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
					popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
					popup.setContentView(mAdView);
					popup.setTouchable(true);
					popup.setOutsideTouchable(false);

					// Check if we should display it
					if (mCurrentMenu == PART_MAIN) {
						// Can show it straightaway
						mShowAdPopupRunnable.run();
					} else if (mCurrentMenu == null) {
						// Wait a second and show it if we are at the main screen
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mCurrentMenu == PART_MAIN) {
									mShowAdPopupRunnable.run();
								}
							}
						}, 1000L);
					}

				}
			}

			@Override
			public void onPresentScreen(Ad ad) {
			}

			@Override
			public void onLeaveApplication(Ad ad) {
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			}

			@Override
			public void onDismissScreen(Ad ad) {
			}
		});
	}

	@Override
	public Engine onLoadEngine() {
		// The camera covers the screen in pixels, so scene coordinates equal screen pixels.
		mCamera = new Camera(0, 0, mDisplayWidth, mDisplayHeight);
		return mEngine = new AdvancedEngine(new EngineOptions(true, null,
				new FillResolutionPolicy(), mCamera), 30, 60);
	}

	@Override
	public void onLoadResources() {
		// Picks the layout whose ratio is nearer: 800x480 (1.67) counts as long, 640x480 (1.33)
		// does not, and 854x480 (1.78) is long.
		float ratio = (float) (mDisplayWidth) / mDisplayHeight;
		float longDif = Math.abs(5f / 3f - ratio);
		float notLongDif = Math.abs(4f / 3f - ratio);
		mLong = longDif < notLongDif;

		// Background
		mBackgroundTextureRegion = loadBGAsset(
				mLong ? "background_long.png" : "background_notlong.png",
				mDisplayWidth, mDisplayHeight);

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/menu.ttf");
		// Two 512 by 512 font textures at 30 and 40 density pixels: mBtnFont for menu items and
		// mBigBtnFont for the OK buttons.
		Texture fontTexture = new Texture(512, 512, TextureOptions.BILINEAR);
		mBtnFont = new Font(fontTexture, typeface, 30 * mDensity, true,
				0xFFFFFFFF);
		mEngine.getTextureManager().loadTexture(fontTexture);

		Texture bigFontTexture = new Texture(512, 512, TextureOptions.BILINEAR);
		mBigBtnFont = new Font(bigFontTexture, typeface, 40 * mDensity, true,
				0xFFFFFFFF, true);
		mEngine.getTextureManager().loadTexture(bigFontTexture);

		mEngine.getFontManager().loadFonts(mBtnFont, mBigBtnFont);
	}

	@Override
	public Scene onLoadScene() {
		// Two layers: the back layer holds the blinking window lights and the top layer holds the
		// current menu's shapes.
		mScene = new Scene(2);
		mScene.setTouchAreaBindingEnabled(true);
		mScene.setBackground(new SpriteBackground(new Sprite(0, 0,
				mDisplayWidth, mDisplayHeight, mBackgroundTextureRegion)));

		mBackLayer = (DynamicCapacityLayer) mScene.getLayer(0);
		mTopLayer = (DynamicCapacityLayer) mScene.getLayer(1);
		float[] x;
		if (mLong) {
			x = CONFIG.WINDOW_LONG_X;
		} else {
			x = CONFIG.WINDOW_NOTLONG_X;
		}

		// Window positions are given in background asset pixels and scaled to the screen, so
		// loadBGAsset must have run in onLoadResources first.
		float y = (mLong ? CONFIG.WINDOW_LONG_Y : CONFIG.WINDOW_NOTLONG_Y) * mBGScaleY;
		float width = (mLong ? CONFIG.WINDOW_LONG_WIDTH : CONFIG.WINDOW_NOTLONG_WIDTH) * mBGScaleX;
		float height = (mLong ? CONFIG.WINDOW_LONG_HEIGHT : CONFIG.WINDOW_NOTLONG_HEIGHT) * mBGScaleY;

		for (int i = 0; i < x.length; i++) {
			Rectangle rect = new Rectangle(x[i] * mBGScaleX, y, width, height);
			rect.setColor(1, 1, 1);
			// Each window loops without end: it waits 1.5 s, fades in over 0.25 s, then fades out
			// over 0.25 s.
			rect.addShapeModifier(new LoopShapeModifier(-1,
					new SequenceShapeModifier(new DelayModifier(1.5f),
							new FadeInModifier(0.25f), new FadeOutModifier(
									0.25f))));
			mBackLayer.addEntity(rect);
		}

		TextureManager tm = mEngine.getTextureManager();
		for (MenuPart part : PARTS) {
			part.init(this, mScene, mBtnFont, tm);
		}

		return mScene;
	}

	@Override
	public void onLoadComplete() {
		// setMenu delays this first menu by half a second.
		setMenu(GROUP_MAIN, PART_MAIN, true);
	}

	/**
	 * A successful avatar result stores the avatar and bomb, then opens the setup screen, and a
	 * successful setup starts the game. Other results leave everything unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameManager mGM = GameManager.getInstance();
		switch (requestCode) {
		case REQUEST_CODE_SINGLE_PLAYER: {
			if (resultCode == RESULT_OK) {
				mGM.player.avatar = data.getIntExtra(
						"com.ralretix.bomberman.AVATAR", 0);
				mGM.player.bomb = data.getIntExtra("com.ralretix.bomberman.BOMB",
						0);
				startActivityForResult(new Intent(getApplicationContext(),
						GameSetupActivity.class), REQUEST_CODE_SETUP);
			}
			break;
		}
		case REQUEST_CODE_SETUP: {
			if (resultCode == RESULT_OK) {
				mGM.startGame(this);
			}
			break;
		}
		default:
			break;
		}
	}

	protected boolean mAnimating = false;

	/**
	 * Requests made during a transition are dropped. Otherwise the ad popup is shown for the main
	 * menu or hidden for any other, and clicks are blocked. _setMenu runs after the current menu's
	 * out animation plus 0.25 s, or after 0.5 s when no menu is shown yet.
	 */
	protected void setMenu(final int group, final MenuPart part,
			final boolean animate) {
		if (!mAnimating) {
			if(part==PART_MAIN&&mAdPopup != null) {
				runOnUiThread(mShowAdPopupRunnable);
			} else if(mAdPopup != null && mAdPopup.isShowing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdPopup.dismiss();
					}
				});
			}
			mClickEnabled = false;
			if (mCurrentMenu != null) {
				mAnimating = true;
				// startOutAnim starts the animation and returns its length, so the timer fires
				// after the slide ends.
				mEngine.registerUpdateHandler(new TimerHandler(mCurrentMenu
						.startOutAnim()
						+ 0.25f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						mEngine.unregisterUpdateHandler(pTimerHandler);

						mAnimating = false;
						_setMenu(group, part, animate);

						mClickEnabled = true;
					}
				}));
			} else {
				// Small delay before showing the first menu
				mEngine.registerUpdateHandler(new TimerHandler(0.5f,
						new ITimerCallback() {

							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								mEngine.unregisterUpdateHandler(pTimerHandler);
								_setMenu(group, part, animate);
								mClickEnabled = true;
							}

						}));
			}
		}
	}

	/**
	 * Makes the part current: pushes it on the history, binds each SimpleTextButton to handleData
	 * with its index, and swaps the top layer contents for the part's shapes. It then blocks
	 * setMenu for CONFIG.MENU_MOVE_ANIM_DURATION while the in animation plays.
	 */
	protected void _setMenu(int group, MenuPart part, boolean animateIn) {
		mHistoryStack.push(new MenuGroupAndPart(group, part));
		mCurrentGroup = group;
		mCurrentMenu = part;
		IMenuItem[] items = part.getMenuItems();

		for (int i = 0; i < items.length; i++) {
			// Copy of the loop index for the listener. Listeners are rebound each time the part is
			// shown, so the index refers to this part's list.
			final int id = i;
			IMenuItem item = items[i];
			if (item instanceof SimpleTextButton) {
				((SimpleTextButton) item)
						.setListener(new SimpleTextButton.ClickListener() {
							public void onClick(SimpleTextButton pBtn) {
								handleData(id);
							}
						});
			}
		}
		// Clearing first removes the previous part's shapes, which stay in that part's list for
		// its next showing.
		mTopLayer.clear();
		ArrayList<IShape> shapes = part.getShapes();
		for (int i = 0; i < shapes.size(); i++) {
			mTopLayer.addEntity(shapes.get(i));
		}
		// The new menu is always animated in
		part.startInAnim();
		mAnimating = true;
		mScene.registerUpdateHandler(new TimerHandler(CONFIG.MENU_MOVE_ANIM_DURATION,
				new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						mScene.unregisterUpdateHandler(pTimerHandler);
						mAnimating = false;
					}
				}));
	}

	@Override
	public void onBackPressed() {
		// The current part gets the first say and the history stack the second. The system default
		// runs only when neither handles the press.
		if ((mCurrentMenu == null || !mCurrentMenu.onBackPressed()) && !finishCurrentMenu(true)) {
			super.onBackPressed();
		}
	};

	/**
	 * Goes back one menu. With a history of main, player, level, both level and player are popped,
	 * and setMenu shows player again; its _setMenu pushes it back, leaving main, player. Returns
	 * true when back was handled or swallowed, and false when one or no menu is left.
	 */
	protected boolean finishCurrentMenu(final boolean animate) {
		if (mAnimating) {
			// setMenu ignores requests while a menu slides; keep the history
			return true;
		} else if (mHistoryStack.size() > 0) {
			MenuGroupAndPart current = mHistoryStack.pop();
			if (mHistoryStack.size() > 0) {
				MenuGroupAndPart last = mHistoryStack.pop();

				setMenu(last.group, last.part, animate);
				return true;
			} else {
				// Only one menu in history, can't go back
				mHistoryStack.add(current);
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Acts on a menu click on the UI thread according to the current group. id is the button
	 * index, or -1 from an OK button with the chosen index in params[0]. Clicks made during
	 * transitions are dropped.
	 */
	protected void handleData(final int id, final Object... params) {
		if (mClickEnabled) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final GameMainActivity act = GameMainActivity.this;
					GameManager mGM = GameManager.getInstance();
					switch (mCurrentGroup) {
					case GROUP_NONE:
						break;
					case GROUP_MAIN:
						switch (id) {
						case 0: {
							// Singleplayer
							mGM.reset();
							// Single player starts from a reset GameManager with one human player,
							// then goes to the avatar choice.
							mGM.mode = GameManager.MODE_SINGLE;
							mGM.numPlayers = 1;

							act.setMenu(GROUP_CHOOSE_PLAYER_SINGLE,
									PART_CHOOSE_PLAYER, true);
							break;
						}
						case 1: {
							// Multiplayer
							showMultiplayer();
							break;
						}
						case 2: {
							// Level builder
							act.startActivity(new Intent(
									getApplicationContext(),
									LevelBuilderActivity.class));
							break;
						}
						case 3: {
							// Settings
							act.setMenu(GROUP_NONE, PART_SETTINGS, true);
							break;
						}
						case 4: {
							// Help
							act.startActivity(new Intent(
									getApplicationContext(), HelpActivity.class));
							break;
						}
						}
						break;
					case GROUP_CHOOSE_PLAYER_SINGLE: {
						if (id == -1) {
							int p = (Integer) params[0];
							mGM.player.avatar = p;
							// The bomb type follows the avatar through CONFIG.PLAYER_BOMBS.
							mGM.player.bomb = CONFIG.PLAYER_BOMBS[mGM.player.avatar];
							act.setMenu(GROUP_CHOOSE_LEVEL_SINGLE,
									PART_CHOOSE_LEVEL, true);
						}
						break;
					}
					case GROUP_CHOOSE_LEVEL_SINGLE: {
						if (id == -1) {
							int l = (Integer) params[0];
							mGM.config.level = mLevels.get(l);
							act.setMenu(GROUP_GAME_SETUP, PART_GAME_SETUP, true);
						}
						break;
					}
					case GROUP_GAME_SETUP: {
						if (id == -1) {
							// Clears the history and returns to the main menu on the engine's
							// update thread, so the menu is back at its root, with no history,
							// behind the game that starts here.
							runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									// Reset history stack
									while(mHistoryStack.size() > 0) {
										mHistoryStack.pop();
									}									
									setMenu(GROUP_MAIN, PART_MAIN, true);
								}
							});							
							mGM.startGame(act);
						}
						break;
					}
					default:
						// Groups with no case here, such as the create and join groups, throw.
						throw new RuntimeException(
								"Invalid group or break missing");
					}
				}
			});
		}
	}
	
	/**
	 * Turns Bluetooth on if needed. A background thread then polls every 50 ms until it is on,
	 * calling onBluetoothEnabled, or until 20 s pass, when it shows an error. Meanwhile clicks are
	 * blocked and the Multiplayer label animates dots every 0.2 s; the label is restored
	 * afterwards.
	 */
	protected void enableBluetooth() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			if (!adapter.isEnabled()) {
				adapter.enable();

			}
			// Show a progress indicator until it is enabled
			new Thread("Bluetooth starter") {
				@Override
				public void run() {
					mClickEnabled = false;
					SimpleTextButton btn = MAIN_MENU_ITEMS[1];
					final ChangeableText text = btn.getText();
					final String oldText = text.getText();
					TimerHandler th = new TimerHandler(0.2f, true,
							new ITimerCallback() {
								private int numDots = 0;
								private StringBuilder sb = new StringBuilder(
										oldText);

								@Override
								public void onTimePassed(
										TimerHandler pTimerHandler) {
									// Resets to the original text and appends numDots dots,
									// cycling through 1, 2, 3 and 0: "Multiplayer.",
									// "Multiplayer..", "Multiplayer...", then "Multiplayer".
									sb.ensureCapacity(oldText.length() + 3);
									sb.setLength(oldText.length());
									numDots++;
									if (numDots == 4) {
										numDots = 0;
									}
									for (int i = 0; i < numDots; i++) {
										sb.append('.');
									}
									text.setText(sb.toString());
								}
							});
					mScene.registerUpdateHandler(th);

					long startTime = SystemClock.elapsedRealtime();
					boolean cancel = false;
					while (!cancel) {
						if (adapter.isEnabled()) {
							onBluetoothEnabled();
							break;
						} else {
							if ((SystemClock.elapsedRealtime() - startTime) > 20000) { // Wait
																						// 20
																						// seconds
																						// until
																						// an
																						// error
																						// is
																						// shown
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												getApplicationContext(),
												"Cannot start bluetooth",
												Toast.LENGTH_LONG).show();
									}
								});
								break;
							}

							try {
								sleep(50);
							} catch (InterruptedException e) {
								// Ignore exception
							}
						}
					}

					mClickEnabled = true;
					mScene.unregisterUpdateHandler(th);
					text.setText(oldText);
				}
			}.start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					"Can't play multiplayer on a device which doesn't support bluetooth",
					Toast.LENGTH_LONG).show();
		}
	}

	protected void onBluetoothEnabled() {
		// Called from the polling thread, so the dialog is shown through the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMultiplayer();
			}
		});
	}

	/**
	 * Dialog with two full-width buttons with 5 density pixel margins, which open the create game
	 * and join game screens.
	 */
	protected void showMultiplayer() {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = (int) (5f * mDensity);
		params.rightMargin = margin;
		params.leftMargin = margin;
		params.topMargin = margin;
		params.bottomMargin = margin;

		{
			// Create game
			Button btn = new Button(this);
			btn.setText("Create game");
			ll.addView(btn);
			btn.setLayoutParams(params);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),
							PlayersActivity.class));
				}
			});
		}

		{
			// Join game
			Button btn = new Button(this);
			btn.setText("Join game");
			ll.addView(btn);
			btn.setLayoutParams(params);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),
							JoinActivity.class));
				}
			});
		}

		new AlertDialog.Builder(this).setTitle("Select mode...").setView(ll)
				.show();
	}

	/**
	 * Loads an asset into a power-of-two texture at least w by h, so 480 by 800 becomes 512 by
	 * 1024, and returns a region covering the whole texture.
	 */
	protected TextureRegion loadAsset(String name, int w, int h) {
		int tW = MathUtils.nextPowerOfTwo(w);
		int tH = MathUtils.nextPowerOfTwo(h);

		AssetTextureSource source = new AssetTextureSource(this, name);
		source.setWidth(tW);
		source.setHeight(tH);

		Texture texture = new Texture(tW, tH, TextureOptions.BILINEAR);
		TextureRegion region = TextureRegionFactory.createFromSource(texture,
				source, 0, 0);
		mEngine.getTextureManager().loadTexture(texture);

		return region;
	}

	/**
	 * Like loadAsset, but it also records the scale from the asset's own size to w by h: for a 400
	 * by 240 asset on an 800 by 480 screen, both scales are 2. The texture uses premultiplied
	 * alpha.
	 */
	protected TextureRegion loadBGAsset(String name, int w, int h) {
		AssetTextureSource source = new AssetTextureSource(this, name);
		float origW = source.getWidth();
		float origH = source.getHeight();
		mBGScaleX = w / origW;
		mBGScaleY = h / origH;

		int tW = MathUtils.nextPowerOfTwo(w);
		int tH = MathUtils.nextPowerOfTwo(h);

		source.setWidth(tW);
		source.setHeight(tH);

		Texture texture = new Texture(tW, tH, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion region = TextureRegionFactory.createFromSource(texture,
				source, 0, 0);
		mEngine.getTextureManager().loadTexture(texture);

		return region;
	}
	
	/**
	 * History entry pairing a menu part with the group handleData uses while that part is shown,
	 * so going back restores both.
	 */
	public static class MenuGroupAndPart {
		public int group;
		public MenuPart part;
		
		public MenuGroupAndPart(int group, MenuPart part) {
			this.group = group;
			this.part = part;
		}
	}
}
