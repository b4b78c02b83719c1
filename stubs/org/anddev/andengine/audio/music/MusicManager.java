/* Stand-in for AndEngine's GLES1 fork, which no registry serves: keeps the music of an engine. */
package org.anddev.andengine.audio.music;

public class MusicManager {
}
