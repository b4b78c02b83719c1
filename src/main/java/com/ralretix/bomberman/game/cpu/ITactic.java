/*
 * Contract for a single tactic, executed through run, which returns a boolean outcome.
 */
package com.ralretix.bomberman.game.cpu;

public interface ITactic
{
	public boolean run();
}
