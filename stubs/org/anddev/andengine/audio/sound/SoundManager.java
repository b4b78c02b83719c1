/* Stand-in for AndEngine's GLES1 fork, which no registry serves: keeps the sounds of an engine. */
package org.anddev.andengine.audio.sound;

public class SoundManager {
}
