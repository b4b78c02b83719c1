/* Stand-in for AndEngine's GLES1 fork, which no registry serves: runs its modifiers together. */
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class ParallelShapeModifier extends BaseShapeModifier {
	private final IShapeModifier[] mModifiers;

	public ParallelShapeModifier(final IShapeModifier... pModifiers) {
		this(null, pModifiers);
	}

	public ParallelShapeModifier(final IShapeModifierListener pListener, final IShapeModifier... pModifiers) {
		super(0, pListener);
		mModifiers = pModifiers;
		for (final IShapeModifier modifier : pModifiers) {
			mDuration = Math.max(mDuration, modifier.getDuration());
		}
	}

	@Override
	public void onUpdate(final float pSecondsElapsed, final IShape pShape) {
		if (!mFinished) {
			boolean allFinished = true;
			for (final IShapeModifier modifier : mModifiers) {
				modifier.onUpdate(pSecondsElapsed, pShape);
				allFinished &= modifier.isFinished();
			}
			if (allFinished) {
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
		for (final IShapeModifier modifier : mModifiers) {
			modifier.reset();
		}
	}
}
