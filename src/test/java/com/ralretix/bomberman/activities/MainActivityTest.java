/*
 * Checks the main menu: how it is found and launched, what it shows, which screen each button
 * starts, the single-player chain of results that ends in the game, and that the multiplayer
 * buttons are off without Bluetooth. Started screens are read back from the shadow's record of
 * started intents. Results are fed back with receiveResult, as the platform delivers them. setUp
 * resets the shared GameManager so each test starts from its defaults.
 */
package com.ralretix.bomberman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import com.ralretix.bomberman.AdsView;
import com.ralretix.bomberman.R;
import com.ralretix.bomberman.game.BombermanActivity;
import com.ralretix.bomberman.game.GameManager;
import com.ralretix.bomberman.level.LevelsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final GameManager mGM = GameManager.getInstance();

	@Before
	public void setUp() {
		mGM.reset();
	}

	/**
	 * Clicks a button, checks that the click was handled and that the next started intent targets
	 * pScreen, then returns that intent so a test can answer it with a result.
	 */
	private Intent clickStarts(MainActivity pActivity, int pButton, Class<?> pScreen) {
		assertTrue(pActivity.findViewById(pButton).performClick());
		Intent started = shadowOf(pActivity).getNextStartedActivity();
		assertEquals(pScreen.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void menuShowsLogoAndBannerAndStartsEachScreen() {
		// the classic menu has a launcher entry of its own, found as a launcher finds it
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ralretix.bomberman");
		ResolveInfo classic = null;
		// Of the package's launcher entries, only the one whose activity is MainActivity is kept.
		// If none matches, classic stays null and the label check below fails on it.
		for (ResolveInfo entry : pm.queryIntentActivities(launcher, 0)) {
			if (entry.activityInfo.name.equals(MainActivity.class.getName())) {
				classic = entry;
			}
		}
		assertEquals("Bomberman classic", classic.loadLabel(pm).toString());
		// Pointing the launcher intent at that entry starts the menu as a launcher would.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				launcher.setClassName(classic.activityInfo.packageName, classic.activityInfo.name)).setup().get();

		// the logo is scaled to the 320 px width, the banner sits in adsHolder
		BitmapDrawable logo = (BitmapDrawable) activity.findViewById(R.id.logoIV).getBackground();
		assertEquals(320, logo.getBitmap().getWidth());
		LinearLayout adsHolder = (LinearLayout) activity.findViewById(R.id.adsHolder);
		assertEquals(1, adsHolder.getChildCount());
		AdsView banner = (AdsView) adsHolder.getChildAt(0);
		// The banner is checked for full width, a top margin of -5, and content loaded through
		// loadDataWithBaseURL.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, lp.width);
		assertEquals(-5, lp.topMargin);
		assertEquals("http://www.androlib.com", shadowOf(banner).getLastLoadDataWithBaseURL().baseUrl);

		assertTrue(activity.findViewById(R.id.createGameBtn).isEnabled());
		clickStarts(activity, R.id.prefsBtn, PrefsActivity.class);
		clickStarts(activity, R.id.createGameBtn, PlayersActivity.class);
		clickStarts(activity, R.id.joinGameBtn, JoinActivity.class);
		clickStarts(activity, R.id.helpBtn, HelpActivity.class);
		clickStarts(activity, R.id.buildLevelBtn, LevelBuilderActivity.class);
		// Calling onSearchRequested, as the search key does, starts LevelsActivity.
		activity.onSearchRequested();
		assertEquals(LevelsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void singlePlayerChainEndsInTheGame() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		Intent choose = clickStarts(activity, R.id.singlePlayerBtn, ChoosePlayerActivity.class);
		// Choosing single player sets the mode at once, before any result comes back.
		assertEquals(GameManager.MODE_SINGLE, mGM.mode);

		// backing out of a screen starts nothing
		shadow.receiveResult(choose, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());

		Intent player = new Intent().putExtra("com.ralretix.bomberman.AVATAR", 5)
				.putExtra("com.ralretix.bomberman.BOMB", 3);
		// A RESULT_OK carrying avatar 5 and bomb 3 stores both on the local player and moves on to
		// the game setup screen.
		shadow.receiveResult(choose, Activity.RESULT_OK, player);
		assertEquals(5, mGM.player.avatar);
		assertEquals(3, mGM.player.bomb);
		Intent setup = shadow.getNextStartedActivity();
		assertEquals(GameSetupActivity.class.getName(), setup.getComponent().getClassName());

		// A level is put on the shared config before the setup result arrives, so the game start
		// has one to use.
		mGM.config.level = LevelsManager.getInstance(activity).loadLevel("Classic", LevelsManager.SOURCE_EMBEDDED);
		shadow.receiveResult(setup, Activity.RESULT_OK, null);
		assertEquals(BombermanActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
		// The single-player chain leaves numPlayers at 1.
		assertEquals(1, mGM.numPlayers);
	}

	@Test
	public void multiplayerIsDisabledWithoutBluetooth() {
		// Bluetooth is marked unsupported before the activity is built, so onCreate already sees
		// it.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(activity.findViewById(R.id.createGameBtn).isEnabled());
		assertFalse(activity.findViewById(R.id.joinGameBtn).isEnabled());
		assertTrue(activity.findViewById(R.id.singlePlayerBtn).isEnabled());
	}
}
