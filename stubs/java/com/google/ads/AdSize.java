// Stand-in for the old AdMob SDK's banner size (an ad service, not rebuilt here).
package com.google.ads;

public class AdSize {
	/**
	 * No dimensions here; in the SDK, BANNER is a 320 by 50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
