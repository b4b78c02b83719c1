/*
 * Checks that the help screen opens from both the main menu and the in-game menu, and that its
 * home button closes it. Each path captures the intent the launching activity started and passes
 * it to one shared checker, which builds HelpActivity from that intent.
 */
package com.ralretix.bomberman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.ralretix.bomberman.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	/**
	 * Takes the intent a menu started and checks that it targets HelpActivity, then builds the
	 * activity through setup so its layout exists. A container with exactly one child holding
	 * imageView1 means a single page is shown.
	 */
	private void opensOnBasicsAndHomeCloses(Intent pIntent) {
		assertEquals(HelpActivity.class.getName(), pIntent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, pIntent).setup().get();
		ViewGroup container = (ViewGroup) help.findViewById(R.id.helpContainer);
		assertEquals(1, container.getChildCount());
		assertNotNull(container.findViewById(R.id.imageView1));
		// the only page: both ends at once
		assertFalse(help.findViewById(R.id.prevBtn).isEnabled());
		assertFalse(help.findViewById(R.id.nextBtn).isEnabled());
		help.findViewById(R.id.homeBtn).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void helpOpensFromBothMenus() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.helpBtn).performClick();
		opensOnBasicsAndHomeCloses(shadowOf(main).getNextStartedActivity());

		GameMainActivity game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		// Runs the main-looper tasks due within one second of the game screen's start before its
		// menu is touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PrefsActivityTest.touchMenuItem(game, "Help");
		opensOnBasicsAndHomeCloses(shadowOf(game).getNextStartedActivity());
	}
}
