// Stand-in for the Play Store's side of Play Asset Delivery: it serves packs from the local folder
// that the system property play.assetpacks.dir names, one sub-folder per pack whose files are the
// pack's assets. fetch copies a pack in steps into files/assetpacks/<pack>/assets of the app; the
// registered listeners hear each step on the main thread, as from the store.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Never reports PENDING, TRANSFERRING or WAITING_FOR_WIFI, which the library's packs can pass
 * through: a fetched pack goes from DOWNLOADING straight to COMPLETED, FAILED or CANCELED.
 */
final class LocalAssetPackManager implements AssetPackManager {
    final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService store = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AssetPackStore");
        thread.setDaemon(true);
        return thread;
    });
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    LocalAssetPackManager(Context context) {
        this.context = context;
    }

    private static File source(String packName) {
        String folder = System.getProperty("play.assetpacks.dir");
        return folder == null ? null : new File(folder, packName);
    }

    private File installed(String packName) {
        return new File(new File(context.getFilesDir(), "assetpacks"), packName);
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private AssetPackStates states(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String name : packNames) {
            File pack = installed(name);
            if (pack.isDirectory()) {
                long size = size(pack);
                states.put(name, new AssetPackState(name, AssetPackStatus.COMPLETED, size, size));
            } else if (source(name) != null && source(name).isDirectory()) {
                states.put(name, new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, 0, size(source(name))));
            }
        }
        return new AssetPackStates(states);
    }

    @Override
    public AssetPackLocation getPackLocation(String packName) {
        File pack = installed(packName);
        return pack.isDirectory() ? new AssetPackLocation(new File(pack, "assets").getPath()) : null;
    }

    /** Fails for a pack that the store does not have. */
    @Override
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        TaskCompletionSource<AssetPackStates> result = new TaskCompletionSource<>();
        AssetPackStates states = states(packNames);
        for (String name : packNames) {
            if (!states.packStates().containsKey(name)) {
                // The task fails with an IllegalArgumentException, where the library's task fails
                // with an AssetPackException.
                result.setException(new IllegalArgumentException("Asset pack not available: " + name));
                return result.getTask();
            }
        }
        result.setResult(states);
        return result.getTask();
    }

    @Override
    public Task<AssetPackStates> fetch(List<String> packNames) {
        for (String name : packNames) {
            cancelled.remove(name);
            store.execute(() -> download(name));
        }
        TaskCompletionSource<AssetPackStates> result = new TaskCompletionSource<>();
        result.setResult(states(packNames));
        return result.getTask();
    }

    private void download(String name) {
        File target = installed(name);
        if (target.isDirectory()) {
            long size = size(target);
            report(new AssetPackState(name, AssetPackStatus.COMPLETED, size, size));
            return;
        }
        File source = source(name);
        long total = source == null ? 0 : size(source);
        File partial = new File(target.getPath() + ".part");
        delete(partial);
        long[] done = {0};
        try {
            if (source == null || !source.isDirectory()) {
                throw new IOException("Asset pack not available: " + name);
            }
            copy(name, source, new File(partial, "assets"), done, total);
            if (cancelled.contains(name)) {
                delete(partial);
                report(new AssetPackState(name, AssetPackStatus.CANCELED, 0, total));
            } else if (partial.renameTo(target)) {
                report(new AssetPackState(name, AssetPackStatus.COMPLETED, total, total));
            } else {
                throw new IOException("Cannot install asset pack " + name);
            }
        } catch (IOException e) {
            delete(partial);
            // A failure is reported with no error code, where the library's failed states carry
            // one.
            report(new AssetPackState(name, AssetPackStatus.FAILED, done[0], total));
        }
    }

    /** Copies in steps of 64 KiB, each reported as DOWNLOADING, until done or cancelled. */
    private void copy(String name, File from, File to, long[] done, long total) throws IOException {
        File[] children = from.listFiles();
        if (children != null) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("Cannot create " + to);
            }
            for (File child : children) {
                copy(name, child, new File(to, child.getName()), done, total);
            }
            return;
        }
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int read;
            while (!cancelled.contains(name) && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done[0] += read;
                report(new AssetPackState(name, AssetPackStatus.DOWNLOADING, done[0], total));
            }
        }
    }

    private void report(AssetPackState state) {
        mainHandler.post(() -> {
            for (AssetPackStateUpdateListener listener : listeners) {
                listener.onStateUpdate(state);
            }
        });
    }

    @Override
    public AssetPackStates cancel(List<String> packNames) {
        cancelled.addAll(packNames);
        return states(packNames);
    }

    @Override
    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    /** No pack waits for Wi-Fi here, so there is nothing for the user to confirm. */
    @Override
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        TaskCompletionSource<Integer> result = new TaskCompletionSource<>();
        result.setResult(Activity.RESULT_OK);
        return result.getTask();
    }
}
