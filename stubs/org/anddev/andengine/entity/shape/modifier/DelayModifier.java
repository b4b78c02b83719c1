/* Stand-in for AndEngine's GLES1 fork, which no registry serves: waits for its duration. */
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public class DelayModifier extends BaseShapeModifier {
	public DelayModifier(final float pDuration) {
		super(pDuration, null);
	}

	@Override
	protected void onManagedUpdate(final IShape pShape, final float pPercentage) {
	}
}
