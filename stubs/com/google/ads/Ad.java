/* Stand-in for the old AdMob SDK (an ad service, not rebuilt here): it takes requests and never delivers an ad. */
package com.google.ads;

public interface Ad {
}
