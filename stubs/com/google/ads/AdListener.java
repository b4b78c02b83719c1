/* Stand-in for the old AdMob SDK (an ad service, not rebuilt here): it takes requests and never delivers an ad. */
package com.google.ads;

public interface AdListener {
	public void onReceiveAd(Ad pAd);

	public void onFailedToReceiveAd(Ad pAd, AdRequest.ErrorCode pErrorCode);

	public void onPresentScreen(Ad pAd);

	public void onDismissScreen(Ad pAd);

	public void onLeaveApplication(Ad pAd);
}
