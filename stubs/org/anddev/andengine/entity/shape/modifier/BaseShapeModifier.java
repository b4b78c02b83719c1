/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a shape modifier of a duration that calls its listener when it finishes. */
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public abstract class BaseShapeModifier implements IShapeModifier {
	protected float mDuration;
	protected float mSecondsElapsed;
	protected boolean mFinished;
	protected boolean mRemoveWhenFinished = true;
	protected IModifierListener<IShape> mModifierListener;

	public BaseShapeModifier(final float pDuration, final IModifierListener<IShape> pModifierListener) {
		mDuration = pDuration;
		mModifierListener = pModifierListener;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed, final IShape pShape) {
		if (!mFinished) {
			mSecondsElapsed = Math.min(mDuration, mSecondsElapsed + pSecondsElapsed);
			onManagedUpdate(pShape, mDuration > 0 ? mSecondsElapsed / mDuration : 1);
			if (mSecondsElapsed >= mDuration) {
				onFinished(pShape);
			}
		}
	}

	protected void onFinished(final IShape pShape) {
		mFinished = true;
		if (mModifierListener != null) {
			mModifierListener.onModifierFinished(this, pShape);
		}
	}

	/** @param pPercentage the part of the duration that has passed, 0 to 1. */
	protected abstract void onManagedUpdate(IShape pShape, float pPercentage);

	@Override
	public void reset() {
		mSecondsElapsed = 0;
		mFinished = false;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public boolean isRemoveWhenFinished() {
		return mRemoveWhenFinished;
	}

	@Override
	public void setRemoveWhenFinished(final boolean pRemoveWhenFinished) {
		mRemoveWhenFinished = pRemoveWhenFinished;
	}

	@Override
	public float getDuration() {
		return mDuration;
	}

	public void setDuration(final float pDuration) {
		mDuration = pDuration;
	}

	@Override
	public IModifierListener<IShape> getModifierListener() {
		return mModifierListener;
	}

	@Override
	public void setModifierListener(final IModifierListener<IShape> pModifierListener) {
		mModifierListener = pModifierListener;
	}

	@Override
	public IShapeModifier clone() {
		// Always throws in this stub, unlike AndEngine, where each modifier's clone returns a
		// fresh copy.
		throw new UnsupportedOperationException();
	}
}
