/* Stand-in for AndEngine's GLES1 fork, which no registry serves: loading a texture asks each of its sources for its bitmap once, as an upload would. */
package org.anddev.andengine.opengl.texture;

import java.util.HashSet;

import org.anddev.andengine.opengl.texture.source.BitmapWithData;
import org.anddev.andengine.opengl.texture.source.ITextureSource;

public class TextureManager {
	private final HashSet<Texture> mTexturesLoaded = new HashSet<Texture>();

	public boolean loadTexture(final Texture pTexture) {
		if (!mTexturesLoaded.add(pTexture)) {
			return false;
		}
		// AndEngine loads queued textures later on the GL thread; this reads them at once.
		for (final ITextureSource source : pTexture.getTextureSources()) {
			final BitmapWithData bitmap = source.onLoadBitmap();
			if (bitmap != null && bitmap.recycleable) {
				bitmap.bmd.recycle();
			}
		}
		return true;
	}

	public void loadTextures(final Texture... pTextures) {
		for (final Texture texture : pTextures) {
			loadTexture(texture);
		}
	}
}
