package galsavio.analog_clock_live_wallpaper;

import static org.junit.Assert.assertEquals;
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
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.Calendar;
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

	private final TimeZone zone = TimeZone.getDefault();
	private SharedPreferences prefs;
	private Resources res;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		res = RuntimeEnvironment.getApplication().getResources();
		SunsetClock.background = null;
		ShadowSurfaceHolder.frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Sets the local time to about hh:mm, keeping the seconds. */
	private void localTime(int hh, int mm) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int offset = Math.floorMod(hh * 60 + mm - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 1440);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
	}

	private WallpaperService.Engine startEngine() {
		WallpaperService.Engine engine = Robolectric.setupService(SunsetClock.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
		engine.onVisibilityChanged(true);
		frame();
		return engine;
	}

	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
	}

	private int pixel(int drawable, int x, int y) {
		return BitmapFactory.decodeResource(res, drawable).getPixel(x, y);
	}

	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 30 && Math.abs(Color.green(a) - Color.green(b)) < 30
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 30;
	}

	private static int at(int x, int y) {
		return ShadowSurfaceHolder.frame.getPixel(x, y);
	}

	/** Whether colour is drawn within 3 px of the point r px from the pivot at angle degrees. */
	private static boolean hand(int colour, double degrees, int r) {
		int x = CX + (int) Math.round(r * Math.sin(Math.toRadians(degrees)));
		int y = PIVOT_Y - (int) Math.round(r * Math.cos(Math.toRadians(degrees)));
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
		localTime(15, 40);
		prefs.edit().putString("foreground", "5").putString("back_ground", "3").putString("name", "Ann")
				.putString("color", "3").putString("textsize", "2").putInt("textrate", 200)
				.putBoolean("format_12_24", true).commit();
		startEngine();
		Calendar now = Calendar.getInstance();

		int background = pixel(R.drawable.bg_4, 0, 0);
		assertTrue(near(at(0, 0), background) && near(at(319, 469), background) && near(at(5, CY), background));
		int dial = pixel(R.drawable.clock_1, 200, 200);
		for (int[] d : new int[][] { { 130, 0 }, { -130, 0 }, { 0, 130 }, { 0, -130 } })
			assertTrue(near(at(CX + d[0], CY + d[1]), dial));

		double sec = now.get(Calendar.SECOND) + now.get(Calendar.MILLISECOND) / 1000.0;
		double min = now.get(Calendar.MINUTE) + sec / 60;
		double hour = now.get(Calendar.HOUR_OF_DAY) + min / 60;
		assertTrue("hour hand", hand(pixel(R.drawable.hr_1, 150, 110), hour * 30, 35));
		assertTrue("minute hand", hand(pixel(R.drawable.min_1, 150, 90), min * 6, 65));
		assertTrue("second hand", hand(pixel(R.drawable.sec_1, 150, 70), sec * 6, 88));
		assertTrue(!hand(pixel(R.drawable.hr_1, 150, 110), hour * 30 + 90, 35));

		Paint text = ShadowSurfaceHolder.textPaints.get(textIndex("Ann"));
		assertEquals(Color.GREEN & 0xffffff, text.getColor() & 0xffffff);
		assertEquals(200, text.getAlpha());
		assertEquals(32f, text.getTextSize(), 0);
		assertEquals(SunsetClock.textTypeface, text.getTypeface());
		String time = ShadowSurfaceHolder.texts.get(textIndex("PM") - 1);
		assertTrue(time, time.matches("1[56] : \\d\\d : \\d\\d"));
	}
}
