// Stand-in for Meta Audience Network's ad settings: the data processing options (Limited Data Use)
// that the app sets.
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
    }

    /** Country and state 0 let Meta find the user's location. */
    public static void setDataProcessingOptions(String[] options, int country, int state) {
    }
}
