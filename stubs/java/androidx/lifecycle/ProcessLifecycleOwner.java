// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (lifecycle-process is served only as an
// AAR): the lifecycle of the app as a whole, STARTED while one of its activities is started and
// RESUMED while one is resumed. ProcessLifecycleOwnerInitializer hooks it to the Application.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

    private final Map<LifecycleObserver, LifecycleEventObserver> observers = new ConcurrentHashMap<>();
    private Lifecycle.State state = Lifecycle.State.INITIALIZED;
    private int started;
    private int resumed;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            // A new observer is brought up to the current state, event by event.
            LifecycleEventObserver events = Lifecycling.lifecycleEventObserver(observer);
            observers.put(observer, events);
            for (Lifecycle.State at = Lifecycle.State.INITIALIZED; at.compareTo(state) < 0; ) {
                Lifecycle.Event event = Lifecycle.Event.upFrom(at);
                events.onStateChanged(ProcessLifecycleOwner.this, event);
                at = event.getTargetState();
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public Lifecycle.State getCurrentState() {
            return state;
        }
    };

    private ProcessLifecycleOwner() {
    }

    public static LifecycleOwner get() {
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** Called once per Application, before any of its activities starts. */
    static void init(Context context) {
        instance.started = 0;
        instance.resumed = 0;
        instance.moveTo(Lifecycle.State.CREATED);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStarted(Activity activity) {
                        if (++instance.started == 1) {
                            instance.moveTo(Lifecycle.State.STARTED);
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        if (++instance.resumed == 1) {
                            instance.moveTo(Lifecycle.State.RESUMED);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // Pause and stop take effect at once; the library waits about 700 ms
                        // before moving down, so a configuration change does not send the app to
                        // the background and back.
                        if (--instance.resumed == 0) {
                            instance.moveTo(Lifecycle.State.STARTED);
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        if (--instance.started == 0) {
                            instance.moveTo(Lifecycle.State.CREATED);
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }

    private void moveTo(Lifecycle.State target) {
        while (state != target) {
            Lifecycle.Event event = state.compareTo(target) < 0
                    ? Lifecycle.Event.upFrom(state) : Lifecycle.Event.downFrom(state);
            state = event.getTargetState();
            // Observers get events in the map's order, while the library's registry goes in order
            // of addition when moving up and in reverse when moving down.
            for (LifecycleEventObserver observer : observers.values()) {
                observer.onStateChanged(this, event);
            }
        }
    }
}
