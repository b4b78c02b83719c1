/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a tiled sprite that steps through its tiles while updated. */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends TiledSprite {
	private float mFrameDuration;
	private float mSecondsInFrame;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
	}

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
	}

	/** Shows each tile in turn for the given milliseconds, looping. */
	public void animate(final long pFrameDurationMilliseconds) {
		mFrameDuration = pFrameDurationMilliseconds / 1000f;
		mSecondsInFrame = 0;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		if (mFrameDuration > 0) {
			mSecondsInFrame += pSecondsElapsed;
			while (mSecondsInFrame >= mFrameDuration) {
				mSecondsInFrame -= mFrameDuration;
				setCurrentTileIndex((getCurrentTileIndex() + 1) % getTextureRegion().getTileCount());
			}
		}
	}
}
