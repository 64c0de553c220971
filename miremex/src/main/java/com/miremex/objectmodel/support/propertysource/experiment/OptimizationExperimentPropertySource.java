/*
 * Adds optimization properties to an experiment's property sheet: one per root-class parameter
 * value, extra stop condition, constraint and requirement. Each is named by a prefix plus a
 * zero-based index, such as "Constraint 0". Reads return the stored value or expression, writes
 * replace entries, and accept walks the same ids so a search visitor sees them. Ids matching none
 * of these go to the superclass.
 */
package com.miremex.objectmodel.support.propertysource.experiment;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.experiment.OMAbstractComplexParameterValue;
import com.miremex.objectmodel.elements.experiment.OMConditionBase;
import com.miremex.objectmodel.elements.experiment.OMParamValueStore;
import com.miremex.objectmodel.elements.experiment.optimization.Constraint;
import com.miremex.objectmodel.elements.experiment.optimization.ConstraintTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OMConstraint;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OMRequirement;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.Requirement;
import com.miremex.objectmodel.elements.experiment.optimization.RequirementTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.search.ISearchVisitor;

import java.util.ArrayList;
import java.util.List;

public class OptimizationExperimentPropertySource extends AbstractExperimentWithRootPropertySource<OMOptimizationExperiment> {

	public OptimizationExperimentPropertySource(OMOptimizationExperiment element) {
		super(element);
	}

	@Override
	protected Object getCustomPropertyValue(String id) {
		// Lookups run in a fixed order (parameter values, stop conditions, constraints, then
		// requirements), and the first non-null match decides the result.
		OMParameter p = getParameterByPropertyName(id, "Parameter Value ");
		if (p != null) {
			return element.getParameterValuesStore().getParameterValue(p);
		}
		OMConditionBase condition = (OMConditionBase) ModelUtilities.findPrefixedProperty(element,
				e -> e.getModelTimeProperties().getAdditionalStopConditions(), id, "Stop Condition ");
		if (condition != null) {
			return condition.getExpression();
		}
		OMConstraint constraint = (OMConstraint) ModelUtilities.findPrefixedProperty(element, OMOptimizationExperiment::getConstraints,
				id, "Constraint ");
		if (constraint != null) {
			return constraint.getExpression();
		}
		OMRequirement requirement = (OMRequirement) ModelUtilities.findPrefixedProperty(element,
				OMOptimizationExperiment::getRequirements, id, "Requirement ");
		if (requirement != null) {
			return requirement.getExpression();
		}
		return super.getCustomPropertyValue(id);
	}

	@Override
	protected boolean setCustomPropertyValue(String id, Object value) {
		OMParameter p = getParameterByPropertyName(id, "Parameter Value ");
		if (p != null) {
			OMParamValueStore valuesStore = element.getParameterValuesStore();
			OMAbstractComplexParameterValue prevValue = valuesStore.getParameterValue(p);
			// The value must be an OMOptimizationExperimentParamValue or the cast throws. The
			// change event carries the value that was replaced in the store.
			valuesStore.setParameterValue(p, (OMOptimizationExperimentParamValue) value);
			((AbstractModelElement)element).firePropertyChange(id, prevValue, value);
			return true;
		} else if (id.startsWith("Stop Condition ")) {
			// The index is the text after the prefix, so "Stop Condition 2" gives 2. Non-digit
			// text makes parseInt throw NumberFormatException.
			int index = Integer.parseInt(id.substring("Stop Condition ".length(), id.length()));
			element.getModelTimeProperties().getStopCondition(index).setExpression((String) value);
		} else if (id.startsWith("Constraint ")) {
			OMConstraint constraint = null;
			final String expression = (String) value;
			// A blank expression leaves the list untouched yet reports success. The value must be
			// a non-null String for trim to run.
			if ("".equals(expression.trim())) {
				return true; // do nothing
			}
			int index = Integer.parseInt(id.substring("Constraint ".length(), id.length()));

			try {
				// An existing constraint is copied rather than edited in place, and the copy is
				// stored at the same index.
				OMConstraint old = element.getConstraints().get(index);
				constraint = new Constraint(element, old);
				constraint.setExpression(expression);
				((OptimizationExperiment)element).setConstraint(index, constraint);
			} catch (IndexOutOfBoundsException e) {
				// An index past the end appends instead. With two constraints, "Constraint 5" adds
				// a third at index 2, typed LESS_OR_EQUAL with 0 as its last argument.
				constraint = new Constraint(element, true, expression, ConstraintTypeEnum.LESS_OR_EQUAL, 0);

				// The list is copied, extended and set back whole rather than added to in place.
				List<OMConstraint> modifiedList = new ArrayList<>(element.getConstraints());
				modifiedList.add(constraint);
				element.setConstraints(modifiedList);
			}
		} else if (id.startsWith("Requirement ")) {
			OMRequirement requirement = null;
			final String expression = (String) value;
			if ("".equals(expression.trim())) {
				return true; // do nothing
			}
			int index = Integer.parseInt(id.substring("Requirement ".length(), id.length()));

			try {
				// Requirements follow the same rule: within range, the entry is copied and
				// replaced, and on IndexOutOfBoundsException a new LESS_OR_EQUAL requirement is
				// appended.
				OMRequirement old = element.getRequirements().get(index);
				requirement = new Requirement(element, old);
				requirement.setExpression(expression);
				((OptimizationExperiment)element).setRequirement(index, requirement);
			} catch (IndexOutOfBoundsException e) {
				requirement = new Requirement(element, true, expression, RequirementTypeEnum.LESS_OR_EQUAL, 0);

				List<OMRequirement> modifiedList = new ArrayList<>(element.getRequirements());
				modifiedList.add(requirement);
				element.setRequirements(modifiedList);
			}
		} else {
			return super.setCustomPropertyValue(id, value);
		}
		// Reached by the stop-condition, constraint and requirement branches, which all report
		// success.
		return true;
	}

	@Override
	public void accept(ISearchVisitor visitor, boolean deep) {
		// A root class must be set, because its parameter count is read without a null check.
		super.accept(visitor, deep);
		// "Parameter Value 0"...
		OMActiveObjectClass aoc = element.getActiveObjectClass();
		// Each loop emits ids from 0 to n-1, matching the names read and written above.
		for (int i = 0, n = aoc.getParameters().size(); i < n; ++i) {
			accept(visitor, "Parameter Value " + i);
		}
		// "Stop Condition 0"...
		for (int i = 0, n = element.getModelTimeProperties().getAdditionalStopConditions().size(); i < n; ++i) {
			accept(visitor, "Stop Condition " + i);
		}
		// "Constraint 0"...
		for (int i = 0, n = element.getConstraints().size(); i < n; ++i) {
			accept(visitor, "Constraint " + i);
		}
		// "Requirement 0"...
		for (int i = 0, n = element.getRequirements().size(); i < n; ++i) {
			accept(visitor, "Requirement " + i);
		}
	}
}
