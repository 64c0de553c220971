/*
 * Specializes the generic network manager for conveyors. Any IConnectableConveyorNode counts as a
 * node, any OMConveyor counts as a connection, and OMConveyorNetwork is the network type returned
 * for every root set. While a network is rebuilt, point nodes with at most one attached conveyor
 * are detached and deleted, and point nodes are moved to the end of each component. After the base
 * class finishes, the conveyor network is validated while the class's write mutex is held.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ChangeParentCommand;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.NetworkManager;
import com.miremex.objectmodel.support.ActiveObjectClassWorkSupport;
import com.miremex.objectmodel.support.indication.IndicatorManager;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ConveyorNetworkManager extends NetworkManager
{
  public ConveyorNetworkManager(ActiveObjectClassWorkSupport support)
  {
    super(support);
  }

  @Override
  protected boolean isConnectable(Object o)
  {
    return (o instanceof IConnectableConveyorNode);
  }

  @Override
  protected boolean isConnection(Object o)
  {
    return (o instanceof OMConveyor);
  }

  @Override
  protected boolean isNetworkElement(Object o)
  {
    return isConnectable(o) || isConnection(o);
  }

  @Override
  protected boolean isNetwork(Object o)
  {
    return (o instanceof OMConveyorNetwork);
  }

  @Override
  protected Class<? extends OMAbstractGraphicalElement> getNetworkClass(Set<OMAbstractModelElement> root)
  {
    return OMConveyorNetwork.class;
  }

  @Override
  protected void removeFakeNodes(CompoundCommand cc)
  {
    // Each point node inside a conveyor network with zero or one connection is a dangling end and
    // is removed. For example, 1 incoming + 0 outgoing = 1 is removed, while a node joining two
    // conveyors (1 + 1 = 2) stays.
    for (IConnectable connectableNode : (List<IConnectable>)(List)ObjModelUtils.findElementsInside(aoc, ConveyorPointNode.class, OMConveyorNetwork.class))
    {
      Collection incomingConnections = connectableNode.getIncomingConnections();
      Collection outgoingConnections = connectableNode.getOutgoingConnections();
      if (incomingConnections.size() + outgoingConnections.size() <= 1)
      {
        OMAbstractModelElement node = (OMAbstractModelElement)connectableNode;
        // change parent and remove
        ChangeParentCommand cpc = new ChangeParentCommand(node, getContainerForElement(node));
        cpc.execute();
        cc.addCommand(cpc);
        ICommand command = PropertyChangeCommandFactory.createDeleteCommand(node);
        command.execute();
        cc.addCommand(command);
      }
    }
  }

  @Override
  protected void rearrangeComponent(Collection<OMAbstractModelElement> component)
  {
    // place nodes at the end of collection
    List<OMAbstractModelElement> nodes = component.stream().filter(el -> el instanceof ConveyorPointNode).collect(Collectors.toList());
    nodes.forEach(component::remove);
    nodes.forEach(component::add);
  }

  @Override
  public void endExecution()
  {
    super.endExecution();
    // Validation reads the whole conveyor layout, so it runs under the same write mutex other
    // writers of the class take.
    synchronized (((ActiveObjectClass)aoc).getWriteMutex())
    {
      IndicatorManager.validateConveyorNetwork(aoc);
    }
  }
}
