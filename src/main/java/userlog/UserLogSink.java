/*
 * Operations a user log backend provides; either read may return null.
 */
package userlog;

import androidx.annotation.Nullable;

interface UserLogSink {

  void close();

  @Nullable
  String readLog();

  @Nullable
  byte[] readBytes();

  void deleteLog();

  void writeLog(long timestamp, String s);
}
