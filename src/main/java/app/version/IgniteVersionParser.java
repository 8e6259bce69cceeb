/*
 * Reads the version string and the GET_PROPERTY capability from the data node of a JSON object
 * into an IgniteVersionInfo. Missing nodes leave the defaults of an empty version and false. Any
 * exception is logged instead of thrown, so the method always returns a result.
 */
package app.version;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ignite.IgniteVersionInfo;
import app.log.AppLogger;

/** 从 JSON 中解析出 {@link IgniteVersionInfo}。 */
public class IgniteVersionParser {

    /**
     * 从 JSON 中提取 igniteVersion 和 GET_PROPERTY 标记。
     *
     * @param root JSON 根对象
     * @return 版本信息
     */
    public static IgniteVersionInfo parseVersionInfo(JSONObject root) {
        // These defaults remain whenever data, igniteVersion or a matching feature is absent.
        String versionString = "";
        boolean supportGetProperty = false;
        try {
            //检测data节点
            if (root.has("data")) {
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    //版本号
                    versionString = data.optString("igniteVersion", "");
                    //支持 getProperty
                    if (data.has("features")) {
                        JSONArray features = data.optJSONArray("features");
                        if (features != null) {
                            // 反向遍历
                            for (int i = features.length() - 1; i >= 0; i--) {
                                JSONObject feat = features.optJSONObject(i);
                                if (feat != null && feat.has("type") && "GET_PROPERTY".equalsIgnoreCase(feat.optString("type", ""))) {
                                    supportGetProperty = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Values found before the exception are kept, so a version can still come back with
            // the flag false.
            AppLogger.warn("IgniteVersionParser: exception on parse: %s", e.getMessage());
        }
        return new IgniteVersionInfo(versionString, supportGetProperty);
    }
}
