/*
 * Static adapters from string arguments to IAdvertising calls. Ad type, placement and user
 * identifier go through CommonUtils.emptyToNull. Properties text goes through toMap, which yields
 * null for null or empty text and a parsed map otherwise.
 */
package csdk.gluads;

import android.text.TextUtils;

import ads.mediation.Reward;
import app.data.CommonUtils;
import app.data.JsonConverter;

import java.util.Map;

import org.json.JSONException;

public class UnityMarshallingUtil {

    public static void discard(IAdvertising advertising, String adType, String placement, String properties) {
        advertising.discard(CommonUtils.emptyToNull(adType), CommonUtils.emptyToNull(placement), toMap(properties));
    }

    /**
     * Unlike the other methods, this passes adType and placement unchanged. A null reward comes
     * back as an empty string; otherwise the result is Reward.toJsonString().
     */
    public static String getReward(IAdvertising advertising, String adType, String placement) {
        Reward reward = advertising.getReward(adType, placement);
        return reward != null ? reward.toJsonString() : "";
    }

    public static boolean isLoaded(IAdvertising advertising, String adType, String placement, String properties) {
        return advertising.isLoaded(CommonUtils.emptyToNull(adType), CommonUtils.emptyToNull(placement), toMap(properties));
    }

    public static void load(IAdvertising advertising, String adType, String placement, String properties) {
        advertising.load(CommonUtils.emptyToNull(adType), CommonUtils.emptyToNull(placement), toMap(properties));
    }

    public static void onAdvertisementClick(IAdvertising advertising, String adType, String placement, String properties) {
        advertising.onAdvertisementClick(CommonUtils.emptyToNull(adType), CommonUtils.emptyToNull(placement), toMap(properties));
    }

    public static void onAdvertisementImpression(IAdvertising advertising, String adType, String placement, String properties) {
        advertising.onAdvertisementImpression(CommonUtils.emptyToNull(adType), CommonUtils.emptyToNull(placement), toMap(properties));
    }

    /**
     * Empty properties text reaches setCustomProperties as null.
     */
    public static void setCustomProperties(IAdvertising advertising, String properties) {
        advertising.setCustomProperties(toMap(properties));
    }

    public static void setUserIdentifier(IAdvertising advertising, String userIdentifier, String properties) {
        advertising.setUserIdentifier(CommonUtils.emptyToNull(userIdentifier), toMap(properties));
    }

    public static void show(IAdvertising advertising, String adType, String placement, String properties) {
        advertising.show(CommonUtils.emptyToNull(adType), CommonUtils.emptyToNull(placement), toMap(properties));
    }

    /**
     * TextUtils.isEmpty covers both null and "", so either returns null without parsing. Any other
     * text, such as a JSON object, is parsed by nullMap.
     */
    private static Map<String, Object> toMap(String properties) {
        return !TextUtils.isEmpty(properties) ? nullMap(properties) : null;
    }

    /**
     * Parse failures are rethrown unchecked through CommonUtils.propagate. Every caller of toMap
     * can therefore fail on malformed properties before reaching IAdvertising.
     */
    private static Map<String, Object> nullMap(String customProperties) {
        try {
            return JsonConverter.parseJsonMap(customProperties);
        } catch (JSONException e) {
            throw CommonUtils.propagate(e);
        }
    }
}
