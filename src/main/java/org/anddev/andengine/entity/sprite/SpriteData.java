package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.util.pool.FastPool;

public final class SpriteData {

	/* Use a pool to increase the speed and prevent automatic collection. */
	private static FastPool<SpriteData> sPool = new FastPool<SpriteData>(100, 25) {
		@Override
		protected SpriteData newInstance() {
			return new SpriteData();
		}
	};
			
	public float x;
	public float y;
	
	private SpriteData() {
		// nothing to do here
	}
	
	/**
	 * Get an instance of this class from the pool.
	 * @return a instance of the sprite data class.
	 */
	public static SpriteData obtain() {
		return sPool.obtain();
	}
	
	/**
	 * {@link SpriteData}{@link #obtain()} with an initial position.
	 * @param pX the x position.
	 * @param pY the y position.
	 * @return a instance of this class with an initial position.
	 */
	public static SpriteData obtain(float pX, float pY) {
		SpriteData sd = sPool.obtain();
		sd.x = pX;
		sd.y = pY;
		return sd;
	}
	
	public SpriteData set(float pX, float pY) {
		x = pX;
		y = pY;
		return this; // Chain
	}
	
	/**
	 * Recycle the data and push this instance back into the pool. 
	 */
	public void recycle() {
		x = 0;
		y = 0;
		sPool.recycle(this);
	}
}
