package ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * The config reads that the native-ad adapters share with AdvertisingFactory.
 */
public class MediationUtils {

    /**
     * The "csdk.gluAds.disabled" section: a true value under a network's name turns it off.
     */
    @Nullable
    public static Map<String, Object> getDisabledSection(@NonNull Map<String, Object> config) {
        return AdvertisingFactory.getDisabledSection(config);
    }

    @NonNull
    public static Future<?> disabledFuture() {
        return AdvertisingFactory.disabledFuture();
    }
}
