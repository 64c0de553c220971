/*
 * Describes how a parameter is edited where its agent is used: control kind, optional custom
 * filter, delimiter above it, angle units, label, slider bounds, section name, required flag, a
 * logical tree of hide conditions and a list of predefined values. Predefined values are its
 * children; addModelElement checks them with acceptAsChild, parents them and fires "Child added".
 * getChildren and getPredefParamValues return read-only views. Hide conditions are parented to the
 * editor when added or when a tree is set, and removal searches the whole tree.
 * getNewEditorControlType picks the control after a modificator, type or unit type change.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.units.AngleUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * How a parameter is edited where an agent of its type is used: the control, its label and
 * section, the values offered and the conditions that hide it. It holds the offered values.
 */
public class ParameterEditor extends AbstractModelElement implements OMParameterEditor {

	@Property("Editor Control")
	private EditorControlEnum editorControlType = EditorControlEnum.TEXT_BOX;

	/**
	 * Null until set, meaning no filter is chosen.
	 */
	private EditorControlCustomFilterEnum customFilter;

	private DelimeterType delimeterType = DelimeterType.NO_DELIMETER;

	private AngleUnits angleUnits = AngleUnits.RADIAN;

	/**
	 * Starts as an empty node whose operator is OR. setHideConditionsTree(null) can make it null,
	 * and addHideCondition then builds a new one.
	 */
	private OMLogicalTreeNode<OMHideCondition> hideConditionsTree = new LogicalTreeNode<>();

	/**
	 * Starts as "", so Parameter.getParameterEditorLabel gives "" until a label is set.
	 */
	private String label = "";

	@Property("Parameter Editor Minimum Value")
	private String minSliderValue = "0";

	@Property("Parameter Editor Maximum Value")
	private String maxSliderValue = "100";

	private String startSectionWithName = "";

	private boolean requiredParameter;

	private List<OMPredefParamValue> predefParamValues = new ArrayList<>();

	public ParameterEditor() {
		super();
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// A read-only view over the live list: callers see later additions but get
		// UnsupportedOperationException if they add or remove through it.
		return Collections.unmodifiableList(predefParamValues);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return element instanceof OMPredefParamValue;
	}

	/**
	 * @throws IllegalArgumentException for anything but a value to offer
	 */
	@Override
	public void addModelElement(OMAbstractModelElement element) {
		if (!acceptAsChild(element)) {
			// Rejected before the parent or the list changes.
			throw new IllegalArgumentException(getName() + " can't hold " + element);
		}
		// The parent is set before the value joins the list; the same value added twice is held
		// twice.
		element.setParent(this);
		predefParamValues.add((OMPredefParamValue) element);
		firePropertyChange("Child added", null, element);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// List.remove drops the first equal value; an absent value returns false without an event.
		if (!predefParamValues.remove(element)) {
			return false;
		}
		firePropertyChange("Child removed", element, null);
		return true;
	}

	@Override
	public List<OMPredefParamValue> getPredefParamValues() {
		return Collections.unmodifiableList(predefParamValues);
	}

	@Override
	public void setPredefParamValues(List<OMPredefParamValue> predefParamValues) {
		List<OMPredefParamValue> old = this.predefParamValues;
		// A null list throws NullPointerException before the field changes. Each value in the copy
		// is then parented to this editor, so values moved from another editor point here.
		this.predefParamValues = new ArrayList<>(predefParamValues);
		for (OMPredefParamValue value : this.predefParamValues) {
			value.setParent(this);
		}
		firePropertyChange("Predefined Values", old, this.predefParamValues);
	}

	@Override
	public EditorControlEnum getEditorControlType() {
		return editorControlType;
	}

	@Override
	public void setEditorControlType(EditorControlEnum editorControlType) {
		EditorControlEnum old = this.editorControlType;
		this.editorControlType = editorControlType;
		firePropertyChange("Editor Control", old, editorControlType);
	}

	@Override
	public EditorControlCustomFilterEnum getCustomFilter() {
		return customFilter;
	}

	@Override
	public void setCustomFilter(EditorControlCustomFilterEnum customFilter) {
		EditorControlCustomFilterEnum old = this.customFilter;
		this.customFilter = customFilter;
		firePropertyChange("Custom Filter", old, customFilter);
	}

	@Override
	public DelimeterType getDelimeterType() {
		return delimeterType;
	}

	@Override
	public void setDelimeterType(DelimeterType delimeterType) {
		DelimeterType old = this.delimeterType;
		this.delimeterType = delimeterType;
		firePropertyChange("Delimeter Type", old, delimeterType);
	}

	@Override
	public AngleUnits getAngleUnits() {
		return angleUnits;
	}

	@Override
	public void setAngleUnits(AngleUnits angleUnits) {
		AngleUnits old = this.angleUnits;
		this.angleUnits = angleUnits;
		firePropertyChange("Angle Units", old, angleUnits);
	}

	@Override
	public OMLogicalTreeNode<OMHideCondition> getHideConditionsTree() {
		return hideConditionsTree;
	}

	@Override
	public void setHideConditionsTree(OMLogicalTreeNode<OMHideCondition> hideConditionsTree) {
		OMLogicalTreeNode<OMHideCondition> old = this.hideConditionsTree;
		this.hideConditionsTree = hideConditionsTree;
		if (hideConditionsTree != null) {
			// Each condition yielded by the tree's forEach is parented to this editor; a null tree
			// is stored as is and still fires its change.
			hideConditionsTree.forEach(condition -> condition.setParent(this));
		}
		firePropertyChange("Hide Conditions", old, hideConditionsTree);
	}

	/**
	 * Adds the condition to the top node of the hide conditions, which is made when there is none.
	 */
	public void addHideCondition(OMHideCondition condition) {
		if (hideConditionsTree == null) {
			// Goes through the setter, so the new empty tree fires its own "Hide Conditions" event
			// before the add fires a second one.
			setHideConditionsTree(new LogicalTreeNode<>());
		}
		condition.setParent(this);
		// The condition goes into the top node's elements, never into a sub-node.
		hideConditionsTree.getElements().add(condition);
		// The old value is null and the new value is the whole tree, so listeners receive the tree
		// rather than the condition.
		firePropertyChange("Hide Conditions", null, hideConditionsTree);
	}

	/**
	 * Removes the condition from whichever node of the hide conditions holds it.
	 */
	public void removeHideCondition(OMHideCondition condition) {
		// Fires only when a tree exists and the condition was found in it.
		if (hideConditionsTree != null && remove(hideConditionsTree, condition)) {
			firePropertyChange("Hide Conditions", null, hideConditionsTree);
		}
	}

	private static boolean remove(OMLogicalTreeNode<OMHideCondition> node, OMHideCondition condition) {
		// The search is depth first and stops at the first node that holds the condition.
		// Collection.remove drops one occurrence, so a condition held twice needs two calls.
		if (node.getElements().remove(condition)) {
			return true;
		}
		for (OMLogicalTreeNode<OMHideCondition> subNode : node.getSubNodes()) {
			if (remove(subNode, condition)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isRequiredParameter() {
		return requiredParameter;
	}

	@Override
	public void setRequiredParameter(boolean requiredParameter) {
		boolean old = this.requiredParameter;
		this.requiredParameter = requiredParameter;
		firePropertyChange("Required Parameter", old, requiredParameter);
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		String old = this.label;
		this.label = label;
		firePropertyChange("Label", old, label);
	}

	@Override
	public String getMinSliderValue() {
		return minSliderValue;
	}

	@Override
	public void setMinSliderValue(String minSliderValue) {
		String old = this.minSliderValue;
		this.minSliderValue = minSliderValue;
		firePropertyChange("Parameter Editor Minimum Value", old, minSliderValue);
	}

	@Override
	public String getMaxSliderValue() {
		return maxSliderValue;
	}

	@Override
	public void setMaxSliderValue(String maxSliderValue) {
		String old = this.maxSliderValue;
		this.maxSliderValue = maxSliderValue;
		firePropertyChange("Parameter Editor Maximum Value", old, maxSliderValue);
	}

	@Override
	public String getStartSectionWithName() {
		return startSectionWithName;
	}

	@Override
	public void setStartSectionWithName(String startSectionWithName) {
		String old = this.startSectionWithName;
		this.startSectionWithName = startSectionWithName;
		firePropertyChange("Start Section With Name", old, startSectionWithName);
	}

	/**
	 * @return the control that edits a parameter after its modificator, type or unit type changed:
	 *         the current control where it still fits the type, else the type's own control
	 *         (a unit editor for a unit type, a check box for boolean, a text box by default)
	 */
	public static EditorControlEnum getNewEditorControlType(ModificatorEnum modificator, String type, EditorControlEnum current, UnitType unitType) {
		// ACTION parameters always get a text box, even before the unit type is checked.
		if (modificator == ModificatorEnum.ACTION) {
			return EditorControlEnum.TEXT_BOX;
		}
		// Any real unit type gets the unit editor, whatever the current control is.
		if (unitType != null && unitType != UnitType.NONE) {
			return EditorControlEnum.UNIT_EDITOR;
		}
		boolean numeric = NUMERIC_TYPES.contains(type);
		// A null current control is treated as TEXT_BOX.
		switch (current == null ? EditorControlEnum.TEXT_BOX : current) {
		case TEXT_BOX:
		case RADIO_BUTTONS:
		case COMBO:
		case EDITABLE_COMBO:
			// The generic controls stay for every type except HyperArray. For example, COMBO with
			// type "int" stays COMBO, while TEXT_BOX with type "HyperArray" falls through to
			// HYPER_ARRAY_EDITOR.
			if (!"HyperArray".equals(type)) {
				return current == null ? EditorControlEnum.TEXT_BOX : current;
			}
			break;
		case CHECK_BOX:
			if ("boolean".equals(type)) {
				return current;
			}
			break;
		case SLIDER:
		case ROTATION_EDITOR:
			// SLIDER with type "long" stays a slider; with type "String" it falls through and
			// becomes TEXT_BOX.
			if (numeric) {
				return current;
			}
			break;
		case CALENDAR:
			if ("Date".equals(type)) {
				return current;
			}
			break;
		case FILE_CHOOSER:
			if ("String".equals(type)) {
				return current;
			}
			break;
		case HYPER_ARRAY_EDITOR:
			if ("HyperArray".equals(type)) {
				return current;
			}
			break;
		case COLOR_PICKER:
			if ("Color".equals(type)) {
				return current;
			}
			break;
		case UNIT_EDITOR:
			// The unit editor is never kept once the unit type is gone; it falls through to the
			// type's own control.
			break;
		default:
			// agent, element, array and table choosers depend on the class, not on a standard type
			if (!numeric && !"boolean".equals(type)) {
				return current;
			}
		}
		// The fallback is the type's own control. For example, current CHECK_BOX with type changed
		// to "Date" breaks out of its case and gets CALENDAR, and CALENDAR with type "float" gets
		// TEXT_BOX.
		if ("boolean".equals(type)) {
			return EditorControlEnum.CHECK_BOX;
		} else if ("HyperArray".equals(type)) {
			return EditorControlEnum.HYPER_ARRAY_EDITOR;
		} else if ("Date".equals(type)) {
			return EditorControlEnum.CALENDAR;
		} else if ("Color".equals(type)) {
			return EditorControlEnum.COLOR_PICKER;
		}
		return EditorControlEnum.TEXT_BOX;
	}

	/**
	 * Primitive names only, so boxed types are not numeric here: a SLIDER on type "Double" falls
	 * back to TEXT_BOX.
	 */
	private static final Set<String> NUMERIC_TYPES = new HashSet<>(Arrays.asList("byte", "short", "int", "long", "float", "double"));
}
