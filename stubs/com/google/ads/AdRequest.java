/* Stand-in for the old AdMob SDK (an ad service, not rebuilt here): it takes requests and never delivers an ad. */
package com.google.ads;

public class AdRequest {
	public static enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
