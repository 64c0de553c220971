/*
 * Assembles pedestrians arriving at this block into groups, with addPed as the entry point and
 * removeAgent undoing membership. In CUSTOM mode an open list of groups is kept: each arrival
 * joins the first group for which isInSameGroup returns true, and a group closes once
 * isGroupCreated returns true. In the other three modes a single GroupState holds the one group
 * being built. That group closes when its member count reaches a sampled size, or when
 * executeActionOf runs for the timeout or time-gap event. All group creation and changes go
 * through getSettings().getGroupManager(); createGroup raises the assembling flag and endGrouping
 * lowers it.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Font;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PedGroupAssemble_xjal<T extends Agent> extends PedBlock_xjal {
	/**
	 * Read on every addPed and removeAgent call to choose the branch; createState also switches on
	 * it to decide which limit to sample.
	 */
	public PedConstants.GroupingMode groupingMode;
	public PedConstants.GroupFormation groupFormation;
	public PedConstants.ServiceGroupBehaviorType serviceGroupBehavior;
	/**
	 * Copied onto each group in createGroup, so changing it affects only groups created
	 * afterwards.
	 */
	public boolean solidCancelling;

	/**
	 * Static cache filled on the first getParameterNames call and shared by all instances.
	 */
	@MireMexInternalCodegenAPI private static String[] parameterNames;


	/**
	 * Null whenever no group is pending in the size, timeout or time-gap modes. addPed creates it
	 * on the first arrival; it is cleared when the group closes or its last member leaves.
	 */
	private GroupState groupState;

	public static final PedConstants.GroupFormation
		GROUP_FORMATION_SWARM = PedConstants.GroupFormation.SWARM;
	public static final PedConstants.GroupFormation
		GROUP_FORMATION_CHAIN = PedConstants.GroupFormation.CHAIN;
	public static final PedConstants.GroupFormation
		GROUP_FORMATION_FRONT = PedConstants.GroupFormation.FRONT;

	public static final PedConstants.GroupingMode
		GROUPING_MODE_SIZE_REACHED = PedConstants.GroupingMode.SIZE_REACHED;
	public static final PedConstants.GroupingMode
		GROUPING_MODE_TIMEOUT = PedConstants.GroupingMode.TIMEOUT;
	public static final PedConstants.GroupingMode
		GROUPING_MODE_TIME_GAP = PedConstants.GroupingMode.TIME_GAP;
	public static final PedConstants.GroupingMode
		GROUPING_MODE_MANUAL = PedConstants.GroupingMode.CUSTOM;

	public static final PedConstants.ServiceGroupBehaviorType
		SGB_INDIVIDUAL_SERVING = PedConstants.ServiceGroupBehaviorType.INDIVIDUAL_SERVING;
	public static final PedConstants.ServiceGroupBehaviorType
		SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE;
	public static final PedConstants.ServiceGroupBehaviorType
		SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;

	@MireMexCustomSerialization
	private transient LinkedList<PedGroup> groups=new LinkedList();
	/**
	 * Counts groups begun in beginGrouping, including ones later disassembled by removeAgent;
	 * getTopBlock resets it to zero.
	 */
	private long groupCount;

	@MireMexInternalCodegenAPI
	public PedConstants.GroupingMode _groupingMode_DefaultValue_xjal(){
		final PedGroupAssemble_xjal self=this;
		return GROUPING_MODE_SIZE_REACHED;
	}

	/**
	 * Returns early on an equal value, so the hook and onChange run only on a real change; the
	 * hook receives the previous value.
	 */
	public void set_groupingMode(PedConstants.GroupingMode newValue){
		if(newValue==groupingMode)return;
		PedConstants.GroupingMode oldValue=groupingMode;
		groupingMode=newValue;
		onChange_groupingMode_xjal(oldValue);
		onChange();
	}

	/**
	 * Re-runs the change hook with the current value, without touching the field or calling
	 * onChange.
	 */
	protected void onChange_groupingMode(){
		onChange_groupingMode_xjal(groupingMode);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_groupingMode_xjal(PedConstants.GroupingMode oldValue){}

	@MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors5=createElementDescriptors(PedGroupAssemble_xjal.class);

	/**
	 * Its delay comes from groupState.timeout through evaluateTimeoutOf, so it depends on the
	 * state sampled for the current group.
	 */
	public EventTimeout groupingTimeoutEvent=new EventTimeout(this);

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double groupingTimeout() {
		final PedGroupAssemble_xjal self = this;
		return exponential(12);}

	/**
	 * Converts from seconds; createState asks for SECOND, so the value passes through unchanged
	 * there.
	 */
	public final double groupingTimeout(TimeUnits units){
		return SECOND.convertTo(groupingTimeout(), units);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_groupingTimeout() {return SECOND;}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_groupingTimeout() {return SECOND;}

	/**
	 * Its delay comes from groupState.timeGap. addPed restarts it on each arrival in TIME_GAP
	 * mode.
	 */
	public EventTimeout groupingTimeGapEvent=new EventTimeout(this);

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double groupingTimeGap() {
		final PedGroupAssemble_xjal self = this;
		return 2;}

	public final double groupingTimeGap(TimeUnits units){
		return SECOND.convertTo(groupingTimeGap(), units);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_groupingTimeGap() {return SECOND;}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_groupingTimeGap() {return SECOND;}

	/**
	 * Called once per group with its leader, in SIZE_REACHED mode only; a result of zero or less
	 * makes createState report an error.
	 */
	public int groupSize(T p ) {
		final PedGroupAssemble_xjal self = this;
		return uniform_discr(2, 3);}

	/**
	 * Consulted only in CUSTOM mode. With this default every arrival starts its own group.
	 */
	public boolean isInSameGroup(PedGroup gp, T leader, T p) {
		final PedGroupAssemble_xjal self = this;
		return false;}

	/**
	 * Checked after every arrival in CUSTOM mode, including the one that created the group. With
	 * this default a group closes as soon as it is created, so with both defaults each group has
	 * exactly one member.
	 */
	public boolean isGroupCreated(PedGroup gp, T leader, int groupSize) {
		final PedGroupAssemble_xjal self = this;
		return true;}

	@MireMexInternalCodegenAPI
	public PedConstants.GroupFormation _groupFormation_DefaultValue_xjal(){
		final PedGroupAssemble_xjal self=this;
		return GROUP_FORMATION_SWARM;
	}

	public void set_groupFormation(PedConstants.GroupFormation newValue){
		if(newValue==groupFormation)return;
		PedConstants.GroupFormation oldValue=groupFormation;
		groupFormation=newValue;
		onChange_groupFormation_xjal(oldValue);
		onChange();
	}

	protected void onChange_groupFormation(){
		onChange_groupFormation_xjal(groupFormation);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_groupFormation_xjal(PedConstants.GroupFormation oldValue){}

	@MireMexInternalCodegenAPI
	public PedConstants.ServiceGroupBehaviorType _serviceGroupBehavior_DefaultValue_xjal(){
		final PedGroupAssemble_xjal self=this;
		return SGB_INDIVIDUAL_SERVING;
	}

	public void set_serviceGroupBehavior(PedConstants.ServiceGroupBehaviorType newValue){
		if(newValue==serviceGroupBehavior)return;
		PedConstants.ServiceGroupBehaviorType oldValue=serviceGroupBehavior;
		serviceGroupBehavior=newValue;
		onChange_serviceGroupBehavior_xjal(oldValue);
		onChange();
	}

	protected void onChange_serviceGroupBehavior(){
		onChange_serviceGroupBehavior_xjal(serviceGroupBehavior);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_serviceGroupBehavior_xjal(PedConstants.ServiceGroupBehaviorType oldValue){}

	@MireMexInternalCodegenAPI
	public boolean _solidCancelling_DefaultValue_xjal(){
		final PedGroupAssemble_xjal self=this;
		return true;
	}

	public void set_solidCancelling(boolean newValue){
		if(newValue==solidCancelling)return;
		boolean oldValue=solidCancelling;
		solidCancelling=newValue;
		onChange_solidCancelling_xjal(oldValue);
		onChange();
	}

	protected void onChange_solidCancelling(){
		onChange_solidCancelling_xjal(solidCancelling);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_solidCancelling_xjal(boolean oldValue){}


	/**
	 * Called once per new group, before groupCount is incremented.
	 */
	public void onBeginGrouping(PedGroup group, T p ) {
		final PedGroupAssemble_xjal self = this;
	}

	/**
	 * Called after the assembling flag is cleared.
	 */
	public void onEndGrouping(PedGroup group, T p ) {
		final PedGroupAssemble_xjal self = this;
	}

	/**
	 * Called after the pedestrian has left its group or the group was disassembled; it is not
	 * called when removeAgent finds no pending group for the agent.
	 */
	public void onCancel(T p ) {
		final PedGroupAssemble_xjal self = this;
	}


	@Override
	public void setParametersToDefaultValues(){
		super.setParametersToDefaultValues();
			groupingMode = _groupingMode_DefaultValue_xjal();
			groupFormation = _groupFormation_DefaultValue_xjal();
			serviceGroupBehavior = _serviceGroupBehavior_DefaultValue_xjal();
			solidCancelling = _solidCancelling_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name,Object value,boolean sendChangeNotification){
		switch(name){
			case "groupingMode":
				if(sendChangeNotification)set_groupingMode((PedConstants.GroupingMode) value);
				else groupingMode = (PedConstants.GroupingMode) value;
				return true;
			case "groupFormation":
				if(sendChangeNotification)set_groupFormation((PedConstants.GroupFormation) value);
				else groupFormation = (PedConstants.GroupFormation) value;
				return true;
			case "serviceGroupBehavior":
				if(sendChangeNotification)set_serviceGroupBehavior((PedConstants.ServiceGroupBehaviorType) value);
				else serviceGroupBehavior = (PedConstants.ServiceGroupBehaviorType) value;
				return true;
			case "solidCancelling":
				if(sendChangeNotification)set_solidCancelling((boolean) value);
				else solidCancelling = (boolean) value;
				return true;
		}
		return super.setParameter(name, value, sendChangeNotification);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name){
		switch(name){
			case "groupingMode":
				return (T) groupingMode;
			case "groupFormation":
				return (T) groupFormation;
			case "serviceGroupBehavior":
				return (T) serviceGroupBehavior;
			case "solidCancelling":
				// The boolean is boxed first so the generic cast has an object to work on.
				return (T) (Boolean) solidCancelling;
		}
		return super.getParameter(name);
	}

	@Override
	public String[] getParameterNames(){
		// Built once from the superclass names plus the four here; every later call returns the
		// same array.
		if(parameterNames==null){
			java.util.List<String> superParams=new java.util.ArrayList<>(java.util.Arrays.asList(super.getParameterNames()));
			superParams.add("groupingMode");
			superParams.add("groupFormation");
			superParams.add("serviceGroupBehavior");
			superParams.add("solidCancelling");
			String[] params=new String[superParams.size()];
			parameterNames=superParams.toArray(params);
		}
		return parameterNames;
	}

	@MireMexInternalCodegenAPI
	@Override
	public Map<String,IElementDescriptor> getElementDesciptors(){
		return elementDescriptors5;
	}

	@MireMexInternalCodegenAPI
	@Override
	public java.lang.String getNameOf(EventTimeout eventTimeout){
		if(eventTimeout==groupingTimeoutEvent){
			return "groupingTimeoutEvent";
		}else if(eventTimeout==groupingTimeGapEvent){
			return "groupingTimeGapEvent";
		}
		return super.getNameOf(eventTimeout);
	}

	@MireMexInternalCodegenAPI
	@Override
	public EventTimeout.Mode getModeOf(EventTimeout eventTimeout){
		if(eventTimeout==groupingTimeoutEvent){
			return EVENT_TIMEOUT_MODE_USER;
		}else if(eventTimeout==groupingTimeGapEvent){
			return EVENT_TIMEOUT_MODE_USER;
		}
		return super.getModeOf(eventTimeout);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getFirstOccurrenceTime(EventTimeout eventTimeout){
		if(eventTimeout==groupingTimeoutEvent){
			return toModelTime(0.0,MINUTE);
		}else if(eventTimeout==groupingTimeGapEvent){
			return toModelTime(0.0,MINUTE);
		}
		return super.getFirstOccurrenceTime(eventTimeout);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double evaluateTimeoutOf(EventTimeout eventTimeout){
		// Reads groupState, so it must be non-null when an event is restarted; addPed restarts the
		// events only after the state exists.
		if(eventTimeout==groupingTimeoutEvent){
			return toModelTime(groupState.timeout,TimeUnits.SECOND);
		}else if(eventTimeout==groupingTimeGapEvent){
			return toModelTime(groupState.timeGap,TimeUnits.SECOND);
		}
		return super.evaluateTimeoutOf(eventTimeout);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void executeActionOf(EventTimeout eventTimeout){
		// Closes the pending group and clears the state, so the next arrival starts a fresh group.
		if(eventTimeout==groupingTimeoutEvent){
			EventTimeout groupingTimeoutEvent = eventTimeout;
{
				endGrouping(groupState.group);
				groupState=null;
			}
		}else if(eventTimeout==groupingTimeGapEvent){
			EventTimeout groupingTimeGapEvent = eventTimeout;
{
				endGrouping(groupState.group);
				groupState=null;
			}
		}else{super.executeActionOf(eventTimeout);
		}
	}

	protected void addPed(T agent) {
		// The first matching group in list order wins. Because new groups are appended, the oldest
		// open group is preferred.
		if (groupingMode == PedConstants.GroupingMode.CUSTOM) {
			PedGroup group = null;
			for (PedGroup g : groups) {
				if (isInSameGroup(g, (T) g.getLeader(), agent)) {
					group = g;
					break;
				}
			}
			// No match: the arrival becomes the leader of a new single-member group.
			if (group == null) {
				group = createGroup(agent);
				groups.add(group);
				beginGrouping(group);
			} else {
				addToGroup(group, agent);
			}
			if(isGroupCreated(group, (T) group.getLeader(), group.size())) {
				endGrouping(group);
				// A closed group leaves the list so later arrivals cannot join it.
				groups.remove(group);
			}
		} else {
			if (groupState == null) {
				PedGroup group = createGroup(agent);
				beginGrouping(group);
				// The state is created after beginGrouping, and memberCount starts from the
				// group's current size.
				groupState = createState(group);
			} else {
				addToGroup(groupState.group, agent);
				// Kept separately from group.size(); the SIZE_REACHED check compares this counter.
				groupState.memberCount++;
			}

			if(groupingMode == PedConstants.GroupingMode.SIZE_REACHED) {
				// Example: groupSize returns 3. Arrivals one and two bring the count to 1 and 2;
				// the third reaches 3, closes the group and clears the state, so the fourth starts
				// a new group. A size of 1 closes the group on its first arrival.
				if (groupState.memberCount >= groupState.maxSize) {
					endGrouping(groupState.group);
					groupState = null;
				}
			} else if(groupingMode == PedConstants.GroupingMode.TIMEOUT) {
				// Started only while inactive, so the deadline is set when the group starts and
				// later arrivals do not extend it.
				if(!groupingTimeoutEvent.isActive())
					groupingTimeoutEvent.restart();
			} else if(groupingMode == PedConstants.GroupingMode.TIME_GAP) {
				// Restarted on every arrival, so the group closes only after a quiet period of
				// timeGap seconds with no arrivals.
				groupingTimeGapEvent.restart();
			}
		}
	}

	/**
	 * Samples only the limit the current mode needs. A zero timeout or gap passes the check
	 * because it tests below zero. CUSTOM throws here, because addPed never builds a state in that
	 * mode.
	 */
	private GroupState createState(PedGroup group) {
		GroupState state = new GroupState(group);
		switch(groupingMode) {
		case SIZE_REACHED:
			int groupSize = groupSize((T) group.getLeader());
			if(groupSize <= 0) error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("groupSize", 0));
			state.maxSize = groupSize;
			break;
		case TIMEOUT:
			double groupingTimeout = groupingTimeout(SECOND);
			if(groupingTimeout < 0) error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("groupingTimeout", 0));
			state.timeout = groupingTimeout;
			break;
		case TIME_GAP:
			double groupingTimeGap = groupingTimeGap(SECOND);
			if(groupingTimeGap < 0) error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("groupingTimeGap", 0));
			state.timeGap = groupingTimeGap;
			break;
		case CUSTOM:
			throw new RuntimeException();
		}
		return state;
	}

	private PedGroup createGroup(T agent) {
		FormationStrategy strategy = new FormationStrategy(groupFormation);
		// The group starts with the arrival as its only member and leader, arranged by a strategy
		// built from groupFormation.
		PedGroup group = getSettings().getGroupManager().assemble(Collections.singleton(agent), agent, strategy);
		group.setServiceGroupBehavior(serviceGroupBehavior);
		group.setSolidCancelling(solidCancelling);
		// marks the group as still being assembled
		group.setAssembling(true);
		return group;
	}

	private void beginGrouping(PedGroup group) {
		onBeginGrouping(group, (T) group.getLeader());
		// Counting here means countGroups includes groups still being assembled.
		groupCount ++;
	}
	private void endGrouping(PedGroup group) {
		group.setAssembling(false);
		onEndGrouping(group, (T) group.getLeader());
	}

	private void addToGroup(PedGroup group, T agent) {
		getSettings().getGroupManager().addPed(group, agent);
	}

	/**
	 * Acts only when the agent is in a group this block is still assembling; otherwise it returns
	 * without calling onCancel.
	 */
	void removeAgent(T agent) {
		switch(groupingMode) {
		case CUSTOM:
			PedGroup group = GroupRegistry.getGroup(agent);
			// A group the registry knows but that is missing from groups is closed or belongs
			// elsewhere, so it is left alone.
			if(group == null || !groups.contains(group)) return;
			// When the last member leaves, the group is disassembled instead of emptied, and it
			// leaves the open list.
			if(group.size() == 1) {
				group.setAssembling(false);
				getSettings().getGroupManager().disassemble(group);
				groups.remove(group);
			} else {
				getSettings().getGroupManager().removePed(group, agent);
			}
			onCancel(agent);
			break;
		case SIZE_REACHED:
		case TIMEOUT:
		case TIME_GAP:
			if(groupState == null || !groupState.group.contains(agent)) return;
			// Reuses the variable declared in the CUSTOM case, since every case shares one switch
			// scope.
			group = groupState.group;
			if(group.size()==1) {
				// the last member left: drop the pending group and its timer
				getSettings().getGroupManager().disassemble(group);
				groupState = null;
				// The pending timer is reset so it cannot later fire with groupState already null.
				switch(groupingMode) {
				case TIMEOUT:
					if(groupingTimeoutEvent.isActive())
						groupingTimeoutEvent.reset();
					break;
				case TIME_GAP:
					if(groupingTimeGapEvent.isActive())
						groupingTimeGapEvent.reset();
					break;
				default:
				}
			} else {
				getSettings().getGroupManager().removePed(group, agent);
				// Keeps the size count aligned. Example: size 3 with two members, one leaves, and
				// the count drops to 1, so two more arrivals are needed.
				groupState.memberCount--;
			}
			onCancel(agent);
			break;

		}
	}

	protected long countGroups() {
		return groupCount;
	}

	private double currentTime() {
		return time();
	}

	// The group currently being assembled in the size, timeout and time gap modes
	private static class GroupState implements Serializable {
		private static final long serialVersionUID = 1L;
		@MireMexCustomSerialization
		private transient PedGroup group;
		private int maxSize;
		private int memberCount;
		private double timeout;
		private double timeGap;
		private GroupState(PedGroup group) {
			this.group = group;
			this.maxSize = 0;
			this.timeout = 0;
			this.timeGap = 0;
			this.memberCount = group.size();
		}
	}
	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined(){
		return super.isPublicPresentationDefined();
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent){
		return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
	}

	@MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;

	@MireMexInternalCodegenAPI protected static final java.awt.Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
	@MireMexInternalCodegenAPI protected static final java.awt.Font _FunctionsLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI protected static final java.awt.Font _VariablesLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI protected static final java.awt.Font _EventsLabel_Font = _ParametersLabel_Font;

	@MireMexInternalCodegenAPI protected static final int _ParametersLabel = 2;
	@MireMexInternalCodegenAPI protected static final int _FunctionsLabel = 3;
	@MireMexInternalCodegenAPI protected static final int _VariablesLabel = 4;
	@MireMexInternalCodegenAPI protected static final int _EventsLabel = 5;

	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 6;

	protected ShapeText ParametersLabel;
	protected ShapeText FunctionsLabel;
	protected ShapeText VariablesLabel;
	protected ShapeText EventsLabel;
	protected Level level1;

	private Level[] levels6;

	/**
	 * Adds the labels created in onPresentationCreated, so setupBlock must already have run;
	 * doCreate relies on the constructor or instantiateBaseStructure_xjal for that.
	 */
	@MireMexInternalCodegenAPI private void onLevelsCreated(){
		level1.addAll(new LevelElement[]{
			ParametersLabel,
			FunctionsLabel,
			VariablesLabel,
			EventsLabel
		});
	}

	@Override
	public Level[] getLevels(){return levels6;}

	@MireMexInternalCodegenAPI private void onPresentationCreated(){
	    // The four labels are created hidden.
	    ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false,70.0,60.0,0.0,0.0,ColorConstants.gray,"Parameters",_ParametersLabel_Font,ALIGNMENT_LEFT);
		ParametersLabel.setVisible(false);
	    FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false,670.0,60.0,0.0,0.0,ColorConstants.gray,"Functions",_FunctionsLabel_Font,ALIGNMENT_LEFT);
		FunctionsLabel.setVisible(false);
	    VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false,370.0,60.0,0.0,0.0,ColorConstants.gray,"Variables",_VariablesLabel_Font,ALIGNMENT_LEFT);
		VariablesLabel.setVisible(false);
	    EventsLabel = new ShapeText(SHAPE_DRAW_2D, false,980.0,60.0,0.0,0.0,ColorConstants.gray,"Events",_EventsLabel_Font,ALIGNMENT_LEFT);
		EventsLabel.setVisible(false);
	}

	@MireMexInternalCodegenAPI private void onCreated(){}

	@MireMexInternalCodegenAPI private void createLevels(){}

	/**
	 * Creates level1, appends it after the superclass levels for getLevels, and then creates the
	 * labels.
	 */
	private void setupBlock(){
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
		levels6 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{
						level1
					});
		onPresentationCreated();
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape(){return presentation;}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape(){return icon;}

	public PedGroupAssemble_xjal(Engine aEngine, Agent owner, AgentList<? extends PedGroupAssemble_xjal> ownerPopulation) {
		super(aEngine, owner, ownerPopulation);
		refreshOwner();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal();
		resetPlainVariables();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal(){
		super.instantiateBaseStructure_xjal();
		refreshOwner();
	}

	@MireMexInternalCodegenAPI
	private void refreshOwner(){
		setupBlock();
		resetPlainVariables();
	}

	@MireMexInternalCodegenAPI private void resetPlainVariables(){}

	public PedGroupAssemble_xjal() {}

	public PedGroupAssemble_xjal(
			final PedConstants.GroupingMode _x_groupingMode,
			final PedConstants.GroupFormation _x_groupFormation,
			final PedConstants.ServiceGroupBehaviorType _x_serviceGroupBehavior,
			final boolean _x_solidCancelling) {
		// Marks the parameters as set before assigning them.
		markParametersAreSet();
		this.groupingMode = _x_groupingMode;
		this.groupFormation = _x_groupFormation;
		this.serviceGroupBehavior = _x_serviceGroupBehavior;
		this.solidCancelling = _x_solidCancelling;
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		// The order matters: onLevelsCreated fills level1 before level1.initialize, and
		// presentation is initialized with level1 after that.
		super.doCreate();
		getTopBlock();
		java.util.Map usd = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new java.util.LinkedHashMap<java.lang.Object,java.lang.Object>());
		onCreated();
		onLevelsCreated();
		level1.initialize();
		presentation.initialize_xjal(false, false, new Object[] {
			level1,
		});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		icon.initialize_xjal((com.miremex.engine.presentation.ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.pedestrian.PedGroupAssemble_xjal.icon", "modelElementDescriptors"), false, true);
		icon.setIconOffsets(0,0);
		setupInitialConditions_xjal(PedGroupAssemble_xjal.class);
		createLevels();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupExt_xjal(final AgentExtension ext) {
		if(ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType && !((Object) tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
			((ExtAgentWithSpatialMetrics) ext).setSpeed(1/60D, MPS);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		// Both grouping events are started here, whatever groupingMode is in effect.
		super.doStart();
		groupingTimeoutEvent.start();
		groupingTimeGapEvent.start();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		getTopBlock();
	}

	/**
	 * Despite its name, it only zeroes groupCount; doCreate and setupPlainVariables_xjal both call
	 * it.
	 */
	@MireMexInternalCodegenAPI private void getTopBlock() {
		groupCount=0;
	}

	/**
	 * Returns the owner when it is a PedSource; otherwise it asks an owning PedEnter for its
	 * source. Returns null if neither applies.
	 */
	public PedSource get_PedSource() {
		Agent self = getOwner();
		if (self instanceof PedSource) {
			return (PedSource) self;
		}
		final PedEnter enter = get_PedEnter();
		if (enter != null) {
			final PedSource source = enter.get_PedSource();
			if (source != null) {
				return source;
			}
		}
		return null;
	}

	public PedEnter get_PedEnter() {
		Agent self = getOwner();
		if (self instanceof PedEnter) {
			return (PedEnter) self;
		}
		return null;
	}

	public PedGroupAssemble get_PedGroupAssemble() {
		Agent self = getOwner();
		if (self instanceof PedGroupAssemble) {
			return (PedGroupAssemble) self;
		}
		return null;
	}

	@Override
	public AgentList<? extends PedGroupAssemble_xjal> getPopulation() {
		return (AgentList<? extends PedGroupAssemble_xjal>)super.getPopulation();
	}

	@Override
	public List<? extends PedGroupAssemble_xjal> agentsInRange(double radius) {
		return (List<? extends PedGroupAssemble_xjal>)super.agentsInRange(radius);
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(LoggingType logType){
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(EventOriginator eo){
		// Neither grouping event is logged to the database; other originators go to the
		// superclass.
		if(eo==groupingTimeoutEvent){
			return false;
		}
		if(eo==groupingTimeGapEvent){
			return false;
		}
		return super.isLoggingToDB(eo);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy(){
		// Both events are destroyed before the superclass teardown.
		groupingTimeoutEvent.onDestroy();
		groupingTimeGapEvent.onDestroy();
		super.onDestroy();
	}


}
