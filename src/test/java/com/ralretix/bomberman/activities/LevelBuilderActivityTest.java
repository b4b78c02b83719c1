/*
 * Exercises the level builder end to end. The builder is started the way the main menu starts it,
 * its setup dialog is filled in, blocks are edited by simulated touches and the level is saved
 * through the options menu. The first test then loads the saved level through LevelsManager,
 * compares every block and plays it in a single-player game. The second test covers the dialog's
 * cancel button and the name checks on save. setUp clears the LevelsManager singleton so each
 * test's application gets its own manager.
 */
package com.ralretix.bomberman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.R;
import com.ralretix.bomberman.game.BombermanActivity;
import com.ralretix.bomberman.game.GameManager;
import com.ralretix.bomberman.game.Player;
import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;
import com.ralretix.bomberman.level.StandardLevelBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelBuilderActivityTest {
	private LevelsManager mLM;

	@Before
	public void setUp() throws Exception {
		// the singleton keeps the sources (and their caches) of an earlier test's application
		Field f = LevelsManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		// With the static field set to null, the next getInstance call builds a new manager for
		// this test's application.
		f.set(null, null);
		mLM = LevelsManager.getInstance(RuntimeEnvironment.getApplication());
		GameManager.getInstance().reset();
	}

	private LevelBuilderActivity startBuilder() {
		// as MainActivity's level builder button starts it
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.buildLevelBtn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The activity is built from the captured intent, and the short idle runs pending
		// main-looper tasks before the setup dialog is read.
		LevelBuilderActivity activity = Robolectric.buildActivity(LevelBuilderActivity.class, intent).setup().get();
		idle(100);
		return activity;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Fills the latest alert dialog, which is the builder's setup dialog. size is a spinner
	 * position (0 gave 11x9 and 1 gave 15x11 in these tests). The LevelsManager source constant is
	 * used directly as the source spinner's position, and the positive button applies the choices.
	 */
	private static void setup(int size, String name, int source) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((Spinner) dialog.findViewById(R.id.levelSizeSpinner)).setSelection(size);
		((EditText) dialog.findViewById(R.id.nameET)).setText(name);
		((Spinner) dialog.findViewById(R.id.sourceSpinner)).setSelection(source);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	/**
	 * Maps block (x, y) to the centre of that block in screenshot pixels, e.g. x=3 on an 11-wide
	 * level with a bitmap of width W gives 3.5*W/11. The image view's matrix then turns that into
	 * view coordinates, so the touch lands on the block however the image is scaled.
	 */
	private static void tap(LevelBuilderActivity activity, int x, int y) {
		Level lvl = activity.mLevel;
		Bitmap bmd = lvl.updateScreenshot();
		float[] p = { (x + 0.5f) * bmd.getWidth() / lvl.w, (y + 0.5f) * bmd.getHeight() / lvl.h };
		activity.mLevelIV.getImageMatrix().mapPoints(p);
		activity.mLevelIV.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		idle(50);
	}

	/**
	 * Saving goes through the options menu: the first item must be Save, and selecting it runs the
	 * builder's own save path, including its name checks.
	 */
	private static void save(LevelBuilderActivity activity) {
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Save", menu.getItem(0).getTitle().toString());
		activity.onOptionsItemSelected(menu.getItem(0));
		idle(100);
	}

	private static ArrayList<String> names(ArrayList<Level> levels) {
		ArrayList<String> names = new ArrayList<String>();
		for (Level lvl : levels) {
			names.add(lvl.getName());
		}
		return names;
	}

	@Test
	public void builtEditedLevelIsSavedLoadedAndPlayable() throws Exception {
		// fill the caches before saving
		assertFalse(names(mLM.loadAllLevels()).contains("Mine"));
		// Because loadAllLevels ran above, the later lookups check that the saved level appears
		// even with the manager's caches already filled.
		LevelBuilderActivity activity = startBuilder();
		setup(0, "Mine", LevelsManager.SOURCE_INTERNAL);
		Level lvl = activity.mLevel;
		assertEquals(11, lvl.w);
		assertEquals(9, lvl.h);
		Bitmap shown = lvl.updateScreenshot();

		tap(activity, 3, 1); // wood -> stone
		tap(activity, 2, 2); // stone -> empty
		tap(activity, 5, 3); // wood -> stone -> empty
		tap(activity, 5, 3);
		tap(activity, 1, 1); // player 1's start block and the border stay
		tap(activity, 0, 4);
		tap(activity, 10, 8);
		// After the edits, updateScreenshot returns a different bitmap object than before.
		assertTrue(shown != lvl.updateScreenshot());

		// The expected grid starts from the standard builder with the same 11x9 size and 4, then
		// applies only the three effective edits. Every other tapped block must come out
		// unchanged.
		int[][] expected = new int[11][9];
		new StandardLevelBuilder().buildLevel(11, 9, 4, expected);
		expected[3][1] = Level.BLOCK_UNBREAKABLE;
		expected[2][2] = Level.BLOCK_EMPTY;
		expected[5][3] = Level.BLOCK_EMPTY;

		save(activity);
		assertEquals("Mine saved", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// the launcher's gallery and LevelsActivity's custom levels see it
		assertTrue(names(mLM.loadAllLevels()).contains("Mine"));
		assertTrue(names(mLM.loadAllLevels(0, 1)).contains("Mine"));
		Level loaded = mLM.loadLevel("Mine", LevelsManager.SOURCE_INTERNAL);
		assertEquals(LevelsManager.SOURCE_INTERNAL, loaded.getSource());
		// Every block of the loaded level is compared, so the save and load round trip must keep
		// the whole grid.
		for (int x = 0; x < 11; x++) {
			for (int y = 0; y < 9; y++) {
				assertEquals("block " + x + "," + y, expected[x][y], loaded.getBlock(x, y));
			}
		}

		// a game on it, set up as GameManager's single player game is
		GameManager gm = GameManager.getInstance();
		gm.reset();
		gm.mode = 3;
		gm.numPlayers = 1;
		gm.player.avatar = 0;
		gm.player.bomb = 0;
		gm.config.level = loaded;
		gm.config.cpuCount = 1;
		gm.config.cpuReactionTime = CONFIG.CPU_REACTION_TIME[0];
		gm.config.cpuDangerMargin = CONFIG.CPU_DANGER_MARGIN[0];
		gm.config.numLives = 3;
		gm.config.gameDuration = 60;
		gm.startGame(activity);
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(BombermanActivity.class.getName(), game.getComponent().getClassName());
		BombermanActivity bomberman = Robolectric.buildActivity(BombermanActivity.class, game).setup().get();
		Field f = BombermanActivity.class.getDeclaredField("mPlayers");
		f.setAccessible(true);
		Player[] players = (Player[]) f.get(bomberman);
		// There are two players, the human and the one CPU, and the CPU starts at block (9, 1).
		assertEquals(2, players.length);
		assertEquals(9, players[1].mBlockX);
		assertEquals(1, players[1].mBlockY);
		// After three seconds of game time with no input, the human player is still on its start
		// block (1, 1) and the game screen has not finished.
		idle(3000);
		assertEquals(1, players[0].mBlockX);
		assertEquals(1, players[0].mBlockY);
		assertFalse(bomberman.isFinishing());
	}

	@Test
	public void refusesEmptyOrTakenNameAndCancelCloses() {
		LevelBuilderActivity cancelled = startBuilder();
		// Cancelling the setup dialog closes the builder without building a level.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertTrue(cancelled.isFinishing());

		Level taken = new Level(RuntimeEnvironment.getApplication(), 11, 9);
		new StandardLevelBuilder().buildLevel(11, 9, 4, taken.getData());
		taken.setName("Taken");
		// A level named Taken is saved internally first, so exactly one internal level exists
		// before the builder runs.
		assertTrue(mLM.saveLevel(taken, LevelsManager.SOURCE_INTERNAL));
		assertEquals(1, mLM.loadLevels(LevelsManager.SOURCE_INTERNAL).size());

		LevelBuilderActivity activity = startBuilder();
		// With an empty name, save is refused with a toast and the builder stays open.
		setup(1, "", LevelsManager.SOURCE_INTERNAL);
		assertEquals(15, activity.mLevel.w);
		assertEquals(11, activity.mLevel.h);
		save(activity);
		assertEquals("Name cannot be empty!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// asked again: the level stays, the name is taken internally but not externally
		setup(1, "Taken", LevelsManager.SOURCE_INTERNAL);
		assertEquals(15, activity.mLevel.w);
		save(activity);
		assertEquals("Taken already exists!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The refused save wrote nothing, so there is still only one internal level.
		assertEquals(1, mLM.loadLevels(LevelsManager.SOURCE_INTERNAL).size());

		setup(1, "Taken", LevelsManager.SOURCE_EXTERNAL);
		// Changing only the source lets the save through, and the level keeps the 15x11 size
		// chosen earlier.
		save(activity);
		assertEquals("Taken saved", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		Level external = mLM.loadLevel("Taken", LevelsManager.SOURCE_EXTERNAL);
		assertEquals(LevelsManager.SOURCE_EXTERNAL, external.getSource());
		assertEquals(15, external.w);
	}
}
