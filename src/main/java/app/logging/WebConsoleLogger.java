/*
 * Maps a WebView console message level onto Logger: ERROR goes to error, WARNING to warn, and a
 * null or any other level to debug.
 */
package app.logging;

import android.webkit.ConsoleMessage;

public class WebConsoleLogger {

    public static void log(ConsoleMessage.MessageLevel level, String tag, String msg) {
        if (level == null) {
            Logger.debug(tag, msg);
        } else {
            switch (level) {
                case ERROR:
                    Logger.error(tag, msg);
                    break;
                case WARNING:
                    Logger.warn(tag, msg);
                    break;
                default:
                    Logger.debug(tag, msg);
                    break;
            }
        }
    }
}
