/*
 * Callback with two outcomes: a no-argument success and a failure that carries a message string.
 */
package app.callbacks;

public interface Callback2 {
  void onSuccess();

  void onFailure(String msg);
}
