/* Stand-in for AndEngine's GLES1 fork, which no registry serves: alpha from 1 to 0. */
package org.anddev.andengine.entity.shape.modifier;

public class FadeOutModifier extends AlphaModifier {
	public FadeOutModifier(final float pDuration) {
		super(pDuration, 1, 0);
	}
}
