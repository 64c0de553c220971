/*
 * Adds movement for maintenance: going home, to a point, node or agent, or dropping such movement.
 * An attractor is turned into its position and then handled as a point.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;

public interface IMovableMaintenanceableController extends IMaintenanceableController {
  public void discardMovementToDowntimeLocation();
  public void moveToHomeForMaintenance();
  public void moveForMaintenance(Point p);
  public void moveForMaintenance(INode node);
  public void moveForMaintenance(Agent destination);
  public default void moveForMaintenance(Attractor attr) {
    moveForMaintenance(attr.getPosition(null));
  }
}
