/*
 * Wires error reporting into application startup: attachBaseContext initialises ErrReport, runs an
 * empty extension hook, registers a KCPCallback and then starts ErrReport. When ErrReport asks the
 * callback for a report intent, the callback builds a URI from KCPUtil's post address plus the
 * user id and extra string. It sends that URI synchronously through KCPUtil.sendHttpsRequest and
 * returns a browser intent for the same URI.
 */
package com.mellelia.kcputil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ea.gp.tacticalfootball.EntryApplication;

import util001.notification.ErrReport;

public class KCPApplication extends EntryApplication {

    public static class KCPCallback implements ErrReport.Callback {

        private Uri getUri(ErrReport.Data data) {
            String address = KCPUtil.getPostAddress();
            if (address == null) {
                return null;
            }
            // ErrReport adds its log parameters first, and the KcpUID and KcpEXP parameters are
            // appended after them.
            Uri.Builder builder = ErrReport.appendLogQueryParameter(data, Uri.parse(address).buildUpon());
            builder.appendQueryParameter("KcpUID", KCPUtil.getUserIdString());
            builder.appendQueryParameter("KcpEXP", KCPUtil.getExtraString());
            return builder.build();
        }

        public Intent createBrowserWebReportIntent(Uri pageUri) {
            if (pageUri == null) {
                return null;
            }
            Intent intent = new Intent();
            // NEW_TASK lets the intent be started from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(pageUri);

            return intent;
        }

        public Intent createErrorReportIntent() {
            return createErrorReportIntent(new ErrReport.Data());
        }

        @Override
        public Intent createErrorReportIntent(ErrReport.Data data) {
            Uri uri = getUri(data);
            // sendHttpsRequest joins its worker thread, so this call blocks until the POST ends. A
            // null URI makes both this call and the intent builder do nothing and yield null.
            KCPUtil.sendHttpsRequest(uri);
            return createBrowserWebReportIntent(uri);
        }
    }

    protected void attachExtendContext() {
    }

    public void setupCustomNotification() {
        ErrReport.registerCallback(new KCPCallback());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachExtendContext runs after init but before the callback is registered, and
        // ErrReport.start comes last, once the callback is in place.
        super.attachBaseContext(base);
        ErrReport.init(this);
        attachExtendContext();
        setupCustomNotification();
        ErrReport.start(this);
    }

    public void xinitx2_0_00() {

    }
}
