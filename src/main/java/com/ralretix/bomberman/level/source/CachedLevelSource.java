/*
 * Keeps two caches in front of a concrete source: the list of level names and the list of levels
 * loaded so far. Reads fill them on demand through the abstract managed methods, and a successful
 * save or remove drops them. The lists returned are the cached objects themselves, so later clears
 * show through to callers.
 */
package com.ralretix.bomberman.level.source;

import com.ralretix.bomberman.level.Level;

import java.util.ArrayList;

public abstract class CachedLevelSource implements ILevelSource
{

	private ArrayList<String> mInfos;
	private boolean mInfosCached = false;
	private ArrayList<Level> mLevels = new ArrayList<Level>();
	private boolean mAllLevelsCached = false;

	@Override
	public boolean saveLevel(Level lvl)
	{
		if(saveLevelManaged(lvl))
		{
			if(mInfosCached)
			{
				mInfos = null;
				mInfosCached = false;
			}
			if(mAllLevelsCached)
			{
				mLevels.clear();
				mAllLevelsCached = false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Saves the specified level.<br>
	 * This simply saves the level. The caching is maintained by the locationless source.
	 * 
	 * @param lvl
	 *            The level to save
	 * @return true if saved successfully
	 */
	protected abstract boolean saveLevelManaged(Level lvl);

	@Override
	public boolean removelLevel(String name)
	{
		if(removeLevelManaged(name))
		{
			if(mInfosCached)
			{
				mInfos = null;
				mInfosCached = false;
			}
			// a level loaded alone is cached too
			mLevels.clear();
			mAllLevelsCached = false;
			return true;
		}
		return false;
	}

	protected abstract boolean removeLevelManaged(String name);

	@Override
	public Level loadLevel(String name)
	{
		int count = mLevels.size();
		for(int i = 0; i < count; i++)
		{
			Level lvl = mLevels.get(i);
			if(lvl.getName().equals(name))
			{
				return lvl;
			}
		}
		Level lvl = loadLevelManaged(name);
		// Failed loads are not cached, so a missing level is looked up again on every call.
		if(lvl != null)
		{
			mLevels.add(lvl);
		}
		return lvl;
	}

	protected abstract Level loadLevelManaged(String name);

	@Override
	public ArrayList<String> loadLevelNames()
	{
		if(!mInfosCached)
		{
			mInfos = loadLevelNamesManaged();
			mInfosCached = true;
		}
		return mInfos;
	}

	protected abstract ArrayList<String> loadLevelNamesManaged();

	@Override
	public ArrayList<Level> loadLevels()
	{
		if(!mAllLevelsCached)
		{
			ArrayList<String> levels = loadLevelNames();
			int count = levels.size();
			for(int i = 0; i < count; i++)
			{
				// This goes through loadLevel, so levels already cached are not read again, and a
				// level that fails to load is simply absent from the result.
				loadLevel(levels.get(i));
			}
			mAllLevelsCached = true;
		}
		return mLevels;
	}

	public void unloadAllLevels(boolean freeMemory)
	{
		mAllLevelsCached = false;
		// The name cache is left as it is; only the level list and its screenshots are released.
		if(freeMemory)
		{
			int count = mLevels.size();
			for(int i = 0; i < count; i++)
			{
				mLevels.get(i).recycleScreenshot();
			}
		}
		mLevels.clear();
	}
}
