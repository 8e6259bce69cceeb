// Stand-in for androidx.work.ListenableWorker: the base of every worker, with its result type.
package androidx.work;

import android.app.NotificationManager;
import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public abstract class ListenableWorker {
    private final Context context;
    private final WorkerParameters parameters;

    public ListenableWorker(Context context, WorkerParameters parameters) {
        this.context = context;
        this.parameters = parameters;
    }

    public final Context getApplicationContext() {
        return context;
    }

    public final Data getInputData() {
        return parameters.inputData;
    }

    /** This stand-in never runs a request again, so every run is the first. */
    public final int getRunAttemptCount() {
        return 0;
    }

    /**
     * Runs the work as a foreground service would: its notification is shown at once, and the
     * future is done when it is.
     */
    public final ListenableFuture<Void> setForegroundAsync(ForegroundInfo foregroundInfo) {
        context.getSystemService(NotificationManager.class)
                .notify(foregroundInfo.notificationId, foregroundInfo.notification);
        Done done = new Done();
        done.run();
        return done;
    }

    abstract Result run();

    private static final class Done extends FutureTask<Void> implements ListenableFuture<Void> {
        Done() {
            super(() -> { }, null);
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }
    }

    public abstract static class Result {
        Result() {
        }

        public static Result success() {
            return new Success();
        }

        static final class Success extends Result {
        }
    }
}
