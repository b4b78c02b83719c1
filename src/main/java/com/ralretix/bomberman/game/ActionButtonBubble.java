/*
 * Draws a red-tinted square sprite with a number centred on it, which follows an action button's
 * circle at a fixed offset. On each update, the sprite and its text are moved only when the circle
 * has moved or setValue has reset the cached position. Both are shown only while the button is
 * attached to a scene and the value is above 1.
 */
package com.ralretix.bomberman.game;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class ActionButtonBubble extends Sprite
{
    private ActionBtn               mActionBtn;
    private int                     mValue;
    private float                   mOffset;
    private ChangeableText          mText;
    private float                   oldX = -1.0f, oldY = -1.0f;

    public ActionButtonBubble(float pOffset, float pSize, Font pFont,
            TextureRegion pTextureRegion, ActionBtn pAB)
    {
        super(0.0f, 0.0f, pSize, pSize, pTextureRegion);
        mValue = 0;

        // The text has room for two characters, so "12" fits but "123" does not.
        mText = new ChangeableText(0.0f, 0.0f, pFont, "0", 2);
        mActionBtn = pAB;
        mOffset = pOffset;

        setColor(1.0f, 0.0f, 0.0f);
    }

    public void onUpdate(float pSecondsElapsed)
    {
        super.onUpdate(pSecondsElapsed);
        mText.onUpdate(pSecondsElapsed);

        float x = mActionBtn.mCircle.getX() + mOffset, y = mActionBtn.mCircle
                .getY()
                + mOffset;

        if (x != oldX || y != oldY)
        {
            setPosition(x, y);

            // This centres the text in the sprite: a 32-wide bubble at x=100 with 12-wide text
            // puts the text at 100 + (32-12)/2 = 110.
            mText.setPosition(x + (this.getWidth() - mText.getWidthScaled())
                    / 2.0f, y + (this.getHeight() - mText.getHeightScaled())
                    / 2.0f);

            oldX = x;
            oldY = y;
        }
        
        // A value of 0 or 1 hides the bubble, so only counts of two or more appear.
        boolean vis = mActionBtn.mBtn.isAttachedToScene() && mValue > 1;
        if (vis != isVisible())
        {
            setVisible(vis);
            mText.setVisible(vis);
        }
    }

    @Override
    protected void checkRegisterUpdateHandler()
    {
        // The mRegistered flag makes the sprite register with the scene's update handlers at most
        // once.
        if (this.mScene != null && !this.mRegistered)
        {
            this.mScene.registerUpdateHandler(this);
            this.mRegistered = true;
        }
    }

    @Override
    public void onDraw(GL10 pGL, Camera pCamera)
    {
        super.onDraw(pGL, pCamera);
        // The text is drawn after the sprite so it appears on top.
        mText.onDraw(pGL, pCamera);
    }

    public void setValue(int pValue)
    {
        mValue = pValue;
        mText.setText(Integer.toString(pValue));

        // Has to recalculate the position
        oldX = -1.0f;
        oldY = -1.0f;
    }
}
