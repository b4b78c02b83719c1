/*
 * Fills the map with breakable blocks, puts walls on its border and an unbreakable pillar wherever
 * both coordinates are even, then lets the base builder finish it.
 */
package com.ralretix.bomberman.level;

/**
 * "Standard" level builder.<br>
 * Resulting map structure is like in Bomberman originals
 * 
 */
public class StandardLevelBuilder extends BaseLevelBuilder
{

	@Override
	public void buildLevel(int blocksX, int blocksY, int players, int[][] data)
	{
		for(int x = 0; x < blocksX; x++)
		{
			for(int y = 0; y < blocksY; y++)
			{
				int v = Level.BLOCK_BREAKABLE;
				if(x == 0 | y == 0 | x == blocksX - 1 | y == blocksY - 1 | (x % 2 == 0 && y % 2 == 0))
				{
					v = Level.BLOCK_UNBREAKABLE;
				}
				data[x][y] = v;
			}
		}
		super.buildLevel(blocksX, blocksY, players, data);
	}
}
