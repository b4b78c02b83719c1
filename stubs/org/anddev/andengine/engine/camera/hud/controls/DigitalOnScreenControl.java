/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a scene with a base and a knob; a touch on the base becomes a direction from its centre (0 right, 1 down, 2 left, 3 up), -1 when the finger lifts. */
package org.anddev.andengine.engine.camera.hud.controls;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class DigitalOnScreenControl extends HUD {
	private final Sprite mControlBase;
	private final Sprite mControlKnob;
	private final float mTimeBetweenUpdates;
	private final IOnScreenControlListener mOnScreenControlListener;
	private int mDirection = -1;

	public DigitalOnScreenControl(final float pX, final float pY, final Camera pCamera, final TextureRegion pControlBaseTextureRegion, final TextureRegion pControlKnobTextureRegion, final float pTimeBetweenUpdates, final IOnScreenControlListener pOnScreenControlListener) {
		super(1, pCamera);
		// Kept but never used. The listener hears only changes of direction, while AndEngine's
		// control reports its value again at every such interval.
		mTimeBetweenUpdates = pTimeBetweenUpdates;
		mOnScreenControlListener = pOnScreenControlListener;
		mControlBase = new Sprite(pX, pY, pControlBaseTextureRegion) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP || pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {
					setDirection(-1);
				} else {
					final float relativeX = pTouchAreaLocalX / getWidth() - 0.5f;
					final float relativeY = pTouchAreaLocalY / getHeight() - 0.5f;
					onUpdateControlKnob(relativeX, relativeY);
					if (Math.abs(relativeX) > Math.abs(relativeY)) {
						setDirection(relativeX > 0 ? 0 : 2);
					} else {
						setDirection(relativeY > 0 ? 1 : 3);
					}
				}
				return true;
			}
		};
		mControlKnob = new Sprite(0, 0, pControlKnobTextureRegion);
		getTopLayer().addEntity(mControlBase);
		getTopLayer().addEntity(mControlKnob);
		registerTouchArea(mControlBase);
		setTouchAreaBindingEnabled(true);
	}

	private void setDirection(final int pDirection) {
		if (pDirection != mDirection) {
			mDirection = pDirection;
			onDirectionChanged(pDirection);
		}
	}

	public void onDirectionChanged(final int pDirection) {
		if (mOnScreenControlListener != null) {
			mOnScreenControlListener.onDirectionChanged(pDirection);
		}
	}

	/** Places the knob at the given offset from the base's centre, in parts of the base's size (-0.5 to 0.5). */
	public void onUpdateControlKnob(final float pRelativeX, final float pRelativeY) {
		final float x = mControlBase.getX() + mControlBase.getWidth() * (0.5f + pRelativeX) - mControlKnob.getWidth() / 2;
		final float y = mControlBase.getY() + mControlBase.getHeight() * (0.5f + pRelativeY) - mControlKnob.getHeight() / 2;
		mControlKnob.setPosition(x, y);
	}

	public Sprite getControlBase() {
		return mControlBase;
	}

	public Sprite getControlKnob() {
		return mControlKnob;
	}

	public static interface IOnScreenControlListener {
		public void onDirectionChanged(int pDirection);
	}
}
