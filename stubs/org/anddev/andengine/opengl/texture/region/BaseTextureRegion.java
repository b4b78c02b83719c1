/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a rectangle of a texture. */
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.Texture;

public abstract class BaseTextureRegion {
	public final Texture mTexture;
	public final int[] mCrop;
	protected final int mWidth;
	protected final int mHeight;

	public BaseTextureRegion(final Texture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		mTexture = pTexture;
		mWidth = pWidth;
		mHeight = pHeight;
		mCrop = new int[] { pTexturePositionX, pTexturePositionY + pHeight, pWidth, -pHeight };
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
