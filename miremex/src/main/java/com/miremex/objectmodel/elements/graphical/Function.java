/*
 * Describes one function of an agent type: access, argument list, body, return modifier and type,
 * unit, and static and use-units flags. Each field's annotations place it in the general section
 * with a widget, and each @TopAdjacent names the @Property of the field declared just before it,
 * forming the chain "Show label", Access, Parameters, Body, ReturnModificator, ReturnType, Unit,
 * Static Function, Use Units. Every setter stores the value, then fires a change event whose name
 * equals that field's @Property label. The custom modifier code has no field and is kept through
 * the inherited getCode and setCode.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.OMMethodArgument;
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
import java.util.List;

/**
 * A function of an agent type: its arguments, return type and body.
 */
public class Function extends AbstractGraphicalElement implements OMFunction {

	/**
	 * Defaults to publicAccess; the full annotation name is used for Label here while other fields
	 * below use the import.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.COMBO)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.ACCESS)
	@Property("Access")
	private AccessTypeEnum access = AccessTypeEnum.publicAccess;

	/**
	 * Starts as an empty list rather than null, so callers can iterate it before any argument is
	 * set.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Access")
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.ARGUMENTS)
	@Property("Parameters")
	private List<OMMethodArgument> arguments = new ArrayList<>();

	/**
	 * Starts as an empty string, so a new function has a non-null body.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Parameters")
	@Widget(WidgetType.CODE_EDITOR)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.BODY)
	@Property("Body")
	private String body = "";

	/**
	 * Defaults to VOID while returnType defaults to "double"; the two are stored independently and
	 * not checked against each other.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Body")
	@Widget(WidgetType.COMBO)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.RETURN_MODIFICATOR)
	@Property("ReturnModificator")
	private ReturnModificatorEnum returnModificator = ReturnModificatorEnum.VOID;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("ReturnModificator")
	@Widget(WidgetType.TEXT_EDITOR)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.RETURN_TYPE)
	@Property("ReturnType")
	private String returnType = "double";

	/**
	 * Hidden when the "Use Units" property, the useUnits field below, is false; since useUnits
	 * starts false, the unit is hidden on a new function, and unit itself starts null.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("ReturnType")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Use Units", values = HideDisableValue.BOOLEAN_FALSE))
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.UNIT)
	@Property("Unit")
	private String unit;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Unit")
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.STATIC_FUNCTION)
	@Property("Static Function")
	private boolean staticFunction;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Static Function")
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.USE_UNITS)
	@Property("Use Units")
	private boolean useUnits;

	public Function() {
		super();
	}

	@Override
	public AccessTypeEnum getAccess() {
		return access;
	}

	@Override
	public void setAccess(AccessTypeEnum access) {
		AccessTypeEnum old = this.access;
		this.access = access;
		firePropertyChange("Access", old, access);
	}

	@Override
	public List<OMMethodArgument> getArguments() {
		// Returns the stored list itself, so adding or removing arguments through it fires no
		// change event; only setArguments does.
		return arguments;
	}

	@Override
	public void setArguments(List<OMMethodArgument> arguments) {
		List<OMMethodArgument> old = this.arguments;
		this.arguments = arguments;
		// Passes the replaced list as the old value so listeners can compare the former and new
		// argument lists.
		firePropertyChange("Parameters", old, arguments);
	}

	@Override
	public String getBody() {
		return body;
	}

	@Override
	public void setBody(String body) {
		String old = this.body;
		this.body = body;
		firePropertyChange("Body", old, body);
	}

	@Override
	public String getCustomModifierCode() {
		return getCode("Custom Modifier Code");
	}

	@Override
	public void setCustomModifierCode(String customModifierCode) {
		// Stored by the key "Custom Modifier Code", which must match the key getCustomModifierCode
		// reads.
		setCode("Custom Modifier Code", customModifierCode);
	}

	@Override
	public ReturnModificatorEnum getReturnModificator() {
		return returnModificator;
	}

	@Override
	public void setReturnModificator(ReturnModificatorEnum returnModificator) {
		ReturnModificatorEnum old = this.returnModificator;
		this.returnModificator = returnModificator;
		firePropertyChange("ReturnModificator", old, returnModificator);
	}

	@Override
	public String getReturnType() {
		return returnType;
	}

	@Override
	public void setReturnType(String returnType) {
		String old = this.returnType;
		this.returnType = returnType;
		firePropertyChange("ReturnType", old, returnType);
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
	public boolean isStaticFunction() {
		return staticFunction;
	}

	@Override
	public void setStaticFunction(boolean staticFunction) {
		boolean old = this.staticFunction;
		this.staticFunction = staticFunction;
		firePropertyChange("Static Function", old, staticFunction);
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
}
