// Stand-in for the Unity engine's host side: the engine's C# scripts call the game's Java code
// through AndroidJavaClass/AndroidJavaObject. Run by surefire (-Dtest=UnityHost), it starts the
// manifest's Application and launcher under Robolectric, then runs the JavaScript file named by
// -Dunity.script with Rhino, in place of those scripts.
package com.unity3d.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.io.Reader;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /** What a script sees as `host`. */
    public static class Host {
        public final Activity activity;
        private final ActivityController<Activity> controller;
        private boolean inBackground;

        Host(ActivityController<Activity> controller) {
            this.controller = controller;
            this.activity = controller.get();
        }

        /** Sends the launcher to the background (pause, stop), as the home button would. */
        public void background() {
            controller.pause().stop();
            inBackground = true;
        }

        /** Brings the launcher back to the front (restart, resume). */
        public void front() {
            front(null);
        }

        /** Brings the launcher back to the front with this intent, as a singleTask launcher gets it. */
        public void front(Intent intent) {
            controller.restart();
            if (intent != null) {
                controller.newIntent(intent);
            }
            controller.resume();
            inBackground = false;
        }

        public void idle(long ms) throws InterruptedException {
            UnityHost.idle(ms);
        }

        /** Starts the activity that this intent names or resolves to, as the system would. */
        public Activity start(Intent intent) throws ClassNotFoundException {
            return UnityHost.launch(intent).get();
        }

        /** Starts the activity that the app last asked for with startActivity, if any. */
        public Activity startNext() throws ClassNotFoundException {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next == null ? null : start(next);
        }
    }

    /** Runs the main looper for ms milliseconds, while background threads work. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** The intent with which the system starts the launcher of the manifest. */
    public static Intent launchIntent() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static Application providersOf;

    /**
     * Creates the manifest's content providers, once per Application, as the system does when the
     * app's process starts (Robolectric leaves them out).
     */
    @SuppressWarnings("unchecked")
    private static void installProviders() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (app == providersOf) {
            return;
        }
        providersOf = app;
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name))
                        .create(provider);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher with this intent and brings it to the front. */
    public static ActivityController<Activity> launch(Intent intent) throws ClassNotFoundException {
        installProviders();
        android.content.ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(component.getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    @Test
    public void run() throws Exception {
        ActivityController<Activity> controller = launch(launchIntent());
        Host host = new Host(controller);
        String script = System.getProperty("unity.script");
        if (script == null || script.isEmpty()) {
            host.idle(500);
        } else {
            Context cx = Context.enter();
            try (Reader reader = new FileReader(script)) {
                cx.setOptimizationLevel(-1);
                cx.setApplicationClassLoader(UnityHost.class.getClassLoader());
                Scriptable scope = cx.initStandardObjects();
                ScriptableObject.putProperty(scope, "host", Context.javaToJS(host, scope));
                cx.evaluateReader(scope, reader, script, 1, null);
            } finally {
                Context.exit();
            }
        }
        if (!host.inBackground) {
            controller.pause().stop();
        }
        controller.destroy();
    }
}
