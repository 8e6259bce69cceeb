/*
 * Holds static settings shared by every web view adapter: allowed URL prefixes, the debug flag,
 * the plugin script and scheme, and the user agent parts. It also writes cookies into the platform
 * cookie store. WebPageClient checks isAllowedUrl to decide whether a link stays in the view, and
 * PluginChromeClient reads the plugin scheme. WebViewAdapter reads the user agent only while it
 * builds its view, so setUserAgent has to be called before initialize for it to apply.
 */
package com.mellelia.jackpot.web;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class Config {
	/**
	 * Holds URL prefixes with no duplicates; only strings that parse as a java.net.URL are added.
	 */
	private static ArrayList<String> allowingUrls = new ArrayList<String>();
	private static boolean debugEnabled;
	private static String pluginScript;
	private static String pluginScheme;
	private static String userAgentPrefix;
	private static String userAgent;

	private static void runOnUiThread(Runnable r) {
		UnityPlayer.currentActivity.runOnUiThread(r);
	}

	public static void addAllowingUrl(String allowingUrl) {
        try {
			// Parsing is only a check; a malformed URL is dropped without any error.
			new URL(allowingUrl);
        }
		catch (Exception e) {
			return;
		}
		if (allowingUrls.contains(allowingUrl) == true) {
			return;
		}
		allowingUrls.add(allowingUrl);
	}

	private static void setCookieCompat(String urlString, String value) {
		// Path for older platforms: the sync manager is created before getInstance is called, and
		// sync pushes the new cookie to storage.
		CookieSyncManager.createInstance(UnityPlayer.currentActivity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(urlString, value);
		CookieSyncManager.getInstance().sync();
		CookieManager.getInstance().setAcceptCookie(true);
	}

	@SuppressLint("NewApi")
	public static void enableDebugging() {
		debugEnabled = true;
		// Content debugging for the web view exists only from KitKat on; older devices just get
		// the flag set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WebView.setWebContentsDebuggingEnabled(true);
				}
			});
		}
	}

	public static boolean isAllowedUrl(String s) {
		if (s == null) {
			return false;
		}
		for (String v : allowingUrls) {
			if (s.startsWith(v) && sameHost(s, v)) {
				return true;
			}
		}
		return false;
	}

	private static boolean sameHost(String a, String b) {
		try {
			// Hosts are compared case-insensitively; if either string fails to parse, the result
			// is false.
			return new URL(a).getHost().equalsIgnoreCase(new URL(b).getHost());
		}
		catch (Exception e) {
			return false;
		}
	}

	public static boolean isDebug() {
		return debugEnabled;
	}

	public static String pluginScheme() {
		return pluginScheme;
	}

	public static String pluginScript() {
		return pluginScript;
	}

	public static void setCookie(String domain, HashMap<String, String> data) {
		String name = data.get("name");
		String value = data.get("value");
		String expires = data.get("expires");
		// Builds a cookie string. For example, name "sid", value "42" and expires "X" give
		// "sid=42;Expires=X". A null or empty expires adds no Expires part.
		String setter = name + "=" + value;
		if (expires != null && expires.isEmpty() == false) {
			setter += ";Expires=" + expires;
		}
		// From Lollipop on, flush writes the cookie to storage; older versions go through the sync
		// manager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setCookie(domain, setter);
			CookieManager.getInstance().setAcceptCookie(true);
			CookieManager.getInstance().flush();
		}
		else {
			setCookieCompat(domain, setter);
		}
	}

	public static void setPluginScript(String plugin, String scheme) {
		pluginScript = plugin;
		pluginScheme = scheme;
	}

	public static void setUserAgent(String value, String prefix) {
		// Nothing changes if either argument is null or empty, or if value does not begin with
		// prefix. Prefix "App" with value "App/1" is stored; prefix "App" with value "Web/1"
		// leaves the old values in place.
		if (prefix == null || value == null ||
				prefix.length() <= 0 || value.length() <= 0 ||
				value.startsWith(prefix) == false) {
			return;
		}
		userAgentPrefix = prefix;
		userAgent = value;
	}

	public static String userAgent() {
		return userAgent;
	}

	public static String userAgentPrefix() {
		return userAgentPrefix;
	}
}
