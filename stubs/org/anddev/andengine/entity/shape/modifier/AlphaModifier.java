/* Stand-in for AndEngine's GLES1 fork, which no registry serves: changes a shape's alpha linearly. */
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class AlphaModifier extends BaseShapeModifier {
	private final float mFrom;
	private final float mTo;

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		this(pDuration, pFromAlpha, pToAlpha, null);
	}

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IShapeModifierListener pListener) {
		super(pDuration, pListener);
		mFrom = pFromAlpha;
		mTo = pToAlpha;
	}

	@Override
	protected void onManagedUpdate(final IShape pShape, final float pPercentage) {
		pShape.setAlpha(mFrom + (mTo - mFrom) * pPercentage);
	}
}
