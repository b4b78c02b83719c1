/* Stand-in for AndEngine's GLES1 fork, which no registry serves: GL state helpers; no GL is called. */
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLHelper {
	public static boolean EXTENSIONS_DRAWTEXTURE = false;

	public static void enableBlend(final GL10 pGL) {
	}

	public static void disableBlend(final GL10 pGL) {
	}

	public static void bindTexture(final GL10 pGL, final int pHardwareTextureID) {
	}

	public static void setTexParameteriv(final GL11 pGL, final int[] pCrop) {
	}
}
