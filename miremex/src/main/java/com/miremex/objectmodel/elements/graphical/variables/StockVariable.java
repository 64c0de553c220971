/*
 * Holds the editable settings of a system dynamics stock: its equation style, expression, initial
 * value and box size, each reported on change through firePropertyChange under the name in its
 * @Property annotation. The general fields continue the @TopAdjacent chain from the property named
 * "Use Units", in the order Equation Style, Expression, Initial Value. Height and Width follow "y"
 * in the position and size section.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A stock of system dynamics: its value accumulates its inflows less its outflows from its initial
 * value.
 */
public class StockVariable extends DynamicVariable implements OMStockVariable {

	/**
	 * A new stock starts with the custom equation style and an empty expression.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Use Units")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.EQUATION_STYLE)
	@Property("Equation Style")
	private EquationStyleEnum equationStyle = EquationStyleEnum.custom;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Equation Style")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.EXPRESSION)
	@Property("Expression")
	private String expression = "";

	/**
	 * The default box is 50 wide and 30 high. Height is placed below "y" and Width below Height,
	 * although width is declared last.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("y")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height = 30;

	/**
	 * Here the initial value is a plain String that starts empty, unlike the ICodeValue initial
	 * value of PlainVariable, so its setter takes text.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Expression")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.INITIAL_VALUE)
	@Property("Initial Value")
	private String initialValue = "";

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Height")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width = 50;

	public StockVariable() {
		super();
	}

	@Override
	public EquationStyleEnum getEquationStyle() {
		return equationStyle;
	}

	@Override
	public void setEquationStyle(EquationStyleEnum equationStyle) {
		EquationStyleEnum old = this.equationStyle;
		this.equationStyle = equationStyle;
		firePropertyChange("Equation Style", old, equationStyle);
	}

	@Override
	public String getExpression() {
		return expression;
	}

	@Override
	public void setExpression(String expression) {
		String old = this.expression;
		this.expression = expression;
		firePropertyChange("Expression", old, expression);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		// The event fires even when the height is unchanged, and no check rejects zero or negative
		// sizes; the same holds for setWidth.
		firePropertyChange("Height", old, height);
	}

	@Override
	public String getInitialValue() {
		return initialValue;
	}

	@Override
	public void setInitialValue(String initialValue) {
		String old = this.initialValue;
		this.initialValue = initialValue;
		firePropertyChange("Initial Value", old, initialValue);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}
}
