/*
 * Updates the AreaNodeState entries held by settings as agents follow navigation-mesh routes. For
 * each plain movement, getNodesToEnter picks the areas on its portal's constraint that apply to
 * the agent, sit at the target vertex and do not contain the agent yet. enter occupies restricted
 * areas along a new route and stores an AgentAreaState. exit releases the areas left on the
 * agent's free-space command and in that stored state, while releaseMovement and release reserve
 * or release areas for a single step. agentStates is a map keyed by agent, so it holds one state
 * per agent.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.modules.core.FilteredIterator;
import com.miremex.libraries.modules.core.MappedIterator;
import com.miremex.libraries.modules.level_system.Constraint;
import com.miremex.libraries.modules.navigation_mesh.INavMeshPortal;
import com.miremex.libraries.modules.navigation_mesh.NavMeshPlainMovement;
import com.miremex.libraries.modules.navigation_mesh.NavMeshVertex;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Tracks how agents moving along free space routes reserve, occupy and release {@link AreaNode areas}.
 */
public class FreeSpaceAreaManager implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * State recorded at enter. nodes holds the areas entered along previousRoute and not along
   * route, because restrictedNodesDiff is called with the two routes in that order, and exit
   * releases them.
   */
  private static class AgentAreaState implements Serializable {
    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization private final transient Agent agent;
    @MireMexCustomSerialization private final transient RouteData route;
    @MireMexCustomSerialization private final transient RouteData previousRoute;
    @MireMexCustomSerialization private final transient Collection<AreaNode<?>> nodes;

    AgentAreaState(Agent agent, RouteData route, RouteData previousRoute) {
      this.agent = agent;
      this.route = route;
      this.previousRoute = previousRoute;
      this.nodes = restrictedNodesDiff(agent, previousRoute, route);
    }
  }

  private MHLSettings settings;
  /**
   * One state per agent, added by enter and removed by exit.
   */
  @MireMexCustomSerialization private final transient Map<Agent, AgentAreaState> agentStates = new HashMap<>();

  FreeSpaceAreaManager(MHLSettings settings) {
    this.settings = settings;
  }

  /**
   * Calling exit first releases whatever the agent held before. The agent then occupies each
   * restricted area it may use along the new route from its first movement, and vacates the stored
   * nodes.
   */
  void enter(final Agent agent, final Route route) {
    exit(agent);

    AgentAreaState state = new AgentAreaState(agent, route.getData(), route.getPreviousRouteData());

    agentStates.put(agent, state);

    applyFromIndex(agent, state.route, 0);

    if (null != state.nodes) {
      state.nodes.forEach(node -> vacate(agent, node));
    }
  }

  /**
   * Reserves the agent in each area that this one movement enters; release is passed as false.
   */
  void releaseMovement(final Agent agent, final NavMeshPlainMovement movement) {
    getNodesToEnter(movement, agent).forEach(node -> applyNode(agent, node, false));
  }

  /**
   * Removes the agent's state, then works in order: it releases the remaining movements of the
   * free-space command from the command's index, finishes the removal info, and releases the
   * stored nodes. Without a FREE_SPACE_SEND_TO command, nothing is released.
   */
  void exit(Agent agent) {
    AgentAreaState state = agentStates.remove(agent);
    FreeSpaceCommand freeSpaceCommand =
        (FreeSpaceCommand) AgentCommands.of(agent).getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);

    if (null == freeSpaceCommand) {
      return;
    }

    applyMovements(movementIterator(freeSpaceCommand), agent, true);

    AgentRemovalInfo.of(agent).finish();

    // release the nodes stored in the agent's state
    if (null != state) {
      state.nodes.forEach(node -> applyNode(agent, node, true));
    }
  }

  /**
   * An index at or past the end yields no movements. Only areas that are access restricted and
   * that allow the agent are occupied.
   */
  private void applyFromIndex(Agent agent, RouteData route, int index) {

    Iterator<NavMeshPlainMovement> it = Collections.emptyIterator();

    if (index < route.getMovements().size()) {
      it = filterPlainMovements(route.getMovements().listIterator(index));
    }

    while (it.hasNext()) {
      getNodesToEnter(it.next(), agent).stream()
          .filter(
              node -> {
                if (!node.isAccessRestricted()) {
                  return false;
                }

                if (!MarkupUtils.isAgentAllowedInArea(node, agent)) {
                  return false;
                }

                return true;
              })
          .forEach(node -> occupy(agent, node));
    }
  }

  private void occupy(final Agent agent, final AreaNode<?> node) {
    settings.getAreaState(node).addAgent(agent);
  }

  private void vacate(final Agent agent, final AreaNode<?> node) {
    settings.getAreaState(node).removeAgent(agent);
  }

  private void applyMovements(
      final Iterator<NavMeshPlainMovement> it, final Agent agent, final boolean release) {
    while (it.hasNext()) {
      getNodesToEnter(it.next(), agent).forEach(node -> applyNode(agent, node, release));
    }
  }

  /**
   * Areas with no state in settings are skipped; release chooses releaseAgent over reserveAgent.
   */
  private void applyNode(final Agent agent, final AreaNode<?> node, final boolean release) {
    final AreaNodeState state = settings.getAreaState(node);

    if (null == state) {
      return;
    }

    if (release) {
      state.releaseAgent(agent);
    } else {
      state.reserveAgent(agent);
    }
  }

  /**
   * Nodes entered along the movements of {@code route} that are not entered along the movements
   * of {@code previousRoute}, in the order of {@code route}.
   */
  private static Collection<AreaNode<?>> restrictedNodesDiff(
      final Agent agent, final RouteData route, final RouteData previousRoute) {
    // The LinkedHashSet drops duplicates and keeps first-entry order; for example, route entering
    // A, B, A, C and previousRoute entering B give A, C.
    final LinkedHashSet<AreaNode<?>> nodes = new LinkedHashSet<>();

    route
        .getMovements()
        .stream()
        .filter(m -> m instanceof NavMeshPlainMovement)
        .flatMap(m -> getNodesToEnter((NavMeshPlainMovement) m, agent).stream())
        .forEach(node -> nodes.add(node));

    // remove all nodes that are also entered along previousRoute
    previousRoute
        .getMovements()
        .stream()
        .filter(m -> m instanceof NavMeshPlainMovement)
        .flatMap(m -> getNodesToEnter((NavMeshPlainMovement) m, agent).stream())
        .forEach(node -> nodes.remove(node));

    return nodes;
  }

  /*
  Checks whether the area is attached to the vertex
   */
  static boolean isAreaAtVertex(AreaNode<?> area, NavMeshVertex vertex) {
    // A vertex that is not an area vertex has no attached areas, so the answer is false.
    boolean ret = false;

    if (vertex.isAreaVertex()) {
      ret = vertex.getAreas().contains(area);
    }

    return ret;
  }

  /**
   * @return Collection of {@link AreaNode areas} attached to the portal of a given {@link
   *     NavMeshPlainMovement movement} that apply to the agent, are at the {@link
   *     NavMeshPlainMovement#getTargetVertex() target} vertex and don't contain the agent yet.
   */
  static Collection<AreaNode> getNodesToEnter(
      final NavMeshPlainMovement plainMovement, final Agent agent) {

    // A missing portal, constraint or area list gives an immutable empty list; otherwise a new
    // list is built in the constraint's order.
    Collection<AreaNode> ret = Collections.emptyList();

    final INavMeshPortal portal = plainMovement.getPortal();
    if (portal == null) {
      return ret;
    }

    final Constraint c = portal.getConstraint();
    if (c == null) {
      return ret;
    }

    final Collection<AreaNode> areas = c.findUserObjects(AreaNode.class);

    if (areas.isEmpty()) {
      return ret;
    }

    ret = new LinkedList<>();
    for (AreaNode area : areas) {
      NavMeshVertex target = plainMovement.getTargetVertex();

      // Areas not applied to the agent are skipped before the vertex check.
      if (!area.isApplied(agent)) {
        continue;
      }

      if (isAreaAtVertex(area, target) && !area.contains(agent)) {
        ret.add(area);
      }
    }

    return ret;
  }

  /**
   * Mirrors getNodesToEnter at the source vertex: it keeps areas that apply to the agent, are
   * attached there and already contain it.
   */
  static Collection<AreaNode> getNodesToLeave(
      final NavMeshPlainMovement plainMovement, final Agent agent) {

    Collection<AreaNode> ret = Collections.emptyList();

    final INavMeshPortal portal = plainMovement.getPortal();
    if (portal == null) {
      return ret;
    }

    final Constraint c = portal.getConstraint();
    if (c == null) {
      return ret;
    }

    final Collection<AreaNode> areas = c.findUserObjects(AreaNode.class);

    if (areas.isEmpty()) {
      return ret;
    }

    ret = new LinkedList<>();
    for (AreaNode area : areas) {
      NavMeshVertex source = plainMovement.getSourceVertex();

      if (!area.isApplied(agent)) {
        continue;
      }

      if (isAreaAtVertex(area, source) && area.contains(agent)) {
        ret.add(area);
      }
    }

    return ret;
  }

  /**
   * Plain movements of the command from its current index onward; an index at or past the end
   * gives an empty iterator.
   */
  static Iterator<NavMeshPlainMovement> movementIterator(final FreeSpaceCommand command) {
    int index = command.getIndex();
    List<IMovement> movements = command.getMovements();

    if (index >= movements.size()) {
      return Collections.emptyIterator();
    }

    return filterPlainMovements(movements.listIterator(index));
  }

  /**
   * Skips movements of any other type and casts the rest to NavMeshPlainMovement.
   */
  static Iterator<NavMeshPlainMovement> filterPlainMovements(final Iterator<IMovement> it) {
    FilteredIterator<IMovement> t = new FilteredIterator<>(it, i -> i instanceof NavMeshPlainMovement);
    return new MappedIterator<>(t, i -> (NavMeshPlainMovement) i);
  }

  /**
   * Releases the areas reserved for the agent of the free-space state; nothing for a null state.
   */
  void release(FreeSpaceAgentState state) {
    if (state != null) {
      // The planned nodes are copied first, so changes to that collection during release do not
      // disturb the loop.
      new java.util.ArrayList<>(AgentRemovalInfo.of(state.agent).getPlannedNodes()).forEach(node -> applyNode(state.agent, node, true));
    }
  }
}
