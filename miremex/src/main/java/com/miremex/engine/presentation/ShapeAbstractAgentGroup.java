/*
 * Base for groups whose children are per-agent presentations kept in agentShapes, a
 * StableLinkedMap keyed by agent whose iteration order every traversal here follows. Every index-
 * or shape-based mutator inherited from ShapeGroup throws UnsupportedOperationException, and
 * createShapeList returns an empty list, so subclasses change membership only through agentShapes.
 * Hit testing, SVG updates, SVG state resets and SVG element lookup all walk agentShapes. The
 * nested component updates each child's SVG component inside a child context that carries the
 * group's transform, and switches to parallel streams above 100 children.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.InternalShape;
import com.miremex.engine.internal.StableLinkedMap;
import com.miremex.engine.internal.presentation.GroupSVGComponent;
import com.miremex.engine.internal.presentation.SVGContext;
import com.miremex.engine.internal.presentation.SVGContextUtils;
import com.miremex.engine.internal.presentation.SVGComponent;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

@MireMexInternalAPI
abstract class ShapeAbstractAgentGroup<S extends Shape>
    extends ShapeGroup
    implements InternalShape {
  private static final long serialVersionUID = -7823786006829427094L;

  /**
   * Package-private so that subclasses add and remove entries directly; all child traversals below
   * iterate its values.
   */
  final StableLinkedMap<Agent, S> agentShapes = new StableLinkedMap<>();

  public ShapeAbstractAgentGroup(Presentable presentable) {
    super(presentable);
  }

  @Override
  public int size() {
    return agentShapes.size();
  }

  public S get(Agent agent) {
    return agentShapes.get(agent);
  }

  @MireMexInternalAPI
  public Iterable<Agent> getAgents_xjal() {
    return agentShapes.keySet();
  }

  @MireMexInternalAPI
  public Iterator<Agent> getAgentsIterator_xjal() {
    return agentShapes.keyIterator();
  }

  @Deprecated
  @Override
  public void clear() {
    // Membership changes go through agentShapes only, so each inherited list operation is refused.
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public void initialize_xjal(Object... ctorArgs) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public Object get(int index) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public int indexOf(Object shape) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public void add(Shape shape) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public void add(int i) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public void add(ReplicatedShape<?> shape) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public void insert(int index, Shape shape) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public void insert(int index, int i) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public void insert(int index, ReplicatedShape<?> shape) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public boolean remove(Shape shape) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public boolean remove(int i) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public boolean remove(ReplicatedShape<?> shape) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  protected Shape cloneForGroup(ShapeGroup group) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public void add(Light3D shape) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public boolean remove(Light3D shape) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public void add(Camera3D camera) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @Override
  public boolean remove(Camera3D camera) {
    throw new UnsupportedOperationException();
  }

  @Override
  boolean containsInChildren(double x, double y) {
    // True as soon as any child contains the point, so an empty group never matches through its
    // children.
    for (Iterator<S> iterator = agentShapes.values().iterator(); iterator.hasNext();) {
      S shape = iterator.next();
      if (shape.contains(x, y)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isVisibleCurrently() {
    return isVisible();
  }

  @Deprecated
  void removeAt(int position) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  boolean removeAtIndex(int position) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean updateInspectSvg(List<SVGCommand> newSVG, ShapeDrawMode modeMask, boolean activeHint, boolean connect) {
    boolean result = false;
    // Children are updated only for draw modes that both the group and the caller allow.
    modeMask = getDrawMode().intersection(modeMask);

    Shape prev = null;
    for (Iterator<S> iterator = agentShapes.values().iterator(); iterator.hasNext();) {
      Shape shape = iterator.next();
      // result becomes true if any child returned an element.
      result |= shape.updateSVGProperties(newSVG, modeMask, activeHint, this, prev, connect) != null;

      // prev tracks the last child that has an SVG element, so children without one are never used
      // as predecessors.
      if (shape.getSVGId() != 0) {
        // save last non-empty shape SVG element
        prev = shape;
      }
    }
    return result;
  }

  @Override
  @MireMexInternalAPI
  public void resetSVGState(SVGElement parent, boolean recursively, Consumer<SVGCommand> sink) {
    // Children are reset before the group itself.
    agentShapes.forEachValue(shape -> shape.resetSVGState(parent, recursively, sink));
    super.resetSVGState(parent, recursively, sink);
  }

  @Override
  @MireMexInternalAPI
  public SVGElement findSVGElement(long svgId) {
    // The group's own element takes precedence; children are then searched in map order and the
    // first match is returned.
    SVGElement result = super.findSVGElement(svgId);
    if (result != null) {
      return result;
    }
    for (Iterator<S> iterator = agentShapes.values().iterator(); iterator.hasNext();) {
      Shape shape = iterator.next();
      result = shape.findSVGElement(svgId);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  @MireMexInternalAPI
  @Override
  protected List<Object> createShapeList(int size) {
    // Empty because the children live in agentShapes, not in the inherited shape list.
    return Collections.emptyList();
  }

  @Override
  @MireMexInternalAPI
  public SVGComponent getSVGComponent() {
    if (svgComponent == null) {
      svgComponent = new ShapeAbstractAgentGroupComponent(this);
    }
    return svgComponent;
  }

  private static class ShapeAbstractAgentGroupComponent extends GroupSVGComponent<ShapeAbstractAgentGroup<?>> {

    // group size above which the children are processed in parallel
    private static final int PARALLEL_THRESHOLD = 100;

    public ShapeAbstractAgentGroupComponent(ShapeAbstractAgentGroup<?> shape) {
      super(shape);
    }

    @Override
    protected boolean updateChildren(SVGContext parentPresentation) {
      boolean changed = false;
      // Children are updated in a child context that carries the group's position, scale and
      // rotation.
      SVGContext presentation = parentPresentation.createChild();
      SVGContextUtils.transform(presentation,
          shape.getX(), shape.getY(),
          shape.getScaleX(), shape.getScaleY(),
          shape.getRotation());
      // Up to 100 children are updated one by one; 101 or more take the parallel path.
      if (shape.agentShapes.size() <= PARALLEL_THRESHOLD){
        for (Iterator<? extends Shape> iterator = shape.agentShapes.values().iterator(); iterator.hasNext();) {
          Shape shape = iterator.next();
          changed |= shape.getSVGComponent().update(presentation, mode);
        }
      } else {
        // forEach returns only after every update has finished, so the second parallel pass reads
        // each component's changed state after its update.
        shape.agentShapes.values().parallel().forEach(s -> s.getSVGComponent().update(presentation, mode));
        changed = shape.agentShapes.values().parallel().anyMatch(s -> s.getSVGComponent().isChanged(mode));
      }
      return changed;
    }

    @Override
    public boolean shouldSendOverlay(boolean selfChanged, boolean childrenChanged) {
      // An overlay is sent only when both the group itself and its children changed.
      return selfChanged && childrenChanged;
    }

    @Override
    protected boolean is3D() {
      return false;
    }
  }
}
