/*
 * Implements a pedestrian flowchart block that walks each entering agent to a chosen spot, holds
 * it there, and then sends it out through the out port, or through ccl when it is cancelled.
 * Agents pass through a chain of embedded blocks that doCreate wires together. enterBlock records
 * a WaitState and picks a target. pedReceiver and pedChoiceNotFree send the agent either to
 * pedGoToInternal or straight to the exit. pedWaitInternal holds the agent, notWaitingForGroup and
 * waitingForGroup hold group members until their group is complete, and exitBlock or cancelBlock
 * give the target back. The waitStates map, keyed by agent, is shared by every one of these
 * callbacks and backs the read-only peds view. In timeout mode a DelayEvent releases the agent; in
 * manual mode free or freeAllWaitingPeds release it, and group listeners and UpdateGroupEvent
 * decide when a waiting group may leave.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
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
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.TargetLine;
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
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.RestrictedAreaEnd;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.awt.Color;
import java.awt.Font;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A block for keeping agents at the defined position for defined time period after which the agents go further. 
 */
@SuppressWarnings("deprecation")
public class PedWait<T extends Agent> extends PedBlock_xjal implements PedGroupListener, ResourceCompatibleBlock, Iterable<T> {

	/**
	 * Specifies where peds should be located during the delay. 
	 **/
	public PedConstants.LocationType locationType;

	/**
	 * Specifies where peds should be located during the delay. 
	 **/
	public static final PedConstants.LocationType LOCATION_POINT = PedConstants.LocationType.POINT;

	/**
	 * Specifies where peds should be located during the delay. 
	 **/
	public static final PedConstants.LocationType LOCATION_LINE = PedConstants.LocationType.LINE;

	/**
	 * Specifies where peds should be located during the delay. 
	 **/
	public static final PedConstants.LocationType LOCATION_NODE = PedConstants.LocationType.NODE;

	/**
	 * Specifies where peds should be located during the delay. 
	 **/
	@Deprecated
	public static final PedConstants.LocationType LOCATION_AREA = PedConstants.LocationType.NODE;

	/**
	 * Determines the attractor available and to be used if {@link #locationType} == {@link #LOCATION_NODE} and the position is chosen using attractors. 
	 **/
	public PedConstants.AttractorChoice attractorChoice;

	/**
	 * Determines for how long and when peds are kept.
	 **/
	public PedConstants.DelayType delayType;

	/**
	 * Determines for how long and when peds are kept. 
	 **/
	public static final PedConstants.DelayType DELAY_TIMEOUT = PedConstants.DelayType.TIMEOUT;

	/**
	 * Determines for how long and when peds are kept. 
	 **/
	public static final PedConstants.DelayType DELAY_MANUAL = PedConstants.DelayType.MANUAL;

	/**
	 * Specifies whether members of a group wait until the whole group has arrived before leaving.
	 **/
	public boolean waitForGroup;

	/**
	 * Determines when the countdown of {@link #delayTimeout} starts.
	 **/
	public PedConstants.DelayStartsWhen delayStartsWhen;

	/**
	 * Determines when the countdown of {@link #delayTimeout} starts. 
	 **/
	public static final PedConstants.DelayStartsWhen DELAY_STARTS_SINCE_ENTER_BLOCK = PedConstants.DelayStartsWhen.SINCE_ENTER_BLOCK;

	/**
	 * Determines when the countdown of {@link #delayTimeout} starts. 
	 **/
	public static final PedConstants.DelayStartsWhen DELAY_STARTS_SINCE_BEGIN_WAIT = PedConstants.DelayStartsWhen.SINCE_BEGIN_WAIT;

	/**
	 * Determines when the countdown of {@link #delayTimeout} starts. 
	 **/
	public static final PedConstants.DelayStartsWhen DELAY_STARTS_SINCE_MANUAL_CALL = PedConstants.DelayStartsWhen.SINCE_MANUAL_CALL;

	/**
	 * Specifies whether capacity is unlimited
	 **/
	public boolean maximumCapacity;

	/**
	 * Specifies the capacity of the waiting area if "maximumCapacity" is not selected.
	 **/
	public int capacity;

	/**
	 * Determines how close the peds should approach a specified attractor or point. Exact agent placement depends on {@link #locationType}.
	 **/
	public @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER) double targetReachTolerance;

	/**
	 * Read-only live view over the keys of waitStates, so it holds exactly the agents between
	 * their entry into enterBlock and releaseTarget, in entry order. It is transient, and
	 * initCollections and readCustomData rebuild it instead of serializing it.
	 */
	private transient Set<T> peds;

	/**
	 * To use when you need no specific behavior.
	 **/
	public static final PedConstants.AttractorChoice ATTRACTOR_CHOICE_NONE = PedConstants.AttractorChoice.NONE;

	/**
	 * For "random" selection from available attractors.
	 **/
	public static final PedConstants.AttractorChoice ATTRACTOR_CHOICE_RANDOM = PedConstants.AttractorChoice.RANDOM;

	/**
	 * Uses a free attractor of the area node, or a random one if none is free.
	 **/
	public static final PedConstants.AttractorChoice ATTRACTOR_CHOICE_FREE = PedConstants.AttractorChoice.FREE;

	/**
	 * Choose attractor using custom code.
	 **/
	public static final PedConstants.AttractorChoice ATTRACTOR_CHOICE_CUSTOM = PedConstants.AttractorChoice.CUSTOM;

	/**
	 * Tracks the target choice for grouped peds. initCollections creates it and loadSettings
	 * registers it as a group listener. Its GroupTarget entries carry the groupFreed flag that
	 * freeAllWaitingPeds sets once per group and that isPedChoiceNotFree reads.
	 */
	private PedGroupChoiceManager<T, GroupTarget> groupChoiceManager;
	/**
	 * Per-agent wait record: it is added when an agent enters enterBlock and removed in
	 * releaseTarget. The target, rotation, release and started lookups of the embedded blocks all
	 * read this map, so those callbacks assume the agent already has an entry. A second entry of
	 * the same agent replaces its earlier record.
	 */
	private LinkedHashMap<T, WaitState> waitStates = new LinkedHashMap<>();

	/**
	 * Descriptor map built once for the whole class and returned by getElementDesciptors for every
	 * instance.
	 */
	@MireMexInternalCodegenAPI
	@SuppressWarnings({"rawtypes","unchecked"})
	private static Map<String, IElementDescriptor> elementDescriptors12 = createElementDescriptors(PedWait.class);
	
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	
	/**
	 * Embedded blocks that form the internal flowchart. instantiateEmbeddedBlocks creates them,
	 * doCreate configures and wires them, and they are started, finished and destroyed together
	 * with this block.
	 */
	public PedWait_xjal<T> pedWaitInternal;
	public PedGoTo_xjal<T> pedGoToInternal;
	public RestrictedAreaEnd<T> exitBlock;
	public RestrictedAreaStart<T> enterBlock;
	public RestrictedAreaEnd<T> cancelBlock;
	public PedWait_xjal<T> waitingForGroup;
	public SelectOutput<T> pedChoiceNotFree;
	public PedWait_xjal<T> pedReceiver;
	public SelectOutput<T> notWaitingForGroup;
	public PlainTransfer<T> plainTransfer;
	public PlainTransfer<T> plainTransfer1;
	
	/**
	 * Fonts for labels and counters; the aliases below reuse the same Font instances instead of
	 * creating new ones.
	 */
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
	protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;
	
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOutCancel_Font = _iconInfoOut_Font;
	
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoSize_Font = _iconInfoOut_Font;
	
	/**
	 * Fill colors for the hidden frame, the icon background and the active bar, passed to Color
	 * with the alpha flag set.
	 */
	protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);
	
	protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);
	
	protected static final Color _iconBarActive_Fill_Color = new Color(-13714642, true);
	
	/**
	 * Shape identifiers that the clickable shapes pass to onShapeClick. _SHAPE_NEXT_ID_xjal is one
	 * past the last identifier used here (27 + 1).
	 */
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
	protected static final int _iconInfoIn = 11;
	
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOutCancel = 12;
	
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoSize = 13;
	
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
	protected static final int _oval = 19;
	
	@MireMexInternalCodegenAPI
	protected static final int _polyline = 20;
	
	@MireMexInternalCodegenAPI
	protected static final int _polyline2 = 21;
	
	@MireMexInternalCodegenAPI
	protected static final int _polyline3 = 22;
	
	@MireMexInternalCodegenAPI
	protected static final int _iconLine3 = 23;
	
	@MireMexInternalCodegenAPI
	protected static final int _oval1 = 24;
	
	@MireMexInternalCodegenAPI
	protected static final int _line4 = 25;
	
	@MireMexInternalCodegenAPI
	protected static final int _line5 = 26;
	
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 27;
	
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 28;
	
	/**
	 * Presentation shapes: setupBlock creates the individual shapes, and refreshOwner creates the
	 * groups that combine them.
	 */
	protected ShapeText ParametersLabel;
	
	protected ShapeText FunctionsLabel;
	
	protected ShapeText VariablesLabel;
	
	protected ShapeRoundedRectangle roundRectangle1;
	
	protected ShapeRoundedRectangle roundRectangle;
	
	protected ShapeText text16;
	
	protected ShapeGroup group10;
	
	protected ShapePolyLine iconClickSensor;
	
	protected ShapeText iconInfoOut;
	
	protected ShapeText iconInfoIn;
	
	protected ShapeText iconInfoOutCancel;
	
	protected ShapeText iconInfoSize;
	
	protected ShapeGroup iconInfo;
	
	protected ShapeRectangle iconBackground;
	
	protected ShapeRectangle iconBarActive;
	
	protected ShapePolyLine iconInfoButton;
	
	protected ShapeLine iconInfoButtonLine;
	
	protected ShapeOval oval;
	
	protected ShapePolyLine polyline;
	
	protected ShapePolyLine polyline2;
	
	protected ShapePolyLine polyline3;
	
	protected ShapeLine iconLine3;
	
	protected ShapeOval oval1;
	
	protected ShapeLine line4;
	
	protected ShapeLine line5;
	
	protected ShapeGroup iconMnemonic;
	
	protected Level level1;
	
	/**
	 * The parent's levels followed by level1. getTopBlock builds this array and getLevels returns
	 * it as is.
	 */
	private Level[ ] levelsCache;
	
	/**
	 * Outer ports. doCreate maps in to enterBlock.in, out to exitBlock.out and ccl to
	 * cancelBlock.out, so every agent enters and leaves through the embedded blocks.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	
	public FlowchartMappedPort out = new FlowchartMappedPort(this);
	
	public FlowchartMappedPort ccl = new FlowchartMappedPort(this);
	
	/**
	 * Creates no embedded blocks; these are made when instantiateBaseStructure_xjal runs.
	 */
	public PedWait() {
	}
	
	public PedWait(Engine engine, Agent _owner, AgentList<? extends PedWait> ownerPopulation) {
		// The embedded blocks are created right after the parent constructor, so enterBlock exists
		// before a change callback such as onChange_capacity_xjal needs it.
		super(engine, _owner, ownerPopulation);
		instantiateEmbeddedBlocks();
	}
	
	/**
	 * Assigns every parameter directly, after markParametersAreSet, so no change callback runs and
	 * no enterBlock is touched at construction time.
	 */
	public PedWait(PedConstants.LocationType locationType, PedConstants.AttractorChoice attractorChoice, PedConstants.DelayType delayType,
				boolean waitForGroup, PedConstants.DelayStartsWhen delayStartsWhen, boolean maximumCapacity, int capacity,
				double targetReachTolerance) {
		super();
		markParametersAreSet();
		this.locationType = locationType;
		this.attractorChoice = attractorChoice;
		this.delayType = delayType;
		this.waitForGroup = waitForGroup;
		this.delayStartsWhen = delayStartsWhen;
		this.maximumCapacity = maximumCapacity;
		this.capacity = capacity;
		this.targetReachTolerance = targetReachTolerance;
	}
	
	@MireMexInternalCodegenAPI
	public PedConstants.LocationType _locationType_DefaultValue_xjal() {
		// Default values read by setParametersToDefaultValues: node location, no attractor choice,
		// timeout delay starting at begin of wait, unlimited capacity and 0.25 m tolerance.
		return LOCATION_NODE;
	}
	
	public void set_locationType(PedConstants.LocationType value) {
		// Setter pattern shared by all parameters: an equal value returns early, so the callbacks
		// run only on a real change. The callback receives the previous value, and onChange then
		// notifies the block.
		if (value == locationType)
			return;
		PedConstants.LocationType oldValue = locationType;
		locationType = value;
		onChange_locationType_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_locationType() {
		// Reruns the change callback, passing the current value as the old one, which reapplies
		// its side effects without changing the value.
		onChange_locationType_xjal(locationType);
	}
	
	/**
	 * Nothing to update here; chooseLocation reads the new type the next time an agent's target is
	 * chosen.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_locationType_xjal(PedConstants.LocationType oldValue) {
	}
	
	/**
	 * Returns the area node in which the agent waits. Used when location type is set 
	 * to {@link #LOCATION_NODE}. 
	 * 
	 * @param agent An agent for which the target node should be returned.
	 * @return areaNode for the agent
	 */
	public AreaNode<?> locationNode(T agent) {
		// Returns null by default. With LOCATION_NODE, createNodeLocation reports a
		// missing-parameter error for a null node, so a model that waits in nodes overrides this.
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public PedConstants.AttractorChoice _attractorChoice_DefaultValue_xjal() {
		return ATTRACTOR_CHOICE_NONE;
	}
	
	public void set_attractorChoice(PedConstants.AttractorChoice value) {
		if (value == attractorChoice)
			return;
		PedConstants.AttractorChoice oldValue = attractorChoice;
		attractorChoice = value;
		onChange_attractorChoice_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_attractorChoice() {
		onChange_attractorChoice_xjal(attractorChoice);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_attractorChoice_xjal(PedConstants.AttractorChoice oldValue) {
	}
	
	/**
	 * Returns the attractor to approach in the given area node. Used when location type is set to {@link #LOCATION_NODE},
	 * the node chooses positions by attractors and {@link #attractorChoice} is {@link #ATTRACTOR_CHOICE_CUSTOM}.
	 * The default code returns a random attractor of the specified area node.
	 * 
	 * @param areaNode The area node to move to
	 * @param agent An agent for which the target attractor should be returned.
	 * @return attractor to approach
	 */
	public Attractor attractor(AreaNode areaNode, T agent) {
		// Default custom choice: a random attractor of the node, or null when locationType is not
		// LOCATION_NODE.
		return getRandomAttractor(areaNode);
	}
	
	/**
	 * Returns where agent wants to wait, if we use LINE location type
	 * 
	 * @param agent The agent for which this function is called
	 * @return The line element
	 */
	public TargetLine locationLine(T agent) {
		// Returns null by default; createLineLocation reports a missing locationLine for a null
		// result.
		return null;
	};
	
	/**
	 * Returns the x-coordinate of the location to approach. Used only when location type is the option Point.
	 * 
	 * @param agent An agent for which the point should be returned.
	 * @return The x-coordinate of agent's point
	 */
	public double locationX(T agent) {
		// With LOCATION_POINT, locationX and locationY give the point on the agent's current
		// level; the defaults put every agent at (0, 0).
		return 0;
	}
	
	/**
	 * Returns the y-coordinate of the location to approach. Used only when location type is the option Point.
	 * 
	 * @param agent An agent for which the point should be returned.
	 * @return The y-coordinate of agent's point
	 */
	public double locationY(T agent) {
		return 0;
	}
	
	@MireMexInternalCodegenAPI
	public PedConstants.DelayType _delayType_DefaultValue_xjal() {
		return DELAY_TIMEOUT;
	}
	
	public void set_delayType(PedConstants.DelayType value) {
		if (value == delayType)
			return;
		PedConstants.DelayType oldValue = delayType;
		delayType = value;
		onChange_delayType_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_delayType() {
		onChange_delayType_xjal(delayType);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_delayType_xjal(PedConstants.DelayType oldValue) {
		// Any runtime change of delayType reaches error. Only the constructor and setParameter
		// with runSetters false assign it without this check.
		error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("delayType"));
	}
	
	/**
	 * The number of seconds during which a ped waits at the block position.
	 * <p>
	 * For example:
	 * 
	 * <pre>
	 * return 5
	 * </pre>
	 * 
	 * @param agent The agent which waits
	 * @return The function returns a number of seconds to wait
	 */
	public @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND) double delayTimeout(T agent) {
		// The default draws a uniform delay between 0.5 and 1 second for each agent; activate
		// rejects negative results.
		return uniform(0.5, 1);
	}
	
	/**
	 * Allows to get value of delay timeout in selected time units.
	 * @see PedWait#delayTimeout(Agent)
	 * @param agent The agent which waits
	 * @param timeUnits The time units in which the result must be returned.
	 * @return The function returns a number in selected units of time to wait
	 */
	public final double delayTimeout(T agent, TimeUnits timeUnits) {
		// Converts the seconds returned by delayTimeout(agent) into the requested units; for
		// example, a 30-second delay requested in minutes returns 0.5.
		return SECOND.convertTo(delayTimeout(agent), timeUnits);
	}
	
	/**
	 * Returns the time units of the value returned by {@code this.delayTimeout(Agent)}: seconds.
	 * @return The time units of {@code this.delayTimeout(Agent)}.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_delayTimeout() {
		// Both unit getters report seconds, the unit in which delayTimeout(agent) is read.
		return SECOND;
	}
	
	/**
	 * The same as {@link #getUnitsForCodeOf_delayTimeout()}.
	 * @return The time units of {@code this.delayTimeout(Agent)}.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_delayTimeout() {
		return SECOND;
	}
	
	@MireMexInternalCodegenAPI
	public boolean _waitForGroup_DefaultValue_xjal() {
		return false;
	}
	
	public void set_waitForGroup(boolean value) {
		// A change takes effect for agents that reach notWaitingForGroup after it; agents already
		// in waitingForGroup stay there.
		if (value == waitForGroup)
			return;
		boolean oldValue = waitForGroup;
		waitForGroup = value;
		onChange_waitForGroup_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_waitForGroup() {
		onChange_waitForGroup_xjal(waitForGroup);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_waitForGroup_xjal(boolean oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public PedConstants.DelayStartsWhen _delayStartsWhen_DefaultValue_xjal() {
		return DELAY_STARTS_SINCE_BEGIN_WAIT;
	}
	
	public void set_delayStartsWhen(PedConstants.DelayStartsWhen value) {
		if (value == delayStartsWhen)
			return;
		PedConstants.DelayStartsWhen oldValue = delayStartsWhen;
		delayStartsWhen = value;
		onChange_delayStartsWhen_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_delayStartsWhen() {
		onChange_delayStartsWhen_xjal(delayStartsWhen);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_delayStartsWhen_xjal(PedConstants.DelayStartsWhen oldValue) {
		// Like delayType, the start rule of the countdown is rejected when it changes at runtime.
		error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("delayStartsWhen"));
	}
	
	@MireMexInternalCodegenAPI
	public boolean _maximumCapacity_DefaultValue_xjal() {
		// True means unlimited, as configureEnterBlock and the capacity callbacks show.
		return true;
	}
	
	public void set_maximumCapacity(boolean value) {
		if (value == maximumCapacity)
			return;
		boolean oldValue = maximumCapacity;
		maximumCapacity = value;
		onChange_maximumCapacity_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_maximumCapacity() {
		onChange_maximumCapacity_xjal(maximumCapacity);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_maximumCapacity_xjal(boolean oldValue) {
		// Pushes the effective limit into enterBlock: Integer.MAX_VALUE when capacity is
		// unlimited, otherwise capacity. For example, switching maximumCapacity to false with
		// capacity 3 lets at most 3 agents be between enterBlock and its paired end blocks at
		// once.
		enterBlock.set_capacity(maximumCapacity ? Integer.MAX_VALUE : capacity);
	}
	
	@MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal() {
		return 1;
	}
	
	public void set_capacity(int value) {
		if (value == capacity)
			return;
		int oldValue = capacity;
		capacity = value;
		onChange_capacity_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_capacity() {
		onChange_capacity_xjal(capacity);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_capacity_xjal(int oldValue) {
		// Negative capacity is rejected; zero passes this check.
		if (capacity < 0)
			error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("capacity", 0));
		// The second call sets the final limit; with maximumCapacity true, the value just set is
		// replaced by Integer.MAX_VALUE.
		enterBlock.set_capacity(capacity);
		enterBlock.set_capacity(maximumCapacity ? Integer.MAX_VALUE : capacity);
	}
	
	@MireMexInternalCodegenAPI
	public double _targetReachTolerance_DefaultValue_xjal() {
		// Default tolerance of 0.25 meters around the target point.
		return 0.25;
	}
	
	public double targetReachTolerance(LengthUnits lengthUnits) {
		// Returns the stored meter value in the requested units.
		return METER.convertTo(targetReachTolerance, lengthUnits);
	};
	
	public void set_targetReachTolerance(double value, LengthUnits lengthUnits) {
		// The value is converted to meters before the shared setter runs, so the equality check
		// and the stored field are always in meters.
		set_targetReachTolerance(lengthUnits.convertTo(value, METER));
	}
	
	public void set_targetReachTolerance(double value) {
		if (value == targetReachTolerance)
			return;
		double oldValue = targetReachTolerance;
		targetReachTolerance = value;
		onChange_targetReachTolerance_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_targetReachTolerance() {
		onChange_targetReachTolerance_xjal(targetReachTolerance);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_targetReachTolerance_xjal(double oldValue) {
		// Negative tolerance is rejected; zero passes this check.
		if (targetReachTolerance < 0)
			error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("targetReachTolerance", 0));
	}
	
	/**
	 * Returns the units of {@link #targetReachTolerance}: meters.
	 * @return Units of {@link #targetReachTolerance}.
	 */
	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_targetReachTolerance() {
		return METER;
	}
	
	/**
	 * The same as {@link #getUnitsForCodeOf_targetReachTolerance()}.
	 * @return Units of {@link #targetReachTolerance}.
	 */
	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_targetReachTolerance() {
		return METER;
	}
	
	/**
	 * Called immediately when any agent enters the block
	 * 
	 * @param agent Entered agent. Accessed in the code as agent.
	 */
	public void onEnter(T agent) {
		// Do nothing
	}
	
	/**
	 * Called when an agent begins to wait at the block position.
	 * 
	 * @param agent Agent for which method is called.
	 */
	public void onBeginWait(T agent) {
		// Do nothing
	}
	
	/**
	 * Called immediately on an agent's exit from the block
	 * 
	 * @param agent Agents that have exited. Accessed in the code as agent.
	 */
	public void onAtExit(T agent) {
		// Do nothing
	}
	
	/**
	 * Called just before an agent's exit from the ped Wait block
	 * 
	 * @param agent Agents that have exited. Accessed in the code as agent.
	 */
	public void onExit(T agent) {
		// Do nothing
	}
	
	/**
	 * Called just before agent leaves the block through the ccl port
	 * 
	 * @param agent Agents that have exited. Accessed in the code as agent.
	 */
	public void onCancel(T agent) {
		// Do nothing
	}
	
	/**
	 * Called immediately on agent removal from the block
	 * 
	 * @param agent Agents that has been removed. Accessed in the code as agent.
	 */
	public void onRemove(T agent) {
		// Do nothing
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void setParametersToDefaultValues() {
		// The parent's defaults are applied first. Then each field is assigned from its default
		// method directly, without running change callbacks.
		super.setParametersToDefaultValues();
		locationType = _locationType_DefaultValue_xjal();
		attractorChoice = _attractorChoice_DefaultValue_xjal();
		delayType = _delayType_DefaultValue_xjal();
		waitForGroup = _waitForGroup_DefaultValue_xjal();
		delayStartsWhen = _delayStartsWhen_DefaultValue_xjal();
		maximumCapacity = _maximumCapacity_DefaultValue_xjal();
		capacity = _capacity_DefaultValue_xjal();
		targetReachTolerance = _targetReachTolerance_DefaultValue_xjal();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean setParameter(String name, Object value, boolean runSetters) {
		// runSetters chooses between the setter, with its callbacks and validation, and plain
		// assignment. Numeric values are read through Number, so an Integer, Long or Double is
		// accepted; capacity truncates, so 2.9 becomes 2. Unknown names go to the parent.
		switch(name) {
			case "locationType":
				if (runSetters)
					set_locationType((PedConstants.LocationType) value);
				else
					locationType = (PedConstants.LocationType) value;
				return true;
			case "attractorChoice":
				if (runSetters)
					set_attractorChoice((PedConstants.AttractorChoice) value);
				else
					attractorChoice = (PedConstants.AttractorChoice) value;
				return true;
			case "delayType":
				if (runSetters)
					set_delayType((PedConstants.DelayType) value);
				else
					delayType = (PedConstants.DelayType) value;
				return true;
			case "waitForGroup":
				if (runSetters)
					set_waitForGroup((boolean) value);
				else
					waitForGroup = (boolean) value;
				return true;
			case "delayStartsWhen":
				if (runSetters)
					set_delayStartsWhen((PedConstants.DelayStartsWhen) value);
				else
					delayStartsWhen = (PedConstants.DelayStartsWhen) value;
				return true;
			case "maximumCapacity":
				if (runSetters)
					set_maximumCapacity((boolean) value);
				else
					maximumCapacity = (boolean) value;
				return true;
			case "capacity":
				if (runSetters)
					set_capacity(((Number)value).intValue());
				else
					capacity = ((Number)value).intValue();
				return true;
			case "targetReachTolerance":
				if (runSetters)
					set_targetReachTolerance(((Number)value).doubleValue());
				else
					targetReachTolerance = ((Number)value).doubleValue();
				return true;
			}
		return super.setParameter(name, value, runSetters);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name) {
		// Primitive fields are boxed, so callers receive Boolean, Integer or Double values.
		switch(name) {
			case "locationType":
				return (T) locationType;
			case "attractorChoice":
				return (T) attractorChoice;
			case "delayType":
				return (T) delayType;
			case "waitForGroup":
				return (T) Boolean.valueOf(waitForGroup);
			case "delayStartsWhen":
				return (T) delayStartsWhen;
			case "maximumCapacity":
				return (T) Boolean.valueOf(maximumCapacity);
			case "capacity":
				return (T) Integer.valueOf(capacity);
			case "targetReachTolerance":
				return (T) Double.valueOf(targetReachTolerance);
			}
		return super.getParameter(name);
	}
	
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache = null;
	
	@Override
	public String[] getParameterNames() {
		// The cache is static and shared by all instances. It is built on the first call from the
		// parent's names followed by these eight, so a parent with n names gives n + 8 entries.
		String[] res = parameterNamesCache;
		if (res == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("locationType");
			list.add("attractorChoice");
			list.add("delayType");
			list.add("waitForGroup");
			list.add("delayStartsWhen");
			list.add("maximumCapacity");
			list.add("capacity");
			list.add("targetReachTolerance");
			res = list.toArray(new String[list.size()]);
			parameterNamesCache = res;
		}
		return res;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors12;
	}
	
	public DelayEvent create_DelayEvent(double delay, T ped) {
		// Creates the DelayEvent whose execution calls on_DelayEvent_xjal for ped; activate uses
		// the overload with units, passing seconds.
		return new DelayEvent<T>(this, delay, ped);
	}
	
	public DelayEvent create_DelayEvent(double delay, TimeUnits timeUnits, T ped) {
		return new DelayEvent<T>(this, delay, timeUnits, ped);
	}
	
	@MireMexInternalAPI
	public DelayEvent create_DelayEvent_absoluteTime_xjal(double delayTime, T ped) {
		// Passes isAbsoluteTime true, so delayTime is taken as a model time rather than an offset
		// from now.
		return new DelayEvent<T>(this, delayTime, true, ped);
	}
	
	@MireMexInternalCodegenAPI
	public void on_DelayEvent_xjal(T ped) {
		// When the delay ends, the ped is freed from each inner holding block through
		// releaseAgent. Unlike free, this does not mark its WaitState as released.
		releaseAgent(ped);
	}
	
	public UpdateGroupEvent create_UpdateGroupEvent(double delay, T ped) {
		return new UpdateGroupEvent<T>(this, delay, ped);
	}
	
	public UpdateGroupEvent create_UpdateGroupEvent(double delay, TimeUnits timeUnits, T ped) {
		return new UpdateGroupEvent<T>(this, delay, timeUnits, ped);
	}
	
	@MireMexInternalAPI
	public UpdateGroupEvent create_UpdateGroupEvent_absoluteTime_xjal(double delayTime, T ped) {
		return new UpdateGroupEvent<T>(this, delayTime, true, ped);
	}
	
	@MireMexInternalCodegenAPI
	public void on_UpdateGroupEvent_xjal(T ped) {
		// Looks up the ped's group and checks whether the whole group is now held in
		// waitingForGroup.
		releaseGroupPeds(GroupRegistry.getGroup(ped));
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Agent agent) {
		// Maps each embedded block instance to its field name; other agents are named by the
		// parent.
		if (agent == pedWaitInternal)
			return "pedWaitInternal";
		if (agent == pedGoToInternal)
			return "pedGoToInternal";
		if (agent == exitBlock)
			return "exitBlock";
		if (agent == enterBlock)
			return "enterBlock";
		if (agent == cancelBlock)
			return "cancelBlock";
		if (agent == waitingForGroup)
			return "waitingForGroup";
		if (agent == pedChoiceNotFree)
			return "pedChoiceNotFree";
		if (agent == pedReceiver)
			return "pedReceiver";
		if (agent == notWaitingForGroup)
			return "notWaitingForGroup";
		if (agent == plainTransfer)
			return "plainTransfer";
		if (agent == plainTransfer1)
			return "plainTransfer1";
		return super.getNameOf(agent);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(AgentList<?> agentList) {
		return super.getNameOf(agentList);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
		return super.getAnimationSettingsOf(agentList);
	}
	
	protected PedWait_xjal<T> instantiate_pedWaitInternal_xjal() {
		// Anonymous subclass that sends target, rotation and entry callbacks to this block's
		// private methods and turns off database logging for the inner block.
		return new PedWait_xjal<T>(getEngine(), this, null) {
			
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
			
			public NodeTarget target(T ped) {
				// The target is the one stored in the agent's WaitState, the same target
				// pedGoToInternal walked the agent to.
				return getWaitTarget(this, ped);
			}
			
			public double animationRotation(T ped) {
				return getWaitRotation(this, ped);
			}
			
			public void onEnter(T ped) {
				onWaitInternalEnter(this, ped);
			}
			
		};
	}
	
	private void configureWaitInternal(PedWait_xjal<T> block, TableInput template) {
		// The inner wait is manual, so it holds agents until releaseAgent or free frees them; this
		// outer block decides the timing. Social distancing is turned off for the inner block.
		block.delayType = PedWait_xjal.DELAY_MANUAL;
		block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		block.forcePushOnCancel = block._forcePushOnCancel_DefaultValue_xjal();
		block.abideSocialDistancing = false;
	}
	
	@MireMexInternalCodegenAPI
	private void setWaitInternalSpeed(PedWait_xjal<T> block, TableInput template) {
		// Each embedded block gets the same fixed speed setting through its own speed method.
		block.setSpeed(10, MPS);
	}
	
	protected PedGoTo_xjal<T> instantiate_pedGoToInternal_xjal() {
		// The inner go-to reads the same WaitState target and reports entry so the countdown can
		// start on arrival in the block.
		return new PedGoTo_xjal<T>(getEngine(), this, null) {
			
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
			
			public NodeTarget target(T ped) {
				return getGoToTarget(this, ped);
			}
			
			public void onEnter(T agent) {
				onGoToInternalEnter(this, agent);
			}
			
		};
	}
	
	private void configureGoToInternal(PedGoTo_xjal<T> block, TableInput template) {
		block.pathChoice = block._pathChoice_DefaultValue_xjal();
		block.ignoreObstacles = block._ignoreObstacles_DefaultValue_xjal();
		// Group path handling of the inner go-to is turned off; grouped peds get their targets
		// from groupChoiceManager in assignGroupTarget.
		block.disableGroupPaths = true;
	}
	
	@MireMexInternalCodegenAPI
	private void setGoToInternalSpeed(PedGoTo_xjal<T> block, TableInput template) {
		block.setSpeed(10, MPS);
	}
	
	protected RestrictedAreaEnd<T> instantiate_exitBlock_xjal() {
		// End of the restricted area on the normal path: it is paired with enterBlock, and on
		// entry it gives back the agent's target and calls onExit.
		return new RestrictedAreaEnd<T>(getEngine(), this, null) {
			
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
			
			public RestrictedAreaStart restrictedAreaStart() {
				return getExitRestrictedStart(this);
			}
			
			public void onEnter(T ped) {
				onExitBlockEnter(this, ped);
			}
			
		};
	}
	
	private void configureExitBlock(RestrictedAreaEnd<T> block, TableInput template) {
	}
	
	@MireMexInternalCodegenAPI
	private void setExitBlockSpeed(RestrictedAreaEnd<T> block, TableInput template) {
		block.setSpeed(10, MPS);
	}
	
	protected RestrictedAreaStart<T> instantiate_enterBlock_xjal() {
		// Start of the restricted area; on entry it creates the agent's WaitState and assigns its
		// target.
		return new RestrictedAreaStart<T>(getEngine(), this, null) {
			
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
			
			public void onEnter(T agent) {
				onEnterBlockEnter(this, agent);
			}
			
		};
	}
	
	private void configureEnterBlock(RestrictedAreaStart<T> block, TableInput template) {
		// The initial limit follows the same rule as the capacity callbacks: Integer.MAX_VALUE
		// when unlimited, otherwise capacity.
		block.capacity = maximumCapacity ? Integer.MAX_VALUE : capacity;
	}
	
	@MireMexInternalCodegenAPI
	private void setEnterBlockSpeed(RestrictedAreaStart<T> block, TableInput template) {
		block.setSpeed(10, MPS);
	}
	
	protected RestrictedAreaEnd<T> instantiate_cancelBlock_xjal() {
		// End of the restricted area on the cancel path, also paired with enterBlock; it gives
		// back the target and calls onCancel.
		return new RestrictedAreaEnd<T>(getEngine(), this, null) {
			
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
			
			public RestrictedAreaStart restrictedAreaStart() {
				return getCancelRestrictedStart(this);
			}
			
			public void onEnter(T ped) {
				onCancelBlockEnter(this, ped);
			}
			
		};
	}
	
	private void configureCancelBlock(RestrictedAreaEnd<T> block, TableInput template) {
	}
	
	@MireMexInternalCodegenAPI
	private void setCancelBlockSpeed(RestrictedAreaEnd<T> block, TableInput template) {
		block.setSpeed(10, MPS);
	}
	
	protected PedWait_xjal<T> instantiate_waitingForGroup_xjal() {
		// Holds grouped peds until all members have arrived. Each entry schedules an
		// UpdateGroupEvent to re-check the group.
		return new PedWait_xjal<T>(getEngine(), this, null) {
			
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
			
			public NodeTarget target(T ped) {
				return getWaitingTarget(this, ped);
			}
			
			public double animationRotation(T ped) {
				return getWaitingRotation(this, ped);
			}
			
			public void onEnter(T agent) {
				onWaitingForGroupEnter(this, agent);
			}
			
		};
	}
	
	private void configureWaitingForGroup(PedWait_xjal<T> block, TableInput template) {
		block.delayType = PedWait_xjal.DELAY_MANUAL;
		block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		block.forcePushOnCancel = block._forcePushOnCancel_DefaultValue_xjal();
		block.abideSocialDistancing = false;
	}
	
	@MireMexInternalCodegenAPI
	private void setWaitingForGroupSpeed(PedWait_xjal<T> block, TableInput template) {
		block.setSpeed(10, MPS);
	}
	
	protected SelectOutput<T> instantiate_pedChoiceNotFree_xjal() {
		// True sends the agent to pedGoToInternal to walk to its target; false sends it through
		// plainTransfer straight to the exit.
		return new SelectOutput<T>(getEngine(), this, null) {
			
			public boolean condition(T agent) {
				return isPedChoiceNotFree(this, agent);
			}
			
		};
	}
	
	private void configurePedChoiceNotFree(SelectOutput<T> block, TableInput template) {
		// The condition is evaluated as a plain boolean, not as a probability.
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}
	
	@MireMexInternalCodegenAPI
	private void setPedChoiceNotFreeDefaults(SelectOutput<T> block, TableInput template) {
	}
	
	protected PedWait_xjal<T> instantiate_pedReceiver_xjal() {
		// Entry buffer right after enterBlock with a zero timeout from getReceiverTimeout; its ccl
		// port leads to the cancel path.
		return new PedWait_xjal<T>(getEngine(), this, null) {
			
			public double delayTimeout(T ped) {
				return getReceiverTimeout(this, ped);
			}
			
		};
	}
	
	private void configurePedReceiver(PedWait_xjal<T> block, TableInput template) {
		block.delayType = block._delayType_DefaultValue_xjal();
		block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		// Cancellation here does not force the agent out.
		block.forcePushOnCancel = false;
		block.abideSocialDistancing = block._abideSocialDistancing_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void setPedReceiverDefaults(PedWait_xjal<T> block, TableInput template) {
	}
	
	protected SelectOutput<T> instantiate_notWaitingForGroup_xjal() {
		// True sends the agent to the exit; false sends it to waitingForGroup.
		return new SelectOutput<T>(getEngine(), this, null) {
			
			public boolean condition(T agent) {
				return isNotWaitingForGroup(this, agent);
			}
			
		};
	}
	
	private void configureNotWaitingForGroup(SelectOutput<T> block, TableInput template) {
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}
	
	@MireMexInternalCodegenAPI
	private void setNotWaitingForGroupDefaults(SelectOutput<T> block, TableInput template) {
	}
	
	protected PlainTransfer<T> instantiate_plainTransfer_xjal() {
		// Runs onAtExit as an agent moves toward exitBlock; plainTransfer1 does the same on the
		// way to cancelBlock, so the hook fires for both normal and cancelled leaves.
		return new PlainTransfer<T>(getEngine(), this, null) {
			
			public void onAtEnter(T agent) {
				onPlainTransferExit(this, agent);
			}
			
		};
	}
	
	private void configurePlainTransfer(PlainTransfer<T> block, TableInput template) {
	}
	
	@MireMexInternalCodegenAPI
	private void setPlainTransferDefaults(PlainTransfer<T> block, TableInput template) {
	}
	
	protected PlainTransfer<T> instantiate_plainTransfer1_xjal() {
		return new PlainTransfer<T>(getEngine(), this, null) {
			
			public void onAtEnter(T agent) {
				onPlainTransfer1Exit(this, agent);
			}
			
		};
	}
	
	private void configurePlainTransfer1(PlainTransfer<T> block, TableInput template) {
	}
	
	@MireMexInternalCodegenAPI
	private void setPlainTransfer1Defaults(PlainTransfer<T> block, TableInput template) {
	}
	
	private NodeTarget getWaitTarget(PedWait_xjal<T> block, T agent) {
		// Reads the target that assignGroupTarget stored when the agent entered.
		return waitStates.get(agent).getTarget();
	}
	
	private double getWaitRotation(PedWait_xjal<T> block, T agent) {
		// Returns the value stored as delay in the WaitState. assignGroupTarget fills it with the
		// attractor's orientation, or NaN when the target is not an attractor.
		return waitStates.get(agent).getDelay();
	}
	
	@SuppressWarnings("static-method")
	private void onWaitInternalEnter(PedWait_xjal<T> block, T agent) {
		// Marks the agent as waiting, then starts its wait according to the mode. With timeout and
		// begin-wait, the countdown starts now. With manual, only onBeginWait runs and the agent
		// stays until freed. With timeout and enter-block, the countdown already started in
		// pedGoToInternal. With timeout and manual call, nothing starts until activate is called.
		GroupRegistry.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
		if (delayType == DELAY_TIMEOUT && delayStartsWhen == DELAY_STARTS_SINCE_BEGIN_WAIT) {
			activate(agent);
		} else if (delayType == DELAY_MANUAL) {
			onBeginWait(agent);
		}
	}
	
	private NodeTarget getGoToTarget(PedGoTo_xjal<T> block, T agent) {
		return waitStates.get(agent).getTarget();
	}
	
	@SuppressWarnings("static-method")
	private void onGoToInternalEnter(PedGoTo_xjal<T> block, T agent) {
		// Marks the agent as moving. With the enter-block rule, the countdown starts before
		// walking, so walking time counts: with a 1 s timeout and a 3 s walk, the DelayEvent frees
		// the agent while it still walks, and the fre port of pedGoToInternal sends it to
		// notWaitingForGroup, bypassing pedWaitInternal.
		GroupRegistry.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.MOVE, this);
		if (delayType == DELAY_TIMEOUT && delayStartsWhen == DELAY_STARTS_SINCE_ENTER_BLOCK) {
			activate(agent);
		}
	}
	
	private RestrictedAreaStart getExitRestrictedStart(RestrictedAreaEnd<T> block) {
		// Both exitBlock and cancelBlock close the area opened by enterBlock, so the capacity
		// limit covers everything between entry and either way out.
		return enterBlock;
	}
	
	private void onExitBlockEnter(RestrictedAreaEnd<T> block, T agent) {
		// The target is given back before onExit, so the hook sees the agent already gone from
		// peds and waitStates.
		releaseTarget(agent);
		onExit(agent);
	}
	
	private void onEnterBlockEnter(RestrictedAreaStart<T> block, T agent) {
		// The WaitState must exist before assignGroupTarget, which writes the target into it as
		// its last step; the onEnter hook runs before a target is assigned.
		waitStates.put(agent, new WaitState());
		onEnter(agent);
		assignGroupTarget(agent);
	}
	
	private RestrictedAreaStart getCancelRestrictedStart(RestrictedAreaEnd<T> block) {
		return enterBlock;
	}
	
	private void onCancelBlockEnter(RestrictedAreaEnd<T> block, T agent) {
		// Same order as the exit path: the target is given back before onCancel.
		releaseTarget(agent);
		onCancel(agent);
	}
	
	private NodeTarget getWaitingTarget(PedWait_xjal<T> block, T agent) {
		return waitStates.get(agent).getTarget();
	}
	
	private double getWaitingRotation(PedWait_xjal<T> block, T agent) {
		return waitStates.get(agent).getDelay();
	}
	
	private void onWaitingForGroupEnter(PedWait_xjal<T> block, T agent) {
		// The group check is scheduled with zero delay as a separate event rather than called
		// inside the entry callback.
		create_UpdateGroupEvent(0, agent);
	}
	
	@SuppressWarnings("static-method")
	private boolean isPedChoiceNotFree(SelectOutput<T> block, T agent) {
		// True, meaning walk to the target, only for an unreleased agent that has no group or
		// whose group has not been freed. For example, a ped freed with free before it left
		// pedReceiver, or a member of a group freed by freeAllWaitingPeds, goes straight to the
		// exit.
		return !waitStates.get(agent).isReleased() && (
				false
				|| GroupRegistry.getGroup(agent) == null
				|| GroupRegistry.getGroup(agent) != null && !groupChoiceManager.getChoice(agent).groupFreed
				);
	}
	
	@SuppressWarnings("static-method")
	private double getReceiverTimeout(PedWait_xjal<T> block, T agent) {
		// Zero, so pedReceiver passes agents on at once.
		return 0;
	}
	
	private boolean isNotWaitingForGroup(SelectOutput<T> block, T agent) {
		// Only a grouped, unreleased agent in timeout mode with waitForGroup set goes on to
		// waitingForGroup; every other agent goes straight to the exit.
		return waitStates.get(agent).isReleased() || delayType == DELAY_MANUAL || (
				false
				|| GroupRegistry.getGroup(agent) == null
				|| GroupRegistry.getGroup(agent) != null && !waitForGroup
				);
	}
	
	private void onPlainTransferExit(PlainTransfer<T> block, T agent) {
		// Both transfer blocks report the same onAtExit hook.
		onAtExit(agent);
	}
	
	private void onPlainTransfer1Exit(PlainTransfer<T> block, T agent) {
		onAtExit(agent);
	}
	
	private AreaContext chooseLocation(T agent) {
		// AREA and NODE share the node logic; a value outside the listed cases yields a null
		// location.
		switch (locationType) {
			case POINT:
				return createPointLocation(agent);
			case LINE:
				return createLineLocation(agent);
			case AREA:
			case NODE:
				return createNodeLocation(agent);
			default:
				return null;
		}
	}
	
	private AreaContext createLineLocation(T agent) {
		TargetLine lineTarget = locationLine(agent);
		if (lineTarget == null)
			error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("locationLine"));
		// The settings' locator turns the line into a location context.
		return getSettings().getLocator().getLocation(lineTarget);
	}
	
	private AreaContext createPointLocation(T agent) {
		// The point lies on the agent's current level, taken from GroupRegistry.
		PedLevel_xjal level = GroupRegistry.getLevel(agent);
		double x = locationX(agent);
		double y = locationY(agent);
		Point p = new Point(x, y);
		return new LevelNode(level, p);
	}
	
	private AreaContext createNodeLocation(T agent) {
		AreaNode areaNode = locationNode(agent);
		if (areaNode == null)
			error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("locationNode"));
		
		// With ATTRACTOR_CHOICE_NONE the attractor logic is skipped, and the node controller picks
		// the location below.
		if (attractorChoice != ATTRACTOR_CHOICE_NONE) {
			switch (areaNode.getPositionChoiceMode()) {
				case POSITION_CHOICE_ARRANGED:
					// Arranged position choice cannot be combined with an attractor choice; it
					// throws a RuntimeException without a message.
					throw new RuntimeException();
				case POSITION_CHOICE_BY_ATTRACTORS:
					Attractor attractor = null;
					switch (attractorChoice) {
						case CUSTOM:
							attractor = attractor(areaNode, agent);
							break;
						case RANDOM:
							attractor = getRandomAttractor(areaNode);
							break;
						// FREE tries an unoccupied attractor first and falls back to a random one
						// when all are occupied.
						case FREE:
							attractor = getFreeAttractor(areaNode);
							if (attractor == null)
								attractor = getRandomAttractor(areaNode);
							break;
						default:
							break;
					}
					// A null attractor, for example from a custom choice or a node with no
					// attractors, is reported as a missing parameter.
					if (attractor == null)
						error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("attractor"));
					return getSettings().getLocator().getLocation(attractor);
				default:
					break;
			}
		}
		// Nodes without attractor positioning, or with no attractor choice, get their location
		// from the node controller, which honors the social distance setting.
		return getSettings().getAreaNodeController(areaNode).getLocation(getSettings().enableSocialDistance);
	}
	
	private NodeTarget createRandomTarget(T agent) {
		// Builds a target from a random point inside the chosen location, reached within
		// targetReachTolerance meters.
		double touchTolerance = targetReachTolerance(LengthUnits.METER);
		AreaContext location = chooseLocation(agent);
		Point randomPoint = location.getRandomPoint(getSettings());
		return new NodeTarget<>(location, randomPoint, touchTolerance);
	}
	
	/**
	 * Releases the given agent from waiting in this block.
	 * @param agent The agent to release
	 */
	public void free(T agent) {
		// The WaitState is marked released before freeing, so pedChoiceNotFree and
		// notWaitingForGroup send the agent straight to the exit. free is then called on each
		// inner holding block.
		if (waitStates.get(agent) != null)
			waitStates.get(agent).release();
		pedReceiver.free(agent);
		pedGoToInternal.free(agent);
		pedWaitInternal.free(agent);
		waitingForGroup.free(agent);
	}
	
	/**
	 * Releases all agents waiting in the embedded blocks of this block.
	 */
	public void freeAll() {
		// Frees the three inner holding blocks without marking WaitStates as released and without
		// touching pedReceiver.
		pedGoToInternal.freeAll();
		pedWaitInternal.freeAll();
		waitingForGroup.freeAll();
	}
	
	private void assignGroupTarget(T ped) {
		NodeTarget target;
		PedGroup group = GroupRegistry.getGroup(ped);
		// A grouped ped joins groupChoiceManager, which creates its choice through newGroupTarget,
		// and then takes the group's target. An ungrouped ped gets its own random target.
		if (group != null) {
			groupChoiceManager.addAgent(ped, this::newGroupTarget);
			groupChoiceManager.updateChoice(ped);
			target = groupChoiceManager.getChoice(ped).target;
			if (ped == group.getLeader()) {
				double touchTolerance = targetReachTolerance(LengthUnits.METER);
				// The leader gets a new target at the same point with the block's own tolerance.
				target = new NodeTarget<>(target.getNode(), target.getPoint(), touchTolerance);
			} else {
				// Other members only need to come within the group extent plus the tolerance; for
				// example, an extent of 1.5 m and a tolerance of 0.25 m gives 1.75 m.
				double leaderDistance = group.getExtent() + targetReachTolerance(LengthUnits.METER);
				target.setTolerance(leaderDistance);
			}
		} else {
			target = createRandomTarget(ped);
		}
		
		// NaN marks "no orientation" when the target is not an attractor.
		double delay = Double.NaN;
		if (target.getNode() instanceof AttractorLocation) {
			AttractorLocation areaNodePoint = (AttractorLocation) target.getNode();
			delay = areaNodePoint.getOrientation();
			// With FREE choice the attractor is occupied, so getFreeAttractor passes it over for
			// later agents until releaseTarget frees it.
			if (attractorChoice == ATTRACTOR_CHOICE_FREE)
				attachToAttractor(areaNodePoint.getAttractor(), ped);
		}
		// With social distancing on, the chosen point inside the node is reserved for this ped.
		if (getSettings().enableSocialDistance && target.getNode() instanceof PedLocationAreaNodePoint)
			moveToPoint(((PedLocationAreaNodePoint) target.getNode()).getSocialDistanceArea(), target.getPoint(), ped);
		// The target and orientation are stored last, for the target and rotation callbacks of the
		// inner blocks.
		waitStates.get(ped).setTarget(target, delay);
	}
	
	private void releaseTarget(T ped) {
		// Grouped peds are removed from groupChoiceManager first.
		if (GroupRegistry.getGroup(ped) != null) {
			groupChoiceManager.removeAgent(ped);
		}
		// Removing the WaitState also removes the agent from peds, size and the iterator.
		NodeTarget target = waitStates.remove(ped).getTarget();
		if (target.getNode() instanceof AttractorLocation
				&& attractorChoice == ATTRACTOR_CHOICE_FREE) {
			// Frees the attractor occupied in assignGroupTarget, so later agents can choose it
			// again.
			detachFromAttractor(((AttractorLocation) target.getNode()).getAttractor(), ped);
		}
		if (getSettings().enableSocialDistance && target.getNode() instanceof PedLocationAreaNodePoint) {
			// Gives back the point reserved in the social distance area.
			enterAt(((PedLocationAreaNodePoint) target.getNode()).getSocialDistanceArea(), ped);
		}
	}
	
	public void cancel(T agent) {
		// Cancels the agent in each inner holding block; the ccl ports of these blocks lead
		// through plainTransfer1 and cancelBlock to the outer ccl port.
		pedReceiver.cancel(agent);
		pedGoToInternal.cancel(agent);
		pedWaitInternal.cancel(agent);
		waitingForGroup.cancel(agent);
	}
	
	public void cancelAll() {
		// Cancels all agents in the three inner holding blocks; pedReceiver is not included.
		pedGoToInternal.cancelAll();
		pedWaitInternal.cancelAll();
		waitingForGroup.cancelAll();
	}
	
	// Validates the parameters and registers the group listeners.
	@Override
	void loadSettings() {
		// After the parent's settings load, the parameters are validated, and both
		// groupChoiceManager and this block are registered as group listeners; dispose removes
		// them.
		super.loadSettings();
		if (targetReachTolerance < 0) {
			error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("targetReachTolerance",
					"0"));
		}
		if (maximumCapacity && capacity < 0) {
			error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("capacity", 0));
		}
		
		getSettings().getGroupManager().addListener(groupChoiceManager);
		getSettings().getGroupManager().addListener(this);
	}
	
	@Override
	protected void dispose() {
		// Unregisters both listeners added in loadSettings.
		getSettings().getGroupManager().removeListener(groupChoiceManager);
		getSettings().getGroupManager().removeListener(this);
		super.dispose();
	}
	
	/**
	 * Chooses a random attractor in {@code areaNode}
	 * 
	 * @param areaNode The area node to choose from
	 * @return Returns random attractor or null
	 */
	public Attractor getRandomAttractor(AreaNode areaNode) {
		// Outside LOCATION_NODE there is no node to pick from, so null is returned.
		if (locationType != LOCATION_NODE) {
			return null;
		}
		return getSettings().getAreaNodeController(areaNode).getRandomAttractor();
	}
	
	/**
	 * Returns all pedestrians currently present in this block.
	 * 
	 * @return Returns all pedestrians inside {@code this} block.
	 */
	public Set<T> getPeds() {
		return peds;
	}
	
	public boolean contains(T agent) {
		// Membership in peds, that is, whether the agent has a WaitState.
		return peds.contains(agent);
	}
	
	public int size() {
		// Counts agents currently holding a WaitState, including those still walking or waiting
		// for their group.
		return getPeds().size();
	}
	
	/**
	 * Returns the count of all the peds passed the {@link PedWait} block.
	 * 
	 * @return returns number of agents that already were inside this block
	 */
	public long countPeds() {
		// Total of agents that have left through out plus those that have left through ccl.
		return exitBlock.out.count() + cancelBlock.out.count();
	}
	
	/**
	 * Starts the delay of the given ped: calls {@link #onBeginWait(Agent)} and schedules the ped's
	 * release after {@link #delayTimeout(Agent)} seconds.
	 * 
	 * @param agent An agent to activate
	 */
	public void activate(T agent) {
		// onBeginWait runs before the timeout is read, so the hook can affect what delayTimeout
		// returns.
		onBeginWait(agent);
		double delayTimeout = delayTimeout(agent, TimeUnits.SECOND);
		// A negative delay is reported through error; zero is accepted and releases the agent at
		// the current time.
		if (delayTimeout < 0) {
			error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("delayTimeout", 0));
		}
		GroupRegistry.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
		// The delay is scheduled in seconds. start marks the WaitState, so getWaitingPeds in
		// SINCE_MANUAL_CALL mode counts the agent from now on.
		create_DelayEvent(delayTimeout, TimeUnits.SECOND, agent);
		waitStates.get(agent).start();
	}
	
	@MireMexInternalAPI
	public void readCustomData(ObjectInputStream in) {
		// peds is transient, so after loading it is rebuilt as a view over the restored waitStates
		// keys.
		peds = Collections.unmodifiableSet(waitStates.keySet());
	}
	
	@Override
	public String toString() {
		// The delay start rule is added only in timeout mode, and the capacity only when it is
		// limited.
		StringBuffer sb = new StringBuffer();
		sb.append(Messages.ElementName.WAIT.formatMessage(getFullName(), enterBlock.in.count(), exitBlock.out.count(),
				cancelBlock.out.count(), size(), attractorChoice.getName(), delayType.getName()));
		if (this.delayType == DELAY_TIMEOUT) {
			sb.append(Messages.ElementName.WAIT_DELAY_STARS_WHEN.formatMessage(delayStartsWhen.getName()));
		}
		if (!this.maximumCapacity) {
			sb.append(Messages.ElementName.WAIT_CAPACITY.formatMessage(this.capacity));
		}
		sb.append(Messages.ElementName.WAIT_TOUCH_TOLERANCE.formatMessage(targetReachTolerance(LengthUnits.METER)));
		return sb.toString();
	}
	
	/**
	 * Per-agent record: released is set by free, started by activate. delay holds the target's
	 * orientation or NaN, which the rotation callbacks read.
	 */
	private class WaitState implements Serializable {
		
		private static final long serialVersionUID = 1L;
		private boolean released = false;
		private boolean started = false;
		private NodeTarget target;
		private double delay;
		
		public void setTarget(NodeTarget target, double delay) {
			this.target = target;
			this.delay = delay;
		}
		
		public NodeTarget getTarget() {
			return target;
		}
		
		public double getDelay() {
			return delay;
		}
		
		public boolean isReleased() {
			return released;
		}
		
		public void release() {
			released = true;
		}
		
		public boolean isStarted() {
			return started;
		}
		
		public void start() {
			started = true;
		}
	}
	
	private void attachToAttractor(Attractor attractor, T ped) {
		// The attractor's owner is cast to AreaNode through Object, and that node's controller
		// records the ped on the attractor.
		getSettings().getAreaNodeController((AreaNode) (Object) attractor.getOwner()).occupy(attractor, ped);
	}
	
	private void detachFromAttractor(Attractor attractor, T ped) {
		getSettings().getAreaNodeController((AreaNode) (Object) attractor.getOwner()).release(attractor, ped);
	}
	
	/**
	 * Chooses a not occupied attractor in {@code areaNode}
	 * 
	 * @param areaNode The area node to choose from
	 * @return Returns a free attractor or null
	 */
	public Attractor getFreeAttractor(AreaNode areaNode) {
		// Returns null outside LOCATION_NODE; otherwise the controller's free attractor, which may
		// be null when all are occupied.
		if (locationType != LOCATION_NODE) {
			return null;
		}
		return getSettings().getAreaNodeController(areaNode).getFreeAttractor();
	}
	
	/**
	 * Accessor for the port which should be used to inject a flow of agents to the block.
	 * 
	 * @param port The port which is used by the client to inject the flow.
	 * @return The InPort instance of the special kind for PedWait block.
	 */
	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> port) {
		// Ports that belong to this block's outgoing side (out, ccl, or the ports of exitBlock and
		// cancelBlock) resolve to the in-port that enterBlock gives for its own out port; any
		// other port yields null.
		if (port == out || port == ccl || exitBlock.getInPort(port) != null || cancelBlock.getInPort(port) != null) {
			return enterBlock.getInPort(enterBlock.out);
		} else {
			return null;
		}
	}
	
	@Override
	public Iterator<T> iterator() {
		// Iterates the read-only view in entry order; calling remove on this iterator throws
		// UnsupportedOperationException.
		return peds.iterator();
	}
	
	@SuppressWarnings("unchecked")
	public Agent remove(Agent agent, FlowchartBlock block) {
		// The inner blocks are tried in order until one returns a non-null result; if none holds
		// the agent, null is returned and no hooks run.
		if (pedReceiver.remove(agent, block) == null && pedGoToInternal.remove(agent, block) == null
				&& pedWaitInternal.remove(agent, block) == null && waitingForGroup.remove(agent, block) == null) {
			return null;
		}
		// The target is given back before onRemove, as on the exit and cancel paths.
		releaseTarget((T) agent);
		onRemove((T) agent);
		return agent;
	}
	
	/**
	 * Releases all waiting peds; peds in a group are released together with the whole group.
	 */
	@SuppressWarnings("unchecked")
	public void freeAllWaitingPeds() {
		// Iterates a fresh list from getWaitingPeds, so freeing agents does not disturb the loop.
		for (T agent : getWaitingPeds()) {
			PedGroup group = GroupRegistry.getGroup(agent);
			if (group == null) {
				free(agent);
				continue;
			}
			// The first member of a group that is met sets groupFreed and frees every member, and
			// later members of the same group are then skipped. For example, a group of three
			// waiting peds is freed in one iteration.
			if (groupChoiceManager.getChoice(agent) != null && !groupChoiceManager.getChoice(agent).groupFreed) {
				groupChoiceManager.getChoice(agent).groupFreed = true;
				for (Agent member : group.getPeds()) {
					free((T) member);
				}
			}
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		// Delay and group-check events are not logged; other events follow the parent's rule.
		if (originator instanceof DelayEvent) {
			return false;
		} else if (originator instanceof UpdateGroupEvent) {
			return false;
		} else {
			return super.isLoggingToDB(originator);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Ports are destroyed first, then every embedded block, then the parent.
		in.onDestroy();
		out.onDestroy();
		ccl.onDestroy();
		pedWaitInternal.onDestroy();
		pedGoToInternal.onDestroy();
		exitBlock.onDestroy();
		enterBlock.onDestroy();
		cancelBlock.onDestroy();
		waitingForGroup.onDestroy();
		pedChoiceNotFree.onDestroy();
		pedReceiver.onDestroy();
		notWaitingForGroup.onDestroy();
		plainTransfer.onDestroy();
		plainTransfer1.onDestroy();
		super.onDestroy();
	}
	
	// Peds whose delay is running or who are waiting to be released.
	List<T> getWaitingPeds() {
		List<T> resList;
		// In manual-call mode only agents whose countdown has been started by activate count.
		if (delayStartsWhen == DELAY_STARTS_SINCE_MANUAL_CALL) {
			resList = getPeds().stream().filter(x -> waitStates.get(x).started).collect(Collectors.toList());
		} else {
			// Otherwise the agents held in pedWaitInternal and waitingForGroup count, plus walking
			// agents when the countdown started at entry.
			resList = new ArrayList<>(pedWaitInternal.getPeds());
			resList.addAll(waitingForGroup.getPeds());
			if (delayType == DELAY_TIMEOUT && delayStartsWhen == DELAY_STARTS_SINCE_ENTER_BLOCK) {
				resList.addAll(pedGoToInternal.getPeds());
			}
		}
		return resList;
	}
	
	void releaseAgent(T ped) {
		// Frees the ped from each inner holding block without marking its WaitState as released.
		pedReceiver.free(ped);
		pedGoToInternal.free(ped);
		pedWaitInternal.free(ped);
		waitingForGroup.free(ped);
	}
	
	// Frees the group's members once all of them are waiting for the group.
	@SuppressWarnings({"rawtypes", "unchecked"})
	void releaseGroupPeds(PedGroup group) {
		// Frees the members only when every one of them is in waitingForGroup. For example, with
		// two of three members waiting nothing happens; when the third arrives, its
		// UpdateGroupEvent finds all three and frees them.
		boolean allWaiting = true;
		for (Agent ped : group.getPeds()) {
			if (!((PedWait_xjal) waitingForGroup).contains(ped)) {
				allWaiting = false;
			}
		}
		if (allWaiting) {
			for (Agent ped : group.getPeds()) {
				((PedWait_xjal) waitingForGroup).free(ped);
			}
		}
	}
	
	private void moveToPoint(SocialDistanceArea socialDistanceArea, Point point, T ped) {
		// Reserves the point for the ped in the social distance area.
		socialDistanceArea.occupy(point, ped);
	}
	
	private void enterAt(SocialDistanceArea socialDistanceArea, T ped) {
		// Gives back the ped's place in the social distance area.
		socialDistanceArea.release(ped);
	}
	
	private double currentModelTime() {
		return time();
	}
	
	@Deprecated
	public final AreaNode<?> locationArea(T agent) {
		// Kept for compatibility; it returns locationNode.
		return locationNode(agent);
	}
	
	@Override
	public void pedAdded(PedGroup group, Agent ped) {
	}
	
	@Override
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void pedRemoved(PedGroup group, Agent ped) {
		((PedWait_xjal) waitingForGroup).free(ped);
		// After the removed ped leaves waitingForGroup, the remaining members may now all be
		// waiting, so the group is checked again.
		releaseGroupPeds(group);
	}
	
	@Override
	public void leaderChanged(PedGroup group, Agent oldLeader, Agent newLeader) {
	}
	
	@Override
	public void formationChanged(PedGroup group, Formation oldFormation,
			Formation newFormation) {
	}
	
	@Override
	public void groupAssembled(PedGroup group) {
	}
	
	@Override
	public void groupDisassembled(PedGroup group) {
		// A disassembled group is checked again, so members held in waitingForGroup can leave
		// together.
		releaseGroupPeds(group);
	}
	
	private GroupTarget newGroupTarget(T ped) {
		// Factory passed to groupChoiceManager.addAgent: it builds a random target for the given
		// ped, with groupFreed initially false.
		NodeTarget target = createRandomTarget(ped);
		return new GroupTarget(target, false);
	}
	
	/**
	 * Group-wide choice: the shared target and whether freeAllWaitingPeds already freed the group.
	 */
	private class GroupTarget implements Serializable {
		
		private static final long serialVersionUID = 1L;
		NodeTarget target;
		boolean groupFreed;
		
		GroupTarget(NodeTarget target, boolean groupFreed) {
			this.target = target;
			this.groupFreed = groupFreed;
		}
		
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent _agent) {
		return super.isEmbeddedAgentPresentationVisible(_agent);
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() {
		// Vertex offsets relative to each polyline's position; all z offsets are zero, so the
		// shapes are flat.
		return new double[] {0, 0, 38, 38, 30};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[] {0, 28, 28, 8, 0};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[] {0, 0, 0, 0, 0};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[] {0, 10, 10};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[] {0, 10, 0};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[] {0, 0, 0};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal() {
		return new double[] {0, -1.25, 4.75, 4.75};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal() {
		return new double[] {0, 5.875, 5.875, 11.875};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDZ_xjal() {
		return new double[] {0, 0, 0, 0};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDX_xjal() {
		return new double[] {0, 2.375, 5.25};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDY_xjal() {
		return new double[] {0, 1.875, 2.25};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDZ_xjal() {
		return new double[] {0, 0, 0};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDX_xjal() {
		return new double[] {0, 5, 0};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDY_xjal() {
		return new double[] {0, 3, 6};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDZ_xjal() {
		return new double[] {0, 0, 0};
	}
	
	@MireMexInternalCodegenAPI
	private void createLevels() {
		// Adds the labels and the hidden frame group to level1; refreshOwner must have created
		// group10 before this runs.
		level1.addAll(new LevelElement[] {ParametersLabel, FunctionsLabel, VariablesLabel, group10});
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int _shapeId, int _subIndex, double _localX, double _localY) {
		// A click on the sensor is consumed. A click on the info group hides the counters and
		// turns the sensor red. The info button toggles the counters and colors the sensor gold
		// when they are shown and red when they are hidden.
		switch(_shapeId) {
			case _iconClickSensor:
				return true;
			case _iconInfo:
				this.setCountersVisible(false);
				this.iconClickSensor.setFillColor(ColorConstants.red);
				
				return false;
			case _iconInfoButton:
				this.setCountersVisible(!isCountersVisible());
				this.iconClickSensor.setFillColor(
						isCountersVisible() 
							? ColorConstants.gold 
							: ColorConstants.red
						);
				
				return false;
			default:
				return super.onShapeClick(_shapeId, _subIndex, _localX, _localY);
		}
	}
	
	@MireMexInternalCodegenAPI
	private void updateOutCounter(ShapeText iconShape) {
		// Each counter is placed at a fixed offset and shows the count of its port, or size() for
		// the size counter.
		iconShape.setX(41);
		iconShape.setY(0);
		iconShape.setText(out.count());
	}
	
	@MireMexInternalCodegenAPI
	private void updateInCounter(ShapeText iconShape) {
		iconShape.setX(-1);
		iconShape.setY(0);
		iconShape.setText(in.count());
	}
	
	@MireMexInternalCodegenAPI
	private void updateCclCounter(ShapeText iconShape) {
		iconShape.setX(29);
		iconShape.setY(14);
		iconShape.setText(ccl.count());
	}
	
	@MireMexInternalCodegenAPI
	private void updateSizeCounter(ShapeText iconShape) {
		iconShape.setX(20);
		iconShape.setY(-27);
		iconShape.setText(size());
	}
	
	@MireMexInternalCodegenAPI
	private void updateIconVisibility(ShapeGroup iconShape) {
		iconShape.setVisible(isCountersVisible());
	}
	
	@MireMexInternalCodegenAPI
	private void updateEnterColor(ShapeRectangle iconShape) {
		// The background fill depends on whether any agent has ever entered enterBlock.
		iconShape.setFillColor(
				ElevatorColors.fillColor(enterBlock.in.count() > 0)
				);
	}
	
	@MireMexInternalCodegenAPI
	private void updateBarActive(ShapeRectangle iconShape) {
		// The bar width comes from ElevatorColors.barWidth, given whether any ped is inside and
		// the 40-unit width that matches iconBackground.
		iconShape.setWidth(
				ElevatorColors.barWidth(this, size() > 0, 40.0));
		iconShape.setFillColor(
				ElevatorColors.activeBarColor
				);
	}
	
	@MireMexInternalCodegenAPI
	private void updateInfoButtonColor(ShapePolyLine iconShape) {
		iconShape.setFillColor(
				ElevatorColors.infoButtonColor
				);
	}
	
	@MireMexInternalCodegenAPI
	private void updateLineColor(ShapeLine iconShape) {
		iconShape.setColor(ColorConstants.white);
	}
	
	@Override
	public Level[] getLevels() {
		return levelsCache;
	}
	
	@MireMexInternalCodegenAPI
	private void setupBlock() {
		// Creates every individual shape; the frame, labels and title stay hidden.
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D,
				false, 70.0, 60.0, 0.0, 0.0,
				ColorConstants.gray, 
				"Parameters", 
				_ParametersLabel_Font, 
				ALIGNMENT_LEFT
				);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D,
				false, 670.0, 60.0, 0.0, 0.0,
				ColorConstants.gray, 
				"Functions", 
				_FunctionsLabel_Font, 
				ALIGNMENT_LEFT
				);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D,
				false, 370.0, 60.0, 0.0, 0.0,
				ColorConstants.gray, 
				"Variables", 
				_VariablesLabel_Font, 
				ALIGNMENT_LEFT
				);
		roundRectangle1 = new ShapeRoundedRectangle(
				true, -400.871, -216.748, 0.0,
				null, 
				ColorConstants.oliveDrab, 
				670.871, 34.224, 
				10,
				1,
				LINE_STYLE_SOLID
				);
		roundRectangle1.setVisible(false);
		roundRectangle = new ShapeRoundedRectangle(
				true, -400.871, -216.748, 0.0,
				ColorConstants.black, 
				_roundRectangle_Fill_Color, 
				670.871, 356.748, 
				10,
				1,
				LINE_STYLE_SOLID
				);
		roundRectangle.setVisible(false);
		text16 = new ShapeText(SHAPE_DRAW_2D,
				true, -389.418, -209.903, 0.0, 0.0,
				ColorConstants.white, 
				"Flowchart", 
				_text16_Font, 
				ALIGNMENT_LEFT
				);
		text16.setVisible(false);
		// Clickable outline of the icon that forwards clicks to onShapeClick; its fill color shows
		// the counter state.
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D,
				true, 311, -334, 0.0,
				null, 
				ColorConstants.red, 
				5, 
				_iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(),
				true,
				10,
				1,
				LINE_STYLE_SOLID
				) {
			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconClickSensor, 0, x, y);
			}
		};
		iconInfoOut = new ShapeText(SHAPE_DRAW_2D,
				true, 22, 1, 0.0, 0.0,
				ColorConstants.blue, 
				"0", 
				_iconInfoOut_Font, 
				ALIGNMENT_LEFT
				) {
			// Counters refresh their text before the parent updates the shape's dynamic
			// properties.
			@Override
			public void updateDynamicProperties() {
				updateOutCounter(this);
				super.updateDynamicProperties();
			}
			
		};
		iconInfoIn = new ShapeText(SHAPE_DRAW_2D,
				true, 8, 1, 0.0, 0.0,
				ColorConstants.blue, 
				"0", 
				_iconInfoIn_Font, 
				ALIGNMENT_RIGHT
				) {
			@Override
			public void updateDynamicProperties() {
				updateInCounter(this);
				super.updateDynamicProperties();
			}
			
		};
		iconInfoOutCancel = new ShapeText(SHAPE_DRAW_2D,
				true, 24, 2, 0.0, 0.0,
				ColorConstants.blue, 
				"0", 
				_iconInfoOutCancel_Font, 
				ALIGNMENT_RIGHT
				) {
			@Override
			public void updateDynamicProperties() {
				updateCclCounter(this);
				super.updateDynamicProperties();
			}
			
		};
		iconInfoSize = new ShapeText(SHAPE_DRAW_2D,
				true, 20, -10, 0.0, 0.0,
				ColorConstants.blue, 
				"0", 
				_iconInfoSize_Font, 
				ALIGNMENT_CENTER
				) {
			@Override
			public void updateDynamicProperties() {
				updateSizeCounter(this);
				super.updateDynamicProperties();
			}
			
		};
		iconBackground = new ShapeRectangle(SHAPE_DRAW_2D,
				true, 310, -335, 0.0, 0.0,
				null, 
				_iconBackground_Fill_Color, 
				40.0, 30.0, 
				10,
				1,
				LINE_STYLE_SOLID
				) {
			@Override
			public void updateDynamicProperties() {
				updateEnterColor(this);
				super.updateDynamicProperties();
			}
			
		};
		iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D,
				true, 310, -335, 0.0, 0.0,
				null, 
				_iconBarActive_Fill_Color, 
				10.0, 30.0, 
				10,
				1,
				LINE_STYLE_SOLID
				) {
			@Override
			public void updateDynamicProperties() {
				updateBarActive(this);
				super.updateDynamicProperties();
			}
			
		};
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D,
				true, 340, -335, 0.0,
				null, 
				null, 
				3, 
				_iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(),
				true,
				10,
				1,
				LINE_STYLE_SOLID
				) {
			@Override
			public void updateDynamicProperties() {
				updateInfoButtonColor(this);
				super.updateDynamicProperties();
			}
			
			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconInfoButton, 0, x, y);
			}
		};
		iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D,
				true, 340, -335, 0.0,
				null, 
				10,
				10, 0.0,
				1,
				10,
				LINE_STYLE_SOLID
				) {
			@Override
			public void updateDynamicProperties() {
				updateLineColor(this);
				super.updateDynamicProperties();
			}
			
		};
		oval = new ShapeOval(SHAPE_DRAW_2D,
				true, -10, -10, 0.0, 0.0,
				null, 
				ColorConstants.white, 
				2.5, 2.5, 
				10,
				1,
				LINE_STYLE_SOLID
				);
		polyline = new ShapePolyLine(SHAPE_DRAW_2D,
				true, -11, -7, 0.0,
				ColorConstants.white, 
				null, 
				4, 
				_polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(),
				false,
				10,
				2,
				LINE_STYLE_SOLID
				);
		polyline2 = new ShapePolyLine(SHAPE_DRAW_2D,
				true, -11.25, -6.25, 0.0,
				ColorConstants.white, 
				null, 
				3, 
				_polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(),
				false,
				10,
				2,
				LINE_STYLE_SOLID
				);
		polyline3 = new ShapePolyLine(SHAPE_DRAW_2D,
				true, 1, 4, 0.0,
				null, 
				ColorConstants.gold, 
				3, 
				_polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(),
				false,
				10,
				1,
				LINE_STYLE_SOLID
				);
		iconLine3 = new ShapeLine(SHAPE_DRAW_2D,
				true, -3, 7, 0.0,
				ColorConstants.gold, 
				7,
				0, 0.0,
				1.5,
				10,
				LINE_STYLE_SOLID
				);
		oval1 = new ShapeOval(SHAPE_DRAW_2D,
				true, 5, -6, 0.0, 0.0,
				ColorConstants.white, 
				null, 
				6, 6, 
				10,
				2,
				LINE_STYLE_SOLID
				);
		line4 = new ShapeLine(SHAPE_DRAW_2D,
				true, 5, -4, 0.0,
				ColorConstants.white, 
				0,
				-6, 0.0,
				2,
				10,
				LINE_STYLE_SOLID
				);
		line5 = new ShapeLine(SHAPE_DRAW_2D,
				true, 10, -3, 0.0,
				ColorConstants.white, 
				-7,
				-4, 0.0,
				2,
				10,
				LINE_STYLE_SOLID
				);
	}
	
	@MireMexInternalCodegenAPI
	private void refreshOwner() {
		// Groups are built from shapes that setupBlock created, so getTopBlock must run first.
		group10 = new ShapeGroup(this, SHAPE_DRAW_2D, 
				false, 480, -190, 0.0, 0.0,
				new Object[] {
					roundRectangle1, 
					roundRectangle, 
					text16
					});
		group10.setVisible(false);
		
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, 
				true, 310, -320, 0.0, 0.0,
				new Object[] {
					iconInfoOut, 
					iconInfoIn, 
					iconInfoOutCancel, 
					iconInfoSize
					}) {
			@Override
			public void updateDynamicProperties() {
				updateIconVisibility(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				return onShapeClick(_iconInfo, 0, x, y);
			}
		};
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, 
				true, 331, -317, 0.0, 0.0,
				new Object[] {
					oval, 
					polyline, 
					polyline2, 
					polyline3, 
					iconLine3, 
					oval1, 
					line4, 
					line5
					});
		
	}
	
	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
	}
	
	private void getTopBlock() {
		// level1 is created, appended after the parent's levels, and then the shapes are set up.
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 
				0, 
				true, 
				true
				);
		levelsCache = UtilitiesArray.concatenateArrays(
				super.getLevels(), 
				new Level[] {level1});
		setupBlock();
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
	
	@Override
	@MireMexInternalCodegenAPI
	@SuppressWarnings({"rawtypes","unchecked"})
	public String getNameOf(Port<?, ?> port) {
		if (port == in)
			return "in";
		if (port == out)
			return "out";
		if (port == ccl)
			return "ccl";
		return super.getNameOf(port);
	}
	
	/**
	 * Carries a ped to on_UpdateGroupEvent_xjal after its delay; the delayTicks constructor
	 * schedules relative to now.
	 */
	public static class UpdateGroupEvent<T extends Agent> extends DynamicEvent {
		
		public T ped;
		
		public UpdateGroupEvent(PedWait owner, double delayTicks, T ped) {
			this(owner, delayTicks, false, ped);
		}
		
		public UpdateGroupEvent(PedWait owner, double delay, TimeUnits timeUnits, T ped) {
			this(owner, delay, timeUnits, false, ped);
		}
		
		public UpdateGroupEvent(PedWait owner, double delayTime, boolean isAbsoluteTime, T ped) {
			super(owner, delayTime, isAbsoluteTime);
			this.ped = ped;
		}
		
		public UpdateGroupEvent(PedWait owner, double delay, TimeUnits timeUnits, boolean isAbsoluteTime, T ped) {
			super(owner, delay, timeUnits, isAbsoluteTime);
			this.ped = ped;
		}
		
		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			// Runs the parent's execution, then hands the stored ped to the owning PedWait.
			super.execute();
			((PedWait<T>)getAgent()).on_UpdateGroupEvent_xjal(ped);
		};
	}
	
	/**
	 * Carries a ped to on_DelayEvent_xjal, which frees it when its wait time ends.
	 */
	public static class DelayEvent<T extends Agent> extends DynamicEvent {
		
		public T ped;
		
		public DelayEvent(PedWait owner, double delayTicks, T ped) {
			this(owner, delayTicks, false, ped);
		}
		
		public DelayEvent(PedWait owner, double delay, TimeUnits timeUnits, T ped) {
			this(owner, delay, timeUnits, false, ped);
		}
		
		public DelayEvent(PedWait owner, double delayTime, boolean isAbsoluteTime, T ped) {
			super(owner, delayTime, isAbsoluteTime);
			this.ped = ped;
		}
		
		public DelayEvent(PedWait owner, double delay, TimeUnits timeUnits, boolean isAbsoluteTime, T ped) {
			super(owner, delay, timeUnits, isAbsoluteTime);
			this.ped = ped;
		}
		
		@MireMexInternalCodegenAPI
		@Override
		public void execute() {
			super.execute();
			((PedWait<T>)getAgent()).on_DelayEvent_xjal(ped);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		// Owner references are recomputed whenever the owner changes.
		super.onOwnerChanged_xjal();
		bindOwnerObjects();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		// The embedded blocks are created together with the base structure.
		super.instantiateBaseStructure_xjal();
		instantiateEmbeddedBlocks();
	}
	
	@MireMexInternalCodegenAPI
	private void instantiateEmbeddedBlocks() {
		// All embedded blocks are created before getTopBlock builds the presentation and before
		// bindOwnerObjects resolves the owners.
		pedWaitInternal = instantiate_pedWaitInternal_xjal();
		pedGoToInternal = instantiate_pedGoToInternal_xjal();
		exitBlock = instantiate_exitBlock_xjal();
		enterBlock = instantiate_enterBlock_xjal();
		cancelBlock = instantiate_cancelBlock_xjal();
		waitingForGroup = instantiate_waitingForGroup_xjal();
		pedChoiceNotFree = instantiate_pedChoiceNotFree_xjal();
		pedReceiver = instantiate_pedReceiver_xjal();
		notWaitingForGroup = instantiate_notWaitingForGroup_xjal();
		plainTransfer = instantiate_plainTransfer_xjal();
		plainTransfer1 = instantiate_plainTransfer1_xjal();
		getTopBlock();
		bindOwnerObjects();
	}
	
	
	/**
	 * References to enclosing blocks and settings, resolved by bindOwnerObjects and serialized by
	 * reference only.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient PedQueue_xjal pedQueue_xjal;
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient PedService_queue_xjal pedService_queue_xjal;
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient PedLevel_xjal pedLevel_xjal;
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient PedSettings pedSettings;
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient PedElevator pedElevator;
	
	@Override
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// When a space-type extension is added to an agent whose existing spatial metrics
		// extension is not space-typed, its speed is set to 1/60 m/s.
		if (ext instanceof ExtAgentWithSpatialMetrics) {
			if (ext instanceof ExtWithSpaceType && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
				((ExtAgentWithSpatialMetrics) ext).setSpeed(1.0 / 60, MPS);
			}
		}
	}
	
	@MireMexInternalCodegenAPI
	private void prepareCreate() {
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		// Collections are initialized before any wiring, so the entry callbacks find waitStates
		// and groupChoiceManager ready.
		prepareCreate();initCollections();
		Map _UsdCollections_xjal = (Map)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
		// Presentation groups and levels are created and initialized before the icon is built from
		// its shapes.
		refreshOwner();
		createLevels();
		level1.initialize();
		presentation.initialize_xjal(false, 
				false, 
				new Object[] {level1});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		prepareCreate();
		ModelElementDescriptorUtils[] dsc = (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedWait.icon", "modelElementDescriptors");
		icon.initialize_xjal(dsc,
				true, 
				true, 
				new Object[] {iconClickSensor, 
				iconInfo, 
				iconBackground, 
				iconBarActive, 
				iconInfoButton, 
				iconInfoButtonLine, 
				iconMnemonic});
		icon.setIconOffsets(310, -330);
		// Each embedded block is configured and given its speed before createAsEmbedded.
		configureWaitInternal(pedWaitInternal, (TableInput) null);
		setWaitInternalSpeed(pedWaitInternal, (TableInput) null);
		pedWaitInternal.createAsEmbedded();
		configureGoToInternal(pedGoToInternal, (TableInput) null);
		setGoToInternalSpeed(pedGoToInternal, (TableInput) null);
		pedGoToInternal.createAsEmbedded();
		configureExitBlock(exitBlock, (TableInput) null);
		setExitBlockSpeed(exitBlock, (TableInput) null);
		exitBlock.createAsEmbedded();
		configureEnterBlock(enterBlock, (TableInput) null);
		setEnterBlockSpeed(enterBlock, null);
		enterBlock.createAsEmbedded();
		configureCancelBlock(cancelBlock, null);
		setCancelBlockSpeed(cancelBlock, null);
		cancelBlock.createAsEmbedded();
		configureWaitingForGroup(waitingForGroup, (TableInput) null);
		setWaitingForGroupSpeed(waitingForGroup, (TableInput) null);
		waitingForGroup.createAsEmbedded();
		configurePedChoiceNotFree(pedChoiceNotFree, (TableInput) null);
		setPedChoiceNotFreeDefaults(pedChoiceNotFree, (TableInput) null);
		pedChoiceNotFree.createAsEmbedded();
		configurePedReceiver(pedReceiver, (TableInput) null);
		setPedReceiverDefaults(pedReceiver, (TableInput) null);
		pedReceiver.createAsEmbedded();
		configureNotWaitingForGroup(notWaitingForGroup, null);
		setNotWaitingForGroupDefaults(notWaitingForGroup, null);
		notWaitingForGroup.createAsEmbedded();
		configurePlainTransfer(plainTransfer, (TableInput) null);
		setPlainTransferDefaults(plainTransfer, (TableInput) null);
		plainTransfer.createAsEmbedded();
		configurePlainTransfer1(plainTransfer1, null);
		setPlainTransfer1Defaults(plainTransfer1, null);
		plainTransfer1.createAsEmbedded();
		// Wiring: in goes to enterBlock, then pedReceiver, then pedChoiceNotFree, then
		// pedGoToInternal, then pedWaitInternal, then notWaitingForGroup, then waitingForGroup or
		// plainTransfer, then exitBlock, then out. Every ccl port goes to plainTransfer1, then
		// cancelBlock, then the outer ccl.
		in.map(enterBlock.in);
		pedGoToInternal.out.connect(pedWaitInternal.in);
		ccl.map(cancelBlock.out);
		pedWaitInternal.ccl.connect((Port) plainTransfer1.in);
		pedWaitInternal.out.connect(notWaitingForGroup.in);
		out.map(exitBlock.out);
		notWaitingForGroup.outF.connect(waitingForGroup.in);
		waitingForGroup.ccl.connect((Port) plainTransfer1.in);
		pedGoToInternal.fre.connect(notWaitingForGroup.in);
		enterBlock.out.connect((Port) pedReceiver.in);
		pedChoiceNotFree.outT.connect(pedGoToInternal.in);
		pedChoiceNotFree.outF.connect(plainTransfer.in);
		pedChoiceNotFree.in.connect(pedReceiver.out);
		plainTransfer1.in.connect((Port) pedReceiver.ccl);
		notWaitingForGroup.outT.connect(plainTransfer.in);
		waitingForGroup.out.connect((Port) plainTransfer.in);
		plainTransfer.out.connect(exitBlock.in);
		pedGoToInternal.ccl.connect((Port) plainTransfer1.in);
		plainTransfer1.out.connect(cancelBlock.in);
		// Initial conditions are applied only after all ports are connected.
		setupInitialConditions_xjal(PedWait.class);
		resetPlainVariables();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		// Embedded blocks start after the parent, in creation order.
		super.doStart();
		pedWaitInternal.startAsEmbedded();
		pedGoToInternal.startAsEmbedded();
		exitBlock.startAsEmbedded();
		enterBlock.startAsEmbedded();
		cancelBlock.startAsEmbedded();
		waitingForGroup.startAsEmbedded();
		pedChoiceNotFree.startAsEmbedded();
		pedReceiver.startAsEmbedded();
		notWaitingForGroup.startAsEmbedded();
		plainTransfer.startAsEmbedded();
		plainTransfer1.startAsEmbedded();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		initCollections();
	}
	
	
	@MireMexInternalCodegenAPI
	private void initCollections() {
		// Creates a new groupChoiceManager on each call; both doCreate and
		// setupPlainVariables_xjal call this.
		peds = Collections.unmodifiableSet(waitStates.keySet());
		groupChoiceManager = new PedGroupChoiceManager<>();
	}
	
	public PedGroupAssemble get_PedGroupAssemble() {
		// Owner lookups return the direct owner when it has the requested type; otherwise null,
		// except where a chain applies below.
		Agent owner = getOwner();
		if(owner instanceof PedGroupAssemble)
			return (PedGroupAssemble) owner;
		return null;
	}
	
	public PedServices_xjal get_PedServices_xjal() {
		// Services are found either as the direct owner or through an owning queue.
		if (getOwner() instanceof PedServices_xjal) {
			return (PedServices_xjal) getOwner();
		}
		com.miremex.libraries.pedestrian.PedQueue_xjal owner_PedQueue_xjal;
		if ((owner_PedQueue_xjal = get_PedQueue_xjal()) != null) {
			com.miremex.libraries.pedestrian.PedServices_xjal owner_PedServices_xjal;
			if( null != ( owner_PedServices_xjal = owner_PedQueue_xjal.get_PedServices_xjal() ) ) {
				return owner_PedServices_xjal;
			}
			
		}
		return null;
	}
	
	public PedQueue_xjal get_PedQueue_xjal() {
		if (getOwner() instanceof PedQueue_xjal) {
			return (PedQueue_xjal) getOwner();
		}
		return null;
	}
	
	public PedElevator get_PedElevator() {
		if (getOwner() instanceof PedElevator)
		{
			return (PedElevator) getOwner();
		}
		
		return null;
	}
	
	public PedLevel_xjal get_PedLevel_xjal() {
		// The level is searched through services first and then through the queue; null when
		// neither has one.
		com.miremex.libraries.pedestrian.PedLevel_xjal owner_PedLevel_xjal;
		com.miremex.libraries.pedestrian.PedServices_xjal owner_PedServices_xjal;
		if ((owner_PedServices_xjal = get_PedServices_xjal()) != null) {
			if( null != ( owner_PedLevel_xjal = owner_PedServices_xjal.get_PedLevel_xjal() ) ) {
				return owner_PedLevel_xjal;
			}
			
		}
		com.miremex.libraries.pedestrian.PedQueue_xjal owner_PedQueue_xjal;
		if ((owner_PedQueue_xjal = get_PedQueue_xjal()) != null) {
			if( null != ( owner_PedLevel_xjal = owner_PedQueue_xjal.get_PedLevel_xjal() ) ) {
				return owner_PedLevel_xjal;
			}
			
		}
		return null;
	}
	
	public PedSettings get_PedSettings() {
		// Settings are resolved with the same services-then-queue order as the level.
		com.miremex.libraries.pedestrian.PedSettings owner_PedSettings;
		com.miremex.libraries.pedestrian.PedServices_xjal owner_PedServices_xjal;
		if ((owner_PedServices_xjal = get_PedServices_xjal()) != null) {
			if( null != ( owner_PedSettings = owner_PedServices_xjal.get_PedSettings() ) ) {
				return owner_PedSettings;
			}
			
		}
		com.miremex.libraries.pedestrian.PedQueue_xjal owner_PedQueue_xjal;
		if ((owner_PedQueue_xjal = get_PedQueue_xjal()) != null) {
			if( null != ( owner_PedSettings = owner_PedQueue_xjal.get_PedSettings() ) ) {
				return owner_PedSettings;
			}
			
		}
		return null;
	}
	
	public PedService_queue_xjal get_PedService_queue_xjal() {
		com.miremex.libraries.pedestrian.PedService_queue_xjal owner_PedService_queue_xjal;
		com.miremex.libraries.pedestrian.PedQueue_xjal owner_PedQueue_xjal;
		if ((owner_PedQueue_xjal = get_PedQueue_xjal()) != null) {
			if( null != ( owner_PedService_queue_xjal = owner_PedQueue_xjal.get_PedService_queue_xjal() ) ) {
				return owner_PedService_queue_xjal;
			}
			
		}
		return null;
	}
	
	@MireMexInternalCodegenAPI
	private void bindOwnerObjects() {
		// Caches the owner lookups in the transient reference fields.
		pedQueue_xjal = get_PedQueue_xjal();
		pedService_queue_xjal = get_PedService_queue_xjal();
		pedLevel_xjal = get_PedLevel_xjal();
		pedSettings = get_PedSettings();
		pedElevator = get_PedElevator();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {
		// Finishes the parent, then each embedded block.
		super.doFinish();
		pedWaitInternal.doFinish();
		pedGoToInternal.doFinish();
		exitBlock.doFinish();
		enterBlock.doFinish();
		cancelBlock.doFinish();
		waitingForGroup.doFinish();
		pedChoiceNotFree.doFinish();
		pedReceiver.doFinish();
		notWaitingForGroup.doFinish();
		plainTransfer.doFinish();
		plainTransfer1.doFinish();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public List<Object> getEmbeddedObjects()
	{
		// Appends the embedded blocks to the parent's list, or to a new list when the parent
		// returns null.
		List<Object> embeddedAgents = super.getEmbeddedObjects();
		if (embeddedAgents == null) {
			embeddedAgents = new LinkedList<>();
		}
		embeddedAgents.add(pedWaitInternal);
		embeddedAgents.add(pedGoToInternal);
		embeddedAgents.add(exitBlock);
		embeddedAgents.add(enterBlock);
		embeddedAgents.add(cancelBlock);
		embeddedAgents.add(waitingForGroup);
		embeddedAgents.add(pedChoiceNotFree);
		embeddedAgents.add(pedReceiver);
		embeddedAgents.add(notWaitingForGroup);
		embeddedAgents.add(plainTransfer);
		embeddedAgents.add(plainTransfer1);
		return embeddedAgents;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends PedWait> getPopulation()
	{
		// Narrows the parent's population to PedWait agents.
		return (AgentList<? extends PedWait>) super.getPopulation();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<? extends PedWait> agentsInRange(double r)
	{
		return (List<? extends PedWait>) super.agentsInRange(r);
	}
	
	
}
