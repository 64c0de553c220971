package com.miremex.util.generic;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.javatuples.Pair;

/**
 * The library element controllers of the markup of an agent type (conveyors, stations, lifts
 * ...). Where markup is connected, the output generic parameter of the upstream element's
 * controller and the input generic parameter of the downstream element's controller stand for
 * the same agent type.
 */
class MarkupContext extends GenericContext {

  MarkupContext(OMActiveObjectClass container) {
    super(container);
  }

  @Override
  List<OMEmbeddedObject> getEmbeddedObjects() {
    List<OMEmbeddedObject> result = new ArrayList<>();
    for (ILibraryControlledElement element : controlledElements()) {
      result.add(element.getLibraryController());
    }
    return result;
  }

  @Override
  void register(Map<ParamNode, List<ParamNode>> dependencies,
                Map<Pair<OMEmbeddedObject, OMGenericParameter>, ParamNode> nodesByKey) {
    for (ILibraryControlledElement upstream : controlledElements()) {
      for (ILibraryControlledElement downstream : downstreamOf(upstream)) {
        link(dependencies,
             node(upstream, upstream.getOutputGenericParameterName(), nodesByKey),
             node(downstream, downstream.getInputGenericParameterName(), nodesByKey));
      }
    }
  }

  /**
   * @return the controlled elements of the container, at any depth, that have a controller
   */
  private List<ILibraryControlledElement> controlledElements() {
    List<ILibraryControlledElement> result = new ArrayList<>();
    ModelUtilities.visitChildrenDeep(container.getChildren(), element -> true, element -> {
      if (element instanceof ILibraryControlledElement controlled && controlled.getLibraryController() != null) {
        result.add(controlled);
      }
    });
    return result;
  }

  /**
   * The elements an element hands agents on to: the connections leaving it and, for an element
   * that is itself a connection (a conveyor), its target, each where it is library controlled.
   */
  private static List<ILibraryControlledElement> downstreamOf(ILibraryControlledElement element) {
    List<Object> candidates = new ArrayList<>();
    if (element instanceof IConnectable connectable) {
      for (IConnection connection : connectable.getOutgoingConnections()) {
        candidates.add(connection);
        candidates.add(connection.getTarget());
      }
    }
    if (element instanceof IConnection connection) {
      candidates.add(connection.getTarget());
    }
    List<ILibraryControlledElement> result = new ArrayList<>();
    for (Object candidate : candidates) {
      if (candidate != element && candidate instanceof ILibraryControlledElement controlled
          && controlled.getLibraryController() != null && !result.contains(controlled)) {
        result.add(controlled);
      }
    }
    return result;
  }

  /**
   * @return the node of the controller's generic parameter of that name, or null
   */
  private static ParamNode node(ILibraryControlledElement element, String parameterName,
                                Map<Pair<OMEmbeddedObject, OMGenericParameter>, ParamNode> nodesByKey) {
    if (parameterName == null) {
      return null;
    }
    OMLibraryElementController controller = element.getLibraryController();
    OMActiveObjectClass aoc = controller.getAocReference() == null ? null : controller.getAocReference().getElement();
    if (aoc == null) {
      return null;
    }
    for (OMGenericParameter parameter : aoc.getGenericParameters()) {
      if (parameterName.equals(ModelUtilities.getGenericTypeName(parameter))
          || parameterName.equals(((OMAbstractModelElement) parameter).getName())) {
        return nodesByKey.get(new Pair<>(controller, parameter));
      }
    }
    return null;
  }
}
