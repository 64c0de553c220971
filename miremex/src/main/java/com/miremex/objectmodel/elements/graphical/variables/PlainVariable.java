/*
 * Holds the editable settings of a plain variable and reports each change through
 * firePropertyChange, passing the old and new value under the same name the field carries in its
 * @Property annotation. The annotations on each field place it in the general section with a
 * widget and a label. Each @TopAdjacent names the property shown just above, so the fields form
 * one chain from "Show label" down to "Use Units". A plain variable has no children, and its links
 * to other elements are kept by the Variable base class.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.Collection;
import java.util.List;

/**
 * A variable of an agent type: a field of a Java type with an initial value, maybe constant or
 * static, and maybe measured in a unit.
 */
public class PlainVariable extends Variable implements OMPlainVariable {

	/**
	 * Defaults to public access. Its anchor "Show label" heads this class's chain, and each later
	 * field names the one before it, so Access anchors them all.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ACCESS)
	@Property("Access")
	private AccessTypeEnum accessType = AccessTypeEnum.publicAccess;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Access")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CONSTANT)
	@Property("Constant")
	private boolean constant;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Constant")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.STATIC)
	@Property("Static")
	private boolean staticVariable;

	/**
	 * This is the only flag that starts true, so a new variable is saved in snapshots unless that
	 * is turned off.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Static")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SAVE_IN_SNAPSHOT)
	@Property("Save In Snapshot")
	private boolean saveInSnapshot = true;

	/**
	 * Starts null until set, and holds the initial value as an ICodeValue rather than as plain
	 * text.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Save In Snapshot")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.INITIAL_VALUE)
	@Property("Initial Value")
	private ICodeValue initialValue;

	/**
	 * The Java type is free text with the default "double"; nothing here checks that it names a
	 * real type.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Initial Value")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.TYPE)
	@Property("Type")
	private String type = "double";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Type")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Use Units", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.UNIT)
	@Property("Unit")
	private String unit;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Unit")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.USE_UNITS)
	@Property("Use Units")
	private boolean useUnits;

	public PlainVariable() {
		super();
	}

	public PlainVariable(String name) {
		super(name);
	}

	/**
	 * A variable holds no other element.
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// List.of() gives an immutable empty list, so no child can be added through what is
		// returned.
		return List.of();
	}

	@Override
	public AccessTypeEnum getAccessType() {
		return accessType;
	}

	@Override
	public void setAccessType(AccessTypeEnum accessType) {
		// The old value is read before the assignment so the event can carry both values. Every
		// setter below repeats the same three steps: keep the old value, assign, fire.
		AccessTypeEnum old = this.accessType;
		this.accessType = accessType;
		// No setter compares the old and new values itself, so the call is made even when the
		// value is unchanged.
		firePropertyChange("Access", old, accessType);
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
	public boolean isStaticVariable() {
		return staticVariable;
	}

	@Override
	public void setStaticVariable(boolean staticVariable) {
		boolean old = this.staticVariable;
		this.staticVariable = staticVariable;
		firePropertyChange("Static", old, staticVariable);
	}

	@Override
	public boolean isSaveInSnapshot() {
		return saveInSnapshot;
	}

	@Override
	public void setSaveInSnapshot(boolean saveInSnapshot) {
		boolean old = this.saveInSnapshot;
		this.saveInSnapshot = saveInSnapshot;
		firePropertyChange("Save In Snapshot", old, saveInSnapshot);
	}

	@Override
	public ICodeValue getInitialValue() {
		return initialValue;
	}

	@Override
	public void setInitialValue(ICodeValue initialValue) {
		ICodeValue old = this.initialValue;
		this.initialValue = initialValue;
		firePropertyChange("Initial Value", old, initialValue);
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
	public String getUnit() {
		return unit;
	}

	@Override
	public void setUnit(String unit) {
		String old = this.unit;
		this.unit = unit;
		firePropertyChange("Unit", old, unit);
	}

	@Override
	public boolean isUseUnits() {
		return useUnits;
	}

	@Override
	public void setUseUnits(boolean useUnits) {
		boolean old = this.useUnits;
		this.useUnits = useUnits;
		// "Use Units" is also the name the @Hide condition on unit refers to.
		firePropertyChange("Use Units", old, useUnits);
	}
}
