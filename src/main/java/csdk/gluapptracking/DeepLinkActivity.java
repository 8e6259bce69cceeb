package csdk.gluapptracking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the tracking links that open the app: keeps the link's intent for Singular, which takes
 * it on its next start (GluSingular.init), and brings the game's own activity to the front.
 */
public class DeepLinkActivity extends Activity {
    public static Intent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingIntent = getIntent();
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        finish();
    }
}
