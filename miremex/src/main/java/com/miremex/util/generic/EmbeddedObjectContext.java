package com.miremex.util.generic;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.references.OMItemReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.javatuples.Pair;

/**
 * The embedded objects of an agent type (library element controllers aside) and the connectors
 * between their ports. A generic parameter passes its agent type through the ports listed as its
 * typeOut references: two connected ports join the parameters they belong to.
 */
class EmbeddedObjectContext extends GenericContext {

  EmbeddedObjectContext(OMActiveObjectClass container) {
    super(container);
  }

  @Override
  List<OMEmbeddedObject> getEmbeddedObjects() {
    List<OMEmbeddedObject> result = new ArrayList<>();
    for (OMEmbeddedObject object : container.<OMEmbeddedObject>getEmbeddedObjects()) {
      if (!(object instanceof OMLibraryElementController)) {
        result.add(object);
      }
    }
    return result;
  }

  @Override
  void register(Map<ParamNode, List<ParamNode>> dependencies,
                Map<Pair<OMEmbeddedObject, OMGenericParameter>, ParamNode> nodesByKey) {
    for (OMConnector connector : container.getConnectors()) {
      if (connector.isExcludeFromBuild()) {
        continue;
      }
      for (ParamNode source : nodesAt(connector.getSource(), nodesByKey)) {
        for (ParamNode target : nodesAt(connector.getTarget(), nodesByKey)) {
          link(dependencies, source, target);
        }
      }
    }
  }

  /**
   * @return the nodes of the generic parameters that pass their type through the port of an
   *         embedded object that the connector end refers to
   */
  private static List<ParamNode> nodesAt(IConnectable end,
                                         Map<Pair<OMEmbeddedObject, OMGenericParameter>, ParamNode> nodesByKey) {
    List<ParamNode> result = new ArrayList<>();
    if (!(end instanceof OMEmbeddedConnectableReference<?> reference) || !reference.isResolved()
        || !(reference.getItem() instanceof OMPort port)) {
      return result;
    }
    OMEmbeddedObject object = reference.getEmbeddedObject();
    OMActiveObjectClass aoc = object == null || object.getAocReference() == null ? null : object.getAocReference().getElement();
    if (aoc == null) {
      return result;
    }
    for (OMGenericParameter parameter : aoc.getGenericParameters()) {
      for (OMItemReference<OMPort> typeOut : parameter.getTypeOutReferences()) {
        if (typeOut != null && typeOut.getElement() == port) {
          ParamNode node = nodesByKey.get(new Pair<>(object, parameter));
          if (node != null) {
            result.add(node);
          }
        }
      }
    }
    return result;
  }
}
