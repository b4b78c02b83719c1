/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a shape with a width and a height. */
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public abstract class RectangularShape extends Shape {
	protected float mWidth;
	protected float mHeight;

	/**
	 * The vertex buffer argument is ignored in this stub, while AndEngine's class keeps it for
	 * drawing.
	 */
	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight, final RectangleVertexBuffer pVertexBuffer) {
		super(pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
	}

	protected void onUpdateVertexBuffer() {
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	public void setWidth(final float pWidth) {
		mWidth = pWidth;
	}

	public void setHeight(final float pHeight) {
		mHeight = pHeight;
	}

	public float getWidthScaled() {
		return mWidth * mScaleX;
	}

	public float getHeightScaled() {
		return mHeight * mScaleY;
	}

	public void setPivotToCenter() {
		mRotationCenterX = mWidth / 2;
		mRotationCenterY = mHeight / 2;
	}
}
