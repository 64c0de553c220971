/*
 * Routes pedestrians through the queues and service points of a service markup, as an embedded
 * flowchart. Agents come in at the in port after a PedService has recorded them through
 * registerPendingAgent. At selectGBBlock1 that pending record becomes a served record, which then
 * picks a queue, a service, and finally the exit or cancel output of that same PedService.
 * initLabels must run once the markup is set: it builds one queue agent per queue unit and one
 * service agent per service unit, indexing them in queueByUnit and serviceByUnit. Group members
 * share a GroupEntry keyed by their PedGroup, which decides whether each member queues itself,
 * follows the leader into the queue or waits in the group area, and which the leader's departure
 * switches to EXIT so the others are released.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.QueueSerpentine;
import com.miremex.engine.markup.QueueUnit;
import com.miremex.engine.markup.ServiceBase;
import com.miremex.engine.markup.ServiceDataSource;
import com.miremex.engine.markup.ServiceGroupBehavior;
import com.miremex.engine.markup.ServiceGroupBehaviorMode;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.markup.ServiceUnit;
import com.miremex.engine.markup.ServiceWArea;
import com.miremex.engine.markup.ServiceWLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.pedestrian.Messages.ValidationMessage;
import com.miremex.libraries.pedestrian.PedConstants.ServiceGroupBehaviorType;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Embedded flowchart that leads pedestrians through the queues and services of a service markup
 * (<code>ServiceWArea</code> or <code>ServiceWLine</code>).
 *
 * @see PedService_queue_xjal
 * @see PedService_service_xjal
 */
public class PedServices_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater {

	/**
	 * Service markup this flowchart serves; initLabels branches on whether it is a ServiceWArea or
	 * a ServiceWLine and creates no queues or services for any other type.
	 */
	public ServiceBase markup;
    /**
     * Parameter names shared by every instance of this class, built on the first getParameterNames
     * call and returned unchanged afterwards.
     */
    @MireMexInternalCodegenAPI
    static private String[] parameterNamesCache;
	
    /**
     * Created by initLabels and handed to the markup, so markup calls about its queues and
     * services resolve to the agents of this block.
     */
    private ServiceQueueLookup<?> dataSource;
	/**
	 * Area returned as the location of waitInArea; set only for a ServiceWLine markup, so it stays
	 * null for a ServiceWArea.
	 */
	private AreaNode<?> groupWaitingArea;
	/**
	 * Together with groupBehavior, read by resolveGroupBehaviorType; a ServiceWArea sets the
	 * same-for-all mode with individual serving, while a ServiceWLine supplies both values itself.
	 */
	private ServiceGroupBehaviorMode groupBehaviorMode;
	private ServiceGroupBehavior groupBehavior;
	/**
	 * Set by initLabels when the first queue of a ServiceWLine is a QueueSerpentine, which makes
	 * resolveGroupBehaviorType choose individual serving for every new group; resetPlainVariables2
	 * puts it back to false.
	 */
	private boolean serpentineQueues;
	/**
	 * One listener per block, registered with the group manager by initLabels; it keeps the member
	 * lists of GroupEntry objects in step with group changes.
	 */
	private final GroupMembershipListener groupListener = new GroupMembershipListener();

	/**
	 * Agents between selectGBBlock1 and the exit or cancel block, each with its PedService, its
	 * reverse flag and the service chosen for it. Queue and service callbacks look the agent up
	 * here, so an agent must have a served record before it reaches them.
	 */
	private LinkedHashMap<T, ServedAgent> servedAgents = new LinkedHashMap<T, ServedAgent>();
	/**
	 * Maps each markup queue unit to the queue agent built for it; filled by the create methods
	 * initLabels calls and read by every queue lookup in this block.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<QueueUnit, PedService_queue_xjal> queueByUnit = new LinkedHashMap<QueueUnit, PedService_queue_xjal>();
	/**
	 * Maps each markup service unit to its service agent; read by getServiceFor and by every
	 * ServiceQueueLookup method that takes a service unit.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<ServiceUnit, PedService_service_xjal> serviceByUnit = new LinkedHashMap<ServiceUnit, PedService_service_xjal>();
	/**
	 * One entry per group that has at least one member inside this block; the first member
	 * reaching moveToServed creates it, and it is removed when its member list runs empty.
	 */
	private LinkedHashMap<PedGroup, GroupEntry> groupStates = new LinkedHashMap<>();

	/**
	 * Agents a PedService has registered but that have not yet reached selectGBBlock1;
	 * moveToServed removes each entry as it creates the served record.
	 */
	private LinkedHashMap<T, PendingAgent> pendingAgents = new LinkedHashMap<>();
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedServices_xjal.class);
	@MireMexInternalCodegenAPI
	protected final static int _STATECHART_COUNT_xjal = 0;

	/**
	 * Blocks wired together in doCreate. Each SelectOutputIn picks one of its SelectOutputOut
	 * outputs through a method of this class, and each SelectOutput routes on a boolean condition
	 * also defined here.
	 */
	public SelectOutputIn<T> selectQueueBlock;
	public SelectOutputIn<T> selectServiceBlock;
	public Hold<T> queueHold;
	public SelectOutputIn<T> exitBlock;
	public SelectOutputIn<T> cancelBlock;
	public SelectOutputIn<T> selectGBBlock1;
	/**
	 * queueGB, waitInAreaGB1, waitInQueueGB and exitGB1 are outputs of selectGBBlock1, while
	 * exitGB2 and waitInAreaGB2 are outputs of selectGBBlock2, as linked in their configure
	 * methods.
	 */
	public SelectOutputOut<Agent> queueGB;
	public SelectOutputIn<T> selectGBBlock2;
	public SelectOutputOut<Agent> exitGB2;
	public SelectOutputOut<Agent> waitInAreaGB1;
	public SelectOutputOut<Agent> waitInQueueGB;
	public SelectOutputOut<Agent> exitGB1;
	public PedWait<T> waitInArea;
	public PedGoTo_xjal<T> goToQueue;
	public PedWait_xjal<T> waitInQueue;
	public SelectOutput<T> selectOutput;
	public SelectOutputOut<Agent> waitInAreaGB2;
	public Hold<T> goToQueueHold;
	public SelectOutput<T> selectOutput1;
	public PedWait<T> waitInService;
	public SelectOutput<T> selectOutput2;
	public SelectOutput<T> selectOutput3;
	/**
	 * Queue agents, one per queue unit, appended in the order initLabels creates them, so forward
	 * queues of a line come before its reverse queues.
	 */
	@MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "PedService_queue_xjal<T>")
	public _queues_Population queues = new _queues_Population(this);

	/**
	 * Service agents, one per service unit of the markup, appended in the markup's own order by
	 * the create methods.
	 */
	@MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "PedService_service_xjal<T>")
	public _services_Population services = new _services_Population(this);
	@MireMexInternalCodegenAPI
	final protected static Font _ParametersLabel_Font = new Font("SansSerif", 1, 16);
	@MireMexInternalCodegenAPI
	final protected static Font _FunctionsLabel_Font = PedServices_xjal._ParametersLabel_Font;
	/**
	 * Shape ids: ParametersLabel is 2 and FunctionsLabel 3, so the next free id works out to 4.
	 */
	@MireMexInternalCodegenAPI
	protected final static int _ParametersLabel = 2;
	@MireMexInternalCodegenAPI
	protected final static int _FunctionsLabel = _ParametersLabel + 1;
	@MireMexInternalCodegenAPI
	protected final static int _SHAPE_NEXT_ID_xjal = _FunctionsLabel + 1; // next index
	protected ShapeText ParametersLabel;
	protected ShapeText FunctionsLabel;
	protected Level level1;
	private Level levels[];
	/**
	 * Entry port; doCreate maps it onto selectGBBlock1.in, so every arriving agent passes through
	 * moveToServed before anything else.
	 */
	public Port<Object, Object> in = new Port(this);
	/**
	 * Resolved from the owner by resolveParentReferences; stays null unless the owner is a
	 * PedLevel_xjal.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient PedLevel_xjal pedLevel_xjal;
	/**
	 * Settings of the owning PedLevel_xjal, read by queueDistanceOffset for the default pedestrian
	 * radius; null when there is no such owner.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient PedSettings pedSettings;

	/**
	 * Returns default value for {@link #markup markup} parameter.
	 */
	@MireMexInternalCodegenAPI
	public ServiceBase _markup_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Sets new value for {@link #markup markup} parameter.
	 * <p/>
	 * See {@link ServiceBase} for complete API reference.
	 */
	public void set_markup(ServiceBase markup) {
		// Identity test: setting the same reference again fires neither onChange_markup_xjal nor
		// onChange.
		if (markup == this.markup)
			return;
		ServiceBase markup_old = this.markup;
		this.markup = markup;
		onChange_markup_xjal(markup_old);
		onChange();
	}

	/**
	 * Passes the current markup as the old value, since nothing has been replaced when this is
	 * called directly.
	 */
	protected void onChange_markup() {
		onChange_markup_xjal(markup);
	}

	/**
	 * Called after set() operation of {@link #markup markup} with the old value as parameter.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_markup_xjal(ServiceBase markup_old) {

	}

	/**
	 * Restores markup to its default, null, after the inherited parameters are reset.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		this.markup = _markup_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(final String parameterName, final Object value, final boolean notifyChanged) {
		// With notifyChanged the value goes through set_markup so the change handlers run; without
		// it the field is written directly. Any other name falls through to the parent.
		switch (parameterName) {
		case "markup":
			if (notifyChanged) {
				this.set_markup((ServiceBase) value);
			} else {
				this.markup = (ServiceBase) value;
			}
			return true;
		}
		return super.setParameter(parameterName, value, notifyChanged);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(final String parameterName) {
		// Unknown names go to the parent; the unchecked cast means the caller's type argument is
		// not checked here.
		switch (parameterName) {
		case "markup":
			return (T) this.markup;
		}
		return super.getParameter(parameterName);
	}

	@Override
	public String[] getParameterNames() {
		// Example: if the parent reports a and b, the first call caches a, b, markup, and every
		// later call on any instance returns that same array.
		String[] preferredValue = PedServices_xjal.parameterNamesCache;
		if (preferredValue != null) {
			return preferredValue;
		} else {
			List<String> coll = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			coll.add("markup");
			PedServices_xjal.parameterNamesCache = coll.toArray(new String[coll.size()]);
			return PedServices_xjal.parameterNamesCache;
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	@Override
	public String getNameOf(Agent agentInstance) {
		// Matches by identity against each embedded block field and falls back to the parent for
		// any other agent.
		if (agentInstance == this.selectQueueBlock) {
			return "selectQueueBlock";
		} else if (agentInstance == this.selectServiceBlock) {
			return "selectServiceBlock";
		} else if (agentInstance == this.queueHold) {
			return "queueHold";
		} else if (agentInstance == this.exitBlock) {
			return "exitBlock";
		} else if (agentInstance == this.cancelBlock) {
			return "cancelBlock";
		} else if (agentInstance == this.selectGBBlock1) {
			return "selectGBBlock1";
		} else if (agentInstance == this.queueGB) {
			return "queueGB";
		} else if (agentInstance == this.selectGBBlock2) {
			return "selectGBBlock2";
		} else if (agentInstance == this.exitGB2) {
			return "exitGB2";
		} else if (agentInstance == this.waitInAreaGB1) {
			return "waitInAreaGB1";
		} else if (agentInstance == this.waitInQueueGB) {
			return "waitInQueueGB";
		} else if (agentInstance == this.exitGB1) {
			return "exitGB1";
		} else if (agentInstance == this.waitInArea) {
			return "waitInArea";
		} else if (agentInstance == this.goToQueue) {
			return "goToQueue";
		} else if (agentInstance == this.waitInQueue) {
			return "waitInQueue";
		} else if (agentInstance == this.selectOutput) {
			return "selectOutput";
		} else if (agentInstance == this.waitInAreaGB2) {
			return "waitInAreaGB2";
		} else if (agentInstance == this.goToQueueHold) {
			return "goToQueueHold";
		} else if (agentInstance == this.selectOutput1) {
			return "selectOutput1";
		} else if (agentInstance == this.waitInService) {
			return "waitInService";
		} else if (agentInstance == this.selectOutput2) {
			return "selectOutput2";
		} else if (agentInstance == this.selectOutput3) {
			return "selectOutput3";
		}
		return super.getNameOf(agentInstance);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agentInstance) {
		return super.getAnimationSettingsOf(agentInstance);
	}

	@Override
	public String getNameOf(AgentList<?> agentArray) {
		// Names the two embedded populations by identity; any other list goes to the parent.
		if (agentArray == this.queues) {
			return "queues";
		} else if (agentArray == this.services) {
			return "services";
		}
		return super.getNameOf(agentArray);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentArray) {
		return super.getAnimationSettingsOf(agentArray);
	}

/******************************************************************************************************
 *
 *    queues collection implementation
 *
 ******************************************************************************************************
 *
 */
	/**
	 * Returns <code>index</code>-th element of collection &quot;queues&quot;.
	 *
	 * @param index index of element to get from &quot;queues&quot; collection.
	 * @return element at <code>index</code>-th position in &quot;queues&quot; collection
	 */
	public PedService_queue_xjal<T> queues(int index) {
		return queues.get(index);
	}

	/**
	 * Creates an instance of PedService_queue_xjal&lt;T&gt; agent, sets up its parameters according to default values,
	 * creates and starts it. The agent's index is the size of the &quot;queues&quot; collection.
	 *
	 * @return the created agent
	 */
	public PedService_queue_xjal<T> add_queues() {
		// The index is the size before instantiation, because instantiate_queues_xjal appends the
		// agent itself; with two queues present the new one gets index 2. Defaults are then
		// applied, callCreate connects and creates the agent, and start runs last.
		final int $newAgentIndex = queues.size();
		PedService_queue_xjal<T> $newAgent = instantiate_queues_xjal($newAgentIndex);
		queues.callSetupParameters($newAgent, $newAgentIndex);

		queues.callCreate($newAgent, $newAgentIndex);
		$newAgent.start();
		return $newAgent;
	}

	/**
	 * Creates an instance of PedService_queue_xjal&lt;T&gt; agent with the specified parameters, creates and starts it.
	 * The agent's index is the size of the &quot;queues&quot; collection.
	 *
	 * @return the created agent
	 */
	public PedService_queue_xjal<T> add_queues(PedServices_xjal<T> container, QueueUnit queueUnit, boolean reverse) {
		// markParametersAreSet comes first so the given container, unit and direction are the
		// values the agent keeps; they are set before callCreate so connection and creation see
		// them.
		final int $newAgentIndex = queues.size();
		PedService_queue_xjal<T> $newAgent = instantiate_queues_xjal($newAgentIndex);
		$newAgent.markParametersAreSet();
		$newAgent.container = container;
		$newAgent.queueUnit = queueUnit;
		$newAgent.reverse = reverse;
		queues.callCreate($newAgent, $newAgentIndex);
		$newAgent.start();
		return $newAgent;
	}

	/**
	 * Removes <code>agent</code> from &quot;queues&quot; collection, destroys it and removes from graphical hierarchy.
	 *
	 * @param agent to be removed
	 * @return <code>false</code> if specified agent does not reside in &quot;queues&quot; collection; <code>true</code> otherwise
	 */
	public boolean remove_queues(PedService_queue_xjal<T> agent) {
		// An agent not in the collection is left untouched; otherwise it is taken off the
		// flowchart, marked destroyed and then has removeUsdObjects called, in that order.
		if (!queues._remove(agent))
			return false;
		agent.removeFromFlowchart();
		agent.setDestroyed();
		agent.removeUsdObjects();
		return true;
	}

/******************************************************************************************************
 *
 *    services collection implementation
 *
 ******************************************************************************************************
 *
 */
	/**
	 * Returns <code>index</code>-th element of collection &quot;services&quot;.
	 *
	 * @param index index of element to get from &quot;services&quot; collection.
	 * @return element at <code>index</code>-th position in &quot;services&quot; collection
	 */
	public PedService_service_xjal<T> services(int index) {
		return services.get(index);
	}

	/**
	 * Creates an instance of PedService_service_xjal&lt;T&gt; agent, sets up its parameters according to default values,
	 * creates and starts it. The agent's index is the size of the &quot;services&quot; collection.
	 *
	 * @return the created agent
	 */
	public PedService_service_xjal<T> add_services() {
		final int $newAgentIndex = services.size();
		PedService_service_xjal<T> $newAgent = instantiate_services_xjal($newAgentIndex);
		services.callSetupParameters($newAgent, $newAgentIndex);

		services.callCreate($newAgent, $newAgentIndex);
		$newAgent.start();
		return $newAgent;
	}

	/**
	 * Creates an instance of PedService_service_xjal&lt;T&gt; agent with the specified parameters, creates and starts it.
	 * The agent's index is the size of the &quot;services&quot; collection.
	 *
	 * @return the created agent
	 */
	public PedService_service_xjal<T> add_services(PedServices_xjal<T> container, ServiceUnit serviceUnit, double targetReachTolerance, boolean waitForPedToExit) {
		final int $newAgentIndex = services.size();
		PedService_service_xjal<T> $newAgent = instantiate_services_xjal($newAgentIndex);
		$newAgent.markParametersAreSet();
		$newAgent.container = container;
		$newAgent.serviceUnit = serviceUnit;
		$newAgent.targetReachTolerance = targetReachTolerance;
		$newAgent.waitForPedToExit = waitForPedToExit;
		services.callCreate($newAgent, $newAgentIndex);
		$newAgent.start();
		return $newAgent;
	}

	/**
	 * Removes <code>agent</code> from &quot;services&quot; collection, destroys it and removes from graphical hierarchy.
	 *
	 * @param agent to be removed
	 * @return <code>false</code> if specified agent does not reside in &quot;services&quot; collection; <code>true</code> otherwise
	 */
	public boolean remove_services(PedService_service_xjal<T> agent) {
		// Same steps as remove_queues, applied to the services collection.
		if (!services._remove(agent))
			return false;
		agent.removeFromFlowchart();
		agent.setDestroyed();
		agent.removeUsdObjects();
		return true;
	}

	/**
	 * Instantiates SelectOutputIn&lt;T&gt; selectQueueBlock
	**/
	protected SelectOutputIn<T> instantiate_selectQueueBlock_xjal() {
		// Anonymous subclass that turns off database logging and delegates the choice to
		// chooseQueueBlockOutput, which sends the agent into the queue findQueue picks.
		return new SelectOutputIn<T>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			public SelectOutputOut choice(T p) {
				return PedServices_xjal.this.chooseQueueBlockOutput(this, p);
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutputIn<T> selectQueueBlock
	 **/
	private void configureSelectQueueBlock(final SelectOutputIn<T> selectQueueBlock,final TableInput table) {
		// The choice comes from choice(), not from probabilities; choiceIsVolatile is set true on
		// each SelectOutputIn and SelectOutput configured in this class.
		selectQueueBlock.conditionIsProbabilistic = false;
		selectQueueBlock.choiceIsVolatile = true;
	}

	/**
	 * Sets up speed property of SelectOutputIn<T> selectQueueBlock.
	 **/
	@MireMexInternalCodegenAPI
	private void setSelectQueueBlockSpeed(final SelectOutputIn<T> selectQueueBlock,final TableInput table) {
		// Each speed setter in this class gives its block the same 10 m/s.
		selectQueueBlock.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutputIn&lt;T&gt; selectServiceBlock
	**/
	protected SelectOutputIn<T> instantiate_selectServiceBlock_xjal() {
		// Sends an agent leaving a queue into the enterBlock of the service that
		// selectServiceQueue assigned to it.
		return new SelectOutputIn<T>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			public SelectOutputOut choice(T p) {
				return PedServices_xjal.this.chooseServiceBlockOutput(this, p);
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutputIn<T> selectServiceBlock
	 **/
	private void configureSelectServiceBlock(final SelectOutputIn<T> selectServiceBlock,final TableInput table) {
		selectServiceBlock.conditionIsProbabilistic = false;
		selectServiceBlock.choiceIsVolatile = true;
	}

	/**
	 * Sets up speed property of SelectOutputIn<T> selectServiceBlock.
	 **/
	@MireMexInternalCodegenAPI
	private void setSelectServiceBlockSpeed(final SelectOutputIn<T> selectServiceBlock,final TableInput table) {
		selectServiceBlock.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates PedService_queue_xjal<T> instance, puts it into embedded collection and sets up according to index
	**/
	protected PedService_queue_xjal<T> instantiate_queues_xjal(final int index) {
		// Each callback forwards to a method of this class with the index captured at creation;
		// the captured value stays fixed even if the collection later changes.
		PedService_queue_xjal<T> queue = new PedService_queue_xjal<T>(getEngine(), this, queues) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			@Override
			public double spaceForOnePed(T agent) {
				return PedServices_xjal.this.queueSpaceForOnePed(this, agent, index);
			}
			@Override
			public void onEnter(T agent) {
				PedServices_xjal.this.onQueueEnter(this, agent, index);
			}
			@Override
			public void onQueueUp(T agent) {
				PedServices_xjal.this.onQueueUpAgent(this, agent, index);
			}
			@Override
			public void onAtExit(T agent) {
				PedServices_xjal.this.onQueueAtExit(this, agent, index);
			}
			@Override
			public void onExit(T agent) {
				PedServices_xjal.this.onQueueExit(this, agent, index);
			}
			@Override
			public void onCancel(T agent) {
				PedServices_xjal.this.onQueueCancel(this, agent, index);
			}
		};
		// Appended here, which is why add_queues computes the index before calling this method.
		queues._add(queue);
		return queue;
	}
	/**
	 * Sets up default property values of PedService_queue_xjal<T> instance
	 **/
	private void configureQueue(final PedService_queue_xjal<T> queue,final int index,final TableInput table) {
		// Resets queueUnit and reverse to their defaults; used by add_queues() and by doCreate for
		// queues already present at that point.
		queue.container = this;
		queue.queueUnit = queue._queueUnit_DefaultValue_xjal();
		queue.reverse = queue._reverse_DefaultValue_xjal();
	}

	/**
	 * Connects the queue's ports to the blocks of this flowchart
	 **/
	@MireMexInternalCodegenAPI
	private void connectQueue(final PedService_queue_xjal<T> queue,final int index,final TableInput table) {
		// Every queue shares the same downstream: finished agents go to selectServiceBlock and
		// cancelled ones to cancelBlock.
		selectServiceBlock.in.connect(queue.out);
		cancelBlock.in.connect(queue.ccl);
	}
	/**
	 * Instantiates PedService_service_xjal<T> instance, puts it into embedded collection and sets up according to index
	**/
	protected PedService_service_xjal<T> instantiate_services_xjal(final int index) {
		// Delay, recovery delay and direction come from the agent's ServedAgent record, so a
		// service agent depends on servedAgents holding each agent it serves.
		PedService_service_xjal<T> service = new PedService_service_xjal<T>(getEngine(), this, services) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			@Override
			public double delay(T agent) {
				return PedServices_xjal.this.serviceDelay(this, agent, index);
			}
			@Override
			public double recoveryDelay(T agent) {
				return PedServices_xjal.this.serviceRecoveryDelay(this, agent, index);
			}
			@Override
			public boolean straightDirection(T agent) {
				return PedServices_xjal.this.serviceStraightDirection(this, agent, index);
			}
			@Override
			public void onEnter(T agent) {
				PedServices_xjal.this.onServiceEnter(this, agent, index);
			}
			@Override
			public void onCancel(T agent) {
				PedServices_xjal.this.onServiceCancel(this, agent, index);
			}
			@Override
			public void onBeginService(T agent) {
				PedServices_xjal.this.onServiceBeginService(this, agent, index);
			}
			@Override
			public void onEndService(T agent) {
				PedServices_xjal.this.onServiceEndService(this, agent, index);
			}
			@Override
			public void onBecomeIdle() {
				PedServices_xjal.this.onServiceBecomeIdle(this, index);
			}
		};
		services._add(service);
		return service;
	}
	/**
	 * Sets up default property values of PedService_service_xjal<T> instance
	 **/
	private void configureService(final PedService_service_xjal<T> service,final int index,final TableInput table) {
		service.container = this;
		service.serviceUnit = service._serviceUnit_DefaultValue_xjal();
		service.targetReachTolerance = service._targetReachTolerance_DefaultValue_xjal();
		service.waitForPedToExit = service._waitForPedToExit_DefaultValue_xjal();
	}

	/**
	 * Connects the service's ports to the blocks of this flowchart
	 **/
	@MireMexInternalCodegenAPI
	private void connectService(final PedService_service_xjal<T> service,final int index,final TableInput table) {
		// Agents leaving any service go to selectGBBlock2, which decides between exitBlock and the
		// group waiting area.
		selectGBBlock2.in.connect(service.out);
		cancelBlock.in.connect(service.ccl);
	}

	/**
	 * Instantiates Hold&lt;T&gt; queueHold
	**/
	protected Hold<T> instantiate_queueHold_xjal() {
		return new Hold<T>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
		};
	}

	/**
	 * Sets up default property values of Hold<T> queueHold
	 **/
	private void configureQueueHold(final Hold<T> queueHold,final TableInput table) {
		queueHold.mode = queueHold._mode_DefaultValue_xjal();
		queueHold.nEntitiesForSelfBlock = queueHold._nEntitiesForSelfBlock_DefaultValue_xjal();
		queueHold.initiallyBlocked = queueHold._initiallyBlocked_DefaultValue_xjal();
	}

	/**
	 * Sets up speed property of Hold<T> queueHold.
	 **/
	@MireMexInternalCodegenAPI
	private void setQueueHoldSpeed(final Hold<T> queueHold,final TableInput table) {
		queueHold.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutputIn&lt;T&gt; exitBlock
	**/
	protected SelectOutputIn<T> instantiate_exitBlock_xjal() {
		// Agents leaving normally arrive here; onEnter drops the served record through
		// releaseServedAgent and choice sends the agent to the exit output of its PedService.
		return new SelectOutputIn<T>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			public SelectOutputOut choice(T p) {
				return PedServices_xjal.this.exitChoiceOutput(this, p);
			}
			public void onEnter(T agent) {
				PedServices_xjal.this.onExitBlockEnter(this, agent);
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutputIn<T> exitBlock
	 **/
	private void configureExitBlock(final SelectOutputIn<T> exitBlock,final TableInput table) {
		exitBlock.conditionIsProbabilistic = false;
		exitBlock.choiceIsVolatile = true;
	}

	/**
	 * Sets up speed property of SelectOutputIn<T> exitBlock.
	 **/
	@MireMexInternalCodegenAPI
	private void setExitBlockSpeed(final SelectOutputIn<T> exitBlock,final TableInput table) {
		exitBlock.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutputIn&lt;T&gt; cancelBlock
	**/
	protected SelectOutputIn<T> instantiate_cancelBlock_xjal() {
		// Collects cancellations from every queue, every service and the waiting blocks, runs
		// releaseServedAgent and routes the agent to its PedService's cancel output.
		return new SelectOutputIn<T>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			public SelectOutputOut choice(T p) {
				return PedServices_xjal.this.cancelChoiceOutput(this, p);
			}
			public void onEnter(T agent) {
				PedServices_xjal.this.onCancelBlockEnter(this, agent);
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutputIn<T> cancelBlock
	 **/
	private void configureCancelBlock(final SelectOutputIn<T> cancelBlock,final TableInput table) {
		cancelBlock.conditionIsProbabilistic = false;
		cancelBlock.choiceIsVolatile = true;
	}

	/**
	 * Sets up speed property of SelectOutputIn<T> cancelBlock.
	 **/
	@MireMexInternalCodegenAPI
	private void setCancelBlockSpeed(final SelectOutputIn<T> cancelBlock,final TableInput table) {
		cancelBlock.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutputIn&lt;T&gt; selectGBBlock1
	**/
	protected SelectOutputIn<T> instantiate_selectGBBlock1_xjal() {
		// First block after the in port: onEnter turns the pending record into a served one, and
		// queueTargetOutput then chooses among queueGB, waitInQueueGB and waitInAreaGB1.
		return new SelectOutputIn<T>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			public SelectOutputOut choice(T p) {
				return PedServices_xjal.this.selectGB1ChoiceOutput(this, p);
			}
			public void onEnter(T agent) {
				PedServices_xjal.this.onSelectGB1Enter(this, agent);
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutputIn<T> selectGBBlock1
	 **/
	private void configureSelectGBBlock1(final SelectOutputIn<T> selectGBBlock1,final TableInput table) {
		selectGBBlock1.conditionIsProbabilistic = false;
		selectGBBlock1.choiceIsVolatile = true;
	}

	/**
	 * Sets up speed property of SelectOutputIn<T> selectGBBlock1.
	 **/
	@MireMexInternalCodegenAPI
	private void setSelectGBBlock1Speed(final SelectOutputIn<T> selectGBBlock1,final TableInput table) {
		selectGBBlock1.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutputOut queueGB
	**/
	protected SelectOutputOut<Agent> instantiate_queueGB_xjal() {
		return new SelectOutputOut<Agent>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutputOut queueGB
	 **/
	private void configureQueueGB(final SelectOutputOut<Agent> queueGB,final TableInput table) {
		// Linked to selectGBBlock1 so queueTargetOutput can return it; agents taking it go on to
		// queueHold and then selectQueueBlock.
		queueGB.selectOutputIn = this.selectGBBlock1;
	}

	/**
	 * Sets up speed property of SelectOutputOut queueGB.
	 **/
	@MireMexInternalCodegenAPI
	private void setQueueGBSpeed(final SelectOutputOut<Agent> queueGB,final TableInput table) {
		queueGB.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutputIn&lt;T&gt; selectGBBlock2
	**/
	protected SelectOutputIn<T> instantiate_selectGBBlock2_xjal() {
		// Receives every agent leaving a service and chooses, through exitTargetOutput, between
		// exitGB2 and waitInAreaGB2.
		return new SelectOutputIn<T>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			public SelectOutputOut choice(T p) {
				return PedServices_xjal.this.selectGB2ChoiceOutput(this, p);
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutputIn<T> selectGBBlock2
	 **/
	private void configureSelectGBBlock2(final SelectOutputIn<T> selectGBBlock2,final TableInput table) {
		selectGBBlock2.conditionIsProbabilistic = false;
		selectGBBlock2.choiceIsVolatile = true;
	}

	/**
	 * Sets up speed property of SelectOutputIn<T> selectGBBlock2.
	 **/
	@MireMexInternalCodegenAPI
	private void setSelectGBBlock2Speed(final SelectOutputIn<T> selectGBBlock2,final TableInput table) {
		selectGBBlock2.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutputOut exitGB2
	**/
	protected SelectOutputOut<Agent> instantiate_exitGB2_xjal() {
		return new SelectOutputOut<Agent>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutputOut exitGB2
	 **/
	private void configureExitGB2(final SelectOutputOut<Agent> exitGB2,final TableInput table) {
		// Output of selectGBBlock2 wired to exitBlock in doCreate.
		exitGB2.selectOutputIn = this.selectGBBlock2;
	}

	/**
	 * Sets up speed property of SelectOutputOut exitGB2.
	 **/
	@MireMexInternalCodegenAPI
	private void setExitGB2Speed(final SelectOutputOut<Agent> exitGB2,final TableInput table) {
		exitGB2.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutputOut waitInAreaGB1
	**/
	protected SelectOutputOut<Agent> instantiate_waitInAreaGB1_xjal() {
		return new SelectOutputOut<Agent>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutputOut waitInAreaGB1
	 **/
	private void configureWaitInAreaGB1(final SelectOutputOut<Agent> waitInAreaGB1,final TableInput table) {
		// Output of selectGBBlock1 feeding waitInArea, taken by non-leader members whose group
		// waits in the area.
		waitInAreaGB1.selectOutputIn = this.selectGBBlock1;
	}

	/**
	 * Sets up speed property of SelectOutputOut waitInAreaGB1.
	 **/
	@MireMexInternalCodegenAPI
	private void setWaitInAreaGB1Speed(final SelectOutputOut<Agent> waitInAreaGB1,final TableInput table) {
		waitInAreaGB1.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutputOut waitInQueueGB
	**/
	protected SelectOutputOut<Agent> instantiate_waitInQueueGB_xjal() {
		return new SelectOutputOut<Agent>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutputOut waitInQueueGB
	 **/
	private void configureWaitInQueueGB(final SelectOutputOut<Agent> waitInQueueGB,final TableInput table) {
		// Output of selectGBBlock1 feeding goToQueueHold, taken by non-leader members whose group
		// waits in the queue.
		waitInQueueGB.selectOutputIn = this.selectGBBlock1;
	}

	/**
	 * Sets up speed property of SelectOutputOut waitInQueueGB.
	 **/
	@MireMexInternalCodegenAPI
	private void setWaitInQueueGBSpeed(final SelectOutputOut<Agent> waitInQueueGB,final TableInput table) {
		waitInQueueGB.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutputOut exitGB1
	**/
	protected SelectOutputOut<Agent> instantiate_exitGB1_xjal() {
		return new SelectOutputOut<Agent>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutputOut exitGB1
	 **/
	private void configureExitGB1(final SelectOutputOut<Agent> exitGB1,final TableInput table) {
		// Output of selectGBBlock1 wired to exitBlock in doCreate.
		exitGB1.selectOutputIn = this.selectGBBlock1;
	}

	/**
	 * Sets up speed property of SelectOutputOut exitGB1.
	 **/
	@MireMexInternalCodegenAPI
	private void setExitGB1Speed(final SelectOutputOut<Agent> exitGB1,final TableInput table) {
		exitGB1.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates PedWait&lt;T&gt; waitInArea
	**/
	protected PedWait<T> instantiate_waitInArea_xjal() {
		// Members wait at groupWaitingArea; onBeginWait frees a leader at once, while other
		// members leave only when releaseServedAgent frees them.
		return new PedWait<T>(getEngine(), this, null /* no name */) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			@Override
			public AreaNode<?> locationNode(T agent) {
				return PedServices_xjal.this.waitInAreaLocation(this, agent);
			}
			@Override
			@MireMexInternalCodegenAPI
			public LengthUnits getUnitsForCodeOf_targetReachTolerance() {
				return METER;
			}
			@Override
			public void onBeginWait(T agent) {
				PedServices_xjal.this.onWaitInAreaBegin(this, agent);
			}
		};
	}

	/**
	 * Sets up default property values of PedWait<T> waitInArea
	 **/
	private void configureWaitInArea(final PedWait<T> waitInArea,final TableInput table) {
		// Free attractor choice and manual delay, with a 1.5 reach tolerance in the meters set by
		// the override above.
		waitInArea.locationType = waitInArea._locationType_DefaultValue_xjal();
		waitInArea.attractorChoice = PedWait.ATTRACTOR_CHOICE_FREE;
		waitInArea.delayType = PedWait.DELAY_MANUAL;
		waitInArea.waitForGroup = waitInArea._waitForGroup_DefaultValue_xjal();
		waitInArea.delayStartsWhen = waitInArea._delayStartsWhen_DefaultValue_xjal();
		waitInArea.maximumCapacity = waitInArea._maximumCapacity_DefaultValue_xjal();
		waitInArea.capacity = waitInArea._capacity_DefaultValue_xjal();
		waitInArea.targetReachTolerance = 1.5;
	}

	/**
	 * Sets up speed property of PedWait<T> waitInArea.
	 **/
	@MireMexInternalCodegenAPI
	private void setWaitInAreaSpeed(final PedWait<T> waitInArea,final TableInput table) {
		waitInArea.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates PedGoTo_xjal<T> goToQueue
	**/
	protected PedGoTo_xjal<T> instantiate_goToQueue_xjal() {
		// Moves group members toward the NodeTarget stored in their GroupEntry, which queue entry
		// and queue moves keep updating; onEnter marks the agent's activity as MOVE.
		return new PedGoTo_xjal<T>(getEngine(), this, null /* no name */) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			@Override
			public NodeTarget target(T agent) {
				return PedServices_xjal.this.goToQueueTarget(this, agent);
			}
			@Override
			public void onEnter(T agent) {
				PedServices_xjal.this.onGoToQueueEnter(this, agent);
			}
		};
	}

	/**
	 * Sets up default property values of PedGoTo_xjal<T> goToQueue
	 **/
	private void configureGoToQueue(final PedGoTo_xjal<T> goToQueue,final TableInput table) {
		goToQueue.pathChoice = goToQueue._pathChoice_DefaultValue_xjal();
		goToQueue.ignoreObstacles = goToQueue._ignoreObstacles_DefaultValue_xjal();
		goToQueue.disableGroupPaths = goToQueue._disableGroupPaths_DefaultValue_xjal();
	}

	/**
	 * Sets up speed property of PedGoTo_xjal<T> goToQueue.
	 **/
	@MireMexInternalCodegenAPI
	private void setGoToQueueSpeed(final PedGoTo_xjal<T> goToQueue,final TableInput table) {
		goToQueue.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates PedWait_xjal<T> waitInQueue
	**/
	protected PedWait_xjal<T> instantiate_waitInQueue_xjal() {
		// Holds group members at the same shared target and marks them as waiting; they leave when
		// updateServiceLocation or releaseServedAgent frees them.
		return new PedWait_xjal<T>(getEngine(), this, null /* no name */) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			@Override
			public NodeTarget target(T agent) {
				return PedServices_xjal.this.waitInQueueTarget(this, agent);
			}
			@Override
			public void onEnter(T agent) {
				PedServices_xjal.this.onWaitInQueueEnter(this, agent);
			}
		};
	}

	/**
	 * Sets up default property values of PedWait_xjal<T> waitInQueue
	 **/
	private void configureWaitInQueue(final PedWait_xjal<T> waitInQueue,final TableInput table) {
		// Manual delay, and social distancing switched off for members standing together in the
		// queue.
		waitInQueue.delayType = PedWait_xjal.DELAY_MANUAL;
		waitInQueue.maximumCapacity = waitInQueue._maximumCapacity_DefaultValue_xjal();
		waitInQueue.capacity = waitInQueue._capacity_DefaultValue_xjal();
		waitInQueue.forcePushOnCancel = waitInQueue._forcePushOnCancel_DefaultValue_xjal();
		waitInQueue.abideSocialDistancing = false;
	}

	/**
	 * Sets up speed property of PedWait_xjal<T> waitInQueue.
	 **/
	@MireMexInternalCodegenAPI
	private void setWaitInQueueSpeed(final PedWait_xjal<T> waitInQueue,final TableInput table) {
		waitInQueue.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutput&lt;T&gt; selectOutput
	**/
	protected SelectOutput<T> instantiate_selectOutput_xjal() {
		// Lets members go on only while their group has not reached EXIT; true leads to
		// selectOutput2, false straight to exitBlock.
		return new SelectOutput<T>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			public boolean condition(T p) {
				return PedServices_xjal.this.isNotExiting(this, p);
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutput<T> selectOutput
	 **/
	private void configureSelectOutput(final SelectOutput<T> selectOutput,final TableInput table) {
		selectOutput.conditionIsProbabilistic = false;
		selectOutput.choiceIsVolatile = true;
	}

	/**
	 * Sets up speed property of SelectOutput<T> selectOutput.
	 **/
	@MireMexInternalCodegenAPI
	private void setSelectOutputSpeed(final SelectOutput<T> selectOutput,final TableInput table) {
		selectOutput.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutputOut waitInAreaGB2
	**/
	protected SelectOutputOut<Agent> instantiate_waitInAreaGB2_xjal() {
		return new SelectOutputOut<Agent>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutputOut waitInAreaGB2
	 **/
	private void configureWaitInAreaGB2(final SelectOutputOut<Agent> waitInAreaGB2,final TableInput table) {
		// Output of selectGBBlock2 back into waitInArea, taken while other members of the group
		// are still waiting there.
		waitInAreaGB2.selectOutputIn = this.selectGBBlock2;
	}

	/**
	 * Sets up speed property of SelectOutputOut waitInAreaGB2.
	 **/
	@MireMexInternalCodegenAPI
	private void setWaitInAreaGB2Speed(final SelectOutputOut<Agent> waitInAreaGB2,final TableInput table) {
		waitInAreaGB2.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates Hold&lt;T&gt; goToQueueHold
	**/
	protected Hold<T> instantiate_goToQueueHold_xjal() {
		// Holds members that follow the leader into the queue; its condition is true while the
		// group has no target yet, and updateQueueHoldState recalculates it once the leader's
		// queue entry sets one.
		return new Hold<T>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			public boolean condition(T p) {
				return PedServices_xjal.this.isHoldOpen(this, p);
			}
		};
	}

	/**
	 * Sets up default property values of Hold<T> goToQueueHold
	 **/
	private void configureGoToQueueHold(final Hold<T> goToQueueHold,final TableInput table) {
		// Conditional mode makes the hold evaluate isHoldOpen for each agent instead of using a
		// fixed blocked flag.
		goToQueueHold.mode = Hold.CONDITIONAL;
		goToQueueHold.nEntitiesForSelfBlock = goToQueueHold._nEntitiesForSelfBlock_DefaultValue_xjal();
		goToQueueHold.initiallyBlocked = goToQueueHold._initiallyBlocked_DefaultValue_xjal();
	}

	/**
	 * Sets up speed property of Hold<T> goToQueueHold.
	 **/
	@MireMexInternalCodegenAPI
	private void setGoToQueueHoldSpeed(final Hold<T> goToQueueHold,final TableInput table) {
		goToQueueHold.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutput&lt;T&gt; selectOutput1
	**/
	protected SelectOutput<T> instantiate_selectOutput1_xjal() {
		// Members leaving waitInQueue go to waitInService unless their group has reached EXIT, in
		// which case they go to exitBlock.
		return new SelectOutput<T>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			public boolean condition(T p) {
				return PedServices_xjal.this.isNotExitingForWait(this, p);
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutput<T> selectOutput1
	 **/
	private void configureSelectOutput1(final SelectOutput<T> selectOutput1,final TableInput table) {
		selectOutput1.conditionIsProbabilistic = false;
		selectOutput1.choiceIsVolatile = true;
	}

	/**
	 * Sets up speed property of SelectOutput<T> selectOutput1.
	 **/
	@MireMexInternalCodegenAPI
	private void setSelectOutput1Speed(final SelectOutput<T> selectOutput1,final TableInput table) {
		selectOutput1.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates PedWait&lt;T&gt; waitInService
	**/
	protected PedWait<T> instantiate_waitInService_xjal() {
		// Members stand at the point read from GroupEntry.location, which updateServiceLocation
		// sets when the served member enters its service.
		return new PedWait<T>(getEngine(), this, null /* no name */) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			@Override
			public double locationX(T agent) {
				return PedServices_xjal.this.getLocationX(this, agent);
			}
			@Override
			public double locationY(T agent) {
				return PedServices_xjal.this.getLocationY(this, agent);
			}
			@Override
			@MireMexInternalCodegenAPI
			public LengthUnits getUnitsForCodeOf_targetReachTolerance() {
				return METER;
			}
		};
	}

	/**
	 * Sets up default property values of PedWait<T> waitInService
	 **/
	private void configureWaitInService(final PedWait<T> waitInService,final TableInput table) {
		// Point location, manual delay and a 1.0 reach tolerance in meters.
		waitInService.locationType = PedWait.LOCATION_POINT;
		waitInService.attractorChoice = waitInService._attractorChoice_DefaultValue_xjal();
		waitInService.delayType = PedWait.DELAY_MANUAL;
		waitInService.waitForGroup = waitInService._waitForGroup_DefaultValue_xjal();
		waitInService.delayStartsWhen = waitInService._delayStartsWhen_DefaultValue_xjal();
		waitInService.maximumCapacity = waitInService._maximumCapacity_DefaultValue_xjal();
		waitInService.capacity = waitInService._capacity_DefaultValue_xjal();
		waitInService.targetReachTolerance = 1.0;
	}

	/**
	 * Sets up speed property of PedWait<T> waitInService.
	 **/
	@MireMexInternalCodegenAPI
	private void setWaitInServiceSpeed(final PedWait<T> waitInService,final TableInput table) {
		waitInService.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutput&lt;T&gt; selectOutput2
	**/
	protected SelectOutput<T> instantiate_selectOutput2_xjal() {
		// True while the group has no service location yet, which sends the member into
		// waitInQueue; false sends it straight to waitInService.
		return new SelectOutput<T>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			public boolean condition(T p) {
				return PedServices_xjal.this.hasNoTarget(this, p);
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutput<T> selectOutput2
	 **/
	private void configureSelectOutput2(final SelectOutput<T> selectOutput2,final TableInput table) {
		selectOutput2.conditionIsProbabilistic = false;
		selectOutput2.choiceIsVolatile = true;
	}

	/**
	 * Sets up speed property of SelectOutput<T> selectOutput2.
	 **/
	@MireMexInternalCodegenAPI
	private void setSelectOutput2Speed(final SelectOutput<T> selectOutput2,final TableInput table) {
		selectOutput2.setSpeed(10.0, MPS);
	}

	/**
	 * Instantiates SelectOutput&lt;T&gt; selectOutput3
	**/
	protected SelectOutput<T> instantiate_selectOutput3_xjal() {
		// Same test for members leaving goToQueueHold: no location yet leads to goToQueue, a known
		// location to waitInService.
		return new SelectOutput<T>(getEngine(), this, null /* no name */) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
			public boolean condition(T p) {
				return PedServices_xjal.this.hasNoTargetForOutput(this, p);
			}
		};
	}

	/**
	 * Sets up default property values of SelectOutput<T> selectOutput3
	 **/
	private void configureSelectOutput3(final SelectOutput<T> selectOutput3,final TableInput table) {
		selectOutput3.conditionIsProbabilistic = false;
		selectOutput3.choiceIsVolatile = true;
	}

	/**
	 * Sets up speed property of SelectOutput<T> selectOutput3.
	 **/
	@MireMexInternalCodegenAPI
	private void setSelectOutput3Speed(final SelectOutput<T> selectOutput3,final TableInput table) {
		selectOutput3.setSpeed(10.0, MPS);
	}

	/**
	 * Throws, through findQueue, when no queue fits the agent.
	 */
	private SelectOutputOut chooseQueueBlockOutput(final SelectOutputIn<T> block, final T p) {
		return findQueue(p).enterBlock;
	}

	/**
	 * Relies on selectServiceQueue having set servingService for every agent in the chosen queue
	 * before they leave it.
	 */
	private SelectOutputOut chooseServiceBlockOutput(final SelectOutputIn<T> block, final T p) {
		return getServedService(p).enterBlock;
	}

	/**
	 * The spacing comes from queueDistanceOffset, so members of a group that waits in the queue
	 * are given more room.
	 */
	private double queueSpaceForOnePed(final PedService_queue_xjal<T> queue,final T agent,final int index) {
		return queueDistanceOffset(agent);
	}

	private void onQueueEnter(final PedService_queue_xjal<T> queue,final T agent,final int index) {
		updateQueueHoldState(queue, agent);
	}

	private void onQueueUpAgent(final PedService_queue_xjal<T> queue,final T agent,final int index) {
		handleQueueUp(queue, agent);
	}

	private void onQueueAtExit(final PedService_queue_xjal<T> queue,final T agent,final int index) {
		handleAtExit(queue, agent);
	}

	private void onQueueExit(final PedService_queue_xjal<T> queue,final T agent,final int index) {
		handleExit(queue, agent);
	}

	private void onQueueCancel(final PedService_queue_xjal<T> queue,final T agent,final int index) {
		handleCancel(queue, agent);
	}

	/**
	 * Needs a served record for the agent; the delay comes from its PedService for this service's
	 * unit.
	 */
	private double serviceDelay(final PedService_service_xjal<T> service,final T agent,final int index) {
		return servedAgents.get(agent).serviceDelay(service, agent);
	}

	private double serviceRecoveryDelay(final PedService_service_xjal<T> service,final T agent,final int index) {
		return servedAgents.get(agent).serviceRecoveryDelay(service, agent);
	}

	/**
	 * True when the PedService's reverseQueue returned false at registration, because
	 * waitForPedToExit holds that flag.
	 */
	private boolean serviceStraightDirection(final PedService_service_xjal<T> service,final T agent,final int index) {
		return !servedAgents.get(agent).waitForPedToExit;
	}

	private void onServiceEnter(final PedService_service_xjal<T> service,final T agent,final int index) {
		updateServiceLocation(service, agent);
	}

	private void onServiceCancel(final PedService_service_xjal<T> service,final T agent,final int index) {
		handleServiceCancel(service, agent);
	}

	private void onServiceBeginService(final PedService_service_xjal<T> service,final T agent,final int index) {
		handleBeginService(service, agent);
	}

	private void onServiceEndService(final PedService_service_xjal<T> service,final T agent,final int index) {
		handleEndService(service, agent);
	}

	/**
	 * An idle service pulls its next queue according to its own policy.
	 */
	private void onServiceBecomeIdle(final PedService_service_xjal<T> service,final int index) {
		selectServiceQueue(service);
	}

	/**
	 * The exit output belongs to the PedService that registered the agent, so each PedService
	 * receives its own agents back.
	 */
	private SelectOutputOut exitChoiceOutput(final SelectOutputIn<T> block, final T p) {
		return servedAgents.get(p).pedService.exitSOO;
	}

	private void onExitBlockEnter(final SelectOutputIn<T> exitBlock,final T agent) {
		releaseServedAgent(agent);
	}

	private SelectOutputOut cancelChoiceOutput(final SelectOutputIn<T> block, final T p) {
		return servedAgents.get(p).pedService.cancelSOO;
	}

	private void onCancelBlockEnter(final SelectOutputIn<T> cancelBlock,final T agent) {
		releaseServedAgent(agent);
	}

	private SelectOutputOut selectGB1ChoiceOutput(final SelectOutputIn<T> block, final T p) {
		return queueTargetOutput(p);
	}

	private void onSelectGB1Enter(final SelectOutputIn<T> block,final T agent) {
		moveToServed(agent);
	}

	private SelectOutputOut selectGB2ChoiceOutput(final SelectOutputIn<T> block, final T p) {
		return exitTargetOutput(p);
	}

	/**
	 * Every member that waits in the area is sent to the same groupWaitingArea.
	 */
	private AreaNode<?> waitInAreaLocation(final PedWait<T> waitInAreaBlock,final T agent) {
		return groupWaitingArea;
	}

	private void onWaitInAreaBegin(final PedWait<T> waitingBlock,final T p) {
		waitInAreaFree(p);
	}

	private NodeTarget goToQueueTarget(final PedGoTo_xjal<T> routeBlock,final T agent) {
		return getGroupState(agent).target;
	}

	/**
	 * Marks the agent's activity as MOVE for this block through its group extension.
	 */
	private void onGoToQueueEnter(final PedGoTo_xjal<T> routeBlock,final T agent) {
		GroupRegistry.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.MOVE, this);
	}

	private NodeTarget waitInQueueTarget(final PedWait_xjal<T> waitingBlock,final T agent) {
		return getGroupState(agent).target;
	}

	private void onWaitInQueueEnter(final PedWait_xjal<T> waitingBlock,final T agent) {
		GroupRegistry.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
	}

	/**
	 * EXIT is set by releaseServedAgent when the leader leaves, so members still moving are sent
	 * to exitBlock.
	 */
	private boolean isNotExiting(final SelectOutput<T> selectOutput,final T p) {
		return getGroupState(p).state != GroupServeState.EXIT;
	}

	/**
	 * True while the agent's group has no target; hasActiveTarget returns false for agents without
	 * an entry.
	 */
	private boolean isHoldOpen(final Hold<T> goToQueueHold,final T p) {
		return !hasActiveTarget(p);
	}

	private boolean isNotExitingForWait(final SelectOutput<T> selectOutput,final T p) {
		return getGroupState(p).state != GroupServeState.EXIT;
	}

	/**
	 * Only reached once the location is set, since selectOutput2 and selectOutput3 route here only
	 * when it is not null.
	 */
	private double getLocationX(final PedWait<T> waitInService,final T agent) {
		return getGroupState(agent).location.x;
	}

	private double getLocationY(final PedWait<T> waitInService,final T agent) {
		return getGroupState(agent).location.y;
	}

	/**
	 * A null location means updateServiceLocation has not yet run for the group.
	 */
	private boolean hasNoTarget(final SelectOutput<T> selectOutput,final T p) {
		return getGroupState(p).location == null;
	}

	private boolean hasNoTargetForOutput(final SelectOutput<T> selectOutput,final T p) {
		return getGroupState(p).location == null;
	}

	/**
	 * Picks the queue for an agent leaving selectQueueBlock according to the policy of the
	 * PedService that registered it. The agent has come through selectGBBlock1, which moved its
	 * pending record to its served record. If no queue is found, a RuntimeException is raised.
	 */
	private PedService_queue_xjal findQueue(T p) {
		ServedAgent servedAgent = servedAgents.get(p);
		PedService_queue_xjal queue = null;

		// For the shortest and closest policies, canEnter (kept as waitForPedToExit) is passed as
		// the reverse flag. Only forward queues are considered when it is false, and only reverse
		// queues when it is true.
		switch (servedAgent.pedService.queueChoicePolicy) {
		case SHORTEST_QUEUE:
			queue = findShortestQueue(p, servedAgent.waitForPedToExit);
			break;
		case CLOSEST_QUEUE:
			queue = findFirstAvailableQueue(p, servedAgent.waitForPedToExit);
			break;
		case CUSTOM:
			queue = chooseQueueByService(servedAgent.pedService, p);
			break;
		}
		// Also reached when the policy matches none of the three cases, since queue then stays
		// null.
		if (queue == null) {
			throw new RuntimeException("Queue is not found");
		}
		return queue;
	}

	/**
	 * servingService stays null until selectServiceQueue picks the queue this agent is in.
	 */
	private PedService_service_xjal getServedService(Agent agent) {
		return servedAgents.get(agent).servingService;
	}

	/**
	 * canEnter stores pedService.reverseQueue(p) and later becomes the reverse flag for queue
	 * choice and for the service target point. Registering the same agent again replaces its
	 * earlier record.
	 */
	void registerPendingAgent(PedService pedService, T p) {
		PendingAgent pendingAgent = new PendingAgent();
		pendingAgent.pedService = pedService;
		pendingAgent.canEnter = pedService.reverseQueue(p);
		pendingAgents.put(p, pendingAgent);
	}

	/**
	 * Lets a PedService drop the record of an agent that will not reach selectGBBlock1.
	 */
	void unregisterPendingAgent(T p) {
		pendingAgents.remove(p);
	}

	/**
	 * Needs a pending record for the agent. The first member of a group to arrive creates the
	 * group's entry, with its behavior resolved before the entry exists and members copied from
	 * the current group; later members reuse it, so the behavior stays fixed for that visit.
	 */
	private void moveToServed(T p) {
		PendingAgent pendingAgent = pendingAgents.remove(p);
		ServedAgent servedAgent = new ServedAgent();
		servedAgent.pedService = pendingAgent.pedService;
		servedAgent.waitForPedToExit = pendingAgent.canEnter;
		servedAgents.put(p, servedAgent);
		PedGroup group = GroupRegistry.getGroup(p);
		if (group != null && groupStates.get(group) == null) {
			GroupEntry groupEntry = new GroupEntry();
			groupEntry.behaviorType = resolveGroupBehaviorType(group);
			groupEntry.state = GroupServeState.SERVE;
			groupEntry.members.addAll(group.getPeds());
			groupStates.put(group, groupEntry);
		}
	}

	private void releaseServedAgent(T p) {
		// Formation is re-enabled for this agent alone before its record is dropped.
		setFormationEnabled(p, true, false);
		ServedAgent servedAgent = servedAgents.remove(p);
		GroupEntry groupEntry = getGroupState(p);
		if (groupEntry != null) {
			PedGroup group = GroupRegistry.getGroup(p);
			// Only the leader's departure ends service for the whole group.
			if (group.getLeader() == p) {
				groupEntry.state = GroupServeState.EXIT;
				// Release the group members still waiting for the leader
				switch (groupEntry.behaviorType) {
				// The area case falls through, so area waiters are freed and so is any member in
				// goToQueue, waitInQueue or waitInService; the queue case frees only those three
				// blocks; individual serving frees no one.
				case ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA:
					for (final Agent member : group) {
						waitInArea.free((T) member);
					}
					//$FALL-THROUGH$
				case ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE:
					for (final Agent member : group) {
						goToQueue.free((T) member);
						waitInQueue.free((T) member);
						waitInService.free((T) member);
					}
					break;
				default:
					break;
				}
			}
			// When the last tracked member leaves, the entry goes, so a later visit by the same
			// group starts with a fresh entry.
			groupEntry.members.remove(p);
			if (groupEntry.members.isEmpty()) {
				groupStates.remove(group);
			}
		}
	}

	/**
	 * Asks every queue, every service and the four waiting blocks to cancel the agent, so it is
	 * reached wherever it is held.
	 */
	void cancelAgent(final T p) {
		for (PedService_queue_xjal<T> q : queues) {
			q.cancel(p);
		}
		for (PedService_service_xjal<T> s : services) {
			s.cancel(p);
		}
		waitInService.cancel(p);
		waitInQueue.cancel(p);
		goToQueue.cancel(p);
		waitInArea.cancel(p);
	}

	/**
	 * Cancels every agent in every queue, service and waiting block, visiting them in the same
	 * order as cancelAgent.
	 */
	void currentTime() {
		for (PedService_queue_xjal<T> q : queues) {
			q.cancelAll();
		}
		for (PedService_service_xjal<T> s : services) {
			s.cancelAll();
		}
		waitInService.cancelAll();
		waitInQueue.cancelAll();
		goToQueue.cancelAll();
		waitInArea.cancelAll();
	}

	/**
	 * Needs the markup set and the blocks instantiated; the data source is handed to the markup
	 * before queues and services are built, and the group listener is registered whatever the
	 * markup type.
	 */
	void initLabels() {
		if (markup instanceof ServiceWArea) {
			dataSource = new ServiceQueueLookup<>();
			markup.setDataSource(dataSource);
			createQueueForArea((ServiceWArea) markup);
			createServicesForArea((ServiceWArea) markup);
			groupBehaviorMode = ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS;
			groupBehavior = ServiceGroupBehavior.SERVICE_GROUP_INDIVIDUAL_SERVING;
		} else if (markup instanceof ServiceWLine) {
			dataSource = new ServiceQueueLookup<>();
			markup.setDataSource(dataSource);
			ServiceWLine line = (ServiceWLine) markup;
			createQueuesForLine(line);
			createServicesForLine(line);
			groupWaitingArea = line.getGroupWaitingArea();
			groupBehaviorMode = line.getGroupBehaviorMode();
			groupBehavior = line.getGroupBehavior();
			List allQueues = new LinkedList();
			allQueues.addAll(line.getQueues());
			allQueues.addAll(line.getReverseQueues());
			if (!allQueues.isEmpty()) {
				// Only the first queue is checked: forward queues come first in this list, then
				// reverse ones, so a line whose first forward queue is serpentine counts as
				// serpentine.
				QueueUnit q = (QueueUnit) allQueues.iterator().next();
				if (q instanceof QueueSerpentine) {
					serpentineQueues = true;
				}
			}
		}
		getSettings().getGroupManager().addListener(groupListener);
	}

	/**
	 * A service area gets exactly one queue, created forward, and started through currentTime
	 * before it is indexed.
	 */
	private void createQueueForArea(ServiceWArea serviceArea) {
		PedService_queue_xjal queue = add_queues(this, serviceArea.getQueueArea(), false);
		queue.currentTime();
		queueByUnit.put(serviceArea.getQueueArea(), queue);
	}

	/**
	 * Reports a validation error when the line has neither forward nor reverse queues; forward
	 * queues are created first, so they take the lower indices in queues.
	 */
	private void createQueuesForLine(ServiceWLine serviceLine) {
		if (serviceLine.getQueues().isEmpty() && serviceLine.getReverseQueues().isEmpty()) {
			error(ValidationMessage.QUEUE_ARE_NOT_SPECIFIED_FOR_SERVICES.formatMessage(serviceLine.getName()));
		}
		for (QueueUnit queueUnit : (List<QueueUnit>) serviceLine.getQueues()) {
			PedService_queue_xjal queue = add_queues(this, queueUnit, false);
			queueByUnit.put(queueUnit, queue);
			queue.currentTime();
		}
		for (QueueUnit queueUnit : (List<QueueUnit>) serviceLine.getReverseQueues()) {
			PedService_queue_xjal queue = add_queues(this, queueUnit, true);
			queueByUnit.put(queueUnit, queue);
			queue.currentTime();
		}
	}

	/**
	 * Every service point of an area gets a 0.25 reach tolerance and waitForPedToExit false.
	 */
	private void createServicesForArea(ServiceWArea serviceArea) {
		for (final ServicePoint service : (List<ServicePoint>) (List) serviceArea.getServices()) {
			PedService_service_xjal servicePoint = add_services(this, service, 0.25, false);
			servicePoint.onLevelsCreated();
			serviceByUnit.put(service, servicePoint);
		}
	}

	/**
	 * Line services take the line's isWaitForExit value and the same 0.25 tolerance.
	 */
	private void createServicesForLine(ServiceWLine serviceLine) {
		for (final ServiceUnit service : (List<ServiceUnit>) serviceLine.getServices()) {
			PedService_service_xjal servicePoint = add_services(this, service, 0.25, serviceLine.isWaitForExit());
			serviceByUnit.put(service, servicePoint);
			servicePoint.onLevelsCreated();
		}
	}

	/**
	 * Runs when an agent enters a queue. If this queue's initLabels() is true, queueHold is
	 * blocked only when every queue returns true; with three queues where the second returns
	 * false, the loop stops there and queueHold is set unblocked. Otherwise queueHold is unblocked
	 * directly.
	 */
	private void updateQueueHoldState(PedService_queue_xjal queue, T p) {
		if (queue.initLabels()) {
			boolean allQueuesFull = true;
			for (PedService_queue_xjal q : queues) {
				if (!q.initLabels()) {
					allQueuesFull = false;
					break;
				}
			}
			queueHold.setBlocked(allQueuesFull);
		} else {
			queueHold.unblock();
		}
		GroupEntry groupEntry = getGroupState(p);
		// For a group waiting in the queue, the shared target becomes the queue point on the
		// agent's level, and goToQueueHold re-evaluates so held members see the new target.
		if (groupEntry != null && groupEntry.behaviorType == ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE) {
			Point entryPoint = new Point(queue.getQueuePoint());
			LevelNode entryNode = new LevelNode(GroupRegistry.getLevel(p), entryPoint);
			groupEntry.target = new NodeTarget(entryNode, entryPoint, PedConstants.POSITION_TOLERANCE);
			this.goToQueueHold.recalculateConditions();
		}
	}

	/**
	 * Unblocks queueHold when the queue's setupBlock() holds fewer agents than getTopBlock(): 4
	 * against 5 unblocks, 5 against 5 does not. The PedService is told last, while the agent still
	 * has its served record.
	 */
	private void handleExit(PedService_queue_xjal<T> queue, T p) {
		if (queue.setupBlock().size() < queue.getTopBlock()) {
			queueHold.unblock();
		}
		refreshQueueMembers(queue);
		servedAgents.get(p).pedService.onExitQueue(queue.queueUnit, p);
	}

	/**
	 * Only the cancelled agent's formation is restored here; its served record stays until
	 * cancelBlock runs releaseServedAgent.
	 */
	private void handleCancel(PedService_queue_xjal queue, T p) {
		setFormationEnabled(p, true, false);
		if (queue.setupBlock().size() < queue.getTopBlock()) {
			queueHold.unblock();
		}
	}

	/**
	 * Services returned by the queue's refreshOwner() are visited from last to first before the
	 * PedService is notified.
	 */
	private void handleAtExit(PedService_queue_xjal queue, T p) {
		releaseQueuedServices(queue);
		servedAgents.get(p).pedService.onAtExitQueue(queue.queueUnit, p);
	}

	private void releaseQueuedServices(PedService_queue_xjal queue) {
		List waitingServices = queue.refreshOwner();
		for (int i = waitingServices.size() - 1; i >= 0; i--) {
			((PedService_service_xjal) waitingServices.get(i)).getTopBlock();
		}
	}

	/**
	 * Dispatches on the policy returned by service.initLabels(). The longest, strict-closest and
	 * custom results are dropped when their setupBlock() is empty; closest-non-empty, round-robin
	 * and priority results are used as returned; any other value picks nothing.
	 */
	private void selectServiceQueue(PedService_service_xjal service) {
		PedService_queue_xjal q = null;
		switch (service.initLabels()) {
		case SERVICE_QUEUE_LONGEST:
			q = service.setupBlock();
			if (q != null && q.setupBlock().isEmpty()) {
				q = null;
			}
			break;
		case SERVICE_QUEUE_CLOSEST_STRICT:
			q = service.onCreated();
			if (q != null && q.setupBlock().isEmpty()) {
				q = null;
			}
			break;
		case SERVICE_QUEUE_CLOSEST_NON_EMPTY:
			q = service.createLevels();
			break;
		case SERVICE_QUEUE_NEXT_ROUND_ROBIN:
			q = service.getNextQueueRoundRobin();
			break;
		case SERVICE_QUEUE_PRIORITY:
			q = service.getPriorityQueue();
			break;
		case SERVICE_QUEUE_CUSTOM:
			q = service.getCustomQueue();
			if (q != null && q.setupBlock().isEmpty()) {
				q = null;
			}
			break;
		default:
			break;
		}
		// Every agent in the chosen queue is tagged with this service before q.onCreated(), so
		// chooseServiceBlockOutput finds it when those agents reach selectServiceBlock.
		if (q != null) {
			for (Agent server : (Set<Agent>) q.setupBlock()) {
				servedAgents.get(server).servingService = service;
			}
			q.onCreated();
		}
	}

	/**
	 * Tells the agent's PedService which service unit began serving it.
	 */
	private void handleBeginService(PedService_service_xjal service, T p) {
		servedAgents.get(p).pedService.onBeginService(service.serviceUnit, p);
	}

	private void handleEndService(PedService_service_xjal service, T p) {
		servedAgents.get(p).pedService.onEndService(service.serviceUnit, p);
	}

	/**
	 * Number of agents in setupBlock() of the queue agent built for u.
	 */
	int getQueueLength(QueueUnit u) {
		return queueByUnit.get(u).setupBlock().size();
	}

	/**
	 * Returns a new list of all queues, closest first by QueueDistanceComparator; ties keep
	 * collection order since Collections.sort is stable. Direction filtering is left to the
	 * callers.
	 */
	private List<PedService_queue_xjal> sortedQueues(Point p, boolean reverse) {
		List<PedService_queue_xjal> sortedQueues = new ArrayList<PedService_queue_xjal>(queues.size());
		for (PedService_queue_xjal q : queues) {
			sortedQueues.add(q);
		}
		Collections.sort(sortedQueues, new QueueDistanceComparator(p));
		return sortedQueues;
	}

	/**
	 * First queue in distance order with the requested direction whose initLabels() is false; null
	 * when none qualifies.
	 */
	private PedService_queue_xjal findFirstAvailableQueue(Agent agent, boolean reverse) {
		Point p = GroupRegistry.getLocation(agent);
		for (PedService_queue_xjal q : sortedQueues(p, reverse)) {
			if (q.reverse == reverse && !q.initLabels()) {
				return q;
			}
		}
		return null;
	}

	/**
	 * Among queues with the requested direction and initLabels() false, the one with fewest
	 * agents; the strict comparison keeps the closer one on a tie, so sizes 2, 1, 1 from closest
	 * outward pick the second. Null when none qualifies.
	 */
	private PedService_queue_xjal findShortestQueue(Agent agent, boolean reverse) {
		Point p = GroupRegistry.getLocation(agent);
		int shortestQueueSize = Integer.MAX_VALUE;
		PedService_queue_xjal shortestQueue = null;
		for (PedService_queue_xjal q : sortedQueues(p, reverse)) {
			if (q.reverse != reverse) {
				continue;
			}
			if (!q.initLabels()) {
				int size = q.setupBlock().size();
				if (shortestQueueSize > size) {
					shortestQueueSize = size;
					shortestQueue = q;
				}
			}
		}
		return shortestQueue;
	}

	/**
	 * Asks the PedService for a unit; a null unit or one missing from its services' queues is
	 * reported through service.error before the lookup in queueByUnit.
	 */
	private PedService_queue_xjal chooseQueueByService(PedService service, T p) {
		QueueUnit queueUnit = service.chooseQueue(p);
		if (queueUnit == null) {
			service.error(ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("chooseQueue"));
		} else if (!service.services.getQueues().contains(queueUnit)) {
			service.error(ValidationMessage.QUEUE_IS_NOT_FOUND_IN_SERVICE.formatMessage(service.getName(), queueUnit.getName(), service.services.getName()));
		}
		return queueByUnit.get(queueUnit);
	}

	/**
	 * Agents without a group, leaders, and members of individually served groups queue themselves
	 * through queueGB; other members follow their group's behavior, and an unhandled type throws.
	 */
	private SelectOutputOut queueTargetOutput(T p) {
		PedGroup group = GroupRegistry.getGroup(p);
		if (group == null) {
			return queueGB;
		} else if (group.getLeader() == p) {
			return queueGB;
		} else {
			ServiceGroupBehaviorType behaviorType = resolveGroupBehaviorType(group);
			switch (behaviorType) {
			case INDIVIDUAL_SERVING:
				return queueGB;
			case ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE:
				return waitInQueueGB;
			case ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA:
				return waitInAreaGB1;
			}
			throw new RuntimeException();
		}
	}

	/**
	 * Only a leader is freed on arrival; other members leave the area when releaseServedAgent
	 * frees them after the leader exits.
	 */
	private void waitInAreaFree(T p) {
		if (GroupRegistry.getGroup(p).getLeader() == p) {
			waitInArea.free(p);
		}
	}

	/**
	 * While the group is still in SERVE and waits in the area, an agent leaving a service rejoins
	 * the area if any member is still there; every other case exits through exitGB2.
	 */
	private SelectOutputOut exitTargetOutput(T p) {
		GroupEntry groupEntry = getGroupState(p);
		if (groupEntry != null && groupEntry.state != GroupServeState.EXIT) {
			switch (groupEntry.behaviorType) {
			case ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA:
				for (Agent member : GroupRegistry.getGroup(p)) {
					if (waitInArea.contains((T) member)) {
						return waitInAreaGB2;
					}
				}
				break;
			}
		}
		return exitGB2;
	}

	/**
	 * True only when the agent's group has an entry and that entry already has a target.
	 */
	private boolean hasActiveTarget(T agent) {
		GroupEntry groupEntry = getGroupState(agent);
		if (groupEntry == null || groupEntry.target == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * For a group waiting in the queue, the shared target moves to a new Point at the agent's
	 * current route target; this relies on updateQueueHoldState having set that target on queue
	 * entry. Formation is then switched off for every member while queued, targets are refreshed
	 * and the PedService is told.
	 */
	private void handleQueueUp(PedService_queue_xjal<T> queue, T p) {
		ServedAgent agent = servedAgents.get(p);
		GroupEntry groupEntry = getGroupState(p);
		if (groupEntry != null && groupEntry.behaviorType == ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE) {
			Point newPoint = GroupRegistry.getExtension(p).getRouteTarget().getPoint();
			groupEntry.target.setPoint(new Point(newPoint));
		}
		setFormationEnabled(p, false, true);
		refreshQueueMembers(queue);
		agent.pedService.onEnterQueue(queue.queueUnit, p);
	}

	/**
	 * Example with a default radius of 0.25: a lone agent gets 0.25 + 0.25 = 0.5, while a group of
	 * 3 that waits in the queue gets 0.25 + 0.3 + 0.25 + 0.25 = 1.05. A group with no entry yet is
	 * spaced like a lone agent.
	 */
	private double queueDistanceOffset(T p) {
		PedGroup group = GroupRegistry.getGroup(p);
		double position = 0;
		if (group != null) {
			GroupEntry members = groupStates.get(group);
			if (members != null && members.behaviorType == ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE) {
				position += 0.25 + 0.1 * group.size();
			}
		}
		return position + pedSettings.getDefaultRadius(METER) + 0.25;
	}

	/**
	 * Copies the group target to each member: those in waitInQueue have their route target point
	 * moved, those still holding a goToQueue route are retargeted, and members elsewhere are left
	 * as they are.
	 */
	private void updateGroupMemberTargets(T leader) {
		GroupEntry groupEntry = getGroupState(leader);
		if (groupEntry != null) {
			if (groupEntry.behaviorType == ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE) {
				for (Agent member : GroupRegistry.getGroup(leader)) {
					if (waitInQueue.contains(member)) {
						GroupRegistry.getExtension(member).getRouteTarget().setPoint(groupEntry.target.getPoint());
					} else if (goToQueue.hasRoute(member)) {
						goToQueue.retarget((T) member, groupEntry.target);
					}
				}
			}
		}
	}

	/**
	 * For each queued agent whose group waits in the queue, the shared target point is reset from
	 * the agent's route target, or from the queue point otherwise, and then pushed to the group's
	 * members.
	 */
	private void refreshQueueMembers(PedService_queue_xjal<T> queue) {
		for (Agent member : queue.setupBlock()) {
			GroupEntry groupEntry = getGroupState((T) member);
			if (groupEntry != null && groupEntry.behaviorType == ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE) {
				PedExtension ext = GroupRegistry.getExtension(member);
				if (queue.setupBlock().contains(member)) {
					Point newPoint = ext.getRouteTarget().getPoint();
					groupEntry.target.setPoint(new Point(newPoint));
				} else {
					Point newPoint = new Point(queue.getQueuePoint());
					groupEntry.target.setPoint(new Point(newPoint));
				}
				updateGroupMemberTargets((T) member);
			}
		}
	}

	/**
	 * Agents without a group are ignored; with all set, every group member is switched, otherwise
	 * only the given agent.
	 */
	private void setFormationEnabled(Agent agent, boolean enabled, boolean all) {
		PedGroup group = GroupRegistry.getGroup(agent);
		if (group == null) {
			return;
		}
		if (all) {
			for (Agent a : group) {
				GroupRegistry.getExtension(a).setGroupFormationEnabled_xjal(enabled);
			}
		} else {
			GroupRegistry.getExtension(agent).setGroupFormationEnabled_xjal(enabled);
		}
	}

	/**
	 * A cancelled service only needs the agent's own formation restored; the served record is
	 * dropped at cancelBlock.
	 */
	private void handleServiceCancel(PedService_service_xjal service, T p) {
		setFormationEnabled(p, true, false);
	}

	/**
	 * Null for a unit that initLabels did not create a queue agent for.
	 */
	PedService_queue_xjal getQueueFor(QueueUnit queueUnit) {
		return queueByUnit.get(queueUnit);
	}

	/**
	 * Null for a unit that initLabels did not create a service agent for.
	 */
	PedService_service_xjal getServiceFor(ServiceUnit serviceUnit) {
		return serviceByUnit.get(serviceUnit);
	}

	/**
	 * On service entry of a grouped agent, the service's target point, chosen by the agent's
	 * reverse flag, becomes the group location and all members are freed from goToQueue and
	 * waitInQueue. selectOutput2 and selectOutput1 then route them to waitInService at that point.
	 */
	private void updateServiceLocation(PedService_service_xjal serviceBlock, T agent) {
		GroupEntry groupEntry = getGroupState(agent);
		if (groupEntry != null) {
			ServedAgent servedAgent = servedAgents.get(agent);
			GroupRegistry.getLevel(agent);
			Point targetPoint = serviceBlock.getTargetPoint(servedAgent.waitForPedToExit);
			groupEntry.location = new Point(targetPoint.x, targetPoint.y);
			for (Agent member : GroupRegistry.getGroup(agent)) {
				goToQueue.free((T) member);
				waitInQueue.free((T) member);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Updates coordinates in all ped queues and returns true.
	 */
	public boolean updateCoordinates(Agent ped, boolean skipGrouping) {
		// Forwards the update to every queue agent and reports true regardless of their results.
		for (PedService_queue_xjal q : this.queues) {
			q.updateCoordinates(ped, skipGrouping);
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Returns the service block of a served agent, otherwise this object.
	 */
	@MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
		// Agents with a served record are represented by their PedService; pending or unknown
		// agents by this block.
		ServedAgent servedAgent = servedAgents.get(agent);
		return servedAgent == null ? this : servedAgent.pedService;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Returns this object
	 */
	@MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative() {
		return this;
	}

	/**
	 * Precedence: an existing entry wins, then serpentine queues, then the shared setting, then
	 * the group's own behavior. A ServiceWArea markup, for example, resolves every new group to
	 * individual serving.
	 */
	private ServiceGroupBehaviorType resolveGroupBehaviorType(PedGroup group) {
		GroupEntry groupEntry = groupStates.get(group);
		if (groupEntry != null) {
			return groupEntry.behaviorType;
		}
		// Groups in serpentine queues are always served individually
		if (serpentineQueues) {
			return ServiceGroupBehaviorType.INDIVIDUAL_SERVING;
		}
		if (groupBehaviorMode == ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS) {
			return ServiceGroupBehaviorType.fromBehavior(groupBehavior);
		}
		return group.getServiceGroupBehavior();
	}

	/**
	 * Safely fetches group state for a given agent and returns it. Returns <code>null</code> if group or group
	 * state was not found.
	 */
	private GroupEntry getGroupState(T agent) {
		// Null when the agent has no group, or when its group has no entry yet or any more.
		PedGroup group = GroupRegistry.getGroup(agent);
		if (group == null) {
			return null;
		}
		return groupStates.get(group);
	}

	/**
	 * Total of setupBlock() sizes over all queue agents; queues holding 3 and 2 give 5.
	 */
	int onLevelsCreated() {
		return queueByUnit.values().stream().mapToInt(s -> s.setupBlock().size()).sum();
	}

	private double setupBlock() {
		return time();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		if (super.isPublicPresentationDefined())
			return true;
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agentInstance) {
		return super.isEmbeddedAgentPresentationVisible(agentInstance);
	}

	@MireMexInternalCodegenAPI
	private void refreshOwner() {
		// Needs the two labels built by resetPlainVariables, which createLevels calls during
		// instantiateBlocks.
		this.level1.addAll(new LevelElement[] {this.ParametersLabel, this.FunctionsLabel});
	}

	@Override
	public Level[] getLevels() {
		return this.levels;
	}

	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
	    this.ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false /* is3D */, 70.0, 60.0, 0, 0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		this.FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false /* is3D */, 370.0, 60.0, 0, 0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
	}

	@MireMexInternalCodegenAPI
	private void getTopBlock() {
	}

	@MireMexInternalCodegenAPI
	private void postCreate() {
	}

	private void createLevels() {
		// level1 is appended after the parent's levels, and the labels are built only once it
		// exists.
		this.level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
		this.levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {this.level1});
		resetPlainVariables();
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
	public String getNameOf(Port<?, ?> port) {
		if (port == this.in)
			return "in";
		else
			return super.getNameOf(port);
	}

	/**
	 * Builds all blocks at once; the no-argument constructor leaves that to
	 * instantiateBaseStructure_xjal.
	 */
	public PedServices_xjal(final Engine engine_xjal, final Agent owner_xjal, final AgentList<? extends PedServices_xjal> population_xjal) {
		super(engine_xjal, owner_xjal, population_xjal);
		instantiateBlocks();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		// Re-resolves pedLevel_xjal and pedSettings so they follow the new owner.
		super.onOwnerChanged_xjal();
		resolveParentReferences();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBlocks();
	}

	@MireMexInternalCodegenAPI
	private void instantiateBlocks() {
		this.selectQueueBlock = this.instantiate_selectQueueBlock_xjal();
		this.selectServiceBlock = this.instantiate_selectServiceBlock_xjal();
		this.queueHold = this.instantiate_queueHold_xjal();
		this.exitBlock = this.instantiate_exitBlock_xjal();
		this.cancelBlock = this.instantiate_cancelBlock_xjal();
		this.selectGBBlock1 = this.instantiate_selectGBBlock1_xjal();
		this.queueGB = this.instantiate_queueGB_xjal();
		this.selectGBBlock2 = this.instantiate_selectGBBlock2_xjal();
		this.exitGB2 = this.instantiate_exitGB2_xjal();
		this.waitInAreaGB1 = this.instantiate_waitInAreaGB1_xjal();
		this.waitInQueueGB = this.instantiate_waitInQueueGB_xjal();
		this.exitGB1 = this.instantiate_exitGB1_xjal();
		this.waitInArea = this.instantiate_waitInArea_xjal();
		this.goToQueue = this.instantiate_goToQueue_xjal();
		this.waitInQueue = this.instantiate_waitInQueue_xjal();
		this.selectOutput = this.instantiate_selectOutput_xjal();
		this.waitInAreaGB2 = this.instantiate_waitInAreaGB2_xjal();
		this.goToQueueHold = this.instantiate_goToQueueHold_xjal();
		this.selectOutput1 = this.instantiate_selectOutput1_xjal();
		this.waitInService = this.instantiate_waitInService_xjal();
		this.selectOutput2 = this.instantiate_selectOutput2_xjal();
		this.selectOutput3 = this.instantiate_selectOutput3_xjal();

		this.createLevels();
		resolveParentReferences();
	}

	@MireMexInternalCodegenAPI
	private void resolveParentReferences() {
		this.pedLevel_xjal = this.get_PedLevel_xjal();
		this.pedSettings = this.get_PedSettings();
	}

	public PedServices_xjal() {
	}

	/**
	 * Parameters are marked as set before the markup is stored, in the same way add_queues does
	 * for its agents.
	 */
	public PedServices_xjal(final ServiceBase markup) {
		super();

		markParametersAreSet();
		this.markup = markup;
	}

	@MireMexInternalCodegenAPI
	private void instantiateMissingAgents() {
		// Creates agents only for indices between the current size and the target count; with a
		// count of 0 nothing is added here, and queues and services come from initLabels.
		int queuesCount = 0;
		for (int index = queues.size(); index < queuesCount; index++) { // create missing agents in the "queues" collection
			instantiate_queues_xjal(index);
		}

		int servicesCount = 0;
		for (int index = services.size(); index < servicesCount; index++) { // create missing agents in the "services" collection
			instantiate_services_xjal(index);
		}

	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// Each block is configured, given its speed and created before any connection is made; the
		// wiring then fixes every route, and queues and services present at this point are set up
		// last.
		super.doCreate();
		this.instantiateMissingAgents();
		resetPlainVariables2();
		Map usdCollectionsMap = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap());
		this.getTopBlock();
		this.refreshOwner();
		this.level1.initialize();
		this.presentation.initialize_xjal(false, false, new Object[] {this.level1});
		this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		this.instantiateMissingAgents();
		this.icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.pedestrian.PedServices_xjal.icon", "modelElementDescriptors"), false, true);
		this.icon.setIconOffsets(0.0, 0.0);
		this.configureSelectQueueBlock(this.selectQueueBlock, null);
		this.setSelectQueueBlockSpeed(this.selectQueueBlock, null);
		this.selectQueueBlock.createAsEmbedded();
		this.configureSelectServiceBlock(this.selectServiceBlock, null);
		this.setSelectServiceBlockSpeed(this.selectServiceBlock, null);
		this.selectServiceBlock.createAsEmbedded();
		this.configureQueueHold(this.queueHold, null);
		this.setQueueHoldSpeed(this.queueHold, null);
		this.queueHold.createAsEmbedded();
		this.configureExitBlock(this.exitBlock, null);
		this.setExitBlockSpeed(this.exitBlock, null);
		this.exitBlock.createAsEmbedded();
		this.configureCancelBlock(this.cancelBlock, null);
		this.setCancelBlockSpeed(this.cancelBlock, null);
		this.cancelBlock.createAsEmbedded();
		this.configureSelectGBBlock1(this.selectGBBlock1, null);
		this.setSelectGBBlock1Speed(this.selectGBBlock1, null);
		this.selectGBBlock1.createAsEmbedded();
		this.configureQueueGB(this.queueGB, null);
		this.setQueueGBSpeed(this.queueGB, null);
		this.queueGB.createAsEmbedded();
		this.configureSelectGBBlock2(this.selectGBBlock2, null);
		this.setSelectGBBlock2Speed(this.selectGBBlock2, null);
		this.selectGBBlock2.createAsEmbedded();
		this.configureExitGB2(this.exitGB2, null);
		this.setExitGB2Speed(this.exitGB2, null);
		this.exitGB2.createAsEmbedded();
		this.configureWaitInAreaGB1(this.waitInAreaGB1, null);
		this.setWaitInAreaGB1Speed(this.waitInAreaGB1, null);
		this.waitInAreaGB1.createAsEmbedded();
		this.configureWaitInQueueGB(this.waitInQueueGB, null);
		this.setWaitInQueueGBSpeed(this.waitInQueueGB, null);
		this.waitInQueueGB.createAsEmbedded();
		this.configureExitGB1(this.exitGB1, null);
		this.setExitGB1Speed(this.exitGB1, null);
		this.exitGB1.createAsEmbedded();
		this.configureWaitInArea(this.waitInArea, null);
		this.setWaitInAreaSpeed(this.waitInArea, null);
		this.waitInArea.createAsEmbedded();
		this.configureGoToQueue(this.goToQueue, null);
		this.setGoToQueueSpeed(this.goToQueue, null);
		this.goToQueue.createAsEmbedded();
		this.configureWaitInQueue(this.waitInQueue, null);
		this.setWaitInQueueSpeed(this.waitInQueue, null);
		this.waitInQueue.createAsEmbedded();
		this.configureSelectOutput(this.selectOutput, null);
		this.setSelectOutputSpeed(this.selectOutput, null);
		this.selectOutput.createAsEmbedded();
		this.configureWaitInAreaGB2(this.waitInAreaGB2, null);
		this.setWaitInAreaGB2Speed(this.waitInAreaGB2, null);
		this.waitInAreaGB2.createAsEmbedded();
		this.configureGoToQueueHold(this.goToQueueHold, null);
		this.setGoToQueueHoldSpeed(this.goToQueueHold, null);
		this.goToQueueHold.createAsEmbedded();
		this.configureSelectOutput1(this.selectOutput1, null);
		this.setSelectOutput1Speed(this.selectOutput1, null);
		this.selectOutput1.createAsEmbedded();
		this.configureWaitInService(this.waitInService, null);
		this.setWaitInServiceSpeed(this.waitInService, null);
		this.waitInService.createAsEmbedded();
		this.configureSelectOutput2(this.selectOutput2, null);
		this.setSelectOutput2Speed(this.selectOutput2, null);
		this.selectOutput2.createAsEmbedded();
		this.configureSelectOutput3(this.selectOutput3, null);
		this.setSelectOutput3Speed(this.selectOutput3, null);
		this.selectOutput3.createAsEmbedded();
		// Agents enter at selectGBBlock1; queueGB leads through queueHold and selectQueueBlock
		// into a queue, waitInQueueGB through goToQueueHold to selectOutput3, and waitInAreaGB1
		// into waitInArea. Each waiting block's out or ccl ends at exitBlock or cancelBlock.
		this.queueHold.out.connect(this.selectQueueBlock.in);
		this.in.map(this.selectGBBlock1.in);
		this.queueGB.out.connect(this.queueHold.in);
		this.exitGB2.out.connect(this.exitBlock.in);
		this.exitGB1.out.connect(this.exitBlock.in);
		this.waitInAreaGB1.out.connect(this.waitInArea.in);
		this.waitInArea.out.connect(this.exitBlock.in);
		this.waitInArea.ccl.connect(this.cancelBlock.in);
		this.waitInQueueGB.out.connect(this.goToQueueHold.in);
		this.goToQueue.out.connect(this.selectOutput.in);
		this.waitInQueue.ccl.connect(this.cancelBlock.in);
		this.goToQueue.ccl.connect(this.cancelBlock.in);
		this.selectOutput.outT.connect(this.selectOutput2.in);
		this.selectOutput.outF.connect(this.exitBlock.in);
		this.waitInAreaGB2.out.connect(this.waitInArea.in);
		this.goToQueueHold.out.connect(this.selectOutput3.in);
		// goToQueue's fre port joins its out port at selectOutput, so freed and arrived members
		// are routed alike.
		this.goToQueue.fre.connect(this.selectOutput.in);
		this.waitInService.out.connect(this.exitBlock.in);
		this.waitInService.in.connect(this.selectOutput1.outT);
		this.waitInQueue.out.connect(this.selectOutput1.in);
		this.selectOutput1.outF.connect(this.exitBlock.in);
		this.selectOutput2.outT.connect(this.waitInQueue.in);
		this.waitInService.ccl.connect(this.cancelBlock.in);
		this.selectOutput3.outT.connect(this.goToQueue.in);
		this.selectOutput3.outF.connect(this.waitInService.in);
		this.selectOutput2.outF.connect(this.waitInService.in);
		
		// Only queues and services already present are handled here; those built later by
		// initLabels get defaults, connections and creation through add_queues and add_services.
		for (int i = 0; i < this.queues.size(); i++) {
			PedService_queue_xjal<T> queue = queues.get(i);
			configureQueue(queue, i, null);
			connectQueue(queue, i, null);
			queue.createAsEmbedded();
		}

		for (int i = 0; i < this.services.size(); i++) {
			PedService_service_xjal<T> service = services.get(i);
			configureService(service, i, null);
			connectService(service, i, null);
			service.createAsEmbedded();
		}

		this.setupInitialConditions_xjal(PedServices_xjal.class);
		this.postCreate();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// Queue and service agents start before the fixed blocks.
		super.doStart();
		for (Agent a : this.queues) {
			a.startAsEmbedded();
		}
		for (Agent a : this.services) {
			a.startAsEmbedded();
		}
		this.selectQueueBlock.startAsEmbedded();
		this.selectServiceBlock.startAsEmbedded();
		this.queueHold.startAsEmbedded();
		this.exitBlock.startAsEmbedded();
		this.cancelBlock.startAsEmbedded();
		this.selectGBBlock1.startAsEmbedded();
		this.queueGB.startAsEmbedded();
		this.selectGBBlock2.startAsEmbedded();
		this.exitGB2.startAsEmbedded();
		this.waitInAreaGB1.startAsEmbedded();
		this.waitInQueueGB.startAsEmbedded();
		this.exitGB1.startAsEmbedded();
		this.waitInArea.startAsEmbedded();
		this.goToQueue.startAsEmbedded();
		this.waitInQueue.startAsEmbedded();
		this.selectOutput.startAsEmbedded();
		this.waitInAreaGB2.startAsEmbedded();
		this.goToQueueHold.startAsEmbedded();
		this.selectOutput1.startAsEmbedded();
		this.waitInService.startAsEmbedded();
		this.selectOutput2.startAsEmbedded();
		this.selectOutput3.startAsEmbedded();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		resetPlainVariables2();
	}

	@MireMexInternalCodegenAPI
	private void resetPlainVariables2() {
		// Restored here so a reset block treats its queues as non-serpentine until initLabels runs
		// again.
		this.serpentineQueues = false;
	}

	public PedLevel_xjal get_PedLevel_xjal() {
		Agent owner = getOwner();
		// Null when the owner is not a PedLevel_xjal, which also leaves pedSettings null.
		if (owner instanceof PedLevel_xjal) {
			return (PedLevel_xjal) owner;
		} else {
			return null;
		}
	}

	public PedSettings get_PedSettings() {
		PedLevel_xjal pedLevel = this.get_PedLevel_xjal();
		if (pedLevel != null) {
			PedSettings pedSettings = pedLevel.get_PedSettings();
			if (pedSettings != null) {
				return pedSettings;
			}
		}
		return null;
	}

	@Override
	public List<Object>	getEmbeddedObjects() {
		// Appends to the parent's list, or to a new one when the parent gives none, with the two
		// populations listed after selectServiceBlock.
		List<Object> preferredValue = super.getEmbeddedObjects();
		if (preferredValue == null)
			preferredValue = new LinkedList<Object>();
		preferredValue.add(selectQueueBlock);
		preferredValue.add(selectServiceBlock);
		preferredValue.add(queues);
		preferredValue.add(services);
		preferredValue.add(queueHold);
		preferredValue.add(exitBlock);
		preferredValue.add(cancelBlock);
		preferredValue.add(selectGBBlock1);
		preferredValue.add(queueGB);
		preferredValue.add(selectGBBlock2);
		preferredValue.add(exitGB2);
		preferredValue.add(waitInAreaGB1);
		preferredValue.add(waitInQueueGB);
		preferredValue.add(exitGB1);
		preferredValue.add(waitInArea);
		preferredValue.add(goToQueue);
		preferredValue.add(waitInQueue);
		preferredValue.add(selectOutput);
		preferredValue.add(waitInAreaGB2);
		preferredValue.add(goToQueueHold);
		preferredValue.add(selectOutput1);
		preferredValue.add(waitInService);
		preferredValue.add(selectOutput2);
		preferredValue.add(selectOutput3);
		return preferredValue;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends PedServices_xjal> getPopulation() {
		return (AgentList<? extends PedServices_xjal>) super.getPopulation();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<? extends PedServices_xjal> agentsInRange(final double radius) {
		return (List<? extends PedServices_xjal>) super.agentsInRange(radius);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType purpose) {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The port goes first and the parent last, with the blocks and both populations in
		// between.
		this.in.onDestroy();
		selectQueueBlock.onDestroy();
		selectServiceBlock.onDestroy();
		for (Agent a : this.queues) {
			a.onDestroy();
		}
		for (Agent a : this.services) {
			a.onDestroy();
		}
		queueHold.onDestroy();
		exitBlock.onDestroy();
		cancelBlock.onDestroy();
		selectGBBlock1.onDestroy();
		queueGB.onDestroy();
		selectGBBlock2.onDestroy();
		exitGB2.onDestroy();
		waitInAreaGB1.onDestroy();
		waitInQueueGB.onDestroy();
		exitGB1.onDestroy();
		waitInArea.onDestroy();
		goToQueue.onDestroy();
		waitInQueue.onDestroy();
		selectOutput.onDestroy();
		waitInAreaGB2.onDestroy();
		goToQueueHold.onDestroy();
		selectOutput1.onDestroy();
		waitInService.onDestroy();
		selectOutput2.onDestroy();
		selectOutput3.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		// Unlike onDestroy, the parent finishes first, then each block and population.
		super.doFinish();
		selectQueueBlock.doFinish();
		selectServiceBlock.doFinish();
		for (Agent a : this.queues) {
			a.doFinish();
		}
		for (Agent a : this.services) {
			a.doFinish();
		}
		queueHold.doFinish();
		exitBlock.doFinish();
		cancelBlock.doFinish();
		selectGBBlock1.doFinish();
		queueGB.doFinish();
		selectGBBlock2.doFinish();
		exitGB2.doFinish();
		waitInAreaGB1.doFinish();
		waitInQueueGB.doFinish();
		exitGB1.doFinish();
		waitInArea.doFinish();
		goToQueue.doFinish();
		waitInQueue.doFinish();
		selectOutput.doFinish();
		waitInAreaGB2.doFinish();
		goToQueueHold.doFinish();
		selectOutput1.doFinish();
		waitInService.doFinish();
		selectOutput2.doFinish();
		selectOutput3.doFinish();
	}

	public boolean isInsideFlowchartBlock() {
		return false;
	}

    /**
     * instantiateAgent returns an agent already appended by instantiate_queues_xjal; callCreate
     * connects it to the flowchart before create().
     */
    public class _queues_Population extends AgentArrayList<PedService_queue_xjal<T>> {

		_queues_Population(Agent owner) {
			super(owner);
		}

		@Override
		@MireMexInternalCodegenAPI
		public PedService_queue_xjal<T> instantiateAgent(final int index) {
			return instantiate_queues_xjal(index);
		}

		@Override
		@MireMexInternalCodegenAPI
		public void callSetupParameters(PedService_queue_xjal<T> agent, int index, final TableInput table) {
			configureQueue(agent, index, table);
		}

		@Override
		@MireMexInternalCodegenAPI
		public void callCreate(PedService_queue_xjal<T> agent, int index, final TableInput table) {
			connectQueue(agent, index, table);
			agent.create();
		}

		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() {
			return false;
		}
    }

    /**
     * Same arrangement as the queues population, using the service methods.
     */
    public class _services_Population extends AgentArrayList<PedService_service_xjal<T>> {

		_services_Population(Agent owner) {
			super(owner);
		}

		@Override
		@MireMexInternalCodegenAPI
		public PedService_service_xjal<T> instantiateAgent(final int index) {
			return instantiate_services_xjal(index);
		}

		@Override
		@MireMexInternalCodegenAPI
		public void callSetupParameters(PedService_service_xjal<T> agent, int index, final TableInput table) {
			configureService(agent, index, table);
		}

		@Override
		@MireMexInternalCodegenAPI
		public void callCreate(PedService_service_xjal<T> agent, int index, final TableInput table) {
			connectService(agent, index, table);
			agent.create();
		}

		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() {
			return false;
		}
    }

	/** Service data source backed by the queues and services of this block */
	class ServiceQueueLookup<Q extends QueueUnit> implements ServiceDataSource<Q>, Serializable {

		@Override
		public Q getClosestQueue(ServiceUnit<Q> serviceUnit) {
			// Each lookup reports a null or foreign unit through error() and then reads the maps;
			// the result is the unit of the queue agent the service returns, or null when it
			// returns none.
			if (serviceUnit == null) {
				error(ValidationMessage.ARGUMENT_IS_NULL.formatMessage("serviceUnit"));
			}
			PedService_service_xjal service = serviceByUnit.get(serviceUnit);
			if (service == null) {
				error(ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.formatMessage(serviceUnit.getName(), markup.getName()));
			}
			PedService_queue_xjal queue = service.onCreated();
			if (queue == null) {
				return null;
			}
			return (Q) queue.queueUnit;
		}

		@Override
		public Q getClosestQueueNotEmpty(ServiceUnit<Q> serviceUnit) {
			if (serviceUnit == null) {
				error(ValidationMessage.ARGUMENT_IS_NULL.formatMessage("serviceUnit"));
			}
			PedService_service_xjal service = serviceByUnit.get(serviceUnit);
			if (service == null) {
				error(ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.formatMessage(serviceUnit.getName(), markup.getName()));
			}
			// Uses createLevels() of the service, the same call selectServiceQueue makes for the
			// closest non-empty policy.
			PedService_queue_xjal queue = service.createLevels();
			if (queue == null) {
				return null;
			}
			return (Q) queue.queueUnit;
		}

		@Override
		public Q getLongestQueue(ServiceUnit<Q> serviceUnit) {
			if (serviceUnit == null) {
				error(ValidationMessage.ARGUMENT_IS_NULL.formatMessage("serviceUnit"));
			}
			PedService_service_xjal service = serviceByUnit.get(serviceUnit);
			if (service == null) {
				error(ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.formatMessage(serviceUnit.getName(), markup.getName()));
			}
			// Uses setupBlock() of the service, the same call selectServiceQueue makes for the
			// longest policy.
			PedService_queue_xjal queue = service.setupBlock();
			if (queue == null) {
				return null;
			}
			return (Q) queue.queueUnit;
		}
		
		@Override
		public Q	getShortestQueue(Agent peds,	boolean isReverseQueue) {
			// No argument checks; delegates to findShortestQueue and maps the agent back to its
			// unit.
			PedService_queue_xjal queue = findShortestQueue(peds, isReverseQueue);
			if (queue == null) {
				return null;
			}
			return (Q) queue.queueUnit;
		}

		@Override
		public int queueSize(Q queue) {
			if (queue == null) {
				error(ValidationMessage.ARGUMENT_IS_NULL.formatMessage("queueUnit"));
			}
			PedService_queue_xjal queueBlock = queueByUnit.get(queue);
			if (queueBlock == null) {
				error(ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.formatMessage(queue.getName(), markup.getName()));
			}
			return queueBlock.setupBlock().size();
		}

		@Override
		public List<Agent> getPeds(Q queue) {
			if (queue == null) {
				error(ValidationMessage.ARGUMENT_IS_NULL.formatMessage("queueUnit"));
			}
			PedService_queue_xjal queueBlock = queueByUnit.get(queue);
			if (queueBlock == null) {
				error(ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.formatMessage(queue.getName(), markup.getName()));
			}
			// A copy wrapped as unmodifiable, so callers cannot change it and later queue changes
			// do not show in it.
			List<Agent> list = new ArrayList(queueBlock.setupBlock());
			return Collections.unmodifiableList(list);
		}

		public boolean isServiceSuspended(ServiceUnit<Q> serviceUnit) {
			if (serviceUnit == null) {
				error(ValidationMessage.ARGUMENT_IS_NULL.formatMessage("serviceUnit"));
			}
			PedService_service_xjal service = serviceByUnit.get(serviceUnit);
			if (service == null) {
				error(ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.formatMessage(serviceUnit.getName(), markup.getName()));
			}
			// Reports what onPresentationCreated() of the service returns.
			return service.onPresentationCreated();
		}

		public void setServiceSuspended(ServiceUnit<Q> serviceUnit, boolean isSuspended) {
			if (serviceUnit == null) {
				error(ValidationMessage.ARGUMENT_IS_NULL.formatMessage("serviceUnit"));
			}
			PedService_service_xjal service = serviceByUnit.get(serviceUnit);
			if (service == null) {
				error(ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.formatMessage(serviceUnit.getName(), markup.getName()));
			}
			// Suspension is applied by blocking or unblocking the service agent.
			service.setBlocked(isSuspended);
		}

		@Override
		public void onQueueCapacityChanged(Q queueUnit) {
			if (queueUnit == null) {
				error(ValidationMessage.ARGUMENT_IS_NULL.formatMessage("queueUnit"));
			}
			PedService_queue_xjal queue = queueByUnit.get(queueUnit);
			if (queue == null) {
				error(ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.formatMessage(queueUnit.getName(), markup.getName()));
			}
			// The capacity is read from the unit; if the queue's initLabels() is false afterwards,
			// queueHold is unblocked so waiting agents can be sent on.
			queue.setQueueCapacity(queueUnit.capacity());
			if (!queue.initLabels()) {
				queueHold.unblock();
			}
		}

		@Override
		public double getServiceUtilization(ServiceUnit<Q> serviceUnit) {
			if (serviceUnit == null) {
				error(ValidationMessage.ARGUMENT_IS_NULL.formatMessage("serviceUnit"));
				// Returns 0 after reporting a null or unknown unit.
				return 0;
			}
			PedService_service_xjal service = serviceByUnit.get(serviceUnit);
			if (service == null) {
				error(ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.formatMessage(serviceUnit.getName(), markup.getName()));
				return 0;
			}
			return service.getUtilization();

		}

		@Override
		public void resetServiceStats(ServiceUnit<Q> serviceUnit) {
			if (serviceUnit == null) {
				error(ValidationMessage.ARGUMENT_IS_NULL.formatMessage("serviceUnit"));
				// Returns without resetting anything after reporting a null or unknown unit.
				return;
			}
			PedService_service_xjal service = serviceByUnit.get(serviceUnit);
			if (service == null) {
				error(ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.formatMessage(serviceUnit.getName(), markup.getName()));
				return;
			}
			service.resetStats();
		}
	}

	/**
	 * Serving state of a group.
	 */
	enum GroupServeState {
		SERVE, // Group is being served
		EXIT;  // Group leader has left the service
	}

	/**
	 * Helper class to maintain group state:
	 * <ul>
	 * <li>Current behavior group uses
	 * <li>Target to move to current queue
	 * <li>Point to wait at the service
	 * </ul>
	 */
	class GroupEntry implements Serializable {

		private static final long	serialVersionUID	= 1L;
		/**
		 * Resolved once in moveToServed and kept for the whole visit of the group.
		 */
		ServiceGroupBehaviorType behaviorType;
		// Members of the group still in this block
		final List<Agent>	members	= new LinkedList<>();
		GroupServeState state;
		// Target in the queue the group members go to
		NodeTarget target;
		// Service point the group members wait at
		Point location;
	}

	class ServedAgent implements Serializable {

		private static final long	serialVersionUID	= 1L;
		/**
		 * Not serialized by default; the custom serialization annotation covers it.
		 */
		@MireMexCustomSerialization
		transient PedService pedService;
		/**
		 * Holds the registering PedService's reverseQueue result, carried over from
		 * PendingAgent.canEnter.
		 */
		boolean waitForPedToExit;
		/** Service agent currently serving the agent */
		@MireMexCustomSerialization
		transient PedService_service_xjal servingService;

		/**
		 * Delegates to the PedService with this service's unit.
		 */
		double serviceDelay(PedService_service_xjal service, Agent agent) {
			return pedService.delayTime(service.serviceUnit, agent);
		}

		double serviceRecoveryDelay(PedService_service_xjal service, Agent agent) {
			return pedService.recoveryDelay(service.serviceUnit, agent);
		}
	}

	class PendingAgent implements Serializable{
		private static final long serialVersionUID = 1L;
		@MireMexCustomSerialization
		transient PedService pedService;
		/**
		 * Result of pedService.reverseQueue(p) at registration.
		 */
		boolean canEnter;
	}

	/**
	 * Raw Comparator that orders queue agents closest first to a fixed point.
	 */
	class QueueDistanceComparator implements Comparator {

		private final Point point;

		QueueDistanceComparator(Point point) {
			this.point = point;
		}

		public int compareDistance(PedService_queue_xjal q1, PedService_queue_xjal q2) {
			// Distance between the value each queue's onLevelsCreated() returns and the point;
			// Double.compare gives a consistent order.
			double d1 = PedGeometry.distance(q1.onLevelsCreated(), point);
			double d2 = PedGeometry.distance(q2.onLevelsCreated(), point);
			return Double.compare(d1, d2);
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareDistance((PedService_queue_xjal) o1, (PedService_queue_xjal) o2);
		}
	}

	class GroupMembershipListener implements PedGroupListener, Serializable {

		private static final long	serialVersionUID	= 1L;

		@Override
		public void	pedAdded(PedGroup group,	Agent newMember) {
			// Members are added only to groups already tracked, so a group with no member inside
			// this block is unaffected.
			GroupEntry groupEntry = groupStates.get(group);
			if (groupEntry != null) {
				groupEntry.members.add(newMember);
			}
		}
		
		@Override
		public void	pedRemoved(PedGroup group,	Agent removedMember) {
			// Same emptiness rule as releaseServedAgent: the entry goes with its last member.
			GroupEntry groupEntry = groupStates.get(group);
			if (groupEntry != null) {
				groupEntry.members.remove(removedMember);
				if (groupEntry.members.isEmpty()) {
					groupStates.remove(group);
				}
			}
		}
		
		/**
		 * Leader, formation, assembly and disassembly events need no bookkeeping here.
		 */
		@Override
		public void	leaderChanged(PedGroup group,	Agent oldLeader,	Agent newLeader) {
		}
		
		@Override
		public void	formationChanged(PedGroup group,	Formation oldFormation,	Formation newFormation) {
		}
		
		@Override
		public void	groupAssembled(PedGroup group) {
		}
		
		@Override
		public void	groupDisassembled(PedGroup group) {
		}
	}


}
