/*
 * A crane task that moves to a target at a safe height, in a mode, optionally timed.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;

public interface ICraneMovementTask extends ICraneTask {
  double getSafeHeight();

  Point getTarget();

  boolean isTimeMode();

  CraneUtils.CraneMode getCraneMode();

  double getMoveTime();
}
