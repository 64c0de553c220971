/*
 * Implements Animator with a constructor and methods whose bodies are all empty, so creating,
 * initializing, updating, grouping or disposing it has no effect.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.libraries.modules.core.Animator;

public class KinematicGeometryAnimator implements Animator {

  public KinematicGeometryAnimator(MHLSettings settings, Agent owner) {
  }

  void initialize() {
  }

  public void update() {
  }

  public void setGroup(ShapeGroup group) {
  }

  void dispose() {
  }
}
