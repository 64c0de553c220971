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
}
