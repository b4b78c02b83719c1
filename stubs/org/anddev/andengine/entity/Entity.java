/* Stand-in for AndEngine's GLES1 fork, which no registry serves: an entity; it registers with its scene's update handlers as checkRegisterUpdateHandler says. */
package org.anddev.andengine.entity;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;

public abstract class Entity implements IEntity {
	protected Scene mScene;
	protected boolean mRegistered;

	@Override
	public void onDraw(final GL10 pGL, final Camera pCamera) {
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void setScene(final Scene pScene) {
		if (mScene != null && mRegistered) {
			mScene.unregisterUpdateHandler(this);
			mRegistered = false;
		}
		mScene = pScene;
		checkRegisterUpdateHandler();
	}

	protected void checkRegisterUpdateHandler() {
	}

	public boolean isAttachedToScene() {
		return mScene != null;
	}
}
