/*
 * Describes a connection endpoint on a class that can both receive and send messages. Incoming and
 * outgoing connections come from IConnectable, and each side also has its own message type string
 * and action string. Ports can be marked custom and can carry constructor code.
 * getClassReferencableParent exposes the owning class-referencable element.
 */
package com.miremex.objectmodel.elements.graphical.ports;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;

import java.util.Collection;

/** Interface providing access to the properties of OMPort objects */
public interface OMPort extends IEngineClassPresenter, OMAbstractGraphicalElement, IConnectable, IItemReferencable {
  
  @Override
  IClassReferencable getClassReferencableParent();
  
  String getConstructorCode();
  
  void setConstructorCode(String constructorCode);
  
  boolean isCustomPort();
  
  void setCustomPort(boolean customPort);
  
  @Override
  Collection<IConnection> getIncomingConnections();
  
  /**
   * The incoming side's message type is a plain String kept apart from the connection collection,
   * so nothing in this interface checks it against the connections.
   */
  String getIncomingMessageType();
  
  void setIncomingMessageType(String incomingMessageType);
  
  String getOnReceiveAction();
  
  void setOnReceiveAction(String onReceiveAction);
  
  String getOnSendAction();
  
  void setOnSendAction(String onSendAction);
  
  @Override
  Collection<IConnection> getOutgoingConnections();
  
  String getOutgoingMessageType();
  
  void setOutgoingMessageType(String outgoingMessageType);
  
}
