// Stand-in for the Nimble SDK's com.ea.nimble.CustomTabExtras: the action and extras by which the
// web login's activities pass URLs and errors.
package com.ea.nimble;

public class CustomTabExtras {
    public static final String URL = "com.ea.nimble.customtab.URL";
    public static final String REDIRECT_URL = "com.ea.nimble.customtab.REDIRECT_URL";
    public static final String ERROR = "com.ea.nimble.customtab.ERROR";
    public static final String ACTION_COMPLETE = "com.ea.nimble.customtab.COMPLETE";
}
