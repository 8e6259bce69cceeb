/*
 * Forwards the web view dialog's result to onShowWebViewComplete under the task's requestId, with
 * a null error message when no exception is given.
 */
package csdk.glucentralservices.util;

import webview.WebViewListener;

class WebViewCallback implements WebViewListener {
    final ShowWebViewTask task;

    WebViewCallback(ShowWebViewTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(String result, Throwable e) {
        task.platform.onShowWebViewComplete(task.requestId, result, e == null ? null : e.getMessage());
    }
}
