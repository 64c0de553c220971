package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;
import java.util.List;

/**
 * Provides basic information about road going on.
 * <p>
 * Only for internal use in MireMex.
 *
 */
@MireMexInternalAPI
public interface RoadBasicDataSource extends Serializable {

  /**
   * @return number of cars on the road.
   */
  int nCars();

  /**
   * @return list of all cars on the road.
   */
  List<Agent> getCars();
}
