/*
 * Groups fluid blocks connected through ports into networks, each led by a master block that owns
 * the shared rate variables, rate constraints, simplex solver and statistics. Connection callbacks
 * join an existing network's master, preferring the one with the most blocks, and fold any other
 * reachable networks into it; a block left alone becomes its own master and re-arms its
 * initialization event. When that event fires, the master unifies amount types, lets every block
 * add constraints and reserve rates, builds the rate array and runs a first solve. Each solve
 * reduces a copy of the constraints by mapping equal rates, fixing zeros and applying bounds, then
 * maximizes the weighted sum of the remaining free rates and writes the values back into the
 * rates. The rest of the class holds input checks and the agent wiring that creates its level and
 * presentation.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AmountType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.fluid.RateConstraint.ConstraintType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

public class FluidBlock extends BlockWithAmountUnits {

	/**
	 * Created fresh on each initialization and dropped whenever the block changes network;
	 * transient, so Java serialization skips it.
	 */
	private transient SimplexSolver solver;
	/**
	 * Only the master's array is used: every rate accessor reads master.rates indexed by a port's
	 * index. It stays null until initialization, and initOwnerState uses that null as the
	 * not-initialized signal.
	 */
	private RateVariable[] rates;

	/**
	 * The network leader; equals this for a master, and is null until a connection callback runs,
	 * since resetVariables clears it.
	 */
	FluidBlock master;
	/**
	 * Filled only on a master, listing every block of its network including itself; non-master
	 * blocks keep it empty. Its size decides which network absorbs the others when ports are
	 * joined.
	 */
	private ArrayList<FluidBlock> blocks = new ArrayList<FluidBlock>();

	/**
	 * Constraints as added through the add* helpers, always stored on the master; each solve works
	 * on simplified copies, so this list keeps them as added.
	 */
	private ArrayList<RateConstraint> constraints = new ArrayList<RateConstraint>();
	/**
	 * Result of the last simplification, kept so allConstraintsSimplifiedToString can print it
	 * when the solver fails.
	 */
	private List<RateConstraint> simplifiedConstraints;
	private FluidSolverStatistics statistics;

	/**
	 * Drives initialization(): makeMaster re-arms it with zero delay, while joinMaster resets it
	 * because initialization() accepts only a master.
	 */
	public EventTimeout initializationEvent = new EventTimeout(this);

	public FluidBlock() {
	}

	/*
	 * Callback is invoked when the new master block is connected with this block
	 */
	boolean connectTo(FluidPort p2, FluidBlock anotherBlock) {
		// Joining is skipped only when anotherBlock is already this block's master and lists it; a
		// false result tells the caller nothing changed.
		if( anotherBlock == this.master && anotherBlock.hasBlock(this) )
			return false;

		joinMaster( anotherBlock );
		return true;
	}

	void becomeMaster() {
		makeMaster();
	}

	/*
	 * Callback is invoked when a block is attached to some port of this block
	 */
	void attachToPort(FluidPort fluidPort) {
		// A port with no peer, or a peer not yet in any network, leaves this block to start a
		// network of its own.
		FluidBlock anotherMaster = fluidPort.getPeerBlock()==null ? null : fluidPort.getPeerBlock().master;
		if( anotherMaster==null ) {
			makeMaster();
		} else
			joinMaster( anotherMaster );
	}

	/*
	 * Makes this block a master block. Called when it is not attached to any port.
	 */
	@SuppressWarnings("unchecked")
	private void makeMaster() {
		// All shared state is discarded rather than moved, so the network is rebuilt from scratch
		// when the initialization event fires.
		master = this;
		blocks.clear();
		rates = null;
		constraints.clear();
		simplifiedConstraints.clear();

		solver = null;
		statistics = null;

		blocks.add( this );
		// The master schedules its own initialization with zero delay instead of initializing
		// here.
		initializationEvent.restart(0);
	}

	/*
	 * Makes the given block the master of this block.
	 */
	@SuppressWarnings("unchecked")
	private void joinMaster(FluidBlock blk) {
		// A block cannot become a non-master member of itself, and a null master would leave
		// nothing to add this block to below.
		if( blk==this )
			this.error( "INTERNAL ERROR: this block is already the master" );
		if( blk==null )
			this.error( "INTERNAL ERROR: new master cannot be null" );

		// Like makeMaster, the block drops its own rate data; from now on its accessors read
		// through the new master.
		master = blk;
		blocks.clear();
		rates = null;
		constraints.clear();
		simplifiedConstraints.clear();

		solver = null;
		statistics = null;

		// Being in the master's list is what makes this block take part in the master's next
		// initialization and solve.
		master.blocks.add( this );
		initializationEvent.reset();
	}

	/**
	 * Moves every member of this network, then this former master itself, into blk's network;
	 * callers pass the master of the larger network.
	 */
	private void mergeInto(FluidBlock blk) {
		if( master!=this )
			this.error( "INTERNAL ERROR: this blosck must be a master" );
		if( blk==null )
			this.error( "INTERNAL ERROR: new master cannot be null" );

		for( FluidBlock fblk : blocks ) {
			if( fblk==this ) continue;
			fblk.joinMaster(blk);
		}

		// The former master joins last because its own joinMaster clears the blocks list the loop
		// above iterates.
		joinMaster( blk );
	}

	/**
	 * Meaningful only on a master, since other blocks keep an empty list.
	 */
	boolean hasBlock(FluidBlock anotherBlock) {
		return blocks.contains( anotherBlock );
	}

	void joinPorts(FluidPort fluidPort, FluidPort fluidPort2) {
		// The peer of the second port is passed on as a block; joinPortBlock looks up its master
		// itself.
		FluidBlock anotherMaster = fluidPort2.getPeerBlock();
		joinPortBlock( fluidPort, anotherMaster );
	}

	/**
	 * Joins this block into the largest of the up to three networks reached through the ports'
	 * peers and merges the others into it.
	 */
	void joinThreePorts(FluidPort p1, FluidPort p2, FluidPort p3) {
		FluidBlock m1 = p1.getPeerBlock()==null ? null : p1.getPeerBlock().master;
		FluidBlock m2 = p2.getPeerBlock()==null ? null : p2.getPeerBlock().master;
		FluidBlock m3 = p3.getPeerBlock()==null ? null : p3.getPeerBlock().master;

		int numBlocks1 = m1==null ? 0 : m1.blocks.size();
		int numBlocks2 = m2==null ? 0 : m2.blocks.size();
		int numBlocks3 = m3==null ? 0 : m3.blocks.size();

		// The swaps move the network with the most blocks into m1. Sizes 1, 4, 2: m2 wins (4 > 1
		// and 4 >= 2) and trades places with m1; sizes 1, 2, 4: the first test fails on 2 >= 4 and
		// m3 swaps in; on a tie with m1, such as 3, 3, 1, m1 stays.
		if( numBlocks2>numBlocks1 && numBlocks2>=numBlocks3 ) {
			FluidBlock tmpb = m1;
			m1 = m2;
			m2 = tmpb;
		} else if( numBlocks3>numBlocks1 ) {
			FluidBlock tmpb = m1;
			m1 = m3;
			m3 = tmpb;
		}

		// No peer belongs to a network, so this block starts one alone.
		if( m1==null && m2==null && m3==null ) {
			makeMaster();
		} else if( m1!=null ) {
			joinMaster(m1);

			// merge models:
			if( m2!=null && m2!=m1 ) m2.mergeInto( m1 );
			if( m3!=null && m3!=m1 && m3!=m2 ) m3.mergeInto( m1 );
		} else if( m2!=null ) {
			joinMaster(m2);

			// merge models:
			if( m3!=null && m3!=m2 ) m3.mergeInto( m2 );
		} else {
			joinMaster(m3);
		}
	}

	/**
	 * Same rule for two networks: the one with more blocks keeps its master and ties favor the
	 * port's peer network; sizes 2 and 5 swap, so the 5-block network absorbs the 2-block one.
	 */
	void joinPortBlock(FluidPort fluidPort, FluidBlock anotherBlock) {
		FluidBlock otherMaster1 = fluidPort.getPeerBlock()==null ? null : fluidPort.getPeerBlock().master;
		FluidBlock otherMaster2 = anotherBlock==null ? null : anotherBlock.master;

		final int c1 = otherMaster1==null ? 0 : otherMaster1.blocks.size();
		final int c2 = otherMaster2==null ? 0 : otherMaster2.blocks.size();
		if( c2 > c1 ) {
			FluidBlock tmp = otherMaster1;
			otherMaster1 = otherMaster2;
			otherMaster2 = tmp;
		}

		if( otherMaster1==null && otherMaster2==null ) {
			// make master:
			makeMaster();
		} else if( otherMaster1!=null ) {
			joinMaster( otherMaster1 );

			// merge models:
			if( otherMaster2!=null && otherMaster2!=otherMaster1 )
				otherMaster2.mergeInto( otherMaster1 );
		} else {
			joinMaster( otherMaster2 );
		}
	}

	/*
	 * Callback invoked at the beginning of the initialization
	 */
	void beforeInitialize() {
	}

	/**
	 * Each block receives the running total and returns the new one; this base version adds
	 * nothing, so the total passes through unchanged.
	 */
	int reserveRates(int totalAvailableRates) {
		return totalAvailableRates;
	}

	void increaseCount(FluidPort p, int delta) {
		// Counts live on the master's rate variables, so this needs master.rates from
		// initialization; a zero delta returns before touching them.
		if( delta == 0 ) return;
		master.rates[p.index].count += delta;
	}

	void decreaseCount(FluidPort p, int delta) {
		if ( delta == 0 )
			return;

		// The stored count is clamped at zero: count 2 with delta 5 stores 0, not -3.
		// increaseCount has no such clamp.
		int portCount = master.rates[p.index].count - delta;
		master.rates[p.index].count = portCount < 0 ? 0 : portCount;

	}

	int getCount(FluidPort p) {
		// -1 signals that the network is not initialized yet.
		if( !this.initOwnerState() ) return -1;
		return master.rates[p.index].count;
	}

	/**
	 * The network counts as initialized once its master has a rates array, which holds from
	 * initialization() until the next makeMaster or joinMaster clears it.
	 */
	boolean initOwnerState() {
		if( this.master==null ) {
			return false;
		}

		if( this.master.rates==null ) {
			return false;
		}

		return true;
	}

	/**
	 * The order matters: amount types are unified first, blocks add their constraints before rates
	 * exist, rates are then counted and created, and only after that can blocks use them in
	 * currentTime and createLevels before the first solve.
	 */
	protected void initialization() {
		// Only the master initializes, since the loops below walk its block list.
		if ( master != this )
			this.error("INTERNAL ERROR: the block being initialized is not a matser");

		initializationEvent.reset();

		resetAmountType();

		for( FluidBlock blk : blocks )
			blk.beforeInitialize();

		// Constraints are cleared after beforeInitialize and before onLevelsCreated, the step
		// where blocks add theirs, so every initialization starts from an empty set.
		constraints.clear();

		for(  FluidBlock blk : blocks )
			blk.onLevelsCreated();

		// Threading the total through the blocks in list order numbers the rates block by block,
		// and the final total sizes the array.
		int ratesTotal = 0;
		for(  FluidBlock blk : blocks )
			ratesTotal = blk.reserveRates(ratesTotal);

		// Each RateVariable gets its own array index; ports and constraints address these slots
		// through the port index.
		rates = new RateVariable[ratesTotal];
		for( int i=0; i<ratesTotal; i++ )
			rates[i] = new RateVariable(i);

		for(  FluidBlock blk : blocks )
			blk.currentTime();

		for(  FluidBlock blk : blocks )
			blk.createLevels();

        // Solver and statistics are rebuilt per initialization, the statistics sized by the number
        // of blocks in the network.
        solver = new SimplexSolver();
        statistics = new FluidSolverStatistics(blocks.size());

		// The first solve runs at once, so rates have values as soon as the network is
		// initialized.
		solve(false, false);
	}

	void onLevelsCreated() {
	}

	void currentTime() {
	}

	void createLevels() {
	}

	void initStructure() {
	}

    /* ************
     * CALLBACKS *
     * ************
     */

	void solve(boolean isFirstRun, boolean structureChanged) {
		try {
			// Validation runs first, on master and non-master alike, and a validation failure is
			// rethrown in wrapped form.
			EngineValidator.getInstance().validate(master.getEngine());
		} catch (EngineValidator.ValidationException ex) {
			throw EngineValidator.wrap(ex);
		}

		// Before initialization there are no rates to solve, so the call returns quietly.
		if (!initOwnerState())
			return;

		// Any block of the network may request a solve; the work is forwarded to the master with
		// the same arguments.
		if( this.master!=this ) {
			this.master.solve(isFirstRun, structureChanged);
			return;
		}

		// Every block gets its initStructure callback before the rates are reset and the
		// constraint set is read.
		for( FluidBlock blk : blocks ) {
			blk.initStructure();
		}

		// Rates are reset each solve because simplification writes fixed values, upper bounds and
		// mappings into them.
		for( RateVariable rv : rates )
			rv.reset();

		statistics.recordConstraintCount(constraints.size());

		// simplifyConstraints edits copies, so constraints keeps the blocks' originals for the
		// next solve while the rates carry the fixed values.
		List<RateConstraint> so = simplifyConstraints(constraints, rates);
		statistics.recordSimplifiedConstraintCount(so.size());
		simplifiedConstraints = so;

		// add new free rates:
		int totalPositiveRates = 0;
		// Free rates get dense solver indices in array order. A negative value marks a rate not
		// fixed by simplification, and root() == rv excludes rates mapped onto another by an
		// equality. With five rates where rate 1 is fixed at 0 and rate 3 maps to rate 4, rates 0,
		// 2 and 4 get indices 0, 1 and 2.
		for( RateVariable rv : rates ) {
			// skip fixed rates and mapped rates
			if( rv.value() < 0.0 && rv.root() == rv ) {
				rv.variableIndex = totalPositiveRates;
				totalPositiveRates++;
			}
		}

		// When every rate was fixed or mapped, the solver is skipped.
		if ( totalPositiveRates > 0 ) {

			// solve simplex:
			double[] goal = new double[totalPositiveRates];
			// The objective is the weighted sum of free rates, each rate's weight as its
			// coefficient, and it is maximized.
			for (RateVariable rv : rates) {
				if (rv.variableIndex >= 0) // variable with index < 0 is fixed rate
					goal[rv.variableIndex] = rv.weight;
			}

			LinearObjectiveFunction f = new LinearObjectiveFunction(goal, 0);

			List<LinearConstraint> constraints = new ArrayList<LinearConstraint>();
			for (RateConstraint rc : so) {
				// Each simplified constraint is translated to a linear constraint using the rates
				// array and the number of free solver variables.
				constraints.add(rc.toLinearConstraint(rates, totalPositiveRates));
			}

			LinearConstraintSet cs = new LinearConstraintSet(constraints);

			// Ensure the concrete variable assignments are non-negative
			NonNegativeConstraint nonneg = new NonNegativeConstraint(true);

			if (solver == null)
				solver = new SimplexSolver();

			PointValuePair solution = null;

			try {

				solution = solver
						.optimize(new OptimizationData[]{f, cs, GoalType.MAXIMIZE, nonneg});
			} catch (Exception e) {

				// On failure the simplified constraint set is traced in red before error() reports
				// the exception.
				traceln(ColorConstants.red,"INTERNAL ERROR: Could not solve this constraint set:");
				traceln(ColorConstants.red,allConstraintsSimplifiedToString() );
				error(e.toString());

			}
			// save results
			for (RateVariable rv : rates) {
				// Solver coordinates are copied back to the free rates through the indices
				// assigned above; fixed rates keep the values simplification gave them.
				if (rv.variableIndex >= 0) // variable with index < 0 is fixed rate
					rv.setValue(solution.getPoint()[rv.variableIndex]);
			}
		}

		// Once values are known, every block of the network, master included, gets its
		// addLevelElements callback.
		for( FluidBlock b : blocks )
			b.addLevelElements();
	}

	void addLevelElements() {
	}

    /* ************
     * FLUID API *
     * ************
     */

	double getRate(FluidPort p) {
		// Reads through master.rates, so any block of the network reports the solved value of a
		// port; -1 before initialization.
		if( !this.initOwnerState() ) return -1;
		return this.master.rates[p.index].value();
	}

	void checkNotInitialized(String prop) {
		// Raises an error once the network is initialized, so the named property may change only
		// before that.
		if (this.initOwnerState())
			this.error(Messages.formatString(Messages.CHANGE_DYNAMIC, prop));
	}

	void checkIndex(int index, int size) {
		// Valid indices run from 0 to size-1, so a size of 0 rejects every index.
		if (index < 0 || size <= index)
			error(Messages.formatString(Messages.BATCH_INDEX_RANGE, index));
	}

	void checkNotNull(String propName, Object value) {
		if (value == null)
			error(Messages.formatString(Messages.BATCH_NULL, propName));
	}

	void checkColorNotNull(String propName, Color c) {
		if (c == null)
			error(Messages.formatString(Messages.BATCH_COLOR_NULL, propName));
	}

	/**
	 * Adds a zero-rate constraint only for an unconnected port and returns null otherwise, which
	 * removeConstraint accepts and ignores.
	 */
	RateConstraint addUnconnectedZeroRate(FluidPort p1) {
		if( !p1.isConnected() )
			return this.addZeroRate(p1);
		return null;
	}

	RateConstraint addZeroRate(FluidPort p1) {
		// Constraints are built from the type, up to three port indices, a bound stored as rhs and
		// two coefficients; unused slots are 0.
		RateConstraint rc = new RateConstraint(ConstraintType.R_EQ_0, p1.index, 0, 0, 0, 0, 0);
		this.addConstraint(rc);
		return rc;
	}

	RateConstraint addEqualRate(FluidPort from, FluidPort to) {
		RateConstraint rc = new RateConstraint(ConstraintType.R1_EQ_R2, from.index, to.index, 0, 0, 0, 0);
		this.addConstraint(rc);
		return rc;
	}

	RateConstraint addLeqRate(FluidPort from, FluidPort to) {
		RateConstraint rc = new RateConstraint(ConstraintType.R1_LEQ_R2, from.index, to.index, 0, 0, 0, 0);
		this.addConstraint(rc);
		return rc;
	}

	RateConstraint addMaxRate(FluidPort p1, double rate) {
		// The bound becomes rhs, which simplification uses to lower the rate's upper bound.
		RateConstraint rc = new RateConstraint(ConstraintType.R_LE_MAX, p1.index, 0, 0, rate, 0, 0);
		this.addConstraint(rc);
		return rc;
	}

	RateConstraint addSumRate(FluidPort p1, FluidPort p2, FluidPort p3) {
		RateConstraint rc = new RateConstraint(ConstraintType.R1_PLUS_R2_EQ_R3, p1.index, p2.index, p3.index, 0, 0, 0);
		this.addConstraint(rc);
		return rc;
	}

	RateConstraint addProportionalRate(FluidPort from, FluidPort to, double coef1, double coef2) {
		// During simplification equal coefficients reduce this to a plain equality; if both ports
		// resolve to the same rate, unequal coefficients throw an exception.
		RateConstraint rc = new RateConstraint(ConstraintType.R1_PROP_R2, from.index, to.index, 0, 0, coef1, coef2);
		this.addConstraint(rc);
		return rc;
	}

	RateConstraint addLeqProportionalRate(FluidPort from, FluidPort to, double coef1, double coef2) {
		// With equal coefficients this reduces to R1_LEQ_R2, and once the right-hand rate has a
		// value it becomes an upper bound on the left one.
		RateConstraint rc = new RateConstraint(ConstraintType.R1_LEQ_R2_PROP, from.index, to.index, 0, 0, coef1, coef2);
		this.addConstraint(rc);
		return rc;
	}

	/**
	 * Lists the master's constraints as added, numbered from 0, one per line.
	 */
	public String allConstraintsToString() {
		StringBuilder sb = new StringBuilder("");
		int i = 0;
		for (RateConstraint rc : master.constraints)
			sb.append(i++ + ": " + rc + "\n");
		return sb.toString();
	}

	public String constraintsToString() {
		return null;
	}

	/**
	 * Same format for the result of the last simplification; solve prints this when the solver
	 * fails.
	 */
	public String allConstraintsSimplifiedToString() {
		StringBuilder sb = new StringBuilder("");
		int i = 0;
		for (RateConstraint rc : master.simplifiedConstraints)
			sb.append(i++ + ": " + rc + "\n");
		return sb.toString();
	}

	void checkTinyDelta(String name, double value) {
		// Only positive values below 1e-06 are rejected: 5e-07 fails, while 0 and 1e-06 pass.
		if (0.0 < value && value < 1e-06)
			this.error(Messages.formatString(Messages.RATE_BELOW_TOLERANCE, 1e-06, name,
					value));
	}

	void checkTinyValue(String name, double value) {
		// Values strictly between 0 and 1e-09 fail, so an exact zero stays allowed.
		if (0.0 < value && value < 1e-09)
			this.error(Messages.formatString(Messages.AMOUNT_BELOW_TOLERANCE, 1e-09, name,
					value));
	}

	
	void checkNonNegative(String name, double value) {
		// NaN is checked first because NaN < 0.0 is false and would pass the sign test below.
		checkNotNaN(name, value);
		if (value < 0.0)
			error(Messages.formatString(Messages.NEGATIVE_RATE, name, value));
	}
	void checkNonNegativeInt(String name, int value) {
		if (value < 0)
			error(Messages.formatString(Messages.INVALID_PRIORITY, name, value));
	}
	void checkNonNegativeValue(String name, double value) {
		checkNotNaN(name, value);
		if (value < 0.0)
			error(Messages.formatString(Messages.NEGATIVE_AMOUNT, name, value));
	}
	void checkMinValue(String name, double value) {
		// Unlike checkTinyDelta, zero and negative values fail too: anything below 1e-06 is an
		// error.
		if (value < 1e-06)
			this.error(Messages.formatString(Messages.CAPACITY_BELOW_TOLERANCE, 1e-06, name,
					value));
	}
	void checkPositive(String name, double value) {
		checkNotNaN(name, value);
		// Zero fails here, unlike in the non-negative checks.
		if (value <= 0.0)
			error(Messages.formatString(Messages.FRACTION_NOT_POSITIVE, name, value));
	}

	void checkPositiveValue(String name, double value) {
		checkNotNaN(name, value);
		if (value <= 0.0)
			error(Messages.formatString(Messages.AMOUNT_NOT_POSITIVE, name, value));
	}
	void checkNotGreater(String name, double value, String secondName, double maxValue) {
		if (value > maxValue)
			error(Messages.formatString(Messages.AMOUNT_EXCEEDS_CAPACITY, name, value, secondName, maxValue));
	}

	void checkNonNegativeRate(String name, double value) {
		checkNotNaN(name, value);
		if (value < 0.0)
			error(Messages.formatString(Messages.NEGATIVE_DELAY, name, value));
	}


	void checkPositiveRate(String name, double value) {
		checkNotNaN(name, value);
		if (value <= 0.0)
			error(Messages.formatString(Messages.CAPACITY_NOT_POSITIVE, name, value));
	}
	void checkNonNegativeAmount(String name, double value) {
		checkNotNaN(name, value);
		if (value < 0.0)
			error(Messages.formatString(Messages.FRACTION_NEGATIVE, name, value));
	}

	void checkStrictlyPositive(String name, double value) {
		checkNotNaN(name, value);
		if (value <= 0.0)
			error(Messages.formatString(Messages.NOT_POSITIVE, name, value));
	}
	void checkNotNaN(String name, double value) {
		if (Double.isNaN(value))
			error(Messages.formatString(Messages.NAN_VALUE, name));
	}
	void checkInitialized(String name) {
		if (!this.initOwnerState())
			error(Messages.formatString(Messages.INIT_NOT_COMPLETE, name));
	}

	void checkInRange(String name, int value, int minValue, int maxValue) {
		// Both bounds are inclusive: with min 1 and max 3, values 1 and 3 pass while 0 and 4 fail.
		if (value < minValue || maxValue < value)
			error(Messages.formatString(Messages.INPUT_OUT_OF_RANGE, name, value, minValue, maxValue));
	}


	void removeConstraint(RateConstraint id) {
		// A null handle, such as addUnconnectedZeroRate returns for a connected port, is ignored.
		if (id != null)
			master.constraints.remove(id);
	}

	private void addConstraint(RateConstraint rc) {
		// Constraints always go to the master, whichever block of the network adds them.
		master.constraints.add(rc);
	}

	/**
	 * The first block in list order whose type is not ANY sets the type of the network, and each
	 * compatible block is given that type. At the first incompatible block an error naming both
	 * blocks and types is raised on it, and blocks after it keep their own type.
	 */
	void resetAmountType() {
		AmountType masterType = AmountType.ANY;
		FluidBlock masterBlock = null;
		for( FluidBlock blk : blocks )
			if( blk.getAmountType() != AmountType.ANY ) {
				masterType = blk.getAmountType();
				masterBlock = blk;
				break;
			}

		for( FluidBlock blk : blocks ) {
			AmountType type = blk.getAmountType();
			if( !masterType.isCompatibleTo(type) ) {
				String t1 = masterBlock.getFullName() + ":" + masterType;
				String t2 = blk.getFullName() + ":" + type;
				blk.error( Messages.formatString( Messages.UNITS_INCONSISTENT, t1, t2 ) );
				return;
			}

			blk.amountType = masterType;
		}
	}

	/**
	 * Reduces copies of the constraints in two fixed-point loops and returns those still needing
	 * the solver, writing fixed values, upper bounds and equality mappings into rates along the
	 * way. The first loop merges equal rates, rewrites indices to roots, drops identities,
	 * tightens bounds and propagates zeros; the second pins bounded rates, turns inequalities with
	 * a known right side into bounds and drops satisfied bounds.
	 */
	private static List<RateConstraint> simplifyConstraints(ArrayList<RateConstraint> constraints, RateVariable[] rates) {
		List<RateConstraint> results = new ArrayList<RateConstraint>(constraints.size());
		for (RateConstraint c : constraints) {
			// Copies are edited and deleted freely while the caller's list keeps the originals.
			results.add(c.copy());
		}

		// rings counts deletions in a pass only to size the compacted list, and is reset after
		// each compaction.
		int rings = 0;
		for (;;) {

			boolean modified = false;

			// map equivalent rates:
			for (RateConstraint c : results) {
				if (c.deleted || c.type != ConstraintType.R1_EQ_R2)
					continue;
				// Equality is handled by mapping rate1 onto rate2; the constraint is then dropped
				// and the rewrite below moves all other constraints onto root indices.
				rates[c.rate1].mapTo(rates[c.rate2]);
				c.deleted = true;
				rings++;
				modified = true;
			}

			// simplify constraints:
			for (RateConstraint c : results) {

				// skip deleted:
				if (c.deleted)
					continue;

				// rewrite constraints with map:
				switch (c.type) {
					case R_EQ_0:
					case R_LE_MAX:
						c.rate1 = rates[c.rate1].root().index;
						break;
					case R1_EQ_R2:
					case R1_LEQ_R2:
						c.rate1 = rates[c.rate1].root().index;
						c.rate2 = rates[c.rate2].root().index;

						// check identity:
						if (c.rate1 == c.rate2) {
							// the rates are already guaranteed to be equal here, so the constraint can be removed
							c.deleted = true;
							rings++;
							modified = true;
						}

						break;
					case R1_PROP_R2:
					case R1_LEQ_R2_PROP:
						c.rate1 = rates[c.rate1].root().index;
						c.rate2 = rates[c.rate2].root().index;

						// check identity:
						if (c.rate1 == c.rate2) {
							// The same rate on both sides can hold only if the coefficients match,
							// and then it is always true and dropped.
							if (c.coef1 != c.coef2)
								throw new RuntimeException("INTERNAL ERROR: invalid constraint: " + c);

							c.deleted = true;
							rings++;
							modified = true;
						}
						break;
					case R1_PLUS_R2_EQ_R3:
						c.rate1 = rates[c.rate1].root().index;
						c.rate2 = rates[c.rate2].root().index;
						c.rate3 = rates[c.rate3].root().index;

						if (c.rate1 == c.rate2 && c.rate2 == c.rate3) {
							// x + x == x => x = 0
							c.type = ConstraintType.R_EQ_0;
							modified = true;
						} else if (c.rate1 == c.rate2) {
							// x + x == z
							// convert to R1_PROP_R2
							c.type = ConstraintType.R1_PROP_R2;
							// rate3 moves into rate2 with coefficients 1 and 2, relating x to z in
							// a 1:2 ratio.
							c.rate2 = c.rate3;
							c.coef1 = 1;
							c.coef2 = 2;
							modified = true;
						} else if (c.rate1 == c.rate3) {
							// x + y == x => y = 0
							c.type = ConstraintType.R_EQ_0;
							c.rate1 = c.rate2;
							modified = true;
						} else if (c.rate2 == c.rate3) {
							// x + y == y => x = 0
							c.type = ConstraintType.R_EQ_0;
							modified = true;
						}

						break;
					default:
						break;
				}

				if (!c.deleted && c.type == ConstraintType.R1_PROP_R2) {
					if (c.coef1 == c.coef2) {
						// x/1 == y/1 => x = y
						c.type = ConstraintType.R1_EQ_R2;
						modified = true;
					}
				} else if (!c.deleted && c.type == ConstraintType.R1_LEQ_R2_PROP) {
					if (c.coef1 == c.coef2) {
						// x/1 <= y/1 => x <= y
						c.type = ConstraintType.R1_LEQ_R2;
						modified = true;
					}
				}
			}

			// apply simple upper bounds:
			for (RateConstraint c : results) {
				if (c.deleted)
					continue;
				if (c.type != ConstraintType.R_LE_MAX)
					continue;

				// Bounds only ever lower a rate's upper bound: bounds 5 and 3 on one rate leave 3.
				if (c.rhs < rates[c.rate1].upperBound()) {
					rates[c.rate1].setUpperBound(c.rhs);
				}
			}

			// remove redundant upper bounds:
			for (RateConstraint c : results) {
				if (c.deleted)
					continue;
				if (c.type != ConstraintType.R_LE_MAX)
					continue;

				// A bound above the tightest one is redundant: with bounds 5 and 3 the 5 is
				// deleted, while the 3 stays because its rhs equals the upper bound.
				if (c.rhs > rates[c.rate1].upperBound()) {
					c.deleted = true;
					modified = true;
					rings++;
				}
			}

			// try to simplify variables:
			for (RateConstraint c : results) {
				if (c.deleted)
					continue;
				// R_EQ_0 and a zero upper bound both pin the rate to 0, after which the constraint
				// says nothing more.
				if (c.type == ConstraintType.R_EQ_0 || (c.type == ConstraintType.R_LE_MAX && c.rhs == 0.0)) {
					rates[c.rate1].setValue(0.0);
					c.deleted = true;
					modified = true;
					rings++;
				}
			}

			// Zero propagation: a fixed 0 on one side settles the other side or makes the
			// constraint true. Any other combination, such as both rates still unfixed, leaves the
			// constraint for later passes or the solver.
			for (RateConstraint c : results) {
				if (c.deleted)
					continue;

				double r1, r2;

				switch (c.type) {
					case R_LE_MAX:
						r1 = rates[c.rate1].value();
						if (r1 == 0.0) {
							c.deleted = true;
							modified = true;
							rings++;
						}
						break;

					case R_EQ_0:
						r1 = rates[c.rate1].value();
						if (r1 == 0.0) {
							c.deleted = true;
							modified = true;
							rings++;
						}
						break;

					case R1_EQ_R2:
					case R1_PROP_R2:
						r1 = rates[c.rate1].value();
						r2 = rates[c.rate2].value();
						// With one side at 0 and the other still unfixed (negative), the other
						// side is fixed at 0 as well.
						if (r1 == 0.0 && r2 < 0.0) {
							rates[c.rate2].setValue(0.0);
							c.deleted = true;
							modified = true;
							rings++;
						} else if (r1 < 0.0 && r2 == 0.0) {
							rates[c.rate1].setValue(0.0);
							c.deleted = true;
							modified = true;
							rings++;
						} else if (r1 == 0.0 && r2 == 0.0) {
							c.deleted = true;
							modified = true;
							rings++;
						}
						break;

					case R1_LEQ_R2:
					case R1_LEQ_R2_PROP:
						r1 = rates[c.rate1].value();
						r2 = rates[c.rate2].value();
						// r1 = 0 satisfies r1 <= r2 for any non-negative r2, while r2 = 0 forces
						// r1 to 0.
						if (r1 == 0.0) {
							c.deleted = true;
							modified = true;
							rings++;
						} else if (r2 == 0.0) {
							rates[c.rate1].setValue(0.0);
							c.deleted = true;
							modified = true;
							rings++;
						}
						break;

					case R1_PLUS_R2_EQ_R3:
						r1 = rates[c.rate1].value();
						r2 = rates[c.rate2].value();

						// For x + y = z: z = 0 forces x and y to 0; x = 0 with y unfixed turns it
						// into y = z; y = 0 with x unfixed turns it into x = z; x = y = 0 forces z
						// = 0. Rates 7 + 8 = 9 with rate 7 at 0 become the equality 8 = 9.
						if (rates[c.rate3].value() == 0.0) {
							rates[c.rate1].setValue(0.0);
							rates[c.rate2].setValue(0.0);
							c.deleted = true;
							modified = true;
							rings++;
						} else if (r1 == 0.0 && r2 < 0.0) {
							c.type = ConstraintType.R1_EQ_R2;
							c.rate1 = c.rate2;
							c.rate2 = c.rate3;
							modified = true;
						} else if (r1 < 0.0 && r2 == 0.0) {
							c.type = ConstraintType.R1_EQ_R2;
							c.rate2 = c.rate3;
							modified = true;
						} else if (r1 == 0.0 && r2 == 0.0) {
							rates[c.rate3].setValue(0.0);
							c.deleted = true;
							modified = true;
							rings++;
						}
						break;

					default:
						break;
				}
			}

			// Deleted constraints are dropped between passes, so later passes and the second loop
			// see only live ones.
			List<RateConstraint> tmp = new ArrayList<RateConstraint>(results.size() - rings);
			for (RateConstraint c : results) {
				if (!c.deleted)
					tmp.add(c);
			}
			results = tmp;
			rings = 0;

			// The loop ends on the first pass that changes nothing.
			if (!modified)
				break;
		}

		for (;;) {
			boolean modified = false;

			for (RateConstraint c : results) {
				if (c.deleted || c.type != ConstraintType.R_LE_MAX)
					continue;

				RateVariable rv1 = rates[c.rate1];
				double r1 = rv1.value();
				// A rate still unfixed (negative) or above this bound is released and set to the
				// bound, so an unfixed rate under bound 4 becomes 4.
				if (r1 < 0.0 || c.rhs < r1) {
					rv1.release();
					rv1.setValue(c.rhs);
				}
			}

			// Rates in proportions, sums or on the left side of inequalities are released after
			// the pinning above.
			for (RateConstraint c : results) {
				if (c.deleted)
					continue;

				switch (c.type) {
					case R1_PROP_R2: {
						RateVariable rv1 = rates[c.rate1];
						RateVariable rv2 = rates[c.rate2];

						rv1.release();
						rv2.release();
						break;
					}
					case R1_PLUS_R2_EQ_R3: {
						RateVariable rv1 = rates[c.rate1];
						RateVariable rv2 = rates[c.rate2];
						RateVariable rv3 = rates[c.rate3];

						rv1.release();
						rv2.release();
						rv3.release();
						break;
					}
					case R1_LEQ_R2: {
						RateVariable rv1 = rates[c.rate1];
						rv1.release();
						break;
					}
					case R1_LEQ_R2_PROP: {
						RateVariable rv1 = rates[c.rate1];
						rv1.release();
						break;
					}
					default:
						break;
				}
			}

			for (RateConstraint c : results) {

				if (c.deleted)
					continue;

				// proceed according to a type:
				switch (c.type) {
					case R_LE_MAX: {
						RateVariable rv1 = rates[c.rate1];
						// A bound whose rate now has a value is checked and dropped; a value above
						// the bound throws.
						if (rv1.value() >= 0.0) {

							if (c.rhs < rv1.value()) {
								// contradiction: more than the upper bound:
								throw new RuntimeException(
										"INTERNAL ERROR: the value of the rate is higher than the upper bound\n" + c);
							}
							c.deleted = true;
							modified = true;
						}
						break;
					}
					case R1_LEQ_R2: {
						RateVariable rv1 = rates[c.rate1];
						RateVariable rv2 = rates[c.rate2];

						// Once the right-hand rate has a value, the inequality becomes an upper
						// bound on rate1, handled by the next pass of this loop.
						if (rv2.value() >= 0.0) {
							// convert to R_LE_MAX:
							c.type = ConstraintType.R_LE_MAX;
							c.rhs = rv2.value();
							modified = true;
						}
						break;
					}
					case R1_LEQ_R2_PROP: {
						RateVariable rv1 = rates[c.rate1];
						RateVariable rv2 = rates[c.rate2];

						if (rv2.value() >= 0.0) {
							// convert to R_LE_MAX:
							c.type = ConstraintType.R_LE_MAX;
							// The bound is rv2's value scaled by coef2/coef1: value 4 with coef1 2
							// and coef2 3 gives rhs 6.
							c.rhs = rv2.value() * c.coef2 / c.coef1;
							modified = true;
						}
						break;
					}
					default:
						break;
				}
			}

			if (!modified)
				break;
		}

		List<RateConstraint> tmp = new ArrayList<RateConstraint>(results.size() - rings);
		for (RateConstraint c : results) {
			// Keeps live constraints once each; contains() compares through RateConstraint's
			// equals, so entries it reports equal to an earlier one are dropped.
			if (!c.deleted && !tmp.contains(c))
				tmp.add(c);
		}
		results = tmp;

		return results;
	}

	public String rateDataToString() {
		String s = "";
		// Empty before initialization; otherwise one line per rate of the master.
		if( master.rates == null ) return s;
		for (RateVariable r : master.rates) {
			s += r + "\n";
		}
		return s;
	}

	public String statisticsToString() {
		// null until the master has been initialized.
		return master.statistics == null ? null : master.statistics.toString();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The initialization event is destroyed along with the block.
		initializationEvent.onDestroy();
		super.onDestroy();
	}

	/**
	 * The initialization event is kept out of database logging; other events follow the base
	 * class.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator original) {
		if (original == initializationEvent)
			return false;
		else
			return super.isLoggingToDB(original);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout event) {
		if (event == initializationEvent)
			return "initializationEvent";
		else
			return super.getNameOf(event);
	}

	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout event) {
		if (event == initializationEvent)
			return EVENT_TIMEOUT_MODE_USER;
		else
			return super.getModeOf(event);
	}

	/**
	 * Both the first occurrence and the timeout of the initialization event are zero model time,
	 * so it fires with no delay.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout event) {
		if (event == initializationEvent)
			return this.toModelTime(0.0, MINUTE);
		else
			return super.getFirstOccurrenceTime(event);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout event) {
		if (event == initializationEvent)
			return this.toModelTime(0.0, MINUTE);
		else
			return super.evaluateTimeoutOf(event);
	}

	/**
	 * This event's action is the call to initialization().
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout event) {
		if (event == initializationEvent)
			initialization();
		else
			super.executeActionOf(event);
	}

		@Override
		@MireMexInternalCodegenAPI
		public boolean isPublicPresentationDefined() {
			return super.isPublicPresentationDefined();
		}

		@Override
		@MireMexInternalCodegenAPI
		public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
			return super.isEmbeddedAgentPresentationVisible(agent) || false;
		}

		@Override
		@MireMexInternalCodegenAPI
		public ShapeTopLevelPresentationGroup getPresentationShape() {
			return presentation;
		}

		@Override
		@MireMexInternalCodegenAPI
		public ShapeModelElementsGroup getModelElementsShape() {
			return icon;
		}

		public FluidBlock(Engine engine, Agent owner, AgentList<? extends FluidBlock> population) {
			super(engine, owner, population);
			// The level is created here so level1 exists before doCreate initializes it.
			initializeStructure();
		}

		@Override
		@MireMexInternalCodegenAPI
		public void onOwnerChanged_xjal() {
			super.onOwnerChanged_xjal();
			updateStructure();
		}

		@Override
		@MireMexInternalCodegenAPI
		public void instantiateBaseStructure_xjal() {
			super.instantiateBaseStructure_xjal();
			initializeStructure();
		}

		@MireMexInternalCodegenAPI
		private void initializeStructure() {
			// createLevel runs before updateStructure, and both before doCreate uses level1.
			createLevel();
			updateStructure();
		}

		@MireMexInternalCodegenAPI
		private void updateStructure() {

		}

		/*
		 indexes of statecharts and shapes
		 */
		@MireMexInternalCodegenAPI
		protected static final int _STATECHART_COUNT_xjal = 0, _SHAPE_NEXT_ID_xjal = 2;

		/*
		levels
		 */

		private void createLevel() {

			level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
			// Base-class levels come first, with level1 appended; getLevels returns this combined
			// array.
			levels2 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level1});

			onCreateBeforeLevels();
		}

		@MireMexInternalCodegenAPI
		private void onCreateBeforeLevels(){}
		@Override
		public Level[] getLevels() {
			return levels2;
		}

		protected Level level1;

		private Level[] levels2;

		/**
		 * Agent creation code
		 */

		@MireMexInternalCodegenAPI
		@Override
		public void doCreate() {
			super.doCreate();
			resetVariables();
			Map UsdCollections = (Map)this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

			// Level elements are added before level1.initialize(), and the presentation is
			// initialized with level1 only after that.
			beforeLevelsInitialized();
			addLevelElements2();
			level1.initialize();

			presentation.initialize_xjal(false, false, new Object[] {level1});
			presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

			icon.initialize_xjal(
					(ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.fluid.FluidBlock.icon", "modelElementDescriptors")
					, false

					,true
			);
			icon.setIconOffsets(0, 0);

			setupInitialConditions_xjal(FluidBlock.class);
			afterInitialize();
		}

		/**
		 * Agent start code
		 */

		@MireMexInternalCodegenAPI
		@Override
		public void doStart() {
			super.doStart();
			// Starting the event is what first schedules initialization() for this block.
			initializationEvent.start();
		}

		@MireMexInternalCodegenAPI
		@Override
		public void setupPlainVariables_xjal() {
			super.setupPlainVariables_xjal();
			resetVariables();
		}

		/**
		 * Reset internal fields on agent creation (excluding startup code).
		 */

		@MireMexInternalCodegenAPI
		private void resetVariables() {
			// A null master makes the block count as unconnected and uninitialized until a
			// connection callback runs.
			master = null;
			startUpExecutedWorkaround = false;
			// makeMaster and joinMaster call clear() on this list, so it must exist before either
			// runs.
			simplifiedConstraints = new ArrayList<RateConstraint>();
		}

		/**
		 * Agent population view.
		 */

		@Override
		public AgentList<? extends FluidBlock> getPopulation() {
			return (AgentList<? extends FluidBlock>) super.getPopulation();
		}

		@Override
		public List<? extends FluidBlock> agentsInRange(double radius) {
			return (List<? extends FluidBlock>) super.agentsInRange(radius);
		}

		@MireMexInternalCodegenAPI
		@Override
		public Map<String, IElementDescriptor> getElementDesciptors() {
			return elementDescriptors2;
		}
		@MireMexInternalCodegenAPI
		 private static Map<String, IElementDescriptor> elementDescriptors2 = createElementDescriptors(FluidBlock.class);

		@MireMexInternalCodegenAPI
		private void beforeLevelsInitialized() {
		}

		@MireMexInternalCodegenAPI
		void afterInitialize() {
		}

		@MireMexInternalCodegenAPI
		private void addLevelElements2(){
			level1.addAll(new LevelElement[]{});
		}
	protected boolean startUpExecutedWorkaround;
}
