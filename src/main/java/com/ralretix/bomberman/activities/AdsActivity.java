/*
 * Base activity whose setContentView, after inflating the layout, adds an AdsView to that layout's
 * adsHolder LinearLayout when CONFIG.SHOW_ADS is on, so such layouts need that holder.
 */
package com.ralretix.bomberman.activities;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ralretix.bomberman.AdsView;
import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.R;

public class AdsActivity extends Activity {
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		if(CONFIG.SHOW_ADS) {
			AdsView adsView = new AdsView(this);
			((LinearLayout)findViewById(R.id.adsHolder)).addView(adsView);
			adsView.setLinearLayoutParams();
		}
	}
}
