/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a scene seen through its own camera. */
package org.anddev.andengine.entity.scene;

import org.anddev.andengine.engine.camera.Camera;

public class CameraScene extends Scene {
	protected Camera mCamera;

	public CameraScene(final int pLayerCount, final Camera pCamera) {
		super(pLayerCount);
		mCamera = pCamera;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public void setCamera(final Camera pCamera) {
		mCamera = pCamera;
	}
}
