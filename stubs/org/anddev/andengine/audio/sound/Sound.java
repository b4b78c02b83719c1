/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a sound that keeps its volume; nothing plays. */
package org.anddev.andengine.audio.sound;

public class Sound {
	private float mVolume = 1;

	public void play() {
	}

	public float getVolume() {
		return mVolume;
	}

	public void setVolume(final float pVolume) {
		mVolume = pVolume;
	}
}
