/*
 * Sets text zoom to 100 percent on the first WebView found one level inside a FrameLayout child of
 * the current Unity activity's content view. The search is posted with runOnUiThread because views
 * must be touched on the UI thread.
 */
package com.mellelia.eden;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewSetting {
    public static void setTextZoom() {
        final Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView web_view = null;
                final FrameLayout frameLayout = (FrameLayout)a.findViewById(android.R.id.content);
            
                // Searches only two levels: direct FrameLayout children of the content view, then
                // their direct children; a WebView placed deeper, or directly in the content view,
                // is not touched.
                for (int i = 0; i < frameLayout.getChildCount(); i++) {
    				// FrameLayoutだけ処理
    				if (frameLayout.getChildAt(i) instanceof FrameLayout) {
    					 FrameLayout child = (FrameLayout)frameLayout.getChildAt(i);
                        for (int j = 0; j < child.getChildCount(); j++) {
                            if (child.getChildAt(j) instanceof WebView) {
                                WebView web = (WebView)child.getChildAt(j);
                                web.getSettings().setTextZoom(100);
                                web_view = web;
                                break;
                            }
                        }
                        // The inner break ends only the inner loop; this check stops the outer
                        // loop too once a WebView has been found.
                        if (web_view != null) {
                            // WebViewが見つかったので終了
                            break;
                        }
                    }
                }
            }
      });

    }
}
