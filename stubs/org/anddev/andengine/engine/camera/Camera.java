/* Stand-in for AndEngine's GLES1 fork, which no registry serves: the visible rectangle of the scene; it follows its chase shape within its bounds, and may carry a HUD. */
package org.anddev.andengine.engine.camera;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.shape.IShape;

public class Camera {
	private float mMinX;
	private float mMinY;
	private final float mWidth;
	private final float mHeight;
	/**
	 * AndEngine's plain Camera has no bounds, which belong to its BoundCamera subclass; this stub
	 * clamps setCenter to them once setBoundsEnabled(true) is called.
	 */
	private float mBoundsMinX;
	private float mBoundsMaxX;
	private float mBoundsMinY;
	private float mBoundsMaxY;
	private boolean mBoundsEnabled;
	private IShape mChaseShape;
	private HUD mHUD;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		mMinX = pX;
		mMinY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public void onUpdate(final float pSecondsElapsed) {
		if (mHUD != null) {
			mHUD.onUpdate(pSecondsElapsed);
		}
		if (mChaseShape != null) {
			setCenter(mChaseShape.getX() + mChaseShape.getWidth() / 2, mChaseShape.getY() + mChaseShape.getHeight() / 2);
		}
	}

	public void setCenter(final float pCenterX, final float pCenterY) {
		mMinX = pCenterX - mWidth / 2;
		mMinY = pCenterY - mHeight / 2;
		if (mBoundsEnabled) {
			mMinX = Math.max(mBoundsMinX, Math.min(mMinX, mBoundsMaxX - mWidth));
			mMinY = Math.max(mBoundsMinY, Math.min(mMinY, mBoundsMaxY - mHeight));
		}
	}

	public void setBounds(final float pMinX, final float pMaxX, final float pMinY, final float pMaxY) {
		mBoundsMinX = pMinX;
		mBoundsMaxX = pMaxX;
		mBoundsMinY = pMinY;
		mBoundsMaxY = pMaxY;
	}

	public void setBoundsEnabled(final boolean pBoundsEnabled) {
		mBoundsEnabled = pBoundsEnabled;
	}

	public void setChaseShape(final IShape pChaseShape) {
		mChaseShape = pChaseShape;
	}

	public float getMinX() {
		return mMinX;
	}

	public float getMinY() {
		return mMinY;
	}

	public float getMaxX() {
		return mMinX + mWidth;
	}

	public float getMaxY() {
		return mMinY + mHeight;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public HUD getHUD() {
		return mHUD;
	}

	public void setHUD(final HUD pHUD) {
		mHUD = pHUD;
	}

	public boolean hasHUD() {
		return mHUD != null;
	}
}
