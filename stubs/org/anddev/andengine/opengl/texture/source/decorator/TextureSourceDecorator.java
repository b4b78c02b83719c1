/* Stand-in for AndEngine's GLES1 fork, which no registry serves: draws over the bitmap of another source. */
package org.anddev.andengine.opengl.texture.source.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.anddev.andengine.opengl.texture.source.BitmapWithData;
import org.anddev.andengine.opengl.texture.source.ITextureSource;

public abstract class TextureSourceDecorator implements ITextureSource {
	protected final ITextureSource mTextureSource;

	public TextureSourceDecorator(final ITextureSource pTextureSource) {
		mTextureSource = pTextureSource;
	}

	protected abstract void onDecorateBitmap(Canvas pCanvas);

	@Override
	public abstract TextureSourceDecorator clone();

	@Override
	public int getWidth() {
		return mTextureSource.getWidth();
	}

	@Override
	public int getHeight() {
		return mTextureSource.getHeight();
	}

	@Override
	public BitmapWithData onLoadBitmap() {
		final BitmapWithData source = mTextureSource.onLoadBitmap();
		// An immutable bitmap is copied to ARGB_8888 and the original is left unrecycled, whereas
		// AndEngine recycles it after copying.
		final Bitmap bitmap = source.bmd.isMutable() ? source.bmd : source.bmd.copy(Bitmap.Config.ARGB_8888, true);
		onDecorateBitmap(new Canvas(bitmap));
		return new BitmapWithData(bitmap, source.recycleable);
	}
}
