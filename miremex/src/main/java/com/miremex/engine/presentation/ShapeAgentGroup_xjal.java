/*
 * Agent group in which newly added agents wait in a pending, insertion-ordered set and get a
 * GroupedAgentPresentation in agentShapes only during the next structural update. remove and clear
 * detach presentations from the group, and get(int) indexes only agents that already have a
 * presentation.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

@MireMexInternalAPI
public class ShapeAgentGroup_xjal
    extends ShapeAbstractAgentGroup<GroupedAgentPresentation> {
  private static final long serialVersionUID = -7823786006829427094L;

  private final Set<Agent> agents = new LinkedHashSet<>();

  public ShapeAgentGroup_xjal(Agent owner) {
    super(owner);
    setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
  }

  /**
   * Only queued here; no presentation exists until updateDynamicPropertiesStructural runs.
   */
  public void add(Agent shape) {
    agents.add(shape);
  }

  public boolean remove(Agent shape) {
    // An agent that is still pending is dropped from the queue without touching any presentation.
    if (agents.remove(shape)) {
      return true;
    }

    GroupedAgentPresentation presentation = agentShapes.remove(shape);
    if (presentation == null) {
      return false;
    }

    presentation.setGroup(null);
    presentation.deactivate();
    return true;
  }

  @Override
  public Agent get(int i) {
    // Walks the keys in map order; pending agents are not counted, so a negative index or one past
    // the presented agents throws.
    int idx = 0;
    Iterator<Agent> it = agentShapes.keyIterator();
    while (it.hasNext()) {
      Agent a = it.next();
      if (i == idx) {
        return a;
      }
      idx++;
    }
    throw new IndexOutOfBoundsException(i);
  }

  @Override
  public void clear() {
    // Presentations are copied out before the map is cleared so that they can still be detached
    // afterwards.
    ShapeEmbeddedObjectPresentation[] array = new ShapeEmbeddedObjectPresentation[agentShapes.size()];
    int idx = 0;
    for (Iterator<GroupedAgentPresentation> iterator = agentShapes.values().iterator(); iterator.hasNext();) {
      GroupedAgentPresentation shape = iterator.next();
      array[idx++] = shape;
    }

    agentShapes.clear();
    agents.clear();

    // Remove from group
    for (ShapeEmbeddedObjectPresentation presentation : array) {
      presentation.setGroup(null);
    }
  }

  @MireMexInternalAPI
  @Override
  public boolean updateDynamicPropertiesStructural(boolean visibleCurrentlyParent) {
    // If the base update returns false, pending agents stay queued for a later call.
    if (!super.updateDynamicPropertiesStructural(visibleCurrentlyParent)) {
      return false;
    }

    // Pending agents get presentations first, so newly added ones are updated in this same pass.
    agents.forEach(this::addPresentation);
    agents.clear();
    // Each presentation's update is handed to PresentationUpdater rather than run inline.
    agentShapes.forEachValue(presentation ->
        PresentationUpdater.getInstance().execute(
            () -> presentation.updateDynamicPropertiesStructural(visibleCurrentlyParent)
        )
    );
    return true;
  }

  private void addPresentation(Agent od) {
    // Built for this group's owner and the given agent, then stored under that agent and attached
    // to this group.
    GroupedAgentPresentation presentation = new GroupedAgentPresentation((Agent) getPresentable(), od);
    agentShapes.put(od, presentation);
    presentation.setGroup(this);
  }
}
