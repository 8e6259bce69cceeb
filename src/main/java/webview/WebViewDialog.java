package webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

/**
 * Shows a web page in a full-screen dialog over the activity. Back closes it and reports the page
 * it was on; a page that fails to load closes it with the error. The listener hears once.
 */
public class WebViewDialog {
    private final Dialog dialog;
    private final WebView webView;
    private WebViewListener listener;
    private String requestedUrl;

    public WebViewDialog(Activity activity) {
        dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        webView = new WebView(activity);
        webView.setBackgroundColor(Color.WHITE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    complete(null, new Exception(error.getDescription().toString()));
                }
            }
        });
        dialog.setContentView(webView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Before the page has started loading, it is still the one that was asked for.
                String page = webView.getUrl();
                complete(page != null ? page : requestedUrl, null);
            }
        });
    }

    /**
     * Loads url, or posts data to it when there is any.
     */
    public void show(String url, String data, WebViewListener listener) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("No URL to show.");
        }
        this.listener = listener;
        this.requestedUrl = url;
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (TextUtils.isEmpty(data)) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, data.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void complete(String result, Throwable e) {
        WebViewListener current = listener;
        listener = null;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (current != null) {
            current.onComplete(result, e);
        }
    }
}
