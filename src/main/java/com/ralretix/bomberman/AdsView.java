/*
 * A WebView that shows a banner by loading an inline HTML page whose scripts request an ad. The
 * constructor sets up the clients and settings, turning off caching and two optional storage
 * features found by reflection. It then calls refresh to load the first page. Link taps are sent
 * to any activity that can view the URL.
 */
package com.ralretix.bomberman;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

public class AdsView extends WebView {

	private boolean firstInstance = true;
	private Method setAppCacheMethod= null;
	private Method setDatabaseEnabledMethod = null;
	
	public AdsView(Context context) {
		super(context);
		
		// Setup webclient
		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means an activity took the URL, so the WebView won't load it. If
				// no activity matches, false lets the WebView load the link in place.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				boolean result = false;
				try {
					getContext().startActivity(i);
					result = true;
				} catch(ActivityNotFoundException e) {}
				
				return result;
			}
		});
		
		setPictureListener(new PictureListener() {
			
			@Override
			public void onNewPicture(WebView view, Picture picture) {
			}
		});
		
		// Configure
        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        
        // Look up optional settings methods by reflection
        Method[] methods = settings.getClass().getMethods();
        // Methods are matched by name only. If a method isn't found, its field stays null and its
        // call below is skipped.
        if(firstInstance) {
	        for(Method m : methods) {
	        	final String name = m.getName();
	        	if(name.equals("setAppCacheEnabled")) {
	        		setAppCacheMethod = m;
	        	}
	        	else if(name.equals("setDatabaseEnabled")) {
	        		setDatabaseEnabledMethod = m;
	        	}
	        }
	        firstInstance = false;
        }
        
        if(setAppCacheMethod != null) {
	        try {
				// Any exception from the reflective call is swallowed, which leaves that setting
				// at its default.
				setAppCacheMethod.invoke(settings, false);
			} catch (Exception e) {}
        }
        
        if(setDatabaseEnabledMethod != null) {
	        try {
	        	setDatabaseEnabledMethod.invoke(settings, false);
			} catch (Exception e) {}
        }
        
        // Because caching is off, each refresh fetches the page's resources from the network
        // again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
		
        // Start with ads
        refresh();
	}
	
	/**
	 * Replaces the current page with the ad HTML. The inline script sets a global request object
	 * before the external script tag. The base URL gives the page an origin for its requests, and
	 * the history URL is null.
	 */
	public void refresh() {
        loadDataWithBaseURL(
        		"http://www.androlib.com", 
        		"<html><body>" +
	        		"<script type=\"text/javascript\">" +
	        		"window.googleAfmcRequest = {" +
	        		"client: 'ca-mb-pub-0000000000000000'," +
	        		"ad_type: 'text_image', " +
	        		"output: 'html', " +
	        		"channel: '0000000000', " +
	        		"format: '320x50_mb', " +
	        		"oe: 'utf8', " +
	        		"color_border: '336699',  " +
	        		"color_bg: 'FFFFFF', " +
	        		"color_link: '0000FF', " +
	        		"color_text: '000000', " +
	        		"color_url: '008000'," +
	        		"};" +
	        		"</script>" +
	        		"<script type=\"text/javascript\" " +
	        		"src=\"http://pagead2.googlesyndication.com/pagead/show_afmc_ads.js\">" +
	        		"</script>" +
        		"</body></html>",
        		"text/html", "utf-8", null
        		);
		
	}
	
	public void setLinearLayoutParams() {
		// Throws ClassCastException unless the current params are LinearLayout params, and
		// NullPointerException if none are set yet.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)getLayoutParams();
		
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		
		// Converts -5 dp to pixels, truncating toward zero: at density 1.5 this gives -7.5, stored
		// as -7. The right margin is left unchanged.
		int px = (int)(-5 * getResources().getDisplayMetrics().density);
		lp.leftMargin = px;
		lp.topMargin = px;
		lp.bottomMargin = px;
		
		setLayoutParams(lp);
	}
}
