/*
 * Captures a region of the GL framebuffer on each draw, starting at the origin and sized in the
 * constructor. It converts the capture to an RGB_565 bitmap, flips it vertically and saves it as a
 * numbered PNG in the screenshots folder. The constructor allocates every buffer once, so each
 * frame reuses them.
 */
package org.anddev.andengine.entity.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;

public class Screenshot extends Entity {
	private int mCount = 0;
	private ByteBuffer mBuffer;
	private int[] mData;
	private short[] mShortData;
	private short[] mFlippedData;
	private Bitmap mBmd;
	private int mWidth;
	private int mHeight;
	
	public Screenshot(int pWidth, int pHeight)
	{
		int size = pWidth * pHeight;
		// Two bytes per pixel match the 5-6-5 format read in onDraw, so 480x320 needs 307200
		// bytes.
		mBuffer = ByteBuffer.allocate(size * 2);
		mBuffer.order(ByteOrder.nativeOrder());
		
		mData = new int[size];
		mShortData = new short[size];
		mFlippedData = new short[size];
		mBmd = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.RGB_565);
		mWidth = pWidth;
		mHeight = pHeight;
		
		File screenshotDir = new File("/sdcard/screenshots/"); 
		// Files already in the folder are deleted, so the count starting at zero begins a fresh
		// sequence.
		screenshotDir.mkdir();
		String[] files = screenshotDir.list();
		if (files != null)
		{
			for (String s : files)
			{
				File file = new File(screenshotDir, s);
				file.delete();
			}
		}
	}
	
	@Override
	public void onDraw(GL10 pGL, Camera pCamera)
	{
		int width = mWidth;
		int height = mHeight;
		int size = width * height;
		// Rewinding lets each frame's read fill the buffer from its start.
		mBuffer.position(0);
		pGL.glReadPixels(0, 0, width, height, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, mBuffer);
		Bitmap bmd = mBmd;
		bmd.copyPixelsFromBuffer(mBuffer);
		
		short[] sdata = mShortData;
		
		bmd.copyPixelsToBuffer(ShortBuffer.wrap(sdata));
		
		short[] newData = mFlippedData;
		
		// GL rows start at the bottom, so flip the image vertically
		for (int i = size-1; i >= 0; i--)
		{	
			int x = i % width;
			// For example, with width 4 and height 3, i=1 gives x=1 and y=2, so it reads source
			// index 9: target row 0 takes source row 2.
			int y = height - i / width - 1;
			
			newData[i] = sdata[y * width + x];
		}
		
		bmd.copyPixelsFromBuffer(ShortBuffer.wrap(newData));
		
		try (FileOutputStream fos = new FileOutputStream(String.format("/sdcard/screenshots/%06d.png", mCount)))
		{
			bmd.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			// The count only advances after compress and flush return, so a frame that throws
			// reuses its file name next time.
			mCount++;
		} catch (Exception e)
		{
		}
	}
}
