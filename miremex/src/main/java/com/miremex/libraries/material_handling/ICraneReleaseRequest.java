/*
 * A crane request naming the agent to release, finished by calling complete.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;

public interface ICraneReleaseRequest extends ICraneRequest {
  Agent getAgent();

  void complete();
}
