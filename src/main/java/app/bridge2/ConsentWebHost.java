/*
 * Declares what a consent web host does: go back, start an activity, load a URL, attach a WebView,
 * show, hide, reload, close and release.
 */
package app.bridge2;

import android.content.Intent;
import android.webkit.WebView;

public interface ConsentWebHost {
  public void goBack();
  public void startActivity(Intent browserIntent);
  public void loadUrl(String assetUrl);
  public void attachWebView(WebView webView);

  void release();

  void reload();

  void close();

  void show();

  void hide();
}
