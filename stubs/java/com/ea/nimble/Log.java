// Stand-in for the Nimble SDK's com.ea.nimble.Log: its Helper writes to the platform log, tagged
// with the source's log title (or class name); the message is a format string when arguments follow.
package com.ea.nimble;

public class Log {
    public static class Helper {
        public static void LOGD(Object source, String format, Object... args) {
            android.util.Log.d(tag(source), message(format, args));
        }

        public static void LOGE(Object source, String format, Object... args) {
            android.util.Log.e(tag(source), message(format, args));
        }

        public static void LOGW(Object source, String format, Object... args) {
            android.util.Log.w(tag(source), message(format, args));
        }

        public static void LOGV(Object source, String format, Object... args) {
            android.util.Log.v(tag(source), message(format, args));
        }

        public static void LOGES(String title, String format, Object... args) {
            android.util.Log.e(title, message(format, args));
        }

        public static void LOGFUNC(Object source) {
            android.util.Log.v(tag(source), caller());
        }

        public static void LOGPUBLICFUNC(Object source) {
            android.util.Log.d(tag(source), caller());
        }

        public static void LOGPUBLICFUNCS(String title) {
            android.util.Log.d(title, caller());
        }

        private static String tag(Object source) {
            if (source instanceof LogSource) {
                return ((LogSource) source).getLogSourceTitle();
            }
            return source == null ? "Nimble" : source.getClass().getName();
        }

        private static String message(String format, Object... args) {
            return args == null || args.length == 0 ? format : String.format(format, args);
        }

        /** The method that called the LOG*FUNC* helper. */
        private static String caller() {
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                if (!frame.getClassName().equals(Helper.class.getName())) {
                    return frame.getMethodName() + "()";
                }
            }
            return "";
        }
    }
}
