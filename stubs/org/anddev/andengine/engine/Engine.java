/* Stand-in for AndEngine's GLES1 fork, which no registry serves: the engine's clock ticks on the main looper about every 16 ms while started; nothing is drawn. */
package org.anddev.andengine.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.RunnableHandler;
import org.anddev.andengine.engine.handler.UpdateHandlerList;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.CameraScene;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.input.touch.controller.ITouchController;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.sensor.accelerometer.AccelerometerData;
import org.anddev.andengine.sensor.accelerometer.AccelerometerSensorOptions;
import org.anddev.andengine.sensor.accelerometer.IAccelerometerListener;

public class Engine {
	private static final long TICK_MILLISECONDS = 16;

	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private Scene mScene;
	private final UpdateHandlerList mUpdateHandlers = new UpdateHandlerList();
	private final RunnableHandler mUpdateThreadRunnableHandler = new RunnableHandler();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final MusicManager mMusicManager = new MusicManager();
	private final SoundManager mSoundManager = new SoundManager();
	private ITouchController mTouchController;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mRunning;
	private long mLastTick;

	/**
	 * Updates run on the main looper, posted about every 16 ms; AndEngine's engine runs them on
	 * its own update thread.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mRunning) {
				final long now = SystemClock.uptimeMillis();
				final long elapsed = (now - mLastTick) * 1000000L;
				mLastTick = now;
				try {
					onUpdate(elapsed);
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				mHandler.postDelayed(this, TICK_MILLISECONDS);
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mCamera = pEngineOptions.getCamera();
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, TICK_MILLISECONDS);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	/** Runs the queue of runOnUpdateThread, the engine's update handlers, the scene and the camera with its HUD. */
	protected boolean onUpdate(final long pNanosecondsElapsed) throws InterruptedException {
		final float secondsElapsed = pNanosecondsElapsed / 1000000000f;
		mUpdateThreadRunnableHandler.onUpdate(secondsElapsed);
		mUpdateHandlers.onUpdate(secondsElapsed);
		if (mScene != null) {
			mScene.onUpdate(secondsElapsed);
		}
		mCamera.onUpdate(secondsElapsed);
		return false;
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		mUpdateThreadRunnableHandler.postRunnable(pRunnable);
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.remove(pUpdateHandler);
	}

	/** A touch on the render view, in view coordinates: the HUD is asked first, then the scene. */
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		if (mCamera.hasHUD()) {
			final CameraScene hud = mCamera.getHUD();
			if (hud.onSceneTouchEvent(toTouchEvent(pView, pMotionEvent, hud.getCamera() != null ? hud.getCamera() : mCamera))) {
				return true;
			}
		}
		return mScene != null && mScene.onSceneTouchEvent(toTouchEvent(pView, pMotionEvent, mCamera));
	}

	/** The touch in the coordinates of what the camera sees. */
	private static TouchEvent toTouchEvent(final View pView, final MotionEvent pMotionEvent, final Camera pCamera) {
		final float scaleX = pView.getWidth() > 0 ? pCamera.getWidth() / pView.getWidth() : 1;
		final float scaleY = pView.getHeight() > 0 ? pCamera.getHeight() / pView.getHeight() : 1;
		return new TouchEvent(pCamera.getMinX() + pMotionEvent.getX() * scaleX, pCamera.getMinY() + pMotionEvent.getY() * scaleY, pMotionEvent.getAction(), pMotionEvent);
	}

	/** Hands the accelerometer's readings to the listener; false when the device has no accelerometer. */
	public boolean enableAccelerometerSensor(final Context pContext, final IAccelerometerListener pListener, final AccelerometerSensorOptions pOptions) {
		final SensorManager sensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
		final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			return false;
		}
		return sensorManager.registerListener(new SensorEventListener() {
			@Override
			public void onSensorChanged(final SensorEvent pEvent) {
				pListener.onAccelerometerChanged(new AccelerometerData(pEvent.values));
			}

			@Override
			public void onAccuracyChanged(final Sensor pSensor, final int pAccuracy) {
			}
		}, sensor, pOptions.getSensorDelay().getDelay());
	}

	public Scene getScene() {
		return mScene;
	}

	public void setScene(final Scene pScene) {
		mScene = pScene;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public MusicManager getMusicManager() {
		return mMusicManager;
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	/**
	 * Only stored: onTouch maps touches itself and never consults this controller, whereas in
	 * AndEngine the touch controller delivers the touches.
	 */
	public void setTouchController(final ITouchController pTouchController) {
		mTouchController = pTouchController;
	}
}
