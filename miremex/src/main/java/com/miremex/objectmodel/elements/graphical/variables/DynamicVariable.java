/*
 * Base for system dynamics variables: it keeps color, unit, array and use-units flags, dimension
 * references, resolved dimensions, its custom expressions as child elements, and the shadows that
 * repeat it in the diagram. Custom expressions come in through addModelElement or
 * addCustomExpression, which set this variable as their parent and fire "Custom Expressions".
 * removeModelElement fires only when something was removed. addShadow keeps each shadow at most
 * once. Simple setters fire a change under their @Property name with the old and new values.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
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

/**
 * A variable of system dynamics: its value is computed over model time, maybe as an array over
 * dimensions, in a unit. Custom expressions (one a dimension item) are its children; its shadows
 * stand for it elsewhere in the diagram.
 */
public abstract class DynamicVariable extends Variable implements OMDynamicVariable {

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.COLOR)
	@Property("Color")
	private Integer color;

	/**
	 * Final; getChildren and getCustomExpressions both return this same live list, so adding to it
	 * directly skips setParent and the event.
	 */
	private final List<OMCustomExpression> customExpressions = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Array")
	@Widget(WidgetType.TABLE)
	@Hide(conditions = @Condition(propertyName = "Array", values = HideDisableValue.BOOLEAN_FALSE))
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.DIMENSIONS)
	@Property("Dimension References")
	private List<OMDimensionReference> dimensionReferences = new ArrayList<>();

	/**
	 * Carries no property annotations, so it is not shown in the property sections; setDimensions
	 * stores a copy.
	 */
	private List<OMDimension> dimensions = new ArrayList<>();

	/**
	 * Final and returned as is by getShadows, so adding through that collection bypasses the
	 * duplicate check and the event.
	 */
	private final List<OMShadow> shadows = new ArrayList<>();

	/**
	 * Hidden while "Use Units" is false.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Use Units", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.UNIT)
	@Property("Unit")
	private String unit;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Unit")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ARRAY)
	@Property("Array")
	private boolean array;

	/**
	 * Shares the anchor "Array" with the dimension table above.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Array")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.USE_UNITS)
	@Property("Use Units")
	private boolean useUnits;

	public DynamicVariable() {
		super();
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return customExpressions;
	}

	@Override
	public IClassReferencable getClassReferencableParent() {
		return getParent() == null ? null : findUp(IClassReferencable.class);
	}

	@Override
	public Integer getColor() {
		return color;
	}

	@Override
	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Color", old, color);
	}

	@Override
	public List<OMCustomExpression> getCustomExpressions() {
		return customExpressions;
	}

	@Override
	public List<OMDimensionReference> getDimensionReferences() {
		return dimensionReferences;
	}

	@Override
	public void setDimensionReferences(List<OMDimensionReference> dimensionReferences) {
		List<OMDimensionReference> old = this.dimensionReferences;
		this.dimensionReferences = dimensionReferences;
		firePropertyChange("Dimension References", old, dimensionReferences);
	}

	@Override
	public List<OMDimension> getDimensions() {
		return dimensions;
	}

	@Override
	public void setDimensions(Collection<OMDimension> dimensions) {
		List<OMDimension> old = this.dimensions;
		// The argument is copied, so later changes to the caller's collection don't reach this
		// variable. A null argument throws NullPointerException from the ArrayList constructor
		// before the field changes. The event carries the caller's collection as the new value,
		// not the copy.
		this.dimensions = new ArrayList<>(dimensions);
		firePropertyChange("Dimensions", old, dimensions);
	}

	@Override
	public Collection<OMShadow> getShadows() {
		return shadows;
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
	public boolean isArray() {
		return array;
	}

	@Override
	public void setArray(boolean array) {
		boolean old = this.array;
		this.array = array;
		firePropertyChange("Array", old, array);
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
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// Only custom expressions are accepted as children.
		return element instanceof OMCustomExpression;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// The cast is not preceded by an acceptAsChild check. Anything that is not an
		// OMCustomExpression throws ClassCastException before the list or the parent changes. The
		// list accepts the same expression twice.
		customExpressions.add((OMCustomExpression) element);
		element.setParent(this);
		firePropertyChange("Custom Expressions", null, element);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// List.remove drops the first equal element; when none is found, no event fires and false
		// is returned.
		boolean removed = customExpressions.remove(element);
		if (removed) {
			firePropertyChange("Custom Expressions", element, null);
		}
		return removed;
	}

	@Override
	public void addShadow(OMShadow shadow) {
		// The contains check uses equals; adding a shadow that is already held changes nothing and
		// fires nothing.
		if (!shadows.contains(shadow)) {
			shadows.add(shadow);
			firePropertyChange("Shadows", null, shadow);
		}
	}

	@Override
	public boolean removeShadow(OMShadow shadow) {
		boolean removed = shadows.remove(shadow);
		if (removed) {
			firePropertyChange("Shadows", shadow, null);
		}
		return removed;
	}

	/**
	 * Same path as addModelElement, but the parameter type already guarantees that the cast there
	 * succeeds.
	 */
	public void addCustomExpression(OMCustomExpression expression) {
		addModelElement(expression);
	}
}
