// Stand-in for androidx.work.WorkerParameters: what WorkManager hands a worker it creates.
package androidx.work;

public final class WorkerParameters {
    final Data inputData;

    WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }
}
