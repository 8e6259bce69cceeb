/*
 * Writes debug, warn and error messages to the Android log under one fixed tag, formatted as tag,
 * colon and message. It then forwards the same message and level to an optional delegate. Nothing
 * is logged or forwarded unless logging is enabled.
 */
package app.logging;

import android.util.Log;

public class HelpshiftLogger implements LogSink {
    /**
     * Set from the localDebug argument; false makes log return before both the Android log and the
     * delegate.
     */
    private final boolean enabled ;
    /**
     * Set from globalDebug; it gates only DEBUG output to the Android log, while the delegate
     * still receives DEBUG messages.
     */
    private final boolean debugEnabled ;
    private LogDelegate delegate;

    public HelpshiftLogger(boolean globalDebug, boolean localDebug) {
        this.debugEnabled = globalDebug ;
        this.enabled = localDebug ;
    }

    private void log (LogLevel level, String tag, String msg, Throwable error) {
        if (!enabled) return ;

        String message = tag + " : " + msg ;
        switch (level) {
            case ERROR:
                Log.e("Helpshift", message, error);
                break;
            case DEBUG:
                if (debugEnabled)
                    Log.d("Helpshift", message, error);
                break;
            case WARN:
                Log.w("Helpshift", message, error);
                break;
        }

        // Read into a local once so the null check and the call use the same delegate even if
        // setDelegate runs in between.
        LogDelegate delegate = this.delegate;
        if (delegate != null) delegate.log("Helpshift", message, error, level);
    }

    @Override
    public void debug(String tag, String msg, Throwable error) {
        log(LogLevel.DEBUG, tag, msg, error);
    }

    @Override
    public void warn(String tag, String msg, Throwable error) {
        log(LogLevel.WARN, tag, msg, error);
    }

    @Override
    public void error(String tag, String msg, Throwable error) {
        log(LogLevel.ERROR, tag, msg, error);
    }

    public void setDelegate(LogDelegate logHandler) {
        this.delegate = logHandler;
    }
}
