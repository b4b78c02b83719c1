package com.ralretix.bomberman.level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {
	@Test
	public void streamKeepsBlocksAndPreviewHasTheScreenshotSize() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Level lvl = new Level(c, 15, 11);
		new StandardLevelBuilder().buildLevel(15, 11, 4, lvl.getData());
		lvl.setName("Mine");
		lvl.setBlock(3, 1, Level.BLOCK_EMPTY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		lvl.writeToStream(out);

		Level read = Level.createFromStream(c, new ByteArrayInputStream(out.toByteArray()));
		assertEquals("Mine", read.getName());
		assertEquals(Level.CURRENT_LEVEL_VERSION, read.getVersion());
		for (int x = 0; x < 15; x++) {
			assertArrayEquals(lvl.getData()[x], read.getData()[x]);
		}
		assertEquals(Level.MAP_PLAYER_4, read.getBlock(13, 9));

		// the preview after a change is drawn at the screenshot's scale, not one pixel a block
		read.setBlock(5, 1, Level.BLOCK_EMPTY);
		Bitmap preview = read.updateScreenshot();
		int block = Math.max(read.getScreenshotW() / 15, read.getScreenshotH() / 11);
		assertEquals(15 * block, preview.getWidth());
		assertEquals(11 * block, preview.getHeight());
		assertTrue(block > 1);
	}
}
