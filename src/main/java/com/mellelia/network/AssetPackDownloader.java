/*
 * Downloads Play Asset Delivery packs named by a DownloadConfig's request ids for the Unity player
 * and tracks pack counts and byte progress. setUp must run before runDownload: it builds one
 * PackState per id, blocks on lock until getPackStates answers, and sizes a thread pool to the
 * pack count. runDownload then starts one worker per unfinished pack; each worker calls fetch and
 * waits on the shared lock, which the state-update listener and cancel notify. Listener callbacks,
 * workers and the getters share packs, the byte totals and state. Packs that are not done at the
 * end go back to DownloadManager as a new request.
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

public class AssetPackDownloader extends DownloadTask {

    /**
     * Used both for the downloader's setup phase and for each pack. For a pack, Completed only
     * means its worker may stop waiting; a failed pack is also Completed.
     */
    protected enum DownloadState {
        Init,
        Requested,
        Prosessing,
        Completed    
    }

    /**
     * done becomes true only on a COMPLETED status, so it is what separates success from failure
     * when state is Completed.
     */
    private class PackState {
        private final String name;
        private long bytesDone = 0;
        private boolean done = false;
        private DownloadState state = DownloadState.Init;

        private PackState(final String _name) {
            name = _name;
        }
    };
    
    /**
     * Monitor shared by setUp, which waits for getPackStates, and by all workers, which wait for
     * state updates; every notify is notifyAll, so each waiter re-checks its own condition.
     */
    private final Object lock = new Object();

    private AssetPackManager assetPackManager = null;

    private PackState[] packs = null;
    /**
     * Sum of totalBytesToDownload for the requested packs found by getPackStates; reset clears it
     * so a second setUp does not add twice.
     */
    private long totalBytes = 0;
    private long downloadedBytes = 0;

    private ExecutorService executor = null;
    
    /**
     * Downloader-level state: Requested while setUp waits, Completed once at least one requested
     * pack was found in the result, and Init after a failure; runDownload proceeds only when it is
     * Completed.
     */
    private DownloadState state = DownloadState.Init;

    // AssetPackManager.getPackStates()のリスナー
    private OnCompleteListener<AssetPackStates> onCompleteListener = 
        new OnCompleteListener<AssetPackStates>() {
        @Override
        public void onComplete(Task<AssetPackStates> task) {
            // A null task still wakes setUp; state stays Requested, so runDownload treats the
            // setup as failed.
            if (task == null) {
                synchronized (lock) {
                    lock.notifyAll();
                }
                return;
            }
            
            try {
                // getResult throws RuntimeExecutionException when the query failed, handled by the
                // catch below.
                AssetPackStates assetPackStates = task.getResult();
                if (assetPackStates == null) {
                    return;
                }
                
                if (packs == null) {
                    return;                    
                }
                for (PackState pack : packs) {
                    String name = pack.name;
                    // Packs missing from the map add no bytes and leave state unchanged, so if
                    // none is found, state stays Requested and runDownload reports every pack as
                    // failed.
                    AssetPackState assetPackState = assetPackStates.packStates().get(name);
                    if (assetPackState != null) {
                        // Example: packs of 100 and 250 bytes give totalBytes 350.
                        totalBytes += assetPackState.totalBytesToDownload();
                        // Packs already installed are marked done here, so runDownload creates no
                        // worker for them.
                        if (assetPackState.status() == AssetPackStatus.COMPLETED) {
                            pack.done = true;
                            pack.state = DownloadState.Completed;
                            pack.bytesDone = assetPackState.bytesDownloaded();
                            updateDownloadedBytes();
                        }
                        state = DownloadState.Completed;
                        NetworkLog.debugFormat(
                            "[AssetPack]onComplete Status:%d, AssetPackByte:%d/%d, TotalByte:%d, ", 
                            assetPackState.status(),
                            assetPackState.bytesDownloaded(),
                            assetPackState.totalBytesToDownload(),
                            totalBytes
                        );
                    }
                }
            }
            catch (RuntimeExecutionException e) {
                // On failure runDownload will re-request all unfinished packs instead of
                // downloading.
                state = DownloadState.Init;
                //  You may want to handle the specific error.
                NetworkLog.logException(e);
            }
            finally {
                // In finally so that setUp's wait is released on every path, including the early
                // returns above.
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
     };
         
    // AssetPackManager.fetch()以降の状態変化リスナー
    private AssetPackStateUpdateListener stateListener = 
        new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(AssetPackState assetPackState) {

            // Updates whose name matches no requested pack are ignored.
            if (packs == null) {
                return;
            }
            final String packName = assetPackState.name();
            PackState pack = findPack(packName);
            if (pack == null) {
                return;
            }
                        
            switch (assetPackState.status()) {
            case AssetPackStatus.WAITING_FOR_WIFI:
                final PackState curPack = pack;
                // Asks the user to allow a download over mobile data. The pack state is not
                // changed here, so a pack still in Requested can still hit the worker's 30 s
                // timeout.
                assetPackManager.showCellularDataConfirmation(UnityPlayer.currentActivity)
                .addOnSuccessListener(new OnSuccessListener<Integer>() {
                    @Override
                    public void onSuccess(Integer resultCode) {
                        if (resultCode == Activity.RESULT_OK) {
                            // Leaving Requested means the worker's timeout no longer applies; it
                            // now waits until the pack finishes or the download is cancelled.
                            curPack.state = DownloadState.Prosessing;
                            //  The user has accepted the download. Continue waiting for onStateUpdate().
                            NetworkLog.debug("[AssetPack]Confirmation dialog has been accepted by the user.");
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            //  The user has denied to download. Do nothing.
                            NetworkLog.debug("[AssetPack]Confirmation dialog has been denied by the user.");
                        }
                    }
                });
                break;
            case AssetPackStatus.DOWNLOADING:                
                // The pack's byte count is replaced, not added to, and downloadedBytes is then
                // recomputed as the sum over all packs.
                pack.bytesDone = assetPackState.bytesDownloaded();
                updateDownloadedBytes();
                pack.state = DownloadState.Prosessing;
                NetworkLog.debugFormat(
                    "[AssetPack]%s DOWNLOADING::%d",
                    packName,
                    assetPackState.bytesDownloaded()
                );
                break;
            case AssetPackStatus.COMPLETED:
                pack.done = true;
                pack.state = DownloadState.Completed;
                pack.bytesDone = assetPackState.bytesDownloaded();
                updateDownloadedBytes();
                NetworkLog.debugFormat(
                    "[AssetPack]%s COMPLETED::%d.", 
                    packName,
                    assetPackState.bytesDownloaded()
                );
                break;
            case AssetPackStatus.FAILED:
                // Completed lets the worker exit, but done stays false, so reportFailedPacks
                // re-requests this pack; its bytes drop out of downloadedBytes.
                pack.state = DownloadState.Completed;
                pack.bytesDone = 0;
                updateDownloadedBytes();
                NetworkLog.debugFormat("[AssetPack]%s onStateUpdate FAILED.", packName); 
                break;
            default:
                // Any other status also moves the pack out of Requested, which stops the worker's
                // timeout check.
                pack.state = DownloadState.Prosessing;
                NetworkLog.debugFormat("[AssetPack]%s status::%d.", packName, assetPackState.status()); 
                break;
                
            }

            synchronized (lock) {
                // Wakes every waiting worker, which re-checks its own pack state and goes back to
                // waiting if its pack is not finished.
                lock.notifyAll();
            } 
        }
    };

    /**
     * Clears progress before setUp builds a new pack list.
     */
    private void reset() {
        packs = null;
        totalBytes = 0;
        downloadedBytes = 0;
        state = DownloadState.Init;
    }

    private boolean isAllDownloaded() {
        // A null list counts as not downloaded; an empty array counts as all downloaded.
        if (packs == null) return false;

        for (PackState pack : packs) {
            if (!pack.done) return false;
        }
        return true;
    }

    /**
     * Returns false only when every pack is done. Example: packs a (done) and b (not done) add a
     * new request for ["b"] and return true. A null list returns true with nothing re-requested.
     */
    private boolean reportFailedPacks() {
        if (packs == null) return true;

        List<String> errPackNames = new ArrayList<>();
        for (PackState pack : packs) {
            if (!pack.done) errPackNames.add(pack.name);
        }

        int errCount = errPackNames.size();
        if (errCount == 0) return false;

        NetworkLog.debugFormat("[AssetPack]Download Err::%d", errCount);

        DownloadConfig config = new DownloadConfig();
        config.setRequestIds((String[]) errPackNames.toArray(new String[errCount]));        
        DownloadManager.getInstance().addRequest(config);

        return true;
    }
    
    /**
     * Synchronized on this object, not on lock, so it does not block workers waiting on lock.
     */
    private synchronized void updateDownloadedBytes() {
        if (packs == null) return;

        long bytes = 0;
        for (PackState pack : packs) {
            bytes += pack.bytesDone;
        }
        downloadedBytes = bytes;
    }

    private synchronized PackState findPack(final String name) {
        if (packs == null) return null;

        PackState pack = null;
        for (PackState p : packs) {
            if (name.equals(p.name)) {
                pack = p;
                break;
            }
        }
        return pack;
    }

    // nameから、パスを取得する 失敗時は空文字列を返す
    public static List<String> getPackPaths(final String[] names) {
        
        // A null array gives null, not an empty list.
        if (names == null) {
            return null;
        }

        final AssetPackManager manager = AssetPackManagerFactory.getInstance(UnityPlayer.currentActivity);

        // One entry per name, in the same order, so callers can match a path to its name by index.
        List<String> paths = new ArrayList<>();
        for (final String name : names) {
            final AssetPackLocation Location = manager.getPackLocation(name);
            if (Location == null) {
                paths.add("");                
            } else {
                paths.add(Location.assetsPath());
            }
        }

        return paths;
    }

    public AssetPackDownloader(@NonNull DownloadConfig config){
        super(config);
    }
    
    @Override
    public void setUp() {
        // Called each time setUp runs.
        assetPackManager = AssetPackManagerFactory.getInstance(UnityPlayer.currentActivity);
        
        reset();

        final String[] names = getConfig().getRequestIds();
        final int count = names.length;
        // Filled before it is published, as the count getters read it from other threads.
        PackState[] requested = new PackState[count];
        
        List<String> packNames = new ArrayList<>();        
        for (int i = 0; i < count; ++i) {
            requested[i] = new PackState(names[i]);
            packNames.add(requested[i].name);
        }
        packs = requested;

        // The query is issued while holding lock, so onCompleteListener cannot call notifyAll
        // until wait has released the monitor; this prevents the wakeup from being lost.
        synchronized (lock) {
            state = DownloadState.Requested;
            assetPackManager.getPackStates(packNames).addOnCompleteListener(onCompleteListener);
            try {
                lock.wait();
            } catch (InterruptedException e) {
                NetworkLog.logException(e);
                state = DownloadState.Init;
                // executor stays null here, but runDownload stops at its state check before using
                // it.
                assetPackManager.unregisterListener(stateListener);
                return;
            }
        }

        // One thread per pack, so every unfinished pack is fetched at once; setMaxConcurrent has
        // no effect.
        executor = Executors.newFixedThreadPool(count);
    }

    @Override
    public boolean runDownload() {
        if (packs == null) return false;

        // セットアップ失敗していたら、ダウンロード失敗
        if (state != DownloadState.Completed) {            
            // A failed setup hands all unfinished packs back to DownloadManager.
            reportFailedPacks();
            return false;      
        }

        // 全てのダウンロードが完了済みであれば、成功
        if (isAllDownloaded()) {
            NetworkLog.debug("[AssetPack] Already downloaded.");
            return true;
        }

        // Registered only for the fetch phase and removed in the finally block below.
        assetPackManager.registerListener(stateListener);

        // 1パックずつタスクをつくる
        List<Callable<Void>> task = new ArrayList<Callable<Void>>(packs.length);
        for (final PackState pack : packs) {
            // Skips packs that setUp found already installed.
            if (pack.state == DownloadState.Completed) continue;

            task.add(new Callable<Void>() {
                @Override
                public Void call() {
                    List<String> packName = new ArrayList<String>();
                    packName.add(pack.name);
                    // Set before fetch, so that an update which comes at once is not overwritten.
                    pack.state = DownloadState.Requested;
                    assetPackManager.fetch(packName);
                    // Example: a fetch at t=0 gets a deadline of 30000 ms. Wakeups caused by other
                    // packs before then do not end the wait. If the pack is still Requested after
                    // the deadline, it is set to Init and left not done, so it is reported as
                    // failed.
                    long deadline = System.currentTimeMillis() + 30 * 1000;

                    // Ends on success, on FAILED (both Completed) or when cancel sets the flag.
                    while (pack.state != DownloadState.Completed && !isCancelled()) {
                        synchronized (lock) {
                            try {
                                lock.wait(30 * 1000);
                                // timeout: no update for this pack in 30 s. Updates of the other
                                // packs wake this wait too.
                                if (pack.state == DownloadState.Requested && System.currentTimeMillis() >= deadline) {
                                    pack.state = DownloadState.Init;
                                    NetworkLog.debug("[AssetPack]fetch timeout.");
                                    return null;
                                }
                            }
                            catch (InterruptedException e) {
                                NetworkLog.logException(e);          
                                pack.state = DownloadState.Init;
                                return null;                                                   
                            }
                        }                        
                    }

                    return null;
                }
            });

            // Stops building workers once a cancel has arrived.
            if (isCancelled()) 
                break;
        }

        boolean result = false;
        try {
            // タスク実行
            executor.invokeAll(task);

            // Cancellation is checked first, so a cancelled run re-requests nothing.
            if (isCancelled()) {
                NetworkLog.debug("[AssetPack]Call onCancel.");
            } else if (reportFailedPacks()) {
				NetworkLog.debug("[AssetPack]Call onError.");
            } else {
				NetworkLog.debug("[AssetPack]Call onComplete.");
                // すべてのパックがダウンロード完了
                result = true;
            }
        } catch (InterruptedException e) {
            // Interrupted while waiting for the workers: unfinished packs are re-requested and the
            // result stays false.
            reportFailedPacks();
            NetworkLog.logException(e);                   
        } catch (RejectedExecutionException e) {
            // During a download only cancel shuts the executor down.
            NetworkLog.debug("[AssetPack]Call onCancel.");
        } finally {
            // Unregistering always runs, so later updates do not wake workers of a finished run.
            assetPackManager.unregisterListener(stateListener);
        }        
        
        return result;
    }

    @Override
    public int getTotalCount() {
        if (packs == null) return 0;
        // Counts every requested pack, including those already installed.
        return packs.length;
    } 
    
    @Override
    public int getSuccessCount() {
        if (packs == null) return 0;

        int count = 0;
        for (PackState pack : packs) {
            // Failed packs are not counted, even though their state is Completed.
            if (pack.done) count++;
        }
        return count;
    }

    @Override
    public long getTotalSize() {
        // Covers only packs that were found by getPackStates during setUp.
        return totalBytes;
    }
    
    @Override
    public long getDownloadedSize() {
        return downloadedBytes;
    }
    
    @Override
    public void setMaxConcurrent(int maxConcurrent) {
        // 非対応
    }

    @Override
    public void release() {
        // スレッドプールを停止する
        if (executor != null) {
            // shutdown does not interrupt running workers; they end through their own checks.
            executor.shutdown();
        }
    }

    @Override
    public void cancel() {

        // Repeated calls, and calls when no download is running, do nothing.
        if (!isRunning() || isCancelled()) {
            return;
        }

        NetworkLog.debug("[AssetPack]Cancel download.");
        // Set before notifyAll so that woken workers see isCancelled and leave their loops.
        setCancelled(true);

        if (packs == null) return;

        List<String> packNames = new ArrayList<>();
        for (PackState pack : packs) {
            if (!pack.done) {
                packNames.add(pack.name);
            }
        }

        // Only packs not yet done are cancelled.
        assetPackManager.cancel(packNames);

        synchronized (lock) {
            // Wakes every worker. After shutdown, a later invokeAll is rejected, which runDownload
            // logs as a cancel.
            lock.notifyAll();
            if (executor != null) {
                executor.shutdown();
            }
        }
    }
}
