package com.mellelia.network;

/**
 * Holds the settings for one download batch. urls, filePaths and sizes are parallel arrays: index
 * i of each describes the same file. The timeout arrays are indexed by retry attempt, not by file.
 */
public class DownloadConfig {

    private String[] urls;

    private String[] filePaths;

    /**
     * Expected byte count per file. A download counts as done only when the file on disk has
     * exactly this length.
     */
    private long[] sizes;

    private String directory;

    /**
     * Milliseconds, one entry per attempt. BackgroundDownloadTask reads index 0 first, so the
     * array must not be empty.
     */
    private int [] connectTimeouts;

    private int [] readTimeouts;

    private int maxConcurrent;

    /**
     * When false, BackgroundDownloadTask.runDownload deletes every file in directory before it
     * starts downloading.
     */
    private boolean cleanDirectory;

    public String[] getRequestIds() {
        return requestIds;
    }

    private String[] requestIds;

    /**
     * Default constructor.
     */
    public DownloadConfig() {
    }

    /**
     * Gets download file sizes.
     *
     * @return Download file sizes.
     */
    public long[] getSizes() {
        return sizes;
    }

    /**
     * Gets storage local file path of download files.
     *
     * @return Storage local file paths.
     */
    public String[] getFilePaths() {
        return filePaths;
    }

    public int getMaxConcurrent() { return maxConcurrent; }

    /**
     * Gets timeout of each read operation to remote server.
     *
     * @return Timeout of each read operation to remote server.
     */
    public int[] getReadTimeouts() {
        return readTimeouts;
    }

    /**
     * Gets local directory where store download files.
     *
     * @return Local directory.
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Gets connect timeout value to download files.
     *
     * @return Connect timeout value.
     */
    public int[] getConnectTimeouts() {
        return connectTimeouts;
    }

    /**
     * Gets url when download files.
     *
     * @return Download urls.
     */
    public String[] getUrls() {
        return urls;
    }

    public boolean isCleanDirectory() {
        return cleanDirectory;
    }

    /**
     * Copies a field from nextConfig only when it is set: a non-null, non-empty array or string,
     * or a positive maxConcurrent. Otherwise the current value is kept. cleanDirectory is never
     * merged. Arrays are taken by reference, not copied.
     */
    public void merge(DownloadConfig nextConfig) {
        if (nextConfig.getUrls() != null && nextConfig.getUrls().length > 0) {
            this.setUrls(nextConfig.getUrls());
        }
        if (nextConfig.getFilePaths() != null && nextConfig.getFilePaths().length > 0) {
            this.setFilePaths(nextConfig.getFilePaths());
        }
        if (nextConfig.getSizes() != null && nextConfig.getSizes().length > 0) {
            this.setSizes(nextConfig.getSizes());
        }

        if (nextConfig.getConnectTimeouts() != null && nextConfig.getConnectTimeouts().length > 0){
            this.setConnectTimeouts(nextConfig.getConnectTimeouts());
        }
        if (nextConfig.getReadTimeouts() != null && nextConfig.getReadTimeouts().length > 0){
            this.setReadTimeouts(nextConfig.getReadTimeouts());
        }
        if (nextConfig.getMaxConcurrent() > 0) {
            this.setMaxConcurrent(nextConfig.getMaxConcurrent());
        }
        if (nextConfig.getDirectory() != null && nextConfig.getDirectory().length() > 0) {
            this.setDirectory(nextConfig.getDirectory());
        }
        if (nextConfig.getRequestIds() != null && nextConfig.getRequestIds().length > 0) {
            this.setRequestIds(nextConfig.getRequestIds());
        }
    }

    /**
     * Stores the array reference as given. Later changes to the caller's array show through here.
     */
    public void setRequestIds(String[] requestIds) {
        this.requestIds = requestIds;
    }

    /**
     * Sets download file sizes.
     *
     * @param sizes Download file sizes.
     */
    public void setSizes(long[] sizes) {
        this.sizes = sizes;
    }

    /**
     * Sets storage local file path of download files.
     *
     * @param filePaths Storage local file paths.
     */
    public void setFilePaths(String[] filePaths) {
        this.filePaths = filePaths;
    }

    public void setMaxConcurrent(int v) { maxConcurrent = v; }

    /**
     * Sets timeouts of each read operation to remote server (in milliseconds).
     * Each retry attempt uses the next value.
     *
     * @param value Timeout of each read operation to remote server.
     */
    public void setReadTimeouts(int[] value) {
        readTimeouts = value;
    }

    public void setCleanDirectory(boolean value) {
        cleanDirectory = value;
    }

    /**
     * Sets local directory where store download files.
     *
     * @param value Local directory.
     */
    public void setDirectory(String value) {
        directory = value;
    }

    /**
     * Sets connect timeout value to download files.
     *
     * @param value Connect timeout value.
     */
    public void setConnectTimeouts(int[] value) {
        connectTimeouts = value;
    }

    /**
     * Sets url when download files.
     *
     * @param value Download urls.
     */
    public void setUrls(String[] value) {
        urls = value;
    }

}
