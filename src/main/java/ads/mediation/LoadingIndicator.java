/*
 * Wraps a cancelable dialog holding a progress spinner. attach builds the dialog and must run on
 * the main thread, where the factory posts it. Until attach finishes, isStarted is false, show and
 * dismiss do nothing, and isShowing reports false.
 */
package ads.mediation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import csdk.gluads.R;

import app.data.CommonUtils;

import java.util.concurrent.Callable;

public class LoadingIndicator {
    private boolean started = false;
    private LoadingIndicator.LoadingDialog dialog;
    private Context context;
    private Callable<Activity> activityGetter;

    public void dismiss() {
        if (this.isShowing()) {
            this.dialog.dismiss();
        }

    }

    public void attach(@NonNull Callable<Activity> activityGetter) {
        this.activityGetter = activityGetter;
        this.context = CommonUtils.callUnchecked(activityGetter);
        this.dialog = new LoadingIndicator.LoadingDialog(this.context);
        this.dialog.setCancelable(true);
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // -2 is WRAP_CONTENT for both dimensions, so the spinner keeps its natural size.
        this.dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(-2, -2));
        this.started = true;
    }

    public boolean isStarted() {
        return this.started;
    }

    public boolean isShowing() {
        // The started check keeps dialog from being read before attach creates it.
        return this.started && this.dialog.isShowing();
    }

    public void show() {
        if (this.started && !this.isShowing()) {
            // Rebuild the dialog when the current activity has changed since the last attach.
            if (CommonUtils.callUnchecked(this.activityGetter) != this.context) {
                this.attach(this.activityGetter);
            }

            this.dialog.show();
        }

    }

    private class LoadingDialog extends Dialog {
        LoadingDialog(Context context) {
            super(context, R.style.a);
        }
    }
}
