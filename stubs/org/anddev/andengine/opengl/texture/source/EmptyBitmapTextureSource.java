/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a blank bitmap of a size. */
package org.anddev.andengine.opengl.texture.source;

import android.graphics.Bitmap;

public class EmptyBitmapTextureSource implements ITextureSource {
	private final int mWidth;
	private final int mHeight;

	public EmptyBitmapTextureSource(final int pWidth, final int pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public BitmapWithData onLoadBitmap() {
		return new BitmapWithData(Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888), true);
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public EmptyBitmapTextureSource clone() {
		return new EmptyBitmapTextureSource(mWidth, mHeight);
	}
}
