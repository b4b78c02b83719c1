/* Stand-in for AndEngine's GLES1 fork, which no registry serves: how a texture is filtered. */
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions NEAREST = new TextureOptions(false, false);
	public static final TextureOptions BILINEAR = new TextureOptions(true, false);
	public static final TextureOptions NEAREST_PREMULTIPLYALPHA = new TextureOptions(false, true);
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true, true);

	private final boolean mBilinear;
	private final boolean mPreMultipyAlpha;

	private TextureOptions(final boolean pBilinear, final boolean pPreMultipyAlpha) {
		mBilinear = pBilinear;
		mPreMultipyAlpha = pPreMultipyAlpha;
	}
}
