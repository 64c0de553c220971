/*
 * Moves car agents through a road network to a chosen destination, packaged as one flowchart
 * block. A car arriving on the in port enters the embedded Delay processBlock. Its onEnter hook,
 * routeCar, resolves the destination (road end, parking lot, stop line or bus stop) and builds the
 * car's route. When the car leaves processBlock through out, releaseCar stops the route.
 * markWayNotFound records a failure reason, pulls the car out of processBlock and injects it into
 * the Enter block, which feeds plainTransfer and the outWayNotFound port. If that output is
 * unconnected, the reason becomes a model error. The cars set and wayNotFoundReasons map are
 * shared by these hooks, and doCreate creates them before the embedded blocks start.
 */
package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Pair;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.BusStop;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.Road;
import com.miremex.engine.markup.StopLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.road.RoadTrafficLibraryConstants.CarDestinationType;
import com.miremex.libraries.road.RoadTrafficLibraryConstants.CarParkingLotDestination;
import com.miremex.libraries.road.RoadTrafficLibraryConstants.CarRoadDestination;
import com.miremex.libraries.road.RoadTrafficLibraryConstants.CarStopLineDestinationBehavior;
import com.miremex.libraries.road.RoadTrafficLibraryConstants.CarWayNotFoundReason;
import com.miremex.libraries.road.RoadTrafficLibraryConstants.LaneSelectionPolicy;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T is the car agent type. The per-car hooks (road, parkingLot, stopLine, busStop, throughRoads
 * and others) return fixed defaults in this class, and routeCar calls them once for each entering
 * car. A null default therefore ends in a "not specified" error unless the hook is overridden.
 */
public class CarMoveTo<T extends Agent> extends CarBlock_xjal {

    /**
     * Selects which branch of routeCar resolves the destination. A value outside the four
     * destination types makes routeCar raise an internal error.
     */
    public RoadTrafficLibraryConstants.CarDestinationType movesTo;
	/**
	 * Static aliases of enum constants, so parameter defaults and routeCar can compare with short
	 * names. Comparisons use == on enum identity.
	 */
	public final static RoadTrafficLibraryConstants.CarRoadDestination END_OF_FORWARD_LANE = RoadTrafficLibraryConstants.CarRoadDestination.END_OF_FORWARD_LANE;
	public final static RoadTrafficLibraryConstants.CarRoadDestination END_OF_BACKWARD_LANE = RoadTrafficLibraryConstants.CarRoadDestination.END_OF_BACKWARD_LANE;
	/**
	 * The lane end of the road that is the target. It is read only when movesTo is ROAD, where it
	 * is paired with the road as the lookup key for findRoadNode.
	 */
	public RoadTrafficLibraryConstants.CarRoadDestination destination;
	public final static RoadTrafficLibraryConstants.CarDestinationType ROAD = RoadTrafficLibraryConstants.CarDestinationType.ROAD;
	public final static RoadTrafficLibraryConstants.CarDestinationType PARKING_LOT = RoadTrafficLibraryConstants.CarDestinationType.PARKING_LOT;
	public final static RoadTrafficLibraryConstants.CarDestinationType STOP_LINE = RoadTrafficLibraryConstants.CarDestinationType.STOP_LINE;
	public final static RoadTrafficLibraryConstants.CarDestinationType BUS_STOP = RoadTrafficLibraryConstants.CarDestinationType.BUS_STOP;
	/**
	 * Read only for STOP_LINE destinations. STOP_BEFORE_STOP_LINE makes routeCar pass true to
	 * setSimulated, and any other value passes false.
	 */
	public RoadTrafficLibraryConstants.CarStopLineDestinationBehavior stopLineBehavior;
	public final static RoadTrafficLibraryConstants.CarStopLineDestinationBehavior PASS_THROUGH_STOP_LINE = RoadTrafficLibraryConstants.CarStopLineDestinationBehavior.PASS_THROUGH_STOP_LINE;
	public final static RoadTrafficLibraryConstants.CarStopLineDestinationBehavior STOP_BEFORE_STOP_LINE = RoadTrafficLibraryConstants.CarStopLineDestinationBehavior.STOP_BEFORE_STOP_LINE;
	/**
	 * Read by getLaneSelectionRange, which routeCar calls only when changeSelectionPolicy returns
	 * true for the car.
	 */
	public RoadTrafficLibraryConstants.LaneSelectionPolicy laneSelectionPolicy;
	public static final RoadTrafficLibraryConstants.CarParkingLotDestination NEAREST = RoadTrafficLibraryConstants.CarParkingLotDestination.NEAREST;
	public static final RoadTrafficLibraryConstants.CarParkingLotDestination FARTHEST = RoadTrafficLibraryConstants.CarParkingLotDestination.FARTHEST;
	public static final RoadTrafficLibraryConstants.CarParkingLotDestination RANDOM = RoadTrafficLibraryConstants.CarParkingLotDestination.RANDOM;
	public static final RoadTrafficLibraryConstants.CarParkingLotDestination SPECIFIED = RoadTrafficLibraryConstants.CarParkingLotDestination.SPECIFIED;
	public static final RoadTrafficLibraryConstants.LaneSelectionPolicy LANE_RANDOM = RoadTrafficLibraryConstants.LaneSelectionPolicy.RANDOM;
	public static final RoadTrafficLibraryConstants.LaneSelectionPolicy LANE_MEDIAN = RoadTrafficLibraryConstants.LaneSelectionPolicy.MEDIAN;
	public static final RoadTrafficLibraryConstants.LaneSelectionPolicy LANE_ROADSIDE = RoadTrafficLibraryConstants.LaneSelectionPolicy.ROADSIDE;
	public static final RoadTrafficLibraryConstants.LaneSelectionPolicy LANE_EXPLICITLY = RoadTrafficLibraryConstants.LaneSelectionPolicy.EXPLICITLY;
	
	/**
	 * Shared by all instances. getParameterNames fills it on its first call and afterwards returns
	 * the same array.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNameCache;
	
	/**
	 * Built once when the class loads and returned unchanged by getElementDesciptors.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors3 = createElementDescriptors(CarMoveTo.class);
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	
	/* counter variables */
	private int exitCount;
	/**
	 * Receives cars whose route failed; doCreate connects its out to plainTransfer.in.
	 */
	@MireMexInternalAPI
	public Enter<T> enter;
	/**
	 * Holds every car currently being routed by this block. Its in and out are the block's own in
	 * and out ports.
	 */
	@MireMexInternalAPI
	public Delay<T> processBlock;
	/**
	 * Carries failed cars toward outWayNotFound. Its enter hooks either raise an error from the
	 * recorded reason or clear that reason.
	 */
	@MireMexInternalAPI
	public PlainTransfer<T> plainTransfer;
	/**
	 * A single 10-point sans-serif font, shared through the aliases below by all four counter
	 * texts.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoSize_Font = new Font("SansSerif", 0, 10);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = _iconInfoSize_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = _iconInfoSize_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOutWayNotFound_Font = _iconInfoSize_Font;
	/**
	 * Initial fills only. Once animation runs, updateEntryHighlight and the headlight updaters
	 * replace them according to in.count().
	 */
	protected static final Color _iconBackground_Fill_Color = new Color(-11513776, true);
	protected static final Color _iconHeadLightLeft_Fill_Color = new Color(-11513776, true);
	protected static final Color _iconHeadLightRight_Fill_Color = new Color(-11513776, true);

	/* shape ids */
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 2;
	/**
	 * Shape ids are distinct ints passed to onShapeClick by the click handlers. Only
	 * _iconClickSensor, _iconInfoButton and _iconInfo have their own cases there; other ids fall
	 * through to super.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoSize = 3;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 4;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn = 5;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOutWayNotFound = 6;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 7;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconBarActive = 9;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 10;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 11;
	@MireMexInternalCodegenAPI
	protected static final int _iconLine1 = 12;
	@MireMexInternalCodegenAPI
	protected static final int _iconLine2 = 13;
	@MireMexInternalCodegenAPI
	protected static final int _iconRoof = 14;
	@MireMexInternalCodegenAPI
	protected static final int _iconBody = 15;
	@MireMexInternalCodegenAPI
	protected static final int _iconWheelLeft = 16;
	@MireMexInternalCodegenAPI
	protected static final int _iconWheelRight = 17;
	@MireMexInternalCodegenAPI
	protected static final int _iconHeadLightLeft = 18;
	@MireMexInternalCodegenAPI
	protected static final int _iconHeadLightRight = 19;
	@MireMexInternalCodegenAPI
	protected static final int _iconArrowWNF = 20;
	@MireMexInternalCodegenAPI
	protected static final int _iconArrowHeadWNF = 21;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 22;
	/**
	 * One past the highest id used here (22).
	 */
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 23;
	
	/**
	 * Failure reason per car. markWayNotFound writes it, handleWayNotFound reads it and
	 * forgetWayNotFound removes it. Keys are kept in insertion order.
	 */
	private Map<T, RoadTrafficLibraryConstants.CarWayNotFoundReason> wayNotFoundReasons;
	/**
	 * Cars currently routed by this block. routeCar adds a car; releaseCar or forgetWayNotFound
	 * removes it. The field is transient, and initPlainVariables rebuilds it as an empty set.
	 */
	@MireMexCustomSerialization
	private transient Set<T> cars;
	
	/* shapes */
	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoSize;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoIn;
	protected ShapeText iconInfoOutWayNotFound;
	protected ShapeGroup iconInfo;
	protected ShapeRectangle iconBackground;
	protected ShapeRectangle iconBarActive;
	protected ShapePolyLine iconInfoButton;
	
	protected ShapeLine iconInfoButtonLine;
	protected ShapeLine iconLine1;
	protected ShapePolyLine iconLine2;
	protected ShapePolyLine iconRoof;
	protected ShapeRoundedRectangle iconBody;
	protected ShapeRoundedRectangle iconWheelLeft;
	protected ShapeRoundedRectangle iconWheelRight;
	protected ShapeOval iconHeadLightLeft;
	protected ShapeOval iconHeadLightRight;
	protected ShapePolyLine iconArrowWNF;
	protected ShapePolyLine iconArrowHeadWNF;
	protected ShapeGroup iconMnemonic;
	
	/* levels */
	protected Level level1;
	/* port variables */
	
	public FlowchartMappedPort out = new FlowchartMappedPort(this);
	/**
	 * doCreate maps these three ports onto processBlock.in, processBlock.out and
	 * plainTransfer.out. The connection state of plainTransfer's out decides whether
	 * handleWayNotFound raises an error.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	public FlowchartMappedPort outWayNotFound = new FlowchartMappedPort(this);
/* parameters */
@MireMexInternalCodegenAPI
public CarDestinationType _movesTo_DefaultValue_xjal()
						{
							// The default destination type is ROAD; setParametersToDefaultValues
							// reads it.
							CarMoveTo<T> self = this;
				return ROAD;}

	/**
	 * Returns early when the new value is identical, so the change hooks fire only on a real
	 * change. The old value goes to onChange_movesTo_xjal before the general onChange runs.
	 */
	public void set_movesTo(CarDestinationType movesTo)
	{
		if (movesTo == this.movesTo) {
			return;
		}
		CarDestinationType oldValue = this.movesTo;
		this.movesTo = movesTo;
		onChange_movesTo_xjal(oldValue);
		onChange();
	}

/**
 * Replays the change hook with the current value passed as the old value, so a handler sees old
 * and new as equal.
 */
protected void onChange_movesTo() {
	onChange_movesTo_xjal(movesTo);
}

@MireMexInternalCodegenAPI
protected void onChange_movesTo_xjal(CarDestinationType oldValue) { 
	
}

						/**
						 * Returns null by default. For a ROAD destination, routeCar then fails
						 * with "Destination road is not specified".
						 */
						public Road road(T self) {
							return null;}

						/**
						 * Returns null by default. A PARKING_LOT destination then fails in
						 * routeCar with "Destination parking lot is not specified".
						 */
						public ParkingLot parkingLot(T self) {
							return null;}

@MireMexInternalCodegenAPI
public CarRoadDestination _destination_DefaultValue_xjal()
						{
							CarMoveTo<T> self = this;
				// The default target is the end of the forward lane.
				return END_OF_FORWARD_LANE;}

	/**
	 * Follows the same change-only pattern as set_movesTo.
	 */
	public void set_destination(CarRoadDestination destination)
	{
		if (destination == this.destination) {
			return;
		}
		CarRoadDestination oldValue = this.destination;
		this.destination = destination;
		onChange_destination_xjal(oldValue);
		onChange();
	}

protected void onChange_destination() {
	onChange_destination_xjal(destination);
}

@MireMexInternalCodegenAPI
protected void onChange_destination_xjal(CarRoadDestination oldValue) { 
	
}

						/**
						 * Defaults to NEAREST. Unless this returns SPECIFIED, routeCar does not
						 * range-check parkingSpaceIndex, but it still passes the index into
						 * ParkingLotDestination.
						 */
						public CarParkingLotDestination parkingLotDestination(T self) {
							return NEAREST;}

						/**
						 * Checked only with SPECIFIED, where it must lie in 0 to nSpaces()-1. For
						 * a lot with 10 spaces, 9 passes and 10 raises an error.
						 */
						public int parkingSpaceIndex(T self) {
							return 0;}

						/**
						 * Returns null by default, which makes a STOP_LINE destination fail in
						 * routeCar.
						 */
						public StopLine<?> stopLine(T self) {
							return null;}

						/**
						 * Returns null by default, which makes a BUS_STOP destination fail in
						 * routeCar.
						 */
						public BusStop busStop(T self) {
							return null;}

@MireMexInternalCodegenAPI
public CarStopLineDestinationBehavior _stopLineBehavior_DefaultValue_xjal()
						{
							CarMoveTo<T> self = this;
				// By default the car does not stop before the stop line, so setSimulated receives
				// false.
				return PASS_THROUGH_STOP_LINE;}

	public void set_stopLineBehavior(CarStopLineDestinationBehavior stopLineBehavior)
	{
		if (stopLineBehavior == this.stopLineBehavior) {
			return;
		}
		CarStopLineDestinationBehavior oldValue = this.stopLineBehavior;
		this.stopLineBehavior = stopLineBehavior;
		onChange_stopLineBehavior_xjal(oldValue);
		onChange();
	}

protected void onChange_stopLineBehavior() {
	onChange_stopLineBehavior_xjal(stopLineBehavior);
}

@MireMexInternalCodegenAPI
protected void onChange_stopLineBehavior_xjal(CarStopLineDestinationBehavior oldValue) { 
	
}

						/**
						 * throughRoads and avoidRoads go unchanged into ext.buildRoute as its last
						 * two arguments, for every destination type.
						 */
						public Road[] throughRoads(T self) {
							return null;}

						public Road[] avoidRoads(T self) {
							return null;}

						/**
						 * When this returns false, routeCar leaves the car's lane selection alone,
						 * and laneIndex and roadsideNumber are never called.
						 */
						public boolean changeSelectionPolicy(T self) {
							return false;}

@MireMexInternalCodegenAPI
public LaneSelectionPolicy _laneSelectionPolicy_DefaultValue_xjal()
						{
							CarMoveTo<T> self = this;
				// The default lane policy is RANDOM, which getLaneSelectionRange turns into the
				// range (0, Integer.MAX_VALUE).
				return LANE_RANDOM;}

	public void set_laneSelectionPolicy(LaneSelectionPolicy laneSelectionPolicy)
	{
		if (laneSelectionPolicy == this.laneSelectionPolicy) {
			return;
		}
		LaneSelectionPolicy oldValue = this.laneSelectionPolicy;
		this.laneSelectionPolicy = laneSelectionPolicy;
		onChange_laneSelectionPolicy_xjal(oldValue);
		onChange();
	}

protected void onChange_laneSelectionPolicy() {
	onChange_laneSelectionPolicy_xjal(laneSelectionPolicy);
}

@MireMexInternalCodegenAPI
protected void onChange_laneSelectionPolicy_xjal(LaneSelectionPolicy oldValue) { 
	
}

						/**
						 * Used only by the EXPLICITLY policy, where the returned lane becomes both
						 * ends of the range.
						 */
						public int laneIndex(T self) {
							return 0;}

						/**
						 * The default of 1 makes the ROADSIDE range (0, 0), a single lane.
						 */
						public int roadsideNumber(T self) {
							return 1;}

						/**
						 * routeCar calls this after the car is in cars and its lane policy is set,
						 * but before the destination is resolved and the route built.
						 */
						public void onEnter(T self) {}

						/**
						 * releaseCar calls this after the car's route has been stopped.
						 */
						public void onExit(T self) {}

						/**
						 * Called through the Enter block's onEnter when markWayNotFound injects a
						 * failed car.
						 */
						public void onWayNotFound(T self) {}

/**
 * Assigns the fields directly, so none of the set_ change hooks fire here.
 */
public void setParametersToDefaultValues()
{
	super.setParametersToDefaultValues();
	
	movesTo = _movesTo_DefaultValue_xjal();
	destination = _destination_DefaultValue_xjal();
	stopLineBehavior = _stopLineBehavior_DefaultValue_xjal();
	laneSelectionPolicy = _laneSelectionPolicy_DefaultValue_xjal();
}

/**
 * Returns true for the four names handled here and defers every other name to super. When
 * setDefault is true the value goes through the setter and its change hooks; otherwise it is
 * assigned silently. A value of the wrong type fails at the cast with ClassCastException.
 */
public boolean setParameter(String name, Object value, boolean setDefault)
{
	switch (name) {
		case "movesTo":
			if (setDefault) {
				set_movesTo((CarDestinationType) value);
			} else {
				movesTo = ((CarDestinationType) value);
			}
			return true;
		case "destination":
			if (setDefault) {
				set_destination((CarRoadDestination) value);
			} else {
				destination = ((CarRoadDestination) value);
			}
			return true;
		case "stopLineBehavior":
			if (setDefault) {
				set_stopLineBehavior((CarStopLineDestinationBehavior) value);
			} else {
				stopLineBehavior = ((CarStopLineDestinationBehavior) value);
			}
			return true;
		case "laneSelectionPolicy":
			if (setDefault) {
				set_laneSelectionPolicy((LaneSelectionPolicy) value);
			} else {
				laneSelectionPolicy = ((LaneSelectionPolicy) value);
			}
			return true;
	}
	
	return super.setParameter(name, value, setDefault);
}

/**
 * The method's own T shadows the class's T, so the unchecked cast takes effect at the caller's
 * assignment.
 */
public <T> T getParameter(String name)
{
	switch (name) {
		case "movesTo":
			return (T) movesTo;
		case "destination":
			return (T) destination;
		case "stopLineBehavior":
			return (T) stopLineBehavior;
		case "laneSelectionPolicy":
			return (T) laneSelectionPolicy;
	}
	
	return super.getParameter(name);
}

@Override
public String[] getParameterNames()
{
	// Built once from the parent's names plus the four declared here, then returned as the same
	// shared array on every later call.
	if (parameterNameCache == null) {
		List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
		list.add("movesTo");
		list.add("destination");
		list.add("stopLineBehavior");
		list.add("laneSelectionPolicy");
		
		parameterNameCache = list.toArray(new String[list.size()]);
	}
	
	return parameterNameCache;
}

@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors()
{
	return elementDescriptors3;
}

@SuppressWarnings("unchecked")
public String getNameOf(Agent agent)
{
	// Identifies the embedded blocks by reference, not by equals.
	if (agent == enter) {
		return "enter";
	}
	if (agent == processBlock) {
		return "processBlock";
	}
	if (agent == plainTransfer) {
		return "plainTransfer";
	}
	
	return super.getNameOf(agent);
}

public AgentAnimationSettings getAnimationSettingsOf(Agent agent)
{
	return super.getAnimationSettingsOf(agent);
}

public String getNameOf(AgentList<?> list)
{
	return super.getNameOf(list);
}

public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list)
{
	return super.getAnimationSettingsOf(list);
}

/* Block details */
@SuppressWarnings("unchecked")
protected Enter<T> instantiate_enter_xjal() {
	// The override forwards each injected car to onEnterWayNotFound, which calls the user's
	// onWayNotFound hook.
	return new Enter<T>(getEngine(), this, null) {
		
		@MireMexInternalCodegenAPI
		public boolean isLoggingToDB(LoggingType loggingType) {return false;}

		@Override
		public void onEnter(T agent) {
			onEnterWayNotFound(this, agent);
		}
		
	};
}

/**
 * Copies each block parameter's own default into the Enter block. doCreate calls it before
 * enter.createAsEmbedded.
 */
private void configureEnter(Enter<T> block, TableInput tableInput) {
	block.locationType = block._locationType_DefaultValue_xjal();
	block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
	block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
	block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
	
}

@MireMexInternalCodegenAPI
private void loadEnterTable(Enter<T> block, TableInput data) {}

@SuppressWarnings("unchecked")
protected Delay<T> instantiate_processBlock_xjal() {
	// The delay is 1 second from getDelayTime. Entry and exit are handed to routeCar and
	// releaseCar, which keep the cars set and each car's route in step with the block's contents.
	return new Delay<T>(getEngine(), this, null) {
		
		@MireMexInternalCodegenAPI
		public boolean isLoggingToDB(LoggingType loggingType) {return false;}

		@Override
		public double delayTime(T agent) {
			return getDelayTime(this, agent);
		}

		@MireMexInternalCodegenAPI
		public TimeUnits getUnitsForCodeOf_delayTime() {return SECOND;}

		@Override
		public void onEnter(T agent, double totalDelayTime) {
			routeCar(this, agent, totalDelayTime);
		}

		@Override
		public void onExit(T agent) {
			releaseCar(this, agent);
		}
		
	};
}

/**
 * The type is set to Delay.MANUAL. stopCarDelay, through processBlock.stopDelay, is the path shown
 * here that ends a car's delay.
 */
private void configureDelay(Delay<T> block, TableInput tableInput) {
	block.type = Delay.MANUAL;
	block.capacity = block._capacity_DefaultValue_xjal();
	block.maximumCapacity = true;
	block.entityLocation = block._entityLocation_DefaultValue_xjal();
	block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
	block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
	block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	
}

@MireMexInternalCodegenAPI
private void loadDelayTable(Delay<T> block, TableInput data) {}

@SuppressWarnings("unchecked")
protected PlainTransfer<T> instantiate_plainTransfer_xjal() {
	// onAtEnter runs handleWayNotFound and onEnter runs forgetWayNotFound for each failed car.
	return new PlainTransfer<T>(getEngine(), this, null) {
		
		@MireMexInternalCodegenAPI
		public boolean isLoggingToDB(LoggingType loggingType) {return false;}

		@Override
		public void onAtEnter(T agent) {
			handleWayNotFound(this, agent);
		}

		@Override
		public void onEnter(T agent) {
			forgetWayNotFound(this, agent);
		}
		
	};
}

private void configurePlainTransfer(PlainTransfer<T> block, TableInput tableInput) {
	
}

@MireMexInternalCodegenAPI
private void loadPlainTransferTable(PlainTransfer<T> block, TableInput data) {}

@SuppressWarnings("unchecked")
private void onEnterWayNotFound(Enter<T> block, T agent) {
	onWayNotFound(agent);
}

@SuppressWarnings("unchecked")
private double getDelayTime(Delay<T> block, T agent) {
	return 1.0;
}

@SuppressWarnings("unchecked")
private void routeCar(Delay<T> block, T agent, double totalDelayTime) {
	// The car's road extension gives access to its Car_xjal and its network descriptor; every step
	// below goes through it.
	CarExtension ext = CarExtensionLookup.getExtension(agent);
	ext.getCar().startGiveWay(this);
	ext.getCar().startRoute();

	// The car is registered before any destination check. It is therefore already in cars if a
	// check below throws.
	cars.add(agent);

	// The range comes from getLaneSelectionRange. For example, ROADSIDE with roadsideNumber 3
	// gives (0, 2), which is passed as the first and second arguments.
	if (changeSelectionPolicy(agent)) {
		Pair<Integer, Integer> range = getLaneSelectionRange(agent);
		ext.setLaneSelectionPolicy(range.getFirst(), range.getSecond());
	}

	onEnter(agent);

	RoadDestination dest = null;
	// Every lookup below uses the car's own descriptor, so a target outside that network yields a
	// null node.
	RoadNetworkDescriptor desc = ext.getRoadNetworkDescriptor();
	if (movesTo == ROAD) {
		Road road = road(agent);
		if (road == null) {
			throw error("Destination road is not specified");
		}

		CarRoadDestination destLane = destination;
		// Road nodes are keyed by the pair of road and lane end. The same road with
		// END_OF_BACKWARD_LANE is a different node.
		RoadDestinationNode node = desc.findRoadNode(new Pair<Road, CarRoadDestination>(road, destLane));
		if (node == null) {
			throw error("INTERNAL ERROR: Cannot find logical node by the specified physical road graph node");
		}

		dest = node;
	} else if (movesTo == PARKING_LOT) {
		ParkingLot pl = parkingLot(agent);
		if (pl == null) {
			throw error("Destination parking lot is not specified");
		}

		RoadGraphNode node = desc.findParkingLotNode(pl);
		if (node == null) {
			throw error("Destination parking lot does not exist or does not belong to agent's road network");
		}

		// The space index is fetched for every strategy, but it is validated only when the
		// strategy is SPECIFIED.
		CarParkingLotDestination spec = parkingLotDestination(agent);
		int space = parkingSpaceIndex(agent);
		if (spec == SPECIFIED && (space < 0 || space >= pl.nSpaces())) {
			throw error("Destination parking lot does not contain parking space with " + space + " index");
		}

		dest = new ParkingLotDestination((ParkingLotNode)node, spec, space);
	} else if (movesTo == STOP_LINE) {
		StopLine<?> sl = stopLine(agent);
		// Computed before the null check; it is applied to the car only after the node is found.
		boolean stopBefore = stopLineBehavior == STOP_BEFORE_STOP_LINE;
		if (sl == null) {
			throw error("Destination stop line is not specified");
		}

		StopLineNode node = desc.findStopLineNode(sl);
		if (node == null) {
			throw error("INTERNAL ERROR: Destination stop line is not located on a road");
		}

		// true only for STOP_BEFORE_STOP_LINE; the stop line node itself is the destination in
		// both cases.
		ext.setSimulated(stopBefore);
		dest = node;
	} else if (movesTo == BUS_STOP) {
		BusStop bs = busStop(agent);
		if (bs == null) {
			throw error("Destination bus stop is not specified");
		}

		RoadGraphNode node = desc.findBusStopNode(bs);
		if (node == null) {
			throw error("Destination bus stop does not exist or does not belong to agent's road network");
		}

		// The node returned by findBusStopNode is cast to BusStopNode here, just as the parking
		// lot node is cast to ParkingLotNode above.
		dest = new BusStopDestination((BusStopNode)node);
	} else {
		throw error("INTERNAL ERROR: " + movesTo + " - this type of destination is not supported");
	}

	// This call receives the resolved destination together with the user's throughRoads and
	// avoidRoads arrays.
	ext.buildRoute(dest, throughRoads(agent), avoidRoads(agent));
}

@SuppressWarnings("unchecked")
private void releaseCar(Delay<T> block, T agent) {
	exitCount++;

	cars.remove(agent);

	CarExtension ext = CarExtensionLookup.getExtension(agent);
	ext.getCar().stopRoute();

	onExit(agent);
}

@SuppressWarnings("unchecked")
private void handleWayNotFound(PlainTransfer<T> block, T agent) {
	if (plainTransfer.isPortOutConnected())
		return;

	Car_xjal car = agent.ext(CarExtension.class).getCar();
	CarWayNotFoundReason reason = wayNotFoundReasons.get(agent);
	if (reason == CarWayNotFoundReason.WAY_DOES_NOT_EXIST) {
		car.getRoadNetworkDescriptor().onCarError(car);
		car.getRoadNetworkDescriptor().onCarRouteError(car);
		throw error("Route to the specified destination cannot be found");
	} else if (reason == CarWayNotFoundReason.COULD_NOT_OCCUPY_APPROPRIATE_LANE) {
		car.getRoadNetworkDescriptor().onCarError(car);
		car.getRoadNetworkDescriptor().onCarLaneError(car);
		throw error("Car failed to change lane (that was necessary to continue movement)");
	} else if (reason == CarWayNotFoundReason.COULD_NOT_RESERVE_PARKING_SPACE) {
		car.getRoadNetworkDescriptor().onCarError(car);
		car.getRoadNetworkDescriptor().onCarRouteError(car);
		throw error("Car failed to reserve a parking space in parking lot (no free parking spaces)");
	} else {
		car.getRoadNetworkDescriptor().onCarError(car);
		throw error("INTERNAL ERROR: Error while finding way to the specified destination for car");
	}
}

@SuppressWarnings("unchecked")
private void forgetWayNotFound(PlainTransfer<T> block, T agent) {
	wayNotFoundReasons.remove(agent);

	cars.remove(agent);
}

/**
 * The number of cars currently inside processBlock, which is also what the icon shows as cars
 * moving.
 */
public long size()
{
	return processBlock.size();
}

/**
 * Package-level hook that ends a car's manual delay, letting processBlock release it through out.
 */
void stopCarDelay(T car)
{
	processBlock.stopDelay(car);
}

/**
 * The reason is stored first, so it is already present when the car reaches plainTransfer's hooks
 * after enter.take. The car is removed from processBlock before it is injected into the Enter
 * block.
 */
void markWayNotFound(T car, CarWayNotFoundReason reason)
{
	wayNotFoundReasons.put(car, reason);
	processBlock.remove(car);
	enter.take(car);
}

@MireMexInternalCodegenAPI
@SuppressWarnings("unchecked")
private void initPlainVariables() {
	exitCount = 0;
	wayNotFoundReasons = new LinkedHashMap();
	cars = new LinkedHashSet<>();
}

public String toString()
{
	final int max = 10;
	StringBuffer sb = new StringBuffer();
	sb.append(getFullName());
	sb.append(": CarMoveTo\n");
	sb.append("Cars entered:\t");
	sb.append(format(processBlock.in.count()));
	sb.append("\n");
	sb.append("Cars exited:\t");
	sb.append(format(processBlock.out.count()));
	sb.append("\n");
	sb.append("Cars moving:\t");
	sb.append(format(size()));
	sb.append("\n");
	int i = 0;
	for (Iterator<?> it = processBlock.iterator(); it.hasNext(); ) {
		Agent agent = (Agent) it.next();
		sb.append(i + ": ");
		sb.append(agent);
		sb.append("\n");
		if (++i == max) {
			break;
		}
	}
	if (processBlock.size() > max) {
		sb.append("...");
	}

	return sb.toString();
}

@SuppressWarnings("unchecked")
public Set<T> getCars() {
	return Collections.unmodifiableSet(cars);
}

/**
 * Maps the policy to a pair of lane bounds for ext.setLaneSelectionPolicy. RANDOM gives (0,
 * MAX_VALUE) and MEDIAN gives (MAX_VALUE, MAX_VALUE). ROADSIDE with 3 lanes gives (0, 2), and with
 * 1 lane (0, 0). EXPLICITLY with lane 2 gives (2, 2); Math.max makes a negative lane index map to
 * 0.
 */
private Pair<Integer, Integer> getLaneSelectionRange(T agent) {
	int lane = laneIndex(agent);
	int arity = roadsideNumber(agent);

	if (arity < 1) {
		error("The number of lanes where the car can appear must be a positive integer.");
	}

	if (lane < 0) {
		error("Lane index must not be negative. Indexing starts from lane 0, closest to the road side.");
	}

	switch (laneSelectionPolicy) {
	case RANDOM:
		return new Pair<Integer, Integer>(0, Integer.MAX_VALUE);
	case MEDIAN:
		return new Pair<Integer, Integer>(Integer.MAX_VALUE, Integer.MAX_VALUE);
	case ROADSIDE:
		return new Pair<Integer, Integer>(0, Math.max(0, arity - 1));
	case EXPLICITLY:
		int lastLane = Math.max(0, lane);
		return new Pair<Integer, Integer>(lastLane, lastLane);
	}

	// Should never occur
	throw new UnsupportedOperationException();
}

private double addLevelElements()
{
	return time();
}

@MireMexInternalCodegenAPI
@Override
public boolean isPublicPresentationDefined() {
	return super.isPublicPresentationDefined();
}

@MireMexInternalCodegenAPI
@Override
public boolean isEmbeddedAgentPresentationVisible(Agent embarr2) {
	return super.isEmbeddedAgentPresentationVisible(embarr2);
}

/**
 * Relative vertex offsets for the click sensor polyline. Its 5 points trace a 38 by 28 outline
 * whose top-right corner is cut from (30, 0) to (38, 8).
 */
@MireMexInternalCodegenAPI
protected static final double[] _iconClickSensor_pointsDX_xjal() {
	return new double[]{0.0, 0.0, 38.0, 38.0, 30.0};}

@MireMexInternalCodegenAPI
protected static final double[] _iconClickSensor_pointsDY_xjal() {
	return new double[]{0.0, 28.0, 28.0, 8.0, 0.0};}

@MireMexInternalCodegenAPI
protected static final double[] _iconClickSensor_pointsDZ_xjal() {
	return new double[]{0.0, 0.0, 0.0, 0.0, 0.0};}

/**
 * Relative offsets for the info button triangle, 10 units on each leg.
 */
@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButton_pointsDX_xjal() {
	return new double[]{0.0, 10.0, 10.0};}

@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButton_pointsDY_xjal() {
	return new double[]{0.0, 10.0, 0.0};}

@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButton_pointsDZ_xjal() {
	return new double[]{0.0, 0.0, 0.0};}

/**
 * Relative offsets for the second white stroke of the car symbol, a 4-unit chevron over 8 units of
 * height.
 */
@MireMexInternalCodegenAPI
protected static final double[] _iconLine2_pointsDX_xjal() {
	return new double[]{0.0, 4.0, 0.0};}

@MireMexInternalCodegenAPI
protected static final double[] _iconLine2_pointsDY_xjal() {
	return new double[]{0.0, 4.0, 8.0};}

@MireMexInternalCodegenAPI
protected static final double[] _iconLine2_pointsDZ_xjal() {
	return new double[]{0.0, 0.0, 0.0};}

/**
 * Relative offsets for the car roof: it rises 5 units over the first and last 2 units of its
 * 12-unit width.
 */
@MireMexInternalCodegenAPI
protected static final double[] _iconRoof_pointsDX_xjal() {
	return new double[]{0.0, 2.0, 10.0, 12.0};}

@MireMexInternalCodegenAPI
protected static final double[] _iconRoof_pointsDY_xjal() {
	return new double[]{0.0, -5.0, -5.0, 0.0};}

@MireMexInternalCodegenAPI
protected static final double[] _iconRoof_pointsDZ_xjal() {
	return new double[]{0.0, 0.0, 0.0, 0.0};}

/**
 * Relative offsets for the red way-not-found arrow shaft, which goes 4 units down and then 6
 * across.
 */
@MireMexInternalCodegenAPI
protected static final double[] _iconArrowWNF_pointsDX_xjal() {
	return new double[]{0.0, 0.0, 6.0};}

@MireMexInternalCodegenAPI
protected static final double[] _iconArrowWNF_pointsDY_xjal() {
	return new double[]{0.0, 4.0, 4.0};}

@MireMexInternalCodegenAPI
protected static final double[] _iconArrowWNF_pointsDZ_xjal() {
	return new double[]{0.0, 0.0, 0.0};}

/**
 * Relative offsets for the red arrow head triangle, 5 wide and 6 high.
 */
@MireMexInternalCodegenAPI
protected static final double[] _iconArrowHeadWNF_pointsDX_xjal() {
	return new double[]{0.0, 5.0, 0.0};}

@MireMexInternalCodegenAPI
protected static final double[] _iconArrowHeadWNF_pointsDY_xjal() {
	return new double[]{0.0, 3.0, 6.0};}

@MireMexInternalCodegenAPI
protected static final double[] _iconArrowHeadWNF_pointsDZ_xjal() {
	return new double[]{0.0, 0.0, 0.0};}

@MireMexInternalCodegenAPI
private void initShapes() {
	//Model Graphics 
	level1.addAll(new LevelElement[0]);
}

@MireMexInternalCodegenAPI
public boolean onShapeClick(int shapeId, int mouseButton, double x, double y) {
	switch (shapeId) {
	case _iconClickSensor: {
		ShapePolyLine self = iconClickSensor;
		return true;
	}
	case _iconInfoButton: {
		ShapePolyLine self = iconInfoButton;
		if (!isCountersVisible()) {
			setCountersVisible(true);
		} else {
			setCountersVisible(false);
		}
		break;
	}
	case _iconInfo: {
		ShapeGroup self = iconInfo;
		setCountersVisible(false);
		break;
	}
	default: {
		return super.onShapeClick(shapeId, mouseButton, x, y);
	}
	}
	return false;
}

@MireMexInternalCodegenAPI
private void updateCarCountText(ShapeText self) {
	self.setX(20.0);
	self.setY(-27.0);
	self.setText(processBlock.size());
}

@MireMexInternalCodegenAPI
private void updateExitCountText(ShapeText self) {
	self.setX(41.0);
	self.setY(0.0);
	self.setText(out.count());
}

@MireMexInternalCodegenAPI
private void updateEntryCountText(ShapeText self) {
	self.setX(-1.0);
	self.setY(0.0);
	self.setText(in.count());
}

@MireMexInternalCodegenAPI
private void updateWayNotFoundCountText(ShapeText self) {
	self.setX(28.0);
	self.setY(14.0);
	self.setText(outWayNotFound.count());
}

@MireMexInternalCodegenAPI
private void updateInfoVisibility(ShapeGroup self) {
	self.setVisible(isCountersVisible());
}

@MireMexInternalCodegenAPI
private void updateEntryHighlight(ShapeRectangle self) {
	self.setFillColor(ShapeStyles.backgroundFill(in.count() > 0));
}

@MireMexInternalCodegenAPI
private void updateBarWidth(ShapeRectangle self) {
	self.setWidth(ShapeStyles.barActiveWidth(this, processBlock.size() > 0, 40.0));
	self.setFillColor(ShapeStyles.barActiveFill);
}

@MireMexInternalCodegenAPI
private void updateButtonFill(ShapePolyLine self) {
	self.setFillColor(ShapeStyles.infoButtonFill);
}

@MireMexInternalCodegenAPI
private void updateButtonLine(ShapeLine self) {
	self.setColor(ColorConstants.white);
}

@MireMexInternalCodegenAPI
private void updateLeftHeadLight(ShapeOval self) {
	self.setFillColor(ShapeStyles.backgroundFill(in.count() > 0));
}

@MireMexInternalCodegenAPI
private void updateRightHeadLight(ShapeOval self) {
	self.setFillColor(ShapeStyles.backgroundFill(in.count() > 0));
}

@Override
public Level[] getLevels() {
	return levels_xjal;
}

private Level[] levels_xjal;


@MireMexInternalCodegenAPI
private void initIcon() {
	//Model Graphics 
	iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 201.0, -204.0, 0.0, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
		
		@MireMexInternalCodegenAPI
		public boolean onClick(double x, double y) {
			return onShapeClick(_iconClickSensor, 0, x, y);
		}
	};
	iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 20.0, -15.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER) {
			
			@Override
			public void updateDynamicProperties() {
				updateCarCountText(this);
				super.updateDynamicProperties();
			}
		};
	iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 30.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
			
			@Override
			public void updateDynamicProperties() {
				updateExitCountText(this);
				super.updateDynamicProperties();
			}
		};
	iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
			
			@Override
			public void updateDynamicProperties() {
				updateEntryCountText(this);
				super.updateDynamicProperties();
			}
		};
	iconInfoOutWayNotFound = new ShapeText(SHAPE_DRAW_2D, true, 19.0, 2.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOutWayNotFound_Font, ALIGNMENT_RIGHT) {
			
			@Override
			public void updateDynamicProperties() {
				updateWayNotFoundCountText(this);
				super.updateDynamicProperties();
			}
		};
	iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 200.0, -205.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			
			@Override
			public void updateDynamicProperties() {
				updateEntryHighlight(this);
				super.updateDynamicProperties();
			}
		};
	iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, 200.0, -205.0, 0.0, 0.0, null, null, 10.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			
			@Override
			public void updateDynamicProperties() {
				updateBarWidth(this);
				super.updateDynamicProperties();
			}
		};
	iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 230.0, -205.0, 0.0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
			
			@Override
			public void updateDynamicProperties() {
				updateButtonFill(this);
				super.updateDynamicProperties();
			}
			
			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconInfoButton, 0, x, y);
			}
		};
	iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 230.0, -205.0, 0.0, null, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
			
			@Override
			public void updateDynamicProperties() {
				updateButtonLine(this);
				super.updateDynamicProperties();
			}
		};
	iconLine1 = new ShapeLine(SHAPE_DRAW_2D, true, -12.0, 1.0, 0.0, ColorConstants.white, 8.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
	iconLine2 = new ShapePolyLine(SHAPE_DRAW_2D, true, -4.0, -3.0, 0.0, ColorConstants.white, null, 3, _iconLine2_pointsDX_xjal(), _iconLine2_pointsDY_xjal(), _iconLine2_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
	iconRoof = new ShapePolyLine(SHAPE_DRAW_2D, true, -28.0, 1.0, 0.0, ColorConstants.white, null, 4, _iconRoof_pointsDX_xjal(), _iconRoof_pointsDY_xjal(), _iconRoof_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID);
	iconBody = new ShapeRoundedRectangle(true, -29.0, -1.0, 0.0, null, ColorConstants.white, 14.0, 5.0, 2.0, 1.0, LINE_STYLE_SOLID);
	iconWheelLeft = new ShapeRoundedRectangle(true, -28.5, 0.0, 0.0, null, ColorConstants.white, 2.0, 6.0, 1.0, 1.0, LINE_STYLE_SOLID);
	iconWheelRight = new ShapeRoundedRectangle(true, -17.5, 0.0, 0.0, null, ColorConstants.white, 2.0, 6.0, 1.0, 1.0, LINE_STYLE_SOLID);
	iconHeadLightLeft = new ShapeOval(SHAPE_DRAW_2D, true, -26.5, 1.5, 0.0, 0.0, null, _iconHeadLightLeft_Fill_Color, 1.5, 1.5, 10.0, 1.0, LINE_STYLE_SOLID) {
			
			@Override
			public void updateDynamicProperties() {
				updateLeftHeadLight(this);
				super.updateDynamicProperties();
			}
		};
	iconHeadLightRight = new ShapeOval(SHAPE_DRAW_2D, true, -17.5, 1.5, 0.0, 0.0, null, _iconHeadLightRight_Fill_Color, 1.5, 1.5, 10.0, 1.0, LINE_STYLE_SOLID) {
			
			@Override
			public void updateDynamicProperties() {
				updateRightHeadLight(this);
				super.updateDynamicProperties();
			}
		};
	iconArrowWNF = new ShapePolyLine(SHAPE_DRAW_2D, true, -19.0, 7.0, 0.0, ColorConstants.red, null, 3, _iconArrowWNF_pointsDX_xjal(), _iconArrowWNF_pointsDY_xjal(), _iconArrowWNF_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID);
	iconArrowHeadWNF = new ShapePolyLine(SHAPE_DRAW_2D, true, -13.0, 8.0, 0.0, null, ColorConstants.red, 3, _iconArrowHeadWNF_pointsDX_xjal(), _iconArrowHeadWNF_pointsDY_xjal(), _iconArrowHeadWNF_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID);
}

@MireMexInternalCodegenAPI
private void finishCreate() {
	iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 200.0, -190.0, 0.0, 0.0, 
		iconInfoSize,
		iconInfoOut,
		iconInfoIn,
		iconInfoOutWayNotFound) {
		
		@Override
		public void updateDynamicProperties() {
			updateInfoVisibility(this);
			super.updateDynamicProperties();
		}
		
		@MireMexInternalCodegenAPI
		public boolean onClick(double x, double y) {
			return onShapeClick(_iconInfo, 0, x, y);
		}
	};
	iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 235.0, -191.0, 0.0, 0.0, 
		iconLine1,
		iconLine2,
		iconRoof,
		iconBody,
		iconWheelLeft,
		iconWheelRight,
		iconHeadLightLeft,
		iconHeadLightRight,
		iconArrowWNF,
		iconArrowHeadWNF);
}

@MireMexInternalCodegenAPI
private void createLevels() {
	
}

private void initStructure()
{
	level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true );
	levels_xjal = UtilitiesArray.concatenateArrays(super.getLevels(), level1);
	initIcon();
}

@MireMexInternalCodegenAPI
@Override
public ShapeTopLevelPresentationGroup getPresentationShape() {
	return presentation;
}

@MireMexInternalCodegenAPI
@Override
public ShapeModelElementsGroup getModelElementsShape() {
	return icon;
}

@Override
@MireMexInternalCodegenAPI
public String getNameOf(Port<?, ?> port) {
	if (port == out) {
		return "out";
	}
	if (port == in) {
		return "in";
	}
	if (port == outWayNotFound) {
		return "outWayNotFound";
	}
	return super.getNameOf(port);
}

/* MireMex Java API */
public CarMoveTo(Engine engine, Agent owner, AgentList<? extends CarMoveTo> list)
{
	// The blocks, levels and icon shapes are created right after the parent constructor, through
	// initOwnerState.
	super(engine, owner, list);
	initOwnerState();
}

@MireMexInternalCodegenAPI
@Override
public void onOwnerChanged_xjal() {
	// Re-runs resetFlags, which is empty in this class.
	super.onOwnerChanged_xjal();
	resetFlags();
}

@MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal() {
	super.instantiateBaseStructure_xjal();
	initOwnerState();
}

@MireMexInternalCodegenAPI
private void initOwnerState() {
	enter = instantiate_enter_xjal();
	processBlock = instantiate_processBlock_xjal();
	plainTransfer = instantiate_plainTransfer_xjal();
	initStructure();
	resetFlags();
}

@MireMexInternalCodegenAPI
private void resetFlags() {
}

public CarMoveTo()
{
	super();
}

public CarMoveTo(
		CarDestinationType movesTo,
		CarRoadDestination destination,
		CarStopLineDestinationBehavior stopLineBehavior,
		LaneSelectionPolicy laneSelectionPolicy) {
	// Marks the parameters as supplied and stores the four values directly. No change hooks fire,
	// and no embedded blocks are created here.
	markParametersAreSet();
	
	this.movesTo = movesTo;
	this.destination = destination;
	this.stopLineBehavior = stopLineBehavior;
	this.laneSelectionPolicy = laneSelectionPolicy;
}

@MireMexInternalCodegenAPI
private void getTopBlock() {
}

@MireMexInternalCodegenAPI
@Override
public void doCreate() {
	super.doCreate();
getTopBlock();
	
	// cars and wayNotFoundReasons must exist before any block can deliver a car to routeCar or
	// markWayNotFound.
	initPlainVariables();
	@SuppressWarnings("unchecked")
	Map<String, Object> usdCollections = (Map<String, Object>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> {
		return new LinkedHashMap<String, Object>();
	});
	
	// The groups from finishCreate must exist before icon.initialize_xjal takes iconInfo and
	// iconMnemonic.
	finishCreate();
	initShapes();
	level1.initialize();
	presentation.initialize_xjal(false, false, level1);
	presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
	
getTopBlock();
	// The icon holds the top-level shapes, drawn with offsets of (200, -200).
	icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.road.CarMoveTo.icon", "modelElementDescriptors"), true, true, 
iconClickSensor,
iconInfo,
iconBackground,
iconBarActive,
iconInfoButton,
iconInfoButtonLine,
iconMnemonic);
	icon.setIconOffsets(200.0, -200.0);
	
	// Each block's defaults are applied before createAsEmbedded.
	configureEnter(enter, null);
	loadEnterTable(enter, null);
	enter.createAsEmbedded();
	configureDelay(processBlock, null);
	loadDelayTable(processBlock, null);
	processBlock.createAsEmbedded();
	configurePlainTransfer(plainTransfer, null);
	loadPlainTransferTable(plainTransfer, null);
	plainTransfer.createAsEmbedded();
	
	// The block's out and in ports are processBlock's, and outWayNotFound is plainTransfer's
	// output.
	out.map(processBlock.out);
	outWayNotFound.map(plainTransfer.out);
	in.map(processBlock.in);
	// The only internal connection: failed cars injected into enter flow straight into
	// plainTransfer.
	plainTransfer.in.connect(enter.out);
	
	setupInitialConditions_xjal(CarMoveTo.class);
	createLevels();
}

@MireMexInternalCodegenAPI
@Override
public void doStart() {
	// Starts the embedded blocks after the parent, in the same order they were created.
	super.doStart();
	enter.startAsEmbedded();
	processBlock.startAsEmbedded();
	plainTransfer.startAsEmbedded();
}

@MireMexInternalCodegenAPI
@Override
public void onDestroy() {
	// Tears down the mapped ports, then the embedded blocks, and the parent last.
	out.onDestroy();
	in.onDestroy();
	outWayNotFound.onDestroy();
	enter.onDestroy();
	processBlock.onDestroy();
	plainTransfer.onDestroy();
	super.onDestroy();

}

@MireMexInternalCodegenAPI
@Override
public void setupPlainVariables_xjal() {
	// Restores plain bookkeeping after the parent does the same, replacing cars and reasons with
	// empty collections.
	super.setupPlainVariables_xjal();
	initPlainVariables();
}

@MireMexInternalCodegenAPI
@Override
public void doFinish() {
	// Finishes each embedded block after the parent.
	super.doFinish();
	enter.doFinish();
	processBlock.doFinish();
	plainTransfer.doFinish();
}

	/* MireMex Java API */
	@Override
	public List<Object> getEmbeddedObjects() {
		// Uses a new list when the parent returns null, then appends the three embedded blocks.
		List<Object> result = super.getEmbeddedObjects();
		if (result == null) {
			result = new LinkedList<>();
		}
		result.add(enter);
		result.add(processBlock);
		result.add(plainTransfer);
		return result;
	}

	/* MireMex Java API */
	@Override
	public AgentList<? extends CarMoveTo> getPopulation() {
		// The cast narrows the parent's result to this block type.
		return (AgentList<? extends CarMoveTo>) super.getPopulation();
	}

	/* MireMex Java API */
	@Override
	public List<? extends CarMoveTo> agentsInRange(double range) {
		// The cast narrows the parent's list to agents of this block type.
		return (List<? extends CarMoveTo>) super.agentsInRange(range);
	}

}
