/*
 * Runs a lift that serves one admitted agent at a time: it picks the agent up at its entry landing
 * with a platform agent, carries it to the exit landing and hands it back to the flowchart it came
 * from. Two embedded flowcharts cooperate. A platform loop (platformSource, platformWait, hold,
 * hasMovements, movePlatform) follows a MovementPlan of per-landing segments. An item path (enter,
 * queue, queueBlocker, restrictedAreaStart, waitForPickingUp, the moves on and off the platform,
 * exit) carries the agent. The LiftProcess statechart steps through Idle, MoveForPickup,
 * PickingUp, MoveForDropoff and DroppingOff on LiftEvent messages fired from block callbacks, and
 * its Failed state blocks the holds until REPAIR returns to the last working sub-state. carrier,
 * currentEntry and entryByAgent are the shared state, and build() must create the landings before
 * it injects the platform.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.IStatechartState;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.Statechart;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionCondition;
import com.miremex.engine.TransitionMessage;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorPortImpl;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.LevelGate;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.libraries.modules.core.CoreMarkupUtils;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.MoveTo;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Queue;
import com.miremex.libraries.processmodeling.RestrictedAreaEnd;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.Source;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Lift Controller of the Material Handling library.
 * <br><br>
 * Contains the implementation of a Lift: the internal flowchart, the lift statechart and the presentation.
 */
public class LiftController_xjal<T extends Agent> extends MHLBlock_xjal {

	/**
	 * MireMex property markup
	 * (type: Lift)
	 */
	@MireMexInternalCodegenAPI
	public Lift<T> _markup_DefaultValue_xjal() {
		// The default is null, and build() rejects a null markup with requireNonNull, so a real
		// Lift has to be assigned before the block is built.
		LiftController_xjal self = this;
		return null;
	}
	
	/**
	 * MireMex property markup
	 * (type: Lift)
	 */
	public Lift<T> markup;
	
	/**
	 * Assigns only when the reference actually differs. onChange_markup_xjal receives the previous
	 * value, and onChange then re-evaluates LiftProcess, so the Idle condition transition is
	 * tested again with the new markup.
	 */
	public void set_markup(Lift<T> markup){
		if(markup == this.markup) return;
		Lift markupOld = this.markup;
		this.markup = markup;
		onChange_markup_xjal(markupOld);
		onChange();
	}
	protected void onChange_markup() {
		onChange_markup_xjal(markup);
	}
	@MireMexInternalCodegenAPI
	protected void onChange_markup_xjal(Lift<T> markupOld) {
	}
	
	
	/**
	 * After the inherited parameters are reset, markup goes back to its default, which is null.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		markup = _markup_DefaultValue_xjal();
	}
	
	
	/**
	 * With newValue true the change goes through set_markup and its callbacks; otherwise markup is
	 * assigned without any callback. Returns true for "markup" and passes every other name to the
	 * superclass.
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean newValue) {
		switch(name) {
		case "markup": if(newValue){
			set_markup((Lift<T>)value);
		} else {
			markup = (Lift<T>)value;
		}
		return true;
		}
		return super.setParameter(name, value, newValue);
	}
	
	@Override
	public <T> T getParameter(String name) {
		switch(name) {
		case "markup": return (T)markup;
		}
		return super.getParameter(name);
	}
	
	// cache
	@MireMexInternalCodegenAPI
	private static String[] parameterNameCache;
	
	/**
	 * The array is static, so it is built once from the first caller's superclass names plus
	 * "markup" and then shared by every instance of this class.
	 */
	@Override
	public String[] getParameterNames(){
		if (parameterNameCache == null){
			
			List<String> list = new ArrayList<String> (Arrays.asList(super.getParameterNames()));
			list.add("markup");
			parameterNameCache = list.toArray(new String[list.size()]);
		}
		return parameterNameCache;
	}
	
	
	/**
	 * Wrapper around the single platform agent. It stays null until platformSource emits that
	 * agent during build(), which is why the Idle condition, platformZ and the Failed entry check
	 * it.
	 */
	private LiftController_xjal<T>.AgentCarrier carrier;
	
	/**
	 * Entry of the agent the lift is serving now. It is set when that agent enters
	 * waitForPickingUp and cleared when drop-off finishes or when remove() takes the agent out.
	 */
	@MireMexCustomSerialization
	private transient LiftController_xjal<T>.AgentEntry currentEntry;
	
	/**
	 * Controller attached to the served agent only while MoveForDropoff is active, so that the
	 * agent's position and speed follow the platform.
	 */
	private LiftController_xjal<T>.PlatformSpeedControl platformControl;
	
	/**
	 * Landings in the order of markup.getLiftLandings(). A Landing's index is its position in this
	 * list, and previousLanding and nextLanding read their neighbours from it.
	 */
	@MireMexCustomSerialization
	private transient ArrayList<LiftController_xjal<T>.Landing> landings = new ArrayList<>(); 
	
	/**
	 * Maps each landing's Lift markup to its Landing. It resolves the entry and exit port lifts
	 * into plan targets and gives the platform its start at the main landing.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<Lift, LiftController_xjal<T>.Landing> landingByLift = new LinkedHashMap<>();
	
	/**
	 * Holds one entry per admitted agent, from admitAgent until the agent leaves through exit or
	 * is removed or cancelled. A second admit of the same agent replaces its entry.
	 */
	@MireMexCustomSerialization
	private  transient LinkedHashMap<Agent, LiftController_xjal<T>.AgentEntry> entryByAgent = new LinkedHashMap<>();
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(LiftController_xjal.class);
	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}
	
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 1;
	
	
	public Statechart<LiftProcess_state> LiftProcess = new Statechart<>(this, (short)2);


/**
 * States of LiftProcess. state is the outer state that carries the FAIL transition, Failed sits
 * beside it, and every other constant reports state as its container; history re-enters whatever
 * working sub-state was recorded last.
 */
public enum LiftProcess_state implements IStatechartState<LiftController_xjal, LiftProcess_state> {
		/**
		"Helper" super-state that incorporates transition that leads from any of the lower-level state to Failed state
		*/
		state,
		
		Failed,
		
		Idle {
			@MireMexInternalCodegenAPI
			public LiftProcess_state containerStateOf() {return state;}
			
			@Override
			public LiftProcess_state getContainerState() {
				return containerStateOf();
			}
	},
		
		MoveForPickup {
			@MireMexInternalCodegenAPI
			public LiftProcess_state containerStateOf() {return state;}
			
			@Override
			public LiftProcess_state getContainerState() {
				return containerStateOf();
			}
	},
		
		PickingUp {
			@MireMexInternalCodegenAPI
			public LiftProcess_state containerStateOf() {return state;}
			
			@Override
			public LiftProcess_state getContainerState() {
				return containerStateOf();
			}
	},
		
		MoveForDropoff {
			@MireMexInternalCodegenAPI
			public LiftProcess_state containerStateOf() {return state;}
			
			@Override
			public LiftProcess_state getContainerState() {
				return containerStateOf();
			}
	},
		
		DroppingOff {
			@MireMexInternalCodegenAPI
			public LiftProcess_state containerStateOf() {return state;}
			
			@Override
			public LiftProcess_state getContainerState() {
				return containerStateOf();
			}
	},
		
		history {
			@MireMexInternalCodegenAPI
			public LiftProcess_state containerStateOf() {return state;}
			
			@Override
			public LiftProcess_state getContainerState() {
				return containerStateOf();
			}
	};
	
		@MireMexInternalCodegenAPI
		private Collection<LiftProcess_state> simpleStatesCache;
		@MireMexInternalCodegenAPI
		private Set<LiftProcess_state> fullStateCache;
		@MireMexInternalCodegenAPI
		private Set<LiftProcess_state> statesInsideCache;
		
		/**
		 * Each of these getters computes its collection on first use and stores it in the enum
		 * constant, so every LiftProcess statechart of any controller shares that cache.
		 */
		@MireMexInternalCodegenAPI
		public Collection<LiftProcess_state> getSimpleStatesDeep(){
			Collection<LiftProcess_state> a = simpleStatesCache; 
			if (a == null) {
				a = calculateAllSimpleStatesDeep();	
				simpleStatesCache = a;
			}
			return a;
		}
		
		public Set<LiftProcess_state> getFullState() {
			Set<LiftProcess_state> a = fullStateCache;
			if (a == null) {
				a = calculateFullState();
				fullStateCache = a;
			}
			return a;
		}
		
		@MireMexInternalCodegenAPI
		public Set<LiftProcess_state> getStatesInside() {
			Set<LiftProcess_state> a = statesInsideCache; 
			if (a == null) {
				a = calculateStatesInside();
				statesInsideCache = a;
			}
			return a;
		}
		
		@MireMexInternalCodegenAPI
		@Override
		public Statechart<LiftProcess_state> getStatechart(LiftController_xjal engine) {
			return engine.LiftProcess;	
		}
};
	
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final LiftProcess_state state = LiftProcess_state.state;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final LiftProcess_state Failed = LiftProcess_state.Failed;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final LiftProcess_state Idle = LiftProcess_state.Idle;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final LiftProcess_state MoveForPickup = LiftProcess_state.MoveForPickup;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final LiftProcess_state PickingUp = LiftProcess_state.PickingUp;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final LiftProcess_state MoveForDropoff = LiftProcess_state.MoveForDropoff;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final LiftProcess_state DroppingOff = LiftProcess_state.DroppingOff;
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final LiftProcess_state history = LiftProcess_state.history;
	
	/**
	 * Initializer for state variable LiftProcess
	 */
	@MireMexInternalCodegenAPI
	private LiftProcess_state currentState = LiftProcess_state.Idle;
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Statechart statechart) {
		if (statechart == LiftProcess)
			return "LiftProcess";
		return super.getNameOf(statechart);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public int getIdOf(Statechart statechart) {
		if (statechart == LiftProcess)
			return 0;
		return super.getIdOf(statechart);
	}
	
	/**
	 * Entry point of the whole statechart: it enters the outer state with initial traversal, so
	 * the lift starts in Idle with both FAIL and the Idle condition armed.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(Statechart statechart) {
		if (statechart == LiftProcess) {
			enterState(LiftProcess_state.state, true);
			return;
		}
		super.executeActionOf(statechart);
	}
	
	/**
	 * Runs the entry action of one state. For the outer state, traverseInitial false skips the
	 * default step into Idle, which REPAIR needs so that history can choose the sub-state instead.
	 */
	@MireMexInternalCodegenAPI
	private void enterState(LiftController_xjal.LiftProcess_state state,  boolean traverseInitial) {
	switch(state) {
	case state:
		logToDBEnterState(LiftProcess,state);
		// FAIL belongs to the outer state, so it stays armed in whichever working sub-state is
		// active.
		transition5.start();
		if (traverseInitial)
			enterState(LiftProcess_state.Idle, true); 
		break;
	case Failed:
		logToDBEnterState(LiftProcess,state);
		LiftProcess.setActiveState_xjal(LiftProcess_state.Failed);{
			MHLLogger.debug(LiftController_xjal.class, this, "Change state {lift=%s, state=%s}", markup.getName(), "Failed");
		}
		// The platform is frozen only if it exists; before build() injects it there is no carrier
		// to pause.
		if (carrier != null) {
			carrier.pause();
		}

		// Blocking the five holds stops the platform loop and the item path at their next hold.
		// currentState is deliberately left untouched so that REPAIR can go back to it.
		hold.block();
		hold1.block();
		hold2.block();
		hold3.block();
		hold4.block();
		// Arms the REPAIR transition, the only way out of Failed.
		transition4.start();
		break;
	case Idle:
		logToDBEnterState(LiftProcess,state);
		LiftProcess.setActiveState_xjal(LiftProcess_state.Idle);{
			MHLLogger.debug(LiftController_xjal.class, this, "Change state {lift=%s, state=%s}", markup.getName(), "IDLE");
		}
		// Records the last working sub-state for the history pseudo-state; Failed never writes
		// currentState.
		currentState = state;
		// The condition transition leaves Idle as soon as both currentEntry and carrier are
		// non-null.
		transition.start();
		break;
	case MoveForPickup:
		logToDBEnterState(LiftProcess,state);
		LiftProcess.setActiveState_xjal(LiftProcess_state.MoveForPickup);{
			MHLLogger.debug(LiftController_xjal.class, this, "Change state {lift=%s, state=%s}", markup.getName(), "MoveForPickUp");
		}
		
		// Plans a path from the platform's current landing and height to the landing of the entry
		// port. Releasing every agent in platformWait then lets the platform loop start following
		// that plan.
		carrier.movement = new MovementPlan(landingByLift.get(currentEntry.entryPort.getLift()));
		platformWait.stopDelayForAll();
		
		currentState = state;
		transition2.start();
		break;
	case PickingUp:
		logToDBEnterState(LiftProcess,state);
		LiftProcess.setActiveState_xjal(LiftProcess_state.PickingUp);{
			MHLLogger.debug(LiftController_xjal.class, this, "Change state {lift=%s, state=%s}", markup.getName(), "PickingUp");
		}
		// Releases the served agent from waitForPickingUp so it travels onto the platform;
		// PICKUP_FINISHED arrives later from hold3 once the agent is on board.
		waitForPickingUp.stopDelay(currentEntry.agent);

		currentState = state;
		transition1.start();
		break;
	case MoveForDropoff:
		logToDBEnterState(LiftProcess,state);
		LiftProcess.setActiveState_xjal(LiftProcess_state.MoveForDropoff);{
			MHLLogger.debug(LiftController_xjal.class, this, "Change state {lift=%s, state=%s}", markup.getName(), "MoveForDropoff");
		}
		// Same as for pickup, but the target is the landing of the exit port.
		carrier.movement = new MovementPlan(landingByLift.get(currentEntry.exitPort.getLift()));
		platformWait.stopDelayForAll();
		
		// Attaching installs an AgentMover on the served agent, so its speed reads the platform's
		// speed and its position is synced to the platform while the lift moves.
		platformControl.attach(currentEntry.agent);
		currentState = state;
		transition3.start();
		break;
	case DroppingOff:
		logToDBEnterState(LiftProcess,state);
		LiftProcess.setActiveState_xjal(LiftProcess_state.DroppingOff);{
			MHLLogger.debug(LiftController_xjal.class, this, "Change state {lift=%s, state=%s}", markup.getName(), "DroppingOff");
		}
		
		// If the agent is still parked in waitForDroppingOff it is released toward the exit.
		// Otherwise, when neither moveFromPlatform nor waitForPathEnter holds an agent,
		// DROPOFF_FINISHED is fired at once, so the state does not wait for an agent that has
		// already passed those blocks.
		if (waitForDroppingOff.size() > 0) {
			waitForDroppingOff.stopDelay(currentEntry.agent);
		} else {
			if (moveFromPlatform.size() == 0 && waitForPathEnter.size() == 0) {
				LiftProcess.fireEvent(LiftEvent.DROPOFF_FINISHED);
			}
		}
		
		currentState = state;
		
		transition11.start();
		break;
	case history:
		logToDBEnterState(LiftProcess,state);
		// history re-enters currentState and runs its entry actions again. For example, a
		// MoveForPickup interrupted by FAIL builds a fresh plan from the platform's present
		// position after REPAIR.
		enterState(currentState,  true);
		break;
	}
	}
	
	/**
	 * Runs the exit actions of one state and cancels its outgoing transition unless that
	 * transition is the one now firing. fromTransition is false when the call comes from unwinding
	 * nested states.
	 */
	@MireMexInternalCodegenAPI
	private void exitState(LiftController_xjal.LiftProcess_state state,  Transition transition, boolean fromTransition) {
	switch(state) {
	case state:
		logToDBExitState(LiftProcess,state);
		logToDB(LiftProcess, transition, state);
		// When a transition leaves the outer state, the active working sub-state is exited first,
		// so its own exit actions, such as detaching the agent, still run.
		if (fromTransition)
			exitStatesUpTo(state);
		if (!fromTransition || transition!=transition5)
			transition5.cancel();
		break;
	case Failed:
		logToDBExitState(LiftProcess,state);
		logToDB(LiftProcess, transition, state);
		
		if (!fromTransition || transition!=transition4)
			transition4.cancel();
			
		// Resuming restores the platform's lifting speed before the holds reopen, so the platform
		// does not resume from a zero speed.
		if (carrier != null) {
			carrier.resume();
		}

		hold.unblock();
		hold1.unblock();
		hold2.unblock();
		hold3.unblock();
		hold4.unblock();
		break;
	case Idle:
		logToDBExitState(LiftProcess,state);
		logToDB(LiftProcess, transition, state);
		if (!fromTransition || transition!=this.transition)
			this.transition.cancel();
		break;
	case MoveForPickup:
		logToDBExitState(LiftProcess,state);
		logToDB(LiftProcess, transition, state);
		if (!fromTransition || transition != transition2)
			transition2.cancel();
		break;
	case PickingUp:
		logToDBExitState(LiftProcess,state);
		logToDB(LiftProcess, transition, state);
		if (!fromTransition || transition != transition1)
			transition1.cancel();
		break;
	case MoveForDropoff:
		logToDBExitState(LiftProcess,state);
		logToDB(LiftProcess, transition, state);
		if (!fromTransition || transition != transition3)
			transition3.cancel();
		
		// Detaching clears the agent's movement data, so the platform stops dragging it. This also
		// runs when FAIL interrupts the carry; history then attaches the agent again after REPAIR.
		platformControl.detach(currentEntry.agent);
		break;
	case DroppingOff:
		logToDBExitState(LiftProcess,state);
		logToDB(LiftProcess, transition, state);
		
		if (!fromTransition || transition != transition11)
			transition11.cancel();
		break;
	}
	}
	/**
	 * Walks from the active simple state up through its containers, exiting each one until
	 * targetState is reached; targetState itself is not exited. Example: with MoveForPickup active
	 * and target state, only MoveForPickup is exited.
	 */
	@MireMexInternalCodegenAPI
	private void exitStatesUpTo(LiftController_xjal.LiftProcess_state targetState) {
		LiftProcess_state state = LiftProcess.getActiveSimpleState(); 
		while (state != targetState) {
			exitState(state, null, false);
			state = state.getContainerState();
		}
		
	}
	
	/**
	 * transition moves Idle to MoveForPickup by condition. transition5 moves state to Failed on
	 * FAIL, and transition4 moves Failed to history on REPAIR. transition2, 1, 3 and 11 advance
	 * the cycle on ARRIVE_FOR_PICKUP, PICKUP_FINISHED, ARRIVE_FOR_DROPOFF and DROPOFF_FINISHED.
	 */
	public TransitionCondition transition = new TransitionCondition(this);
	
	public TransitionMessage transition5 = new TransitionMessage(this);
	
	public TransitionMessage transition4 = new TransitionMessage(this);
	
	public TransitionMessage transition2 = new TransitionMessage(this);
	
	public TransitionMessage transition1 = new TransitionMessage(this);
	
	public TransitionMessage transition3 = new TransitionMessage(this);
	
	public TransitionMessage transition11 = new TransitionMessage(this);
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(TransitionCondition transition) {
		if (transition==this.transition)
			return "transition";
		return super.getNameOf(transition);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Statechart getStatechartOf(TransitionCondition transition) {
		if (transition==this.transition)
			return LiftProcess;
		return super.getStatechartOf(transition);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionCondition transition) {
		if (transition == this.transition) {
			
			exitState(LiftProcess_state.Idle, transition, true);
			
			enterState(LiftProcess_state.MoveForPickup, true);
			return;
		}
		
		super.executeActionOf(transition);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean testConditionOf(TransitionCondition transition) {
		if (transition == this.transition) {
			// This is re-tested when LiftProcess.onChange runs. startCarrying and
			// onWaitForPickingUpEnter call onChange right after setting carrier or currentEntry
			// for that reason.
			return currentEntry != null && carrier != null;
		}
		return super.testConditionOf(transition);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(TransitionMessage transition) {
		if (transition==this.transition5)
			return "transition5";
		if (transition==this.transition4)
			return "transition4";
		if (transition==this.transition2)
			return "transition2";
		if (transition==this.transition1)
			return "transition1";
		if (transition==this.transition3)
			return "transition3";
		if (transition==this.transition11)
			return "transition11";
		return super.getNameOf(transition);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Statechart getStatechartOf(TransitionMessage transition) {
		if (transition==this.transition5)
			return LiftProcess;
		if (transition==this.transition4)
			return LiftProcess;
		if (transition==this.transition2)
			return LiftProcess;
		if (transition==this.transition1)
			return LiftProcess;
		if (transition==this.transition3)
			return LiftProcess;
		if (transition==this.transition11)
			return LiftProcess;
		return super.getStatechartOf(transition);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionMessage transition, Object event) {
		if (transition == this.transition5) {
			
			// FAIL can come from any working sub-state: exiting the outer state unwinds the active
			// sub-state first, then Failed is entered.
			exitState(LiftProcess_state.state, transition, true);
			
			enterState(LiftProcess_state.Failed, true);
			return;
		}
		if (transition == this.transition4) {
			
			exitState(LiftProcess_state.Failed, transition, true);
			
			// The outer state is re-entered without its initial step to Idle, re-arming FAIL;
			// history then restores currentState.
			enterState(LiftProcess_state.state, false);
			enterState(LiftProcess_state.history, true);
			return;
		}
		if (transition == this.transition2) {
			
			exitState(LiftProcess_state.MoveForPickup, transition, true);
			
			LiftEvent ev2 = (LiftEvent)event;
			// At this point carrier.landing is the entry landing just reached, so that landing's
			// lift is the one told that pickup has started.
			notifyPickupStarted(currentEntry.agent);
			
			enterState(LiftProcess_state.PickingUp, true);
			return;
		}
		if (transition == this.transition1) {
			
			exitState(LiftProcess_state.PickingUp, transition, true);
			
			enterState(LiftProcess_state.MoveForDropoff, true);
			return;
		}
		if (transition == this.transition3) {
			
			exitState(LiftProcess_state.MoveForDropoff, transition, true);
			
			enterState(LiftProcess_state.DroppingOff, true);
			return;
		}
		if (transition == this.transition11) {
			
			exitState(LiftProcess_state.DroppingOff, transition, true);
			
			LiftEvent ev2 = (LiftEvent)event;
			// The finishing landing is notified before currentEntry is cleared. Unblocking
			// queueBlocker lets the next queued agent through before Idle re-tests its condition.
			notifyDropoffFinished(currentEntry.agent);
			currentEntry = null;
			
			queueBlocker.unblock();
			
			enterState(LiftProcess_state.Idle, true);
			return;
		}
		
		super.executeActionOf(transition, event);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean testMessageOf(TransitionMessage transition, Object event) {
		// Each message transition accepts only its own LiftEvent constant; an event of any other
		// type is rejected before the cast.
		if (transition == this.transition5) {
			
			if(!(event instanceof LiftEvent)) return false;
			LiftEvent message = (LiftEvent)event;
			return message.equals(LiftEvent.FAIL);
		}
		if (transition == this.transition4) {
			
			if(!(event instanceof LiftEvent)) return false;
			LiftEvent message = (LiftEvent)event;
			return message.equals(LiftEvent.REPAIR);
		}
		if (transition == this.transition2) {
			
			if(!(event instanceof LiftEvent)) return false;
			LiftEvent message = (LiftEvent)event;
			return message.equals(LiftEvent.ARRIVE_FOR_PICKUP);
		}
		if (transition == this.transition1) {
			
			if(!(event instanceof LiftEvent)) return false;
			LiftEvent message = (LiftEvent)event;
			return message.equals(LiftEvent.PICKUP_FINISHED);
		}
		if (transition == this.transition3) {
			
			if(!(event instanceof LiftEvent)) return false;
			LiftEvent message = (LiftEvent)event;
			return message.equals(LiftEvent.ARRIVE_FOR_DROPOFF);
		}
		if (transition == this.transition11) {
			
			if(!(event instanceof LiftEvent)) return false;
			LiftEvent message = (LiftEvent)event;
			return message.equals(LiftEvent.DROPOFF_FINISHED);
		}
		return super.testMessageOf(transition, event);
	}
	
	/**
	 * Resolves each embedded block to its field name; agents that are not these blocks are named
	 * by the superclass.
	 */
	@Override
	public String getNameOf(Agent agent) {
		if (agent == platformWait) return "platformWait";
		if (agent == movePlatform) return "movePlatform";
		if (agent == hasMovements) return "hasMovements";
		if (agent == platformSource) return "platformSource";
		if (agent == enter) return "enter";
		if (agent == queue) return "queue";
		if (agent == waitForDroppingOff) return "waitForDroppingOff";
		if (agent == exit) return "exit";
		if (agent == selectOutput) return "selectOutput";
		if (agent == conveyorEnter) return "conveyorEnter";
		if (agent == selectOutput2) return "selectOutput2";
		if (agent == conveyorExit) return "conveyorExit";
		if (agent == moveToPlatform) return "moveToPlatform";
		if (agent == moveFromPlatform) return "moveFromPlatform";
		if (agent == jumpToSource) return "jumpToSource";
		if (agent == waitForPickingUp) return "waitForPickingUp";
		if (agent == jumpToTarget) return "jumpToTarget";
		if (agent == restrictedAreaStart) return "restrictedAreaStart";
		if (agent == restrictedAreaEnd) return "restrictedAreaEnd";
		if (agent == waitForPathEnter) return "waitForPathEnter";
		if (agent == hold) return "hold";
		if (agent == hold1) return "hold1";
		if (agent == hold2) return "hold2";
		if (agent == wa1) return "wa1";
		if (agent == hold3) return "hold3";
		if (agent == hold4) return "hold4";
		if (agent == queueBlocker) return "queueBlocker";
		return super.getNameOf(agent);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}
	
	@Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}
	
	/**
	Holds the platform while the lift has no movement to perform.
	*/
	public Delay<Agent> platformWait;
	
	/**
	 * Parking place for the platform between moves. Only the stopDelayForAll calls in
	 * MoveForPickup and MoveForDropoff release it.
	 */
	protected Delay<Agent> instantiate_platformWait_xjal(){
		return new Delay<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
		};
	}
	
	private void configurePlatformWait(Delay<Agent> platformWait, TableInput root){
	
	// MANUAL means agents stay in platformWait until they are released explicitly, with no timed
	// delay.
	platformWait.type         = platformWait.MANUAL;
	platformWait.capacity = platformWait._capacity_DefaultValue_xjal();
	platformWait.maximumCapacity = platformWait._maximumCapacity_DefaultValue_xjal();
	platformWait.entityLocation = platformWait._entityLocation_DefaultValue_xjal();
	platformWait.pushProtocol = platformWait._pushProtocol_DefaultValue_xjal();
	platformWait.restoreEntityLocationOnExit = platformWait._restoreEntityLocationOnExit_DefaultValue_xjal();
	
	platformWait.forceStatisticsCollection = platformWait._forceStatisticsCollection_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishPlatformWait(Delay<Agent> platformWait, TableInput root){
	
	}
	
	/**
	Moves the platform along the planned lift movement.
	*/
	public MoveTo_xjal<Agent> movePlatform;
	
	protected MoveTo_xjal<Agent> instantiate_movePlatform_xjal(){
		// The platform's path, speed and maximum speed come from the carrier and its current plan;
		// each reached target advances the plan by one segment.
		return new MoveTo_xjal<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public IMovement movement(Agent entity) {
				return LiftController_xjal.this.platformMovement(this, entity);
			}
			@Override
			public double currentSpeed(Agent entity) {
				return LiftController_xjal.this.platformSpeed(this, entity);
			}
			@MireMexInternalCodegenAPI
			public SpeedUnits getUnitsForCodeOf_currentSpeed() {
				return SpeedUnits.MPS;
			}
			@Override
			public double maxSpeed(Agent entity) {
				return LiftController_xjal.this.platformMaxSpeed(this, entity);
			}
			@MireMexInternalCodegenAPI
			public SpeedUnits getUnitsForCodeOf_maxSpeed() {
				return SpeedUnits.MPS;
			}
			@Override
			public void onTargetReach(Agent entity) {
				LiftController_xjal.this.onPlatformTargetReached(this, entity);
			}
		};
	}
	
	private void configureMovePlatform(MoveTo_xjal<Agent> movePlatform, TableInput root){
	
	}
	
	@MireMexInternalCodegenAPI
	private void finishMovePlatform(MoveTo_xjal<Agent> movePlatform, TableInput root){
	
	}
	
	/**
	Decision that catches the moment when the platform arrives to the floor
	*/
	public SelectOutput<Agent> hasMovements;
	
	protected SelectOutput<Agent> instantiate_hasMovements_xjal(){
		// Routes the platform to movePlatform while its plan still has segments. When the segments
		// run out, onExitFalse reports the arrival and the platform returns to platformWait.
		return new SelectOutput<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public boolean condition(Agent entity) {
				return LiftController_xjal.this.hasPlatformMovements(this, entity);
			}
			@Override
			public void onExitFalse(Agent entity) {
				LiftController_xjal.this.onPlatformMovementsExhausted(this, entity);
			}
		};
	}
	
	private void configureHasMovements(SelectOutput<Agent> hasMovements, TableInput root){
	
	// The condition is a plain boolean test rather than a probability.
	hasMovements.conditionIsProbabilistic         = false;
	hasMovements.choiceIsVolatile = true;
	
	}
	
	@MireMexInternalCodegenAPI
	private void finishHasMovements(SelectOutput<Agent> hasMovements, TableInput root){
	
	}
	
	/**
	Creates the platform agent.
	*/
	public Source<Agent> platformSource;
	
	protected Source<Agent> instantiate_platformSource_xjal(){
		// Emits the platform agent; its exit callback wraps that agent in the carrier.
		return new Source<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public void onAtExit(Agent entity) {
				LiftController_xjal.this.startCarrying(this, entity);
			}
		};
	}
	
	private void configurePlatformSource(Source<Agent> platformSource, TableInput root){
	
	// Manual arrivals mean the platform exists only because build() calls inject(1).
	platformSource.arrivalType         = platformSource.MANUAL;
	platformSource.rate = platformSource._rate_DefaultValue_xjal();
	platformSource.firstArrivalMode = platformSource._firstArrivalMode_DefaultValue_xjal();
	platformSource.firstArrivalTime = platformSource._firstArrivalTime_DefaultValue_xjal();
	platformSource.rateSchedule = platformSource._rateSchedule_DefaultValue_xjal();
	platformSource.modifyRate = platformSource._modifyRate_DefaultValue_xjal();
	platformSource.arrivalSchedule = platformSource._arrivalSchedule_DefaultValue_xjal();
	platformSource.setAgentParametersFromDB = platformSource._setAgentParametersFromDB_DefaultValue_xjal();
	platformSource.databaseTable = platformSource._databaseTable_DefaultValue_xjal();
	platformSource.multipleEntitiesPerArrival = platformSource._multipleEntitiesPerArrival_DefaultValue_xjal();
	platformSource.limitArrivals = platformSource._limitArrivals_DefaultValue_xjal();
	platformSource.maxArrivals = platformSource._maxArrivals_DefaultValue_xjal();
	platformSource.locationType = platformSource._locationType_DefaultValue_xjal();
	platformSource.locationXYZInNetwork = platformSource._locationXYZInNetwork_DefaultValue_xjal();
	platformSource.enableCustomStartTime = platformSource._enableCustomStartTime_DefaultValue_xjal();
	platformSource.startTime = platformSource._startTime_DefaultValue_xjal();
	platformSource.addToCustomPopulation = platformSource._addToCustomPopulation_DefaultValue_xjal();
	platformSource.pushProtocol = platformSource._pushProtocol_DefaultValue_xjal();
	platformSource.discardHangingEntities = platformSource._discardHangingEntities_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishPlatformSource(Source<Agent> platformSource, TableInput root){
	
	}
	
	/**
	Puts the agents admitted to the lift into the internal flowchart.
	*/
	public Enter<T> enter;
	
	protected Enter<T> instantiate_enter_xjal(){
		return new Enter<T>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
		};
	}
	
	private void configureEnter(Enter<T> enter, TableInput root){
	
	enter.locationType = enter._locationType_DefaultValue_xjal();
	enter.locationXYZInNetwork = enter._locationXYZInNetwork_DefaultValue_xjal();
	enter.addToCustomPopulation = enter._addToCustomPopulation_DefaultValue_xjal();
	enter.pushProtocol = enter._pushProtocol_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishEnter(Enter<T> enter, TableInput root){
	
	}
	
	public Queue<T> queue;
	
	protected Queue<T> instantiate_queue_xjal(){
		// Priority and comparison ordering are both delegated to the lift markup.
		return new Queue<T>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public double priority(T entity) {
				return LiftController_xjal.this.queuePriority(this, entity);
			}
			@Override
			public boolean comparison(T entity1, T entity2) {
				return LiftController_xjal.this.queueComparison(this, entity1, entity2);
			}
		};
	}
	
	private void configureQueue(Queue<T> queue, TableInput root){
	
	queue.capacity = queue._capacity_DefaultValue_xjal();
	queue.maximumCapacity = true;
	queue.entityLocation = queue._entityLocation_DefaultValue_xjal();
	// The queuing discipline follows the markup's selection mode; an unknown mode throws in
	// queuingMode().
	queue.queuing = queuingMode();
	queue.enableTimeout = queue._enableTimeout_DefaultValue_xjal();
	queue.enablePreemption = queue._enablePreemption_DefaultValue_xjal();
	queue.restoreEntityLocationOnExit = queue._restoreEntityLocationOnExit_DefaultValue_xjal();
	
	queue.forceStatisticsCollection = queue._forceStatisticsCollection_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishQueue(Queue<T> queue, TableInput root){
	
	}
	
	/**
	Keeps the agent on the platform until dropping off starts
	*/
	public Delay<Agent> waitForDroppingOff;
	
	/**
	 * Holds the agent on the platform between pickup and the DroppingOff state, which releases it.
	 */
	protected Delay<Agent> instantiate_waitForDroppingOff_xjal(){
		return new Delay<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public void onEnter(Agent entity, double time) {
				LiftController_xjal.this.logWaitingForDropoff(this, entity, time);
			}
		};
	}
	
	private void configureWaitForDroppingOff(Delay<Agent> waitForDroppingOff, TableInput root){
	
	waitForDroppingOff.type         = waitForDroppingOff.MANUAL;
	waitForDroppingOff.capacity = waitForDroppingOff._capacity_DefaultValue_xjal();
	waitForDroppingOff.maximumCapacity = waitForDroppingOff._maximumCapacity_DefaultValue_xjal();
	waitForDroppingOff.entityLocation = waitForDroppingOff._entityLocation_DefaultValue_xjal();
	
	waitForDroppingOff.pushProtocol = waitForDroppingOff._pushProtocol_DefaultValue_xjal();
	waitForDroppingOff.restoreEntityLocationOnExit = waitForDroppingOff._restoreEntityLocationOnExit_DefaultValue_xjal();
	
	waitForDroppingOff.forceStatisticsCollection = waitForDroppingOff._forceStatisticsCollection_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishWaitForDroppingOff(Delay<Agent> waitForDroppingOff, TableInput root){
	
	}
	
	/**
	Returns the agents leaving the lift to the flowchart they came from.
	*/
	public Exit<Agent> exit;
	
	/**
	 * Agents leaving here go back to their own flowchart through releaseFromLift.
	 */
	protected Exit<Agent> instantiate_exit_xjal(){
		return new Exit<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public void onExit(Agent entity) {
				LiftController_xjal.this.releaseFromLift(this, entity);
			}
		};
	}
	
	private void configureExit(Exit<Agent> exit, TableInput root){
	
	}
	
	@MireMexInternalCodegenAPI
	private void finishExit(Exit<Agent> exit, TableInput root){
	
	}
	
	public SelectOutput<Agent> selectOutput;
	
	protected SelectOutput<Agent> instantiate_selectOutput_xjal(){
		// True when the agent's entry has a conveyor offset, in which case the agent is placed
		// onto that conveyor before leaving the lift.
		return new SelectOutput<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public boolean condition(Agent entity) {
				return LiftController_xjal.this.hasConveyorLocation(this, entity);
			}
		};
	}
	
	private void configureSelectOutput(SelectOutput<Agent> selectOutput, TableInput root){
	
	selectOutput.conditionIsProbabilistic         = false;
	selectOutput.choiceIsVolatile = true;
	
	}
	
	@MireMexInternalCodegenAPI
	private void finishSelectOutput(SelectOutput<Agent> selectOutput, TableInput root){
	
	}
	
	public ConveyorEnter_xjal<Agent> conveyorEnter;
	
	protected ConveyorEnter_xjal<Agent> instantiate_conveyorEnter_xjal(){
		// The conveyor location is the offset computed in AgentEntry for the exit port's conveyor
		// path.
		return new ConveyorEnter_xjal<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public ILocation location(Agent entity) {
				return LiftController_xjal.this.conveyorLocationOf(this, entity);
			}
		};
	}
	
	private void configureConveyorEnter(ConveyorEnter_xjal<Agent> conveyorEnter, TableInput root){
	
	}
	
	@MireMexInternalCodegenAPI
	private void finishConveyorEnter(ConveyorEnter_xjal<Agent> conveyorEnter, TableInput root){
	
	}
	
	public SelectOutput<T> selectOutput2;
	
	protected SelectOutput<T> instantiate_selectOutput2_xjal(){
		// True when the agent carries a conveyor item, so it first leaves its conveyor through
		// conveyorExit before the jump to the platform.
		return new SelectOutput<T>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public boolean condition(T entity) {
				return LiftController_xjal.this.hasItemRoute(this, entity);
			}
		};
	}
	
	private void configureSelectOutput2(SelectOutput<T> selectOutput2, TableInput root){
	
	selectOutput2.conditionIsProbabilistic         = false;
	selectOutput2.choiceIsVolatile = true;
	
	}
	
	@MireMexInternalCodegenAPI
	private void finishSelectOutput2(SelectOutput<T> selectOutput2, TableInput root){
	
	}
	
	public ConveyorExit<T> conveyorExit;
	
	protected ConveyorExit<T> instantiate_conveyorExit_xjal(){
		return new ConveyorExit<T>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
		};
	}
	
	private void configureConveyorExit(ConveyorExit<T> conveyorExit, TableInput root){
	
	}
	
	@MireMexInternalCodegenAPI
	private void finishConveyorExit(ConveyorExit<T> conveyorExit, TableInput root){
	
	}
	
	/**
	Moves the agent onto the platform.
	*/
	public MoveTo<Agent> moveToPlatform;
	
	protected MoveTo<Agent> instantiate_moveToPlatform_xjal(){
		// Moves the served agent from where it waited to the platform's current coordinates,
		// taking the markup's picking-up time.
		return new MoveTo<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public double destinationX(Agent entity) {
				return LiftController_xjal.this.toPlatformDestinationX(this, entity);
			}
			@Override
			public double destinationY(Agent entity) {
				return LiftController_xjal.this.toPlatformDestinationY(this, entity);
			}
			@Override
			public double destinationZ(Agent entity) {
				return LiftController_xjal.this.toPlatformDestinationZ(this, entity);
			}
			@Override
			public MovementType movementType(Agent entity) {
				return LiftController_xjal.this.toPlatformMovementType(this, entity);
			}
			@Override
			public double tripTime(Agent entity) {
				return LiftController_xjal.this.toPlatformTripTime(this, entity);
			}
			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_tripTime() {
				return TimeUnits.SECOND;
			}
			@Override
			public void onEnter(Agent entity) {
				LiftController_xjal.this.logMoveToPlatform(this, entity);
			}
			@Override
			public void onExit(Agent entity) {
				LiftController_xjal.this.onMoveToPlatformExit(this, entity);
			}
		};
	}
	
	private void configureMoveToPlatform(MoveTo<Agent> moveToPlatform, TableInput root){
	
	moveToPlatform.mode = moveToPlatform._mode_DefaultValue_xjal();
	moveToPlatform.destinationType = MoveTo.DEST_XYZ;
	
	moveToPlatform.destinationInNetwork = moveToPlatform._destinationInNetwork_DefaultValue_xjal();
	
	moveToPlatform.useOffsets = moveToPlatform._useOffsets_DefaultValue_xjal();
	
	// A straight move with an XYZ destination, timed by trip time rather than speed.
	moveToPlatform.straightMovement = true;
	
	moveToPlatform.destinationUseRotation = moveToPlatform._destinationUseRotation_DefaultValue_xjal();
	
	moveToPlatform.restoreSpeedOnArrival = moveToPlatform._restoreSpeedOnArrival_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishMoveToPlatform(MoveTo<Agent> moveToPlatform, TableInput root){
	
	}
	
	/**
	Moves the agent off the platform.
	*/
	public MoveTo<Agent> moveFromPlatform;
	
	protected MoveTo<Agent> instantiate_moveFromPlatform_xjal(){
		// Moves the agent from the platform to the exit point stored in its entry, taking the
		// markup's dropping-off time.
		return new MoveTo<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public double destinationX(Agent entity) {
				return LiftController_xjal.this.fromPlatformDestinationX(this, entity);
			}
			@Override
			public double destinationY(Agent entity) {
				return LiftController_xjal.this.fromPlatformDestinationY(this, entity);
			}
			@Override
			public double destinationZ(Agent entity) {
				return LiftController_xjal.this.fromPlatformDestinationZ(this, entity);
			}
			@Override
			public MovementType movementType(Agent entity) {
				return LiftController_xjal.this.fromPlatformMovementType(this, entity);
			}
			@Override
			public double tripTime(Agent entity) {
				return LiftController_xjal.this.fromPlatformTripTime(this, entity);
			}
			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_tripTime() {
				return TimeUnits.SECOND;
			}
			@Override
			public void onEnter(Agent entity) {
				LiftController_xjal.this.logMoveFromPlatform(this, entity);
			}
			@Override
			public void onExit(Agent entity) {
				LiftController_xjal.this.onMoveFromPlatformExit(this, entity);
			}
		};
	}
	
	private void configureMoveFromPlatform(MoveTo<Agent> moveFromPlatform, TableInput root){
	
	moveFromPlatform.mode = moveFromPlatform._mode_DefaultValue_xjal();
	moveFromPlatform.destinationType = MoveTo.DEST_XYZ;
	
	moveFromPlatform.destinationInNetwork = moveFromPlatform._destinationInNetwork_DefaultValue_xjal();
	
	moveFromPlatform.useOffsets = moveFromPlatform._useOffsets_DefaultValue_xjal();
	
	moveFromPlatform.straightMovement = true;
	
	// Unlike the move onto the platform, this move also applies the destination rotation.
	moveFromPlatform.destinationUseRotation = true;
	
	moveFromPlatform.restoreSpeedOnArrival = moveFromPlatform._restoreSpeedOnArrival_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishMoveFromPlatform(MoveTo<Agent> moveFromPlatform, TableInput root){
	
	}
	
	public PlainTransfer<Agent> jumpToSource;
	
	protected PlainTransfer<Agent> instantiate_jumpToSource_xjal(){
		// Detaches the agent from its current network before it moves onto the platform.
		return new PlainTransfer<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public void onEnter(Agent entity) {
				LiftController_xjal.this.transferToSource(this, entity);
			}
		};
	}
	
	private void configureJumpToSource(PlainTransfer<Agent> jumpToSource, TableInput root){
	
	}
	
	@MireMexInternalCodegenAPI
	private void finishJumpToSource(PlainTransfer<Agent> jumpToSource, TableInput root){
	
	}
	
	/**
	Keeps the agent until the lift is ready to pick it up.
	*/
	public Delay<Agent> waitForPickingUp;
	
	protected Delay<Agent> instantiate_waitForPickingUp_xjal(){
		// Entering this block makes the agent the lift's current entry, which lets Idle move on to
		// MoveForPickup.
		return new Delay<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public void onEnter(Agent entity, double time) {
				LiftController_xjal.this.onWaitForPickingUpEnter(this, entity, time);
			}
		};
	}
	
	private void configureWaitForPickingUp(Delay<Agent> waitForPickingUp, TableInput root){
	
	waitForPickingUp.type         = waitForPickingUp.MANUAL;
	waitForPickingUp.capacity = waitForPickingUp._capacity_DefaultValue_xjal();
	waitForPickingUp.maximumCapacity = waitForPickingUp._maximumCapacity_DefaultValue_xjal();
	waitForPickingUp.entityLocation = waitForPickingUp._entityLocation_DefaultValue_xjal();
	
	waitForPickingUp.pushProtocol = waitForPickingUp._pushProtocol_DefaultValue_xjal();
	waitForPickingUp.restoreEntityLocationOnExit = waitForPickingUp._restoreEntityLocationOnExit_DefaultValue_xjal();
	
	waitForPickingUp.forceStatisticsCollection = waitForPickingUp._forceStatisticsCollection_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishWaitForPickingUp(Delay<Agent> waitForPickingUp, TableInput root){
	
	}
	
	public PlainTransfer<Agent> jumpToTarget;
	
	protected PlainTransfer<Agent> instantiate_jumpToTarget_xjal(){
		// Places the agent at the platform's coordinates before it moves off.
		return new PlainTransfer<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public void onEnter(Agent entity) {
				LiftController_xjal.this.transferToTarget(this, entity);
			}
		};
	}
	
	private void configureJumpToTarget(PlainTransfer<Agent> jumpToTarget, TableInput root){
	
	}
	
	@MireMexInternalCodegenAPI
	private void finishJumpToTarget(PlainTransfer<Agent> jumpToTarget, TableInput root){
	
	}
	
	/**
	Starts restricted area within a flowchart.
	*/
	public RestrictedAreaStart<Agent> restrictedAreaStart;
	
	protected RestrictedAreaStart<Agent> instantiate_restrictedAreaStart_xjal(){
		return new RestrictedAreaStart<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
		};
	}
	
	private void configureRestrictedAreaStart(RestrictedAreaStart<Agent> restrictedAreaStart, TableInput root){
	
	// Capacity 1 keeps at most one agent between restrictedAreaStart and restrictedAreaEnd, that
	// is, being picked up, carried or dropped off.
	restrictedAreaStart.capacity = 1;
	
	}
	
	@MireMexInternalCodegenAPI
	private void finishRestrictedAreaStart(RestrictedAreaStart<Agent> restrictedAreaStart, TableInput root){
	
	}
	
	/**
	Ends restricted area within a flowchart.
	*/
	public RestrictedAreaEnd<Agent> restrictedAreaEnd;
	
	protected RestrictedAreaEnd<Agent> instantiate_restrictedAreaEnd_xjal(){
		// Pairs this end block with the single restrictedAreaStart.
		return new RestrictedAreaEnd<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public RestrictedAreaStart restrictedAreaStart() {
				return LiftController_xjal.this.matchingAreaStart(this);
			}
		};
	}
	
	private void configureRestrictedAreaEnd(RestrictedAreaEnd<Agent> restrictedAreaEnd, TableInput root){
	
	}
	
	@MireMexInternalCodegenAPI
	private void finishRestrictedAreaEnd(RestrictedAreaEnd<Agent> restrictedAreaEnd, TableInput root){
	
	}
	
	/**
	Zero-time delay after the agent has left the platform.
	*/
	public Delay<Agent> waitForPathEnter;
	
	protected Delay<Agent> instantiate_waitForPathEnter_xjal(){
		// Passes the agent on with a zero delay after it leaves the platform.
		return new Delay<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public double delayTime(Agent entity) {
				return LiftController_xjal.this.pathEnterDelay(this, entity);
			}
			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_delayTime() {
				return TimeUnits.SECOND;
			}
		};
	}
	
	private void configureWaitForPathEnter(Delay<Agent> waitForPathEnter, TableInput root){
	
	waitForPathEnter.type = waitForPathEnter._type_DefaultValue_xjal();
	waitForPathEnter.capacity = waitForPathEnter._capacity_DefaultValue_xjal();
	waitForPathEnter.maximumCapacity = waitForPathEnter._maximumCapacity_DefaultValue_xjal();
	waitForPathEnter.entityLocation = waitForPathEnter._entityLocation_DefaultValue_xjal();
	
	waitForPathEnter.pushProtocol = waitForPathEnter._pushProtocol_DefaultValue_xjal();
	waitForPathEnter.restoreEntityLocationOnExit = waitForPathEnter._restoreEntityLocationOnExit_DefaultValue_xjal();
	
	waitForPathEnter.forceStatisticsCollection = waitForPathEnter._forceStatisticsCollection_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishWaitForPathEnter(Delay<Agent> waitForPathEnter, TableInput root){
	
	}
	
	/**
	 * Hold in the platform loop; it and hold1 to hold4 are all blocked in Failed.
	 */
	public Hold<Agent> hold;
	
	protected Hold<Agent> instantiate_hold_xjal(){
		return new Hold<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
		};
	}
	
	private void configureHold(Hold<Agent> hold, TableInput root){
	
	hold.mode = hold._mode_DefaultValue_xjal();
	hold.nEntitiesForSelfBlock = hold._nEntitiesForSelfBlock_DefaultValue_xjal();
	hold.initiallyBlocked = hold._initiallyBlocked_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishHold(Hold<Agent> hold, TableInput root){
	
	}
	
	/**
	 * Sits between waitForDroppingOff and jumpToTarget.
	 */
	public Hold<Agent> hold1;
	
	protected Hold<Agent> instantiate_hold1_xjal(){
		return new Hold<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
		};
	}
	
	private void configureHold1(Hold<Agent> hold1, TableInput root){
	
	hold1.mode = hold1._mode_DefaultValue_xjal();
	hold1.nEntitiesForSelfBlock = hold1._nEntitiesForSelfBlock_DefaultValue_xjal();
	hold1.initiallyBlocked = hold1._initiallyBlocked_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishHold1(Hold<Agent> hold1, TableInput root){
	
	}
	
	/**
	 * Sits between waitForPickingUp and selectOutput2.
	 */
	public Hold<Agent> hold2;
	
	protected Hold<Agent> instantiate_hold2_xjal(){
		return new Hold<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
		};
	}
	
	private void configureHold2(Hold<Agent> hold2, TableInput root){
	
	hold2.mode = hold2._mode_DefaultValue_xjal();
	hold2.nEntitiesForSelfBlock = hold2._nEntitiesForSelfBlock_DefaultValue_xjal();
	hold2.initiallyBlocked = hold2._initiallyBlocked_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishHold2(Hold<Agent> hold2, TableInput root){
	
	}
	
	/**
	Zero-time delay after the agent has moved onto the platform.
	*/
	public Delay<Agent> wa1;
	
	protected Delay<Agent> instantiate_wa1_xjal(){
		// Passes the agent on with a zero delay after it has moved onto the platform.
		return new Delay<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public double delayTime(Agent entity) {
				return LiftController_xjal.this.wa1Delay(this, entity);
			}
			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_delayTime() {
				return TimeUnits.SECOND;
			}
		};
	}
	
	private void configureWa1(Delay<Agent> wa1, TableInput root){
	
	wa1.type = wa1._type_DefaultValue_xjal();
	wa1.capacity = wa1._capacity_DefaultValue_xjal();
	wa1.maximumCapacity = wa1._maximumCapacity_DefaultValue_xjal();
	wa1.entityLocation = wa1._entityLocation_DefaultValue_xjal();
	
	wa1.pushProtocol = wa1._pushProtocol_DefaultValue_xjal();
	wa1.restoreEntityLocationOnExit = wa1._restoreEntityLocationOnExit_DefaultValue_xjal();
	
	wa1.forceStatisticsCollection = wa1._forceStatisticsCollection_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishWa1(Delay<Agent> wa1, TableInput root){
	
	}
	
	public Hold<Agent> hold3;
	
	protected Hold<Agent> instantiate_hold3_xjal(){
		// Entering this hold means the agent is on the platform, so it fires PICKUP_FINISHED.
		return new Hold<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public void onEnter(Agent entity) {
				LiftController_xjal.this.onPickupHoldReleased(this, entity);
			}
		};
	}
	
	private void configureHold3(Hold<Agent> hold3, TableInput root){
	
	hold3.mode = hold3._mode_DefaultValue_xjal();
	hold3.nEntitiesForSelfBlock = hold3._nEntitiesForSelfBlock_DefaultValue_xjal();
	hold3.initiallyBlocked = hold3._initiallyBlocked_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishHold3(Hold<Agent> hold3, TableInput root){
	
	}
	
	public Hold<Agent> hold4;
	
	protected Hold<Agent> instantiate_hold4_xjal(){
		// Entering this hold means the agent has left the restricted area at the exit, so it fires
		// DROPOFF_FINISHED.
		return new Hold<Agent>(getEngine(),this /* container agent */,null){
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type) {return false;}
			@Override
			public void onEnter(Agent entity) {
				LiftController_xjal.this.onDropoffHoldReleased(this, entity);
			}
		};
	}
	
	private void configureHold4(Hold<Agent> hold4, TableInput root){
	
	hold4.mode = hold4._mode_DefaultValue_xjal();
	hold4.nEntitiesForSelfBlock = hold4._nEntitiesForSelfBlock_DefaultValue_xjal();
	hold4.initiallyBlocked = hold4._initiallyBlocked_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishHold4(Hold<Agent> hold4, TableInput root){
	
	}
	
	/**
	Lets only one agent at a time leave the queue.
	*/
	public Hold<Agent> queueBlocker;
	
	protected Hold<Agent> instantiate_queueBlocker_xjal(){
		return new Hold<Agent>(getEngine(),this /* container agent */,null);
	}
	
	private void configureQueueBlocker(Hold<Agent> queueBlocker, TableInput root){
	
	// Closes itself after the default number of entries. DROPOFF_FINISHED handling and remove()
	// unblock it again for the next agent.
	queueBlocker.mode = queueBlocker.BLOCK_AFTER_N_ENTITIES;
	queueBlocker.nEntitiesForSelfBlock = queueBlocker._nEntitiesForSelfBlock_DefaultValue_xjal();
	queueBlocker.initiallyBlocked = queueBlocker._initiallyBlocked_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void finishQueueBlocker(Hold<Agent> queueBlocker, TableInput root){
	
	}
	
	
	@MireMexInternalCodegenAPI
	protected static final Font _text_Font = new Font("SansSerif", Font.BOLD, 16);
	
	
	@MireMexInternalCodegenAPI
	protected static final Font _text1_Font = _text_Font;
	
	
	protected static final Color _roundRectangle_Fill_Color = new Color(1855638834, true);
	
	
	protected static final Color _roundRectangle1_Fill_Color = new Color(1855638834, true);
	
	
	/**
	 * Shape ids in creation order; _SHAPE_NEXT_ID_xjal is the next free id after the six shapes.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle = 2;
	
	@MireMexInternalCodegenAPI
	protected static final int _text = 3;
	
	@MireMexInternalCodegenAPI
	protected static final int _group = 4;
	
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle1 = 5;
	
	@MireMexInternalCodegenAPI
	protected static final int _text1 = 6;
	
	@MireMexInternalCodegenAPI
	protected static final int _group1 = 7;
	
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 8;
	
	
	protected ShapeRoundedRectangle roundRectangle;
	protected ShapeText text;
	protected ShapeGroup group;
	protected ShapeRoundedRectangle roundRectangle1;
	protected ShapeText text1;
	protected ShapeGroup group1;
	
	protected Level level1;
	
	/**
	 * Cache for all levels of an agent, including inherited ones
	 */
	private Level[] levelArray;
	
	
	public LiftController_xjal()
	{
	}
	
	/**
	 * Creates a controller for the given lift markup.
	 */
	public LiftController_xjal(
			/* required parameters*/
			Lift<T> markup
			) {
		super();
		// code defaults property individually to suppress property change events
		markParametersAreSet();
		this.markup = markup;
	}
	
	/**
	 * The engine-bound constructor creates the embedded blocks at once; configuring and wiring
	 * them waits for doCreate.
	 */
	public LiftController_xjal(Engine engine, Agent _owner, AgentList<? extends LiftController_xjal> _population) {
	super(engine, _owner, _population);
	// call init methods that create structure
	createBaseStructure();
	}
	
	/**
	 * Creates every embedded block, then the level and the picking shapes. createShapeGroups in
	 * doCreate needs these shapes to exist already.
	 */
	@MireMexInternalCodegenAPI
	private void createBaseStructure() {
		platformWait = instantiate_platformWait_xjal();
		movePlatform = instantiate_movePlatform_xjal();
		hasMovements = instantiate_hasMovements_xjal();
		platformSource = instantiate_platformSource_xjal();
		enter = instantiate_enter_xjal();
		queue = instantiate_queue_xjal();
		waitForDroppingOff = instantiate_waitForDroppingOff_xjal();
		exit = instantiate_exit_xjal();
		selectOutput = instantiate_selectOutput_xjal();
		conveyorEnter = instantiate_conveyorEnter_xjal();
		selectOutput2 = instantiate_selectOutput2_xjal();
		conveyorExit = instantiate_conveyorExit_xjal();
		moveToPlatform = instantiate_moveToPlatform_xjal();
		moveFromPlatform = instantiate_moveFromPlatform_xjal();
		jumpToSource = instantiate_jumpToSource_xjal();
		waitForPickingUp = instantiate_waitForPickingUp_xjal();
		jumpToTarget = instantiate_jumpToTarget_xjal();
		restrictedAreaStart = instantiate_restrictedAreaStart_xjal();
		restrictedAreaEnd = instantiate_restrictedAreaEnd_xjal();
		waitForPathEnter = instantiate_waitForPathEnter_xjal();
		hold = instantiate_hold_xjal();
		hold1 = instantiate_hold1_xjal();
		hold2 = instantiate_hold2_xjal();
		wa1 = instantiate_wa1_xjal();
		hold3 = instantiate_hold3_xjal();
		hold4 = instantiate_hold4_xjal();
		queueBlocker = instantiate_queueBlocker_xjal();
		createLevel();
		initExtra();
	}
	
	@MireMexInternalCodegenAPI
	private void initExtra(){
	
	}
	
	/**
	 * Runs after createShapeGroups, because group and group1 must already exist when they are
	 * added to the level.
	 */
	@MireMexInternalCodegenAPI
	private void addLevelElements(){
		level1.addAll(new LevelElement[]{
			group, 
			group1});
	
	}
	
	/**
	 * Returns the levels of this agent, including inherited ones.
	 */
	@Override
	public Level[] getLevels() {
		return levelArray;
	}
	
	@MireMexInternalCodegenAPI
	private void createPickingShapes(){
			roundRectangle = new ShapeRoundedRectangle(
					true, 
					-350.0, -80.0, 0.0,
					ColorConstants.yellowGreen, _roundRectangle_Fill_Color,
					670.0, 160.0, 10.0, 1.0, LINE_STYLE_SOLID);
	
	
			text = new ShapeText(
					SHAPE_DRAW_2D, true, 
					-340.0, -70.0, 0.0, 0.0,
					ColorConstants.gray, "Picking up process", _text_Font, ALIGNMENT_LEFT);
	
	text.setVisible(false);
	
			roundRectangle1 = new ShapeRoundedRectangle(
					true, 
					-350.0, -80.0, 0.0,
					ColorConstants.yellowGreen, _roundRectangle1_Fill_Color,
					670.0, 160.0, 10.0, 1.0, LINE_STYLE_SOLID);
	
	
			text1 = new ShapeText(
					SHAPE_DRAW_2D, true, 
					-340.0, -70.0, 0.0, 0.0,
					ColorConstants.gray, "Dropping off process", _text1_Font, ALIGNMENT_LEFT);
	}
	
	@MireMexInternalCodegenAPI
	private void createShapeGroups(){
	// Both groups are created hidden at fixed positions, one above the other.
	group = new ShapeGroup(this,SHAPE_DRAW_2D, true, 
				1380.0, -650.0, 0.0, 0.0,
				new Object[]{
					roundRectangle,
					text
				}
				);
	group.setVisible(false);
	
	group1 = new ShapeGroup(this,SHAPE_DRAW_2D, true, 
				1380.0, -450.0, 0.0, 0.0,
				new Object[]{
					roundRectangle1,
					text1
				}
				);
	group1.setVisible(false);
	}
	
	@MireMexInternalCodegenAPI
	private void createLevel(){
		// levelArray is the inherited levels followed by level1, and getLevels returns it.
		level1 = new Level(this,"level1",SHAPE_DRAW_2D3D,0.0,true,true);
		levelArray = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{
		level1
		});
		
		createPickingShapes();
	}
	
	
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal();
		initExtra();
	
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal(){
		super.instantiateBaseStructure_xjal();
		// creating structure elements again
		createBaseStructure();
	
	}
	
	
	@MireMexInternalCodegenAPI
	private void initCustom(){
	
	}
	
	/**
	 * The order matters: the platform control, shape groups and level come first, then the
	 * presentation and icon, then each block is configured, finished and created as embedded, and
	 * finally ports are wired and initial conditions applied.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate(){
		super.doCreate();
	//custom init code
		initCustom();
		createPlatformControl();
	
	Map<String, Object> usdCustomObject
		= getRootAgent().ext(ExtRootModelAgent.class)
			.getCustomObject("UsdCollections", () -> new LinkedHashMap<String,Object>());
	
		createShapeGroups();
		addLevelElements();
		level1.initialize();
		presentation.initialize_xjal(false, false, new Object[] {level1});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
	
	
	//custom init code
		initCustom();
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.LiftController_xjal.icon", "modelElementDescriptors"),
		false, true, new Object[0]
		);
		icon.setIconOffsets(0, 0);
	
	
	//configuring object properties
	configurePlatformWait(platformWait, null);
	finishPlatformWait(platformWait, null);
	platformWait.createAsEmbedded();
	
	configureMovePlatform(movePlatform, null);
	finishMovePlatform(movePlatform, null);
	movePlatform.createAsEmbedded();
	
	configureHasMovements(hasMovements, null);
	finishHasMovements(hasMovements, null);
	hasMovements.createAsEmbedded();
	
	configurePlatformSource(platformSource, null);
	finishPlatformSource(platformSource, null);
	platformSource.createAsEmbedded();
	
	configureEnter(enter, null);
	finishEnter(enter, null);
	enter.createAsEmbedded();
	
	configureQueue(queue, null);
	finishQueue(queue, null);
	queue.createAsEmbedded();
	
	configureWaitForDroppingOff(waitForDroppingOff, null);
	finishWaitForDroppingOff(waitForDroppingOff, null);
	waitForDroppingOff.createAsEmbedded();
	
	configureExit(exit, null);
	finishExit(exit, null);
	exit.createAsEmbedded();
	
	configureSelectOutput(selectOutput, null);
	finishSelectOutput(selectOutput, null);
	selectOutput.createAsEmbedded();
	
	configureConveyorEnter(conveyorEnter, null);
	finishConveyorEnter(conveyorEnter, null);
	conveyorEnter.createAsEmbedded();
	
	configureSelectOutput2(selectOutput2, null);
	finishSelectOutput2(selectOutput2, null);
	selectOutput2.createAsEmbedded();
	
	configureConveyorExit(conveyorExit, null);
	finishConveyorExit(conveyorExit, null);
	conveyorExit.createAsEmbedded();
	
	configureMoveToPlatform(moveToPlatform, null);
	finishMoveToPlatform(moveToPlatform, null);
	moveToPlatform.createAsEmbedded();
	
	configureMoveFromPlatform(moveFromPlatform, null);
	finishMoveFromPlatform(moveFromPlatform, null);
	moveFromPlatform.createAsEmbedded();
	
	configureJumpToSource(jumpToSource, null);
	finishJumpToSource(jumpToSource, null);
	jumpToSource.createAsEmbedded();
	
	configureWaitForPickingUp(waitForPickingUp, null);
	finishWaitForPickingUp(waitForPickingUp, null);
	waitForPickingUp.createAsEmbedded();
	
	configureJumpToTarget(jumpToTarget, null);
	finishJumpToTarget(jumpToTarget, null);
	jumpToTarget.createAsEmbedded();
	
	configureRestrictedAreaStart(restrictedAreaStart, null);
	finishRestrictedAreaStart(restrictedAreaStart, null);
	restrictedAreaStart.createAsEmbedded();
	
	configureRestrictedAreaEnd(restrictedAreaEnd, null);
	finishRestrictedAreaEnd(restrictedAreaEnd, null);
	restrictedAreaEnd.createAsEmbedded();
	
	configureWaitForPathEnter(waitForPathEnter, null);
	finishWaitForPathEnter(waitForPathEnter, null);
	waitForPathEnter.createAsEmbedded();
	
	configureHold(hold, null);
	finishHold(hold, null);
	hold.createAsEmbedded();
	
	configureHold1(hold1, null);
	finishHold1(hold1, null);
	hold1.createAsEmbedded();
	
	configureHold2(hold2, null);
	finishHold2(hold2, null);
	hold2.createAsEmbedded();
	
	configureWa1(wa1, null);
	finishWa1(wa1, null);
	wa1.createAsEmbedded();
	
	configureHold3(hold3, null);
	finishHold3(hold3, null);
	hold3.createAsEmbedded();
	
	configureHold4(hold4, null);
	finishHold4(hold4, null);
	hold4.createAsEmbedded();
	
	configureQueueBlocker(queueBlocker, null);
	finishQueueBlocker(queueBlocker, null);
	queueBlocker.createAsEmbedded();
	
	
	// Platform loop: platformSource feeds platformWait, then hold, then hasMovements. The true
	// branch goes to movePlatform and back into the same hold, and the false branch returns to
	// platformWait.
	platformWait.in.connect(platformSource.out);
	
	hold.in.connect(movePlatform.out);
	hasMovements.outF.connect(platformWait.in);
	hasMovements.outT.connect(movePlatform.in);
	
	// Item path: enter, queue, queueBlocker, restrictedAreaStart, waitForPickingUp, hold2 and
	// selectOutput2, with the remaining links wired below.
	queue.in.connect(enter.out);
	
	restrictedAreaEnd.in.connect(conveyorEnter.out);
	selectOutput.outF.connect(restrictedAreaEnd.in);
	conveyorExit.in.connect(selectOutput2.outT);
	// jumpToSource has two inputs, directly from selectOutput2 and through conveyorExit; after it
	// come moveToPlatform, wa1, hold3, waitForDroppingOff, hold1 and jumpToTarget.
	selectOutput2.outF.connect(jumpToSource.in);
	moveToPlatform.in.connect(jumpToSource.out);
	moveFromPlatform.in.connect(jumpToTarget.out);
	waitForPickingUp.in.connect(restrictedAreaStart.out);
	// After moveFromPlatform comes waitForPathEnter, then selectOutput, which goes either through
	// conveyorEnter or straight to restrictedAreaEnd; after that come hold4 and exit.
	waitForPathEnter.in.connect(moveFromPlatform.out);
	
	hasMovements.in.connect(hold.out);
	hold.in.connect(platformWait.out);
	jumpToTarget.in.connect(hold1.out);
	hold1.in.connect(waitForDroppingOff.out);
	selectOutput2.in.connect(hold2.out);
	hold2.in.connect(waitForPickingUp.out);
	wa1.in.connect(moveToPlatform.out);
	waitForDroppingOff.in.connect(hold3.out);
	hold3.in.connect(wa1.out);
	exit.in.connect(hold4.out);
	hold4.in.connect(restrictedAreaEnd.out);
	selectOutput.outT.connect(conveyorEnter.in);
	waitForPathEnter.out.connect(selectOutput.in);
	restrictedAreaStart.in.connect(queueBlocker.out);
	queueBlocker.in.connect(queue.out);
	
	conveyorExit.out.connect(jumpToSource.in);
	
	
	setupInitialConditions_xjal(LiftController_xjal.class);
	initHook();
	}
	
	
	@MireMexInternalCodegenAPI
	//called at the end of doCreate() method
	private void initHook(){}
	
	/**
	 * Recreates the platform speed control whenever plain variables are set up, as doCreate does.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		super.setupPlainVariables_xjal();
	
		createPlatformControl();
	}
	
	@MireMexInternalCodegenAPI
	private void createPlatformControl(){
		platformControl = new PlatformSpeedControl();
	}
	
	/**
	 * Returns the owner only when it is an MHLSettings, otherwise null.
	 */
	public MHLSettings get_MHLSettings() {
		Object owner_xjal = getOwner();
		if(owner_xjal instanceof MHLSettings)
			return (MHLSettings)owner_xjal;
		return null;
	}
	
	
	@Override
	public List<Object> getEmbeddedObjects() {
		// Starts from the superclass list or a new list if that is null, then appends every block
		// in creation order.
		List<Object> retVal = super.getEmbeddedObjects();
		if ( retVal == null )
			retVal = new LinkedList<Object>();
		retVal.add(platformWait);
		retVal.add(movePlatform);
		retVal.add(hasMovements);
		retVal.add(platformSource);
		retVal.add(enter);
		retVal.add(queue);
		retVal.add(waitForDroppingOff);
		retVal.add(exit);
		retVal.add(selectOutput);
		retVal.add(conveyorEnter);
		retVal.add(selectOutput2);
		retVal.add(conveyorExit);
		retVal.add(moveToPlatform);
		retVal.add(moveFromPlatform);
		retVal.add(jumpToSource);
		retVal.add(waitForPickingUp);
		retVal.add(jumpToTarget);
		retVal.add(restrictedAreaStart);
		retVal.add(restrictedAreaEnd);
		retVal.add(waitForPathEnter);
		retVal.add(hold);
		retVal.add(hold1);
		retVal.add(hold2);
		retVal.add(wa1);
		retVal.add(hold3);
		retVal.add(hold4);
		retVal.add(queueBlocker);
		return retVal;
	}
	
	
	@Override
	public AgentList<? extends LiftController_xjal> getPopulation() {
		return (AgentList<? extends LiftController_xjal>)super.getPopulation();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<? extends LiftController_xjal> agentsInRange(double range) {
		return (List<? extends LiftController_xjal>)super.agentsInRange(range);
	}
	
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType type) {
		return false;
	}
	
	
	/**
	 * Every change notification also re-evaluates LiftProcess, so condition transitions see fresh
	 * values.
	 */
	@Override
	public void onChange() {
		super.onChange();
		LiftProcess.onChange();	
	}
	
	
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {	
		// The statechart is destroyed first, then each block, then the superclass.
		LiftProcess.onDestroy();
		platformWait.onDestroy();
		movePlatform.onDestroy();
		hasMovements.onDestroy();
		platformSource.onDestroy();
		enter.onDestroy();
		queue.onDestroy();
		waitForDroppingOff.onDestroy();
		exit.onDestroy();
		selectOutput.onDestroy();
		conveyorEnter.onDestroy();
		selectOutput2.onDestroy();
		conveyorExit.onDestroy();
		moveToPlatform.onDestroy();
		moveFromPlatform.onDestroy();
		jumpToSource.onDestroy();
		waitForPickingUp.onDestroy();
		jumpToTarget.onDestroy();
		restrictedAreaStart.onDestroy();
		restrictedAreaEnd.onDestroy();
		waitForPathEnter.onDestroy();
		hold.onDestroy();
		hold1.onDestroy();
		hold2.onDestroy();
		wa1.onDestroy();
		hold3.onDestroy();
		hold4.onDestroy();
		queueBlocker.onDestroy();
		super.onDestroy();
		
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart(){
		super.doStart();
		// The statechart starts before the blocks do, so it is already in Idle when the blocks
		// become active.
		LiftProcess.start();
		platformWait.startAsEmbedded();
		movePlatform.startAsEmbedded();
		hasMovements.startAsEmbedded();
		platformSource.startAsEmbedded();
		enter.startAsEmbedded();
		queue.startAsEmbedded();
		waitForDroppingOff.startAsEmbedded();
		exit.startAsEmbedded();
		selectOutput.startAsEmbedded();
		conveyorEnter.startAsEmbedded();
		selectOutput2.startAsEmbedded();
		conveyorExit.startAsEmbedded();
		moveToPlatform.startAsEmbedded();
		moveFromPlatform.startAsEmbedded();
		jumpToSource.startAsEmbedded();
		waitForPickingUp.startAsEmbedded();
		jumpToTarget.startAsEmbedded();
		restrictedAreaStart.startAsEmbedded();
		restrictedAreaEnd.startAsEmbedded();
		waitForPathEnter.startAsEmbedded();
		hold.startAsEmbedded();
		hold1.startAsEmbedded();
		hold2.startAsEmbedded();
		wa1.startAsEmbedded();
		hold3.startAsEmbedded();
		hold4.startAsEmbedded();
		queueBlocker.startAsEmbedded();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		platformWait.doFinish();
		movePlatform.doFinish();
		hasMovements.doFinish();
		platformSource.doFinish();
		enter.doFinish();
		queue.doFinish();
		waitForDroppingOff.doFinish();
		exit.doFinish();
		selectOutput.doFinish();
		conveyorEnter.doFinish();
		selectOutput2.doFinish();
		conveyorExit.doFinish();
		moveToPlatform.doFinish();
		moveFromPlatform.doFinish();
		jumpToSource.doFinish();
		waitForPickingUp.doFinish();
		jumpToTarget.doFinish();
		restrictedAreaStart.doFinish();
		restrictedAreaEnd.doFinish();
		waitForPathEnter.doFinish();
		hold.doFinish();
		hold1.doFinish();
		hold2.doFinish();
		wa1.doFinish();
		hold3.doFinish();
		hold4.doFinish();
		queueBlocker.doFinish();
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
	public boolean isPublicPresentationDefined() {
		// The superclass is consulted, but this block always reports a presentation.
		super.isPublicPresentationDefined();
		return true;
	}


/**
 * Wraps the platform agent with its current landing, its current plan and a frozen flag that makes
 * both reported speeds 0 while the lift is failed.
 */
private class AgentCarrier implements Serializable{
	
	@MireMexCustomSerialization
	private final transient Agent agent;
	
	@MireMexCustomSerialization
	private transient LiftController_xjal<T>.Landing landing;
	
	/**
	 * Null between plans; it is set on entering MoveForPickup or MoveForDropoff and cleared when
	 * the segments run out.
	 */
	private LiftController_xjal<T>.MovementPlan movement;
	private boolean frozen = false;
	
	private AgentCarrier(Agent agent, LiftController_xjal<T>.Landing lobby)
	{
		this.agent = agent;
		this.landing = lobby;
		
		// Ensures the material item extension and the agent binding exist on the platform agent
		// before its speed and position are used.
		MaterialItemExtension.ext(agent);
		AgentBinding.of(agent);
		
		// Places the platform at the starting landing with no speed. Its width is the lift's
		// depth, its length the lift's width, and its height a token 0.0001 m.
		agent.setColor(null);
		agent.setAutomaticVerticalRotation(false);
		agent.setPosition(lobby.position);
		agent.setSpeed(0);
		agent.setWidth(markup.getDepth(METER),METER);
		agent.setLength(markup.getWidth(METER),METER);
		agent.setHeight(0.0001, METER);
	}
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns 0 while frozen so movePlatform halts, otherwise the platform's speed in meters per
	 * second.
	 */
	double currentSpeed(SpeedUnits units) {
		return frozen ? 0 : agent.getSpeed(MPS);
	}
	
	double maxSpeed(SpeedUnits units) {
		return frozen ? 0 : markup.getLiftingSpeed(MPS);
	}
	
	/**
	 * Zeroes the speed on both the agent and its binding so the movement stops at once.
	 */
	void pause(){
		this.frozen = true;
		agent.setSpeed(0, MPS);
		AgentBinding.of(agent).setSpeed(0,MPS);
	}
	/**
	 * Clears frozen and sets the markup's lifting speed on the binding and on the agent.
	 */
	void resume(){
		this.frozen = false;
		AgentBinding.of(agent).setSpeed(markup.getLiftingSpeed(MPS),MPS);
		agent.setSpeed(markup.getLiftingSpeed(MPS),MPS);
	}
}


/**
 * One landing of the lift, with its index in landings and its global position and rotation.
 */
private class Landing implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@MireMexCustomSerialization
	private final transient Lift lift;
	private final int index;
	private final Position position;
	
	private Landing(Lift<?> lift, int index) {
		this.lift = lift;
		this.index = index;
		// Converts the lift's XYZ on its level into a global position and copies the lift's
		// rotation onto it.
		this.position = (Position) ConveyUtils.toGlobalPosition(lift.getXYZ(), lift.getLevel(), new Position());
		this.position.setRotation(lift.getRotation());
	}
	/** @return Landing previous to this one (going down) or null if this is the bottom one. */
	LiftController_xjal<T>.Landing previousLanding() {
		// Index 0 is the bottom landing, so it has no previous one.
		return index==0 ? null : landings.get(index-1);
	}
	/** @return Landing next to this one (going up) or null if this is the top one. */
	LiftController_xjal<T>.Landing nextLanding() {
		// The last index in landings is the top landing, so it has no next one.
		return index+1==landings.size() ? null : landings.get(index+1);
	}
	/**
	 * The lift's Z height in meters, converted to pixels of the markup's space; planSegments adds
	 * it to a landing's z to get that landing's top.
	 */
	double landingHeight() {
		return markup.getSpace().toPixels(lift.getZHeight(LengthUnits.METER), LengthUnits.METER);
	}
}

/**
 * The platform's route to one target landing, split into one PlainMovement per landing level
 * passed.
 */
private class MovementPlan implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@MireMexCustomSerialization
	private final transient LiftController_xjal<T>.Landing landing;
	
	// List of pairs: (arriving landing, movement on corresponding level)
	private LinkedList<Pair<LiftController_xjal<T>.Landing,PlainMovement>> segments = new LinkedList<Pair<LiftController_xjal<T>.Landing,PlainMovement>>();
	
	private MovementPlan(LiftController_xjal<T>.Landing landing) {
		this.landing = landing;
		planSegments();
	}
	/**
	 * Example going up: landings at z 0, 100 and 200, each 100 high, platform at landing 0 z 0,
	 * target landing 2. The segments are 0→100 on level 0, 100→200 on level 1, and a final
	 * zero-length 200→200 at landing 2.
	 */
	private void planSegments()
	{
		LiftController_xjal<T>.Landing l = carrier.landing;
		double z1 = carrier.agent.getZ();
		while(l != landing) {
			double z2 = l.position.z;
			// Going up, the segment ends at the top of the current landing, not at its floor.
			if(l.index < landing.index)
				z2 += l.landingHeight();
			
			segments.add(segmentFor(l, z1, z2));
			
			if(l.index < landing.index) {
				l = l.nextLanding();
				z1 = l.position.z;
			} else {
				// Example going down from landing 2 z 200 to landing 0 with the same heights:
				// 200→200 at landing 2, 200→100 on level 1, then 100→0 at landing 0, because each
				// lower landing is entered at its top.
				l = l.previousLanding();
				z1 = l.position.z + l.landingHeight();
			}
		}
		// The last segment ends at the target's floor. If the platform already stands at the
		// target landing it is the only segment.
		segments.add(segmentFor(l, z1, l.position.z));
	}
	private Pair<LiftController_xjal<T>.Landing,PlainMovement> segmentFor(LiftController_xjal<T>.Landing l, double z1, double z2) {
		Position p = l.position;
		double rotation = l.lift.getRotation();
		return Pair.of(l,
			new PlainMovement(l.lift.getLevel(),
					new Position(p.x,p.y,z1,rotation,0),
					new Position(p.x,p.y,z2,rotation,0))
		);
	}
	/**
	 * Callers check hasMoreSegments first; getFirst on an empty LinkedList throws
	 * NoSuchElementException.
	 */
	IMovement currentMovement() {
		return segments.getFirst().getSecond();
	}
	LiftController_xjal<T>.Landing currentLanding() {
		return segments.getFirst().getFirst();
	}
	boolean hasMoreSegments() {
		return !segments.isEmpty();
	}
	/**
	 * Snaps the platform to the end of the finished segment and drops that segment. If another
	 * follows, the platform moves at once to its start, which switches its level and landing.
	 */
	void advance() {
		carrier.landing = currentLanding();
		IMovement m = currentMovement();
		
		// An offset equal to the movement's full distance is that movement's end point.
		applyLocation(m.getLocationAtOffset(m.distance(METER), METER));
		
		segments.removeFirst();
		if(hasMoreSegments()) {
			carrier.landing = currentLanding();
			applyLocation(currentMovement().getLocationAtOffset(0, METER));
		}
	}
	/**
	 * Moves the platform, and during MoveForDropoff also the carried agent. The agent's rotation
	 * follows only when it uses automatic horizontal rotation.
	 */
	void applyLocation(IRouteLocation location)
	{
		Position p = location.getPosition();
		
		carrier.agent.setSpace(location.getSpace());
		carrier.agent.setLevel(location.getLevel());
		carrier.agent.setXYZ(p);
		carrier.agent.setRotation(p.rotation);
		
		if(LiftProcess.isStateActive(MoveForDropoff)) {
			currentEntry.agent.setSpace(location.getSpace());
			currentEntry.agent.setLevel(location.getLevel());
			currentEntry.agent.setXYZ(p);
			if(currentEntry.agent.isAutomaticHorizontalRotation())
				currentEntry.agent.setRotation(p.rotation);
		}
	}
}

/**
 * What the lift needs to know about one admitted agent: the flowchart to return it to, its entry
 * and exit ports, and where it is dropped off.
 */
private class AgentEntry implements Serializable {
	
	@MireMexCustomSerialization
	private final transient InternalFlowchart_xjal flowchart;
	@MireMexCustomSerialization
	private final transient Agent agent;
	@MireMexCustomSerialization
	private final transient LiftPortImpl entryPort;
	@MireMexCustomSerialization
	private final transient LiftPortImpl exitPort;
	private LocationConveyorOffset conveyorOffset;
	private LocationPathOffset pathOffset;
	private Point point;
	private double zOffset = 0;
	
	
	private AgentEntry(InternalFlowchart_xjal flowchart, Agent agent,
			LiftPortImpl entryPort, LiftPortImpl exitPort) {
		super();
		this.flowchart = flowchart;
		this.agent = agent;
		this.entryPort = entryPort;
		this.exitPort = exitPort;
					
		// A material item on a conveyor is dropped onto the conveyor path joined to the exit port,
		// using the first connection of the paired port.
		if(MaterialItemExtension.tryExt(agent) != null && MaterialItemExtension.ext(agent).getConveyBlock() != null ) {
			ConveyorPortImpl p  = (ConveyorPortImpl)exitPort.getPairedPort();
			ConveyorPath path = (ConveyorPath) p.getConnections().get(0);
		
			// The offset is 0 when the path starts at the port, otherwise the path length. The
			// point is shifted half an agent length the other way: with a 10 m path ending at the
			// port and a 2 m agent, the offset is 10 and the point is at 11.
			boolean input = path.getSource() == p;
			double offset = input ? 0 : path.length(LengthUnits.METER);
			conveyorOffset = new LocationConveyorOffset(path, offset);
			point = CoreMarkupUtils.getPositionAtOffset(path, offset + (input ? -1*agent.getLength(LengthUnits.METER)*0.5 : agent.getLength(LengthUnits.METER)*0.5), LengthUnits.METER);
		} else {
			// At a level gate the drop point is the gate's centroid, and zOffset adds the level's
			// Z at that x and y; any other paired port gives its own XYZ.
			if(exitPort.getPairedPort() instanceof LevelGate) {
				this.point = ((LevelGate)exitPort.getPairedPort()).getCentroid().clone();
				this.zOffset = ((LevelGate)exitPort.getPairedPort()).getLevel().getZ(this.point.x, this.point.y);
			} else {
				this.point = exitPort.getPairedPort().getXYZ();
			}
		}
	}
	
	/**
	 * The drop-off destination height: point.z plus zOffset, which is nonzero only for level
	 * gates.
	 */
	private double zLevel() {
		return point.z + this.zOffset;
	}
	
	private double xPosition() {
		return point.x;
	}
	
	private double yPosition() {
		return point.y;
	}
	
	private static final long serialVersionUID = 1L;
	
}

/**
 * Movement data placed on the carried agent so that queries about its speed and position are
 * answered by the platform.
 */
private class AgentMover implements MovementData
{
	private static final long serialVersionUID = 1L;
	@MireMexCustomSerialization
	private final transient Agent agent;
	
	private AgentMover(Agent agent) {
		this.agent = agent;
	}
	
	@Override
	public MovementController getController() {
		return platformControl;
	}
	
	@Override
	public double getSpeed(SpeedUnits units) {
		return platformControl.speedOf(agent, units);
	}

	@Override
	public void setSpeed(double value, SpeedUnits u) {
	    // Any attempt to set the speed of a carried agent reports an error on the lift markup
	    // instead.
	    platformControl.rejectSpeedChange(agent,value, u);
		
	}
	
	@Override
	public void updatePosition() {
		platformControl.syncPosition(agent);
	}
	
	public void onPause() {}
	
	public void onResume() {}
	
	public void onReset() {}
	
	/**
	 * The carried agent reports zero length to the movement system.
	 */
	public double lengthOf(LengthUnits units) {
		return 0;
	}

}

/**
 * Controller that couples a carried agent to the platform agent by attaching and detaching an
 * AgentMover.
 */
private class PlatformSpeedControl implements MovementController
{
	private static final long serialVersionUID = 1L;
	
	@Override
    public void attach(Agent agent) {
        AgentBinding.of(agent).setMovementData(
                new AgentMover(agent));
        
    }
	
	@Override
    public void detach(Agent agent) {
        AgentBinding.of(agent).setMovementData((MovementData) null);
    }
	
	/**
	 * Every attached agent reports the platform's speed, whatever agent is asked about.
	 */
	private double speedOf(Agent agent, SpeedUnits units) {
		return carrier.agent.getSpeed(units);
	}
	
    private void rejectSpeedChange(Agent agent, double value, SpeedUnits units) {
    	markup.error("Can't change speed for agent being moved by lift");
    }
    
    /**
     * Copies the platform's position onto the agent. The rotation follows only with automatic
     * horizontal rotation, and the vertical rotation is flattened to 0.
     */
    private void syncPosition(Agent agent) {
    	Position p = carrier.agent.getPosition();
    	agent.setXYZ(p.x, p.y, p.z);
    	if(agent.isAutomaticHorizontalRotation()) 
    		agent.setRotation(p.rotation);
    	if(agent.isAutomaticVerticalRotation())
    		agent.setVerticalRotation(0);
    }
}

/**
 * FAIL and REPAIR come from fail() and repair(), and arrivals from onPlatformMovementsExhausted.
 * Finishes come from the hold3 and hold4 callbacks and from the DroppingOff entry.
 */
private enum LiftEvent {
	FAIL,
	REPAIR,
	ARRIVE_FOR_PICKUP,
	ARRIVE_FOR_DROPOFF,
	PICKUP_FINISHED,
	DROPOFF_FINISHED,
}


boolean isFailed(){
	return LiftProcess.isStateActive(LiftProcess_state.Failed);
}

void fail(){
	// FAIL is fired only outside Failed, so repeated calls do not stack events; repair() likewise
	// fires REPAIR only while failed.
	if(!LiftProcess.isStateActive(LiftProcess_state.Failed))
		LiftProcess.fireEvent(LiftEvent.FAIL);
}

void repair(){
	if(LiftProcess.isStateActive(LiftProcess_state.Failed))
		LiftProcess.fireEvent(LiftEvent.REPAIR);
}

@Override
 void build()
{
	// markup must be non-null and must be its own main landing, otherwise build() throws. The
	// landings are built before inject(1) because startCarrying looks up the main landing in
	// landingByLift.
	super.build();
	
	Objects.requireNonNull(
			markup);
	if(markup.getMainLanding() != markup)
		throw new RuntimeException();
	
	LiftDescriptor structure = (LiftDescriptor) markup.getLibraryDescriptor();
	structure.bindController(this);
	
	onInitDone();
	platformSource.inject(1);
}

 void onBeforeInit(){
	
	// Before initialization, an existing platform gets the markup's lifting speed on its binding.
	if(carrier != null) {
		AgentBinding.of(carrier.agent).setSpeed(markup.getLiftingSpeed(MPS), MPS);
	}
	
}

void admitAgent(InternalFlowchart_xjal flowchart, T agent, LiftPortImpl entryPort, LiftPortImpl exitPort){
	
	// Records the entry, tags a transporter agent with this lift, and hands the agent to enter,
	// which feeds the queue.
	entryByAgent.put(agent, new AgentEntry(flowchart, agent, entryPort, exitPort));
	TransporterExtension ext = TransporterExtension.tryExt(agent);
	if(ext != null) 
		ext.setLift(markup);
	
	enter.take(agent);

}

@MireMexInternalAPI
public Agent removeInternal(Agent mover) {
	// Removes the agent without naming a flowchart block.
	return remove(mover, null);
}

void onInitDone() {
	// Landing i wraps the i-th entry of markup.getLiftLandings(), which keeps index and list
	// position equal for the neighbour lookups.
	for(int i = 0; i < markup.getLiftLandings().size(); ++i) {
		Lift l = (Lift)markup.getLiftLandings().get(i);
		LiftController_xjal<T>.Landing landing = new Landing(l, i);
		landings.add(landing);
		landingByLift.put(l, landing);
	}
}

@MireMexInternalAPI
public Agent remove(Agent mover, FlowchartBlock flowchart) {
	// Unknown agents return null at once. The blocks are then tried in order, and short-circuiting
	// stops at the first one that actually held the agent.
	LiftController_xjal<T>.AgentEntry entry =  entryByAgent.remove(mover);
	if(entry == null) 
		return null;
	
	if(waitForPickingUp.remove(mover, flowchart) == null
			&& moveToPlatform.remove(mover, flowchart) == null
			&& waitForDroppingOff.remove(mover, flowchart) == null
			&& moveFromPlatform.remove(mover, flowchart) == null
			&& wa1.remove(mover, flowchart) == null) {
		MHLLogger.warning(LiftController_xjal.class, "Can't remove agent=%s", mover); 
		return null;
	}
	
	// Frees the restricted area's single slot so the next agent can start pickup.
	restrictedAreaStart.entityExited(mover);
	if(TransporterExtension.tryExt(mover) != null)
		TransporterExtension.ext(mover).setLift((Lift) null);
	
	// The agent being carried ends its cycle here: the lift returns to Idle (after repair when
	// failed) and the queue outlet is reopened for the next agent.
	if(entry == currentEntry) {
		// In Failed the statechart is left alone and only currentState is reset, so REPAIR's
		// history lands in Idle. Otherwise the active sub-state is exited and Idle is entered
		// directly.
		boolean failed = LiftProcess.isStateActive(LiftProcess_state.Failed);
		if(!failed)
			exitStatesUpTo(LiftProcess_state.state);
		currentEntry = null;
		queueBlocker.unblock();
		if(failed)
			currentState = LiftProcess_state.Idle;
		else
			enterState(LiftProcess_state.Idle, true);
	}
	return mover;
}


private Queue.QueuingMode queuingMode() {
	// Maps the markup's selection mode to the queue's discipline; any other value throws.
	switch(markup.getSelectionMode()) {
	case LIFT_SELECTION_MODE_FIFO: {
		return Queue.QueuingMode.QUEUING_FIFO;
	}
	case LIFT_SELECTION_MODE_PRIORITY: {
		return Queue.QueuingMode.QUEUING_PRIORITY;
	}
	case LIFT_SELECTION_MODE_COMPARISON: {
		return Queue.QueuingMode.QUEUING_COMPARISON;
	}
	default: {
		throw new RuntimeException("Internal error: Unsupported selection mode type: " + markup.getSelectionMode());
	}
	}
}

/** @return Z coordinate of the platform or 0 if there is no platform yet. */
double platformZ() {
	return carrier == null ? 0.0 : carrier.agent.getZ();
}

/** @return lift landing where the platform currently is, or null if there is no platform yet. */
Lift<?> currentLandingLift() {
	return carrier == null ? null : carrier.landing.lift;
}

@Override
@MireMexInternalAPI
public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
	// An admitted agent is represented by the flowchart it came from; any other agent by this
	// controller.
	LiftController_xjal<T>.AgentEntry entry = entryByAgent.get(agent);
	return entry == null ? this : entry.flowchart;
}

@MireMexInternalAPI
public FlowchartBlock getFlowchartBlockRepresentative() {
	return this;
}

private void notifyPickupStarted(Agent agent) {
	// The landing where the platform currently stands is the one notified.
	carrier.landing.lift.onPickupStarted(agent);
}

private void notifyDropoffFinished(Agent agent) {
	carrier.landing.lift.onDropoffFinished(agent);
}


//MOVE_PLATFORM
private IMovement platformMovement(MoveTo_xjal<Agent> element, Agent agent){
	
	// hasMovements routes the platform here only while the plan has segments, so currentMovement
	// has one to return.
	return carrier.movement.currentMovement();
	
}

private double platformSpeed(MoveTo_xjal<Agent> element, Agent agent){
	return carrier.currentSpeed(MPS);
}

private double platformMaxSpeed(MoveTo_xjal<Agent> element, Agent agent){
	return carrier.maxSpeed(MPS);
}

private void onPlatformTargetReached(MoveTo_xjal<Agent> element, Agent agent){
	// Each reached target consumes one segment; the platform then loops back through hold to
	// hasMovements.
	carrier.movement.advance();
}

private boolean hasPlatformMovements(SelectOutput<Agent> element, Agent agent){
	return carrier.movement.hasMoreSegments();
}

/**
 * When the plan runs out, it is discarded and the arrival event matches the active move state. In
 * Idle nothing is fired; any other state throws.
 */
private void onPlatformMovementsExhausted(SelectOutput<Agent> element, Agent agent){
	// The plan is dropped here and the platform rests in platformWait. Every stopDelayForAll call
	// in enterState follows a fresh MovementPlan, so hasMovements finds a plan whenever the
	// platform comes back.
	carrier.movement = null;
	if(LiftProcess.isStateActive(MoveForPickup)) {
		LiftProcess.fireEvent(LiftEvent.ARRIVE_FOR_PICKUP);
	} else if(LiftProcess.isStateActive(MoveForDropoff)) {
		LiftProcess.fireEvent(LiftEvent.ARRIVE_FOR_DROPOFF);
	} else if(!LiftProcess.isStateActive(Idle)) {
		throw new RuntimeException();
	}
}

//MOVING PLATFORM
private void startCarrying(Source<Agent> element, Agent agent){
	if(carrier != null ) new RuntimeException();
	// The platform starts at the main landing, which is markup itself. onChange lets the Idle
	// condition, which needs a carrier, be re-tested.
	this.carrier = new AgentCarrier(agent, landingByLift.get(markup));
	LiftProcess.onChange();
}

//LIFT_QUEUE
private double queuePriority(Queue<T> element, T agent){
	// Queue ordering values come straight from the markup's priority and comparison rules.
	return markup.priority(agent);
}

private boolean queueComparison(Queue<T> element, T agent1, T agent2){
	return markup.comparison(agent1, agent2);
}

//WAIT_FOR_DROPPING_OFF
private void logWaitingForDropoff(Delay<Agent> element, Agent agent, double time){
	MHLLogger.debug(LiftController_xjal.class, this, "Waiting for dropping off {lift=%s, agentId=%s}", markup.getName(), agent.getId());
}

//LIFT_EXIT
private void releaseFromLift(Exit<Agent> element, Agent agent){

	// The transporter's lift tag is cleared before the agent leaves.
	TransporterExtension tExt = TransporterExtension.tryExt(agent);
	
	if(tExt != null)
		tExt.setLift((Lift) null);
	
	// The entry is removed as the agent leaves through exit, and the agent is put into its own
	// flowchart's enter block.
	entryByAgent.remove(agent).flowchart.enter.take(agent);	

}

//OUT
private boolean hasConveyorLocation(SelectOutput<Agent> element, Agent agent){
	// Only a conveyor exit port gives a non-null conveyorOffset, and the entry must still exist at
	// this point.
	return entryByAgent.get(agent).conveyorOffset != null;
}

private ILocation conveyorLocationOf(ConveyorEnter_xjal<Agent> element, Agent agent){
	return entryByAgent.get(agent).conveyorOffset;
}

private boolean hasItemRoute(SelectOutput<T> element, T agent){
	// True only for a material item that currently has a conveyor item.
	return MaterialItemExtension.tryExt(agent) != null && MaterialItemExtension.ext(agent).getConveyorItem() != null;
}

//MOVE_TO_PLATFORM
private double toPlatformDestinationX(MoveTo<Agent> element, Agent agent){
	// The move onto the platform aims at the platform agent's current coordinates.
	return carrier.agent.getX();
}

private double toPlatformDestinationY(MoveTo<Agent> element, Agent agent){
	return carrier.agent.getY();
}

private double toPlatformDestinationZ(MoveTo<Agent> element, Agent agent){
	return carrier.agent.getZ();
}

private MoveTo.MovementType toPlatformMovementType(MoveTo<Agent> element, Agent agent){
	return MoveTo.MOVE_TRIP_TIME;
}

private double toPlatformTripTime(MoveTo<Agent> element, Agent agent){
	// The markup decides the pickup duration for the served agent, in seconds.
	return markup.pickingUpTime((T) currentEntry.agent, TimeUnits.SECOND);
}

private void logMoveToPlatform(MoveTo<Agent> element, Agent agent){
	MHLLogger.debug(LiftController_xjal.class, this, "Move to platform {lift=%s, agentId=%s}", markup.getName(), agent.getId());
}


private void onMoveToPlatformExit(MoveTo<Agent> element, Agent agent){
	// Levels the agent after the straight move onto the platform.
	agent.setVerticalRotation(0);
}

//MOVE_FROM_PLATFORM
private double fromPlatformDestinationX(MoveTo<Agent> element, Agent agent){
	// The drop-off destination is the exit point stored in the served agent's entry.
	return currentEntry.xPosition();
}

private double fromPlatformDestinationY(MoveTo<Agent> element, Agent agent){
	return currentEntry.yPosition();
}

private double fromPlatformDestinationZ(MoveTo<Agent> element, Agent agent){
	return currentEntry.zLevel();
}

private MoveTo.MovementType fromPlatformMovementType(MoveTo<Agent> element, Agent agent){
	return MoveTo.MOVE_TRIP_TIME;
}

private double fromPlatformTripTime(MoveTo<Agent> element, Agent agent){
	// The markup decides the drop-off duration for the served agent, in seconds.
	return markup.droppingOffTime((T) currentEntry.agent, TimeUnits.SECOND);
}

private void logMoveFromPlatform(MoveTo<Agent> element, Agent agent){
	MHLLogger.debug(LiftController_xjal.class, this, "Move from platform {lift=%s, agentId=%s}", markup.getName(), agent.getId());
}

private void onMoveFromPlatformExit(MoveTo<Agent> element, Agent agent){
	// Levels the agent after the move off the platform.
	agent.setVerticalRotation(0);
}


//TO_SOURCE
private void transferToSource(PlainTransfer<Agent> element, Agent agent){
	// A navigating transporter is removed from its level's system, and its binding location and
	// network are cleared. The agent then moves into the platform's space.
	TransporterExtension tExt = TransporterExtension.tryExt(agent);
	if(tExt != null && tExt.getNavigationType() != null) {
		getSettings().getLevelSystem(agent.getLevel()).removeAgent(agent);
	}
	AgentBinding lHolder = AgentBinding.find(agent);
	if(lHolder != null)
		lHolder.setLocation((IRouteLocation)null);
	
	agent.setNetwork(null);
	agent.setSpace(carrier.agent.getSpace());
}

//WAIT_FOR_PICKING_UP
private void onWaitForPickingUpEnter(Delay<Agent> element, Agent agent, double time){
	MHLLogger.debug(LiftController_xjal.class, this, "Wait for picking up {lift=%s, agentId=%s}", markup.getName(), agent.getId());
	// Only one agent may be served at a time; queueBlocker and the restricted area's capacity of 1
	// normally keep a second agent from arriving here.
	if(currentEntry != null) 
		throw new RuntimeException();
	
	currentEntry = entryByAgent.get(agent);
	LiftProcess.onChange();
}

//TO_TARGET
private void transferToTarget(PlainTransfer<Agent> element, Agent agent){
	// Puts the agent into the platform's space at the platform's coordinates before it moves off.
	agent.setSpace(carrier.agent.getSpace());
	agent.setXYZ(carrier.agent.getXYZ());
}

//RESTRICTED_AREA_END
private RestrictedAreaStart matchingAreaStart(RestrictedAreaEnd<Agent> element){
	// The end block always pairs with the single start block.
	return restrictedAreaStart;
}

//CONVEYOR DELAY
private double pathEnterDelay(Delay<Agent> element, Agent agent){
	// Both zero delays pass the agent on without spending model time.
	return 0.0;
}

private double wa1Delay(Delay<Agent> element, Agent agent){
	return 0.0;
}

//END PICKUP HOLD
private void onPickupHoldReleased(Hold<Agent> element, Agent agent){
	// Any release of hold3 outside PickingUp throws.
	if(LiftProcess.isStateActive(PickingUp))
		LiftProcess.fireEvent(LiftEvent.PICKUP_FINISHED);
	else 
		throw new RuntimeException();
}

//END DROPOFF HOLD
private void onDropoffHoldReleased(Hold<Agent> element, Agent agent){
	// Any release of hold4 outside DroppingOff throws.
	if(LiftProcess.isStateActive(DroppingOff))
		LiftProcess.fireEvent(LiftEvent.DROPOFF_FINISHED);
	else
		throw new RuntimeException();
}

/**
 * The queue's size, and queueAgentAt reads a queued agent by index.
 */
int queueSize() { return queue.size(); }

Agent queueAgentAt(int idx) {
	return queue.get(idx);
}

@MireMexInternalAPI
public void cancel(Agent agent) {
	// Only agents still waiting in the queue can be cancelled. They lose their entry and go to
	// their flowchart's cancelBlock; agents past the queue are left as they are.
	LiftController_xjal<T>.AgentEntry a =  entryByAgent.get(agent);
	if(a == null) 
		return;
	
	if(queue.remove(agent) != null) {
		entryByAgent.remove(agent);
		a.flowchart.cancelBlock.take(agent);
	}
	return;
}


/**
 * Returns the current model time from time().
 */
private double currentTime() {
	return time();
}
@MireMexInternalCodegenAPI
@Override
public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
	return super.isEmbeddedAgentPresentationVisible(agent);
}

}
