/*
 * Main activity that, on creation, quits any player still held in mUnityPlayer before the parent
 * setup runs. It then forwards lifecycle and intent events to the jackpot notification and
 * platform-message callbacks. It also requests any manifest permissions not yet granted and
 * installs a badge provider and notification customizer into the Nimble local-notifications
 * component. New intents are also repacked as a RECEIVE action for MessageForwardingService, and
 * each restart logs one custom tracking event. It doubles as a KeyValueStore whose entries live
 * only in this activity instance's memory.
 */
package com.ea.gp.tacticalfootball;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.ea.nimble.Base;
import com.ea.nimble.INimbleBadgeProvider;
import com.ea.nimble.INimbleLocalNotificationCustomizer;
import com.ea.nimble.INimbleLocalNotifications;
import com.ea.nimble.plugin.NimbleActivity;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.SynergyConstants;
import com.google.firebase.messaging.MessageForwardingService;
import com.mellelia.jackpot.KeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import notifications.NotificationCustomizer;
import notifications.ShortcutBadgeProvider;

public class MainActivity extends NimbleActivity implements KeyValueStore {
    INimbleBadgeProvider badgeProvider = null;
    INimbleLocalNotificationCustomizer customizer = null;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);
        com.mellelia.jackpot.notification.ActivityCallback.onCreate(savedInstanceState);
        com.mellelia.jackpot.platformmessage.ActivityCallback.onCreate(savedInstanceState);

        // Runtime permission requests exist only from API 23 (M) on, so on older versions this
        // whole block, including the badge and customizer setup, is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<String> permissions = new ArrayList<>();
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                // requestedPermissions and requestedPermissionsFlags are parallel arrays, and an
                // index whose flags lack REQUESTED_PERMISSION_GRANTED is collected; for example,
                // flags {GRANTED, 0} add only the second name.
                int count = info.requestedPermissions.length;
                for (int lI = 0; lI < count; ++lI) {
                    if ((info.requestedPermissionsFlags[lI] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0)
                        permissions.add(info.requestedPermissions[lI]);
                }

                // Uses request code 0, and skips the request when every requested permission is
                // already granted.
                if (permissions.size() > 0)
                    ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 0);


                // The badge provider is installed only when isDefaultLauncher() returns false; if
                // the component lookup yields null, the provider is created but never registered.
                if (!ShortcutBadgeProvider.isDefaultLauncher()) {
                    this.badgeProvider = new ShortcutBadgeProvider();
                    INimbleLocalNotifications nimbleLocalNotifications = (INimbleLocalNotifications) Base.getComponent("com.ea.nimble.base.localNotifications");
                    if (nimbleLocalNotifications != null)
                        nimbleLocalNotifications.setBadgeProvider(this.badgeProvider);
                }

                // The customizer is always created here but registered only when the
                // local-notifications component exists.
                this.customizer = new NotificationCustomizer();
                INimbleLocalNotifications nimbleLocalNotifications= (INimbleLocalNotifications) Base.getComponent("com.ea.nimble.base.localNotifications");
                if (nimbleLocalNotifications != null)
                    nimbleLocalNotifications.setCustomizer(this.customizer);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRestart() {
        // When the tracking component is absent, no event is logged, but super.onRestart() still
        // runs afterwards.
        ITracking _tracking = (ITracking) Base.getComponent("com.ea.nimble.tracking");
        if (_tracking != null) {
            // Numbered keyTypeNN entries hold SynergyConstants codes as decimal strings and pair
            // with keyValueNN entries: score 1000, enumeration "EarlyEventLog" and category "Work
            // action".
            Map<java.lang.String,java.lang.String> iapAttributes = new HashMap<>();

            iapAttributes.put("eventType", String.valueOf(SynergyConstants.EVT_IGE_FREE_CREDITS_EARNED.value) );
            iapAttributes.put("keyType01", String.valueOf(SynergyConstants.EVT_KEYTYPE_SCORE.value) );
            iapAttributes.put("keyValue01", String.valueOf(1000));
            iapAttributes.put("keyType02",String.valueOf(SynergyConstants.EVT_KEYTYPE_ENUMERATION.value));
            iapAttributes.put("keyValue02", "EarlyEventLog");
            iapAttributes.put("keyType03", String.valueOf(SynergyConstants.EVT_KEYTYPE_MTX_CATEGORY.value));
            iapAttributes.put("keyValue03", "Work action");

            _tracking.logEvent("SYNERGYTRACKING::CUSTOM", iapAttributes);
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.mellelia.jackpot.notification.ActivityCallback.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.mellelia.jackpot.notification.ActivityCallback.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        com.mellelia.jackpot.notification.ActivityCallback.onNewIntent(intent);
        com.mellelia.jackpot.platformmessage.ActivityCallback.onNewIntent(intent);
        // Copies the incoming intent's extras and data into a RECEIVE-action intent and hands it
        // to MessageForwardingService.
        Intent i = new Intent(this, MessageForwardingService.class);
        i.setAction("com.google.android.c2dm.intent.RECEIVE");
        i.putExtras(intent);
        i.setData(intent.getData());
        MessageForwardingService.a(this, i);
    }


    /**
     * Backing map for the KeyValueStore get/set/remove methods.
     */
    Map<String, Object> values = new HashMap<>();

    /**
     * Returns null both for a missing key and for a key stored with a null value, since HashMap
     * allows null values.
     */
    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public void set(String key, Object value) {
        // Replaces any earlier value for the same key.
        values.put(key, value);
    }

    @Override
    public void remove(String key) {
        // Removing a key that is not present leaves the map unchanged.
        values.remove(key);
    }
}
