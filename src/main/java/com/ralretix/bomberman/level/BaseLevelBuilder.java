/*
 * Writes player start markers into corner cells of a level grid and empties the two neighbouring
 * cells of each start.
 */
package com.ralretix.bomberman.level;

public abstract class BaseLevelBuilder {
	public void buildLevel(int w, int h, int players, int[][] data) {
		// The first index runs over w and the second over h; with 2 players, starts land at
		// (w-2,1) and (1,1), one cell inside the border.
		if (players >= 4) {
			data[w - 2][h - 2] = Level.MAP_PLAYER_4;
			data[w - 2][h - 3] = Level.BLOCK_EMPTY;
			data[w - 3][h - 2] = Level.BLOCK_EMPTY;
		}
		if (players >= 3) {
			data[1][h - 2] = Level.MAP_PLAYER_3;
			data[1][h - 3] = Level.BLOCK_EMPTY;
			data[2][h - 2] = Level.BLOCK_EMPTY;
		}
		if (players >= 2) {
			data[w - 2][1] = Level.MAP_PLAYER_2;
			data[w - 3][1] = Level.BLOCK_EMPTY;
			data[w - 2][2] = Level.BLOCK_EMPTY;
		}
		if (players >= 1) {
			data[1][1] = Level.MAP_PLAYER_1;
			data[1][2] = Level.BLOCK_EMPTY;
			data[2][1] = Level.BLOCK_EMPTY;
		}
	}
}
