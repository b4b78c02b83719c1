/* Stand-in for AndEngine's GLES1 fork, which no registry serves: alpha from 0 to 1. */
package org.anddev.andengine.entity.shape.modifier;

public class FadeInModifier extends AlphaModifier {
	public FadeInModifier(final float pDuration) {
		super(pDuration, 0, 1);
	}
}
