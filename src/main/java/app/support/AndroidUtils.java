/*
 * Static helpers for threading, app metadata and exceptions: starting a looper thread, posting
 * work to the main thread, reading the version code, hex formatting, rethrowing as unchecked and
 * finding an UnknownHostException in a cause chain.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.net.UnknownHostException;

public class AndroidUtils {
  /**
   * Bound to the main looper when the class loads, so posts from any thread run on the main
   * thread.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * getLooper waits until the new thread's looper exists; the thread runs until that looper is
   * quit.
   */
  public static Looper startLooperThread(String name) {
    HandlerThread thread = new HandlerThread(name);

    thread.start();

    return thread.getLooper();
  }

  /**
   * Maps "" to null and leaves null and non-empty strings unchanged.
   */
  public static String nullIfEmpty(String value) {
    if ((value != null) && (value.length() <= 0)) {
      value = null;
    }

    return value;
  }

  /**
   * Uses the 64-bit version code on API 28 and later and the int field before that. Not finding
   * its own package is rethrown unchecked.
   */
  public static long getVersionCode(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return packageInfo.getLongVersionCode();
      }

      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Formats bytes from start inclusive to end exclusive as two lowercase hex digits each; example:
   * 0x0A, 0xFF gives "0aff".
   */
  public static String toHex(byte[] bytes, int start, int end) {
    StringBuilder builder = new StringBuilder();

    for (int i = start, ii = end; i < ii; i++) {
      builder.append(String.format("%02x", bytes[i]));
    }

    return builder.toString();
  }

  /**
   * Always throws; the return type lets callers write throw propagate(e) so the compiler sees the
   * path end.
   */
  public static RuntimeException propagate(Throwable throwable) {
    if (throwable instanceof Error) {
      throw (Error) throwable;
    }

    if (throwable instanceof RuntimeException) {
      throw (RuntimeException) throwable;
    }

    throw new RuntimeException(throwable);
  }

  public static void checkArgument(boolean expression, String message) {
    if (!expression) {
      throw (message != null) ? new IllegalArgumentException(message) : new IllegalArgumentException();
    }
  }

  public static void postToMain(Runnable runnable) {
    checkArgument(runnable != null, "runnable == null");

    if (!mainHandler.post(runnable)) {
      throw new IllegalStateException("Failed to post runnable");
    }
  }

  public static void postToMainDelayed(Runnable runnable, long delay) {
    checkArgument(runnable != null, "runnable == null");

    if (!mainHandler.postDelayed(runnable, delay)) {
      throw new IllegalStateException("Failed to post runnable");
    }
  }

  /**
   * Returns the first UnknownHostException in the cause chain, or null if there is none.
   */
  public static UnknownHostException findUnknownHost(Throwable throwable) {
    while (throwable != null) {
      if (throwable instanceof UnknownHostException) {
        return (UnknownHostException) throwable;
      }

      throwable = throwable.getCause();
    }

    return null;
  }
}
