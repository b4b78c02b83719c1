/*
 * Serves levels stored under the app's "levels" asset folder: names come from listing that folder,
 * each level is parsed from its asset stream and tagged as embedded, and saving and removing
 * always report failure.
 */
package com.ralretix.bomberman.level.source;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Level source for levels embedded in the app's assets
 * 
 */
public class EmbeddedLevelSource extends CachedLevelSource
{

	private Context mContext;
	private AssetManager mAssets;

	public EmbeddedLevelSource(Context context)
	{
		// Keeps the application context rather than the one passed in, so this source does not
		// hold on to an activity.
		mContext = context.getApplicationContext();
		mAssets = mContext.getAssets();
	}

	@Override
	protected ArrayList<String> loadLevelNamesManaged()
	{
		try
		{
			// On an IOException the method falls through and returns an empty list.
			String[] levelFiles = mAssets.list("levels");
			ArrayList<String> names = new ArrayList<String>();
			for(int i = 0; i < levelFiles.length; i++)
			{
				names.add(levelFiles[i]);
			}
			return names;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		return new ArrayList<String>();
	}

	@Override
	protected Level loadLevelManaged(String name)
	{
		Level lvl = null;
		try
		{
			// The name is relative to the folder, so "a.lvl" opens levels/a.lvl.
			InputStream fis = mAssets.open("levels/" + name, AssetManager.ACCESS_UNKNOWN);
			lvl = Level.createFromStream(mContext, fis);
			lvl.setSource(LevelsManager.SOURCE_EMBEDDED);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// A failed read returns null instead of a partly built level.
			lvl = null;
		}
		return lvl;
	}

	@Override
	protected boolean saveLevelManaged(Level lvl)
	{
		// Embedded levels cannot be written, so this always fails.
		return false;
	}

	@Override
	protected boolean removeLevelManaged(String name)
	{
		return false;
	}

}
