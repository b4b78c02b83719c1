/*
 * Concrete menu row that cycles through a fixed list of strings when its value text is tapped.
 * createViews builds the title via the superclass, a right-aligned value text sized for the
 * longest string, loads the stored index from the listener and reports it straight back.
 * setCurrentIndex keeps the index, the shown string and the text's position in step, so it only
 * works after createViews has made mValueText.
 */
package com.ralretix.bomberman.gamemenu;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ralretix.bomberman.CONFIG;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.MoveModifier;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.StringUtils;

public class MultiValueMenuItem extends AbsMultiValueMenuItem {
	private ChangeableText mValueText;
	private char[] mChars;
	private String[] mValues;
	private String mCurrentValue;

	public MultiValueMenuItem(String pKey, String pTitle, int pDefaultValue, String[] pValues) {
		this(pKey, pTitle, pDefaultValue, pValues, sDefaultListener);
	}

	public MultiValueMenuItem(String pKey, String pTitle, int pDefaultValue, String[] pValues, OnValueChangedListener pListener) {
		super(pKey, pTitle, pDefaultValue, pListener);
		mValues = pValues;
		// Collects the characters used across all values so their glyphs can be loaded ahead of
		// time.
		mChars = StringUtils.getUsedChars(pValues);
	}

	@Override
	public IShape[] createViews(Context pContext, TextureManager pTextureManager, DisplayMetrics pDisplayMetrics, Font pFont) {
		super.createViews(pContext, pTextureManager, pDisplayMetrics, pFont);

		//Preallocate characters
		for (int i = 0; i < mChars.length; i++) {
			pFont.getLetter(mChars[i]);
		}

		//Create Value Text
		int maxChars = 0;
		for (int i = 0; i < mValues.length; i++) {
			// The text's capacity is the longest value's length; for "Off", "Easy" and "Hard" that
			// is 4.
			maxChars = Math.max(mValues[i].length(), maxChars);
		}

		mValueText = new ChangeableText(mTitleText.getX() + mTitleText.getWidth() + mMargin, mMargin, pFont, "", HorizontalAlign.LEFT, maxChars) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setColor(CONFIG.MENU_TEXT_PRESSED_COLOR);
					break;
				// A release inside the text advances the index, wrapping at the end: with 3
				// values, index 2 becomes 0. Then it falls through to restore the normal color.
				case TouchEvent.ACTION_UP:
					final float[] s = convertLocalToSceneCoordinates(pTouchAreaLocalX, pTouchAreaLocalY);
					if (this.contains(s[0], s[1])) {
						mCurrentIndex++;
						if (mCurrentIndex == mValues.length) {
							mCurrentIndex = 0;
						}
						setCurrentIndex(mCurrentIndex);
						mListener.onChanged(MultiValueMenuItem.this, mKey, mCurrentIndex);
					}
				default:
					// Any other action, including a release outside the text, only restores the
					// normal color; moves keep the pressed color.
					this.setColor(CONFIG.MENU_TEXT_COLOR);
					break;
				case TouchEvent.ACTION_MOVE:
					break;
				}

				return true;
			}
		};
		mValueText.setColor(CONFIG.MENU_TEXT_COLOR);

		// The stored index is reported to the listener at once, so it sees the starting value
		// without a tap.
		setCurrentIndex(mListener.getDefault(this, mKey));
		mListener.onChanged(this, mKey, mCurrentIndex);

		return new IShape[] { mTitleText, mValueText };
	}

	@Override
	public void setCurrentIndex(int pIndex) {
		super.setCurrentIndex(pIndex);
		// Indices outside the values array throw here.
		mCurrentValue = mValues[pIndex];
		mValueText.setText(mCurrentValue);
		// Right-aligns the value: on a 480-pixel screen with a 7.5 margin and 60-pixel text, x is
		// 480 − 75 = 405.
		mValueText.setX(mScreenWidth - (mValueText.getWidth() + mMargin * 2));
	}

	@Override
	public void addTouchAreas(Scene pScene) {
		pScene.registerTouchArea(mValueText);
	}

	@Override
	public void removeTouchAreas(Scene pScene) {
		pScene.unregisterTouchArea(mValueText);
	}

	@Override
	public void startInAnim() {
		super.startInAnim();
		// Unlike the title, the value text gets a new modifier on each run, sliding in from the
		// right edge to its right-aligned x.
		mValueText.addShapeModifier(new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, mScreenWidth, mScreenWidth - (mValueText.getWidth() + mMargin * 2), mValueText.getY(), mValueText.getY()));
		
	}
	
	@Override
	public float startOutAnim() {
		super.startOutAnim();
		// Slides out past the right edge; the duration matches the title's.
		mValueText.addShapeModifier(new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, mValueText.getX(), mScreenWidth, mValueText.getY(), mValueText.getY()));
		return CONFIG.MENU_MOVE_ANIM_DURATION;
	}

}
