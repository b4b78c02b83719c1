/*
 * Compile-time constants plus a few mutable static flags shared across the game: asset file names,
 * each player's bomb choice, CPU tuning values, menu layout coordinates, colors and the Bluetooth
 * service UUID. The parallel arrays are linked only by index, so new entries must go in matching
 * positions.
 */
package com.ralretix.bomberman;

import java.util.UUID;

public class CONFIG {

	// General settings
	
	public static final boolean MIN_INIT_TIME_ENABLED = false;
	
	public static final boolean SHOW_ADS = true;
	
	public static final boolean MULTIPLAYER_EMULATOR_TEST_ENABLED = true;
	
	public static final int CONNECTION_VERSION = 4;

	// Players
	
	public static final String[] PLAYERS = {
		"player1.png", 
		"player2.png",
		"player3.png",
		"player4.png",
		"player5.png",
		"player_angry.png",
		"player_annie.png",
		"player_cool.png",
		"player_cynagon.png",
		"player_pirate.png"
	};
	
	/**
	 * Same order and length (10) as PLAYERS, so index i names the avatar PLAYERS[i].
	 */
	public static final String[] PLAYER_NAMES = {
		"Blue Droid", 
		"Red Driod",
		"Green Droid",
		"Yellow Droid",
		"Black Droid",
		"Angry Droid",
		"Annie Droid",
		"Cool Droid",
		"Cyanogen Droid",
		"Pirate Droid"
	};
	
	/**
	 * Parallel to BOMB_EXPLOSIONS, with five entries each.
	 */
	public static final String[] BOMBS = {
		"bomb1.png",
		"bomb2.png",
		"bomb3.png",
		"bomb4.png",
		"bomb5.png"
	};
	
	public static final String[] BOMB_EXPLOSIONS = {
		"explosion_blue.png",
		"explosion_red.png",
		"explosion_green.png",
		"explosion_yellow.png",
		"explosion_black.png"
	};
	
	/**
	 * Holds one entry per avatar in PLAYERS, each an index into BOMBS and BOMB_EXPLOSIONS. For
	 * example, avatar 5 (player_angry.png) maps to 1, so it uses bomb2.png and explosion_red.png.
	 */
	public static final int[] PLAYER_BOMBS = {0, 1, 2, 3, 4, 1, 3, 0, 0, 2};

	/**
	 * Both arrays have five entries, falling by 0.1 per step.
	 */
	public static final float[] CPU_REACTION_TIME = {0.5f, 0.4f, 0.3f, 0.2f, 0.1f};
	public static final float[] CPU_DANGER_MARGIN = {0.5f, 0.4f, 0.3f, 0.2f, 0.1f};

	// Level setup
	
	public static final String[] LEVEL_SIZES = {
		"Small",
		"Medium",
		"Large",
		"Very large",
		"Oversized"
	};
	
	// Menu text colors
	
	public static final int MENU_TEXT_COLOR = 0xFF00ADEF;
	/**
	 * Opaque white, in the same ARGB form as the normal text color.
	 */
	public static final int MENU_TEXT_PRESSED_COLOR = 0xFFFFFFFF;
	
	// Create game window positions
	
	public static final float WINDOW_NOTLONG_Y = 514.f;
	public static final float WINDOW_NOTLONG_HEIGHT = 38.f;
	public static final float WINDOW_LONG_Y = 395.f;
	public static final float WINDOW_LONG_HEIGHT = 34.f;
	
	public static final float WINDOW_NOTLONG_WIDTH = 28.f;
	public static final float[] WINDOW_NOTLONG_X = {
		322.f, 
		442.f, 
		502.f, 
		562.f,
		622.f,
		682.f
	};
	
	public static final float WINDOW_LONG_WIDTH = 27.f;
	/**
	 * Holds the same six values as WINDOW_NOTLONG_X.
	 */
	public static final float[] WINDOW_LONG_X = {
		322.f, 
		442.f, 
		502.f, 
		562.f,
		622.f,
		682.f
	};
	
	public static final float MENU_MOVE_ANIM_DURATION = 0.25f;
	
	// Screenshot size
	
	public static final int SCREENSHOT_WIDTH = 400;
	public static final int SCREENSHOT_HEIGHT = 300;
	
	// App name
	
	public static final String NAME = "BluetoothBomberman";
	
	// Bluetooth UUID
	
	public static final UUID MY_UUID = UUID.fromString("fa87c0d0-afac-11de-8a33-0801200c9a66");
	
	// Game logo
	
	public static final float LOGO_HEIGHT = 50.f;
	
	// GL ready
	
	public static boolean isGLReady = false;
	
	// 32-bit colors
	
	public static boolean force32Bit = false;
	public static boolean has32BitColors = false;
}
