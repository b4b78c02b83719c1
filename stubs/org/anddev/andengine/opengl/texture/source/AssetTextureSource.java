/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a bitmap from the assets, scaled to the size set on it; its size is the asset's until set. */
package org.anddev.andengine.opengl.texture.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetTextureSource implements ITextureSource {
	private final Context mContext;
	private final String mAssetPath;
	private int mWidth;
	private int mHeight;

	public AssetTextureSource(final Context pContext, final String pAssetPath) {
		mContext = pContext;
		mAssetPath = pAssetPath;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			final InputStream in = pContext.getAssets().open(pAssetPath);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (final IOException e) {
			// A failed read throws here, whereas AndEngine logs the error and leaves the size at
			// zero.
			throw new IllegalArgumentException("Failed loading asset: " + pAssetPath, e);
		}
		mWidth = options.outWidth;
		mHeight = options.outHeight;
	}

	@Override
	public BitmapWithData onLoadBitmap() {
		try {
			final InputStream in = mContext.getAssets().open(mAssetPath);
			final Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return new BitmapWithData(Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true), true);
		} catch (final IOException e) {
			throw new IllegalArgumentException("Failed loading asset: " + mAssetPath, e);
		}
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	public void setWidth(final int pWidth) {
		mWidth = pWidth;
	}

	public void setHeight(final int pHeight) {
		mHeight = pHeight;
	}

	@Override
	public AssetTextureSource clone() {
		return new AssetTextureSource(mContext, mAssetPath);
	}
}
