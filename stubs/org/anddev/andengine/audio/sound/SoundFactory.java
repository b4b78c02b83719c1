/* Stand-in for AndEngine's GLES1 fork, which no registry serves: makes Sounds; it opens and closes the resource, as the engine does before anything plays, so a missing one fails here. Nothing plays. */
package org.anddev.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public class SoundFactory {
	public static Sound createSoundFromResource(final SoundManager pSoundManager, final Context pContext, final int pSoundResID) {
		try {
			pContext.getResources().openRawResource(pSoundResID).close();
		} catch (final IOException e) {
			throw new IllegalStateException(e);
		}
		return new Sound();
	}
}
