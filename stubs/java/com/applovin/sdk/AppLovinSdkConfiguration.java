// Stand-in for the AppLovin SDK's configuration, handed over when the SDK has initialized.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
