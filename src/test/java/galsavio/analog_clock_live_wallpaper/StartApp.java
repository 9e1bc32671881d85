/*
 * Renders the settings screen and a wallpaper frame to PNG files, using native graphics so the
 * pixels are real. PhotoSettings is started with the intent LunchSettings started, made visible
 * and idled, and its decor view is then drawn into a bitmap of its own size. The wallpaper engine
 * is created from the service and taken through create, surface created, surface changed and
 * visible, in the host's order. The main looper then runs for 100 ms so the engine's frame loop
 * draws into ShadowSurfaceHolder.frame before that bitmap is saved.
 */
package galsavio.analog_clock_live_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the phone would: the launcher icon opens LunchSettings, which opens
 * PhotoSettings (drawn to target/settings.png), and the live-wallpaper host runs SunsetClock, whose
 * own frame loop draws target/wallpaper.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceHolder.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity launcher = Robolectric.buildActivity(LunchSettings.class).setup().get();
		Activity settings = Robolectric.buildActivity(PhotoSettings.class,
				shadowOf(launcher).getNextStartedActivity()).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = settings.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		save(shot, "target/settings.png");

		WallpaperService.Engine engine = Robolectric.setupService(SunsetClock.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// Must be set before the engine first locks the canvas; 1080x1920 matches the size given
		// to onSurfaceChanged, which is 360x640 dp at xxhdpi's factor of 3.
		ShadowSurfaceHolder.frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		// On the paused looper, the frame loop's posted draws run only as the clock is advanced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		save(ShadowSurfaceHolder.frame, "target/wallpaper.png");
	}

	private static void save(Bitmap bitmap, String path) throws Exception {
		// Paths are relative to the working directory, so target/ must already exist;
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
