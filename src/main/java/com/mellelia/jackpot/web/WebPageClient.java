/*
 * Reports start, success and failure of page loads to Unity and decides where each navigation
 * goes. Callbacks for javascript: URLs are ignored, so scripts run through the adapter send no
 * load messages. The adapter's headersLoaded flag is set false by adapter.loadUrl and set true
 * again when a page starts, finishes or fails. While that flag is false, handleUrl lets the view
 * follow links itself. Once it is true and default headers exist, handleUrl sends allowed links
 * back through adapter.loadUrl so the headers are attached.
 */
package com.mellelia.jackpot.web;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebPageClient extends WebViewClient {
	private WebViewAdapter adapter;
	/**
	 * Stores the failing URL as pending, so the adapter's next reload retries that URL instead of
	 * reloading the current page.
	 */
	void handleLoadFailure(String url) {
		if (url.startsWith("javascript:") == true) {
			return;
		}
		if (adapter == null) {
			return;
		}
		adapter.setHeadersLoaded(true);
		adapter.setPendingUrl(url);
		adapter.sendUnityMessage("HandleFailureLoad", url);
	}

	/**
	 * Returns true when the link is handled here and the view must not load it itself.
	 */
	boolean handleUrl(WebView view, String url) {
		if (url.startsWith("javascript:")) {
			return false;
		}
		if (Config.isAllowedUrl(url) == false) {
			// A URL outside the allowed prefixes is handed to any app that can view it, and is
			// never loaded in the view.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			Context context = view.getContext();
			if (context != null) {
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no installed app handles this url
				}
			}
			return true;
		}
		// With no headers to add, the view loads the URL normally.
		if (adapter.hasDefaultHeaders() == false) {
			return false;
		}
		adapter.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, final String url) {
		super.onPageFinished(view, url);
		if (url.startsWith("javascript:") == true) {
			return;
		}
		adapter.setHeadersLoaded(true);
		String pluginScript = Config.pluginScript();
		if (adapter == null) {
			return;
		}
		// The plugin script is injected after each finished page, before Unity is told the load
		// succeeded.
		if (pluginScript != null && pluginScript.length() > 0){
			adapter.evaluateJs(pluginScript);
		}
		adapter.sendUnityMessage("HandleSuccessLoad", url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (url.startsWith("javascript:") == true) {
			return;
		}
		adapter.setHeadersLoaded(true);
		adapter.sendUnityMessage("HandleStartLoad", url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		handleLoadFailure(failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleUrl(view, url);
	}

	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// String.valueOf turns the request's Uri into the string form that handleUrl checks.
		return handleUrl(view, String.valueOf(request.getUrl()));
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
		// Only failures of the main page are reported; errors for images, scripts and other
		// subresources are ignored.
		if (request.isForMainFrame() == false) {
			return;
		}
		handleLoadFailure(String.valueOf(request.getUrl()));
	}

	public WebPageClient(WebViewAdapter argAdapter) {
		adapter = argAdapter;
	}
}
