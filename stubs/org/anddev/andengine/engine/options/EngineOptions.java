/* Stand-in for AndEngine's GLES1 fork, which no registry serves: what the engine is started with. */
package org.anddev.andengine.engine.options;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.resolutionpolicy.BaseResolutionPolicy;

public class EngineOptions {
	private final boolean mFullscreen;
	private final ScreenOrientation mScreenOrientation;
	private final BaseResolutionPolicy mResolutionPolicy;
	private final Camera mCamera;
	private boolean mNeedsMusic;
	private boolean mNeedsSound;

	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation, final BaseResolutionPolicy pResolutionPolicy, final Camera pCamera) {
		mFullscreen = pFullscreen;
		mScreenOrientation = pScreenOrientation;
		mResolutionPolicy = pResolutionPolicy;
		mCamera = pCamera;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public void setNeedsMusic(final boolean pNeedsMusic) {
		mNeedsMusic = pNeedsMusic;
	}

	public void setNeedsSound(final boolean pNeedsSound) {
		mNeedsSound = pNeedsSound;
	}

	public static enum ScreenOrientation {
		LANDSCAPE, PORTRAIT
	}
}
