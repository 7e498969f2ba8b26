package com.braterio.pooplog2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class AppUtils {

	private static final Random random = new Random();

	public static String[] sliceArray(String[] array, int from, int to) {
		return ArrayUtils.copyOfRange(array, from, to);
	}

	/**
	 * Mixes two ARGB colours: ratio 1 gives color1, ratio 0 gives color2.
	 */
	public static int blendColors(int color1, int color2, double ratio) {
		double inverse = 1 - ratio;
		return Color.argb(
				(int) (Color.alpha(color1) * ratio + Color.alpha(color2) * inverse),
				(int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
				(int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
				(int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
	}

	public static String ordinalSuffix(int n) {
		if (n % 100 >= 11 && n % 100 <= 13) {
			return "th";
		}
		switch (n % 10) {
			case 1: return "st";
			case 2: return "nd";
			case 3: return "rd";
			default: return "th";
		}
	}

	/** A random int from min to max, both included. */
	public static int randomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/** A random long from min to max, both included. */
	public static long randomLong(long min, long max) {
		return min + (long) (random.nextDouble() * (max - min + 1));
	}

	public static String visibilityName(int visibility) {
		switch (visibility) {
			case View.VISIBLE: return "VISIBLE";
			case View.INVISIBLE: return "INVISIBLE";
			default: return "GONE";
		}
	}

	/**
	 * The file path behind a picked image: the path of a file:// Uri, or the MediaStore DATA
	 * column of a content:// Uri. Null when the provider has no such file.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Puts the web font that HTML reports name (roboto_regular_webfont.eot) into the external
	 * cache dir, beside the reports written there, unless it is there already.
	 */
	public static void copyWebfontToCache(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			return;
		}
		File font = new File(dir, "roboto_regular_webfont.eot");
		if (font.exists()) {
			return;
		}
		try {
			InputStream in = context.getAssets().open("fonts/Roboto-Regular.ttf");
			OutputStream out = new FileOutputStream(font);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			AppLog.error("AppUtils", "copyWebfontToCache(): " + e.getMessage());
		}
	}
}
