/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a text of a font, with the size that the font measures. */
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends RectangularShape {
	protected final Font mFont;
	protected final HorizontalAlign mHorizontalAlign;
	protected String mText;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT);
	}

	public Text(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign) {
		super(pX, pY, 0, 0, new RectangleVertexBuffer(0));
		mFont = pFont;
		mHorizontalAlign = pHorizontalAlign;
		updateText(pText);
	}

	/**
	 * Only the size is set here; no glyph vertices are built and the alignment is ignored, unlike
	 * AndEngine's Text.
	 */
	protected void updateText(final String pText) {
		mText = pText;
		final String[] lines = pText.split("\n", -1);
		float width = 0;
		for (final String line : lines) {
			width = Math.max(width, mFont.getStringWidth(line));
		}
		mWidth = width;
		mHeight = lines.length * mFont.getLineHeight();
	}

	public String getText() {
		return mText;
	}
}
