/*
 * A graphical element type that declares no members of its own and only combines its three
 * super-interfaces.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.NotEngineClass;
import com.miremex.util.IAMEWithoutId;

public interface OMLabel extends NotEngineClass, OMAbstractGraphicalElement, IAMEWithoutId
{
}
