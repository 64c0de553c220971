package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Crane;

/**
 * Request of an agent to seize a crane: the crane comes to the start point and carries the agent
 * to the end point. complete() tells the request's listener that the seize is done.
 */
public interface CraneSeizeRequest extends ICraneRequest {
  CraneUtils.Priority getPriority();

  void setPriority(CraneUtils.Priority priority);

  void complete();

  void setCrane(Crane crane);

  Point getStart();

  Point getEnd();

  Agent getRequestAgent();

  /** The seizing agent: the block-side name of getRequestAgent. */
  default Agent getAgent() {
    return getRequestAgent();
  }

  /** A request must name its agent and the point where the crane takes it. */
  default void validate() {
    java.util.Objects.requireNonNull(getRequestAgent(), "Internal error: seize request without an agent");
    java.util.Objects.requireNonNull(getStart(), "Internal error: seize request without a start point");
  }
}
