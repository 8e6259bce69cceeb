/*
 * Adds Firebase messaging support on top of JackpotActivity. On creation it checks Google Play
 * services and keeps showing the error dialog until they are available. Each new intent is passed
 * on for forwarding. On API 26 and above, the intent's extras and data are left in
 * MessageForwardingWorker's static fields and a WorkManager job is enqueued. Older versions start
 * MessageForwardingService directly. Cancelling the dialog, or coming back from its resolution
 * screen, runs the check again.
 */
package com.mellelia.jackpot.notification;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.MessageForwardingService;
import com.mellelia.jackpot.JackpotActivity;

import java.util.UUID;

public class FirebaseMessagingActivity extends JackpotActivity {

    private void checkPlayServices() {
        try {
            PackageManager pm = getPackageManager();
            // GET_META_DATA is needed for the metaData bundle to be filled in.
            ApplicationInfo app = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A true com.mellelia.jackpot.udp meta-data flag skips the Play services check entirely.
            if (app.metaData.getBoolean("com.mellelia.jackpot.udp", false)) {
                Log.debug("Do not check play service of Unity Distribute Portal.");
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged, and the Play services check below still runs.
            Log.errorWithException(e.getMessage(), e);
        }

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // The request code brings the user's return from the resolution flow back to
            // onActivityResult, and cancelling the dialog runs the check again at once, so the
            // dialog returns until the result is SUCCESS.
            Dialog d = api.getErrorDialog(
                    this,
                    resultCode,
                    GooglePlayServicesResolutionRequestCode,
                    new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        checkPlayServices();
                    }
                    });
            d.show();
            Log.debug("isGooglePlayServicesAvailable resultCode = " + resultCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the resolution request code is handled here; the superclass call above handles
            // every other code.
            case GooglePlayServicesResolutionRequestCode:
                checkPlayServices();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any player already held in mUnityPlayer is quit and cleared before the superclass
        // onCreate runs.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);
        checkPlayServices();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // API 26 limits starting services from the background, so newer versions schedule work
        // instead of calling startService.
        if (Build.VERSION.SDK_INT >= 26) {
            enqueueForwardingWork(intent);
        } else {
            forwardWithService(intent);
        }
    }

    /**
     * Request code for the Play services resolution dialog; it has to differ from any other
     * request code this activity's result handling uses.
     */
    static final int GooglePlayServicesResolutionRequestCode = 20000;

    @TargetApi(16)
    private void forwardWithService(Intent listenerIntent) {
        Intent intent = new Intent(this, MessageForwardingService.class);
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        // The copied extras and data carry the message itself, and the RECEIVE action marks the
        // intent for the forwarding service.
        intent.putExtras(listenerIntent);
        intent.setData(listenerIntent.getData());
        startService(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void enqueueForwardingWork(Intent intent) {
        // The worker reads whatever these fields hold when it runs, not a copy made for each
        // request.
        MessageForwardingWorker.pendingExtras = intent.getExtras();
        MessageForwardingWorker.pendingData = intent.getData();

        // The random id goes only into the input data and the log, so separate runs can be told
        // apart.
        String messageForwardingWorkID = UUID.randomUUID().toString();
        Log.debug("MessageForwardingWorker workID: " + messageForwardingWorkID);
        Data nr = new Data.Builder().putString("MessageForwardingWorkerID", messageForwardingWorkID).build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MessageForwardingWorker.class)
                .setInputData(nr)
                .build();

        Context context = getApplicationContext();
        // A name of its own, so forwards neither wait behind nor are replaced by other work.
        String uniqueWorkName = context.getPackageName() + ".MessageForwardingWorker";
        // APPEND chains this request after any pending one with the same name, so forwards run one
        // at a time in the order they arrived.
        WorkManager.getInstance(context).enqueueUniqueWork(uniqueWorkName, ExistingWorkPolicy.APPEND, workRequest);
    }
}
