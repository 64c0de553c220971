/*
 * Routes pedestrians through a configurable set of queues and service points and tracks groups
 * while they are served. Construction builds the fixed blocks (enter, the controller selectors,
 * pedWait, pedGoTo, hold and the exits). doCreate then adds one queue agent per shape in queues
 * and reverseQueues and one service agent per line in services, initialises the tracking maps and
 * wires every port; doStart starts them all, and onFactStartup then sorts the queues by distance
 * for each service. A ped arrives through enterPed, which records its PedService and waiting flag,
 * and the queue, service and wait event handlers keep the per-ped maps and a GroupServiceManager
 * up to date. queueChoicePolicy picks a queue for an arriving ped and servePedsFrom picks the
 * queue a service polls next, each with a hook method for its manual mode.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapePixel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.Enter;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.Exit;
import com.miremex.libraries.enterprise.Hold;
import com.miremex.libraries.enterprise.SelectOutput;
import com.miremex.libraries.enterprise.SelectOutput5;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T is the ped class routed through the block; size() reports how many peds are currently tracked
 * in pedServiceMap, not how many stand in queues or services.
 */
public class PedServices<T extends Ped> extends PedAgentBase
{

	// embedded objects
	@MireMexCustomProposalType(value=MireMexCustomProposalType.Label.POPULATION, customText="PedCmdQueue<T>")
	public _pedQueue_Population pedQueue = new _pedQueue_Population(this);
	/**
	 * Holds one service agent per shape in services, matched by index: setServiceDefaults gives
	 * agent i the line services.get(i).
	 */
	@MireMexCustomProposalType(value=MireMexCustomProposalType.Label.POPULATION, customText="PedCmdService<T>")
	public _pedService_Population pedService = new _pedService_Population(this);
	/**
	 * Fixed flowchart blocks, built by createEmbeddedAgents and wired in doCreate: enter feeds
	 * controller1, whose outputs lead to selectQueue, pedWait, controller3 or exit; service
	 * outputs go to controller2, which feeds pedWait or exit.
	 */
	public Exit<T> exit;	
	/**
	 * The output port of every queue agent connects here, and setHoldDefaults makes this hold
	 * start blocked.
	 */
	public Hold<Entity> hold;
	public Exit<T> exitCCL;
	public PedWait<T> pedWait;
	public Enter<T> enter;
	public Exit<T> selectQueue;
	public SelectOutput5<T> controller1;
	public SelectOutput<T> controller2;
	public SelectOutput<T> controller3;
	public PedGoTo<T> pedGoTo;
	
	// user-defined variables
	private Map<T, PedService> pedServiceMap;
	/**
	 * For each service line, every PedCmdQueue agent sorted nearest first. onFactStartup fills it
	 * once and getClosestQueueForService reads it, so a lookup made before startup, or for a shape
	 * outside services, finds no list.
	 */
	private Map<Shape, ArrayList<PedCmdQueue>> queuesByServiceShape;
	/**
	 * Per-group bookkeeping; every handler that uses it first checks isIndividualService(), so in
	 * individual mode it is created but never updated.
	 */
	private GroupServiceManager<T> groupServiceManager;
	/**
	 * Waiting flag per ped, written by enterPed; assignPedToQueue reads it to decide between
	 * reverseQueues and queues, so a ped must have come in through enterPed before it reaches that
	 * method.
	 */
	private Map<T, PedProperties> pedPropertiesMap;
	/**
	 * Pixel shapes created by createPedPixel, keyed by ped, so that removePedPixel can find a
	 * pixel again and remove its tie.
	 */
	private Map<Ped, Shape> pedPixels;
	
	// parameters
	public ShapeGroup services;
	@MireMexInternalCodegenAPI
	public ShapeGroup _services_DefaultValue_xjal(){return null;}
	/**
	 * Setter pattern shared by the parameters below: passing the same reference or value returns
	 * at once with no notification; otherwise the field is stored, the parameter's update hook (if
	 * any) runs, and onChange() follows.
	 */
	public void set_services(ShapeGroup _services)
	{
		if (_services == services) return;
		services = _services;
		onServicesChanged();
		onChange();
	}
	private void onServicesChanged()
	{
		updateServiceShapes();
	}
	/**
	 * Pushes a new services group to the existing service agents by position: the i-th agent in
	 * pedService gets services.get(i) cast to ShapeLine. The group therefore needs at least as
	 * many shapes as there are service agents, and each of those shapes must be a line.
	 */
	@MireMexInternalCodegenAPI
	private void updateServiceShapes(){      int i = 0;
      for (PedCmdService<T> curService : pedService)
      {
        curService.set_serviceShape((ShapeLine)services.get(i));
        i++;
      }}
	/**
	 * A value of 0 makes onFactStartup measure queue distances from the midpoint of each service
	 * line and is the only value under which isIndividualService() can be false; any other value
	 * measures from the line ends, and 1 also enables the end comparison in isPedBeyondService.
	 * Service agents receive this value only in onFactStartup.
	 */
	public int serviceType;
	@MireMexInternalCodegenAPI
	public int _serviceType_DefaultValue_xjal(){return 1;}
	public void set_serviceType(int _serviceType)
	{
		if (_serviceType == serviceType) return;
		serviceType = _serviceType;
		onChange();
	}
	private void onServiceTypeChanged()
	{
	}
	@MireMexInternalCodegenAPI
	private static void initServiceTypeStatics()
	{
		
	}
	/**
	 * Changes are forwarded to every existing service agent through updateWaitForPedToExit, while
	 * setServiceDefaults gives newly created agents their own default instead of this value.
	 */
	public boolean waitForPedToExit;
	@MireMexInternalCodegenAPI
	public boolean _waitForPedToExit_DefaultValue_xjal(){return false;}
	public void set_waitForPedToExit(boolean _waitForPedToExit)
	{
		if (_waitForPedToExit == waitForPedToExit) return;
		waitForPedToExit = _waitForPedToExit;
		onWaitForPedToExitChanged();
		onChange();
	}
	private void onWaitForPedToExitChanged()
	{
		updateWaitForPedToExit();
	}
	@MireMexInternalCodegenAPI
	private void updateWaitForPedToExit(){      for (PedCmdService<T> curService : pedService)
      {
        curService.set_waitForPedToExit(waitForPedToExit);
      }}
	public ShapeGroup queues;
	@MireMexInternalCodegenAPI
	public ShapeGroup _queues_DefaultValue_xjal(){return null;}
	public void set_queues(ShapeGroup _queues)
	{
		if (_queues == queues) return;
		queues = _queues;
		onQueuesChanged();
		onChange();
	}
	private void onQueuesChanged()
	{
		updateQueueShapes();
	}
	/**
	 * Assigns shapes to queue agents by index across the two groups laid end to end: indices below
	 * queues.size() take from queues, later ones from reverseQueues. With 3 forward and 2 reverse
	 * shapes, agent 3 gets reverseQueues.get(0) and agent 4 gets reverseQueues.get(1).
	 */
	@MireMexInternalCodegenAPI
	private void updateQueueShapes(){      int i = 0;
      for (PedCmdQueue curQueue : pedQueue)
      {
        curQueue.set_queueShape((Shape)(i < queues.size()? queues.get(i): reverseQueues.get(i - queues.size())));
        i++;
      }}
	/**
	 * assignPedToQueue switches on this value: QPM_LONGEST_QUEUE (0) calls getShortestQueueForPed,
	 * QPM_CLOSEST_QUEUE (1) calls getClosestQueueForPed, QPM_MANUAL (2) calls chooseQueue, and any
	 * other value raises an error.
	 */
	public int queueChoicePolicy;
	@MireMexInternalCodegenAPI
	public int _queueChoicePolicy_DefaultValue_xjal(){return 0;}
	public void set_queueChoicePolicy(int _queueChoicePolicy)
	{
		if (_queueChoicePolicy == queueChoicePolicy) return;
		queueChoicePolicy = _queueChoicePolicy;
		onChange();
	}
	private void onQueueChoicePolicyChanged()
	{
	}
	@MireMexInternalCodegenAPI
	private static void initQueueChoicePolicyStatics()
	{
		
	}
	
	/**
	 * Hook for the manual policy; reverse carries the ped's waiting flag. assignPedToQueue locates
	 * the returned shape by its index in queues, then in reverseQueues, so the result has to be
	 * one of those shapes.
	 */
	public Shape chooseQueue(T ped, boolean reverse)
	{
	// Edit this code to return desired queue of the specified pedestrian

		return null;
	}

	/**
	 * Polling mode read by chooseQueueForService: 0 takes the queue with the most waiting peds, 1
	 * (the default) the nearest queue from getClosestQueueForService, and 2 the shape returned by
	 * serveQueue.
	 */
	public int servePedsFrom;
	@MireMexInternalCodegenAPI
	public int _servePedsFrom_DefaultValue_xjal(){return 1;}
	public void set_servePedsFrom(int _servePedsFrom)
	{
		if (_servePedsFrom == servePedsFrom) return;
		servePedsFrom = _servePedsFrom;
		onChange();
	}
	private void onServePedsFromChanged()
	{
	}
	@MireMexInternalCodegenAPI
	private static void initServePedsFromStatics()
	{
		
	}
	/**
	 * When true, getClosestQueueForService walks the service's distance-sorted list and returns
	 * the nearest queue that has waiting peds, instead of applying the plain nearest-queue rule.
	 */
	public boolean ServicePollsMultipleQueues;
	@MireMexInternalCodegenAPI
	public boolean _ServicePollsMultipleQueues_DefaultValue_xjal(){return false;}
	public void set_ServicePollsMultipleQueues(boolean _ServicePollsMultipleQueues)
	{
		if (_ServicePollsMultipleQueues == ServicePollsMultipleQueues) return;
		ServicePollsMultipleQueues = _ServicePollsMultipleQueues;
		onChange();
	}
	private void onServicePollsChanged()
	{
	}
	@MireMexInternalCodegenAPI
	private static void initServicePollsStatics()
	{
		
	}
	
	/**
	 * Hook for servePedsFrom 2. chooseQueueForService highlights the service shape and raises an
	 * error on a null result, and otherwise looks the returned shape up with findQueueByShape.
	 */
	public Shape serveQueue(Shape service)
	{
	// Edit this code to return desired queue that will be taken from the next. Make sure to return the queue that is contained in queues/reverseQueues
	// service parameter is the next service's shape

		return null;
	}

	/**
	 * Adds the reverseQueues count in getNumberQueues and enables the alternating forward/reverse
	 * rule in getClosestQueueForService.
	 */
	public boolean enableReverse;
	@MireMexInternalCodegenAPI
	public boolean _enableReverse_DefaultValue_xjal(){return false;}
	public void set_enableReverse(boolean _enableReverse)
	{
		if (_enableReverse == enableReverse) return;
		enableReverse = _enableReverse;
		onChange();
	}
	private void onEnableReverseChanged()
	{
	}
	@MireMexInternalCodegenAPI
	private static void initEnableReverseStatics()
	{
		
	}
	/**
	 * Second queue group; its agents come after the forward ones in pedQueue, and
	 * getShortestQueueForPed and getClosestQueueForPed search only this group for peds whose
	 * waiting flag is set.
	 */
	public ShapeGroup reverseQueues;
	@MireMexInternalCodegenAPI
	public ShapeGroup _reverseQueues_DefaultValue_xjal(){return null;}
	public void set_reverseQueues(ShapeGroup _reverseQueues)
	{
		if (_reverseQueues == reverseQueues) return;
		reverseQueues = _reverseQueues;
		onReverseQueuesChanged();
		onChange();
	}
	private void onReverseQueuesChanged()
	{
		updateReverseQueueShapes();
	}
	/**
	 * Same index mapping as updateQueueShapes, run again so that agents at indices from
	 * queues.size() onward take their shapes from the new group.
	 */
	@MireMexInternalCodegenAPI
	private void updateReverseQueueShapes(){      int i = 0;
      for (PedCmdQueue curQueue : pedQueue)
      {
        curQueue.set_queueShape((Shape)(i < queues.size()? queues.get(i): reverseQueues.get(i - queues.size())));
        i++;
      }}
	
	/**
	 * Hook returning the reach distance for a ped, here 0.1; getServiceReachTolerance hands it on
	 * unchanged.
	 */
	public double serviceReachTolerance(T ped)
	{
	// Edit this code to return the maximum distance to the service point at which pedestrian
	// is considered to have reached it

		return 0.1;
	}

	/**
	 * With Service every new group record takes its behaviour type from groupBehaviorInServices;
	 * with Group, GroupServiceManager.enterGroup reads the type from the group's own behavior.
	 */
	public GroupBehaviorIsGivenBy groupBehaviorDefinedBy;
	@MireMexInternalCodegenAPI
	public GroupBehaviorIsGivenBy _groupBehaviorDefinedBy_DefaultValue_xjal(){return GroupBehaviorIsGivenBy.Service;}
	public void set_groupBehaviorDefinedBy(GroupBehaviorIsGivenBy _groupBehaviorDefinedBy)
	{
		if (_groupBehaviorDefinedBy == groupBehaviorDefinedBy) return;
		groupBehaviorDefinedBy = _groupBehaviorDefinedBy;
		onChange();
	}
	private void onGroupBehaviorDefinedByChanged()
	{
	}
	@MireMexInternalCodegenAPI
	private static void initGroupBehaviorDefinedByStatics()
	{
		
	}
	/**
	 * With serviceType 0, any value other than Individual turns group handling on (see
	 * isIndividualService).
	 */
	public GroupBehaviorType groupBehaviorInServices;
	@MireMexInternalCodegenAPI
	public GroupBehaviorType _groupBehaviorInServices_DefaultValue_xjal(){return GroupBehaviorType.Individual;}
	public void set_groupBehaviorInServices(GroupBehaviorType _groupBehaviorInServices)
	{
		if (_groupBehaviorInServices == groupBehaviorInServices) return;
		groupBehaviorInServices = _groupBehaviorInServices;
		onChange();
	}
	private void onGroupBehaviorInServicesChanged()
	{
	}
	@MireMexInternalCodegenAPI
	private static void initGroupBehaviorInServicesStatics()
	{
		
	}
	/**
	 * checkWaitingAreaSet and checkWaitingAreaSetAgain raise an error while this is null.
	 */
	public PedArea waitingArea;
	@MireMexInternalCodegenAPI
	public PedArea _waitingArea_DefaultValue_xjal(){return null;}
	public void set_waitingArea(PedArea _waitingArea)
	{
		if (_waitingArea == waitingArea) return;
		waitingArea = _waitingArea;
		onChange();
	}
	private void onWaitingAreaChanged()
	{
	}
	@MireMexInternalCodegenAPI
	private static void initWaitingAreaStatics()
	{
		
	}
	
	/**
	 * Writes the fields directly instead of calling the setters, so no shapes are pushed to child
	 * agents and onChange() is not called.
	 */
	@Override public void setParametersToDefaultValues()
	{

		super.setParametersToDefaultValues();
		services = _services_DefaultValue_xjal();
		serviceType = _serviceType_DefaultValue_xjal();
		waitForPedToExit = _waitForPedToExit_DefaultValue_xjal();
		queues = _queues_DefaultValue_xjal();
		queueChoicePolicy = _queueChoicePolicy_DefaultValue_xjal();
		servePedsFrom = _servePedsFrom_DefaultValue_xjal();
		ServicePollsMultipleQueues = _ServicePollsMultipleQueues_DefaultValue_xjal();
		enableReverse = _enableReverse_DefaultValue_xjal();
		reverseQueues = _reverseQueues_DefaultValue_xjal();
		groupBehaviorDefinedBy = _groupBehaviorDefinedBy_DefaultValue_xjal();
		groupBehaviorInServices = _groupBehaviorInServices_DefaultValue_xjal();
		waitingArea = _waitingArea_DefaultValue_xjal();
	}
	
	/**
	 * With _notify set, each value goes through its setter, which may push shapes to child agents
	 * and call onChange(); without it the field is written directly. Numbers are narrowed with
	 * intValue(), so a Double 1.7 for serviceType becomes 1. Names not listed here go to the
	 * superclass.
	 */
	@Override public boolean setParameter(String _parameterName, Object _value, boolean _notify)
	{

		switch (_parameterName)
		{
			case "services": if (_notify) set_services((ShapeGroup)_value); else services = (ShapeGroup)_value; return true;
			case "serviceType": if (_notify) set_serviceType(((Number)_value).intValue()); else serviceType = ((Number)_value).intValue(); return true;
			case "waitForPedToExit": if (_notify) set_waitForPedToExit((Boolean)_value); else waitForPedToExit = (Boolean)_value; return true;
			case "queues": if (_notify) set_queues((ShapeGroup)_value); else queues = (ShapeGroup)_value; return true;
			case "queueChoicePolicy": if (_notify) set_queueChoicePolicy(((Number)_value).intValue()); else queueChoicePolicy = ((Number)_value).intValue(); return true;
			case "servePedsFrom": if (_notify) set_servePedsFrom(((Number)_value).intValue()); else servePedsFrom = ((Number)_value).intValue(); return true;
			case "ServicePollsMultipleQueues": if (_notify) set_ServicePollsMultipleQueues((Boolean)_value); else ServicePollsMultipleQueues = (Boolean)_value; return true;
			case "enableReverse": if (_notify) set_enableReverse((Boolean)_value); else enableReverse = (Boolean)_value; return true;
			case "reverseQueues": if (_notify) set_reverseQueues((ShapeGroup)_value); else reverseQueues = (ShapeGroup)_value; return true;
			case "groupBehaviorDefinedBy": if (_notify) set_groupBehaviorDefinedBy((GroupBehaviorIsGivenBy)_value); else groupBehaviorDefinedBy = (GroupBehaviorIsGivenBy)_value; return true;
			case "groupBehaviorInServices": if (_notify) set_groupBehaviorInServices((GroupBehaviorType)_value); else groupBehaviorInServices = (GroupBehaviorType)_value; return true;
			case "waitingArea": if (_notify) set_waitingArea((PedArea)_value); else waitingArea = (PedArea)_value; return true;
		}
		return super.setParameter(_parameterName, _value, _notify);
	}
	
	/**
	 * The method's own type variable T hides the class's T. Primitives are boxed before the
	 * unchecked cast, so asking for the wrong type fails at the caller's assignment rather than in
	 * this method.
	 */
	@Override public <T> T getParameter(String _parameterName)
	{

		switch (_parameterName)
		{
			case "services": return (T)services;
			case "serviceType": return (T)Integer.valueOf(serviceType);
			case "waitForPedToExit": return (T)Boolean.valueOf(waitForPedToExit);
			case "queues": return (T)queues;
			case "queueChoicePolicy": return (T)Integer.valueOf(queueChoicePolicy);
			case "servePedsFrom": return (T)Integer.valueOf(servePedsFrom);
			case "ServicePollsMultipleQueues": return (T)Boolean.valueOf(ServicePollsMultipleQueues);
			case "enableReverse": return (T)Boolean.valueOf(enableReverse);
			case "reverseQueues": return (T)reverseQueues;
			case "groupBehaviorDefinedBy": return (T)groupBehaviorDefinedBy;
			case "groupBehaviorInServices": return (T)groupBehaviorInServices;
			case "waitingArea": return (T)waitingArea;
		}
		return super.getParameter(_parameterName);
	}
	
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	/**
	 * Builds the superclass names plus this class's twelve on the first call and caches the array
	 * in a static field, so every later call, from any instance, returns that same array.
	 */
	@Override public String[] getParameterNames()
	{
		String[] names = parameterNames;
		if (names == null)
		{
			List<String> nameList = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			nameList.add("services");
			nameList.add("serviceType");
			nameList.add("waitForPedToExit");
			nameList.add("queues");
			nameList.add("queueChoicePolicy");
			nameList.add("servePedsFrom");
			nameList.add("ServicePollsMultipleQueues");
			nameList.add("enableReverse");
			nameList.add("reverseQueues");
			nameList.add("groupBehaviorDefinedBy");
			nameList.add("groupBehaviorInServices");
			nameList.add("waitingArea");
			
			names = parameterNames = (nameList.toArray(new String[nameList.size()]));
		}
		return names;
	}

	// hyperlink support
	@MireMexInternalCodegenAPI
	@Override public Map<String, IElementDescriptor> getElementDesciptors()
	{
		// Descriptors are built once from the superclass map and this class and kept in a static
		// field shared by all instances.
		if (elementDescriptors == null)
		{
			Map<String, IElementDescriptor> _elementDescriptors = super.getElementDesciptors();
			elementDescriptors = createElementDescriptors(_elementDescriptors, PedServices.class);
		}
		return elementDescriptors;
	}
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;
	@MireMexInternalCodegenAPI
	private static short unusedShort = 0;
	
	// agent names and animation settings
	@Override public String getNameOf(Agent agent)
	{
		// Compares by reference against each embedded block and falls back to the superclass for
		// any other agent.
		if (agent == exit) return "exit";
		if (agent == hold) return "hold";
		if (agent == exitCCL) return "exitCCL";
		if (agent == pedWait) return "pedWait";
		if (agent == enter) return "enter";
		if (agent == selectQueue) return "selectQueue";
		if (agent == controller1) return "controller1";
		if (agent == controller2) return "controller2";
		if (agent == controller3) return "controller3";
		if (agent == pedGoTo) return "pedGoTo";
		return super.getNameOf(agent);
	}
	@Override public AgentAnimationSettings getAnimationSettingsOf(Agent agent)
	{
		return super.getAnimationSettingsOf(agent);
	}
	@Override public String getNameOf(AgentList<?> population)
	{
		if (population == pedQueue) return "pedQueue";
		if (population == pedService) return "pedService";
		return super.getNameOf(population);
	}
	@Override public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population)
	{
		return super.getAnimationSettingsOf(population);
	}
	
	/**
	 * Appends a queue at the next free index. createQueueAgent already registers the agent in
	 * pedQueue, then the population's setup and create steps run and the agent is started.
	 */
	public PedCmdQueue<T> add_pedQueue()
	{
		int index = pedQueue.size();
		PedCmdQueue<T> agent = createQueueAgent(index);
		pedQueue.callSetupParameters(agent, index);
		pedQueue.callCreate(agent, index);
		agent.start();
		return agent;
	}

	/**
	 * markParametersAreSet comes before the direct field writes, and the setup step is skipped, so
	 * the given values are not replaced by the index-based shape defaults.
	 */
	public PedCmdQueue<T> add_pedQueue(int type, int capacity, Shape queueShape, PedArea areaShape)
	{
		int index = pedQueue.size();
		PedCmdQueue<T> agent = createQueueAgent(index);
		agent.markParametersAreSet();
		agent.type = type;
		agent.capacity = capacity;
		agent.queueShape = queueShape;
		agent.areaShape = areaShape;
		pedQueue.callCreate(agent, index);
		agent.start();
		return agent;
	}
	/**
	 * Returns false and changes nothing if the agent is not in pedQueue; otherwise it detaches the
	 * agent from the flowchart and marks it destroyed.
	 */
	public boolean remove_pedQueue(PedCmdQueue<T> agent)
	{
		if (!pedQueue._remove(agent))
		{
			return false;
		}
		agent.removeFromFlowchart();
		agent.setDestroyed();
		return true;
	}
	public PedCmdService<T> add_pedService()
	{
		int index = pedService.size();
		PedCmdService<T> agent = createServiceAgent(index);
		pedService.callSetupParameters(agent, index);
		pedService.callCreate(agent, index);
		agent.start();
		return agent;
	}

	/**
	 * Like the queue overload: parameters are taken from the arguments and setServiceDefaults is
	 * not applied.
	 */
	public PedCmdService<T> add_pedService(int type, ShapeLine serviceShape, boolean waitForPedToExit)
	{
		int index = pedService.size();
		PedCmdService<T> agent = createServiceAgent(index);
		agent.markParametersAreSet();
		agent.type = type;
		agent.serviceShape = serviceShape;
		agent.waitForPedToExit = waitForPedToExit;
		pedService.callCreate(agent, index);
		agent.start();
		return agent;
	}
	public boolean remove_pedService(PedCmdService<T> agent)
	{
		if (!pedService._remove(agent))
		{
			return false;
		}
		agent.removeFromFlowchart();
		agent.setDestroyed();
		return true;
	}
	/**
	 * Constructs the agent with its index and adds it to pedQueue at once, so pedQueue.size()
	 * already counts it before its parameters are set.
	 */
	protected final PedCmdQueue<T> createQueueAgent(int index)
	{
		final PedCmdQueue<T> agent = new PedCmdQueue<T>(getEngine(), this, pedQueue, index)
		{
		};
		
		pedQueue._add(agent);
		return agent;
	}

	private void applyQueueDefaults(PedCmdQueue<T> agent, int index)
	{
		setQueueDefaults(agent, index);
	}
	@MireMexInternalCodegenAPI
	private void createQueueAt(PedCmdQueue<T> agent, int index)
	{
		createAndConnectQueue(agent);
	}

	/**
	 * The shape comes from the same end-to-end index mapping used by updateQueueShapes; an index
	 * past both groups fails in reverseQueues.get.
	 */
	private void setQueueDefaults(PedCmdQueue<T> agent, int index)
	{
		agent.type = agent._type_DefaultValue_xjal();
		agent.capacity = agent._capacity_DefaultValue_xjal();
		agent.queueShape = (Shape) (index < queues.size()? queues.get(index): reverseQueues.get(index - queues.size()));
		agent.areaShape = agent._areaShape_DefaultValue_xjal();
	}
	/**
	 * After create(), the queue's output port connects to hold and its ccl port to exitCCL; this
	 * needs hold and exitCCL to exist, which createEmbeddedAgents ensures.
	 */
	@MireMexInternalCodegenAPI
	private void createAndConnectQueue(PedCmdQueue<T> agent)
	{
		agent.create();
		hold.in.connect((Port)agent.out);
		exitCCL.in.connect((Port)agent.ccl);
	}
	protected final PedCmdService<T> createServiceAgent(int index)
	{
		final PedCmdService<T> agent = new PedCmdService<T>(getEngine(), this, pedService, index)
		{
		};
		
		pedService._add(agent);
		return agent;
	}

	private void applyServiceDefaults(PedCmdService<T> agent, int index)
	{
		setServiceDefaults(agent, index);
	}
	@MireMexInternalCodegenAPI
	private void createServiceAt(PedCmdService<T> agent, int index)
	{
		createAndConnectService(agent);
	}

	/**
	 * services.get(index) must be a ShapeLine, or the cast fails; waitForPedToExit takes the
	 * agent's own default rather than the block parameter.
	 */
	private void setServiceDefaults(PedCmdService<T> agent, int index)
	{
		agent.type = agent._type_DefaultValue_xjal();
		agent.serviceShape = (ShapeLine) services.get(index);
		agent.waitForPedToExit = agent._waitForPedToExit_DefaultValue_xjal();
	}
	/**
	 * Peds that finish service go on to controller2 and cancelled ones to exitCCL.
	 */
	@MireMexInternalCodegenAPI
	private void createAndConnectService(PedCmdService<T> agent)
	{
		agent.create();
		exitCCL.in.connect(agent.ccl);
		controller2.in.connect(agent.out);
	}

	private Exit<T> newExit()
	{
		return new Exit<T>(getEngine(), this, null)
		{
		};
	}
	private void setupExitParameters(Exit<T> agent)
	{
	}
	@MireMexInternalCodegenAPI
	private void createExitAt(Exit<T> agent)
	{
		createExit(agent);
	}

	private static void initExits()
	{
	}

	@MireMexInternalCodegenAPI
	private static void createExit(Exit agent)
	{
		agent.create();
	}

	/**
	 * Anonymous subclass whose isLoggingToDB returns false for every event type, so the hold
	 * writes nothing to the database.
	 */
	private Hold<Entity> newHold()
	{
		return new Hold<Entity>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2308098367459903068L;
			
			@MireMexInternalCodegenAPI @Override
			public final boolean isLoggingToDB(LoggingType eventType){return false;}
		};
	}
	private void applyHoldParameters(Hold<Entity> agent)
	{
		setHoldDefaults(agent);
	}
	@MireMexInternalCodegenAPI
	private void createHoldAt(Hold<Entity> agent)
	{
		createHold(agent);
	}

	/**
	 * initiallyBlocked is forced to true while the other two settings keep the hold's own
	 * defaults, so entities arriving from the queues stop here while the hold stays blocked.
	 */
	private static void setHoldDefaults(Hold<Entity>  agent)
	{
		agent.mode = agent._mode_DefaultValue_xjal();
		agent.nEntitiesForSelfBlock = agent._nEntitiesForSelfBlock_DefaultValue_xjal();
		agent.initiallyBlocked = true;
	}

	@MireMexInternalCodegenAPI
	private static void createHold(Hold<Entity> agent)
	{
		agent.create();
	}

	private Exit<T> newCclExit()
	{
		return new Exit<T>(getEngine(), this, null)
		{
		};
	}
	private void setupCclExitParameters(Exit<T> agent)
	{
	}
	@MireMexInternalCodegenAPI
	private void createCclExitAt(Exit<T> agent)
	{
		createCclExit(agent);
	}

	private static void initCclExits()
	{
	}

	@MireMexInternalCodegenAPI
	private static void createCclExit(Exit agent)
	{
		agent.create();
	}

	private PedWait<T> newPedWait()
	{
		return new PedWait<T>(getEngine(), this, null)
		{
		};
	}
	private void applyPedWaitParameters(PedWait<T> agent)
	{
		setPedWaitDefaults(agent);
	}
	@MireMexInternalCodegenAPI
	private void createPedWaitAt(PedWait<T> agent)
	{
		createPedWait(agent);
	}

	/**
	 * type and waitPointReachTolerance are fixed at 1 and 4; the other three settings take the
	 * block's defaults.
	 */
	private static void setPedWaitDefaults(PedWait agent)
	{
		agent.waitingLocationMode = agent._waitingLocationMode_DefaultValue_xjal();
		agent.useAttractors = agent._useAttractors_DefaultValue_xjal();
		agent.type = 1;
		agent.delayStartsWhen = agent._delayStartsWhen_DefaultValue_xjal();
		agent.waitPointReachTolerance = 4;
	}

	@MireMexInternalCodegenAPI
	private static void createPedWait(PedWait agent)
	{
		agent.create();
	}

	private Enter<T> newEnter()
	{
		return new Enter<T>(getEngine(), this, null)
		{
		};
	}
	private void setupEnterParameters(Enter<T> agent)
	{
	}
	@MireMexInternalCodegenAPI
	private void createEnterAt(Enter<T> agent)
	{
		createEnter(agent);
	}

	private static void initEnters()
	{
	}

	@MireMexInternalCodegenAPI
	private static void createEnter(Enter agent)
	{
		agent.create();
	}

	private Exit<T> newSelectQueueExit()
	{
		return new Exit<T>(getEngine(), this, null)
		{
		};
	}
	private void setupSelectQueueParameters(Exit<T> agent)
	{
	}
	@MireMexInternalCodegenAPI
	private void createSelectQueueAt(Exit<T> agent)
	{
		createSelectQueue(agent);
	}

	private static void initSelectQueues()
	{
	}

	@MireMexInternalCodegenAPI
	private static void createSelectQueue(Exit agent)
	{
		agent.create();
	}

	private SelectOutput5<T> newController1()
	{
		return new SelectOutput5<T>(getEngine(), this, null)
		{
		};
	}
	private void applyController1Parameters(SelectOutput5<T> agent)
	{
		setController1Defaults(agent);
	}
	@MireMexInternalCodegenAPI
	private void createController1At(SelectOutput5<T> agent)
	{
		createController1(agent);
	}

	/**
	 * Only useConditions is changed from the block's defaults.
	 */
	private static void setController1Defaults(SelectOutput5 agent)
	{
		agent.useConditions = true;
	}

	@MireMexInternalCodegenAPI
	private static void createController1(SelectOutput5 agent)
	{
		agent.create();
	}

	private SelectOutput<T> newController2()
	{
		return new SelectOutput<T>(getEngine(), this, null)
		{
		};
	}
	private void applyController2Parameters(SelectOutput<T> agent)
	{
		setController2Defaults(agent);
	}
	@MireMexInternalCodegenAPI
	private void createController2At(SelectOutput<T> agent)
	{
		createController2(agent);
	}

	/**
	 * controller2 and controller3 both use non-probabilistic conditions.
	 */
	private static void setController2Defaults(SelectOutput agent)
	{
		agent.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI
	private static void createController2(SelectOutput agent)
	{
		agent.create();
	}

	private SelectOutput<T> newController3()
	{
		return new SelectOutput<T>(getEngine(), this, null)
		{
		};
	}
	private void applyController3Parameters(SelectOutput<T> agent)
	{
		setController3Defaults(agent);
	}
	@MireMexInternalCodegenAPI
	private void createController3At(SelectOutput<T> agent)
	{
		createController3(agent);
	}

	private static void setController3Defaults(SelectOutput agent)
	{
		agent.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI
	private static void createController3(SelectOutput agent)
	{
		agent.create();
	}

	private PedGoTo<T> newPedGoTo()
	{
		return new PedGoTo<T>(getEngine(), this, null)
		{
		};
	}
	private void applyPedGoToParameters(PedGoTo<T> agent)
	{
		setPedGoToDefaults(agent);
	}
	@MireMexInternalCodegenAPI
	private void createPedGoToAt(PedGoTo<T> agent)
	{
		createPedGoTo(agent);
	}

	/**
	 * targetReachTolerance is fixed at 2, while pathChoice and blockingDetectionTimeout keep their
	 * defaults.
	 */
	private static void setPedGoToDefaults(PedGoTo agent)
	{
		agent.pathChoice = agent._pathChoice_DefaultValue_xjal();
		agent.targetReachTolerance = 2;
		agent.blockingDetectionTimeout = agent._blockingDetectionTimeout_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void createPedGoTo(PedGoTo agent)
	{
		agent.create();
	}

		// event handlers
	private void onPedEnterQueue(PedCmdQueue<T> agent, T ped)
    {
      // Records which queue this member stands in; while the entry exists, isGroupFree reports the
      // group as busy and canGroupLeaveArea lets a WaitInArea group leave.
      if (!isIndividualService()) groupServiceManager.setPedQueue(agent, ped);
    }

	/**
	 * Removes the member's queue entry; onPedQueueDone performs the same removal through
	 * clearPedQueue2.
	 */
	private void onPedLeaveQueue(PedCmdQueue<T> agent, T ped)
    {
      if (!isIndividualService()) groupServiceManager.clearPedQueue(ped);
    }

	/**
	 * Calls ping() on every service agent, in index order.
	 */
	final void pingServices(){      for (PedCmdService<T> curService : pedService)
      {
        curService.ping();
      }}

	private void onPedQueueDone(PedCmdQueue<T> agent, T ped)
    {
      if (!isIndividualService()) groupServiceManager.clearPedQueue2(ped);
    }


	/**
	 * Service time is drawn uniformly between 2 and 3 seconds, built from second() so it scales
	 * with the model's time unit.
	 */
	public double delay(T ped)
	{
	// Edit this code to return delay time corresponding to Ped object received as parameter

		return uniform(2 * second(), 3 * second());
	}

	public double recoveryDelay(T ped)
	{
	// Edit this code to return recovery time corresponding to Ped object received as parameter

		return 0;
	}

	private double getDelay(T ped)
	{
	 return delay(ped);		
	}

	private double getRecoveryDelay(T ped)
	{
	 return recoveryDelay(ped);		
	}
	/**
	 * Records the member's own service agent in the group record until onPedServiceAssigned or
	 * onPedServiceFinished removes it.
	 */
	private void onPedEnterService(PedCmdService<T> agent, T ped)
    {
      if (!isIndividualService()) groupServiceManager.setPedService(agent, ped);
    }

	/**
	 * The local named pedService hides the population field. It looks up the PedService given to
	 * enterPed for this ped and passes it the service line; a ped with no entry is skipped.
	 */
	private void onServiceBegin(PedCmdService<T> agent, T ped)
    {
      PedService pedService = pedServiceMap.get(ped);
      if (pedService != null) pedService.onBeginService(agent.serviceShape, ped);
    }

	/**
	 * Same lookup as onServiceBegin, reporting the end of service.
	 */
	private void onServiceEnd(PedCmdService<T> agent, T ped)
    {
      PedService pedService = pedServiceMap.get(ped);
      if (pedService != null) pedService.onEndService(agent.serviceShape, ped);
    }

	/**
	 * setGroupService stores this agent as the group's shared service and removes the member's
	 * individual service entry.
	 */
	final void onPedServiceAssigned(PedCmdService<T> agent, T ped)
    {
      if (!isIndividualService()) groupServiceManager.setGroupService(agent, ped);
    }

	final void onPedServiceFinished(PedCmdService<T> agent, T ped)
    {
      if (!isIndividualService()) groupServiceManager.clearPedService(ped);
    }
	/**
	 * The service at index asks chooseQueueForService for a queue and takes the ped that queue's
	 * fetch() returns.
	 */
	private void serveNextPed(int index)
	{
		PedCmdService pedServiceAgent =pedService.get(index);
		PedCmdQueue pedQueueLocal = chooseQueueForService(pedServiceAgent);
		pedServiceAgent.take(pedQueueLocal.fetch());		
	}

	/**
	 * True unless isPedBeyondService finds the ped nearer the service line's end than its start;
	 * for service types other than 1 it is always true.
	 */
	private boolean isPedServeable(T ped, int index)
	{
	return !isPedBeyondService((PedCmdService<T>) pedService.get(index), ped);	
	}
	
	private double getServiceReachTolerance(T ped)
	{
	 return serviceReachTolerance(ped);		
	}
	/**
	 * Complete clean-up when a ped leaves: its PedService entry is removed and told of the exit,
	 * its properties are dropped and it leaves its group record. remove() returns the stored
	 * value, so the ped must have been entered through enterPed first.
	 */
	private void onPedRemoved(T ped)
    {
      pedServiceMap.remove(ped).onServiceExit(ped);
      pedPropertiesMap.remove(ped);
      if (!isIndividualService()) groupServiceManager.leaveGroup(ped);
    }

	/**
	 * Like onPedRemoved but reports a cancel, and the pedPropertiesMap entry stays.
	 */
	private void onPedExitService(T ped)
    {
      pedServiceMap.remove(ped).onServiceCancel(ped);
      if (!isIndividualService()) groupServiceManager.leaveGroup(ped);
    }

	final PedArea getWaitingArea()
	{
	return waitingArea;
	
	}
	/**
	 * Sets the member's waiting flag to FALSE when it starts waiting in pedWait; the listener
	 * registered in onFactStartup turns it TRUE, and markPedWaiting frees the group once every
	 * flag is TRUE.
	 */
	private void onPedWaitStart(PedWait<T> agent, T ped)
    {
      if (!isIndividualService()) groupServiceManager.markPedNotWaiting(ped);
    }

	/**
	 * The flag is removed at the end of the wait, so a released member no longer counts in
	 * markPedWaiting's size check.
	 */
	private void onPedWaitEnd(PedWait<T> agent, T ped)
    {
      if (!isIndividualService()) groupServiceManager.clearPedWaiting(ped);
    }

	private void onPedWaitCancel(PedWait<T> agent, T ped)
    {
      if (!isIndividualService()) groupServiceManager.clearPedWaiting2(ped);
    }

	/**
	 * Adds the ped to its group record, creating the record for the group's first member.
	 */
	private void onPedEnter(T ped)
    {
      if (!isIndividualService()) groupServiceManager.enterGroup(ped);
    }

	/**
	 * Picks a queue shape by policy and then converts it to an agent index: a shape found in
	 * queues keeps its position, while a reverse shape is offset by queues.size(). With 3 forward
	 * shapes and the second reverse shape, indexOf gives -1, the fallback gives 3 + 1 = 4, and the
	 * ped goes to pedQueue.get(4).
	 */
	private void assignPedToQueue(T ped)
	{
		Shape queue = null;
		PedProperties pedProperties = pedPropertiesMap.get(ped);
		switch (queueChoicePolicy)
		{
			case QPM_LONGEST_QUEUE:
				queue = getShortestQueueForPed(ped, pedProperties.isWaiting());
				break;
			case QPM_CLOSEST_QUEUE:
				queue = getClosestQueueForPed(ped, pedProperties.isWaiting());
				break;
			case QPM_MANUAL:
				queue = chooseQueue(ped, pedProperties.isWaiting());
				break;
			default:
				error("Queue selection mode is invalid: " + queueChoicePolicy);
		}
		
		int index = queues.getShapes().indexOf(queue);
		if (index < 0)
		{
			index = queues.getShapes().size() + reverseQueues.getShapes().indexOf(queue);
		}
		
		PedCmdQueue<T> pedQueue = this.pedQueue.get(index);
		pedQueue.take(ped);
	}
	/**
	 * In group mode this is true when the group record is Individual, or when no member holds a
	 * queue or service and no group service is set; without a record, and always in individual
	 * mode, it is false.
	 */
	private boolean isPedHeldForQueue(T ped)
	{
	return !isIndividualService() ? groupServiceManager.isGroupFree(ped) : false;		
	}

	/**
	 * True only for a WaitInArea group in which some member already holds a queue or service, or
	 * the group has a shared service.
	 */
	final boolean isPedGroupHeld(T ped)
	{
	return !isIndividualService() ? groupServiceManager.canGroupLeaveArea(ped) : false;
	}

	/**
	 * Same check as checkWaitingAreaSetAgain; both raise the same message.
	 */
	final void checkWaitingAreaSet()
	{
		if (waitingArea == null)
		{
			error(Messages.lookupMessage("SERVICES_WAITING_AREA_IS_NULL"));
		}
	}
	/**
	 * True only for a WaitInQueue group of more than one ped that has no shared service yet while
	 * some member is in a queue or service.
	 */
	final boolean isPedGroupWaiting(T ped)
	{
		return !isIndividualService() ? groupServiceManager.mustGroupWaitInQueue(ped) : false;
	}
	/**
	 * True only for a WaitInQueue group whose shared service has been assigned.
	 */
	final boolean isPedGroupReady(T ped)
	{
		return !isIndividualService() ? groupServiceManager.isGroupServiceAssigned(ped) : false;
	}
	/**
	 * True for any WaitInArea group of more than one ped, whatever its members are doing.
	 */
	final boolean isPedGroupAtArea(T ped)
	{
	return !isIndividualService() ? groupServiceManager.isGroupWaitingForMore(ped) : false;
	}
	
	final void checkWaitingAreaSetAgain()
	{
		if (waitingArea == null)
		{
			error(Messages.lookupMessage("SERVICES_WAITING_AREA_IS_NULL"));
		}
	}

	/**
	 * In group mode this is true until the ped's group has a shared service; in individual mode it
	 * is false.
	 */
	final boolean checkController3Condition(T ped)
	{
	return !isIndividualService() ? groupServiceManager.controller3_condition(ped) : false;	
	}
	/**
	 * A new pixel is created on each call and replaces any earlier pixel kept for the ped in
	 * pedPixels.
	 */
	final Shape getPedPixel(T ped)
	{
	return createPedPixel(ped);
	}
	static void resetPed(Ped ped)
	{
	 ped.resetMotion();	
	}
	final void clearPedPixel(T ped)
	{
	 removePedPixel(ped);	
	}
	
	final void clearPedPixelAtTarget(T ped)
	{
	 removePedPixel(ped);	
	}

	/**
	 * Mode 0 keeps the first queue and replaces it only with one holding strictly more waiting
	 * peds, so waiting counts 2, 5 and 5 select the second queue; with no queues the result is
	 * null. Mode 2 raises an error when serveQueue returns null.
	 */
	public PedCmdQueue<T> chooseQueueForService(PedCmdService service)
	{
		PedCmdQueue<T> pedQueue = null;
		switch(servePedsFrom)
		{
			case 0:
				for (PedCmdQueue<T> curQueue: this.pedQueue)
				{
					if (pedQueue == null)
					{
						pedQueue = curQueue;
						continue;
					}
					if (pedQueue.sizeWaiting() < curQueue.sizeWaiting()) pedQueue = curQueue;
				}
				break;
			case 1: 
				pedQueue = getClosestQueueForService(service.serviceShape);
				break;
			case 2:
				Shape selectedQueue = serveQueue(service.serviceShape);
				if (selectedQueue == null)
				{
					pedEnvironment.highlightShape(null, service.serviceShape);
					error("No queue is specified in manual queue polling mode");
				}
				pedQueue = findQueueByShape(selectedQueue);
				break;
			default:
				error("Unsupported queue polling mode " + servePedsFrom);
		}
		return pedQueue;
	}
	/**
	 * A null ped is ignored. The properties entry holding the waiting flag is stored before
	 * enter.take, so it is in place when the ped enters the flowchart; the PedService entry is
	 * stored only after take returns.
	 */
	final void enterPed(T ped, PedService pedServiceArg, boolean followingService)
	{
		if (ped == null)
		{
			return;
		}
		ped.resetMotion();
		PedProperties pedProperties = new PedProperties();
		pedProperties.setWaiting(followingService);
		pedPropertiesMap.put(ped, pedProperties);		
		enter.take(ped);
		pedServiceMap.put(ped, pedServiceArg);			
	}
	/**
	 * Linear search comparing with equals; the first matching agent wins, and the result is null
	 * when nothing matches.
	 */
	private PedCmdQueue findQueueByShape(Shape queueShape)
	{
		for (PedCmdQueue<T> curQueue: pedQueue)
		{
			if(((Object) curQueue.queueShape).equals(queueShape))
			{
				return curQueue;
			}
		}
		return null;
	}
	/**
	 * For each service line this computes two reference points and sorts every queue agent by the
	 * distance from its centre to the reference point that applies to it. It then copies
	 * serviceType into each service agent and registers the listener that flags peds as waiting.
	 */
	@Override
	void onFactStartup()
	{
		//Assign queues to every service based on their mutual distance

		for(Object services_object : services.getShapes())
		{
			ShapeLine curService = (ShapeLine) services_object;
			ArrayList<PedCmdQueue> sortedQueues = new ArrayList<>();
			
			// (x, y) is the reference point for queues in the queues group and (dx, dy) the one
			// for all other queues; all four hold absolute coordinates in meters.
			double x,y,dx,dy;
			//distance from service line's center
			if(serviceType == 0) 
			{
				// With serviceType 0 both reference points are the midpoint, so forward and
				// reverse queues are measured from the same place.
				dx = toMeters(toGlobalX(curService.getX() + 0.5 * curService.getDx(), curService));
				dy = toMeters(toGlobalY(curService.getY() + 0.5 * curService.getDy(), curService));
				x = dx;
				y = dy;
			}
			else 
			{
				// distance from service line's ends otherwise
				x = toMeters(toGlobalX(curService.getX(), curService));
				y = toMeters(toGlobalY(curService.getY(), curService));
				// Otherwise forward queues are measured from the line's start and reverse queues
				// from its end.
				dx = toMeters(toGlobalX(curService.getX() + curService.getDx(), curService));
				dy = toMeters(toGlobalY(curService.getY() + curService.getDy(), curService));
			}
			//put each queue to a list, sorted by distance to the current service's endpoint
			//the closest queue is put to the beginning of list (current queue is put to the end of list in case of equal distances to several queues )
			for (PedCmdQueue curQueue : pedQueue)
			{
				int i=0;
				for(PedCmdQueue item : sortedQueues)
				{
					double itemDist;
					//distance from queue's center to an endpoint of the service
				    if (queues.getShapes().contains(item.queueShape))
						itemDist = Geometry.distance(x, y, item.centerX(),item.centerY());
				    else itemDist = Geometry.distance(dx, dy, item.centerX(),item.centerY());
					double curQueueDist;
					//distance from queue's center to an endpoint of the service
					if (queues.getShapes().contains(curQueue.queueShape))
						curQueueDist = Geometry.distance(x, y, curQueue.centerX(),curQueue.centerY());
					else curQueueDist = Geometry.distance(dx, dy, curQueue.centerX(),curQueue.centerY());
					// Insertion goes before the first listed queue that is strictly farther, which
					// keeps equal distances in pedQueue order: queues A, B and C at 4, 2 and 4
					// meters end up as [B, A, C].
					if(curQueueDist < itemDist) break;
					i++;
				}
				sortedQueues.add(i,curQueue);
			}
			// Keyed by the service shape object, which getClosestQueueForService later passes back
			// as service.serviceShape.
			queuesByServiceShape.put(curService,sortedQueues);
		}
		for (PedCmdService curService : pedService)
		{
			// set_serviceType does not forward the value to service agents, so they receive it
			// only here.
			curService.type = serviceType;
		}
		// readCustomData registers an identical listener.
		pedWait.addListener(new PedWait.PedWaitListener<T>()
		{

			@Override
			public final void waiting_onEnter(PedWait<T> pedWait, T ped)
			{
				if (!isIndividualService())
				{
					groupServiceManager.markPedWaiting(pedWait, ped);
				}
			}

			
		});
	}

	@Override
	public int size()
	{
		return pedServiceMap.size();
	}

	/**
	 * Uses the list prepared by onFactStartup, so that method has to run first. With reverse off,
	 * or only one queue, it returns the nearest queue, or, when polling several queues, the
	 * nearest one with waiting peds. With reverse on and single polling, if the two nearest queues
	 * are one forward and one reverse, the nearer one is taken only if it has waiting peds;
	 * otherwise the other one is.
	 */
	public PedCmdQueue getClosestQueueForService(Shape serviceShape)
	{
		//if reverse is off or there is only one queue of initialy left
		ArrayList<PedCmdQueue> allQueues = queuesByServiceShape.get(serviceShape);
		if (!enableReverse || !(allQueues.size() > 1)) 
		{
			//serve closest not-empty queue of this service even with one polling mode
			if (ServicePollsMultipleQueues)
			{
				for (PedCmdQueue curQueue :allQueues)
				{
					if (curQueue.sizeWaiting() > 0) return curQueue;
				}
			}
			return allQueues.get(0);
		}
		else //if there is an reverse queue at this service
		{
			//serve closest not-empty queue of this service even with one polling mode
			if (ServicePollsMultipleQueues)
			{
				for (PedCmdQueue curQueue :allQueues)
				{
					if (curQueue.sizeWaiting() > 0) return curQueue;
				}
				// Every queue is empty here, so the nearest one is returned.
				return allQueues.get(0);
			}
			else 
			{
				if ((queues.getShapes().contains(allQueues.get(0).queueShape)&&reverseQueues.getShapes().contains(allQueues.get(1).queueShape))
					||((reverseQueues.getShapes().contains(allQueues.get(0).queueShape)&&queues.getShapes().contains(allQueues.get(1).queueShape))))
				{
					// Example: a sorted list [forward A with 0 waiting, reverse B] returns B; with
					// two forward queues first, A is returned whatever its count.
					if (allQueues.get(0).sizeWaiting() > 0)
						return allQueues.get(0);
					else return allQueues.get(1);
				}
				else return allQueues.get(0);
			}

		}
	}
	/**
	 * Compares the total size(), not sizeWaiting(), of the agent behind each shape; the first
	 * shape with the smallest size wins, so sizes 3, 1 and 1 select the second. An empty group
	 * gives null.
	 */
	public Shape getShortestQueueForPed(T ped, boolean isWaiting)
	{
		Shape queue = null;
		int shortestSize = Integer.MAX_VALUE;
		List<Shape> queueShapes = isWaiting? reverseQueues.getShapes(): queues.getShapes();

		for (Shape curQueue: queueShapes)
		{
			if (queue == null)
			{
				queue = curQueue;
				shortestSize = findQueueByShape(queue).size();
				continue;
			}
			int size = findQueueByShape(curQueue).size();
			if (size < shortestSize)
			{
				queue = curQueue;
				shortestSize = size;
			}
		}
		return queue;
	}
	/**
	 * For type 1 the ped counts as beyond the service when it is farther from the line's start
	 * than from its end: for a line from (0,0) to (10,0) and a ped at (8,0), d1 = 8 > d2 = 2 gives
	 * true.
	 */
	private boolean isPedBeyondService(PedCmdService<T> service, T ped)
	{
		if (service.type == 1)
		{
			double x1 = toMeters(toGlobalX(service.serviceShape.getX(), service.serviceShape));
			double y1 = toMeters(toGlobalY(service.serviceShape.getY(), service.serviceShape));
			double x2 = toMeters(toGlobalX(service.serviceShape.getEndX(), service.serviceShape));
			double y2 = toMeters(toGlobalY(service.serviceShape.getEndY(), service.serviceShape));
			double d1 = Geometry.distance(x1, y1, ped.posX, ped.posY);
			double d2 = Geometry.distance(x2, y2, ped.posX, ped.posY);
			if (d1 > d2) return true;
		}
		return false;
	}
	
	/**
	 * Reverse queues are counted only when enableReverse is set: 3 forward and 2 reverse shapes
	 * give 5, or 3 with reverse off.
	 */
	public int getNumberQueues()
	{
		if (queues == null) error("Queues are not specified!");
		if (enableReverse && reverseQueues == null) error("Reverse queues are not specified!");
		return queues.size() + (enableReverse ? reverseQueues.size() : 0);
	}
	
	public int getNumberServices()
	{
		if(services == null) error("Services are not specified!");
		return services.size();
	}
	/**
	 * Sums size() over all queue agents.
	 */
	public int sizeQueue()
	{
		int qSize = 0;
		for (PedCmdQueue curQueue: pedQueue)
			qSize+= curQueue.size();
		return qSize;
	}
	
	/**
	 * Sums sizeWaiting() over all queue agents.
	 */
	public int sizeQueueWaiting()
	{
		int qSize = 0;
		for (PedCmdQueue curQueue: pedQueue)
			qSize+= curQueue.sizeWaiting();
		return qSize;
	}
	
	/**
	 * Sums size() over all service agents.
	 */
	public int sizeService()
	{
		int sSize = 0;
		for (PedCmdService curService: pedService)
			sSize+= curService.size();
		return sSize;
	}
	/**
	 * Asks every queue agent, every service agent and pedWait to cancel the ped.
	 */
	final void cancelPed(Ped ped)
	{
		for (PedCmdQueue curQueue : pedQueue)
		{
			curQueue.cancel(ped);
		}
		for (PedCmdService curService : pedService)
		{
			curService.cancel(ped);
		}
		pedWait.cancel(ped);
	}
	
	/**
	 * True as soon as one service agent reports idle; false when all are busy or there are no
	 * services.
	 */
	public boolean isServiceIdle()
	{
		for (PedCmdService curService : pedService)
		{
			if (curService.isIdle()) return true;
		}
		return false;
	}
	
	/**
	 * For each candidate queue it measures from the ped to the last ped in that queue, or, for an
	 * empty queue, to the point ShapePointFinder gives for the shape, which is handed back with
	 * releasePoint once the distance has been taken. Only a strictly smaller distance replaces the
	 * current choice, so ties keep the earlier shape.
	 */
	public Shape getClosestQueueForPed(T ped, boolean isWaiting)
	{
		Shape closest = null;
		double closestDist = Double.POSITIVE_INFINITY;
		List<Shape> queueShapes = isWaiting? reverseQueues.getShapes(): queues.getShapes();
		Ped lastPed;
		double dist;
		for (Shape curQueue: queueShapes)
		{
			if ((lastPed = findQueueByShape(curQueue).lastPed()) != null)
			{
				dist = Geometry.distance(ped.posX, ped.posY, lastPed.posX, lastPed.posY);
			}
			else
			{
				Point closestPoint = ShapePointFinder.getPoint(getSpaceContext(), curQueue, 0, this);
				dist = Geometry.distance(ped.posX, ped.posY, closestPoint.x, closestPoint.y);
				releasePoint(closestPoint);
			}
			if (dist < closestDist)
			{
				closest = curQueue;
				closestDist = dist;
			}
		}
		return closest;
	}

	@Override
	public String toString()
	{
		// Formats the full name with four counts: peds tracked, in queues, waiting in queues and
		// in service.
		return Messages.formatMessage("SERVICES_TOSTRING", getFullName(), Integer.valueOf(size()), Integer.valueOf(sizeQueue()), Integer.valueOf(sizeQueueWaiting()), Integer.valueOf(sizeService()));
	}
	public enum GroupBehaviorIsGivenBy
	{
		Service,
		Group;
	}
	/**
	 * Constant aliases of the enum values.
	 */
	public static final GroupBehaviorIsGivenBy GROUP_BEHAVIOR_DEFINED_BY_SERVICE = GroupBehaviorIsGivenBy.Service;
	public static final GroupBehaviorIsGivenBy GROUP_BEHAVIOR_DEFINED_BY_GROUP = GroupBehaviorIsGivenBy.Group;
	
	public enum GroupBehaviorType
	{
		Individual,
		WaitInArea,
		WaitInQueue;
	}
	public static final GroupBehaviorType GROUP_BEHAVIOR_INDIVIDUAL = GroupBehaviorType.Individual;
	public static final GroupBehaviorType GROUP_BEHAVIOR_WAIT_IN_AREA = GroupBehaviorType.WaitInArea;
	public static final GroupBehaviorType GROUP_BEHAVIOR_WAIT_IN_QUEUE = GroupBehaviorType.WaitInQueue;
	/**
	 * Anchors the pixel at some member of the ped's group, taken from pedQueues or else from
	 * pedServiceAgents. Both are HashMaps, so which member comes first is not defined. The group
	 * must have a record with at least one member in a queue or service.
	 */
	private Shape createPedPixel(T ped)
	{
		GroupServiceManager.GroupServiceProperties<T> prop = groupServiceManager.getProperties(ped);
		Ped firstPed = null;
		if (!prop.pedQueues.isEmpty())
		{
			firstPed = prop.pedQueues.keySet().iterator().next();
		}
		else
		{
			if (!prop.pedServiceAgents.isEmpty())
			{
				firstPed = prop.pedServiceAgents.keySet().iterator().next();
			}
		}
		ShapePixel pixel = new ShapePixel();
		pixel.setPos(toPixels(firstPed.anchorX), toPixels(firstPed.anchorY));
		pedPixels.put(ped, pixel);
		return pixel;
	}
	protected final GroupServiceManager<T> getGroupServiceManager()
	{
		return groupServiceManager;
	}
	/**
	 * Returns early when the ped has no pixel, or when the pixel has no tie; otherwise it drops
	 * the pixel from pedPixels and removes its tie.
	 */
	private void removePedPixel(T ped)
	{
		Shape pixel = pedPixels.get(ped);
		if (pixel == null)
		{
			return;
		}
		pedPixels.remove(ped);
		Tie pixelTie = pedEnvironment.getTieHandler().getTie(pixel);
		if (pixelTie == null)
		{
			return;
		}
		pedEnvironment.getTieHandler().removeTie(pixelTie);
	}
	
    /**
     * Re-registers the waiting listener on pedWait, matching the one added in onFactStartup;
     * nothing is read from the stream.
     */
    public void readCustomData(ObjectInputStream ois)
    {
      pedWait.addListener(new PedWait.PedWaitListener<T>()
          {
            @Override
            public final void waiting_onEnter(PedWait<T> pedWaitArg, T ped)
            {
              if (!isIndividualService()) groupServiceManager.markPedWaiting(pedWaitArg, ped);
            }
      });
    }
    
	/**
	 * Group handling is on only when serviceType is 0 and either groups define their own behaviour
	 * or the service setting is not Individual. serviceType 0 with Service and Individual is
	 * individual; serviceType 0 with Group is not; serviceType 1 is individual whatever else is
	 * set.
	 */
	final boolean isIndividualService()
	{
		return !(serviceType == 0 && (groupBehaviorDefinedBy != GROUP_BEHAVIOR_DEFINED_BY_SERVICE || groupBehaviorInServices != GROUP_BEHAVIOR_INDIVIDUAL));
	}
	/**
	 * Per-ped state kept in pedPropertiesMap; at present only the waiting flag.
	 */
	public static class PedProperties implements Serializable
	{

		private static final long serialVersionUID = 1L;
		
		private boolean waiting;
		protected PedProperties()
		{
			
		}
		protected final void setWaiting(boolean value)
		{
			waiting = value;
		}
		protected final boolean isWaiting()
		{
			return this.waiting;
		}
	}
	
	/**
	 * Keeps one GroupServiceProperties record per Group. The owning PedServices calls it from its
	 * event handlers and condition methods to decide when group members may move on. A ped without
	 * a group, or whose group has no record, makes most methods do nothing or return false.
	 */
	public static class GroupServiceManager<T extends Ped> implements Serializable
	{

		private static final long serialVersionUID = 1L;

		/**
		 * State of one group: the members seen, each member's queue and service agent, waiting
		 * flags, the shared service once assigned, and the behaviour type fixed when the record is
		 * made.
		 */
		public static class GroupServiceProperties<T extends Ped> implements Serializable
		{

			private static final long serialVersionUID = 1L;
			
			protected PedCmdService groupService = null;
			protected Set<T> pedsInGroup = new HashSet<T>();
			protected Map<T, PedCmdQueue> pedQueues = new HashMap<T, PedCmdQueue>();
			protected Map<T, PedCmdService> pedServiceAgents = new HashMap<T, PedCmdService>();
			protected Map<T, Boolean> pedWaitingFlags = new HashMap<T, Boolean>();
			protected GroupBehaviorType behaviorType;
			protected GroupServiceProperties(GroupBehaviorType behaviorType)
			{
				this.behaviorType = behaviorType;
			}
			/**
			 * Empties the collections and then nulls them; leaveGroup removes the record from the
			 * map before calling this, so no later lookup returns a cleared record.
			 */
			protected final void clear()
			{
				pedsInGroup.clear();
				pedQueues.clear();
				pedServiceAgents.clear();
				pedWaitingFlags.clear();
				groupService = null;
				
				pedsInGroup = null;
				pedQueues = null;
				pedServiceAgents = null;
				pedWaitingFlags = null;
			}
		}
		private PedServices<T> pedServices;
		private Map<Group, GroupServiceProperties<T>> groupProperties;
		protected GroupServiceManager(PedServices<T> service)
		{
			pedServices = service;
			groupProperties = new HashMap<Group, GroupServiceProperties<T>>();
		}
		
		/**
		 * Returns null for a null ped, a ped with no group, or a group with no record.
		 */
		public GroupServiceProperties getProperties(T ped)
		{
			return ped == null ? null : getProperties(ped.getGroup());
		}
		public GroupServiceProperties getProperties(Group group)
		{
			return group == null ? null : groupProperties.get(group);
		}

		
		/**
		 * The first member of a group creates its record, with the behaviour type chosen by
		 * groupBehaviorDefinedBy; later members are only added to pedsInGroup.
		 */
		protected final void enterGroup(T ped)
		{
			Group group = ped.getGroup();
			if (group == null)
			{
				return;
			}
			GroupServiceProperties<T> prop = getProperties(group);
			if (prop == null)
			{
				switch (pedServices.groupBehaviorDefinedBy)
				{
					case Service:
						prop = new GroupServiceProperties<T>(pedServices.groupBehaviorInServices);
						break;
					case Group:
						prop = new GroupServiceProperties<T>(group.behavior.getType());
						break;
				}			
				groupProperties.put(group, prop);
				prop.pedsInGroup.add(ped);
			}
			else
			{
				prop.pedsInGroup.add(ped);
			}
		}

		
		/**
		 * Removes the member from every per-member map; when the last member leaves, the record is
		 * removed and cleared, so a later member of the same group starts a fresh one.
		 */
		protected final void leaveGroup(T ped)
		{
			Group group = ped.getGroup();
			if (group == null)
			{
				return;
			}
			GroupServiceProperties<T> prop = getProperties(group);
			if (prop == null)
			{
				return;
			}
			prop.pedsInGroup.remove(ped);
			prop.pedQueues.remove(ped);
			prop.pedServiceAgents.remove(ped);
			prop.pedWaitingFlags.remove(ped);
			if (prop.pedsInGroup.isEmpty())
			{
				groupProperties.remove(group);
				prop.clear();
			}
		}

		
		/**
		 * Stores the member's queue, replacing any earlier entry for the same ped.
		 */
		protected final void setPedQueue(PedCmdQueue servicePedQueue, T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return;
			}
			prop.pedQueues.put(ped, servicePedQueue);
		}

		
		protected final void clearPedQueue(T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return;
			}
			prop.pedQueues.remove(ped);
		}

		
		protected final void clearPedQueue2(T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return;
			}
			prop.pedQueues.remove(ped);
		}

		
		protected final void setPedService(PedCmdService servicePedAgent, T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return;
			}
			prop.pedServiceAgents.put(ped, servicePedAgent);
		}

		
		/**
		 * Sets the shared service the whole group follows and drops the member's individual
		 * service entry, which changes isGroupFree and the other conditions for every member.
		 */
		protected final void setGroupService(PedCmdService groupService, T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return;
			}
			prop.groupService = groupService;
			prop.pedServiceAgents.remove(ped);
		}

		
		protected final void clearPedService(T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return;
			}
			prop.pedServiceAgents.remove(ped);
		}
		
		protected final void markPedNotWaiting(T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return;
			}
			prop.pedWaitingFlags.put(ped, Boolean.FALSE);
		}

		
		/**
		 * The group is released only once the number of waiting flags equals the group size and
		 * every flag is TRUE. For a group of 3 with flags {a: TRUE, b: TRUE}, the sizes differ and
		 * nothing happens; when c arrives, all three are freed. Iterating a copy of the key set
		 * keeps the loop apart from any flag removals made while members are freed.
		 */
		protected final void markPedWaiting(PedWait pedWait, T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return;
			}
			prop.pedWaitingFlags.put(ped, Boolean.TRUE);
			Group group = ped.getGroup();
			if (group.size() != prop.pedWaitingFlags.size())
			{
				return;
			}
			for (Boolean waiting : prop.pedWaitingFlags.values())
			{
				if (!waiting)
				{
					return;
				}
			}
			LinkedHashSet pedsInGroup = new LinkedHashSet<T>(prop.pedWaitingFlags.keySet());
			for (Object curPed : pedsInGroup)
			{
				pedWait.free((Ped)curPed);
			}
			return;
		}

		
		protected final void clearPedWaiting(T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return;
			}
			prop.pedWaitingFlags.remove(ped);
		}

		protected final void clearPedWaiting2(T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return;
			}
			prop.pedWaitingFlags.remove(ped);
		}

		
		/**
		 * WaitInArea and WaitInQueue use the same rule: the group counts as free only while no
		 * member is in a queue or service and no shared service is set.
		 */
		protected final boolean isGroupFree(T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return false;
			}
			switch (prop.behaviorType)
			{
				case Individual:
					return true;
				case WaitInArea:
					if ((prop.groupService == null && prop.pedQueues.isEmpty()) && prop.pedServiceAgents.isEmpty())
					{
						return true;
					}
					break;
				case WaitInQueue:
					if ((prop.groupService == null && prop.pedQueues.isEmpty()) && prop.pedServiceAgents.isEmpty())
					{
						return true;
					}
					break;
			}
			return false;
		}

		
		/**
		 * Only WaitInArea groups can be reported as leaving the area; every other type gives
		 * false.
		 */
		private boolean canGroupLeaveArea(T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return false;
			}
			switch (prop.behaviorType)
			{
				case WaitInArea:
					return (prop.groupService != null || !prop.pedQueues.isEmpty()) || !prop.pedServiceAgents.isEmpty();
			}
			return false;
		}

		
		/**
		 * A WaitInQueue group of one never waits, since the size check requires more than one
		 * member.
		 */
		private boolean mustGroupWaitInQueue(T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return false;
			}
			switch (prop.behaviorType)
			{
				case WaitInArea:
					return false;
				case WaitInQueue:
					Group group = ped.getGroup();
					return prop.groupService == null && (!prop.pedQueues.isEmpty() || !prop.pedServiceAgents.isEmpty()) && group.size() > 1 ? true : false;
			}
			return false;
		}

		
		private boolean isGroupServiceAssigned(T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return false;
			}
			switch (prop.behaviorType)
			{
				case WaitInArea:
					return false;
				case WaitInQueue:
					return prop.groupService != null;
			}
			return false;
		}

		
		protected final boolean isGroupWaitingForMore(T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);
			if (prop == null)
			{
				return false;
			}
			switch (prop.behaviorType)
			{
				case WaitInArea:
					Group group = ped.getGroup();
					return group.size() > 1 ? true : false;
			}
			return false;
		}
		
		
		/**
		 * True while the group has no shared service; unlike the other checks this reads the
		 * record without a null check, so the ped needs an existing group record.
		 */
		public boolean controller3_condition(T ped)
		{
			GroupServiceProperties<T> prop = getProperties((T)ped);

			if(prop.groupService == null) return true;
			else return false;
			
		}

	}
	/**
	 * Vertex offsets for the six-point closed icon polyline, returned by getShapePointsDx and
	 * getShapePointsDy.
	 */
	private static double[] pointsDx = createPointsDx();
	private static double[] pointsDy = createPointsDy();
	/**
	 * QSM_ and QPM_ constants are both shown on the canvas by drawQueueConstants, while
	 * assignPedToQueue switches on the QPM_ values.
	 */
	public static final int QSM_SHORTEST_QUEUE = 0;
	public static final int QSM_MANUAL = 2;
	public static final int QSM_CLOSEST = 1;
	public static final int QPM_MANUAL = 2;
	public static final int QPM_CLOSEST_QUEUE = 1;
	public static final int QPM_LONGEST_QUEUE = 0;
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}
	
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent emb)
	{
		return super.isEmbeddedAgentPresentationVisible(emb);
	}

	
	
	@MireMexInternalCodegenAPI
	private static double[] createPointsDx()
	{
		return new double[]
		{
			0, -5, 0, 30, 35, 30};
	}@MireMexInternalCodegenAPI
	private static double[] createPointsDy()
	{
		return new double[]
		{
			0, 10, 20, 20, 10, 0};
	}
	@SuppressWarnings("hiding")
	private static final long serialVersionUID = 2308098368805230344L;
	/**
	 * Font for the icon's statistics text.
	 */
	private static Font queueStatsFont = new Font("SansSerif", 0, 8);
	/**
	 * Ids of the icon shapes; getShapeGroupContent lists all of them for noShapeId.
	 */
	private static final int polylineShapeId = 1;
	private static final int ovalShapeId = 2;
	private static final int lineShapeId = 3;
	private static final int line1ShapeId = 4;
	private static final int line2ShapeId = 5;
	private static final int line3ShapeId = 6;
	private static final int textShapeId = 7;
	@MireMexInternalCodegenAPI
	private static int unusedShapeId = 8;
	@MireMexInternalCodegenAPI
	private static int unusedCount = 0;
	@MireMexInternalCodegenAPI
	private static final int noShapeId = -1;
	@MireMexInternalCodegenAPI
	private static int[] allShapeIds =
	{
		polylineShapeId, ovalShapeId, lineShapeId, line1ShapeId, line2ShapeId, line3ShapeId, textShapeId
	};
	@MireMexInternalCodegenAPI
	private static int[] emptyShapeGroupIds =
	{
	};
	/**
	 * A click on the icon polyline is consumed here and every other id goes to the superclass.
	 */
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int arrayIndex, double px, double py)
	{
		switch (id)
		{
			case polylineShapeId:
				return true;
		}
		return super.onShapeClick(id, arrayIndex, px, py);
	}
	
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int id)
	{
		switch (id)
		{
			case noShapeId:
				return allShapeIds;
			case 0:
				return emptyShapeGroupIds;
		}
		return super.getShapeGroupContent(id);
	}
	
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int id)
	{
		switch (id)
		{
			case polylineShapeId:
				return "polyline3";
			case ovalShapeId:
				return "oval";
			case lineShapeId:
				return "line";
			case line1ShapeId:
				return "line1";
			case line2ShapeId:
				return "line2";
			case line3ShapeId:
				return "line3";
			case textShapeId:
				return "text1";
		}
		return super.getNameOfShape(id);
	}
	
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int id)
	{
		switch (id)
		{
			case polylineShapeId:
				return SHAPE_POLYLINE;
			case ovalShapeId:
				return SHAPE_OVAL;
			case lineShapeId:
				return SHAPE_LINE;
			case line1ShapeId:
				return SHAPE_LINE;
			case line2ShapeId:
				return SHAPE_LINE;
			case line3ShapeId:
				return SHAPE_LINE;
			case textShapeId:
				return SHAPE_TEXT;
			case noShapeId:
				return SHAPE_GROUP;
			case 0:
				return SHAPE_GROUP;
		}
		return super.getShapeType(id);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeX(int id, int index)
	{
		switch (id)
		{
			case polylineShapeId:
				return 355;
			case ovalShapeId:
				return 378;
			case lineShapeId:
				return 378;
			case line1ShapeId:
				return 378;
			case line2ShapeId:
				return 360;
			case line3ShapeId:
				return 360;
			case textShapeId:
				return 363;
		}
		return super.getShapeX(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeY(int id, int index)
	{
		switch (id)
		{
			case polylineShapeId:
				return -100;
			case ovalShapeId:
				return -90;
			case lineShapeId:
				return -90;
			case line1ShapeId:
				return -90;
			case line2ShapeId:
				return -95;
			case line3ShapeId:
				return -85;
			case textShapeId:
				return -80;
		}
		return super.getShapeY(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int id, int index)
	{
		switch (id)
		{
			case polylineShapeId:
				return iconLineColor();
			case ovalShapeId:
				return UtilitiesColor.black;
			case lineShapeId:
				return UtilitiesColor.black;
			case line1ShapeId:
				return UtilitiesColor.black;
			case line2ShapeId:
				return UtilitiesColor.black;
			case line3ShapeId:
				return UtilitiesColor.black;
		}
		return super.getShapeLineColor(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int id, int index)
	{
		switch (id)
		{
			// The icon polyline is filled only while peds are tracked; at size() 0 it returns null
			// for no fill.
			case polylineShapeId:
				if (size() == 0)
				{
					return null;
				}
				return UtilitiesColor.YELLOW_GREEN;
			case textShapeId:
				return UtilitiesColor.royalBlue;
		}
		return super.getShapeFillColor(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int id, int index)
	{
		switch (id)
		{
			case polylineShapeId:
				return LINE_STYLE_SOLID;
			case ovalShapeId:
				return LINE_STYLE_SOLID;
			case lineShapeId:
				return LINE_STYLE_SOLID;
			case line1ShapeId:
				return LINE_STYLE_SOLID;
			case line2ShapeId:
				return LINE_STYLE_SOLID;
			case line3ShapeId:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int id, int index)
	{
		switch (id)
		{
			case polylineShapeId:
				return iconLineWidth();
		}
		return super.getShapeLineWidth(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int id, int index)
	{
		switch (id)
		{
			case lineShapeId:
				return 0;
			case line1ShapeId:
				return 3;
			case line2ShapeId:
				return 10;
			case line3ShapeId:
				return 10;
		}
		return super.getShapeLineDx(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int id, int index)
	{
		switch (id)
		{
			case lineShapeId:
				return -4;
			case line1ShapeId:
				return 1;
			case line2ShapeId:
				return 0;
			case line3ShapeId:
				return 0;
		}
		return super.getShapeLineDy(id, index);
	}
	
	
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int id, int index)
	{
		switch (id)
		{
			case ovalShapeId:
				return 10;
		}
		return super.getShapeWidth(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int id, int index)
	{
		switch (id)
		{
			case ovalShapeId:
				return 10;
		}
		return super.getShapeHeight(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int id, int index)
	{
		switch (id)
		{
			case ovalShapeId:
				return 5;
		}
		return super.getShapeRadiusX(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int id, int index)
	{
		switch (id)
		{
			case ovalShapeId:
				// The Y radius mirrors the X radius, so the oval is a circle of radius 5.
				return getShapeRadiusX(id, index);
		}
		return super.getShapeRadiusY(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int id, int index)
	{
		switch (id)
		{
			case polylineShapeId:
				return 6;
		}
		return super.getShapeNPoints(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int id, int index)
	{
		switch (id)
		{
			case polylineShapeId:
				return true;
		}
		return super.isShapeClosed(id, index);
	}
	
	
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int id, int index)
	{
		switch (id)
		{
			case polylineShapeId:
				return pointsDx;
		}
		return super.getShapePointsDx(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int id, int index)
	{
		switch (id)
		{
			case polylineShapeId:
				return pointsDy;
		}
		return super.getShapePointsDy(id, index);
	}
	
	
	@MireMexInternalCodegenAPI
	public Object getShapeText(int id, int index)
	{
		switch (id)
		{
			case textShapeId:
				// Two lines of counts: in queues, waiting in queues, then in service; 4 in queues
				// with 3 waiting and 1 in service shows "Q:4:3" above "S:1".
				return "Q:" + format(sizeQueue()) + ":" + format(sizeQueueWaiting()) + "\nS:" + format(sizeService());
		}
		return super.getShapeText(id, index);
	}
	
	
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int id, int index)
	{
		switch (id)
		{
			case textShapeId:
				return queueStatsFont;
		}
		return super.getShapeFont(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int id, int index)
	{
		switch (id)
		{
			case textShapeId:
				return ALIGNMENT_LEFT;
		}
		return super.getShapeTextAlignment(id, index);
	}
	
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int id)
	{
		switch (id)
		{
			case 0:
				return null;
		}
		return super.getPersistentShape(id);
	}
	
	
	/**
	 * Draws each parameter at a fixed canvas spot, with nothing drawn in preview mode; function
	 * parameters are drawn with a null value.
	 */
	@MireMexInternalCodegenAPI
	private void drawServiceParameters(Panel panel, Graphics2D g, boolean isPreview)
	{
		if (!isPreview) drawParameter(panel, g, 650, 50, 10, 0, "services", services, 0);
		if (!isPreview) drawParameter(panel, g, 660, 110, 10, 0, "recoveryDelay", null, 4096);
		if (!isPreview) drawParameter(panel, g, 660, 70, 10, 0, "serviceType", serviceType, 0);
		if (!isPreview) drawParameter(panel, g, 660, 90, 10, 0, "delay", null, 4096);
		if (!isPreview) drawParameter(panel, g, 650, 500, 10, 0, "waitForPedToExit", waitForPedToExit, 0);
		if (!isPreview) drawParameter(panel, g, 650, 130, 10, 0, "queues", queues, 0);
		if (!isPreview) drawParameter(panel, g, 650, 190, 10, 0, "queueChoicePolicy", queueChoicePolicy, 0);
		if (!isPreview) drawParameter(panel, g, 670, 230, 10, 0, "chooseQueue", null, 4096);
		if (!isPreview) drawParameter(panel, g, 650, 340, 10, 0, "servePedsFrom", servePedsFrom, 0);
		if (!isPreview) drawParameter(panel, g, 670, 420, 10, 0, "ServicePollsMultipleQueues", ServicePollsMultipleQueues, 0);
		if (!isPreview) drawParameter(panel, g, 670, 380, 10, 0, "serveQueue", null, 4096);
		if (!isPreview) drawParameter(panel, g, 650, 150, 10, 0, "enableReverse", enableReverse, 0);
		if (!isPreview) drawParameter(panel, g, 660, 170, 10, 0, "reverseQueues", reverseQueues, 0);
		if (!isPreview) drawParameter(panel, g, 650, 520, 10, 0, "serviceReachTolerance", null, 4096);
		if (!isPreview) drawParameter(panel, g, 650, 600, 10, 0, "groupBehaviorDefinedBy", groupBehaviorDefinedBy, 0);
		if (!isPreview) drawParameter(panel, g, 660, 620, 10, 0, "groupBehaviorInServices", groupBehaviorInServices, 0);
		if (!isPreview) drawParameter(panel, g, 660, 640, 10, 0, "waitingArea", waitingArea, 0);
	}
	@MireMexInternalCodegenAPI
	private void drawQueueConstants(Panel panel, Graphics2D g, boolean isPreview)
	{
		if (!isPreview) drawPlainVariable(panel, g, 660, 250, 10, 0, "QSM_SHORTEST_QUEUE", QSM_SHORTEST_QUEUE, true);
		if (!isPreview) drawPlainVariable(panel, g, 660, 210, 10, 0, "QSM_MANUAL", QSM_MANUAL, true);
		if (!isPreview) drawPlainVariable(panel, g, 660, 290, 10, 0, "QSM_CLOSEST", QSM_CLOSEST, true);
		if (!isPreview) drawPlainVariable(panel, g, 660, 360, 10, 0, "QPM_MANUAL", QPM_MANUAL, true);
		if (!isPreview) drawPlainVariable(panel, g, 660, 400, 10, 0, "QPM_CLOSEST_QUEUE", QPM_CLOSEST_QUEUE, true);
		if (!isPreview) drawPlainVariable(panel, g, 660, 480, 10, 0, "QPM_LONGEST_QUEUE", QPM_LONGEST_QUEUE, true);
	}
	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean isPreview)
	{
		if (!isPreview) drawFunction(panel, g, 850, 210, 10, 0, "chooseQueueForService");
		if (!isPreview) drawFunction(panel, g, 50, 300, 10, 0, "size");
		if (!isPreview) drawFunction(panel, g, 670, 440, 10, 0, "getClosestQueueForService");
		if (!isPreview) drawFunction(panel, g, 670, 270, 10, 0, "getShortestQueueForPed");
		if (!isPreview) drawFunction(panel, g, 50, 420, 10, 0, "getNumberQueues");
		if (!isPreview) drawFunction(panel, g, 50, 400, 10, 0, "getNumberServices");
		if (!isPreview) drawFunction(panel, g, 50, 320, 10, 0, "sizeQueue");
		if (!isPreview) drawFunction(panel, g, 50, 340, 10, 0, "sizeQueueWaiting");
		if (!isPreview) drawFunction(panel, g, 50, 360, 10, 0, "sizeService");
		if (!isPreview) drawFunction(panel, g, 50, 380, 10, 0, "isServiceIdle");
		if (!isPreview) drawFunction(panel, g, 670, 310, 10, 0, "getClosestQueueForPed");
		if (!isPreview) drawFunction(panel, g, 850, 350, 10, 0, "readCustomData");
	}
	
	/**
	 * Passes true for isCubeMode to the superclass whatever it receives, then draws parameters,
	 * constants and functions on top.
	 */
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g,  boolean isPreview, boolean isCubeMode)
	{
		super.drawModelElements(panel, g, isPreview, true);
		drawServiceParameters(panel, g, isPreview);
		drawQueueConstants(panel, g, isPreview);
		drawFunctions(panel, g, isPreview);
	}
	
	/**
	 * Tests spots in a fixed order and opens an inspect for the first one that contains the click,
	 * so overlapping spots resolve to the earlier entry.
	 */
	@MireMexInternalCodegenAPI
	private boolean inspectServiceParameters(Panel panel, double x, double y, boolean isPreview)
	{
		if (!isPreview && modelElementContains(x, y, 650, 50))
		{
			panel.addInspect(650, 50, this, "services");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 660, 70))
		{
			panel.addInspect(660, 70, this, "serviceType");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 650, 500))
		{
			panel.addInspect(650, 500, this, "waitForPedToExit");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 650, 130))
		{
			panel.addInspect(650, 130, this, "queues");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 650, 190))
		{
			panel.addInspect(650, 190, this, "queueChoicePolicy");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 650, 340))
		{
			panel.addInspect(650, 340, this, "servePedsFrom");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 670, 420))
		{
			panel.addInspect(670, 420, this, "ServicePollsMultipleQueues");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 650, 150))
		{
			panel.addInspect(650, 150, this, "enableReverse");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 660, 170))
		{
			panel.addInspect(660, 170, this, "reverseQueues");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 650, 600))
		{
			panel.addInspect(650, 600, this, "groupBehaviorDefinedBy");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 660, 620))
		{
			panel.addInspect(660, 620, this, "groupBehaviorInServices");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 660, 640))
		{
			panel.addInspect(660, 640, this, "waitingArea");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean inspectQueueConstants(Panel panel, double x, double y, boolean isPreview)
	{
		if (!isPreview && modelElementContains(x, y, 660, 250))
		{
			panel.addInspect(660, 250, this, "QSM_SHORTEST_QUEUE");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 660, 210))
		{
			panel.addInspect(660, 210, this, "QSM_MANUAL");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 660, 290))
		{
			panel.addInspect(660, 290, this, "QSM_CLOSEST");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 660, 360))
		{
			panel.addInspect(660, 360, this, "QPM_MANUAL");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 660, 400))
		{
			panel.addInspect(660, 400, this, "QPM_CLOSEST_QUEUE");
			return true;
		}
		if (!isPreview && modelElementContains(x, y, 660, 480))
		{
			panel.addInspect(660, 480, this, "QPM_LONGEST_QUEUE");
			return true;
		}
		return false;
	}
	/**
	 * Parameter spots are checked before constant spots; if neither matches, the superclass
	 * handles the click with isCubeMode set to true.
	 */
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double xOnScreen, double yOnScreen, int modifiers, boolean isPreview, boolean isCubeMode)
	{
		if (inspectServiceParameters(panel, xOnScreen, yOnScreen, isPreview))
		{
			return true;
		}
		if (inspectQueueConstants(panel, xOnScreen, yOnScreen, isPreview))
		{
			return true;
		}
		return super.onClickModelAt(panel, xOnScreen, yOnScreen, modifiers, isPreview, true);
	}

	
	/**
	 * Population holding the queue agents: new instances come from createQueueAgent, and setup and
	 * create use the index-based defaults and wiring while ignoring the table argument.
	 */
	public class _pedQueue_Population extends AgentArrayList<PedCmdQueue<T>>
	{
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = 2308098367459886921L;
		
		_pedQueue_Population(Agent owner)
		{
			super(owner);
		}
		
		@MireMexInternalCodegenAPI @Override
		public PedCmdQueue<T> instantiateAgent(int index)
		{
			return createQueueAgent(index);
		}
		
		@MireMexInternalCodegenAPI @Override
		public void callSetupParameters(PedCmdQueue<T> agent, int index, TableInput table)
		{
			setQueueDefaults(agent, index);
		}
		
		@MireMexInternalCodegenAPI @Override
		public void callCreate(PedCmdQueue<T> agent, int index, TableInput table)
		{
			createAndConnectQueue(agent);
		}
		
		@MireMexInternalCodegenAPI @Override
		public boolean isPresentationEnabled()
		{
			return false;
		}
	}
	
	/**
	 * Service population built the same way as the queue population, using the service
	 * counterparts.
	 */
	public class _pedService_Population extends AgentArrayList<PedCmdService<T>>
	{
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = 2308098367459886925L;
		
		_pedService_Population(Agent owner)
		{
			super(owner);
		}
		
		@MireMexInternalCodegenAPI @Override
		public PedCmdService<T> instantiateAgent(int index)
		{
			return createServiceAgent(index);
		}
		
		@MireMexInternalCodegenAPI @Override
		public void callSetupParameters(PedCmdService<T> agent, int index, TableInput table)
		{
			setServiceDefaults(agent, index);
		}
		
		@MireMexInternalCodegenAPI @Override
		public void callCreate(PedCmdService<T> agent, int index, TableInput table)
		{
			createAndConnectService(agent);
		}
		
		@MireMexInternalCodegenAPI @Override
		public boolean isPresentationEnabled()
		{
			return false;
		}
	}
	
	public PedServices()
	{
	}
	
	/**
	 * Builds the fixed embedded blocks at once; queue and service agents are added later in
	 * doCreate.
	 */
	public PedServices(Engine engine, Agent owner, AgentList<? extends PedServices> population)
	{
		super(engine, owner, population);
		createEmbeddedAgents();
	}
	
	@MireMexInternalCodegenAPI @Override
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
	}
	
	@MireMexInternalCodegenAPI @Override
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		createEmbeddedAgents();
	}
	
	/**
	 * Stores the parameters directly after markParametersAreSet, so no setter hooks run and the
	 * defaults do not overwrite them; this constructor builds no embedded blocks, which
	 * instantiateBaseStructure_xjal creates.
	 */
	public PedServices(ShapeGroup services, int serviceType, boolean waitForPedToExit, ShapeGroup queues, int queueChoicePolicy, int servePedsFrom, boolean ServicePollsMultipleQueues, boolean enableReverse, ShapeGroup reverseQueues, GroupBehaviorIsGivenBy groupBehaviorDefinedBy, GroupBehaviorType groupBehaviorInServices, PedArea waitingArea)
	{
		super();
		markParametersAreSet();
		this.services = services;
		this.serviceType = serviceType;
		this.waitForPedToExit = waitForPedToExit;
		this.queues = queues;
		this.queueChoicePolicy = queueChoicePolicy;
		this.servePedsFrom = servePedsFrom;
		this.ServicePollsMultipleQueues = ServicePollsMultipleQueues;
		this.enableReverse = enableReverse;
		this.reverseQueues = reverseQueues;
		this.groupBehaviorDefinedBy = groupBehaviorDefinedBy;
		this.groupBehaviorInServices = groupBehaviorInServices;
		this.waitingArea = waitingArea;
	}
	
	@MireMexInternalCodegenAPI
	private void createEmbeddedAgents()
	{
		exit = newExit();
		hold = newHold();
		exitCCL = newCclExit();
		pedWait = newPedWait();
		enter = newEnter();
		selectQueue = newSelectQueueExit();
		controller1 = newController1();
		controller2 = newController2();
		controller3 = newController3();
		pedGoTo = newPedGoTo();
	}
	
	@MireMexInternalCodegenAPI
	private static void initEmbeddedAgentStatics()
	{
	}
	
	/**
	 * Agent counts come from the shape groups, and only indices from the current population size
	 * upward are created, so a second call with unchanged groups adds nothing. With 5 queue shapes
	 * and no agents, indices 0 to 4 are created.
	 */
	@MireMexInternalCodegenAPI
	private void createMissingAgents()
	{
		int numQueues = getNumberQueues();
		for (int i = pedQueue.size(); i < numQueues; i++)
		{
			createQueueAgent(i);
		}
		int numServices = getNumberServices();
		for (int i = pedService.size(); i < numServices; i++)
		{
			createServiceAgent(i);
		}
	}
	
	/**
	 * Agents must exist before the flowchart is wired, and queues and services are connected only
	 * after hold, exitCCL and controller2 have been created, since their ports join those blocks.
	 * initPlainVariables runs between the two createMissingAgents calls, which resets the tracking
	 * maps before any ped arrives.
	 */
	@MireMexInternalCodegenAPI @Override
	public void doCreate()
	{
		super.doCreate();
		createMissingAgents();
		initPlainVariables();
		createMissingAgents();
		createExitAt(exit);
		applyHoldParameters(hold);
		createHoldAt(hold);
		createCclExitAt(exitCCL);
		applyPedWaitParameters(pedWait);
		createPedWaitAt(pedWait);
		createEnterAt(enter);
		createSelectQueueAt(selectQueue);
		applyController1Parameters(controller1);
		createController1At(controller1);
		applyController2Parameters(controller2);
		createController2At(controller2);
		applyController3Parameters(controller3);
		createController3At(controller3);
		applyPedGoToParameters(pedGoTo);
		createPedGoToAt(pedGoTo);
		// controller1 outputs: out0 and outD go to selectQueue, out1 to pedWait, out2 to
		// controller3 and out3 to exit.
		pedWait.out.connect((Port)exit.in);
		pedWait.ccl.connect((Port)exitCCL.in);
		controller1.out1.connect(pedWait.in);
		enter.out.connect((Port)controller1.in);
		controller1.out0.connect((Port)selectQueue.in);
		controller1.out3.connect((Port)exit.in);
		controller2.outF.connect((Port)exit.in);
		controller2.outT.connect(pedWait.in);
		controller1.out2.connect((Port)controller3.in);
		controller1.outD.connect((Port)selectQueue.in);
		// Both outputs of pedGoTo lead back into controller3, so a ped keeps passing through
		// pedGoTo until controller3 sends it out of its false port to exit.
		pedGoTo.ccl.connect((Port)controller3.in);
		pedGoTo.out.connect((Port)controller3.in);
		controller3.outT.connect(pedGoTo.in);
		controller3.outF.connect((Port)exit.in);
		for (int i = 0; i < pedQueue.size(); i++)
		{
			applyQueueDefaults(pedQueue.get(i), i);
			createQueueAt(pedQueue.get(i), i);
		}
		for (int i = 0; i < pedService.size(); i++)
		{
			applyServiceDefaults(pedService.get(i), i);
			createServiceAt(pedService.get(i), i);
		}
		
		setupInitialConditions_xjal(PedServices.class);
	}
	/**
	 * Applies only to an extension that has both spatial metrics and a space type. The speed is 10
	 * divided by pixels per meter and then by 60: at 10 pixels per meter that gives 10 / 10 / 60 ≈
	 * 0.0167 meters per second.
	 */
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension agentext)
	{
	if(agentext instanceof ExtAgentWithSpatialMetrics<?>    && agentext instanceof ExtWithSpaceType<?, ?>)
	{
		double PIXELS_PER_3DWorldUnit = getScale().pixelsPerUnit(METER); 
		double walkingSpeed = 10 / PIXELS_PER_3DWorldUnit / 60;
		((ExtAgentWithSpatialMetrics<?>)agentext).setSpeed(walkingSpeed, MPS); 
	}
	}
	/**
	 * Child agents start after the superclass: queues first, then services, then the fixed blocks.
	 */
	@MireMexInternalCodegenAPI @Override
	public void doStart()
	{
		super.doStart();
		for (Agent curAgent: pedQueue)
		{
			curAgent.start();
		}
		for (Agent curAgent: pedService)
		{
			curAgent.start();
		}
		exit.start();
		hold.start();
		exitCCL.start();
		pedWait.start();
		enter.start();
		selectQueue.start();
		controller1.start();
		controller2.start();
		controller3.start();
		pedGoTo.start();
	}
	
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		initPlainVariables();
	}
	
	/**
	 * Replaces every tracking map and the group manager with empty ones, so calling it again
	 * discards all per-ped and per-group state.
	 */
	@MireMexInternalCodegenAPI
	private void initPlainVariables()
	{
		pedServiceMap = new HashMap<>();
		queuesByServiceShape = new HashMap<>();
		groupServiceManager = new GroupServiceManager<T>(this);
		pedPropertiesMap = new HashMap<T, PedProperties>();
		pedPixels = new HashMap<Ped, Shape>();
	}
	
	/**
	 * Adds both populations and every fixed block to the superclass list, creating a new list when
	 * the superclass gives none.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public List<Object> getEmbeddedObjects()
	{
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		if (embeddedObjects == null)
		{
			embeddedObjects = new LinkedList<Object>();
		}
		embeddedObjects.add(pedQueue);
		embeddedObjects.add(pedService);
		embeddedObjects.add(exit);
		embeddedObjects.add(hold);
		embeddedObjects.add(exitCCL);
		embeddedObjects.add(pedWait);
		embeddedObjects.add(enter);
		embeddedObjects.add(selectQueue);
		embeddedObjects.add(controller1);
		embeddedObjects.add(controller2);
		embeddedObjects.add(controller3);
		embeddedObjects.add(pedGoTo);
		return embeddedObjects;
	}
	
	@Override
	public AgentList<? extends PedServices> getPopulation()
	{
		return super.getPopulation();
	}
	@Override
	public List<? extends PedServices> agentsInRange(double range)
	{
		return super.agentsInRange(range);
	}

	/**
	 * Destroys child agents before clearing pedServiceMap and handing over to the superclass; the
	 * other maps are left as they are.
	 */
	@MireMexInternalCodegenAPI @Override
	public void onDestroy()
	{
		for (Agent curAgent: pedQueue)
		{
			curAgent.onDestroy();
		}
		for (Agent curAgent: pedService)
		{
			curAgent.onDestroy();
		}
		exit.onDestroy();
		hold.onDestroy();
		exitCCL.onDestroy();
		pedWait.onDestroy();
		enter.onDestroy();
		selectQueue.onDestroy();
		controller1.onDestroy();
		controller2.onDestroy();
		controller3.onDestroy();
		pedGoTo.onDestroy();
		pedServiceMap.clear();
		super.onDestroy();
	}
	
	/**
	 * Limits nesting depth to 60 and the number of PedServices instances per creation context to
	 * 2. A third instance computes a count of 3, sets creationFailed and throws, and the new count
	 * is stored only after the check passes.
	 */
	@Override
	final void checkCreationDepth(CreationContext context) {
		context.depth++;
		if (context.depth > 60) {
			throw reportCreationError(new RuntimeException(Messages.lookupMessage(Messages.quaternaryMessage)));
		}
		Integer count = context.instanceCounts.get(PedServices.class);
		if (count == null) {
			count = 0;
		}
		Integer newCount;
		if ((newCount = Integer.valueOf(count.intValue() + 1)).intValue() > 2) {
			creationFailed = true;
			throw reportCreationError(new RuntimeException(Messages.formatMessage(Messages.primaryMessage, new Object[] { Integer.valueOf(2), PedServices.class.getSimpleName() })));
		}
		context.instanceCounts.put(PedServices.class, newCount);
	}
}
