/*
 * Checks the level model, its stream format and its internal store under Robolectric, which
 * supplies the Android Context each Level needs. One test writes a built 15 by 11 level to a byte
 * stream, reads it back and compares its name, version, blocks, hash and equality, then checks the
 * preview's size. Another checks that ArrayInputStream ends with -1. The last saves two levels,
 * removes one and checks that no load still returns it.
 */
package com.ralretix.bomberman.level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import com.ralretix.bomberman.ArrayInputStream;
import com.ralretix.bomberman.level.source.InternalLevelSource;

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
		// buildLevel fills the array that getData returns in place, so lvl itself now holds the
		// built layout.
		new StandardLevelBuilder().buildLevel(15, 11, 4, lvl.getData());
		lvl.setName("Mine");
		// A block changed after building, so the round trip must carry edits as well as the built
		// layout.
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
		// a reloaded copy and a clone hash and compare by their blocks
		assertEquals(lvl.hashCode(), read.hashCode());
		assertEquals(lvl, read);
		assertEquals(lvl, lvl.clone());

		// the preview after a change is drawn at the screenshot's scale, not one pixel a block
		read.setBlock(5, 1, Level.BLOCK_EMPTY);
		Bitmap preview = read.updateScreenshot();
		// For example, a 300 by 200 screenshot gives max(20, 18) = 20 pixels a block, so the
		// preview should be 300 by 220.
		int block = Math.max(read.getScreenshotW() / 15, read.getScreenshotH() / 11);
		assertEquals(15 * block, preview.getWidth());
		assertEquals(11 * block, preview.getHeight());
		assertTrue(block > 1);
	}

	@Test
	public void arrayStreamEndsWithMinusOne() throws Exception {
		ArrayInputStream in = new ArrayInputStream(new byte[] { 7 });
		assertEquals(7, in.read());
		assertEquals(-1, in.read());
		// At the end a bulk read must also give -1, not 0.
		assertEquals(-1, in.read(new byte[4]));
	}

	@Test
	public void removedLevelLeavesTheCache() {
		Context c = RuntimeEnvironment.getApplication();
		InternalLevelSource source = new InternalLevelSource(c);
		for (String name : new String[] { "A", "B" }) {
			Level lvl = new Level(c, 15, 11);
			new StandardLevelBuilder().buildLevel(15, 11, 4, lvl.getData());
			lvl.setName(name);
			assertTrue(source.saveLevel(lvl));
		}
		assertEquals("A", source.loadLevel("A").getName());
		// The remove call must report success for a level that was saved.
		assertTrue(source.removelLevel("A"));

		ArrayList<Level> levels = source.loadLevels();
		assertEquals(1, levels.size());
		assertEquals("B", levels.get(0).getName());
		assertNull(source.loadLevel("A"));
		// No null entry may stand in for the removed level among those loaded.
		assertFalse(source.loadLevels().contains(null));
	}
}
