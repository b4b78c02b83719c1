/* Stand-in for AndEngine's GLES1 fork, which no registry serves: makes Music; it opens and closes the resource, as the engine does before anything plays, so a missing one fails here. Nothing plays. */
package org.anddev.andengine.audio.music;

import android.content.Context;

import java.io.IOException;

public class MusicFactory {
	public static Music createMusicFromResource(final MusicManager pMusicManager, final Context pContext, final int pMusicResID) {
		try {
			pContext.getResources().openRawResource(pMusicResID).close();
		} catch (final IOException e) {
			throw new IllegalStateException(e);
		}
		return new Music();
	}
}
