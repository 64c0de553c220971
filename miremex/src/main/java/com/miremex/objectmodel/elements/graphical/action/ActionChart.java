/*
 * Holds an action chart's function settings (access, return modifier and type, static flag, unit
 * and unit use, arguments) and lists the chart's blocks by walking the links the blocks keep among
 * themselves. Each setter stores the new value and fires a change that carries the old and new
 * values, named by the field's @Property value. getChildren starts at the chart's own next block
 * and hands the walk to collect, which follows next links and descends into decision branches and
 * loop bodies. Each block is kept once, in the order it is first reached.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An action chart: a function of an agent type whose body is drawn as a chain of blocks starting
 * at the chart's next block.
 */
public class ActionChart extends AbstractActionElement implements OMActionChart {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Comment")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ACCESS)
	@Property("Access")
	private AccessTypeEnum access = AccessTypeEnum.publicAccess;

	/**
	 * Has no property annotations, unlike the fields around it. getArguments hands out this list
	 * itself, while setArguments replaces it with a copy.
	 */
	private List<OMMethodArgument> arguments = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Access")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.RETURN_MODIFICATOR)
	@Property("ReturnModificator")
	private ReturnModificatorEnum returnModificator = ReturnModificatorEnum.VOID;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("ReturnModificator")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.RETURN_TYPE)
	@Property("ReturnType")
	private String returnType = "double";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("ReturnType")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.STATIC)
	@Property("Static")
	private boolean staticFunction;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Static")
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

	public ActionChart() {
		super();
	}

	public ActionChart(String name) {
		super(name);
	}

	/**
	 * @return the blocks of the chart in the order they are reached: each block, then the branches
	 *         of a decision or the body of a loop, then the block after it
	 */
	@Override
	public Collection<OMAbstractActionElement> getChildren() {
		// A LinkedHashSet keeps the first-reached order and drops a block that is reached a second
		// time.
		Set<OMAbstractActionElement> blocks = new LinkedHashSet<>();
		// The walk starts after the chart itself, so the chart is never in the result. With no
		// next block it returns an empty list.
		collect(getNext(), blocks);
		return new ArrayList<>(blocks);
	}

	private static void collect(OMAbstractActionElement block, Set<OMAbstractActionElement> blocks) {
		// The walk stops at a null link, or at a block already collected because add returns
		// false. This keeps blocks reached by two paths from being listed twice and ends the walk
		// on a cycle.
		for (OMAbstractActionElement b = block; b != null && blocks.add(b); b = b.getNext()) {
			// Example: for a decision D with true branch A, false branch B and next block C, where
			// A, B and C have no next block, the walk adds D, then A, then B, then returns to the
			// loop and reaches C, giving [D, A, B, C].
			if (b instanceof OMDecision decision) {
				collect(decision.getTrueAction(), blocks);
				collect(decision.getFalseAction(), blocks);
			} else if (b instanceof OMAbstractLoop loop) {
				collect(loop.getBodyAction(), blocks);
			}
		}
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
		return arguments;
	}

	@Override
	public void setArguments(List<OMMethodArgument> arguments) {
		List<OMMethodArgument> old = this.arguments;
		// The list is copied, so later changes to the caller's list do not reach the chart; a null
		// argument throws NullPointerException from the ArrayList constructor. The change carries
		// the replaced list as its old value.
		this.arguments = new ArrayList<>(arguments);
		firePropertyChange("Arguments", old, this.arguments);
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
	public boolean isStaticFunction() {
		return staticFunction;
	}

	@Override
	public void setStaticFunction(boolean staticFunction) {
		boolean old = this.staticFunction;
		this.staticFunction = staticFunction;
		// The change is named "Static", after the @Property value, not after the field name.
		firePropertyChange("Static", old, staticFunction);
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
}
