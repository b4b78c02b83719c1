/*
 * Builds the shapes of all menu items once and stacks them vertically, then drives their in and
 * out animations together. init must run before the other methods, because it stores the scene
 * that touch areas are added to and removed from, and it fills the shape list. Subclasses supply
 * the items and may add content above and below them through the layout hooks.
 */
package com.ralretix.bomberman.gamemenu;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureManager;

/**
 * Lays out a list-menu in the scene
 */
public abstract class MenuPart {
	private Scene mScene;
	protected ArrayList<IShape> mShapes = new ArrayList<IShape>();

	private boolean mInit = false;

	/**
	 * The returned value is the y offset of the first item; the default of 0 leaves it at its own
	 * y.
	 */
	public float onBeginLayout(Context pContext, Font pFont, TextureManager pTextureManager) {
		return 0;
	}
	/**
	 * pYValue is the offset just below the last item, so a subclass can place trailing content
	 * there.
	 */
	public void onEndLayout(float pYValue, Context pContext, Font pFont, TextureManager pTextureManager)
	{}
	
	public boolean onBackPressed() {
		return false;
	}
	
	public void startInAnim() {
		IMenuItem[] items = getMenuItems();
		for (int i = 0; i < items.length; i++) {
			items[i].startInAnim();
			items[i].addTouchAreas(mScene);
		}
	}

	/**
	 * Returns the longest out time among the items, for example 0.5 when the items report 0.3 and
	 * 0.5, and 0 when there are no items.
	 */
	public float startOutAnim() {
		float time = 0.0f;
		IMenuItem[] items = getMenuItems();
		for (int i = 0; i < items.length; i++) {
			time = Math.max(time, items[i].startOutAnim());
			items[i].removeTouchAreas(mScene);
		}
		return time;
	}

	public abstract IMenuItem[] getMenuItems();

	/**
	 * Repeat calls do nothing, so shapes are not added to mShapes twice and later arguments are
	 * ignored.
	 */
	public void init(Context pContext, Scene pScene, Font pFont, TextureManager pTextureManager) {
		if (!mInit) {
			generateLayout(pContext, pScene, pFont, pTextureManager);
			mInit = true;
		}
	}

	private void generateLayout(Context pContext, Scene pScene, Font pFont, TextureManager pTextureManager) {
		final DisplayMetrics dm = pContext.getResources().getDisplayMetrics();
		mScene = pScene;
		IMenuItem[] items = getMenuItems();
		float yOffset = onBeginLayout(pContext, pFont, pTextureManager);
		for (int i = 0; i < items.length; i++) {
			final IMenuItem item = items[i];
			final IShape[] views = item.createViews(pContext, pTextureManager, dm, pFont);
			for (int j = 0; j < views.length; j++) {
				final IShape shape = views[j];
				// Each item's shapes shift down by the start offset plus the heights of all
				// earlier items: with a start of 10 and heights 40 and 60, the third item moves by
				// 110.
				shape.setPosition(shape.getX(), shape.getY() + yOffset);
				mShapes.add(shape);
			}
			
			item.createAnims();
			yOffset += item.getHeight();
		}
		onEndLayout(yOffset, pContext, pFont, pTextureManager);
	}
	
	public ArrayList<IShape> getShapes() {
		// The shape list is filled only during init, so a call before init throws.
		if (!mInit) {
			throw new RuntimeException("Can't call getShapes when not init");
		}
		return mShapes;
	}

}
