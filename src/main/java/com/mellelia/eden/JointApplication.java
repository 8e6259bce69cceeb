/*
 * Application subclass that starts error reporting and installs multidex while the base context is
 * attached. In onCreate it logs, notifies DexBridge, runs the superclass onCreate and then starts
 * the shared text-to-speech engine. onTerminate shuts that engine down before the superclass runs.
 */
package com.mellelia.eden;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.mellelia.kcputil.KCPMultiDexApplication;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import util001.notification.ErrReport;

public class JointApplication extends KCPMultiDexApplication {
    // onCreateの本体
    public static void runOnCreate(JointApplication application) {
        // The superclass onCreate runs first through superOnCreate, since this static method
        // cannot call super itself.
        application.superOnCreate();
        TextToSpeech.initialize(application);
    }

    // 終了時の処理
    @Override
    public void onTerminate() {
        TextToSpeech.destroy();
        super.onTerminate();
    }

    // 保護されたメソッド
    // アプリケーションが始まる時に呼び出されるメソッド
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Error reporting starts right after the base context is attached, ahead of multidex
        // installation.
        ErrReport.start(this);
        // setup for multidex
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/mellelia/eden/JointApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        runOnCreate(this);
    }

    @Override
    public void xinitx0_0_00() {
        // Forwards to xinitx1_0_00 from the superclass.
        xinitx1_0_00();
    }

    /**
     * Gives the static runOnCreate access to the superclass onCreate.
     */
    private void superOnCreate() {
        super.onCreate();
    }
}
