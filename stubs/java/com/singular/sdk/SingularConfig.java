// Stand-in for the Singular SDK's start-up settings (see Singular).
package com.singular.sdk;

import android.content.Intent;

public class SingularConfig {
    public final String apiKey;
    public boolean enableLogging;
    public int logLevel;
    public String customUserId;
    String facebookAppId;
    Intent linkIntent;
    SingularLinkHandler linkHandler;

    /**
     * Secret ignored here, unlike the Singular SDK, which keeps it.
     */
    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
    }

    public SingularConfig withFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
        return this;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        this.linkIntent = intent;
        this.linkHandler = handler;
        return this;
    }
}
