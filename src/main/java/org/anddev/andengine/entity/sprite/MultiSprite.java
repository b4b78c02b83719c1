/*
 * Keeps a list of SpriteData offsets and draws one texture region once per offset, relative to
 * this shape's position, in a single onDraw pass. Drawing uses the OpenGL ES draw-texture
 * extension in window coordinates, so the vertex buffer is never filled and offsets outside the
 * camera are skipped. Only the first mSize entries of mData are live; add, remove and indexOf keep
 * that prefix packed.
 */
package org.anddev.andengine.entity.sprite;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

import android.opengl.GLES11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public final class MultiSprite extends RectangularShape {

	private final SpriteData[] mData;
	
	private int mSize = 0;
	private BaseTextureRegion mTextureRegion;

	private boolean mBlendEnabled = true;

	/**
	 * The given array is kept as is, not copied, and its first pSize entries are taken as live.
	 */
	public MultiSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TextureRegion pTextureRegion, final SpriteData[] pData, final int pSize, final boolean pBlend) {
		super(pX, pY, pWidth, pHeight, new RectangleVertexBuffer(GLES11.GL_STATIC_DRAW));
		mTextureRegion = pTextureRegion;
		mData = pData;
		mSize = pSize;
		mBlendEnabled = pBlend;
	}
	
	public MultiSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TextureRegion pTextureRegion, final int pMaxCapacity, final boolean pBlend) {
		this(pX, pY, pWidth, pHeight, pTextureRegion, new SpriteData[pMaxCapacity], 0, pBlend);
	}

	@Override
	protected void onUpdateVertexBuffer() {
		// nothing to do here
	}

	@Override
	public void onDraw(GL10 pGL, Camera pCamera) {
		if (mVisible) {
			if (GLHelper.EXTENSIONS_DRAWTEXTURE) { /* Only drawn on devices that support the draw texture extension. */
				this.onInitDraw(pGL, true);
				
				// Blending is turned off only for this draw and turned back on at the end.
				if (!mBlendEnabled) {
					GLHelper.disableBlend(pGL);
				}
				
				GLHelper.bindTexture(pGL, mTextureRegion.mTexture.getHardwareTextureID());
				GLHelper.setTexParameteriv(BaseSprite.sGl11, mTextureRegion.mCrop);

				// Converts camera units to draw units; for example sWidth 800 and camera width 400
				// give scaleX 2, so a 32-wide sprite draws 64 wide.
				final float scaleX = BaseSprite.sWidth / pCamera.getWidth();
				final float scaleY = BaseSprite.sHeight / pCamera.getHeight();
				final float w = mWidth * scaleX;
				final float h = mHeight * scaleY;
				final float minX = pCamera.getMinX();
				final float minY = pCamera.getMinY();
				final float maxX = pCamera.getMaxX();
				final float maxY = pCamera.getMaxY();
				
				// The extension's y axis starts at the bottom, so y is flipped: with sHeight 480,
				// h 64 and pty equal to minY, the sprite draws at y 416.
				final float sceneHeightMinusHeight = BaseSprite.sHeight - h;
				
				final GL11Ext gl11Ext = BaseSprite.sGl11Ext;
				
				final SpriteData[] data = mData;
				
				for (int x = mSize  - 1; x >= 0; x--) {
					final SpriteData d = data[x];
					final float ptx = mX + d.x;
					final float pty = mY + d.y;
					
					if (ptx > maxX || pty > maxY || ptx + mWidth < minX || pty + mHeight < minY) {
						continue;
					}
					
					gl11Ext.glDrawTexfOES((ptx - minX) * scaleX, sceneHeightMinusHeight - (pty - minY) * scaleY, 0, w, h);
					
				}
				
				if (!mBlendEnabled) {
					GLHelper.enableBlend(pGL);
				}
			}
		}
	}
	
	/**
	 * Requires mSize below the array length, or the store throws.
	 */
	public void add(SpriteData pSpriteData) {
		mData[mSize] = pSpriteData;
		mSize++;
		invalidate();
	}
	
	public boolean remove(SpriteData pSpriteData) {
		int index = indexOf(pSpriteData);
		if (index != -1) {
			mSize--;
			// Moving the last entry into the gap keeps the live prefix packed but changes draw
			// order.
			mData[index] = mData[mSize]; // avoid dead table and prevent memory leak
			mData[mSize] = null;
			invalidate();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Matches by identity, not equals, and returns -1 when absent.
	 */
	public int indexOf(SpriteData pSpriteData) {
		SpriteData[] data = mData;
		for (int x = mSize - 1; x >= 0; x--) {
			if (data[x] == pSpriteData) {
				return x;
			}
		}
		return -1;
	}
}
