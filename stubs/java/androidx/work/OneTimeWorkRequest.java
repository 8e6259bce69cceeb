// Stand-in for androidx.work.OneTimeWorkRequest: which worker class to run once, with its input.
package androidx.work;

/**
 * Carries no id, tags or constraints, unlike the library's request.
 */
public final class OneTimeWorkRequest {
    final Class<? extends ListenableWorker> workerClass;
    final Data inputData;

    private OneTimeWorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData) {
        this.workerClass = workerClass;
        this.inputData = inputData;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private Data inputData = new Data.Builder().build();

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass, inputData);
        }
    }
}
