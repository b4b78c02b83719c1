/* Stand-in for AndEngine's GLES1 fork, which no registry serves: how often sensors report. */
package org.anddev.andengine.sensor;

import android.hardware.SensorManager;

public enum SensorDelay {
	NORMAL(SensorManager.SENSOR_DELAY_NORMAL), UI(SensorManager.SENSOR_DELAY_UI), GAME(SensorManager.SENSOR_DELAY_GAME), FASTEST(SensorManager.SENSOR_DELAY_FASTEST);

	private final int mDelay;

	private SensorDelay(final int pDelay) {
		mDelay = pDelay;
	}

	public int getDelay() {
		return mDelay;
	}
}
