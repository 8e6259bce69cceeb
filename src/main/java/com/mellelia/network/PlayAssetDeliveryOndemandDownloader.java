/*
 * Downloads a requested set of Google Play asset packs on demand for the current Unity activity,
 * tracking progress in bytes and posting failed pack names on the EventBus. initialize() builds
 * one AssetPack record per requested name, asks the AssetPackManager for their states and blocks
 * on the shared lock until packStatesListener has summed the sizes and marked finished packs; it
 * then creates a thread pool sized to the pack count. download() registers stateListener and runs
 * one fetch task per unfinished pack, and each task sleeps on the lock until stateListener moves
 * its pack to Completed, its deadline passes or the download is cancelled. initialize() has to run
 * first, because download() returns false while packs is null or status is not Completed.
 * cancelDownload() cancels the unfinished packs, wakes every waiting task and shuts the pool down.
 */
package com.mellelia.network;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class PlayAssetDeliveryOndemandDownloader extends DownloadTask {
    /**
     * Lock shared by the listeners and the fetch tasks.
     */
    private final Object lock = new Object();
    /**
     * Asset Pack Manager instance.
     */
    private AssetPackManager packManager = null;
    /**
     * Asset Packs.
     */
    private AssetPack[] packs = null;
    /**
     * Estimated download total byte.
     */
    private long totalBytes = 0;
    /**
     * Current download byte.
     */
    private long downloadedBytes = 0;
    /**
     * Executor running the fetch tasks.
     */
    private ExecutorService executor = null;
    /**
     * Current download status phase.
     */
    private DownloadStatusPhase status = DownloadStatusPhase.Init;

    public PlayAssetDeliveryOndemandDownloader(@NonNull DownloadErrorEvent listener) {
        // The listener is handed to DownloadTask; failures found below are posted as new
        // DownloadErrorEvent objects on the EventBus.
        super(listener);
    }

    /**
     * Reset download status.
     */
    private void reset() {
        // Clears per-request state so a later initialize() starts from zero; packManager and
        // executor are not touched here.
        this.packs = null;
        this.totalBytes = 0;
        this.downloadedBytes = 0;
        this.status = DownloadStatusPhase.Init;
    }

    /**
     * Download is complete?
     *
     * @return If return true, download is complete.
     */
    private boolean allPacksDownloaded() {
        // Before initialize() nothing counts as downloaded; an empty array gives true because the
        // loop never finds an unfinished pack.
        if (packs == null) return false;
        for (AssetPack pack : packs) {
            if (!pack.isDownloaded) return false;
        }
        return true;
    }

    /**
     * Report download errors.
     *
     * @return If error happen return true, no error return false.
     */
    private boolean reportFailures() {
        // A null array counts as a failure; otherwise every pack not flagged isDownloaded is
        // named, e.g. A done and B, C not gives len 2 and one event carrying B and C.
        if (packs == null) return true;
        List<String> failures = new ArrayList<>();
        for (AssetPack pack : packs) {
            if (!pack.isDownloaded) failures.add(pack.name);
        }
        int len = failures.size();
        if (len == 0) return false;
        DebugLog.logf("[AssetPack]Download Err::%d", len);
        DownloadErrorEvent event = new DownloadErrorEvent();
        String[] fails = failures.toArray(new String[len]);
        event.setPackNames(fails);
        EventBus.getInstance().post(event);
        return true;
    }

    /**
     * Calculate amount of downloads.
     */
    private synchronized void updateDownloadedBytes() {
        if (packs == null) {
            return;
        }
        // Sums every pack's bytes from scratch instead of adding deltas, so updates of 100 and
        // then 250 bytes for one pack give 250, not 350; it synchronizes on this, not on lock.
        long newDownloadedBytes = 0;
        for (AssetPack pack : packs) {
            newDownloadedBytes += pack.bytes;
        }
        downloadedBytes = newDownloadedBytes;
    }

    /**
     * <p>
     * Callback for the pack state query.
     * Collects the total size and marks packs that are already downloaded.
     * </p>
     */
    private OnCompleteListener<AssetPackStates> packStatesListener = new OnCompleteListener<AssetPackStates>() {
        @Override
        public void onComplete(Task<AssetPackStates> task) {
            // A null task still wakes initialize(), which is blocked in lock.wait().
            if (task == null) {
                synchronized (lock) {
                    lock.notifyAll();
                }
                return;
            }
            try {
                // getResult() throws RuntimeExecutionException when the query failed; status then
                // drops back to Init, so download() reports every unfinished pack as failed.
                AssetPackStates packStates = task.getResult();
                // These early returns still run the finally block, so initialize() is woken.
                if (packStates == null) return;
                if (packs == null) return;
                for (AssetPack pack : packs) {
                    AssetPackState state = packStates.packStates().get(pack.name);
                    if (state == null) continue;
                    // Totals include packs that are already complete, e.g. packs of 10 MB and 5 MB
                    // give 15 MB, since reset() zeroed the sum.
                    totalBytes += state.totalBytesToDownload();
                    if (state.status() == AssetPackStatus.COMPLETED) {
                        pack.isDownloaded = true;
                        pack.phase = DownloadStatusPhase.Completed;
                        pack.bytes = state.bytesDownloaded();
                        updateDownloadedBytes();
                    }
                    // Set once any requested pack appears in the result; if none does, status
                    // stays Requested and download() treats the whole request as failed.
                    status = DownloadStatusPhase.Completed;
                    DebugLog.logf("[AssetPack]onComplete Status:%d, AssetPackByte:%d/%d, TotalByte:%d, ",
                            state.status(),
                            state.bytesDownloaded(),
                            state.totalBytesToDownload(),
                            totalBytes
                    );
                }
            } catch (RuntimeExecutionException e) {
                status = DownloadStatusPhase.Init;
                DebugLog.logError(e);
            } finally {
                // Notifying in finally wakes initialize() whether the query succeeded, threw or
                // returned early.
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    };

    /**
     * <p>
     * Callback for download progress.
     * Updates the pack state after fetch() has been called.
     * </p>
     */
    private AssetPackStateUpdateListener stateListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(final AssetPackState state) {
            // Updates can arrive for packs outside this request; names not found are ignored.
            if (packs == null) return;
            final String name = state.name();
            final AssetPack pack = findPackByName(name);
            if (pack == null) return;
            switch (state.status()) {
                case AssetPackStatus.DOWNLOADING:
                    pack.bytes = state.bytesDownloaded();
                    updateDownloadedBytes();
                    pack.phase = DownloadStatusPhase.Prosessing;
                    DebugLog.logf("[AssetPack]%s DOWNLOADING::%d", name, state.bytesDownloaded());
                    break;
                // COMPLETED is the only update that sets isDownloaded, which
                // getDownloadedPackCount() and reportFailures() read.
                case AssetPackStatus.COMPLETED:
                    pack.isDownloaded = true;
                    pack.phase = DownloadStatusPhase.Completed;
                    pack.bytes = state.bytesDownloaded();
                    updateDownloadedBytes();
                    DebugLog.logf("[AssetPack]%s COMPLETED::%d.", name, state.bytesDownloaded());

                    break;
                // FAILED sets phase to Completed so the pack's fetch loop ends, but isDownloaded
                // stays false so reportFailures() names it; zeroing bytes removes its partial
                // progress from the sum.
                case AssetPackStatus.FAILED:
                    pack.phase = DownloadStatusPhase.Completed;
                    pack.bytes = 0;
                    updateDownloadedBytes();
                    DebugLog.logf("[AssetPack]%s onStateUpdate FAILED.", name);
                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    // The user is asked through the Play confirmation dialog; only acceptance
                    // changes the phase, so a pack still in Requested keeps counting toward its
                    // fetch deadline.
                    packManager.showConfirmationDialog(UnityPlayer.currentActivity)
                            .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                @Override
                                public void onSuccess(Integer resultCode) {
                                    if (resultCode == Activity.RESULT_OK) {
                                        pack.phase = DownloadStatusPhase.Prosessing;
                                        DebugLog.log("[AssetPack]Confirmation dialog has been accepted by the user.");
                                    } else if (resultCode == Activity.RESULT_CANCELED) {
                                        DebugLog.log("[AssetPack]Confirmation dialog has been denied by the user.");
                                    }
                                }
                            });
                    break;
                default:
                    // Any other status marks the pack as in progress, which exempts it from the
                    // fetch timeout because that check only fires in Requested.
                    pack.phase = DownloadStatusPhase.Prosessing;
                    DebugLog.logf("[AssetPack]%s status::%d.", name, state.status());
                    break;
            }

            // Wakes every waiting fetch task; each re-checks its own pack.
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    };

    private synchronized AssetPack findPackByName(String packName) {
        // Linear scan by name returning the first match, or null for an unknown name or before
        // packs exists.
        if (packs == null) return null;
        AssetPack nullable = null;
        for (AssetPack pack : packs) {
            if (packName.equals(pack.name)) {
                nullable = pack;
                break;
            }
        }
        return nullable;
    }

    public static List<String> getAssetPaths(String[] packNames) {
        // Maps each name to its assets directory in input order; packs with no location get an
        // empty string so indices stay aligned with packNames.
        if (packNames == null) return null;
        AssetPackManager manager = AssetPackManagerFactory.getInstance(UnityPlayer.currentActivity);
        List<String> assetPaths = new ArrayList<>();
        for (String packName : packNames) {
            AssetPackLocation location = manager.getPackLocation(packName);
            if (location != null) {
                String directry = location.assetsPath();
                assetPaths.add(directry);
            } else {
                assetPaths.add("");
            }
        }
        return assetPaths;
    }

    @Override
    public void initialize() {
        this.packManager = AssetPackManagerFactory.getInstance(UnityPlayer.currentActivity);
        reset();

        String[] packNames = getRequest().getPackNames();
        int numbers = packNames.length;
        // One record per requested name, in request order, each starting in Init.
        this.packs = new AssetPack[numbers];
        List<String> packNameList = new ArrayList<>();
        for (int i = 0; i < numbers; i++) {
            AssetPack pack = new AssetPack(packNames[i]);
            packs[i] = pack;
            packNameList.add(pack.name);
        }

        // Holding lock while the query starts means the listener cannot reach its notifyAll until
        // wait() releases the lock, so the wake-up cannot be lost.
        synchronized (lock) {
            status = DownloadStatusPhase.Requested;
            Task<AssetPackStates> task = packManager.getPackStates(packNameList);
            task.addOnCompleteListener(packStatesListener);
            try {
                lock.wait();
            } catch (InterruptedException e) {
                DebugLog.logError(e);
                status = DownloadStatusPhase.Init;
                packManager.unregisterListener(stateListener);
                return;
            }
        }
        // One thread per pack lets every fetch task wait on the lock at the same time.
        executor = Executors.newFixedThreadPool(numbers);
    }

    @Override
    public boolean download() {
        if (packs == null) return false;
        // Completed here means the state query found at least one pack, not that packs are
        // downloaded.
        if (status != DownloadStatusPhase.Completed) {
            reportFailures();
            return false;
        }
        if (allPacksDownloaded()) {
            DebugLog.log("[AssetPack] Already downloaded.");
            return true;
        }
        boolean result = false;
        // Registered before any fetch so no early update is missed; the finally block unregisters
        // it on every path.
        packManager.registerListener(stateListener);

        List<Callable<Void>> tasks = new ArrayList<>(packs.length);
        for (final AssetPack pack : packs) {
            // Packs the state query already marked Completed get no task.
            if (pack.phase != DownloadStatusPhase.Completed) {
                tasks.add(
                        new Callable<Void>() {
                            @Override
                            public Void call() {
                                List<String> fetchNames = new ArrayList<>();
                                fetchNames.add(pack.name);
                                // Set before fetch, so that an update which comes at once is not
                                // overwritten.
                                pack.phase = DownloadStatusPhase.Requested;
                                packManager.fetch(fetchNames);
                                // Each pack gets 30 seconds from its own fetch() to leave
                                // Requested.
                                long deadline = System.currentTimeMillis() + 30 * 1000;
                                // The loop ends when stateListener sets Completed (on COMPLETED or
                                // FAILED), on cancellation, or through the breaks below.
                                while (pack.phase != DownloadStatusPhase.Completed && !isCancelled()) {
                                    synchronized (lock) {
                                        try {
                                            // Each wait lasts at most 30 s but can end early, e.g.
                                            // a wake at t=12 s by another pack's update is not a
                                            // timeout because the deadline check still fails.
                                            lock.wait(30 * 1000);
                                            // No state update arrived for this pack by its deadline.
                                            // Updates of the other packs, or a Wi-Fi wait, wake it too.
                                            if (pack.phase == DownloadStatusPhase.Requested && System.currentTimeMillis() >= deadline) {
                                                // Back to Init with isDownloaded still false, so
                                                // reportFailures() names this pack.
                                                pack.phase = DownloadStatusPhase.Init;
                                                DebugLog.log("[AssetPack]fetch timeout.");
                                                break;
                                            }
                                        } catch (InterruptedException e) {
                                            DebugLog.logError(e);
                                            pack.phase = DownloadStatusPhase.Init;
                                            break;
                                        }
                                    }
                                }
                                return null;
                            }
                        }
                );
                // Stops building tasks after cancellation; tasks already in the list still run.
                if (isCancelled()) {
                    break;
                }
            }
        }

        try {
            // Blocks until every task has returned.
            executor.invokeAll(tasks);
            if (isCancelled()) {
                DebugLog.log("[AssetPack]Call onCancel.");
            } else if (reportFailures()) {
                DebugLog.log("[AssetPack]Call onError.");
            } else {
                DebugLog.log("[AssetPack]Call onComplete.");
                result = true;
            }
        } catch (InterruptedException e) {
            // The event is still posted when this thread is interrupted while waiting.
            reportFailures();
            DebugLog.logError(e);
        } catch (RejectedExecutionException e) {
            // During a download only cancel shuts the executor down.
            DebugLog.log("[AssetPack]Call onCancel.");
        } finally {
            // Unregistering on every path stops later updates from touching these pack records.
            packManager.unregisterListener(stateListener);
        }
        return result;
    }

    @Override
    public void release() {
        if (executor != null) {
            // shutdown() refuses new tasks but lets submitted ones finish.
            executor.shutdown();
        }
    }

    @Override
    public int getPackCount() {
        return packs == null ? 0 : packs.length;
    }

    @Override
    public int getDownloadedPackCount() {
        if (packs == null) {
            return 0;
        }
        int counter = 0;
        for (AssetPack pack : packs) {
            if (pack.isDownloaded) ++counter;
        }
        return counter;
    }

    @Override
    public long getTotalBytes() {
        // Filled only by the state query; progress updates do not change it.
        return this.totalBytes;
    }

    @Override
    public long getDownloadedBytes() {
        // Kept current by updateDownloadedBytes() on each progress, completion or failure update.
        return this.downloadedBytes;
    }

    @Override
    public void onStatus(int status) {
    }

    @Override
    public void cancelDownload() {
        // Ignored before the task starts and on repeated calls.
        if (!isStarted() || isCancelled()) return;
        DebugLog.log("[AssetPack]Cancel download.");
        // The flag is set even when no packs exist, so download() and the fetch loops see it.
        setCancelled(true);
        if (packs == null) return;

        List<String> cancelNames = new ArrayList<>();
        for (AssetPack pack : packs) {
            // Only packs not yet downloaded are cancelled with the manager.
            if (pack.isDownloaded) continue;
            cancelNames.add(pack.name);
        }
        packManager.cancel(cancelNames);
        synchronized (lock) {
            // Wakes every fetch task so it sees isCancelled() at once instead of after up to 30 s.
            lock.notifyAll();
            // A later invokeAll on the shut-down pool throws RejectedExecutionException, which
            // download() logs as a cancel.
            if (executor != null) executor.shutdown();
        }
    }

    /**
     * AssetPack.
     */
    private class AssetPack {
        /**
         * Asset pack name.
         */
        private final String name;
        /**
         * Downloaded bytes.
         */
        private long bytes = 0;
        /**
         * Whether the pack has been downloaded.
         */
        private boolean isDownloaded = false;
        /**
         * Current downloading status.
         */
        private DownloadStatusPhase phase = DownloadStatusPhase.Init;

        private AssetPack(String packName) {
            this.name = packName;
        }
    }

    /**
     * Download status phases.
     */
    protected enum DownloadStatusPhase {
        /**
         * Initialize.
         */
        Init,
        /**
         * Request sent.
         */
        Requested,
        /**
         * Downloading.
         */
        Prosessing,
        /**
         * Request finished.
         */
        Completed
    }
}
