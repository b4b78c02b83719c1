/*
 * Holds one match's settings (a level plus CPU count, CPU reaction time and danger margin, lives
 * and game duration) and reads or writes them as binary data in one fixed order.
 */
package com.ralretix.bomberman.game;

import android.content.Context;

import com.ralretix.bomberman.level.Level;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GameConfig {

	public Level level;
	public int cpuCount;
	public float cpuReactionTime;
	public float cpuDangerMargin;

	public int numLives = -1;
	public int gameDuration = -1;

	public GameConfig() {

	}

	public GameConfig(Context c, InputStream is) {
		try {
			// An IOException is only printed, so fields after the failure keep their defaults.
			readFromInputStream(c, is);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void initMap(Context c, int mapSizeX, int mapSizeY) {
		level = new Level(c, mapSizeX, mapSizeY);
	}

	public void readFromInputStream(Context c, InputStream is)
			throws IOException {
		DataInputStream in = new DataInputStream(is);
		// The level comes first, read from the raw stream, and the numbers after it must follow
		// the same order writeToOutputStream uses.
		level = Level.createFromStream(c, is);
		cpuCount = in.readInt();
		cpuReactionTime = in.readFloat();
		cpuDangerMargin = in.readFloat();
		numLives = in.readInt();
		gameDuration = in.readInt();
	}

	public void writeToOutputStream(OutputStream os) throws IOException {
		DataOutputStream out = new DataOutputStream(os);
		level.writeToStream(os);
		out.writeInt(cpuCount);
		out.writeFloat(cpuReactionTime);
		out.writeFloat(cpuDangerMargin);
		out.writeInt(numLives);
		out.writeInt(gameDuration);
	}

}
