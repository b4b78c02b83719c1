/*
 * Stores levels as files named after each level in the app-private levels directory from
 * Context.getDir, which also creates that directory when needed. Loads and saves tag the level as
 * internal, and any exception while reading or writing is printed and turned into null or false.
 */
package com.ralretix.bomberman.level.source;

import android.content.Context;

import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Level source for internal app side levels
 * 
 */
public class InternalLevelSource extends CachedLevelSource
{

	private Context mContext;
	private static final String LEVEL_DIR = "levels";

	public InternalLevelSource(Context context)
	{
		// Unlike the external source, this keeps the context exactly as passed; LevelsManager
		// passes it the application context.
		mContext = context;
	}

	@Override
	protected ArrayList<String> loadLevelNamesManaged()
	{
		ArrayList<String> infos = new ArrayList<String>();
		File levelsDir = mContext.getDir(LEVEL_DIR, Context.MODE_PRIVATE);
		String[] levelNames = levelsDir.list();
		int count = levelNames.length;
		for(int i = 0; i < count; i++)
		{
			infos.add(levelNames[i]);
		}
		return infos;
	}

	@Override
	protected Level loadLevelManaged(String name)
	{
		Level lvl;
		try
		{
			File dir = mContext.getDir(LEVEL_DIR, Context.MODE_PRIVATE);
			FileInputStream fis = new FileInputStream(dir.getAbsoluteFile() + "/" + name);
			lvl = Level.createFromStream(mContext, fis);
			lvl.setSource(LevelsManager.SOURCE_INTERNAL);
		}
		catch(Exception e)
		{
			// no certain exception given
			e.printStackTrace();
			lvl = null;
		}
		return lvl;
	}

	@Override
	protected boolean saveLevelManaged(Level lvl)
	{
		boolean result = false;
		try
		{
			File dir = mContext.getDir(LEVEL_DIR, Context.MODE_PRIVATE);
			FileOutputStream fos = new FileOutputStream(dir.getAbsoluteFile() + "/" + lvl.getName());
			try
			{
				// The level is upgraded in memory before writing, so files saved here use the
				// newest format and the caller's object changes too.
				lvl.convertToNewestVersion();
				lvl.writeToStream(fos);
				fos.flush();
			}
			finally
			{
				fos.close();
			}
			lvl.setSource(LevelsManager.SOURCE_INTERNAL);
			result = true;
		}
		catch(Exception e)
		{ // no certain exception given
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	protected boolean removeLevelManaged(String name)
	{
		File dir = mContext.getDir(LEVEL_DIR, Context.MODE_PRIVATE);
		File f = new File(dir.getAbsolutePath() + "/" + name);
		// Returns false when the file is absent or cannot be deleted.
		return f.delete();
	}

}
