package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.libraries.modules.navigation_mesh.NavMeshEdge;
import com.miremex.libraries.modules.navigation_mesh.NavMeshVertex;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A-Star Route provider for automated guided vehicle which considers areas with access restriction when building routes.
 *
 */
public class FreeSpaceTransporterAStarProviderConsideringAreas extends AStarRouteProvider {

  /**
   * Added to the edge score rather than excluding the edge, so a route through a closed area is
   * still found when no other exists. Example: base score 5 becomes 10,005.
   */
  protected static final double RESTRICTED_AREA_PENALTY = 10_000;

  /**
   * Access answers per area, filled lazily and kept for the life of this provider, so later
   * changes to an area's access are not seen.
   */
  @MireMexCustomSerialization
  private transient Map<AreaNode<?>, Boolean> areaAccessCache = null;

  /**
   * Constructor, creates new instance of {@link FreeSpaceTransporterAStarProviderConsideringAreas} for path from start to end.
   * @param agent     agent to find path for
   * @param start     start location
   * @param end       destination location
   */
  public FreeSpaceTransporterAStarProviderConsideringAreas(Agent agent, IRouteLocation start, IRouteLocation end) {
    super(agent, start, end);
  }

  /**
   * Score of the edge plus a penalty when it leads into an area that blocks the agent.
   */
  @Override
  public double getEdgeScore(Object current, Object previous, Object next) {
    // Callers must pass a NavMeshEdge as current, otherwise the cast throws ClassCastException.
    NavMeshEdge edge = (NavMeshEdge)current;
    double penalty = 0;
    penalty += super.getEdgeScore(current, previous, next);
    if (!isEdgeTraversable(edge)) {
      penalty += RESTRICTED_AREA_PENALTY;
    }
    return penalty;
  }

  /**
   * Checks if the edge can be traversed by the agent handled by this costFunction
   * @param edge for traversability check
   * @return true if traversable, false otherwise
   */
  private boolean isEdgeTraversable(NavMeshEdge edge) {
    boolean isTraversable = true;
    NavMeshVertex targetVertex = edge.getTarget();
    // Only the target vertex's areas are tested, so leaving an area is never penalized.
    if (targetVertex.isAreaVertex()) {
      List<AreaNode<?>> targetAreas = targetVertex.getAreas();
      List<AreaNode<?>> sourceAreas = edge.getSource().getAreas();
      Iterator<AreaNode<?>> targetAreaIterator = targetAreas.iterator();
      // Stops at the first blocking area; one is enough to make the edge non-traversable.
      while (targetAreaIterator.hasNext() && isTraversable) {
        AreaNode<?> targetArea = targetAreaIterator.next();

        // An area that already contains the agent never blocks it, so an agent inside a closed
        // area can still route out.
        if (!targetArea.contains(getAgent()) && isAreaBlocked(targetArea, getAgent())) {
          isTraversable = false;
        }
      }
    }

    return isTraversable;
  }

  /**
   * Checks if area is blocking the agent's path.
   * @param areaNode area to be checked.
   * @param agent checked agent.
   * @return true if area is closed for the agent.
   */
  private boolean isAreaBlocked(AreaNode<?> areaNode, Agent agent) {
    boolean isBlocked = false;

    // Areas without access restriction skip the cache entirely.
    if (!areaNode.isAccessRestricted()) {
      return isBlocked;
    }

    // The cached value is true when the agent may enter, hence the negation.
    isBlocked = !isAreaBlockedCached(areaNode);

    return isBlocked;
  }

  /**
   * Checks and caches result if agent known.
   * @param boundary to whom this agent wants to enter or exit.
   * @return true if boundary has no restrictions for this agent.
   */
  private boolean isAreaBlockedCached(final AreaNode<?> boundary) {

    // Created on first use; the field is transient, so it can also be null again after
    // deserialization.
    if (areaAccessCache == null) {
      areaAccessCache = new LinkedHashMap<>();
    }

    // The key is the area alone; the agent is fixed for this provider.
    return areaAccessCache.computeIfAbsent(boundary, k -> isAllowedForAgent(k, getAgent())  /* cache access for current agent */);
  }

  /**
   * Returns false only when the area applies to the agent, is restricted, is avoided when closed,
   * uses one of the three listed restriction types and refuses entry.
   */
  private boolean isAllowedForAgent(AreaNode boundary, Agent agent) {

    if(!boundary.isApplied(agent)) {
      return true; //boundary does not restrict access for this agent
    }
    if(!boundary.isAccessRestricted()) {
      return true; //access is not restricted
    }

    if(!boundary.isAvoidedIfClosed()) {
      return true; //access is restricted but the path can still go through this boundary even if it's closed
    }

    if(boundary.getAccessRestrictionType() != AgentConstants.AREA_ACCESS_RESTRICTION_BY_SCHEDULE &&
       boundary.getAccessRestrictionType() != AgentConstants.AREA_ACCESS_RESTRICTION_MANUAL      &&
       boundary.getAccessRestrictionType() != AgentConstants.AREA_ACCESS_RESTRICTION_BY_CONDITION) {
      return true; //access is restricted, but there are no conditions that can give permission
    }

    return boundary.isAllowedToEnter(agent); //delegate the decision to the area
  }

}
