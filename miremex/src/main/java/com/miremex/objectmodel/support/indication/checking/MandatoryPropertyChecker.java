/*
 * Requires one named property of an element to pass a value check. A failure yields one problem on
 * that property, normally an ERROR; for an Excel file's resource property the level is ERROR when
 * the file loads on startup and WARNING otherwise. Elements whose parent container is excluded
 * from build are skipped.
 */
package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;

public final class MandatoryPropertyChecker implements AMEChecker {

	private final String property;
	private final ValueChecker valueChecker;
	private final String error;
	
	public MandatoryPropertyChecker(String property, ValueChecker valueChecker, String error) {
		this.property = property;
		this.valueChecker = valueChecker;
		this.error = error;
	}

	@Override
	public PropertyProblem[] validate(OMAbstractModelElement subject, String propertyName) {
		// no validation if parent is excluded from build
		OMAbstractModelElement parent = subject.getParent();
		if (parent instanceof OMAbstractContainerElement && parent != null && ((OMAbstractContainerElement) parent).isExcludeFromBuild()) {
			return new PropertyProblem[0];
		}
		
		// Edits of any other property produce no problem; propertyName must not be null, since
		// equals is called on it.
		if (propertyName.equals(property)) {
			Object propValue = ModelUtilities.getPropertyValue(subject, propertyName);
			if (!valueChecker.isValid(propValue)) {
				return createProblem(subject);
			}
		}
		return new PropertyProblem[0];
	}

	private PropertyProblem[] createProblem(OMAbstractModelElement subject) {
		PropertyProblem problem = null;
		IndicatorTypeEnum type = null;
		// Example: an OMExcelFile without a resource and with load on startup off gets a WARNING
		// instead of an ERROR.
		if (subject instanceof OMExcelFile && "EXCEL_RESOURCE_PROP".equals(property)) {
			type = ((OMExcelFile)subject).isLoadOnStartup() ? IndicatorTypeEnum.ERROR : IndicatorTypeEnum.WARNING;
			problem = new PropertyProblem(subject, property, error, type);
		}
		else {
			problem = new PropertyProblem(subject, property, error);
		}
		return new PropertyProblem[] {problem};
	}

	@Override
	public PropertyProblem[] validate(OMAbstractModelElement subject) {
		// no validation if parent is excluded from build
		OMAbstractModelElement parent = subject.getParent();
		if (parent instanceof OMAbstractContainerElement && parent != null && ((OMAbstractContainerElement) parent).isExcludeFromBuild()) {
			return new PropertyProblem[0];
		}
		
		// Whole-element validation reuses the property path with the configured name, so the
		// configured property's value is checked.
		return validate(subject, property);
	}
}
