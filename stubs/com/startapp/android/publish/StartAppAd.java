// Stand-in for StartApp's ad SDK, which is an ad service and is not rebuilt here: only the
// members this app calls. loadAd answers at once through the listener with this ad, ready to show.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd extends Ad {

	/**
	 * Context ignored; StartApp's class loads ads with it.
	 */
	public StartAppAd(Context context) {
	}

	public void loadAd(AdEventListener listener) {
		ready = true;
		listener.onReceiveAd(this);
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
