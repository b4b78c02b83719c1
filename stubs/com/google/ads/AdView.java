/* Stand-in for the old AdMob SDK (an ad service, not rebuilt here): it takes requests and never delivers an ad. */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
	private final AdSize mAdSize;
	private final String mAdUnitId;
	private AdListener mAdListener;
	private AdRequest mAdRequest;

	public AdView(final Activity pActivity, final AdSize pAdSize, final String pAdUnitId) {
		super(pActivity);
		mAdSize = pAdSize;
		mAdUnitId = pAdUnitId;
	}

	/** Takes the request; no ad ever arrives. */
	public void loadAd(final AdRequest pAdRequest) {
		mAdRequest = pAdRequest;
	}

	public void setAdListener(final AdListener pAdListener) {
		mAdListener = pAdListener;
	}
}
