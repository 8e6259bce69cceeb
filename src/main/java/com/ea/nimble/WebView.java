/*
 * Runs a browser sign-in flow and reports its outcome through one stored callback. showAuthView
 * stores the callback and starts this activity with a sign-in URL and a redirect URL. onCreate
 * either hands off to CustomTabActivity, when Custom Tabs are supported and the redirect is not an
 * http(s) URL, or shows an embedded WebView. A URL containing the redirect string is passed to the
 * callback; cancel, error, back press or a missing extra passes an empty string instead. The
 * callback is static and cleared on use, and a Custom Tabs service bound during the hand-off
 * exposes its session statically.
 */
package com.ea.nimble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.safedk.android.utils.Logger;

/**
 * Each launch reads its "Oauth_URL" and "Redirect_URL" extras in onCreate and works with only
 * those two values until it finishes.
 */
public class WebView extends Activity
{
    android.webkit.WebView m_webView = null;
    private String m_redirectUrl;
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mConnection;
    /**
     * Static so other code can read it through getCustomTabServiceSession; it is null until the
     * service connects and again after a disconnect.
     */
    private static CustomTabsSession mSession;
    /**
     * Static because the activity is started by intent and cannot be handed an object; each
     * showAuthView call overwrites it, so a second call before the first flow ends replaces the
     * earlier callback.
     */
    private static WebViewCallback s_callback;

    public static void showAuthView(String url, String redirectUrl, WebViewCallback callback)
    {
        Activity activity = ApplicationEnvironment.getCurrentActivity();
        Intent intent = new Intent(activity, WebView.class);
        intent.putExtra("Oauth_URL", url);
        intent.putExtra("Redirect_URL", redirectUrl);
        // Stored before the activity starts so it is in place by the time onCreate or any result
        // handler reads it.
        s_callback = callback;
        safeStartActivity(activity, intent);
    }

    public WebView()
    {

    }

    private void bindCustomTabService(Context context)
    {
        createCustomTabsServiceConnection();

        // The connection object is created first, so onDestroy finds it even when binding is
        // skipped because a client already exists.
        if(null != mClient) return;

        // Binds only when CustomTabActivity finds a package to use; otherwise mClient and mSession
        // stay null.
        if((CustomTabActivity.getCustomTabsPackageToUse(getApplicationContext())!=null) && (mConnection != null))
        {
            CustomTabsClient.bindCustomTabsService(context, CustomTabActivity.getCustomTabsPackageToUse(getApplicationContext()), mConnection);
        }
    }
    private void createCustomTabsServiceConnection()
    {
        if(mConnection == null)
        {
            mConnection = new CustomTabsServiceConnection()
            {
                @Override
                public void onCustomTabsServiceConnected(@NonNull ComponentName name,@NonNull CustomTabsClient client)
                {
                    // On connect, the client is warmed up and a new session is opened; the session
                    // is what getCustomTabServiceSession returns.
                    mClient = client;
                    mClient.warmup(0L);
                    mSession = mClient.newSession(new CustomTabsCallback());
                }
                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                    mClient = null;
                    mSession = null;
                }
            };
        }
    }

    public static CustomTabsSession getCustomTabServiceSession()
    {
        return mSession;
    }

    /**
     * Delivers the outcome at most once: the callback is cleared right after the call, so later
     * paths such as onActivityResult after a WebView match do nothing.
     */
    private void invokeCallback(String url){
        if(s_callback != null){
            Log.Helper.LOGD(this, "invokeCallback s_callback with URL: " + url);
            s_callback.callback(url);
            s_callback = null;
        }
    }

    /**
     * Finishes with the new intent as the result without calling the callback.
     */
    @Override
    protected void onNewIntent(Intent data)
    {
        super.onNewIntent(data);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is replaced by an empty bundle, so the URL falls back to the ""
        // default instead of failing.
        Bundle resultExtras = (data != null) ? data.getExtras() : new Bundle();
        String callbackURL = resultExtras.getString(CustomTabExtras.URL, "");
        // Stays true for any request code other than 100 and for any unhandled result code, which
        // sends the catch-all error path below.
        boolean showError = true;

        switch(requestCode)
        {
            case 100:
            {
                switch(resultCode)
                {
                    case RESULT_OK:
                    {
                        showError = false;
                        if(callbackURL.contains(m_redirectUrl))
                        {
                            invokeCallback(callbackURL);
                        }
                        Log.Helper.LOGD(this, "[onActivityResult] Succeeded with callback url: " + callbackURL);
                        break;
                    }
                    case RESULT_CANCELED:
                    {
                        Log.Helper.LOGE(this, "[onActivityResult] Browser canceled.");
                        invokeCallback("");
                        showError = false;
                        break;
                    }
                    // Result code 10 is handled as an error carrying a message under
                    // CustomTabExtras.ERROR, which is only logged.
                    case 10:
                    {
                        String error = resultExtras.getString(CustomTabExtras.ERROR, "");
                        Log.Helper.LOGE(this, "[onActivityResult] Error: " + error);
                        invokeCallback("");
                        showError = false;
                        break;
                    }
                }
                break;
            }
        }

        if(showError) {
            Log.Helper.LOGE(this, "[onActivityResult] Error: Unknown activity result. requestCode=" + requestCode + " | resultCode=" + resultCode);
            invokeCallback("");
        }

        // The activity ends after every result, whichever branch ran.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        String redirect = extras.getString("Redirect_URL");
        // A null redirect is turned into "", so the emptiness check below covers both cases.
        m_redirectUrl = (redirect != null && !redirect.isEmpty())? redirect : "";

        String url = extras.getString("Oauth_URL");
        if (url.isEmpty()) {
            Log.Helper.LOGE(this, "[onCreate] Error: Url is missing");
            invokeCallback("");
            finish();
            return;
        }
        if (m_redirectUrl.isEmpty()) {
            Log.Helper.LOGE(this, "[onCreate] Error: Redirect Url is missing");
            invokeCallback("");
            finish();
            return;
        }
        if (CustomTabActivity.isCustomTabSupported(getApplicationContext()) && !m_redirectUrl.startsWith("http")) { //usual web url schemes (e.g. https:// , http://) are excluded from CustomTab
            bindCustomTabService(this);

            Intent customTabIntent = new Intent(this, CustomTabActivity.class);
            customTabIntent.putExtra(CustomTabExtras.URL, url);
            customTabIntent.putExtra(CustomTabExtras.REDIRECT_URL, m_redirectUrl);
            // These flags bring an existing CustomTabActivity to the top instead of stacking a
            // second copy.
            customTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            try{
                Log.Helper.LOGD(this, "[onCreate] Using CustomTab");
                // Request code 100 is the only code onActivityResult treats as a known result.
                safeStartActivityForResult(this, customTabIntent, 100);
            }
            catch(Exception e) {
                System.out.println(e);
                // If the launch throws, the flow ends at once with an empty result.
                invokeCallback("");
                finish();
            }
        }
        else{
            Log.Helper.LOGD(this, "[onCreate] Using WebView");

            m_webView = new android.webkit.WebView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            m_webView.setLayoutParams(layoutParams);

            WebSettings webSettings = m_webView.getSettings();
            // JavaScript and DOM storage are turned on for the pages loaded in this view.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            if (extras.containsKey("Oauth_URL"))
            {
                Log.Helper.LOGD(this, "[onCreate] Using WebView URL: " + url);

                m_webView.loadUrl(url);
                m_webView.setWebViewClient( new WebViewClient()
                {
                    @Override
                    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon)
                    {
                        // Every page start is also checked, so a redirect URL that begins loading
                        // is caught even without passing through shouldOverrideUrlLoading.
                        if(url.contains(m_redirectUrl))
                        {
                            // finish only schedules the close, so the callback below still runs
                            // with the matched URL.
                            finish();
                            invokeCallback(url);
                        }
                        else
                        {
                            super.onPageStarted(view, url, favicon);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url)
                    {
                        // A match stops the load by returning true, so the redirect target itself
                        // is never requested.
                        if(url.contains(m_redirectUrl))
                        {
                            finish();
                            invokeCallback(url);
                            return true;
                        }

                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    // Newer overload; on versions before Lollipop it falls back to the view's
                    // current URL instead of the request's.
                    @Override
                    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request)
                    {
                        String url = "";
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            url = request.getUrl().toString();
                        } else {
                            url = view.getUrl();
                        }

                        if(url.contains(m_redirectUrl))
                        {
                            finish();
                            invokeCallback(url);
                            return true;
                        }

                        return super.shouldOverrideUrlLoading(view, request);
                    }
                });
            }

            RelativeLayout layout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            layout.addView(m_webView);

            setContentView(layout);
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.Helper.LOGD(this, "[onDestroy] Browser will be disposed");
        // The bound connection is released here along with the reference, so the activity does not
        // keep the service bound after it is gone.
        m_webView = null;
        if(mConnection != null){
            unbindService(mConnection);
            mConnection =  null;
        }
        super.onDestroy();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Pins the orientation to the one just reached; any other orientation value leaves the
        // requested orientation unchanged.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed()
    {
        // A back press ends the flow with an empty string, matching the cancel result, and clears
        // the callback so nothing reports twice.
        WebViewCallback callback = s_callback;
        if(callback != null)
        {
            callback.callback("");
            s_callback = null;
        }
        super.onBackPressed();
    }

    // Logs the call and skips it when the intent is null
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // Logs the call and skips it when the intent is null
    public static void safeStartActivity(Activity activity, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
