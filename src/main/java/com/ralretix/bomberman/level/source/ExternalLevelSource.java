/*
 * Stores levels as files named after each level, in a .bomberman directory at the root of external
 * storage that is created on first use. When that directory cannot be obtained, every operation
 * fails softly with no names, a null level, or false.
 */
package com.ralretix.bomberman.level.source;

import android.content.Context;
import android.os.Environment;

import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ExternalLevelSource extends CachedLevelSource
{

	private Context mContext;
	private static final String LEVEL_DIR = ".bomberman";

	public ExternalLevelSource(Context context)
	{
		mContext = context.getApplicationContext();
	}

	private File getLevelsDir()
	{
		File sdcard = Environment.getExternalStorageDirectory();
		File levelsDir = new File(sdcard.getAbsolutePath() + "/" + LEVEL_DIR);
		// mkdir creates only the last directory, so the storage root must already exist.
		if(!levelsDir.exists() && !levelsDir.mkdir())
		{
			// directory could not be created
			return null;
		}
		return levelsDir;
	}

	@Override
	protected ArrayList<String> loadLevelNamesManaged()
	{
		ArrayList<String> infos = new ArrayList<String>();
		File levelsDir = getLevelsDir();
		if(levelsDir != null)
		{
			String[] levelNames = levelsDir.list();
			for(int i = 0; i < levelNames.length; i++)
			{
				infos.add(levelNames[i]);
			}
			return infos;
		}
		return infos;
	}

	@Override
	protected Level loadLevelManaged(String name)
	{
		File levelsDir = getLevelsDir();
		Level lvl = null;
		if(levelsDir != null)
		{
			try
			{
				FileInputStream fis = new FileInputStream(levelsDir.getAbsoluteFile() + "/" + name);
				lvl = Level.createFromStream(mContext, fis);
				// Levels read here are tagged as external, so later saves through LevelsManager
				// return to this directory.
				lvl.setSource(LevelsManager.SOURCE_EXTERNAL);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				lvl = null;
			}
		}
		return lvl;
	}

	@Override
	protected boolean saveLevelManaged(Level lvl)
	{
		File levelsDir = getLevelsDir();
		if(levelsDir != null)
		{
			try
			{
				// An existing file with the same name is overwritten.
				FileOutputStream fos = new FileOutputStream(levelsDir.getAbsolutePath() + "/" + lvl.getName());
				try
				{
					lvl.writeToStream(fos);
				}
				finally
				{
					fos.close();
				}
				// The source is switched only after the write and close succeed, so a level copied
				// here from another source is then treated as external.
				lvl.setSource(LevelsManager.SOURCE_EXTERNAL);
				return true;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected boolean removeLevelManaged(String name)
	{
		File levelsDir = getLevelsDir();
		if(levelsDir != null)
		{
			// delete returns false when no such file exists.
			return new File(levelsDir.getAbsoluteFile() + "/" + name).delete();
		}
		return false;
	}
}
