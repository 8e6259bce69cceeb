/*
 * Contract for running a Work and returning its result, annotated for worker-thread use.
 */
package app.worker;

import androidx.annotation.WorkerThread;

@WorkerThread
public interface WorkerExecutor {

    <T> T runOnWorker(Work<T> value);

    interface Work<T> {

        T execute();
    }
}
