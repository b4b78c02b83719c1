/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a typeface at a size; text is measured with an android Paint, nothing is rendered. */
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.Texture;

public class Font {
	private final Texture mTexture;
	private final Paint mPaint = new Paint();
	private final int mColor;

	public Font(final Texture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		mTexture = pTexture;
		mColor = pColor;
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
	}

	public Font(final Texture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor, final boolean pPreMultiplyAlpha) {
		this(pTexture, pTypeface, pSize, pAntiAlias, pColor);
	}

	/** Would place the letter on the font's texture. */
	public void getLetter(final char pCharacter) {
	}

	public float getLineHeight() {
		final Paint.FontMetrics metrics = mPaint.getFontMetrics();
		return Math.max(mPaint.getTextSize(), metrics.descent - metrics.ascent);
	}

	public float getStringWidth(final String pText) {
		return mPaint.measureText(pText);
	}
}
