/*
 * A fresh SeekBar is built each time the dialog opens and set from the stored int. On OK, the
 * progress goes through the change listeners and is stored only if they accept it. The XML
 * default, or 255 when the attribute has none, is written on first use.
 */
package galsavio.analog_clock_live_wallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An int from 0 to 255 (a transparency), chosen on a SeekBar in a dialog and persisted under the
 * preference's key, so the change listeners fire.
 */
public class SeekBarPreference extends DialogPreference {

	private SeekBar seekBar;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		seekBar.setMax(255);
		// 255 is shown when nothing has been stored yet.
		seekBar.setProgress(getPersistedInt(255));
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancel, or a listener returning false, leaves the stored value untouched.
		if (positiveResult && callChangeListener(seekBar.getProgress())) {
			persistInt(seekBar.getProgress());
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 255);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (!restorePersistedValue) {
			// Storing the default when there is nothing to restore means getPersistedInt already
			// finds a value before the first dialog opens.
			persistInt((Integer) defaultValue);
		}
	}
}
