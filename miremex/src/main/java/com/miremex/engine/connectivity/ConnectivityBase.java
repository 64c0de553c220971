/*
 * Gives named connectivity elements a one-shot destroy lifecycle; destroy runs the onDestroy hook,
 * then checkNotDestroyed throws with text built from the name and describeState.
 */
package com.miremex.engine.connectivity;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

/**
 * The base class for connectivity elements.
 **/
@Deprecated
public abstract class ConnectivityBase implements Serializable {

  private static final long serialVersionUID = -8305985076036232734L;
  private final String name;
  private boolean destroyed = false;

  protected ConnectivityBase(final String name) {
    this.name = name;
  }

  /** Returns the name of the element. */
  public final String getName() {
    return name;
  }

  protected final String describe() {
    // A name "link" with state "open" gives "link : open".
    return name + " : " + describeState();
  }

  protected abstract String describeState();

  /**
   * Destroys the element. Further calls have no effect.
   */
  public final void destroy() {
    // The flag is set only after onDestroy returns, so if the hook throws, the element stays live
    // and a later destroy runs the hook again.
    if (!destroyed) {
      onDestroy();
      destroyed = true;
    }
  }

  protected void onDestroy() {}

  protected final void checkNotDestroyed() {
    if (destroyed) {
      throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.ELEMENT_DESTROYED, describe()));
    }
  }

  @Override
  public String toString() {
    return describe();
  }
}
