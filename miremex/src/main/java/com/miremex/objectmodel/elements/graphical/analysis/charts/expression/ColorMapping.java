package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A condition of a time color chart and the colour shown while it holds.
 */
public class ColorMapping extends AbstractModelElement implements OMColorMapping {

	@Property("Item Color")
	private Integer color;

	private DoubleCompareTypeEnum compareType;

	@Property("Expression")
	private ICodeValue expression;

	@Property("COLOR_MAPPING_TITLE")
	private String title;

	public ColorMapping() {
		super();
	}

	@Override
	public Integer getColor() {
		return color;
	}

	@Override
	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Item Color", old, color);
	}

	@Override
	public DoubleCompareTypeEnum getCompareType() {
		return compareType;
	}

	@Override
	public void setCompareType(DoubleCompareTypeEnum compareType) {
		DoubleCompareTypeEnum old = this.compareType;
		this.compareType = compareType;
		firePropertyChange("Compare Type", old, compareType);
	}

	@Override
	public ICodeValue getExpression() {
		return expression;
	}

	@Override
	public void setExpression(ICodeValue expression) {
		ICodeValue old = this.expression;
		this.expression = expression;
		firePropertyChange("Expression", old, expression);
	}

	/**
	 * @return the title the chart's legend shows for the mapping; without one given, the text of
	 *         its expression (empty when it has none)
	 */
	@Override
	public String getTitle() {
		if (title != null) {
			return title;
		}
		return expression == null ? "" : expression.getCode();
	}

	@Override
	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("COLOR_MAPPING_TITLE", old, title);
	}
}
