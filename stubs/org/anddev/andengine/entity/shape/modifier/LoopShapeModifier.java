/* Stand-in for AndEngine's GLES1 fork, which no registry serves: repeats a modifier a number of times, or for ever when the count is -1. */
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class LoopShapeModifier extends BaseShapeModifier {
	private final int mLoopCount;
	private final IShapeModifier mModifier;
	private int mLoop;

	public LoopShapeModifier(final int pLoopCount, final IShapeModifier pModifier) {
		super(pLoopCount * pModifier.getDuration(), null);
		mLoopCount = pLoopCount;
		mModifier = pModifier;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed, final IShape pShape) {
		if (!mFinished) {
			mModifier.onUpdate(pSecondsElapsed, pShape);
			if (mModifier.isFinished()) {
				if (mLoopCount != -1 && ++mLoop == mLoopCount) {
					onFinished(pShape);
				} else {
					mModifier.reset();
				}
			}
		}
	}

	@Override
	protected void onManagedUpdate(final IShape pShape, final float pPercentage) {
	}

	@Override
	public void reset() {
		super.reset();
		mLoop = 0;
		mModifier.reset();
	}
}
