// Stand-in for the Nimble SDK's com.ea.nimble.BaseCore: starts Nimble once for an application.
// Each component class present registers a new instance from its private static initialize();
// then every registered component gets setup() and restore().
package com.ea.nimble;

import android.content.Context;

import java.lang.reflect.Method;

public class BaseCore {
    /** The components that register themselves; a class that is not in the build is skipped. */
    private static final String[] COMPONENT_CLASSES = {
        "com.ea.nimble.bridge.NimbleCppApplicationLifeCycle",
        "com.ea.nimble.NimbleAndroidGoogleServiceImpl",
    };

    private static final BaseCore instance = new BaseCore();

    private IApplicationEnvironment applicationEnvironment;

    public static BaseCore getInstance() {
        return instance;
    }

    public IApplicationEnvironment getApplicationEnvironment() {
        return applicationEnvironment;
    }

    /** Starts Nimble for this application unless it runs for it already; true when it started now. */
    synchronized boolean start(Context applicationContext) {
        if (applicationEnvironment != null && applicationEnvironment.getApplicationContext() == applicationContext) {
            return false;
        }
        applicationEnvironment = new ApplicationEnvironmentImpl(applicationContext);
        ApplicationLifecycle.reset();
        PersistenceService.reset();
        for (String name : COMPONENT_CLASSES) {
            try {
                Method initialize = Class.forName(name).getDeclaredMethod("initialize");
                initialize.setAccessible(true);
                initialize.invoke(null);
            } catch (ReflectiveOperationException e) {
                Log.Helper.LOGES("BaseCore", "Component %s not started: %s", name, e);
            }
        }
        for (Component component : Base.getComponents()) {
            component.setup();
        }
        for (Component component : Base.getComponents()) {
            component.restore();
        }
        return true;
    }
}
