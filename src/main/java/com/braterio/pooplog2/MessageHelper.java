package com.braterio.pooplog2;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user, shown as toasts.
 */
public class MessageHelper {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showWarning(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Tells the user that the new PIN is taken; the caller stores it once its exit animation
	 * ends. The PIN itself is not shown.
	 */
	public static void showPassKeySetMessage(Context context, String passKey) {
		showToast(context, context.getString(R.string.settings_passkey_set_title));
	}
}
