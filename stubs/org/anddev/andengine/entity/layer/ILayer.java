/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a layer of entities in a scene. */
package org.anddev.andengine.entity.layer;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;

public interface ILayer {
	public void addEntity(IEntity pEntity);

	public boolean removeEntity(IEntity pEntity);

	public void clear();

	public int getEntityCount();

	public IEntity getEntity(int pIndex);

	/** Called by the scene that the layer belongs to. */
	public void setScene(Scene pScene);

	/** Resets each entity. */
	public void reset();
}
