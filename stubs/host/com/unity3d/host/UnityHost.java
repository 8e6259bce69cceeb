// Stand-in for the Unity engine's host side: the engine's C# scripts call the game's Java code
// through AndroidJavaClass/AndroidJavaObject. Run by surefire (-Dtest=UnityHost), it starts the
// manifest's Application and launcher under Robolectric, then runs the JavaScript file named by
// -Dunity.script with Rhino, in place of those scripts.
package com.unity3d.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /** What a script sees as `host`. */
    public static class Host {
        public final Activity activity;
        private final ActivityController<Activity> controller;
        private boolean inBackground;

        public Host(ActivityController<Activity> controller) {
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
        public Activity start(Intent intent) throws Exception {
            return UnityHost.launch(intent).get();
        }

        /** Starts the activity that the app last asked for with startActivity, if any. */
        public Activity startNext() throws Exception {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next == null ? null : start(next);
        }

        /** Delivers an intent to the running activity, as the system does for a singleTask one. */
        public void newIntent(Intent intent) {
            controller.newIntent(intent);
        }

        /** Runs the services that the app asked to start, as the system would: create, start, destroy. */
        @SuppressWarnings("unchecked")
        public void runServices() throws ClassNotFoundException {
            Application app = RuntimeEnvironment.getApplication();
            for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
                ComponentName component = next.getComponent() != null ? next.getComponent()
                        : new ComponentName(app, app.getPackageManager().resolveService(next, 0).serviceInfo.name);
                Robolectric.buildService((Class<Service>) Class.forName(component.getClassName()), next)
                        .create().startCommand(0, 1).destroy();
            }
        }

        /**
         * The user answers the app's pending permission dialog: allow, or deny (with "don't ask
         * again" ticked when askAgain is false). The answer comes back as the system sends it.
         */
        public void answerPermissions(boolean allow, boolean askAgain) {
            ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
            String[] permissions = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[permissions.length];
            for (int i = 0; i < results.length; i++) {
                if (allow) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions[i]);
                } else {
                    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions[i]);
                }
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], !allow && askAgain);
                results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }

        /** The user comes back from the activity that the app last started for a result. */
        public void returnFromNext(int resultCode) {
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(started.intent, resultCode, null);
        }
    }

    /** Runs the main looper for ms milliseconds, while background threads work. */
    public static void idle(long ms) throws InterruptedException {
        long start = System.currentTimeMillis();
        long advanced = 0;
        while (advanced < ms) {
            // The main looper's clock keeps up with real time, however slow the machine is.
            long elapsed = Math.min(Math.max(System.currentTimeMillis() - start, advanced + 1), ms);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed - advanced));
            advanced = elapsed;
            if (advanced < ms) {
                Thread.sleep(10);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most ms milliseconds; fails after. */
    public static void idleUntil(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The intent with which the system starts the launcher of the manifest. */
    public static Intent launchIntent() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * What the system has done before the app's activities run: the installed package carries its
     * signing certificate (a debug one, src/test/resources/com/unity3d/host/debug-signing.pem),
     * Play services' own services can't be bound, and the manifest's content providers are created
     * when the process starts (Robolectric would create each only on first use).
     */
    static void prepareApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (installed.signingInfo == null) {
            try (InputStream pem = UnityHost.class.getResourceAsStream("debug-signing.pem")) {
                Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(pem);
                Signature signature = new Signature(certificate.getEncoded());
                installed.signingInfo = new SigningInfo();
                shadowOf(installed.signingInfo).setSignatures(new Signature[] { signature });
                installed.signatures = new Signature[] { signature };
            }
        }
        // Robolectric would bind Play services' advertising id service, with no binder.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            ShadowContentResolver.getProvider(Uri.parse("content://" + provider.authority));
        }
    }

    /** Starts the launcher with this intent and brings it to the front. */
    public static ActivityController<Activity> launch(Intent intent) throws Exception {
        prepareApp();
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
        // While the game runs, the display's frames come as the clock goes (one each 15 ms), as on a
        // device: Robolectric would run the next frame at once, without end while a frame callback
        // asks for the next one (as the game's frame rate counter does).
        ShadowChoreographer.setPaused(true);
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
