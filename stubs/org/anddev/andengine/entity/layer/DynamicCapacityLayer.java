/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a layer that grows as entities are added; adding one hands it the layer's scene. */
package org.anddev.andengine.entity.layer;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;

public class DynamicCapacityLayer implements ILayer {
	private final ArrayList<IEntity> mEntities;
	private Scene mScene;

	public DynamicCapacityLayer() {
		this(10);
	}

	public DynamicCapacityLayer(final int pCapacity) {
		mEntities = new ArrayList<IEntity>(pCapacity);
	}

	@Override
	public void addEntity(final IEntity pEntity) {
		mEntities.add(pEntity);
		pEntity.setScene(mScene);
	}

	@Override
	public boolean removeEntity(final IEntity pEntity) {
		if (mEntities.remove(pEntity)) {
			pEntity.setScene(null);
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		for (int i = mEntities.size() - 1; i >= 0; i--) {
			mEntities.remove(i).setScene(null);
		}
	}

	@Override
	public int getEntityCount() {
		return mEntities.size();
	}

	@Override
	public IEntity getEntity(final int pIndex) {
		return mEntities.get(pIndex);
	}

	@Override
	public void setScene(final Scene pScene) {
		mScene = pScene;
		for (final IEntity entity : mEntities) {
			entity.setScene(pScene);
		}
	}

	@Override
	public void reset() {
		for (final IEntity entity : mEntities) {
			entity.reset();
		}
	}
}
