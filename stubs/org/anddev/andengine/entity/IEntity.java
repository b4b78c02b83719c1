/* Stand-in for AndEngine's GLES1 fork, which no registry serves: an object in a layer of a scene. */
package org.anddev.andengine.entity;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.scene.Scene;

public interface IEntity extends IUpdateHandler {
	public void onDraw(GL10 pGL, Camera pCamera);

	/** Called by a layer when the entity joins (or, with null, leaves) a scene. */
	public void setScene(Scene pScene);
}
