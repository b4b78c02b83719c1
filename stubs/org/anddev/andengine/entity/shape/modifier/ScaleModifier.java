/* Stand-in for AndEngine's GLES1 fork, which no registry serves: scales a shape linearly. */
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class ScaleModifier extends BaseShapeModifier {
	private final float mFrom;
	private final float mTo;

	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale) {
		this(pDuration, pFromScale, pToScale, null);
	}

	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale, final IShapeModifierListener pListener) {
		super(pDuration, pListener);
		mFrom = pFromScale;
		mTo = pToScale;
	}

	@Override
	protected void onManagedUpdate(final IShape pShape, final float pPercentage) {
		pShape.setScale(mFrom + (mTo - mFrom) * pPercentage);
	}
}
