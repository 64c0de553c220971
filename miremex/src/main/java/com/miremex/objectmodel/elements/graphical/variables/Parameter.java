/*
 * A parameter of an agent type holds a type name (default "double"), an optional unit type and
 * unit, default value code, a modificator, on-change code, snapshot and array flags, action
 * arguments and dimensions. Its single child is a ParameterEditor, made with the parameter and
 * parented to it in the constructor, so every parameter has an editor from the start. Setters swap
 * the field and fire a change under the @Property name. The list setters store copies, and
 * setUnitOfValue checks the unit against the unit type. On-change code is formatted on the way in
 * and again on the way out.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A parameter of an agent type: a value of a Java type (or of a unit type, then measured in a
 * unit) given where an agent of the type is used, with a default value and the code run when it
 * changes. An action parameter takes arguments; a system dynamics array parameter has dimensions.
 */
public class Parameter extends Variable implements OMParameter {

	/** The predefined parameters of {@link FakeParameters}, under the names model files use. */
	public static final Map<OMParameter, String> FAKE_PARAMETER_2_NAME = FakeParameters.FAKE_PARAMETER_2_NAME;

	/**
	 * The same map object as FakeParameters.FAKE_NAME_2_PARAMETER, so entries put through either
	 * name are seen through both.
	 */
	public static final Map<String, OMParameter> FAKE_NAME_2_PARAMETER = FakeParameters.FAKE_NAME_2_PARAMETER;

	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.PARAMETER_TYPE)
	@Property("Type")
	private String type = "double";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Type")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.UNIT_TYPE)
	@Property("Unit Type")
	private UnitType unitType = UnitType.NONE;

	/**
	 * Not annotated, so it only changes through setUnitOfValue, which checks its class against the
	 * unit type.
	 */
	private IUnitEnum unitOfValue;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Unit Type")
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

	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.DEFAULT_VALUE)
	@Property("Default Value")
	private ICodeValue defaultValue;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Default Value")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.MODIFICATOR)
	@Property("Modificator")
	private ModificatorEnum modificator = ModificatorEnum.STATIC;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Modificator")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ON_CHANGE)
	@Property("On Change")
	private String onChangeCode = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Change")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SAVE_IN_SNAPSHOT)
	@Property("Save In Snapshot")
	private boolean saveInSnapshot = true;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Save In Snapshot")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SYSTEM_DYNAMICS_ARRAY)
	@Property("System Dynamics Array")
	private boolean systemDynamicsArray;

	/**
	 * The property name is "Parameters", not "Arguments", and setArguments fires under that same
	 * name.
	 */
	@Property("Parameters")
	private List<OMMethodArgument> arguments = new ArrayList<>();

	private List<OMDimension> dimensions = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("System Dynamics Array")
	@Widget(WidgetType.TABLE)
	@Hide(conditions = @Condition(propertyName = "System Dynamics Array", values = HideDisableValue.BOOLEAN_FALSE))
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.DIMENSIONS)
	@Property("Dimension References")
	private List<OMDimensionReference> dimensionReferences = new ArrayList<>();

	/**
	 * Final, so the editor is never replaced; only its own properties change.
	 */
	@ComplexProperty
	private final ParameterEditor paramEditor = new ParameterEditor();

	public Parameter() {
		// A parameter made without a name gets the empty name.
		this("");
	}

	public Parameter(String name) {
		super(name);
		// The editor's parent is set here, before any caller can reach the editor, so it always
		// points at this parameter.
		paramEditor.setParent(this);
	}

	/**
	 * A parameter holds its editor.
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// List.of gives an immutable single-element list; changes to the editor's content go
		// through the editor itself.
		return List.of(paramEditor);
	}

	@Override
	public ParameterEditor getParamEditor() {
		return paramEditor;
	}

	/**
	 * @return the label the parameter's editor shows, "" where it gives none
	 */
	public static String getParameterEditorLabel(OMParameter parameter) {
		// The argument may be any OMParameter whose editor is null. Both a null editor and a null
		// label give "", and an editor labelled "Speed" gives "Speed".
		OMParameterEditor editor = parameter.getParamEditor();
		String label = editor == null ? null : editor.getLabel();
		return label == null ? "" : label;
	}

	@Override
	public IClassReferencable getClassReferencableParent() {
		return getParent() == null ? null : findUp(IClassReferencable.class);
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

	/**
	 * @return whether the parameter is of a unit type (time, length, speed ...) rather than a Java type
	 */
	@Override
	public boolean isUnitParameter() {
		// A null unit type counts as no unit type, the same as NONE.
		return unitType != null && unitType != UnitType.NONE;
	}

	@Override
	public UnitType getUnitType() {
		return unitType;
	}

	@Override
	public void setUnitType(UnitType unitType) {
		UnitType old = this.unitType;
		this.unitType = unitType;
		firePropertyChange("Unit Type", old, unitType);
	}

	@Override
	public IUnitEnum getUnitOfValue() {
		return unitOfValue;
	}

	/**
	 * @throws IllegalArgumentException for a unit not of the parameter's unit type
	 */
	@Override
	public void setUnitOfValue(IUnitEnum unitOfValue) {
		// The check runs only for a non-null unit on a unit parameter. Null is always accepted,
		// and a parameter without a unit type accepts any unit. For a unit type whose enum class
		// is E, a constant of E passes; a constant of another unit enum throws before the field
		// changes or any event fires.
		if (unitOfValue != null && isUnitParameter() && !unitType.getEnumClass().isInstance(unitOfValue)) {
			throw new IllegalArgumentException(unitOfValue + " is no unit of " + unitType);
		}
		IUnitEnum old = this.unitOfValue;
		this.unitOfValue = unitOfValue;
		firePropertyChange("Unit Of Value", old, unitOfValue);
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
		firePropertyChange("Use Units", old, useUnits);
	}

	@Override
	public ICodeValue getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setDefaultValue(ICodeValue defaultValue) {
		ICodeValue old = this.defaultValue;
		this.defaultValue = defaultValue;
		firePropertyChange("Default Value", old, defaultValue);
	}

	@Override
	public ModificatorEnum getModificator() {
		return modificator;
	}

	@Override
	public void setModificator(ModificatorEnum modificator) {
		ModificatorEnum old = this.modificator;
		this.modificator = modificator;
		firePropertyChange("Modificator", old, modificator);
	}

	@Override
	public String getOnChangeCode() {
		// Callers get the output form from formatOutputCode, not the stored string.
		return formatOutputCode(onChangeCode);
	}

	@Override
	public void setOnChangeCode(String onChangeCode) {
		String old = this.onChangeCode;
		// The stored string is the formatted one, and the event carries it rather than the raw
		// argument.
		this.onChangeCode = formatInputCode(onChangeCode);
		firePropertyChange("On Change", old, this.onChangeCode);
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
	public boolean isSystemDynamicsArray() {
		return systemDynamicsArray;
	}

	@Override
	public void setSystemDynamicsArray(boolean systemDynamicsArray) {
		boolean old = this.systemDynamicsArray;
		this.systemDynamicsArray = systemDynamicsArray;
		firePropertyChange("System Dynamics Array", old, systemDynamicsArray);
	}

	@Override
	public List<OMMethodArgument> getArguments() {
		return arguments;
	}

	@Override
	public void setArguments(List<OMMethodArgument> arguments) {
		List<OMMethodArgument> old = this.arguments;
		// Stores a copy, so the caller's list can change later without effect. A null argument
		// throws NullPointerException before the field changes. The event's new value is the copy.
		this.arguments = new ArrayList<>(arguments);
		firePropertyChange("Parameters", old, this.arguments);
	}

	@Override
	public List<OMDimension> getDimensions() {
		return dimensions;
	}

	@Override
	public void setDimensions(List<OMDimension> dimensions) {
		List<OMDimension> old = this.dimensions;
		// Unlike DynamicVariable.setDimensions, the event here carries the copy, not the caller's
		// list.
		this.dimensions = new ArrayList<>(dimensions);
		firePropertyChange("Dimensions", old, this.dimensions);
	}

	@Override
	public List<OMDimensionReference> getDimensionReferences() {
		return dimensionReferences;
	}

	@Override
	public void setDimensionReferences(List<OMDimensionReference> dimensionReferences) {
		List<OMDimensionReference> old = this.dimensionReferences;
		// Copied in the same way; null throws before anything changes.
		this.dimensionReferences = new ArrayList<>(dimensionReferences);
		firePropertyChange("Dimension References", old, this.dimensionReferences);
	}
}
