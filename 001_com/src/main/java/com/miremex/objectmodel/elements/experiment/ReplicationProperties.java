package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * How many replications (runs with the same parameter values) an experiment makes at each
 * iteration: a fixed number, or between a minimum and a maximum until the confidence interval of
 * the result is narrow enough.
 */
public class ReplicationProperties implements OMReplicationProperties {

	private ReplicationConfidenceLevelEnum confidenceLevel = ReplicationConfidenceLevelEnum.LEVEL_80;

	private double errorPercent = 0.5;

	@Property("Experiment Fixed Replications Number")
	private boolean fixedReplicationsNumber = true;

	private int maximumReplication = 10;

	private int minimumReplication = 3;

	private int replicationPerIteration = 3;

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
