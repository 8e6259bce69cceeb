// Stand-in for the launcher-badge library (badge.BadgeUpdater): sends the home launcher the count
// to show on the app's icon, as the common badge broadcast; fails when there is no home launcher.
package badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class BadgeUpdater {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void applyCount(Context context, int count) {
        PackageManager packageManager = context.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ComponentName launcher = home.resolveActivity(packageManager);
        Intent appIcon = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (launcher == null || appIcon == null) {
            throw new IllegalStateException("No home launcher to show a badge on the app's icon");
        }
        Intent update = new Intent(ACTION_BADGE_COUNT_UPDATE)
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.getPackageName())
                .putExtra("badge_count_class_name", appIcon.getComponent().getClassName());
        context.sendBroadcast(update);
    }
}
