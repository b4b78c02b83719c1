/* Stand-in for AndEngine's GLES1 fork, which no registry serves: takes the accelerometer's readings. */
package org.anddev.andengine.sensor.accelerometer;

public interface IAccelerometerListener {
	public void onAccelerometerChanged(AccelerometerData pAccelerometerData);
}
