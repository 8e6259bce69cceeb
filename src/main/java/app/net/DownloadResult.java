package app.net;

/**
 * Where a Downloader put a file; null when the download failed.
 */
public class DownloadResult {
  public final String filePath;

  public DownloadResult(String filePath) {
    this.filePath = filePath;
  }
}
