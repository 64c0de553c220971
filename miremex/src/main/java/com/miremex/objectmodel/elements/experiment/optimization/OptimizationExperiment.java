/*
 * Describes an optimization experiment through UI-annotated fields on top of the multiple-runs
 * base. The presentation, model time and replication objects and the parameter-value store are
 * final and built with the instance, so callers edit them in place, and this class fires no event
 * for those edits. The constraint and requirement lists, the objective, the objective code and the
 * engine are handled differently. Each of their setters, and each per-item list method, saves the
 * old value, assigns the new one, then calls the inherited firePropertyChange under the field's
 * @Property string.
 */
package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.ParamValueStore;
import com.miremex.objectmodel.elements.experiment.ReplicationProperties;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * The experiment that searches for the parameter values that minimize or maximize the objective,
 * within the ranges of its parameter values, its constraints and its requirements.
 */
public class OptimizationExperiment extends MultipleRunsExperiment implements OMOptimizationExperiment {

	@ComplexProperty
	private final ExperimentPresentationProperties presentationProperties = new ExperimentPresentationProperties();

	@ComplexProperty
	private final OptimizationModelTimeProperties modelTimeProperties = new OptimizationModelTimeProperties();

	@ComplexProperty
	private final ReplicationProperties replicationProperties = new ReplicationProperties();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Objective Function Code")
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.PARAMETER_VALUES)
	@Property(value = "Parameter Values", custom = true)
	private final ParamValueStore<OMOptimizationExperimentParamValue> parameterValuesStore = new ParamValueStore<>();

	/**
	 * getConstraints returns this live list, so adding to it directly changes the experiment
	 * without an event; addConstraint and setConstraint fire one.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Parameter Values")
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.CONSTRAINTS)
	@Property("Constraints")
	private List<OMConstraint> constraints = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Constraints")
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.REQUIREMENTS)
	@Property("Requirements")
	private List<OMRequirement> requirements = new ArrayList<>();

	/**
	 * Heads the general-section chain by naming 'Active Object Class', a property not declared
	 * here. From there Objective Function Code names Objective, Parameter Values names the code,
	 * Constraints names Parameter Values, Requirements names Constraints, and OPTIMIZATION_ENGINE
	 * names Requirements.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Active Object Class")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.OBJECTIVE)
	@Property("Objective")
	private ObjectiveEnum objective = ObjectiveEnum.MINIMIZE;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Objective")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.OBJECTIVE_FUNCTION_CODE)
	@Property("Objective Function Code")
	private String objectiveFunctionCode = "";

	/**
	 * The event name in setOptimizationEngine repeats this exact property string, so change both
	 * together.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Requirements")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.OPTIMIZATION_ENGINE)
	@Property("OPTIMIZATION_ENGINE")
	private OptimizationEngineEnum optimizationEngine = OptimizationEngineEnum.NATIVE;

	public OptimizationExperiment() {
		super();
	}

	public OptimizationExperiment(String name) {
		super(name);
	}

	@Override
	public ExperimentPresentationProperties getPresentationProperties() {
		return presentationProperties;
	}

	@Override
	public OptimizationModelTimeProperties getModelTimeProperties() {
		return modelTimeProperties;
	}

	@Override
	public ReplicationProperties getReplicationProperties() {
		return replicationProperties;
	}

	@Override
	public ParamValueStore<OMOptimizationExperimentParamValue> getParameterValuesStore() {
		return parameterValuesStore;
	}

	@Override
	public List<OMConstraint> getConstraints() {
		return constraints;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes the caller makes to
	 * that list reach this experiment with no event.
	 */
	@Override
	public void setConstraints(List<OMConstraint> constraints) {
		List<OMConstraint> old = this.constraints;
		this.constraints = constraints;
		firePropertyChange("Constraints", old, constraints);
	}

	/**
	 * List.set returns the element it replaced, and that element becomes the event's old value. An
	 * index outside 0 to size - 1 throws before any event fires. Index 2, for example, gives the
	 * event name 'Constraint 2'.
	 */
	public void setConstraint(int index, OMConstraint constraint) {
		OMConstraint old = constraints.set(index, constraint);
		firePropertyChange("Constraint " + index, old, constraint);
	}

	/**
	 * After the append, size() - 1 is the new item's index: a list of 2 grows to 3, so the event
	 * is 'Constraint 2' with old value null.
	 */
	public void addConstraint(OMConstraint constraint) {
		constraints.add(constraint);
		firePropertyChange("Constraint " + (constraints.size() - 1), null, constraint);
	}

	@Override
	public List<OMRequirement> getRequirements() {
		return requirements;
	}

	@Override
	public void setRequirements(List<OMRequirement> requirements) {
		List<OMRequirement> old = this.requirements;
		this.requirements = requirements;
		firePropertyChange("Requirements", old, requirements);
	}

	/**
	 * As with constraints, a bad index throws from List.set before the 'Requirement ' + index
	 * event is fired.
	 */
	public void setRequirement(int index, OMRequirement requirement) {
		OMRequirement old = requirements.set(index, requirement);
		firePropertyChange("Requirement " + index, old, requirement);
	}

	/**
	 * Names the event by the appended item's index, size() - 1, with null as the old value because
	 * the slot is new.
	 */
	public void addRequirement(OMRequirement requirement) {
		requirements.add(requirement);
		firePropertyChange("Requirement " + (requirements.size() - 1), null, requirement);
	}

	@Override
	public ObjectiveEnum getObjective() {
		return objective;
	}

	@Override
	public void setObjective(ObjectiveEnum objective) {
		ObjectiveEnum old = this.objective;
		this.objective = objective;
		firePropertyChange("Objective", old, objective);
	}

	@Override
	public String getObjectiveFunctionCode() {
		return objectiveFunctionCode;
	}

	@Override
	public void setObjectiveFunctionCode(String objectiveFunctionCode) {
		String old = this.objectiveFunctionCode;
		this.objectiveFunctionCode = objectiveFunctionCode;
		firePropertyChange("Objective Function Code", old, objectiveFunctionCode);
	}

	@Override
	public OptimizationEngineEnum getOptimizationEngine() {
		return optimizationEngine;
	}

	@Override
	public void setOptimizationEngine(OptimizationEngineEnum optimizationEngine) {
		OptimizationEngineEnum old = this.optimizationEngine;
		this.optimizationEngine = optimizationEngine;
		firePropertyChange("OPTIMIZATION_ENGINE", old, optimizationEngine);
	}
}
