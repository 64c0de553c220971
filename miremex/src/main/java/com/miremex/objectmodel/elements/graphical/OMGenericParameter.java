/*
 * Declares a generic parameter model element: it has a label and a code value, and other elements
 * can reference it as an item. It links to one incoming type reference, whose target type is left
 * open by the wildcard, and to a list of outgoing references that may only point to ports.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.OMItemReference;

import java.util.List;

public interface OMGenericParameter extends NotEngineClass, OMAbstractModelElement, IItemReferencable
{
	public String getLabel();

	public void setLabel(String label);

	public IStringCodeValue getValue();

	public void setValue(IStringCodeValue val);

	public boolean isAgentGenericType();

	public OMItemReference<?> getTypeInReference();

	public void setTypeInReference(OMItemReference<?> typeInReference);

	public List<OMItemReference<OMPort>> getTypeOutReferences();

	public void setTypeOutReferences(List<OMItemReference<OMPort>> typeOutReferences);

	/**
	 * Redeclared from a super-interface, so every implementation must return its parent as an
	 * IClassReferencable.
	 */
	@Override
	public IClassReferencable getClassReferencableParent();

}
