// Stand-in for the AppLovin SDK's settings: logging, the creative debugger, test devices and extra
// parameters, as the app sets them.
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLovinSdkSettings {
    private boolean verboseLogging;
    private boolean creativeDebuggerEnabled = true;
    private List<String> testDeviceAdvertisingIds = new ArrayList<>();
    private final Map<String, String> extraParameters = new ConcurrentHashMap<>();

    public AppLovinSdkSettings(Context context) {
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        this.creativeDebuggerEnabled = enabled;
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        this.testDeviceAdvertisingIds = new ArrayList<>(ids);
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }
}
