/*
 * Moves a train through a rail yard as a flowchart block. A train arriving at the in port enters
 * the embedded Delay processBlock, whose enter callback builds a Movement from the block's
 * parameters and per-train callbacks and hands it to the train's extension. The train stays in
 * processBlock while it moves. exitTrain, called with the reason the movement ended, sends it to
 * hitBlock and the outHit port after a hit, through exitRY, trainExit and plainTransfer to the out
 * port after leaving the yard, or from processBlock straight to plainTransfer and out otherwise.
 * The targets map records every moving train with its target and feeds size, getTrain and the icon
 * counters, while four nested event types call back into the block to change speed, decelerate,
 * pause and report arrival. getRootBlock must instantiate the embedded blocks before doCreate
 * configures, creates and wires them and doStart starts them.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.PositionOnTrack;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *  Flowchart block that moves a train in a rail yard along a route and/or to a target position.
 */
public class TrainMoveTo<T extends Agent>  extends RailBlock_xjal implements ResourceCompatibleBlock, Iterable<T> {

	/**
	 * Initial direction of the train's movement.
	 */
	public boolean forward;

	/**
	 * How the route to the target is defined.
	 */
	public RailConstants.RouteType routeType;

	/**
	 * How a blocked track on the route is handled.
	 */
	public RailConstants.BlockedTrackHandling BlockedTrackHandling;

	/**
	 * How the target position is defined.
	 */
	public RailConstants.TargetType targetType;

	/**
	 * If set, the target offset is corrected to the free space on the target track.
	 */
	public boolean checkFreeSpaceOnTargetTrack;

	/**
	 * If set, the train moves no farther than maxDistance along the route.
	 */
	public boolean limitDistance;

	/**
	 * How the distance limit is measured.
	 */
	public RailConstants.DistanceIs distanceIs;

	/**
	 * Whether the train accelerates when it starts moving.
	 */
	public RailConstants.AccelerationOptions startOptions;

	/**
	 * Whether the train decelerates before the target.
	 */
	public RailConstants.AccelerationOptions finishOptions;

	/**
	 * Names of all parameters, with the superclass names first. getParameterNames builds this
	 * once, and because the field is static every instance then shares the same array.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * Tracks of the route, used with ROUTE_LIST_OF_TRACKS.
	 */
	public RailwayTrack[] route(T car){return null;}


	/**
	 * Tracks to avoid when the route is calculated automatically.
	 */
	public RailwayTrack[] tracksToAvoid(T car){return null;}

	/**
	 * Target position, used with TARGET_AT_POINT_ON_TRACK.
	 */
	public PositionOnTrack<?> positionOnTrack(T car){return null;}

	/**
	 * Target track, used with TARGET_AT_TRACK_OFFSET.
	 */
	public RailwayTrack targetTrack(T car){return null;}

	/**
	 * Whether the target offset is measured from the beginning of the target track
	 *  (otherwise from its end).
	 */
	public boolean offsetFromBeginningOfTrack(T car){return false;}

	/**
	 * Offset on the target track; defaultValue is the length of the target track.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double targetOffset(T car, double defaultValue){return 0;}

	/**
	 * Converts the value returned by targetOffset(car, defaultValue), which is in meters, into the
	 * requested units. createMoveParameters asks for METER, so on that path the value passes
	 * through unchanged.
	 */
	public final double targetOffset(T car, double defaultValue, LengthUnits units) {
		return METER.convertTo(targetOffset(car, defaultValue), units);
	}

	/**
	 * Both unit getters report METER. createMoveParameters therefore converts the default track
	 * length with METER.convertTo(length, METER), which leaves it as it is.
	 */
	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_targetOffset() {
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_targetOffset() {
		return METER;
	}

	/**
	 * Maximum distance to move when limitDistance is set.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double maxDistance(T car){return Double.POSITIVE_INFINITY;}

	/**
	 * Converts the meter value of maxDistance into the given units. The default of positive
	 * infinity stays infinite, and createMoveParameters treats that as no limit at all.
	 */
	public final double maxDistance(T car, LengthUnits units) {
		return METER.convertTo(maxDistance(car), units);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_maxDistance() {
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_maxDistance() {
		return METER;
	}

	/**
	 * Switch the distance is measured from, used with DISTANCE_IS_FROM_SWITCH_TO_TRAIN_TAIL.
	 */
	public RailwaySwitch switchDistance(T car){return null;}

	/**
	 * Cruise speed; 0 keeps the train's current cruise speed.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double cruiseSpeed(T car){return 0;}

	/**
	 * Converts the meters-per-second value from cruiseSpeed into the given units. A result of 0 is
	 * 0 in any units, so the keep-current-speed meaning survives the conversion.
	 */
	public final double cruiseSpeed(T car, SpeedUnits units) {
		return MPS.convertTo(cruiseSpeed(car), units);
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_cruiseSpeed() {
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_cruiseSpeed() {
		return MPS;
	}


	/**
	 * Called to determine whether the train accelerates when it starts to move,
	 *  used with ACCELERATE_CONDITION.
	 */
	public boolean accelerateCondition(T car){return false;}

	/**
	 * Called to determine whether the train decelerates before the target,
	 *  used with ACCELERATE_CONDITION.
	 */
	public boolean decelerateCondition(T car){return false;}


	/**
	 * Called when a train enters the block, before its movement is set up.
	 */
	public void onEnter(T car){}


	/**
	 * Called when the train reaches a switch.
	 */
	public void onAtSwitch(T car, RailwayTrack newTrack, RailwaySwitch R){}


	/**
	 * Called when the train enters a track.
	 */
	public void onEnterTrack(T car, RailwayTrack oldTrack, RailwaySwitch R){}


	/**
	 * Called when the train exits a track.
	 */
	public void onExitTrack(T car, RailwayTrack newTrack, RailwaySwitch R){}


	/**
	 * Called when the train exits the rail yard.
	 */
	public void onExitYard(T car, RailwayTrack exitTrack){}


	/**
	 * Called when the train leaves the block through the out port.
	 */
	public void onExit(T car){}


	/**
	 * Called when the train leaves the block through the outHit port.
	 */
	public void onExitHit(T car){}


	/**
	 * Called when a train is removed from the block with remove().
	 */
	public void onRemove(T car){}

	/**
	 * Unqualified aliases of the RailConstants enum values. The parameter defaults and the checks
	 * in createMoveParameters compare against these names directly.
	 */
	public static final RailConstants.RouteType ROUTE_NOT_SPECIFIED = RailConstants.RouteType.ROUTE_NOT_SPECIFIED;
	public static final RailConstants.RouteType ROUTE_LIST_OF_TRACKS = RailConstants.RouteType.ROUTE_LIST_OF_TRACKS;
	public static final RailConstants.RouteType ROUTE_AUTO = RailConstants.RouteType.ROUTE_AUTO;
	public static final RailConstants.TargetType TARGET_NOT_SPECIFIED = RailConstants.TargetType.TARGET_NOT_SPECIFIED;
	public static final RailConstants.TargetType TARGET_AT_TRACK_OFFSET = RailConstants.TargetType.TARGET_AT_TRACK_OFFSET;
	public static final RailConstants.TargetType TARGET_AT_POINT_ON_TRACK = RailConstants.TargetType.TARGET_AT_POINT_ON_TRACK;
	public static final RailConstants.AccelerationOptions ACCELERATE_NO = RailConstants.AccelerationOptions.ACCELERATE_NO;
	public static final RailConstants.AccelerationOptions ACCELERATE_YES = RailConstants.AccelerationOptions.ACCELERATE_YES;
	public static final RailConstants.AccelerationOptions ACCELERATE_CONDITION = RailConstants.AccelerationOptions.ACCELERATE_CONDITION;
	public static final RailConstants.ReasonOfExit EXIT_AT_TARGET = RailConstants.ReasonOfExit.EXIT_AT_TARGET;
	public static final RailConstants.ReasonOfExit EXIT_HIT = RailConstants.ReasonOfExit.EXIT_HIT;
	public static final RailConstants.ReasonOfExit EXIT_YARD = RailConstants.ReasonOfExit.EXIT_YARD;
	public static final RailConstants.DistanceIs DISTANCE_IS_TRAVELED_BY_TRAIN = RailConstants.DistanceIs.DISTANCE_IS_TRAVELED_BY_TRAIN;
	public static final RailConstants.DistanceIs DISTANCE_IS_FROM_SWITCH_TO_TRAIN_TAIL = RailConstants.DistanceIs.DISTANCE_IS_FROM_SWITCH_TO_TRAIN_TAIL;
	public static final RailConstants.BlockedTrackHandling STOP_AT_SWITCH = RailConstants.BlockedTrackHandling.STOP_AT_SWITCH;
	public static final RailConstants.BlockedTrackHandling RECALCULATE_ROUTE = RailConstants.BlockedTrackHandling.RECALCULATE_ROUTE;



	/**
	 * Every train currently moving in this block, mapped to its target, or to null when targetType
	 * is TARGET_NOT_SPECIFIED. Insertion order is entry order, which getTrain and toString rely
	 * on. The entry is put at the end of createMoveParameters and removed by exitTrain or remove.
	 */
	private LinkedHashMap<T, TrackTarget> targets = new LinkedHashMap<T, TrackTarget>();

	/**
	 * Descriptors of this class's elements, created once for the class and returned by
	 * getElementDesciptors.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors5 = createElementDescriptors(TrainMoveTo.class);
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;


	/**
	 * Holds the trains while they are moving.
	 */
	public Delay<T> processBlock;

	/**
	 * Passes trains whose movement ended with a hit to the outHit port.
	 */
	public Enter<T> hitBlock;

	/**
	 * Handles trains that have exited the rail yard, then passes them to plainTransfer.
	 */
	public TrainExit<T> trainExit;

	/**
	 * Receives trains that have exited the rail yard.
	 */
	public Enter<T> exitRY;

	/**
	 * Last stop before the out port. Trains released from processBlock and trains coming from
	 * trainExit both enter here, and its enter callback runs onExit for each of them.
	 */
	public PlainTransfer<T> plainTransfer;

	@MireMexInternalCodegenAPI
	protected static final Font _text16_Font = new Font("SansSerif", 1, 14);
	@MireMexInternalCodegenAPI
	protected static final Font _ParametersLabel_Font = new Font("SansSerif", 1, 16);
	@MireMexInternalCodegenAPI
	protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = new Font("SansSerif", 0, 10);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoSize_Font = _iconInfoOut_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOutHit_Font = _iconInfoOut_Font;
	protected static final Color _roundRectangle_Fill_Color = new Color(1845483264, true);
	protected static final Color _iconBackground_Fill_Color = new Color(-84223, true);
	protected static final Color _iconBarActive_Fill_Color = new Color(-84223, true);
	/**
	 * Ids of the block's shapes. onShapeClick switches on them, and each clickable shape passes
	 * its own id when clicked. _SHAPE_NEXT_ID_xjal is one past the last id used.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle1 = 2;
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle = 3;
	@MireMexInternalCodegenAPI
	protected static final int _text16 = 4;
	@MireMexInternalCodegenAPI
	protected static final int _group10 = 5;
	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel = 6;
	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel = 7;
	@MireMexInternalCodegenAPI
	protected static final int _VariablesLabel = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 9;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 10;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn = 11;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoSize = 12;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOutHit = 13;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 14;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 15;
	@MireMexInternalCodegenAPI
	protected static final int _iconBarActive = 16;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 17;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 18;
	@MireMexInternalCodegenAPI
	protected static final int _line = 19;
	@MireMexInternalCodegenAPI
	protected static final int _line1 = 20;
	@MireMexInternalCodegenAPI
	protected static final int _line2 = 21;
	@MireMexInternalCodegenAPI
	protected static final int _line6 = 22;
	@MireMexInternalCodegenAPI
	protected static final int _line4 = 23;
	@MireMexInternalCodegenAPI
	protected static final int _line5 = 24;
	@MireMexInternalCodegenAPI
	protected static final int _line7 = 25;
	@MireMexInternalCodegenAPI
	protected static final int _line8 = 26;
	@MireMexInternalCodegenAPI
	protected static final int _line9 = 27;
	@MireMexInternalCodegenAPI
	protected static final int _line3 = 28;
	@MireMexInternalCodegenAPI
	protected static final int _line10 = 29;
	@MireMexInternalCodegenAPI
	protected static final int _iconLine1 = 30;
	@MireMexInternalCodegenAPI
	protected static final int _iconLine2 = 31;
	@MireMexInternalCodegenAPI
	protected static final int _iconPolyline4 = 32;
	@MireMexInternalCodegenAPI
	protected static final int _iconPolyline5 = 33;
	@MireMexInternalCodegenAPI
	protected static final int _iconPolyline6 = 34;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 35;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 36;
	/**
	 * Shapes of the block. createLevels creates them, initStructure groups them, and onCreated or
	 * doCreate then places them on level1 or on the icon.
	 */
	protected ShapeRoundedRectangle roundRectangle1;
	protected ShapeRoundedRectangle roundRectangle;
	protected ShapeText text16;
	protected ShapeGroup group10;
	protected ShapeText ParametersLabel;
	protected ShapeText FunctionsLabel;
	protected ShapeText VariablesLabel;
	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoIn;
	protected ShapeText iconInfoSize;
	protected ShapeText iconInfoOutHit;
	protected ShapeGroup iconInfo;
	protected ShapeRectangle iconBackground;
	protected ShapeRectangle iconBarActive;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;
	protected ShapeLine line;
	protected ShapeLine line1;
	protected ShapeLine line2;
	protected ShapeLine line6;
	protected ShapeLine line4;
	protected ShapeLine line5;
	protected ShapeLine line7;
	protected ShapeLine line8;
	protected ShapeLine line9;
	protected ShapeLine line3;
	protected ShapeLine line10;
	protected ShapeLine iconLine1;
	protected ShapePolyLine iconLine2;
	protected ShapePolyLine iconPolyline4;
	protected ShapePolyLine iconPolyline5;
	protected ShapePolyLine iconPolyline6;
	protected ShapeGroup iconMnemonic;
	protected Level level1;

	/**
	 * Levels returned by getLevels: the superclass levels followed by level1. resetState rebuilds
	 * this array.
	 */
	private Level[] levels5;

	/**
	 * Output port for trains that finished their movement.
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	/**
	 * Input port for trains to be moved.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);

	/**
	 * Output port for trains whose movement ended with a hit.
	 */
	public FlowchartMappedPort outHit = new FlowchartMappedPort(this);


	@MireMexInternalCodegenAPI
	public boolean _forward_DefaultValue_xjal() { return  true;}
	/**
	 * Every parameter setter follows one pattern. It returns at once when the value is unchanged,
	 * stores the new value, calls the parameter's change hook with the old value, then calls
	 * onChange. Setting the same value twice therefore fires no notification.
	 */
	public void set_forward(boolean forward) {
		if (forward == this.forward) return;
		boolean old_xjal = this.forward;
		this.forward = forward;
		onChange_forward_xjal(old_xjal);
		onChange();
	}

	protected void onChange_forward() {
		onChange_forward_xjal(this.forward);
	}

	/**
	 * Change hook for forward; it is empty in this block. It receives the value held before
	 * set_forward stored the new one, and the hooks of the other parameters below work the same
	 * way.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_forward_xjal(boolean old_xjal) {

	}



	/**
	 * Default route type. With ROUTE_NOT_SPECIFIED, createMoveParameters builds no Route and also
	 * skips both the free-space check and the distance limit.
	 */
	@MireMexInternalCodegenAPI
	public RailConstants.RouteType _routeType_DefaultValue_xjal() { return  ROUTE_NOT_SPECIFIED;}
	public void set_routeType(RailConstants.RouteType routeType) {
		if (routeType == this.routeType) return;
		RailConstants.RouteType old_xjal = this.routeType;
		this.routeType = routeType;
		onChange_routeType_xjal(old_xjal);
		onChange();
	}

	protected void onChange_routeType() {
		onChange_routeType_xjal(this.routeType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_routeType_xjal(RailConstants.RouteType old_xjal) {

	}


	@MireMexInternalCodegenAPI
	public RailConstants.BlockedTrackHandling _BlockedTrackHandling_DefaultValue_xjal() { return  STOP_AT_SWITCH;}
	public void set_BlockedTrackHandling(RailConstants.BlockedTrackHandling BlockedTrackHandling) {
		if (BlockedTrackHandling == this.BlockedTrackHandling) return;
		RailConstants.BlockedTrackHandling old_xjal = this.BlockedTrackHandling;
		this.BlockedTrackHandling = BlockedTrackHandling;
		onChange_BlockedTrackHandling_xjal(old_xjal);
		onChange();
	}

	protected void onChange_BlockedTrackHandling() {
		onChange_BlockedTrackHandling_xjal(this.BlockedTrackHandling);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_BlockedTrackHandling_xjal(RailConstants.BlockedTrackHandling old_xjal) {

	}


	/**
	 * Default target type. With TARGET_NOT_SPECIFIED the target offset stays -1, a null target is
	 * recorded in targets, and deceleration before the target is off.
	 */
	@MireMexInternalCodegenAPI
	public RailConstants.TargetType _targetType_DefaultValue_xjal() { return  TARGET_NOT_SPECIFIED;}
	public void set_targetType(RailConstants.TargetType targetType) {
		if (targetType == this.targetType) return;
		RailConstants.TargetType old_xjal = this.targetType;
		this.targetType = targetType;
		onChange_targetType_xjal(old_xjal);
		onChange();
	}

	protected void onChange_targetType() {
		onChange_targetType_xjal(this.targetType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_targetType_xjal(RailConstants.TargetType old_xjal) {

	}



	/**
	 * The free-space check is off by default. Even when it is on, it applies only when both a
	 * target and a route are set and the target track already holds cars.
	 */
	@MireMexInternalCodegenAPI
	public boolean _checkFreeSpaceOnTargetTrack_DefaultValue_xjal() { return  false;}
	public void set_checkFreeSpaceOnTargetTrack(boolean checkFreeSpaceOnTargetTrack) {
		if (checkFreeSpaceOnTargetTrack == this.checkFreeSpaceOnTargetTrack) return;
		boolean old_xjal = this.checkFreeSpaceOnTargetTrack;
		this.checkFreeSpaceOnTargetTrack = checkFreeSpaceOnTargetTrack;
		onChange_checkFreeSpaceOnTargetTrack_xjal(old_xjal);
		onChange();
	}

	protected void onChange_checkFreeSpaceOnTargetTrack() {
		onChange_checkFreeSpaceOnTargetTrack_xjal(this.checkFreeSpaceOnTargetTrack);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_checkFreeSpaceOnTargetTrack_xjal(boolean old_xjal) {

	}



	/**
	 * Distance limiting is off by default. Even when it is on, it applies only with a route,
	 * because the limit is found by walking the route's tracks.
	 */
	@MireMexInternalCodegenAPI
	public boolean _limitDistance_DefaultValue_xjal() { return  false;}
	public void set_limitDistance(boolean limitDistance) {
		if (limitDistance == this.limitDistance) return;
		boolean old_xjal = this.limitDistance;
		this.limitDistance = limitDistance;
		onChange_limitDistance_xjal(old_xjal);
		onChange();
	}

	protected void onChange_limitDistance() {
		onChange_limitDistance_xjal(this.limitDistance);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_limitDistance_xjal(boolean old_xjal) {

	}



	/**
	 * By default the limit is the distance traveled along the route, counted from the train's
	 * current offset.
	 */
	@MireMexInternalCodegenAPI
	public RailConstants.DistanceIs _distanceIs_DefaultValue_xjal() { return  DISTANCE_IS_TRAVELED_BY_TRAIN;}
	public void set_distanceIs(RailConstants.DistanceIs distanceIs) {
		if (distanceIs == this.distanceIs) return;
		RailConstants.DistanceIs old_xjal = this.distanceIs;
		this.distanceIs = distanceIs;
		onChange_distanceIs_xjal(old_xjal);
		onChange();
	}

	protected void onChange_distanceIs() {
		onChange_distanceIs_xjal(this.distanceIs);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_distanceIs_xjal(RailConstants.DistanceIs old_xjal) {

	}




	/**
	 * By default trains accelerate from standstill (ACCELERATE_YES), and the finish option
	 * defaults to ACCELERATE_NO, so they do not decelerate before the target.
	 */
	@MireMexInternalCodegenAPI
	public RailConstants.AccelerationOptions _startOptions_DefaultValue_xjal() { return  ACCELERATE_YES;}
	public void set_startOptions(RailConstants.AccelerationOptions startOptions) {
		if (startOptions == this.startOptions) return;
		RailConstants.AccelerationOptions old_xjal = this.startOptions;
		this.startOptions = startOptions;
		onChange_startOptions_xjal(old_xjal);
		onChange();
	}

	protected void onChange_startOptions() {
		onChange_startOptions_xjal(this.startOptions);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_startOptions_xjal(RailConstants.AccelerationOptions old_xjal) {

	}



	@MireMexInternalCodegenAPI
	public RailConstants.AccelerationOptions _finishOptions_DefaultValue_xjal() { return  ACCELERATE_NO;}
	public void set_finishOptions(RailConstants.AccelerationOptions finishOptions) {
		if (finishOptions == this.finishOptions) return;
		RailConstants.AccelerationOptions old_xjal = this.finishOptions;
		this.finishOptions = finishOptions;
		onChange_finishOptions_xjal(old_xjal);
		onChange();
	}

	protected void onChange_finishOptions() {
		onChange_finishOptions_xjal(this.finishOptions);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_finishOptions_xjal(RailConstants.AccelerationOptions old_xjal) {

	}






	/**
	 * Resets every parameter of this block to its default after the superclass has reset its own.
	 * Fields are assigned directly, so no change hook and no onChange fires.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		this.forward = this._forward_DefaultValue_xjal();
		this.routeType = this._routeType_DefaultValue_xjal();
		this.BlockedTrackHandling = this._BlockedTrackHandling_DefaultValue_xjal();
		this.targetType = this._targetType_DefaultValue_xjal();
		this.checkFreeSpaceOnTargetTrack = this._checkFreeSpaceOnTargetTrack_DefaultValue_xjal();
		this.limitDistance = this._limitDistance_DefaultValue_xjal();
		this.distanceIs = this._distanceIs_DefaultValue_xjal();
		this.startOptions = this._startOptions_DefaultValue_xjal();
		this.finishOptions = this._finishOptions_DefaultValue_xjal();
	}

	/**
	 * Sets a parameter by name. When isCalledByMethod is true the setter runs, so hooks and
	 * onChange fire on a real change; otherwise the field is written silently. Values are cast to
	 * the field type, so a wrong type throws ClassCastException, and a null for a boolean
	 * parameter throws NullPointerException on unboxing. Known names return true; unknown names go
	 * to the superclass.
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean isCalledByMethod){
		switch (name) {
			case "forward":
				if (isCalledByMethod)
					set_forward((Boolean) value);
				else
					forward = (Boolean) value;
				return true;
			case "routeType":
				if (isCalledByMethod)
					set_routeType((RailConstants.RouteType) value);
				else
					routeType = (RailConstants.RouteType) value;
				return true;
			case "BlockedTrackHandling":
				if (isCalledByMethod)
					set_BlockedTrackHandling((RailConstants.BlockedTrackHandling) value);
				else
					BlockedTrackHandling = (RailConstants.BlockedTrackHandling) value;
				return true;
			case "targetType":
				if (isCalledByMethod)
					set_targetType((RailConstants.TargetType) value);
				else
					targetType = (RailConstants.TargetType) value;
				return true;
			case "checkFreeSpaceOnTargetTrack":
				if (isCalledByMethod)
					set_checkFreeSpaceOnTargetTrack((Boolean) value);
				else
					checkFreeSpaceOnTargetTrack = (Boolean) value;
				return true;
			case "limitDistance":
				if (isCalledByMethod)
					set_limitDistance((Boolean) value);
				else
					limitDistance = (Boolean) value;
				return true;
			case "distanceIs":
				if (isCalledByMethod)
					set_distanceIs((RailConstants.DistanceIs) value);
				else
					distanceIs = (RailConstants.DistanceIs) value;
				return true;
			case "startOptions":
				if (isCalledByMethod)
					set_startOptions((RailConstants.AccelerationOptions) value);
				else
					startOptions = (RailConstants.AccelerationOptions) value;
				return true;
			case "finishOptions":
				if (isCalledByMethod)
					set_finishOptions((RailConstants.AccelerationOptions) value);
				else
					finishOptions = (RailConstants.AccelerationOptions) value;
				return true;
		}
		return super.setParameter(name, value, isCalledByMethod);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name) {
		// Booleans are boxed before the unchecked cast. The caller's type argument decides the
		// cast, so a type mismatch only shows up where the result is used. Unknown names are
		// looked up by the superclass.
		switch (name) {
			case "forward":
				return (T)(Boolean)this.forward;
			case "routeType":
				return (T)this.routeType;
			case "BlockedTrackHandling":
				return (T)this.BlockedTrackHandling;
			case "targetType":
				return (T)this.targetType;
			case "checkFreeSpaceOnTargetTrack":
				return (T)(Boolean)this.checkFreeSpaceOnTargetTrack;
			case "limitDistance":
				return (T)(Boolean)this.limitDistance;
			case "distanceIs":
				return (T)this.distanceIs;
			case "startOptions":
				return (T)this.startOptions;
			case "finishOptions":
				return (T)this.finishOptions;
		}
		return super.getParameter(name);
	}

	/**
	 * Builds the list lazily on the first call: superclass names first, then this block's nine
	 * names in declaration order. The result is cached in the static field, so later calls return
	 * the same array.
	 */
	@Override
	public String[] getParameterNames() {
		if(parameterNames == null) {
			List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));

			names.add("forward");
			names.add("routeType");
			names.add("BlockedTrackHandling");
			names.add("targetType");
			names.add("checkFreeSpaceOnTargetTrack");
			names.add("limitDistance");
			names.add("distanceIs");
			names.add("startOptions");
			names.add("finishOptions");
			parameterNames = names.toArray(new String[names.size()]);
		}
		return parameterNames;
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors5;
	}

	// -------------------------------------
	// Events
	// -------------------------------------


	public  TrainChangesSpeed	create_TrainChangesSpeed(double delay, Agent train, int step, double dv, double dtsec, double vfinal) {
		// Creates a speed-change event delay time units ahead. When it executes, it calls
		// on_TrainChangesSpeed_xjal with the same train and values.
		return new TrainChangesSpeed<T>(this, delay, train, step, dv, dtsec, vfinal);
	}

	public  TrainChangesSpeed	create_TrainChangesSpeed(double delay, TimeUnits delayUnits, Agent train, int step, double dv, double dtsec, double vfinal) {
		return new TrainChangesSpeed<T>(this, delay, delayUnits, train, step, dv, dtsec, vfinal);
	}

	/**
	 * Creates event TrainChangesSpeed at given absolute time.
	 *
	 * @exclude
	 */
	@MireMexInternalAPI
	public  TrainChangesSpeed	create_TrainChangesSpeed_absoluteTime_xjal(double time, Agent train, int step, double dv, double dtsec, double vfinal) {

		// With absolute set to true, time is a model time rather than a delay from now.
		return new TrainChangesSpeed<T>(this, time, true, train, step, dv, dtsec, vfinal);
	}

	@MireMexInternalCodegenAPI
	public void on_TrainChangesSpeed_xjal(Agent train, int step, double dv, double dtsec, double vfinal) {
		// Passes the step values straight to TrainExtensions.changeSpeed. Unlike the other three
		// handlers, it runs without the dispatcher check.
		TrainExtensions.changeSpeed(train, step, dv, dtsec, vfinal);
	}

	public  TrainAtTarget	create_TrainAtTarget(double delay, Agent car) {
		return new TrainAtTarget<T>(this, delay, car);
	}

	public  TrainAtTarget	create_TrainAtTarget(double delay, TimeUnits delayUnits, Agent car) {
		return new TrainAtTarget<T>(this, delay, delayUnits, car);
	}

	/**
	 * Creates event TrainAtTarget at given absolute time.
	 *
	 * @exclude
	 */
	@MireMexInternalAPI
	public  TrainAtTarget	create_TrainAtTarget_absoluteTime_xjal(double time, Agent car) {

		return new TrainAtTarget<T>(this, time, true, car);
	}

	/**
	 * Runs the dispatcher check first, then hands arrival handling for the train to
	 * RailCarExtensions.onArrivedAtTarget. An EventFailure from either step is rethrown as the
	 * exception returned by EventUtils.wrap.
	 */
	@MireMexInternalCodegenAPI
	public void on_TrainAtTarget_xjal(Agent car) {
		try{EventUtils.dispatcher.check(getRegistry());

        RailCarExtensions.onArrivedAtTarget(car);

		}
		catch(EventUtils.EventFailure xjalException) {
		throw EventUtils.wrap(xjalException);
		}
	}

	public  TrainDeceleration	create_TrainDeceleration(double delay, Agent train) {
		return new TrainDeceleration<T>(this, delay, train);
	}

	public  TrainDeceleration	create_TrainDeceleration(double delay, TimeUnits delayUnits, Agent train) {
		return new TrainDeceleration<T>(this, delay, delayUnits, train);
	}

	/**
	 * Creates event TrainDeceleration at given absolute time.
	 *
	 * @exclude
	 */
	@MireMexInternalAPI
	public  TrainDeceleration	create_TrainDeceleration_absoluteTime_xjal(double time, Agent train) {

		return new TrainDeceleration<T>(this, time, true, train);
	}

	/**
	 * Uses the same dispatcher guard and wrapping as on_TrainAtTarget_xjal. It then starts
	 * deceleration through TrainExtensions.decelerate, with 0 as the second argument.
	 */
	@MireMexInternalCodegenAPI
	public void on_TrainDeceleration_xjal(Agent train) {
		try{EventUtils.dispatcher.check(getRegistry());

        TrainExtensions.decelerate(train, 0);

		}
		catch(EventUtils.EventFailure xjalException) {
		throw EventUtils.wrap(xjalException);
		}
	}

	public  TrainPause	create_TrainPause(double delay, Agent train) {
		return new TrainPause<T>(this, delay, train);
	}

	public  TrainPause	create_TrainPause(double delay, TimeUnits delayUnits, Agent train) {
		return new TrainPause<T>(this, delay, delayUnits, train);
	}

	/**
	 * Creates event TrainPause at given absolute time.
	 *
	 * @exclude
	 */
	@MireMexInternalAPI
	public  TrainPause	create_TrainPause_absoluteTime_xjal(double time, Agent train) {

		return new TrainPause<T>(this, time, true, train);
	}

	/**
	 * Uses the same dispatcher guard and wrapping; the pause itself is handled by
	 * TrainExtensions.onPause.
	 */
	@MireMexInternalCodegenAPI
	public void on_TrainPause_xjal(Agent train) {
		try{EventUtils.dispatcher.check(getRegistry());

		TrainExtensions.onPause(train);

		}
		catch(EventUtils.EventFailure xjalException) {
		throw EventUtils.wrap(xjalException);
		}
	}



	/**
	 * Maps each embedded block to its field name, comparing by identity. Any other agent is named
	 * by the superclass.
	 */
	@Override
	public String getNameOf(Agent agent) {
			if(agent == processBlock)
				return "processBlock";
			else
			if(agent == hitBlock)
				return "hitBlock";
			else
			if(agent == trainExit)
				return "trainExit";
			else
			if(agent == exitRY)
				return "exitRY";
			else
			if(agent == plainTransfer)
				return "plainTransfer";
		return super.getNameOf(agent);
	}


	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> agentList) {
		return super.getNameOf(agentList);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
		return super.getAnimationSettingsOf(agentList);
	}

	/**
	 * Creates processBlock, the Delay that holds moving trains, with database logging off. Its
	 * enter callback starts the train's movement through onProcessBlockEnter, so entering the
	 * block and starting to move happen in the same call.
	 */
	protected Delay<T> instantiate_processBlock_xjal(){
		return new Delay<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
			public void onEnter(T agent, double enterTime) {
				onProcessBlockEnter(this, agent, enterTime);
			}
		};
	}

	/**
	 * With the MANUAL type a train stays until code releases it; exitTrain does this through
	 * stopDelay or remove. The target argument is not read.
	 */
	private void configureProcessBlock(Delay<T> block, TableInput target_xjal) {
		block.type = Delay.MANUAL;
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	/**
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	private void setProcessBlockSpeed(Delay<T> block, TableInput target_xjal){
		block.setSpeed(10.0, MPS);
	}


	/**
	 * Creates hitBlock. A train taken into it after a hit triggers onExitHit and then leaves
	 * through hitBlock.out, which is mapped to the outHit port.
	 */
	protected Enter<T> instantiate_hitBlock_xjal(){
		return new Enter<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
			public void onEnter(T agent) {
				onHitBlockEnter(this, agent);
			}
		};
	}

	private void configureHitBlock(Enter<T> block, TableInput target_xjal) {
		block.locationType = block._locationType_DefaultValue_xjal();
		block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
		block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
		block.pushProtocol = false;
	}

	/**
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	private void setHitBlockSpeed(Enter<T> block, TableInput target_xjal){
		block.setSpeed(10.0, MPS);
	}


	/**
	 * Creates trainExit, with removeFromSpace overridden to return the result of
	 * removeFromTrainExit, which is false.
	 */
	protected TrainExit<T> instantiate_trainExit_xjal(){
		return new TrainExit<T>(getEngine(), this, null) {
			@Override
			public boolean removeFromSpace(T agent) {
				return removeFromTrainExit(this, agent);
			}
		};
	}

	private void configureTrainExit(TrainExit<T> block, TableInput target_xjal) {
	}

	/**
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	private void setTrainExitSpeed(TrainExit<T> block, TableInput target_xjal){
	}


	/**
	 * Creates exitRY, the Enter block that receives trains from exitTrain once they have left the
	 * yard. doCreate wires its out to trainExit.
	 */
	protected Enter<T> instantiate_exitRY_xjal(){
		return new Enter<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
		};
	}

	private void configureExitRY(Enter<T> block, TableInput target_xjal) {
		block.locationType = block._locationType_DefaultValue_xjal();
		block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
		block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
		block.pushProtocol = false;
	}

	/**
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	private void setExitRYSpeed(Enter<T> block, TableInput target_xjal){
		block.setSpeed(10.0, MPS);
	}


	/**
	 * Creates plainTransfer. Its enter callback runs onExit for each train heading to the out
	 * port, whether the train was released from processBlock or came through trainExit.
	 */
	protected PlainTransfer<T> instantiate_plainTransfer_xjal(){
		return new PlainTransfer<T>(getEngine(), this, null) {
			public void onAtEnter(T agent) {
				onPlainTransferEnter(this, agent);
			}
		};
	}

	private void configurePlainTransfer(PlainTransfer<T> block, TableInput target_xjal) {
	}

	/**
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	private void setPlainTransferSpeed(PlainTransfer<T> block, TableInput target_xjal){
	}


/**
 * processBlock's enter callback lands here, so a train starts moving as soon as it enters the
 * block.
 */
private void onProcessBlockEnter(Delay<T> _block, T car, double _enterTime){
	startTrainMove(car);
}



/**
 * Runs the user's onExitHit when hitBlock receives a train, which happens only after exitTrain is
 * called with EXIT_HIT.
 */
private void onHitBlockEnter(Enter<T> _block, T car){
	onExitHit(car);
}



private boolean removeFromTrainExit(TrainExit<T> _terminalBlock, T _agent){
	return false;
}



private void onPlainTransferEnter(PlainTransfer<T> _block, T car){
	onExit(car);
}



	/**
	 * Ends a train's stay in this block, given the reason its movement stopped. The target is read
	 * before the entry is removed from targets, because the yard-exit warning needs it. The reason
	 * then selects one of three exits.
	 */
	void exitTrain(Agent train, RailConstants.ReasonOfExit exitReason) {
		T car = (T) train;
		TrackTarget tt = targets.get(car);
		targets.remove(car);

		// After a hit the train is pulled out of processBlock and its move is ended. It is then
		// given to hitBlock, which calls onExitHit and passes it on to outHit.
		if(exitReason == EXIT_HIT) {
			processBlock.remove(car);

			TrainExtensions.endMove(train);
			hitBlock.take(car);

		} else
			if(exitReason == EXIT_YARD) {
				// Warns that the target was not reached. With TARGET_NOT_SPECIFIED no case
				// matches, so tt, which is null in that case, is never read. The offset is printed
				// with at most three decimals, so 12.34567 shows as 12.346.
				switch(targetType){
					case TARGET_AT_TRACK_OFFSET: warning("Train %s could not arrive at the target  %s, offset %s, by following the switches and has exited the railyard.", train, tt.track.getName(), new DecimalFormat("#.###").format(tt.offset));break;
					case TARGET_AT_POINT_ON_TRACK: warning("Train %s could not arrive at the target %s by following the switches and has exited the railyard.", train, ((PointTarget)tt).position.getName());break;
				}
				// The train is removed from processBlock and its movement finished before its yard
				// is cleared and endMove runs. exitRY then passes it to trainExit, on to
				// plainTransfer and out.
				TrainExtension trainExt = TrainExtensions.getExtension(train);

				processBlock.remove(car);
				trainExt.finishMovement();

				trainExt.setYard((RailYard_xjal)null);

				TrainExtensions.endMove(train);

				exitRY.take(car);
			} else {

				// Any other reason releases the train from the MANUAL delay, so it flows out of
				// processBlock into plainTransfer; endMove runs after the release.
				processBlock.stopDelay(car);

				TrainExtensions.endMove(train);
			}
	}


	/**
	 * Target of one train: the target track and the offset on it in meters from the track's
	 * beginning. The offset is taken after the from-end conversion but before any free-space or
	 * distance-limit change.
	 */
	private class TrackTarget implements Serializable{
		RailwayTrack track;
		double offset;
		TrackTarget(RailwayTrack t, double ofs) {
			track = t;
			offset = ofs;
		}
	}

	/**
	 * A target given by a position on a track. It keeps that position so the yard-exit warning can
	 * name it.
	 */
	private class PointTarget extends TrackTarget{
		PositionOnTrack<?> position;
		PointTarget(RailwayTrack t, double ofs, PositionOnTrack<?> p) {
			super(t, ofs);
			position = p;
		}
	}

	/**
	 * Returns the number of trains moving in the block.
	 */
	public int size() {
		// Counts the trains recorded in targets. Each is counted from the end of
		// createMoveParameters until exitTrain or remove takes it out.
		return targets.size();
	}

	/**
	 * Returns the numbers of trains entered, exited and moving, followed by the moving trains.
	 */
	@Override
	public String toString() {
		// The entered and exited counts are read from processBlock's in and out ports. Moving
		// trains are listed in the order they entered.
		StringBuffer result = new StringBuffer();
		result.append(getFullName());
		result.append(": TrainMoveTo\n");
		result.append("Trains entered: ");
		result.append(processBlock.in.count());
		result.append("\n");
		result.append("Trains exited: ");
		result.append(processBlock.out.count());
		result.append("\n");
		result.append("Trains moving: ");
		result.append(size());
		result.append("\n");
		for (T t : targets.keySet()) {
			result.append("  ");
			result.append(t);
			result.append("\n");
		}
		return result.toString();
	}

	/**
	 * Returns the moving train at the given 0-based index.
	 */
	public T getTrain(int index) {
		// Walks targets in entry order and returns the key at the given index. With three trains,
		// getTrain(0) is the train that entered first, and getTrain(3) reports an error through
		// error.
		if(index >= targets.size())
			error("Index out of bounds: Index:%d Size:%d", index, targets.size());
		return targets.keySet().stream().skip(index).findFirst().get();
	}

	/**
	 * createMoveParameters also runs onEnter and records the train in targets. The Movement it
	 * returns is then started through the train's extension.
	 */
	private void startTrainMove(T car){
		TrainExtension trainExt = TrainExtensions.getExtension(car);
		trainExt.startMovement(createMoveParameters(car));
	}

	/**
	 * Returns the inport which can be connected to the given port, or null.
	 */
	public InPort getInPort(Port<?, ?> output) {
		// For any of the block's own outputs, for a port that processBlock itself accepts, and for
		// hitBlock's out, the answer is what processBlock returns for its own out port. Any other
		// port gives null.
		if (output == out || output == outHit || processBlock.getInPort(output) != null || hitBlock.out == output)
			return processBlock.getInPort((Port) processBlock.out);
		return null;
	}

	@Override
	public Iterator<T> iterator() {
		// Iteration goes over the trains held in processBlock, not over the targets map.
		return processBlock.iterator();
	}

	private boolean onLevelsCreated() {
		// Reports whether hitBlock's out, which lies behind the outHit port, is connected. The
		// icon uses this to decide whether to show the outHit counter and the red hit marks.
		return hitBlock.out.isConnected();
	}

	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType() {
		return FlowchartActivityType.MOVE;
	}

	/**
	 * Does nothing more unless processBlock actually held the train. A train that is exiting the
	 * yard stops with an error. Otherwise its movement is finished, its link to this block is
	 * reset, its targets entry is dropped and its cars are detached, and then onRemove runs.
	 */
	public Agent remove(Agent train) {
		Agent removed = processBlock.remove(train, null);
		if(removed != null) {
			TrainExtension trainExt = TrainExtensions.getExtension(train);

			if(trainExt.isExitingYard())
				error("Remove operation is not yet supported for a train that is exiting the yard");

			trainExt.finishMovement();
			trainExt.resetTrainMoveTo();
			targets.remove(train);
	        TrainExit.detachCars(train, true);
			onRemove((T) train);
		}

		return removed;
	}

	/**
	 * Performs the same removal but passes a destination block to processBlock.remove. This
	 * variant does not call resetTrainMoveTo.
	 */
	public Agent remove(Agent train, FlowchartBlock targetBlock) {
		Agent removed = processBlock.remove(train, targetBlock);
		if(removed != null) {
			TrainExtension trainExt = TrainExtensions.getExtension(train);
			if(trainExt.isExitingYard())
				error("Remove operation is not yet supported for a train that is exiting the yard");

			trainExt.finishMovement();
			targets.remove(train);
	        TrainExit.detachCars(train, true);
			onRemove((T) train);
		}

		return removed;
	}

	/**
	 * Turns the parameters and per-train callbacks into a Movement and records the train's target.
	 * The steps run in a fixed order: validate the train, run onEnter, resolve the target offset,
	 * build the route, adjust for free space, apply the distance limit, then choose speed and
	 * acceleration. Each step reads the offset left by the steps before it, and the Movement
	 * receives both the requested offset and the final one.
	 */
	private Movement createMoveParameters(T car) {
		TrainExtension trainExt = TrainExtensions.getExtension(car);
		// An empty train, or one without rail settings, stops with an error before anything is
		// recorded.
		if(trainExt.isEmpty())
			error("The train is empty. Probably it has exited the yard but was not disposed");
        RailSettings settings = trainExt.getSettings();
		if(settings == null)
			error("The train is not in a rail yard. Use TrainEnter to put the train in a rail yard");
		// The train is linked to this block before the onEnter callback runs.
		trainExt.setTrainMoveTo(this);

		onEnter(car);

		RailwayTrack target = null;
		RailTrackImpl targetImpl = null;
		// -1 marks "no target offset". It stays so when targetType is TARGET_NOT_SPECIFIED and is
		// passed on to Route and the Movement as is.
		double targetOffset = -1;
		TrackTarget tt = null;
		if (targetType != TARGET_NOT_SPECIFIED) {
			if(targetType == TARGET_AT_TRACK_OFFSET){
				target = targetTrack(car);
				if (target == null)
					error("Target track is not specified");
				targetImpl = settings.getTrackImpl(target);
				double length = targetImpl.getLength();
				LengthUnits metricsUnits = getUnitsForCodeOf_targetOffset();
				// The default offset passed to targetOffset is the whole track length. Measured
				// from the beginning, that puts the target at the track's end; measured from the
				// end, it becomes length - length = 0, the track's beginning.
				targetOffset = targetOffset(car, LengthUnits.METER.convertTo(length, metricsUnits), LengthUnits.METER);
				// offset is measured from the end of the track
				if (!offsetFromBeginningOfTrack(car)) {
					// Converts an offset from the end into one from the beginning: on a 200 m
					// track, 50 m from the end becomes 150. An offset of 250 would give -50 and
					// fail the next check.
					targetOffset = length - targetOffset;
				}
				if (targetOffset < 0) {
					error("The offset on the target track cannot be negative");
				}
				tt = new TrackTarget(target, targetOffset);
			} else {
				PositionOnTrack<?> position = positionOnTrack(car);
				if (position == null)
					error("Target line is not specified");
				target = position.getTrack();
				targetImpl = settings.getTrackImpl(target);
				// This is the offset where the position crosses the track. A negative result means
				// there is no crossing, so the track is highlighted before the error.
				targetOffset = targetImpl.getOffsetMeters(position);
				if (targetOffset < 0) {
					targetImpl.markAsError();
					error("Cannot set the target point: the track '"+target.getName()+"'\n has no intersection with (or is parallel to) the line '"+position.getName()+"'");
				}
				tt = new PointTarget(target, targetOffset, position);
			}
			// Places the train's car position at the resolved target. The free-space and
			// distance-limit steps may call setCarPosition again with a later offset.
			trainExt.setCarPosition(forward, targetImpl, targetOffset);
		}
		RailwayTrack[] tta = tracksToAvoid(car);
		Route route = null;

		if (routeType != ROUTE_NOT_SPECIFIED) {
			 Object target_xjal = null;
			if (routeType == ROUTE_LIST_OF_TRACKS) {
				RailwayTrack[] tracks = route(car);
				if (tracks == null || tracks.length == 0)
					error("The train route is not specified or is empty");
				// A listed route is built from the given tracks plus the target and its offset.
				// These are null and -1 when no target is set.
				route = new Route(car, forward, tracks, target, targetOffset);
			} else {
				// Automatic routing needs a target. The router is asked first with the train
				// passed in, then again without it, and the route counts as missing only when both
				// calls return null.
				if(targetType == TARGET_NOT_SPECIFIED) error("The target track must be specified to calculate route automatically");
				RouteEndpoint start = trainExt.getLocation(forward);
				RouteEndpoint end = new RouteEndpoint(getSettings().getTrackImpl(target), targetOffset, LengthUnits.METER, null);
				RouteInfo routeInfo = getSettings().router.findRouteForAgent(start, end, RailContext.getTracksToAvoid(getSettings(), tta), car);
				route = routeInfo == null ? null : new Route(car, routeInfo);
				if(route == null) {
					routeInfo = getSettings().router.findRoute(start, end, RailContext.getTracksToAvoid(getSettings(), tta));
					route = routeInfo == null ? null : new Route(car, routeInfo);
				}
				if(route == null) {
					// Sets the direction word for the error message. With orientation true and
					// forward false, the inner expression is false, isMovingTowardsStart is true,
					// and the message says beginning.
					boolean isMovingTowardsStart = !(trainExt.getOrientation(forward) ? forward : !forward);
					RailwayTrack startTrack = trainExt.getTrack(forward);
					RailTrackImpl startTrackImpl = getSettings().getTrackImpl(startTrack);
					startTrackImpl.markAsError();
					getSettings().getTrackImpl(target).markAsError();
					// Both the start track and the target track are highlighted. Offsets in the
					// message are cut to whole meters, so 12.9 shows as 12.
					error("There is no straight route from " + startTrack.getName() + ", offset " +
							(int) trainExt.getOffset(forward) + " to " +
							target.getName() + ", offset "+(int) targetOffset + "\n" +
							"if starting towards the " + (isMovingTowardsStart ? "beginning" : "end") + " of " + startTrack.getName());
				}
			}
		}

		// Keeps the requested offset. targetOffset may later be moved by the free-space check or
		// the distance limit, and the Movement receives both values.
		double targetOffsetStart = targetOffset;
		// The offset is moved to free space only when both a target and a route are set and the
		// target track already has cars. The car position is then reset to match the new offset.
		if (targetType != TARGET_NOT_SPECIFIED && routeType != ROUTE_NOT_SPECIFIED) {
			if (checkFreeSpaceOnTargetTrack){
				if(!targetImpl.isEmpty()){
					// Adjust targetOffset to the free space on the target track
					targetOffset = RailContext.findFreeOffset(targetImpl, car, route, targetOffset);
					trainExt.setCarPosition(forward, targetImpl, targetOffset);
				}
			}
		}

		// This is where the train will stop. It stays the target track unless the distance limit
		// ends the move on an earlier track.
		RailwayTrack newTarget = target;

		if (routeType != ROUTE_NOT_SPECIFIED && limitDistance){
			double max_ofs = maxDistance(car, LengthUnits.METER);
			// A limit of zero or less stops with an error. Positive infinity, the default of
			// maxDistance, means no limit and skips the search.
			if(max_ofs <= 0) error("Distance to move must be > 0");

			if(max_ofs < Double.POSITIVE_INFINITY) {
				// These values, the direction along the current track and the train's offset on
				// it, seed the distance calculation and the walk below.
				boolean isMovingTowardsEnd = (trainExt.getOrientation(forward) ? forward : !forward);
				double ofs = trainExt.getOffset(forward);
				List<RailTrackImpl> rtis = new ArrayList<RailTrackImpl>();
				List<RailSwitchImpl> rsis = new ArrayList<RailSwitchImpl>();
				switch(distanceIs){
					// For distance traveled, the walk covers the route's tracks and switches in
					// route order.
					case DISTANCE_IS_TRAVELED_BY_TRAIN:{
						Collections.addAll(rtis, route.getTrackImpls());
						Collections.addAll(rsis, route.getSwitchImpls());
					}break;
					case DISTANCE_IS_FROM_SWITCH_TO_TRAIN_TAIL:{
						// For distance from a switch to the train tail, the tracks the train
						// occupies that are not on the route are placed in front of the route, and
						// the walk then uses the switches between those tracks.
						RailwaySwitch carStopSwitch = switchDistance(car);
						if(carStopSwitch == null){
							error("Target swhitch is not specified");
						}
						RailSwitchImpl rsi = settings.getSwitchImpl(carStopSwitch);
						LinkedList<RailTrackImpl> rt = new LinkedList<>();
						Collections.addAll(rt, route.getTrackImpls());
						for(RailTrackImpl rti : RailContext.getOccupiedTracks(car, forward)){
							if(rt.contains(rti)) continue;
							rt.addFirst(rti);
						}
						// Collects the switches between consecutive tracks of this combined list.
						// A null result means the tracks are not consecutive, and the method stops
						// with an error.
						List<RailSwitchImpl> rs = RailContext.getRouteSwitches(rt);
						if(rs == null) error("Internal error: Could build route switches. "+
								"Verify consecutive order of the argument tracks");

						Iterator<RailTrackImpl> rti = rt.iterator();
						Iterator<RailSwitchImpl> rsi2 = rs.iterator();

						// Adds the rest of the first track in the direction of travel, then each
						// later track's length until the chosen switch is met, where the requested
						// distance is added instead. Example: a 100 m first track with the train
						// at 30 heading to the end gives 70; a 50 m track before the chosen switch
						// gives 120; a requested 20 gives 140.
						double finalOffsetFromCarrear = 0;
						if(rti.hasNext()) {
							RailTrackImpl track = rti.next();
							finalOffsetFromCarrear += (isMovingTowardsEnd ? track.getLength()-ofs : ofs);
							while(rsi2.hasNext()) {
								track = rti.next();
								if(rsi2.next() == rsi) {
									finalOffsetFromCarrear += max_ofs;
									break;
								}
								finalOffsetFromCarrear += track.getLength();
							}
						}
						// Adds the train length, so in the example above a 60 m train makes the
						// walk limit 200, counted from the train's current offset.
						max_ofs = finalOffsetFromCarrear + car.getLength();
						rtis.addAll(rt);
						rsis.addAll(rs);
					}break;
				}

				// find the track where the allowed distance ends
				for(int i = 0; i < rtis.size(); i++){
					// For each track after the first, the entry point and direction depend on
					// whether the switch returned by getSwitchImpl(false) is the one just passed.
					// If it is, the walk starts at 0 heading toward the end; otherwise it starts
					// at the track length heading toward the beginning.
					RailTrackImpl ti1 = rtis.get(i);
					double ti1_len = ti1.getLength();
					if(i > 0) {
						RailSwitchImpl rsi1 = ti1.getSwitchImpl(false);
						isMovingTowardsEnd = (rsi1 == rsis.get(i-1));
						ofs = (isMovingTowardsEnd ? 0 : ti1_len);
					}
					double newOfs = ofs + (isMovingTowardsEnd ? max_ofs : -max_ofs);
					// A stop is accepted inside [0, length) of the track. On the target track it
					// must also lie between the current offset and the target offset. Example:
					// tracks A of 100 m and B of 80 m, train at 30 on A heading to its end, limit
					// 120. On A the stop would be 150, so 50 remains; B is entered at 0 and the
					// stop becomes B at 50.
					if(0 <= newOfs && newOfs < ti1_len && (targetType == TARGET_NOT_SPECIFIED ||
							ti1 != targetImpl ||
							(targetOffset <= newOfs && newOfs <= ofs) ||
							(ofs <= newOfs && newOfs <= targetOffset))){
						trainExt.setCarPosition(forward, ti1, newOfs);
						targetOffset = newOfs;
						newTarget = ti1.getTrack();
						break;
					}
					// Subtracts the distance this track consumes: from the offset to the end when
					// heading to the end, or from the offset back to 0 otherwise. If no track
					// accepts a stop, the target and offset stay as they were.
					max_ofs -= (isMovingTowardsEnd ? ti1_len - ofs : ofs);
				}
			}
		}

		double cruiseSpeed = cruiseSpeed(car, SpeedUnits.MPS);
		if(cruiseSpeed != 0.0)
			trainExt.setCruiseSpeed(cruiseSpeed);
		// Acceleration at start is decided once, here: true for ACCELERATE_YES, or the callback's
		// answer under ACCELERATE_CONDITION. Deceleration is false without both a target and a
		// route, and in that case decelerateCondition is not called.
		boolean accelerateCondition = (startOptions == ACCELERATE_YES)
				|| (startOptions == ACCELERATE_CONDITION && accelerateCondition(car));
		boolean decelerateCondition = (targetType == TARGET_NOT_SPECIFIED || routeType == ROUTE_NOT_SPECIFIED)
				? false
				: (finishOptions == ACCELERATE_YES)
					|| (finishOptions == ACCELERATE_CONDITION && decelerateCondition(car));
		// The entry is recorded only after every check above has passed.
		targets.put(car, tt);
		// Passes the requested offset (targetOffsetStart) separately from the final stop
		// (newTarget, targetOffset). The tracks to avoid and the route, which is null when no
		// route type is set, are passed as well.
		return new Movement(forward, checkFreeSpaceOnTargetTrack, accelerateCondition,
				decelerateCondition, target, targetOffsetStart, newTarget, targetOffset, tta, routeType, route, 0);
	}

	private double initCollections(){
		return time();
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	/**
	 * Vertex offsets of the icon polylines, relative to each shape's position. createLevels passes
	 * them together with the matching point count.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() {
		return new double[]{0,0,38,38,30};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[]{0,28,28,8,0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[]{0,0,0,0,0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[]{0,10,10};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[]{0,10,0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[]{0,0,0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDX_xjal() {
		return new double[]{0,4,0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDY_xjal() {
		return new double[]{0,4,8};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDZ_xjal() {
		return new double[]{0,0,0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconPolyline4_pointsDX_xjal() {
		return new double[]{0,0,5};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconPolyline4_pointsDY_xjal() {
		return new double[]{0,5,5};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconPolyline4_pointsDZ_xjal() {
		return new double[]{0,0,0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconPolyline5_pointsDX_xjal() {
		return new double[]{0,3.000000000000001,0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconPolyline5_pointsDY_xjal() {
		return new double[]{0,2.9999999999999987,6};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconPolyline5_pointsDZ_xjal() {
		return new double[]{0,0,0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconPolyline6_pointsDX_xjal() {
		return new double[]{0,-3.0000000000000013,-7.347880794884119e-16};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconPolyline6_pointsDY_xjal() {
		return new double[]{0,-2.9999999999999982,-6};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconPolyline6_pointsDZ_xjal() {
		return new double[]{0,0,0};
	}


	/**
	 * Puts the flowchart frame group and the three section labels on level1. doCreate calls this
	 * after initStructure has built group10 and before level1 is initialized.
	 */
	@MireMexInternalCodegenAPI
	private void onCreated() {

		level1.addAll(new LevelElement[]{
			group10, ParametersLabel, FunctionsLabel, VariablesLabel
		});
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int shapeId, int customData, double clickX, double clickY) {
		// Clicking the info button toggles the counters and colors the click sensor gold when they
		// are shown and red when they are hidden. Clicking the counters hides them. A click on the
		// sensor itself is consumed with no action, and other ids go to the superclass.
		switch (shapeId) {
			case _iconClickSensor: {
				ShapePolyLine control_xjal = this.iconClickSensor;

				return true;
			}
			case _iconInfoButton: {
				ShapePolyLine control_xjal = this.iconInfoButton;

                this.setCountersVisible(!this.isCountersVisible());
				this.iconClickSensor.setFillColor(this.isCountersVisible() ? ColorConstants.gold : ColorConstants.red);
				break;
			}
			case _iconInfo: {
				ShapeGroup control_xjal = this.iconInfo;

                this.setCountersVisible(false);
				this.iconClickSensor.setFillColor(ColorConstants.red);
                break;
			}
			default:
				return super.onShapeClick(shapeId, customData, clickX, clickY);
		}
		return false;
	}

	/**
	 * The counter texts refresh on every dynamic update: the out and in counts, the number of
	 * moving trains from targets, and the outHit count, which is shown only while outHit is
	 * connected onward.
	 */
	@MireMexInternalCodegenAPI
	private void updateOutCountText(ShapeText shapeText_xjal) {
		shapeText_xjal.setX(41.0);
		shapeText_xjal.setY(0.0);
		shapeText_xjal.setText(out.count());
	}
	@MireMexInternalCodegenAPI
	private void updateInCountText(ShapeText shapeText_xjal) {
		shapeText_xjal.setX(-1.0);
		shapeText_xjal.setY(0.0);
		shapeText_xjal.setText(in.count());
	}
	@MireMexInternalCodegenAPI
	private void updateSizeText(ShapeText shapeText_xjal) {
		shapeText_xjal.setX(20.0);
		shapeText_xjal.setY(-27.0);
		shapeText_xjal.setText(targets.size());
	}
	@MireMexInternalCodegenAPI
	private void updateOutHitText(ShapeText shapeText_xjal) {
		boolean visible_xjal = onLevelsCreated();
		shapeText_xjal.setVisible(visible_xjal);
		if (visible_xjal) {
			shapeText_xjal.setX(29.0);
			shapeText_xjal.setY(14.0);
			shapeText_xjal.setText(outHit.count());
		}
	}
	@MireMexInternalCodegenAPI
	private void updateCountersGroup(ShapeGroup shapeGroup_xjal) {
		shapeGroup_xjal.setVisible(this.isCountersVisible());
	}
	@MireMexInternalCodegenAPI
	private void updateIconBackground(ShapeRectangle shapeRectangle_xjal) {
		// The background color depends on whether any train has ever entered processBlock.
		shapeRectangle_xjal.setFillColor(RailColors.getBackgroundColor(processBlock.in.count() > 0));
	}
	@MireMexInternalCodegenAPI
	private void updateIconBarActive(ShapeRectangle shapeRectangle_xjal) {
		// The active bar width comes from RailColors.getBarWidth, given whether any train is
		// moving and the full icon width of 40.
		shapeRectangle_xjal.setWidth(RailColors.getBarWidth(this, ! this.targets.isEmpty(), 40.0));
		shapeRectangle_xjal.setFillColor(RailColors.activeBarColor);
	}
	@MireMexInternalCodegenAPI
	private void updateIconInfoButton(ShapePolyLine shapePolyLine_xjal) {
		shapePolyLine_xjal.setFillColor(RailColors.infoButtonColor);
	}
	@MireMexInternalCodegenAPI
	private void updateIconInfoButtonLine(ShapeLine shapeLine_xjal) {
		shapeLine_xjal.setColor(ColorConstants.white);
	}
	@MireMexInternalCodegenAPI
	private void updateIconPolyline4(ShapePolyLine shapePolyLine_xjal) {
		// The three hit marks are drawn red only while outHit is connected onward; a null color
		// leaves them without a line.
		shapePolyLine_xjal.setLineColor(this.onLevelsCreated() ? ColorConstants.red : null);
	}
	@MireMexInternalCodegenAPI
	private void updateIconPolyline5(ShapePolyLine shapePolyLine_xjal) {
		shapePolyLine_xjal.setLineColor(this.onLevelsCreated() ? ColorConstants.red : null);
	}
	@MireMexInternalCodegenAPI
	private void updateIconPolyline6(ShapePolyLine shapePolyLine_xjal) {
		shapePolyLine_xjal.setLineColor(this.onLevelsCreated() ? ColorConstants.red : null);
	}

	@Override
	public Level[] getLevels() {
		return levels5;
	}

	/**
	 * Builds every shape at a fixed position, with the frame shapes hidden. Dynamic shapes
	 * override updateDynamicProperties to run their update method before the superclass update.
	 * Clickable shapes forward clicks to onShapeClick with their own id.
	 */
	@MireMexInternalCodegenAPI
	private void createLevels() {
		roundRectangle1 = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, null, ColorConstants.maroon,
				300.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
		roundRectangle1.setVisible(false);
		roundRectangle = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, ColorConstants.black, _roundRectangle_Fill_Color,
				300.0, 330.0, 10.0, 1.0, LINE_STYLE_SOLID);
		roundRectangle.setVisible(false);
		text16 = new ShapeText(SHAPE_DRAW_2D, true, -340.0, -184.0, 0.0, 0.0, ColorConstants.white,
				"Flowchart", _text16_Font, ALIGNMENT_LEFT);
		text16.setVisible(false);
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, ColorConstants.gray,
				"Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, ColorConstants.gray,
				"Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, ColorConstants.gray,
				"Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 181.0, -314.0, 0.0, null, ColorConstants.red,
				5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true,
				10.0, 1.0, LINE_STYLE_SOLID){
			@MireMexInternalCodegenAPI
			public boolean onClick(double xjalProp1, double xjalProp2) {
				return TrainMoveTo.this.onShapeClick(_iconClickSensor, 0, xjalProp1, xjalProp2);
			}
		};
		iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.0, 1.0, 0.0, 0.0, ColorConstants.blue,
				"0", _iconInfoOut_Font, ALIGNMENT_LEFT){
			@Override
			public void updateDynamicProperties() {
				updateOutCountText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue,
				"0", _iconInfoIn_Font, ALIGNMENT_RIGHT){
			@Override
			public void updateDynamicProperties() {
				updateInCountText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 19.0, -12.0, 0.0, 0.0, ColorConstants.blue,
				"0", _iconInfoSize_Font, ALIGNMENT_CENTER){
			@Override
			public void updateDynamicProperties() {
				updateSizeText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoOutHit = new ShapeText(SHAPE_DRAW_2D, true, 22.0, 2.0, 0.0, 0.0, ColorConstants.blue,
				"0", _iconInfoOutHit_Font, ALIGNMENT_RIGHT){
			@Override
			public void updateDynamicProperties() {
				updateOutHitText(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 180.0, -315.0, 0.0, 0.0, null, _iconBackground_Fill_Color,
				40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties() {
				updateIconBackground(this);
				super.updateDynamicProperties();
			}
		};
		iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, 180.0, -315.0, 0.0, 0.0, null, _iconBarActive_Fill_Color,
				10.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties() {
				updateIconBarActive(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 210.0, -315.0, 0.0, null, null,
				3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true,
				10.0, 1.0, LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties() {
				updateIconInfoButton(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick(double xjalProp1, double xjalProp2) {
				return TrainMoveTo.this.onShapeClick(_iconInfoButton, 0, xjalProp1, xjalProp2);
			}
		};
		iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 210.0, -315.0, 0.0, null, 10.0, 10.0, 0.0,
				1.0, 10.0, LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties() {
				updateIconInfoButtonLine(this);
				super.updateDynamicProperties();
			}
		};
		line = new ShapeLine(SHAPE_DRAW_2D, true, -15.0, -6.0, 0.0, ColorConstants.maroon,
				28.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		line1 = new ShapeLine(SHAPE_DRAW_2D, true, -15.0, -2.0, 0.0, ColorConstants.maroon,
				28.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		line2 = new ShapeLine(SHAPE_DRAW_2D, true, -13.0, -7.0, 0.0, ColorConstants.maroon,
				0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		line6 = new ShapeLine(SHAPE_DRAW_2D, true, -10.0, -7.0, 0.0, ColorConstants.maroon,
				0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		line4 = new ShapeLine(SHAPE_DRAW_2D, true, -7.0, -7.0, 0.0, ColorConstants.maroon,
				0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		line5 = new ShapeLine(SHAPE_DRAW_2D, true, -4.0, -7.0, 0.0, ColorConstants.maroon,
				0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		line7 = new ShapeLine(SHAPE_DRAW_2D, true, 5.0, -7.0, 0.0, ColorConstants.maroon,
				0.0, 6.0,  0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		line8 = new ShapeLine(SHAPE_DRAW_2D, true, 8.0, -7.0, 0.0, ColorConstants.maroon,
				0.0, 6.0, 0.0,  1.0, 10.0, LINE_STYLE_SOLID);
		line9 = new ShapeLine(SHAPE_DRAW_2D, true, 2.0, -7.0, 0.0, ColorConstants.maroon,
				0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		line3 = new ShapeLine(SHAPE_DRAW_2D, true, -1.0, -7.0, 0.0, ColorConstants.maroon,
				0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		line10 = new ShapeLine(SHAPE_DRAW_2D, true, 11.0, -7.0, 0.0, ColorConstants.maroon,
				0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		iconLine1 = new ShapeLine(SHAPE_DRAW_2D, true, -10.0, -13.0, 0.0, ColorConstants.maroon,
				11.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
		iconLine2 = new ShapePolyLine(SHAPE_DRAW_2D, true, 1.0, -17.0, 0.0, ColorConstants.maroon,
				null, 3, _iconLine2_pointsDX_xjal(), _iconLine2_pointsDY_xjal(), _iconLine2_pointsDZ_xjal(), false, 10.0,
				2.0, LINE_STYLE_SOLID);
		iconPolyline4 = new ShapePolyLine(SHAPE_DRAW_2D, true, -10.0, 1.0, 0.0, ColorConstants.red,
				null, 3, _iconPolyline4_pointsDX_xjal(), _iconPolyline4_pointsDY_xjal(), _iconPolyline4_pointsDZ_xjal(),
				false, 10.0, 2.0, LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties() {
				updateIconPolyline4(this);
				super.updateDynamicProperties();
			}
		};
		iconPolyline5 = new ShapePolyLine(SHAPE_DRAW_2D, true, -4.0, 3.0, 0.0, ColorConstants.red,
				null, 3, _iconPolyline5_pointsDX_xjal(), _iconPolyline5_pointsDY_xjal(), _iconPolyline5_pointsDZ_xjal(),
				false, 10.0, 2.0, LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties() {
				updateIconPolyline5(this);
				super.updateDynamicProperties();
			}
		};
		iconPolyline6 = new ShapePolyLine(SHAPE_DRAW_2D, true, 4.5, 9.0, 0.0, ColorConstants.red,
				null, 3, _iconPolyline6_pointsDX_xjal(), _iconPolyline6_pointsDY_xjal(), _iconPolyline6_pointsDZ_xjal(),
				false, 10.0, 2.0, LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties() {
				updateIconPolyline6(this);
				super.updateDynamicProperties();
			}
		};
	}

	/**
	 * Groups the shapes made by createLevels, so it must run after resetState. group10 holds the
	 * hidden frame, iconInfo holds the counters with visibility and click handling, and
	 * iconMnemonic holds the icon drawing.
	 */
	@MireMexInternalCodegenAPI
	private void initStructure() {
		group10 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 450.0, -190.0, 0.0, 0.0,
				new Object[]{roundRectangle1, roundRectangle, text16});
		group10.setVisible(false);
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 180.0, -300.0, 0.0, 0.0,
				new Object[]{iconInfoOut, iconInfoIn, iconInfoSize, iconInfoOutHit}){
			@Override
			public void updateDynamicProperties() {
				updateCountersGroup(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick(double xjalProp1, double xjalProp2) {
				return TrainMoveTo.this.onShapeClick(_iconInfo, 0, xjalProp1, xjalProp2);
			}
		};
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 201.0, -296.0, 0.0, 0.0,
				new Object[]{line, line1, line2, line6, line4, line5, line7, line8, line9, line3, line10, iconLine1,
				iconLine2, iconPolyline4, iconPolyline5, iconPolyline6});
	}

	@MireMexInternalCodegenAPI
	private void initOwnerState(){
	}

	/**
	 * Creates level1 and appends it to the superclass levels for getLevels. It then builds the
	 * shapes that initStructure and onCreated place later.
	 */
	private void resetState(){
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
		levels5 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
		createLevels();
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
	public String getNameOf(Port<?, ?> p_xjal) {
			if(p_xjal == out) return "out";
			else if(p_xjal == in) return "in";
			else if(p_xjal == outHit) return "outHit";
			else return super.getNameOf(p_xjal);
	}

	/**
	 * Builds the embedded blocks and the shapes at once through getRootBlock. The no-argument
	 * constructor and the parameter constructor below do not do this.
	 */
	public TrainMoveTo(Engine engine_xjal, Agent owner_xjal, AgentList<? extends TrainMoveTo> population_xjal) {
		super(engine_xjal, owner_xjal, population_xjal);
		getRootBlock();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		onOwnerChangedHook();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		getRootBlock();
	}

	@MireMexInternalCodegenAPI
	private void getRootBlock() {
		// Instantiates the five embedded blocks. doCreate configures, creates and wires them
		// later.
		processBlock = instantiate_processBlock_xjal();
		hitBlock = instantiate_hitBlock_xjal();
		trainExit = instantiate_trainExit_xjal();
		exitRY = instantiate_exitRY_xjal();
		plainTransfer = instantiate_plainTransfer_xjal();

		resetState();
		onOwnerChangedHook();

	}

	@MireMexInternalCodegenAPI
	private void onOwnerChangedHook(){

	}


	public TrainMoveTo(){
	}

	/**
	 * Marks the parameters as set before storing the given values. The values are assigned
	 * directly, so no change hook fires.
	 */
	public TrainMoveTo(boolean forward,RailConstants.RouteType routeType,RailConstants.BlockedTrackHandling BlockedTrackHandling,RailConstants.TargetType targetType,boolean checkFreeSpaceOnTargetTrack,boolean limitDistance,RailConstants.DistanceIs distanceIs,RailConstants.AccelerationOptions startOptions,RailConstants.AccelerationOptions finishOptions){
		markParametersAreSet();
		this.forward=forward;
		this.routeType=routeType;
		this.BlockedTrackHandling=BlockedTrackHandling;
		this.targetType=targetType;
		this.checkFreeSpaceOnTargetTrack=checkFreeSpaceOnTargetTrack;
		this.limitDistance=limitDistance;
		this.distanceIs=distanceIs;
		this.startOptions=startOptions;
		this.finishOptions=finishOptions;

	}

	@MireMexInternalCodegenAPI
	private void preCreateHook(){
	}

	/**
	 * Order matters here. Shapes are grouped and placed on level1 before the level and the
	 * presentation are initialized, and each embedded block is configured and given its speed
	 * before createAsEmbedded.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate(){
		super.doCreate();

		preCreateHook();

		initPlainVariables();

		Map<String,Object> collectionsCache_xjal = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", ()->new LinkedHashMap<String,Object>());


		initStructure();

		onCreated();

		level1.initialize();

		presentation.initialize_xjal(false, false, new Object[]{level1});

		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

		preCreateHook();



		// The icon shows the click sensor, counters, background, active bar, info button and
		// mnemonic drawing, at offsets 180, -310.
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.rail.TrainMoveTo.icon", "modelElementDescriptors"), true, true, new Object[] {
			iconClickSensor, iconInfo, iconBackground, iconBarActive, iconInfoButton, iconInfoButtonLine, iconMnemonic
		});
		icon.setIconOffsets(180, -310);

		configureProcessBlock(processBlock, null);
		setProcessBlockSpeed(processBlock, null);
		processBlock.createAsEmbedded();

		configureHitBlock(hitBlock, (TableInput)null);
		setHitBlockSpeed(hitBlock, null);
		hitBlock.createAsEmbedded();

		configureTrainExit(trainExit, (TableInput)null);
		setTrainExitSpeed(trainExit, null);
		trainExit.createAsEmbedded();

		configureExitRY(exitRY, null);
		setExitRYSpeed(exitRY, null);
		exitRY.createAsEmbedded();

		configurePlainTransfer(plainTransfer, (TableInput)null);
		setPlainTransferSpeed(plainTransfer, null);
		plainTransfer.createAsEmbedded();

		// Ports are wired last. in feeds processBlock, processBlock and trainExit both feed
		// plainTransfer, exitRY feeds trainExit, plainTransfer's out becomes the out port, and
		// hitBlock's out becomes outHit.
		in.map(processBlock.in);
		processBlock.out.connect(plainTransfer.in);
		outHit.map(hitBlock.out);
		trainExit.out.connect(plainTransfer.in);
		exitRY.out.connect(trainExit.in);
		out.map(plainTransfer.out);
		setupInitialConditions_xjal(TrainMoveTo.class);


		initOwnerState();
	}

	/**
	 * Sets a speed of 1/60 m/s on a spatial-metrics extension that has a space type. This happens
	 * only when the extension this block currently holds for ExtAgentWithSpatialMetrics has none.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void setupExt_xjal(AgentExtension ext){
		if(ext instanceof ExtAgentWithSpatialMetrics)
			if((Object) ext instanceof ExtWithSpaceType && !((Object) tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
				((ExtAgentWithSpatialMetrics)ext).setSpeed(1/60.0, MPS);
			}
	}

	/**
	 * Starts the embedded blocks after the superclass, in the order they were created.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void doStart(){
		super.doStart();

		processBlock.startAsEmbedded();
		hitBlock.startAsEmbedded();
		trainExit.startAsEmbedded();
		exitRY.startAsEmbedded();
		plainTransfer.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal(){
		super.setupPlainVariables_xjal();
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
	}


	@Override
	public List<Object> getEmbeddedObjects(){
		// Adds the five embedded blocks to the superclass list, or to a new list when the
		// superclass returns null.
		List<Object> res = super.getEmbeddedObjects();
		if(res == null)
			res = new LinkedList<>();

		res.add(processBlock);
		res.add(hitBlock);
		res.add(trainExit);
		res.add(exitRY);
		res.add(plainTransfer);

		return res;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends TrainMoveTo> getPopulation() {
		return (AgentList<? extends TrainMoveTo>) super.getPopulation();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<? extends TrainMoveTo> agentsInRange(double range) {
		return (List<? extends TrainMoveTo>) super.agentsInRange(range);
	}


	/**
	 * Events of the four train event types are not logged to the database; any other originator is
	 * decided by the superclass.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(EventOriginator eventOriginator) {
				if(eventOriginator instanceof TrainChangesSpeed)
					return false;
				if(eventOriginator instanceof TrainAtTarget)
					return false;
				if(eventOriginator instanceof TrainDeceleration)
					return false;
				if(eventOriginator instanceof TrainPause)
					return false;
		return super.isLoggingToDB(eventOriginator);
	}

	/**
	 * Destroys the ports first, then the embedded blocks, and the superclass last.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		out.onDestroy();
		in.onDestroy();
		outHit.onDestroy();

		processBlock.onDestroy();
		hitBlock.onDestroy();
		trainExit.onDestroy();
		exitRY.onDestroy();
		plainTransfer.onDestroy();

		super.onDestroy();
	}

	/**
	 * Event that, when executed, calls the owning block's on_TrainPause_xjal for the stored train.
	 * The delay constructors pass absolute as false; the time constructor with absolute set treats
	 * time as a model time.
	 */
	public static class TrainPause<T extends Agent> extends DynamicEvent {

		public Agent train;

		public TrainPause(TrainMoveTo owner_xjal, double delay, Agent train) {
			this(owner_xjal, delay, false, train);
		}

		public TrainPause(TrainMoveTo owner_xjal, double delay, TimeUnits delayUnits, Agent train) {
			this(owner_xjal, delay, delayUnits, false, train);
		}

		public TrainPause(TrainMoveTo owner_xjal, double time, boolean absolute, Agent train) {
			super(owner_xjal, time, absolute);
			this.train = train;
		}

		public TrainPause(TrainMoveTo owner_xjal, double delay, TimeUnits delayUnits, boolean absolute, Agent train) {
			super(owner_xjal, delay, delayUnits, absolute);
			this.train = train;
		}

		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			super.execute();

			// getAgent returns the block the event was created for, so the cast holds for events
			// made through this block's create methods.
			TrainMoveTo<T> owner_xjal = (TrainMoveTo)getAgent();

			owner_xjal.on_TrainPause_xjal(train);
		}

	}

	/**
	 * Event that, when executed, calls the owning block's on_TrainDeceleration_xjal for the stored
	 * train. It has the same constructor forms as TrainPause.
	 */
	public static class TrainDeceleration<T extends Agent> extends DynamicEvent {

		public Agent train;

		public TrainDeceleration(TrainMoveTo owner_xjal, double delay, Agent train) {
			this(owner_xjal, delay, false, train);
		}

		public TrainDeceleration(TrainMoveTo owner_xjal, double delay, TimeUnits delayUnits, Agent train) {
			this(owner_xjal, delay, delayUnits, false, train);
		}

		public TrainDeceleration(TrainMoveTo owner_xjal, double time, boolean absolute, Agent train) {
			super(owner_xjal, time, absolute);
			this.train = train;
		}

		public TrainDeceleration(TrainMoveTo owner_xjal, double delay, TimeUnits delayUnits, boolean absolute, Agent train) {
			super(owner_xjal, delay, delayUnits, absolute);
			this.train = train;
		}

		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			super.execute();

			TrainMoveTo<T> owner_xjal = (TrainMoveTo)getAgent();

			owner_xjal.on_TrainDeceleration_xjal(train);
		}

	}

	/**
	 * Event that carries the step number and the dv, dtsec and vfinal values unchanged to
	 * on_TrainChangesSpeed_xjal.
	 */
	public static class TrainChangesSpeed<T extends Agent> extends DynamicEvent {

		public Agent train;

		public int step;

		public double dv;

		public double dtsec;

		public double vfinal;

		public TrainChangesSpeed(TrainMoveTo owner_xjal, double delay, Agent train, int step, double dv, double dtsec, double vfinal) {
			this(owner_xjal, delay, false, train, step, dv, dtsec, vfinal);
		}

		public TrainChangesSpeed(TrainMoveTo owner_xjal, double delay, TimeUnits delayUnits, Agent train, int step, double dv, double dtsec, double vfinal) {
			this(owner_xjal, delay, delayUnits, false, train, step, dv, dtsec, vfinal);
		}

		public TrainChangesSpeed(TrainMoveTo owner_xjal, double time, boolean absolute, Agent train, int step, double dv, double dtsec, double vfinal) {
			super(owner_xjal, time, absolute);
			this.train = train;
			this.step = step;
			this.dv = dv;
			this.dtsec = dtsec;
			this.vfinal = vfinal;
		}

		public TrainChangesSpeed(TrainMoveTo owner_xjal, double delay, TimeUnits delayUnits, boolean absolute, Agent train, int step, double dv, double dtsec, double vfinal) {
			super(owner_xjal, delay, delayUnits, absolute);
			this.train = train;
			this.step = step;
			this.dv = dv;
			this.dtsec = dtsec;
			this.vfinal = vfinal;
		}

		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			super.execute();

			TrainMoveTo<T> owner_xjal = (TrainMoveTo)getAgent();

			owner_xjal.on_TrainChangesSpeed_xjal(train, step, dv, dtsec, vfinal);
		}

	}

	/**
	 * Event that, when executed, calls the owning block's on_TrainAtTarget_xjal for the stored
	 * car.
	 */
	public static class TrainAtTarget<T extends Agent> extends DynamicEvent {

		public Agent car;

		public TrainAtTarget(TrainMoveTo owner_xjal, double delay, Agent car) {
			this(owner_xjal, delay, false, car);
		}

		public TrainAtTarget(TrainMoveTo owner_xjal, double delay, TimeUnits delayUnits, Agent car) {
			this(owner_xjal, delay, delayUnits, false, car);
		}

		public TrainAtTarget(TrainMoveTo owner_xjal, double time, boolean absolute, Agent car) {
			super(owner_xjal, time, absolute);
			this.car = car;
		}

		public TrainAtTarget(TrainMoveTo owner_xjal, double delay, TimeUnits delayUnits, boolean absolute, Agent car) {
			super(owner_xjal, delay, delayUnits, absolute);
			this.car = car;
		}

		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			super.execute();

			TrainMoveTo<T> owner_xjal = (TrainMoveTo)getAgent();

			owner_xjal.on_TrainAtTarget_xjal(car);
		}

	}

	/**
	 * Finishes the superclass first, then the five embedded blocks in their creation order.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();

		processBlock.doFinish();
		hitBlock.doFinish();
		trainExit.doFinish();
		exitRY.doFinish();
		plainTransfer.doFinish();
	}


}
