/*
 * Sends web console output to the adapter's debug log. It also turns JavaScript alerts whose text
 * begins with the plugin scheme into HandleReceiveMessage calls to Unity. The text after the
 * scheme is URL-decoded before it is sent. Matching alerts are confirmed and return true, so no
 * dialog is shown; other alerts return false and get the default handling.
 */
package com.mellelia.jackpot.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class PluginChromeClient extends WebChromeClient {
	private WebViewAdapter adapter;

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		adapter.logDebug(consoleMessage.message());
        return true;
    }

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		boolean found = false;
		// The do-while(false) block lets each failed check break straight out to the result
		// handling below.
		do {
			String scheme = Config.pluginScheme();

			if (scheme == null || scheme.length() <= 0) {
				break;
			}
			if (message.startsWith(scheme) == false) {
				break;
			}
			message = message.substring(scheme.length());
			// found is set before decoding, so an alert with the scheme is confirmed even if
			// decoding fails.
			found = true;

			try {
				try {
					// With scheme "app:", the alert "app:hi%20there" is sent as "hi there".
					String decodedMessage = URLDecoder.decode(message, "utf-8");
					message = decodedMessage;
				} catch (UnsupportedEncodingException e) {
					adapter.logDebug("unsupported encoding format: " + message);
					adapter.logDebug(e.getMessage());
					break;
				}
			} catch (Throwable e) {
				// a message that cannot be decoded is still consumed
				break;
			}
			if (message != null && adapter != null) {
				adapter.sendUnityMessage("HandleReceiveMessage", message);
			}
		}
		while (false);
		if (found == false) {
			return false;
		}
		result.confirm();
		return true;
	}

	public PluginChromeClient(WebViewAdapter argAdapter) {
		adapter = argAdapter;
	}
}
