/*
 * Grid-bound sprite for a pickup, repositioned and retextured through set so one instance can show
 * different powerups.
 */
package com.ralretix.bomberman.game;

import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public final class Powerup extends BaseSprite {
	
	public int mBlockX, mBlockY;
	public int mPowerup;
	
	public Powerup(TextureRegion pTextureRegion, float w, float h, RectangleVertexBuffer pVertexBuffer) {
		super(0, 0, w, h, pTextureRegion, pVertexBuffer);
	}
	
	public void set(int blockX, int blockY, int blockSize, TextureRegion pTextureRegion, int powerup) {
		// Unlike Player, there is no upward offset, so block (2, 3) at size 32 lands at (64, 96).
		setPosition(blockX * blockSize, blockY * blockSize);
		setTextureRegion(pTextureRegion);
		mPowerup = powerup;
		mBlockX = blockX;
		mBlockY = blockY;
	}
}
