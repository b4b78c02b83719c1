/*
 * Robolectric tests that play BombermanActivity games end to end and also exercise ParralelLoop's
 * worker handling. `start` configures one human against one CPU in GameManager, stores the
 * controls choice, lets startGame fire from a throwaway activity and launches the captured intent.
 * Input comes as key, trackball, scaled touch and sensor events, and game time advances by idling
 * the main looper. By the assertions, block 0 is empty, 1 wood, 2 stone, 3 a bomb and 4 a
 * power-up. Statics that tests replace are put back in tearDown, and the GameManager singleton is
 * reset before each test.
 */
package com.ralretix.bomberman.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;
import com.ralretix.parralel.ParralelLoop;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL11Ext;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.MultiSprite;
import org.anddev.andengine.entity.sprite.SpriteData;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class BombermanActivityTest {
	/**
	 * Keeps the activity's own Random so tests that swap in a fixed one can be undone.
	 */
	private static final Random RANDOM = BombermanActivity.mRandom;
	private GameManager mGM;
	private ActivityController<BombermanActivity> mController;
	private BombermanActivity mA;

	@Before
	public void setUp() {
		mGM = GameManager.getInstance();
		// The singleton keeps its state across tests, so each one starts from a reset manager.
		mGM.reset();
	}

	@After
	public void tearDown() {
		BombermanActivity.POWERUP_DEBUG = -1;
		BombermanActivity.mRandom = RANDOM;
		GLHelper.EXTENSIONS_DRAWTEXTURE = false;
	}

	private static Level level(String pName) {
		// Clones the loaded level so that open() and walled() edit a copy, not the instance
		// LevelsManager returned.
		return LevelsManager.getInstance(RuntimeEnvironment.getApplication()).loadLevel(pName, LevelsManager.SOURCE_EMBEDDED).clone();
	}

	/** Arena without wood. */
	private static Level open() {
		Level level = level("Arena");
		for (int x = 0; x < level.w; x++) {
			for (int y = 0; y < level.h; y++) {
				if (level.getBlock(x, y) == 1) {
					level.setBlock(x, y, 0);
				}
			}
		}
		return level;
	}

	/** Arena of stone but for the given blocks: x, y, value. */
	private static Level walled(int... pXYV) {
		Level level = level("Arena");
		for (int x = 0; x < level.w; x++) {
			for (int y = 0; y < level.h; y++) {
				// Every cell, border included, becomes stone first. The triples then punch holes;
				// walled(1, 1, P1, 2, 1, P2) leaves just two neighbouring cells with a player
				// each.
				level.setBlock(x, y, 2);
			}
		}
		for (int i = 0; i < pXYV.length; i += 3) {
			level.setBlock(pXYV[i], pXYV[i + 1], pXYV[i + 2]);
		}
		return level;
	}

	/** Sets a game up as the game setup does and starts the activity that GameManager fires. */
	private void start(Level pLevel, int pControls, int pLives, int pDuration) {
		// By the tests, 0 means on-screen controls, 1 keys and trackball, and 2 the accelerometer.
		// The value is committed before the activity starts, so its onCreate sees it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("controls", pControls).commit();
		mGM.mode = 3;
		mGM.numPlayers = 1;
		mGM.player.avatar = 0;
		mGM.player.bomb = 0;
		mGM.config.level = pLevel;
		mGM.config.cpuCount = 1;
		mGM.config.cpuReactionTime = CONFIG.CPU_REACTION_TIME[0];
		mGM.config.cpuDangerMargin = CONFIG.CPU_DANGER_MARGIN[0];
		mGM.config.numLives = pLives;
		mGM.config.gameDuration = pDuration;
		// A plain activity stands in as the caller. Its shadow captures the intent startGame
		// sends, and launch builds the game from that intent.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		mGM.startGame(from);
		launch(shadowOf(from).getNextStartedActivity());
	}

	private void launch(Intent pIntent) {
		// Fails early if GameManager started anything other than BombermanActivity.
		assertEquals(BombermanActivity.class.getName(), pIntent.getComponent().getClassName());
		mController = Robolectric.buildActivity(BombermanActivity.class, pIntent).setup();
		mA = mController.get();
	}

	private void idle(long pMillis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
	}

	private void key(int pCode) {
		mA.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, pCode));
		// 500 ms is enough for one key press to finish a one-block step, as the position checks
		// right after each key assume.
		idle(500);
	}

	/** A touch on the render view at a point of the HUD camera. */
	private void touch(int pAction, float pX, float pY) {
		View view = mA.getRenderSurfaceView();
		// Maps HUD camera units to view pixels; an 800 px view over a 400-unit camera doubles each
		// coordinate. While the view has no size yet, the factor is 1 and coordinates pass through
		// as they are.
		float sx = view.getWidth() > 0 ? view.getWidth() / mA.mHUDCam.getWidth() : 1;
		float sy = view.getHeight() > 0 ? view.getHeight() / mA.mHUDCam.getHeight() : 1;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, pAction, pX * sx, pY * sy, 0));
	}

	private void tap(float pX, float pY) {
		touch(MotionEvent.ACTION_DOWN, pX, pY);
		touch(MotionEvent.ACTION_UP, pX, pY);
		idle(50);
	}

	/** Holds the on-screen control's base (150 px at the bottom left) towards 0 right, 1 down, 2 left, 3 up. */
	private void hold(int pDirection, long pMillis) {
		// The base's centre is (75, height - 75), and the touch lands 60 px from it. For direction
		// 2 (left) that is x = 15, y = height - 75.
		float x = 75 + new int[] {60, 0, -60, 0}[pDirection], y = mA.mDisplayHeight - 75 + new int[] {0, 60, 0, -60}[pDirection];
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(pMillis);
		touch(MotionEvent.ACTION_UP, x, y);
		// The extra idle after release lets the player finish stepping into the block it was
		// heading for.
		idle(400);
	}

	/** Taps the action button at a place from the bottom right (0 first). */
	private void tapButton(int pIndex) {
		// Buttons are stacked 64 px apart upward, centred 30 px from the right and bottom edges;
		// index 1 is tapped at y = height - 94.
		tap(mA.mDisplayWidth - 30, mA.mDisplayHeight - 64 * pIndex - 30);
	}

	private void clickMenu(int pID) {
		// Every top-layer entity is cast to IMenuItem, and every item with the ID gets a tap.
		for (int i = 0; i < mA.mMenuScene.getTopLayer().getEntityCount(); i++) {
			IMenuItem item = (IMenuItem) mA.mMenuScene.getTopLayer().getEntity(i);
			if (item.getID() == pID) {
				tap(item.getX() + item.getWidth() / 2, item.getY() + item.getHeight() / 2);
			}
		}
	}

	private static void assertAt(Player pPlayer, int pX, int pY) {
		// Compares as one "x,y" string so a failure shows both coordinates.
		assertEquals(pX + "," + pY, pPlayer.mBlockX + "," + pPlayer.mBlockY);
	}

	private String hudTimer() {
		for (int i = 0; i < mA.mHUDLayer.getEntityCount(); i++) {
			IEntity e = mA.mHUDLayer.getEntity(i);
			if (e instanceof TimerText) {
				return ((TimerText) e).getText();
			}
		}
		// Null when no TimerText exists, as with a game duration of -1.
		return null;
	}

	private static String dialogTitle() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void dpadAndTrackballMoveAndDropABombThatBreaksWoodAndStopsAtStone() {
		// Classic is 15 wide, with the human at 1,1 and the CPU at 13,1. Stone above stops the
		// first up key, and wood at 3,1 stops the second right key.
		start(level("Classic"), 1, 3, 60);
		assertEquals(15, mA.mLevel.w);
		assertAt(mA.mPlayer, 1, 1);
		assertAt(mA.mPlayers[1], 13, 1);
		assertEquals(3, mA.mLives.size());
		assertEquals("01:00", hudTimer());
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertAt(mA.mPlayer, 1, 1);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertAt(mA.mPlayer, 2, 1);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertAt(mA.mPlayer, 2, 1);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, mA.mPlayer.mActiveBombs);
		assertEquals(3, mA.mLevel.getBlock(2, 1));
		// A trackball move of -1 in x walks left to 1,1. The bomb now left at 2,1 then blocks the
		// right key that follows.
		mA.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -1, 0, 0));
		idle(500);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertAt(mA.mPlayer, 1, 1);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertAt(mA.mPlayer, 1, 2);
		idle(1000);
		// About 1.1 s after the drop the wood still stands; by about 1.7 s the bomb has gone off.
		// The blast breaks the first wood at 3,1 and stops there, so the wood at 4,1 and the stone
		// around survive.
		assertEquals(1, mA.mLevel.getBlock(3, 1));
		idle(600);
		assertEquals(0, mA.mPlayer.mActiveBombs);
		assertTrue(mA.mLevel.getBlock(3, 1) == 0 || mA.mLevel.getBlock(3, 1) == 4);
		assertEquals(1, mA.mLevel.getBlock(4, 1));
		assertEquals(2, mA.mLevel.getBlock(2, 0));
		assertEquals(2, mA.mLevel.getBlock(2, 2));
		assertEquals(3, mA.mPlayer.mLives);
		// About 5.1 s of looper time have passed since the start: six keys at 500 ms, the
		// trackball's 500 and the 1600 idled at the end.
		assertEquals("00:55", hudTimer());
	}

	@Test
	public void onScreenControlAndButtonsDropChainedBombsAndPickPowerups() {
		// every broken wood gives a power-up
		BombermanActivity.mRandom = new Random() {
			@Override
			public float nextFloat() {
				return 0f;
			}
		};
		// Forces every drop to be the extra-bomb power-up until it is switched to the nuke below.
		BombermanActivity.POWERUP_DEBUG = BombermanActivity.POWERUP_BOMB_EXTRA;
		start(level("Arena"), 0, 3, -1);
		assertEquals(null, hudTimer());
		hold(0, 600);
		assertAt(mA.mPlayer, 2, 1);
		tapButton(0);
		assertEquals(3, mA.mLevel.getBlock(2, 1));
		hold(2, 500);
		hold(1, 500);
		assertAt(mA.mPlayer, 1, 2);
		idle(1500);
		assertEquals(4, mA.mLevel.getBlock(3, 1));
		assertEquals(2, mA.mLevel.getBlock(2, 2));
		hold(3, 500);
		hold(0, 900);
		assertAt(mA.mPlayer, 3, 1);
		// Picking up the power-up at 3,1 raises maxBombs from 1 to 2 and removes it from
		// mPowerups.
		assertEquals(2, mA.mPlayer.maxBombs);
		assertEquals(0, mA.mPowerups.size());
		// the second bomb goes off with the first
		BombermanActivity.POWERUP_DEBUG = BombermanActivity.POWERUP_NUKE;
		tapButton(0);
		hold(2, 100);
		tapButton(0);
		assertEquals(2, mA.mPlayer.mActiveBombs);
		hold(2, 500);
		hold(1, 500);
		assertAt(mA.mPlayer, 1, 2);
		idle(1000);
		assertEquals(0, mA.mPlayer.mActiveBombs);
		// The second bomb's blast left a nuke power-up at 3,2.
		assertEquals(4, mA.mLevel.getBlock(3, 2));
		hold(3, 500);
		hold(0, 600);
		hold(1, 200);
		assertAt(mA.mPlayer, 3, 2);
		// Picking up the nuke adds an on-demand count in slot 1 and a matching action button,
		// which tapButton(1) then presses.
		assertEquals(1, mA.mOnDemandCounts[1]);
		assertTrue(mA.mActionBtnManager.containsBtn(ActionBtnManager.ID_ON_DEMAND_POWERUP + 1));
		tapButton(1);
		assertTrue(mA.mBombs.get(mA.mBombs.size() - 1).isNuke);
		idle(3100);
		// The nuke clears 2,2, which held stone earlier in this test, but leaves 2,0. The player,
		// still at 3,2, loses one life and one HUD life icon.
		assertEquals(0, mA.mLevel.getBlock(2, 2));
		assertEquals(0, mA.mLevel.getBlock(4, 2));
		assertEquals(2, mA.mLevel.getBlock(2, 0));
		assertEquals(2, mA.mPlayer.mLives);
		assertEquals(2, mA.mLives.size());
	}

	@Test
	public void accelerometerMovesThePlayer() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor must be registered before start so that the activity finds an accelerometer
		// when it sets up.
		shadowOf(sm).addSensor(sensor);
		start(level("Classic"), 2, 3, -1);
		// Traced from 1,1: {0, 5} moves right to 2,1. {5, 0} then fails against the stone at 2,2,
		// {0, -5} moves back left, and {5, 0} moves down to 1,2. So the first value steers down
		// and the second right.
		float[][] tilts = {{0, 5, 9}, {5, 0, 9}, {0, -5, 9}, {5, 0, 9}};
		String[] at = {"2,1", "2,1", "1,1", "1,2"};
		for (int i = 0; i < tilts.length; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(tilts[i]).setTimestamp(i).build());
			idle(500);
			assertEquals(at[i], mA.mPlayer.mBlockX + "," + mA.mPlayer.mBlockY);
		}
	}

	@Test
	public void cpuWalksTheShortestWayToAttackAndLeavesItsBlast() {
		start(open(), 1, 3, -1);
		Player cpu = mA.mPlayers[1];
		assertAt(cpu, 9, 1);
		StringBuilder path = new StringBuilder();
		// Steps in 16 ms frames until the CPU holds a bomb, recording each block it enters. The
		// 1000-frame cap keeps a stuck CPU from looping forever.
		for (int i = 0; i < 1000 && cpu.mActiveBombs == 0; i++) {
			int x = cpu.mBlockX, y = cpu.mBlockY;
			idle(16);
			if (cpu.mBlockX != x || cpu.mBlockY != y) {
				path.append(" " + cpu.mBlockX + "," + cpu.mBlockY);
			}
		}
		// seven steps to the block next to the player, the bomb there, and a step out of its blast
		assertEquals(" 8,1 7,1 6,1 5,1 4,1 3,1 2,1 3,1", path.toString());
		assertEquals(3, mA.mLevel.getBlock(2, 1));
		// Waits for the bomb to go off. The CPU, one block away at 3,1, keeps its lives, and the
		// human beside the bomb at 1,1 loses one.
		for (int i = 0; i < 1000 && cpu.mActiveBombs > 0; i++) {
			idle(16);
		}
		assertEquals(3, cpu.mLives);
		assertEquals(2, mA.mPlayer.mLives);
	}

	@Test
	public void losingTheLastLifeEndsInGameOverAndPlayAgainStartsANewRound() {
		// the same power-ups every run, so the CPU's round ends the same way
		BombermanActivity.mRandom = new Random(1);
		start(level("Classic"), 1, 1, -1);
		// With one life each, the bomb dropped on the player's own block at 1,1 kills it within 3
		// s.
		idle(5500);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		idle(3000);
		assertTrue(mA.mPlayer.mKilled);
		assertEquals(0, mA.mLives.size());
		assertEquals("Game Over!", dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(mA.isFinishing());
		Intent again = shadowOf(mA).getNextStartedActivity();
		// The finished activity is torn down before the replay is launched from the intent it
		// started.
		mController.pause().stop().destroy();
		launch(again);
		// The replay carries a play-again count of 1. Positions, lives and the CPU's movement
		// start over.
		assertEquals(1, mA.getIntent().getIntExtra(BombermanActivity.EXTRA_PLAY_AGAIN_COUNT, 0));
		assertAt(mA.mPlayer, 1, 1);
		assertEquals(1, mA.mLives.size());
		assertAt(mA.mPlayers[1], 13, 1);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertAt(mA.mPlayer, 2, 1);
		idle(1500);
		assertTrue(mA.mPlayers[1].mBlockX != 13 || mA.mPlayers[1].mBlockY != 1);
	}

	@Test
	public void bothOutAtOnceIsADraw() {
		// Both players stand next to each other in a walled two-cell room with one life each, so
		// one bomb kills both in the same blast.
		start(walled(1, 1, Level.MAP_PLAYER_1, 2, 1, Level.MAP_PLAYER_2), 1, 1, -1);
		idle(5500);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		idle(3000);
		assertTrue(mA.mPlayer.mKilled && mA.mPlayers[1].mKilled);
		assertEquals("It's a draw", dialogTitle());
	}

	@Test
	public void timerRunOutFillsStoneInASpiralUntilOneIsLeft() {
		// The players stand the other way round, with the CPU at 1,1, and the game lasts 2 s.
		start(walled(1, 1, Level.MAP_PLAYER_2, 2, 1, Level.MAP_PLAYER_1), 1, 3, 2);
		idle(2500);
		// At 2.5 s the CPU's block is still open. By 3.5 s stone has filled it and the CPU is
		// dead.
		assertEquals(0, mA.mLevel.getBlock(1, 1));
		idle(1000);
		assertEquals(2, mA.mLevel.getBlock(1, 1));
		assertTrue(mA.mPlayers[1].mKilled);
		assertEquals("You are the winner!", dialogTitle());
		// Five more seconds later the human's block 2,1 is still empty and the human is alive. The
		// fill stops once one player is left, and the winner dialog stays.
		idle(5000);
		assertFalse(mA.mPlayer.mKilled);
		assertEquals(0, mA.mLevel.getBlock(2, 1));
		assertEquals("You are the winner!", dialogTitle());
	}

	@Test
	public void menuKeyPausesWithContinueResetAndQuit() {
		start(level("Arena"), 1, 3, 60);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(mA.mScene.getPaused());
		String timer = hudTimer();
		idle(4000);
		// While paused the bomb at 2,1 does not go off and the timer text is unchanged after 4 s.
		assertEquals(3, mA.mLevel.getBlock(2, 1));
		assertEquals(timer, hudTimer());
		clickMenu(BombermanActivity.MENU_CONTINUE);
		assertFalse(mA.mScene.getPaused());
		idle(3000);
		assertEquals(0, mA.mLevel.getBlock(2, 1));
		key(KeyEvent.KEYCODE_MENU);
		clickMenu(BombermanActivity.MENU_RESET);
		assertTrue(mA.isFinishing());
		assertEquals(BombermanActivity.class.getName(), shadowOf(mA).getNextStartedActivity().getComponent().getClassName());
		mController.pause().stop().destroy();
		// The reset intent is not launched. The singleton is cleared so the second game starts
		// from a fresh configuration.
		mGM.reset();
		start(level("Classic"), 0, 3, -1);
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(mA.mScene.getPaused());
		clickMenu(BombermanActivity.MENU_QUIT);
		assertTrue(mA.isFinishing());
	}

	@Test
	public void cpuPlaysOnRightAfterAReset() {
		start(open(), 1, 3, -1);
		Player cpu = mA.mPlayers[1];
		// Lets the CPU walk until x drops to 7 or below, then resets its AI in mid-walk. 700 ms
		// later it must have stepped on to 6,1.
		for (int i = 0; i < 1000 && cpu.mBlockX > 7; i++) {
			idle(16);
		}
		mGM.cpuPlayers.get(0).reset();
		idle(700);
		assertAt(cpu, 6, 1);
	}

	@Test
	public void aKickedBombStopsAtTheStoneInALongFrame() {
		// Player 1 at 1,1, two open cells at 2,1 and 3,1, stone from 4,1 on, and the CPU far off
		// at 5,5.
		start(walled(1, 1, Level.MAP_PLAYER_1, 2, 1, 0, 3, 1, 0, 5, 5, Level.MAP_PLAYER_2), 1, 3, -1);
		mA.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		idle(50);
		Bomb bomb = mA.mBombs.get(0);
		bomb.kick(1, 0, mA);
		// a frame five kick steps long
		bomb.onUpdate(1f);
		assertEquals(3, bomb.mBlockX);
		assertEquals(3, mA.mLevel.getBlock(3, 1));
		assertEquals(2, mA.mLevel.getBlock(4, 1));
	}

	@Test
	public void aRunnablePostedWhileTheUpdateThreadEndsItsListIsKept() throws Exception {
		start(level("Classic"), 1, 3, -1);
		// paused, the CPU posts nothing: the runnable below is the list's last
		key(KeyEvent.KEYCODE_MENU);
		final boolean[] armed = {false}, ran = {false};
		final CountDownLatch post = new CountDownLatch(1);
		// The poster thread posts only after the latch opens, and the loop below waits until it is
		// parked on that latch.
		final Thread poster = new Thread(() -> {
			await(post);
			mA.postOnUpdateThread(() -> ran[0] = true);
		});
		poster.start();
		while (poster.getState() != Thread.State.WAITING) {
			Thread.yield();
		}
		// the other thread posts right after the last check of the list's size
		mA.mUpdateRunnables = new ArrayList<Runnable>() {
			public int size() {
				int size = super.size();
				if (armed[0]) {
					armed[0] = false;
					post.countDown();
					while (!blockedOn(poster, this) && poster.isAlive()) {
						Thread.yield();
					}
				}
				return size;
			}
		};
		// The armed flag is set from inside the update thread's drain, so the next size() call
		// made by that same drain fires the trap.
		mA.postOnUpdateThread(() -> armed[0] = true);
		idle(20);
		poster.join();
		// A second idle gives the update thread a pass that must still run the late runnable.
		idle(20);
		assertTrue(ran[0]);
	}

	@Test
	public void multiSpriteDrawsAtTheScrolledCameraOnALargerSurface() {
		final float[] at = new float[2];
		// Stands in for the GL extension and records the first two float arguments of the draw
		// call: the screen x and y.
		BaseSprite.sGl11Ext = (GL11Ext) Proxy.newProxyInstance(GL11Ext.class.getClassLoader(), new Class<?>[] {GL11Ext.class}, (proxy, method, args) -> {
			at[0] = (Float) args[0];
			at[1] = (Float) args[1];
			return null;
		});
		GLHelper.EXTENSIONS_DRAWTEXTURE = true;
		BaseSprite.sWidth = 400;
		BaseSprite.sHeight = 200;
		MultiSprite sprite = new MultiSprite(0, 0, 10, 10, new TextureRegion(new Texture(64, 64, null), 0, 0, 10, 10), 1, true);
		sprite.add(SpriteData.obtain(150, 50));
		sprite.onDraw(null, new Camera(100, 20, 200, 100));
		// twice the camera's size: 50 px right of its left edge, 30 px below its top, 20 px high
		assertEquals(100f, at[0], 0);
		// The surface is 400x200 and the camera 200x100, so the scale is 2. The sprite data at
		// 150,50 sits 50 right of the camera's left edge at 100, giving x = 100. It sits 30 below
		// the camera's top at 20, giving 60, and it is 20 high after scaling. Counted from the
		// bottom, y = 200 - 20 - 60 = 120.
		assertEquals(200 - 20 - 60f, at[1], 0);
	}

	private static boolean blockedOn(Thread pThread, Object pLock) {
		ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(pThread.getId());
		// Asks the thread MXBean whether the thread is BLOCKED on the monitor whose identity hash
		// equals the given object's.
		return info != null && info.getThreadState() == Thread.State.BLOCKED && info.getLockInfo().getIdentityHashCode() == System.identityHashCode(pLock);
	}

	private static void await(CountDownLatch pLatch) {
		try {
			pLatch.await();
		} catch (InterruptedException e) {
			// Rethrows as unchecked so lambdas and iterators can call it.
			throw new RuntimeException(e);
		}
	}

	@Test(timeout = 30000)
	public void parallelLoopKeepsALoopQueuedUnderOneThatAllWorkersFindFinished() throws Exception {
		// One body per available processor keeps every worker busy until go opens.
		final int n = Runtime.getRuntime().availableProcessors();
		final CountDownLatch busy = new CountDownLatch(n), go = new CountDownLatch(1), ran = new CountDownLatch(1);
		// Vector because workers add themselves from separate threads.
		final List<Thread> workers = new Vector<Thread>();
		// keeps every worker in a body until the two loops below are queued
		ParralelLoop.loopASync(Collections.nCopies(n, 0).iterator(), e -> {
			workers.add(Thread.currentThread());
			busy.countDown();
			await(go);
		});
		busy.await();
		// Queued while all workers are busy. The test passes only if this body runs after go
		// opens.
		ParralelLoop.loopASync(Arrays.asList(1).iterator(), e -> ran.countDown());
		// a finished loop that tells its end only once every other worker waits for it
		ParralelLoop.loopASync(new Iterator<Integer>() {
			boolean mAllThere;

			public boolean hasNext() {
				for (Thread worker : workers) {
					// The first caller spins until every other worker is blocked on this
					// iterator's monitor. mAllThere then lets later callers return at once.
					while (!mAllThere && worker != Thread.currentThread() && !blockedOn(worker, this)) {
						Thread.yield();
					}
				}
				mAllThere = true;
				return false;
			}

			public Integer next() {
				return null;
			}
		}, null);
		go.countDown();
		// The ten-second wait fails the test rather than hanging if the queued loop was dropped;
		// the test timeout backs it up.
		assertTrue(ran.await(10, TimeUnit.SECONDS));
	}

	@Test(timeout = 30000)
	public void parallelLoopSyncWaitsForTheBodiesStillRunning() throws Exception {
		final CountDownLatch ranOut = new CountDownLatch(1);
		final Iterator<Integer> one = Arrays.asList(1).iterator();
		final Thread[] caller = new Thread[1];
		final boolean[] waited = {false};
		// The wrapped iterator opens ranOut only when a hasNext call finds the single element used
		// up.
		caller[0] = new Thread(() -> ParralelLoop.loopSync(new Iterator<Integer>() {
			public boolean hasNext() {
				if (!one.hasNext()) {
					ranOut.countDown();
				}
				return one.hasNext();
			}

			public Integer next() {
				return one.next();
			}
		}, e -> {
			// another worker has found the end while this body runs: the caller must still wait
			await(ranOut);
			try {
				caller[0].join(500);
			} catch (InterruptedException x) {
				throw new RuntimeException(x);
			}
			// The body runs until the end of the iterator has been found, then gives the caller
			// 500 ms. If loopSync had already returned, the caller thread would be dead and waited
			// would be false.
			waited[0] = caller[0].isAlive();
		}));
		caller[0].start();
		caller[0].join();
		assertTrue(waited[0]);
	}
}
