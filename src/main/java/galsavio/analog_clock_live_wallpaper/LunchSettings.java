/*
 * Trampoline activity: it asks the StartApp SDK for an ad, starts PhotoSettings and finishes, so
 * the launcher never stays on it. The ad arrives later through the listener and is kept in the
 * static loadedAd. The three static fields are how this activity hands ad state to the settings
 * screen, and they outlive any single activity.
 */
package galsavio.analog_clock_live_wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

/**
 * Launcher of the settings, opened by the app icon and the widget. It requests the first ad into
 * loadedAd, then opens PhotoSettings, which shows it and starts adTimer.
 */
public class LunchSettings extends Activity {

	/**
	 * Set false on adTimer's first tick and back to true by onFinish sixty seconds later.
	 */
	static boolean adsEnabled = true;
	static Ad loadedAd;
	// Ads stay off while the timer runs: its first tick comes as soon as it starts.
	static CountDownTimer adTimer = new CountDownTimer(60000, 1000) {
		public void onTick(long millisUntilFinished) {
			adsEnabled = false;
		}

		public void onFinish() {
			adsEnabled = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback may run after this activity has finished; a failed load leaves loadedAd as
		// it was.
		new StartAppAd(this).loadAd(new AdEventListener() {
			public void onReceiveAd(Ad ad) {
				loadedAd = ad;
			}

			public void onFailedToReceiveAd(Ad ad) {
			}
		});
		startActivity(new Intent(this, PhotoSettings.class));
		// Finishing here keeps the launcher out of the back stack, so Back from the settings
		// leaves the app.
		finish();
	}
}
