package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

/**
 * <b>MireMex Engine API</b>
 * <p>
 * Event listener for notifications that the state
 * of ISignalable has changed.
 */
@MireMexInternalAPI
public interface SignalChangeListener {

  /**
   * Triggers when the state of ISignalable has changed.
   *
   * @param signal the signal on which the state has changed
   */
  @MireMexInternalAPI
  void onSignalChanged(ISignalable signal);

}
