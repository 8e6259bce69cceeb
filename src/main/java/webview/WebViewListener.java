package webview;

/**
 * Outcome of a WebViewDialog: the page it was on when it closed, or the error that closed it.
 */
public interface WebViewListener {
    void onComplete(String result, Throwable e);
}
