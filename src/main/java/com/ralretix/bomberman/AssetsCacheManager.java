package com.ralretix.bomberman;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * Process-wide cache of decoded asset bitmaps held through soft references, so the collector may
 * drop them and the next load decodes them again.
 */
public class AssetsCacheManager {

	private static AssetsCacheManager sInstance;
	
	private AssetManager mAssets;
	private SparseArray<SoftReference<Bitmap>> mCache;
	
	public static AssetsCacheManager getInstance(Context c) {
		if(sInstance == null) {
			// The application context is kept so the singleton does not hold on to an activity.
			sInstance = new AssetsCacheManager(c.getApplicationContext());
		}
		return sInstance;
	}
	
	private AssetsCacheManager(Context c) {
		mCache = new SparseArray<SoftReference<Bitmap>>();
		mAssets = c.getAssets();
	}
	
	public Bitmap load(String path) throws IOException {
		// Look up in cache
		final int hash = path.hashCode();
		SoftReference<Bitmap> ref = mCache.get(hash);
		
		// Did we find it?
		Bitmap bmd;
		if(ref != null) {
			
			// Has the bmd been collected?
			bmd = ref.get();
			if(bmd != null) {
				
				// Return the bmd
				return bmd;
			}
			
			// Remove the entry
			mCache.delete(hash);
		}
		
		// Load the bmd
		InputStream is = mAssets.open(path);
		try {
			bmd = BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	
		// Insert a ref to the bmd
		mCache.put(hash, new SoftReference<Bitmap>(bmd));
		return bmd;
	}
	
	
	public void loadAll() {
		// Load all .png files in assets dir
		try {
			final String[] list = mAssets.list("");
			for(String file : list) {
				if(file.endsWith(".png")) {
					load(file);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Print how much we have
		int sum = 0;
		for(int i=0; i<mCache.size(); i++) {
			final SoftReference<Bitmap> ref = mCache.valueAt(i);
			final Bitmap bmd = ref.get();
			// Estimate assumes 4 bytes per pixel, e.g. 64x64 gives 16384 bytes.
			if(bmd != null) sum += bmd.getWidth()*bmd.getHeight()*4;
		}
		Log.i("RALRETIX", "LOADED APPROXIMATELY " + (sum/1000000.f) + " MB IN CACHE");
	}
	
	public void unloadAll()	{
		// Clear the cache
		synchronized (mCache) {
			mCache.clear();
		}
	}
}
