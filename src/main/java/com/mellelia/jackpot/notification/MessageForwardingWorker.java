/*
 * A WorkManager job that builds a RemoteMessage from the extras FirebaseMessagingActivity left in
 * the static fields. When the message has both a sender and a message id, it passes the message
 * and the pending data URI to MessageWriter. It returns success in every case, so WorkManager
 * never retries it.
 */
package com.mellelia.jackpot.notification;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.MessageWriter;

public class MessageForwardingWorker extends Worker {
    /**
     * Written by FirebaseMessagingActivity before each enqueue, and read here when the job runs
     * rather than when it was queued.
     */
    public static Bundle pendingExtras;
    public static Uri pendingData;

	public MessageForwardingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@NonNull
	@Override
	public Result doWork() {
        com.mellelia.jackpot.Log.d("[doWork]");
        if(pendingExtras != null){
            RemoteMessage msg = new RemoteMessage(pendingExtras);
            com.mellelia.jackpot.Log.d("message: " + msg.toString());

            // Only messages that carry both a sender and a message id are written; all others are
            // skipped without error.
            boolean needsWriteMessage = msg.getFrom() != null && msg.getMessageId() != null;
            if (needsWriteMessage) {
                MessageWriter messaging = MessageWriter.defaultInstance();
                Context context = getApplicationContext();

                com.mellelia.jackpot.Log.d("[writeMessage]");
                messaging.writeMessage(context, msg, true, pendingData);
            }
        }
		return Result.success();
	}

}
