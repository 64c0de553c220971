/*
 * Exposes downtime and maintenance handling for a controller through a maintenance controller it
 * provides on request. The default start and stop methods ask for it with create set to true,
 * while the status query and trigger restart pass false and return false or do nothing when none
 * exists. Downtime blocks are read from the markup, and implementers supply the downtime
 * preparation, destination and usage-state hooks.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.markup.IDowntime;
import com.miremex.engine.markup.IMaintenanceableMarkup;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.StatisticManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public interface IMaintenanceableController extends MaintenanceableMarkupDescriptor_xjal.DowntimeStatistics {
  MaintenanceController_xjal getMaintenanceController(boolean create);
  default MaintenanceController_xjal getMaintenanceController() {
    return getMaintenanceController(true);
  }
  default void stopMaintenanceManually(Downtime d) {
    getMaintenanceController(true).stopTaskManually(d);
  }
  default void startMaintenanceManually(Downtime d) {
    getMaintenanceController(true).startDowntimeManually(d);
  }
  /**
   * Passing false avoids creating a maintenance controller just to answer a query; without one, no
   * downtime can be current, so the answer is false.
   */
  default boolean isMaintenanceActive(Downtime d) {
    MaintenanceController_xjal controller = getMaintenanceController(false);
    if (controller == null) return false;
    return controller.isCurrentDowntime(d);
  }
  
  default void restartMaintenanceTriggers(Downtime d) {
    MaintenanceController_xjal controller = getMaintenanceController(false);
    if (controller == null) return;
    controller.resetDowntimeTriggers(d, true);
  }
  /** Generates a breakdown for this controller. */
  public void startDowntime();
  /** Ends breakdown, returns controller to the operating state. */
  public void stopDowntime();
  public double getTimeInBusyState();
  /**
   * A null or zero-length downtime block array both give an empty list, so callers can iterate the
   * result without checking for null.
   */
  default Collection<IDowntime> getDowntimes() {
    return (getMarkup().getDowntimeBlocks() == null || getMarkup().getDowntimeBlocks().length == 0)
        ? Collections.EMPTY_LIST 
        : Arrays.asList(getMarkup().getDowntimeBlocks());
  }
  public IMaintenanceableMarkup getMarkup();
  public StatisticManager.UsageState getCurrentUsageState();
  
  /* Downtime processing */
  public boolean shouldBeProcessedNow(double timeToEndAutomaticPart, boolean endGoal);
  public boolean shouldBeProcessedNext(double timeToEndAutomaticPart);
  
  public void beginDT_prep(double timeToEndAutomaticPart);
  public void cancelDT_prep();
  public void registerDowntimeType(MHLMaintenanceTask task);
  public Point getDowntimeResourceDestination(Agent self);
}
