/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a piece of music that keeps its volume, looping and playing state; nothing plays. */
package org.anddev.andengine.audio.music;

public class Music {
	private float mVolume = 1;
	private boolean mLooping;
	private boolean mPlaying;

	public void play() {
		mPlaying = true;
	}

	public void pause() {
		mPlaying = false;
	}

	public void stop() {
		mPlaying = false;
	}

	public void setLooping(final boolean pLooping) {
		mLooping = pLooping;
	}

	public void setVolume(final float pVolume) {
		mVolume = pVolume;
	}
}
