/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a touch controller for several touches at once. */
package org.anddev.andengine.extension.input.touch.controller;

import org.anddev.andengine.input.touch.controller.ITouchController;

public class MultiTouchController implements ITouchController {
	public MultiTouchController() throws MultiTouchException {
	}
}
