package app.data;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ads.mediation.PrivacyStatus;

import csdk.gluads.impl.AdvertisingImpl;

public class PrivacyUtils {
    public static void sendLocalBroadcast(@NonNull Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /**
     * The advertising layer is updated before the local broadcast goes out. The action is
     * "privacy.stage." + stage + "." + network, so stage "a" and network "b" give
     * "privacy.stage.a.b".
     */
    public static void setPrivacyStage(@NonNull Context context, String network, @NonNull String stage, Consumer<PrivacyStatus> consumer, @NonNull AdvertisingImpl advertisingImpl) {
        advertisingImpl.setAdvertisingPrivacyStage(network, stage, consumer);
        StringBuilder sb = new StringBuilder();
        sb.append("privacy.stage.");
        sb.append(stage);
        sb.append(".");
        sb.append(network);
        sendLocalBroadcast(context, sb.toString());
    }

    public static boolean isLollipopOrLater() {
        // True on API 21 and above.
        return Build.VERSION.SDK_INT >= 21;
    }
}
