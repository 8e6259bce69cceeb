/*
 * Base for a short-lived Activity that, on creation, launches the billing singleton's stored
 * resolution with the subclass's request code. When the result arrives, it hands the request code,
 * result code and Intent to the singleton on a new thread and finishes itself.
 */
package com.mellelia.jackpot.billing.hms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 起動直後に課金フローを開始するためのProxyActivity
 */
public abstract class BaseProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // サインイン・購入フロー開始
        BillingService.INSTANCE.launchPurchaseFlow(this, getRequestCode());
    }

    /**
     * サインイン、購入等に応じたリクエストIDを返す。
     * @return 各リクエストID
     */
    protected abstract int getRequestCode();

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
        final Intent data) {
        try {
            // Result handling runs on its own thread. finish() in the finally block runs right
            // after the thread starts, without waiting for the handling to complete.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Iap関連の処理
                    BillingService.INSTANCE.handleActivityResult(requestCode, resultCode, data);
                }
            }).start();

        } finally {
            // 課金フローのActivityは１回表示したら不要
            finish();
        }
    }
}
