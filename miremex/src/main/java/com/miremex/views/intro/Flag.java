/*
 * Holds a mutable boolean: with sets it to a given value while a callback runs and to the opposite
 * value afterwards, and close clears it.
 */
package com.miremex.views.intro;

import java.util.function.Consumer;

public class Flag implements AutoCloseable {
  private boolean set;

  public Flag(boolean b) {
    set = b;
  }

  public boolean isSet() {
    return set;
  }

  public void with(boolean b, Consumer<Void> consumer) {
    set = b;
    try {
      consumer.accept(null);
    } finally {
      set = !b;
    }
  }
  
  public void close() {
    set = false;
  }
}
