/*
 * Drives GameMainActivity's engine-drawn menus under Robolectric by sending touches to its render
 * surface and idling the main looper so slides and animations finish. Helpers find menu entries as
 * Text shapes in scene layer 1 by their string and touch their centre. Other helpers read the
 * Sprite galleries of players and levels, where the sprite centred at x 160 is the chosen one. The
 * tests cover the main menu, settings written to preferences, the singleplayer chain into
 * BombermanActivity, the other menu items, back navigation and the ad popup.
 */
package com.ralretix.bomberman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.ads.AdListener;
import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.game.BombermanActivity;
import com.ralretix.bomberman.game.GameManager;
import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;
import com.ralretix.bomberman.level.StandardLevelBuilder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {
	private GameMainActivity mActivity;

	@Before
	public void setUp() {
		// GameManager is shared across tests, and the singleplayer chain writes its player and
		// config.
		GameManager.getInstance().reset();
	}

	@Test
	public void launcherShowsMainMenu() {
		// The package's launcher intent must resolve to this activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ralretix.bomberman");
		assertEquals(GameMainActivity.class.getName(), launch.getComponent().getClassName());
		GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class, launch).setup().get();
		// One second lets the logo and items finish sliding in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ILayer top = activity.getEngine().getScene().getLayer(1);
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < top.getEntityCount(); i++) {
			if (top.getEntity(i) instanceof Text) {
				texts.add(((Text) top.getEntity(i)).getText());
			}
		}
		System.out.println("Main menu: " + texts);
		assertEquals("[Singleplayer, Multiplayer, Levelbuilder, Settings, Help]", texts.toString());
		// The logo has slid down from above the screen, the items in from the left
		assertTrue(top.getEntity(0) instanceof Sprite);
		assertEquals(5f, ((Sprite) top.getEntity(0)).getY(), 0.01f);
		assertEquals(5f, find(activity, "Help", 0).getX(), 0.01f);
	}

	@Test
	public void settingsWriteTheirValues() {
		start();
		// Opens the settings menu; each value Text sits right after its title, hence offset 1.
		touch("Settings", 0);
		assertEquals("Medium", find("Quality", 1).getText());
		// Two touches step Medium to High and then on to Low.
		touch("Quality", 1);
		touch("Quality", 1);
		touch("Controls", 1);
		// One step down, checked below as 9.
		minus("Music Volume");
		// Touches the shape three after the title; the stored value is expected to stay 10.
		touch("Sound Volume", 3);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Quality wraps from High to Low, the volume stays at its maximum
		assertEquals("Low", find("Quality", 1).getText());
		assertEquals(0, prefs.getInt("quality", -1));
		assertEquals("Trackball/Dpad", find("Controls", 1).getText());
		assertEquals(1, prefs.getInt("controls", -1));
		assertEquals("9", find("Music Volume", 2).getText());
		assertEquals(9, prefs.getInt("musicVolume", -1));
		assertEquals(10, prefs.getInt("soundVolume", -1));
		back();
		// Back from settings returns to the main menu.
		assertEquals("Singleplayer", find("Singleplayer", 0).getText());
	}

	@Test
	public void singleplayerStartsTheGame() throws Exception {
		// Saves one level into each source, so the level gallery must list both next to the
		// built-in ones.
		LevelsManager lm = LevelsManager.getInstance(RuntimeEnvironment.getApplication());
		lm.saveLevel(level("Mine"), LevelsManager.SOURCE_INTERNAL);
		lm.saveLevel(level("Card"), LevelsManager.SOURCE_EXTERNAL);
		start();
		touch("Singleplayer", 0);
		// Fling the players to the left (a drag of 60 px alone snaps back to the first), then tap the one right of the centre
		swipe(-60, 30);
		int player = centred();
		// The fling must have moved past the first player.
		assertTrue(player > 0);
		tap(player + 1);
		touch("OK!", 0);
		GameManager gm = GameManager.getInstance();
		// OK! takes the centred player as avatar, with that player's bomb.
		assertEquals(player + 1, gm.player.avatar);
		assertEquals(CONFIG.PLAYER_BOMBS[player + 1], gm.player.bomb);

		ArrayList<String> names = new ArrayList<String>();
		for (Level lvl : mActivity.mLevels) {
			names.add(lvl.getName());
		}
		assertEquals(lm.loadAllLevels().size(), names.size());
		assertTrue(names.toString(), names.containsAll(Arrays.asList("Mine", "Card", "Arena", "Classic", "Big")));
		// One sprite per level plus the logo.
		assertEquals(names.size() + 1, sprites());
		// Drag slowly to the next level; it snaps to the centre
		swipe(-300, 1000);
		assertEquals(1, centred());
		touch("OK!", 0);
		// The level under the centre becomes the config's level.
		assertSame(mActivity.mLevels.get(1), gm.config.level);

		// These touches are checked below as 2 CPUs, reaction time index 1, 4 lives and 4 minutes.
		touch("CPU players", 3);
		touch("CPU Difficulty", 1);
		touch("Lives", 3);
		minus("Game duration");
		touch("OK!", 0);
		Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(BombermanActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(GameManager.MODE_SINGLE, gm.mode);
		assertEquals(2, gm.config.cpuCount);
		assertEquals(CONFIG.CPU_REACTION_TIME[1], gm.config.cpuReactionTime, 0);
		assertEquals(4, gm.config.numLives);
		assertEquals(4 * 60, gm.config.gameDuration);
		// Three players: the human first, then the two CPUs.
		assertEquals(3, gm.players.size());
		assertSame(gm.player, gm.players.get(0));
		assertEquals(3, gm.numPlayers);
		// The menu has gone back to the main menu
		idle(1500);
		assertEquals("Singleplayer", find("Singleplayer", 0).getText());
	}

	@Test
	public void otherItemsStartTheirActivities() {
		start();
		touch("Multiplayer", 0);
		// Multiplayer opens a dialog whose view holds the two choice buttons.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup buttons = (ViewGroup) shadowOf(dialog).getView();
		assertEquals("Create game", ((Button) buttons.getChildAt(0)).getText().toString());
		buttons.getChildAt(0).performClick();
		// Each click queues a start, which assertStarted takes in order.
		assertStarted(PlayersActivity.class);
		assertEquals("Join game", ((Button) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(1).performClick();
		assertStarted(JoinActivity.class);
		touch("Levelbuilder", 0);
		assertStarted(LevelBuilderActivity.class);
		touch("Help", 0);
		assertStarted(HelpActivity.class);
	}

	@Test
	public void backWalksTheHistory() {
		start();
		touch("Singleplayer", 0);
		// OK! on the players moves on to the levels gallery.
		touch("OK!", 0);
		assertEquals(mActivity.mLevels.size() + 1, sprites());
		back();
		// Back from the levels returns to the player gallery, one sprite per player plus the logo.
		assertEquals(CONFIG.PLAYERS.length + 1, sprites());
		back();
		assertEquals("Singleplayer", find("Singleplayer", 0).getText());
		assertFalse(mActivity.isFinishing());
		back();
		// Back on the main menu, with no history left, finishes the activity.
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void backBeforeTheFirstMenuOrWhileOneSlidesKeepsHistory() {
		// The first menu comes after half a second; back before it leaves the launcher
		GameMainActivity early = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		early.onBackPressed();
		assertTrue(early.isFinishing());

		// Back while the levels slide in is dropped; the history stays whole
		start();
		touch("Singleplayer", 0);
		Text ok = find("OK!", 0);
		// Touched without idling, so the levels are still sliding in when back is pressed.
		touchAt(ok.getX() + ok.getWidth() / 2, ok.getY() + ok.getHeight() / 2);
		assertTrue(mActivity.mAnimating);
		back();
		// Still on the levels.
		assertEquals(mActivity.mLevels.size() + 1, sprites());
		back();
		assertEquals(CONFIG.PLAYERS.length + 1, sprites());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void adPopupWrapsTheAd() {
		start();
		// The ad view's listener is read from its private field and fired by hand.
		AdListener listener = ReflectionHelpers.getField(mActivity.mAdView, "mAdListener");
		listener.onReceiveAd(mActivity.mAdView);
		assertTrue(mActivity.mAdPopup.isShowing());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, mActivity.mAdPopup.getWidth());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, mActivity.mAdPopup.getHeight());
	}

	private void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ralretix.bomberman");
		mActivity = Robolectric.buildActivity(GameMainActivity.class, launch).setup().get();
		// The helpers rely on this 320 x 470 surface: centred looks for x 160 and tap clamps at
		// 320.
		assertEquals(320, mActivity.getRenderSurfaceView().getWidth());
		assertEquals(470, mActivity.getRenderSurfaceView().getHeight());
		idle(1000);
	}

	private static void idle(long pMillis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
	}

	private ILayer top() {
		return mActivity.getEngine().getScene().getLayer(1);
	}

	/** The text shape pOffset places after the one showing pText in the top layer. */
	private static Text find(GameMainActivity pActivity, String pText, int pOffset) {
		ILayer top = pActivity.getEngine().getScene().getLayer(1);
		for (int i = 0; i < top.getEntityCount(); i++) {
			if (top.getEntity(i) instanceof Text && ((Text) top.getEntity(i)).getText().equals(pText)) {
				// Returns the shape pOffset places later in the layer, or null if no shape shows
				// pText; callers then fail on null.
				return (Text) top.getEntity(i + pOffset);
			}
		}
		return null;
	}

	private Text find(String pText, int pOffset) {
		return find(mActivity, pText, pOffset);
	}

	private void touch(String pText, int pOffset) {
		Text text = find(pText, pOffset);
		// Touches the centre of the text's box, then gives the menu a second to react.
		touchAt(text.getX() + text.getWidth() / 2, text.getY() + text.getHeight() / 2);
		idle(1000);
	}

	/**
	 * Touches the "-" after pTitle on its far side: Robolectric's legacy graphics measure a letter 1 px wide, so the
	 * 40 px touch boxes of "-" and "+" overlap, and "+" is asked first.
	 */
	private void minus(String pTitle) {
		Text text = find(pTitle, 1);
		touchAt(text.getX() - 10, text.getY() + text.getHeight() / 2);
		idle(1000);
	}

	private void touchAt(float pX, float pY) {
		long t = SystemClock.uptimeMillis();
		dispatch(t, t, MotionEvent.ACTION_DOWN, pX, pY);
		// Down and up at one point 50 ms apart, both sharing the down time.
		dispatch(t, t + 50, MotionEvent.ACTION_UP, pX, pY);
	}

	private void dispatch(long pDown, long pTime, int pAction, float pX, float pY) {
		MotionEvent e = MotionEvent.obtain(pDown, pTime, pAction, pX, pY, 0);
		mActivity.getRenderSurfaceView().dispatchTouchEvent(e);
		// Each event is recycled once the view has handled it.
		e.recycle();
	}

	/** Number of sprites in the top layer: the logo and those of a gallery. */
	private int sprites() {
		int n = 0;
		for (int i = 0; i < top().getEntityCount(); i++) {
			if (top().getEntity(i) instanceof Sprite) {
				n++;
			}
		}
		return n;
	}

	/** A gallery's sprites come before its logo in the top layer. */
	private Sprite gallery(int pIndex) {
		return (Sprite) top().getEntity(pIndex);
	}

	private int centred() {
		// sprites() - 1 leaves out the logo, which follows the gallery's sprites.
		for (int i = 0; i < sprites() - 1; i++) {
			Sprite sp = gallery(i);
			// Centred means the sprite's unscaled centre is within 1 px of 160, the middle of the
			// 320 px surface; if no sprite is, the result is -1.
			if (Math.abs(sp.getX() + sp.getWidth() / 2 - 160) < 1) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the part of a gallery item that lies on the screen. */
	private void tap(int pIndex) {
		Sprite sp = gallery(pIndex);
		float cx = sp.getX() + sp.getWidth() / 2;
		// The scaled item may hang off the screen, so the tap goes to the middle of its visible
		// part. For example, centre 300 and scaled width 100 give left 250 and right min(320, 350)
		// = 320, so x = 285.
		float left = Math.max(0, cx - sp.getWidthScaled() / 2);
		float right = Math.min(320, cx + sp.getWidthScaled() / 2);
		touchAt((left + right) / 2, sp.getY() + sp.getHeight() / 2);
		idle(1000);
		// A tapped item slides to the centre.
		assertEquals(pIndex, centred());
	}

	/** Moves a finger across the gallery by pDX in pMillis, in ten steps. */
	private void swipe(float pDX, long pMillis) {
		Sprite sp = gallery(0);
		float y = sp.getY() + sp.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// Starts at x 250; each of ten steps moves pDX / 10 after pMillis / 10, and the tenth is
		// the up. swipe(-60, 30) moves 6 px every 3 ms and lifts at x 190.
		dispatch(t, t, MotionEvent.ACTION_DOWN, 250, y);
		for (int i = 1; i <= 10; i++) {
			dispatch(t, t + pMillis * i / 10, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 250 + pDX * i / 10, y);
		}
		// Three seconds for the fling or snap to settle.
		idle(3000);
	}

	private void back() {
		mActivity.onBackPressed();
		idle(1000);
	}

	private void assertStarted(Class<?> pClass) {
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(pClass.getName(), intent.getComponent().getClassName());
	}

	private static Level level(String pName) {
		// An 11 by 9 grid filled by StandardLevelBuilder, wrapped as a named Level for saving.
		int[][] data = new int[11][9];
		new StandardLevelBuilder().buildLevel(11, 9, 4, data);
		Level lvl = new Level(RuntimeEnvironment.getApplication(), data);
		lvl.setName(pName);
		return lvl;
	}
}
