/* Stand-in for AndEngine's GLES1 fork, which no registry serves: the vertices of a rectangle, held as values. */
package org.anddev.andengine.opengl.vertex;

public class RectangleVertexBuffer {
	private final int mDrawType;
	private final float[] mVertices = new float[4];

	public RectangleVertexBuffer(final int pDrawType) {
		mDrawType = pDrawType;
	}

	public void update(final float pX, final float pY, final float pWidth, final float pHeight) {
		mVertices[0] = pX;
		mVertices[1] = pY;
		mVertices[2] = pWidth;
		mVertices[3] = pHeight;
	}
}
