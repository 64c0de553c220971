// Stand-in for the OptQuest optimizer (com.opttek.optquest, proprietary, served by no registry): a small working
// replacement written from this program's callers. Optimize() searches the variables' space with a steady-state
// genetic algorithm built from jMetal's operators (SBX crossover, polynomial mutation): it hands each new solution to
// Evaluate, which the caller overrides to set the objective and requirement values. With SetEvaluate(n > 1) up to n
// solutions are out at once and each is reported done through EvaluateComplete (Evaluate(null) asks to wait for one);
// otherwise a solution is done when Evaluate returns. A solution that breaks a linear or text constraint, or repeats
// one already tried, is never evaluated. Replications: between the minimum and maximum number, until the objective's
// confidence interval is narrow enough. The best solution is the feasible one (requirements met) with the best mean
// objective, or failing that the one nearest to feasible.
package com.opttek.optquest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.math3.distribution.TDistribution;
import org.uma.jmetal.operator.crossover.impl.SBXCrossover;
import org.uma.jmetal.operator.mutation.impl.PolynomialMutation;
import org.uma.jmetal.solution.doublesolution.DoubleSolution;
import org.uma.jmetal.solution.doublesolution.impl.DefaultDoubleSolution;
import org.uma.jmetal.util.pseudorandom.JMetalRandom;

public class COptQuestOptimization {

	/** Solutions kept to breed from; the first ones issued are random (or suggested). */
	private static final int POPULATION_SIZE = 20;
	/** New candidates tried, in a row, before the search counts the space as used up. */
	private static final int CANDIDATE_TRIES = 1000;
	/** With auto stop, completed iterations in a row without a better best solution that end the search. */
	private static final int AUTO_STOP_ITERATIONS = 100;

	final List<COptQuestVariable> variables = new ArrayList<>();
	final List<COptQuestRequirement> requirements = new ArrayList<>();
	private final List<COptQuestConstraint> constraints = new ArrayList<>();
	private final List<COptQuestStringConstraint> stringConstraints = new ArrayList<>();
	private final List<COptQuestSolution> suggested = new ArrayList<>();
	private COptQuestUserControlledObjective objective = new COptQuestUserControlledObjective();
	private int maximumIterations = 100;
	private int evaluators = 1;
	private int minimumReplications = 1;
	private int maximumReplications = 1;
	private boolean useReplications;
	private boolean autoStopByCycles;
	private boolean userControlledStop;
	private boolean rejectNonLinear = true;

	private final List<COptQuestSolution> finished = new ArrayList<>();
	private final List<COptQuestSolution> population = new ArrayList<>();
	private final Set<List<Double>> tried = new HashSet<>();
	private final Deque<COptQuestSolution> ready = new ArrayDeque<>();
	private int outstanding;
	private int issued;
	private int lastImprovement;
	private boolean exhausted;
	private COptQuestSolution best;
	private volatile boolean stopped;
	private final Comparator<COptQuestSolution> better = Comparator.comparingDouble(COptQuestSolution::violation)
			.thenComparingDouble(this::minimizedObjective);

	public COptQuestOptimization() {
	}

	/** The argument is taken for the callers' sake and not used by this replacement. */
	public COptQuestOptimization(int code) {
	}

	public void AddVariable(COptQuestVariable variable) throws COptQuestException {
		if (variable == null) throw new COptQuestException(-1, "No variable");
		variables.add(variable);
	}

	public void AddConstraint(COptQuestConstraint constraint) throws COptQuestException {
		if (constraint == null) throw new COptQuestException(-1, "No constraint");
		constraints.add(constraint);
	}

	public void AddConstraint(COptQuestStringConstraint constraint) throws COptQuestException {
		if (rejectNonLinear) throw new COptQuestException(-1, "Non-linear constraints are rejected");
		List<String> names = new ArrayList<>();
		for (COptQuestVariable v : variables) names.add(v.GetName());
		constraint.parse(names);
		stringConstraints.add(constraint);
	}

	public void AddObjective(COptQuestUserControlledObjective objective) throws COptQuestException {
		if (objective == null) throw new COptQuestException(-1, "No objective");
		this.objective = objective;
	}

	public void AddRequirement(COptQuestRequirement requirement) throws COptQuestException {
		if (requirement == null) throw new COptQuestException(-1, "No requirement");
		requirements.add(requirement);
	}

	public COptQuestSolution CreateSolution() throws COptQuestException {
		return new COptQuestSolution(this, 0);
	}

	/** The solution's values are tried before the search's own; a variable it leaves unset gets a random value. */
	public void AddSuggestedSolution(COptQuestSolution solution) throws COptQuestException {
		if (solution != null) suggested.add(solution);
	}

	public void SetMaximumIterations(int maximumIterations) {
		this.maximumIterations = maximumIterations;
	}

	public int GetMaximumIterations() {
		return maximumIterations;
	}

	public int GetNumberofCompletedIterations() {
		return finished.size();
	}

	public void SetEvaluate(int evaluators) throws COptQuestException {
		if (evaluators < 1) throw new COptQuestException(-1, "Number of evaluators should be positive");
		this.evaluators = evaluators;
	}

	public void SetMinimumReplications(int n) throws COptQuestException {
		if (n < 1) throw new COptQuestException(-1, "Number of replications should be positive");
		minimumReplications = n;
	}

	public void SetMaximumReplications(int n) throws COptQuestException {
		if (n < 1) throw new COptQuestException(-1, "Number of replications should be positive");
		maximumReplications = n;
	}

	public void SetUseReplications(boolean useReplications) throws COptQuestException {
		this.useReplications = useReplications;
	}

	public boolean GetUseReplications() throws COptQuestException {
		return useReplications;
	}

	/** Ends the search once AUTO_STOP_ITERATIONS completed iterations in a row bring no better solution. */
	public void SetAutoStopByCycles(boolean autoStop) {
		this.autoStopByCycles = autoStop;
	}

	/** When set, the search never stops by itself before the iteration limit: the user decides (StopOptimization). */
	public void SetUserControlledStop(boolean userControlledStop) {
		this.userControlledStop = userControlledStop;
	}

	public void SetRejectNonLinear(boolean rejectNonLinear) {
		this.rejectNonLinear = rejectNonLinear;
	}

	/** Called with each solution to evaluate, or with null to wait until an outstanding one is done. */
	public void Evaluate(COptQuestSolution solution) throws COptQuestException {
	}

	/** Called after each replication of a solution. */
	public void MonitorStatus(COptQuestSolution solution) throws COptQuestException {
	}

	public void StopOptimization() {
		stopped = true;
	}

	public void Optimize() throws COptQuestException {
		SearchRestart();
		run();
	}

	/** Resumes a search ended by StopOptimization. */
	public void ContinueOptimize() throws COptQuestException {
		run();
	}

	/** Forgets the solutions found, so that the next search starts anew. */
	public void SearchRestart() throws COptQuestException {
		finished.clear();
		population.clear();
		tried.clear();
		ready.clear();
		outstanding = 0;
		issued = 0;
		lastImprovement = 0;
		exhausted = false;
		best = null;
	}

	/** Picks the best solution again, as the objective's direction may have changed. */
	public void Recalculate() throws COptQuestException {
		best = finished.stream().min(better).orElse(null);
	}

	public COptQuestSolution GetBestSolution() {
		return best;
	}

	/** The n-th best completed solution, the best being the first. */
	public COptQuestSolution GetNthBestSolution(int n) throws COptQuestException {
		if (n < 1 || n > finished.size()) throw new COptQuestException(-1, "No solution number " + n + " among " + finished.size());
		List<COptQuestSolution> sorted = new ArrayList<>(finished);
		sorted.sort(better);
		return sorted.get(n - 1);
	}

	/** Reports that the solution handed to Evaluate has been evaluated (when more than one evaluator is set). */
	public void EvaluateComplete(COptQuestSolution solution) throws COptQuestException {
		outstanding--;
		solution.completeReplication();
		boolean more = useReplications && solution.replication < maximumReplications
				&& (solution.replication < minimumReplications || !confident(solution));
		solution.lastReplication = !more;
		MonitorStatus(solution);
		if (more) {
			ready.add(solution);
			return;
		}
		finished.add(solution);
		population.add(solution);
		population.sort(better);
		if (population.size() > POPULATION_SIZE) population.remove(population.size() - 1);
		if (best == null || better.compare(solution, best) < 0) {
			best = solution;
			lastImprovement = finished.size();
		}
	}

	private void run() throws COptQuestException {
		stopped = false;
		outstanding = 0;
		while (!stopped) {
			if (evaluators > 1 && outstanding >= evaluators) {
				Evaluate(null);
				continue;
			}
			COptQuestSolution next = ready.poll();
			if (next == null && !searchEnded()) next = newSolution();
			if (next == null) {
				if (outstanding == 0) break;
				Evaluate(null);
				continue;
			}
			next.replication++;
			next.lastReplication = !useReplications || next.replication >= maximumReplications;
			outstanding++;
			Evaluate(next);
			if (evaluators <= 1) EvaluateComplete(next);
		}
	}

	private boolean searchEnded() {
		return exhausted || issued >= maximumIterations
				|| autoStopByCycles && !userControlledStop && finished.size() - lastImprovement >= AUTO_STOP_ITERATIONS;
	}

	/** Whether the confidence interval of the mean objective is within the objective's relative error of the mean. */
	private boolean confident(COptQuestSolution solution) {
		long n = solution.objective.getN();
		if (objective.confidence == 0 || n < 2) return false;
		double t = new TDistribution(n - 1).inverseCumulativeProbability((1 + objective.confidence) / 2);
		double mean = solution.objective.getMean();
		return t * solution.objective.getStandardDeviation() / Math.sqrt(n) <= objective.relativeError * Math.abs(mean);
	}

	/** The objective to minimize; an unset (NaN) objective counts as the worst. */
	private double minimizedObjective(COptQuestSolution solution) {
		double v = solution.objective.getN() > 0 ? solution.objective.getMean() : Double.NaN;
		return Double.isNaN(v) ? Double.POSITIVE_INFINITY : objective.minimize ? v : -v;
	}

	/** A solution not tried before that breaks no constraint, or null when none is found. */
	private COptQuestSolution newSolution() throws COptQuestException {
		for (int t = 0; t < CANDIDATE_TRIES; t++) {
			COptQuestSolution s = new COptQuestSolution(this, issued + 1);
			double[] x = suggested.isEmpty() ? breed() : suggestedValues(suggested.remove(0));
			for (int i = 0; i < x.length; i++) s.SetVariableValue(variables.get(i), x[i]);
			if (!tried.add(key(s)) || breaksConstraint(s)) continue;
			issued++;
			return s;
		}
		exhausted = true;
		return null;
	}

	private double[] suggestedValues(COptQuestSolution suggestion) {
		double[] x = randomPoint();
		for (int i = 0; i < x.length; i++) {
			Double v = suggestion.values.get(variables.get(i));
			if (v != null) x[i] = v;
		}
		return x;
	}

	private double[] randomPoint() {
		double[] x = new double[variables.size()];
		for (int i = 0; i < x.length; i++) {
			COptQuestVariable v = variables.get(i);
			// a discrete value is drawn from half a step beyond each bound, so the end values are as likely as the others
			double half = v.GetStepSize() / 2;
			x[i] = JMetalRandom.getInstance().nextDouble(v.GetLowerBound() - half, v.GetUpperBound() + half);
		}
		return x;
	}

	/** Random values until the population is full, then a child of two parents chosen by binary tournaments. */
	private double[] breed() {
		if (issued < POPULATION_SIZE || population.size() < 2) return randomPoint();
		List<Pair<Double, Double>> bounds = new ArrayList<>();
		for (COptQuestVariable v : variables) bounds.add(Pair.of(v.GetLowerBound(), v.GetUpperBound()));
		List<DoubleSolution> parents = Arrays.asList(encode(tournament(), bounds), encode(tournament(), bounds));
		DoubleSolution child = new SBXCrossover(0.9, 20).execute(parents).get(0);
		// a discrete variable needs a larger move than a step of the grid to change, so it mutates at least as often
		new PolynomialMutation(1.0 / Math.max(1, variables.size()), 20).execute(child);
		double[] x = new double[variables.size()];
		for (int i = 0; i < x.length; i++) x[i] = child.variables().get(i);
		return x;
	}

	private COptQuestSolution tournament() {
		JMetalRandom random = JMetalRandom.getInstance();
		COptQuestSolution a = population.get(random.nextInt(0, population.size() - 1));
		COptQuestSolution b = population.get(random.nextInt(0, population.size() - 1));
		return better.compare(a, b) <= 0 ? a : b;
	}

	private DoubleSolution encode(COptQuestSolution solution, List<Pair<Double, Double>> bounds) {
		DoubleSolution s = new DefaultDoubleSolution(bounds, 1);
		for (int i = 0; i < variables.size(); i++) s.variables().set(i, solution.GetVariableValue(variables.get(i)));
		return s;
	}

	private List<Double> key(COptQuestSolution solution) {
		List<Double> key = new ArrayList<>();
		for (COptQuestVariable v : variables) key.add(solution.GetVariableValue(v));
		return key;
	}

	private boolean breaksConstraint(COptQuestSolution solution) {
		for (COptQuestConstraint c : constraints) {
			if (c.violation(solution) > 0) return true;
		}
		if (stringConstraints.isEmpty()) return false;
		Map<String, Double> values = new HashMap<>();
		for (COptQuestVariable v : variables) values.put(v.GetName(), solution.GetVariableValue(v));
		for (COptQuestStringConstraint c : stringConstraints) {
			if (c.violation(values) > 0) return true;
		}
		return false;
	}
}
