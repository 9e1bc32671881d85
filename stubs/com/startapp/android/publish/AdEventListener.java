// Stand-in for StartApp's ad SDK, which is an ad service and is not rebuilt here: only the
// members this app calls.
package com.startapp.android.publish;

public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
