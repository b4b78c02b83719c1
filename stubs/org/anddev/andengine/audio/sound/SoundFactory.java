/* Stand-in for AndEngine's GLES1 fork, which no registry serves: makes Sounds; the resource is not read, as nothing plays. */
package org.anddev.andengine.audio.sound;

import android.content.Context;

public class SoundFactory {
	public static Sound createSoundFromResource(final SoundManager pSoundManager, final Context pContext, final int pSoundResID) {
		return new Sound();
	}
}
