/*
 * Routes level operations to one of three level sources, which are held in an array indexed by the
 * SOURCE_ constants and created once by a lazily built singleton. Each call picks a source by
 * index and hands the work to it. loadAllLevels merges several sources into one list,
 * updateAllLevels writes outdated levels back to the source each came from, and unloadAll empties
 * the source caches.
 */
package com.ralretix.bomberman.level;

import android.content.Context;
import android.util.Log;

import com.ralretix.bomberman.level.source.CachedLevelSource;
import com.ralretix.bomberman.level.source.EmbeddedLevelSource;
import com.ralretix.bomberman.level.source.ExternalLevelSource;
import com.ralretix.bomberman.level.source.ILevelSource;
import com.ralretix.bomberman.level.source.InternalLevelSource;

import java.util.ArrayList;

public class LevelsManager
{

	/**
	 * SOURCE_NONE is not a valid index into mSources, so passing it, or any value outside 0 to 2,
	 * to the methods below throws ArrayIndexOutOfBoundsException.
	 */
	public static final int SOURCE_NONE = -1;
	public static final int SOURCE_INTERNAL = 0;
	public static final int SOURCE_EXTERNAL = 1;
	public static final int SOURCE_EMBEDDED = 2;

	private static LevelsManager mInstance;

	public static LevelsManager getInstance(Context context)
	{
		if(mInstance == null)
		{
			mInstance = new LevelsManager(context);
		}
		return mInstance;
	}

	private ILevelSource[] mSources = new ILevelSource[3];

	private LevelsManager(Context context)
	{
		// Only the application context is given to the sources, so the singleton does not keep a
		// reference to the caller's context.
		Context ctx = context.getApplicationContext();
		mSources[SOURCE_INTERNAL] = new InternalLevelSource(ctx);
		mSources[SOURCE_EXTERNAL] = new ExternalLevelSource(ctx);
		mSources[SOURCE_EMBEDDED] = new EmbeddedLevelSource(ctx);
	}

	public boolean saveLevel(Level lvl, int source)
	{
		ILevelSource s = mSources[source];
		return s.saveLevel(lvl);
	}

	public Level loadLevel(String name, int source)
	{
		ILevelSource s = mSources[source];
		return s.loadLevel(name);
	}

	public ArrayList<Level> loadLevels(int source)
	{
		ILevelSource s = mSources[source];
		return s.loadLevels();
	}

	public ArrayList<Level> loadAllLevels()
	{
		return loadAllLevels(SOURCE_INTERNAL, SOURCE_EXTERNAL, SOURCE_EMBEDDED);
	}
	
	public void updateAllLevels()
	{
		// Embedded levels are skipped here. The returned list is a fresh copy, so saves that clear
		// a source's cached list do not disturb this loop.
		ArrayList<Level> lvls = loadAllLevels(SOURCE_INTERNAL, SOURCE_EXTERNAL);
		for(Level lvl : lvls)
		{
			if(lvl.getVersion() != Level.CURRENT_LEVEL_VERSION)
			{
				// lvl outdated
				lvl.convertToNewestVersion();
				if(!saveLevel(lvl, lvl.getSource()))
				{
					// error
					Log.e("RALRETIX", "lvl "+lvl.getName()+" couldn't be updated to newest version!");
				}
			}
		}
	}

	public ArrayList<Level> loadAllLevels(int... sources)
	{
		ArrayList<Level> levels = new ArrayList<Level>();
		for(int i = 0; i < sources.length; i++)
		{
			levels.addAll(mSources[sources[i]].loadLevels());
		}
		return levels;
	}

	public boolean levelExists(String name, int source)
	{
		ILevelSource s = mSources[source];
		ArrayList<String> levels = s.loadLevelNames();
		int count = levels.size();
		for(int i = 0; i < count; i++)
		{
			String n = levels.get(i);
			if(n.equals(name))
				return true;
		}
		return false;
	}

	public boolean removeLevel(String name, int source)
	{
		ILevelSource s = mSources[source];
		return s.removelLevel(name);
	}

	public void unloadAll()
	{
		for(int i = 0; i < mSources.length; i++)
		{
			// this should always be the case
			if(mSources[i] instanceof CachedLevelSource)
			{
				((CachedLevelSource) mSources[i]).unloadAllLevels(true);
			}
		}
	}
}
