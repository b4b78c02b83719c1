/*
 * Keeps a model of the bombs on a level so the CPU player can ask where and when explosions will
 * land. Bombs come in through initBombs or addBomb and are held sorted by BombData's natural
 * ordering; each change re-runs update, which scores every bomb by what it would hit and pulls
 * chained bombs forward. Queries then test a cell against each active bomb's blast shape, using
 * level blocks to cut arms short. BombData instances come from a shared static pool and go back to
 * it in clearAndRecycleBombs.
 */
package com.ralretix.bomberman.game.cpu;

import com.ralretix.bomberman.game.Bomb;
import com.ralretix.bomberman.game.Player;
import com.ralretix.bomberman.level.Level;

import java.util.Arrays;

import org.anddev.andengine.util.JArrayList;
import org.anddev.andengine.util.pool.FastPool;

public class Map {
	/**
	 * Shared pool of BombData objects: initBombs obtains from it and clearAndRecycleBombs returns
	 * every held bomb to it.
	 */
	public static final FastPool<BombData> sBombPool = new FastPool<BombData>(40, 16) {
		@Override
		protected BombData newInstance() {
			return new BombData();
		}
	};

	private Level mLevel;
	private Player[] mPlayers;
	private CpuPlayer mCpu;

	/**
	 * Only indices below mNumBombs are live; the array is re-sorted after each add or init.
	 */
	private BombData[] mBombs = new BombData[32];
	private int mNumBombs = 0;

	public Map(Level pLevel, Player[] pPlayers, CpuPlayer pCpu) {
		mLevel = pLevel;
		mPlayers = pPlayers;
		mCpu = pCpu;
	}

	/**
	 * Scores each bomb, then chains detonations: a bomb hit by one that goes off sooner takes that
	 * bomb's time and owner and becomes active.
	 */
	public void update() {
		final int n = mNumBombs;
		for (int i = 0; i < n; i++) {
			final BombData bomb = mBombs[i];
			bomb.mHitcount = calculateHitCount(bomb);
			for (int j = i; j < n; j++) {
				final BombData bomb2 = mBombs[j];
				if (bomb2.mRealExplosionSecondsLeft > bomb.mRealExplosionSecondsLeft && bombHitsPosition(bomb, bomb2.mBlockX, bomb2.mBlockY, mLevel)) {
					//Explode the later bomb with our timings to keep the sort order valid
					bomb2.mRealExplosionSecondsLeft = bomb.mRealExplosionSecondsLeft;
					bomb2.mRealPlayer = bomb.mRealPlayer;
					bomb2.isActive = true;
					// Re-sorting after a time change keeps the timer-based queries consistent with
					// the new detonation times.
					Arrays.sort(mBombs, 0, mNumBombs);
				}
			}
		}
	}

	/**
	 * Nukes score a 5x5 square, 25 cells; other bombs score their own cell plus four cross arms.
	 */
	private int calculateHitCount(final BombData bomb) {
		int count = 0;
		if (bomb.isNuke) {
			for (int x = bomb.mBlockX - 2; x <= bomb.mBlockX + 2; x++) {
				for (int y = bomb.mBlockY - 2; y <= bomb.mBlockY + 2; y++) {
					count += calculateHitCountBlock(bomb, x, y);
				}
			}
		} else {
			count += calculateHitCountBlock(bomb, bomb.mBlockX, bomb.mBlockY);
			count += calculateHitCountDirection(bomb, 1, 0);
			count += calculateHitCountDirection(bomb, 0, 1);
			count += calculateHitCountDirection(bomb, -1, 0);
			count += calculateHitCountDirection(bomb, 0, -1);
		}
		return count;
	}

	/**
	 * Walks one arm up to the owner's maxExplosionLength cells, counting each cell; a NO_BLOCK,
	 * breakable or unbreakable cell is counted but ends the arm.
	 */
	private int calculateHitCountDirection(final BombData bomb, final int stepX, final int stepY) {
		int count = 0;
		int x = bomb.mBlockX;
		int y = bomb.mBlockY;
		int explosionLength = bomb.mPlayer.maxExplosionLength;
		while (explosionLength > 0) {
			x += stepX;
			y += stepY;
			count += calculateHitCountBlock(bomb, x, y);
			switch (mLevel.peekBlock(x, y)) {
			case Level.NO_BLOCK:
			case Level.BLOCK_BREAKABLE:
			case Level.BLOCK_UNBREAKABLE:
				return count;
			default:
				explosionLength--;
			}
		}
		return count;
	}

	/**
	 * Each cell scores one for a breakable block plus one for every player standing there whom the
	 * CPU treats as an enemy.
	 */
	private int calculateHitCountBlock(final BombData bomb, int x, int y) {
		int count = 0;
		if (mLevel.peekBlock(x, y) == Level.BLOCK_BREAKABLE)
			count++;
		for (int i = 0; i < mPlayers.length; i++) {
			final Player p = mPlayers[i];
			if (mCpu.isEnemy(i) && p.mBlockX == x && p.mBlockY == y)
				count++;
		}
		return count;
	}

	public boolean hasExplosionInFuture(final int pX, final int pY) {
		for (int i = 0; i < mNumBombs; i++) {
			final BombData bomb = mBombs[i];
			if (bombHitsPosition(bomb, pX, pY, mLevel)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasExplosionAtTime(final int pX, final int pY, final float pTime) {
		return hasExplosionBetween(pX, pY, pTime, pTime);
	}

	/**
	 * Both bounds are inclusive, so hasExplosionAtTime matches only a bomb whose time equals pTime
	 * exactly.
	 */
	public boolean hasExplosionBetween(final int pX, final int pY, float fromTimer, float toTimer) {
		for (int i = 0; i < mNumBombs; i++) {
			final BombData bomb = mBombs[i];
			if (bomb.mRealExplosionSecondsLeft <= toTimer && bomb.mRealExplosionSecondsLeft >= fromTimer && bombHitsPosition(bomb, pX, pY, mLevel)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inactive bombs never hit. A nuke reaches any cell within 2 on both axes; otherwise the cell
	 * must share a row or column and lie within that arm's length.
	 */
	public static boolean bombHitsPosition(final BombData pBomb, final int pX, final int pY, final Level pLevel) {
		if (!pBomb.isActive)
			return false;

		final int bX = pBomb.mBlockX;
		final int bY = pBomb.mBlockY;

		if (pBomb.isNuke) {
			return Math.abs(bX - pX) <= 2 && Math.abs(bY - pY) <= 2;
		} else {
			if (bX == pX && bY == pY)
				return true;
			if (bX == pX)
				return Math.abs(bY - pY) <= getExplosionLength(pLevel, pBomb.mRealPlayer, bX, bY, 0, pY > bY ? 1 : -1);
			if (bY == pY)
				return Math.abs(bX - pX) <= getExplosionLength(pLevel, pBomb.mRealPlayer, bX, bY, pX > bX ? 1 : -1, 0);
		}
		return false;
	}

	//TODO: Make PRIVATE
	public static int getExplosionLength(final Level pLevel, final Player pPlayer, int pX, int pY, final int dirX, final int dirY) {
		int result = 0;

		while (result < pPlayer.maxExplosionLength) {
			pX += dirX;
			pY += dirY;

			switch (pLevel.peekBlock(pX, pY)) {
			case Level.NO_BLOCK:
			case Level.BLOCK_UNBREAKABLE:
				return result;
			case Level.BLOCK_BREAKABLE:
				result++;
				return result;

			default:
				result++;
			}
		}
		return result;
	}

	//TODO Make PRIVATE
	public void removeBombAt(int index) {
		// Shifts later bombs left to close the gap; with 5 bombs, removing index 1 copies 3
		// entries from 2..4 to 1..3 and clears slot 4.
		mNumBombs--;
		final int len = mNumBombs - index;
		if (len > 0)
			System.arraycopy(mBombs, index + 1, mBombs, index, len);
		mBombs[mNumBombs] = null;
		//TODO: Remove this
		update();
	}

	//TODO: Make PRIVATE
	public void removeBomb(BombData pBomb) {
		for (int i = 0; i < mNumBombs; i++) {
			if (mBombs[i] == pBomb) {
				removeBombAt(i);
				break;
			}
		}
	}

	public void addBomb(BombData pBomd) {
		// Growth only happens when full: at 32 slots, adding one allocates 37.
		ensureCapacity(mNumBombs + 1);
		mBombs[mNumBombs] = pBomd;
		mNumBombs++;
		Arrays.sort(mBombs, 0, mNumBombs);
		//TODO: We could remove this
		update();
	}

	public void clearAndRecycleBombs() {
		for (int i = mNumBombs - 1; i >= 0; i--) {
			sBombPool.recycle(mBombs[i]);
			mBombs[i] = null;
		}
		mNumBombs = 0;
	}

	public void initBombs(JArrayList<Bomb> pBombs) {
		ensureCapacity(pBombs.size);
		for (int i = 0; i < pBombs.size; i++) {
			final BombData bd = sBombPool.obtain();
			bd.set(pBombs.get(i));
			mBombs[i] = bd;
		}
		mNumBombs = pBombs.size;
		Arrays.sort(mBombs, 0, mNumBombs);
		update();
	}

	private void ensureCapacity(int pCap) {
		if (mBombs.length < pCap) {
			final int nextSize = pCap + 4;
			final BombData[] newData = new BombData[nextSize];
			// Only the live prefix is copied, so callers must set entries after growing.
			System.arraycopy(mBombs, 0 , newData, 0, mNumBombs);
			mBombs = newData;
		}
	}

	/**
	 * Returns the internal array; only the first mNumBombs entries are live.
	 */
	public BombData[] getBombs() {
		return mBombs;
	}
}
