/*
 * Owns one WebView inside a full-screen FrameLayout that is placed over Unity's current activity,
 * and gives Unity the calls to drive it. Almost every method posts its work to the UI thread and
 * returns at once; canGoBack and canGoForward instead block until the main thread answers.
 * initialize stores the receiver name used by every Unity message and posts the creation of the
 * view. Work posted after it runs on the same UI queue, so it finds the view already built. Posted
 * work does nothing once webView is null, whether before initialize has run or after destroy.
 */
package com.mellelia.jackpot.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class WebViewAdapter {
	/**
	 * Created the first time it is needed and shared by all instances.
	 */
	private static Handler mainHandler;
	private FrameLayout container = null;
	private boolean initialized = false;
	private String receiverName = null;
	private String pendingUrl = null;
	private WebView webView = null;
	private HashMap<String, String> defaultHeaders = null;
	private boolean headersLoaded;

	/**
	 * Runs the callable on the main looper and waits for its result. It must not be called from
	 * the main thread itself, because get would wait for a task queued behind the current one.
	 */
	private static <T> T callOnMainThread(Callable<T> callable)
			throws ExecutionException, CancellationException, InterruptedException {
		if (mainHandler == null) {
			Looper looper = Looper.getMainLooper();
			if (looper == null) {
				// Callers catch this exception and fall back to false.
				throw new CancellationException("MainLooper still not created");
			}
			mainHandler = new Handler(looper);
		}
		FutureTask<T> future = new FutureTask<T>(callable);
		mainHandler.post(future);
		// An exception thrown inside the callable comes back as an ExecutionException.
		return future.get();
	}

	/**
	 * Logs only while debugging is enabled in Config.
	 */
	private void logError(String message, Exception e) {
		if (Config.isDebug() == false) {
			return;
		}
		Log.d("WebViewAdapter", message, e);
	}

	private void setUniversalFileAccess(WebSettings settings, Boolean enable) {
		settings.setAllowUniversalAccessFromFileURLs(enable);
	}

	private void setScrollbarOverlay(Boolean enable) {
		webView.setVerticalScrollbarOverlay(enable);
		webView.setHorizontalScrollbarOverlay(enable);
	}

	/**
	 * Returns false when no view exists or when the main-thread call fails.
	 */
	public boolean canGoBack() {
		Callable<Boolean> task = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if(webView == null){
					return false;
				}
				return webView.canGoBack();
			}
		};
		try {
			return callOnMainThread(task);
		} catch (CancellationException e) {
			logError("error on canGoBack", e);
		} catch (ExecutionException e) {
			logError("error on canGoBack", e);
		} catch (InterruptedException e) {
			logError("error on canGoBack", e);
		}
		return false;
	}

	/**
	 * Returns false when no view exists or when the main-thread call fails.
	 */
	public boolean canGoForward() {
		Callable<Boolean> task = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if(webView == null){
					return false;
				}
				return webView.canGoForward();
			}
		};
		try {
			return callOnMainThread(task);
		} catch (CancellationException e) {
			logError("error on canGoForward", e);
		} catch (ExecutionException e) {
			logError("error on canGoForward", e);
		} catch (InterruptedException e) {
			logError("error on canGoForward", e);
		}
		return false;
	}

	public void clearCache() {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if(webView == null){
					return;
				}
				webView.clearCache(true);
			}
		});
	}

	// destroy webview
	public void destroy()
	{
		// Order matters: the view is detached and its clients cleared before it is destroyed, so
		// no callbacks reach this adapter afterward. freeMemory is called only before KitKat. The
		// container is then removed from its parent. Because webView is set to null, any call
		// posted later does nothing.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if(webView == null){
					return;
				}
				// remove from container
				if (container != null) {
					container.removeView(webView);
				}
				// stop loading
				webView.stopLoading();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				webView.removeAllViews();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					webView.freeMemory();
				}
				// destroy
				webView.destroy();
				webView = null;
				// remove container
				if (container != null) {
					ViewParent parent = container.getParent();
					if (parent != null) {
						((ViewGroup)parent).removeView(container);
					}
					container = null;
				}
			}
		});
	}

	// evaluate js
	public void evaluateJs(final String script) {
		// Runs the script by loading a javascript: URL; WebPageClient skips such URLs, so no load
		// messages are sent for it.
		if (script == null) {
			return;
		}
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if(webView == null){
					return;
				}
				webView.loadUrl("javascript:" + script );
			}
		});
	}

	public void fireKeyDownEvent(final short keyCode) {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if(webView == null){
					return;
				}
				// Only a key-down event is dispatched; no matching key-up is sent.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
				webView.dispatchKeyEvent(event);
			}
		});
	}

	public void goBack() {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run(){
				if(webView == null){
					return;
				}
				webView.goBack();
			}
		});
	}

	public void goForward() {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if(webView == null) {
					return;
				}
				webView.goForward();
			}
		});
	}

	@SuppressLint("NewApi")
	public void initialize(String name, boolean useCache) {
		// A second call is ignored, even with a different name or cache setting.
		if (initialized) {
			return;
		}
		if (name == null) {
			// A null name is rejected before any view is created.
			throw new IllegalArgumentException("receiverName");
		}
		receiverName = name;
		final Activity activity = UnityPlayer.currentActivity;
		final WebViewAdapter adapter = this;
		// The view is built later on the UI thread; initialized is set below as soon as the work
		// is posted, not when the view exists.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				// The container is created only when missing and is added on top of the activity's
				// content, filling it.
				if (container == null) {
					container = new FrameLayout(activity);
					container.setFocusable(true);
					container.setFocusableInTouchMode(true);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																			   ViewGroup.LayoutParams.MATCH_PARENT);
					activity.addContentView(container, params);
				}
				webView = new WebView(activity);
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.setFocusable(true);
				webView.setFocusableInTouchMode(true);
				int version = Build.VERSION.SDK_INT;
				// Overlay scrollbars are set only up to API 22 (LOLLIPOP_MR1).
				if(version <= Build.VERSION_CODES.LOLLIPOP_MR1){
					setScrollbarOverlay(true);
				}
				FrameLayout.LayoutParams layoutParams =
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
												 FrameLayout.LayoutParams.MATCH_PARENT,
												 Gravity.NO_GRAVITY);
				container.addView(webView, layoutParams);
				webView.setLongClickable(false);
				webView.setOnLongClickListener(new LongClickBlocker());
				webView.setWebChromeClient(new PluginChromeClient(adapter));
				webView.setWebViewClient(new WebPageClient(adapter));
				WebSettings settings = webView.getSettings();
				// Example: with a default agent "Base Pfx/old", prefix "Pfx" and value "Pfx/2",
				// the text before the prefix is cut off, giving "Pfx/old", and then "Pfx/oldPfx/2"
				// is set. If the prefix is not found, the value is appended to the full default
				// agent.
				do {
					String userAgent = Config.userAgent();
					String userAgentPrefix = Config.userAgentPrefix();
					if (userAgent == null || userAgentPrefix == null) {
						break;
					}
					String currentUserAgent = settings.getUserAgentString();
					int prefixIndex = currentUserAgent.indexOf(Config.userAgentPrefix());
					if (prefixIndex >= 0) {
						currentUserAgent = currentUserAgent.substring(prefixIndex);
					}
					currentUserAgent += userAgent;
					settings.setUserAgentString(currentUserAgent);
				}
				while (false);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// From JellyBean on, pages loaded from file URLs cannot read content from
					// other origins.
					setUniversalFileAccess(settings, false);
				}
				settings.setSupportZoom(false);
				settings.setJavaScriptEnabled(true);
				settings.setDomStorageEnabled(true);
				settings.setDatabaseEnabled(true);

				if (useCache) {
					settings.setCacheMode(WebSettings.LOAD_DEFAULT);
				}
				else {
					// With caching off, the existing cache is also cleared.
					settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
					webView.clearCache(true);
				}
			}
		});
		initialized = true;
	}

	/**
	 * WebPageClient routes a link through loadUrl only when this is true: a page has reported back
	 * and the header map is not empty.
	 */
	boolean hasDefaultHeaders() {
		return headersLoaded == true && defaultHeaders != null && defaultHeaders.isEmpty() == false;
	}

	void logDebug(String log) {
		if (Config.isDebug() == false) {
			return;
		}
		Log.d("WebViewAdapter", log);
	}

	/**
	 * When default headers exist, headersLoaded is set false before the load, so WebPageClient
	 * lets the view follow links itself until this page starts, finishes or fails.
	 */
	public void loadUrl(final String url) {
        if (url == null) {
            return;
        }
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView == null) {
					return;
				}
				if (defaultHeaders == null || defaultHeaders.isEmpty() == true) {
					webView.loadUrl(url);
                    return;
				}
				setHeadersLoaded(false);
				webView.loadUrl(url, defaultHeaders);
			}
		});
	}

	void runOnUiThread(Runnable r) {
		UnityPlayer.currentActivity.runOnUiThread(r);
	}

	/**
	 * receiverName comes from initialize and is passed to Unity as the target of the message.
	 */
	void sendUnityMessage(String method, String param) {
		UnityPlayer.UnitySendMessage(receiverName, method, param);
	}

	void setHeadersLoaded(boolean loaded) {
		headersLoaded = loaded;
	}

	/**
	 * Set by WebPageClient when a main-page load fails; reload uses it and then clears it.
	 */
	void setPendingUrl(String url) {
		pendingUrl = url;
	}

	public void reload() {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(webView == null)
				{
					return;
				}
				// A failed URL is retried once: it is cleared before loading, so the next reload
				// reloads whatever page is shown.
				if (pendingUrl != null){
					String pendingUrl = WebViewAdapter.this.pendingUrl;
					WebViewAdapter.this.pendingUrl = null;
					loadUrl(pendingUrl);
				}
				else {
					webView.reload();
				}
			}
		});
	}

	public void setDefaultHeaders(HashMap<String, String> headers) {
		defaultHeaders = headers;
	}

	public void setMargins(int left, int top, int right, int bottom) {
		// The params are built on the calling thread; FrameLayout margins are in pixels, and they
		// inset the view inside the full-screen container.
		final FrameLayout.LayoutParams params =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
											 FrameLayout.LayoutParams.MATCH_PARENT,
											 Gravity.NO_GRAVITY);
		params.setMargins(left, top, right, bottom);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if(webView == null) {
					return;
				}
				webView.setLayoutParams(params);
			}
		});
	}

	public void setScaleToFit(final boolean scaleFit)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run(){
				if (webView == null) {
					return;
				}
				WebSettings settings = webView.getSettings();
				// Overview mode and wide viewport are switched together, so a page is either
				// fitted to the screen or shown at its normal width.
				settings.setLoadWithOverviewMode(scaleFit);
				settings.setUseWideViewPort(scaleFit);
			}
		});
	}

	// visibility
	public void setVisibility(final boolean visible) {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if(webView == null){
					return;
				}
				if (visible) {
					// Focus goes to the container first and then to the view, so keys reach the
					// page. GONE lets the hidden view take no layout space.
					webView.setVisibility(View.VISIBLE);
					container.requestFocus();
					webView.requestFocus();
				}
				else {
					webView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Creates nothing yet; initialize builds the view.
	 */
	public WebViewAdapter() {
		container = null;
	}
}
