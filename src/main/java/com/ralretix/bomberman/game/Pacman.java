/*
 * Draws a pacman sprite that follows its Player every frame, copying the player's width as a
 * square size, its position, and a rotation taken from the player's tile index.
 */
package com.ralretix.bomberman.game;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class Pacman extends AnimatedSprite {

	private Player mPlayer;

	public Pacman(float pX, float pY, Player pPlayer,
			TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
		mPlayer = pPlayer;
		animate(200);
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		
		//Sync size and position with player

		final float size = mPlayer.getWidth();
		// Each tile step is a quarter turn, so tile index 2 gives 180 degrees.
		final float rot = mPlayer.getCurrentTileIndex() * 90;
		final float x = mPlayer.getX();
		// Lines up the square's bottom edge with the player's bottom edge when the player is
		// taller than it is wide.
		final float y = mPlayer.getY() + (mPlayer.getHeight() - size);
		
		if (getWidth() != size || getHeight() != size) {
			setWidth(size);
			setHeight(size);
			setPivotToCenter();
		}
		if (rot != getRotation()) {
			setRotation(rot);
		}
		if (getX() != x || getY() != y) {
			setPosition(x, y);
		}
	}

	@Override
	protected void checkRegisterUpdateHandler() {
		if (mScene != null && !this.mRegistered) {
			mScene.registerUpdateHandler(this);
			this.mRegistered = true;
		}
	}
}
