/*
 * Models a fluid pipeline that holds up to capacity of fluid. While it is not full, it fills from
 * its in port and its out port is held at zero rate. Once full, it passes fluid through with the
 * out rate equal to the in rate, optionally capped by maxRate. The held amount lives in
 * amountIntegrator, and addLevelElements resets its change rate to in rate minus out rate whenever
 * the solved port rates change. Batches are kept oldest first: the front size is derived from
 * outflow since lastSwitchTime, the back size from what is left of the amount, and only middle
 * records store exact sizes. The full and batchswitch timeout events drive the filling and
 * draining, three zero-delay events relay batch and rate changes to overridable callbacks, and the
 * rest is parameter setters, statistics and the animated icon.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AmountType;
import com.miremex.engine.AmountUnits;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowRateUnits;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Pipe;
import com.miremex.engine.markup.PipeDataSource;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pipeline registers itself as the data source of its pipe markup, both at startup and
 * whenever set_pipe assigns a non-null pipe.
 */
public class Pipeline extends FluidBlock implements PipeDataSource
{
	/**
	 * Volume the pipeline holds when full. isFull compares the amount against it, amountIntegrator
	 * uses it as its upper limit, and the icon divides by it to scale batch widths.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
	public double capacity;
	
	/**
	 * Fluid present at startup. setupInitialBatch turns a positive value into one batch of that
	 * size. The onStartup and setter checks require it to lie between zero and capacity.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
	public double initialAmount;

	/**
	 * When false, makeMaster caps the in rate at 1e10 rather than maxRate, utilization returns 0,
	 * and rateIntegrator holds positive infinity.
	 */
	public boolean limitRate;

	/**
	 * In-rate cap in cubic meters per second, applied only while limitRate is true. It must be
	 * non-negative.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
	public double maxRate;
		
	/**
	 * When true, initializeStructure registers priorityOutCustom on the out port instead of the
	 * fixed value 1.
	 */
	public boolean customPriority;

	/**
	 * Out-port priority used only while customPriority is set. It is checked to be non-negative.
	 */
	public int priorityOutCustom;
	
	/**
	 * Selects initialBatch as the starting batch instead of DEFAULT_BATCH. Its setter always
	 * raises an error, so it can only be set through setParameter without callOnChange, or through
	 * the constructor.
	 */
	public boolean customInitialBatch;
	
	/**
	 * Starting batch object, read only when customInitialBatch is true. setupInitialBatch rejects
	 * null.
	 */
	public Object initialBatch;

	/**
	 * When true, setupInitialBatch takes the color from initialBatchColor; otherwise it asks
	 * FluidColors for the batch's color.
	 */
	public boolean customInitialBatchColor;

	/**
	 * Called only when customInitialBatchColor is set. This version returns the same color
	 * whatever batch it is given, and setupInitialBatch checks the result is not null.
	 */
	public Color initialBatchColor(final Object initialBatch1)
	{
		return ColorConstants.deepSkyBlue;
	}
	
	/**
	 * Optional flowchart markup. Setting it makes this pipeline the pipe's data source.
	 */
	public Pipe pipe;
	
	/**
	 * Switches the icon between per-batch colored strips (true) and a single fill-level bar
	 * (false).
	 */
	public boolean showBatchesInFlowchart;
	
	/**
	 * Parameter names of this class plus its superclass. getParameterNames builds the array on
	 * first use and shares it across all instances.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	
	/**
	 * Handles of the solver constraints this block owns. Each one is removed before it is
	 * replaced, so no stale constraint is left behind, and beforeInitialize clears all four.
	 */
	private RateConstraint rateLimitConstraint;
	private RateConstraint transferConstraint;
	private RateConstraint inConstraint;
	private RateConstraint outConstraint;

	/**
	 * Batches ordered oldest (nearest the outlet) to newest. The front record's size is valid as
	 * of lastSwitchTime, middle sizes are exact, and the last record's size field is ignored while
	 * it is last, because onCreateEnd derives it.
	 */
	private ArrayList<BatchRecord> batches = new ArrayList<>();
	
	/**
	 * Time in seconds from which the front batch's drain is measured. firstBatchSize subtracts out
	 * rate times the time elapsed since this value.
	 */
	private double lastSwitchTime;
	
	public static final double MAXIMUM_RATE = 1e10;
	
	/**
	 * State for calculateMarkupShift: the in-amount seen at the previous call and the accumulated
	 * shift as a fraction of capacity.
	 */
	private double lastAmountPassedIn;
	private double markupShift;

	/**
	 * Batch used for initial fluid when no custom initial batch is chosen, and the default value
	 * of initialBatch.
	 */
	public static final BatchTypes DEFAULT_BATCH = BatchTypes.DEFAULT_BATCH;
	/**
	 * Last batches announced on each side. Repeats are suppressed by comparing against them, and
	 * the deferred notification events read them when they fire.
	 */
	private Object lastBatchOut, lastBatchIn;
	private Color lastColorOut;
	
	/**
	 * Holds the current amount. It is bounded by 0 and capacity, and its change rate is set to in
	 * rate minus out rate.
	 */
	private LinearIntegrator amountIntegrator;
	/**
	 * Holds the available bandwidth (maxRate, or positive infinity when unlimited).
	 * utilizationTotal divides the average in rate by this integrator's average.
	 */
	private LinearIntegrator rateIntegrator;
	
	/**
	 * Priority count currently registered on the out port, so initializeStructure can withdraw
	 * exactly that amount before registering a new one.
	 */
	private int outPriority;
	
	public Pipeline()
	{
	}

	////////////////////////////////////////////////////////////////
	// Ports
	////////////////////////////////////////////////////////////////
	public FluidInPort in = new FluidInPort( this )
	{
		/**
		 * Do not call directly. Used by the engine to inform this block of a new fluid batch sent to its input.
		 * This functionality should not be used directly by developers.
		 */
		@Override
		void onBatchReceived( final Object batch, final Color color )
		{
			// Every batch arriving at the in port passes through addBatchIn. A batch equal to the
			// newest one merges into it; any other batch opens a new record.
			addBatchIn( batch, color );
		}
	};

	/**
	 * The out port adds no behaviour of its own. Batch changes reach it through out.setBatch,
	 * called in the eventOnNewBatchOut action.
	 */
	public FluidOutPort out = new FluidOutPort( this )
	{
	};
	
	////////////////////////////////////////////////////////////////
	// Events
	////////////////////////////////////////////////////////////////
	
	public EventTimeout full = new EventTimeout( this );
	/**
	 * updateFullEvent schedules full for the moment the amount reaches capacity.
	 * onCreateBeforeLevels schedules batchswitch for the moment the front batch has fully drained.
	 */
	public EventTimeout batchswitch = new EventTimeout( this );
	
	/**
	 * These three events only defer callbacks. addBatchIn, handleBatchOut and addLevelElements
	 * restart them, and executeActionOf passes the values stored at firing time to onNewBatchIn,
	 * onNewBatchOut or onRateChange.
	 */
	public EventTimeout eventOnNewBatchIn = new EventTimeout( this );
	public EventTimeout eventOnNewBatchOut = new EventTimeout( this );
	public EventTimeout eventOnRateChange = new EventTimeout( this );
	
	/**
	 * Invoked from the full event's action after the transfer constraint has switched to equal
	 * rates, the system has been re-solved and the front batch has been announced as leaving.
	 */
	public void onFull()
	{
		// This is a callback function and by default does nothing.
		// Feel free to modify it according to your needs.
	}

	/**
	 * Receives lastBatchIn as stored when eventOnNewBatchIn fires, so it sees the most recent
	 * distinct batch that entered.
	 */
	public void onNewBatchIn( final Object newBatch )
	{
		// This is a callback function and by default does nothing.
		// Feel free to modify it according to your needs.
	}

	/**
	 * Receives lastBatchOut when eventOnNewBatchOut fires. The out port is given the same batch
	 * right after this returns.
	 */
	public void onNewBatchOut( final Object newBatch )
	{
		// This is a callback function and by default does nothing.
		// Feel free to modify it according to your needs.
	}
	
	/**
	 * Receives the port rates as they stand when eventOnRateChange fires; addLevelElements
	 * restarts that event each time the solved rates differ from the port rates.
	 */
	public void onRateChange( double currentRateIn, double currentRateOut )
	{
		// This is a callback function and by default does nothing.
		// Feel free to modify it according to your needs.
	}

	@Override
	boolean connectTo( FluidPort port, FluidBlock block )
	{
		// If the superclass refuses the connection, nothing is propagated and false is returned.
		if( !super.connectTo( port, block ) )
			return false;
		// The connected block is passed on through each port other than the one it was connected
		// at. A block arriving at out propagates through in, and vice versa.
		if( port != out )
			out.propagate( block );
		if( port != in )
			in.propagate( block );
		return true;
	}

	/**
	 * Returns the amount of fluid in this pipeline.
	 * 
	 * @return Current amount of fluid.
	 */
	public double amount()
	{
		return amountIntegrator.value();
	}
	
	/**
	 * Returns <code>true</code> if this pipeline is full (contains its full capacity)
	 * of fluid, i.e. if <code>amount()</code> is equal to <code>capacity</code>.
	 * 
	 * @return <code>true</code> if this pipeline is full,
	 *         <code>false</code> otherwise.
	 * 
	 * @see #amount()
	 * @see #capacity
	 * @see #isEmpty()
	 */
	public boolean isFull()
	{
		if( amount() >= capacity )
			return true;
		return false;
	}
	
	/**
	 * Returns <code>true</code> if this pipeline is empty (contains 0 fluid).
	 * 
	 * @return <code>true</code> is this pipeline is empty, <code>false</code> otherwise.
	 */
	public boolean isEmpty()
	{
		if( amount() <= 0.0 )
			return true;
		return false;
	}
	
	@Override
	int reserveRates( int count )
	{
		// Threads the running index counter through the in port and then the out port. The
		// returned value is what the next block should continue from.
		count = in.assignIndex( count );
		return out.assignIndex( count );
	}

	private void makeMaster()
	{
		// Drops the previous cap before adding the new one, so changing limitRate or maxRate
		// leaves exactly one rate-limit constraint on the in port.
		removeConstraint( rateLimitConstraint );
		rateLimitConstraint = addMaxRate( in, createLevel() );
	}

	@Override
	void currentTime()
	{
		// Builds the solver constraints in this order: the out-port priority, zero rates for
		// unconnected ports, the full/not-full transfer rule, and finally the in-rate cap.
		initializeStructure();
		inConstraint = addUnconnectedZeroRate( in );
		outConstraint = addUnconnectedZeroRate( out );
		
		updateTransferConstraint();

		makeMaster();
	}

	private void updateTransferConstraint()
	{
		// A full pipeline must pass exactly what it receives (in rate equals out rate). A pipeline
		// that is not full must keep its outlet closed (out rate zero) while it fills.
		removeConstraint( transferConstraint );
		if( isFull() )
			transferConstraint = addEqualRate( in, out );
		else
			transferConstraint = addZeroRate( out );
	}

	@Override
	void initStructure()
	{
		// Folds the outflow so far into the front batch's stored size and restarts the clock. From
		// then on, firstBatchSize measures drain only at the out rate in effect from this moment.
		if( batches.size() > 0 )
		{
			batches.get(0).size = firstBatchSize();
			lastSwitchTime = time( SECOND );
		}
	}

	@Override
	void addLevelElements()
	{
		// Acts only when the solver's rates differ from the rates the ports last recorded, so
		// repeated calls with unchanged rates do not reschedule anything.
		if( in.rate() != getRate( in ) || out.rate() != getRate( out ) )
		{
			in.updateRate();
			out.updateRate();
			// Net fill rate. While not full the out rate is zero, so this is the in rate; while
			// full the rates are equal and the amount stays constant.
			amountIntegrator.setChangeRate( in.rate() - out.rate() );
			// Both timeouts depend on the new rates, so the full event and then the batch switch
			// are rescheduled before the rate-change notification is queued.
			updateFullEvent();
			onCreateBeforeLevels();
			
			eventOnRateChange.restart();
		}
	}
	/**
	 * Returns a string that lists all the internal statistics of this element.
	 * It can be useful for debugging or analysis.
	 */
	@Override
	public String toString()
	{
		// Caps how many batch lines are written. Beyond this count the newest batch is left out
		// and a "more" line is appended instead.
		final int maxBatchesToString = 100;
		StringBuilder sb = new StringBuilder();
		
		sb.append( getFullName() + " - " + "Pipeline" + "\n" );
		sb.append( "in: Rate = " + formatFlowRateUnits( in.rate(), getFlowRateUnits() ) + "\n" );
		sb.append( "  Amount passed = " + formatAmountUnits( in.amountPassed(), getAmountUnits() ) + "\n" );
		sb.append( "  Priority = " + getCount( in ) + "\n" );
		sb.append( "out: Rate = " + formatFlowRateUnits( out.rate(), getFlowRateUnits() ) + "\n" );
		sb.append( "  Amount passed = " + formatAmountUnits( out.amountPassed(), getAmountUnits() ) + "\n" );
		sb.append( "  Priority = " + getCount( out ) + "\n" );
		sb.append( "Maximum rate = " + (limitRate? formatFlowRateUnits( createLevel(), getUnitsForCodeOf_maxRate() ): "not limited") + "\n" );
		sb.append( "Capacity = " + formatAmountUnits( capacity, getUnitsForCodeOf_capacity() ) + "\n" );
		// The fill percentage is truncated by the int cast, so 99.9% full prints as 99%.
		sb.append( "Contains " + formatAmountUnits( amount(), getAmountUnits() ) + " ( " + (int) (amount()/capacity*100) + "% full )" + "\n" );
		sb.append( "Input rate:\n" );
		sb.append( "   Minimum: " + formatFlowRateUnits( in.minRate(), getFlowRateUnits() ) + "\n" );
		sb.append( "   Maximum: " + formatFlowRateUnits( in.maxRate(), getFlowRateUnits() ) + "\n" );
		sb.append( "   Average: " + formatFlowRateUnits( in.averageRate(), getFlowRateUnits() ) + "\n" );
		sb.append( "Utilization of bandwidth:\n" );
		sb.append( "   Current: " + format((int)(utilization()*100)) + "%\n" );
		sb.append( "   Total:   " + format((int)(utilizationTotal()*100)) + "%" + " since start of operation\n" );
		sb.append( "Batches (oldest to newest):\n" );
		int numberOfBatches = batches.size();
		if( numberOfBatches > 0 )
		{
			// The front batch is printed with its derived remaining size, not with its stored
			// size.
			sb.append( "  " + batches.get(0).batch + " [" + formatAmountUnits( firstBatchSize(), getAmountUnits() ) + "]" + "\n" );
		}
		
		// Prints the middle batches with their stored sizes. For five batches this prints indices
		// 1 to 3, after which the last one is printed separately with its derived size.
		for( int i = 1; i < Math.min( numberOfBatches, maxBatchesToString ) - 1; i++ )	
			sb.append( "  " + batches.get(i).toString( getAmountUnits() ) + "\n" );
		// The last batch line is written only when there are at least two batches and at most
		// maxBatchesToString of them. A single batch is already covered by the front line.
		if( numberOfBatches > 1 && numberOfBatches <= maxBatchesToString )
		{
			sb.append( "  " + batches.get( numberOfBatches - 1 ).batch + " [" +
					formatAmountUnits( onCreateEnd(), getAmountUnits() ) + "]" + "\n" );
		}
		if( numberOfBatches > maxBatchesToString )
			sb.append( "... and " + (numberOfBatches - maxBatchesToString) + " more..." );
		
		return sb.toString();
	}
	
	/**
	 * Returns the total amount of fluid that has entered this pipeline.
	 * 
	 * @return Amount of fluid that has entered.
	 */
	public double amountPassedIn()
	{
		return in.amountPassed();
	}
	
	/**
	 * Returns the total amount of fluid that has left this pipeline.
	 * 
	 * @return Amount of fluid that has left this pipeline.
	 */
	public double amountPassedOut()
	{
		return out.amountPassed();
	}

	private void updateFullEvent()
	{
		// Remembers whether full was pending, because reset clears that state and the later
		// branches depend on it.
		boolean b = full.isActive();
		// If no full event is pending and the pipeline is already full, the full event has already
		// done its work, so nothing is rescheduled.
		if( !b && isFull() )
			return;
		full.reset();
		// A pending event with the amount already at capacity fires immediately. Otherwise the
		// event is timed by the remaining room over the in rate: capacity 100, amount 40 and in
		// rate 3 give 20 seconds. With a zero in rate the event stays off.
		if( b && amount() >= capacity )
			full.restart( 0.0 );
		else if( in.rate() > 0.0 )
			full.restart( (capacity - amount())/in.rate(), SECOND );
	}

	private double firstBatchSize()
	{
		// With a single batch, the whole content belongs to it.
		if( batches.size() == 1 )
			return amount();

		if( isFull() )
		{
			// Guards against the product infinity times zero at infinite model time when nothing
			// flows out; the stored size is returned unchanged in that case.
			if( time() == Double.POSITIVE_INFINITY && out.rate() == 0.0 )
				return batches.get(0).size;
			// While full, the front batch drains at the out rate. Stored size 30, out rate 2 and 5
			// seconds since lastSwitchTime leave 20, and the result is clamped to the range 0 to
			// capacity.
			double al = batches.get(0).size - out.rate() * (time(SECOND) - lastSwitchTime);
			if( al <= 0.0 )
				return 0.0;		
			if( al >= capacity )
				return capacity;
			return al;
		}
		// While not full the out port is held at zero, so the stored size is still exact.
		return batches.get(0).size;
	}

	private void onCreateBeforeLevels()
	{
		// Remembers whether a switch was pending, because reset clears that state.
		boolean b = batchswitch.isActive();
		batchswitch.reset();
		// A switch is scheduled only when the pipeline is full, no full event is pending, and
		// there is a second batch to switch to. Otherwise the reset leaves the switch cancelled.
		if( isFull() && !full.isActive() && 1 < batches.size() )
		{
			double bs = firstBatchSize();
			// A pending switch whose front batch is already empty fires at once. Otherwise it
			// fires when the remainder drains: 6 cubic meters at an out rate of 2 take 3 seconds.
			// With a zero out rate, nothing is scheduled.
			if( b && bs <= 0.0 )
				batchswitch.restart( 0.0 );
			else if( out.rate() > 0.0 )
				batchswitch.restart( bs/out.rate(), SECOND );
		}
	}
	
	///////////////////////////////////////////////////
	// Methods for dealing with batches
	///////////////////////////////////////////////////
	

	/**
	 * Do not call directly. Used by the engine to add a batch.
	 * This functionality should not be used directly by developers.
	 */
	private void addBatchIn( final Object batch, final Color color )
	{
		// Before a new record is opened, the current newest batch has its derived size frozen into
		// its record, or it is dropped if it is empty.
		if( batches.size() > 0 )
		{
			// if this is the same type as the previous one, we don't add a new batch,
			// but treat it as one
			if( batch.equals( batches.get(batches.size() - 1).batch ) )
				return;
			double s = onCreateEnd();
			// Sizes below 1e-06 cubic meters count as empty. The empty newest record is discarded
			// instead of being kept as a zero-size batch.
			if( s < 1e-06 )
			{
				// the last batch remained of size 0,
				// this can happen only if we changed the batch according to previous in
				batches.remove( batches.size() - 1 );
				// True, there may be only 1, not 2 batches left, but that's okay.

				if( !batches.isEmpty() && batch.equals( batches.get(batches.size() - 1).batch ) )
				{
					// Only one batch remains and the incoming batch matches it, so the two merge.
					// onCreateBeforeLevels then cancels any pending switch, because with a single
					// batch it schedules nothing new.
					if( batches.size() < 2 ) // that means there was only 1 batch in the beginning
						onCreateBeforeLevels();
					return;
				}
			}
			else
			{
				// Freezes the outgoing newest batch at its current size, since onCreateEnd will
				// now compute the size of the record added below instead.
				batches.get(batches.size() - 1).size = s;
				// When the front batch stops also being the last one, its size switches from
				// amount() to stored size minus drained volume, so the drain clock must start now.
				if( batches.size() == 1 )
					lastSwitchTime = time( SECOND );
			}
		}
		
		// The new record starts with size zero. While it is last, its real size is always derived
		// by onCreateEnd from amount().
		batches.add( new BatchRecord( batch, 0, color ) );

		// When a full pipeline gains its second batch, a switch time now exists and is scheduled.
		if( isFull() && batches.size() == 2 )
			onCreateBeforeLevels();
		
		// The notification is skipped when the batch equals the last one announced, for example
		// when the same batch returns after an empty record was dropped.
		if( !batch.equals( lastBatchIn ) )
		{
			lastBatchIn = batch;
			eventOnNewBatchIn.restart();
		}
	}
	
	private void handleBatchOut( Object batch, Color color)
	{
		// A batch is announced downstream only when it differs from the last one sent, so the full
		// and switch events can call this freely.
		if( batch != null && !batch.equals( lastBatchOut ) )
		{
			lastBatchOut = batch;
			lastColorOut = color;
			eventOnNewBatchOut.restart();
		}
	}

	private double onCreateEnd()
	{
		// A single batch holds everything in the pipeline.
		if( batches.size() == 1 )
			return amount();

		// The newest batch is whatever the others do not account for: amount 50, front 20 and
		// middle sizes 10 and 5 leave 15.
		double s = firstBatchSize();
		for( int i = 1; i < batches.size() - 1; i++ )
			s += batches.get(i).size;
		return amount() - s;
	}
	
	@Override
	void createLevels()
	{
		// Fluid leaves only while the pipeline is full, so the front batch is announced on the out
		// side only in that state.
		if( isFull() )
			handleBatchOut( batches.get(0).batch, batches.get(0).color );
	}

	private double createLevel()
	{
		// Without a limit, the cap is 1e10, which in practice leaves the in rate unbounded.
		return limitRate ? maxRate: 1e10;
	}

	/**
	 * Volume held by batches newer than batch i, with the last batch's size derived. With batches
	 * sized 20, 10 and 15, index 0 gives 25 and the last index gives 0.
	 */
	private double sizeAfterBatch( int i )
	{
		if( i == batches.size() - 1 )
			return 0.0;
		double s = onCreateEnd();
		for( int k = batches.size() - 2; k > i; k-- )
			s += batches.get(k).size;
		return s;
	}
	
	private double batchSizeAt( int i )
	{
		// Uses the same derived sizes as getBatchSize, without the index check.
		if( i == 0 )
			return firstBatchSize();
		if( i == batches.size() - 1 )
			return onCreateEnd();
		return batches.get(i).size;
	}
	
	/**
	 * Return the number of batches currently in this pipeline.
	 * 
	 * @return The number of fluid batches currently in this pipeline.
	 * 
	 * @see #getBatch(int)
	 * @see #getBatchSize(int)
	 */
	public int numberOfBatches()
	{
		return batches.size();
	}
	
	/**
	 * Return the <code>i</code>th batch in this pipeline.
	 * 
	 * @param i Index of the batch to be returned.
	 * @return The <code>i</code>th fluid batch in this pipeline.
	 */
	public Object getBatch( int i )
	{
		// checkIndex rejects indexes outside 0 to size minus 1 before the list is read.
		checkIndex( i, batches.size() );
		return batches.get(i).batch;
	}
	
	@MireMexInternalAPI
	public double getBatchSize( int i)
	{
		checkIndex( i, batches.size() );
		// The front and newest batches use derived sizes and middle batches use stored ones. With
		// a single batch, index 0 returns amount().
		return i == 0 ? firstBatchSize(): (i == batches.size() - 1 ? onCreateEnd() : batches.get(i).size);
	}
	
	@Override
	void onLevelsCreated()
	{
		// Clears the port indexes assigned in reserveRates once the solver structure has been
		// built.
		in.resetIndex();
		out.resetIndex();
	}
	
	@Override
	void beforeInitialize()
	{
		// Forgets the constraint handles, so that the first removeConstraint calls after
		// initialization are made with null rather than with constraints from a previous
		// structure.
		inConstraint = null;
		outConstraint = null;
		transferConstraint = null;
		rateLimitConstraint = null;
	}
	
	////////////////////////////////////////
	// Methods for dealing with units
	////////////////////////////////////////

	/**
	 * A method providing the ability to specify the units for {@link #amount()}.
	 *
	 * @param unit Units
	 * @return Amount in specified units
	 *
	 * Should be invoked when the return value is used to perform some calculations.
	 */
	public double amount( AmountUnits unit )
	{
		// The unit must share the capacity's amount type. Internally amounts are kept in cubic
		// meters and converted on the way out.
		checkAmountType( unit.getAmountType() );
		return CUBIC_METER.convertTo( amount(), unit );
	}


	/**
	 * A method providing the ability to specify the units for {@link #amountPassedIn()}.
	 *
	 * @param unit Units
	 * @return Amount in specified units
	 *
	 * Should be invoked when the return value is used to perform some calculations.
	 */
	public double amountPassedIn( AmountUnits unit )
	{
		checkAmountType( unit.getAmountType() );
		return CUBIC_METER.convertTo( amountPassedIn(), unit );
	}

	/**
	 * A method providing the ability to specify the units for {@link #amountPassedOut()}.
	 *
	 * @param unit Units
	 * @return Amount in specified units
	 *
	 * Should be invoked when the return value is used to perform some calculations.
	 */
	public double amountPassedOut( AmountUnits unit )
	{
		checkAmountType( unit.getAmountType() );
		return CUBIC_METER.convertTo( amountPassedOut(), unit );
	}

	/**
	 * A method providing the ability to specify the units for {@link #getBatchSize(int)}.
	 *
	 * @param unit Units
	 * @return Amount in specified units
	 *
	 * Should be invoked when the return value is used to perform some calculations.
	 */
	public double getBatchSize( int i, AmountUnits unit )
	{
		return CUBIC_METER.convertTo( getBatchSize(i), unit );
	}
	
	@Override
	AmountType defaultAmountType()
	{
		// Capacity, initial amount and, when rate limiting is on, maxRate must all use compatible
		// amount types. The capacity's type is the one reported.
		AmountType amountType = getUnitsForCodeOf_capacity().getAmountType();
		checkCompatible( amountType, getUnitsForCodeOf_initialAmount().getAmountType() );
		if( this.limitRate )
			checkCompatible( amountType, this.getUnitsForCodeOf_maxRate().getAmountUnits().getAmountType() );
		return amountType;
	}

	@MireMexInternalAPI
	public Color getBatchColor( int i )
	{
		// Reads the record directly, with no index check.
		return batches.get(i).color;
	}
	
	@MireMexInternalAPI
	public double getCapacity()
	{
		return capacity;
	}

	public double calculateMarkupShift( double currentMarkupShift )
	{
		// The shift advances by at most currentMarkupShift per call while fluid is arriving. With
		// capacity 100, a previous in-amount of 0 and a new one of 30, a step of 0.1 adds 0.1; a
		// new in-amount of 5 sets the shift to exactly 0.05.
		double a = amountPassedIn();
		double r = (a - lastAmountPassedIn)/capacity;
		if( a > lastAmountPassedIn )
		{
			if( r > currentMarkupShift )
				markupShift += currentMarkupShift;
			else
				markupShift = a/capacity;
			// Once the in-amount has grown, the next call measures only from this point. When
			// nothing new has entered, the shift is returned unchanged.
			lastAmountPassedIn = a;
		}
		
		return markupShift;
	}

	@Override
	AmountUnits getAmountUnits2()
	{
		return getUnitsForCodeOf_capacity();
	}
	
	@Override
	FlowRateUnits getFlowRateUnits()
	{
		return getUnitsForCodeOf_maxRate();
	}
	
	@Override
	void afterInitialize()
	{
		// After the base initialization, this block is propagated through both of its ports.
		super.afterInitialize();
		in.propagate( this );
		out.propagate( this );
	}
	
	//////////////////////////////////////////
	// Diagnostic methods
	//////////////////////////////////////////

	public double getBatchOffset( int i )
	{
		// Same sum as sizeAfterBatch, with the index checked first: the volume downstream of batch
		// i, which is zero for the newest batch.
		checkIndex( i, batches.size() );
		if( i == batches.size() - 1 )
			return 0.0;
		double s = onCreateEnd();
		for( int k = batches.size() - 2; k > i; k-- )
			s += batches.get(k).size;
		return s;
	}

	@Override
	public String constraintsToString() 
	{
		// Lists only the constraints currently held, one per line, in the order in, out, transfer,
		// rate limit.
		String output = "";
		if( inConstraint != null )
			output += inConstraint + "\n";
		if( outConstraint != null )
			output += outConstraint + "\n";
		if( transferConstraint != null )
			output += transferConstraint + "\n";
		if( rateLimitConstraint != null )
			output += rateLimitConstraint + "\n";
		
		return output;
	}

	/**
	 * Gets the utilized share of the bandwidth of the pipeline, from the start of simulation
	 * to the current moment in time.
	 * <p>
	 * This value is given in the range 0.0 to 1.0. A value of 1.0 or higher indicates
	 * utilization of 100% of the pipeline bandwidth or more.
	 * <p>
	 * This value is calculated from the start of simulation. It is useful for diagnostics and analytics
	 * during simulation, but for ongoing collection of statistics, the value returned by
	 * {@link #utilization()} is recommended.
	 *
	 * @return the utilized share of the bandwidth by the current rate of flow
	 */
	public double utilizationTotal()
	{
		// An unlimited pipeline averages infinite bandwidth, and a zero average would give a
		// division by zero, so both cases report 0. For example, an average in rate of 4 against
		// an average bandwidth of 10 gives 0.4.
		double m = rateIntegrator.average();
		if( m == Double.POSITIVE_INFINITY || m <= 0.0 )
			return 0.0;
		return averageRateIn()/m;
	}

	/**
	 * Gets the current average rate at which fluid flowed into this pipeline
	 * (from the start of simulation to the present moment).
	 * <p>
	 * This method is used for the collection of ongoing simulation statistics and is affected by
	 * {@link #resetStats()}.
	 *
	 * @return average rate at which fluid flowed into this pipeline so far
	 *
	 * @see #averageRateIn(FlowRateUnits)
	 */
	public double averageRateIn()
	{
		return in.averageRate();
	}

	/**
	 * Gets the current average rate at which fluid flowed into this pipeline
	 * (from the start of simulation until the present moment).
	 * <p>
	 * This method is used for the collection of ongoing simulation statistics and is affected by
	 * {@link #resetStats()}.
	 *
	 * @param units measurement units of the resulting flow rate
	 * @return average rate at which fluid flowed into this pipeline so far
	 */
	public double averageRateIn( FlowRateUnits units )
	{
		checkAmountType( units.getAmountUnits().getAmountType() );
		return CUBIC_METER_PER_SECOND.convertTo( averageRateIn(), units );
	}

	/**
	 * Gets the current rate at which fluid flows into this pipeline (the current input rate).
	 * Compare against {@link #maxRate} to determine utilization
	 *
	 * @return the current input rate
	 *
	 * @see #currentRate(FlowRateUnits)
	 * @see #maxRate
	 * @see #utilization()
	 */
	public double currentRate()
	{
		return in.rate();
	}

	/**
	 * Gets the current rate at which fluid flows into this pipeline (the current input rate).
	 * Compare against {@link #maxRate(FlowRateUnits)} to determine utilization
	 *
	 * @param units measurement units of the resulting flow rate
	 * @return the current input rate
	 */
	public double currentRate( FlowRateUnits units )
	{
		checkAmountType( units.getAmountUnits().getAmountType() );
		return CUBIC_METER_PER_SECOND.convertTo( currentRate(), units );
	}

	/**
	 * Gets the utilized share of the bandwidth of the pipeline at the current moment in time.
	 * <p>
	 * This value is given in the range 0.0 to 1.0. A value of 1.0 or higher indicates
	 * utilization of 100% of the pipeline bandwidth or more.
	 * <p>
	 * This value is calculated at the current moment in time rather than at the start of simulation. For that reason, it is
	 * useful for collection of analytics and simulation statistics during ongoing operation of the simulation.
	 *
	 * @return the utilized share of the bandwidth by the current rate of flow
	 */
	public double utilization()
	{
		// Measured against the current maxRate: an in rate of 3 with maxRate 10 gives 0.3. It is 0
		// when the rate is not limited.
		if( !limitRate || maxRate <= 0.0 )
			return 0.0;
		return in.rate()/maxRate;
	}
	
	
	
	//////////////////////////////////////////////////
	// Initialization
	//////////////////////////////////////////////////
	
	private void initializeStructure()
	{
		// Withdraws the previously registered priority before adding the new one, so calling this
		// again does not accumulate counts on the out port. The first call withdraws 0, because
		// setupVariables zeroes outPriority.
		decreaseCount( out, outPriority );
		outPriority = customPriority ? priorityOutCustom: 1;
		increaseCount( out, outPriority );
	}

	@Override
	public void resetStats()
	{
		// Clears the time averages of both integrators and the per-port statistics. The batches
		// and the current amount are left as they are.
		amountIntegrator.reset();
		rateIntegrator.reset();
		in.resetStats();
		out.resetStats();
	}

	private void setupInitialBatch()
	{
		// A zero initial amount means no starting batch, so any records left over are cleared
		// instead.
		if( initialAmount > 0.0 )
		{
			Object batch;
			Color color;
			if( customInitialBatch )
			{
				checkNotNull( "initialBatch", initialBatch );
				batch = initialBatch;
				if( customInitialBatchColor )
				{
					color = initialBatchColor( batch );
					checkColorNotNull( "initialBatchColor()", color );
				}
				else
					color = FluidColors.batchColor( batch );
			}
			else
			{
				batch = DEFAULT_BATCH;
				color = FluidColors.defaultColor;
			}
			
			// If a record already exists, only the front record is overwritten. Any later records
			// are kept as they are.
			if( batches.isEmpty() )
				batches.add( new BatchRecord( batch, initialAmount, color ) );
			else
			{
				BatchRecord b = batches.get(0);
				b.batch = batch;
				b.size = initialAmount;
				b.color = color;
			}
			// Restarts the front batch's drain clock, because its stored size was just set.
			lastSwitchTime = time( SECOND );
		}
		else if( !batches.isEmpty() )
			batches.clear();
		// The integrator is set in every case, so an initial amount of zero also empties the
		// pipeline.
		amountIntegrator.setValue( initialAmount );
	}

	private double timeNow()
	{
		return time();
	}

	@MireMexInternalCodegenAPI
	private void setupVariables()
	{
		// The remaining markup and batch-notification state is reset here, so a new run starts
		// with no batch announced on either side.
		lastSwitchTime = time();
		lastAmountPassedIn = 0.0;
		markupShift = 0;
		lastBatchOut = lastBatchIn = null;
		lastColorOut = null;
	
		// The amount starts at initialAmount and is bounded between 0 and capacity.
		// onChange_capacity_xjal later moves the upper bound.
		amountIntegrator = new LinearIntegrator( this, initialAmount, 0, capacity, 1e-06 );
		// Bandwidth is infinite when rate limiting is off, which makes utilizationTotal report 0.
		rateIntegrator = new LinearIntegrator(this, limitRate ?  maxRate: Double.POSITIVE_INFINITY, 0.0, Double.POSITIVE_INFINITY, 1e-09);
		// Marks that nothing is yet registered on the out port, for the first initializeStructure
		// call.
		outPriority = 0;
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Callbacks for parameters
	//////////////////////////////////////////////////////////////////////////////////////////

	@MireMexInternalCodegenAPI
	public double _capacity_DefaultValue_xjal()
	{
		return 100.0;
	}

	public double capacity( AmountUnits units )
	{
		return CUBIC_METER.convertTo( capacity, units );
	}

	public void set_capacity( double value, AmountUnits units )
	{
		// Converts the value to cubic meters first; the plain setter then does the checks and the
		// update.
		set_capacity( units.convertTo( value, CUBIC_METER ) );
	}

	/**
	 * Every setter here follows the same pattern: return when the value is unchanged, store the
	 * new value, run the matching _xjal change handler with the old value, then call onChange.
	 */
	public void set_capacity( double capacity )
	{
		if( capacity == this.capacity )
			return;
		double oldValue = this.capacity;
		this.capacity = capacity;
		onChange_capacity_xjal( oldValue );
		onChange();
	}

	protected void onChange_capacity()
	{
		// The plain change hook passes the current value in place of the old one, since no
		// previous value is at hand.
		onChange_capacity_xjal( capacity );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_capacity_xjal( double oldValue )
	{
		// Capacity may only change before initialization. After the checks, the new value becomes
		// the integrator's upper limit.
		checkNotInitialized( "capacity" );
		checkPositiveRate( "capacity", capacity );
		checkMinValue( "capacity", capacity );
		checkNotGreater( "initialAmount", initialAmount,"capacity", capacity );
		amountIntegrator.setUpperLimit( capacity );
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_capacity()
	{
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_capacity()
	{
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public double _initialAmount_DefaultValue_xjal()
	{
		return 0.0;
	}

	public double initialAmount( AmountUnits units )
	{
		return CUBIC_METER.convertTo( initialAmount, units );
	}

	public void set_initialAmount( double value, AmountUnits units )
	{
		set_initialAmount( units.convertTo( value, CUBIC_METER ) );
	}

	public void set_initialAmount( double initialAmount )
	{
		if( initialAmount == this.initialAmount )
			return;
		double oldValue = this.initialAmount;
		this.initialAmount = initialAmount;
		onChange_initialAmount_xjal( oldValue );
		onChange();
	}
		
	protected void onChange_initialAmount()
	{
		onChange_initialAmount_xjal( initialAmount );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_initialAmount_xjal( double oldValue )
	{
		// The initial amount is validated against the current capacity and then rebuilt into the
		// starting batch through setupInitialBatch.
		checkNotInitialized( "initialAmount" );
		checkNonNegativeValue( "initialAmount", initialAmount );
		checkTinyValue( "initialAmount", initialAmount );
		checkNotGreater( "initialAmount", initialAmount,"capacity", capacity );
		setupInitialBatch();
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_initialAmount()
	{
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_initialAmount()
	{
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public boolean _limitRate_DefaultValue_xjal()
	{
		return false;
	}

	public void set_limitRate( boolean limitRate )
	{
		if( limitRate == this.limitRate )
			return;
		boolean oldValue = this.limitRate;
		this.limitRate = limitRate;
		onChange_limitRate_xjal( oldValue );
		onChange();
	}

	protected void onChange_limitRate()
	{
		onChange_limitRate_xjal( limitRate );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_limitRate_xjal( boolean oldValue )
	{
		// Before the owner is initialized, the new setting is simply stored and is picked up later
		// by currentTime and setupVariables.
		if( !initOwnerState() )
			return;
		
		// Replaces the rate cap, re-solves the flow rates and then updates the bandwidth tracked
		// by rateIntegrator, in that order.
		makeMaster();
		solve( true, false );
		rateIntegrator.setValue( limitRate ? maxRate : Double.POSITIVE_INFINITY );
	}

	@MireMexInternalCodegenAPI
	public double _maxRate_DefaultValue_xjal()
	{
		return 10.0;
	}

	public double maxRate( FlowRateUnits units )
	{
		return CUBIC_METER_PER_SECOND.convertTo( maxRate, units );
	}

	public void set_maxRate( double value, FlowRateUnits units )
	{
		set_maxRate( units.convertTo( value, CUBIC_METER_PER_SECOND ) );
	}

	public void set_maxRate( double maxRate )
	{
		if( maxRate == this.maxRate )
			return;
		double oldValue = this.maxRate;
		this.maxRate = maxRate;
		onChange_maxRate_xjal( oldValue );
		onChange();
	}

	protected void onChange_maxRate()
	{
		onChange_maxRate_xjal( maxRate );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_maxRate_xjal( double oldValue )
	{
		// The value is checked even before initialization. Only a live pipeline rebuilds its cap
		// and re-solves.
		checkNonNegative( "maxRate", maxRate );
		checkTinyDelta( "maxRate", maxRate );
		if( !initOwnerState() )
			return;
		
		makeMaster();
		solve( true, false );
		rateIntegrator.setValue( limitRate ? maxRate : Double.POSITIVE_INFINITY );
	}

	@MireMexInternalCodegenAPI
	public FlowRateUnits getUnitsForCodeOf_maxRate()
	{
		return CUBIC_METER_PER_SECOND;
	}

	@MireMexInternalCodegenAPI
	public FlowRateUnits getUnitsOf_maxRate()
	{
		return CUBIC_METER_PER_SECOND;
	}

	@MireMexInternalCodegenAPI
	public boolean _customPriority_DefaultValue_xjal()
	{
		return false;
	}

	public void set_customPriority( boolean customPriority )
	{
		if( customPriority == this.customPriority )
			return;
		boolean oldValue = this.customPriority;
		this.customPriority = customPriority;
		onChange_customPriority_xjal( oldValue );
		onChange();
	}

	protected void onChange_customPriority()
	{
		onChange_customPriority_xjal( customPriority );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_customPriority_xjal( boolean oldValue )
	{
		if( !initOwnerState() )
			return;

		// Re-registers the out priority, then re-solves with the second flag set instead of the
		// first, unlike the rate setters.
		initializeStructure();
		solve( false, true );
	}	

	@MireMexInternalCodegenAPI
	public int _priorityOutCustom_DefaultValue_xjal()
	{
		return 1;
	}

	public void set_priorityOutCustom( int priorityOutCustom )
	{
		if( priorityOutCustom == this.priorityOutCustom )
			return;
		int oldValue = this.priorityOutCustom;
		this.priorityOutCustom = priorityOutCustom;
		onChange_priorityOutCustom_xjal( oldValue );
		onChange();
	}
	
	protected void onChange_priorityOutCustom()
	{
		onChange_priorityOutCustom_xjal( priorityOutCustom );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_priorityOutCustom_xjal( int oldValue )
	{
		checkNonNegative( "priorityOutCustom", priorityOutCustom );

		if( !initOwnerState() )
			return;
		
		// A new custom priority matters only while customPriority is on; otherwise the fixed
		// priority 1 stays in place.
		if( customPriority )
		{
			initializeStructure();
			solve( false, true );
		}
	}

	@MireMexInternalCodegenAPI
	public boolean _customInitialBatch_DefaultValue_xjal()
	{
		return false;
	}

	public void set_customInitialBatch( boolean customInitialBatch )
	{
		if( customInitialBatch == this.customInitialBatch )
			return;
		boolean oldValue = this.customInitialBatch;
		this.customInitialBatch = customInitialBatch;
		onChange_customInitialBatch_xjal( oldValue );
		onChange();
	}

	protected void onChange_customInitialBatch()
	{
		onChange_customInitialBatch_xjal( customInitialBatch );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_customInitialBatch_xjal( boolean oldValue )
	{
		// Always raises an error. The value has already been stored by the setter, but this
		// parameter cannot be changed through a setter.
		error( Messages.formatString( Messages.CHANGE_RUNTIME, "customInitialBatch" ) );
	}

	@MireMexInternalCodegenAPI
	public Object _initialBatch_DefaultValue_xjal()
	{
		return DEFAULT_BATCH;
	}

	public void set_initialBatch( Object initialBatch )
	{
		// Compares by reference, so an equal but distinct object still triggers the change
		// handler, which always raises an error.
		if( initialBatch == this.initialBatch )
			return;
		Object oldValue = this.initialBatch;
		this.initialBatch = initialBatch;
		onChange_initialBatch_xjal( oldValue );
		onChange();
	}

	protected void onChange_initialBatch()
	{
		onChange_initialBatch_xjal( initialBatch );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_initialBatch_xjal( Object oldValue )
	{
		error( Messages.formatString( Messages.CHANGE_RUNTIME, "initialBatch" ) );
	}

	@MireMexInternalCodegenAPI
	public boolean _customInitialBatchColor_DefaultValue_xjal()
	{
		return false;
	}

	public void set_customInitialBatchColor( boolean customInitialBatchColor )
	{
		if( customInitialBatchColor == this.customInitialBatchColor )
			return;
		boolean oldValue = this.customInitialBatchColor;
		this.customInitialBatchColor = customInitialBatchColor;
		onChange_customInitialBatchColor_xjal( oldValue );
		onChange();
	}

	protected void onChange_customInitialBatchColor()
	{
		onChange_customInitialBatchColor_xjal( customInitialBatchColor );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_customInitialBatchColor_xjal( boolean oldValue )
	{
		error( Messages.formatString( Messages.CHANGE_RUNTIME, "customInitialBatchColor" ) );
	}

	@MireMexInternalCodegenAPI
	public Pipe _pipe_DefaultValue_xjal()
	{
		return null;
	}

	public void set_pipe( Pipe pipe )
	{
		if( pipe == this.pipe )
			return;
		Pipe oldValue = this.pipe;
		this.pipe = pipe;
		onChange_pipe_xjal( oldValue );
		onChange();
	}
	
	protected void onChange_pipe()
	{
		onChange_pipe_xjal( pipe );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_pipe_xjal( Pipe oldValue )
	{
		// Hands this pipeline to the new pipe as its data source. Clearing the pipe detaches
		// nothing on the old one.
		if( pipe != null )
			pipe.setDataSource( this );
	}

	@MireMexInternalCodegenAPI
	public boolean _showBatchesInFlowchart_DefaultValue_xjal()
	{
		return true;
	}

	public void set_showBatchesInFlowchart( boolean showBatchesInFlowchart )
	{
		if( showBatchesInFlowchart == this.showBatchesInFlowchart )
			return;
		boolean oldValue = this.showBatchesInFlowchart;
		this.showBatchesInFlowchart = showBatchesInFlowchart;
		onChange_showBatchesInFlowchart_xjal( oldValue );
		onChange();
	}
	
	protected void onChange_showBatchesInFlowchart()
	{
		onChange_showBatchesInFlowchart_xjal( showBatchesInFlowchart );
	}

	/**
	 * No reaction is needed, because the icon update methods read showBatchesInFlowchart each time
	 * they run.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_showBatchesInFlowchart_xjal( boolean oldValue )
	{
	}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		// Every parameter is set from its default-value method directly, without running any
		// change handler.
		capacity = _capacity_DefaultValue_xjal();
		initialAmount = _initialAmount_DefaultValue_xjal();
		limitRate = _limitRate_DefaultValue_xjal();
		maxRate = _maxRate_DefaultValue_xjal();
		customPriority = _customPriority_DefaultValue_xjal();
		priorityOutCustom = _priorityOutCustom_DefaultValue_xjal();
		customInitialBatch = _customInitialBatch_DefaultValue_xjal();
		initialBatch = _initialBatch_DefaultValue_xjal();
		customInitialBatchColor = _customInitialBatchColor_DefaultValue_xjal();
		pipe = _pipe_DefaultValue_xjal();
		showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter( String name, Object value, boolean callOnChange )
	{
		// With callOnChange, the typed setter runs its checks and reactions; without it, the field
		// is assigned raw. Numbers are narrowed through Number, and unknown names go to the
		// superclass.
		switch( name )
		{
		case "priorityOutCustom":
			if( callOnChange )
				set_priorityOutCustom( ((Number) value).intValue() );
			else
				priorityOutCustom = ((Number) value).intValue();
			return true;
		case "showBatchesInFlowchart":
			if( callOnChange )
				set_showBatchesInFlowchart( (Boolean) value );
			else
				showBatchesInFlowchart = (Boolean) value;
			return true;
		case "customInitialBatchColor":
			if( callOnChange )
				set_customInitialBatchColor( (Boolean) value );
			else
				customInitialBatchColor = (Boolean) value;
			return true;
		case "initialAmount":
			if( callOnChange )
				set_initialAmount( ((Number) value).doubleValue() );
			else
				initialAmount = ((Number) value).doubleValue();
			return true;
		case "initialBatch":
			if( callOnChange )
				set_initialBatch( value );
			else
				initialBatch = value;
			return true;
		case "capacity":
			if( callOnChange )
				set_capacity( ((Number) value).doubleValue() );
			else
				capacity = ((Number) value).doubleValue();
			return true;
		case "pipe":
			if( callOnChange )
				set_pipe( (Pipe) value );
			else
				pipe = (Pipe) value;
			return true;
		case "customPriority":
			if( callOnChange )
				set_customPriority( (Boolean) value );
			else
				customPriority = (Boolean) value;
			return true;
		case "maxRate":
			if( callOnChange )
				set_maxRate( ((Number) value).doubleValue() );
			else
				maxRate = ((Number) value).doubleValue();
			return true;
		case "customInitialBatch":
			if( callOnChange )
				set_customInitialBatch( (Boolean) value );
			else
				customInitialBatch = (Boolean) value;
			return true;
		case "limitRate":
			if( callOnChange )
				set_limitRate( (Boolean) value );
			else
				limitRate = (Boolean) value;
			return true;
		default:
			break;
		}
		return super.setParameter( name, value, callOnChange );
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter( String name )
	{
		// Primitive parameters are boxed. The caller's type argument is trusted by the unchecked
		// cast.
		switch( name )
		{
		case "priorityOutCustom":
			return (T) Integer.valueOf( priorityOutCustom );
		case "showBatchesInFlowchart":
			return (T) Boolean.valueOf( showBatchesInFlowchart );
		case "customInitialBatchColor":
			return (T) Boolean.valueOf( customInitialBatchColor );
		case "initialAmount":
			return (T) Double.valueOf( initialAmount );
		case "initialBatch":
			return (T) initialBatch;
		case "capacity":
			return (T) Double.valueOf( capacity );
		case "pipe":
			return (T) pipe;
		case "customPriority":
			return (T) Boolean.valueOf( customPriority );
		case "maxRate":
			return (T) Double.valueOf( maxRate );
		case "customInitialBatch":
			return (T) Boolean.valueOf( customInitialBatch );
		case "limitRate":
			return (T) Boolean.valueOf( limitRate );
		default:
			break;
		}
		return (T) super.getParameter( name );
	}

	@Override
	public String[] getParameterNames()
	{
		String[] names = parameterNames;
		// Built once from the superclass names followed by this class's eleven names, then kept in
		// the static cache.
		if( names == null )
		{
			List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			list.add( "capacity" );
			list.add( "initialAmount" );
			list.add( "limitRate" );
			list.add( "maxRate" );
			list.add( "customPriority" );
			list.add( "priorityOutCustom" );
			list.add( "customInitialBatch" );
			list.add( "initialBatch" );
			list.add( "customInitialBatchColor" );
			list.add( "pipe" );
			list.add( "showBatchesInFlowchart" );
			names = list.toArray( new String[list.size()] );
			parameterNames = names;
		}
		return names;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Presentation
	//////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible( Agent agent )
	{
		return super.isEmbeddedAgentPresentationVisible( agent );
	}
	/**
	 * Relative vertex offsets of the icon polylines. Each group of X, Y and Z arrays has as many
	 * entries as the point count passed to its shape.
	 */
	@MireMexInternalCodegenAPI
	    protected static final double[] _iconClickSensor_pointsDX_xjal()
	{
		return new double[]{0.0,0.0,50.0,40.0};
	}

	@MireMexInternalCodegenAPI
	    protected static final double[] _iconClickSensor_pointsDY_xjal()
	{
		return new double[]{0.0,10.0,10.0,0.0};
	}

	@MireMexInternalCodegenAPI
	    protected static final double[] _iconClickSensor_pointsDZ_xjal()
	{
		return new double[]{0.0,0.0,0.0,0.0};
	}

	@MireMexInternalCodegenAPI
	    protected static final double[] _iconInfoButton_pointsDX_xjal()
	{
		return new double[]{0.0,10.0,10.0};
	}

	@MireMexInternalCodegenAPI
	    protected static final double[] _iconInfoButton_pointsDY_xjal()
	{
		return new double[]{0.0,10.0,0.0};
	}

	@MireMexInternalCodegenAPI
	    protected static final double[] _iconInfoButton_pointsDZ_xjal()
	{
		return new double[]{0.0,0.0,0.0};
	}

	@MireMexInternalCodegenAPI
	    protected static final double[] _polyline3_pointsDX_xjal()
	{
		return new double[]{0.0,3.0,0.0};
	}

	@MireMexInternalCodegenAPI
	    protected static final double[] _polyline3_pointsDY_xjal()
	{
		return new double[]{0.0,3.0,6.0};
	}

	@MireMexInternalCodegenAPI
	    protected static final double[] _polyline3_pointsDZ_xjal()
	{
		return new double[]{0.0,0.0,0.0};
	}

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	/**
	 * The info labels share one 10-point font and the two comment texts share one 12-point font.
	 */
	@MireMexInternalCodegenAPI
	    protected static final Font _iconInfoAmount_Font =  new Font("SansSerif", 0, 10);

	@MireMexInternalCodegenAPI
	    protected static final Font _iconInfoOut_Font =  _iconInfoAmount_Font;

	@MireMexInternalCodegenAPI
	    protected static final Font _iconInfoIn_Font =  _iconInfoAmount_Font;

	@MireMexInternalCodegenAPI
	    protected static final Font _commentText_Font =  new Font("SansSerif", 0, 12);

	@MireMexInternalCodegenAPI
	    protected static final Font _commentText1_Font =  _commentText_Font;

	/**
	 * Initial fills of the background, utilization bar and batch strips. The update methods
	 * overwrite these during animation.
	 */
	protected static final Color _iconBackground_Fill_Color = new Color(-11051052, true);

	protected static final Color _iconBarUtilization_Fill_Color = new Color(-11051052, true);

	protected static final Color _iconBatch_Fill_Color = new Color(-11051052, true);

    /**
     * Icon and comment shapes. createIconShapes builds them and createIconGroups nests some of
     * them into groups.
     */
    protected ShapePolyLine iconClickSensor;
    protected ShapeText iconInfoAmount;
    protected ShapeText iconInfoOut;
    protected ShapeText iconInfoIn;
    protected ShapeGroup iconInfo;
    protected ShapeRectangle iconBackground;
    protected ShapeRectangle iconBarUtilization;
    protected ReplicatedShape<ShapeRectangle> iconBatch;
    protected ShapePolyLine iconInfoButton;
    protected ShapeLine iconInfoButtonLine;
    protected ShapePolyLine polyline3;
    protected ReplicatedShape<ShapeOval> ovalActivity;
    protected ShapeGroup iconMnemonic;
    protected ShapeOval indicatorInError;
    protected ShapeOval indicatorOutError;
    protected ShapeGroup iconIndicators;
    protected ShapeLine commentLine;
    protected ShapeText commentText;
    protected ShapeLine commentLine1;
    protected ShapeText commentText1;

    /**
     * Shape identifiers passed to onShapeClick to tell apart which icon element was clicked.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 3;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoAmount = 4;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 5;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 6;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 7;

    @MireMexInternalCodegenAPI
    protected static final int _iconBackground = 8;

    @MireMexInternalCodegenAPI
    protected static final int _iconBarUtilization = 9;

    @MireMexInternalCodegenAPI
    protected static final int _iconBatch = 10;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 11;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 12;

    @MireMexInternalCodegenAPI
    protected static final int _polyline3 = 13;

    @MireMexInternalCodegenAPI
    protected static final int _ovalActivity = 14;

    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 15;

    @MireMexInternalCodegenAPI
    protected static final int _indicatorInError = 16;

    @MireMexInternalCodegenAPI
    protected static final int _indicatorOutError = 17;

    @MireMexInternalCodegenAPI
    protected static final int _iconIndicators = 18;

    @MireMexInternalCodegenAPI
    protected static final int _commentLine = 19;

    @MireMexInternalCodegenAPI
    protected static final int _commentText = 20;

    @MireMexInternalCodegenAPI
    protected static final int _commentLine1 = 21;

    @MireMexInternalCodegenAPI
    protected static final int _commentText1 = 22;

    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 23;

    /**
     * Element descriptors built once per class, returned by getElementDesciptors.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors( Pipeline.class );

	/**
	 * Extra presentation level holding the hidden comment shapes. getLevels returns it after the
	 * superclass levels.
	 */
	protected Level level2;

	private Level[] levels;

	@MireMexInternalCodegenAPI
	private void addCommentsToLevel()
	{
		// level2 must already exist and the comment shapes must already be built, which
		// instantiateStructure guarantees before doCreate calls this.
		level2.addAll( new LevelElement[]{commentLine,commentText,commentLine1,commentText1} );
	}

	@Override
	public Level[] getLevels()
	{
		return levels;
	}

	@MireMexInternalCodegenAPI
	protected ShapeOval _ovalActivity_createShapeWithStaticProperties_xjal( int replicaIdx )
	{
		// All ten activity ovals start with the same static properties. updateActivityOval then
		// spreads them out and shows them only while fluid enters.
		return new ShapeOval( SHAPE_DRAW_2D, true, 21.0, 0.0, 0.0, 0.0, null, null, 1.0, 1.0, 10.0, 1.0, LINE_STYLE_SOLID );
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation ;
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon ;
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		return elementDescriptors;
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port )
	{
		if( port == this.in )
			return "in";
		if( port == this.out )
			return "out";
		return super.getNameOf( port );
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf( EventTimeout eventTimeout )
	{
		// Maps each event field to its name, falling back to the superclass for unknown events.
		if( eventTimeout == this.full )
			return "full";
		if( eventTimeout == this.batchswitch )
			return "batchswitch";
		if( eventTimeout == this.eventOnNewBatchIn )
			return "eventOnNewBatchIn";
		if( eventTimeout == this.eventOnNewBatchOut )
			return "eventOnNewBatchOut";
		if( eventTimeout == this.eventOnRateChange )
			return "eventOnRateChange";
		return super.getNameOf( eventTimeout );
	}

	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf( EventTimeout eventTimeout )
	{
		// All five events run in user mode, so they fire only when this class starts or restarts
		// them.
		if( eventTimeout == this.full )
			return EVENT_TIMEOUT_MODE_USER;
		if( eventTimeout == this.batchswitch )
			return EVENT_TIMEOUT_MODE_USER;
		if( eventTimeout == this.eventOnNewBatchIn )
			return EVENT_TIMEOUT_MODE_USER;
		if( eventTimeout == this.eventOnNewBatchOut )
			return EVENT_TIMEOUT_MODE_USER;
		if( eventTimeout == this.eventOnRateChange )
			return EVENT_TIMEOUT_MODE_USER;
		return super.getModeOf( eventTimeout );
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime( EventTimeout eventTimeout )
	{
		if( eventTimeout == this.full )
			return toModelTime( 0, MINUTE );
		if( eventTimeout == this.batchswitch )
			return toModelTime( 0, SECOND );
		if( eventTimeout == this.eventOnNewBatchIn )
			return toModelTime( 0, SECOND );
		if( eventTimeout == this.eventOnNewBatchOut )
			return toModelTime( 0, SECOND );
		if( eventTimeout == this.eventOnRateChange )
			return toModelTime( 0, SECOND );
		return super.getFirstOccurrenceTime( eventTimeout );
	}

	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf( EventTimeout eventTimeout )
	{
		// Default delays used when an event restarts without an explicit delay. The three
		// notification events get zero, which makes restart() queue them for the current time.
		if( eventTimeout == this.full )
			return toModelTime( 1, MINUTE );
		if( eventTimeout == this.batchswitch )
			return toModelTime( 1, SECOND );
		if( eventTimeout == this.eventOnNewBatchIn )
			return toModelTime( 0, SECOND );
		if( eventTimeout == this.eventOnNewBatchOut )
			return toModelTime( 0, SECOND );
		if( eventTimeout == this.eventOnRateChange )
			return toModelTime( 0, SECOND );
		return super.evaluateTimeoutOf( eventTimeout );
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf( EventTimeout eventTimeout )
	{
	if( eventTimeout == full )
	{
		// Pins the amount to capacity first, so the state change does not depend on the
		// integrator's rounding.
		amountIntegrator.setValue( capacity );
		// The transfer constraint switches to equal rates before solving, so the solver sees the
		// full state. The batch switch is scheduled last, so it uses the out rate just solved.
		updateTransferConstraint();
		solve( true, false );
		handleBatchOut( batches.get(0).batch, batches.get(0).color );
		onFull();
		onCreateBeforeLevels();
		return;
	}
	if( eventTimeout == batchswitch )
	{
		// A switch is scheduled only while at least two batches exist, so after the oldest is
		// removed there is always a new front batch to announce and to time from now.
		batches.remove( 0 );
		lastSwitchTime = time( SECOND );
		handleBatchOut( batches.get(0).batch, batches.get(0).color );
		onCreateBeforeLevels();
		return;
	}
	if( eventTimeout == eventOnNewBatchIn )
	{
		onNewBatchIn( lastBatchIn );
		return;
	}
	if( eventTimeout == eventOnNewBatchOut )
	{
		onNewBatchOut( lastBatchOut );
		// The callback runs first, then the out port receives the batch with its color.
		out.setBatch( lastBatchOut, lastColorOut );
		return;
	}
	if( eventTimeout == eventOnRateChange )
	{
		onRateChange( in.rate(), out.rate() );
		return;
	}
		super.executeActionOf( eventTimeout );
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		// Runs after the superclass structure, so that super.getLevels is available when
		// initializeLevels appends level2.
		super.instantiateBaseStructure_xjal();
		instantiateStructure();

	}

	@MireMexInternalCodegenAPI
	private void instantiateStructure()
	{
		initializeLevels();
		initializeHook();

	}

	@MireMexInternalCodegenAPI
	private void initializeHook()
	{

	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		initializeHook();

	}

	/**
	 * Engine-side construction builds the levels and icon shapes immediately. The no-argument
	 * constructor and the parameter constructor rely on instantiateBaseStructure_xjal for that.
	 */
	public Pipeline(Engine root, Agent owner, AgentList<? extends Pipeline> population)
	{
		super( root,owner, population );
		instantiateStructure();

	}

	public Pipeline(
				double capacity,
				double initialAmount,
				boolean limitRate,
				double maxRate,
				boolean customPriority,
				int priorityOutCustom,
				boolean customInitialBatch,
				Object initialBatch,
				boolean customInitialBatchColor,
				Pipe pipe,
				boolean showBatchesInFlowchart	)
	{
		// Flags the parameters as supplied, then copies each argument into its field without
		// running any change handlers. The checks run later in onStartup.
		this.markParametersAreSet();
		this.capacity = capacity;
		this.initialAmount = initialAmount;
		this.limitRate = limitRate;
		this.maxRate = maxRate;
		this.customPriority = customPriority;
		this.priorityOutCustom = priorityOutCustom;
		this.customInitialBatch = customInitialBatch;
		this.initialBatch = initialBatch;
		this.customInitialBatchColor = customInitialBatchColor;
		this.pipe = pipe;
		this.showBatchesInFlowchart = showBatchesInFlowchart;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();

		// The integrators and tracking state must exist before anything reads amount().
		setupVariables();

		Map<String, Object> __usdCollections = getRootAgent().ext( ExtRootModelAgent.class ).getCustomObject( "UsdCollections", () -> new LinkedHashMap<>() );

		// Groups are created only now, because their child arrays reference shapes that
		// instantiateStructure already built.
		createIconGroups();

		addCommentsToLevel();
		level2.initialize();
		presentation.initialize_xjal(false,false, new Object[]{level2} );
		presentation.getConfiguration3D().setBackgroundColor( ColorConstants.silver );

		// Replicated shapes create their replicas before the icon group that lists iconBatch is
		// initialized.
		ovalActivity.createShapes();
		iconBatch.createShapes();
		UtilitiesCollection.addAll( batches, new BatchRecord[]{} );
		icon.initialize_xjal( (ModelElementDescriptorUtils[]) getElementProperty( "com.miremex.libraries.fluid.Pipeline.icon", "modelElementDescriptors" ), true, true, new Object[]{iconClickSensor,iconInfo,iconBackground,iconBarUtilization,iconBatch,iconInfoButton,iconInfoButtonLine,iconMnemonic,iconIndicators} );
		icon.setIconOffsets( 50.0, 40.0 );

		setupInitialConditions_xjal( Pipeline.class );

		afterCreate();

	}

	@MireMexInternalCodegenAPI
	private void afterCreate()
	{

	}

	/**
	 * level2 is created and appended to the inherited levels before the icon shapes are built.
	 */
	private void initializeLevels()
	{
		level2 = new Level( this,"level2",SHAPE_DRAW_2D3D,0,true,true );
		levels = UtilitiesArray.concatenateArrays( super.getLevels(), new Level[]{level2} );
		createIconShapes();
	}

	@MireMexInternalCodegenAPI
	private void createIconGroups()
	{
		// The info labels hide or show together through updateCountersVisibility, and clicking the
		// group hides them.
		iconInfo = new ShapeGroup( this,SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, new Object[]{iconInfoAmount,iconInfoOut,iconInfoIn} )
		{
			@Override
			public void updateDynamicProperties()
			{
				Pipeline.this.updateCountersVisibility(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick( double x,double y )
			{
				return Pipeline.this.onShapeClick( _iconInfo, 0, x, y );
			}
		};
		iconMnemonic = new ShapeGroup( this,SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, new Object[]{polyline3,ovalActivity} );
		iconIndicators = new ShapeGroup( this,SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, 0.0, new Object[]{indicatorInError,indicatorOutError} );
	}

	@MireMexInternalCodegenAPI
	private void createIconShapes()
	{
		iconClickSensor = new ShapePolyLine( SHAPE_DRAW_2D, true, 50.0, 45.0, 0.0, null, null, 4, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID )
		{
			@MireMexInternalCodegenAPI
			public boolean onClick( double x,double y )
			{
				return Pipeline.this.onShapeClick( _iconClickSensor, 0, x, y );
			}
		};
		iconInfoAmount = new ShapeText( SHAPE_DRAW_2D, true, 25.0, -6.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoAmount_Font, ALIGNMENT_CENTER )
		{
			@Override
			public void updateDynamicProperties()
			{
				Pipeline.this.updateAmountLabel(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoOut = new ShapeText( SHAPE_DRAW_2D, true, 41.0, -6.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT )
		{
			@Override
			public void updateDynamicProperties()
			{
				Pipeline.this.updateOutRateLabel(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoIn = new ShapeText( SHAPE_DRAW_2D, true, 8.0, -6.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT )
		{
			@Override
			public void updateDynamicProperties()
			{
				Pipeline.this.updateInRateLabel(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground = new ShapeRectangle( SHAPE_DRAW_2D, true, 50.0, 45.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 50.0, 10.0, 10.0, 1.0, LINE_STYLE_SOLID )
		{
			@Override
			public void updateDynamicProperties()
			{
				Pipeline.this.updateBackgroundFill(this);
				super.updateDynamicProperties();
			}
		};
		iconBarUtilization = new ShapeRectangle( SHAPE_DRAW_2D, true, 50.0, 45.0, 0.0, 0.0, null, _iconBarUtilization_Fill_Color, 13.0, 10.0, 10.0, 1.0, LINE_STYLE_SOLID )
		{
			@Override
			public void updateDynamicProperties()
			{
				Pipeline.this.updateUtilizationBar(this);
				super.updateDynamicProperties();
			}
		};
		// One strip per batch. The replica count follows batches.size() and each strip is
		// positioned by updateBatchShape.
		iconBatch = new ReplicatedShape<ShapeRectangle>()
		{
			public Class<ShapeRectangle> getShapeClass()
			{
				return ShapeRectangle.class;
			}
			public int getReplication()
			{
				return batchCount();
			}
			public ShapeRectangle createReplica( int replicaIdx )
			{
				return _iconBatch_createShapeWithStaticProperties_xjal( replicaIdx );
			}
			public void updateReplica( ShapeRectangle shape, int replicaIdx )
			{
				updateBatchShape( shape, replicaIdx );
			}
			public ShapeRectangle createShapeWithStaticProperties_xjal( int replicaIdx )
			{
				return createReplica( replicaIdx );
			}
			public void setShapeDynamicProperties_xjal( ShapeRectangle shape, int replicaIdx )
			{
				updateReplica( shape, replicaIdx );
			}
		};
		iconInfoButton = new ShapePolyLine( SHAPE_DRAW_2D, true, 90.0, 45.0, 0.0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID )
		{
			@Override
			public void updateDynamicProperties()
			{
				Pipeline.this.updateButtonFill(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick( double x,double y )
			{
				return Pipeline.this.onShapeClick( _iconInfoButton, 0, x, y );
			}
		};
		iconInfoButtonLine = new ShapeLine( SHAPE_DRAW_2D, true, 90.0, 45.0, 0.0, null, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID )
		{
			@Override
			public void updateDynamicProperties()
			{
				Pipeline.this.updateButtonLineColor(this);
				super.updateDynamicProperties();
			}
		};
		polyline3 = new ShapePolyLine( SHAPE_DRAW_2D, true, 23.0, -3.0, 0.0, ColorConstants.white, null, 3, _polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID );
		// A fixed set of ten ovals whose visibility and position updateActivityOval sets on each
		// update.
		ovalActivity = new ReplicatedShape<ShapeOval>()
		{
			public Class<ShapeOval> getShapeClass()
			{
				return ShapeOval.class;
			}
			public int getReplication()
			{
				return activityReplication();
			}
			public ShapeOval createReplica( int replicaIdx )
			{
				return _ovalActivity_createShapeWithStaticProperties_xjal( replicaIdx );
			}
			public void updateReplica( ShapeOval shape, int replicaIdx )
			{
				updateActivityOval( shape, replicaIdx );
			}
			public ShapeOval createShapeWithStaticProperties_xjal( int replicaIdx )
			{
				return createReplica( replicaIdx );
			}
			public void setShapeDynamicProperties_xjal( ShapeOval shape, int replicaIdx )
			{
				updateReplica( shape, replicaIdx );
			}
		};
		indicatorInError = new ShapeOval( SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, null, null, 6.0, 6.0, 10.0, 0.0, LINE_STYLE_SOLID )
		{
			@Override
			public void updateDynamicProperties()
			{
				Pipeline.this.updateInErrorIndicator(this);
				super.updateDynamicProperties();
			}
		};
		indicatorOutError = new ShapeOval( SHAPE_DRAW_2D, true, 50.0, 0.0, 0.0, 0.0, null, null, 6.0, 6.0, 0.0, 0.0, LINE_STYLE_SOLID )
		{
			@Override
			public void updateDynamicProperties()
			{
				Pipeline.this.updateOutErrorIndicator(this);
				super.updateDynamicProperties();
			}
		};
		// The comment lines and texts are created invisible and are added only to level2.
		commentLine = new ShapeLine( SHAPE_DRAW_2D, false, 190, 500, 0.0, ColorConstants.black, 620.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID );
		commentLine.setVisible( false );
		commentText = new ShapeText( SHAPE_DRAW_2D, false, 190, 485, 0.0, 0.0, ColorConstants.black, "Batches", _commentText_Font, ALIGNMENT_LEFT );
		commentText.setVisible( false );
		commentLine1 = new ShapeLine( SHAPE_DRAW_2D, false, 190, 950, 0.0, ColorConstants.black, 620.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID );
		commentLine1.setVisible( false );
		commentText1 = new ShapeText( SHAPE_DRAW_2D, false, 190, 935, 0.0, 0.0, ColorConstants.black, "Animation", _commentText1_Font, ALIGNMENT_LEFT );
		commentText1.setVisible( false );
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();

		// Starting the events only arms them. updateFullEvent and onCreateBeforeLevels decide the
		// actual times when rates are known.
		full.start();
		batchswitch.start();
		eventOnNewBatchIn.start();
		eventOnNewBatchOut.start();
		eventOnRateChange.start();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup()
	{
		super.onStartup();
		// The startUpExecutedWorkaround flag runs this block once per agent even if onStartup is
		// called again. The parameters are validated before the ports are activated and the
		// initial batch is built.
		if( !startUpExecutedWorkaround )
		{
			startUpExecutedWorkaround = true;
			checkPositiveRate( "capacity", capacity );
			checkMinValue( "capacity", capacity );
			checkNonNegativeValue( "initialAmount", initialAmount );
			checkTinyValue( "initialAmount", initialAmount );
			checkNotGreater( "initialAmount", initialAmount,"capacity", capacity );
			checkNonNegative( "maxRate", maxRate );
			checkTinyDelta( "maxRate", maxRate );
			checkNonNegative( "priorityOutCustom", priorityOutCustom );
			in.activate();
			out.activate();
			// Joins in and out once both are active, and before the initial batch is placed.
			joinPorts( in, out );
			setupInitialBatch();
			if( pipe != null )
				pipe.setDataSource( this );
		}

	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();
		setupVariables();

	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Pipeline> getPopulation()
	{
		return (AgentList<? extends Pipeline>)super.getPopulation();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<? extends Pipeline> agentsInRange( double range )
	{
		return (List<? extends Pipeline>)super.agentsInRange( range );
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB( EventOriginator source )
	{
		// None of this block's five events is written to the database log; other event sources
		// defer to the superclass.
		if( source == full )
			return false;
		if( source == batchswitch )
			return false;
		if( source == eventOnNewBatchIn )
			return false;
		if( source == eventOnNewBatchOut )
			return false;
		if( source == eventOnRateChange )
			return false;
		return super.isLoggingToDB( source );
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// The events and ports are destroyed first, then the units, the total utilization and the
		// in-port rate statistics are logged.
		full.onDestroy();
		batchswitch.onDestroy();
		eventOnNewBatchIn.onDestroy();
		eventOnNewBatchOut.onDestroy();
		eventOnRateChange.onDestroy();
		in.onDestroy();
		out.onDestroy();
		UtilitiesDatabase.logIfNeeded( this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory
						.fluidUnitsLogEntry( this, getUnitsForCodeOf_capacity().getName(),
																 limitRate ? getUnitsForCodeOf_maxRate().getName() : null ) );
		UtilitiesDatabase.logIfNeeded( this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory
						.fluidUtilizationLogEntry( this, utilizationTotal() ) );
		UtilitiesDatabase.logIfNeeded( this, LoggingType.LOGGING_FLUID_STATISTICS, () -> LogEntryFactory
						.fluidRatesLogEntry( this, "in", in.amountPassed(), in.minRate(), in.maxRate(), in.averageRate() ) );
		super.onDestroy();
	}

	@Override	@MireMexInternalCodegenAPI
	public boolean onShapeClick( int shapeId, int replicaIdx, double xOnScreen, double yOnScreen )
	{
		switch( shapeId )
		{
		// A click on the sensor is consumed without any action. The info group and info button
		// hide or toggle the counters, and those cases return false after the switch.
		case _iconClickSensor:
		{
			ShapePolyLine polyline = iconClickSensor;
			return true;
		}
		case _iconInfo:
		{
			ShapeGroup group = iconInfo;
		setCountersVisible(false);
			break;
		}
		case _iconInfoButton:
		{
			ShapePolyLine polyline = iconInfoButton;
		if(!isCountersVisible()){
		setCountersVisible(true);
		}
		else{
		setCountersVisible(false);
		}
			break;
		}
		default:
			return super.onShapeClick( shapeId, replicaIdx, xOnScreen, yOnScreen );
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private void updateAmountLabel(ShapeText text)
	{
	text.setY( -17.0 );
	text.setText(amount());

	}

	@MireMexInternalCodegenAPI
	private void updateOutRateLabel(ShapeText text)
	{
	text.setX( 51.0 );
	text.setY( 0.0 );
	text.setText(out.rate());

	}

	@MireMexInternalCodegenAPI
	private void updateInRateLabel(ShapeText text)
	{
	text.setX( -1.0 );
	text.setY( 0.0 );
	text.setText(in.rate());

	}

	@MireMexInternalCodegenAPI
	private void updateCountersVisibility(ShapeGroup group)
	{
	group.setVisible(isCountersVisible());

	}

	@MireMexInternalCodegenAPI
	private void updateBackgroundFill(ShapeRectangle rectangle)
	{
	// The background color depends only on whether any fluid has ever passed in or out.
	rectangle.setFillColor( FluidColors.backgroundColor(amountPassedIn() > 0 || amountPassedOut() > 0 ) );

	}

	@MireMexInternalCodegenAPI
	private void updateUtilizationBar(ShapeRectangle rectangle)
	{
	// The bar is shown only when batch strips are hidden. Its width is 50 times the fill fraction,
	// computed through zidz: capacity 100 and amount 30 give a width of 15.
	boolean b = !showBatchesInFlowchart;
	rectangle.setVisible(b);
	if(b){
	rectangle.setWidth( zidz( 50.0*amount(), capacity ) );
	rectangle.setFillColor(FluidColors.defaultColor);
	}

	}

	@MireMexInternalCodegenAPI
	private void updateBatchShape(ShapeRectangle rectangle, int replicaIdx )
	{
	// Each strip's offset and width are scaled to a 50-unit span by volume over capacity. With
	// capacity 100, a batch of 20 with 25 newer behind it gets x = 62.5 and width 10.
	boolean b = showBatchesInFlowchart;
	rectangle.setVisible(b);
	if(b){
	rectangle.setX( 50.0 + 50.0*sizeAfterBatch(replicaIdx)/capacity );
	rectangle.setWidth( 50*batchSizeAt(replicaIdx)/capacity );
	rectangle.setFillColor(batches.get(replicaIdx).color);
	}

	}

	@MireMexInternalCodegenAPI
	protected ShapeRectangle _iconBatch_createShapeWithStaticProperties_xjal(int replicaIdx)
	{
		return new ShapeRectangle( SHAPE_DRAW_2D, true, 50.0, 45.0, 0.0, 0.0, null, _iconBatch_Fill_Color, 10.0, 10.0, 10.0, 1.0, LINE_STYLE_SOLID );
	}

	@MireMexInternalCodegenAPI
	private int batchCount()
	{
	// The number of strips always equals the current number of batch records.
	return batches.size();

	}

	@MireMexInternalCodegenAPI
	private void updateButtonFill(ShapePolyLine polyline )
	{
	polyline.setFillColor(FluidColors.buttonColor);

	}

	@MireMexInternalCodegenAPI
	private void updateButtonLineColor(ShapeLine line )
	{
	line.setColor(ColorConstants.white);

	}

	@MireMexInternalCodegenAPI
	private int activityReplication()
	{
	return 10;

	}

	@MireMexInternalCodegenAPI
	private void updateActivityOval(ShapeOval oval, int replicaIdx )
	{
	// The ovals show only while fluid enters. Each is offset 5 from the one before and wraps
	// modulo 50: at phase 48, replica 1 sits at 3.
	boolean b = in.rate() > 0;
	oval.setVisible(b);
	if(b){
	oval.setX( (FluidColors.animationPhase( this, 50.0 ) + replicaIdx*5)%50.0 );
	oval.setFillColor(FluidColors.activityColor);
	}

	}

	@MireMexInternalCodegenAPI
	private void updateInErrorIndicator(ShapeOval oval )
	{
	// The dot is shown only while its port reports an error, and it is then filled with the error
	// color.
	boolean b = in.isError();
	oval.setVisible(b);
	if(b){
	oval.setFillColor( FluidColors.errorColor );
	}

	}

	@MireMexInternalCodegenAPI
	private void updateOutErrorIndicator(ShapeOval oval )
	{
	// Same as the in-side indicator, driven by the out port's error state.
	boolean b = out.isError();
	oval.setVisible(b);
	if(b){
	oval.setFillColor( FluidColors.errorColor );
	}

	}
}
