/*
 * Holds a player's name, avatar and bomb; both indices start at -1.
 */
package com.ralretix.bomberman;

public class PlayerData {

	public String name;
	public int avatar = -1;
	public int bomb = -1;
}
