/*
 * Model element for one entry of an options list, exposing an integer index.
 */
package com.miremex.objectmodel.elements.options;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMOption extends NotEngineClass, OMAbstractModelElement {

    public int getIndex();

}
