/*
 * Holds a boolean flag and pushes each change to a single listener. A newly set listener is called
 * at once with the current value, so it needs no separate read.
 */
package app.offerwall;

public class FlagNotifier {

    public interface FlagListener {

        void onEnabledChanged(boolean value);
    }

    private boolean enabled;
    private FlagListener listener;

    {
        enabled = false;
        listener = null;
    }

    public void setEnabled(boolean value) {

        enabled = value;

        FlagListener temp = listener;

        if (temp != null) {

            temp.onEnabledChanged(value);
        }
    }

    public void setListener(FlagListener value) {

        listener = value;

        if (value != null) {

            value.onEnabledChanged(enabled);
        }
    }
}
