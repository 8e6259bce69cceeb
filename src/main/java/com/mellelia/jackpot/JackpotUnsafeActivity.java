/*
 * JackpotActivity variant whose callback list holds only manifest-declared classes, omitting
 * JackpotActivityCallback.
 */
package com.mellelia.jackpot;

public class JackpotUnsafeActivity extends JackpotActivity {
    @Override
    protected Class[] defaultCallbackClasses() {
        return new Class[0];
    }
}
