/*
 * Robolectric shadow that replaces the framework's surface holder for the wallpaper engine. Each
 * lockCanvas hands out a canvas over the static frame, which a test must set before the engine
 * first draws, and records every drawText call. Both lists are cleared at every lock, so texts and
 * textPaints describe only the latest frame, in drawing order.
 */
package galsavio.analog_clock_live_wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The wallpaper host's surface, backed by a bitmap: the engine's own drawFrame draws into frame,
 * and the texts of the last frame are kept with copies of their paints.
 */
@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class ShadowSurfaceHolder {

	static Bitmap frame;
	static final List<String> texts = new ArrayList<>();
	static final List<Paint> textPaints = new ArrayList<>();

	@Implementation
	protected Canvas lockCanvas() {
		texts.clear();
		textPaints.clear();
		return new Canvas(frame) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				// A copy, because the engine may change the same Paint after this call returns.
				textPaints.add(new Paint(paint));
				super.drawText(text, x, y, paint);
			}
		};
	}

	// The real holder asks the attached host for a new surface; this one has no host.
	@Implementation
	protected void setFormat(int format) {
	}

	@Implementation
	protected void unlockCanvasAndPost(Canvas canvas) {
	}
}
