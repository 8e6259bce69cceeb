/*
 * Sends HTTPS requests through HttpsURLConnection, and request and download report every outcome
 * as an HttpResponse instead of throwing. Both go through openConnection, which applies TlsCompat,
 * headers and timeouts, writes a body for POST and PUT, and connects. They then read the status
 * code and either buffer the body in memory or stream it to a file through copy. Failures come
 * back as code -1 carrying the exception, and each path closes its stream and disconnects in a
 * finally block.
 */
package app.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class HttpHelper {
  /**
   * Copies until read returns -1, 16 KB at a time; a read of 0 bytes writes nothing and loops
   * again. Neither stream is closed here, so the caller owns both.
   */
  public static void copy(@NonNull InputStream in, @NonNull OutputStream out) throws IOException {
    byte[] buffer = new byte[16 * 1024];
    int length;

    while ((length = in.read(buffer)) >= 0) {
      out.write(buffer, 0, length);
    }
  }


  /**
   * Creates or truncates the file before copying. The output stream is closed even when copying
   * fails, but a partial file remains, and the input stream is left to the caller.
   */
  public static void copyToFile(@NonNull InputStream in, @NonNull File file) throws IOException {
    OutputStream out = new FileOutputStream(file);

    try {
      copy(in, out);
    } finally {
      out.close();
    }
  }

  /**
   * Swallows close failures so cleanup in a finally block cannot replace the result or exception
   * already chosen.
   */
  private static void closeQuietly(@Nullable Closeable closeable) {
    if (closeable == null) {
      return;
    }

    try {
      closeable.close();
    } catch (IOException ignored) {
    }
  }

  /**
   * Streams a GET response body into destination. Only 2xx codes write the file; other codes
   * return that code with no body, and any exception, including a failed file write, returns code
   * -1 with the exception.
   */
  public static HttpResponse download(URL url, File destination, long timeout) {
    HttpsURLConnection con = null;
    InputStream content = null;

    try {
      con = openConnection("GET", url, Collections.<String, String>emptyMap(), null, timeout);

      int code = con.getResponseCode();

      // Example: a 304 or 404 returns here without touching destination.
      if ((code < 200) || (code >= 300)) {
        return new HttpResponse(code, null, null, null);
      }

      content = con.getInputStream();

      copyToFile(content, destination);

      return new HttpResponse(code, null, null, null);
    } catch (Exception e) {
      return new HttpResponse(-1, null, null, e);
    } finally {
      closeQuietly(content);

      if (con != null) {
        con.disconnect();
      }
    }
  }

  /**
   * Returns an already connected connection; the caller reads the response and must disconnect.
   * The connect timeout is fixed at 3000 ms, while timeout only sets the read timeout after a cast
   * to int.
   */
  private static HttpsURLConnection openConnection(String method,
                                                   URL url,
                                                   Map<String, String> headers,
                                                   String body,
                                                   long timeout) throws IOException {
    // Only POST and PUT send a body; for them body must be non-null, and it is encoded as UTF-8.
    boolean write = TextUtils.equals(method, "POST") || TextUtils.equals(method, "PUT");

    // A URL that does not yield an HttpsURLConnection throws ClassCastException here, which
    // request and download report as code -1.
    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

    TlsCompat.configure(connection);

    connection.setRequestMethod(method);

    for (Map.Entry<String, String> entry : headers.entrySet()) {
      connection.setRequestProperty(entry.getKey(), entry.getValue());
    }

    connection.setAllowUserInteraction(false);
    connection.setConnectTimeout(3000);
    connection.setReadTimeout((int) timeout);
    connection.setUseCaches(false);

    // The connection is disconnected before rethrowing, because the caller only receives it on
    // success and could not close it otherwise.
    try {
      if (write) {
        connection.setDoOutput(true);
        connection.connect();

        OutputStream out = connection.getOutputStream();

        try {
          out.write(body.getBytes("UTF-8"));
        } finally {
          out.close();
        }
      } else {
        connection.connect();
      }
    } catch (IOException | RuntimeException e) {
      connection.disconnect();
      throw e;
    }

    return connection;
  }

  private static byte[] readBytes(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      copy(in, out);
      return out.toByteArray();
    } finally {
      out.close();
    }
  }

  /**
   * Sends a request and buffers the whole response body in memory. Any exception yields code -1
   * with null body and headers.
   */
  public static HttpResponse request(String method,
                                     URL url,
                                     Map<String, String> headers,
                                     String body,
                                     long timeout) {
    HttpsURLConnection connection = null;
    InputStream content = null;

    try {
      connection = openConnection(method, url, headers, body, timeout);

      int code = connection.getResponseCode();

      // getInputStream throws for error codes, so the error stream is read instead; example: a 404
      // returns its error body rather than code -1. A null error stream gives an empty array.
      if (code >= 400) {
        content = connection.getErrorStream();
      } else {
        content = connection.getInputStream();
      }

      byte[] bytes = content != null ? readBytes(content) : new byte[0];

      return new HttpResponse(code, bytes, connection.getHeaderFields(), null);
    } catch (SSLHandshakeException e) {
      // Print the exception message and its cause
      System.out.println("SSLHandshakeException occurred: " + e.getMessage());
      // Handshake failures are logged with their cause and stack trace, then reported like any
      // other failure.
      Throwable cause = e.getCause();
      if (cause != null) {
        System.out.println("Cause: " + cause.getMessage());
      }

      // Print the stack trace for more details
      e.printStackTrace();

      return new HttpResponse(-1, null, null, e);
    } catch (Exception e) {
      // Print the exception type
      System.out.println("Exception type: " + e.getClass());
      return new HttpResponse(-1, null, null, e);
    } finally {
      closeQuietly(content);

      if (connection != null) {
        connection.disconnect();
      }

    }
  }
}
