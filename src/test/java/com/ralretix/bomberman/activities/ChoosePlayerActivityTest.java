/*
 * Drives ChoosePlayerActivity under Robolectric by tapping its gallery at pixel points. It checks
 * the result the activity returns, the cancel path, and how MainActivity and PlayersActivity use
 * that result. The tap and next helpers are shared with GameSetupActivityTest.
 */
package com.ralretix.bomberman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralretix.bomberman.GalleryView;
import com.ralretix.bomberman.PlayerData;
import com.ralretix.bomberman.R;
import com.ralretix.bomberman.game.GameManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ChoosePlayerActivityTest {
	private final GameManager mGM = GameManager.getInstance();

	@Before
	public void setUp() {
		// The manager is a singleton shared by all tests, so each test starts from a reset one.
		mGM.reset();
	}

	/** Draws the screen as the device does before it takes touches (GalleryView lays out its grid in onDraw), then taps. */
	static ChoosePlayerActivity tap(Intent pIntent, float pX, float pY) {
		ChoosePlayerActivity activity = Robolectric.buildActivity(ChoosePlayerActivity.class, pIntent).setup().get();
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		View gallery = activity.findViewById(R.id.gallery);
		// A down and an up at the same point make one tap.
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pX, pY, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pX, pY, 0));
		return activity;
	}

	static IntentForResult next(Activity pActivity, Class<?> pClass) {
		IntentForResult started;
		do {
			// Each call takes the next queued start; earlier ones of other classes are skipped and
			// lost until an intent for pClass turns up.
			started = shadowOf(pActivity).getNextStartedActivityForResult();
		} while (!started.intent.getComponent().getClassName().equals(pClass.getName()));
		return started;
	}

	@Test
	public void singlePlayerTapReturnsPlayerAndOpensSetup() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.singlePlayerBtn).performClick();
		IntentForResult choose = next(main, ChoosePlayerActivity.class);

		// 4 columns of 80 px, rows of 100 px: (100, 150) is the sixth player, the Angry Droid
		ChoosePlayerActivity activity = tap(choose.intent, 100, 150);
		assertTrue(activity.isFinishing());
		// The name shown comes from CONFIG.PLAYER_NAMES for the tapped index.
		assertEquals("Angry Droid", ((TextView) activity.findViewById(R.id.playerTV)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals(5, data.getIntExtra("com.ralretix.bomberman.AVATAR", -1));
		assertEquals(1, data.getIntExtra("com.ralretix.bomberman.BOMB", -1));

		// Handing the result to MainActivity copies avatar and bomb into the shared player and
		// opens GameSetupActivity.
		shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, data);
		assertEquals(5, mGM.player.avatar);
		assertEquals(1, mGM.player.bomb);
		assertEquals(GameSetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blankCellOrBackReturnsNothing() {
		// 10 players in rows of 4: the third row ends with two blank cells
		ChoosePlayerActivity activity = tap(new Intent(), 300, 250);
		assertFalse(activity.isFinishing());
		assertEquals(-1, ((GalleryView) activity.findViewById(R.id.gallery)).getSelectedIndex());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// The cancel comes from the default set in onCreate, since no valid tap replaced it.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void touchBeforeTheFirstDrawOrWithoutPlayersSelectsNothing() {
		ChoosePlayerActivity activity = Robolectric.buildActivity(ChoosePlayerActivity.class).setup().get();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 150, 0);
		// Before any draw the grid has no layout, so the down is not consumed; a GalleryView with
		// no adapter also refuses it.
		assertFalse(activity.findViewById(R.id.gallery).dispatchTouchEvent(down));
		assertFalse(new GalleryView(activity).dispatchTouchEvent(down));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void hostChoiceSendsMessage12() {
		// only created: its onStart listens on port 2254 in a thread that nothing ends
		PlayersActivity players = Robolectric.buildActivity(PlayersActivity.class).create().get();
		final ArrayList<int[]> msgs = new ArrayList<int[]>();
		mGM.addMessageListener(new GameManager.MessageListener() {
			public boolean handleMsg(PlayerData player, int what, int msg1, int msg2, int msg3, int msg4) {
				// Keeps the message kind and the two values after the target, which are avatar and
				// bomb.
				msgs.add(new int[] { what, msg2, msg3 });
				return false;
			}
		});
		players.findViewById(R.id.startGameBtn).performClick();
		IntentForResult choose = next(players, ChoosePlayerActivity.class);

		// the last player, the Pirate Droid, in the second column of the third row
		ChoosePlayerActivity activity = tap(choose.intent, 100, 210);
		shadowOf(players).receiveResult(choose.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		// Runs what the result handling posted to the main looper before the messages are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, msgs.size());
		// Kind 12 with avatar 9 and bomb 2.
		assertEquals("[12, 9, 2]", java.util.Arrays.toString(msgs.get(0)));
		// The host's own choice lands on players index 0.
		assertEquals(9, mGM.players.get(0).avatar);
		assertEquals(GameSetupActivity.class.getName(), shadowOf(players).getNextStartedActivity().getComponent().getClassName());
	}
}
