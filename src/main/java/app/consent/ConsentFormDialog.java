package app.consent;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.safedk.android.utils.Logger;

import app.util4.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentFormDialog implements Application.ActivityLifecycleCallbacks{
    private final Activity activity;
    private Dialog dialog;
    private final WebView webView;
    /**
     * Never holds null: the constructor stores NO_OP, showConsentForm stores NO_OP in place of a
     * null listener, and notifyError puts NO_OP back after each error.
     */
    private AtomicReference<ConsentFormListener> listenerRef;

    /**
     * Options parsed by loadConsentForm; while it is null, injectConsentData sends only the app
     * name, icon and platform.
     */
    private JSONObject consentConfig;

    public ConsentFormDialog(Activity activity) {

        this.activity = activity;
        // Registered on the application so this object sees the activity resume and be destroyed;
        // onActivityDestroyed unregisters it.
        this.activity.getApplication().registerActivityLifecycleCallbacks(this);

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        listenerRef = new AtomicReference<>(NoOpConsentListener.NO_OP);
        webView = new WebView(activity);
        webView.setBackgroundColor(Color.TRANSPARENT);
        dialog.setContentView(webView);
        // Back presses and outside taps cannot close the form, so the page's dismiss action, a
        // load failure or the activity's destruction must close it.
        dialog.setCancelable(false);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            boolean consentHandled;
            private boolean isConsentUrl(String url)
            {
                return !TextUtils.isEmpty(url) && url.startsWith("consent://");
            }

            private void handleConsentUrl(String url)
            {
                if(!isConsentUrl(url))
                    return;
                consentHandled = true;
                Uri uri = Uri.parse(url);
                String action = uri.getQueryParameter("action");
                String result = uri.getQueryParameter("status");
                String navUrl = uri.getQueryParameter("url");
                switch (action) {
                    case "load_complete":
                        handleLoadComplete(result);
                        return;
                    case "browser" :
                        openBrowser(navUrl);
                        return;
                    case "event" :
                        notifySuccess(result);
                        return;
                    case "dismiss" :
                        // Cleared so that a later page finishing in this WebView is set up again.
                        consentHandled = false;
                        handleResult(result);
                        return;
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (isConsentUrl(url)) {
                    handleConsentUrl(url);
                    // Returning true keeps the WebView from trying to load the custom scheme
                    // itself.
                    return true;
                }
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                handleConsentUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                if(!consentHandled)
                {
                    injectConsentData(view);
                }
                super.onPageFinished(view, url);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Passes the error on to the four-argument overload, so both API levels follow one
                // error rule.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (isConsentUrl(url))
                {
                    handleConsentUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (isConsentUrl(failingUrl)) {
                    // handle this url with shouldOverrideUrlLoading
                } else {
                    System.out.println("WebViewClient::onReceivedError: " + failingUrl);
                    // Failures of URLs starting with http or chrome-extension are only printed;
                    // any other failing URL is reported to the listener, which is then reset to
                    // NO_OP.
                    if(failingUrl.startsWith("http") || failingUrl.startsWith("chrome-extension")) {
                    } else {
                        Exception exception = new Exception(description);
                        notifyError(null, exception);
                    }
                }
            }
        });
    }

    private static String buildJsCall(String function, String info) {
        JSONObject params = new JSONObject();
        try {
            JSONObject args = new JSONObject();
            args.put("info", info);
            params.put("args", args);
        } catch (JSONException e) {
            throw CommonUtils.propagate(e);
        }
        return "javascript:try{" + String.format("%s(%s)", function, params.toString()) + "}catch(e){window.location.href=\"consent://consent/?action=dismiss&status=Error%3A+\" + encodeURIComponent(e);}";
    }

    private void showDialog() {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Set to non-focusable only until the dialog has been shown; it is cleared again after
            // dialog.show below.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // From API 28 the content may also extend into the display cutout along the short
                // edges.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(lp);
            }
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        dialog.show();

        // A dialog that fails to appear is reported as an error, yet showConsentForm still goes on
        // to load the form.
        if (! dialog.isShowing()) {
            Exception cause = new Exception("Consent form could not be displayed.");
            notifyError(null, cause);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Clearing the flag lets the shown dialog take focus and input.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Draws the application icon onto a bitmap of its intrinsic size and returns it as a PNG data
     * URI; PNG is lossless, so the quality value 100 has no effect.
     */
    private static String encodeAppIcon(Context context)
    {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());

        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return "data:image/png;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    private static String getAppName(Context context)
    {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Closes the dialog before reporting, so an empty status or one containing "Error" reaches the
     * listener as an error with the form already gone.
     */
    private void handleResult(String result) {
        dialog.dismiss();
        if (TextUtils.isEmpty(result)) {
            notifyError(null, new Exception("No information provided."));
            return;
        }
        if (result.contains("Error") ) {
            notifyError(null, new Exception(result));
            return;
        }
        notifyError(result, null);
    }

    private void notifySuccess(String result) {
        // Success events leave the listener in place, so a form can send several events before it
        // is dismissed.
        listenerRef.get().onSuccess(result);
    }


    /**
     * A non-empty result without "Error" counts as a successful load: nothing is reported and the
     * dialog stays open.
     */
    private void handleLoadComplete(String result) {
        if (TextUtils.isEmpty(result)) {
            notifyError(null, new Exception("No information"));
        }
        else if (result.contains("Error")) {
            notifyError(null, new Exception(result));
        }
    }

    /**
     * An empty or missing URL and a device with no activity for the view intent both become
     * errors; otherwise the URL opens outside this dialog.
     */
    private void openBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            notifyError(null, new Exception("No valid URL for browser navigation."));
            return;
        }
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivityLogged(activity, browserIntent);
        } catch (ActivityNotFoundException e) {
            notifyError(null, new Exception("No Activity found to handle browser intent."));
        }
    }

    /**
     * A form that fails to load is closed. Malformed options JSON is rethrown through
     * CommonUtils.propagate and is not reported to the listener. Without consent_form_url the
     * bundled asset is read. Any other URL is fetched on a thread of its own, as Android allows no
     * network access on the main thread; the page is then loaded on the main thread.
     */
    private void loadConsentForm(String options) {
        try {
            consentConfig = new JSONObject(options);
        } catch (JSONException e) {
            dialog.dismiss();
            throw CommonUtils.propagate(e);
        }
        String consentFormUrl = consentConfig.optString("consent_form_url", "file:///android_asset/consentform.html");
        // Example: an https URL on the main thread starts a new thread that re-enters this method.
        // On that thread myLooper() is null, so the check fails and the fetch runs there, after
        // the options are parsed a second time.
        if (!consentFormUrl.startsWith("file:///android_asset") && Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(() -> loadConsentForm(options)).start();
            return;
        }
        try {
            InputStream ins;

            if (consentFormUrl.startsWith("file:///android_asset"))
            {
                // Any consent_form_url under android_asset reads consentform.html, whatever file
                // the URL names.
                ins = activity.getAssets().open("consentform.html");
            }
            else
            {
                ins = new URL(consentFormUrl).openStream();
            }

            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = ins.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            // The whole body is decoded as UTF-8, whatever charset the server declares.
            String html = result.toString("UTF-8");
            activity.runOnUiThread(() -> {
                // A form whose activity was destroyed during the fetch is not loaded.
                if (dialog != null) {
                    webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
                }
            });
        } catch (Exception e) {
            activity.runOnUiThread(() -> {
                // The dialog is gone when the activity was destroyed during the fetch.
                if (dialog != null) {
                    dialog.dismiss();
                }
                notifyError(null, e);
            });
        }

    }

    /**
     * Sends one error, then swaps in NO_OP, so only the first error after showConsentForm reaches
     * the caller; for example, a failed load followed by a dismiss with an Error status yields a
     * single onError.
     */
    private void notifyError(String result, Throwable cause) {
        listenerRef.get().onError(result, cause);
        listenerRef.set(NoOpConsentListener.NO_OP);;
    }

    /**
     * Copies each option into a new object, fills app_name and app_icon from the package only when
     * they are missing or empty, and always sets plat to android. The result is sent as JSON text
     * in the info field, so the page receives a string and not an object.
     */
    private void injectConsentData(WebView webView) {
        JSONObject params = new JSONObject();
        try {
            if (consentConfig != null) {
                Iterator<String> keysItr = consentConfig.keys();
                String key;
                while(keysItr.hasNext()) {
                    key = keysItr.next();
                    params.put(key, consentConfig.get(key));
                }
            }
            String app_name = params.optString("app_name");
            String app_icon = params.optString("app_icon");

            if (TextUtils.isEmpty(app_name) )
                params.put("app_name", getAppName(activity));
            if (TextUtils.isEmpty(app_icon) )
                params.put("app_icon", encodeAppIcon(activity));

            params.put("plat","android");
        } catch (JSONException e) {
            throw CommonUtils.propagate(e);
        }

        webView.loadUrl(buildJsCall("setUpConsentDialog", params.toString()));
    }


    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Only this dialog's own activity counts; dialog is null once the destroy handling has
        // run.
        if (activity == this.activity && dialog != null)
        {
            // Reapply the immersive system UI flags
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Dismissed with its activity so the window does not outlive it. The callbacks end with
        // the activity, so the application holds neither.
        if (activity == this.activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        // The reference is cleared only when the dialog was showing; a dialog that is not shown
        // keeps its reference.
        if (activity == this.activity && dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Expected on the main thread, since it shows a dialog. The listener is stored first so that
     * errors from showDialog and from loading reach it. Invalid optionsJson dismisses the dialog
     * and is rethrown to the caller.
     */
    public void showConsentForm(String optionsJson, ConsentFormListener listener) {
        listenerRef.set(listener != null ? listener : NoOpConsentListener.NO_OP);;
        showDialog();
        loadConsentForm(optionsJson);
    }

    /**
     * The call is logged before the null check, so a null intent is logged and then ignored. An
     * ActivityNotFoundException passes up to the caller, where openBrowser turns it into an error.
     */
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
