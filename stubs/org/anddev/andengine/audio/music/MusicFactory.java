/* Stand-in for AndEngine's GLES1 fork, which no registry serves: makes Music; the resource is not read, as nothing plays. */
package org.anddev.andengine.audio.music;

import android.content.Context;

public class MusicFactory {
	public static Music createMusicFromResource(final MusicManager pMusicManager, final Context pContext, final int pMusicResID) {
		return new Music();
	}
}
