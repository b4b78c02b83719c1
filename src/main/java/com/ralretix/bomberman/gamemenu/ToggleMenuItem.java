/*
 * A two-state menu item whose value index picks "Disabled" at 0 or "Enabled" at 1.
 */
package com.ralretix.bomberman.gamemenu;

public class ToggleMenuItem extends MultiValueMenuItem {
	private static final String[] VALUES = {
		"Disabled",
		"Enabled",
	};

	public ToggleMenuItem(String pKey, String pTitle, int pDefault) {
		super(pKey, pTitle, pDefault, VALUES);
	}

}
