/*
 * Declares how a run uses replications: a flag to use them, a flag for a fixed number, minimum,
 * maximum and per-iteration counts, and a confidence level with an error percent.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMDataObject;

public interface OMReplicationProperties extends OMDataObject {

    /**
     * The level is one of LEVEL_80, LEVEL_90, LEVEL_95, LEVEL_98, LEVEL_99 or LEVEL_99_9.
     */
    public ReplicationConfidenceLevelEnum getConfidenceLevel();

    public void setConfidenceLevel(final ReplicationConfidenceLevelEnum confidenceLevel);

    public double getErrorPercent();

    public void setErrorPercent(final double errorPercent);

    /**
     * This flag sits beside both the minimum and maximum counts and the confidence level and error
     * percent; the interface declares no rule tying them together.
     */
    public boolean isFixedReplicationsNumber();

    public void setFixedReplicationsNumber(final boolean fixedReplicationsNumber);

    public int getMaximumReplication();

    public void setMaximumReplication(final int maximumReplication);

    public int getMinimumReplication();

    public void setMinimumReplication(final int minimumReplication);

    public int getReplicationPerIteration();

    public void setReplicationPerIteration(final int replicationPerIteration);

    public boolean isUseReplication();

    public void setUseReplication(final boolean useReplication);
}
