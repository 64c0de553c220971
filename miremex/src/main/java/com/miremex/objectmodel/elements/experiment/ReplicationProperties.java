/*
 * Holds an experiment's replication settings as plain fields with defaults, read and written
 * through the getters and setters of OMReplicationProperties. Every setter stores its value as
 * given, with no range check and no property change event. The annotations give each setting its
 * section, widget, label and property name. @TopAdjacent refers to another setting by its exact
 * @Property string, which chains the fields starting from 'Allow Parallel Evaluations', a property
 * not declared in this class. OptimizationExperiment holds one of these, and
 * ParamVariationExperiment holds a subclass, as a final complex property that is changed in place.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * How many replications (runs with the same parameter values) an experiment makes at each
 * iteration: a fixed number, or between a minimum and a maximum until the confidence interval of
 * the result is narrow enough.
 */
public class ReplicationProperties implements OMReplicationProperties {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Experiment Maximum Replications")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.CONFIDENCE_LEVEL)
	@Property("Experiment Confidence Level")
	private ReplicationConfidenceLevelEnum confidenceLevel = ReplicationConfidenceLevelEnum.LEVEL_80;

	/**
	 * Stored as a double, 0.5 by default, with no unit or range enforced here; it follows the
	 * confidence level in the chain.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Experiment Confidence Level")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.ERROR_PERCENT)
	@Property("Experiment Confidence Error Percent")
	private double errorPercent = 0.5;

	/**
	 * True by default, so a new instance is set for a fixed number of replications rather than a
	 * range from minimum to maximum.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Experiment Use Replications")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.FIXED_REPLICATIONS_NUMBER)
	@Property("Experiment Fixed Replications Number")
	private boolean fixedReplicationsNumber = true;

	/**
	 * Default 10, above the minimum's default of 3. No setter keeps the minimum at or below the
	 * maximum, so code that sets both must keep that order itself.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Experiment Minimum Replications")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.MAXIMUM_REPLICATIONS)
	@Property("Experiment Maximum Replications")
	private int maximumReplication = 10;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Experiment Replications Per Iteration")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.MINIMUM_REPLICATIONS)
	@Property("Experiment Minimum Replications")
	private int minimumReplication = 3;

	/**
	 * Default 3, the same as the minimum's default; the minimum and the maximum come after it in
	 * the chain.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Experiment Fixed Replications Number")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.REPLICATIONS_PER_ITERATION)
	@Property("Experiment Replications Per Iteration")
	private int replicationPerIteration = 3;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Allow Parallel Evaluations")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.USE_REPLICATIONS)
	@Property("Experiment Use Replications")
	private boolean useReplication;

	@Override
	public ReplicationConfidenceLevelEnum getConfidenceLevel() {
		return confidenceLevel;
	}

	@Override
	public void setConfidenceLevel(ReplicationConfidenceLevelEnum confidenceLevel) {
		this.confidenceLevel = confidenceLevel;
	}

	@Override
	public double getErrorPercent() {
		return errorPercent;
	}

	@Override
	public void setErrorPercent(double errorPercent) {
		this.errorPercent = errorPercent;
	}

	@Override
	public boolean isFixedReplicationsNumber() {
		return fixedReplicationsNumber;
	}

	@Override
	public void setFixedReplicationsNumber(boolean fixedReplicationsNumber) {
		this.fixedReplicationsNumber = fixedReplicationsNumber;
	}

	@Override
	public int getMaximumReplication() {
		return maximumReplication;
	}

	@Override
	public void setMaximumReplication(int maximumReplication) {
		this.maximumReplication = maximumReplication;
	}

	@Override
	public int getMinimumReplication() {
		return minimumReplication;
	}

	@Override
	public void setMinimumReplication(int minimumReplication) {
		this.minimumReplication = minimumReplication;
	}

	@Override
	public int getReplicationPerIteration() {
		return replicationPerIteration;
	}

	@Override
	public void setReplicationPerIteration(int replicationPerIteration) {
		this.replicationPerIteration = replicationPerIteration;
	}

	@Override
	public boolean isUseReplication() {
		return useReplication;
	}

	@Override
	public void setUseReplication(boolean useReplication) {
		this.useReplication = useReplication;
	}
}
