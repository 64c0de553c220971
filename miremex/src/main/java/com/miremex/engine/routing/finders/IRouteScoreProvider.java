package com.miremex.engine.routing.finders;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.routing.RouteData;

/**
 * Interface for route score providers.
 */
public interface IRouteScoreProvider
{
  /**
   * Get route score (i.e. route greatness).
   * Implementation can use route/paths distance, or use some other values.
   * Default implementation returns route distance.
   *
   * @param data        route description
   * @param lengthUnits length units
   * @return route score (less is better)
   */
  default double score(RouteData data, LengthUnits lengthUnits)
  {
    // Lower is better, so a plain distance makes the shortest route win. The value is in the given
    // units, so only scores computed with the same units can be compared.
    return data.distance(lengthUnits);
  }
}
