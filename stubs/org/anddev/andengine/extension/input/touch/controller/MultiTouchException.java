/* Stand-in for AndEngine's GLES1 fork, which no registry serves: thrown where multi-touch can't be had. */
package org.anddev.andengine.extension.input.touch.controller;

public class MultiTouchException extends Exception {
	private static final long serialVersionUID = 1L;
}
