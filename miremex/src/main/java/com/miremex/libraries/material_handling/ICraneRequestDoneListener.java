/*
 * A callback notified when a crane request is done.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.Crane;

import java.io.Serializable;

public interface ICraneRequestDoneListener extends Serializable {
  void notifyRequestDone(ICraneRequest req);

  /**
   * The default always throws, so listeners involved in seize preemption must override it.
   */
  default void preemptSeize(Agent a, ICraneController controller, Crane ignored) {
    throw new RuntimeException("Internal error: something went wrong with crane seize preemption");
  }
}
