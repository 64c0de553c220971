/*
 * Combines container reading, output, graphical, data-updating and item-referencing roles into one
 * analysis element contract. The auto-update, logging and update-time members it redeclares match
 * IDataUpdatingElement exactly, so one implementation serves both interfaces.
 */
package com.miremex.objectmodel.elements.graphical.analysis;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;

import java.util.Collection;

public interface OMAbstractAnalysisElement extends IReadContainer, IOutput, OMAbstractGraphicalElement, IDataUpdatingElement, IItemReferencable {
	public boolean isAutoUpdate();
	
	public void setAutoUpdate(boolean b);
		
	/**
	 * The wildcard return type lets callers read children but not add any through this interface.
	 */
	public Collection<? extends OMAbstractModelElement> getChildren();
	
	public IClassReferencable getClassReferencableParent();
	
	public boolean isLogging();
	
	public void setLogging(boolean b);

	public OMRecurringEventProperties getUpdateTimeProperties();
}
