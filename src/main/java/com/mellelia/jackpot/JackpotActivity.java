/*
 * Unity host activity that forwards onCreate, onNewIntent, onResume and onStop, after the
 * superclass call, to same-named public static methods on a list of callback classes, and routes
 * runtime permission results to the PermissionHelper singleton. The callback list is built once
 * from defaultCallbackClasses plus manifest meta-data, and subclasses can change the defaults. It
 * also implements KeyValueStore by delegating to a concurrent store that is created on the first
 * callback dispatch, so get, set and remove depend on onCreate having run. pendingPermission links
 * a permission result to a later activity result and is kept across recreation in the saved state.
 */
package com.mellelia.jackpot;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JackpotActivity extends UnityPlayerActivity implements KeyValueStore {

    @Override
    public Object get(String key) {
        return sharedData.get(key);
    }

    @Override
    public void remove(String key) {
        sharedData.remove(key);
    }

    @Override
    public void set(String key, Object value) {
        sharedData.set(key, value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results carry no grant array, so the outcome is read by re-checking
        // pendingPermission itself; resultCode is not consulted.
        if (requestCode == 10003) {
            int result = PermissionChecker.checkSelfPermission(getApplicationContext(), this.pendingPermission);
            if (result != PermissionChecker.PERMISSION_GRANTED) {
                PermissionHelper.getInstance().notifyDenied();
            } else {
                PermissionHelper.getInstance().notifyGranted();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.d("onCreate(Bundle)");

        super.onCreate(bundle);
        // Callbacks run after super.onCreate; a callback that throws is rethrown wrapped in
        // RuntimeException and propagates out of onCreate.
        invokeCallbacks("onCreate", new Class[] { Bundle.class }, new Object[] { bundle });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("onNewIntent(Intent)");

        super.onNewIntent(intent);
        invokeCallbacks("onNewIntent", new Class[] { Intent.class }, new Object[] { intent });
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result (an interrupted request) counts as denial. While a rationale may still be
        // shown, 10001 asks for an explanation and 10002 reports denial. Once it may not, both
        // route to the settings explanation.
        if (requestCode == 10001 || requestCode == 10002) {
            // Only the first permission and first grant value are examined, so a multi-permission
            // request is decided by its first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.getInstance().notifyGranted();
            } else if (permissions.length == 0) {
                PermissionHelper.getInstance().notifyDenied();
            } else {
                // Remembered for onActivityResult, which re-checks it under code 10003.
                this.pendingPermission = permissions[0];
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.pendingPermission)) {
                    if (requestCode == 10001) {
                        PermissionHelper.getInstance().notifyNeedExplain(PermissionExplainType.Normal, this.pendingPermission);
                    } else if (requestCode == 10002) {
                        PermissionHelper.getInstance().notifyDenied();
                    }
                } else {
                    PermissionHelper.getInstance().notifyNeedExplain(PermissionExplainType.OpenSettings, this.pendingPermission);

                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Restores the permission saved in onSaveInstanceState so a 10003 result after recreation
        // checks the right permission.
        this.pendingPermission = state.getString("permission");
    }

    @Override
    protected void onResume() {
        Log.d("onResume()");

        super.onResume();
        invokeCallbacks("onResume", new Class[]{}, new Object[]{});
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putString("permission", this.pendingPermission);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onStop() {
        Log.d("onStop()");

        super.onStop();
        invokeCallbacks("onStop", new Class[]{}, new Object[]{});
    }

    /**
     * Hook read once when the callback list is first built; JackpotUnsafeActivity returns an empty
     * array so only manifest-declared classes run.
     */
    protected Class[] defaultCallbackClasses() {
        return new Class[]{ JackpotActivityCallback.class };
    }

    UnityPlayer getUnityPlayer() {
        return this.mUnityPlayer;
    }

    /**
     * Built once and cached. Default classes come first, then every manifest meta-data entry whose
     * value is "com.mellelia.jackpot.JackpotActivityProxy", with the key used as the class name.
     * Unknown class names are logged and skipped.
     */
    private List<Class> getCallbackClasses() {
        if (this.callbackClasses != null) {
            return this.callbackClasses;
        }

        // Copied into an ArrayList because Arrays.asList is fixed-size and manifest classes are
        // appended below.
        this.callbackClasses = new ArrayList<>(Arrays.asList(defaultCallbackClasses()));

        ApplicationInfo info = null;
        try {
            info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.d(exception.getMessage());
        }

        if (info == null || info.metaData == null) {
            return this.callbackClasses;
        }
        Bundle bundle = info.metaData;

        for (String key : bundle.keySet()) {
            Object value = info.metaData.get(key);
            if (value instanceof String) {
                String classRole = (String)value;
                if ("com.mellelia.jackpot.JackpotActivityProxy".equals(classRole)) {
                    try {
                        // The meta-data key must be a fully qualified class name, and that class
                        // is expected to declare the lifecycle methods as public static.
                        Class callbackClass = Class.forName(key);
                        this.callbackClasses.add(callbackClass);
                    } catch (ClassNotFoundException exception) {
                        Log.d(exception.getLocalizedMessage(), exception);
                    }
                }
            }
        }

        return this.callbackClasses;
    }

    /**
     * For each class, getMethod finds only public methods with exactly methodParameters; a class
     * without one is logged and skipped. invoke passes null as the receiver, so each target must
     * be static. Example: onResume looks up onResume() with no parameters in
     * JackpotActivityCallback and then in each manifest class, in list order.
     */
    private void invokeCallbacks(String methodName, Class<?>[] methodParameters, Object[] argValues) {
        // Lazy creation here means the store exists from the first lifecycle dispatch (onCreate)
        // onward.
        if (sharedData == null) {
            sharedData = new ConcurrentKeyValueStore();
        }

        for (Class clazz : getCallbackClasses()) {
            Method method = null;
            try {
                method = clazz.getMethod(methodName, methodParameters);
            } catch (NoSuchMethodException exception) {
                Log.d(exception.getLocalizedMessage(), exception);
            }

            if (method == null) {
                continue;
            }

            try {
                method.invoke(null, argValues);
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException exception) {
                throw new RuntimeException(exception);
            }
        }
    }

    private ConcurrentKeyValueStore sharedData;
    private ArrayList<Class> callbackClasses;

    private String pendingPermission;
}
