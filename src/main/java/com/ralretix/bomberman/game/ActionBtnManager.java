/*
 * Keeps a vertical column of round action buttons on the HUD's right edge, ordered by priority so
 * that lower priority values sit lower on screen. addBtn inserts a button into three parallel
 * lists at matching indices, animates it in and registers a touch area whose hit box comes from
 * the button's slot index. removeBtn takes the button out of all three lists, animates it out and
 * unregisters its touch area. Both end in updateButtonLocations, which gives every button its slot
 * (realIndex) and slides moved sprites to their new heights. Touch releases reach dispatchClick,
 * which either removes the button or plays a ripple.
 */
package com.ralretix.bomberman.game;

import java.util.ArrayList;

import android.opengl.GLES20;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.DelayModifier;
import org.anddev.andengine.entity.shape.modifier.FadeInModifier;
import org.anddev.andengine.entity.shape.modifier.FadeOutModifier;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.shape.modifier.MoveModifier;
import org.anddev.andengine.entity.shape.modifier.ParallelShapeModifier;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.entity.shape.modifier.SequenceShapeModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;
import org.anddev.andengine.util.modifier.IModifier;

public class ActionBtnManager
{
    public static final Integer ID_DROP_BOMB      = 1;
    public static final Integer ID_EXPLODE_BOMBS  = 2;
    public static final int ID_ON_DEMAND_POWERUP  = 1000;
    
    /**
     * Lower priority values are placed nearer the bottom of the column; PRIORITY_DROP_BOMB also
     * decides whether the bottom slot is left free (see updateButtonLocations).
     */
    public static final Integer PRIORITY_DROP_BOMB = 10;
    public static final Integer PRIORITY_STANDARD  = 20;

    /**
     * Parallel lists: index i of each describes the same button, and mPriorities stays sorted
     * ascending because addBtn inserts at a computed position and removeBtn removes the same index
     * from all three.
     */
    private ArrayList<Integer>   mPriorities                  = new ArrayList<Integer>();
    private ArrayList<Integer>   mIds                         = new ArrayList<Integer>();
    private ArrayList<ActionBtn> mBtns                        = new ArrayList<ActionBtn>();

    /**
     * Slot size in dp; the constructor scales it and MARGIN by screen density.
     */
    public static final float    SIZE = 64.0f;
    private float                mTotalSize;
    private float                mMargin;
    protected float              mBtnSize;
    private float                mBtnX;

    protected final RectangleVertexBuffer mBuffer;
    
    protected BombermanActivity mAct;

    private static final float DURATION_SHOW         = 0.25f,
                               DURATION_MOVE         = 0.15f,
                               DURATION_BTN_FADEOUT  = 0.2f,
                               DURATION_CIRCLE_FADEOUT = 0.4f;
                              
    private static final float MARGIN = 5.0f;

    public ActionBtnManager(BombermanActivity act)
    {
        mAct = act;

        // Convert dp to pixels
        float density = act.getResources().getDisplayMetrics().density;
        // Example: density 1.5 gives mTotalSize 96, mMargin 7.5 and mBtnSize 88.5 pixels, so each
        // slot is one button plus one margin.
        mTotalSize = SIZE * density;
        mMargin = MARGIN * density;
        mBtnSize = mTotalSize - mMargin;
        
        // One vertex buffer sized to mBtnSize is shared by every button and circle sprite built
        // with this manager.
        mBuffer = new RectangleVertexBuffer(
                GLES20.GL_STATIC_DRAW);
        mBuffer.update(0.0f, 0.0f, mBtnSize, mBtnSize);
        
        // The button's right edge sits one margin in from the screen edge, so its left edge equals
        // mDisplayWidth - mTotalSize, the same left edge the touch area uses.
        mBtnX = mAct.mDisplayWidth - mBtnSize - mMargin;
    }

    protected void addBtn(Integer id, Integer priority, final ActionBtn btn)
    {
        /**************************
         * LOGIC PORTION
         **************************/

        int pos = mBtns.size();
        final int p = priority;

        // Insert before the first entry with a strictly larger priority, so equal priorities keep
        // insertion order. Example: with [10, 20], priority 15 goes to index 1 and priority 20
        // goes to index 2, the end.
        for (int i = 0; i < mPriorities.size(); i++)
        {
            int priority2 = mPriorities.get(i);
            if (p < priority2)
            {
                pos = i;
                break;
            }
        }

        // Add to logic
        mPriorities.add(pos, priority);
        mIds.add(pos, id);
        mBtns.add(pos, btn);

        /**************************
         * GRAPHICS PORTION
         **************************/

        // Quick shortcuts
        Sprite btnSp = btn.mBtn, circleSp = btn.mCircle;

        // A button that is removed and re-added before its fade-out ends still carries the removal
        // modifiers; clearing them stops their listeners from detaching the sprite after it is
        // shown again.
        btnSp.clearShapeModifiers();
        circleSp.clearShapeModifiers();

        // If already attached (previous animation hasn't been removed yet), we
        // have to remove it
        if (btnSp.isAttachedToScene())
        {
            mAct.mHUDLayer.removeEntity(btnSp);
        }

        if (circleSp.isAttachedToScene())
        {
            mAct.mHUDLayer.removeEntity(circleSp);
        }

        // Set its position
        btnSp.setPosition(mBtnX, getBtnY(pos));
        circleSp.setPosition(mBtnX, getBtnY(pos));

        // Set delay if needed
        float delay = (pos == mBtns.size() - 1) ? 0.0f : DURATION_MOVE;
        // Start state: the button is collapsed to zero scale and the circle is invisible at 1.5
        // times size, so the entry animation grows the button while the circle fades in and
        // shrinks onto it.
        btnSp.setScale(0.0f);
        circleSp.setAlpha(0.0f);
        circleSp.setScale(1.5f);

        // The delay chosen above lets a button appended at the top show at once, while one
        // inserted lower waits DURATION_MOVE so the buttons above can first slide up over that
        // same duration.
        btnSp.addShapeModifier(new SequenceShapeModifier(new DelayModifier(
                delay), new ScaleModifier(DURATION_SHOW, 0.0f, 1.0f)));
        circleSp.addShapeModifier(new SequenceShapeModifier(new DelayModifier(
                delay), new ParallelShapeModifier(new FadeInModifier(
                DURATION_SHOW), new ScaleModifier(DURATION_SHOW, 1.5f, 1.0f))));

        mAct.mHUDLayer.addEntity(btnSp);
        mAct.mHUDLayer.addEntity(circleSp);

        // Hit-testing uses slot arithmetic on btn.realIndex rather than the sprites' positions, so
        // it follows the slot set by updateButtonLocations even while the move animation is still
        // running.
        Scene.ITouchArea touchArea = new Scene.ITouchArea()
        {
            // Shared result array: each conversion overwrites it, so a caller must read the values
            // before the next conversion call.
            private float[] mTmp = new float[2];

            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                    float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                switch (pSceneTouchEvent.getAction())
                {
                // A press tints the circle; a release dispatches the click and then falls through
                // into default to restore white, as any other action does; ACTION_MOVE keeps the
                // tint.
                case TouchEvent.ACTION_DOWN:
                    // Fill!
                    circleSp.setColor(140.0f / 255.0f, 198.0f / 255.0f,
                            63.0f / 255.0f);
                    break;
                case TouchEvent.ACTION_UP:
                    // Dispatch the click!
                    dispatchClick(btn);
                    // Unfill me!
                default:
                    circleSp.setColor(1.0f, 1.0f, 1.0f);
                    break;
                case TouchEvent.ACTION_MOVE:
                    break;
                }

                return true;
            }

            /**
             * Maps scene coordinates to coordinates relative to this button's
             * area, counted from the bottom right corner of the screen.
             */
            public float[] convertSceneToLocalCoordinates(float pX, float pY)
            {
                int i = btn.realIndex;

                // Slot i spans x from mDisplayWidth - mTotalSize and y from mDisplayHeight -
                // mTotalSize * (i + 1), matching getBtnY(i). Example: with height 480, mTotalSize
                // 96 and slot 1, scene y 300 becomes local 300 - 480 + 192 = 12.
                mTmp[0] = pX - mAct.mDisplayWidth + mTotalSize;

                mTmp[1] = pY - mAct.mDisplayHeight + mTotalSize * (i + 1);

                return mTmp;
            }

            /**
             * Opposite of above function; map from button coordinates to
             * scene ones.
             */
            public float[] convertLocalToSceneCoordinates(float pX, float pY)
            {
                int i = btn.realIndex;

                mTmp[0] = mAct.mDisplayWidth + pX - mTotalSize;

                mTmp[1] = mAct.mDisplayHeight + pY - mTotalSize * (i + 1);

                return mTmp;
            }

            /**
             * Takes in scene coordinates.
             */
            public boolean contains(float pX, float pY)
            {
                float[] coords = convertSceneToLocalCoordinates(pX, pY);
                float x = coords[0], y = coords[1];

                // The hit box is a full mTotalSize square, so it also covers the margin around the
                // drawn button.
                if (x < 0.0f || y < 0.0f)
                    return false;
                else if (x > mTotalSize || y > mTotalSize)
                    return false;
                else
                    return true;
            }

        };
        // Kept on the button so that removeBtn can unregister it.
        btn.mTouchArea = touchArea;
        mAct.mHUD.registerTouchArea(touchArea);

        // Runs after insertion so that every button, the new one included, has its realIndex
        // before any touch reaches the area.
        updateButtonLocations();
    }

    public void dispatchClick(ActionBtn btn)
    {
        // Removal goes through the id stored at the button's own index in the parallel lists.
        if (btn.onClick() == true)
        {
            int btn_index = mBtns.indexOf(btn);
            int id = mIds.get(btn_index);
            removeBtn(id);
        }
        else
        {
            // The button stays: a throwaway copy of the circle grows and fades over it, then
            // removes itself from the HUD layer when its animation finishes, leaving the real
            // circle untouched.
            Sprite circle = btn.mCircle;

            // "Grow" circle on top of current one
            Sprite newCircle = new Sprite(circle.getX(), circle.getY(),
                    circle.getWidth(), circle.getHeight(),
                    circle.getTextureRegion());

            // Listener
            IShapeModifier.IShapeModifierListener listener = new IShapeModifier.IShapeModifierListener()
            {
                public void onModifierFinished(IModifier<IShape> pModifier,
                        IShape pItem)
                {
                    mAct.mHUDLayer.removeEntity(pItem);
                }
            };

            newCircle.addShapeModifier(new ParallelShapeModifier(listener,
                    new FadeOutModifier(DURATION_CIRCLE_FADEOUT),
                    new ScaleModifier(DURATION_CIRCLE_FADEOUT, 1.0f, 1.5f)));
            mAct.mHUDLayer.addEntity(newCircle);
        }
    }

    private void updateButtonLocations()
    {
        // When the lowest button is not the drop-bomb one, every button moves up one slot and the
        // bottom slot stays empty. Example: priorities [20] put that single button in slot 1.
        int addIndex = 0;
        if (mPriorities.size() > 0
                && mPriorities.get(0) != PRIORITY_DROP_BOMB)
        {
            addIndex++;
        }

        for (int i = 0; i < mBtns.size(); i++)
        {
            ActionBtn ab = mBtns.get(i);

            Sprite btnSp = ab.mBtn, circleSp = ab.mCircle;
            float btnY = getBtnY(i + addIndex);

            // realIndex drives the touch area's hit box, so it is set for every button, including
            // one whose sprite does not move.
            ab.realIndex = i + addIndex;
            // Compares against the current y, which may be mid-animation; a sprite already at its
            // target gets no move.
            if (btnSp.getY() != btnY)
            {
                btnSp.addShapeModifier(new MoveModifier(DURATION_MOVE, btnSp
                        .getX(), btnSp.getX(), btnSp.getY(), btnY));
                circleSp.addShapeModifier(new MoveModifier(DURATION_MOVE,
                        circleSp.getX(), circleSp.getX(), circleSp.getY(), btnY));
            }
        }
    }

    private float getBtnY(int i)
    {
        // Slot 0 sits one margin above the bottom edge, and each higher slot is mTotalSize further
        // up. Example: with height 480, mTotalSize 96, mBtnSize 88.5 and margin 7.5, slot 0 is at
        // 384 and slot 1 at 288.
        return mAct.mDisplayHeight - mTotalSize * i - mBtnSize - mMargin;
    }

    protected boolean removeBtn(Integer id)
    {
        // An unknown id returns false and changes nothing.
        int pos = indexOfBtn(id);
        if (pos != -1)
        {
            /**************************
             * LOGIC PORTION
             **************************/
            mIds.remove(pos);
            // Removing the same index from all three lists keeps them aligned.
            mPriorities.remove(pos);
            ActionBtn ab = mBtns.remove(pos);

            // Quick shortcuts
            Sprite btn = ab.mBtn, circle = ab.mCircle;

            /**************************
             * GRAPHICS PORTION
             **************************/
            btn.addShapeModifier(new ScaleModifier(DURATION_BTN_FADEOUT, 1.0f,
                    0.0f, new IShapeModifier.IShapeModifierListener()
                    {
                        // Sprites are detached only when their animations finish; until then
                        // addBtn may still find them attached.
                        public void onModifierFinished(IModifier<IShape> pModifier,
                                IShape pItem)
                        {
                            mAct.mHUDLayer.removeEntity(pItem);
                        }
                    }));

            // Listener
            IShapeModifier.IShapeModifierListener listener = new IShapeModifier.IShapeModifierListener()
            {
                public void onModifierFinished(IModifier<IShape> pModifier,
                        IShape pItem)
                {
                    mAct.mHUDLayer.removeEntity(pItem);
                }
            };

            // Grow and fade out
            circle.addShapeModifier(new ParallelShapeModifier(listener,
                    new ScaleModifier(DURATION_CIRCLE_FADEOUT, 1.0f, 1.5f),
                    new FadeOutModifier(DURATION_CIRCLE_FADEOUT)));

            /**************************
             * Touch
             **************************/
            mAct.mHUD.unregisterTouchArea(ab.mTouchArea);
            // The button keeps no touch area after removal; addBtn assigns a new one if it comes
            // back.
            ab.mTouchArea = null;

            updateButtonLocations();
            return true;
        }
        else
        {
            return false;
        }
    }

    protected boolean containsBtn(Integer id)
    {
        return mIds.contains(id);
    }

    protected boolean containsBtn(ActionBtn btn)
    {
        return mBtns.contains(btn);
    }

    /**
     * Gives the position in bottom-to-top order, or -1 when the id is absent.
     */
    protected int indexOfBtn(Integer id)
    {
        return mIds.indexOf(id);
    }
}
