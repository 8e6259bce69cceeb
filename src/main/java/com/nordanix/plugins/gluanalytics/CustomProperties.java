package com.nordanix.plugins.gluanalytics;

/**
 * The privacy settings as Unity reads them; null where the analytics backend does not give one.
 */
public class CustomProperties {
    public Boolean usageSharing;
    public Boolean internalTargetedAds;
}
