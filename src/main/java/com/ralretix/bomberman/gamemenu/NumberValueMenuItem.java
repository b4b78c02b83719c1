/*
 * A numeric menu setting drawn as a right-aligned "- value +" row next to the inherited title.
 * Tapping minus or plus steps the inherited mCurrentIndex by one, clamps it to [mMin, mMax],
 * redraws the number and notifies mListener. createViews must run before setCurrentIndex,
 * setPositions or the animations, because they all use the three texts it builds. The slide
 * animations recompute the row's layout first and then shift all three texts by one shared offset,
 * so their spacing is kept.
 */
package com.ralretix.bomberman.gamemenu;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.ralretix.bomberman.CONFIG;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.MoveModifier;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureManager;

public class NumberValueMenuItem extends AbsMultiValueMenuItem {
	private Text mPlusText;
	
	private ChangeableText mValueText;
	private Text mMinusText;
	private int mMin;
	private int mMax;
	private String mCurrentValue;

	public NumberValueMenuItem(String pKey, String title, int defaultValue, int min, int max) {
		this(pKey, title, defaultValue, min, max, sDefaultListener);
	}
	
	public NumberValueMenuItem(String pKey, String title, int defaultValue, int min, int max,
			OnValueChangedListener listener) {
		super(pKey, title, defaultValue, listener);
	
		mMin = min;
		mMax = max;
	}

	@Override
	public IShape[] createViews(Context context, TextureManager textureManager, DisplayMetrics dm, Font pFont) {
		super.createViews(context, textureManager, dm, pFont);
		
		// Half the side of each button's square hit box, in pixels: 20dp scaled by density, so at
		// density 1.5 the box is 60 by 60 pixels around the glyph's centre.
		final float maxDif = dm.density * 20f;
		
		mMinusText = new Text(0, mMargin, pFont, "-") {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction())
				{
					// Pressing highlights the glyph; MOVE keeps the highlight, and every other
					// action ends in default, which restores the menu colour.
					case MotionEvent.ACTION_DOWN:
						setColor(Color.WHITE);
						break;
					case MotionEvent.ACTION_UP:
						final float[] pos = convertLocalToSceneCoordinates(pTouchAreaLocalX, pTouchAreaLocalY);
						if (contains(pos[0], pos[1])) {
							--mCurrentIndex;
							// Clamp after stepping: with mMin 1 and value 1 the index goes to 0
							// and back to 1, and the listener is still notified with the unchanged
							// 1.
							if (mCurrentIndex < mMin)
								mCurrentIndex = mMin;
							setCurrentIndex(mCurrentIndex);
							mListener.onChanged(NumberValueMenuItem.this, mKey, mCurrentIndex);
						}
					// ACTION_UP falls through to here so a release, inside or outside the box,
					// also resets the colour.
					default:
						setColor(CONFIG.MENU_TEXT_COLOR);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
				}
				return true;
			}
			// Tests against the glyph's centre instead of its bounds, so small characters such as
			// "-" still get a finger-sized target.
			@Override public boolean contains(float pX, float pY) {
				final float difX = Math.abs(pX - (getX() + getWidth() / 2));
				final float difY = Math.abs(pY - (getY() + getHeight() / 2));
				return difX <= maxDif && difY <= maxDif;
			}

		};
		mPlusText = new Text(0, mMargin, pFont, "+") {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						setColor(Color.WHITE);
						break;
					case MotionEvent.ACTION_UP:
						final float[] pos = convertLocalToSceneCoordinates(pTouchAreaLocalX, pTouchAreaLocalY);
						if (contains(pos[0], pos[1])) {
							++mCurrentIndex;
							// Mirror of the minus clamp: at mMax a tap leaves the value at mMax
							// but still calls onChanged.
							if (mCurrentIndex > mMax)
								mCurrentIndex = mMax;
							setCurrentIndex(mCurrentIndex);
							mListener.onChanged(NumberValueMenuItem.this, mKey, mCurrentIndex);
						}
					default:
						setColor(CONFIG.MENU_TEXT_COLOR);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
				}
				return true;
			}
			@Override public boolean contains(float pX, float pY) {
				final float difX = Math.abs(pX - (getX() + getWidth() / 2));
				final float difY = Math.abs(pY - (getY() + getHeight() / 2));
				return difX <= maxDif && difY <= maxDif;
			}

		};
		// Starts with a placeholder "8" and room for two characters; the real value is written by
		// setCurrentIndex a few lines later.
		mValueText = new ChangeableText(0, mMargin, pFont, "8", 1+ 1);
		
		mMinusText.setColor(CONFIG.MENU_TEXT_COLOR);
		mPlusText.setColor(CONFIG.MENU_TEXT_COLOR);
		mValueText.setColor(CONFIG.MENU_TEXT_COLOR);
		
		// Must come after the three texts exist, since setCurrentIndex writes the value text and
		// lays out the row; the listener then hears the starting value once.
		setCurrentIndex(mListener.getDefault(this, mKey));
		mListener.onChanged(this, mKey, mCurrentIndex);
		
		return new IShape[]{
			mTitleText,
			mMinusText,
			mValueText,
			mPlusText,
		};
	}
	
	@Override
	public void setCurrentIndex(int pIndex) {
		super.setCurrentIndex(pIndex);
		mCurrentValue = Integer.toString(pIndex);
		mValueText.setText(mCurrentValue);
		setPositions();
	}
	
	/**
	 * Lays the row out from the right edge leftwards, one margin apart: with screen width 480,
	 * margin 10 and plus width 20, plus sits at 440; a value 30 wide goes to 400 and a minus 15
	 * wide to 375.
	 */
	public void setPositions() {
		mPlusText.setX(mScreenWidth - (mMargin * 2 + mPlusText.getWidth()));
		mValueText.setX(mPlusText.getX() - (mMargin + mValueText.getWidth()));
		mMinusText.setX(mValueText.getX() - (mMargin + mMinusText.getWidth()));
	}
	
	@Override
	public void addTouchAreas(Scene pScene) {
		pScene.registerTouchArea(mMinusText);
		pScene.registerTouchArea(mPlusText);
	}
	
	@Override
	public void removeTouchAreas(Scene pScene) {
		pScene.unregisterTouchArea(mMinusText);
		pScene.unregisterTouchArea(mPlusText);
	}
	
	@Override public void startInAnim() {
		super.startInAnim();
		setPositions();
		// The shift that puts the minus sign exactly on the right screen edge; adding it to all
		// three keeps their gaps while they slide in from off screen.
		final float addX = mScreenWidth - mMinusText.getX();
		mMinusText.addShapeModifier(new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, mMinusText.getX() + addX, mMinusText.getX(), mMinusText.getY(), mMinusText.getY()));
		mValueText.addShapeModifier(new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, mValueText.getX() + addX, mValueText.getX(), mValueText.getY(), mValueText.getY()));
		mPlusText.addShapeModifier(new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, mPlusText.getX() + addX, mPlusText.getX(), mPlusText.getY(), mPlusText.getY()));
	}
	
	@Override public float startOutAnim() {
		super.startOutAnim();
		setPositions();
		// Same shift as the in-animation, here used as the end point so the row slides off to the
		// right.
		final float addX = mScreenWidth - mMinusText.getX();
		mMinusText.addShapeModifier(new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, mMinusText.getX(), mMinusText.getX() + addX, mMinusText.getY(), mMinusText.getY()));
		mValueText.addShapeModifier(new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, mValueText.getX(), mValueText.getX() + addX, mValueText.getY(), mValueText.getY()));
		mPlusText.addShapeModifier(new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, mPlusText.getX(), mPlusText.getX() + addX, mPlusText.getY(), mPlusText.getY()));
		
		return CONFIG.MENU_MOVE_ANIM_DURATION;
	}

}
