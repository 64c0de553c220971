// Stand-in for the OptQuest optimizer's solution (com.opttek.optquest, proprietary, served by no registry): the values
// of the variables for one iteration, and the objective and requirement values that the caller sets on each of its
// replications; the objective and requirement values of the solution are their means over the replications.
package com.opttek.optquest;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

public class COptQuestSolution {

	private final COptQuestOptimization optimization;
	private final int iteration;
	final Map<COptQuestVariable, Double> values = new HashMap<>();
	/** Number of the replication being evaluated, or of the last one evaluated */
	int replication;
	boolean lastReplication;
	final SummaryStatistics objective = new SummaryStatistics();
	private final Map<COptQuestRequirement, SummaryStatistics> requirements = new HashMap<>();
	private Double pendingObjective;
	private final Map<COptQuestRequirement, Double> pendingRequirements = new HashMap<>();

	COptQuestSolution(COptQuestOptimization optimization, int iteration) {
		this.optimization = optimization;
		this.iteration = iteration;
	}

	public int GetIteration() {
		return iteration;
	}

	public int GetReplication() {
		return replication;
	}

	public boolean IsLastReplication() {
		return lastReplication;
	}

	public void SetVariableValue(COptQuestVariable variable, double value) throws COptQuestException {
		values.put(variable, variable.snap(value));
	}

	public double GetVariableValue(COptQuestVariable variable) {
		return values.getOrDefault(variable, Double.NaN);
	}

	public void SetObjectiveValue(COptQuestUserControlledObjective objective, double value) {
		pendingObjective = value;
	}

	public void SetRequirementValue(COptQuestRequirement requirement, double value) {
		pendingRequirements.put(requirement, value);
	}

	/** The mean over the completed replications; during the first one, the value set so far, else NaN. */
	public double GetObjectiveValue() throws COptQuestException {
		if (objective.getN() > 0) return objective.getMean();
		return pendingObjective != null ? pendingObjective : Double.NaN;
	}

	public boolean IsEvaluated() throws COptQuestException {
		return replication > 0 && objective.getN() == replication;
	}

	public boolean IsFeasible() throws COptQuestException {
		return violation() == 0;
	}

	/** Adds the values set during the replication that has ended to the means. */
	void completeReplication() {
		objective.addValue(pendingObjective != null ? pendingObjective : Double.NaN);
		pendingObjective = null;
		for (Map.Entry<COptQuestRequirement, Double> e : pendingRequirements.entrySet()) {
			requirements.computeIfAbsent(e.getKey(), r -> new SummaryStatistics()).addValue(e.getValue());
		}
		pendingRequirements.clear();
	}

	/** Sum of how far the mean requirement values lie outside their bounds; a requirement never set counts as infinitely far. */
	double violation() {
		double sum = 0;
		for (COptQuestRequirement r : optimization.requirements) {
			SummaryStatistics s = requirements.get(r);
			sum += s == null ? Double.POSITIVE_INFINITY : r.violation(s.getMean());
		}
		return sum;
	}
}
