/*
 * A connectable element for an item inside an embedded object. It keeps two references: one to the
 * OMEmbeddedObject, and one to an item of type T, which must be both IConnectable and
 * IItemReferencable. It exposes incoming and outgoing connections as IConnection collections,
 * along with the item name and an isResolved check. It is marked NotEngineClass and is a model
 * element without an id.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.util.IAMEWithoutId;

import java.util.Collection;

public interface OMEmbeddedConnectableReference<T extends IConnectable & IItemReferencable> extends NotEngineClass, OMAbstractModelElement, IConnectable, IAMEWithoutId {

  public OMEmbeddedObject getEmbeddedObject();

  public OMItemReference<OMEmbeddedObject> getEmbeddedObjectReference();

  public void setEmbeddedObjectReference(OMItemReference<OMEmbeddedObject> embeddedObjectReference);

  @Override
  Collection<IConnection> getIncomingConnections();

  T getItem();

  String getItemName();

  OMItemReference<T> getItemReference();

  void setItemReference(OMItemReference<T> itemReference);

  @Override
  Collection<IConnection> getOutgoingConnections();

  boolean isResolved();


}
