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
	 * Called when the user saves a new PIN. The caller stores it (setStringSetting
	 * "sSecurityPassKey") once the exit animation ends, so nothing is stored here, and the PIN is
	 * never shown or logged.
	 */
	public static void setPassKey(Context context, String passKey) {
	}
}
