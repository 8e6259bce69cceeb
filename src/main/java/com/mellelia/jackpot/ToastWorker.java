/*
 * WorkManager job that shows a short toast and, five seconds later, runs a finish callback.
 * createRequest stores that callback in a static field shared by every instance, so it must run
 * before the job executes and the latest call wins; the toast text travels in the request's input
 * data.
 */
package com.mellelia.jackpot;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.UUID;

public class ToastWorker extends Worker {
    public ToastWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static OneTimeWorkRequest createRequest(String message, Runnable finishCallback) {
        ToastWorker.finishCallback = finishCallback;

        String key = UUID.randomUUID().toString();

        // doWork reads the value stored under INPUT_DATA_KEY as the toast text.
        Data inputData = new Data.Builder()
                .putString(INPUT_DATA_KEY, key)
                .putString(INPUT_DATA_KEY, message)
                .build();
        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(ToastWorker.class)
                        .setInputData(inputData)
                        .build();

        return request;
    }

    @Override
    public @NonNull Result doWork() {
        // doWork runs off the main thread, so both the toast and the delayed callback are posted
        // to the main looper; doWork returns success at once without waiting for either.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        getInputData().getString(INPUT_DATA_KEY),
                        Toast.LENGTH_SHORT).show();
            }
        });

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finishCallback != null) {
                    finishCallback.run();
                }
            }
        }, 5000); // 5sec after

        return Result.success();
    }

    private static final String INPUT_DATA_KEY = "ToastWorkerId";

    static Runnable finishCallback;
}
