/* Stand-in for AndEngine's GLES1 fork, which no registry serves: would log the frame rate; there are no frames here. */
package org.anddev.andengine.entity.util;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class FPSLogger implements IUpdateHandler {
	private final float mAverageDuration;

	public FPSLogger(final float pAverageDuration) {
		mAverageDuration = pAverageDuration;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
	}

	@Override
	public void reset() {
	}
}
