/* Stand-in for AndEngine's GLES1 fork, which no registry serves: keeps the loaded fonts. */
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;

public class FontManager {
	private final ArrayList<Font> mFonts = new ArrayList<Font>();

	public void loadFonts(final Font... pFonts) {
		for (final Font font : pFonts) {
			mFonts.add(font);
		}
	}
}
