/*
 * A single tappable text line for the game menu that reports a tap to an optional ClickListener.
 * createViews builds the text and works out the item's size, with margins, from it. createAnims
 * then records slide-in and slide-out moves from the text's position at that moment, and
 * startInAnim and startOutAnim replay them. So createAnims must follow createViews and come before
 * either animation starts.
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
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureManager;

public class SimpleTextButton implements IMenuItem {
	private ChangeableText mText;
	private String mTextString;
	private MoveModifier mInAnim;
	private MoveModifier mOutAnim;
	private ClickListener mListener;
	private float mWidth;
	private float mHeight;
	
	public SimpleTextButton(String text) {
		mTextString = text;
	}

	@Override
	public IShape[] createViews(Context context, TextureManager textureManager,
			DisplayMetrics dm, Font pFont) {
		final float margin = 5f * dm.density;
		// Room for three characters beyond the starting string, so setText on getText() can make
		// the label only that much longer.
		mText = new ChangeableText(margin, margin, pFont, mTextString, mTextString.length() + 3) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction())
				{
					// Press highlights the label; a release that ends inside the text fires the
					// click, then falls through to default to restore the colour. MOVE keeps the
					// highlight.
					case MotionEvent.ACTION_DOWN:
						setColor(Color.WHITE);
						break;
					case MotionEvent.ACTION_UP:
						final float[] pos = convertLocalToSceneCoordinates(pTouchAreaLocalX, pTouchAreaLocalY);
						if (contains(pos[0], pos[1]) && mListener != null) {
							mListener.onClick(SimpleTextButton.this);
						}
					default:
						setColor(CONFIG.MENU_TEXT_COLOR);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
				}

				return true;
			}
		};
		
		mText.setColor(CONFIG.MENU_TEXT_COLOR);
		// The reported size adds the margin on both sides: at density 2 the margin is 10, so a
		// text 100 wide gives a width of 120.
		mWidth = mText.getWidth() + margin * 2;
		mHeight = mText.getHeight() + margin * 2;
		
		return new IShape[]{mText};
	}

	@Override
	public float getWidth() {
		return mWidth;
	}
	
	@Override
	public float getHeight() {
		return mHeight;
	}
	
	public ChangeableText getText() {
		return mText;
	}

	@Override
	public void addTouchAreas(Scene pScene) {
		pScene.registerTouchArea(mText);
	}

	@Override
	public void removeTouchAreas(Scene pScene) {
		pScene.unregisterTouchArea(mText);
	}

	@Override
	public void createAnims() {
		// Both moves keep y fixed and use the text's x at this call; the off-screen end point lies
		// 25 pixels past the left edge by the text's own width.
		mInAnim = new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, -mText.getWidth() - 25, mText.getX(), mText.getY(), mText.getY());
		mOutAnim = new MoveModifier(CONFIG.MENU_MOVE_ANIM_DURATION, mText.getX(), -mText.getWidth() - 25, mText.getY(), mText.getY());

		// Lets a finished move detach from the text, so the same modifier object can be reset and
		// added again on each show or hide.
		mInAnim.setRemoveWhenFinished(true);
		mOutAnim.setRemoveWhenFinished(true);
	}

	@Override
	public void startInAnim() {
		// Reset rewinds the modifier so a replay starts from the off-screen position again.
		mInAnim.reset();
		mText.addShapeModifier(mInAnim);
	}

	@Override
	public float startOutAnim() {
		mOutAnim.reset();
		mText.addShapeModifier(mOutAnim);
		return CONFIG.MENU_MOVE_ANIM_DURATION;
	}

	public interface ClickListener {
		public void onClick(SimpleTextButton item);
	}

	public void setListener(ClickListener listener)
	{
		mListener = listener;
	}

	public ClickListener getListener()
	{
		return mListener;
	}

}
