package org.anddev.andengine.opengl.texture.source;

import android.graphics.Bitmap;

public class BitmapWithData {
	/* Holds the bitmap */
	public Bitmap bmd = null;
	/* Indicate if the bitmap should be disposed before gc (recycle) */
	public boolean recycleable = true;

	public BitmapWithData(Bitmap pBmd, boolean pRecycleable) {
		bmd = pBmd;
		recycleable = pRecycleable;
	}
}
