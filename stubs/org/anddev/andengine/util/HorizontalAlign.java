/* Stand-in for AndEngine's GLES1 fork, which no registry serves: text alignment. */
package org.anddev.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT
}
