/*
 * A movement controller for free space that adds an update call.
 */
package com.miremex.libraries.material_handling;

public interface IFreeSpaceMovementController extends MovementController {
  void update();
}
