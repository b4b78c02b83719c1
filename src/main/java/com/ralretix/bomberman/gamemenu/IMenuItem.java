/*
 * Defines one entry of a vertical menu: it builds its own shapes, registers and unregisters their
 * touch areas on a scene, runs in and out animations, and reports the size used to stack it.
 */
package com.ralretix.bomberman.gamemenu;

import android.content.Context;
import android.util.DisplayMetrics;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureManager;

public interface IMenuItem {
	IShape[] createViews(Context pContext, TextureManager pTextureManager, DisplayMetrics pDisplayMetrics, Font pFont);

	void addTouchAreas(Scene pScene);
	void removeTouchAreas(Scene pScene);
	
	void createAnims();

	void startInAnim();
	
	/**
	 * MenuPart takes the largest of these return values as the out-transition time.
	 */
	float startOutAnim();
	
	/**
	 * MenuPart advances the next item's vertical offset by getHeight.
	 */
	float getWidth();
	float getHeight();
	
}
