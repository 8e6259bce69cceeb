/*
 * Performs one HTTP GET per call into a local file and resumes with a Range header from the file's
 * current length when that is below the expected size. A single shared instance keeps a list of
 * cancelled request ids that is checked before sending, after the reply arrives and after each
 * chunk read. It also keeps a map of files being written, which getDownloadedLength reads.
 * downloadFile returns the file's length afterwards, so callers compare it with the expected size.
 */
package com.mellelia.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class HttpDownloader
{
    private static HttpDownloader instance;

    private final Map<String, File> activeFiles;

    private List<String> cancelledIds = null;

    private final OkHttpClient baseClient;

    /**
     * With totalSize 1000, a 400-byte file resumes at 400, while a 1000-byte or longer file gives
     * 0 and is fetched again from the start.
     */
    private long getExistingLength(File file, long totalSize) {
        long length = 0;
        if (file != null && file.exists()) {
            length = file.length();
        }
        if (length > 0 && length >= totalSize) {
            length = 0;  // Hit completeness criteria.
        }
        return length;
    }

    /**
     * Sets connect, read and write timeouts in milliseconds, and routes through an HTTP proxy only
     * when a non-empty host is given.
     */
    private OkHttpClient buildClient(String proxyUrl, int proxyPort, int timeout, int readWriteTimeout)
    {
        OkHttpClient copyClient = baseClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(readWriteTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(readWriteTimeout, TimeUnit.MILLISECONDS)
                .build();

        if (proxyUrl != null && proxyUrl.length() > 0) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUrl, proxyPort));
            copyClient = copyClient.newBuilder()
                    .proxy(proxy)
                    .build();
        }

        return copyClient;
    }

    private HttpDownloader() {
        activeFiles = new ConcurrentHashMap<>();

        cancelledIds = null;
        // To obtain the default OkHttpClient

        baseClient = new OkHttpClient();
    }

    static synchronized HttpDownloader getInstance()
    {
        if (instance == null) {
            instance = new HttpDownloader();
        }

        return instance;
    }

    private Request buildRequest(String url, long resumeSize)
    {
        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        if (resumeSize > 0) {
            // For resumeSize 400 this asks for "bytes=400-", the rest of the file.
            requestBuilder = requestBuilder.addHeader("Range", "bytes=" + resumeSize + "-");
        }

        return requestBuilder.build();
    }

    private boolean isCancelled(String id)
    {
        // Read into a local once, so a concurrent clearCancelled setting the field to null cannot
        // fail between the null check and contains.
        List<String> ids = cancelledIds;
        return ids != null && ids.contains(id);
    }

    /**
     * The list is created on first use and ids accumulate until clearCancelled.
     */
    protected void addCancelled(final List<String> ids) {
        if (this.cancelledIds == null) {
            this.cancelledIds = Collections.synchronizedList(new ArrayList<String>());
        }
        this.cancelledIds.addAll(ids);
    }

    protected void clearCancelled() {
        List<String> ids = this.cancelledIds;
        if (ids != null) {
            ids.clear();
        }

        this.cancelledIds = null;
    }

    protected long downloadFile(DownloadListener downloadListener, String id, String url, String filePath, long expectedLength, OkHttpClient okHttpClient)
    {
        boolean append = false;

        File tmp = new File(filePath);

        long markLength = getExistingLength(tmp, expectedLength);

        // A transfer already cancelled sends nothing and reports the existing length.
        if (isCancelled(id)) {
            return markLength;
        }

        Request request = buildRequest(url, markLength);

        if (markLength > 0) {
            append = true;
        }

        Response response = null;

        // Registered so getDownloadedLength can report it during the transfer; the finally block
        // removes it.
        activeFiles.put(filePath, tmp);

        try {
            // Signalled before the call, so a failed connect leaves the caller's state at
            // Requested.
            downloadListener.notifySendDelegate(id);
            response = okHttpClient.newCall(request).execute();

            int status = response.code();

            // Any other status writes nothing, and the method returns the file's current length.
            if (status == 200 || status == 206) {
                downloadListener.notifyReceiveDelegate(id);

                if (isCancelled(id)) {
                    return markLength;
                }

                // A 200 reply carries the whole body, so the file is written again from the start.
                if (status == 200) {
                    append = false;
                    markLength = 0;
                }

                // NOTE: Begin create temporary file.

                File tempFileParent = new File(tmp.getParent());

                if (!tempFileParent.isDirectory()) {
                    // Another download of the batch may have made it meanwhile.
                    if (!tempFileParent.mkdirs() && !tempFileParent.isDirectory()) {
                        throw new FileNotFoundException();
                    }
                }

                // A fresh start makes sure the file exists; appending is off in this case, so the
                // stream below truncates it.
                if (markLength == 0) {
                    if (!tmp.exists()) {
                        if (!tmp.createNewFile()) {
                            throw new FileNotFoundException();
                        }
                    }
                }

                // NOTE: End.


                ResponseBody body = response.body();
                if (null != body) {
                    BufferedInputStream bi = null;
                    BufferedOutputStream bo = null;
                    try {

                        bi = new BufferedInputStream(body.byteStream());
                        bo = new BufferedOutputStream(new FileOutputStream(tmp, append));

                        byte[] bytes = new byte[8192];

                        int len;

                        // Progress counts the whole file: resumed at 400, a 100-byte chunk reports
                        // 500.
                        long total = markLength;

                        // The cancel check follows each read, so the chunk read when a cancel is
                        // seen is dropped.
                        while ( (len = bi.read(bytes)) != -1 && !isCancelled(id)) {
                            bo.write(bytes, 0, len);

                            total += len;

                            downloadListener.notifyProgressDelegate(id, total);
                        }

                        bo.flush();
                    } finally {
                        if (body != null) {
                            body.close();
                        }

                        if (bo != null) {
                            bo.close();
                        }

                        if (bi != null) {
                            bi.close();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // The length written so far is reported below.
        } finally {
            if (response != null) {
                response.close();
            }
            activeFiles.remove(filePath);
        }

        // For example, a resume at 400 whose reply breaks off after 300 bytes returns 700; a
        // missing file gives 0.
        return tmp.exists() ? tmp.length() : 0;
    }


    /**
     * Same as downloadFile, with a client built from the given proxy and timeouts.
     */
    protected long download(DownloadListener downloadListener, String id, String url, String filePath, String proxyUrl, int proxyPort, long fileSize, int timeout, int readWriteTimeout)
    {
        OkHttpClient copyClient = buildClient(proxyUrl, proxyPort, timeout, readWriteTimeout);

        return downloadFile(downloadListener, id, url, filePath, fileSize, copyClient);
    }

    /**
     * Returns 0 for a path that is not being written at the moment or whose file does not exist.
     */
    long getDownloadedLength(String filePath)
    {
        long downloadedLength = 0;

        if (activeFiles.containsKey(filePath)) {
            File tempFile = activeFiles.get(filePath);
            if (tempFile != null && tempFile.exists()) {

                downloadedLength = tempFile.length();

            }
        }

        return downloadedLength;
    }
}
