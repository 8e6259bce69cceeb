/*
 * Controls all logging in the notification package under the tag "Jackpot Android". Every method
 * writes only when enabled is true. It starts as false, and ActivityCallback.onResume sets it from
 * the app's debuggable flag.
 */
package com.mellelia.jackpot.notification;

public class Log {
	private static boolean enabled = false;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void debug(CharSequence message) {
		// message.toString runs only when logging is enabled, so a null message throws only in
		// that case.
		if (enabled) android.util.Log.d("Jackpot Android", message.toString());
	}

	public static void debugWithException(CharSequence message, Throwable e) {
		if (enabled) android.util.Log.d("Jackpot Android", message.toString(), e);
	}

	public static void error(CharSequence message) {
		if (enabled) android.util.Log.e("Jackpot Android", message.toString());
	}

	public static void errorWithException(CharSequence message, Throwable e) {
		if (enabled) android.util.Log.e("Jackpot Android", message.toString(), e);
	}
}
