// Stand-in for the Helpshift SDK's entry class (its shrunk name o4.c_2): install, the logged-in
// user, language, push token, breadcrumbs, the support screens (shown as SupportActivity) and the
// unread count of the user's conversation, which SupportDesk (the support team's side) holds.
// Events go to the listener set with n. Calls before a successful install do nothing.
package o4;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class c_2 {
    private static Application application;
    private static Map<String, String> user;
    private static String language;
    private static final List<String> breadcrumbs = new ArrayList<>();
    private static e listener;
    private static int unreadCount;

    private c_2() {
    }

    /** Installs the SDK; the app id and domain must be given. */
    public static synchronized void d(Application app, String appId, String domain, Map<String, Object> config) {
        if (app == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(domain)) {
            throw new IllegalArgumentException("Install needs the application, an app id and a domain");
        }
        application = app;
    }

    /** Sets the language of the screens. */
    public static synchronized void o(String code) {
        language = code;
    }

    /** Sets the events listener. */
    public static synchronized void n(e eventsListener) {
        listener = eventsListener;
    }

    /** The app came to the foreground: the unread count is fetched again. */
    public static synchronized void i() {
        if (application != null) {
            unreadCount = SupportDesk.unread(userKey());
        }
    }

    /** The app went to the background. */
    public static void h() {
    }

    /** Logs in the user given by userId or userEmail (userName optional). */
    public static synchronized void f(Map<String, String> data) {
        if (application == null || (TextUtils.isEmpty(data.get("userId")) && TextUtils.isEmpty(data.get("userEmail")))) {
            return;
        }
        user = new HashMap<>(data);
        unreadCount = 0;
    }

    /** Logs out: later conversations are the anonymous user's. */
    public static synchronized void g() {
        user = null;
        unreadCount = 0;
    }

    /** Reports the unread count: fetched from the support desk, or the one last fetched. */
    public static void k(boolean fromServer) {
        int count;
        synchronized (c_2.class) {
            if (application == null) {
                return;
            }
            if (fromServer) {
                unreadCount = SupportDesk.unread(userKey());
            }
            count = unreadCount;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("count", count);
        data.put("fromCache", !fromServer);
        event("receivedUnreadMessageCount", data);
    }

    /** Registers the device's push token for the user. */
    public static synchronized void j(String token) {
        if (application != null) {
            SupportDesk.registerDevice(userKey(), token);
        }
    }

    /** Clears the breadcrumbs. */
    public static synchronized void b() {
        breadcrumbs.clear();
    }

    /** Leaves a breadcrumb, sent with the next conversation. */
    public static synchronized void e(String breadcrumb) {
        breadcrumbs.add(breadcrumb);
    }

    /** Shows the conversation, whose unread replies are then read. */
    public static void p(Activity activity, Map<String, Object> config) {
        Intent screen = screen(activity, "conversation", null, config);
        if (screen != null) {
            synchronized (c_2.class) {
                screen.putStringArrayListExtra("replies", SupportDesk.read(userKey()));
                screen.putStringArrayListExtra("breadcrumbs", new ArrayList<>(breadcrumbs));
                unreadCount = 0;
            }
            activity.startActivity(screen);
        }
    }

    /** Shows one FAQ section. */
    public static void r(Activity activity, String sectionId, Map<String, Object> config) {
        show(activity, screen(activity, "faqSection", sectionId, config));
    }

    /** Shows the FAQs. */
    public static void t(Activity activity, Map<String, Object> config) {
        show(activity, screen(activity, "faqs", null, config));
    }

    /** Shows one FAQ. */
    public static void v(Activity activity, String faqId, Map<String, Object> config) {
        show(activity, screen(activity, "singleFaq", faqId, config));
    }

    private static void show(Activity activity, Intent screen) {
        if (screen != null) {
            activity.startActivity(screen);
        }
    }

    private static synchronized Intent screen(Activity activity, String screen, String id, Map<String, Object> config) {
        if (application == null) {
            return null;
        }
        return new Intent(activity, SupportActivity.class).putExtra("screen", screen).putExtra("id", id)
                .putExtra("language", language).putExtra("user", user == null ? null : userKey())
                .putExtra("config", config == null ? null : new JSONObject(config).toString());
    }

    /** The user whose conversation is open: the user id or email, "" when nobody is logged in. */
    private static String userKey() {
        if (user == null) {
            return "";
        }
        return TextUtils.isEmpty(user.get("userId")) ? user.get("userEmail") : user.get("userId");
    }

    static void event(String name, Map<String, Object> data) {
        e target;
        synchronized (c_2.class) {
            target = listener;
        }
        if (target != null) {
            target.a(name, data);
        }
    }
}
