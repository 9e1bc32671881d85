/*
 * Tests SunsetClock's engine through pixels and recorded text. startEngine takes the engine
 * through the host's calls on a 320x470 surface and advances the main looper 30 ms so that a frame
 * is drawn into ShadowSurfaceHolder.frame. at, near and hand read that bitmap and compare it
 * against pixels taken from the app's own drawables, with a tolerance of under 30 per channel.
 * Preferences are committed and must show in the next frame, and localTime shifts the default time
 * zone so the hands and digital time show a chosen local time; tearDown restores the zone.
 */
package galsavio.analog_clock_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** SunsetClock's ClockEngine, driven as the live-wallpaper host drives it on a 320x470 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceHolder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	// The dial's middle: centred, at a third of the display height, moved down by the engine's
	// text size (25 at mdpi); the hands pivot 5 px higher.
	static final int CX = 160, CY = 470 / 3 + 25, PIVOT_Y = CY - 5;

	/**
	 * Captured when the test starts and restored afterwards, because localTime changes the
	 * JVM-wide default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private SharedPreferences prefs;
	private Resources res;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		res = RuntimeEnvironment.getApplication().getResources();
		// background is static and would otherwise carry a gallery image from one test into the
		// next.
		SunsetClock.background = null;
		// A fresh 320x470 bitmap for each test, matching the size passed to onSurfaceChanged.
		ShadowSurfaceHolder.frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Sets the local time to about hh:mm, keeping the seconds. */
	private void localTime(int hh, int mm) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Minutes from the current UTC time to the wanted local time, wrapped into 0 to 1439: at
		// 10:05 UTC, asking for 15:40 gives 940 - 605 = 335, so the zone becomes GMT+05:35.
		int offset = Math.floorMod(hh * 60 + mm - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 1440);
		// Custom GMT+hh:mm IDs accept hours up to 23, so every offset the line above can produce
		// maps to a valid zone.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
	}

	private WallpaperService.Engine startEngine() {
		WallpaperService.Engine engine = Robolectric.setupService(SunsetClock.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
		// The frame() after the host's calls gives the engine time to draw before any pixel is
		// read.
		engine.onVisibilityChanged(true);
		frame();
		return engine;
	}

	private static void frame() {
		// Runs whatever draws fall within 30 ms of main-looper time; the tests rely on at least
		// one frame landing in that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
	}

	private int pixel(int drawable, int x, int y) {
		// Reads the expected colour from the drawable itself, so the checks follow the resource
		// instead of a hard-coded value.
		return BitmapFactory.decodeResource(res, drawable).getPixel(x, y);
	}

	private static boolean near(int a, int b) {
		// Alpha is ignored and each channel may differ by up to 29, which allows for blending and
		// scaling.
		return Math.abs(Color.red(a) - Color.red(b)) < 30 && Math.abs(Color.green(a) - Color.green(b)) < 30
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 30;
	}

	private static int at(int x, int y) {
		return ShadowSurfaceHolder.frame.getPixel(x, y);
	}

	/** Whether colour is drawn within 3 px of the point r px from the pivot at angle degrees. */
	private static boolean hand(int colour, double degrees, int r) {
		// Angles run clockwise from 12 o'clock, so x grows with sin and y shrinks with cos: 90
		// degrees at r 35 lands at (195, 176).
		int x = CX + (int) Math.round(r * Math.sin(Math.toRadians(degrees)));
		int y = PIVOT_Y - (int) Math.round(r * Math.cos(Math.toRadians(degrees)));
		// Searching a 7x7 square around the point absorbs rounding and the hand's width.
		for (int dx = -3; dx <= 3; dx++)
			for (int dy = -3; dy <= 3; dy++)
				if (near(at(x + dx, y + dy), colour))
					return true;
		return false;
	}

	private int textIndex(String text) {
		int i = ShadowSurfaceHolder.texts.indexOf(text);
		assertTrue(text + " in " + ShadowSurfaceHolder.texts, i >= 0);
		return i;
	}

	@Test
	public void framesShowBackgroundDialHandsAtLocalTimeTextAndDigitalTime() {
		// About 15:40 local time; the seconds keep running, so the hands are checked against the
		// time read just after the frame.
		localTime(15, 40);
		// Written before the engine starts, so it must load all of these at start-up.
		prefs.edit().putString("foreground", "5").putString("back_ground", "3").putString("name", "Ann")
				.putString("color", "3").putString("textsize", "2").putInt("textrate", 200)
				.putBoolean("format_12_24", true).commit();
		startEngine();
		Calendar now = Calendar.getInstance();

		int background = pixel(R.drawable.bg_4, 0, 0);
		assertTrue(near(at(0, 0), background) && near(at(319, 469), background) && near(at(5, CY), background));
		int dial = pixel(R.drawable.clock_1, 200, 200);
		// Points 130 px from the dial's centre in each direction must still show the dial.
		for (int[] d : new int[][] { { 130, 0 }, { -130, 0 }, { 0, 130 }, { 0, -130 } })
			assertTrue(near(at(CX + d[0], CY + d[1]), dial));

		// Each hand includes its smaller units: the hour hand turns 30 degrees per hour, so
		// 15:40:00 gives 15.667 hours, 470 degrees, which is the same position as 110 degrees.
		double sec = now.get(Calendar.SECOND) + now.get(Calendar.MILLISECOND) / 1000.0;
		double min = now.get(Calendar.MINUTE) + sec / 60;
		double hour = now.get(Calendar.HOUR_OF_DAY) + min / 60;
		assertTrue("hour hand", hand(pixel(R.drawable.hr_1, 150, 110), hour * 30, 35));
		assertTrue("minute hand", hand(pixel(R.drawable.min_1, 150, 90), min * 6, 65));
		assertTrue("second hand", hand(pixel(R.drawable.sec_1, 150, 70), sec * 6, 88));
		// A point 90 degrees past the hour hand must not have its colour, so the check cannot pass
		// on a blob that covers the whole dial.
		assertTrue(!hand(pixel(R.drawable.hr_1, 150, 110), hour * 30 + 90, 35));

		Paint text = ShadowSurfaceHolder.textPaints.get(textIndex("Ann"));
		// Only the RGB part is compared, since the alpha comes from textrate and is checked on its
		// own.
		assertEquals(Color.GREEN & 0xffffff, text.getColor() & 0xffffff);
		assertEquals(200, text.getAlpha());
		assertEquals(32f, text.getTextSize(), 0);
		assertEquals(SunsetClock.textTypeface, text.getTypeface());
		assertEquals("PM", ampm());
		assertTrue(time(), time().matches("1[56] : \\d\\d : \\d\\d"));
	}

	private static Object field(Object engine, String name) throws Exception {
		// getDeclaredField searches only the engine's own class, not its superclasses.
		Field f = engine.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(engine);
	}

	private String time() {
		// The digital time is the text drawn just before the AM/PM marker.
		return ShadowSurfaceHolder.texts.get(textIndex(ampm()) - 1);
	}

	private static String ampm() {
		// Falls back to PM when no AM was drawn, so a missing marker then fails inside textIndex.
		return ShadowSurfaceHolder.texts.contains("AM") ? "AM" : "PM";
	}

	@Test
	public void digitalTimeIsTwelveHourWhenFormatIsOffWithAmPmFromTheTwentyFourHourValue() {
		prefs.edit().putBoolean("format_12_24", false).commit();
		startEngine();
		// Hour, expected display hour and marker: 15 gives 03 PM, 0 gives 00 AM and 12 gives 12
		// PM.
		String[][] cases = { { "15", "03", "PM" }, { "0", "00", "AM" }, { "12", "12", "PM" } };
		for (String[] c : cases) {
			// The zone changes while the engine runs, and the next frame must show the new local
			// time; minute 30 makes the pattern 3 followed by any digit.
			localTime(Integer.parseInt(c[0]), 30);
			frame();
			assertEquals(c[2], ampm());
			assertTrue(time(), time().matches(c[1] + " : 3\\d : \\d\\d"));
		}
	}

	@Test
	public void followsEachSettingWhileRunningAndRestoresThemOnStart() throws Exception {
		WallpaperService.Engine engine = startEngine();
		// Changes made while the engine runs must show by the next frame, without a restart.
		prefs.edit().putString("foreground", "16").putString("back_ground", "13").commit();
		frame();
		int dial = pixel(R.drawable.clock_12, 200, 200), background = pixel(R.drawable.bg_14, 0, 0);
		assertTrue(near(at(CX + 130, CY), dial) && near(at(0, 0), background));
		// clockrate 0 must leave the background visible where the dial was.
		prefs.edit().putInt("clockrate", 0).commit();
		frame();
		assertTrue(near(at(CX + 130, CY), background));

		Paint before = ShadowSurfaceHolder.textPaints.get(textIndex(SunsetClock.clockText));
		// Text is turned off and then on again with new values; only the final state has to be
		// drawn.
		prefs.edit().putString("name", "Bo").putBoolean("text_enable", false).commit();
		prefs.edit().putBoolean("text_enable", true).putString("text_size", "0").putString("text_color", "6")
				.putString("text_font", "10").putInt("textrate", 100).putString("digi_font", "4")
				.putInt("digi_color", Color.BLUE).commit();
		frame();
		Paint text = ShadowSurfaceHolder.textPaints.get(textIndex("Bo"));
		assertEquals(18f, text.getTextSize(), 0);
		assertEquals(Color.RED & 0xffffff, text.getColor() & 0xffffff);
		assertEquals(100, text.getAlpha());
		assertNotSame(before.getTypeface(), text.getTypeface());
		Paint digital = ShadowSurfaceHolder.textPaints.get(textIndex(ampm()));
		assertEquals(Color.BLUE, digital.getColor());
		assertEquals(42f, digital.getTextSize(), 0);

		// With both switches off, nothing at all is drawn as text.
		prefs.edit().putBoolean("text_enable", false).putBoolean("digi_enable", false).commit();
		frame();
		assertEquals(List.of(), ShadowSurfaceHolder.texts);

		// A new engine, as after a restart, starts from the stored values.
		engine.onDestroy();
		// The statics are set to other values, so the assertions that follow can only pass if the
		// new engine reloads everything from the stored preferences.
		SunsetClock.clockRate = SunsetClock.textRate = 255;
		SunsetClock.textTypeface = null;
		SunsetClock.textColor = Color.WHITE;
		SunsetClock.textSize = 40;
		prefs.edit().putBoolean("text_enable", true).putBoolean("digi_enable", true).commit();
		startEngine();
		assertTrue(near(at(CX + 130, CY), background));
		text = ShadowSurfaceHolder.textPaints.get(textIndex("Bo"));
		assertEquals(18f, text.getTextSize(), 0);
		assertEquals(Color.RED & 0xffffff, text.getColor() & 0xffffff);
		assertEquals(100, text.getAlpha());
		assertTrue(text.getTypeface() != null);
		digital = ShadowSurfaceHolder.textPaints.get(textIndex(ampm()));
		assertEquals(Color.BLUE, digital.getColor());
		assertEquals(42f, digital.getTextSize(), 0);
	}

	@SuppressWarnings("unchecked")
	private static List<Particle> particles(Object engine, String name) throws Exception {
		return (List<Particle>) field(engine, name);
	}

	private static void touch(WallpaperService.Engine engine, int action, int x, int y) {
		// obtain takes downTime, eventTime, action, x, y and metaState.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void touchSpawnsStarsAlongTheWayThatFadeByTypeAndAreRecycled() throws Exception {
		prefs.edit().putString("starscolor", "1").commit();
		WallpaperService.Engine engine = startEngine();
		// The engine's live list and its pool of recycled particles, read by reflection so the
		// same list objects can be watched as the engine changes them.
		List<Particle> particles = particles(engine, "particles"), recycled = particles(engine, "removedParticles");
		touch(engine, MotionEvent.ACTION_DOWN, 40, 420);
		// A down followed by a 100 px move gives 20 particles, four at each of the five x
		// positions listed in xs.
		touch(engine, MotionEvent.ACTION_MOVE, 140, 420);
		assertEquals(20, particles.size());
		int[] xs = { 40, 65, 102, 130, 140 };
		for (int i = 0; i < 20; i++)
			assertEquals(xs[i / 4], particles.get(i).x, 0);
		frame();
		assertTrue(near(at(40, 420), Color.rgb(60, 120, 255)));

		for (int i = 0; i < 100 && !particles.isEmpty(); i++) {
			frame();
			for (Particle p : particles) {
				// Expected fade: none for the first 50/(type+2) steps, then 25.5 per type+2
				// frames, with age counted up to 107. For type 0 at age 60 that gives 30 - 25 = 5
				// steps, so alpha is 127.5.
				int steps = Math.max(0, Math.min(p.age, 107) / (p.type + 2) - 50 / (p.type + 2));
				assertEquals(255 - 25.5f * steps, p.alpha, 0.01);
			}
		}
		assertTrue(particles.isEmpty());
		// Only two particles end up in the pool, and the next down reuses both, emptying it while
		// four new particles appear.
		assertEquals(2, recycled.size());
		touch(engine, MotionEvent.ACTION_DOWN, 40, 420);
		assertEquals(0, recycled.size());
		assertEquals(4, particles.size());

		// With stars off, a touch spawns nothing and the pixel shows the default background.
		prefs.edit().putBoolean("stars", false).commit();
		touch(engine, MotionEvent.ACTION_DOWN, 40, 420);
		frame();
		assertTrue(particles.isEmpty());
		assertTrue(near(at(40, 420), pixel(R.drawable.bg_1, 0, 0)));
	}

	private String image(String name, int width, int height) throws Exception {
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Left half red, right half green, so the pixel colours show which part of the image is on
		// screen.
		image.eraseColor(Color.RED);
		for (int x = width / 2; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setPixel(x, y, Color.GREEN);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void galleryBackgroundIsScaledToTheHeightPannedAndDroppedForAPreset() throws Exception {
		WallpaperService.Engine engine = startEngine();
		// Scaling the 200x100 image to the 470 px height gives 200 * 470 / 100 = 940 px of width.
		prefs.edit().putString("bgImagePref", image("picked.png", 200, 100)).commit();
		frame();
		assertEquals(940, SunsetClock.background.getWidth());
		assertEquals(470, SunsetClock.background.getHeight());
		assertTrue(near(at(0, 200), Color.RED) && near(at(319, 200), Color.RED));
		// At xOffset 0.5 the right edge shows green, and at 1 the left edge does, so the view has
		// moved past x 470, where green starts in the 940-wide image.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -160, 0);
		frame();
		assertTrue(near(at(0, 200), Color.RED) && near(at(319, 200), Color.GREEN));
		engine.onOffsetsChanged(1, 0, 0.25f, 0, -320, 0);
		frame();
		assertTrue(near(at(0, 200), Color.GREEN));

		// Choosing a preset background drops the gallery image: background becomes null and the
		// stored path is removed.
		prefs.edit().putString("back_ground", "2").commit();
		frame();
		assertNull(SunsetClock.background);
		assertFalse(prefs.contains("bgImagePref"));
		assertTrue(near(at(0, 200), pixel(R.drawable.bg_3, 0, 0)));

		// An unreadable path leaves background null and keeps the preset on screen.
		prefs.edit().putString("bgImagePref", "/no/such/image.png").commit();
		frame();
		assertNull(SunsetClock.background);
		assertTrue(near(at(0, 200), pixel(R.drawable.bg_3, 0, 0)));
	}

	@Test
	public void backgroundLoaderSubsamplesByPowersOfTwoAndAnswersNullWhenItCannot() throws Exception {
		String path = image("wide.png", 1000, 400);
		// For a 1000x400 image: size 200 subsamples by 4 to a width of 250, size 1000 keeps a
		// factor of 1, and size 499 gives 2, because 1000 / 4 = 250 is below 499.
		assertEquals(250, BackgroundLoader.loadBitmap(null, path, 200).getWidth());
		assertEquals(1000, BackgroundLoader.loadBitmap(null, path, 1000).getWidth());
		assertEquals(500, BackgroundLoader.loadBitmap(null, path, 499).getWidth());
		assertNull(BackgroundLoader.loadBitmap(null, "/no/such/image.png", 200));
		// No media provider is registered here, so the lookup gives null, and an intent string
		// without data also gives null.
		assertNull(BackgroundLoader.getImagePath(RuntimeEnvironment.getApplication(), "content://media/external/images/media/7"));
		assertNull(BackgroundLoader.getImagePath(RuntimeEnvironment.getApplication(), "#Intent;action=x;end"));
	}
}
