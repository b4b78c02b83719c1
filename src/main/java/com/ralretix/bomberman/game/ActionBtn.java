package com.ralretix.bomberman.game;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public abstract class ActionBtn
{
    // Sprites
    protected Sprite mBtn;
    protected Sprite mCircle;
    protected TextureRegion mTextureRegion;

    // -1 until the button has been positioned
    protected int realIndex = -1;
    
    // Touch area
    protected Scene.ITouchArea mTouchArea;

    public ActionBtn(TextureRegion pTextureRegion, ActionBtnManager pManager)
    {
        mTextureRegion = pTextureRegion;
        mBtn = new Sprite(0.0f, 0.0f, pManager.mBtnSize, pManager.mBtnSize,
                pTextureRegion, pManager.mBuffer);
        mCircle = new Sprite(0.0f, 0.0f, pManager.mBtnSize, pManager.mBtnSize,
                pManager.mAct.mCircleTextureRegion, pManager.mBuffer);
    }

    /**
     * When this button is clicked.
     * 
     * @return true if you want to close and remove this button, false if you
     *         just want this action to be performed.
     */
    public abstract boolean onClick();
}
