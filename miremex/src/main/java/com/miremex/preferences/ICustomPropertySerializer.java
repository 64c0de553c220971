/*
 * Contract for turning one named workspace custom property into XML text and back again.
 */
package com.miremex.preferences;

import com.miremex.objectmodel.elements.WorkspaceContext;

import org.jdom2.Element;

public interface ICustomPropertySerializer {

	String getCustomPropertyName();

	String serialize(Object customProperty);

	Object deserialize(WorkspaceContext context, Element customPropElement);

}
