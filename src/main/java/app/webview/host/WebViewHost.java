/*
 * Contract for hosting a WebView: loading and reloading pages, cache and user agent, pause, resume
 * and stop, release, intents and activity results, file-chooser callbacks and attaching the view.
 */
package app.webview.host;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public interface WebViewHost {

    void loadUrl(String url);

    void reload();

    void clearCache();

    void setUserAgent(String userAgent);

    void onStop();

    void onResume();

    void onPause();

    void release();

    void handleIntent(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void setFileChooserCallback(ValueCallback<Uri[]> callback);

    void attachWebView(WebView webView);

}
