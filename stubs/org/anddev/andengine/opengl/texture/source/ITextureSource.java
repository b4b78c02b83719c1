/* Stand-in for AndEngine's GLES1 fork, which no registry serves: gives a texture its bitmap. */
package org.anddev.andengine.opengl.texture.source;

public interface ITextureSource extends Cloneable {
	public int getWidth();

	public int getHeight();

	public ITextureSource clone();

	public BitmapWithData onLoadBitmap();
}
