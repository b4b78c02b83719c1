/* Stand-in for AndEngine's GLES1 fork, which no registry serves: position, scale, rotation, colour, visibility and shape modifiers; nothing is drawn. It is updated while it has modifiers. */
package org.anddev.andengine.entity.shape;

import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ModifierList;

/**
 * Keeps position, colour, scale, rotation, visibility and modifiers, but nothing is drawn;
 * modifiers run only while the shape is registered with its scene as an update handler.
 */
public abstract class Shape extends Entity implements IShape {
	protected float mX;
	protected float mY;
	protected final float mInitialX;
	protected final float mInitialY;
	protected float mRed = 1;
	protected float mGreen = 1;
	protected float mBlue = 1;
	protected float mAlpha = 1;
	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mRotation;
	protected float mRotationCenterX;
	protected float mRotationCenterY;
	protected boolean mVisible = true;
	protected boolean mUpdatePhysics = true;
	protected final ModifierList<IShape> mShapeModifiers = new ModifierList<IShape>(this);
	private final float[] mTmp = new float[2];

	public Shape(final float pX, final float pY) {
		mInitialX = mX = pX;
		mInitialY = mY = pY;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		mShapeModifiers.onUpdate(pSecondsElapsed);
		checkRegisterUpdateHandler();
	}

	/** Registers the shape with its scene while it has shape modifiers. */
	@Override
	protected void checkRegisterUpdateHandler() {
		if (mScene != null) {
			final boolean wanted = !mShapeModifiers.isEmpty();
			if (wanted && !mRegistered) {
				mScene.registerUpdateHandler(this);
			} else if (!wanted && mRegistered) {
				mScene.unregisterUpdateHandler(this);
			}
			mRegistered = wanted;
		}
	}

	@Override
	public void reset() {
		mX = mInitialX;
		mY = mInitialY;
		mRed = mGreen = mBlue = mAlpha = 1;
		mScaleX = mScaleY = 1;
		mRotation = 0;
		mVisible = true;
		mShapeModifiers.reset();
	}

	/**
	 * This does nothing in this stub, unlike AndEngine, where it sets GL state such as colour and
	 * blending before drawing.
	 */
	protected void onInitDraw(final GL10 pGL, final boolean pBlend) {
	}

	public void invalidate() {
	}

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	public void setX(final float pX) {
		mX = pX;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public float getAlpha() {
		return mAlpha;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		mAlpha = pAlpha;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		setColor(pRed, pGreen, pBlue);
		mAlpha = pAlpha;
	}

	/** @param pARGB the colour as 0xAARRGGBB. */
	public void setColor(final int pARGB) {
		setColor(Color.red(pARGB) / 255f, Color.green(pARGB) / 255f, Color.blue(pARGB) / 255f, Color.alpha(pARGB) / 255f);
	}

	@Override
	public void setScale(final float pScale) {
		mScaleX = mScaleY = pScale;
	}

	public float getRotation() {
		return mRotation;
	}

	public void setRotation(final float pRotation) {
		mRotation = pRotation;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	public void setUpdatePhysics(final boolean pUpdatePhysics) {
		mUpdatePhysics = pUpdatePhysics;
	}

	@Override
	public void addShapeModifier(final IModifier<IShape> pShapeModifier) {
		mShapeModifiers.add(pShapeModifier);
		checkRegisterUpdateHandler();
	}

	@Override
	public boolean removeShapeModifier(final IModifier<IShape> pShapeModifier) {
		return mShapeModifiers.remove(pShapeModifier);
	}

	public void clearShapeModifiers() {
		mShapeModifiers.clear();
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		// Tests only the unrotated, unscaled box from the position, unlike AndEngine, which tests
		// the shape's transformed vertices.
		return pX >= mX && pX <= mX + getWidth() && pY >= mY && pY <= mY + getHeight();
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		mTmp[0] = pX - mX;
		mTmp[1] = pY - mY;
		return mTmp;
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		mTmp[0] = mX + pX;
		mTmp[1] = mY + pY;
		return mTmp;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
