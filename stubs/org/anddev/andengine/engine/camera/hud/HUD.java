/* Stand-in for AndEngine's GLES1 fork, which no registry serves: the heads-up display: a scene over the camera's scene, asked first for touches. */
package org.anddev.andengine.engine.camera.hud;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.CameraScene;

public class HUD extends CameraScene {
	public HUD(final int pLayerCount) {
		super(pLayerCount, null);
	}

	public HUD(final int pLayerCount, final Camera pCamera) {
		super(pLayerCount, pCamera);
	}
}
