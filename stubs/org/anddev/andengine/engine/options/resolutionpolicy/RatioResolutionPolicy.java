/* Stand-in for AndEngine's GLES1 fork, which no registry serves: the render view keeps a ratio. */
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy extends BaseResolutionPolicy {
	private final float mRatio;

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
		mRatio = pWidthRatio / pHeightRatio;
	}

	/** @return the largest width and height of the ratio within the given size. */
	public int[] measure(final int pWidth, final int pHeight) {
		if (pWidth / (float) pHeight < mRatio) {
			return new int[] { pWidth, Math.round(pWidth / mRatio) };
		}
		return new int[] { Math.round(pHeight * mRatio), pHeight };
	}
}
