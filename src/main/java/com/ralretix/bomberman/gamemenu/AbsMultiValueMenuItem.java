/*
 * Base for a menu row that shows a title and cycles an integer choice stored under a key.
 * createViews must run first: it binds the default preferences, measures the row and creates the
 * title text that createAnims and the slide animations use. Changes go out through an
 * OnValueChangedListener; the default one stores the index in SharedPreferences and reads it back,
 * falling back to mDefaultValue.
 */
package com.ralretix.bomberman.gamemenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.ralretix.bomberman.CONFIG;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.MoveModifier;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureManager;

public abstract class AbsMultiValueMenuItem implements IMenuItem {
	protected static final OnValueChangedListener sDefaultListener = new OnValueChangedListener() {
		@Override
		public void onChanged(AbsMultiValueMenuItem pItem, String pKey, int pIndex) {
			// commit writes synchronously, so the stored index is saved before the call returns.
			pItem.mPrefs.edit().putInt(pKey, pIndex).commit();
		}

		@Override
		public int getDefault(AbsMultiValueMenuItem pItem, String pKey) {
			return pItem.mPrefs.getInt(pKey, pItem.mDefaultValue);
		}
	};

	protected String mKey;
	protected String mTitle;
	protected int mDefaultValue;
	protected OnValueChangedListener mListener;
	protected SharedPreferences mPrefs;

	protected MoveModifier mTitleInAnim;
	protected MoveModifier mTitleOutAnim;

	protected Text mTitleText;
	protected float mScreenWidth;
	protected float mMargin;
	protected float mWidth;
	protected float mHeight;

	protected int mCurrentIndex;

	public AbsMultiValueMenuItem(String pKey, String pTitle, int pDefaultValue, OnValueChangedListener pListener) {
		mKey = pKey;
		mTitle = pTitle;
		mDefaultValue = pDefaultValue;
		mListener = pListener;
	}

	@Override
	public IShape[] createViews(Context pContext, TextureManager pTextureManager, DisplayMetrics pDisplayMetrics, Font pFont) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		mScreenWidth = pDisplayMetrics.widthPixels;
		// Margin is 5 density-independent pixels; at density 1.5 it is 7.5 pixels.
		mMargin = 5 * pDisplayMetrics.density;
		//Create Title
		mTitleText = new Text(mMargin, mMargin, pFont, mTitle);
		mTitleText.setColor(0xFFBBBDC0);
		// The row spans the screen less a margin on each side, and its height is the title's
		// height.
		mWidth = pDisplayMetrics.widthPixels - 2 * mMargin;
		mHeight = mTitleText.getHeight();

		//TODO Value Text

		return null;
	}

	public void setCurrentIndex(int pIndex) {
		mCurrentIndex = pIndex;
	}

	/**
	 * Reports the current index without changing it.
	 */
	public void dispatchChanged() {
		mListener.onChanged(this, mKey, mCurrentIndex);
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	@Override
	public void createAnims() {
		// The title slides in from just off the left edge to its laid-out x and slides back out
		// the same way, keeping its y.
		mTitleInAnim = new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, -mTitleText.getWidth(), mTitleText.getX(), mTitleText.getY(), mTitleText.getY());
		mTitleOutAnim = new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, mTitleText.getX(), -mTitleText.getWidth(), mTitleText.getY(), mTitleText.getY());
		mTitleInAnim.setRemoveWhenFinished(true);
		mTitleOutAnim.setRemoveWhenFinished(true);
	}
	
	@Override
	public void startInAnim() {
		// The stored modifier is reused, so it is reset before each run to start from its
		// beginning.
		mTitleInAnim.reset();
		mTitleText.addShapeModifier(mTitleInAnim);
	}


	@Override
	public float startOutAnim() {
		mTitleOutAnim.reset();
		mTitleText.addShapeModifier(mTitleOutAnim);
		// The duration is returned so the caller knows when the slide-out ends.
		return CONFIG.MENU_MOVE_ANIM_DURATION;
	}

	public int getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(int pDefaultValue) {
		mDefaultValue = pDefaultValue;
	}

	public static interface OnValueChangedListener {
		public void onChanged(AbsMultiValueMenuItem pItem, String pKey, int pIndex);

		public int getDefault(AbsMultiValueMenuItem pItem, String pKey);
	}

}
