package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.RateUnits;
import com.miremex.engine.Schedule;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Source;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class PedSource<T extends Agent> extends PedBlock_xjal {
	/**
	 * Defines target location.
	 */
	public PedConstants.LocationType locationType;
	/**
	 * Defines the way how the agents will appear in the flowchart.
	 */
	public PedConstants.ArrivalType arrivalType;
	/**
	 * Defines the agents arrival rate (per hour).
	 * @miremex
	 * @category Parameters
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PER_HOUR)
	public double rate;
	/**
	 * Defines schedule for changing arrival rate over time.
	 * @miremex
	 * @category Parameters
	 */
	public Schedule<? extends Number> rateSchedule;
	/**
	 * Defines whether expression for changing arrival rate should be applied. See {@link #rateExpression(double)}
	 *
	 * @miremex
	 * @category Parameters
	 */
	public boolean modifyRate;
	/**
	 * Defines schedule for changing the number of new agents to be created per one arrival.
	 * @miremex
	 * @category Parameters
	 */
	public Schedule<Integer> arrivalSchedule;
	/**
	 * Defines whether only limited number of agents should appear at Source block.
	 * @miremex
	 * @category Parameters
	 */
	public boolean limitArrivals;
	/**
	 * Defines the maximum number of agents that will be created at the source.
	 * @miremex
	 * @category Parameters
	 */
	public long maxArrivals;
	/**
	 * Defines whether group formation feature should be enabled.
	 * @miremex
	 * @category Parameters
	 */
	public boolean createGroups;
	/**
	 * Defines the formation of a group. The group formation can be defined by mode:
	 * <li>{@link PedSource#GROUP_FORMATION_SWARM}
	 * <li>{@link PedSource#GROUP_FORMATION_CHAIN}
	 * <li>{@link PedSource#GROUP_FORMATION_FRONT}
	 * @miremex
	 * @category Parameters
	 */
	public PedConstants.GroupFormation groupFormation;
	/**
	 * Defines agent behavior when it arrives at Service block together with other group
	 * members.
	 * <p>
	 * The following options are available:
	 * <li>{@link PedSource#SGB_INDIVIDUAL_SERVING}
	 * <li>{@link PedSource#SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE}
	 * <li>{@link PedSource#SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA}
	 * @miremex
	 * @category Parameters
	 */
	public PedConstants.ServiceGroupBehaviorType serviceGroupBehavior;
	/**
	 * Defines how the group will behave at Cancel block - will any group member, or only whole group be
	 * canceled.
	 * @miremex
	 * @category Parameters
	 */
	public boolean solidCancelling;
	/**
	 * Defines whether newly created agents should be added to the population returned by
	 * {@link #population(Agent)}.
	 * @miremex
	 * @category Parameters
	 */
	public boolean addToCustomPopulation;
	@MireMexInternalCodegenAPI
	private static String[] parameterNameCache;
	public static final PedConstants.LocationType LOCATION_POINT = PedConstants.LocationType.POINT;
	public static final PedConstants.LocationType LOCATION_LINE = PedConstants.LocationType.LINE;
	/**
	 * Arrivals are defined by the <i>Agent arrival rate</i> parameter.
	 */
	public static final PedConstants.ArrivalType RATE = PedConstants.ArrivalType.RATE;
	/**
	 * Arrivals are defined by the <i>Interarrival time</i> parameter.
	 */
	public static final PedConstants.ArrivalType INTERARRIVAL_TIME = PedConstants.ArrivalType.INTERARRIVAL_TIME;
	/**
	 * Arrivals are defined by the arrival rate schedule.
	 */
	public static final PedConstants.ArrivalType RATE_SCHEDULE = PedConstants.ArrivalType.RATE_SCHEDULE;
	/**
	 * Arrivals are defined by the schedule of the number of agents per arrival.
	 */
	public static final PedConstants.ArrivalType ARRIVAL_SCHEDULE = PedConstants.ArrivalType.ARRIVAL_SCHEDULE;
	/**
	 * New agents are created only via inject function call.
	 */
	public static final PedConstants.ArrivalType MANUAL = PedConstants.ArrivalType.MANUAL;
	public static final PedConstants.GroupFormation GROUP_FORMATION_SWARM = PedConstants.GroupFormation.SWARM;
	public static final PedConstants.GroupFormation GROUP_FORMATION_CHAIN = PedConstants.GroupFormation.CHAIN;
	public static final PedConstants.GroupFormation GROUP_FORMATION_FRONT = PedConstants.GroupFormation.FRONT;
	/**
	 * @category Locations
	 */
	public static final PedConstants.LocationType LOCATION_NODE = PedConstants.LocationType.NODE;
	/**
	 * @category Locations
	 * @deprecated use {@link #LOCATION_NODE}
	 */
	@Deprecated
	public static final PedConstants.LocationType LOCATION_AREA = PedConstants.LocationType.NODE;
	public static final PedConstants.ServiceGroupBehaviorType SGB_INDIVIDUAL_SERVING = PedConstants.ServiceGroupBehaviorType.INDIVIDUAL_SERVING;
	public static final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE;
	public static final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;
	/**
	 * Entries are added in onBeginGroupingHelper and removed in onEndGroupingHelper, so the map
	 * holds only groups that are still forming.
	 */
	private HashMap<PedGroup, GroupConfig> groupConfigs = new HashMap<>();
	/**
	 * Entries exist only during the handover in on_AddGroupMemberEvent_xjal. The field is
	 * transient, so default serialization skips it.
	 */
	@MireMexCustomSerialization
	private transient HashMap<T, PedGroup> agentGroups = new HashMap<>();
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors25 = createElementDescriptors(PedSource.class);
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	public PedEnter<T> pedEnter;
	public Source<T> source;
	public Source<T> groupSource;
	public Enter<T> groupMemberEnter;
	public PedGroupAssemble_xjal<T> groupAssemble_xjal;
	public FlowchartMappedPort out = new FlowchartMappedPort(this);
	@MireMexInternalCodegenAPI
	protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
	@MireMexInternalCodegenAPI
	protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _text16_Font = new Font("SansSerif", Font.BOLD, 14);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoSize_Font = _iconInfoOut_Font;
	protected static final Color _roundRectangle_Fill_Color = new Color(0x6D9ACD32, true);
	protected static final Color _iconBackground_Fill_Color = new Color(0xFF2EBB2E, true);
	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel = 2;
	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel = 3;
	@MireMexInternalCodegenAPI
	protected static final int _VariablesLabel = 4;
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle1 = 5;
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle = 6;
	@MireMexInternalCodegenAPI
	protected static final int _text16 = 7;
	@MireMexInternalCodegenAPI
	protected static final int _group10 = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 9;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 10;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoSize = 11;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 12;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 13;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 14;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 15;
	@MireMexInternalCodegenAPI
	protected static final int _oval = 16;
	@MireMexInternalCodegenAPI
	protected static final int _polyline = 17;
	@MireMexInternalCodegenAPI
	protected static final int _polyline1 = 18;
	@MireMexInternalCodegenAPI
	protected static final int _polyline2 = 19;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 20;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 21;
	protected ShapeText ParametersLabel;
	protected ShapeText FunctionsLabel;
	protected ShapeText VariablesLabel;
	protected ShapeRoundedRectangle roundRectangle1;
	protected ShapeRoundedRectangle roundRectangle;
	protected ShapeText text16;
	protected ShapeGroup group10;
	protected ShapeArc iconClickSensor;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoSize;
	protected ShapeGroup iconInfo;
	protected ShapeOval iconBackground;
	protected ShapePolyLine iconInfoButton;
	protected ShapePolyLine iconInfoButtonLine;
	protected ShapeOval oval;
	protected ShapePolyLine polyline;
	protected ShapePolyLine polyline1;
	protected ShapePolyLine polyline2;
	protected ShapeGroup iconMnemonic;
	protected Level level1;
	private Level[] levels26;

	@MireMexInternalCodegenAPI
	public PedConstants.LocationType _locationType_DefaultValue_xjal() {
		return LOCATION_LINE;
	}

	/**
	 * Setting an equal value does nothing. Otherwise the field is assigned first, then the handler
	 * pushes the new value to the embedded blocks, and only then does onChange() run.
	 */
	public void set_locationType(final PedConstants.LocationType locationType) {
		if (locationType == this.locationType) {
			return;
		}
		final PedConstants.LocationType oldLocationType = this.locationType;
		this.locationType = locationType;
		onChange_locationType_xjal(oldLocationType);
		onChange();
	}

	/**
	 * The current value is passed in the old-value slot. The handler does not read that argument,
	 * so this simply re-pushes locationType to pedEnter.
	 */
	protected void onChange_locationType() {
		onChange_locationType_xjal(locationType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_locationType_xjal(final PedConstants.LocationType oldValue) {
		pedEnter.set_locationType(locationType);
		pedEnter.set_locationType(locationType);
	}

	/**
	 * Defines the line on which the agents will appear (applicable if <i>Agents start as</i> is set to
	 * <i>LOCATION_LINE</i>).
	 * @miremex
	 * @category Location
	 * @param agent
	 * @return Line on which agents will appear.
	 */
	public TargetLine locationLine(T agent) {
		return null;
	}

	/**
	 * Defines the level of the location of the agent.
	 * @miremex
	 * @category Location
	 * @param agent
	 * @return Level at which agent will be placed.
	 */
	public Level level(T agent) {
		return null;
	}

	/**
	 * Agent initial X position, used when agent starts to walk in a point on the given level {@link PedSource#level(Agent)}
	 * @miremex
	 * @category Location
	 * @param agent new agent of type {@link #newPed()}
	 * @return initial position in the world along the X axis
	 */
	public double locationX(T agent) {
		return 0.0;
	}

	/**
	 * Agent initial Y position, used when agent starts to walk in a point on the given level {@link PedSource#level(Agent)}
	 * @miremex
	 * @category Location
	 * @param agent new agent of type {@link #newPed()}
	 * @return initial position in the world along the Y axis
	 */
	public double locationY(T agent) {
		return 0.0;
	}

	/**
	 * Defines the node at which agents will appear.
	 * @miremex
	 * @category Location
	 * @param agent
	 * @return Node at which agents will appear or {@code null}
	 */
	public AreaNode<?> locationNode(T agent) {
		return null;
	}

	/**
	 * @miremex
	 * @deprecated use {@link PedSource#locationNode(Agent)}
	 */
	@Deprecated
	public final AreaNode<?> locationArea(T agent) {
		// This delegates to locationNode, so overriding locationNode also changes this result.
		return locationNode(agent);
	}

	@MireMexInternalCodegenAPI
	public PedConstants.ArrivalType _arrivalType_DefaultValue_xjal() {
		return RATE;
	}

	public void set_arrivalType(final PedConstants.ArrivalType arrivalType) {
		if (arrivalType == this.arrivalType) {
			return;
		}
		final PedConstants.ArrivalType oldArrivalType = this.arrivalType;
		this.arrivalType = arrivalType;
		onChange_arrivalType_xjal(oldArrivalType);
		onChange();
	}

	protected void onChange_arrivalType() {
		onChange_arrivalType_xjal(arrivalType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_arrivalType_xjal(final PedConstants.ArrivalType oldValue) {
		// Only one of the two sources generates arrivals on its own. With groups on, source is
		// switched to MANUAL and groupSource uses the chosen arrival type; with groups off it is
		// the other way round. applySourceParameters and applyGroupSourceParameters apply the same
		// rule at creation.
		source.set_arrivalType(createGroups ? Source.ArrivalType.MANUAL : arrivalType.toSourceArrivalType());
		groupSource.set_arrivalType(createGroups ? arrivalType.toSourceArrivalType() : Source.ArrivalType.MANUAL);
		source.set_arrivalType(createGroups ? Source.ArrivalType.MANUAL : arrivalType.toSourceArrivalType());
		groupSource.set_arrivalType(createGroups ? arrivalType.toSourceArrivalType() : Source.ArrivalType.MANUAL);
	}

	@MireMexInternalCodegenAPI
	public double _rate_DefaultValue_xjal() {
		return 1000.0;
	}

	public double rate(RateUnits units) {
		return PER_HOUR.convertTo(rate, units);
	}

	public void set_rate(final double value, RateUnits units) {
		set_rate(units.convertTo(value, PER_HOUR));
	}

	/**
	 * Equality uses ==, and NaN never equals itself, so setting NaN always propagates.
	 */
	public void set_rate(final double rate) {
		if (rate == this.rate) {
			return;
		}
		final double oldRate = this.rate;
		this.rate = rate;
		onChange_rate_xjal(oldRate);
		onChange();
	}

	protected void onChange_rate() {
		onChange_rate_xjal(rate);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_rate_xjal(final double oldValue) {
		// rate is stored per hour, but the embedded sources declare per-second units for code, so
		// the value is converted before it is passed on. The default of 1000 per hour becomes
		// about 0.278 per second.
		source.set_rate(this.rate(RateUnits.PER_SECOND), RateUnits.PER_SECOND);
		source.set_rate(this.rate(RateUnits.PER_SECOND));
		groupSource.set_rate(this.rate(RateUnits.PER_SECOND));
	}

	@MireMexInternalCodegenAPI
	public RateUnits getUnitsForCodeOf_rate() {
		return PER_HOUR;
	}

	@MireMexInternalCodegenAPI
	public RateUnits getUnitsOf_rate() {
		return PER_HOUR;
	}

	/**
	 * Interarrival time of agents, used when <i>Agent arrivals</i> are defined by interarrival time.
	 * @miremex
	 * @category Parameters
	 * @return
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double interarrivalTime() {
		return exponential(3.6);
	}

	public final double interarrivalTime(TimeUnits units) {
		return SECOND.convertTo(interarrivalTime(), units);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_interarrivalTime() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_interarrivalTime() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public Schedule<? extends Number> _rateSchedule_DefaultValue_xjal() {
		return null;
	}

	public void set_rateSchedule(final Schedule<? extends Number> rateSchedule) {
		if (rateSchedule == this.rateSchedule) {
			return;
		}
		final Schedule<? extends Number> oldRateSchedule = this.rateSchedule;
		this.rateSchedule = rateSchedule;
		onChange_rateSchedule_xjal(oldRateSchedule);
		onChange();
	}

	protected void onChange_rateSchedule() {
		onChange_rateSchedule_xjal(rateSchedule);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_rateSchedule_xjal(final Schedule<? extends Number> oldValue) {
		source.set_rateSchedule(rateSchedule);
		source.set_rateSchedule(rateSchedule);
		groupSource.set_rateSchedule(rateSchedule);
	}

	@MireMexInternalCodegenAPI
	public boolean _modifyRate_DefaultValue_xjal() {
		return false;
	}

	public void set_modifyRate(final boolean modifyRate) {
		if (modifyRate == this.modifyRate) {
			return;
		}
		final boolean oldModifyRate = this.modifyRate;
		this.modifyRate = modifyRate;
		onChange_modifyRate_xjal(oldModifyRate);
		onChange();
	}

	protected void onChange_modifyRate() {
		onChange_modifyRate_xjal(modifyRate);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_modifyRate_xjal(final boolean oldValue) {
		source.set_modifyRate(modifyRate);
		source.set_modifyRate(modifyRate);
		groupSource.set_modifyRate(modifyRate);
	}

	/**
	 * Expression for modifying arrival rate
	 * @miremex
	 * @category Parameters
	 * @param rate current rate value
	 * @return
	 */
	public double rateExpression(double rate) {
		return rate;
	}

	@MireMexInternalCodegenAPI
	public Schedule<Integer> _arrivalSchedule_DefaultValue_xjal() {
		return null;
	}

	public void set_arrivalSchedule(final Schedule<Integer> arrivalSchedule) {
		if (arrivalSchedule == this.arrivalSchedule) {
			return;
		}
		final Schedule<Integer> oldArrivalSchedule = this.arrivalSchedule;
		this.arrivalSchedule = arrivalSchedule;
		onChange_arrivalSchedule_xjal(oldArrivalSchedule);
		onChange();
	}

	protected void onChange_arrivalSchedule() {
		onChange_arrivalSchedule_xjal(arrivalSchedule);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_arrivalSchedule_xjal(final Schedule<Integer> oldValue) {
		source.set_arrivalSchedule(arrivalSchedule);
		source.set_arrivalSchedule(arrivalSchedule);
		groupSource.set_arrivalSchedule(arrivalSchedule);
	}

	@MireMexInternalCodegenAPI
	public boolean _limitArrivals_DefaultValue_xjal() {
		return false;
	}

	public void set_limitArrivals(final boolean limitArrivals) {
		if (limitArrivals == this.limitArrivals) {
			return;
		}
		final boolean oldLimitArrivals = this.limitArrivals;
		this.limitArrivals = limitArrivals;
		onChange_limitArrivals_xjal(oldLimitArrivals);
		onChange();
	}

	protected void onChange_limitArrivals() {
		onChange_limitArrivals_xjal(limitArrivals);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_limitArrivals_xjal(final boolean oldValue) {
		source.set_limitArrivals(limitArrivals);
		source.set_limitArrivals(limitArrivals);
		groupSource.set_limitArrivals(limitArrivals);
	}

	@MireMexInternalCodegenAPI
	public long _maxArrivals_DefaultValue_xjal() {
		return 1000;
	}

	public void set_maxArrivals(final long maxArrivals) {
		if (maxArrivals == this.maxArrivals) {
			return;
		}
		final long oldMaxArrivals = this.maxArrivals;
		this.maxArrivals = maxArrivals;
		onChange_maxArrivals_xjal(oldMaxArrivals);
		onChange();
	}

	protected void onChange_maxArrivals() {
		onChange_maxArrivals_xjal(maxArrivals);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_maxArrivals_xjal(final long oldValue) {
		source.set_maxArrivals(maxArrivals);
		source.set_maxArrivals(maxArrivals);
		groupSource.set_maxArrivals(maxArrivals);
	}

	/**
	 * @miremex
	 * @category Source
	 * @return new agent, will appear at the Source block
	 */
	public Agent newPed() {
		// The result is cast to T when members are created, so an override must return an instance
		// of T.
		return new Agent();
	}

	/**
	 * Agent comfortable speed, initialized for each new agent.
	 * @miremex
	 * @category Source
	 * @param agent new agent of type {@link #newPed()}
	 * @return comfortable speed
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double comfortableSpeed(T agent) {
		return uniform(0.5, 1);
	}

	public final double comfortableSpeed(T agent, SpeedUnits units) {
		return MPS.convertTo(comfortableSpeed(agent), units);
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_comfortableSpeed() {
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_comfortableSpeed() {
		return MPS;
	}

	/**
	 * Agent initial speed, used to initialize each new created agent
	 * @miremex
	 * @category Source
	 * @param agent new agent of type {@link #newPed()}
	 * @return initial speed
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double initialSpeed(T agent) {
		return uniform(0.3, 0.7);
	}

	public final double initialSpeed(T agent, SpeedUnits units) {
		return MPS.convertTo(initialSpeed(agent), units);
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_initialSpeed() {
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_initialSpeed() {
		return MPS;
	}

	/**
	 * Agent diameter
	 * @miremex
	 * @category Source
	 * @param agent new agent of type {@link #newPed()}
	 * @return diameter
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double diameter(T agent) {
		return uniform(0.4, 0.5);
	}

	public final double diameter(T agent, LengthUnits units) {
		return METER.convertTo(diameter(agent), units);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_diameter() {
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_diameter() {
		return METER;
	}

	@MireMexInternalCodegenAPI
	public boolean _createGroups_DefaultValue_xjal() {
		return false;
	}

	public void set_createGroups(final boolean createGroups) {
		if (createGroups == this.createGroups) {
			return;
		}
		final boolean oldCreateGroups = this.createGroups;
		this.createGroups = createGroups;
		onChange_createGroups_xjal(oldCreateGroups);
		onChange();
	}

	protected void onChange_createGroups() {
		onChange_createGroups_xjal(createGroups);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_createGroups_xjal(final boolean oldValue) {
		// Toggling groups swaps which embedded source is driven by arrivalType, with the same rule
		// as onChange_arrivalType_xjal.
		source.set_arrivalType(createGroups ? Source.ArrivalType.MANUAL : arrivalType.toSourceArrivalType());
		groupSource.set_arrivalType(createGroups ? arrivalType.toSourceArrivalType() : Source.ArrivalType.MANUAL);
		source.set_arrivalType(createGroups ? Source.ArrivalType.MANUAL : arrivalType.toSourceArrivalType());
		groupSource.set_arrivalType(createGroups ? arrivalType.toSourceArrivalType() : Source.ArrivalType.MANUAL);
	}

	/**
	 * Group size, for each new arrival a group's size will be defined according to this expression.
	 * @miremex
	 * @category Group
	 * @param agent new agent of type {@link #newPed()}
	 * @return size of the group
	 */
	public int groupSize(T agent) {
		// This draws a group size of 2 or 3.
		return uniform_discr(2, 3);
	}

	/**
	 * Time between arrivals of members of the same group.
	 * @miremex
	 * @category Group
	 * @return interarrival time after which a new group member will be generated
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double groupMemberInterarrivalTime() {
		// The delay between members of one group is measured in seconds.
		return exponential(3.0);
	}

	public final double groupMemberInterarrivalTime(TimeUnits units) {
		return SECOND.convertTo(groupMemberInterarrivalTime(), units);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_groupMemberInterarrivalTime() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_groupMemberInterarrivalTime() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public PedConstants.GroupFormation _groupFormation_DefaultValue_xjal() {
		return GROUP_FORMATION_SWARM;
	}

	public void set_groupFormation(final PedConstants.GroupFormation groupFormation) {
		if (groupFormation == this.groupFormation) {
			return;
		}
		final PedConstants.GroupFormation oldGroupFormation = this.groupFormation;
		this.groupFormation = groupFormation;
		onChange_groupFormation_xjal(oldGroupFormation);
		onChange();
	}

	protected void onChange_groupFormation() {
		onChange_groupFormation_xjal(groupFormation);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_groupFormation_xjal(final PedConstants.GroupFormation oldValue) {
		groupAssemble_xjal.set_groupFormation(groupFormation);
		groupAssemble_xjal.set_groupFormation(groupFormation);
	}

	@MireMexInternalCodegenAPI
	public PedConstants.ServiceGroupBehaviorType _serviceGroupBehavior_DefaultValue_xjal() {
		return SGB_INDIVIDUAL_SERVING;
	}

	public void set_serviceGroupBehavior(final PedConstants.ServiceGroupBehaviorType serviceGroupBehavior) {
		if (serviceGroupBehavior == this.serviceGroupBehavior) {
			return;
		}
		final PedConstants.ServiceGroupBehaviorType oldServiceGroupBehavior = this.serviceGroupBehavior;
		this.serviceGroupBehavior = serviceGroupBehavior;
		onChange_serviceGroupBehavior_xjal(oldServiceGroupBehavior);
		onChange();
	}

	protected void onChange_serviceGroupBehavior() {
		onChange_serviceGroupBehavior_xjal(serviceGroupBehavior);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_serviceGroupBehavior_xjal(final PedConstants.ServiceGroupBehaviorType oldValue) {
		groupAssemble_xjal.set_serviceGroupBehavior(serviceGroupBehavior);
		groupAssemble_xjal.set_serviceGroupBehavior(serviceGroupBehavior);
	}

	@MireMexInternalCodegenAPI
	public boolean _solidCancelling_DefaultValue_xjal() {
		return true;
	}

	public void set_solidCancelling(final boolean solidCancelling) {
		if (solidCancelling == this.solidCancelling) {
			return;
		}
		final boolean oldSolidCancelling = this.solidCancelling;
		this.solidCancelling = solidCancelling;
		onChange_solidCancelling_xjal(oldSolidCancelling);
		onChange();
	}

	protected void onChange_solidCancelling() {
		onChange_solidCancelling_xjal(solidCancelling);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_solidCancelling_xjal(final boolean oldValue) {
		groupAssemble_xjal.set_solidCancelling(solidCancelling);
		groupAssemble_xjal.set_solidCancelling(solidCancelling);
	}

	@MireMexInternalCodegenAPI
	public boolean _addToCustomPopulation_DefaultValue_xjal() {
		return false;
	}

	public void set_addToCustomPopulation(final boolean addToCustomPopulation) {
		if (addToCustomPopulation == this.addToCustomPopulation) {
			return;
		}
		final boolean oldAddToCustomPopulation = this.addToCustomPopulation;
		this.addToCustomPopulation = addToCustomPopulation;
		onChange_addToCustomPopulation_xjal(oldAddToCustomPopulation);
		onChange();
	}

	protected void onChange_addToCustomPopulation() {
		onChange_addToCustomPopulation_xjal(addToCustomPopulation);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_addToCustomPopulation_xjal(final boolean oldValue) {
		source.set_addToCustomPopulation(addToCustomPopulation);
		groupSource.set_addToCustomPopulation(addToCustomPopulation);
	}

	/**
	 * Defines a collection to which agent will be added when it enter Source block. Parameter {@link #addToCustomPopulation}
	 * must be enabled for this function to have effect on agent.
	 * @miremex
	 * @category Source
	 * @param agent just created agent
	 * @return collection of agents
	 */
	public AgentList population(T agent) {
		return null;
	}

	/**
	 * Called when an agent exits the block.
	 * @miremex
	 * @param agent
	 */
	public void onExit(T agent) {
	}

	/**
	 * Called when a new group starts to form.
	 *
	 * @miremex
	 * @category Group | Events
	 * @param group
	 *            the group that formed
	 * @param group_ped
	 *            the first agent in the group
	 */
	public void onBeginGrouping(PedGroup group, T group_ped) {
	}

	/**
	 * Called when a group has finished forming.
	 *
	 * @miremex
	 * @category Group | Events
	 * @param group
	 *            the group that formed
	 * @param group_ped
	 *            the first agent in the group
	 */
	public void onEndGrouping(PedGroup group, T group_ped) {
	}

	/**
	 * Sets all parameters to their default values.
	 * 
	 * @ignore
	 * @miremex
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		locationType = _locationType_DefaultValue_xjal();
		arrivalType = _arrivalType_DefaultValue_xjal();
		rate = _rate_DefaultValue_xjal();
		rateSchedule = _rateSchedule_DefaultValue_xjal();
		modifyRate = _modifyRate_DefaultValue_xjal();
		arrivalSchedule = _arrivalSchedule_DefaultValue_xjal();
		limitArrivals = _limitArrivals_DefaultValue_xjal();
		maxArrivals = _maxArrivals_DefaultValue_xjal();
		createGroups = _createGroups_DefaultValue_xjal();
		groupFormation = _groupFormation_DefaultValue_xjal();
		serviceGroupBehavior = _serviceGroupBehavior_DefaultValue_xjal();
		solidCancelling = _solidCancelling_DefaultValue_xjal();
		addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
	}

	/**
	 * Sets parameter with the specified name to the specified value.
	 * 
	 * @ignore
	 * @miremex
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean viaSetter) {
		switch (name) {
		case "locationType": {
			// With viaSetter false the field is assigned directly and nothing reaches the embedded
			// blocks. They keep their previous values until the matching setter or onChange method
			// runs.
			if (viaSetter) {
				set_locationType((PedConstants.LocationType) value);
			} else {
				locationType = (PedConstants.LocationType) value;
			}
			return true;
		}
		case "arrivalType": {
			if (viaSetter) {
				set_arrivalType((PedConstants.ArrivalType) value);
			} else {
				arrivalType = (PedConstants.ArrivalType) value;
			}
			return true;
		}
		case "rate": {
			if (viaSetter) {
				// Any Number is accepted and converted to double; a null value throws
				// NullPointerException.
				set_rate(((Number) value).doubleValue());
			} else {
				rate = ((Number) value).doubleValue();
			}
			return true;
		}
		case "rateSchedule": {
			if (viaSetter) {
				set_rateSchedule((Schedule<? extends Number>) value);
			} else {
				rateSchedule = (Schedule<? extends Number>) value;
			}
			return true;
		}
		case "modifyRate": {
			if (viaSetter) {
				// The cast unboxes a Boolean, so null throws NullPointerException and a
				// non-Boolean throws ClassCastException.
				set_modifyRate((boolean) value);
			} else {
				modifyRate = (boolean) value;
			}
			return true;
		}
		case "arrivalSchedule": {
			if (viaSetter) {
				set_arrivalSchedule((Schedule<Integer>) value);
			} else {
				arrivalSchedule = (Schedule<Integer>) value;
			}
			return true;
		}
		case "limitArrivals": {
			if (viaSetter) {
				set_limitArrivals((boolean) value);
			} else {
				limitArrivals = (boolean) value;
			}
			return true;
		}
		case "maxArrivals": {
			if (viaSetter) {
				// Any Number is accepted and converted to long, so a fractional value is
				// truncated.
				set_maxArrivals(((Number) value).longValue());
			} else {
				maxArrivals = ((Number) value).longValue();
			}
			return true;
		}
		case "createGroups": {
			if (viaSetter) {
				set_createGroups((boolean) value);
			} else {
				createGroups = (boolean) value;
			}
			return true;
		}
		case "groupFormation": {
			if (viaSetter) {
				set_groupFormation((PedConstants.GroupFormation) value);
			} else {
				groupFormation = (PedConstants.GroupFormation) value;
			}
			return true;
		}
		case "serviceGroupBehavior": {
			if (viaSetter) {
				set_serviceGroupBehavior((PedConstants.ServiceGroupBehaviorType) value);
			} else {
				serviceGroupBehavior = (PedConstants.ServiceGroupBehaviorType) value;
			}
			return true;
		}
		case "solidCancelling": {
			if (viaSetter) {
				set_solidCancelling((boolean) value);
			} else {
				solidCancelling = (boolean) value;
			}
			return true;
		}
		case "addToCustomPopulation": {
			if (viaSetter) {
				set_addToCustomPopulation((boolean) value);
			} else {
				addToCustomPopulation = (boolean) value;
			}
			return true;
		}
		}
		// Names not handled here are passed to the parent, which decides the result.
		return super.setParameter(name, value, viaSetter);
	}

	/**
	 * Returns parameter with the specified name.
	 * 
	 * @ignore
	 * @miremex
	 */
	@Override
	public <T> T getParameter(final String name) {
		switch (name) {
		case "locationType":
			return (T) locationType;
		case "arrivalType":
			return (T) arrivalType;
		case "rate":
			// Primitive fields are returned boxed, so callers receive Double, Boolean or Long.
			return (T) Double.valueOf(rate);
		case "rateSchedule":
			return (T) rateSchedule;
		case "modifyRate":
			return (T) Boolean.valueOf(modifyRate);
		case "arrivalSchedule":
			return (T) arrivalSchedule;
		case "limitArrivals":
			return (T) Boolean.valueOf(limitArrivals);
		case "maxArrivals":
			return (T) Long.valueOf(maxArrivals);
		case "createGroups":
			return (T) Boolean.valueOf(createGroups);
		case "groupFormation":
			return (T) groupFormation;
		case "serviceGroupBehavior":
			return (T) serviceGroupBehavior;
		case "solidCancelling":
			return (T) Boolean.valueOf(solidCancelling);
		case "addToCustomPopulation":
			return (T) Boolean.valueOf(addToCustomPopulation);
		}
		return super.getParameter(name);
	}

	/**
	 * Returns an array of parameter names owned by the object.
	 * 
	 * @ignore
	 * @miremex
	 */
	@Override
	public String[] getParameterNames() {
		// The list is built on the first call and then shared by all instances through the static
		// field. The parent's names come first, followed by this block's thirteen.
		String[] names = PedSource.parameterNameCache;
		if (names != null) {
			return names;
		}
		List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
		list.add("locationType");
		list.add("arrivalType");
		list.add("rate");
		list.add("rateSchedule");
		list.add("modifyRate");
		list.add("arrivalSchedule");
		list.add("limitArrivals");
		list.add("maxArrivals");
		list.add("createGroups");
		list.add("groupFormation");
		list.add("serviceGroupBehavior");
		list.add("solidCancelling");
		list.add("addToCustomPopulation");
		names = list.toArray(new String[list.size()]);
		PedSource.parameterNameCache = names;
		return names;
	}

	/**
	 * Returns a map that associates names of the model elements with their descriptors.
	 * @ignore
	 * @miremex
	 */
	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors25;
	}

	/**
	 * AddGroupMemberEvent is a dynamic event used to generate groups of agents with interarrival timeout between
	 * agent arrivals.
	 * 
	 * @ignore
	 */
	public AddGroupMemberEvent create_AddGroupMemberEvent(double delay, GroupConfig groupConfig) {
		return new AddGroupMemberEvent<T>(this, delay, groupConfig);
	}

	/**
	 * AddGroupMemberEvent is a dynamic event used to generate groups of agents with interarrival timeout between
	 * agent arrivals.
	 * 
	 * @ignore
	 */
	public AddGroupMemberEvent create_AddGroupMemberEvent(double delay, TimeUnits timeUnits, GroupConfig groupConfig) {
		// The delay is interpreted in timeUnits, which on_AddGroupMemberEvent_xjal and
		// onBeginGroupingHelper pass as SECOND.
		return new AddGroupMemberEvent<T>(this, delay, timeUnits, groupConfig);
	}

	/**
	 * AddGroupMemberEvent is a dynamic event used to generate groups of agents with interarrival timeout between
	 * agent arrivals.
	 * 
	 * @ignore
	 */
	@MireMexInternalAPI
	public AddGroupMemberEvent create_AddGroupMemberEvent_absoluteTime_xjal(double atTime, GroupConfig groupConfig) {
		// atTime is an absolute model time here rather than a delay.
		return new AddGroupMemberEvent<T>(this, atTime, true, groupConfig);
	}

	/**
	 * Event handler for event: AddGroupMemberEvent
	 * 
	 * @ignore
	 */
	@MireMexInternalCodegenAPI
	public void on_AddGroupMemberEvent_xjal(GroupConfig groupConfig) {
		// Each firing creates one more member of a group that groupAssemble_xjal is already
		// forming. The first member came through groupSource, so this handler only produces the
		// second and later members.
		T newPed = (T) newPed();
		// population(newPed) is only consulted when addToCustomPopulation is true; otherwise null
		// is passed as the population.
		Source.initializeNewEntity(newPed, addToCustomPopulation ? population(newPed) : null, this);
		// The agent is entered in agentGroups before addPed because isSameGroup reads this map to
		// decide which forming group the agent may join. The entry is removed right after take, so
		// the map only holds an agent while it is being handed over.
		agentGroups.put(newPed, groupConfig.group);
		double newPed_initial_speed = comfortableSpeed(newPed, MPS);
		// The comfortable speed is checked in meters per second and must lie between 0 and 10
		// inclusive. A value outside that range is reported through error before GroupRegistry
		// receives it.
		if (newPed_initial_speed < 0 || newPed_initial_speed > 10) {
			error(Messages.ValidationMessage.PARAMETER_SHOULD_BE_IN_RANGE.formatMessage("comfortableSpeed", "0 mps", "10 mps"));
		}
		GroupRegistry.setComfortableSpeed(newPed, newPed_initial_speed);
		// count is raised before addPed so that isGroupFull, which tests count >= size, already
		// counts this member. For example, with size 3 the agent from groupSource sets count 1,
		// the first event makes it 2, and the second makes it 3, which marks the group full.
		groupConfig.count++;
		groupAssemble_xjal.addPed(newPed);
		groupMemberEnter.take(newPed);
		agentGroups.remove(newPed);
		// The next member is scheduled only while the group is still short. The delay is drawn in
		// seconds and passed with SECOND, so it does not depend on the model's time unit.
		if (groupConfig.count < groupConfig.size) {
			create_AddGroupMemberEvent(groupMemberInterarrivalTime(SECOND), SECOND, groupConfig);
		}
	}

	@Override
	public String getNameOf(Agent a) {
		if (a == pedEnter) {
			return "pedEnter";
		}
		if (a == source) {
			return "source";
		}
		if (a == groupSource) {
			return "groupSource";
		}
		if (a == groupMemberEnter) {
			return "groupMemberEnter";
		}
		if (a == groupAssemble_xjal) {
			return "groupAssemble_xjal";
		}
		return super.getNameOf(a);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent a) {
		return super.getAnimationSettingsOf(a);
	}

	@Override
	public String getNameOf(AgentList<?> collection) {
		return super.getNameOf(collection);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> collection) {
		return super.getAnimationSettingsOf(collection);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected PedEnter<T> instantiate_pedEnter_xjal() {
		return new PedEnter<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType eventType) {
				// The embedded blocks never log to the database, so only this block's own records
				// appear.
				return false;
			}

			/**
			 * Defines the line on which the agents will appear (applicable if <i>Agents start as</i> is set to
			 * <i>LOCATION_LINE</i>).
			 * @miremex
			 * @category Location
			 * @param agent
			 * @return Line on which agents will appear.
			 */
			@Override
			public TargetLine locationLine(T agent) {
				return PedSource.this.enterLocationLine((PedEnter<T>) this, agent);
			}

			/**
			 * Defines the level of the location of the agent.
			 * @miremex
			 * @category Location
			 * @param agent
			 * @return Level at which agent will be placed.
			 */
			@Override
			public Level level(T agent) {
				return PedSource.this.enterLevel((PedEnter<T>) this, agent);
			}

			/**
			 * Agent initial X position, used when agent starts to walk in a point on the given level
			 * {@link PedEnter#level(Agent)}
			 * @miremex
			 * @category Location
			 * @param agent new agent of type {@link #newPed()}
			 * @return initial position in the world along the X axis
			 */
			@Override
			public double locationX(T agent) {
				return PedSource.this.enterLocationX((PedEnter<T>) this, agent);
			}

			/**
			 * Agent initial Y position, used when agent starts to walk in a point on the given level
			 * {@link PedEnter#level(Agent)}
			 * @miremex
			 * @category Location
			 * @param agent new agent of type {@link #newPed()}
			 * @return initial position in the world along the Y axis
			 */
			@Override
			public double locationY(T agent) {
				return PedSource.this.enterLocationY((PedEnter<T>) this, agent);
			}

			/**
			 * Defines the node at which agents will appear.
			 * @miremex
			 * @category Location
			 * @param agent
			 * @return Node at which agents will appear or {@code null}
			 */
			@Override
			public AreaNode<?> locationNode(T agent) {
				return PedSource.this.enterLocationNode((PedEnter<T>) this, agent);
			}

			/**
			 * Agent comfortable speed, initialized for each new agent.
			 * @miremex
			 * @category Source
			 * @param agent new agent of type {@link #newPed()}
			 * @return comfortable speed
			 */
			@Override
			public double comfortableSpeed(T agent) {
				return PedSource.this.enterComfortableSpeed((PedEnter<T>) this, agent);
			}

			@MireMexInternalCodegenAPI
			@Override
			public SpeedUnits getUnitsForCodeOf_comfortableSpeed() {
				return MPS;
			}

			/**
			 * Agent initial speed, used to initialize each new created agent
			 * @miremex
			 * @category Source
			 * @param agent new agent of type {@link #newPed()}
			 * @return initial speed
			 */
			@Override
			public double initialSpeed(T agent) {
				return PedSource.this.enterInitialSpeed((PedEnter<T>) this, agent);
			}

			@MireMexInternalCodegenAPI
			@Override
			public SpeedUnits getUnitsForCodeOf_initialSpeed() {
				return MPS;
			}

			/**
			 * Agent diameter
			 * @miremex
			 * @category Source
			 * @param agent new agent of type {@link #newPed()}
			 * @return diameter
			 */
			@Override
			public double diameter(T agent) {
				return PedSource.this.enterDiameter((PedEnter<T>) this, agent);
			}

			@MireMexInternalCodegenAPI
			@Override
			public LengthUnits getUnitsForCodeOf_diameter() {
				return METER;
			}

			/**
			 * Called when an agent exits the block.
			 * @miremex
			 * @param agent
			 */
			@Override
			public void onExit(T agent) {
				PedSource.this.enterOnExit((PedEnter<T>) this, agent);
			}
		};
	}

	@SuppressWarnings({ "rawtypes" })
	private void applyPedEnterParameters(PedEnter<T> block, TableInput tableinput) {
		// Only locationType is copied from this block. PedEnter's own grouping settings stay at
		// their defaults, because groups are assembled by groupAssemble_xjal.
		block.locationType = this.locationType;
		block.createGroups = block._createGroups_DefaultValue_xjal();
		block.groupingMode = block._groupingMode_DefaultValue_xjal();
		block.groupFormation = block._groupFormation_DefaultValue_xjal();
		block.serviceGroupBehavior = block._serviceGroupBehavior_DefaultValue_xjal();
		block.solidCancelling = block._solidCancelling_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void applyPedEnterSpeed(PedEnter<T> block, TableInput tableinput) {
		block.setSpeed(10.0, MPS);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Source<T> instantiate_source_xjal() {
		return new Source<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType eventType) {
				return false;
			}

			@MireMexInternalCodegenAPI
			@Override
			public RateUnits getUnitsForCodeOf_rate() {
				return RateUnits.PER_SECOND;
			}

			/**
			 * Interarrival time of agents.
			 * @miremex
			 * @category Source
			 * @return
			 */
			@Override
			public double interarrivalTime() {
				return PedSource.this.sourceInterarrivalTime((Source<T>) this);
			}

			@MireMexInternalCodegenAPI
			@Override
			public TimeUnits getUnitsForCodeOf_interarrivalTime() {
				return TimeUnits.SECOND;
			}

			/**
			 * Expression for modifying arrival rate
			 * @miremex
			 * @category Source
			 * @param rate
			 * @return
			 */
			@Override
			public double rateExpression(double rate) {
				return PedSource.this.sourceRateExpression((Source<T>) this, rate);
			}

			@MireMexInternalCodegenAPI
			@Override
			public RateUnits getUnitsForCodeOf_rateExpression() {
				return RateUnits.PER_SECOND;
			}

			/**
			 * @miremex
			 * @category Source
			 * @return new agent, will appear at the Source block
			 */
			@Override
			public Agent newEntity() {
				return PedSource.this.sourceNewEntity((Source<T>) this);
			}

			/**
			 * Defines a collection to which agent will be added when it enter Source block. Parameter
			 * {@link Source#addToCustomPopulation} must be enabled for this function to have effect on agent.
			 * @miremex
			 * @category Source
			 * @param agent just created agent
			 * @return collection of agents
			 */
			@Override
			public AgentList population(T agent) {
				return PedSource.this.sourcePopulation((Source<T>) this, agent);
			}
		};
	}

	@SuppressWarnings({ "rawtypes" })
	private void applySourceParameters(Source<T> block, TableInput tableinput) {
		// With groups on, this source only emits agents on explicit request; groupSource then
		// carries the configured arrival type.
		block.arrivalType = createGroups ? Source.ArrivalType.MANUAL : arrivalType.toSourceArrivalType();
		// This is converted to per second to match getUnitsForCodeOf_rate of the embedded source;
		// 1000 per hour is stored as 1000 / 3600 ≈ 0.278.
		block.rate = rate(RateUnits.PER_SECOND);
		block.firstArrivalMode = block._firstArrivalMode_DefaultValue_xjal();
		block.firstArrivalTime = block._firstArrivalTime_DefaultValue_xjal();
		block.rateSchedule = this.rateSchedule;
		block.modifyRate = this.modifyRate;
		block.arrivalSchedule = this.arrivalSchedule;
		block.setAgentParametersFromDB = block._setAgentParametersFromDB_DefaultValue_xjal();
		block.databaseTable = block._databaseTable_DefaultValue_xjal();
		block.multipleEntitiesPerArrival = block._multipleEntitiesPerArrival_DefaultValue_xjal();
		block.limitArrivals = this.limitArrivals;
		block.maxArrivals = this.maxArrivals;
		block.locationType = block._locationType_DefaultValue_xjal();
		block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
		block.enableCustomStartTime = block._enableCustomStartTime_DefaultValue_xjal();
		block.startTime = block._startTime_DefaultValue_xjal();
		block.addToCustomPopulation = this.addToCustomPopulation;
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.discardHangingEntities = block._discardHangingEntities_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void applySourceSpeed(Source<T> block, TableInput tableinput) {
		block.setSpeed(10.0, MPS);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Source<T> instantiate_groupSource_xjal() {
		return new Source<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType eventType) {
				return false;
			}

			@MireMexInternalCodegenAPI
			@Override
			public RateUnits getUnitsForCodeOf_rate() {
				return RateUnits.PER_SECOND;
			}

			/**
			 * Interarrival time of groups.
			 * @miremex
			 * @category Group
			 * @return
			 */
			@Override
			public double interarrivalTime() {
				return PedSource.this.groupSourceInterarrivalTime((Source<T>) this);
			}

			@MireMexInternalCodegenAPI
			@Override
			public TimeUnits getUnitsForCodeOf_interarrivalTime() {
				return TimeUnits.SECOND;
			}

			/**
			 * Expression for modifying arrival rate
			 * @miremex
			 * @category Group
			 * @param rate
			 * @return
			 */
			@Override
			public double rateExpression(double rate) {
				return PedSource.this.groupSourceRateExpression((Source<T>) this, rate);
			}

			@MireMexInternalCodegenAPI
			@Override
			public RateUnits getUnitsForCodeOf_rateExpression() {
				return RateUnits.PER_SECOND;
			}

			/**
			 * @miremex
			 * @category Group
			 * @return new agent, will appear at the Source block
			 */
			@Override
			public Agent newEntity() {
				return PedSource.this.groupSourceNewEntity((Source<T>) this);
			}

			/**
			 * Defines a collection to which agent will be added when it enter Source block. Parameter
			 * {@link Source#addToCustomPopulation} must be enabled for this function to have effect on agent.
			 * @miremex
			 * @category Group
			 * @param agent just created agent
			 * @return collection of agents
			 */
			@Override
			public AgentList population(T agent) {
				return PedSource.this.groupSourcePopulation((Source<T>) this, agent);
			}

			/**
			 * Adds group members to the <b>groupAssemble</b> block when they leave the Source block.
			 * @miremex
			 * @category Group
			 * @param agent
			 */
			@Override
			public void onAtExit(T agent) {
				PedSource.this.groupSourceOnAtExit((Source<T>) this, agent);
			}
		};
	}

	@SuppressWarnings({ "rawtypes" })
	private void applyGroupSourceParameters(Source<T> block, TableInput tableinput) {
		// This is the mirror image of the rule used for source, so at any time exactly one of the
		// two sources follows arrivalType.
		block.arrivalType = createGroups ? arrivalType.toSourceArrivalType() : Source.ArrivalType.MANUAL;
		block.rate = rate(RateUnits.PER_SECOND);
		block.firstArrivalMode = block._firstArrivalMode_DefaultValue_xjal();
		block.firstArrivalTime = block._firstArrivalTime_DefaultValue_xjal();
		block.rateSchedule = this.rateSchedule;
		block.modifyRate = this.modifyRate;
		block.arrivalSchedule = this.arrivalSchedule;
		block.setAgentParametersFromDB = block._setAgentParametersFromDB_DefaultValue_xjal();
		block.databaseTable = block._databaseTable_DefaultValue_xjal();
		block.multipleEntitiesPerArrival = block._multipleEntitiesPerArrival_DefaultValue_xjal();
		block.limitArrivals = this.limitArrivals;
		block.maxArrivals = this.maxArrivals;
		block.locationType = block._locationType_DefaultValue_xjal();
		block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
		block.enableCustomStartTime = block._enableCustomStartTime_DefaultValue_xjal();
		block.startTime = block._startTime_DefaultValue_xjal();
		block.addToCustomPopulation = this.addToCustomPopulation;
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.discardHangingEntities = block._discardHangingEntities_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void applyGroupSourceSpeed(Source<T> block, TableInput tableinput) {
		block.setSpeed(10.0, MPS);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Enter<T> instantiate_groupMemberEnter_xjal() {
		return new Enter<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType eventType) {
				return false;
			}
		};
	}

	@SuppressWarnings({ "rawtypes" })
	private void applyGroupMemberEnterParameters(Enter<T> block, TableInput tableinput) {
		block.locationType = block._locationType_DefaultValue_xjal();
		block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
		block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void applyGroupMemberEnterSpeed(Enter<T> block, TableInput tableinput) {
		block.setSpeed(10.0, MPS);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected PedGroupAssemble_xjal<T> instantiate_groupAssemble_xjal_xjal() {
		return new PedGroupAssemble_xjal<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType eventType) {
				return false;
			}

			/**
			 * Condition for grouping two agents. Only if the result of this function is <b>true</b> two agents can be in a same
			 * group.
			 * @miremex
			 * @category Group Assemble
			 * @param group
			 * @param agent1 agent to be checked for joining the group
			 * @param tagetGroupMember member of a target group
			 * @return true - if two agents can belong to the same group, false - otherwise
			 */
			@Override
			public boolean isInSameGroup(PedGroup group, T agent1, T tagetGroupMember) {
				return PedSource.this.isInSameGroupHelper((PedGroupAssemble_xjal<T>) this, group, agent1, tagetGroupMember);
			}

			/**
			 * Condition of full group.
			 * @miremex
			 * @category Group Assemble
			 *
			 * @param group
			 * @param ped agent that just joined the group
			 * @param memberCount group size at the moment when agent is added
			 * @return true - if group that is currently forming is already full, false - otherwise
			 */
			@Override
			public boolean isGroupCreated(PedGroup group, T ped, int memberCount) {
				return PedSource.this.isGroupCreatedHelper((PedGroupAssemble_xjal<T>) this, group, ped, memberCount);
			}

			/**
			 * Called when a new group starts to form.
			 * @miremex
			 * @category Group Assemble | Events
			 * @param group created group
			 * @param group_ped agent that forms a new group
			 */
			@Override
			public void onBeginGrouping(PedGroup group, T group_ped) {
				PedSource.this.onBeginGroupingHelper((PedGroupAssemble_xjal<T>) this, group, group_ped);
			}

			/**
			 * Called when a group has finished forming.
			 * @miremex
			 * @category Group Assemble | Events
			 * @param group created group
			 * @param group_ped agent, that has formed a new group
			 */
			@Override
			public void onEndGrouping(PedGroup group, T group_ped) {
				PedSource.this.onEndGroupingHelper((PedGroupAssemble_xjal<T>) this, group, group_ped);
			}
		};
	}

	@SuppressWarnings({ "rawtypes" })
	private void applyGroupAssembleParameters(PedGroupAssemble_xjal<T> block, TableInput tableinput) {
		// Manual grouping mode leaves membership to the addPed calls made from groupSourceOnAtExit
		// and on_AddGroupMemberEvent_xjal.
		block.groupingMode = PedGroupAssemble_xjal.GROUPING_MODE_MANUAL;
		block.groupFormation = this.groupFormation;
		block.serviceGroupBehavior = this.serviceGroupBehavior;
		block.solidCancelling = this.solidCancelling;
	}

	@MireMexInternalCodegenAPI
	private void applyGroupAssembleSpeed(PedGroupAssemble_xjal<T> block, TableInput tableinput) {
		block.setSpeed(10.0, MPS);
	}

	private TargetLine enterLocationLine(PedEnter<T> block, T agent) {
		return this.locationLine(agent);
	}

	private Level enterLevel(PedEnter<T> block, T agent) {
		return this.level(agent);
	}

	private double enterLocationX(PedEnter<T> block, T agent) {
		return this.locationX(agent);
	}

	private double enterLocationY(PedEnter<T> block, T agent) {
		return this.locationY(agent);
	}

	private AreaNode<?> enterLocationNode(PedEnter<T> block, T agent) {
		return this.locationNode(agent);
	}

	/**
	 * The value is converted to MPS because the embedded PedEnter declares MPS for
	 * comfortableSpeed. initialSpeed also uses MPS, and diameter uses METER.
	 */
	private double enterComfortableSpeed(PedEnter<T> block, T agent) {
		return this.comfortableSpeed(agent, MPS);
	}

	private double enterInitialSpeed(PedEnter<T> block, T agent) {
		return this.initialSpeed(agent, MPS);
	}

	private double enterDiameter(PedEnter<T> block, T agent) {
		return this.diameter(agent, METER);
	}

	private void enterOnExit(PedEnter<T> block, T agent) {
		// update group pace
		if (createGroups) {
			// With groups on, the group's shared pace is recomputed from its members before the
			// user's onExit runs. Every agent leaving while createGroups is true is expected to be
			// known to GroupRegistry.
			GroupRegistry.getGroup(agent).updateComfortableSpeed();
		}
		// call custom exit logic
		this.onExit(agent);
	}

	/**
	 * The value is returned in seconds, matching the SECOND units the embedded source declares for
	 * interarrivalTime.
	 */
	private double sourceInterarrivalTime(Source<T> block) {
		return this.interarrivalTime(SECOND);
	}

	/**
	 * The embedded source declares PER_SECOND for rateExpression, so the rate handed to
	 * rateExpression, and the value it returns, are per second rather than per hour like the rate
	 * parameter.
	 */
	private double sourceRateExpression(Source<T> block, double rate) {
		return this.rateExpression(rate);
	}

	private Agent sourceNewEntity(Source<T> block) {
		// Both sources create agents with the same newPed expression.
		return this.newPed();
	}

	private AgentList sourcePopulation(Source<T> block, T agent) {
		return this.population(agent);
	}

	/**
	 * groupSource uses the same interarrival expression, in seconds, as source, so groups arrive
	 * with the timing individual agents would have.
	 */
	private double groupSourceInterarrivalTime(Source<T> block) {
		return this.interarrivalTime(SECOND);
	}

	/**
	 * The same per-second convention applies as for sourceRateExpression.
	 */
	private double groupSourceRateExpression(Source<T> block, double rate) {
		return this.rateExpression(rate);
	}

	private Agent groupSourceNewEntity(Source<T> block) {
		return this.newPed();
	}

	private AgentList groupSourcePopulation(Source<T> block, T agent) {
		return this.population(agent);
	}

	/**
	 * Every agent produced by groupSource is handed to groupAssemble_xjal here; this is how the
	 * first member of a group reaches the assembly.
	 */
	private void groupSourceOnAtExit(Source<T> block, T agent) {
		groupAssemble_xjal.addPed(agent);
	}

	private boolean isInSameGroupHelper(PedGroupAssemble_xjal<T> block, PedGroup group, T agent1, T tagetGroupMember) {
		return this.isSameGroup(group, agent1, tagetGroupMember);
	}

	private boolean isGroupCreatedHelper(PedGroupAssemble_xjal<T> block, PedGroup group, T ped, int memberCount) {
		return this.isGroupFull(group, ped, memberCount);
	}

	private void onBeginGroupingHelper(PedGroupAssemble_xjal<T> block, PedGroup group, T group_ped) {
		// GroupConfig starts with count 1 because group_ped is already the first member. The
		// config has to be stored before any isGroupFull call for this group, since isGroupFull
		// reads this entry and expects it to be present.
		GroupConfig groupConf = new GroupConfig(group, this.groupSize(group_ped));
		this.groupConfigs.put(group, groupConf);
		// after grouping starts, new members are generated
		if (groupConf.count < groupConf.size) {
			this.create_AddGroupMemberEvent(this.groupMemberInterarrivalTime(SECOND), SECOND, groupConf);
		}
		this.onBeginGrouping(group, group_ped);
	}

	private void onEndGroupingHelper(PedGroupAssemble_xjal<T> block, PedGroup group, T group_ped) {
		// Removing the config here keeps groupConfigs limited to groups that are still forming.
		this.groupConfigs.remove(group);
		this.onEndGrouping(group, group_ped);
	}

	/**
	 * Injects <b>numPeds</b> agent(s) into the model: through the group source when groups are created, otherwise
	 * through the source.
	 *
	 * @param numPeds number of agent to be injected into the model.
	 * @miremex
	 * @category Source
	 */
	public void inject(int numPeds) {
		// With groups on, injected agents go through groupSource and therefore reach
		// groupAssemble_xjal through groupSourceOnAtExit. With groups off they go directly to
		// source. numPeds is passed on unchanged.
		if (createGroups) {
			groupSource.inject(numPeds);
			
		} else {
			source.inject(numPeds);
		}
	}

	/**
	 * Injects one agent into the model.
	 *
	 * @miremex
	 * @category Source
	 */
	public void inject() {
		// This injects one agent, routed by the same createGroups rule.
		inject(1);
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[] { 0, 0, (-23.0 / 8.0), (-39.0 / 8.0), (-51.0 / 8.0), (-29.0 / 4.0) };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[] { 0, (-55.0 / 8.0), (-11.0 / 2.0), (-31.0 / 8.0), (-2.0), 0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[] { 0, 0, 0, 0, 0, 0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDX_xjal() {
		return new double[] { 0, 7, 7 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDY_xjal() {
		return new double[] { 0, 0, (-6) };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDZ_xjal() {
		return new double[] { 0, 0, 0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal() {
		return new double[] { 0, 3.0 / 4.0, 17.0 / 4.0, 13.0 / 4.0, 51.0 / 8.0, 8 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal() {
		return new double[] { 0, (-13.0 / 4.0), (-47.0 / 8.0), 0, 21.0 / 8.0, 7 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDZ_xjal() {
		return new double[] { 0, 0, 0, 0, 0, 0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDX_xjal() {
		return new double[] { 0, -0.5, (-23.0 / 8.0) };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDY_xjal() {
		return new double[] { 0, 7.0 / 2.0, 13.0 / 2.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDZ_xjal() {
		return new double[] { 0, 0, 0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDX_xjal() {
		return new double[] { 0, 11.0 / 8.0, 9.0 / 2.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDY_xjal() {
		return new double[] { 0, 3, 15.0 / 4.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDZ_xjal() {
		return new double[] { 0, 0, 0 };
	}

	@MireMexInternalCodegenAPI
	private void onLevelsCreated() {
		// Only the labels and group10 are placed on level1; the icon shapes are attached to the
		// icon in doCreate instead.
		level1.addAll(new LevelElement[] { ParametersLabel, FunctionsLabel, VariablesLabel, group10 });
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int subID, double touchX, double touchY) {
		switch (id) {
		// Clicking the counters hides them and turns the sensor red. The info button toggles them,
		// showing gold while they are visible and red while hidden.
		case _iconInfo:
			ShapeGroup iconInfo = this.iconInfo;
			setCountersVisible(false);
			iconClickSensor.setFillColor(ColorConstants.red);
			return false;
		case _iconInfoButton:
			ShapePolyLine iconInfoButton = this.iconInfoButton;
			setCountersVisible(!isCountersVisible());
			iconClickSensor.setFillColor((isCountersVisible() ? ColorConstants.gold : ColorConstants.red));
			return false;
		case _iconClickSensor:
			ShapeArc iconClickSensor = this.iconClickSensor;
			return true;
		default:
			return super.onShapeClick(id, subID, touchX, touchY);
		}
	}

	@MireMexInternalCodegenAPI
	private void updateInfoOutText(ShapeText shape) {
		shape.setX(1);
		shape.setY(0);
		// This shows how many agents have passed through out.
		shape.setText(out.count());
	}

	@MireMexInternalCodegenAPI
	private void updateInfoSizeText(ShapeText shape) {
		shape.setX(-10);
		shape.setY(-24);
		// This shows the number of groups assembled so far, not the number of agents.
		shape.setText(countGroups());
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoVisibility(ShapeGroup shape) {
		// The counter group follows the same visibility flag that the click handlers toggle.
		shape.setVisible(isCountersVisible());
	}

	@MireMexInternalCodegenAPI
	private void updateIconBackgroundColor(ShapeOval shape) {
		// The background colour reflects whether either embedded source has emitted at least one
		// agent.
		shape.setFillColor(ElevatorColors.fillColor(source.out.count() > 0 || groupSource.out.count() > 0));
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoButtonFill(ShapePolyLine shape) {
		shape.setFillColor(ElevatorColors.infoButtonColor);
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoButtonLineColor(ShapePolyLine shape) {
		shape.setLineColor(ColorConstants.white);
	}

	@Override
	public Level[] getLevels() {
		return levels26;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@MireMexInternalCodegenAPI
	private void onPresentationCreated() {
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, (70.0), (60.0), (0), (0), ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, (670.0), (60.0), (0), (0), ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, (370.0), (60.0), (0), (0), ColorConstants.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
		roundRectangle1 = new ShapeRoundedRectangle(true, (-350.0), (-190.0), (0), null, ColorConstants.oliveDrab, 300.0, 30.0, 10.0, 1, LINE_STYLE_SOLID);
		// This frame starts hidden, as does the group that contains it.
		roundRectangle1.setVisible(false);
		roundRectangle = new ShapeRoundedRectangle(true, (-350.0), (-190.0), (0), ColorConstants.black, _roundRectangle_Fill_Color, 300.0, 330.0, 10.0, 1, LINE_STYLE_SOLID);
		roundRectangle.setVisible(false);
		text16 = new ShapeText(SHAPE_DRAW_2D, true, (-340.0), (-184.0), (0), (0), ColorConstants.white, "Flowchart", _text16_Font, ALIGNMENT_LEFT);
		text16.setVisible(false);
		iconClickSensor = new ShapeArc(SHAPE_DRAW_2D, true, 190.0, -300.0, 0.0, 0.0, null, ColorConstants.red, 11.5, 11.5, 10.0, 0.0, -1.6580627893946132, 5.061454830783556, 1.0, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			public boolean onClick(double touchX, double touchY) {
				return PedSource.this.onShapeClick(_iconClickSensor, 0, touchX, touchY);
			}
		};
		iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, (-14.0), (-4.0), (0), (0), ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
			public void updateDynamicProperties() {
				PedSource.this.updateInfoOutText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, (-10.0), (-8.0), (0), (0), ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER) {
			public void updateDynamicProperties() {
				PedSource.this.updateInfoSizeText(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground = new ShapeOval(SHAPE_DRAW_2D, true, 190.0, -300.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 12.0, 12.0, 10.0, 1, LINE_STYLE_SOLID) {
			public void updateDynamicProperties() {
				PedSource.this.updateIconBackgroundColor(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, (373.0 / 2.0), (-2437.0 / 8.0), (0), null, null, 6, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1, LINE_STYLE_SOLID) {
			public void updateDynamicProperties() {
				PedSource.this.updateIconInfoButtonFill(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double touchX, double touchY) {
				return PedSource.this.onShapeClick(_iconInfoButton, 0, touchX, touchY);
			}
		};
		iconInfoButtonLine = new ShapePolyLine(SHAPE_DRAW_2D, true, (358.0 / 2.0), (-305.0), (0), null, null, 3, _iconInfoButtonLine_pointsDX_xjal(), _iconInfoButtonLine_pointsDY_xjal(), _iconInfoButtonLine_pointsDZ_xjal(), false, 10.0, 1, LINE_STYLE_SOLID) {
			public void updateDynamicProperties() {
				PedSource.this.updateIconInfoButtonLineColor(this);
				super.updateDynamicProperties();
			}
		};
		oval = new ShapeOval(SHAPE_DRAW_2D, true, (5.0 / 8.0), (-67.0 / 8.0), (0), (0), null, ColorConstants.white, 5.0 / 2.0, 5.0 / 2.0, 10.0, 1, LINE_STYLE_SOLID);
		polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, (-35.0 / 8.0), (5.0 / 8.0), (0), ColorConstants.white, null, 6, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0, 2, LINE_STYLE_SOLID);
		polyline1 = new ShapePolyLine(SHAPE_DRAW_2D, true, (-7.0 / 8.0), 1, (0), ColorConstants.white, null, 3, _polyline1_pointsDX_xjal(), _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), false, 10.0, 2, LINE_STYLE_SOLID);
		polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true, (1.0 / 8.0), (-39.0 / 8.0), (0), ColorConstants.white, null, 3, _polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(), false, 10.0, 2, LINE_STYLE_SOLID);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@MireMexInternalCodegenAPI
	private void onCreated() {
		// group10 holds the hidden flowchart frame and its title, built by onPresentationCreated,
		// which must run before this.
		group10 = new ShapeGroup(this, SHAPE_DRAW_2D, false, (400.0), (-190.0), (0), (0), new Object[] { roundRectangle1, roundRectangle, text16 });
		group10.setVisible(false);
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 200.0, -300.0, 0.0, 0.0, new Object[] { iconInfoOut, iconInfoSize }) {
			public void updateDynamicProperties() {
				PedSource.this.updateIconInfoVisibility(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double touchX, double touchY) {
				return PedSource.this.onShapeClick(_iconInfo, 0, touchX, touchY);
			}
		};
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, (190.0), (-299.0), (0), (0), new Object[] { oval, polyline, polyline1, polyline2 });
	}

	@MireMexInternalCodegenAPI
	private void createLevels() {
	}

	private void setupBlock() {
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
		// The parent's levels come first, followed by level1.
		levels26 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level1 });
		onPresentationCreated();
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

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?, ?> port) {
		if (port == out) {
			return "out";
		}
		return super.getNameOf(port);
	}

	/**
	 * @miremex
	 * @ignore
	 */
	public PedSource(Engine engine, Agent owner, AgentList<? extends PedSource> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		refreshOwner();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		resetPlainVariables();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		refreshOwner();
	}

	@MireMexInternalCodegenAPI
	private void refreshOwner() {
		// This builds all embedded blocks anew, then the level and shapes. It runs from the engine
		// constructor and again from instantiateBaseStructure_xjal, so values set on earlier block
		// instances do not carry over.
		pedEnter = instantiate_pedEnter_xjal();
		source = instantiate_source_xjal();
		groupSource = instantiate_groupSource_xjal();
		groupMemberEnter = instantiate_groupMemberEnter_xjal();
		groupAssemble_xjal = instantiate_groupAssemble_xjal_xjal();
		// setupBlock must come after the blocks exist; it creates level1 and the presentation
		// shapes that doCreate later initializes.
		setupBlock();
		resetPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
	}

	/**
	 * @miremex
	 * @ignore
	 */
	public PedSource() {
	}

	/**
	 * @miremex
	 * @ignore
	 * @param locationType Defines target location
	 * @param arrivalType Defines the way how the agents will appear in the flowchart
	 * @param rate Defines the agents arrival rate.
	 * @param rateSchedule Defines schedule for changing arrival rate over time.
	 * @param modifyRate Defines whether expression for changing arrival rate should be applied. See
	 *            {@link #rateExpression(double)}
	 * @param arrivalSchedule Defines schedule for changing the number of new agents to be created per one arrival.
	 * @param limitArrivals Defines whether only limited number of agents should appear at Source block.
	 * @param maxArrivals Defines the maximum number of agents that will be created at the source.
	 * @param createGroups Defines whether group formation feature should be enabled.
	 * @param groupFormation Defines the formation of a group.
	 * @param serviceGroupBehavior Defines agent behavior when it arrives at Service block together with other group
	 *            members.
	 * @param solidCancelling Defines how the group will behave at Cancel block - will any group member, or only whole
	 *            group be canceled.
	 * @param addToCustomPopulation Defines whether newly created agents should be added to the population returned by
	 *            {@link #population(Agent)}.
	 */
	public PedSource(PedConstants.LocationType locationType, PedConstants.ArrivalType arrivalType, double rate, Schedule<? extends Number> rateSchedule, boolean modifyRate, Schedule<Integer> arrivalSchedule, boolean limitArrivals, long maxArrivals, boolean createGroups, PedConstants.GroupFormation groupFormation, PedConstants.ServiceGroupBehaviorType serviceGroupBehavior, boolean solidCancelling, boolean addToCustomPopulation) {
		// Fields are assigned directly rather than through the setters, so no onChange handler
		// runs. This constructor also does not create the embedded blocks; they receive these
		// values later through the apply methods in doCreate.
		markParametersAreSet();
		this.locationType = locationType;
		this.arrivalType = arrivalType;
		this.rate = rate;
		this.rateSchedule = rateSchedule;
		this.modifyRate = modifyRate;
		this.arrivalSchedule = arrivalSchedule;
		this.limitArrivals = limitArrivals;
		this.maxArrivals = maxArrivals;
		this.createGroups = createGroups;
		this.groupFormation = groupFormation;
		this.serviceGroupBehavior = serviceGroupBehavior;
		this.solidCancelling = solidCancelling;
		this.addToCustomPopulation = addToCustomPopulation;
	}

	@MireMexInternalCodegenAPI
	private void getTopBlock() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		getTopBlock();
		initPlainVariables();
		Map usdCollections = getRootAgent().ext(ExtRootModelAgent.class)
				.getCustomObject("UsdCollections", () -> new LinkedHashMap());
		onCreated();
		onLevelsCreated();
		level1.initialize();
		presentation.initialize_xjal(false, false, new Object[] { level1 });
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		getTopBlock();
		// The icon is initialized with the click sensor, counters, background, button and mnemonic
		// shapes, in drawing order.
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.pedestrian.PedSource.icon", "modelElementDescriptors"), true, true, new Object[] { iconClickSensor, iconInfo, iconBackground, iconInfoButton, iconInfoButtonLine, iconMnemonic });
		icon.setIconOffsets(170.0, -300.0);
		// Each embedded block receives its parameters and speed before createAsEmbedded, so it is
		// created with the values copied from this block rather than its own defaults.
		applyPedEnterParameters(pedEnter, (TableInput) null);
		applyPedEnterSpeed(pedEnter, (TableInput) null);
		pedEnter.createAsEmbedded();
		applySourceParameters(source, (TableInput) null);
		applySourceSpeed(source, (TableInput) null);
		source.createAsEmbedded();
		applyGroupSourceParameters(groupSource, (TableInput) null);
		applyGroupSourceSpeed(groupSource, (TableInput) null);
		groupSource.createAsEmbedded();
		applyGroupMemberEnterParameters(groupMemberEnter, (TableInput) null);
		applyGroupMemberEnterSpeed(groupMemberEnter, (TableInput) null);
		groupMemberEnter.createAsEmbedded();
		applyGroupAssembleParameters(groupAssemble_xjal, (TableInput) null);
		applyGroupAssembleSpeed(groupAssemble_xjal, (TableInput) null);
		groupAssemble_xjal.createAsEmbedded();
		// Agents leave this block through pedEnter.out; the mapped out port exposes that port to
		// the enclosing flowchart.
		out.map(pedEnter.out);
		// All three generators feed the same pedEnter, so individual agents, group first members
		// and later group members are all placed by the same location rules.
		source.out.connect(pedEnter.in);
		groupSource.out.connect(pedEnter.in);
		groupMemberEnter.out.connect(pedEnter.in);
		setupInitialConditions_xjal(PedSource.class);
		createLevels();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension createdExt) {
		// The 1/60 m/s speed is applied only when the created extension carries both spatial
		// metrics and a space type, and no extension of that kind is already attached.
		if (createdExt instanceof ExtAgentWithSpatialMetrics && (Object) createdExt instanceof ExtWithSpaceType && !((Object) tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
			((ExtAgentWithSpatialMetrics) createdExt).setSpeed(1 / 60.0, SpeedUnits.MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// The blocks start in the same order in which doCreate created them.
		pedEnter.startAsEmbedded();
		source.startAsEmbedded();
		groupSource.startAsEmbedded();
		groupMemberEnter.startAsEmbedded();
		groupAssemble_xjal.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> baseList = super.getEmbeddedObjects();
		// A null list from the parent is replaced so that the five embedded blocks can be
		// appended.
		if (baseList == null)
			baseList = new LinkedList<Object>();
		baseList.add(pedEnter);
		baseList.add(source);
		baseList.add(groupSource);
		baseList.add(groupMemberEnter);
		baseList.add(groupAssemble_xjal);
		return baseList;
	}

	@Override
	public AgentList<? extends PedSource> getPopulation() {
		return (AgentList<? extends PedSource>) super.getPopulation();
	}

	@Override
	public List<? extends PedSource> agentsInRange(double radius) {
		return (List<? extends PedSource>) super.agentsInRange(radius);
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(EventOriginator originator) {
		// This block's group-member events are never logged; other originators follow the parent's
		// rule.
		if ((Object) originator instanceof AddGroupMemberEvent) {
			return false;
		}
		return super.isLoggingToDB(originator);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// out is released before the embedded blocks, and the parent is released last.
		out.onDestroy();
		pedEnter.onDestroy();
		source.onDestroy();
		groupSource.onDestroy();
		groupMemberEnter.onDestroy();
		groupAssemble_xjal.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {
		// The parent finishes first, then each embedded block in creation order.
		super.doFinish();
		pedEnter.doFinish();
		source.doFinish();
		groupSource.doFinish();
		groupMemberEnter.doFinish();
		groupAssemble_xjal.doFinish();
	}

	@Override
	public void onStartup() {
		super.onStartup();
		PedSettings settings = getStartupConfiguration().getSettings();
		// Settings load automatically only when they exist and auto-load is enabled.
		if (settings != null && settings.isAutoLoad()) {
			loadSettings();
		}
	}

	/**
	 * Per-group progress is kept while a group forms. size is the target drawn from groupSize, and
	 * count is the number of members generated so far, starting at 1 for the agent that began the
	 * group. group is transient, so default serialization skips it.
	 */
	private static class GroupConfig implements Serializable {
		private static final long serialVersionUID = 1L;
		@MireMexCustomSerialization
		private final transient PedGroup group;
		private final int size;
		/**
		 * The count starts at 1, not 0, because the group-starting agent is created by groupSource
		 * before this config exists.
		 */
		private int count = 1;

		private GroupConfig(PedGroup group, int size) {
			this.group = group;
			this.size = size;
		}

	}

	/**
	 * AddGroupMemberEvent is a dynamic event used to generate groups of agents with interarrival timeout between
	 * agent arrivals.
	 */
	public static class AddGroupMemberEvent<T extends Agent> extends DynamicEvent {
		/**
		 * This config is shared with groupConfigs, so count updates made through the event are
		 * visible to isGroupFull.
		 */
		public GroupConfig groupConf;

		public AddGroupMemberEvent(PedSource agent, double delay, GroupConfig groupConf) {
			this(agent, delay, false, groupConf);
		}

		public AddGroupMemberEvent(PedSource agent, double delay, TimeUnits timeUnits, GroupConfig groupConf) {
			this(agent, delay, timeUnits, false, groupConf);
		}

		/**
		 * When isAbsoluteTime is true, atTime is a model time; when false, it is a delay from now.
		 */
		public AddGroupMemberEvent(PedSource agent, double atTime, boolean isAbsoluteTime, GroupConfig groupConf) {
			super(agent, atTime, isAbsoluteTime);
			this.groupConf = groupConf;
		}

		public AddGroupMemberEvent(PedSource agent, double atTime, TimeUnits timeUnits, boolean isAbsoluteTime, GroupConfig groupConf) {
			super(agent, atTime, timeUnits, isAbsoluteTime);
			this.groupConf = groupConf;
		}

		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			// The parent's execute runs first, then this block's handler with the config captured
			// when the event was scheduled.
			super.execute();
			// The owning agent is always a PedSource, because every constructor takes one as the
			// event's agent.
			PedSource<T> agent = (PedSource<T>) getAgent();
			agent.on_AddGroupMemberEvent_xjal(groupConf);
		}
	}

	/**
	 * Returns the number of pedestrians counted by the enter block.
	 *
	 * @return number of pedestrians
	 */
	public long countPeds() {
		return pedEnter.countPeds();
	}

	public long countGroups() {
		return groupAssemble_xjal.countGroups();
	}

	/**
	 * This reports the number of agents currently inside pedEnter, not the number created.
	 */
	public int size() {
		return pedEnter.size();
	}

	private long currentTime() {
		// With groups on this counts groups, otherwise individual agents.
		return createGroups ? countGroups() : countPeds();
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		// The counts shown are agents passed by processBlock.out, the current size and the total
		// peds counted by pedEnter.
		str.append(Messages.ElementName.SOURCE.formatMessage(getFullName(), pedEnter.processBlock.out.count(), size(), countPeds()));
		if (createGroups) {
			str.append(Messages.ElementName.SOURCE_GROUPS.formatMessage(countGroups(), this.groupFormation.getName(), serviceGroupBehavior.getName(), this.solidCancelling));
		}
		str.append(Messages.ElementName.SOURCE_ARRIVAL.formatMessage(arrivalType.getName()));
		// rate is printed in its stored per-hour unit and only for RATE arrivals. The maximum is
		// shown only when arrivals are limited and not manual.
		if (arrivalType == RATE) {
			str.append(Messages.ElementName.SOURCE_ARRIVAL_RATE.formatMessage(rate));
		}
		if (limitArrivals) {
			if (arrivalType != MANUAL) {
				str.append(Messages.ElementName.SOURCE_MAXIMUM_ARRIVALS.formatMessage(maxArrivals));
			}
		}
		return str.toString();
	}

	/**
	 * Precondition: the group was registered by onBeginGroupingHelper and not yet removed by
	 * onEndGroupingHelper. ped and memberCount are not read, so fullness depends only on how many
	 * members this block has generated.
	 */
	private boolean isGroupFull(PedGroup id, T ped, int memberCount) {
		GroupConfig conf = groupConfigs.get(id);
		return conf.count >= conf.size;
	}

	/**
	 * The group recorded for ped2 in agentGroups decides the match. An agent absent from the map
	 * yields null and so matches no non-null group. ped1 is not read.
	 */
	private boolean isSameGroup(PedGroup id, T ped1, T ped2) {
		return id == agentGroups.get(ped2);
	}

	/**
	 * Loads settings when they are enabled at start up.
	 */
	@Override
	void loadSettings() {
		super.loadSettings();
	}

	private double initLabels() {
		return time();
	}

}
