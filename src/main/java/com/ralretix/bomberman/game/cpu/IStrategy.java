/*
 * Contract pairing an efficiency score, computed from total and reachable enemy counts, with an
 * array of tactics.
 */
package com.ralretix.bomberman.game.cpu;

public interface IStrategy
{
	public float getEfficiency(int numEnemies, int numReachableEnemies);
	public ITactic[] getTactics();
}
