/*
 * Turns a gallery pick into an image file path and decodes that file at a reduced size.
 * getImagePath parses the picker's intent string, takes its data URI and asks the content resolver
 * for MediaStore's DATA column. loadBitmap reads only the file's bounds first, picks a subsampling
 * factor from them, then decodes for real. The two are independent static helpers and share no
 * state; the caller feeds the path from one into the other.
 */
package galsavio.analog_clock_live_wallpaper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * Turns the gallery picker's answer into a file path and loads that file as the wallpaper's own
 * background.
 */
public class BackgroundLoader {

	/**
	 * intentUri is the picker's result as Intent.toUri(0). Returns the image's file path from
	 * MediaStore's DATA column, or null when there is none.
	 */
	static String getImagePath(Context context, String intentUri) {
		Uri uri;
		try {
			// A malformed intent string gives null here instead of throwing to the caller.
			uri = Intent.parseUri(intentUri, 0).getData();
		} catch (URISyntaxException e) {
			return null;
		}
		if (uri == null)
			return null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
			return null;
		try {
			// Only the first row is read, and an empty cursor gives null; the finally closes the
			// cursor on every path, including when getString throws.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Decodes the file subsampled by a power of two, so its longer side stays at least size where
	 * it can. Returns null when the file can't be read as an image.
	 */
	static Bitmap loadBitmap(Context context, String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass fills only outWidth and outHeight and allocates no pixels; for an unreadable
		// file the loop below stops at once and the second decode returns null.
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// The factor doubles while halving once more would still leave the longer side above size:
		// for 1000 px and size 200, 500 > 200 gives 2, 250 > 200 gives 4, 125 stops, so the result
		// is 250 px wide.
		while (longer / (options.inSampleSize * 2) > size)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
