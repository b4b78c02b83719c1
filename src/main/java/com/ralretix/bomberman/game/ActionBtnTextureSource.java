/*
 * Builds a square button texture: an empty bitmap first gets a circle filled with a fixed ARGB
 * colour, then onDecorateBitmap draws an image loaded from assets faintly in its middle.
 */
package com.ralretix.bomberman.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralretix.bomberman.AssetsCacheManager;

import java.io.IOException;

import org.anddev.andengine.opengl.texture.source.EmptyBitmapTextureSource;
import org.anddev.andengine.opengl.texture.source.decorator.CircleFillTextureSourceDecorator;
import org.anddev.andengine.opengl.texture.source.decorator.TextureSourceDecorator;

public class ActionBtnTextureSource extends TextureSourceDecorator
{
    private int mBtnSize;
    private String mPath;
    private Context mContext;

    public ActionBtnTextureSource(Context pContext, int pSize, String pPath)
    {
        // Base layers: the circle decorator draws onto an empty pSize by pSize bitmap before this
        // class adds the icon.
        super(new CircleFillTextureSourceDecorator(new EmptyBitmapTextureSource(
                pSize, pSize), 0x4BFFFFFF));
        mBtnSize = pSize;
        mContext = pContext;
        mPath = pPath;
    }

    @Override
    public int getHeight()
    {
        return mBtnSize;
    }

    @Override
    public int getWidth()
    {
        return mBtnSize;
    }

    @Override
    public TextureSourceDecorator clone()
    {
        return null;
    }

    @Override
    protected void onDecorateBitmap(Canvas pCanvas)
    {
        try
        {
            Bitmap.createBitmap(mBtnSize, mBtnSize, Bitmap.Config.ARGB_8888);
            int size = mBtnSize;

            // Load from assets
            AssetsCacheManager acm = AssetsCacheManager.getInstance(mContext);
            Bitmap bomb = acm.load(mPath);

            Paint bitmapPaint = new Paint();
            // Alpha 75 out of 255 keeps the icon translucent over the circle.
            bitmapPaint.setAlpha(75);

            Rect src = new Rect(0, 0, bomb.getWidth(), bomb.getHeight());
            // The icon is scaled into the central half of the square; for size 64 it covers 16 to
            // 48 on both axes.
            Rect dest = new Rect(size / 4, size / 4, size - size / 4,
                    size - size / 4);

            pCanvas.drawBitmap(bomb, src, dest, bitmapPaint);
        }
        catch (final IOException e)
        {
            // If the asset fails to load, the texture keeps only the circle.
            e.printStackTrace();
        }

    }
}
