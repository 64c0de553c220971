/*
 * Code value bound to an entity: it supplies code text and an empty check, exposes read-only
 * children, links to the entity's embedded graphical object and flags agent entities.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.graphical.OMEntityEmbeddedObject;
import com.miremex.util.IAMEWithoutId;

import java.util.Collection;

public interface OMEntityCodeValue extends NotEngineClass, IAMECodeValue, ICodeNotUnitValue, IReadContainer, OMAbstractModelElement, IAMEWithoutId
{
	public boolean isAgentEntity();
    @Override
    public Collection<? extends OMAbstractModelElement> getChildren();

	// IAMECodeValue implementation
	@Override
	public String getCode();
	// ICodeValue implementation
	@Override
	public boolean isEmpty();

	public OMEntityEmbeddedObject getEntityEmbeddedObject();
}
