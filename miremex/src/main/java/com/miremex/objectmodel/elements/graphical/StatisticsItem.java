/*
 * Holds one statistics item as three properties: a condition, an item expression and a type. Each
 * is annotated with @Property, and its setter fires a change event under that same string,
 * capturing the old value first.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * One item of a statistics element: what it counts over the agents of a population.
 */
public class StatisticsItem extends AbstractModelElement implements OMStatisticsItem {

	@Property("Condition")
	private String condition;

	@Property("Item Expression")
	private String expression;

	@Property("Type")
	private StatisticsTypeEnum type;

	public StatisticsItem() {
		super();
	}

	@Override
	public String getCondition() {
		return condition;
	}

	@Override
	public void setCondition(String condition) {
		String old = this.condition;
		this.condition = condition;
		firePropertyChange("Condition", old, condition);
	}

	@Override
	public String getExpression() {
		return expression;
	}

	@Override
	public void setExpression(String expression) {
		String old = this.expression;
		this.expression = expression;
		firePropertyChange("Item Expression", old, expression);
	}

	/**
	 * @return 3: the expression, the condition and the type
	 */
	@Override
	public int getFieldCount() {
		// The count is fixed at 3 to match the three @Property fields above. Adding or removing
		// such a field needs this number changed as well.
		return 3;
	}

	@Override
	public StatisticsTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(StatisticsTypeEnum type) {
		StatisticsTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}
}
