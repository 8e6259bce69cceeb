// Stand-in for Helpshift's servers and support team: each user's conversation ("" for one not
// logged in) with the agents' replies the user has not read yet, and the devices registered for
// push. A script or test plays the agent with reply.
package o4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SupportDesk {
    private static final Map<String, ArrayList<String>> unreadReplies = new HashMap<>();
    private static final Map<String, String> devices = new HashMap<>();

    private SupportDesk() {
    }

    /** An agent replies in the user's conversation. */
    public static synchronized void reply(String user, String text) {
        ArrayList<String> replies = unreadReplies.get(user);
        if (replies == null) {
            unreadReplies.put(user, replies = new ArrayList<>());
        }
        replies.add(text);
    }

    /** The push token of the user's device, or null. */
    public static synchronized String deviceToken(String user) {
        return devices.get(user);
    }

    static synchronized int unread(String user) {
        ArrayList<String> replies = unreadReplies.get(user);
        return replies == null ? 0 : replies.size();
    }

    /** The user's unread replies, which are read from now on. */
    static synchronized ArrayList<String> read(String user) {
        ArrayList<String> replies = unreadReplies.remove(user);
        return replies == null ? new ArrayList<String>() : replies;
    }

    static synchronized void registerDevice(String user, String token) {
        devices.put(user, token);
    }
}
