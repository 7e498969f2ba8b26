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

	public static void showMessage(Context context, String message) {
		showToast(context, message);
	}

	public static void showHint(Context context, String message) {
		showToast(context, message);
	}

	public static void showShareText(Context context, String message) {
		showToast(context, message);
	}

	public static void showWarning(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showError(Context context, String message) {
		showWarning(context, message);
	}

	public static void showFailure(Context context, String message) {
		showWarning(context, message);
	}

	public static void showSaveError(Context context, String message) {
		showWarning(context, message);
	}

	public static void showShareError(Context context, String message) {
		showWarning(context, message);
	}

	/**
	 * Tells the user that the new PIN is taken; the caller stores it once its exit animation
	 * ends. The PIN itself is not shown.
	 */
	public static void setPassKey(Context context, String passKey) {
		showToast(context, context.getString(R.string.settings_passkey_set_title));
	}
}
