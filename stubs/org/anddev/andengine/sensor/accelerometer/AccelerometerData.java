/* Stand-in for AndEngine's GLES1 fork, which no registry serves: one reading of the accelerometer. */
package org.anddev.andengine.sensor.accelerometer;

public class AccelerometerData {
	private final float[] mValues;

	public AccelerometerData(final float[] pValues) {
		mValues = pValues.clone();
	}

	public float getX() {
		return mValues[0];
	}

	public float getY() {
		return mValues[1];
	}

	public float getZ() {
		return mValues[2];
	}
}
