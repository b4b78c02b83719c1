/*
 * Checks that settings changed in PrefsActivity are stored in the default SharedPreferences as
 * ints, and that GameMainActivity's Settings menu then shows the same values. The sound volume is
 * seeded before any activity is built, so both screens start from a stored value. The helpers read
 * each screen differently. `collect` gathers Android views from the layout tree. `menuTexts` and
 * `touchMenuItem` work on the Text entities of the engine scene's layer 1. `touchMenuItem` drives
 * that menu by touches on the render view.
 */
package com.ralretix.bomberman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.ralretix.bomberman.R;
import com.ralretix.bomberman.SETTINGS;

import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {
	/**
	 * Walks depth-first and adds a node before its children, so the list is in layout order. The
	 * test's fixed indices such as options.get(1) rely on that order.
	 */
	static void collect(View pView, Class<?> pType, ArrayList<View> pOut) {
		if (pType.isInstance(pView)) {
			pOut.add(pView);
		}
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				collect(((ViewGroup) pView).getChildAt(i), pType, pOut);
			}
		}
	}

	static ArrayList<String> menuTexts(GameMainActivity pActivity) {
		// Layer 1 is read as the menu's top layer. Entities that are not Text are skipped, so the
		// returned list holds only labels and values, in entity order.
		ILayer top = pActivity.getEngine().getScene().getLayer(1);
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < top.getEntityCount(); i++) {
			if (top.getEntity(i) instanceof Text) {
				texts.add(((Text) top.getEntity(i)).getText());
			}
		}
		return texts;
	}

	// touches the menu item with this text and lets the next menu slide in
	static void touchMenuItem(GameMainActivity pActivity, String pText) {
		ILayer top = pActivity.getEngine().getScene().getLayer(1);
		for (int i = 0; i < top.getEntityCount(); i++) {
			if (top.getEntity(i) instanceof Text && ((Text) top.getEntity(i)).getText().equals(pText)) {
				Text t = (Text) top.getEntity(i);
				// The centre of the Text in scene coordinates is sent to the view unscaled.
				float x = t.getX() + t.getWidth() / 2, y = t.getY() + t.getHeight() / 2;
				long now = SystemClock.uptimeMillis();
				View view = pActivity.getRenderSurfaceView();
				view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
				// idleFor advances the main looper's clock by one second, so delayed work posted
				// by the touch runs before the next lookup.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return;
			}
		}
		// The failure message lists every text that was on the layer, so a renamed or missing item
		// shows what was there instead.
		throw new AssertionError(pText + " not in " + menuTexts(pActivity));
	}

	@Test
	public void changedSettingIsWhatTheGameReads() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Only the sound volume is stored; the music volume is left unset, and its bar is expected
		// at 10.
		prefs.edit().putInt(SETTINGS.SOUND_VOLUME_KEY, 3).commit();

		// opened from the classic menu's Settings button, with the stored values
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.prefsBtn).performClick();
		// The click only records the intent. The test builds PrefsActivity from it, so any extras
		// it carries are used.
		Intent intent = shadowOf(main).getNextStartedActivity();
		PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
		ArrayList<View> options = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), RadioButton.class, options);
		ArrayList<View> bars = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), SeekBar.class, bars);
		// Indices follow tree order: by the comments below, 0 is quality Low, 1 Medium, 3 Screen
		// controls and 5 Accelerometer.
		assertEquals(6, options.size());
		assertTrue(((RadioButton) options.get(1)).isChecked()); // quality Medium
		assertTrue(((RadioButton) options.get(3)).isChecked()); // Screen controls
		assertEquals(10, ((SeekBar) bars.get(0)).getProgress());
		assertEquals(3, ((SeekBar) bars.get(1)).getProgress());

		options.get(5).performClick(); // Accelerometer
		options.get(0).performClick(); // quality Low
		((SeekBar) bars.get(0)).setProgress(4);
		// stored at once, as ints, as BombermanActivity reads them
		assertEquals(SETTINGS.CONTROLS_ACCELEROMETER, prefs.getInt(SETTINGS.CONTROLS_KEY, 0));
		// Each default argument differs from the expected value, so a key that was never written
		// fails the check.
		assertEquals(0, prefs.getInt(SETTINGS.QUALITY_KEY, 1));
		assertEquals(4, prefs.getInt(SETTINGS.MUSIC_VOLUME_KEY, 10));
		assertEquals(3, prefs.getInt(SETTINGS.SOUND_VOLUME_KEY, 10));

		// the launcher's Settings part shows the same values
		GameMainActivity game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		// Lets the launcher's first menu appear before an item is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touchMenuItem(game, "Settings");
		ArrayList<String> texts = menuTexts(game);
		// A value sits right after its label for Quality and Controls, and two texts after it for
		// the volumes. The full list is the failure message.
		assertEquals(texts.toString(), "Low", texts.get(texts.indexOf("Quality") + 1));
		assertEquals(texts.toString(), "Accelerometer", texts.get(texts.indexOf("Controls") + 1));
		assertEquals(texts.toString(), "4", texts.get(texts.indexOf("Music Volume") + 2));
		assertEquals(texts.toString(), "3", texts.get(texts.indexOf("Sound Volume") + 2));
	}
}
