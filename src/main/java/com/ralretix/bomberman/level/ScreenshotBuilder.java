/*
 * Renders a level as a bitmap with one blocksize square per map cell, drawing the asset that
 * matches each cell value over a dark grey background. One instance is shared, and the canvas and
 * destination rectangle it reuses are kept per thread.
 */
package com.ralretix.bomberman.level;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ralretix.bomberman.AssetsCacheManager;

import java.io.IOException;

public class ScreenshotBuilder
{

	private static ScreenshotBuilder mInstance;

	public static ScreenshotBuilder getInstance(Context context)
	{
		if(mInstance == null)
		{
			mInstance = new ScreenshotBuilder(context);
		}
		return mInstance;
	}

	private Context mContext;

	private ScreenshotBuilder(Context context)
	{
		mContext = context.getApplicationContext();
	}

	// block types that are drawn, with the asset used for each at the same index
	private static final int[] BLOCK_TYPES =
	{
		Level.BLOCK_BREAKABLE,
		Level.BLOCK_UNBREAKABLE,
		Level.MAP_PLAYER_1,
		Level.MAP_PLAYER_2,
		Level.MAP_PLAYER_3,
		Level.MAP_PLAYER_4
	};
	private static final String[] BLOCK_PATHS =
	{
		"wood.png",
		"stone.png",
		"block_p1.png",
		"block_p2.png",
		"block_p3.png",
		"block_p4.png"
	};
	/**
	 * Each asset's source region is scaled to blocksize when drawn; for blocksize 32, a 64 by 64
	 * tile is halved.
	 */
	private static final Rect sBlockRect = new Rect(0, 0, 64, 64);

	ThreadLocal<Rect> mLocalOutRect = new ThreadLocal<Rect>()
	{
		@Override
		protected Rect initialValue()
		{
			return new Rect(0, 0, 0, 0);
		}
	};

	ThreadLocal<Canvas> mLocalCanvas = new ThreadLocal<Canvas>()
	{
		@Override
		protected Canvas initialValue()
		{
			return new Canvas();
		}
	};

	public Bitmap createScreenshot(Level lvl, int blocksize)
	{
		// Both sizes must be positive, since createBitmap rejects a zero width or height.
		int w = lvl.w * blocksize;
		int h = lvl.h * blocksize;

		Bitmap bmd = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		// level background color
		bmd.eraseColor(0xff393939);

		Canvas canvas = mLocalCanvas.get();
		canvas.setBitmap(bmd);

		Rect outRect = mLocalOutRect.get();

		int[][] map = lvl.getData();
		AssetsCacheManager acm = AssetsCacheManager.getInstance(mContext);
		for(int x = 0; x < map.length; x++)
		{
			// The map is indexed [x][y], so map[0].length is the height; an empty map ends the
			// outer loop before map[0] is read.
			for(int y = 0; y < map[0].length; y++)
			{
				int v = map[x][y];
				if(v == Level.BLOCK_EMPTY)
					continue;

				for(int i = 0; i < BLOCK_TYPES.length; i++)
				{
					if(v == BLOCK_TYPES[i])
					{
						// For blocksize 16, the cell at x 3, y 2 fills left 48, top 32, right 64,
						// bottom 48.
						outRect.left = x * blocksize;
						outRect.top = y * blocksize;
						outRect.right = outRect.left + blocksize;
						outRect.bottom = outRect.top + blocksize;
						try
						{
							canvas.drawBitmap(acm.load(BLOCK_PATHS[i]), sBlockRect, outRect, null);
						}
						catch(IOException e)
						{
							// A failed asset load leaves only that cell showing the background,
							// and drawing goes on with the other cells.
							e.printStackTrace();
						}
					}
				}
			}
		}

		return bmd;
	}
}
