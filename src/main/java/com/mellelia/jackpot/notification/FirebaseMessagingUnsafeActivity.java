/*
 * A FirebaseMessagingActivity whose defaultCallbackClasses returns an empty array, replacing
 * whatever list the base class supplies.
 */
package com.mellelia.jackpot.notification;

public class FirebaseMessagingUnsafeActivity extends FirebaseMessagingActivity {
    @Override
    protected Class[] defaultCallbackClasses() {
        return new Class[]{};
    }

}
