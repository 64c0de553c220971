package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorTransferTable;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.Split;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Controller of a conveyor transfer table
 */
public class ConveyorTransferTableController_xjal<T extends Agent> extends MHLBlock_xjal implements ConveyHost {

	/**
	 * Conveyor transfer table model element
	 */
	public ConveyorTransferTable<T> markup;

	/**
	 * Default for markup is null; setParametersToDefaultValues copies it in, and build rejects a
	 * null markup through Objects.requireNonNull, so a real table must be assigned before build.
	 */
	@MireMexInternalCodegenAPI
	public ConveyorTransferTable<T> _markup_DefaultValue_xjal() { return null; }

	public void set_markup(ConveyorTransferTable<T> markup)
	{
		// Assigning the same instance returns early and fires no callbacks; otherwise the queue is
		// re-pointed at the new table before the general onChange runs.
		if (markup == this.markup)
			return;
		ConveyorTransferTable<T> _oldValue_xjal = this.markup;
		this.markup = markup;
		onChange_markup_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Re-runs the markup callback with the current value; the callback ignores its argument, so
	 * this only re-syncs the queue's node with markup.
	 */
	protected void onChange_markup()
	{
		onChange_markup_xjal(markup);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_markup_xjal(ConveyorTransferTable<T> _old)
	{
		// Keeps the priority queue's node in step with the table; initQueue does the same at
		// creation, and this covers later reassignments.
		queue.set_node(markup);
	}

// variables

	private boolean failed;

	/**
	 * Transition currently set to run forward, carrying agents into the table; null while a
	 * switching delay runs, because each switch delay's onEnter calls clearSwitch.
	 */
	private TransitionManager.SwitchSegment enterSegment;

	/**
	 * Transition currently set to run backward, carrying agents out of the table; applySwitch and
	 * clearSwitch always set or clear it together with enterSegment.
	 */
	private TransitionManager.SwitchSegment exitSegment;

	/**
	 * Set only by build, and only when the router reports exactly one segment; isReadyToSwitch and
	 * restoreOrientation treat it as the default position the table returns to.
	 */
	private TransitionManager.SwitchSegment singleSegment;

	/**
	 * Made in build from the settings and the table; supplies each agent's SwitchPlan, the list of
	 * segments and the opposite of each segment.
	 */
	private TransitionManager router;

	/**
	 * Starts true in initPlainVariables, which makes needsSwitch false for the first agent;
	 * completeSwitch then switches straight to that agent's enter segment and clears the flag, so
	 * only later changes go through the switching delay.
	 */
	private boolean switchPending;

	/**
	 * Route of each agent currently inside the table, keyed by agent in insertion order; every
	 * block callback looks its agent up here, so the entry must exist from transferAgent until
	 * removeAgentState.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<Agent, AgentRoute> agentRoutes = new LinkedHashMap<>();

	/**
	 * Agents recorded by enterHold's onEnter and dropped by removeAgentState; canAcceptAgent reads
	 * it to decide whether a new agent may join those already on the table.
	 */
	@MireMexCustomSerialization
	private transient ArrayList<T> transferringAgents = new ArrayList<>();

	/**
	 * Registered with the router in build; re-evaluates enterHold when a path of the table becomes
	 * empty.
	 */
	private ConveyorPathListener itemWatcher;

	/**
	 * Registered with the router in build; reacts to direction and max speed changes of the
	 * table's paths.
	 */
	private ConveyorPathListener pathStateListener;

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 2;

	@Override
	public void setParametersToDefaultValues()
	{
		// Inherited parameters are reset first, then markup, which leaves it null until a table is
		// assigned.
		super.setParametersToDefaultValues();
		this.markup = _markup_DefaultValue_xjal();
	}


	/**
	 * For internal use. Assigns value to a field by its name.
	 *
	 * @param name parameter/public variable name, if some parameter is hidden by local variable with the same name
	 *             try using <code>set_foo</code>.
	 * @param useSetter if true - setter method for the parameter will be invoked.
	 * @return true if required parameter was found false otherwise
	 */
	@Override
	public boolean setParameter(String name, Object __value__, boolean useSetter)
	{
		// With useSetter the change callbacks run and the queue follows the new table; without it
		// only the field changes. Unknown names go to the superclass, whose result tells whether
		// the name was found.
		switch (name)
		{
		case "markup" :
		{
			if (useSetter)
				set_markup((ConveyorTransferTable<T>)__value__);
			else
				markup = (ConveyorTransferTable<T>)__value__;
			return true;
		}
		default: return super.setParameter(name, __value__, useSetter);
		}
	}

	/**
	 * For internal use. Returns field by its name.
	 *
	 * @param name parameter/public variable name, if some field is hidden by local variable with the same name
	 *             try using <code>get_foo</code>.
	 */
	@Override
	public <T> T getParameter(String name)
	{
		// The method's own type parameter T hides the class's T, so markup is cast unchecked to
		// whatever the caller expects, and a wrong type only fails where the caller uses the
		// value.
		switch (name)
		{
		case "markup" :
		{
			return (T)markup;
		}
		default: return super.getParameter(name);
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNameCache = null;

	@Override
	public String[] getParameterNames()
	{
		// The cache is static, so one array serves all instances: it is built on the first call
		// from the superclass names plus markup and returned unchanged afterwards.
		if (parameterNameCache == null)
		{
			List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			names.add("markup");
			parameterNameCache = names.toArray(new String[names.size()]);
		}
		return parameterNameCache;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors16 = createElementDescriptors(ConveyorTransferTableController_xjal.class);

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		return elementDescriptors16;
	}

	@Override
	public String getNameOf(Agent agent)
	{
		// Compares by identity against each embedded block and returns that block's field name;
		// any other agent is resolved by the superclass.
		if (agent == this.enterTransfer) return "enterTransfer";
		if (agent == this.moveToProcess) return "moveToProcess";
		if (agent == this.moveToExit) return "moveToExit";
		if (agent == this.targetTransfer) return "targetTransfer";
		if (agent == this.exitTransfer) return "exitTransfer";
		if (agent == this.enter) return "enter";
		if (agent == this.exit) return "exit";
		if (agent == this.enterHold) return "enterHold";
		if (agent == this.exitSwitchDelay) return "exitSwitchDelay";
		if (agent == this.selectOutput) return "selectOutput";
		if (agent == this.enterSwitchDelay) return "enterSwitchDelay";
		if (agent == this.selectOutput2) return "selectOutput2";
		if (agent == this.queue) return "queue";
		if (agent == this.restoreOrientation) return "restoreOrientation";
		if (agent == this.sink) return "sink";
		if (agent == this.split) return "split";
		if (agent == this.selectOutput1) return "selectOutput1";
		if (agent == this.delay) return "delay";
		if (agent == this.directionBlocker) return "directionBlocker";
		if (agent == this.cancelQueueEnter) return "cancelQueueEnter";
		return super.getNameOf(agent);
	}

	@Override
	public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(Agent agent)
	{
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> agentList)
	{
		return super.getNameOf(agentList);
	}

	@Override
	public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList)
	{
		return super.getAnimationSettingsOf(agentList);
	}

	/**
	 * Enters agents that needs processing
	 */
	public ConveyorTransfer_xjal<T> enterTransfer;

	/**
	 * Instantiate {@link #enterTransfer enterTransfer}
	 */
	protected ConveyorTransfer_xjal<T> instantiate_enterTransfer_xjal()
	{
		// Transfers an agent onto the transition of its route's enter segment, at offset 0 and in
		// the direction the route gives; database logging is off for this block.
		return new ConveyorTransfer_xjal<T>(getEngine(), this, null)
		{
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			@Override
			public ILocation location(T agent)
			{
				return getEnterTransferLocation(this, agent);
			}

			@Override
			public ConveyorDirection direction(T agent)
			{
				return getEnterTransferDirection(this, agent);
			}
		};
	}

	private void initEnterTransfer(ConveyorTransfer_xjal<T> block, com.miremex.engine.database.TableInput input)
	{
	}

	@MireMexInternalCodegenAPI
	private void setEnterTransferSpeed(ConveyorTransfer_xjal<T> block, com.miremex.engine.database.TableInput input)
	{
	}

	/**
	 * Moves agents to the processing location
	 */
	public ConveyorMoveTo_xjal<T> moveToProcess;

	/**
	 * Instantiate {@link #moveToProcess moveToProcess}
	 */
	protected ConveyorMoveTo_xjal<T> instantiate_moveToProcess_xjal()
	{
		// Moves the agent along the enter transition to the processing point given by its route's
		// getEnterEndLocation.
		return new ConveyorMoveTo_xjal<T>(getEngine(), this, null)
		{
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			@Override
			public ILocation location(T agent)
			{
				return getProcessLocation(this, agent);
			}
		};
	}

	private void initMoveToProcess(ConveyorMoveTo_xjal<T> block, com.miremex.engine.database.TableInput input)
	{
	}

	@MireMexInternalCodegenAPI
	private void setMoveToProcessSpeed(ConveyorMoveTo_xjal<T> block, com.miremex.engine.database.TableInput input)
	{
	}

	/**
	 * Moves agents to the transferring location
	 */
	public ConveyorMoveTo_xjal<T> moveToExit;

	/**
	 * Instantiate {@link #moveToExit moveToExit}
	 */
	protected ConveyorMoveTo_xjal<T> instantiate_moveToExit_xjal()
	{
		// Moves the agent to offset 0 of its exit transition, as getExitStartLocation gives.
		return new ConveyorMoveTo_xjal<T>(getEngine(), this, null)
		{
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			@Override
			public ILocation location(T agent)
			{
				return getExitMoveLocation(this, agent);
			}
		};
	}

	private void initMoveToExit(ConveyorMoveTo_xjal<T> block, com.miremex.engine.database.TableInput input)
	{
	}

	@MireMexInternalCodegenAPI
	private void setMoveToExitSpeed(ConveyorMoveTo_xjal<T> block, com.miremex.engine.database.TableInput input)
	{
	}

	/**
	 * Transfers agents to next conveyor
	 */
	public ConveyorTransfer_xjal<T> targetTransfer;

	/**
	 * Instantiate {@link #targetTransfer targetTransfer}
	 */
	protected ConveyorTransfer_xjal<T> instantiate_targetTransfer_xjal()
	{
		// Transfers the agent from the exit transition onto the target conveyor, at the end its
		// route's flow direction selects.
		return new ConveyorTransfer_xjal<T>(getEngine(), this, null)
		{
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			@Override
			public ILocation location(T agent)
			{
				return getTargetTransferLocation(this, agent);
			}

			@Override
			public ConveyorDirection direction(T agent)
			{
				return getTargetTransferDirection(this, agent);
			}
		};
	}

	private void initTargetTransfer(ConveyorTransfer_xjal<T> block, com.miremex.engine.database.TableInput input)
	{
	}

	@MireMexInternalCodegenAPI
	private void setTargetTransferSpeed(ConveyorTransfer_xjal<T> block, com.miremex.engine.database.TableInput input)
	{
	}

	/**
	 * Transfers agent back to table
	 */
	public ConveyorTransfer_xjal<T> exitTransfer;

	/**
	 * Instantiate {@link #exitTransfer exitTransfer}
	 */
	protected ConveyorTransfer_xjal<T> instantiate_exitTransfer_xjal()
	{
		// Puts the agent on its exit transition at getExitEndLocation, in the route's exit
		// direction, and may turn it.
		return new ConveyorTransfer_xjal<T>(getEngine(), this, null)
		{
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			@Override
			public ILocation location(T agent)
			{
				return getExitTransferLocation(this, agent);
			}

			@Override
			public ConveyorDirection direction(T agent)
			{
				return getExitTransferDirection(this, agent);
			}

			@Override
			public boolean changeOrientation(T agent)
			{
				// canChangeExitOrientation always returns true, so every agent here is given
				// getExitTransferOrientation, which equals its current orientation when the route
				// has no turn.
				return canChangeExitOrientation(this, agent);
			}

			@Override
			public AgentOrientation orientation(T agent)
			{
				return getExitTransferOrientation(this, agent);
			}
		};
	}

	private void initExitTransfer(ConveyorTransfer_xjal<T> block, com.miremex.engine.database.TableInput input)
	{
	}

	@MireMexInternalCodegenAPI
	private void setExitTransferSpeed(ConveyorTransfer_xjal<T> block, com.miremex.engine.database.TableInput input)
	{
	}

	/**
	 * Captures agents entering the table
	 */
	public Enter<T> enter;

	/**
	 * Instantiate {@link #enter enter}
	 */
	protected Enter<T> instantiate_enter_xjal()
	{
		// Entry point used by transferAgent; removing an agent from here drops its table state
		// through releaseEnteredAgent.
		return new Enter<T>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			public void onRemove(T agent)
			{
				releaseEnteredAgent(this, agent);
			}
		};
	}

	private void initEnter(Enter<T> block, com.miremex.engine.database.TableInput input)
	{
		block.locationType = block._locationType_DefaultValue_xjal();
		block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
		block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setEnterSpeed(Enter<T> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

	/**
	 * Captures agents leaving the table
	 */
	public Exit<T> exit;

	/**
	 * Instantiate {@link #exit exit}
	 */
	protected Exit<T> instantiate_exit_xjal()
	{
		return new Exit<T>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			// Last block of the chain; the agent is handed back to its route's flowchart after the
			// table forgets it.
			public void onExit(T agent)
			{
				exitAgent(this, agent);
			}
		};
	}

	private void initExit(Exit<T> block, com.miremex.engine.database.TableInput input)
	{
	}

	@MireMexInternalCodegenAPI
	private void setExitSpeed(Exit<T> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

	/**
	 * Blocks entering agents while table is processed
	 */
	public Hold<T> enterHold;

	/**
	 * Instantiate {@link #enterHold enterHold}
	 */
	protected Hold<T> instantiate_enterHold_xjal()
	{
		// Agents wait here after the queue. The condition is true when canAcceptAgent rejects the
		// agent, which by the block's description keeps it blocked while the table is busy.
		return new Hold<T>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			public boolean condition(T agent)
			{
				return canPassHold(this, agent);
			}

			public void onEnter(T agent)
			{
				// Records the agent as transferring as soon as it reaches the hold, before its
				// condition lets it through.
				addHeldAgent(this, agent);
			}
		};
	}

	private void initEnterHold(Hold<T> block, com.miremex.engine.database.TableInput input)
	{
		// Conditional mode ties the hold to the condition callback above; the other settings keep
		// their defaults.
		block.mode = Hold.CONDITIONAL;
		block.nEntitiesForSelfBlock = block._nEntitiesForSelfBlock_DefaultValue_xjal();
		block.initiallyBlocked = block._initiallyBlocked_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setEnterHoldSpeed(Hold<T> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

	/**
	 * Exits agents to an exit segment after switching delay
	 */
	public Delay<T> exitSwitchDelay;

	/**
	 * Instantiate {@link #exitSwitchDelay exitSwitchDelay}
	 */
	protected Delay<T> instantiate_exitSwitchDelay_xjal()
	{
		// Used when selectOutput finds the agent's exit segment differs from the current one: both
		// segments are cleared for the table's switching delay in seconds, then
		// switchToExitSegment makes the agent's exit segment backward and its opposite forward.
		return new Delay<T>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			public double delayTime(T agent)
			{
				return getExitSwitchingDelay(this, agent);
			}

			@MireMexInternalCodegenAPI
			public com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime() { return SECOND; }

			public void onEnter(T agent, double delay)
			{
				resetSwitchOnExitEnter(this, agent, delay);
			}

			public void onAtExit(T agent)
			{
				switchToExitSegment(this, agent);
			}

			public void onRemove(T agent)
			{
				// Removal mid-delay also clears the switch, leaving no forward or backward segment
				// until another switch sets one.
				resetSwitchOnExitRemove(this, agent);
			}
		};
	}

	private void initExitSwitchDelay(Delay<T> block, com.miremex.engine.database.TableInput input)
	{
		block.type = block._type_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = false;
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setExitSwitchDelaySpeed(Delay<T> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

	/**
	 * Selects either inner or outer exit segment
	 */
	public SelectOutput<T> selectOutput;

	/**
	 * Instantiate {@link #selectOutput selectOutput}
	 */
	protected SelectOutput<T> instantiate_selectOutput_xjal()
	{
		return new SelectOutput<T>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			public boolean condition(T agent)
			{
				// True sends the agent through exitSwitchDelay, false straight to exitTransfer; it
				// is true whenever the current exitSegment is not the one the route needs,
				// including when exitSegment is null.
				return isExitSegmentChanged(this, agent);
			}
		};
	}

	private void initSelectOutput(SelectOutput<T> block, com.miremex.engine.database.TableInput input)
	{
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void setSelectOutputSpeed(SelectOutput<T> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

	/**
	 * Delays entrance to switch during switching time
	 */
	public Delay<T> enterSwitchDelay;

	/**
	 * Instantiate {@link #enterSwitchDelay enterSwitchDelay}
	 */
	protected Delay<T> instantiate_enterSwitchDelay_xjal()
	{
		// Used when needsSwitch is true: both segments are cleared for the switching delay, then
		// the agent's enter segment is made forward and its opposite backward before
		// enterTransfer.
		return new Delay<T>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			public double delayTime(T agent)
			{
				return getEnterSwitchingDelay(this, agent);
			}

			@MireMexInternalCodegenAPI
			public com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime() { return SECOND; }

			public void onEnter(T agent, double delay)
			{
				resetSwitchOnEnterEnter(this, agent, delay);
			}

			public void onAtExit(T agent)
			{
				switchToEnterSegment(this, agent);
			}

			public void onRemove(T agent)
			{
				resetSwitchOnEnterRemove(this, agent);
			}
		};
	}

	private void initEnterSwitchDelay(Delay<T> block, com.miremex.engine.database.TableInput input)
	{
		block.type = block._type_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = false;
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setEnterSwitchDelaySpeed(Delay<T> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

	/**
	 * Performs switching by selecting inner or outer entrance segment
	 */
	public SelectOutput<T> selectOutput2;

	/**
	 * Instantiate {@link #selectOutput2 selectOutput2}
	 */
	protected SelectOutput<T> instantiate_selectOutput2_xjal()
	{
		return new SelectOutput<T>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			public boolean condition(T agent)
			{
				// True routes through enterSwitchDelay, false straight to enterTransfer. For
				// example, with enterSegment A, switchPending false and a route entering on B, the
				// agent waits the switching delay before B becomes the forward segment.
				return needsSwitch(this, agent);
			}

			public void onExitFalse(T agent)
			{
				// Runs on every false exit but only acts while switchPending is still set, which
				// is the case for the first agent only.
				completeSwitch(this, agent);
			}
		};
	}

	private void initSelectOutput2(SelectOutput<T> block, com.miremex.engine.database.TableInput input)
	{
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void setSelectOutput2Speed(SelectOutput<T> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

	/**
	 * Prioritizes agents for processing
	 */
	public ConveyorNodePriorityQueue_xjal<Agent> queue;

	/**
	 * Instantiate {@link #queue queue}
	 */
	protected ConveyorNodePriorityQueue_xjal<Agent> instantiate_queue_xjal()
	{
		// Priority queue bound to the table node; each agent's source path is the conveyor of its
		// route's enter segment.
		return new ConveyorNodePriorityQueue_xjal<Agent>(getEngine(), this, null)
		{
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			@Override
			public com.miremex.engine.markup.ConveyorPath sourcePath(Agent agent)
			{
				return getQueueSourcePath(this, agent);
			}
		};
	}

	private void initQueue(ConveyorNodePriorityQueue_xjal<Agent> block, com.miremex.engine.database.TableInput input)
	{
		// Reads markup at creation; later reassignments reach the queue through
		// onChange_markup_xjal.
		block.node = markup;
	}

	@MireMexInternalCodegenAPI
	private void setQueueSpeed(ConveyorNodePriorityQueue_xjal<Agent> block, com.miremex.engine.database.TableInput input)
	{
	}

	/**
	 * Holds a copy of the transferred agent for the switching delay, then switches the table back
	 */
	public Delay<T> restoreOrientation;

	/**
	 * Instantiate {@link #restoreOrientation restoreOrientation}
	 */
	protected Delay<T> instantiate_restoreOrientation_xjal()
	{
		// Receives the copy made by split when isReadyToSwitch holds. After the switching delay
		// the table returns to singleSegment, and enterHold is re-checked when the copy leaves,
		// because canAcceptAgent rejects every agent while this block is not empty.
		return new Delay<T>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			public double delayTime(T agent)
			{
				return getRestoreSwitchingDelay(this, agent);
			}

			@MireMexInternalCodegenAPI
			public com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime() { return SECOND; }

			public void onEnter(T agent, double delay)
			{
				// Clearing on entry keeps enterSegment and exitSegment null for the whole
				// switch-back delay.
				resetSwitchOnRestoreEnter(this, agent, delay);
			}

			public void onAtExit(T agent)
			{
				switchToDefault(this, agent);
			}

			public void onExit(T agent)
			{
				recalculateEnterHold(this, agent);
			}

			public void onRemove(T agent)
			{
				// Removal still restores singleSegment and re-checks enterHold, so the table is
				// not left in the cleared state.
				switchToDefaultAndRecalculate(this, agent);
			}
		};
	}

	private void initRestoreOrientation(Delay<T> block, com.miremex.engine.database.TableInput input)
	{
		block.type = block._type_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = false;
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setRestoreOrientationSpeed(Delay<T> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

	/**
	 * Disposes of the agent copies made by split
	 */
	public Sink<Agent> sink;

	/**
	 * Instantiate {@link #sink sink}
	 */
	protected Sink<Agent> instantiate_sink_xjal()
	{
		// Destroys the copies coming out of restoreOrientation.
		return new Sink<Agent>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}
		};
	}

	private void initSink(Sink<Agent> block, com.miremex.engine.database.TableInput input)
	{
	}

	@MireMexInternalCodegenAPI
	private void setSinkSpeed(Sink<Agent> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

	/**
	 * Sends the agent to exit and its copy to restoreOrientation
	 */
	public Split<Agent, Agent> split;

	/**
	 * Instantiate {@link #split split}
	 */
	protected Split<Agent, Agent> instantiate_split_xjal()
	{
		// out carries the original agent on to exit; outCopy carries a copy to restoreOrientation.
		return new Split<Agent, Agent>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}
		};
	}

	private void initSplit(Split<Agent, Agent> block, com.miremex.engine.database.TableInput input)
	{
		block.locationType = block._locationType_DefaultValue_xjal();
		block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
		block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setSplitSpeed(Split<Agent, Agent> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

	/**
	 * Sends transferred agents straight to exit or, when the table should switch back, through split
	 */
	public SelectOutput<Agent> selectOutput1;

	/**
	 * Instantiate {@link #selectOutput1 selectOutput1}
	 */
	protected SelectOutput<Agent> instantiate_selectOutput1_xjal()
	{
		return new SelectOutput<Agent>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			public boolean condition(Agent agent)
			{
				// True sends the agent straight to exit; false sends it through split so the table
				// starts switching back. The condition turns false only with a default segment, an
				// empty queue, the table switched away from singleSegment and no switch-back in
				// progress.
				return isNotReadyToSwitch(this, agent);
			}
		};
	}

	private void initSelectOutput1(SelectOutput<Agent> block, com.miremex.engine.database.TableInput input)
	{
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void setSelectOutput1Speed(SelectOutput<Agent> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

	/**
	 * Zero delay for entering agents
	 */
	public Delay<Agent> delay;

	/**
	 * Instantiate {@link #delay delay}
	 */
	protected Delay<Agent> instantiate_delay_xjal()
	{
		// Passes agents on after zero seconds; it also receives agents re-entered through
		// cancelQueueEnter, and removal from here drops the agent's table state.
		return new Delay<Agent>(getEngine(), this, null)
		{
			public double delayTime(Agent agent)
			{
				return getZeroDelay(this, agent);
			}

			@MireMexInternalCodegenAPI
			public com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime() { return SECOND; }

			public void onRemove(Agent agent)
			{
				releaseAgent(this, agent);
			}
		};
	}

	private void initDelay(Delay<Agent> block, com.miremex.engine.database.TableInput input)
	{
		block.type = block._type_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		// The only setting here that differs from the block's defaults.
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void configureDelay(Delay<Agent> block, com.miremex.engine.database.TableInput input)
	{
	}

	/**
	 * Blocks entering agents while their exit segment is unavailable
	 */
	public Hold<T> directionBlocker;

	/**
	 * Instantiate {@link #directionBlocker directionBlocker}
	 */
	protected Hold<T> instantiate_directionBlocker_xjal()
	{
		// Holds agents before the queue; the condition is true while the agent's exit segment is
		// not free, and onDirectionChanged re-checks it.
		return new Hold<T>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}

			public boolean condition(T agent)
			{
				return isHoldSegmentBlocked(this, agent);
			}
		};
	}

	private void initDirectionBlocker(Hold<T> block, com.miremex.engine.database.TableInput input)
	{
		block.mode = Hold.CONDITIONAL;
		block.nEntitiesForSelfBlock = block._nEntitiesForSelfBlock_DefaultValue_xjal();
		block.initiallyBlocked = block._initiallyBlocked_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setDirectionBlockerSpeed(Hold<T> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

	/**
	 * Re-enters agents removed from the queue when a path stops
	 */
	public Enter<Agent> cancelQueueEnter;

	/**
	 * Instantiate {@link #cancelQueueEnter cancelQueueEnter}
	 */
	protected Enter<Agent> instantiate_cancelQueueEnter_xjal()
	{
		// Receives agents that onDirectionChanged took out of the queue and feeds them into delay,
		// so they pass directionBlocker again.
		return new Enter<Agent>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType)
			{
				return false;
			}
		};
	}

	private void initCancelQueueEnter(Enter<Agent> block, com.miremex.engine.database.TableInput input)
	{
		block.locationType = block._locationType_DefaultValue_xjal();
		block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
		block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setCancelQueueEnterSpeed(Enter<Agent> block, com.miremex.engine.database.TableInput input)
	{
		block.setSpeed(10, MPS);
	}

// functions implemantation

	/**
	 * location function
	 */
	private ILocation getEnterTransferLocation(ConveyorTransfer_xjal<T> block, T agent)
	{
		// This and the callbacks below read the agent's route, so they require an entry in
		// agentRoutes for the agent.
		return agentRoutes.get(agent).getEnterLocation();
	}

	/**
	 * direction function
	 */
	private ConveyorDirection getEnterTransferDirection(ConveyorTransfer_xjal<T> block, T agent)
	{
		return agentRoutes.get(agent).getEnterDirection();
	}

	/**
	 * location function
	 */
	private ILocation getProcessLocation(ConveyorMoveTo_xjal<T> block, T agent)
	{
		// Enter end, which lies half an item length past the transition end when the agent turns
		// on the table.
		return agentRoutes.get(agent).getEnterEndLocation();
	}

	/**
	 * location function
	 */
	private ILocation getExitMoveLocation(ConveyorMoveTo_xjal<T> block, T agent)
	{
		// Offset 0 of the exit transition.
		return agentRoutes.get(agent).getExitStartLocation();
	}

	/**
	 * location function
	 */
	private ILocation getTargetTransferLocation(ConveyorTransfer_xjal<T> block, T agent)
	{
		// Point on the target conveyor where the agent is placed; see AgentRoute.getExitLocation.
		return agentRoutes.get(agent).getExitLocation();
	}

	/**
	 * direction function
	 */
	private ConveyorDirection getTargetTransferDirection(ConveyorTransfer_xjal<T> block, T agent)
	{
		// The exit segment's flow also decides which end of the target conveyor getExitLocation
		// uses.
		return agentRoutes.get(agent).getExitSide();
	}

	/**
	 * location function
	 */
	private ILocation getExitTransferLocation(ConveyorTransfer_xjal<T> block, T agent)
	{
		return agentRoutes.get(agent).getExitEndLocation();
	}

	/**
	 * direction function
	 */
	private ConveyorDirection getExitTransferDirection(ConveyorTransfer_xjal<T> block, T agent)
	{
		return agentRoutes.get(agent).getExitDirection();
	}

	/**
	 * changeOrientation function
	 */
	private boolean canChangeExitOrientation(ConveyorTransfer_xjal<T> block, T agent)
	{
		return true;
	}

	/**
	 * orientation function
	 */
	private AgentOrientation getExitTransferOrientation(ConveyorTransfer_xjal<T> block, T agent)
	{
		return agentRoutes.get(agent).getOrientation();
	}

	/**
	 * onRemove function
	 */
	private void releaseEnteredAgent(Enter<T> block, T agent)
	{
		// Agent removed from enter: forgets its route and transferring entry and re-checks
		// enterHold.
		removeAgentState(agent);
	}

	/**
	 * onExit function
	 */
	private void exitAgent(Exit<T> block, T agent)
	{
		// The route must be read before removeAgentState deletes it, because the flowchart the
		// agent returns to is stored in the route.
		AgentRoute route = agentRoutes.get(agent);
		InternalFlowchart_xjal internalBlock = route.flowchart;
		removeAgentState(agent);
		// takeAgent comes last, after the table has no record left of the agent.
		internalBlock.takeAgent(agent);
	}

	/**
	 * condition function
	 */
	private boolean canPassHold(Hold<T> block, T agent)
	{
		// Negation of canAcceptAgent, so the condition is true while the agent must wait.
		return !canAcceptAgent(agent);
	}

	/**
	 * onEnter function
	 */
	private void addHeldAgent(Hold<T> block, T agent)
	{
		transferringAgents.add(agent);
	}

	/**
	 * delayTime function
	 */
	private double getExitSwitchingDelay(Delay<T> block, T agent)
	{
		// Table's switching delay converted to seconds, matching getUnitsForCodeOf_delayTime.
		return markup.getSwitchingDelay(com.miremex.engine.TimeUnits.SECOND);
	}

	/**
	 * onEnter function
	 */
	private void resetSwitchOnExitEnter(Delay<T> block, T agent, double delay)
	{
		// Entering a switch delay puts the table into the cleared state, with no forward or
		// backward segment.
		clearSwitch();
	}

	/**
	 * onAtExit function
	 */
	private void switchToExitSegment(Delay<T> block, T agent)
	{
		// Makes the route's exit segment backward and its opposite forward.
		switchExitSegment(agentRoutes.get(agent).getExitSegment());
	}

	/**
	 * onRemove function
	 */
	private void resetSwitchOnExitRemove(Delay<T> block, T agent)
	{
		clearSwitch();
	}

	/**
	 * condition function
	 */
	private boolean isExitSegmentChanged(SelectOutput<T> block, T agent)
	{
		// Identity comparison; a null exitSegment after clearSwitch also counts as changed.
		return exitSegment != agentRoutes.get(agent).getExitSegment();
	}

	/**
	 * delayTime function
	 */
	private double getEnterSwitchingDelay(Delay<T> block, T agent)
	{
		return markup.getSwitchingDelay(com.miremex.engine.TimeUnits.SECOND);
	}

	/**
	 * onEnter function
	 */
	private void resetSwitchOnEnterEnter(Delay<T> block, T agent, double delay)
	{
		clearSwitch();
	}

	/**
	 * onAtExit function
	 */
	private void switchToEnterSegment(Delay<T> block, T agent)
	{
		// Makes the route's enter segment forward and its opposite backward.
		switchEnterSegment(agentRoutes.get(agent).getEnterSegment());
	}

	/**
	 * onRemove function
	 */
	private void resetSwitchOnEnterRemove(Delay<T> block, T agent)
	{
		clearSwitch();
	}

	/**
	 * condition function
	 */
	private boolean needsSwitch(SelectOutput<T> block, T agent)
	{
		// While switchPending is set this is false regardless of segments, leaving the first agent
		// to completeSwitch.
		return !switchPending && enterSegment != agentRoutes.get(agent).getEnterSegment();
	}

	/**
	 * onExitFalse function
	 */
	private void completeSwitch(SelectOutput<T> block, T agent)
	{
		// After the first call the flag is false and this does nothing.
		if (switchPending)
		{
			switchPending = false;
			switchEnterSegment(agentRoutes.get(agent).getEnterSegment());
		}
	}

	/**
	 * sourcePath function
	 */
	private com.miremex.engine.markup.ConveyorPath getQueueSourcePath(ConveyorNodePriorityQueue_xjal<Agent> block, Agent agent)
	{
		// Queue priorities use the conveyor feeding the agent's enter segment.
		return agentRoutes.get(agent).getEnterSegment().conveyor;
	}

	/**
	 * delayTime function
	 */
	private double getRestoreSwitchingDelay(Delay<T> block, T agent)
	{
		return markup.getSwitchingDelay(com.miremex.engine.TimeUnits.SECOND);
	}

	/**
	 * onEnter function
	 */
	private void resetSwitchOnRestoreEnter(Delay<T> block, T agent, double delay)
	{
		clearSwitch();
	}

	/**
	 * onAtExit function
	 */
	private void switchToDefault(Delay<T> block, T agent)
	{
		// Returns the table to its single segment; reached only through restoreOrientation, which
		// receives copies only when singleSegment is set.
		switchEnterSegment(singleSegment);
	}

	/**
	 * onExit function
	 */
	private void recalculateEnterHold(Delay<T> block, T agent)
	{
		// Once the copy leaves, restoreOrientation no longer blocks canAcceptAgent, so waiting
		// agents are re-checked.
		enterHold.recalculateConditions();
	}

	/**
	 * onRemove function
	 */
	private void switchToDefaultAndRecalculate(Delay<T> block, T agent)
	{
		switchEnterSegment(singleSegment);
		enterHold.recalculateConditions();
	}

	/**
	 * condition function
	 */
	private boolean isNotReadyToSwitch(SelectOutput<Agent> block, Agent agent)
	{
		// Negated so the true output leads straight to exit and the false output to split.
		return !isReadyToSwitch();
	}

	/**
	 * delayTime function
	 */
	private double getZeroDelay(Delay<Agent> block, Agent agent)
	{
		// Zero seconds, in the units given by getUnitsForCodeOf_delayTime.
		return 0;
	}

	/**
	 * onRemove function
	 */
	private void releaseAgent(Delay<Agent> block, Agent agent)
	{
		// Also reached when cancel or removeFromSubBlocks take the agent from delay; their own
		// removeAgentState call then finds nothing left to remove and only repeats the re-check.
		removeAgentState(agent);
	}

	/**
	 * condition function
	 */
	private boolean isHoldSegmentBlocked(Hold<T> block, T agent)
	{
		// Delegates to isSegmentBlocked, which needs the agent's route.
		return isSegmentBlocked(agent);
	}

// Implementation methods

	/**
	 * Transfers entity from linked
	 */
	void transferAgent(InternalFlowchart_xjal linked, Agent agent, ConveyorPath fromPath, ConveyorPath toPath)
	{
		// Entry from a linked flowchart: the router picks the plan from the path the agent comes
		// from to the path it must leave on.
		TransitionManager.SwitchPlan plan = router.getPlan(fromPath, toPath);

		AgentRoute route = new AgentRoute(agent, linked, plan);
		// The size check applies only when the agent turns on the table.
		if (route.hasOffset())
		{
			AgentOrientation startOrientation = MaterialItemExtension.ext(agent).getOrientationOnConveyor();
			// Transition lengths are taken in meters and compared in whole nanometers.
			long enterLength = MHLUtils.toNanometers(route.getEnterSegment().transition.length(METER));
			long exitLength = MHLUtils.toNanometers(route.getExitSegment().transition.length(METER));

			// Half the agent's length along the conveyor, in its starting orientation for the
			// enter side and its turned orientation for the exit side.
			long enterReach = MHLUtils.toNanometers(AgentGeometry.getLength(agent, startOrientation)) / 2;
			long exitReach = MHLUtils.toNanometers(AgentGeometry.getLength(agent, route.getOrientation())) / 2;

			// Allows 5 nm of slack. Example: an enter transition of 0.5 m is 500,000,000 nm; an
			// agent 1.2 m long reaches 600,000,000 nm, more than 500,000,005, so the table reports
			// the error through markup.error naming the agent.
			if (enterLength + 5 < enterReach || exitLength + 5 < exitReach)
				markup.error(Messages.ErrorMessage.CANT_TRANSFER_AGENT_BECAUSE_IT_IS_TOO_LARGE.format(agent));
		}

		// The route is stored before enter.take, because the blocks downstream call back into
		// agentRoutes as soon as they receive the agent.
		agentRoutes.put(agent, route);
		enter.take((T) agent);
	}

	@Override
	public void updatePosition(Agent agent)
	{
		// Only agents inside the table get their animation refreshed, through their conveyor
		// controller.
		if (agentRoutes.containsKey(agent))
		{
			MaterialItemExtension.ext(agent).getConveyorController().refreshItemAnimation(agent);
		}
	}

	private void removeAgentState(Agent agent)
	{
		// Clears both records for the agent; calling it again for the same agent leaves map and
		// list unchanged and only repeats the re-check.
		agentRoutes.remove(agent);
		transferringAgents.remove(agent);
		// A freed place on the table can let an agent waiting in enterHold pass.
		enterHold.recalculateConditions();
	}

	@Override
	@MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative(Agent agent)
	{
		// Agents with a route report a block of their own flowchart as their representative; any
		// other agent maps to this table.
		AgentRoute route = agentRoutes.get(agent);
		if (route == null)
			return this;
		return route.flowchart.getFlowchartBlockRepresentative(agent);
	}

	@MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative()
	{
		return this;
	}

	@Override
	void build()
	{
		super.build();
		// Fails at once without a table; the table's descriptor then gets this controller
		// attached.
		Objects.requireNonNull(markup);
		((ConveyorTransferTableDescriptor) markup.getLibraryDescriptor()).attachController(this);

		// Registers the listener objects that exist at this point, which initPlainVariables
		// creates.
		router = new TransitionManager(getSettings(), markup);
		router.addPathStateListener(pathStateListener);
		router.addItemListener(itemWatcher);
		Collection<TransitionManager.SwitchSegment> segments = router.getSegments();
		// With exactly one segment the table starts switched to it and later switches back to it;
		// with several, no default exists and enterSegment stays null until the first agent sets
		// it.
		if (segments.size() == 1)
		{
			singleSegment = segments.iterator().next();
			switchEnterSegment(singleSegment);
		}

		// The queue and the five conveyor blocks are built last, after the router and default
		// segment are in place.
		queue.build();

		enterTransfer.build();
		moveToProcess.build();
		exitTransfer.build();
		moveToExit.build();
		targetTransfer.build();
	}

	/**
	 * Sets {@link ConveyorPath#setMaxSpeed max speed} of all transitions
	 * unless the table takes the speed of connected conveyors
	 */
	void setConveyorSpeed(double oldValue, double newValue)
	{
		// When the table takes the speed of connected conveyors, onMaxSpeedChanged sets transition
		// speeds instead and newValue is ignored here.
		if (!markup.isTakeSpeedOfConnectedConveyors())
			markup.getTransitions().forEach(path -> path.setMaxSpeed(newValue, MPS));
	}

	void onSpeedChanged(double oldValue, double newValue)
	{
	}

	boolean isFailed()
	{
		return failed;
	}

	void fail()
	{
		// The flag makes repeated calls do nothing; the first failure fails every transition of
		// the table.
		if (!failed)
		{
			failed = true;
			markup.getTransitions().forEach(path -> path.fail());
		}
	}

	void repair()
	{
		// Counterpart of fail: acts only while failed and repairs every transition.
		if (failed)
		{
			failed = false;
			markup.getTransitions().forEach(path -> path.repair());
		}
	}

	int transferringCount()
	{
		return transferringAgents.size();
	}

	T getTransferringAgent(int index)
	{
		// Index runs from 0 to transferringCount() - 1, in the order agents reached enterHold.
		return transferringAgents.get(index);
	}

	List<T> getTransferringAgents()
	{
		// Read-only view of the live list, so it reflects later additions and removals.
		return Collections.unmodifiableList(transferringAgents);
	}

	boolean isTransferring(Agent agent)
	{
		// Linear scan of the list.
		return transferringAgents.contains(agent);
	}

	@Override
	public Agent remove(Agent agent)
	{
		// An agent without a route is not in this table; null tells the caller nothing was
		// removed.
		if (!agentRoutes.containsKey(agent))
			return null;
		FlowchartBlock current = agent.currentBlock();
		// An agent in a Convey block is removed there and its state dropped here; an agent in any
		// other block is looked up among the sub-blocks, which drop the state themselves. If
		// either lookup fails, a RuntimeException is thrown.
		if (current instanceof Convey)
		{
			if (current.remove(agent) == null)
				throw new RuntimeException();
			removeAgentState(agent);
		}
		else
		{
			if (removeFromSubBlocks(agent) == null)
				throw new RuntimeException();
		}

		// In both cases the agent's item is also taken off the conveyors.
		MaterialItemExtension.ext(agent).getConveyorController().removeAgentItem(agent);

		return agent;
	}

	Agent removeFromSubBlocks(Agent agent)
	{
		AgentRoute route = agentRoutes.get(agent);
		if (route == null)
			return null;

		// Tried in this order, stopping at the first block that held the agent; removal from enter
		// or delay also runs their onRemove handlers, and removal from a switch delay clears the
		// switch.
		if (enter.remove(agent) != null || queue.remove(agent) != null
				|| delay.remove(agent) != null || enterSwitchDelay.remove(agent) != null
				|| moveToProcess.remove(agent) != null || exitSwitchDelay.remove(agent) != null
				|| moveToExit.remove(agent) != null)
		{
			removeAgentState(agent);
			return agent;
		}

		// Reached when the agent has a route but none of these blocks held it.
		throw new RuntimeException();
	}

	void recalculatePriorities()
	{
		queue.recalculatePriorities();
	}

	private boolean canAcceptAgent(T newAgent)
	{
		// Refuses any agent while the table switches back to its default segment or while the
		// agent's exit segment is not free.
		if (restoreOrientation.size() != 0 || isSegmentBlocked(newAgent))
			return false;

		AgentRoute route = agentRoutes.get(newAgent);
		// Example: agents X and Y are on the table, entered via segment A with no turn; a new
		// agent via A is accepted, one via B is refused, and if X turns on the table every new
		// agent is refused.
		if (!transferringAgents.isEmpty())
		{
			// Only agents entering through the current segment may join the transferring ones.

			if (enterSegment != route.getEnterSegment())
				return false;

			for (Agent agent : transferringAgents)
			{
				if (agentRoutes.get(agent).hasOffset())
				{
					// Agent changes orientation on conveyor. Prevent other agents.
					return false;
				}
			}
			return true;
		}

		// No agents are transferring: an agent needing another enter segment waits until every
		// transition is empty; with the current segment, or with a cleared switch, it is accepted.
		if (enterSegment != null && enterSegment != route.getEnterSegment())
		{
			// Switching is allowed only when all transitions are empty

			for (ConveyorPath path : markup.getTransitions())
			{
				if (path.size() != 0)
					return false;
			}
		}

		return true;
	}

	boolean isReadyToSwitch()
	{
		// False when there is no default segment or agents are still queued.
		if (singleSegment == null || !queue.isEmpty())
			return false;
		// Nothing to restore if the table already enters via the default segment, and only one
		// switch-back may run at a time.
		if (enterSegment == singleSegment)
			return false;
		if (restoreOrientation.size() != 0)
			return false;
		return true;
	}

	private void switchEnterSegment(TransitionManager.SwitchSegment outer)
	{
		// The given segment runs forward into the table, its opposite backward.
		applySwitch(outer, router.getOppositeSegment(outer));
	}

	private void switchExitSegment(TransitionManager.SwitchSegment inner)
	{
		// The given segment runs backward out of the table, its opposite forward.
		applySwitch(router.getOppositeSegment(inner), inner);
	}

	private void clearSwitch()
	{
		// Runs on entry to and removal from every switching delay; while both are null,
		// needsSwitch and isExitSegmentChanged see every route as needing a switch and
		// canAcceptAgent skips its empty-transitions check.
		enterSegment = null;
		exitSegment = null;
	}

	private void applySwitch(TransitionManager.SwitchSegment enter, TransitionManager.SwitchSegment exit)
	{
		// A null segment is stored but no transition direction is set for it; the other segment is
		// still applied.
		enterSegment = enter;
		if (enterSegment != null)
			enterSegment.transition.setDirection(ConveyorDirection.CONVEYOR_FORWARD);
		exitSegment = exit;
		if (exitSegment != null)
			exitSegment.transition.setDirection(ConveyorDirection.CONVEYOR_BACKWARD);
		MHLLogger.debug(this, "switch {enter: %s, exit: %s}",
				enter, exit);
	}

	boolean isSegmentBlocked(Agent agent)
	{
		AgentRoute route = agentRoutes.get(agent);
		// A busy exit segment holds the agent in directionBlocker and makes canAcceptAgent refuse
		// it; the agent must have a route.
		if (!route.getExitSegment().isFree())
			return true;
		return false;
	}

	/**
	 * Cancels the agent waiting to be processed and returns it to its flowchart's cancel block.
	 */
	public void cancel(Agent agent)
	{
		// No route means the agent is not in this table, so nothing happens.
		AgentRoute route = agentRoutes.get(agent);
		if (route == null)
			return;

		// Only agents still before enterHold can be cancelled; if none of the three blocks held
		// the agent, it stays where it is and keeps its state.
		if (cancelQueueEnter.remove(agent) != null ||
				delay.remove(agent) != null || queue.remove(agent) != null)
		{
			removeAgentState(agent);
			route.flowchart.cancelBlock.take(agent);
		}
	}

	/**
	 * Per-agent record joining the agent, the flowchart it returns to and the router's plan; every
	 * location is derived from the plan on each call.
	 */
	private class AgentRoute implements Serializable
	{
		/**
		 * For internal use.
		 */
		private static final long serialVersionUID = 1L;
		@MireMexCustomSerialization
		final transient private Agent agent;
		@MireMexCustomSerialization
		final transient private InternalFlowchart_xjal flowchart;

		final private TransitionManager.SwitchPlan plan;

		AgentRoute(Agent agent, InternalFlowchart_xjal flowchart, TransitionManager.SwitchPlan plan)
		{
			this.agent = agent;
			this.flowchart = flowchart;
			this.plan = plan;
		}

		/**
		 * The turn counts only when the plan's angle exceeds 0.0001 in absolute value.
		 */
		boolean hasOffset()
		{
			// true when the agent is turned on the table
			return Math.abs(plan.angle) > 0.0001;
		}

		TransitionManager.SwitchSegment getEnterSegment()
		{
			return plan.enter;
		}

		TransitionManager.SwitchSegment getExitSegment()
		{
			return plan.exit;
		}

		LocationConveyorOffset getEnterLocation()
		{
			// Offset 0 is the start of the enter transition.
			return new LocationConveyorOffset(plan.enter.transition, 0);
		}

		ConveyorDirection getEnterDirection()
		{
			return plan.enter.transitionDirection;
		}

		LocationConveyorOffset getEnterEndLocation()
		{
			// Example: a 2 m transition and a 1 m item that turns give 2.5 m, half the item past
			// the transition end.
			double length = plan.enter.transition.length(METER);
			if (hasOffset())
				length += MaterialItemExtension.ext(agent).getConveyorItem().getLengthMeters() * 0.5d;
			return new LocationConveyorOffset(plan.enter.transition, length);
		}

		LocationConveyorOffset getExitEndLocation()
		{
			// Example: a 2 m exit transition and an agent 0.8 m long in its turned orientation
			// give 1.6 m.
			double length = plan.exit.transition.length(METER);
			if (hasOffset())
			{
				AgentOrientation orientation = getOrientation();
				length -= AgentGeometry.getLength(agent, orientation) * 0.5d;
			}
			return new LocationConveyorOffset(plan.exit.transition, length);
		}

		ConveyorDirection getExitDirection()
		{
			return plan.exit.transitionDirection;
		}

		AgentOrientation getOrientation()
		{
			// Starts from the item's current orientation, which is returned unchanged when there
			// is no turn.
			AgentOrientation orientation = MaterialItemExtension.ext(agent).getConveyorItem().getOrientation();
			if (hasOffset())
			{
				try
				{
					// An angle that rotate rejects becomes a model error naming the table.
					orientation = ConveyUtils.rotate(orientation, plan.angle);
				}
				catch (IllegalArgumentException e)
				{
					throw error(Messages.ErrorMessage.INCORRENT_ANGLE_FOR_TRANSFER_TABLE.format(markup.getFullName()));
				}
			}
			return orientation;
		}

		LocationConveyorOffset getExitStartLocation()
		{
			return new LocationConveyorOffset(plan.exit.transition, 0);
		}

		LocationConveyorOffset getExitLocation()
		{
			final double offset;
			// Forward flow places the agent at the start of the target conveyor; any other flow
			// places it at the end, the conveyor's full length in meters.
			if (getExitSide() == CONVEYOR_FORWARD)
				offset = 0;
			else
			{
				offset = plan.exit.conveyor.length(METER);
			}
			return new LocationConveyorOffset(plan.exit.conveyor, offset);
		}

		ConveyorDirection getExitSide()
		{
			return plan.exit.flow;
		}
	}

	private double currentTime()
	{
		return time();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent)
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements()
	{
		level1.addAll(
			);
	}

	protected Level level1;

	private Level[] allLevels;

	@Override
	public Level[] getLevels()
	{
		return allLevels;
	}

	@MireMexInternalCodegenAPI
	private void afterLevelSetup()
	{
	}

	@MireMexInternalCodegenAPI
	private void beforeLevelSetup()
	{
	}

	@MireMexInternalCodegenAPI
	private void afterCreate()
	{
	}

	private void createLevels4()
	{
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);

		// Superclass levels come first, followed by level1.
		allLevels = UtilitiesArray.concatenateArrays(super.getLevels(), level1);

		afterLevelSetup();
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}

	public ConveyorTransferTableController_xjal(Engine __engine, Agent __owner, AgentList<? extends ConveyorTransferTableController_xjal> __population)
	{
		super(__engine, __owner, __population);
		// All embedded blocks exist once the constructor returns; doCreate configures and wires
		// them later.
		createEmbeddedBlocks();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		afterStructureCreated();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		createEmbeddedBlocks();
	}

	@MireMexInternalCodegenAPI
	private void createEmbeddedBlocks()
	{
		// Creates each of the twenty blocks, passing this controller, then the levels.
		enterTransfer = this.instantiate_enterTransfer_xjal();
		moveToProcess = this.instantiate_moveToProcess_xjal();
		moveToExit = this.instantiate_moveToExit_xjal();
		targetTransfer = this.instantiate_targetTransfer_xjal();
		exitTransfer = this.instantiate_exitTransfer_xjal();
		enter = this.instantiate_enter_xjal();
		exit = this.instantiate_exit_xjal();
		enterHold = this.instantiate_enterHold_xjal();
		exitSwitchDelay = this.instantiate_exitSwitchDelay_xjal();
		selectOutput = this.instantiate_selectOutput_xjal();
		enterSwitchDelay = this.instantiate_enterSwitchDelay_xjal();
		selectOutput2 = this.instantiate_selectOutput2_xjal();
		queue = this.instantiate_queue_xjal();
		restoreOrientation = this.instantiate_restoreOrientation_xjal();
		sink = this.instantiate_sink_xjal();
		split = this.instantiate_split_xjal();
		selectOutput1 = this.instantiate_selectOutput1_xjal();
		delay = this.instantiate_delay_xjal();
		directionBlocker = this.instantiate_directionBlocker_xjal();
		cancelQueueEnter = this.instantiate_cancelQueueEnter_xjal();

		createLevels4();

		afterStructureCreated();
	}

	@MireMexInternalCodegenAPI
	private void afterStructureCreated()
	{
	}

	/**
	 * Default constructor
	 */
	public ConveyorTransferTableController_xjal()
	{
	}

	public ConveyorTransferTableController_xjal(ConveyorTransferTable<T> markup)
	{
		markParametersAreSet();
		this.markup = markup;
	}

	@MireMexInternalCodegenAPI
	private void beforeCreate()
	{
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();

		beforeCreate();

		// Gives switchPending its starting true value and creates the two listeners.
		initPlainVariables();

		Map<Object,Object> _cached = (Map<Object,Object>)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

		beforeLevelSetup();
		addLevelElements();
		// level1 is initialized before the presentation is set up on it as the first level.
		level1.initialize();

		// setup background for the first level
		presentation.initialize_xjal(false, false, level1);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

		beforeCreate();
		// initialize model element animation
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal.icon", "modelElementDescriptors"), false, true);
		// initialize icon offset
		icon.setIconOffsets(0, 0);

		// Each block gets its settings, then its speed, then is created as embedded; ports are
		// connected only after all blocks are created.
		initEnterTransfer(this.enterTransfer, null);
		setEnterTransferSpeed(this.enterTransfer, null);
		this.enterTransfer.createAsEmbedded();
		initMoveToProcess(this.moveToProcess, null);
		setMoveToProcessSpeed(this.moveToProcess, null);
		this.moveToProcess.createAsEmbedded();
		initMoveToExit(this.moveToExit, null);
		setMoveToExitSpeed(this.moveToExit, null);
		this.moveToExit.createAsEmbedded();
		initTargetTransfer(this.targetTransfer, null);
		setTargetTransferSpeed(this.targetTransfer, null);
		this.targetTransfer.createAsEmbedded();
		initExitTransfer(this.exitTransfer, null);
		setExitTransferSpeed(this.exitTransfer, null);
		this.exitTransfer.createAsEmbedded();
		initEnter(this.enter, null);
		setEnterSpeed(this.enter, null);
		this.enter.createAsEmbedded();
		initExit(this.exit, null);
		setExitSpeed(this.exit, null);
		this.exit.createAsEmbedded();
		initEnterHold(this.enterHold, null);
		setEnterHoldSpeed(this.enterHold, null);
		this.enterHold.createAsEmbedded();
		initExitSwitchDelay(this.exitSwitchDelay, null);
		setExitSwitchDelaySpeed(this.exitSwitchDelay, null);
		this.exitSwitchDelay.createAsEmbedded();
		initSelectOutput(this.selectOutput, null);
		setSelectOutputSpeed(this.selectOutput, null);
		this.selectOutput.createAsEmbedded();
		initEnterSwitchDelay(this.enterSwitchDelay, null);
		setEnterSwitchDelaySpeed(this.enterSwitchDelay, null);
		this.enterSwitchDelay.createAsEmbedded();
		initSelectOutput2(this.selectOutput2, null);
		setSelectOutput2Speed(this.selectOutput2, null);
		this.selectOutput2.createAsEmbedded();
		initQueue(this.queue, null);
		setQueueSpeed(this.queue, null);
		this.queue.createAsEmbedded();
		initRestoreOrientation(this.restoreOrientation, null);
		setRestoreOrientationSpeed(this.restoreOrientation, null);
		this.restoreOrientation.createAsEmbedded();
		initSink(this.sink, null);
		setSinkSpeed(this.sink, null);
		this.sink.createAsEmbedded();
		initSplit(this.split, null);
		setSplitSpeed(this.split, null);
		this.split.createAsEmbedded();
		initSelectOutput1(this.selectOutput1, null);
		setSelectOutput1Speed(this.selectOutput1, null);
		this.selectOutput1.createAsEmbedded();
		initDelay(this.delay, null);
		configureDelay(this.delay, null);
		this.delay.createAsEmbedded();
		initDirectionBlocker(this.directionBlocker, null);
		setDirectionBlockerSpeed(this.directionBlocker, null);
		this.directionBlocker.createAsEmbedded();
		initCancelQueueEnter(this.cancelQueueEnter, null);
		setCancelQueueEnterSpeed(this.cancelQueueEnter, null);
		this.cancelQueueEnter.createAsEmbedded();

		// Wiring: enter, delay, directionBlocker, queue, enterHold and selectOutput2, which goes
		// through enterSwitchDelay or straight to enterTransfer; then moveToProcess and
		// selectOutput, which goes through exitSwitchDelay or straight to exitTransfer; then
		// moveToExit, targetTransfer and selectOutput1, which goes to exit directly or through
		// split.
		this.moveToProcess.in.connect(this.enterTransfer.out);
		this.targetTransfer.in.connect(this.moveToExit.out);
		this.exitTransfer.out.connect(this.moveToExit.in);
		this.enterHold.out.connect(this.selectOutput2.in);
		this.selectOutput.in.connect(this.moveToProcess.out);
		this.exitSwitchDelay.out.connect(this.exitTransfer.in);
		this.selectOutput.outF.connect(this.exitTransfer.in);
		this.selectOutput2.outT.connect(this.enterSwitchDelay.in);
		this.enterSwitchDelay.out.connect(this.enterTransfer.in);
		this.queue.out.connect(this.enterHold.in);
		this.selectOutput.outT.connect(this.exitSwitchDelay.in);
		// Copies go from restoreOrientation to sink and never reach exit.
		this.sink.in.connect(this.restoreOrientation.out);
		this.selectOutput1.in.connect(this.targetTransfer.out);
		this.selectOutput1.outT.connect(this.exit.in);
		this.selectOutput1.outF.connect(this.split.in);
		this.split.out.connect(this.exit.in);
		this.split.outCopy.connect(this.restoreOrientation.in);
		this.selectOutput2.outF.connect(this.enterTransfer.in);
		this.enter.out.connect(this.delay.in);
		this.delay.out.connect(this.directionBlocker.in);
		this.directionBlocker.out.connect(this.queue.in);
		// Cancelled queue agents re-enter at delay, bypassing enter.
		this.cancelQueueEnter.out.connect(this.delay.in);

		setupInitialConditions_xjal(ConveyorTransferTableController_xjal.class);

		afterCreate();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		this.enterTransfer.startAsEmbedded();
		this.moveToProcess.startAsEmbedded();
		this.moveToExit.startAsEmbedded();
		this.targetTransfer.startAsEmbedded();
		this.exitTransfer.startAsEmbedded();
		this.enter.startAsEmbedded();
		this.exit.startAsEmbedded();
		this.enterHold.startAsEmbedded();
		this.exitSwitchDelay.startAsEmbedded();
		this.selectOutput.startAsEmbedded();
		this.enterSwitchDelay.startAsEmbedded();
		this.selectOutput2.startAsEmbedded();
		this.queue.startAsEmbedded();
		this.restoreOrientation.startAsEmbedded();
		this.sink.startAsEmbedded();
		this.split.startAsEmbedded();
		this.selectOutput1.startAsEmbedded();
		this.delay.startAsEmbedded();
		this.directionBlocker.startAsEmbedded();
		this.cancelQueueEnter.startAsEmbedded();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables()
	{
		// Lets the first agent switch without delay; see completeSwitch.
		this.switchPending = true;
		// New listener instances on every call, including through setupPlainVariables_xjal; build
		// registers whichever instances exist when it runs.
		this.itemWatcher = new ItemWatcher();
		this.pathStateListener = new PathStateListener();
	}

	public ConveyorSystem_xjal get_ConveyorSystem_xjal()
	{
		Agent owner = this.getOwner();
		// The owner counts only when it is a conveyor system; otherwise null.
		return owner instanceof ConveyorSystem_xjal ? (ConveyorSystem_xjal)owner : null;
	}

	public MHLSettings get_MHLSettings()
	{
		// Null when the owner is not a conveyor system or has no settings.
		ConveyorSystem_xjal o_ConveyorSystem_xjal = get_ConveyorSystem_xjal();
		if (o_ConveyorSystem_xjal != null)
		{
			MHLSettings o_MHLSettings = o_ConveyorSystem_xjal != null ? o_ConveyorSystem_xjal.get_MHLSettings() : null;
			if (o_MHLSettings != null)
				return o_MHLSettings;
		}
		return null;
	}

	@Override
	public List<Object> getEmbeddedObjects()
	{
		List<Object> result = super.getEmbeddedObjects();
		// Appends all twenty blocks after whatever the superclass lists, starting a new list when
		// it returns none.
		if (result == null)
			result = new LinkedList<Object>();
		result.add(enterTransfer);
		result.add(moveToProcess);
		result.add(moveToExit);
		result.add(this.targetTransfer);
		result.add(this.exitTransfer);
		result.add(this.enter);
		result.add(this.exit);
		result.add(this.enterHold);
		result.add(this.exitSwitchDelay);
		result.add(this.selectOutput);
		result.add(this.enterSwitchDelay);
		result.add(this.selectOutput2);
		result.add(this.queue);
		result.add(this.restoreOrientation);
		result.add(this.sink);
		result.add(this.split);
		result.add(this.selectOutput1);
		result.add(this.delay);
		result.add(this.directionBlocker);
		result.add(this.cancelQueueEnter);
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends ConveyorTransferTableController_xjal> getPopulation()
	{
		return (AgentList<? extends ConveyorTransferTableController_xjal>) super.getPopulation();
	}

	@Override
	public List<? extends ConveyorTransferTableController_xjal> agentsInRange(double range)
	{
		return (List<? extends ConveyorTransferTableController_xjal>) super.agentsInRange(range);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType loggingType)
	{
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// Blocks are destroyed before the superclass.
		this.enterTransfer.onDestroy();
		this.moveToProcess.onDestroy();
		this.moveToExit.onDestroy();
		this.targetTransfer.onDestroy();
		this.exitTransfer.onDestroy();
		this.enter.onDestroy();
		this.exit.onDestroy();
		this.enterHold.onDestroy();
		this.exitSwitchDelay.onDestroy();
		this.selectOutput.onDestroy();
		this.enterSwitchDelay.onDestroy();
		this.selectOutput2.onDestroy();
		this.queue.onDestroy();
		this.restoreOrientation.onDestroy();
		this.sink.onDestroy();
		this.split.onDestroy();
		this.selectOutput1.onDestroy();
		this.delay.onDestroy();
		this.directionBlocker.onDestroy();
		this.cancelQueueEnter.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish()
	{
		// Unlike onDestroy, the superclass finishes first, then each block.
		super.doFinish();
		this.enterTransfer.doFinish();
		this.moveToProcess.doFinish();
		this.moveToExit.doFinish();
		this.targetTransfer.doFinish();
		this.exitTransfer.doFinish();
		this.enter.doFinish();
		this.exit.doFinish();
		this.enterHold.doFinish();
		this.exitSwitchDelay.doFinish();
		this.selectOutput.doFinish();
		this.enterSwitchDelay.doFinish();
		this.selectOutput2.doFinish();
		this.queue.doFinish();
		this.restoreOrientation.doFinish();
		this.sink.doFinish();
		this.split.doFinish();
		this.selectOutput1.doFinish();
		this.delay.doFinish();
		this.directionBlocker.doFinish();
		this.cancelQueueEnter.doFinish();
	}

	class ItemWatcher implements ConveyorPathListener, Serializable
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void onItemRemoved(ConveyorPathController_xjal pathController, ConveyorItem conveyorItem)
		{
			// Only an emptied path matters, because canAcceptAgent allows changing the enter
			// segment only when every transition is empty.
			if (pathController.isEmpty())
				enterHold.recalculateConditions();
		}
	}

	class PathStateListener implements ConveyorPathListener, Serializable
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void onDirectionChanged(ConveyorPathController_xjal pathController)
		{
			// Every queued agent is taken out and sent through cancelQueueEnter, so it passes
			// delay and directionBlocker again under the new directions; agents already in
			// directionBlocker are re-checked right after.
			queue.removeAll().forEach(agent -> cancelQueueEnter.take(agent));
			directionBlocker.recalculateConditions();
		}

		@Override
		public void onMaxSpeedChanged(ConveyorPathController_xjal pathController)
		{
			// Only when the table follows connected conveyors: the changed conveyor's max speed is
			// copied to the table's transition for that conveyor.
			if (markup.isTakeSpeedOfConnectedConveyors())
			{
				final ConveyorPath p = pathController.markup;
				markup.getTransition(pathController.markup).setMaxSpeed(p.getMaxSpeed(MPS), MPS);
			}
		}
	}
}
