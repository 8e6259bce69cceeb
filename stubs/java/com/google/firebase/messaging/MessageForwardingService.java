// Stand-in for the Firebase C++ SDK's com.google.firebase.messaging.MessageForwardingService: takes
// the intent of an opened notification and writes its message through MessageWriter.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.messaging.cpp.MessageWriter;

public class MessageForwardingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        a(this, intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Hands the message of an opened notification's intent on at once, without starting the service. */
    public static void a(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            RemoteMessage message = new RemoteMessage(intent.getExtras());
            if (message.getFrom() != null && message.getMessageId() != null) {
                MessageWriter.defaultInstance().writeMessage(context, message, true, intent.getData());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
