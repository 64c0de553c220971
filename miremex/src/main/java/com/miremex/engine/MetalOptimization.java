/*
 * Adapts an experiment's variables, objective and constraints to the jMetal NSGA-II algorithm,
 * with each candidate held as a composite of an integer part, a double part and a bit-string part.
 * The algorithm runs on its own thread, and a single lock and condition pass control back and
 * forth between it and the thread that calls perform or continue. In serial mode each solution is
 * evaluated on the algorithm thread, one model run per replication. In parallel mode each
 * replication is submitted to a worker pool, and the results are averaged when they come back.
 * Evaluated solutions are cached and the best one is tracked, and the run stops at the iteration
 * limit, on an error, or after too many generations that produce nothing new.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.optimization.ConstraintTypeEnum;
import com.miremex.engine.optimization.IBinaryVariable;
import com.miremex.engine.optimization.IContinuousVariable;
import com.miremex.engine.optimization.IDiscreteVariable;
import com.miremex.engine.optimization.IObjective;
import com.miremex.engine.optimization.IOptimization;
import com.miremex.engine.optimization.IPostConstraint;
import com.miremex.engine.optimization.IPreConstraint;
import com.miremex.engine.optimization.IVariable;
import com.miremex.engine.optimization.metal.MetalBinaryVariable;
import com.miremex.engine.optimization.metal.MetalContinuousVariable;
import com.miremex.engine.optimization.metal.MetalDiscreteVariable;
import com.miremex.engine.optimization.metal.MetalDoubleMutator;
import com.miremex.engine.optimization.metal.MetalIntegerMutator;
import com.miremex.engine.optimization.metal.MetalObjective;
import com.miremex.engine.optimization.metal.MetalPostConstraint;
import com.miremex.engine.optimization.metal.MetalPreConstraint;
import com.miremex.engine.optimization.metal.MetalVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.uma.jmetal.algorithm.Algorithm;
import org.uma.jmetal.algorithm.multiobjective.nsgaii.NSGAII;
import org.uma.jmetal.operator.crossover.impl.CompositeCrossover;
import org.uma.jmetal.operator.crossover.impl.HUXCrossover;
import org.uma.jmetal.operator.crossover.impl.IntegerSBXCrossover;
import org.uma.jmetal.operator.crossover.impl.SBXCrossover;
import org.uma.jmetal.operator.mutation.impl.BitFlipMutation;
import org.uma.jmetal.operator.mutation.impl.CompositeMutation;
import org.uma.jmetal.operator.selection.impl.BinaryTournamentSelection;
import org.uma.jmetal.problem.Problem;
import org.uma.jmetal.solution.binarysolution.BinarySolution;
import org.uma.jmetal.solution.binarysolution.impl.DefaultBinarySolution;
import org.uma.jmetal.solution.compositesolution.CompositeSolution;
import org.uma.jmetal.solution.doublesolution.DoubleSolution;
import org.uma.jmetal.solution.doublesolution.impl.DefaultDoubleSolution;
import org.uma.jmetal.solution.integersolution.IntegerSolution;
import org.uma.jmetal.solution.integersolution.impl.DefaultIntegerSolution;
import org.uma.jmetal.util.ConstraintHandling;
import org.uma.jmetal.util.bounds.Bounds;
import org.uma.jmetal.util.comparator.DominanceComparator;
import org.uma.jmetal.util.comparator.RankingAndCrowdingDistanceComparator;
import org.uma.jmetal.util.evaluator.SolutionListEvaluator;
import org.uma.jmetal.util.pseudorandom.JMetalRandom;

public class MetalOptimization implements IOptimization {
	/**
	 * Lower bound of the population size; in parallel mode it can grow with the processor count.
	 */
	private static final int minPopulation = 12;
	/**
	 * Caps the population size derived from the processor count in parallel mode.
	 */
	private static final int maxPopulation = 32;
	/**
	 * Once stallCount exceeds this value, the algorithm stops and a warning is reported; that is,
	 * on the sixth stalled generation.
	 */
	private static final int maxFailures = 5;
	/**
	 * Maximum number of cached solutions; the eldest entry is evicted past this size.
	 */
	private static final int cacheCapacity = 10000;

	/**
	 * Key and value are the same solution object, so lookups depend on CompositeSolution equality.
	 * The map is insertion-ordered and wrapped so that concurrent put and get calls are
	 * serialized.
	 */
	private Map<CompositeSolution, CompositeSolution> solutionCache = Collections
			.synchronizedMap(new LinkedHashMap<CompositeSolution, CompositeSolution>() {
				@Override
				protected boolean removeEldestEntry(Map.Entry<CompositeSolution, CompositeSolution> entry) {
					// Runs after each put: the 10001st insertion removes the eldest entry and
					// keeps the size at 10000.
					if (size() > cacheCapacity) {
						return true;
					} else {
						return false;
					}
				}
			});

	/**
	 * Current iteration is cached in solutions cache.
	 */
	private boolean iterationCached;
	
	/**
	 * Flag indicating that infeasible solution was passed to the algorithm.
	 */
	private boolean hadInfeasible;

	/**
	 * Lock used to control user thread and thread-pool threads. Enables to run up
	 * to single thread simultaneously with user, interrupt user and resume user
	 * from another thread with no other synchronization required.
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * Condition used to safely run up to a single thread and interrupt other
	 * thread. The algorithm asks for power on demand, and this enabled a
	 * cooperative interaction.
	 * <p>
	 * NB: Method 'await' on a condition releases associated lock.
	 */
	private Condition doneCondition = lock.newCondition();

	/**
	 * Algorithm thread.
	 */
	private Thread worker;
	/**
	 * Flag indicating that algorithm worker is done. Helps to avoid signaling user
	 * from worker thread while algorithm is still optimizing properly finishing all
	 * iterations.
	 */
	private volatile boolean finished;

	/**
	 * Configured maximum number of iterations.
	 */
	private int maxIterations;
	/**
	 * Iteration number of best known solution reported to {@link #getBestIteration()}.
	 */
	private int bestIteration = -1;
	/**
	 * Best known objective value reported to {@link #getBestObjectiveValue()}.
	 */
	private double bestObjective;

	/**
	 * Owning experiment instance.
	 */
	private ExperimentOptimization<? extends Agent> experiment;
	/**
	 * Instance of optimized objective.
	 */
	private MetalObjective objective;
	/**
	 * Iteration number of currently processed solution reported to
	 * {@link #getCurrentIteration()}.
	 */
	private int currentIteration = -1;
	/**
	 * Mapping from worker threads to their solutions used. Reflects
	 * interruption/resumption of user from algorithm and vice versa. Only active
	 * while a thread reference one of the active solutions.
	 */
	private Map<Thread, CompositeSolution> threadSolutions = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Fallback entry for {@link #threadSolutions}.
	 */
	private CompositeSolution fallbackSolution;

	/**
	 * List of integer vars.
	 */
	private List<MetalDiscreteVariable> discreteVars = new ArrayList<>();
	/**
	 * List of real vars.
	 */
	private List<MetalContinuousVariable> continuousVars = new ArrayList<>();
	/**
	 * List of binary vars.
	 */
	private List<MetalBinaryVariable> binaryVars = new ArrayList<>();
	/**
	 * List of all vars.
	 */
	private List<MetalVariable> allVars = new ArrayList<>();

	/**
	 * List of pre constraints.
	 */
	private List<MetalPreConstraint> preConstraints = new ArrayList<>();
	/**
	 * List of post constraints.
	 */
	private List<MetalPostConstraint> postConstraints = new ArrayList<>();
	/**
	 * Whether run started.
	 */
	private boolean started;
	/**
	 * Number of performed iterations.
	 */
	private AtomicInteger completedIterations = new AtomicInteger(0);
	/**
	 * Bound thread pool.
	 */
	private WorkerThreadPool executor;

	/**
	 * Best solution is feasible.
	 */
	private boolean bestFeasible = false;
	/**
	 * Current solution is feasible.
	 */
	private boolean currentFeasible = false;
	/**
	 * Number of generations in which no solution was newly evaluated and no
	 * infeasible solution was met.
	 */
	private int stallCount;
	/**
	 * Current number of replications of each solution. 
	 */
	private int replications = 1;
	/**
	 * Number of replication currently being calculated.
	 */
	private int currentReplication;
	
	/**
	 * Indicated that exception occurred.
	 */
	private volatile Throwable error;

	/**
	 * Must be called with the lock held. It wakes every thread waiting on doneCondition, then
	 * releases the lock and blocks until signalled again. It returns false if the wait is
	 * interrupted, and callers then leave their hand-off loop.
	 */
	private boolean signalAndWait() {
		doneCondition.signalAll();
		try {
			doneCondition.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public int getMaximumIterations() {
		return maxIterations;
	}
	
	@Override
	public int getNumberOfCompletedIterations() {
		return completedIterations.get();
	}

	@Override
	public void setMaximumIterations(int iterations) {
		this.maxIterations = iterations;
	}

	/**
	 * Stored iterations are zero-based, so this reports 0 before any iteration runs (-1 + 1).
	 */
	@Override
	public int getCurrentIteration() {
		return currentIteration + 1;
	}

	@Override
	public int getBestIteration() {
		return bestIteration + 1;
	}

	/**
	 * The solution is resolved per thread; a pool thread with no registered solution gets NaN.
	 */
	@Override
	public double getCurrentObjectiveValue() {
		CompositeSolution solution = currentSolution();
		if (solution == null)
			return Double.NaN;
		return objective.getCurrentPublicValue(solution);
	}

	/**
	 * Writes the value into the solution bound to the calling thread, not into a shared field.
	 */
	@Override
	public void setCurrentObjectiveValue(IObjective iObjective, double value) {
		((MetalObjective) iObjective).setCurrentPublicValue(value, currentSolution());
	}

	@Override
	public double getBestObjectiveValue() {
		return bestObjective;
	}

	@Override
	public void addPreConstraint(IPreConstraint constraint) {
		// Post constraints are indexed after all pre constraints, so adding a pre constraint later
		// would give it an index already taken by a post constraint.
		if (postConstraints.size() != 0)
			throw new RuntimeException(
					"Internal error: wrong order of experiment initialization: constraints after requirements");
		MetalPreConstraint constraint1 = (MetalPreConstraint) constraint;
		// Pre constraints take indices 0..n-1 in the solution's constraint array, whose size is
		// pre plus post (see getNumberOfConstraints).
		constraint1.setInternalIndex(preConstraints.size());
		preConstraints.add(constraint1);
	}

	@Override
	public void addObjective(IObjective iObjective) {
		objective = (MetalObjective) iObjective;
	}

	/**
	 * Every variable goes into allVars. Binary, discrete and continuous ones also get an index
	 * equal to their position in their type list, which is their position in the matching part of
	 * the composite solution. Other types stay only in allVars.
	 */
	@Override
	public void addParameter(IVariable variable) {
		MetalVariable metalVariable = (MetalVariable) variable;
		allVars.add(metalVariable);
		switch (metalVariable.getParameterType()) {
		case BINARY:
			metalVariable.setInternalIndex(binaryVars.size());
			binaryVars.add((MetalBinaryVariable) metalVariable);
			break;
		case DISCRETE:
			metalVariable.setInternalIndex(discreteVars.size());
			discreteVars.add((MetalDiscreteVariable) metalVariable);
			break;
		case CONTINUOUS:
			metalVariable.setInternalIndex(continuousVars.size());
			continuousVars.add((MetalContinuousVariable) metalVariable);
			break;
		default:
			break;
		}
	}

	@Override
	public void addPostConstraint(IPostConstraint constraint) {
		MetalPostConstraint constraint1 = (MetalPostConstraint) constraint;
		// Offset by the pre-constraint count: with 2 pre constraints, three post constraints get
		// indices 2, 3 and 4.
		constraint1.setInternalIndex(preConstraints.size() + postConstraints.size());
		postConstraints.add(constraint1);
	}

	@Override
	public void addSuggestedSolution() {

	}

	@Override
	public boolean isBestSolutionFeasible() {
		return bestFeasible;
	}

	@Override
	public boolean isCurrentSolutionFeasible() {
		return currentFeasible;
	}

	@Override
	public void stopOptimization() {
		experiment.stop();
	}

	@Override
	public void setAutoStop(boolean v) {
	}

	@Override
	public void setUserControlledStop(boolean d) {
	}

	@Override
	public boolean isStarted() {
		return started;
	}


	/**
	 * Re-enters the same hand-off loop, so a run left waiting after an interrupt request resumes
	 * from where the algorithm thread is blocked.
	 */
	@Override
	public void continueOptimization() {
		waitForCompletion();
	}

	/**
	 * Clears run state so a later perform call starts from iteration 0 with an empty cache. A
	 * previous algorithm thread is interrupted, which ends any wait it is blocked in.
	 */
	@Override
	public void prepareRestart() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}

		threadSolutions.clear();
		completedIterations.set(0);
		bestIteration = -1;
		bestObjective = 0;
		iterationCached = false;
		hadInfeasible = false;
		currentIteration = -1;
		currentFeasible = false;
		// Resets the objective's public value without binding it to any solution.
		objective.setCurrentPublicValue(0, null);
		stallCount = 0;
		solutionCache.clear();
	}

	@Override
	public Throwable performSerial(boolean continueRun) {
		// Seeds jMetal's shared random source from the engine's generator, so operator choices
		// follow the engine seed.
		seedRandom();
		started = true;
		SerialModelProblem problem = new SerialModelProblem();
		Algorithm algorithm = createAlgorithm(new SerialEvaluator(), problem);

		// Daemon thread, so an algorithm left blocked on the condition does not keep the JVM
		// alive.
		worker = new Thread(algorithm, "JMetal");
		worker.setDaemon(true);
		worker.start();

		// Blocks the caller while the algorithm thread does its work in steps; returns when the
		// algorithm finishes, an interrupt is requested, or an error is recorded.
		waitForCompletion();

		reportFailure();

		// Null unless an evaluation failed.
		return error;
	}

	/**
	 * The user-side half of the hand-off. Each signalAndWait lets the algorithm thread advance to
	 * its next hand-off point and then parks this thread until signalled back.
	 */
	private void waitForCompletion() {

		lock.lock();
		// The first hand-off releases the lock so the algorithm thread can enter its evaluator.
		signalAndWait();

		while (!finished) {
			// On a stop request or error, parallel mode first waits for the submitted tasks to
			// drain, so no task is still writing results after this method returns.
			if (experiment.isInterruptRequested() || error != null) {
				if (experiment.isParallel()) {
					executor.awaitCompletion();
				}
				break;
			}
			if (!signalAndWait()) {
				break;
			}
		}

		// Releasing the lock here leaves the algorithm thread able to reacquire it when a later
		// call resumes the loop.
		lock.unlock();
	}

	/**
	 * Same sequence as performSerial, but solutions are dispatched to the worker pool.
	 */
	@Override
	public Throwable performParallel(boolean continueRun) {
		seedRandom();
		started = true;
		ParallelModelProblem problem = new ParallelModelProblem();
		Algorithm algorithm = createAlgorithm(new ParallelEvaluator(), problem);

		worker = new Thread(algorithm);
		worker.start();

		waitForCompletion();

		reportFailure();

		return error;
	}

	private void reportFailure() {
		// Warns only when the algorithm ended because of stalls, not because it reached the limit
		// or hit an error.
		if (finished && stallCount > maxFailures) {
			ExceptionFactory.warning(ErrorMessages.NO_NEW_SOLUTIONS, new Object[] { experiment.getName() });

		}
	}
	private void seedRandom() {
		Engine engine = experiment.getEngine();
		Random random = engine.getDefaultRandomGenerator();
		JMetalRandom.getInstance().setSeed(random.nextLong());
	}

	/**
	 * Population size is 12 in serial mode. In parallel mode it is max(12, min(processors /
	 * replications, 32)). It is then capped by maxIterations and rounded down to an even number.
	 * For example, 16 processors and 1 replication give 16, 64 processors give 32, and
	 * maxIterations 7 turns 12 into 7 and then 6.
	 */
	@SuppressWarnings("serial")
	private Algorithm<List<CompositeSolution>> createAlgorithm(
			SolutionListEvaluator<CompositeSolution> evaluator, Problem<CompositeSolution> problem) {

		BinaryTournamentSelection selection = new BinaryTournamentSelection(new RankingAndCrowdingDistanceComparator());
		DominanceComparator comparator = new DominanceComparator();
		int populationSize = minPopulation;
		if (experiment.isParallel()) {
			populationSize = Math.max(populationSize,
					Math.min(ExceptionFactory.getAvailableProcessors() / replications, maxPopulation));
		}
		if (maxIterations < 2) {
			experiment.error("Number of iterations cannot be less than 2");
		}
		populationSize = Math.min(populationSize, maxIterations);
		// NSGA-II mates solutions in pairs, so an odd size is reduced by one.
		if (populationSize % 2 == 1) {
			populationSize--;
		}

		// maxIterations is passed as the evaluation limit; population, mating pool and offspring
		// sizes are all equal.
		NSGAII<CompositeSolution> algo = new NSGAII<CompositeSolution>(problem, maxIterations, populationSize,
				populationSize, populationSize, createCrossover(), createMutation(), selection, comparator,
				evaluator) {
			@Override
			protected boolean isStoppingConditionReached() {
				// Counts completed model iterations rather than jMetal's own evaluation count, so
				// solutions restored from the cache or rejected by pre constraints do not use up
				// the budget; stalls bound such runs instead.
				if (error != null || completedIterations.get() >= maxEvaluations || stallCount > maxFailures) {
					return true;
				}
				return false;
			}

			@Override
			public void run() {
				// The flag and signal are set under the lock after the algorithm returns, so the
				// user thread waiting on the condition wakes and its loop sees finished.
				super.run();
				lock.lock();
				finished = true;
				doneCondition.signalAll();
				lock.unlock();
			}
		};
		return algo;
	}

	/**
	 * The operators are listed in the same order as the solution parts (integer, double, binary),
	 * because each composite operator applies to the part at its position. Empty type lists count
	 * as 1 to avoid a zero size. With 4 binary variables, each bit flips with probability 0.25.
	 */
	private CompositeMutation createMutation() {
		int discretes = discreteVars.isEmpty() ? 1 : discreteVars.size();
		MetalIntegerMutator intMutate = new MetalIntegerMutator(discretes);
		int reals = continuousVars.isEmpty() ? 1 : continuousVars.size();
		MetalDoubleMutator realMutate = new MetalDoubleMutator(reals);
		int bits = binaryVars.isEmpty() ? 1 : binaryVars.size();
		BitFlipMutation bilMutate = new BitFlipMutation(1. / bits);

		CompositeMutation mut = new CompositeMutation(Arrays.asList(intMutate, realMutate, bilMutate));
		return mut;
	}

	private CompositeCrossover createCrossover() {
		// Crossover probability 1 with distribution index 20 for both SBX variants; HUX also runs
		// with probability 1; order matches the solution parts.
		IntegerSBXCrossover intCross = new IntegerSBXCrossover(1, 20);
		SBXCrossover realCross = new SBXCrossover(1, 20);
		HUXCrossover huxCross = new HUXCrossover(1);
		CompositeCrossover cross = new CompositeCrossover(Arrays.asList(intCross, realCross, huxCross));
		return cross;
	}

	@Override
	public void setExperiment(ExperimentOptimization<?> experiment) {
		this.experiment = experiment;
		// The pool is taken from the experiment and is used only by the parallel paths.
		executor = this.experiment.parallelEvaluators;
	}

	@Override
	public Object getBestParam(IVariable variable) {
		return ((MetalVariable) variable).getBestValue();
	}

	@Override
	public double getBestParamValue(IVariable variable) {
		return ((MetalVariable) variable).getBestValueAsDouble();
	}

	@Override
	public double getCurrentParamValue(IVariable variable) {
		CompositeSolution solution = currentSolution();
		if (solution == null)
			return Double.NaN;
		return ((MetalVariable) variable).getCurrentValueAsDouble(solution);
	}

	@Override
	public Object getCurrentParam(IVariable variable) {
		CompositeSolution solution = currentSolution();
		// Returns a boxed NaN when the calling thread has no solution.
		if (solution == null)
			return Double.NaN;
		return ((MetalVariable) variable).getCurrentValue(solution);
	}

	/**
	 * Looks up the solution registered for the calling thread. Pool worker threads without an
	 * entry get null, while other threads fall back to the solution most recently stored in
	 * fallbackSolution. This is how user callbacks read the values of the solution being
	 * evaluated.
	 */
	private CompositeSolution currentSolution() {
		Thread currentThread = Thread.currentThread();
		CompositeSolution solution = threadSolutions.get(currentThread);
		if (solution == null && !(currentThread instanceof WorkerThreadPool.WorkerThread)) {
			solution = fallbackSolution;
		}
		return solution;
	}

	@Override
	public void setParameterSuggestedValue(IVariable variable, Object value) {
	}

	@Override
	public int getCurrentReplication() {
		// Each parallel task runs one replication, so 1 is reported. In serial mode the value is
		// clamped because the loop leaves currentReplication equal to replications: with 3
		// replications, min(3 + 1, 3) = 3.
		if (experiment.isParallel()) {
			return 1;
		} else {
			return Math.min(currentReplication + 1, replications);
		}
	}

	@Override
	public int getBestReplicationsNumber() {
		return replications;
	}

	@Override
	public void setFixedReplicationsNumber(int minimum) {
		replications = minimum;
	}

	@Override
	public boolean isLastReplication() {
		return false;
	}

	/**
	 * Stores the comparison type and bound on the constraint object itself.
	 */
	@Override
	public void setPostConstraint(IPostConstraint constraint, double value, ConstraintTypeEnum type) {
		MetalPostConstraint constraint1 = (MetalPostConstraint) constraint;
		constraint1.setType(type);
		constraint1.setBound(value);
	}

	@Override
	public void setCurrentPostConstraintValue(IPostConstraint constraint, double value) {
		((MetalPostConstraint) constraint).setCurrentValue(value, currentSolution());
	}

	@Override
	public void setCurrentPreConstraintValue(IPreConstraint constraint, double value) {
		((MetalPreConstraint) constraint).setCurrentValue(value, currentSolution());
	}

	/**
	 * Configures the constraint's type and bound.
	 */
	@Override
	public void setPreConstraint(IPreConstraint constraint, double bound, ConstraintTypeEnum type,
			String valueToCompare) {
		MetalPreConstraint preConstraint = (MetalPreConstraint) constraint;
		preConstraint.setType(type);
		preConstraint.setBound(bound);
	}

	@Override
	public void validateInput() {
		List<String> invalid = new ArrayList<>();
		// Only continuous and discrete variables are validated. The names of every invalid
		// variable are collected so that one error lists them all.
		Stream.concat(continuousVars.stream(), discreteVars.stream()).filter(v -> !v.isValid())
				.map(MetalVariable::getName).forEach(invalid::add);
		if (!invalid.isEmpty()) {
			throw experiment.error(ErrorMessages.INVALID_VARIABLES, invalid);
		}
	}

	/**
	 * The jMetal problem shared by both modes. Variable bounds are copied when the problem is
	 * constructed, so every variable must be registered before a perform call.
	 */
	abstract class AbstractModelProblem implements Problem<CompositeSolution> {
		private final List<Bounds<Double>> realBounds;
		private final List<Bounds<Integer>> integerBounds;

		public AbstractModelProblem() {
			// Bounds lists follow the type-list order, so bound i belongs to the variable whose
			// internal index is i.
			realBounds = continuousVars.stream()
					.map(v -> Bounds.create(v.getLowerBound(), v.getUpperBound()))
					.collect(Collectors.toList());
			integerBounds = discreteVars.stream()
					.map(v -> Bounds.create(v.getLowerBound(), v.getUpperBound()))
					.collect(Collectors.toList());
		}
		
		/**
		 * Implemented per mode; it may restore from the cache, run the model, or only schedule
		 * work.
		 */
		public abstract CompositeSolution evaluateSolution(CompositeSolution solution);
		
		@Override
		public int getNumberOfVariables() {
			return allVars.size();
		}

		@Override
		public int getNumberOfObjectives() {
			// A single objective; NSGA-II then ranks by it together with constraint feasibility.
			return 1;
		}

		@Override
		public int getNumberOfConstraints() {
			return postConstraints.size() + preConstraints.size();
		}

		@Override
		public String getName() {
			return experiment.getName();
		}

		public CompositeSolution newCompositeSolution() {
			// Part order integer, double, binary must match the crossover and mutation lists and
			// the per-type variable indices.
			return new CompositeSolution(
					Arrays.asList(newIntegerSolution(), newDoubleSolution(), newBinarySolution()));
		}

		private IntegerSolution newIntegerSolution() {
			return new DefaultIntegerSolution(getNumberOfObjectives(), getNumberOfConstraints(), integerBounds);
		}

		private DoubleSolution newDoubleSolution() {

			return new DefaultDoubleSolution(getNumberOfObjectives(), getNumberOfConstraints(), realBounds);
		}

		private BinarySolution newBinarySolution() {
			// One bit string whose length equals the number of binary variables.
			return new DefaultBinarySolution(Arrays.asList(binaryVars.size()), getNumberOfObjectives(),
					getNumberOfConstraints());
		}
		
		/**
		 * Replaces the best when this is the first iteration, when the objective improves and the
		 * feasibility is the same as the best's, or when a feasible solution replaces an
		 * infeasible best. With minimizing, an infeasible best of 5 gives way to a feasible 9,
		 * while a feasible best of 5 keeps its place against an infeasible 3. Strict comparisons
		 * keep the earlier solution on a tie.
		 */
		void updateBest(CompositeSolution solution) {
			// Resynchronized from the counter, which is incremented only after this call, so the
			// first evaluated solution gets iteration 0.
			currentIteration = completedIterations.get();
			currentFeasible = ConstraintHandling.isFeasible(solution);
			double newValue = objective.getCurrentPublicValue(solution);
			boolean betterMax = bestObjective < newValue && !objective.isMinimize();
			boolean betterMin = bestObjective > newValue && objective.isMinimize();
			if (currentIteration == 0
					|| (betterMin || betterMax) && currentFeasible == bestFeasible
					|| !bestFeasible && currentFeasible) {
				bestObjective = newValue;
				bestIteration = currentIteration;
				// Stores each variable's value from this solution as its best value.
				allVars.forEach(v -> v.setBestValue(v.getCurrentValue(solution)));
				bestFeasible = currentFeasible;
			}
		}

		void cacheSolution(CompositeSolution solution) {
			solutionCache.put(solution, solution);
			// Marks the generation as productive, so it does not count towards stallCount.
			iterationCached = true;
		}

		/**
		 * Copies the objective and constraint values from an equal cached solution into this
		 * instance, so the repeat needs no model run and is not counted as a completed iteration.
		 * Returns false when nothing is cached.
		 */
		boolean restoreCached(CompositeSolution solution) {
			CompositeSolution value = solutionCache.get(solution);
			if (value != null) {
				solution.objectives()[0] = value.objectives()[0];
				double[] constraints = value.constraints();
				for (int i = 0; i < constraints.length; i++) {
					solution.constraints()[i] = constraints[i];
				}
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * The experiment evaluates the pre constraints. Both callers register the solution for the
		 * current thread first, so values reported through setCurrentPreConstraintValue land in
		 * this solution before its feasibility is read.
		 */
		public boolean checkConstraints(CompositeSolution solution) {
			experiment.evaluateConstraints(preConstraints, allVars);
			return ConstraintHandling.isFeasible(solution);			
		}
		
		@Override
		public CompositeSolution evaluate(CompositeSolution solution){
			return evaluateSolution(solution);
		}
		
		@Override
		public CompositeSolution createSolution(){
			return newCompositeSolution();
		}
	}

	/**
	 * Holds the lock for the whole generation and hands control to the user thread before each
	 * solution, so the model is driven one solution per hand-off. It stops evaluating the rest of
	 * the population once an error is recorded.
	 */
	private final class SerialEvaluator implements SolutionListEvaluator<CompositeSolution> {
		@Override
		public List<CompositeSolution> evaluate(List<CompositeSolution> population,
				Problem<CompositeSolution> problem) {
			// The cache and infeasibility flags are per generation, so they are cleared before any
			// solution is evaluated.
			resetFlags();

			lock.lock();
			Iterator<CompositeSolution> iter = population.iterator();
			while (iter.hasNext()) {
				CompositeSolution solution = iter.next();
				signalAndWait();
				problem.evaluate(solution);
				if (error != null) {
					break;
				}
			}

			incrementStallCount();
			// Wakes the user thread without waiting, so the algorithm can carry on to its next
			// generation or its stopping check.
			doneCondition.signalAll();
			lock.unlock();

			return population;
		}

		@Override
		public void shutdown() {
		}

	}

	private class SerialModelProblem extends AbstractModelProblem {
		private static final long serialVersionUID = -6628324415405697051L;

		private SolutionStatistics statistics;

		/**
		 * A cache hit returns before the thread mapping is touched. A solution rejected by pre
		 * constraints gets an infinite objective and no model run. Otherwise the model runs once
		 * per replication, the averages become the solution's values, and the solution is cached,
		 * compared with the best and counted. Any exception is stored in error, which ends the
		 * evaluator loop and the algorithm.
		 */
		public CompositeSolution evaluateSolution(CompositeSolution solution) {
			if (restoreCached(solution)) {
				return solution;
			}
			threadSolutions.put(Thread.currentThread(), solution);
			
			try {
				if (!checkConstraints(solution)) {
					// An infinite objective marks the solution as worst. Setting hadInfeasible
					// keeps the generation from counting as stalled.
					solution.objectives()[0] = Double.POSITIVE_INFINITY;
					hadInfeasible = true;
					return solution;
				}
				// Lets the user thread, which has no entry in threadSolutions, read this solution
				// while it is evaluated.
				fallbackSolution = solution;
				for (currentReplication = 0; currentReplication < replications; currentReplication++) {
					// Each replication gets its own iteration number; updateBest later resets
					// currentIteration from completedIterations.
					experiment.evaluateSerial(++currentIteration);
					accumulateStatistics(solution, objective, postConstraints, currentReplication);
					// Hands control to the user between replications; the final hand-off happens
					// after the results are stored.
					if (currentReplication < replications - 1) {
						signalAndWait();
					}
				}

				// Objective and post-constraint values are replaced by their means over all
				// replications.
				objective.setCurrentPublicValue(statistics.mean, solution);
				IntStream.range(0, statistics.constraintMeans.length)
					.forEach(i -> postConstraints.get(i).setCurrentMetalValue(statistics.constraintMeans[i],
								solution));
				
				cacheSolution(solution);
				updateBest(solution);
				
				experiment.onAfterIteration();
				completedIterations.incrementAndGet();
				// Returns control to the user thread after each fully evaluated solution.
				signalAndWait();
			} catch (Throwable e) {
				ExceptionFactory.logException(e);
				error = e;
			}
			return solution;
		}

		private void accumulateStatistics(CompositeSolution solution, MetalObjective objective,
				List<MetalPostConstraint> postConstraints, int replicationN) {
			double objValue = objective.getCurrentPublicValue(solution);
			double[] constrainValues = postConstraints.stream()
					.mapToDouble(c -> c.getCurrentMetalValue(solution)).toArray();
			// Replication 0 starts fresh statistics from its own values; later replications are
			// folded into them.
			if (replicationN == 0) {
				statistics = new SolutionStatistics(0, objValue, constrainValues);
			} else {
				statistics.add(objValue, constrainValues);
			}
		}
	}

	/**
	 * Running mean over replications, where count is the number of samples minus one. The
	 * constraint array passed in is updated in place.
	 */
	private static class SolutionStatistics {
		int count;
		double mean;
		double[] constraintMeans;

		SolutionStatistics(int count, double mean, double[] constraints) {
			this.count = count;
			this.mean = mean;
			this.constraintMeans = constraints;
		}

		void add(double objective, double[] constraints) {
			++count;
			// Incremental mean: from 4 (count 0), adding 6 gives count 1 and (4*1 + 6) / 2 = 5,
			// then adding 8 gives count 2 and (5*2 + 8) / 3 = 6.
			mean = (mean * count + objective) / (count + 1.);
			IntStream.range(0, constraintMeans.length)
					.forEach(i -> constraintMeans[i] = (constraintMeans[i] * count + constraints[i])
							/ (count + 1.));
		}
	}

	/**
	 * Submits every solution's replications while holding the lock, then waits for the pool to
	 * drain, so every solution is accumulated or marked skipped before NSGA-II ranks the
	 * population.
	 */
	private class ParallelEvaluator implements SolutionListEvaluator<CompositeSolution> {
		@Override
		public List<CompositeSolution> evaluate(List<CompositeSolution> population,
				Problem<CompositeSolution> problem) {
			// Clears the per-generation cache and infeasibility flags before any task is
			// submitted.
			resetFlags();
			Iterator<CompositeSolution> iter = population.iterator();

			lock.lock();
			while (iter.hasNext()) {
				CompositeSolution solution = iter.next();
				problem.evaluate(solution);
			}

			executor.awaitCompletion();
			incrementStallCount();
			doneCondition.signalAll();
			lock.unlock();

			return population;
		}

		@Override
		public void shutdown() {
		}
	}

	/**
	 * Results from pool tasks are collected per solution until every replication has reported.
	 */
	private class ParallelModelProblem extends AbstractModelProblem {

		/**
		 * The synchronized wrapper serializes access from concurrently completing tasks.
		 */
		private Map<CompositeSolution, SolutionStatistics> statisticsBySolution = Collections
				.synchronizedMap(new HashMap<>());

		/**
		 * Only schedules work: for each replication it waits for a free worker, hands control to
		 * the user thread, and submits a task. It stops submitting once an error is recorded.
		 * Cache hits schedule nothing.
		 */
		public CompositeSolution evaluateSolution(CompositeSolution solution) {

			if (restoreCached(solution)) {
				return solution;
			}

			for (int i = 0; i < replications; i++) {
				executor.awaitFreeWorker();
				signalAndWait();
				if (error != null) {
					break;
				}
				executor.submit(new ParallelRunTask(this, solution));
			}
			return solution;
		}

		/**
		 * The first result creates the entry; later results add to it. When count reaches
		 * replications - 1, meaning every replication has reported, the entry is removed, the
		 * means are written, and the solution is compared with the best, counted and cached. With
		 * 3 replications, completion happens on the third result (count 2). With 1 replication, it
		 * happens on the first result.
		 */
		void accumulateStatistics(CompositeSolution solution, MetalObjective objective) {

			double objValue = objective.getCurrentPublicValue(solution);
			double[] constrainValues = postConstraints.stream()
					.mapToDouble(c -> c.getCurrentMetalValue(solution)).toArray();
			SolutionStatistics statistics;
			if (!isPending(solution)) {
				statistics = new SolutionStatistics(0, objValue, constrainValues);
				statisticsBySolution.put(solution, statistics);
			} else {
				statistics = statisticsBySolution.get(solution);
				statistics.add(objValue, constrainValues);
			}
			if (statistics.count == replications - 1) {
				statisticsBySolution.remove(solution);
				objective.setCurrentPublicValue(statistics.mean, solution);
				IntStream.range(0, constrainValues.length)
						.forEach(id -> postConstraints.get(id).setCurrentMetalValue(statistics.constraintMeans[id],
								solution));
				updateBest(solution);
				
				fallbackSolution = solution;
				experiment.onAfterIteration();
				completedIterations.incrementAndGet();
				cacheSolution(solution);

			}
		}

		/**
		 * A solution is pending while some but not all of its replication results have arrived.
		 */
		boolean isPending(CompositeSolution solution) {
			return statisticsBySolution.containsKey(solution);
		}
	}

	/**
	 * One model run of one replication on a pool engine. prepare decides whether the run is
	 * skipped, and execute and complete read that flag.
	 */
	private class ParallelRunTask extends EngineTask {

		private CompositeSolution solution;
		private ParallelModelProblem problem;
		private boolean skipped;

		public ParallelRunTask(ParallelModelProblem problem, CompositeSolution solution) {
			super(true, true);
			this.solution = solution;
			this.problem = problem;
		}

		@Override
		void prepare() {
			// Adds the engine's current step to the experiment's accumulated total before the
			// engine is reset.
			engine.notifyExperimentOnFinish = false;
			experiment.accumulatedSteps.addAndGet(engine.getStep());

			try {
				// Registered before the constraint check, so pre-constraint values and model
				// callbacks on this pool thread resolve to this solution.
				threadSolutions.put(Thread.currentThread(), solution);
				engine.resetBeforeStart();
				// A solution rejected by pre constraints gets the worst objective and no model
				// run.
				if (!problem.checkConstraints(solution)) {
					solution.objectives()[0] = Double.POSITIVE_INFINITY;
					skipped = true;
					return;
				}
				Agent root = experiment.prepareRoot(engine);
				experiment.notifyBeforeRun(root);
				// The engine is started only when idle.
				if (engine.getState() == Engine.IDLE) {
					engine.start(root);
				}
			} catch (Throwable e) {
				error = e;
				ExceptionFactory.logException(e);
			}
		}

		@Override
		void complete() {
			// The engine is stopped whenever it ran, but statistics are accumulated only when no
			// error has been recorded.
			if (!skipped) {
				try {
					experiment.notifyAfterRun(engine.getRoot());
				} catch (Throwable e) {
					error = e;
					ExceptionFactory.logException(e);
				}
				engine.stop();

				if (error == null) {
					problem.accumulateStatistics(solution, objective);
				}
			}  else {
				// Marks the generation as not stalled and clears the flag set in prepare.
				hadInfeasible = true;
				skipped = false;
			}			
		}

		/**
		 * Runs the model to its end. An engine left in the ERROR or PAUSED state is turned into an
		 * exception carrying the iteration number, and the stored error then stops the algorithm.
		 */
		@Override
		void execute() {
			if (skipped) {
				return;
			}
			try {
				engine.runFast();
				if (engine.getState() == Engine.ERROR) {
					throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.ITERATION_ERROR,
							getCurrentIteration()));
				} else if (engine.getState() == Engine.PAUSED) {
					throw new RuntimeException(
							SharedUtils.formatSafe(ErrorMessages.ITERATION_PAUSED, getCurrentIteration()));
				}
			} catch (Throwable ex) {
				error = ex;
				ExceptionFactory.logException(ex);
			}
		}
	}

	/**
	 * Called at the start of each generation by both evaluators.
	 */
	private void resetFlags() {
		iterationCached = false;
		hadInfeasible = false;
	}

	/**
	 * A generation counts as stalled only when nothing new was cached and no solution was rejected
	 * as infeasible, for example when every solution came from the cache.
	 */
	private void incrementStallCount() {
		if (!iterationCached && !hadInfeasible)
			stallCount++;
	}
	
	/**
	 * These factories return the Metal implementations that the add and set methods above cast
	 * their arguments to.
	 */
	@Override
	public IObjective createObjective() {
		return new MetalObjective();
	}

	@Override
	public IContinuousVariable createContinuousVariable() {
		return new MetalContinuousVariable();
	}


	@Override
	public IDiscreteVariable createDiscreteVariable() {
		return new MetalDiscreteVariable();
	}


	@Override
	public IBinaryVariable createBooleanVariable() {
		return new MetalBinaryVariable();
	}


	@Override
	public IPostConstraint createPostConstraint() {
		return new MetalPostConstraint();
	}


	@Override
	public IPreConstraint createPreConstraint() {
		return new MetalPreConstraint();
	}
	
}
