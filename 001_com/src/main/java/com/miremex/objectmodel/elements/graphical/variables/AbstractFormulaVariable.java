package com.miremex.objectmodel.elements.graphical.variables;

/**
 * A system dynamics variable given by a formula.
 */
public abstract class AbstractFormulaVariable extends DynamicVariable implements OMAbstractFormulaVariable {

	private String formula;

	private String value;

	private boolean constant;

	private boolean external;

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
