/*
 * Describes a font by its name, integer size and integer style, with getters only, as an
 * IImmutable data object.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.util.IImmutable;

public interface OMFont extends 
		OMDataObject, 
		IImmutable {

    String getName();

    int getSize();

    int getStyle();

}
