package app.util;

import app.data.CommonUtils;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs tasks on the calling thread while started; while stopped, keeps them in call order until
 * start runs them.
 */
public class TaskQueue {
    private final Queue<Runnable> mTasks = new ArrayDeque<>();
    private boolean mStopped;

    public synchronized void stop() {
        mStopped = true;
    }

    /**
     * Runs the kept tasks on this thread; tasks that come meanwhile line up behind them.
     */
    public void start() {
        while (true) {
            Runnable task;
            synchronized (this) {
                task = mTasks.poll();
                if (task == null) {
                    mStopped = false;
                    return;
                }
            }
            task.run();
        }
    }

    public void execute(Runnable task) {
        synchronized (this) {
            if (mStopped) {
                mTasks.add(task);
                return;
            }
        }
        task.run();
    }

    public void executeOnMainThread(final Runnable task) {
        execute(new Runnable() {
            @Override
            public void run() {
                CommonUtils.postToMainThread(task);
            }
        });
    }
}
