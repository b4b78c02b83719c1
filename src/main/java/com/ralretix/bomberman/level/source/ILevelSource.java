package com.ralretix.bomberman.level.source;

import com.ralretix.bomberman.level.Level;

import java.util.ArrayList;

public interface ILevelSource
{

	/**
	 * List names of levels, if supported. If not supported returns an empty ArrayList.
	 * 
	 * @return a list of strings with the ids (filenames, resids, ...) of the levels
	 */
	ArrayList<String> loadLevelNames();

	/**
	 * Load the level from the specified Location.
	 * If already loaded, the loaded version is returned.
	 * 
	 * @param name
	 *            The name of the level to load
	 * @return the loaded level
	 */
	Level loadLevel(String name);

	/**
	 * Load all levels from cache or, if missing, from this specific source
	 * 
	 * @return all levels of this source
	 */
	ArrayList<Level> loadLevels();

	/**
	 * Saves the level to this source, if supported.
	 * Takes care about the cache of all-loaded-levels and info-levels.
	 * 
	 * @param lvl
	 *            level to save.
	 * @return true if the level was saved successfully
	 */
	boolean saveLevel(Level lvl);

	/**
	 * Removes a level from the specified source, if supported.
	 * Takes care about the cache of all-loaded-levels and info-levels.
	 * 
	 * @param name
	 *            The name of the level to remove
	 * @return true if level was successfully removed
	 */
	boolean removelLevel(String name);
}
