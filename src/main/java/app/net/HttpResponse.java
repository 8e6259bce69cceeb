package app.net;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of an HttpHelper call: the status code (-1 when the request failed), the body and the
 * headers, or the exception that ended it.
 */
public class HttpResponse {
  public final int statusCode;
  public final byte[] body;
  /**
   * One value per header name, several values joined by ", ". The status line, which the
   * connection lists under a null name, is left out.
   */
  public final Map<String, String> headers;
  public final Exception exception;

  public HttpResponse(int statusCode, byte[] body, Map<String, List<String>> headerFields, Exception exception) {
    this.statusCode = statusCode;
    this.body = body;
    this.exception = exception;
    if (headerFields == null) {
      this.headers = null;
      return;
    }
    this.headers = new HashMap<>();
    for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
      if (entry.getKey() != null) {
        this.headers.put(entry.getKey(), String.join(", ", entry.getValue()));
      }
    }
  }
}
