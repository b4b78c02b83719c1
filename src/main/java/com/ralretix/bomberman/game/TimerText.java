/*
 * A countdown label that shows the remaining time as mm:ss and, once start has been called, runs
 * its own clock from the frame updates it receives. Each onUpdate adds the frame time, rounds the
 * remaining time up to whole seconds and fires the done callback once when it reaches zero. The
 * text is rebuilt only when that second value changes. At or below the danger threshold it
 * switches to the danger colour and attaches a modifier that pulses the alpha. Calling start again
 * clears the finished and danger state so the timer can be reused.
 */
package com.ralretix.bomberman.game;

import android.util.FloatMath;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class TimerText extends ChangeableText {

    private float mSecondsElapsed;
    private int mNumSeconds;

    /**
     * The default of -1 means danger mode never starts, because the seconds shown are never below
     * 0.
     */
    private int mDangerSeconds = -1;
    private boolean mInDangerMode = false;

    private boolean mStarted = false;
    private int mCurrentSeconds;
    private Runnable mDoneRunnable;
    private boolean mDispatchedDone = false;

    private float mRed = 1f;
    private float mGreen = 1f;
    private float mBlue = 1f;

    private float mDangerRed = 1f;
    private float mDangerGreen = 0f;
    private float mDangerBlue = 0f;


    public TimerText(float pX, float pY, Font pFont) {
        // Room for 5 characters, the length of the mm:ss text.
        super(pX, pY, pFont, "", HorizontalAlign.LEFT, 5);
    }

    

    @Override
    public void onUpdate(float pSecondsElapsed) {
    	super.onUpdate(pSecondsElapsed);
    	if (mStarted) {
	        mSecondsElapsed += pSecondsElapsed;
	
	        // Rounds up, so 90 seconds with 0.2 elapsed gives ceil(89.8) = 90 and shows "01:30".
	        // The value reaches 0 only once the time is fully used up.
	        int secs = Math.max(0, (int) FloatMath.ceil(mNumSeconds - mSecondsElapsed));
	        // The flag keeps the callback from running again on every later frame spent at zero.
	        if (secs == 0 && !mDispatchedDone) {
	            mDispatchedDone = true;
	            if (mDoneRunnable != null) {
	                mDoneRunnable.run();
	            }
	        }
	
	        if (mCurrentSeconds != secs) {
	        	mCurrentSeconds = secs;
	            setText(String.format("%02d:%02d", secs / 60, secs % 60), false);
	            if (secs <= mDangerSeconds && !mInDangerMode) {
	                mInDangerMode = true;
	                // we've hit timer danger mode!
	                setColor(mDangerRed, mDangerGreen, mDangerBlue, 0f);
	                addShapeModifier(mDangerModifier);
	            }
	        }
    	}
    }

    /**
     * Bounces the alpha between 0 and 1 for as long as it stays attached. It never reports itself
     * finished, so it only stops when start removes it.
     */
    private IShapeModifier mDangerModifier = new IShapeModifier() {
        // The alpha changes by 1.5 per second, so each fade between 0 and 1 takes about 0.67
        // seconds before the sign flips.
        private float addAlpha = -1.5f;

        @Override
        public void reset() {
        }

        @Override
        public IShapeModifier clone() {
            return null;
        }

        @Override
        public void onUpdate(float pSecondsElapsed, IShape pItem) {
            float newAlpha = pItem.getAlpha() + addAlpha * pSecondsElapsed;
            if (newAlpha < 0) {
                newAlpha = 0;
                addAlpha = -addAlpha;
            } else if (newAlpha > 1) {
                newAlpha = 1;
                addAlpha = -addAlpha;
            }
            pItem.setAlpha(newAlpha);
        }

        @Override
        public float getDuration() {
            return -1;
        }

        @Override
        public boolean isFinished() {
            return false;
        }

        @Override
        public boolean isRemoveWhenFinished() {
            return false;
        }

        @Override
        public void setRemoveWhenFinished(boolean pRemoveWhenFinished) {
        }

        @Override
        public IModifierListener<IShape> getModifierListener() {
            return null;
        }

        @Override
        public void setModifierListener(IModifierListener<IShape> pModiferListener) {
        }
    };

    @Override
    protected void checkRegisterUpdateHandler() {
        // Guards against registering this shape with the scene's update handlers more than once.
        if (mScene != null && !mRegistered) {
            mScene.registerUpdateHandler(this);
            mRegistered = true;
        }
    }

    public void start(int pNumSeconds) {
        mSecondsElapsed = 0;
        mNumSeconds = pNumSeconds;
        mStarted = true;
        mDispatchedDone = false;
        mInDangerMode = false;
        removeShapeModifier(mDangerModifier);
        // An update of zero time draws the starting value right away instead of waiting for the
        // first frame.
        this.onUpdate(0);
        setColor(mRed, mGreen, mBlue, 1f);
    }

    public void setDoneListener(Runnable pRunnable) {
        this.mDoneRunnable = pRunnable;
    }

    public void setDangerSeconds(int pDangerSeconds) {
        mDangerSeconds = pDangerSeconds;
    }
}
