/*
 * Treats a rectangle as a scene touch area, hit-testing edges inclusively and converting
 * coordinates by offsetting with its top-left corner.
 */
package org.anddev.andengine.util;

import android.graphics.RectF;

import org.anddev.andengine.entity.scene.Scene;

public abstract class RectTouchArea implements Scene.ITouchArea {
	private RectF mRect;
	/**
	 * Shared by all instances and returned by both conversions; copy results before the next call.
	 */
	private static final float mTmp[] = new float[2];
	
	public RectTouchArea(RectF pRect) {
		mRect = pRect;
	}
	
	@Override
	public boolean contains(float pX, float pY) {
		return pX >= mRect.left && pX <= mRect.right && pY >= mRect.top && pY <= mRect.bottom;
	}

	@Override
	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		mTmp[0] = pX - mRect.left;
		mTmp[1] = pY - mRect.top;
		return mTmp;
	}
	
	@Override
	public float[] convertLocalToSceneCoordinates(float pX, float pY) {
		mTmp[0] = mRect.left + pX;
		mTmp[1] = mRect.top + pY;
		return mTmp;
	}
}
