/*
 * Holds the preference keys and default values the game reads, with the named values of the
 * controls mode: on-screen controls, trackball or D-pad, and accelerometer.
 */
package com.ralretix.bomberman;

public class SETTINGS {

	// General
	
	public static final String QUALITY_KEY = "quality";
	public static final int QUALITY_DEFAULT = 1;
	
	// Controls
	
	public static final String CONTROLS_KEY = "controls";
	public static final int CONTROLS_DEFAULT = 0;
	public static final int CONTROLS_SCREEN_CONTROLS = 0;
	public static final int CONTROLS_TRACKBALL_DPAD = 1;
	public static final int CONTROLS_ACCELEROMETER = 2;
	
	// Music
	
	public static final String MUSIC_VOLUME_KEY = "musicVolume";
	public static final int MUSIC_VOLUME_DEFAULT = 10;

	// Sound
	
	public static final String SOUND_VOLUME_KEY = "soundVolume";
	public static final int SOUND_VOLUME_DEFAULT = 10;
	
	// Multiplayer emulator test: the host that the joiner reaches on TCP port 2254
	
	public static final String TEST_HOST_KEY = "testHost";
	public static final String TEST_HOST_DEFAULT = "localhost";
}
