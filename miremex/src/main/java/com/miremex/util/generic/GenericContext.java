package com.miremex.util.generic;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;

import java.util.List;
import java.util.Map;

import org.javatuples.Pair;

/**
 * The part of one agent type that a {@link GenericParamHolder} analyses: which embedded objects
 * take part, and along which links the agent type of a generic parameter passes from one object
 * to another.
 */
public abstract class GenericContext {

  protected final OMActiveObjectClass container;

  protected GenericContext(OMActiveObjectClass container) {
    this.container = container;
  }

  /**
   * @return the embedded objects of the container that this chain analyses
   */
  abstract List<OMEmbeddedObject> getEmbeddedObjects();

  /**
   * Adds to each node's dependency list the nodes whose agent type it takes over.
   *
   * @param dependencies every node, with its (initially empty) dependency list
   * @param nodesByKey   the nodes by object and generic parameter (null for an object's own node)
   */
  abstract void register(Map<ParamNode, List<ParamNode>> dependencies,
                         Map<Pair<OMEmbeddedObject, OMGenericParameter>, ParamNode> nodesByKey);

  /**
   * Makes each of the two nodes depend on the other, so that an agent type known at either end
   * reaches the other. Missing nodes (no such object or parameter) are skipped.
   */
  static void link(Map<ParamNode, List<ParamNode>> dependencies, ParamNode first, ParamNode second) {
    if (first == null || second == null || first == second) {
      return;
    }
    dependencies.get(first).add(second);
    dependencies.get(second).add(first);
  }
}
