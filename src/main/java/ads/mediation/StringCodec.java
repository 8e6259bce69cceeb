/*
 * Base64-encodes strings as UTF-8 without line breaks, and encodes maps by first turning them into
 * JSON.
 */
package ads.mediation;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import app.data.JsonConverter;

import java.nio.charset.Charset;
import java.util.Map;

public class StringCodec {
    public static String encodeBase64(@Nullable String value) {
        // Null or empty input is returned as is; encodeMap gives an empty string for a null map.
        return (!TextUtils.isEmpty(value))
                ? Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP).trim()
                : value;
    }

    public static String encodeMap(@Nullable Map<String, Object> map) {
        return (map != null) ? encodeBase64(JsonConverter.toJson(map)) : "";
    }

}
