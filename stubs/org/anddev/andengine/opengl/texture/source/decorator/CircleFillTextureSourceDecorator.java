/* Stand-in for AndEngine's GLES1 fork, which no registry serves: fills a circle of a colour over another source. */
package org.anddev.andengine.opengl.texture.source.decorator;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.anddev.andengine.opengl.texture.source.ITextureSource;

public class CircleFillTextureSourceDecorator extends TextureSourceDecorator {
	private final int mColor;

	public CircleFillTextureSourceDecorator(final ITextureSource pTextureSource, final int pColor) {
		super(pTextureSource);
		mColor = pColor;
	}

	@Override
	protected void onDecorateBitmap(final Canvas pCanvas) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(mColor);
		final float radius = Math.min(getWidth(), getHeight()) / 2f;
		pCanvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}

	@Override
	public CircleFillTextureSourceDecorator clone() {
		return new CircleFillTextureSourceDecorator(mTextureSource, mColor);
	}
}
