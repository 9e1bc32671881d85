/*
 * Robolectric tests that drive the settings screen through its UI. openFromLauncher builds
 * LunchSettings, follows the intent it started to PhotoSettings and idles the main looper. tap,
 * choose and ok then click list rows and dialog buttons as a user would, idling after each so
 * posted work runs. Assertions check both the shared preferences the wallpaper reads and
 * SunsetClock's static fields that the settings update directly. ManagedDialogs makes managed
 * dialogs run in the framework's order, and PhoneMediaStore answers the gallery path lookup under
 * the media authority.
 */
package galsavio.analog_clock_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.time.Duration;

import com.startapp.android.publish.Ad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The settings side, reached as a user reaches it: the launcher icon opens LunchSettings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.ManagedDialogs.class)
public class SettingsTest {

	private SharedPreferences prefs;
	/**
	 * Set by open and read by every helper, so each helper acts on the most recently opened
	 * PhotoSettings.
	 */
	private PhotoSettings settings;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// LunchSettings' statics survive from one test to the next, so a timer left running would
		// keep ads off in a later test; cancel and reset them first.
		LunchSettings.adTimer.cancel();
		LunchSettings.adsEnabled = true;
		LunchSettings.loadedAd = null;
	}

	private PhotoSettings openFromLauncher() {
		// setup runs create, start and resume, so onCreate has already requested the ad and
		// started PhotoSettings before the intent is read.
		Activity launcher = Robolectric.buildActivity(LunchSettings.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(PhotoSettings.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	private PhotoSettings open(Intent intent) {
		// A null intent reopens the settings as a fresh activity, which must rebuild its state
		// from the stored preferences.
		settings = Robolectric.buildActivity(PhotoSettings.class, intent).setup().get();
		idle();
		return settings;
	}

	private static void idle() {
		// Runs the tasks already due on the paused main looper, such as dialog and preference
		// callbacks, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The preference with key as the list shows it, or null when it is not shown. */
	private Preference shown(String key) {
		// The adapter lists only the rows currently on screen, so a preference hidden by a switch
		// gives null here even though it still exists.
		ListAdapter adapter = settings.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey()))
				return (Preference) adapter.getItem(i);
		return null;
	}

	/** Taps the row of key in the settings list. */
	private void tap(String key) {
		Preference pref = shown(key);
		assertTrue(key + " is shown", pref != null);
		ListView list = settings.getListView();
		// The row position is found by identity, since the adapter holds the same Preference
		// object that shown returned.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == pref)
				list.performItemClick(null, i, i);
		idle();
	}

	/** Taps the list preference key, then its entry at index. */
	private void choose(String key, int index) {
		tap(key);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
		idle();
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private String summary(String key) {
		return settings.findPreference(key).getSummary().toString();
	}

	@Test
	public void launcherOpensSettingsWithEveryPreference() {
		openFromLauncher();
		// Each key paired with the class its preference must be; isInstance is false for null, so
		// a missing key fails with its own name.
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

	@Test
	public void eachPreferenceShowsItsSummaryAndStoresTheChoiceWhereTheWallpaperReadsIt() {
		openFromLauncher();
		String[][] defaults = { { "foreground", "Clock: Clock 2" }, { "back_ground", "Background:  Background 1" },
				{ "clockrate", "255" }, { "textrate", "255" }, { "starscolor", "Stars colour:White" },
				{ "text_size", "Size:Medium" }, { "text_color", "Colour:White" },
				{ "text_font", "Font:Agent Orange" }, { "digi_font", "Font:Agent Orange" } };
		for (String[] d : defaults)
			assertEquals(d[1], summary(d[0]));

		// Key, entry index to pick and summary expected afterwards; the stored value is checked to
		// be the index as a string, so each list's values are their positions.
		Object[][] lists = { { "foreground", 4, "Clock: Clock 5" }, { "back_ground", 13, "Background:  Background 14" },
				{ "starscolor", 2, "Stars colour:Red" }, { "text_size", 2, "Size:Large" },
				{ "text_color", 5, "Colour:Blue" }, { "text_font", 7, "Font:Dark Roast" },
				{ "digi_font", 5, "Font:Montague" } };
		// Kept before the choices so the font change shows up as a different Typeface object.
		Typeface font = SunsetClock.textTypeface;
		for (Object[] l : lists) {
			choose((String) l[0], (Integer) l[1]);
			assertEquals(String.valueOf(l[1]), prefs.getString((String) l[0], null));
			assertEquals(l[2], summary((String) l[0]));
		}
		// These are SunsetClock's statics, so the settings are shown to reach the running
		// wallpaper at once rather than only on its next start.
		assertEquals(32, SunsetClock.textSize);
		assertEquals(Color.BLUE, SunsetClock.textColor);
		assertNotSame(font, SunsetClock.textTypeface);
		assertEquals(8, PhotoSettings.fontIndex);
		assertEquals("7", prefs.getString("font", null));

		for (String rate : new String[] { "clockrate", "textrate" }) {
			tap(rate);
			// The SeekBar is created in code with no id, so it is found by walking the dialog's
			// view tree.
			seekBar(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setProgress(100);
			ok();
			assertEquals(100, prefs.getInt(rate, 0));
			assertEquals("100", summary(rate));
		}
		assertEquals(100, SunsetClock.textRate);

		// A touch at the top-right corner of the saturation and brightness square gives full
		// saturation and brightness; the check below expects that to be red, allowing 5 per
		// channel for rounding.
		tap("digi_color");
		View square = ShadowDialog.getLatestDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		// obtain takes downTime, eventTime, action, x, y and metaState; y 0 is the square's top
		// row.
		square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth() - 1, 0, 0));
		ok();
		int picked = prefs.getInt("digi_color", 0);
		assertTrue(Color.red(picked) == 255 && Color.green(picked) < 5 && Color.blue(picked) < 5);
	}

	private static SeekBar seekBar(View view) {
		// Depth-first search that returns the first SeekBar found, or null when the tree has none.
		if (view instanceof SeekBar)
			return (SeekBar) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void switchesRemoveAndBringBackTheirSubOptionsAtOnceAndWhenOpenedAgain() {
		openFromLauncher();
		// Each row is a switch key followed by the keys that must disappear while that switch is
		// off.
		String[][] switches = { { "stars", "starscolor" }, { "text_enable", "text_name", "text_size", "text_color", "text_font" },
				{ "digi_enable", "digi_color", "format_12_24", "digi_font" } };
		// Every switch starts on, so a single tap turns it off; the check reads with a default of
		// true so that an absent key also fails.
		for (String[] s : switches)
			tap(s[0]);
		// Checked twice: first in the screen where the taps happened, then in a freshly opened
		// PhotoSettings that must hide the same rows from the stored values alone.
		for (int reopen = 0; reopen < 2; reopen++) {
			for (String[] s : switches) {
				assertFalse(prefs.getBoolean(s[0], true));
				for (int i = 1; i < s.length; i++)
					assertNull(s[i], shown(s[i]));
			}
			open(null);
		}
		// With the text switch off, the wallpaper's text is emptied as well.
		assertEquals("", SunsetClock.clockText);
		for (String[] s : switches)
			tap(s[0]);
		for (int reopen = 0; reopen < 2; reopen++) {
			for (String[] s : switches)
				for (int i = 1; i < s.length; i++)
					assertTrue(s[i], shown(s[i]) != null);
			open(null);
		}
	}

	/**
	 * Managed dialogs as Android runs them: Robolectric's own showDialog calls onPrepareDialog once,
	 * before the dialog is created; Android creates it first and prepares it on every showing.
	 */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		/**
		 * The activity this shadow is attached to, used as the receiver of the direct call.
		 */
		@RealObject
		private Activity activity;

		/**
		 * Runs Activity's own showDialog past the shadow, so onCreateDialog runs once and
		 * onPrepareDialog runs on every showing, as on a device.
		 */
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return reflector(Android.class, activity).showDialog(id, args);
		}

		@ForType(Activity.class)
		interface Android {
			@Direct
			boolean showDialog(int id, Bundle args);
		}
	}

	@Test
	public void nameDialogSetsTheWallpaperTextComesBackEmptyAndCancelChangesNothing() {
		openFromLauncher();
		tap("text_name");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The name EditText is found by id 0, the id the dialog's field carries.
		EditText name = (EditText) dialog.findViewById(0);
		name.setText("Ann");
		ok();
		assertEquals("Ann", SunsetClock.clockText);
		assertEquals("Ann", prefs.getString("name", null));

		// Reopening shows the same cached dialog, and its field must be empty again; this depends
		// on ManagedDialogs preparing the dialog on every showing.
		tap("text_name");
		assertEquals("", name.getText().toString());
		name.setText("Bo");
		// Cancel after typing must change neither the wallpaper's static text nor the stored name.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Ann", SunsetClock.clockText);
		assertEquals("Ann", prefs.getString("name", null));
	}

	@Test
	public void shareShowsItsImageAndSendsTheShareTextThroughAChooser() {
		openFromLauncher();
		// getView builds the row as the list would, so the icon set in onBindView can be
		// inspected.
		View row = shown("sharing").getView(null, settings.getListView());
		assertTrue(((ImageView) row.findViewById(android.R.id.icon)).getDrawable() != null);
		tap("sharing");
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser's title is the settings activity's title, and it wraps a plain-text send
		// intent.
		assertEquals(settings.getTitle(), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(settings.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(settings.getString(R.string.share_text_prefix) + settings.getString(R.string.share_text_content),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The phone's media store: answers the DATA column with the file path of a picked image. */
	public static class PhoneMediaStore extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers with one row whose path is built from the URI: /external/images/media/7 becomes
		 * /sdcard/DCIM/external/images/media/7.jpg. The row has a single value, so the projection
		 * must have one column, as getImagePath asks.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/sdcard/DCIM" + uri.getPath() + ".jpg" });
			return cursor;
		}

		/**
		 * The remaining operations play no part in the lookup and do nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void galleryPickStoresThePathOfThePickedImageOrToastsWhenThereIsNoneAndTheBackgroundListDropsIt() {
		openFromLauncher();
		// The result carries only a content URI, as a gallery pick does.
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		// Pass 0 has no provider for the media authority, so no path is found; pass 1 registers
		// PhoneMediaStore and repeats the same pick.
		for (int provider = 0; provider < 2; provider++) {
			tap("bgImagePref");
			ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			assertEquals("image/*", pick.intent.getType());
			assertEquals(1, pick.requestCode);
			// Delivers RESULT_OK and the picked URI to onActivityResult under the pick's request
			// code.
			shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, picked);
			if (provider == 0) {
				assertEquals("Image path is null", ShadowToast.getTextOfLatestToast());
				assertFalse(prefs.contains("bgImagePref"));
				// Registered under the authority "media", the authority part of the picked URI.
				Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
			}
		}
		assertEquals("/sdcard/DCIM/external/images/media/7.jpg", prefs.getString("bgImagePref", null));
		assertEquals(0, PhotoSettings.bgImageState);
		tap("back_ground");
		// Cancelling the background list without choosing an entry still drops the picked image
		// and its stored path.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertFalse(prefs.contains("bgImagePref"));
		assertEquals(1, PhotoSettings.bgImageState);
	}

	private static int adsShown() {
		// Ads shown are counted as log entries under the StartAppAd tag.
		return ShadowLog.getLogsForTag("StartAppAd").size();
	}

	@Test
	public void adLoadedAtLaunchIsShownWithTheSettingsThenNoneUntilTheTimerEnds() {
		// Built by hand rather than through openFromLauncher, so loadedAd can be captured before
		// PhotoSettings opens.
		Activity launcher = Robolectric.buildActivity(LunchSettings.class).setup().get();
		Ad first = LunchSettings.loadedAd;
		assertTrue(first.isReady());
		// Opening the settings shows the first ad and leaves a different, ready ad in loadedAd for
		// the next opening.
		open(shadowOf(launcher).getNextStartedActivity());
		assertEquals(1, adsShown());
		assertNotSame(first, LunchSettings.loadedAd);
		assertTrue(LunchSettings.loadedAd.isReady());

		// Reopening within the minute shows nothing, because adTimer has already turned adsEnabled
		// off.
		open(null);
		assertEquals(1, adsShown());
		// Advancing the looper's clock a full minute lets adTimer finish and turn ads back on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		open(null);
		assertEquals(2, adsShown());
	}

	@Test
	public void widgetOnEveryIdOpensTheSettingsLauncherWhenTapped() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// createWidgets runs WatchWidget's update for two new ids and keeps the views it set, so
		// the image on every id must open LunchSettings when clicked.
		for (int id : widgets.createWidgets(WatchWidget.class, R.layout.widget, 2)) {
			widgets.getViewFor(id).findViewById(R.id.image).performClick();
			// The click starts its activity outside any activity, so the started intent is read
			// from the application's shadow.
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(LunchSettings.class.getName(), opened.getComponent().getClassName());
		}
	}
}
