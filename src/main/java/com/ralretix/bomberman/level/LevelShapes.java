/*
 * Holds a level's two-dimensional sprite data grid plus separate multi-sprites for breakable and
 * unbreakable blocks.
 */
package com.ralretix.bomberman.level;

import org.anddev.andengine.entity.sprite.MultiSprite;
import org.anddev.andengine.entity.sprite.SpriteData;

public class LevelShapes {
	public SpriteData[][] spriteDatas;
	public MultiSprite mBreakableSprites;
	public MultiSprite mUnbreakableSprites;
}
