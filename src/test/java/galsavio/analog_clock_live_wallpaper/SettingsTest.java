package galsavio.analog_clock_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings side, reached as a user reaches it: the launcher icon opens LunchSettings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private PhotoSettings openFromLauncher() {
		Activity launcher = Robolectric.buildActivity(LunchSettings.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(PhotoSettings.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PhotoSettings.class, next).setup().get();
	}

	@Test
	public void launcherOpensSettingsWithEveryPreference() {
		PhotoSettings settings = openFromLauncher();
		Object[][] expected = { { "foreground", ListPreference.class }, { "back_ground", ListPreference.class },
				{ "bgImagePref", Preference.class }, { "clockrate", SeekBarPreference.class },
				{ "textrate", SeekBarPreference.class }, { "cate1", PreferenceCategory.class },
				{ "stars", CheckBoxPreference.class }, { "starscolor", ListPreference.class },
				{ "cate4", PreferenceCategory.class }, { "text_enable", CheckBoxPreference.class },
				{ "text_name", Preference.class }, { "text_size", ListPreference.class },
				{ "text_color", ListPreference.class }, { "text_font", ListPreference.class },
				{ "cate5", PreferenceCategory.class }, { "digi_enable", CheckBoxPreference.class },
				{ "digi_color", AmbilWarnaPreference.class }, { "format_12_24", CheckBoxPreference.class },
				{ "digi_font", ListPreference.class }, { "sharing", MyImagePreference.class } };
		for (Object[] pref : expected)
			assertTrue((String) pref[0], ((Class<?>) pref[1]).isInstance(settings.findPreference((String) pref[0])));
	}
}
