// Stand-in for the Helpshift SDK's support screen: a plain text view of the screen that the game
// asked for (FAQs, a section, one FAQ or the conversation with its replies). Its start and stop
// are the SDK's session started and ended events.
package o4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;

public class SupportActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        StringBuilder text = new StringBuilder(intent.getStringExtra("screen"));
        for (String extra : new String[] {"id", "language", "user"}) {
            if (intent.getStringExtra(extra) != null) {
                text.append('\n').append(extra).append(": ").append(intent.getStringExtra(extra));
            }
        }
        if (intent.getStringArrayListExtra("replies") != null) {
            for (String reply : intent.getStringArrayListExtra("replies")) {
                text.append("\nagent: ").append(reply);
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        c_2.event("helpshiftSessionStarted", new HashMap<String, Object>());
    }

    @Override
    protected void onStop() {
        super.onStop();
        c_2.event("helpshiftSessionEnded", new HashMap<String, Object>());
    }
}
