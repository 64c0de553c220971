/*
 * Runs one crane's work cycle as a hierarchical statechart named Operation, fed by a queue of
 * agents waiting to seize the crane and by an embedded flow of enter, movingByCrane, ifCanceled
 * and then cclExit or exit. Agents are registered with addInQueue. When the crane is free, the
 * highest-priority entry is taken and the hook moves to the item, loads it, carries it to the
 * target and unloads it. Calls such as cancel, remove, cancelSeize and notifyOnRelease turn
 * outside requests into CraneEvent messages for the statechart. Failures and stops suspend the
 * cycle: events that arrive while Failed are stored and replayed, and the last working and active
 * states are remembered so the cycle resumes where it stopped. Time spent idle, processing and
 * failed is gathered into three discrete statistics.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.IStatechartState;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.Statechart;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionCondition;
import com.miremex.engine.TransitionMessage;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.analysis.StatisticsDiscrete;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleSupplier;

/**
 * Holds the crane's queue, the agent being served, the statechart wiring and the statistics.
 * Geometry and hook motion (moveHook, getCraneHookPoint, isAccessible,
 * absoluteToRelativeCoordinates, refreshAnimation) only throw in this class, so entering a moving
 * state runs code that fails unless those methods are overridden.
 */
public class CraneController_xjal extends MHLBlock_xjal {

	/**
	 * Does nothing when given the same reference. Otherwise it swaps the markup, passes the old
	 * value to onMarkupChanged, and calls onChange so the statechart re-tests its condition
	 * transitions.
	 */
	public void set_markup(Crane markup) {
		if (markup == this.markup) {
			return;
		}
		Crane olD = this.markup;
		this.markup = markup;
		onMarkupChanged(olD);
		onChange();
	}

	/**
	 * Re-runs the change hook with the current markup as the "old" value, so dependent state can
	 * be rebuilt without swapping the markup.
	 */
	protected void refreshMarkup() {
		onMarkupChanged(this.markup);
	}

	@MireMexInternalCodegenAPI
	protected void onMarkupChanged(Crane oldValue) {
	}

	/**
	 * Crane served by this controller. build, the Idle entry, statisticsOf, utilization and the
	 * failure actions all dereference it, so it has to be set before the model is built.
	 */
	public Crane markup;

	/**
	 * One array shared by every instance, filled on the first call to getParameterNames.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames = null;

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		this.markup = _markup_DefaultValue_xjal();
	}

	/**
	 * With updateInput the value goes through set_markup, so the change hooks fire. Without it the
	 * field is assigned and no hook runs. Any other name is passed to the base class.
	 */
	@Override
	public boolean setParameter(String parameterName, Object value, boolean updateInput) {
		switch (parameterName) {
			case "markup":
				if (updateInput) {
					set_markup((Crane) value);
				} else {
					this.markup = (Crane) value;
				}
				return true;
		}
		return super.setParameter(parameterName, value, updateInput);
	}

	@Override
	public <T> T getParameter(String parameterName) {
		switch (parameterName) {
			case "markup":
				return (T) this.markup;
		}
		return super.getParameter(parameterName);
	}

	/**
	 * Built once from the base names plus "markup" and kept in the static field, so later calls
	 * return that same array.
	 */
	@Override
	public String[] getParameterNames() {
		if (parameterNames == null) {
			List<String> params = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			params.add("markup");
			parameterNames = params.toArray(new String[params.size()]);
		}
		return parameterNames;
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	/**
	 * Gives readable names to the three statistics timers. Any other timeout is named by the base
	 * class.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout timeout) {
		if (timeout == _idleStatistics_autoUpdateEvent_xjal) {
			return "idleStatistics auto update event";
		}
		if (timeout == _processingStatistics_autoUpdateEvent_xjal) {
			return "processingStatistics auto update event";
		}
		if (timeout == _failedStatistics_autoUpdateEvent_xjal) {
			return "failedStatistics auto update event";
		}
		return super.getNameOf(timeout);
	}

	/**
	 * All three statistics timers are cyclic, so each one keeps firing after its first occurrence.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout timeout) {
		if (timeout == _idleStatistics_autoUpdateEvent_xjal) {
			return EVENT_TIMEOUT_MODE_CYCLIC;
		}
		if (timeout == _processingStatistics_autoUpdateEvent_xjal) {
			return EVENT_TIMEOUT_MODE_CYCLIC;
		}
		if (timeout == _failedStatistics_autoUpdateEvent_xjal) {
			return EVENT_TIMEOUT_MODE_CYCLIC;
		}
		return super.getModeOf(timeout);
	}

	/**
	 * The first firing of each statistics timer is at model time zero.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout timeout) {
		if (timeout == _idleStatistics_autoUpdateEvent_xjal) {
			return toModelTime(0.0, SECOND);
		}
		if (timeout == _processingStatistics_autoUpdateEvent_xjal) {
			return toModelTime(0.0, SECOND);
		}
		if (timeout == _failedStatistics_autoUpdateEvent_xjal) {
			return toModelTime(0.0, SECOND);
		}
		return super.getFirstOccurrenceTime(timeout);
	}

	/**
	 * Every timer repeats after 1 second of model time, so each statistics object is updated once
	 * per second from time zero on.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout timeout) {
		if (timeout == _idleStatistics_autoUpdateEvent_xjal) {
			return toModelTime(1.0, SECOND);
		}
		if (timeout == _processingStatistics_autoUpdateEvent_xjal) {
			return toModelTime(1.0, SECOND);
		}
		if (timeout == _failedStatistics_autoUpdateEvent_xjal) {
			return toModelTime(1.0, SECOND);
		}
		return super.evaluateTimeoutOf(timeout);
	}

	/**
	 * A firing refreshes only the statistics object that belongs to that timer.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout timeout) {
		if (timeout == _idleStatistics_autoUpdateEvent_xjal) {
			idleStatistics.update();
			return;
		}
		if (timeout == _processingStatistics_autoUpdateEvent_xjal) {
			processingStatistics.update();
			return;
		}
		if (timeout == _failedStatistics_autoUpdateEvent_xjal) {
			failedStatistics.update();
			return;
		}
		super.executeActionOf(timeout);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Statechart statechart) {
		if (statechart == Operation) {
			return "Operation";
		}
		return super.getNameOf(statechart);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getIdOf(Statechart statechart) {
		if (statechart == Operation) {
			return 0;
		}
		return super.getIdOf(statechart);
	}

	/**
	 * Start action of the statechart: entering Functionable with destination true descends through
	 * Working into Idle, so a new crane starts idle.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(Statechart statechart) {
		if (statechart == Operation) {
			enterState(Functionable, true);
			return;
		}
		super.executeActionOf(statechart);
	}

	/**
	 * Runs the entry logic of one state. For the composites Functionable and Working, destination
	 * true continues into the default child. Destination false only arms the composite's own
	 * transitions and is used when a history state chooses the child. Simple states mark
	 * themselves active, clear updatePending, run any waiting fail task and arm their outgoing
	 * transitions. The working substates also record themselves as lastActiveState and
	 * lastWorkingState.
	 */
	@MireMexInternalCodegenAPI
	private void enterState(Operation_state state, boolean destination) {
		switch (state) {
			case Functionable:
				// transition11 waits for FAIL at this outer level, so a failure can interrupt any
				// state nested inside Functionable.
				logToDBEnterState(Operation, state);
				transition11.start();
				if (destination) {
					enterState(Working, true);
				}
				return;
			case Failed:
				// Clearing updatePending before runFailEvent lets a fail task that is still
				// waiting run now. Repaired then waits for REPAIR.
				logToDBEnterState(Operation, state);
				Operation.setActiveState_xjal(Failed);
				startStatistic(ActivityType.FAILED);
				updatePending = false;
				runFailEvent();
				Repaired.start();
				return;
			case Working:
				// transition10 waits for STOP while any working substate is active.
				logToDBEnterState(Operation, state);
				transition10.start();
				if (destination) {
					enterState(Idle, true);
				}
				return;
			case Stopped:
				// Stopped is remembered as lastWorkingState, so a repair that happens while
				// stopped comes back here. transition12 leaves once stopRequested is false.
				logToDBEnterState(Operation, state);
				Operation.setActiveState_xjal(Stopped);
				updatePending = false;
				runFailEvent();
				lastWorkingState = state;
				transition12.start();
				return;
			case Idle: {
				// Nothing is on the hook when idle. If the provider asks for it, the hook is sent
				// back to the crane's initial hook point, which is given in meters and converted
				// to pixels of the crane's space agent. transition then waits for a queued agent.
				logToDBEnterState(Operation, state);
				Operation.setActiveState_xjal(Idle);
				MHLLogger.debug(CraneController_xjal.class, "Entry idle state action");
				updatePending = false;
				itemLoaded = false;
				ParameterProvider provider = getParameterProvider();
				// The provider is null until some agent has seized this crane, so no return move
				// happens before the first seize.
				if (provider != null && provider.isReturnNeeded(markup)) {
					Point hookPoint = getCraneHookPoint();
					Point initialHookPoint = markup.getInitialHookPoint(METER);
					Agent space = getSpaceAgent();
					moveHook(hookPoint, toPixelPoint(initialHookPoint, METER, space), createMovement(null, Idle, provider));
				}
				startStatistic(ActivityType.IDLE);
				runFailEvent();
				lastActiveState = state;
				lastWorkingState = state;
				transition.start();
				return;
			}
			case MovingForItem:
				// The hook heads to the destination that the provider reports for the current
				// agent, converted from absolute to crane-relative coordinates. Two transitions
				// are armed: transition1 for MOVEMENT_FINISH and Cancel for CANCEL_ENTER.
				logToDBEnterState(Operation, state);
				Operation.setActiveState_xjal(MovingForItem);
				updatePending = false;
				// After a cancel while Failed, the movement is skipped on re-entry.
				if (!movementSkipped) {
					moveHook(getCraneHookPoint(),
							absoluteToRelativeCoordinates(getParameterProvider().getHookDestinationPoint(currentAgent)),
							createMovement(null, MovingForItem, getParameterProvider()));
				}
				startStatistic(ActivityType.PROCESSING);
				runFailEvent();
				lastActiveState = state;
				lastWorkingState = state;
				transition1.start();
				Cancel.start();
				return;
			case Loading:
				// Loading has two exits. CANCEL_ENTER returns to Idle through transition7, and
				// transition13 moves on to MovingItemToTarget as soon as movingByCrane holds an
				// agent.
				logToDBEnterState(Operation, state);
				Operation.setActiveState_xjal(Loading);
				startStatistic(ActivityType.PROCESSING);
				updatePending = false;
				runFailEvent();
				lastActiveState = state;
				lastWorkingState = state;
				transition7.start();
				transition13.start();
				return;
			case MovingItemToTarget:
				// The hook carries the item to the provider's destination for the current agent.
				// This whole move, including the processing start time, is skipped when
				// movementSkipped is set.
				logToDBEnterState(Operation, state);
				Operation.setActiveState_xjal(MovingItemToTarget);
				updatePending = false;
				if (!movementSkipped) {
					Point destinationPoint = new Point(getParameterProvider().getHookDestinationPoint(currentAgent));
					// A destination within 0.0001 of the item's current position only produces a
					// warning, and the move still goes ahead.
					if (destinationPoint.equals(currentAgent.getXYZ(), 0.0001)) {
						MHLLogger.warning(MoveByCrane.class, getMover(currentAgent),
								Messages.WarningMessage.DESTINATION_OF_ITEM_EQUALS_ITS_LOCATION.format(currentAgent));
					}
					Point hookPoint = getCraneHookPoint();
					// An unreachable destination is reported as an error through the mover before
					// the move is requested.
					if (!isAccessible(markup, destinationPoint)) {
						getMover(currentAgent).error(Messages.ErrorMessage.DESTINATION_IS_NOT_ACCESSIBLE.format(currentAgent,
								markup.getFullName(), destinationPoint));
					}
					moveHook(hookPoint, absoluteToRelativeCoordinates(destinationPoint),
							createMovement(currentAgent, MovingItemToTarget, getParameterProvider()));
					startStatistic(ActivityType.PROCESSING);
				}
				runFailEvent();
				lastActiveState = state;
				lastWorkingState = state;
				// transition5 (CANCEL) abandons the carry and transition2 (MOVEMENT_FINISH) starts
				// unloading.
				transition5.start();
				transition2.start();
				return;
			case Unloading:
				// Unloading has three exits: CANCEL through transition6, ITEM_UNLOADED through
				// transition8, and transition9. transition9 carries again when the delay holds an
				// agent whose entry is not yet completed.
				logToDBEnterState(Operation, state);
				Operation.setActiveState_xjal(Unloading);
				startStatistic(ActivityType.PROCESSING);
				updatePending = false;
				runFailEvent();
				lastActiveState = state;
				lastWorkingState = state;
				transition6.start();
				transition8.start();
				transition9.start();
				return;
			case history:
				// Entered after a repair. The events stored while Failed are handed to fireEvent
				// in arrival order, and the list is emptied so they are not fired twice. If the
				// remembered state lies inside Working, Working is entered without a child first
				// so that its STOP transition is armed. A remembered Stopped is entered directly
				// under Functionable. The initial value Working falls through the switch and then
				// descends to Idle.
				logToDBEnterState(Operation, state);
				pendingEvents.stream().forEach(event -> Operation.fireEvent(event));
				pendingEvents.clear();
				switch (lastWorkingState) {
					case Idle:
					case MovingForItem:
					case Loading:
					case MovingItemToTarget:
					case Unloading:
						enterState(Working, false);
						break;
					default:
						break;
				}
				enterState(lastWorkingState, true);
				return;
			case history1:
				// Entered when leaving Stopped. It resumes the last working substate, which is
				// Idle until another substate has been entered.
				logToDBEnterState(Operation, state);
				enterState(lastActiveState, true);
				return;
			default:
				return;
		}
	}

	/**
	 * Runs the exit logic of one state. Each outgoing transition is cancelled unless it is the
	 * trigger of this exit. A composite left by a transition first exits its inner states, from
	 * the active leaf upward. Simple states close the statistic they opened on entry.
	 */
	@MireMexInternalCodegenAPI
	private void exitState(Operation_state state, Transition trigger, boolean byTransition) {
		switch (state) {
			case Functionable:
				logToDBExitState(Operation, state);
				logToDB(Operation, trigger, state);
				// Example: FAIL arriving in Loading exits Loading, then Working, and then stops at
				// Functionable. On the way it cancels transition7, transition13 and transition10,
				// while transition11, the trigger, is left alone.
				if (byTransition) {
					exitInnerStates(state);
				}
				if (!byTransition || trigger != transition11) {
					transition11.cancel();
				}
				return;
			case Failed:
				logToDBExitState(Operation, state);
				logToDB(Operation, trigger, state);
				if (!byTransition || trigger != Repaired) {
					Repaired.cancel();
				}
				stopStatistic(ActivityType.FAILED);
				return;
			case Working:
				logToDBExitState(Operation, state);
				logToDB(Operation, trigger, state);
				if (byTransition) {
					exitInnerStates(state);
				}
				if (!byTransition || trigger != transition10) {
					transition10.cancel();
				}
				return;
			case Stopped:
				logToDBExitState(Operation, state);
				logToDB(Operation, trigger, state);
				if (!byTransition || trigger != transition12) {
					transition12.cancel();
				}
				return;
			case Idle:
				// Leaving Idle halts any return move begun on entry and closes the idle interval.
				// markDirty acts only while Idle or a moving state is active.
				logToDBExitState(Operation, state);
				logToDB(Operation, trigger, state);
				if (!byTransition || trigger != transition) {
					transition.cancel();
				}
				MHLLogger.debug(CraneController_xjal.class, "Exit idle state action");
				markDirty();
				stopMovement();
				stopStatistic(ActivityType.IDLE);
				return;
			case MovingForItem:
				// Refreshes the current agent's animation and closes the processing interval
				// opened on entry.
				logToDBExitState(Operation, state);
				logToDB(Operation, trigger, state);
				if (!byTransition || trigger != transition1) {
					transition1.cancel();
				}
				if (!byTransition || trigger != Cancel) {
					Cancel.cancel();
				}
				MHLLogger.debug(CraneController_xjal.class, "Exity MovingForItem state action");
				markDirty();
				updateAnimation(currentAgent);
				stopStatistic(ActivityType.PROCESSING);
				return;
			case Loading:
				logToDBExitState(Operation, state);
				logToDB(Operation, trigger, state);
				if (!byTransition || trigger != transition7) {
					transition7.cancel();
				}
				if (!byTransition || trigger != transition13) {
					transition13.cancel();
				}
				stopStatistic(ActivityType.PROCESSING);
				return;
			case MovingItemToTarget:
				logToDBExitState(Operation, state);
				logToDB(Operation, trigger, state);
				if (!byTransition || trigger != transition5) {
					transition5.cancel();
				}
				if (!byTransition || trigger != transition2) {
					transition2.cancel();
				}
				markDirty();
				// currentAgent can be null when this state is left, so the animation update is
				// guarded.
				if (currentAgent != null) {
					updateAnimation(currentAgent);
				}
				stopStatistic(ActivityType.PROCESSING);
				return;
			case Unloading:
				logToDBExitState(Operation, state);
				logToDB(Operation, trigger, state);
				if (!byTransition || trigger != transition6) {
					transition6.cancel();
				}
				if (!byTransition || trigger != transition8) {
					transition8.cancel();
				}
				if (!byTransition || trigger != transition9) {
					transition9.cancel();
				}
				stopStatistic(ActivityType.PROCESSING);
				return;
			default:
				return;
		}
	}

	/**
	 * Climbs from the active leaf through its containers and stops before the given state. Each
	 * state on the way is exited with no trigger and byTransition false, so all of its transitions
	 * are cancelled. The given state has to be an ancestor of the active leaf.
	 */
	@MireMexInternalCodegenAPI
	private void exitInnerStates(Operation_state state) {
		for (Operation_state active = (Operation_state) Operation.getActiveSimpleState(); active
				!= state; active = (Operation_state) active.getContainerState()) {
			exitState(active, null, false);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(TransitionCondition condition) {
		if (condition == transition12) {
			return "transition12";
		}
		if (condition == transition) {
			return "transition";
		}
		if (condition == transition13) {
			return "transition13";
		}
		if (condition == transition9) {
			return "transition9";
		}
		return super.getNameOf(condition);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Statechart getStatechartOf(TransitionCondition condition) {
		if (condition == transition12) {
			return Operation;
		}
		if (condition == transition) {
			return Operation;
		}
		if (condition == transition13) {
			return Operation;
		}
		if (condition == transition9) {
			return Operation;
		}
		return super.getStatechartOf(condition);
	}

	/**
	 * transition fires only when no agent is held. transition9 needs the current agent's entry to
	 * exist and to be incomplete; transition2 sets completed and onDelayEntered clears it.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean testGuardOf(TransitionCondition condition) {
		if (condition == transition) {
			return currentAgent == null;
		}
		if (condition == transition9) {
			return currentAgent != null && queueEntries.get(currentAgent) != null
					&& !queueEntries.get(currentAgent).completed;
		}
		return super.testGuardOf(condition);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionCondition condition) {
		// Leaving Stopped: Working is re-entered without its default child, so history1 can choose
		// the last active substate.
		if (condition == transition12) {
			exitState(Stopped, condition, true);
			enterState(Working, false);
			enterState(history1, true);
			return;
		}
		if (condition == transition) {
			// Seize: the highest-priority entry becomes current, the crane is marked busy and
			// linked to the item, and the entry's SeizeCrane becomes the parameter provider. After
			// that the SeizeCrane is told of the seize and the hook starts toward the item. The
			// entry stays in queueEntries until release, cancel or removal.
			exitState(Idle, condition, true);
			QueueEntry entry = maxEntry();
			currentAgent = entry.agent;
			busy = true;
			CraneItemExtension.of(currentAgent).setCrane(markup);
			setParameterProvider(currentAgent, entry.seizeCrane);
			entry.seizeCrane.onSeized(entry.agent, markup);
			onAgentSeized(currentAgent);
			enterState(MovingForItem, true);
			return;
		}
		if (condition == transition13) {
			// From here the item counts as loaded. processItem runs before the carry move starts.
			exitState(Loading, condition, true);
			itemLoaded = true;
			processItem(currentAgent);
			enterState(MovingItemToTarget, true);
			return;
		}
		if (condition == transition9) {
			// A new incomplete entry found while unloading sends the crane straight back into a
			// carry, without passing through Idle.
			exitState(Unloading, condition, true);
			processItem(currentAgent);
			enterState(MovingItemToTarget, true);
			return;
		}
		super.executeActionOf(condition);
	}

	/**
	 * These conditions are re-tested on each Operation.onChange. transition12 needs stopRequested
	 * false. transition needs a free crane and a non-empty queue, which also keeps maxEntry from
	 * calling Collections.max on an empty collection, since that throws. transition13 and
	 * transition9 need an agent inside movingByCrane.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean testConditionOf(TransitionCondition condition) {
		if (condition == transition12) {
			return !stopRequested;
		}
		if (condition == transition) {
			return !busy && !queueEntries.isEmpty();
		}
		if (condition == transition13) {
			return movingByCrane.size() > 0;
		}
		if (condition == transition9) {
			return movingByCrane.size() > 0;
		}
		return super.testConditionOf(condition);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(TransitionMessage message) {
		if (message == transition11) {
			return "transition11";
		}
		if (message == Repaired) {
			return "Repaired";
		}
		if (message == transition10) {
			return "transition10";
		}
		if (message == transition1) {
			return "transition1";
		}
		if (message == transition7) {
			return "transition7";
		}
		if (message == transition5) {
			return "transition5";
		}
		if (message == transition2) {
			return "transition2";
		}
		if (message == transition6) {
			return "transition6";
		}
		if (message == transition8) {
			return "transition8";
		}
		if (message == Cancel) {
			return "Cancel";
		}
		return super.getNameOf(message);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Statechart getStatechartOf(TransitionMessage message) {
		if (message == transition11) {
			return Operation;
		}
		if (message == Repaired) {
			return Operation;
		}
		if (message == transition10) {
			return Operation;
		}
		if (message == transition1) {
			return Operation;
		}
		if (message == transition7) {
			return Operation;
		}
		if (message == transition5) {
			return Operation;
		}
		if (message == transition2) {
			return Operation;
		}
		if (message == transition6) {
			return Operation;
		}
		if (message == transition8) {
			return Operation;
		}
		if (message == Cancel) {
			return Operation;
		}
		return super.getStatechartOf(message);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionMessage message, Object msg) {
		if (message == transition11) {
			// markup.onFailed runs after the whole Functionable subtree has been exited and before
			// Failed is entered.
			exitState(Functionable, message, true);
			markup.onFailed();
			enterState(Failed, true);
			return;
		}
		if (message == Repaired) {
			// Functionable is entered without its default child, so history restores the
			// remembered substate instead of restarting at Idle.
			exitState(Failed, message, true);
			markup.onRepaired();
			enterState(Functionable, false);
			enterState(history, true);
			return;
		}
		if (message == transition10) {
			exitState(Working, message, true);
			enterState(Stopped, true);
			return;
		}
		if (message == transition1) {
			// The hook has reached the item. The seizing block is told through onHookArrived
			// before loading begins.
			exitState(MovingForItem, message, true);
			queueEntries.get(currentAgent).seizeCrane.onHookArrived(currentAgent);
			enterState(Loading, true);
			return;
		}
		if (message == transition7) {
			// A cancel during loading drops the current agent and clears movementSkipped before
			// the crane goes idle.
			exitState(Loading, message, true);
			currentAgent = null;
			movementSkipped = false;
			enterState(Idle, true);
			return;
		}
		if (message == transition5) {
			// A cancel during the carry halts the hook and releases every agent in the delay,
			// which then flow on to ifCanceled.
			exitState(MovingItemToTarget, message, true);
			stopMovement();
			movingByCrane.stopDelayForAll();
			itemLoaded = false;
			movementSkipped = false;
			enterState(Idle, true);
			return;
		}
		if (message == transition2) {
			// Arrival at the target releases the agents in the delay and marks the entry
			// completed. That blocks transition9 until a new agent enters the delay.
			exitState(MovingItemToTarget, message, true);
			movingByCrane.stopDelayForAll();
			queueEntries.get(currentAgent).completed = true;
			enterState(Unloading, true);
			return;
		}
		if (message == transition6) {
			// A cancel while unloading ends in Idle with the hook empty.
			exitState(Unloading, message, true);
			itemLoaded = false;
			enterState(Idle, true);
			return;
		}
		if (message == transition8) {
			// A finished unload ends in Idle. The queue entry itself is removed in
			// notifyOnRelease.
			exitState(Unloading, message, true);
			itemLoaded = false;
			enterState(Idle, true);
			return;
		}
		if (message == Cancel) {
			// A cancel on the way to the item halts the hook and drops the current agent, so Idle
			// can seize the next entry.
			exitState(MovingForItem, message, true);
			stopMovement();
			currentAgent = null;
			movementSkipped = false;
			enterState(Idle, true);
			return;
		}
		super.executeActionOf(message, msg);
	}

	/**
	 * Maps each message transition to the CraneEvent it reacts to. MOVEMENT_FINISH, CANCEL_ENTER
	 * and CANCEL are each shared by two transitions. Each pair belongs to different simple states,
	 * so only one transition of a pair is armed at any moment.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean testMessageOf(TransitionMessage message, Object msg) {
		if (message == transition11) {
			return msg.equals(CraneEvent.FAIL);
		}
		if (message == Repaired) {
			return msg.equals(CraneEvent.REPAIR);
		}
		if (message == transition10) {
			return msg.equals(CraneEvent.STOP);
		}
		if (message == transition1) {
			return msg.equals(CraneEvent.MOVEMENT_FINISH);
		}
		if (message == transition7) {
			return msg.equals(CraneEvent.CANCEL_ENTER);
		}
		if (message == transition5) {
			return msg.equals(CraneEvent.CANCEL);
		}
		if (message == transition2) {
			return msg.equals(CraneEvent.MOVEMENT_FINISH);
		}
		if (message == transition6) {
			return msg.equals(CraneEvent.CANCEL);
		}
		if (message == transition8) {
			return msg.equals(CraneEvent.ITEM_UNLOADED);
		}
		if (message == Cancel) {
			return msg.equals(CraneEvent.CANCEL_ENTER);
		}
		return super.testMessageOf(message, msg);
	}

	/**
	 * The SeizeCrane of the agent being served, set at seize time. getMover casts it to
	 * MoveByCrane.
	 */
	@MireMexCustomSerialization
	private transient ParameterProvider parameterProvider;
	/**
	 * Set when a cancel arrives while Failed, so the moving states skip their hook move when
	 * history re-enters them. It is cleared when transition7, transition5 or Cancel return the
	 * crane to Idle.
	 */
	private boolean movementSkipped;

	/**
	 * Non-null while a zero-delay onChange is scheduled, so that repeated requests collapse into
	 * one.
	 */
	private EventExecutor.ScheduledTask onChangeTask;
	/**
	 * True from seize until release. It blocks transition even when the queue has entries.
	 */
	private boolean busy;
	/**
	 * Pending fail task; it is non-null from scheduleFailEvent until the task actually fails the
	 * crane or resetFailure cancels it.
	 */
	public EventExecutor.ScheduledTask failEvent;
	/**
	 * True between firing an event into the statechart and the next state entry. While it is true
	 * the fail task does nothing. Each entry clears it and re-runs the task.
	 */
	private boolean updatePending;
	/**
	 * transition12 leaves Stopped only while this is false.
	 */
	private boolean stopRequested;

	Point lastPoint;

	@MireMexCustomSerialization
	transient Agent currentAgent;

	/**
	 * Agent passed to cancel. ifCanceled routes this agent to cclExit and then clears the field.
	 */
	@MireMexCustomSerialization
	private transient Agent cancelledAgent;
	/**
	 * Starts at Integer.MAX_VALUE and drops by one for each queued agent without a custom
	 * priority, so earlier arrivals rank higher.
	 */
	int priorityCounter;
	public double lastSafeHeight;

	/**
	 * Agents waiting for or holding the crane, keyed by agent in insertion order. That order
	 * decides ties in maxEntry.
	 */
	@MireMexCustomSerialization
	transient LinkedHashMap<Agent, QueueEntry> queueEntries = new LinkedHashMap<>();

	/**
	 * Start time in seconds of each open activity interval. stopStatistic removes the entry when
	 * it closes the interval.
	 */
	private LinkedHashMap<ActivityType, Double> stateStartTimes = new LinkedHashMap<>();
	/**
	 * Events that arrived while Failed, replayed in order when history is entered after a repair.
	 */
	private LinkedList<CraneEvent> pendingEvents = new LinkedList<>();
	/**
	 * True from transition13 until the crane returns to Idle; isItemLoaded exposes it.
	 */
	private boolean itemLoaded;

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors;
	static {
		elementDescriptors = createElementDescriptors(CraneController_xjal.class);
	}

	/** Event for statistics auto update */
	@MireMexInternalCodegenAPI
	public EventTimeout _idleStatistics_autoUpdateEvent_xjal = new EventTimeout(this);

	/** Event for statistics auto update */
	@MireMexInternalCodegenAPI
	public EventTimeout _processingStatistics_autoUpdateEvent_xjal = new EventTimeout(this);

	/** Event for statistics auto update */
	@MireMexInternalCodegenAPI
	public EventTimeout _failedStatistics_autoUpdateEvent_xjal = new EventTimeout(this);

	@MireMexInternalCodegenAPI
	protected static final int CODEGEN_FLAG = 1;

	/**
	 * The single statechart of this controller. All of its transitions and states are dispatched
	 * through the overrides above.
	 */
	public Statechart<CraneController_xjal.Operation_state> Operation = new Statechart<>(this, (short) (CODEGEN_FLAG | 4));

	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Operation_state Functionable = Operation_state.Functionable;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Operation_state Failed = Operation_state.Failed;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Operation_state Working = Operation_state.Working;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Operation_state Stopped = Operation_state.Stopped;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Operation_state Idle = Operation_state.Idle;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Operation_state MovingForItem = Operation_state.MovingForItem;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Operation_state Loading = Operation_state.Loading;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Operation_state MovingItemToTarget = Operation_state.MovingItemToTarget;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Operation_state Unloading = Operation_state.Unloading;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Operation_state history = Operation_state.history;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Operation_state history1 = Operation_state.history1;

	/** Enum to define constants for states and transitions in the "Operation" statechart */
	public enum Operation_state implements IStatechartState<CraneController_xjal, CraneController_xjal.Operation_state> {
		/**
		 * Functionable and Failed do not override getContainerState. The other constants name
		 * their parent: Working, Stopped and history sit under Functionable, and the five working
		 * substates plus history1 sit under Working.
		 */
		Functionable,
		Failed,
		Working {
			@MireMexInternalCodegenAPI
			public CraneController_xjal.Operation_state parentState() {
				return Functionable;
			}

			@Override
			public CraneController_xjal.Operation_state getContainerState() {
				return parentState();
			}
		},
		Stopped {
			@MireMexInternalCodegenAPI
			public CraneController_xjal.Operation_state parentState() {
				return Functionable;
			}

			@Override
			public CraneController_xjal.Operation_state getContainerState() {
				return parentState();
			}
		},
		Idle {
			@MireMexInternalCodegenAPI
			public CraneController_xjal.Operation_state parentState() {
				return Working;
			}

			@Override
			public CraneController_xjal.Operation_state getContainerState() {
				return parentState();
			}
		},
		MovingForItem {
			@MireMexInternalCodegenAPI
			public CraneController_xjal.Operation_state parentState() {
				return Working;
			}

			@Override
			public CraneController_xjal.Operation_state getContainerState() {
				return parentState();
			}
		},
		Loading {
			@MireMexInternalCodegenAPI
			public CraneController_xjal.Operation_state parentState() {
				return Working;
			}

			@Override
			public CraneController_xjal.Operation_state getContainerState() {
				return parentState();
			}
		},
		MovingItemToTarget {
			@MireMexInternalCodegenAPI
			public CraneController_xjal.Operation_state parentState() {
				return Working;
			}

			@Override
			public CraneController_xjal.Operation_state getContainerState() {
				return parentState();
			}
		},
		Unloading {
			@MireMexInternalCodegenAPI
			public CraneController_xjal.Operation_state parentState() {
				return Working;
			}

			@Override
			public CraneController_xjal.Operation_state getContainerState() {
				return parentState();
			}
		},
		history {
			@MireMexInternalCodegenAPI
			public CraneController_xjal.Operation_state parentState() {
				return Functionable;
			}

			@Override
			public CraneController_xjal.Operation_state getContainerState() {
				return parentState();
			}
		},
		history1 {
			@MireMexInternalCodegenAPI
			public CraneController_xjal.Operation_state parentState() {
				return Working;
			}

			@Override
			public CraneController_xjal.Operation_state getContainerState() {
				return parentState();
			}
		};

		@Override
		@MireMexInternalCodegenAPI
		public Statechart<CraneController_xjal.Operation_state> getStatechart(CraneController_xjal owner) {
			return owner.Operation;
		}

		@MireMexInternalCodegenAPI
		private Collection<CraneController_xjal.Operation_state> simpleStatesDeep;

		/**
		 * Computed on first request and stored in the enum constant itself, so the result is
		 * shared by every controller.
		 */
		@MireMexInternalCodegenAPI
		public Collection<CraneController_xjal.Operation_state> getSimpleStatesDeep() {
			Collection<CraneController_xjal.Operation_state> result = simpleStatesDeep;
			if (result == null) {
				simpleStatesDeep = result = calculateAllSimpleStatesDeep();
			}
			return result;
		}

		@MireMexInternalCodegenAPI
		private Set<CraneController_xjal.Operation_state> fullState;

		/**
		 * Lazily computed and cached per enum constant, like the other two sets.
		 */
		public Set<CraneController_xjal.Operation_state> getFullState() {
			Set<CraneController_xjal.Operation_state> result = fullState;
			if (result == null) {
				fullState = result = calculateFullState();
			}
			return result;
		}

		@MireMexInternalCodegenAPI
		private Set<CraneController_xjal.Operation_state> statesInside;

		@MireMexInternalCodegenAPI
		public Set<CraneController_xjal.Operation_state> getStatesInside() {
			Set<CraneController_xjal.Operation_state> result = statesInside;
			if (result == null) {
				statesInside = result = calculateStatesInside();
			}
			return result;
		}
	}

	/**
	 * State to resume after a repair. It may hold Stopped, unlike lastActiveState. The initial
	 * Working makes history descend to Idle.
	 */
	@MireMexInternalCodegenAPI
	private CraneController_xjal.Operation_state lastWorkingState = Working;

	/**
	 * State to resume when leaving Stopped. Only working substates are stored here.
	 */
	@MireMexInternalCodegenAPI
	private CraneController_xjal.Operation_state lastActiveState = Idle;
	/** Transition with condition trigger in the "Operation" statechart */
	public TransitionCondition transition12 = new TransitionCondition(this);

	/** Transition with condition trigger in the "Operation" statechart */
	public TransitionCondition transition = new TransitionCondition(this);

	/** Transition with condition trigger in the "Operation" statechart */
	public TransitionCondition transition13 = new TransitionCondition(this);

	/** Transition with condition trigger in the "Operation" statechart */
	public TransitionCondition transition9 = new TransitionCondition(this);

	/** Transition with "MESSAGE" trigger type in the "Operation" statechart */
	public TransitionMessage transition11 = new TransitionMessage(this);

	/** Transition with "MESSAGE" trigger type in the "Operation" statechart */
	public TransitionMessage Repaired = new TransitionMessage(this);

	/** Transition with "MESSAGE" trigger type in the "Operation" statechart */
	public TransitionMessage transition10 = new TransitionMessage(this);

	/** Transition with "MESSAGE" trigger type in the "Operation" statechart */
	public TransitionMessage transition1 = new TransitionMessage(this);

	/** Transition with "MESSAGE" trigger type in the "Operation" statechart */
	public TransitionMessage transition7 = new TransitionMessage(this);

	/** Transition with "MESSAGE" trigger type in the "Operation" statechart */
	public TransitionMessage transition5 = new TransitionMessage(this);

	/** Transition with "MESSAGE" trigger type in the "Operation" statechart */
	public TransitionMessage transition2 = new TransitionMessage(this);

	/** Transition with "MESSAGE" trigger type in the "Operation" statechart */
	public TransitionMessage transition6 = new TransitionMessage(this);

	/** Transition with "MESSAGE" trigger type in the "Operation" statechart */
	public TransitionMessage transition8 = new TransitionMessage(this);

	/** Transition with "MESSAGE" trigger type in the "Operation" statechart */
	public TransitionMessage Cancel = new TransitionMessage(this);

	/**
	 * A process block that holds entities within the crane controller.
	 *
	 */
	public Delay<Agent>  movingByCrane;

	/**
	 * A process block that routes incoming agents to canceled and ready agents.
	 *
	 */
	public SelectOutput<Agent>  ifCanceled;

	/**
	 * A process block in the beginning of a process flow from which agents are entering the crane controller.
	 *
	 */
	public Enter<Agent>  enter;

	/**
	 * A process block from which agents that are canceled and should not continue their movement exit the crane controller.
	 *
	 */
	public Exit<Agent>  cclExit;

	/**
	 * A process block from which agents, that have finished previous operations or have been removed from queue
	 * and are ready to continue their movement, exit the crane controller.
	 *
	 */
	public Exit<Agent>  exit;

	/** Durations spent in the idle state */
	public StatisticsDiscrete  idleStatistics = new StatisticsDiscrete();

	/** Durations spent processing items */
	public StatisticsDiscrete  processingStatistics = new StatisticsDiscrete();

	/** Durations spent in the failed state */
	public StatisticsDiscrete  failedStatistics = new StatisticsDiscrete();

	/**
	 * No crane is set by default.
	 */
	@MireMexInternalCodegenAPI
	public Crane  _markup_DefaultValue_xjal() {
		return null;
	}

	@SuppressWarnings({"UnusedDeclaration"})
	@MireMexInternalCodegenAPI
	protected static final Font labelFont = new Font("SansSerif", 0, 10);

	@SuppressWarnings({"UnusedDeclaration"})
	protected static final Color fillColor = new Color(-1771647574, true);

	@SuppressWarnings({"UnusedDeclaration"})
	@MireMexInternalCodegenAPI
	protected static final int STATE_ID_2 = 2;
	@SuppressWarnings({"UnusedDeclaration"})
	@MireMexInternalCodegenAPI
	protected static final int STATE_ID_3 = 3;
	@SuppressWarnings({"UnusedDeclaration"})
	@MireMexInternalCodegenAPI
	protected static final int STATE_ID_4 = 4;

	protected ShapeRectangle  rectangle;
	protected ShapeText  label;
	protected Level  level;
	private Level[]  levels;

	/**
	 * Names the five embedded flowchart blocks. Any other agent is named by the base class.
	 */
	@Override
	public String getNameOf(Agent agent) {
		if (agent == movingByCrane) {
			return "movingByCrane";
		}
		if (agent == ifCanceled) {
			return "ifCanceled";
		}
		if (agent == enter) {
			return "enter";
		}
		if (agent == cclExit) {
			return "cclExit";
		}
		if (agent == exit) {
			return "exit";
		}
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> population) {
		return super.getNameOf(population);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
		return super.getAnimationSettingsOf(agentList);
	}

	/**
	 * Creates an instance of {@code movingByCrane} process block.
	 *
	 * @return       an instance of {@code movingByCrane} process block
	 */
	protected Delay<Agent>  createMovingByCrane() {
		// The delay's enter, exit and remove callbacks are forwarded to this controller. Database
		// logging is off for the block.
		return new Delay<Agent>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public void onEnter(Agent agent, double delayTime) {
				CraneController_xjal.this.onDelayEntered(this, agent, delayTime);
			}

			@Override
			public void onExit(Agent agent) {
				CraneController_xjal.this.onDelayExit(this, agent);
			}

			@Override
			public void onRemove(Agent agent) {
				CraneController_xjal.this.onDelayRemove(this, agent);
			}

		};
	}

	private void setupDelay(Delay<Agent>  block, TableInput input) {
		// The delay type is MANUAL. This class takes agents out with stopDelayForAll and remove.
		block.type = Delay.MANUAL;

		block.capacity = block._capacity_DefaultValue_xjal();

		block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();

		block.entityLocation = block._entityLocation_DefaultValue_xjal();

		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();

		// restoreEntityLocationOnExit is off, so an agent leaving the delay keeps the location it
		// has when it exits.
		block.restoreEntityLocationOnExit = false;

		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();

	}

	@MireMexInternalCodegenAPI
	private void afterDelaySetup(Delay<Agent>  block, TableInput input) {
	}

	/**
	 * Creates an instance of {@code ifCanceled} process block.
	 *
	 * @return       an instance of {@code ifCanceled} process block
	 */
	protected SelectOutput<Agent>  createIfCanceled() {
		// Routes an agent to the true port, and so to cclExit, only when it is the one recorded by
		// cancel. Leaving through true clears that record.
		return new SelectOutput<Agent>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public boolean condition(Agent agent) {
				return CraneController_xjal.this.isCancelled(this, agent);
			}

			@Override
			public void onExitTrue(Agent agent) {
				CraneController_xjal.this.clearCancelled(this, agent);
			}

		};
	}

	private void setupSelectOutput(SelectOutput<Agent>  block, TableInput input) {
		// The routing condition is tested as a boolean, not used as a probability.
		block.conditionIsProbabilistic = false;

	}

	@MireMexInternalCodegenAPI
	private void afterSelectOutputSetup(SelectOutput<Agent>  block, TableInput input) {
	}

	/**
	 * Creates an instance of {@code enter} process block.
	 *
	 * @return       an instance of {@code enter} process block
	 */
	protected Enter<Agent>  createEnter() {
		// Entry point of the embedded flow. take places agents here and they go straight into
		// movingByCrane.
		return new Enter<Agent>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public void onEnter(Agent agent) {
				CraneController_xjal.this.onEntered(this, agent);
			}

		};
	}

	private void setupEnter(Enter<Agent>  block, TableInput input) {
		block.locationType = block._locationType_DefaultValue_xjal();

		block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();

		block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();

		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();

	}

	@MireMexInternalCodegenAPI
	private void afterEnterSetup(Enter<Agent>  block, TableInput input) {
	}

	/**
	 * Creates an instance of {@code cclExit} process block.
	 *
	 */
	protected Exit<Agent>  createCclExit() {
		// Agents leaving here are reported to the mover as canceled.
		return new Exit<Agent>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public void onExit(Agent agent) {
				CraneController_xjal.this.onCancelExit(this, agent);
			}

		};
	}

	private void setupCclExit(Exit<Agent>  block, TableInput input) {
	}

	@MireMexInternalCodegenAPI
	private void afterCclExitSetup(Exit<Agent>  block, TableInput input) {
	}

	/**
	 * Creates an instance of {@code exit} process block.
	 *
	 */
	protected Exit<Agent>  createExit() {
		// Agents leaving here are reported to the mover as exited normally.
		return new Exit<Agent>(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public void onExit(Agent agent) {
				CraneController_xjal.this.onNormalExit(this, agent);
			}

		};
	}

	private void setupExit(Exit<Agent>  block, TableInput input) {
	}

	@MireMexInternalCodegenAPI
	private void afterExitSetup(Exit<Agent>  block, TableInput input) {
	}

	/**
	 * A new agent in the delay reopens its queue entry and re-tests the conditions, which can fire
	 * transition13 or transition9. The agent needs a queue entry, because get returns null for an
	 * unknown agent.
	 */
	private void onDelayEntered(Delay<Agent> delay, Agent agent, double delayTime) {
		MHLLogger.debug(this,"delay entered agent "+agent);
		queueEntries.get(agent).completed = false;
		this.Operation.onChange();
	}

	private void onDelayExit(Delay<Agent> delay, Agent agent) {
		MHLLogger.debug(this,"delay exit agent "+agent);
	}

	private void onDelayRemove(Delay<Agent> delay, Agent agent) {
		MHLLogger.debug(this,"delay remove agent "+agent);
	}

	/**
	 * Compares by identity with the agent recorded by cancel.
	 */
	private boolean isCancelled(SelectOutput<Agent> block, Agent agent) {
		return cancelledAgent == agent;
	}

	/**
	 * Clears the record once the cancelled agent has passed, so the next agent through ifCanceled
	 * takes the false port.
	 */
	private void clearCancelled(SelectOutput<Agent> block, Agent agent) {
		cancelledAgent = null;
	}

	private void onEntered(Enter<Agent> block, Agent agent) {
		MHLLogger.debug(CraneController_xjal.class, "entered agent " + agent);
	}

	private void onCancelExit(Exit<Agent> block, Agent agent) {
		MHLLogger.debug(this, "cancel exit agent "+agent);
		getMover(agent).onAgentCanceled(agent);
	}

	private void onNormalExit(Exit<Agent> block, Agent agent) {
		MHLLogger.debug(this, "normal exit agent "+agent);
		getMover(agent).onAgentExited(agent);
	}

	/*
	checks that the point is reachable
	 */
	boolean isAccessible(Crane crane, Point point) {
		// The base version only throws. The MovingItemToTarget entry calls it for each carry.
		throw new RuntimeException("Internal error: calling abstract controller method");
	}

	public Point absoluteToRelativeCoordinates(Point point) {
		// The base version only throws. Both moving states call it to turn provider destinations
		// into crane-relative points.
		throw new RuntimeException("Internal error: calling abstract controller method");
	}

	/**
	 * Notifies the markup and redraws only while Idle or one of the two moving states is active.
	 */
	void markDirty() {
		if (Operation.isStateActive(MovingForItem) || Operation.isStateActive(MovingItemToTarget)
				|| Operation.isStateActive(Idle)) {
			markup.notifyDirtyState();
			this.refreshAnimation();
		}
	}

	/**
	 * Ignores its argument and returns the current provider cast to MoveByCrane, or null when no
	 * provider is set.
	 */
	final MoveByCrane getMover(Agent agent) {
		return (MoveByCrane) parameterProvider;
	}

	/**
	 * Number of agents held in the delay block.
	 */
	int movingCount() {
		return movingByCrane.size();
	}

	/**
	 * Acts only on the agent holding the crane and returns null for any other. The method sends
	 * the matching cancel event, pulls the agent out of the delay and, when eraseFromQueue is set,
	 * also releases the crane.
	 */
	public Agent remove(Agent agent, boolean eraseFromQueue) {
		if (currentAgent == null || currentAgent != agent) {
			return null;
		}

		// Failed reacts only to REPAIR, so the cancel events are queued for history to replay.
		if (Operation.isStateActive(Failed)) {
			// With just this agent in the delay, it is removed now, one CANCEL is queued and the
			// carry move will be skipped. Otherwise both CANCEL and CANCEL_ENTER are queued.
			if (movingByCrane.size() == 1) {
				movingByCrane.remove(agent);
				pendingEvents.add(CraneEvent.CANCEL);
				movementSkipped = true;
			} else {
				pendingEvents.add(CraneEvent.CANCEL);
				pendingEvents.add(CraneEvent.CANCEL_ENTER);
			}
		} else {
			// Loading answers to CANCEL_ENTER, and the other working states answer to CANCEL.
			if (Operation.isStateActive(Loading)) {
				Operation.fireEvent(CraneEvent.CANCEL_ENTER);
			} else {
				Operation.fireEvent(CraneEvent.CANCEL);
			}
			updatePending = true;
		}

		movingByCrane.remove(agent);

		// Releases at once: the entry is removed, busy is cleared, the item is unlinked from the
		// crane and onAgentReleased runs.
		if (eraseFromQueue) {
			currentAgent = null;
			queueEntries.remove(agent);
			busy = false;
			CraneItemExtension.of(agent).setCrane((Crane) null);
			onAgentReleased(agent);
		}

		return agent;
	}

	/**
	 * True only when the agent holds the crane and is the single agent in the delay.
	 */
	boolean isOnlyAgent(Agent agent) {
		if (currentAgent != agent || movingByCrane.size() != 1) return false;
		return true;
	}

	/**
	 * Does nothing unless the delay holds an agent and the given agent holds the crane. The agent
	 * is recorded for ifCanceled and its queue entry is dropped, while busy stays set.
	 */
	public void cancel(Agent agent) {
		if (movingByCrane.size() == 0) {
			return;
		}
		if (currentAgent != agent) {
			return;
		}
		cancelledAgent = agent;
		queueEntries.remove(agent);
		if (!Operation.isStateActive(Failed)) {
			Operation.fireEvent(CraneEvent.CANCEL);
			updatePending = true;
		} else {
			// While Failed, releasing the delay sends the agent through ifCanceled to cclExit,
			// because cancelledAgent matches. CANCEL waits in pendingEvents until history replays
			// it.
			movingByCrane.stopDelayForAll();
			pendingEvents.add(CraneEvent.CANCEL);
			movementSkipped = true;
		}
	}

	/**
	 * Example: the first two agents without a custom priority get 2147483647 and 2147483646, so
	 * the first is served first. Re-adding an agent replaces its entry but keeps its original
	 * position. The crane argument is not read. A zero-delay onChange lets the statechart pick the
	 * agent up.
	 */
	public final void addInQueue(Crane crane, Agent agent, SeizeCrane object) {
		double priority = object.customPriority ? object.priorityOf(agent) : priorityCounter--;
		queueEntries.put(agent, new QueueEntry(object, priority, agent));
		scheduleOnChange();
	}

	void processItem(Agent agent) {
		// The base version only throws. transition13 and transition9 call it before each carry.
		throw new RuntimeException("Internal error: calling abstract controller method");
	}

	/**
	 * Converts each coordinate with the agent's toLengthUnits into meters.
	 */
	Point toMeterPoint(Point point, Agent agent) {
		double x = agent.toLengthUnits(point.x, METER);
		double y = agent.toLengthUnits(point.y, METER);
		double z = agent.toLengthUnits(point.z, METER);

		// A Position input yields a Position built from it and a plain Point yields a new Point.
		// setLocation then writes the converted coordinates.
		Point meterPoint = point instanceof Position ? new Position(point) : new Point();
		meterPoint.setLocation(x, y, z);
		return meterPoint;
	}

	final boolean isFailed() {
		return Operation.isStateActive(Failed);
	}

	/**
	 * Skips scheduling when the crane is already in Failed.
	 */
	final void scheduleFailIfNotFailed() {
		if (!isFailed())
			scheduleFailEvent();
	}

	/**
	 * Drops a fail task that has not run yet, then sends REPAIR if the crane is already failed.
	 */
	final void resetFailure() {
		if (failEvent != null) {
			failEvent.cancel();
			failEvent = null;
		}

		if (isFailed())
			repair();
	}

	/**
	 * Halts the hook first when a moving state is active, then fires FAIL. Setting updatePending
	 * keeps another fail task from acting before the next state entry.
	 */
	void fail() {
		if (Operation.isStateActive(MovingForItem) || Operation.isStateActive(MovingItemToTarget)) {
			stopMovement();
		}

		Operation.fireEvent(CraneEvent.FAIL);
		updatePending = true;
	}

	/**
	 * Fires REPAIR and sets updatePending, as fail does.
	 */
	void repair() {
		Operation.fireEvent(CraneEvent.REPAIR);
		updatePending = true;
	}

	@Override
	public void build() {
		super.build();
		initHooks();
		// Idle time before the build counts from the statistics start time. Example: built at 30 s
		// with a start of 10 s, 20 is added to idleStatistics. Nothing is added when the build
		// time is not later than the start.
		double stopTime = time(SECOND) - markup.getStatisticsStartTime();
		if (stopTime > 0) {
			idleStatistics.add(stopTime);
		}
	}

	/**
	 * The base version only throws and build calls it, so building needs an overriding version.
	 */
	void initHooks() {
		throw new RuntimeException("Internal error: calling abstract controller method");
	}

	void onSetup() {

	}

	/**
	 * The base version only throws. The exits of both moving states call it.
	 */
	public void updateAnimation(Agent agent) {
		throw new RuntimeException("Internal error: calling abstract controller method");
	}

	/**
	 * Reports the stop request flag, not whether Stopped is the active state.
	 */
	final boolean isStopped() {
		return stopRequested;
	}

	boolean isIdle() {
		return Operation.isStateActive(Idle);
	}

	/**
	 * Overwrites the entry's priority, which maxEntry reads at the next seize. Agents have to be
	 * registered through addInQueue first.
	 */
	public void setPriority(Agent agent, int priority) {
		{
			QueueEntry entry = queueEntries.get(agent);
			if (entry == null) {
				error("Trying to set priority of unregistered in " +
						"crane agent: " + agent);
			}
			entry.priority = priority;
		}
	}

	/**
	 * Priority stored for a registered agent, either from a custom priority or from
	 * priorityCounter.
	 */
	public double getPriority(Agent agent) {
		QueueEntry entry = queueEntries.get(agent);
		if (entry == null) {
			error("Trying to get priority of unregistered in crane agent: " + agent);
		}
		return entry.priority;
	}

	/**
	 * Puts the agent one above the current maximum. Example: with priorities 7 and 3 it gets 8.
	 * When the maximum is already Integer.MAX_VALUE it only ties, and the earlier-inserted entry
	 * still wins in maxEntry.
	 */
	public void setMaxPriority(Agent agent) {
		QueueEntry entry = queueEntries.get(agent);
		if (entry == null) {
			error("Trying to set priority of not registered in crane agent: " + agent);
		}
		double offset = 1d;
		double newPriority = (maxEntry().priority == Integer.MAX_VALUE) ?
				Integer.MAX_VALUE :
				maxEntry().priority + offset;
		entry.priority = newPriority;
	}

	/**
	 * Converts each coordinate from the given unit to pixels with the agent's toPixels. A Position
	 * input keeps its rotation and vertical rotation.
	 */
	Point toPixelPoint(Point point, LengthUnits unit, Agent agent) {
		double x = agent.toPixels(point.x, unit);
		double y = agent.toPixels(point.y, unit);
		double z = agent.toPixels(point.z, unit);
		return point instanceof Position ? new Position(x, y, z, ((Position) point).rotation, ((Position) point).verticalRotation) : new Point(x, y, z);
	}

	/**
	 * Collections.max keeps the first of equal maxima in iteration order, so ties go to the
	 * earliest inserted entry.
	 */
	QueueEntry maxEntry() {
		return Collections.max(queueEntries.values());
	}

	/**
	 * Lets the mover stand for the agent while one is set, and falls back to this controller
	 * otherwise.
	 */
	@MireMexInternalAPI
	@Override
	public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
		MoveByCrane res = getMover(agent);
		return (FlowchartBlock) (res == null ? this : res);
	}

	@MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative() {
		return this;
	}

	/**
	 * Records the start time in seconds and overwrites any open interval of the same type.
	 */
	void startStatistic(ActivityType state) {
		double now = time(SECOND);
		stateStartTimes.put(state, now);
	}

	/**
	 * Closes an interval opened by startStatistic. Example: opened at 12 s and closed at 20 s, 8
	 * is added. The unboxing expects an open interval to exist.
	 */
	void stopStatistic(ActivityType state) {
		StatisticsDiscrete statistics = statisticsOf(state);
		double start = stateStartTimes.remove(state);
		double duration = time(SECOND) - start;
		statistics.add(duration);
	}

	/**
	 * Maps each activity type to its statistics object. Any other value is raised as an error
	 * through the markup.
	 */
	StatisticsDiscrete statisticsOf(ActivityType state) {
		switch (state) {
			case IDLE:
				return idleStatistics;
			case PROCESSING:
				return processingStatistics;
			case FAILED:
				return failedStatistics;
			default:
				throw markup.error("Itrernal error: Unsupported state type - " + state);
		}
	}

	/**
	 * Clears the samples and moves the start of every open interval to now, so those intervals are
	 * counted from the reset.
	 */
	void resetStatistics() {
		idleStatistics.reset();
		processingStatistics.reset();
		failedStatistics.reset();

		double now = time(SECOND);
		stateStartTimes.forEach((k, v) -> stateStartTimes.put(k, now));
	}

	/**
	 * Samples are kept in seconds and converted to the requested units.
	 */
	double sumOf(ActivityType state, TimeUnits units) {
		StatisticsDiscrete statistics = statisticsOf(state);
		double seconds = statistics.sum();
		TimeUnits timeUnits = SECOND;
		return timeUnits.convertTo(seconds, units);
	}

	/**
	 * Mean of the samples in seconds, converted the same way as sumOf.
	 */
	double meanOf(ActivityType state, TimeUnits units) {
		StatisticsDiscrete statistics = statisticsOf(state);
		double seconds = statistics.mean();
		TimeUnits timeUnits = SECOND;
		return timeUnits.convertTo(seconds, units);
	}

	/**
	 * Share of time spent processing since the statistics start, including an interval still open.
	 * Example: start 0, now 100 s, 40 s recorded and a processing interval open since 90 s gives
	 * (40 + 10) / 100 = 0.5.
	 */
	double utilization() {
		double now = time(SECOND);
		// Returns 0 at the very start, before the denominator can be zero.
		if (now == markup.getStatisticsStartTime()) {
			return 0;
		}

		double duration = 0;
		// Any Working substate other than Idle has an open PROCESSING interval.
		if (Operation.isStateActive(Working) && !Operation.isStateActive(Idle)) {
			duration = now - stateStartTimes.get(ActivityType.PROCESSING);
		}
		return (sumOf(ActivityType.PROCESSING, SECOND) + duration) / (now - markup.getStatisticsStartTime());
	}

	/**
	 * Does nothing here. fail, transition5, Cancel and the Idle exit call it to halt the hook.
	 */
	void stopMovement() {
	}

	/**
	 * The base version only throws. The Idle entry and both moving states read the hook position
	 * through it.
	 */
	Point getCraneHookPoint() {
		throw new RuntimeException("Internal error: calling abstract controller method");
	}

	/**
	 * The base version only throws and markDirty calls it.
	 */
	void refreshAnimation() {
		throw new RuntimeException("Internal error: calling abstract controller method");
	}

	/**
	 * True from transition13 until the crane returns to Idle.
	 */
	boolean isItemLoaded() {
		return itemLoaded;
	}

	/**
	 * Messages fed into Operation. testMessageOf decides which transition of the active state each
	 * one triggers.
	 */
	enum CraneEvent {
		STOP,
		FAIL,
		CANCEL_ENTER,
		CANCEL,
		RESUME,
		REPAIR,
		MOVEMENT_FINISH,
		ITEM_LOADED,
		ITEM_UNLOADED,
		MOVING_WITH_ITEM;
	}

	/**
	 * Activity kinds, each tied to one statistics object by statisticsOf.
	 */
	enum ActivityType {
		IDLE,
		PROCESSING,
		FAILED;
	}

	/**
	 * The space agent of the crane, used to convert the initial hook point to pixels.
	 */
	Agent getSpaceAgent() {
		return markup.getSpace();
	}

	/**
	 * The base version only throws. It receives the hook's start point, the crane-relative target
	 * and a request from createMovement.
	 */
	void moveHook(Point position, Point destination, MovementRequest region) {
		throw new RuntimeException("Internal error: calling abstract controller method");
	}

	/**
	 * Returns null here, so moveHook receives a null request unless this method is overridden.
	 */
	MovementRequest createMovement(Agent agent, Operation_state targetState, ParameterProvider parameterProvider) {
		return null;
	}

	/**
	 * Called when the held item has been put down. Outside Failed, ITEM_UNLOADED is fired; while
	 * Failed it is queued. In both cases the crane is freed and its entry is removed at once, so
	 * the queue can move on.
	 */
	public void notifyOnRelease(Crane crane) {
		if (Operation.isStateActive(Failed)) {
			pendingEvents.add(CraneEvent.ITEM_UNLOADED);
		} else {
			Operation.fireEvent(CraneEvent.ITEM_UNLOADED);
			Operation.onChange();
			updatePending = true;
		}

		queueEntries.remove(currentAgent);
		Agent agent = currentAgent;
		currentAgent = null;
		busy = false;
		onAgentReleased(agent);
		Operation.onChange();
	}

	/**
	 * Provider set at the last seize, or null before any seize.
	 */
	ParameterProvider getParameterProvider() {
		return parameterProvider;
	}

	/**
	 * Stores the block that supplies destinations and flags for the agent being served.
	 */
	public void setParameterProvider(Agent agent, ParameterProvider parameterProviderSource) {
		this.parameterProvider = parameterProviderSource;
	}

	/**
	 * Hands the agent to the embedded enter block, from which it flows into movingByCrane.
	 */
	public void take(Agent agent) {
		enter.take(agent);
	}

	/**
	 * Does nothing for unknown agents. A waiting agent just loses its entry. The agent holding the
	 * crane also frees it, and the seize is cancelled according to the active state.
	 */
	public void cancelSeize(Agent agent) {
		if (!queueEntries.containsKey(agent))
			return;

		if (currentAgent == agent) {
			busy = false;
			onAgentReleased(agent);
			// Only the two pre-carry states react to CANCEL_ENTER. While Failed the event is
			// queued and the move is skipped after repair.
			if (Operation.isStateActive(MovingForItem) || Operation.isStateActive(Loading)) {
				Operation.receiveMessage(CraneEvent.CANCEL_ENTER);
				Operation.onChange();
				updatePending = true;
			} else if (Operation.isStateActive(Failed)) {
				movementSkipped = true;
				pendingEvents.add(CraneEvent.CANCEL_ENTER);
			}
		}
		queueEntries.remove(agent);
		Operation.onChange();
	}

	/**
	 * At most one zero-delay onChange is pending. The task clears its slot before running, so
	 * calls made during onChange can schedule the next one.
	 */
	private void scheduleOnChange() {
		if (onChangeTask == null) {
			onChangeTask = new EventExecutor.ScheduledTask() {
				@Override
				public void execute() {
					onChangeTask = null;
					Operation.onChange();
				}
			};
			getSettings().getEventExecutor().schedule(0, onChangeTask);
		}
	}

	/**
	 * Meant for agents that are only waiting. Removing the agent that holds the crane drops the
	 * entry and then raises an error.
	 */
	public void removeFromQueue(Agent agent) {
		queueEntries.remove(agent);
		if (currentAgent == agent) {
			error("MHL intearnal error: crane is in use by removed agent");
		}
	}

	void onAgentSeized(Agent agent) {
	}

	void onAgentReleased(Agent agent) {
	}

	/**
	 * Returns the agent holding the crane, whatever crane is passed.
	 */
	public Agent getSeizer(Crane crane) {
		return currentAgent;
	}

	/**
	 * Creates at most one task, scheduled at zero delay. When it runs while updatePending is set
	 * it stays in place, and the next state entry runs it again through runFailEvent.
	 */
	private void scheduleFailEvent() {
		if (failEvent == null) {
			failEvent = new EventExecutor.ScheduledTask() {
				@Override
				public void execute() {
					if (!updatePending) {
						failEvent = null;
						fail();
					}
				}
			};
			getSettings().getEventExecutor().schedule(0, failEvent);
		}
	}

	/**
	 * Runs a waiting fail task at once. State entries call this after clearing updatePending, so a
	 * failure requested during a transition takes effect in the new state.
	 */
	private void runFailEvent() {
		if (failEvent != null) failEvent.execute();
	}

	/**
	 * Queue record for one agent. Entries compare by priority alone, and completed marks a
	 * finished carry for transition9.
	 */
	class QueueEntry implements Serializable, Comparable {
		@MireMexCustomSerialization
		transient SeizeCrane seizeCrane;
		double priority;
		boolean completed;
		Agent agent;

		QueueEntry(SeizeCrane seizeCrane, double priority, Agent agent) {
			this.seizeCrane = seizeCrane;
			this.priority = priority;
			this.agent = agent;
		}

		public int compareWith(QueueEntry o) {
			return Double.compare(priority, o.priority);
		}

		@Override
		public int compareTo(Object o) {
			return compareWith((QueueEntry) o);
		}
	}

	/**
	 * Reads a value and falls back to the default only for one kind of NullPointerException. That
	 * is when no crane agent is given and the innermost stack frame's method name ends with
	 * methodSetterName. For example, with methodSetterName "setSpeed" and a throw inside setSpeed,
	 * the default is returned. Any other exception is rethrown.
	 */
	abstract static class DoubleReader implements Serializable {
		double readDouble(DoubleSupplier getter, String methodSetterName, double defaultValue, Agent crane) {
			double result = defaultValue;
			try {
				result = getter.getAsDouble();
			} catch (NullPointerException e) {
				StackTraceElement[] trace = e.getStackTrace();
				boolean fail = true;
				if (crane == null && trace.length != 0) {
					fail = !trace[0].getMethodName().endsWith(methodSetterName);
				}
				if (fail) throw e;
			}
			return result;
		}
	}

	/**
	 * Timing and enable flag of one hook movement, as passed to moveHook.
	 */
	abstract static class MovementRequest implements Serializable {
		boolean enabled;
		double startTime;
		double endTime;
	}

	public enum DestinationType {
		DEST_ATTRACTOR, DEST_NODE, DEST_CONVEYOR, DEST_POSITION_ON_CONVEYOR, DEST_XYZ, DEST_AGENT
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined() || true;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent child) {
		return super.isEmbeddedAgentPresentationVisible(child);
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		// Places the shapes made by createShapes on this class's level.
		this.level.addAll(new LevelElement[] {rectangle, label});
	}

	@Override
	public Level[] getLevels() {
		return this.levels;
	}

	@MireMexInternalCodegenAPI
	private void createShapes() {
		// The rectangle is created hidden. The label is a static gray note placed beside it.
		rectangle = new ShapeRectangle(
			/* draw mode */ SHAPE_DRAW_2D3D,
			/* static */ true,
			/* x */ 620,
			/* y */ -240,
			/* z */ 0,
			/* rotation */ 0,
			/* line color */ null,
			/* fill color */ fillColor,
			/* width */ 170,
			/* height */ 80,
			/* depth */ 10,
			/* line width */ 1,
			/* line style */ LINE_STYLE_SOLID);
		rectangle.setVisible(false);

		label = new ShapeText(
			/* draw mode */ SHAPE_DRAW_2D,
			/* static */ true,
			/* x */ 740,
			/* y */ -250,
			/* z */ 0,
			/* rotation */ 0,
			/* color */ UtilitiesColor.gray,
			/* text */ "entity is inside crane controller",
			/* font */ labelFont,
			/* alignment */ ALIGNMENT_LEFT);
	}

	@MireMexInternalCodegenAPI
	private void initEvents() {
	}

	@MireMexInternalCodegenAPI
	private void afterCreate() {
	}

	/**
	 * Appends this class's level to the inherited ones before the shapes are created, so
	 * addLevelElements has a level to fill during doCreate.
	 */
	private void createLevels() {
		level = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
		levels = (Level[]) UtilitiesArray.concatenateArrays( super.getLevels(), new Level[] {level});
		createShapes();
	}

	@MireMexInternalCodegenAPI
	@Override
	public  ShapeTopLevelPresentationGroup getPresentationShape(){
		return presentation;
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeModelElementsGroup getModelElementsShape(){
		return icon;
	}

	/**
	 * Constructor.
	 *
	 * @param engine the engine object
	 * @param owner  the owner block or agent
	 */
	public CraneController_xjal(Engine engine, Agent owner, AgentList<? extends CraneController_xjal> population) {
		// The embedded blocks and the level are built right after the base constructor.
		super(engine, owner, population);
		createBaseStructure();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		initOwner();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		createBaseStructure();
	}

	/**
	 * Creates the five embedded blocks, then the level and shapes. instantiateBaseStructure_xjal
	 * runs the same sequence.
	 */
	@MireMexInternalCodegenAPI
	private void createBaseStructure() {
		movingByCrane = createMovingByCrane();
		ifCanceled = createIfCanceled();
		enter = createEnter();
		cclExit = createCclExit();
		exit = createExit();
		createLevels();
		initOwner();
	}

	@MireMexInternalCodegenAPI
	private void initOwner() {
	}

	/**
	 * Constructor without arguments.
	 */
	public CraneController_xjal() {
	}

	/**
	 * Optimized constructor to set some or all parameter values.
	 */
	public CraneController_xjal(Crane markup) {
		// Marks the parameters as set so the default markup does not replace the one given.
		markParametersAreSet();

		this.markup = markup;
	}

	@MireMexInternalCodegenAPI
	private void beforeCreate() {
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		beforeCreate();
		// Resets the plain variables, including priorityCounter and currentAgent, before the
		// blocks are set up.
		resetPlainVariables();

		initEvents();
		addLevelElements();

		level.initialize();
		presentation.initialize_xjal(false, false, new Object[] {level});
		beforeCreate();
		icon.initialize_xjal(((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.CraneController_xjal.icon", "modelElementDescriptors")), false, true);
		icon.setIconOffsets(0,0);

		// Each block is configured and created as embedded before any port is connected.
		setupDelay(movingByCrane,
			(TableInput)null
		);
		afterDelaySetup(movingByCrane, (TableInput)null);
		movingByCrane.createAsEmbedded();
		setupSelectOutput(ifCanceled,
			(TableInput)null
		);
		afterSelectOutputSetup(ifCanceled, (TableInput)null);
		ifCanceled.createAsEmbedded();
		setupEnter(enter,
			(TableInput)null
		);
		afterEnterSetup(enter, (TableInput)null);
		enter.createAsEmbedded();
		setupCclExit(cclExit,
			(TableInput)null
		);
		afterCclExitSetup(cclExit, (TableInput)null);
		cclExit.createAsEmbedded();
		setupExit(exit,
			(TableInput)null
		);
		afterExitSetup(exit, (TableInput)null);
		exit.createAsEmbedded();

		// Wiring: enter feeds the delay, the delay feeds ifCanceled, and ifCanceled sends
		// cancelled agents to cclExit (true) and all others to exit (false).
		enter.out.connect((Port) this.movingByCrane.in);
		cclExit.in.connect((Port) this.ifCanceled.outT);
		exit.in.connect((Port) this.ifCanceled.outF);
		movingByCrane.out.connect((Port) this.ifCanceled.in);

		setupInitialConditions_xjal(CraneController_xjal.class);
		afterCreate();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();

		// The timers start first, then the statechart enters Idle, and then the embedded blocks
		// start.
		this._idleStatistics_autoUpdateEvent_xjal.start();
		this._processingStatistics_autoUpdateEvent_xjal.start();
		this._failedStatistics_autoUpdateEvent_xjal.start();

		Operation.start();

		movingByCrane.startAsEmbedded();
		ifCanceled.startAsEmbedded();
		enter.startAsEmbedded();
		cclExit.startAsEmbedded();
		exit.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		resetPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
		// priorityCounter returns to Integer.MAX_VALUE, so numbering of queued agents starts over.
		lastPoint = null;
		currentAgent = null;
		cancelledAgent = null;
		priorityCounter = Integer.MAX_VALUE;
		lastSafeHeight = 0d;
		itemLoaded = false;
	}

	/**
	 * Returns the list of all embedded objects.
	 */
	@Override
	public List<Object> getEmbeddedObjects() {
		// Adds the five embedded blocks to the base list, or to a new list when the base returns
		// null.
		List<Object> result = super.getEmbeddedObjects();
		if(result==null)
			result = new LinkedList<Object>();
		result.add(this.movingByCrane);
		result.add(this.ifCanceled);
		result.add(this.enter);
		result.add(this.cclExit);
		result.add(this.exit);
		return result;
	}

	@Override
	public AgentList<? extends CraneController_xjal> getPopulation() {
		return (AgentList<? extends CraneController_xjal>) super.getPopulation();
	}

	@Override
	public List<? extends CraneController_xjal> agentsInRange(double xPixels) {
		return (List<? extends CraneController_xjal>) super.agentsInRange(xPixels);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType type) {
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(EventOriginator originator) {
		if (originator == _idleStatistics_autoUpdateEvent_xjal) {
			return false;
		}
		if (originator == _processingStatistics_autoUpdateEvent_xjal) {
			return false;
		}
		if (originator == _failedStatistics_autoUpdateEvent_xjal) {
			return false;
		}
		return super.isLoggingToDB(originator);
	}

	/**
	 * Forwards every change to the statechart, so condition transitions are re-tested.
	 */
	@Override
	public void onChange() {
		super.onChange();
		this.Operation.onChange();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		this._idleStatistics_autoUpdateEvent_xjal.onDestroy();
		this._processingStatistics_autoUpdateEvent_xjal.onDestroy();
		this._failedStatistics_autoUpdateEvent_xjal.onDestroy();
		this.Operation.onDestroy();
		movingByCrane.onDestroy();
		ifCanceled.onDestroy();
		enter.onDestroy();
		cclExit.onDestroy();
		exit.onDestroy();

		idleStatistics.destroyUpdater_xjal();
		processingStatistics.destroyUpdater_xjal();
		failedStatistics.destroyUpdater_xjal();
		logToDB(idleStatistics, "idleStatistics");
		logToDB(processingStatistics, "processingStatistics");
		logToDB(failedStatistics, "failedStatistics");
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {
		super.doFinish();
		movingByCrane.doFinish();
		ifCanceled.doFinish();
		enter.doFinish();
		cclExit.doFinish();
		exit.doFinish();
	}
}
