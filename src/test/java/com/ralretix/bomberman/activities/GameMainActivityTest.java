package com.ralretix.bomberman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {
	@Test
	public void launcherShowsMainMenu() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ralretix.bomberman");
		assertEquals(GameMainActivity.class.getName(), launch.getComponent().getClassName());
		GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class, launch).setup().get();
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
	}
}
