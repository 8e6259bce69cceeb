package app.data;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ads.mediation.PrivacyStatus;

import csdk.gluads.impl.AdvertisingImpl;

public class PrivacyUtils {
    public static void sendLocalBroadcast(@NonNull Context context, String str) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(str));
    }

    /**
     * The advertising layer is updated before the local broadcast goes out. The action is
     * "privacy.stage." + str2 + "." + str, so str2 "a" and str "b" give "privacy.stage.a.b".
     */
    public static void setPrivacyStage(@NonNull Context context, String str, @NonNull String str2, Consumer<PrivacyStatus> consumer, @NonNull AdvertisingImpl advertisingImpl) {
        advertisingImpl.setAdvertisingPrivacyStage(str, str2, consumer);
        StringBuilder sb = new StringBuilder();
        sb.append("privacy.stage.");
        sb.append(str2);
        sb.append(".");
        sb.append(str);
        sendLocalBroadcast(context, sb.toString());
    }

    public static boolean isLollipopOrLater() {
        // True on API 21 and above.
        return Build.VERSION.SDK_INT >= 21;
    }
}
