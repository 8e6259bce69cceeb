/*
 * Base class of a download job that holds its config and the running and cancelled flags. start
 * runs setUp, runDownload, release and finish in that order on the calling thread, and finish
 * clears the running flag and tells DownloadManager.
 */
package com.mellelia.network;

import androidx.annotation.NonNull;

abstract class DownloadTask {

    public DownloadTask(@NonNull DownloadConfig config) {
        this.config = config;
    }

    /**
     * Flag for start the download task.
     */
    private boolean running = false;

    /**
     * Flag for cancelled task.
     */
    private boolean cancelled = false;

    private boolean finished = false;

    private final DownloadConfig config;

    public DownloadConfig getConfig() {
        return config;
    }

    public boolean isCancelled() { return this.cancelled; }
    public boolean isRunning() { return this.running; }

    public void setCancelled(boolean value)
    {
        this.cancelled = value;
    }

    public void setRunning(boolean value)
    {
        this.running = value;
    }

    /**
     * Blocks until the download ends; release runs after runDownload returns whatever its result,
     * and cancel only acts while the running flag set here is on.
     */
    protected void start() {

        setRunning(true);

        setUp();

        runDownload();

        release();

        finish();

    }

    protected void finish() {
        setRunning(false);

        DownloadManager.getInstance().finish();
    }

    public abstract void cancel();

    protected abstract boolean runDownload();

    public abstract int getTotalCount();

    public abstract int getSuccessCount();

    public abstract long getTotalSize();

    public abstract long getDownloadedSize();

    public abstract void release();

    public abstract void setUp();

    public abstract void setMaxConcurrent(int newMaxConcurrent);
}
