/*
 * Runnable posted by showWebView that opens a web view dialog for url with the extra data string
 * and reports through WebViewCallback. If creating or showing the dialog throws, the request
 * completes at once with a null result and the exception message as the error.
 */
package csdk.glucentralservices.util;

import android.app.Activity;

import webview.WebViewDialog;

class ShowWebViewTask implements Runnable {
    final AndroidPlatform platform;
    final Activity activity;
    final String url;
    final String data;
    final long requestId;

    ShowWebViewTask(AndroidPlatform platform,
                    Activity activity,
                    String url,
                    String data,
                    long requestId) {
        this.platform = platform;
        this.activity = activity;
        this.url = url;
        this.data = data;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        WebViewCallback callback = new WebViewCallback(this);
        try {
            WebViewDialog dialog = new WebViewDialog(activity);
            dialog.show(url, data, callback);
        } catch (Exception e) {
            platform.onShowWebViewComplete(requestId, null, e.getMessage());
        }
    }
}
