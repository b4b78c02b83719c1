/*
 * Drives GameSetupActivity under Robolectric and checks what it writes to the shared GameManager
 * config. It runs the activity inside the singleplayer chain from MainActivity through
 * ChoosePlayerActivity and LevelsActivity, and also on its own. Results are handed between
 * activities by hand with receiveResult, since no activity really returns to another here.
 */
package com.ralretix.bomberman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.ralretix.bomberman.R;
import com.ralretix.bomberman.game.BombermanActivity;
import com.ralretix.bomberman.game.GameConfig;
import com.ralretix.bomberman.game.GameManager;
import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameSetupActivityTest {
	private final GameManager mGM = GameManager.getInstance();

	@Before
	public void setUp() {
		mGM.reset();
		// its sources hold the files dir of the test that made it
		ReflectionHelpers.setStaticField(LevelsManager.class, "mInstance", null);
	}

	private static Level shown(Activity pSetup) {
		// Same Bitmap object, so the image view shows the configured level's screenshot itself.
		assertSame(GameManager.getInstance().config.level.updateScreenshot(),
				((BitmapDrawable) ((ImageView) pSetup.findViewById(R.id.lvlIV)).getDrawable()).getBitmap());
		return GameManager.getInstance().config.level;
	}

	@Test
	public void singlePlayerChainStartsGameWithPickedLevelAndValues() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.singlePlayerBtn).performClick();
		IntentForResult choose = ChoosePlayerActivityTest.next(main, ChoosePlayerActivity.class);
		// (10, 10) falls in the first cell, so avatar 0, which is checked at the end.
		ChoosePlayerActivity player = ChoosePlayerActivityTest.tap(choose.intent, 10, 10);
		shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(player).getResultIntent());
		IntentForResult setupIntent = ChoosePlayerActivityTest.next(main, GameSetupActivity.class);

		GameSetupActivity setup = Robolectric.buildActivity(GameSetupActivity.class, setupIntent.intent).setup().get();
		// Before any change, the setup shows the first level loadAllLevels returns.
		assertEquals(LevelsManager.getInstance(setup).loadAllLevels().get(0).getName(), shown(setup).getName());
		setup.findViewById(R.id.changeLvlBtn).performClick();
		IntentForResult levelsIntent = ChoosePlayerActivityTest.next(setup, LevelsActivity.class);
		LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class, levelsIntent.intent).setup().get();
		// All: Arena, Big, Classic
		((Gallery) levels.findViewById(R.id.gallery)).setSelection(2);
		// Lets the gallery's selection callback run before start is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		levels.findViewById(R.id.startGameBtn).performClick();
		// The chosen level reaches the setup screen only through this result.
		shadowOf(setup).receiveResult(levelsIntent.intent, shadowOf(levels).getResultCode(), shadowOf(levels).getResultIntent());
		assertEquals("Classic", shown(setup).getName());

		((SeekBar) setup.findViewById(R.id.cpuPlayersNP)).setProgress(2);
		((Spinner) setup.findViewById(R.id.cpuSpinner)).setSelection(3);
		((SeekBar) setup.findViewById(R.id.livesNP)).setProgress(6);
		((SeekBar) setup.findViewById(R.id.gameDurationNP)).setProgress(9);
		// Delivers the change callbacks before start is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		setup.findViewById(R.id.startGameBtn).performClick();
		assertTrue(setup.isFinishing());
		// No data is passed; the config already sits in GameManager.
		shadowOf(main).receiveResult(setupIntent.intent, shadowOf(setup).getResultCode(), null);

		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(BombermanActivity.class.getName(), game.getComponent().getClassName());
		GameConfig c = mGM.config;
		assertEquals("Classic", c.level.getName());
		assertEquals(3, c.cpuCount);
		assertEquals(0.2f, c.cpuReactionTime, 0);
		assertEquals(0.2f, c.cpuDangerMargin, 0);
		assertEquals(7, c.numLives);
		assertEquals(600, c.gameDuration);
		// The player plus three CPUs.
		assertEquals(4, mGM.players.size());
		assertEquals(0, mGM.players.get(0).avatar);
	}

	@Test
	public void defaultsEndlessGameAndMultiplayerCpuRange() {
		mGM.mode = GameManager.MODE_SINGLE;
		GameSetupActivity setup = Robolectric.buildActivity(GameSetupActivity.class).setup().get();
		GameConfig c = mGM.config;
		// Defaults are one CPU, reaction time 0.5, three lives and 300 seconds.
		assertEquals("1 0.5 3 300", c.cpuCount + " " + c.cpuReactionTime + " " + c.numLives + " " + c.gameDuration);
		setup.findViewById(R.id.endlessGameCB).performClick();
		// Endless is stored as -1, and the duration bar is hidden.
		assertEquals(-1, c.gameDuration);
		assertEquals(View.GONE, setup.findViewById(R.id.durationHolder).getVisibility());
		setup.findViewById(R.id.endlessGameCB).performClick();
		// Unchecking brings back the earlier 300.
		assertEquals(300, c.gameDuration);
		assertEquals(View.VISIBLE, setup.findViewById(R.id.durationHolder).getVisibility());
		setup.onBackPressed();
		// Back leaves no OK result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(setup).getResultCode());

		// three players of a multiplayer game leave room for no CPU or one
		mGM.mode = GameManager.MODE_SERVER;
		mGM.numPlayers = 3;
		// The new mode and player count are set before this activity is built.
		setup = Robolectric.buildActivity(GameSetupActivity.class).setup().get();
		SeekBar cpus = (SeekBar) setup.findViewById(R.id.cpuPlayersNP);
		assertEquals(0, mGM.config.cpuCount);
		cpus.setProgress(5);
		// Asking for 5 CPUs still yields 1.
		assertEquals(1, mGM.config.cpuCount);
	}
}
