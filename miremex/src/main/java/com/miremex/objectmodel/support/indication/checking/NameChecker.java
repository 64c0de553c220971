/*
 * Validates the element's name through ElementNameValidation regardless of which property changed,
 * reporting at most one problem on the Name property.
 */
package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;

import org.eclipse.core.runtime.IStatus;

public class NameChecker implements AMEChecker{

	@Override
	public PropertyProblem[] validate(OMAbstractModelElement subject, String propertyName) {
		return validate(subject);
	}

	@Override
	public PropertyProblem[] validate(OMAbstractModelElement subject) {
		IContainer parent = null;  
		// The parent is passed only when it is an IContainer; otherwise null is passed.
		if (subject.getParent() instanceof IContainer)
		{
			parent = (IContainer) subject.getParent();
		}
		IStatus status = ElementNameValidation.elementNameValidation(subject.getName(), subject, parent, false);
		
		if (status == null || status.isOK())
			return new PropertyProblem[0];
		
		// An ERROR status maps to ERROR; every other non-OK severity is shown as a WARNING.
		PropertyProblem problem = new PropertyProblem(subject, "Name", status.getMessage(), status.getSeverity() == IStatus.ERROR ? IndicatorTypeEnum.ERROR : IndicatorTypeEnum.WARNING);
		return new PropertyProblem[] {problem};
	}
}
