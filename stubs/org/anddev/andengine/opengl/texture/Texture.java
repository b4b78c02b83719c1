/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a texture's size and the sources placed on it; no GL texture is made. */
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.source.ITextureSource;

public class Texture {
	private final int mWidth;
	private final int mHeight;
	private final TextureOptions mTextureOptions;
	private final ArrayList<ITextureSource> mTextureSources = new ArrayList<ITextureSource>();

	public Texture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		mWidth = pWidth;
		mHeight = pHeight;
		mTextureOptions = pTextureOptions;
	}

	public void addTextureSource(final ITextureSource pTextureSource, final int pTexturePositionX, final int pTexturePositionY) {
		mTextureSources.add(pTextureSource);
	}

	public ArrayList<ITextureSource> getTextureSources() {
		return mTextureSources;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getHardwareTextureID() {
		return -1;
	}
}
