/*
 * A rectangular bomberman map kept as mData[x][y] of block codes, plus the level's name, theme,
 * format version and source. Cells with codes 1001 to 1008 mark player spawn points; addPlayers
 * places the players there and turns those cells into empty ground. A preview bitmap is cached and
 * rebuilt only when the grid's deep hash changes or setBlock has cleared it. writeToStream and
 * createFromStream share a versioned binary layout ending in the hash and a PNG screenshot, and
 * modCount is bumped on every grid write made through setBlock or getData.
 */
package com.ralretix.bomberman.level;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralretix.bomberman.game.Player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.sprite.MultiSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.SpriteData;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public final class Level implements Cloneable {
	public static final int BLOCK_EMPTY = 0;
	public static final int BLOCK_BREAKABLE = 1;
	public static final int BLOCK_UNBREAKABLE = 2;
	public static final int BLOCK_BOMB = 3;
	public static final int BLOCK_POWERUP = 4;
	
	/**
	 * Spawn markers for players 1 to 8; addPlayers maps marker 1001 + i to players[i].
	 */
	public static final int MAP_PLAYER_1 = 1001;
	public static final int MAP_PLAYER_2 = 1002;
	public static final int MAP_PLAYER_3 = 1003;
	public static final int MAP_PLAYER_4 = 1004;
	public static final int MAP_PLAYER_5 = 1005;
	public static final int MAP_PLAYER_6 = 1006;
	public static final int MAP_PLAYER_7 = 1007;
	public static final int MAP_PLAYER_8 = 1008;

	public static final int NO_BLOCK = -1;
	
	public static final int CURRENT_LEVEL_VERSION = 4;

	private final Context mContext;
	
	private String mName;
	
	private int[][] mData;

	public final int w, h;
	private int mTheme = 0;
	private int mVersion = CURRENT_LEVEL_VERSION;
	private int mSource = LevelsManager.SOURCE_NONE;

	/**
	 * Exposed by getModCount; setBlock and getData each add one to it.
	 */
	private int modCount = 0x80000001;
	private Bitmap mScreenshot = null;
	/**
	 * Arrays.deepHashCode of the grid when mScreenshot was made, compared by updateScreenshot to
	 * spot a changed grid.
	 */
	private int mScreenshotHash;

	public int mBlockSize;

	public interface IBlockBuilder {
		public Sprite buildBreakable();
		public Sprite buildUnbreakable();
	}
	public Level(Context context, int[][] data) {
		// The array is kept, not copied; h is read from column 0, so data needs at least one
		// column and all columns should be that long.
		mData = data;
		w = data.length;
		h = data[0].length;
		mContext = context.getApplicationContext();
	}
	public Level(Context context, int w, int h) {
		this(context, new int[w][h]);
	}
	public Level(Context context, int w, int h, int blockSize) {
		this(context, w, h);
		mBlockSize = blockSize;
	}

	public int getModCount() {
		return modCount;
	}

	public boolean blockExists(int x, int y) {
		return x >= 0 && x < w && y >= 0 && y < h;
	}
	public boolean blockEquals(int x, int y, int b) {
		return x >= 0 && x < w && y >= 0 && y < h && mData[x][y] == b;
	}
	public int getBlock(int x, int y) {
		return mData[x][y];
	}
	public int peekBlock(int x, int y) {
		// Out-of-range cells read as NO_BLOCK, which canWalkTo treats like a wall.
		return blockExists(x, y) ? mData[x][y] : NO_BLOCK;
	}
	public boolean canWalkTo(Player player, int x, int y) {
		switch (peekBlock(x, y)) {
			// Empty ground, power-ups and any other code, spawn markers included, are walkable;
			// bombs depend on the player's canWalkOnBombs.
			case BLOCK_BREAKABLE: case BLOCK_UNBREAKABLE: case NO_BLOCK:
				return false;
			case BLOCK_BOMB:
				return player.canWalkOnBombs;
			default:
				return true;
		}
	}
	public void setBlock(int x, int y, int b) {
		mData[x][y] = b;
		// Dropping the cached bitmap makes the next updateScreenshot draw a fresh one.
		mScreenshot = null;
		++modCount;
	}
	public LevelShapes build(ILayer layer, float blockSize,
			TextureRegion breakableBlock, TextureRegion unbreakableBlock) {
		final LevelShapes out = new LevelShapes();
		final int maxSprites = w * h;
		out.spriteDatas = new SpriteData[w][h];
		// Each batch can hold w*h sprites, enough even if every cell held that block type.
		out.mBreakableSprites = new MultiSprite(0, 0, blockSize, blockSize, breakableBlock, maxSprites, false);
		out.mUnbreakableSprites = new MultiSprite(0, 0, blockSize, blockSize, unbreakableBlock, maxSprites, false);
		layer.addEntity(out.mBreakableSprites);
		layer.addEntity(out.mUnbreakableSprites);
		for (int x = 0; x < mData.length; x++) {
			final int[] data = mData[x];
			for (int y = 0; y < data.length; y++) {
				// Cell to pixels: with blockSize 32, cell (3, 2) is drawn at (96, 64).
				final float realX = (x * blockSize);
				final float realY = (y * blockSize);
				switch (mData[x][y]) {
					case BLOCK_BREAKABLE:
						// spriteDatas keeps each cell's sprite data so it can be found later by
						// grid position; cells of other types stay null there.
						out.mBreakableSprites.add(
							out.spriteDatas[x][y] = SpriteData.obtain(realX, realY)
						);
						break;
					case BLOCK_UNBREAKABLE:
						out.mUnbreakableSprites.add(
							out.spriteDatas[x][y] = SpriteData.obtain(realX, realY)
						);
						break;
				}
			}
		}
		return out;
	}

	public void addPlayers(ILayer layer, Player[] players) {
		final int l = players.length;
		final int w = this.w, h = this.h;
		for (int x = 0; x < w; ++x) {
			for (int y = 0; y < h; ++y) {
				final int block = mData[x][y];
				if (block >= MAP_PLAYER_1 && block <= MAP_PLAYER_8) {
					final int playerId = block - MAP_PLAYER_1;
					// Markers for players beyond the array are skipped, but the cell is still
					// cleared below, so the grid holds no markers afterwards either way.
					if (l > playerId) {
						final Player player = players[playerId];
						player.setBlockPos(this, x, y, false, null);
						layer.addEntity(player);
					}
					mData[x][y] = BLOCK_EMPTY;
				}
			}
		}
	}
	public void copyLevel(int[][] data) {
		// The target must be at least w by h; each column is copied whole.
		for (int i = 0; i < w; ++i) {
			System.arraycopy(mData[i], 0, data[i], 0, h);
		}
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	public int[][] getData() {
		modCount++; //Assume the data is modded after getting them
		return mData;
	}
	public int getTheme() {
		return mTheme;
	}
	public void setTheme(int theme) {
		mTheme = theme;
	}
	public int getVersion() {
		return mVersion;
	}
	public void setVersion(int version) {
		mVersion = version;
	}
	public int getSource() {
		return mSource;
	}
	public void setSource(int source) {
		mSource = source;
	}
	public void convertToNewestVersion() {
		// Upgrades one step at a time so every step in incrementVersion runs in order.
		while (mVersion < CURRENT_LEVEL_VERSION) {
			incrementVersion();
		}
	}
	public void incrementVersion() {
		// Only the step from version 1 to 2 builds the preview, matching the point where the
		// stream format gains a screenshot.
		if (mVersion == 1) {
			updateScreenshot();
		}
		mVersion++;
	}
	public int getScreenshotW() {
		// Keeps a 4:3 shape: with a height of 575 the width is (int)766.67 = 766.
		return (int)(getScreenshotH() * 4.0f / 3.0f);
	}
	public int getScreenshotH() {
		final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Display height minus 150dp: 800 pixels at density 1.5 gives 800 - 225 = 575.
		return (int)(dm.heightPixels - 150.f * dm.density);
	}
	public Bitmap updateScreenshot() {
		// Rebuilds when there is no bitmap or the grid hash differs from the one stored with it.
		if (mScreenshot == null || mScreenshotHash != Arrays.deepHashCode(mData)) {
			final float fdh = (float)getScreenshotH();
			final float fdw = (float)getScreenshotW();
			mScreenshot = ScreenshotBuilder.getInstance(mContext).createScreenshot(
				this, 
				(int)Math.max(fdw / w, fdh / h)
			);
			mScreenshotHash = Arrays.deepHashCode(mData);
		}
		return mScreenshot;
	}
	public void recycleScreenshot() {
		if (mScreenshot != null) {
			mScreenshot.recycle();
			mScreenshot = null;
		}
	}
	@Override public Level clone() {
		// Deep copy of the grid; the clone starts with no screenshot and its own modCount, so it
		// draws a preview only when asked.
		final int[][] levelData = new int[w][h];
		copyLevel(levelData);
		final Level lvl = new Level(mContext, levelData);
		lvl.mBlockSize = mBlockSize;
		lvl.mName = mName;
		lvl.mTheme = mTheme;
		lvl.mVersion = mVersion;
		lvl.mSource = mSource;
		return lvl;
	}
	public void writeToStream(OutputStream stream) throws IOException {
		// Always writes in the current format, after upgrading this level in place.
		convertToNewestVersion();
		DataOutputStream os = new DataOutputStream(stream);
		os.writeInt(mVersion);
		boolean hasName = !TextUtils.isEmpty(mName);
		os.writeBoolean(hasName);
		if (hasName) os.writeUTF(mName); //Write name
		os.writeInt(mTheme);
		
		os.writeInt(w);
		os.writeInt(h);
		// Cells go column by column, x outer and y inner, which createFromStream reads back in the
		// same order.
		for (int x = 0; x < w; ++x) {
			for (int y = 0; y < h; ++y) {
				os.writeInt(mData[x][y]);
			}
		}
		updateScreenshot();
		// The hash and a length-prefixed PNG follow the grid; the length lets a reader take
		// exactly the image bytes.
		os.writeInt(mScreenshotHash);
		final ByteArrayOutputStream aos = new ByteArrayOutputStream();
		mScreenshot.compress(Bitmap.CompressFormat.PNG, 100, aos);
		final byte[] buffer = aos.toByteArray();
		os.writeInt(buffer.length);
		os.write(buffer);
	}
	
	public static Level createFromStream(Context context, InputStream stream) throws IOException {
		DataInputStream is = new DataInputStream(stream);
		final int version = is.readInt();
		String name = null;
		if (is.readBoolean()) name = is.readUTF();
		final int theme = is.readInt();
		
		final int w = is.readInt();
		final int h = is.readInt();
		
		final int[][] lvl = new int[w][h];
		for (int x = 0; x < w; ++x) {
			for (int y = 0; y < h; ++y) {
				lvl[x][y] = is.readInt();
			}
		}
		
		final Level level = new Level(context, lvl);
		int hash = -1;
		Bitmap screenshot = null;
		// Version 1 streams end after the grid; version 2 has the hash and a PNG with no length,
		// so the decoder reads it straight from the stream; version 3 and up read the stated
		// length.
		if (version >= 2) {
			hash = is.readInt();
			if (version >= 3) {
				final int len = is.readInt();
				final byte[] buf = new byte[len];
				int got;
				for (got = 0; got < len; ) {
					final int read = stream.read(buf, got, len - got);
					// Stream ended before the whole screenshot was read
					if (read < 0) throw new EOFException();
					got += read;
				}
				final ByteArrayInputStream ais = new ByteArrayInputStream(buf);
				screenshot = BitmapFactory.decodeStream(ais);
			} else {
				screenshot = BitmapFactory.decodeStream(is);
			}
			if (screenshot != null) {
				Log.i("RALRETIX", "Succesfully loaded screenshot");
				// A preview saved on a display of another size is rescaled to this display's size,
				// and the old bitmap is freed.
				if (screenshot.getWidth() != level.getScreenshotW()
				 || screenshot.getHeight() != level.getScreenshotH()
				) {
					final Bitmap old = screenshot;
					screenshot = Bitmap.createScaledBitmap(old, level.getScreenshotW(), level.getScreenshotH(), true);
					old.recycle();
				}
			}
		}
		
		// The version is kept as read, not upgraded; writeToStream upgrades it when the level is
		// saved.
		level.mVersion = version;
		
		level.mName = name;
		level.mTheme = theme;
		level.mScreenshotHash = hash;
		level.mScreenshot = screenshot;
		// Old or unreadable images fall back to drawing a new preview, which also sets
		// mScreenshotHash.
		if (screenshot == null) {
			Log.wtf("RALRETIX", "NO SCREENSHOT NAME: " + name + " VERSION:" + version);
			level.updateScreenshot();
		}
		return level;
	}
	/**
	 * Uses the same fields as equals; modCount, block size and the screenshot are left out of
	 * both.
	 */
	@Override public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + h;
		result = prime * result + Arrays.deepHashCode(mData);
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		result = prime * result + mSource;
		result = prime * result + mTheme;
		result = prime * result + mVersion;
		result = prime * result + w;
		return result;
	}
	@Override public boolean equals(Object obj) {
		if (!(obj instanceof Level)) return false;
		final Level other = (Level)obj;
		return w == other.w && h == other.h && mSource == other.mSource && mTheme == other.mTheme
			&& mVersion == other.mVersion && TextUtils.equals(mName, other.mName) && Arrays.deepEquals(mData, other.mData);
	}
}
