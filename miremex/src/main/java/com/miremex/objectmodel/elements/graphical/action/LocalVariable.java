/*
 * Describes a local-variable block by its type name and constant flag, which are held as fields.
 * The initial value is held as block code under the key "Initial Value", through the inherited
 * getBlockCode and setBlockCode. Each field setter fires a change named after its @Property value.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A block of an action chart that declares a local variable of a type with an initial value.
 */
public class LocalVariable extends AbstractActionElement implements OMLocalVariable {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Comment")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.TYPE)
	@Property("Type")
	private String type = "double";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CONSTANT)
	@Property("Constant")
	private boolean constant;

	public LocalVariable() {
		super();
	}

	public LocalVariable(String name) {
		super(name);
	}

	@Override
	public String getInitialValue() {
		return getBlockCode("Initial Value");
	}

	@Override
	public void setInitialValue(String initialValue) {
		// Goes through the block-code store rather than a field, so this setter fires no change of
		// its own here.
		setBlockCode("Initial Value", initialValue);
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		String old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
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
}
