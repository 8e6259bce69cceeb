// Stand-in for the Nimble SDK's com.ea.nimble.WebViewCallback: receives the URL that a web login
// ended on, "" when it did not reach the redirect.
package com.ea.nimble;

public interface WebViewCallback {
    void callback(String url);
}
