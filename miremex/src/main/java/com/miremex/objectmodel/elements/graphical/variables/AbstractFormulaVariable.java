/*
 * Adds formula text, value text and Constant and External flags to a dynamic variable. Each setter
 * stores its argument unchanged and fires a property-change event named after the field's
 * @Property string.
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
 * A system dynamics variable given by a formula.
 */
public abstract class AbstractFormulaVariable extends DynamicVariable implements OMAbstractFormulaVariable {

	/**
	 * Formula starts empty while value starts null, so getValue returns null on a new variable.
	 * Neither string goes through any formatting step. The TopAdjacent names chain these fields
	 * after Use Units: Formula, Value, Constant, External.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Use Units")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.FORMULA)
	@Property("Formula")
	private String formula = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Formula")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.VALUE)
	@Property("Value")
	private String value;

	/**
	 * Both flags start false, since neither field has an initializer.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Value")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CONSTANT)
	@Property("Constant")
	private boolean constant;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Constant")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.EXTERNAL)
	@Property("External")
	private boolean external;

	/**
	 * Only subclasses can be built, since the class is abstract; this constructor adds no setup
	 * beyond DynamicVariable's.
	 */
	public AbstractFormulaVariable() {
		super();
	}

	@Override
	public String getFormula() {
		return formula;
	}

	@Override
	public void setFormula(String formula) {
		String old = this.formula;
		this.formula = formula;
		firePropertyChange("Formula", old, formula);
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		String old = this.value;
		this.value = value;
		firePropertyChange("Value", old, value);
	}

	@Override
	public boolean isConstant() {
		return constant;
	}

	@Override
	public void setConstant(boolean constant) {
		boolean old = this.constant;
		this.constant = constant;
		firePropertyChange("Constant", old, constant);
	}

	@Override
	public boolean isExternal() {
		return external;
	}

	@Override
	public void setExternal(boolean external) {
		boolean old = this.external;
		this.external = external;
		firePropertyChange("External", old, external);
	}
}
