// Stand-in for the AppLovin SDK's settings: logging, the creative debugger, test devices and extra
// parameters, as the app sets them; nothing here reads them.
package com.applovin.sdk;

import android.content.Context;

import java.util.List;

public class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }

    public void setVerboseLogging(boolean verboseLogging) {
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
    }

    public void setExtraParameter(String key, String value) {
    }
}
