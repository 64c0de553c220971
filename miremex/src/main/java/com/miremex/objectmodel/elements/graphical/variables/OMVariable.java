/*
 * The base of this package's variables: a graphical element with custom modifier code that can be
 * connected. It exposes its incoming and outgoing connections as separate collections and carries
 * the NotEngineClass marker.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.Collection;

public interface OMVariable extends NotEngineClass, ICustomModifierCode, OMAbstractGraphicalElement, IConnectable {
   String getCustomModifierCode();

   void setCustomModifierCode(String customModifierCode);

   /**
    * Read-only here, with no setters, so connections are not added through this interface.
    */
   Collection<IConnection> getIncomingConnections();

   Collection<IConnection> getOutgoingConnections();
}
