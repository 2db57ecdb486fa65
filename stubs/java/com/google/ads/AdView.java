// Stand-in for the old AdMob SDK's banner (an ad service, not rebuilt here): an empty view that
// takes the place of the banner and loads nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * Size and unit id are ignored, while the SDK view sizes its banner from the first and
	 * requests ads for the second.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
