/*
 * A Preference whose row icon is taken from the public imageResId each time the row is bound, so a
 * value assigned after construction shows on the next bind.
 */
package galsavio.analog_clock_live_wallpaper;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * A preference that shows the drawable imageResId as its image.
 */
public class MyImagePreference extends Preference {

	public int imageResId;

	public MyImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		setIcon(imageResId);
		super.onBindView(view);
	}
}
