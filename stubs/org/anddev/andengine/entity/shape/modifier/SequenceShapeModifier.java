/* Stand-in for AndEngine's GLES1 fork, which no registry serves: runs its modifiers one after the other. */
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class SequenceShapeModifier extends BaseShapeModifier {
	private final IShapeModifier[] mModifiers;
	private int mCurrent;

	public SequenceShapeModifier(final IShapeModifier... pModifiers) {
		super(0, null);
		mModifiers = pModifiers;
		for (final IShapeModifier modifier : pModifiers) {
			mDuration += modifier.getDuration();
		}
	}

	@Override
	public void onUpdate(final float pSecondsElapsed, final IShape pShape) {
		if (!mFinished) {
			final IShapeModifier current = mModifiers[mCurrent];
			current.onUpdate(pSecondsElapsed, pShape);
			if (current.isFinished() && ++mCurrent == mModifiers.length) {
				onFinished(pShape);
			}
		}
	}

	@Override
	protected void onManagedUpdate(final IShape pShape, final float pPercentage) {
	}

	@Override
	public void reset() {
		super.reset();
		mCurrent = 0;
		for (final IShapeModifier modifier : mModifiers) {
			modifier.reset();
		}
	}
}
