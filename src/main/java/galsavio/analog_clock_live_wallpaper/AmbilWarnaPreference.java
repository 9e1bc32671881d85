/*
 * Lets preference XML refer to the AmbilWarna colour-picker preference by this package's name; the
 * constructor only passes its arguments on.
 */
package galsavio.analog_clock_live_wallpaper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The digital clock's colour: yuku's AmbilWarna colour picker, which persists the colour as an
 * int under the preference's key.
 */
public class AmbilWarnaPreference extends yuku.ambilwarna.widget.AmbilWarnaPreference {

	public AmbilWarnaPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
