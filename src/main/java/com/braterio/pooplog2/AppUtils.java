package com.braterio.pooplog2;

import android.graphics.Color;
import android.view.View;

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
}
