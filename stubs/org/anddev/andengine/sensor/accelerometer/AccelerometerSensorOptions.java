/* Stand-in for AndEngine's GLES1 fork, which no registry serves: how the accelerometer is listened to. */
package org.anddev.andengine.sensor.accelerometer;

import org.anddev.andengine.sensor.SensorDelay;

public class AccelerometerSensorOptions {
	private final SensorDelay mSensorDelay;

	public AccelerometerSensorOptions(final SensorDelay pSensorDelay) {
		mSensorDelay = pSensorDelay;
	}

	public SensorDelay getSensorDelay() {
		return mSensorDelay;
	}
}
