package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.SpeedUnits;

import java.io.Serializable;
import java.util.List;

/**
 * Provides basic information about road going on.
 * <p>
 * Only for internal use in MireMex.
 *
 */
public interface RoadDataSource extends Serializable {

  /**
   * @return number of cars on the road.
   */
  int nCars(final boolean backward);

  /**
   * Returns number of cars on a lane.
   *
   * @return number of cars on the lane.
   */
  int nCars(final boolean backward, int laneIndex);

  /**
   * Returns queue size for the given lanes.
   */
  @MireMexInternalAPI
  default int queueSize(boolean backward, int startLane, int endLane, double minSpeed) {
      // Implementations must override this for Road.queueSize to work whenever this source is set.
      throw new UnsupportedOperationException("queueSize");
  }

  /**
   * Returns average speed of cars, expressed in the given units.
   */
  public double averageSpeed(boolean backward, double position, SpeedUnits units);

  /**
   * @return list of all cars on the road.
   */
  List<Agent> getCars(final boolean backward);
}
