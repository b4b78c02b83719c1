/*
 * Drives a computer-controlled player: onUpdate, called by the engine with elapsed seconds, waits
 * out the sleep set after each order, loads the current bombs into a Map forecast, picks a
 * strategy every five seconds and runs that strategy's tactics in order until one acts. Tactics
 * plan routes with PathFinder over a grid of Node objects, one per level cell, whose neighbor test
 * rejects blocks, bombs the player cannot cross and cells the forecast marks as exploding. Bomb
 * drops are simulated by adding a pooled BombData to the Map, reading its hit count or testing for
 * an escape, then removing and recycling it. Orders go out through the CpuListener, and init must
 * run before the first update.
 */
package com.ralretix.bomberman.game.cpu;

import android.os.SystemClock;
import android.util.Log;

import com.ralretix.bomberman.PlayerData;
import com.ralretix.bomberman.game.Bomb;
import com.ralretix.bomberman.game.BombermanActivity;
import com.ralretix.bomberman.game.GameManager;
import com.ralretix.bomberman.game.Player;
import com.ralretix.bomberman.game.Powerup;
import com.ralretix.bomberman.level.Level;
import com.ralretix.pathfinding.AStarNode;
import com.ralretix.pathfinding.PathFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.util.JArrayList;
import org.anddev.andengine.util.pool.FastPool;

public final class CpuPlayer extends PlayerData implements IUpdateHandler
{
	/**
	 * Static, so it is shared by every CpuPlayer; getNeighbors clears and refills it on each call,
	 * so callers must use the list before the next call.
	 */
	private static ArrayList<Node> _neighbors = new ArrayList<Node>(4);

	protected Player[] mPlayers;
	protected Player mPlayer;
	protected Level mLevel;
	protected int[][] mLvlMap;
	protected Node[][] mNodes;
	protected Map mMap;
	protected ArrayList<Powerup> mPowerups;
	protected JArrayList<Bomb> mBombs;
	protected CpuListener mListener;
	
	protected float mSecondsElapsed;
	/**
	 * Game time before which onUpdate issues no orders; set by sleep after each move.
	 */
	private float mSleepUntil = 0.0f;
	/**
	 * Game time of the next strategy choice; zero makes the first update choose at once.
	 */
	private float mUpdateStrategieTime = 0.0f;
	
	protected Random mRandom;

	/**
	 * Buffer of x,y pairs written by calculatePossibleWalks; each call overwrites it.
	 */
	protected int[] mPossibleWalks = new int[9];
	/**
	 * Extra seconds added to the danger window in Node.isNeighbor while mDangerMarginEnabled is
	 * true.
	 */
	protected float mDangerMargin;
	protected boolean mDangerMarginEnabled = true;
	
	private IStrategy mCurrentStrategy = null;
	
	protected final IStrategy[] mStrategies = new IStrategy[]
	{ new StrategyDefensive(), new StrategyAttack() };

	/**
	 * Accepts a cell as an escape goal when the forecast shows no explosion reaching it at any
	 * future time.
	 */
	protected PathFinder.NodeChecker mEscapeChecker = new PathFinder.NodeChecker()
	{
		@Override
		public boolean check(Node node)
		{
			return !mMap.hasExplosionInFuture(node.x, node.y);
		}
	};

	private float mReactionTime;

	private GameManager mGM = GameManager.getInstance();
	public CpuPlayer(final float pReactionTime, final float pDangerMargin)
	{
		mReactionTime = pReactionTime;
		mDangerMargin = pDangerMargin;
	}

	/**
	 * Must be called before the engine calls onUpdate, since every other method reads the fields
	 * set here.
	 */
	public void init(final Level pLevel, final Player pPlayer, final Player[] pPlayers, final JArrayList<Bomb> pBombs,
			final ArrayList<Powerup> pPowerups, final CpuListener pListener)
	{
		mLevel = pLevel;
		mPlayer = pPlayer;
		mPlayers = pPlayers;
		mBombs = pBombs;
		mPowerups = pPowerups;
		mListener = pListener;

		// Adding the product of the player's coordinates makes CPUs created at the same instant
		// but on different cells get different seeds.
		mRandom = new Random(SystemClock.elapsedRealtime() + (long) (mPlayer.getX() * mPlayer.getY()));

		final int w = pLevel.w;
		final int h = pLevel.h;
		// One Node per level cell, indexed [x][y], so path results can be compared and looked up
		// by coordinates.
		mNodes = new Node[w][h];
		for(int x = 0; x < w; x++)
		{
			for(int y = 0; y < h; y++)
			{
				mNodes[x][y] = new Node(x, y);
			}
		}

		mMap = new Map(pLevel, pPlayers, this);
		mLvlMap = mLevel.getData();
	}

	/**
	 * Writes the walkable neighbors of p's cell into mPossibleWalks in the order +x, -x, +y, -y
	 * and returns how many pairs were written, from 0 to 4; the pair for walk k sits at indices 2k
	 * and 2k+1.
	 */
	protected int calculatePossibleWalks(Player p)
	{
		final int bx = p.mBlockX;
		final int by = p.mBlockY;
		int i = 0;
		if(mLevel.canWalkTo(p, bx + 1, by))
		{
			mPossibleWalks[i * 2] = bx + 1;
			mPossibleWalks[i * 2 + 1] = by;
			i++;
		}
		if(mLevel.canWalkTo(p, bx - 1, by))
		{
			mPossibleWalks[i * 2] = bx - 1;
			mPossibleWalks[i * 2 + 1] = by;
			i++;
		}
		if(mLevel.canWalkTo(p, bx, by + 1))
		{
			mPossibleWalks[i * 2] = bx;
			mPossibleWalks[i * 2 + 1] = by + 1;
			i++;
		}
		if(mLevel.canWalkTo(p, bx, by - 1))
		{
			mPossibleWalks[i * 2] = bx;
			mPossibleWalks[i * 2 + 1] = by - 1;
			i++;
		}
		return i;
	}

	protected void sleep(final float pSleepSeconds)
	{
		mSleepUntil = mSecondsElapsed + pSleepSeconds;
	}

	/**
	 * Returns false without moving only when testDeathWay is set and no escape would exist from
	 * the target cell one step's time from now.
	 */
	protected boolean dispatchMove(int pX, int pY, boolean testDeathWay)
	{
		if(testDeathWay && !canEscape(pX, pY, mPlayer.mWalkSpeed + mReactionTime))
		{
			return false;
		}
		final int x = mPlayer.mBlockX;
		final int y = mPlayer.mBlockY;
		
		final int xDif = pX - x;
		final int yDif = pY - y;

		if(x == pX && y == pY)
		{
			Log.i("RALRETIX", "INVALID WALK");
		}
		
		// Direction codes: 0 is +x, 1 is +y, 2 is -x, 3 is -y.
		int direction;		
		if(xDif == 0)
		{
			if(yDif == 1)
			{
				direction = 1;
			}
			else
			{
				direction = 3;
			}
		}
		else
		{
			if(xDif == 1)
			{
				direction = 0;
			}
			else
			{
				direction = 2;
			}
		}
		
		mListener.move(pX, pY, direction);
		// Blocks further orders until the step has had time to finish plus the reaction delay.
		sleep(mPlayer.mWalkSpeed + mReactionTime);
		
		return true;
	}

	protected boolean canEscape()
	{
		return getEscapePath() != null;
	}

	protected boolean canEscape(final int x, final int y, final float addTime)
	{
		return getEscapePath(x, y, addTime) != null;
	}

	protected Node getEscapePath()
	{
		return getEscapePath(mPlayer.mBlockX, mPlayer.mBlockY, 0);
	}

	/**
	 * A non-null result means PathFinder found a route from (x,y) to a cell mEscapeChecker
	 * accepts, with addTime as the start offset and walk speed plus reaction time per step;
	 * callers only test it for null or take its x,y as the next step.
	 */
	protected Node getEscapePath(final int x, final int y, final float addTime)
	{
		return PathFinder.findNextStep(addTime, mPlayer.mWalkSpeed + mReactionTime, mNodes[x][y], mEscapeChecker);
	}

	/**
	 * The hit count is whatever Map.addBomb records for the simulated bomb; the bomb is removed
	 * and returned to the pool before returning, so the forecast is left as it was.
	 */
	protected int testHitCount(final int x, final int y, final boolean isNuke)
	{
		BombData mBd = Map.sBombPool.obtain().set(x, y, mPlayer, false);
		mMap.addBomb(mBd);
		final int hitCount = mBd.mHitcount;
		mMap.removeBomb(mBd);
		Map.sBombPool.recycle(mBd);
		return hitCount;
	}
	
	/**
	 * 
	 * @return whether a bomb could be dropped
	 */
	protected boolean tryDropBomb(boolean forceHit)
	{
		final int x = mPlayer.mBlockX;
		final int y = mPlayer.mBlockY;
		
		// No drop while the player already has its maximum of active bombs.
		if(mPlayer.mActiveBombs < mPlayer.maxBombs)
		{
			// With forceHit, a drop is only made when a bomb here would hit at least one thing.
			if(!forceHit || testHitCount(x, y, false) > 0)
			{
				// Plans the escape with the new bomb already in the forecast, so the route avoids
				// its blast.
				BombData mBd = Map.sBombPool.obtain().set(x, y, mPlayer, false);
				mMap.addBomb(mBd);
				Node mN = getEscapePath();
				mMap.removeBomb(mBd);
				Map.sBombPool.recycle(mBd);
				
				if(mN != null)
				{
					mListener.dropBomb(x, y);
					// The death test is skipped because the escape path was already planned with
					// this bomb counted.
					dispatchMove(mN.x, mN.y, false);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * An enemy is a living player other than this one whose entry in the GameManager's player list
	 * is not a CpuPlayer, so CPUs never target each other.
	 */
	protected boolean isEnemy(final int playerId)
	{
		final Player p = mPlayers[playerId];
		if(!p.mKilled && p != mPlayer)
		{
			// Relies on mGM.players using the same indices as mPlayers.
			if(!(mGM.players.get(playerId) instanceof CpuPlayer))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Counts enemies with a route from this player's cell, then keeps the strategy with the
	 * highest efficiency; on a tie the earlier one in mStrategies wins, because only a strictly
	 * greater value replaces it.
	 */
	private void updateStrategy(final int numEnemies)
	{
		final int x = mPlayer.mBlockX;
		final int y = mPlayer.mBlockY;
		
		int numReachableEnemies = 0;
		for(int i = mPlayers.length - 1; i >= 0; i--)
		{
			final Player p = mPlayers[i];
			if(isEnemy(i))
			{
				final Node canReach = PathFinder.findNextStep(mPlayer.mWalkSpeed + mReactionTime, mNodes[x][y], mNodes[p.mBlockX][p.mBlockY]);
				if(canReach != null)
				{
					numReachableEnemies++;
				}
			}
		}

		// Starts below every possible efficiency so the first strategy is always taken at least.
		float best = -1.0f;
		for(int i = 0; i < mStrategies.length; i++)
		{
			IStrategy s = mStrategies[i];
			final float efficiency = s.getEfficiency(numEnemies, numReachableEnemies);
			if(efficiency > best)
			{
				best = efficiency;
				mCurrentStrategy = s;
			}
		}
	}

	@Override
	public void onUpdate(float pSecondsElapsed)
	{
		mSecondsElapsed += pSecondsElapsed;
		if(mSleepUntil > mSecondsElapsed)
		{
			return;
		}

		// A dead or frozen player issues no orders, but its clock still advances above.
		if(mPlayer.mKilled || !mPlayer.mAllowMove)
		{
			return;
		}
		
		int numEnemies = 0;
		for(int i = 0; i < mPlayers.length; i++)
		{
			if(isEnemy(i))
			{
				numEnemies++;
			}
		}
		// With no enemies left there is nothing to plan, and the strategy divisions by numEnemies
		// would be by zero.
		if(numEnemies <= 0)
		{
			return;
		}
		
		// The forecast is rebuilt from the live bombs on every acting update and cleared at the
		// end, so each tick plans on current bombs.
		mMap.initBombs(mBombs);
		
		// Example: a choice at 12.0 seconds sets the next for 17.0, so the strategy holds for at
		// least five seconds of game time.
		if(mUpdateStrategieTime <= mSecondsElapsed)
		{
			updateStrategy(numEnemies);
			mUpdateStrategieTime = mSecondsElapsed + 5.0f;
		}

		// Tactics are tried in array order and the first whose run returns true ends the tick, so
		// earlier tactics take precedence.
		final ITactic[] tactics = mCurrentStrategy.getTactics();
		for(int i = 0, l = tactics.length; i < l; i++)
		{
			if(tactics[i].run())
			{
				Log.i("RALRETIX", tactics[i].getClass().getName());
				break;
			}
		}
		
		// - DebugCode
		final BombData[] bd = mMap.getBombs();
		// Expects Map.getBombs to hold the bombs in the same index order as mBombs after
		// initBombs; a mismatch is only logged.
		for(int i = 0; i < mBombs.size(); i++)
		{
			final Bomb b = mBombs.get(i);
			final BombData bda = bd[i];
			if(b.mBlockX != bda.mBlockX || b.mBlockY != bda.mBlockY)
			{
				Log.i("RALRETIX", "BIG ERROR");
			}
		}

		// Must follow the tactics, since each acting update calls initBombs again.
		mMap.clearAndRecycleBombs();
	}

	/**
	 * Zeroing the clocks makes the next update act at once and choose a new strategy.
	 */
	@Override
	public void reset()
	{
		mSecondsElapsed = 0;
		mSleepUntil = 0.0f;
		mUpdateStrategieTime = 0.0f;
	}

	public final class Node extends AStarNode
	{
		public int x, y;

		public Node(final int pX, final int pY)
		{
			x = pX;
			y = pY;
		}

		@Override
		public float getCost(AStarNode node)
		{
			final Node n = (Node) node;
			float cost;

			// Stepping onto a powerup cell costs half a normal step, so among routes of equal
			// length the path search prefers ones through powerups.
			switch(mLvlMap[n.x][n.y])
			{
				case Level.BLOCK_POWERUP:
					cost = 0.5f;
					break;
				default:
					cost = 1.0f;
			}

			return cost;
		}

		@Override
		public float getEstimatedCost(AStarNode node)
		{
			final Node n = (Node) node;
			return Math.abs(x - n.x) + Math.abs(y - n.y);
		}

		/**
		 * Walls and breakable blocks are never passable; a bomb cell is passable only if the
		 * player can walk on bombs, and then falls through to the explosion test.
		 */
		private boolean isNeighbor(final int x, final int y, final float time)
		{
			if(mLevel.blockExists(x, y))
			{
				switch(mLvlMap[x][y])
				{
					case Level.BLOCK_BREAKABLE:
					case Level.BLOCK_UNBREAKABLE:
						return false;
					case Level.BLOCK_BOMB:
						if(!mPlayer.canWalkOnBombs)
						{
							return false;
						}
				}

				// A time of -1 asks for a time-free test that rejects any future explosion on the
				// cell.
				if(time == -1)
				{
					return !mMap.hasExplosionInFuture(x, y);
				}
				else
				{
					// Example: walk speed 0.3, reaction 0.2 and margin 0.5 give 1.3 seconds, so a
					// cell reached at 1.0 is rejected if an explosion falls between 1.0 and 2.3.
					final float dangerTime = mPlayer.mWalkSpeed * 2 + mReactionTime + (mDangerMarginEnabled ? mDangerMargin : 0);
					return !mMap.hasExplosionBetween(x, y, time, time + dangerTime);
				}
			}
			return false;
		}

		@Override
		public List<Node> getNeighbors(final float time)
		{
			// Neighbors are added in the order +x, -x, +y, -y.
			ArrayList<Node> r = _neighbors;
			_neighbors.clear();
			if(isNeighbor(x + 1, y, time))
			{
				r.add(mNodes[x + 1][y]);
			}
			if(isNeighbor(x - 1, y, time))
			{
				r.add(mNodes[x - 1][y]);
			}
			if(isNeighbor(x, y + 1, time))
			{
				r.add(mNodes[x][y + 1]);
			}
			if(isNeighbor(x, y - 1, time))
			{
				r.add(mNodes[x][y - 1]);
			}
			return r;
		}

		@Override
		public boolean equals(Object o)
		{
			if(o instanceof Node)
			{
				Node node = (Node) o;
				return x == node.x && y == node.y;
			}
			else
			{
				return super.equals(o);
			}
		}

	}

	protected class TacticDropBomb implements ITactic
	{
		public boolean run()
		{
			return tryDropBomb(true);
		}
	}

	protected class TacticEnsureSafety implements ITactic
	{
		public boolean run()
		{
			final int x = mPlayer.mBlockX;
			final int y = mPlayer.mBlockY;
			// Only acts when the current cell is about to explode.
			if(mMap.hasExplosionInFuture(x, y))
			{
				// we have to run
				final Node n = getEscapePath();
				if(n != null)
				{
					return dispatchMove(n.x, n.y, false);
				}
				else
				{
					// Retries with the smaller danger window when no escape exists with the
					// margin; the flag is restored at once so other planning keeps the margin.
					mDangerMarginEnabled = false;
					final Node mN = getEscapePath();
					mDangerMarginEnabled = true;
					if(mN != null)
					{
						return dispatchMove(mN.x, mN.y, false);
					}
				}
			}
			return false;
		}
	}

	protected class TacticLockEnemy implements ITactic
	{
		public boolean run()
		{
			// walks toward the single free field of an enemy that has only one way out
			final Player mPlayer = CpuPlayer.this.mPlayer;
			final int x = mPlayer.mBlockX;
			final int y = mPlayer.mBlockY;
			
			final Player[] mPlayers = CpuPlayer.this.mPlayers;
			for(int i = mPlayers.length - 1; i >= 0; i--)
			{
				final Player p = mPlayers[i];
				if(isEnemy(i))
				{
					// An enemy with exactly one walkable neighbor is trapped if that cell is
					// blocked or bombed.
					final int pw = calculatePossibleWalks(p);
					if(pw == 1)
					{
						final int wx = mPossibleWalks[0];
						final int wy = mPossibleWalks[1];
						
						// Standing on the enemy's only exit means a bomb here leaves it no free
						// cell.
						if(x == wx && y == wy)
						{
							// MUST SET BOMB HERE!
							return tryDropBomb(false);
						}

						// mPossibleWalks is read before this search, since the next
						// calculatePossibleWalks call would overwrite it.
						final Node n = PathFinder.findNextStep(mPlayer.mWalkSpeed + mReactionTime, mNodes[x][y], mNodes[wx][wy]);
						
						if(n != null)
						{
							if(dispatchMove(n.x, n.y, true))
							{
								return true;
							}
						}
					}
				}
			}
			return false;
		}
	}

	protected class TacticPickPowerup implements ITactic
	{
		public boolean run()
		{
			if(mPowerups.size() > 0)
			{
				// Seeks the nearest cell that _pickchecker accepts; does nothing if there are no
				// powerups at all.
				final Node n = PathFinder.findNextStep(mPlayer.mWalkSpeed + mReactionTime, mNodes[mPlayer.mBlockX][mPlayer.mBlockY], _pickchecker);
				if(n != null)
				{
					return dispatchMove(n.x, n.y, true);
				}
			}
			return false;
		}
	}

	protected PathFinder.NodeChecker _pickchecker = new PathFinder.NodeChecker()
	{
		@Override
		public boolean check(Node node)
		{
			// A cell qualifies only when the level marks it as a powerup and a Powerup object sits
			// on it.
			if(mLvlMap[node.x][node.y] == Level.BLOCK_POWERUP)
			{
				final ArrayList<Powerup> powerups = mPowerups;
				for(int i = powerups.size() - 1; i >= 0; i--)
				{
					final Powerup powerup = powerups.get(i);
					if(powerup.mBlockX == node.x && powerup.mBlockY == node.y)
					{
						// Powerup ids from POWERUP_BAD_OFFSET up to but not including
						// POWERUP_COUNT are refused.
						return powerup.mPowerup < BombermanActivity.POWERUP_BAD_OFFSET || powerup.mPowerup >= BombermanActivity.POWERUP_COUNT;
					}
				}
			}
			return false;
		}
	};

	protected PathFinder.NodeChecker _attackChecker = new PathFinder.NodeChecker()
	{
		public boolean check(Node node)
		{
			// Accepts cells where a bomb would hit something and an escape currently exists.
			final int hitCount = testHitCount(node.x, node.y, false);
			return hitCount > 0 && canEscape();
		}
	};

	protected class TacticPosAttack implements ITactic
	{
		public boolean run()
		{
			final int x = mPlayer.mBlockX;
			final int y = mPlayer.mBlockY;
			
			final Node n = PathFinder.findNextStep(mPlayer.mWalkSpeed + mReactionTime, mNodes[x][y], _attackChecker);
			if(n != null)
			{
				// A next step equal to the current cell means this cell already passed the
				// checker.
				if(n.x == x && n.y == y)
				{
					// MUST SET BOMB
					return tryDropBomb(false);
				}
				else
				{
					return dispatchMove(n.x, n.y, true);
				}
			}

			return false;
		}
	}

	protected class TacticRandomMove implements ITactic
	{
		public boolean run()
		{
			final int numPossible = calculatePossibleWalks(mPlayer);
			if(numPossible > 0)
			{
				// Scaled by two because mPossibleWalks holds pairs; e.g. three walks give an index
				// of 0, 2 or 4.
				final int i = mRandom.nextInt(numPossible) * 2;
				return dispatchMove(mPossibleWalks[i], mPossibleWalks[i + 1], true);
			}
			return false;
		}
	}

	private static class NodeAndHitCount implements Comparable<NodeAndHitCount>
	{
		public Node n;
		public int hitCount;

		@Override
		public int compareTo(NodeAndHitCount another)
		{
			// Orders by hit count ascending, so after sorting the last entries hit the most.
			return hitCount > another.hitCount ? 1 : hitCount < another.hitCount ? -1 : 0;
		}
	}

	/**
	 * Candidates collected by _createPowerupsChecker; entries are recycled to mNodeAndHitPool at
	 * the start of each TacticCreatePowerups run.
	 */
	protected JArrayList<NodeAndHitCount> mBest = new JArrayList<NodeAndHitCount>();
	protected final PathFinder.NodeChecker _createPowerupsChecker = new PathFinder.NodeChecker()
	{
		public boolean check(Node node)
		{
			// Records every tested cell where a bomb would hit something, with its hit count.
			final int hitCount = testHitCount(node.x, node.y, false);
			if(hitCount > 0)
			{
				NodeAndHitCount n = mNodeAndHitPool.obtain();
				n.n = node;
				n.hitCount = hitCount;
				mBest.add(n);
			}
			// Returns false for every node, so it only records candidates and never marks a goal.
			return false;
		}
	};

	/**
	 * Static pool, so NodeAndHitCount objects are shared across all CpuPlayer instances.
	 */
	protected final static FastPool<NodeAndHitCount> mNodeAndHitPool = new FastPool<NodeAndHitCount>(50, 25)
	{
		@Override
		protected NodeAndHitCount newInstance()
		{
			return new NodeAndHitCount();
		}
	};

	protected class TacticCreatePowerups implements ITactic
	{
		public boolean run()
		{
			int x = mPlayer.mBlockX;
			int y = mPlayer.mBlockY;
			
			for(int i = mBest.size - 1; i >= 0; i--)
			{
				mNodeAndHitPool.recycle(mBest.get(i));
			}
			mBest.clear();
			PathFinder.testPossibleWalks(mNodes[x][y], _createPowerupsChecker);
			// Candidates are then walked from the highest hit count down.
			Collections.sort(mBest);

			int bestCost = Integer.MAX_VALUE;
			Node best = null;

			for(int i = mBest.size - 1; i >= 0; i--)
			{
				final Node n = mBest.get(i).n;

				// fills the path parents used to count the steps below
				PathFinder.findNextStep(mPlayer.mWalkSpeed + mReactionTime, mNodes[x][y], mNodes[n.x][n.y]);

				int cost = 0;
				// Counts parent links from the candidate back to the start, i.e. the number of
				// steps found by the search above.
				for(Node testN = n; testN.pathParent != null; testN = testN.pathParent)
				{
					cost++;
				}
				// Strictly less keeps the earlier, higher-hitting candidate on equal step counts;
				// e.g. hits 2 at 3 steps, then 1 at 3 steps, then 1 at 1 step ends with the 1-step
				// cell.
				if(cost < bestCost)
				{
					// A candidate is kept only if, with a bomb placed on it, an escape exists from
					// it.
					BombData mBd = Map.sBombPool.obtain().set(n.x, n.y, mPlayer, false);
					mMap.addBomb(mBd);
					if(canEscape(n.x, n.y, 0))
					{
						bestCost = cost;
						best = n;
					}
					mMap.removeBomb(mBd);
					Map.sBombPool.recycle(mBd);
				}
			}
			
			if(best != null)
			{
				int nx = best.x;
				int ny = best.y;
				
				// Already on the chosen cell, so the bomb can be dropped now.
				if(x == nx && y == ny)
				{
					return tryDropBomb(false);
				}
				else
				{
					final Node n = PathFinder.findNextStep(mPlayer.mWalkSpeed + mReactionTime, mNodes[x][y], mNodes[nx][ny]);
					if(n != null)
					{
						return dispatchMove(n.x, n.y, true);
					}
				}
			}

			return false;
		}
	}

	protected class StrategyDefensive implements IStrategy
	{
		private ITactic[] mTactics =
		{ new TacticPickPowerup(), new TacticCreatePowerups(), new TacticEnsureSafety(), };
		
		@Override
		public float getEfficiency(int numEnemies, int numReachableEnemies)
		{
			// Example: two enemies with one reachable gives 0.5 here and 0.5 for attack, and the
			// tie goes to this strategy since it comes first.
			return 1.0f-((float) numReachableEnemies/numEnemies);
		}

		@Override
		public ITactic[] getTactics()
		{
			return mTactics;
		}
	}
	protected class StrategyAttack implements IStrategy
	{
		/**
		 * TacticEnsureSafety comes last in both strategies, so it only runs when the offensive
		 * tactics take no action.
		 */
		private ITactic[] mTactics =
		{ new TacticLockEnemy(), new TacticPosAttack(), new TacticEnsureSafety(), };
		
		@Override
		public float getEfficiency(int numEnemies, int numReachableEnemies)
		{
			return (float) numReachableEnemies/numEnemies;
		}

		@Override
		public ITactic[] getTactics()
		{
			return mTactics;
		}
	}
}
