/*
 * Loads three 64-pixel-square frames from one horizontal image strip, chosen by id from
 * CONFIG.BOMB_EXPLOSIONS, into three separate square textures. Each texture's side is the
 * requested size rounded up to a power of two. Each texture gets a source that cuts its frame out
 * of the cached asset bitmap when loaded, scaling it to the texture's side if needed.
 */
package com.ralretix.bomberman.game;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralretix.bomberman.AssetsCacheManager;
import com.ralretix.bomberman.CONFIG;

import java.io.IOException;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.source.BitmapWithData;
import org.anddev.andengine.opengl.texture.source.ITextureSource;

public class ExplosionTextures
{
    /**
     * These hold the regions for the frames at x offsets 0, 64 and 128 of the strip, in that
     * order.
     */
    public TextureRegion center, mid, end;

    public ExplosionTextures(int id, Context c, int size, TextureManager tm,
            TextureOptions options)
    {
        String path = CONFIG.BOMB_EXPLOSIONS[id];

        // X offset of the first frame; each frame is 64 pixels wide.
        int offset = 0;
        // For example, a size of 48 or 64 gives 64, and a size of 100 gives 128.
        int texsize = toTextureSize(size);

        center = createTextureRegion(c, path, texsize, offset, tm, options);
        mid = createTextureRegion(c, path, texsize, offset + 64, tm, options);
        end = createTextureRegion(c, path, texsize, offset + 128, tm, options);
    }

    private TextureRegion createTextureRegion(final Context c,
            final String path, final int size, final int offsetX,
            TextureManager tm, TextureOptions options)
    {
        Texture texture = new Texture(size, size, options);
        ITextureSource source = new ITextureSource()
        {
            public BitmapWithData onLoadBitmap()
            {
                AssetsCacheManager acm = AssetsCacheManager.getInstance(c);

                try
                {
                    BitmapWithData bitmapWithData = new BitmapWithData(null,
                            true);
                    Bitmap assetBmd = acm.load(path);
                    // This cuts the 64x64 frame at offsetX, so the strip must be at least
                    // offsetX+64 pixels wide and 64 tall, or createBitmap throws.
                    Bitmap bmd = Bitmap.createBitmap(assetBmd, offsetX, 0,
                            64, 64);

                    // Do we need to resize?
                    if (bmd.getWidth() == size && bmd.getHeight() == size)
                    {
                        bitmapWithData.bmd = bmd;
                    }
                    else
                    {
                        // The frame is scaled to fill the whole texture, and the unscaled cut is
                        // recycled because only the scaled copy is kept.
                        bitmapWithData.bmd = Bitmap.createScaledBitmap(bmd,
                                size, size, true);
                        bmd.recycle();
                    }

                    return bitmapWithData;
                }
                catch (final IOException e)
                {
                    // On a load failure the trace is printed and null is returned instead of
                    // bitmap data.
                    e.printStackTrace();
                }

                return null;
            }

            public int getWidth()
            {
                return size;
            }

            public int getHeight()
            {
                return size;
            }

            public ITextureSource clone()
            {
                ITextureSource source = null;
                try
                {
                    // This relies on Object.clone, and if cloning is not supported it returns
                    // null.
                    source = (ITextureSource) super.clone();
                }
                catch (final CloneNotSupportedException e)
                {
                }
                return source;
            }
        };
        // The region covers the whole texture from its top-left corner.
        TextureRegion tr = TextureRegionFactory.createFromSource(texture,
                source, 0, 0);
        // The pixels come from the source's onLoadBitmap when the manager loads this texture.
        tm.loadTexture(texture);
        return tr;
    }

    /**
     * Given a number, returns the smallest power of 2 (at least 2) that is
     * not below it.
     * 
     * @param v The value to get the power of 2 for.
     */
    private static int toTextureSize(int v)
    {
        // Because i starts at 2, any value of 2 or less, including zero or a negative number,
        // gives 2.
        int i = 2;
        while (i < v)
        {
            i *= 2;
        }
        return i;
    }
}
