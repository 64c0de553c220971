package com.miremex.engine;

/**
 * The neighborhood can be either Moore or Euclidean:
 * <ul>
 * <li>In the Moore neighborhood an agent connects to 8 others in its 3x3 surroundings.</li>
 * <li>In the Euclidean neighborhood an agent can connect to any other within the connection range.</li>
 * </ul>
 */
public enum NeighborhoodType {
    /**
     * Moore: a 3x3 block minus the agent's own cell gives 8 neighbors. Euclidean depends only on
     * range.
     */
    NEIGHBORHOOD_MOORE,
    NEIGHBORHOOD_EUCLIDEAN
}
