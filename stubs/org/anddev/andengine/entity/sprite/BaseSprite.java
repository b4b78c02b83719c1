/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a rectangle showing a texture region; nothing is drawn. */
package org.anddev.andengine.entity.sprite;

import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public abstract class BaseSprite extends RectangularShape {
	/** The GL and the size of the surface, as the renderer would set them; there is no renderer here. */
	public static GL11 sGl11;
	public static GL11Ext sGl11Ext;
	public static float sWidth;
	public static float sHeight;

	protected BaseTextureRegion mTextureRegion;

	public BaseSprite(final float pX, final float pY, final float pWidth, final float pHeight, final BaseTextureRegion pTextureRegion) {
		this(pX, pY, pWidth, pHeight, pTextureRegion, new RectangleVertexBuffer(0));
	}

	public BaseSprite(final float pX, final float pY, final float pWidth, final float pHeight, final BaseTextureRegion pTextureRegion, final RectangleVertexBuffer pVertexBuffer) {
		super(pX, pY, pWidth, pHeight, pVertexBuffer);
		mTextureRegion = pTextureRegion;
	}

	public BaseTextureRegion getTextureRegion() {
		return mTextureRegion;
	}

	public void setTextureRegion(final BaseTextureRegion pTextureRegion) {
		mTextureRegion = pTextureRegion;
	}
}
