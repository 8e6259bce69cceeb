// Stand-in for the Firebase C++ SDK's com.google.firebase.messaging.cpp.MessageWriter, which hands
// messages to the game's native side through a file. Here each message is one JSON line appended
// to files/firebase_messages.json, where the engine's side would read it.
package com.google.firebase.messaging.cpp;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class MessageWriter {
    static final String FILE_NAME = "firebase_messages.json";

    private static final MessageWriter instance = new MessageWriter();

    public static MessageWriter defaultInstance() {
        return instance;
    }

    public synchronized void writeMessage(Context context, RemoteMessage message, boolean notificationOpened, Uri linkUri) {
        try {
            JSONObject json = new JSONObject();
            json.put("from", message.getFrom());
            json.put("message_id", message.getMessageId());
            json.put("data", new JSONObject(message.getData()));
            json.put("notification_opened", notificationOpened);
            json.put("link", linkUri == null ? null : linkUri.toString());
            try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true)) {
                writer.write(json.toString());
                writer.write('\n');
            }
        } catch (JSONException | IOException e) {
            android.util.Log.e("MessageWriter", "Could not write the message", e);
        }
    }
}
