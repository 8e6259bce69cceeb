/*
 * Application object that stores itself in a static context, then calls load.entry() inside
 * attachBaseContext, which runs before onCreate, and finally an empty hook.
 */
package com.ea.gp.tacticalfootball;

import android.app.Application;
import android.content.Context;

import util001.framework.load;

public class EntryApplication extends Application {

    public static Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mContext = this;

        load.entry();

        postLoadHook();
    }

    @Override
    public void onCreate() { super.onCreate(); }

    // Empty hook run right after load.entry()
    public void postLoadHook(){ }
}
