/* Stand-in for AndEngine's GLES1 fork, which no registry serves: layers, update handlers, touch areas and a child scene; nothing is drawn. */
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.RunnableHandler;
import org.anddev.andengine.engine.handler.UpdateHandlerList;
import org.anddev.andengine.entity.layer.DynamicCapacityLayer;
import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene {
	private final ILayer[] mLayers;
	private final UpdateHandlerList mUpdateHandlers = new UpdateHandlerList();
	private final RunnableHandler mRunnableHandler = new RunnableHandler();
	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private boolean mTouchAreaBindingEnabled;
	private ITouchArea mBoundTouchArea;
	private Scene mParentScene;
	private Scene mChildScene;
	private boolean mChildSceneModalUpdate;
	private boolean mChildSceneModalTouch;
	private boolean mPaused;
	private IBackground mBackground;
	private boolean mBackgroundEnabled = true;

	public Scene(final int pLayerCount) {
		this(createLayers(pLayerCount));
	}

	public Scene(final ILayer[] pLayers) {
		mLayers = pLayers;
		for (final ILayer layer : pLayers) {
			layer.setScene(this);
		}
	}

	private static ILayer[] createLayers(final int pLayerCount) {
		final ILayer[] layers = new ILayer[pLayerCount];
		for (int i = 0; i < pLayerCount; i++) {
			layers[i] = new DynamicCapacityLayer();
		}
		return layers;
	}

	public ILayer getLayer(final int pIndex) {
		return mLayers[pIndex];
	}

	public ILayer getBottomLayer() {
		return mLayers[0];
	}

	public ILayer getTopLayer() {
		return mLayers[mLayers.length - 1];
	}

	/**
	 * Only the runnables and update handlers run here. AndEngine's Scene also updates its
	 * background and every layer's entities, which this stub skips.
	 */
	public void onUpdate(final float pSecondsElapsed) {
		if (!mPaused && (mChildScene == null || !mChildSceneModalUpdate)) {
			mRunnableHandler.onUpdate(pSecondsElapsed);
			mUpdateHandlers.onUpdate(pSecondsElapsed);
		}
		if (mChildScene != null) {
			mChildScene.onUpdate(pSecondsElapsed);
		}
	}

	/** Runs the runnable at the scene's next update. */
	public void postRunnable(final Runnable pRunnable) {
		mRunnableHandler.postRunnable(pRunnable);
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	public boolean containsUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.contains(pUpdateHandler);
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		if (mBoundTouchArea == pTouchArea) {
			mBoundTouchArea = null;
		}
		return mTouchAreas.remove(pTouchArea);
	}

	public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
		mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
	}

	/**
	 * The child scene is asked first; then the touch areas, the last registered first. With binding on, the area
	 * that took ACTION_DOWN gets the rest of that gesture.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		if (mChildScene != null && (mChildScene.onSceneTouchEvent(pSceneTouchEvent) || mChildSceneModalTouch)) {
			return true;
		}
		final int action = pSceneTouchEvent.getAction();
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		if (mTouchAreaBindingEnabled && action != TouchEvent.ACTION_DOWN && mBoundTouchArea != null) {
			final ITouchArea area = mBoundTouchArea;
			if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
				mBoundTouchArea = null;
			}
			final float[] local = area.convertSceneToLocalCoordinates(x, y);
			area.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
			return true;
		}
		final ITouchArea[] areas = mTouchAreas.toArray(new ITouchArea[mTouchAreas.size()]);
		for (int i = areas.length - 1; i >= 0; i--) {
			final ITouchArea area = areas[i];
			if (area.contains(x, y)) {
				final float[] local = area.convertSceneToLocalCoordinates(x, y);
				if (area.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
					if (mTouchAreaBindingEnabled && action == TouchEvent.ACTION_DOWN) {
						mBoundTouchArea = area;
					}
					return true;
				}
			}
		}
		return false;
	}

	public void setChildScene(final Scene pChildScene) {
		setChildScene(pChildScene, false, false, false);
	}

	/**
	 * pModalDraw is ignored because nothing is drawn; AndEngine uses it to stop drawing the parent
	 * under a child scene.
	 */
	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		pChildScene.mParentScene = this;
		mChildScene = pChildScene;
		mChildSceneModalUpdate = pModalUpdate;
		mChildSceneModalTouch = pModalTouch;
	}

	public Scene getChildScene() {
		return mChildScene;
	}

	public boolean hasChildScene() {
		return mChildScene != null;
	}

	public void clearChildScene() {
		mChildScene = null;
	}

	/** Leaves the parent scene. */
	public void back() {
		clearChildScene();
		if (mParentScene != null) {
			mParentScene.clearChildScene();
			mParentScene = null;
		}
	}

	public boolean getPaused() {
		return mPaused;
	}

	public void setPaused(final boolean pPaused) {
		mPaused = pPaused;
	}

	public void setBackground(final IBackground pBackground) {
		mBackground = pBackground;
	}

	public void setBackgroundEnabled(final boolean pBackgroundEnabled) {
		mBackgroundEnabled = pBackgroundEnabled;
	}

	public static interface ITouchArea {
		public boolean contains(float pX, float pY);

		public float[] convertSceneToLocalCoordinates(float pX, float pY);

		public float[] convertLocalToSceneCoordinates(float pX, float pY);

		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
