/*
 * Holds one string, initially empty, in an AtomicReference, so a value set on one thread is
 * visible to readers on another.
 */
package app.mediation;

import java.util.concurrent.atomic.AtomicReference;

public class StringHolder {
  private AtomicReference<String> value;

  protected StringHolder() {
    this.value = new AtomicReference<>("");
  }

  public void setValue(String value) {
    this.value.set(value);
  }

  protected String getValue() {
    return this.value.get();
  }

}
