package com.ea.nimble;

import android.app.Activity;

/**
 * Contains the Application Environment component payload definition constants.
 */
public class ApplicationEnvironment {
    /** The application environment component id */
    public static final String COMPONENT_ID = "com.ea.nimble.applicationEnvironment";
    /** The application environment parameter for the platform parameter */
    public static final String NIMBLE_PARAMETER_PLATFORM = "platform";
    /** The application environment parameter for the display width parameter */
    public static final String NIMBLE_PARAMETER_DISPLAY_WIDTH = "displayWidth";
    /** The application environment parameter for the display height parameter */
    public static final String NIMBLE_PARAMETER_DISPLAY_HEIGHT = "displayHeight";
    /** The application environment parameter for the display density parameter */
    public static final String NIMBLE_PARAMETER_DISPLAY_DENSITY = "displayDensity";
    /** The application environment parameter for the device language parameter */
    public static final String NIMBLE_PARAMETER_DEVICE_LANGUAGE = "deviceLanguage";
    /** The application environment parameter for the attribution data parameter */
    public static final String NIMBLE_PARAMETER_ATTRIBUTION_DATA = "attributionData";
    /** The application environment parameter for the gaid parameter */
    public static final String NIMBLE_PARAMETER_GAID = "gaid";
    /** The application environment parameter for the facebook attribution id parameter */
    public static final String NIMBLE_PARAMETER_FB_ATTR_ID = "fbAttrId";
    /**
     * The application environment parameter for the Android ID parameter
     */
    public static final String NIMBLE_PARAMETER_ANDROID_ID = "androidId";
    /** The application environment parameter for the limit ad tracking parameter */
    public static final String NIMBLE_PARAMETER_LIMIT_AD_TRACKING = "limitAdTracking";
    /**
     * The application environment parameters for the country code and the device locale
     */
    public static final String NIMBLE_PARAMETER_COUNTRY_CODE = "countryCode";
    public static final String NIMBLE_PARAMETER_DEVICE_LOCALE = "deviceLocale";

    /**
     * The application environment parameters for hardware details: CPU chipset and core count,
     * memory, supported ABIs, and the device codename, manufacturer, brand, model and product
     */
    public static final String NIMBLE_PARAMETER_CPU_CHIPSET = "cpuChipset";
    public static final String NIMBLE_PARAMETER_CPU_CORE_COUNT = "cpuCoreCount";
    public static final String NIMBLE_PARAMETER_DEVICE_MEMORY = "deviceMemory";
    public static final String NIMBLE_PARAMETER_DEVICE_ABIS = "deviceAbis";
    public static final String NIMBLE_PARAMETER_DEVICE_CODENAME = "deviceCodename";
    public static final String NIMBLE_PARAMETER_DEVICE_MANUFACTURER = "deviceManufacturer";
    public static final String NIMBLE_PARAMETER_DEVICE_BRAND = "deviceBrand";
    public static final String NIMBLE_PARAMETER_DEVICE_MODEL = "deviceModel";
    public static final String NIMBLE_PARAMETER_DEVICE_PRODUCT = "deviceProduct";

    /**
     * The application environment parameters for the operating system name and version
     */
    public static final String NIMBLE_PARAMETER_SYSTEM_NAME = "systemName";
    public static final String NIMBLE_PARAMETER_SYSTEM_VERSION = "systemVersion";

    /**
     * Notification name posted when age compliance data is refreshed
     */
    public static final String NOTIFICATION_AGE_COMPLIANCE_REFRESHED = "nimble.notification.age_compliance_refreshed";


    /**
     * Returns the environment held by the BaseCore singleton. COMPONENT_ID is not used for this
     * lookup.
     */
    static public IApplicationEnvironment getComponent() {
        return BaseCore.getInstance().getApplicationEnvironment();
    }


    /**
     * Checks if the application is running.
     * @return true if the application is running.
     */
    public static boolean isMainApplicationRunning()
    {
        // These static helpers only forward to ApplicationEnvironmentImpl and add no checks or
        // state of their own.
        return ApplicationEnvironmentImpl.isMainApplicationRunning();
    }
    /**
     * Checks if the application is active (in the foreground).
     * @return true if the application is active.
     */
    public static boolean isMainApplicationActive()
    {
        return ApplicationEnvironmentImpl.isMainApplicationActive();
    }
    /**
     * Get the currently active activity
     * @return the currently active activity
     */
    public static Activity getCurrentActivity()
    {
        return ApplicationEnvironmentImpl.getCurrentActivity();
    }
    /**
     * Sets the currently active activity.
     */
    public static void setCurrentActivity(Activity activity)
    {
        ApplicationEnvironmentImpl.setCurrentActivity(activity);
    }

}
