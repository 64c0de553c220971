/*
 * Holds the text of a named expression. The text is stored through formatInputCode and read back
 * through formatOutputCode, and each change is fired as the "Item Expression" property.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A named Java expression of a model.
 */
public class Expression extends AbstractModelElement implements OMExpression {

	@Property("Item Expression")
	private String expression = "";

	public Expression() {
		super();
	}

	public Expression(String name) {
		super(name);
	}

	@Override
	public String getExpression() {
		return formatOutputCode(expression);
	}

	@Override
	public void setExpression(String expression) {
		String old = this.expression;
		// The event carries the stored, input-formatted text rather than the argument as given.
		this.expression = formatInputCode(expression);
		firePropertyChange("Item Expression", old, this.expression);
	}
}
