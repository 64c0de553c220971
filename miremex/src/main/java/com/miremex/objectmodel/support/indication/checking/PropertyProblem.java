/*
 * Immutable record of one validation finding: the element, the property it is shown on, the
 * message and the indicator level.
 */
package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;

public final class PropertyProblem {

	private final String property;
	private final String message;
	private final OMAbstractModelElement element;
	private final IndicatorTypeEnum type;

	public PropertyProblem(OMAbstractModelElement subject, String property, String message, IndicatorTypeEnum type) {
		this.property = property;
		this.message = message;
		this.element = subject;
		this.type =type;
	}
	
	/**
	 * Defaults the level to ERROR, as used by link-based problems and most mandatory-property
	 * problems.
	 */
	public PropertyProblem(OMAbstractModelElement subject, String property, String message) {
		this(subject, property, message, IndicatorTypeEnum.ERROR);
	}

	public String getProperty() {
		return property;
	}

	public String getMessage() {
		return message;
	}
	
	public OMAbstractModelElement getAME() {
		return element;
	}
	
	public IndicatorTypeEnum getType() {
		return type;
	}
}
