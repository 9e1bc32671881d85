// Stand-in for StartApp's ad SDK, which is an ad service and is not rebuilt here: only the
// members this app calls. It shows nothing; show() logs that it was called.
package com.startapp.android.publish;

import android.util.Log;

public class Ad {
	boolean ready;

	public boolean isReady() {
		return ready;
	}

	public boolean show() {
		Log.i("StartAppAd", "show called: the stand-in displays no ad");
		return false;
	}
}
