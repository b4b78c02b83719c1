/*
 * Checks the levels gallery: its three tabs with their level counts, and the long-press menu that
 * renames or removes a saved level. Two copies of an embedded level are saved internally first, so
 * the custom tab has known entries. Each click and dialog step idles the main looper so the
 * gallery refreshes before the next assertion.
 */
package com.ralretix.bomberman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretix.bomberman.R;
import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LevelsActivityTest {
	private LevelsManager mLM;

	private void save(String pName) {
		// Works on a clone, so setName leaves the loaded embedded level object untouched.
		Level lvl = mLM.loadLevel("Arena", LevelsManager.SOURCE_EMBEDDED).clone();
		lvl.setName(pName);
		assertTrue(mLM.saveLevel(lvl, LevelsManager.SOURCE_INTERNAL));
	}

	/** Long-presses the first level shown and clicks the item of its context menu. */
	private static void menu(Gallery pGallery, String pItem) {
		pGallery.getChildAt(0).performLongClick();
		ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		// The context menu lists Remove first and Rename second, so the item name maps to index 0
		// or 1.
		menu.clickOnItem(pItem.equals("Remove") ? 0 : 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void rename(String pName) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(pName);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsListLevelsAndMenuRenamesAndRemovesSavedOne() {
		// With the singleton reset, the manager is built for this test's application.
		ReflectionHelpers.setStaticField(LevelsManager.class, "mInstance", null);
		mLM = LevelsManager.getInstance(RuntimeEnvironment.getApplication());
		save("Mine");
		save("Taken");

		LevelsActivity activity = Robolectric.buildActivity(LevelsActivity.class).setup().get();
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tabHolder);
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		String[] names = { "All", "Standard", "Custom" };
		// All shows 5 levels: the 3 of Standard plus the 2 saved above.
		int[] counts = { 5, 3, 2 };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			tabs.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(names[i], counts[i], gallery.getCount());
		}
		// The loop clicks Custom last, so the gallery shows the custom levels with the first saved
		// one at the front.
		assertEquals("Mine", ((TextView) gallery.getChildAt(0)).getText().toString());

		menu(gallery, "Rename");
		rename("");
		assertEquals("Name cannot be empty!", ShadowToast.getTextOfLatestToast());
		menu(gallery, "Rename");
		rename("Taken");
		assertEquals("Taken already exists!", ShadowToast.getTextOfLatestToast());
		// Both refused renames leave the level under its old name.
		assertTrue(mLM.levelExists("Mine", LevelsManager.SOURCE_INTERNAL));
		menu(gallery, "Rename");
		rename("Yours");
		assertFalse(mLM.levelExists("Mine", LevelsManager.SOURCE_INTERNAL));
		assertTrue(mLM.levelExists("Yours", LevelsManager.SOURCE_INTERNAL));
		assertEquals("Yours", ((TextView) gallery.getChildAt(0)).getText().toString());

		menu(gallery, "Remove");
		assertFalse(mLM.levelExists("Yours", LevelsManager.SOURCE_INTERNAL));
		// Removing the first level leaves only the other saved one on the Custom tab.
		assertEquals(1, gallery.getCount());
		assertEquals("Taken", ((TextView) gallery.getChildAt(0)).getText().toString());
	}
}
