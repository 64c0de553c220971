/*
 * Data object naming a variable by compound name, reporting whether it resolved and returning the
 * variable.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;

public interface OMVariableReference extends OMDataObject {

	String getCompoundName();


	boolean isResolved();

	OMVariable getVariable();

}
