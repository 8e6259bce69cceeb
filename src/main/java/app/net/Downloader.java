package app.net;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another on its own thread, between start() and shutdown(). Each file
 * is written to the cache directory first and moved to its path once complete, so a failed
 * download leaves nothing half-written there.
 */
public class Downloader {
  private static final long TIMEOUT_MS = 30000;

  private final File cacheDir;
  private ExecutorService executor;

  public interface DownloadCallback {
    void onComplete(boolean success, DownloadResult result);
  }

  public Downloader(Context context) {
    this.cacheDir = context.getCacheDir();
  }

  public void start() {
    executor = Executors.newSingleThreadExecutor();
  }

  public void shutdown() {
    executor.shutdownNow();
  }

  public void download(final String url, final String path, final DownloadCallback callback) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        File target = new File(path);
        File part = null;
        boolean success = false;
        try {
          part = File.createTempFile("download", ".part", cacheDir);
          int status = HttpHelper.download(new URL(url), part, TIMEOUT_MS).statusCode;
          File parent = target.getAbsoluteFile().getParentFile();
          if (status >= 200 && status < 300 && (parent.exists() || parent.mkdirs())) {
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            success = true;
          }
        } catch (IOException e) {
          success = false;
        } finally {
          if (part != null) {
            part.delete();
          }
        }
        callback.onComplete(success, new DownloadResult(success ? target.getPath() : null));
      }
    });
  }
}
