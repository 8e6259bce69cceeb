/*
 * Routes every read, write and delete to one current UserLogSink. That sink is a shared one that
 * stores nothing until a user id opens a file-backed sink.
 */
package userlog;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.persistence.FileStore;

import java.io.File;

// User logging implementation used to write arbitrary strings of text to a per-user file.
public class UserLogManager {

  private final FileStore fileStore;

  private UserLogSink sink;

  private static final NoOpUserLogSink noOpSink = new NoOpUserLogSink();

  public UserLogManager(FileStore fileStore) {
    this.fileStore = fileStore;
    this.sink = noOpSink;
  }

  public final void setUserId(String userId) {
    // The old sink is closed and replaced before the null check, so a null id leaves logging off
    // rather than writing to the previous user's file.
    sink.close();
    sink = noOpSink;
    if (userId == null) {
      return;
    }
    openLogFile(userLogFile(userId), 65536);
  }

  private File userLogFile(String str) {
      return this.fileStore.o(str, "userlog");
  }

  void openLogFile(File file, int i) {
    // Does not close the current sink; setUserId closes it before calling here.
    this.sink = new FileUserLogSink(file, i);
  }

  public void clearLog() {
    sink.deleteLog();
  }

  public byte[] getBytes() {
      return sink.readBytes();
  }

  @Nullable
  public String getLog() {
      return sink.readLog();
  }

  public void writeLog(long timestamp, String exception) {
    sink.writeLog(timestamp, exception);
  }

  public UserLogManager(FileStore fileStore, String str) {
    this(fileStore);
    // The delegated constructor already installed the no-op sink, so the close inside setUserId
    // does nothing here.
    setUserId(str);
  }

  private static final class NoOpUserLogSink implements UserLogSink {

    @Override
    public void close() {}

    @Override
    public String readLog() {
      return null;
    }

    @Override
    public byte[] readBytes() {
      return null;
    }

    @Override
    public void deleteLog() {}

    @Override
    public void writeLog(long l, String str) {}
  }
}
