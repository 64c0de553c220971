/*
 * Runs one station's tasks through a chain of embedded process blocks, and tracks the station's
 * status in the StationProcess statechart and in a StatisticManager. startTask wraps a
 * TaskBehavior in a new carrier Agent, stores it in tasks and hands the agent to enter.
 * restrictedAreaStart then sets currentTask, and the seize, delay and release callbacks all read
 * that field, until restrictedAreaEnd clears it and the agent reaches sink. Block callbacks fire
 * StationEvent values into the statechart, and each state entry registers a StatisticState. fail
 * and repair move the statechart into and out of Failed, which suspends and resumes a TIMEOUT
 * delay. The returnToInitialState flag decides whether a repair leads back to Idle or to the last
 * remembered state.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.IStatechartState;
import com.miremex.engine.Port;
import com.miremex.engine.Scale;
import com.miremex.engine.Statechart;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionMessage;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorSimpleStation;
import com.miremex.engine.markup.ConveyorSimpleStationState;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.RestrictedAreaEnd;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.StatisticManager;
import com.miremex.libraries.processmodeling.WrapUpPolicy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Block agent that also acts as the statistics controller for its own StatisticManager, keyed by
 * StatisticState with MHLMaintenanceTask as the downtime payload.
 */
public class ConveyorSimpleStationProcess_xjal extends MHLBlock_xjal implements StatisticManager.StatisticController<ConveyorSimpleStationProcess_xjal.StatisticState,MHLMaintenanceTask> {

    /**
     * Matches the single statechart declared here, StationProcess.
     */
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal=1;
    /**
     * Driven only by StationEvent messages. isFailed, isProcessing, isWaitingForResources and
     * onProcessingFinish read its active state.
     */
    public Statechart<StationProcess_state> StationProcess= new Statechart<>(this, (short) 3);

    /**
     * Copied into stationProcessing.type by configureStationProcessing and by set_delayType.
     * Entering and leaving Failed suspend and resume the delay only when this type is TIMEOUT.
     */
    public Delay.Type delayType;

    /**
     * Built once per class and handed out by getElementDesciptors.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ConveyorSimpleStationProcess_xjal.class);
    /**
     * Lazily filled by getParameterNames on its first call and reused after that.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    /**
     * Set from tasks when an agent enters restrictedAreaStart, and nulled on restricted area exit
     * or on task termination. The delay-time, seize and release callbacks dereference it, so they
     * depend on an agent being inside the area. repair treats null as "no task in progress".
     */
    private TaskBehavior currentTask;
    /**
     * When true, the branch pseudo-state enters Idle instead of restoring history, and then clears
     * it. repair sets it when no task is current, and onProcessingFinish sets it when processing
     * ends while Failed. resetPlainVariables sets it back to false.
     */
    public boolean returnToInitialState;
    /**
     * Maps each carrier agent made by startTask to its task, in insertion order. An entry leaves
     * when its agent exits the restricted area or its seize task is terminated.
     */
    public LinkedHashMap<Agent, TaskBehavior> tasks = new LinkedHashMap<>();
    /**
     * Passed to the markup's priority, preemption and task callbacks. Its first element is what
     * firstStationAgent returns.
     */
    protected LinkedList<Agent> stationAgents = new LinkedList<>();

    @MireMexInternalCodegenAPI
    public ConveyorSimpleStation<Agent> _markup_DefaultValue_xjal(){
      return null;
    }

    @MireMexInternalCodegenAPI
    public Delay.Type _delayType_DefaultValue_xjal(){
      return Delay.Type.TIMEOUT;
    }

    /**
     * markup object used by this part of the model
     */
    public ConveyorSimpleStation<Agent> markup;

    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final Scale scale = new Scale(10.0);

    @Override
    public Scale getScale(){
      return scale;
    }

    /**
     * Idle, Processing, WaitingForResources and history override getContainerState to return
     * state, so they sit inside the composite state. state, Failed and branch do not override it.
     * exitStatesUntil walks that container chain.
     */
    public enum StationProcess_state implements IStatechartState<ConveyorSimpleStationProcess_xjal, StationProcess_state> {
      state,
      Failed,
      Idle {
        @MireMexInternalCodegenAPI
        public StationProcess_state resolveContainer() {
          return state;
        }

        @Override
        public StationProcess_state getContainerState() {
          return resolveContainer();
        }
      },
      Processing {
        @MireMexInternalCodegenAPI
        public StationProcess_state resolveContainer() {
          return state;
        }

        @Override
        public StationProcess_state getContainerState() {
          return resolveContainer();
        }
      },
      WaitingForResources {
        @MireMexInternalCodegenAPI
        public StationProcess_state resolveContainer() {
          return state;
        }

        @Override
        public StationProcess_state getContainerState() {
          return resolveContainer();
        }
      },
      branch,
      history {
        @MireMexInternalCodegenAPI
        public StationProcess_state resolveContainer() {
          return state;
        }

        @Override
        public StationProcess_state getContainerState() {
          return resolveContainer();
        }
      };

      @MireMexInternalCodegenAPI
      private Collection<StationProcess_state> simpleStatesDeep;
      @MireMexInternalCodegenAPI
      public Collection<StationProcess_state> getSimpleStatesDeep() {
        // Each cache is filled on first call from the matching calculate method and kept in the
        // enum constant. Because enum constants are singletons, every agent shares the result.
        Collection<StationProcess_state> statesDeep = simpleStatesDeep;
        if (statesDeep == null) {
          simpleStatesDeep = statesDeep = calculateAllSimpleStatesDeep();
        }
        return statesDeep;
      }

      @MireMexInternalCodegenAPI
      private Set<StationProcess_state> fullState;
      public Set<StationProcess_state> getFullState() {
        Set<StationProcess_state> state = fullState;
        if (state == null) {
          fullState = state = calculateFullState();
        }
        return state;
      }

      @MireMexInternalCodegenAPI
      private Set<StationProcess_state> statesInside;
      @MireMexInternalCodegenAPI
      public Set<StationProcess_state> getStatesInside() {
        Set<StationProcess_state> states = statesInside;
        if (states == null) {
          statesInside = states = calculateStatesInside();
        }
        return states;
      }

      @Override
      @MireMexInternalCodegenAPI
      public Statechart<StationProcess_state> getStatechart(ConveyorSimpleStationProcess_xjal agent) {
        return agent.StationProcess;
      }
    }

    /**
     * Aliases that let the rest of the class, for example the currentState initializer and the
     * isStateActive calls, name states without the enum prefix.
     */
    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final StationProcess_state state = ConveyorSimpleStationProcess_xjal.StationProcess_state.state;

    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final StationProcess_state Failed = ConveyorSimpleStationProcess_xjal.StationProcess_state.Failed;

    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final StationProcess_state Idle = ConveyorSimpleStationProcess_xjal.StationProcess_state.Idle;

    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final StationProcess_state Processing = ConveyorSimpleStationProcess_xjal.StationProcess_state.Processing;

    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final StationProcess_state WaitingForResources = ConveyorSimpleStationProcess_xjal.StationProcess_state.WaitingForResources;

    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final StationProcess_state branch = ConveyorSimpleStationProcess_xjal.StationProcess_state.branch;

    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final StationProcess_state history = ConveyorSimpleStationProcess_xjal.StationProcess_state.history;

    // Last active simple state, restored by the history pseudo-state
    @MireMexInternalCodegenAPI
    private StationProcess_state currentState = Idle;

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Statechart statechart) {
      // Identity lookups. A statechart that is not StationProcess is resolved by the superclass.
      if (statechart == StationProcess) return "StationProcess";
      return super.getNameOf(statechart);
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getIdOf(Statechart statechart) {
      // StationProcess gets id 0, consistent with _STATECHART_COUNT_xjal of 1.
      if (statechart == StationProcess) return 0;
      return super.getIdOf(statechart);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(Statechart statechart) {
      // The statechart's start action enters the composite state with fromStart true, which in
      // turn enters the initial Idle state.
      if (statechart == StationProcess) {
        enterState(state, true);
        return;
      }
      super.executeActionOf(statechart);
    }

    @MireMexInternalCodegenAPI
    private void enterState(StationProcess_state stateToEnter, boolean fromStart) {
      // fromStart tells the composite state whether to descend into its initial Idle state. branch
      // passes false so that history, not Idle, picks the inner state.
      switch (stateToEnter) {
        case state: {
          logToDBEnterState(StationProcess, stateToEnter);
          // Armed on the composite state, so FAILED is accepted whichever inner state is active.
          // exitState cancels it when the composite state is left.
          transition5.start();
          // Skipped on the history path. Without this check, Idle would be entered and then
          // immediately replaced by the restored state, and an extra IDLE statistic entry would be
          // registered.
          if (fromStart) {
            enterState(Idle, true);
          }
          break;
        }
        case Failed: {
          logToDBEnterState(StationProcess, stateToEnter);
          StationProcess.setActiveState_xjal(Failed);

          MHLLogger.debug(ConveyorSimpleStationProcess_xjal.class, "Change state {station=%s, state=%s}", new Object[]{markup.getName(), "Failed"});

          // When the owner has no activity type yet, it is taken from the maintenance controller's
          // current task and stored on the owner. Later Failed entries reuse that stored value as
          // long as it stays non-null.
          if (getStationOwner().downtimeActivityType==null) {
            getStationOwner().downtimeActivityType = getStationOwner().maintenanceController.currentTask.downtimeBlock.activityType;
          }
          StatisticState statisticState;
          Downtime.ActivityType activity = getStationOwner().downtimeActivityType;
          // Picks the downtime statistic state. For example, ACTIVITY_FAILURE registers FAILED and
          // ACTIVITY_CUSTOM registers CUSTOM_DOWNTIME. Any other activity value throws
          // IncompatibleClassChangeError.
          switch (activity) {
            case ACTIVITY_MAINTENANCE: {
              statisticState = StatisticState.MAINTENANCE;
              break;
            }
            case ACTIVITY_FAILURE: {
              statisticState = StatisticState.FAILED;
              break;
            }
            case ACTIVITY_CUSTOM: {
              statisticState = StatisticState.CUSTOM_DOWNTIME;
              break;
            }
            default: throw new IncompatibleClassChangeError();
          }
          currentStationState = statisticState;
          registerStatisticState(currentStationState);

          // Only a TIMEOUT delay is paused, and only if it is not already suspended. The exit from
          // Failed resumes it under the mirrored condition, so other delay types keep counting
          // through the downtime.
          if (stationProcessing.type == Delay.TIMEOUT && !stationProcessing.isSuspended()) {
              stationProcessing.suspend();
          }
          // The hook runs after the delay is paused. transition4 is then armed so that only
          // REPAIRED leaves Failed.
          onMaintenanceStart();
          transition4.start();
          break;
        }
        case Idle: {
          logToDBEnterState(StationProcess, stateToEnter);
          StationProcess.setActiveState_xjal(Idle);

          MHLLogger.debug(ConveyorSimpleStationProcess_xjal.class, "Change state {station=%s, state=%s}", new Object[]{markup.getName(), "Idle"});

          // IDLE is not a downtime state, so registerStatisticState attaches no maintenance task.
          registerStatisticState(StatisticState.IDLE);
          // Remembered so that history can return here after a failure.
          currentState = stateToEnter;
          // Two exits are armed: PROCESSING_STARTED leads to Processing and WAITING_FOR_RESOURCES
          // leads to WaitingForResources. When one fires, exitState cancels the other.
          transition.start();
          transition2.start();
          break;
        }
        case Processing: {
          logToDBEnterState(StationProcess, stateToEnter);
          StationProcess.setActiveState_xjal(Processing);

          MHLLogger.debug(ConveyorSimpleStationProcess_xjal.class, "Change state {station=%s, state=%s}", new Object[]{markup.getName(), "Processing"});

          registerStatisticState(StatisticState.PROCESSING);
          currentState = stateToEnter;
          // PROCESSING_FINISHED returns to Idle, and PROCESSING_PAUSED (a suspended seize task)
          // moves to WaitingForResources.
          transition1.start();
          transition8.start();
          break;
        }
        case WaitingForResources: {
          logToDBEnterState(StationProcess, stateToEnter);
          StationProcess.setActiveState_xjal(WaitingForResources);

          MHLLogger.debug(ConveyorSimpleStationProcess_xjal.class, "Change state {station=%s, state=%s}", new Object[]{markup.getName(), "WaitingForResources"});

          registerStatisticState(StatisticState.WAITING_FOR_RESOURCES);
          currentState = stateToEnter;
          // The only way out, apart from a failure, is PROCESSING_STARTED back to Processing.
          transition3.start();
          break;
        }
        // Reached after REPAIRED. Example: if processing finished during the failure,
        // onProcessingFinish set the flag, so this clears it and re-enters the composite state and
        // Idle. Otherwise the composite state is entered without its initial state, and history
        // restores currentState, for example Processing.
        case branch: {
          logToDBEnterState(StationProcess, stateToEnter);
          if (returnToInitialState) {
            returnToInitialState = false;
            enterState(state, true);
          } else {
            enterState(state, false);
            enterState(history, true);
          }
          break;
        }
        case history: {
          logToDBEnterState(StationProcess, stateToEnter);
          // Entered with fromStart true, so the restored state arms its own transitions and
          // registers its statistic state again.
          enterState(currentState, true);
          break;
        }
        default:
          break;
      }
    }

    @MireMexInternalCodegenAPI
    private void exitState(StationProcess_state stateToExit, Transition cause, boolean fromMessage) {
      switch (stateToExit) {
        case state: {
          logToDBExitState(StationProcess, stateToExit);
          logToDB(StationProcess, cause, stateToExit);
          // Leaving the composite state on FAILED first exits the active inner state, so its
          // transitions are cancelled and its statistic exit hook runs before transition5 is
          // handled.
          if (fromMessage) {
            exitStatesUntil(stateToExit);
          }
          if (!fromMessage || cause != transition5) {
            transition5.cancel();
          }
          break;
        }
        case Failed: {
          logToDBExitState(StationProcess, stateToExit);
          logToDB(StationProcess, cause, stateToExit);
          if (!fromMessage || cause != transition4) {
            transition4.cancel();
          }
          onStatisticStateExit(StatisticState.FAILED);
          // Mirrors the suspension done on entry, so the delay resumes only if it is a TIMEOUT
          // delay that is currently suspended.
          if (stationProcessing.type == Delay.TIMEOUT && stationProcessing.isSuspended()) {
              stationProcessing.resume();
          }
          // The maintenance-finish hook runs after the delay has resumed.
          onMaintenanceFinish();
          break;
        }
        case Idle: {
          logToDBExitState(StationProcess, stateToExit);
          logToDB(StationProcess, cause, stateToExit);
          if (!fromMessage || cause != transition) {
            transition.cancel();
          }
          if (!fromMessage || cause != transition2) {
            transition2.cancel();
          }
          onStatisticStateExit(StatisticState.IDLE);
          break;
        }
        case Processing: {
          logToDBExitState(StationProcess, stateToExit);
          logToDB(StationProcess, cause, stateToExit);
          if (!fromMessage || cause != transition1) {
            transition1.cancel();
          }
          if (!fromMessage || cause != transition8) {
            transition8.cancel();
          }
          onStatisticStateExit(StatisticState.PROCESSING);
          break;
        }
        case WaitingForResources: {
          logToDBExitState(StationProcess, stateToExit);
          logToDB(StationProcess, cause, stateToExit);
          if (!fromMessage || cause != transition3) {
            transition3.cancel();
          }
          onStatisticStateExit(StatisticState.WAITING_FOR_RESOURCES);
          break;
        }
        default:
          break;
      }
    }

    @MireMexInternalCodegenAPI
    private void exitStatesUntil(StationProcess_state state) {
      for (StationProcess_state s = StationProcess.getActiveSimpleState(); s != state; s = s.getContainerState()) {
        exitState(s, null, false);
      }
    }

    /**
     * Message transitions: transition5 takes FAILED from state to Failed, transition4 takes
     * REPAIRED from Failed to branch, and transition takes PROCESSING_STARTED from Idle to
     * Processing. transition1 takes PROCESSING_FINISHED from Processing to Idle, transition8 takes
     * PROCESSING_PAUSED from Processing to WaitingForResources, transition3 takes
     * PROCESSING_STARTED from WaitingForResources to Processing, and transition2 takes
     * WAITING_FOR_RESOURCES from Idle to WaitingForResources.
     */
    public TransitionMessage transition5 = new TransitionMessage(this);

    public TransitionMessage transition4 = new TransitionMessage(this);

    public TransitionMessage transition = new TransitionMessage(this);

    public TransitionMessage transition1 = new TransitionMessage(this);

    public TransitionMessage transition8 = new TransitionMessage(this);

    public TransitionMessage transition3 = new TransitionMessage(this);

    public TransitionMessage transition2 = new TransitionMessage(this);

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(TransitionMessage msg) {
      // Names are matched by identity. Any other message is resolved by the superclass.
      if (msg == transition5) return "transition5";
      if (msg == transition4) return "transition4";
      if (msg == transition) return "transition";
      if (msg == transition1) return "transition1";
      if (msg == transition8) return "transition8";
      if (msg == transition3) return "transition3";
      if (msg == transition2) return "transition2";
      return super.getNameOf(msg);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Statechart getStatechartOf(TransitionMessage msg) {
      // All seven transitions belong to StationProcess.
      if (msg == transition5) return StationProcess;
      if (msg == transition4) return StationProcess;
      if (msg == transition) return StationProcess;
      if (msg == transition1) return StationProcess;
      if (msg == transition8) return StationProcess;
      if (msg == transition3) return StationProcess;
      if (msg == transition2) return StationProcess;
      return super.getStatechartOf(msg);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(TransitionMessage msg, Object parameter) {
      // Each branch exits the source state, passing the firing message so that it is not
      // cancelled, and then enters the target with fromStart true.
      if (msg == transition5) {
        exitState(state, msg, true);
        enterState(Failed, true);
        return;
      }
      if (msg == transition4) {
        exitState(Failed, msg, true);
        // Going through branch lets the returnToInitialState flag choose between Idle and history.
        enterState(branch, true);
        return;
      }
      if (msg == transition) {
        exitState(Idle, msg, true);
        enterState(Processing, true);
        return;
      }
      if (msg == transition1) {
        exitState(Processing, msg, true);
        enterState(Idle, true);
        return;
      }
      if (msg == transition8) {
        exitState(Processing, msg, true);
        enterState(WaitingForResources, true);
        return;
      }
      if (msg == transition3) {
        exitState(WaitingForResources, msg, true);
        enterState(Processing, true);
        return;
      }
      if (msg == transition2) {
        exitState(Idle, msg, true);
        enterState(WaitingForResources, true);
        return;
      }
      super.executeActionOf(msg, parameter);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean testMessageOf(TransitionMessage msg, Object parameter) {
      if (msg == transition5) {
        // Each test accepts only a StationEvent equal to its expected value and rejects any other
        // parameter type. transition and transition3 both accept PROCESSING_STARTED, but they are
        // armed in different states, so only one is live at a time.
        if (!(parameter instanceof StationEvent)) return false;
        StationEvent event = (StationEvent) parameter;
        return event.equals(StationEvent.FAILED);
      }
      if (msg == transition4) {
        if (!(parameter instanceof StationEvent)) return false;
        StationEvent event = (StationEvent) parameter;
        return event.equals(StationEvent.REPAIRED);
      }
      if (msg == transition) {
        if (!(parameter instanceof StationEvent)) return false;
        StationEvent event = (StationEvent) parameter;
        return event.equals(StationEvent.PROCESSING_STARTED);
      }
      if (msg == transition1) {
        if (!(parameter instanceof StationEvent)) return false;
        StationEvent event = (StationEvent) parameter;
        return event.equals(StationEvent.PROCESSING_FINISHED);
      }
      if (msg == transition8) {
        if (!(parameter instanceof StationEvent)) return false;
        StationEvent event = (StationEvent) parameter;
        return event.equals(StationEvent.PROCESSING_PAUSED);
      }
      if (msg == transition3) {
        if (!(parameter instanceof StationEvent)) return false;
        StationEvent event = (StationEvent) parameter;
        return event.equals(StationEvent.PROCESSING_STARTED);
      }
      if (msg == transition2) {
        if (!(parameter instanceof StationEvent)) return false;
        StationEvent event = (StationEvent) parameter;
        return event.equals(StationEvent.WAITING_FOR_RESOURCES);
      }
      return super.testMessageOf(msg, parameter);
    }

    @Override
    public String getNameOf(Agent agent) {
      // Embedded blocks are matched by identity. Any other agent falls through to the superclass.
      if (agent == sink) return "sink";
      if (agent == stationProcessing) return "stationProcessing";
      if (agent == seize) return "seize";
      if (agent == release) return "release";
      if (agent == selectOutput) return "selectOutput";
      if (agent == selectOutput4) return "selectOutput4";
      if (agent == restrictedAreaStart) return "restrictedAreaStart";
      if (agent == restrictedAreaEnd) return "restrictedAreaEnd";
      if (agent == enter) return "enter";
      if (agent == terminatedTasksEnter) return "terminatedTasksEnter";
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

    public Sink<Agent> sink;
    /**
     * Last block of the chain, reached from restrictedAreaEnd. Its database logging is switched
     * off.
     */
    protected Sink<Agent> instantiate_sink_xjal() {
      return new Sink<Agent>(getEngine(), this, null) {
        @MireMexInternalCodegenAPI
        public boolean isLoggingToDB(LoggingType loggingtype) {
          return false;
        }
      };
    }

    private void configureSink(Sink<Agent> field_sink, TableInput _input_) {
    }

    @MireMexInternalCodegenAPI
    private void applySinkSpeed(Sink<Agent> field_sink, TableInput _input_) {
      // The same setSpeed(10, MPS) call is applied to sink, stationProcessing, seize, release and
      // both SelectOutput blocks. The speed methods of the restricted area and Enter blocks are
      // empty.
      field_sink.setSpeed(10,MPS);
    }

    public Delay<Agent> stationProcessing;
    /**
     * Delay whose duration comes from currentTask. Its enter and exit callbacks fire
     * PROCESSING_STARTED and PROCESSING_FINISHED into the statechart.
     */
    protected Delay<Agent> instantiate_stationProcessing_xjal() {
      return new Delay<Agent>(getEngine(), this, null) {
        @MireMexInternalCodegenAPI
        public boolean isLoggingToDB(LoggingType loggingtype) {
          return false;
        }

        @Override
        public double delayTime(Agent agent) {
          // stationProcessingTime asks the task for seconds, and getUnitsForCodeOf_delayTime
          // declares SECOND, so the two must change together.
          return stationProcessingTime(this, agent);
        }

        @MireMexInternalCodegenAPI
        public TimeUnits getUnitsForCodeOf_delayTime() {
          return SECOND;
        }

        @Override
        public void onEnter(Agent agent, double queueEnterTime) {
          onProcessingStart(this, agent, queueEnterTime);
        }

        @Override
        public void onAtExit(Agent agent) {
          onProcessingFinish(this, agent);
        }
      };
    }

    private void configureStationProcessing(Delay<Agent> field_stationProcessing, TableInput _input_) {
      // The type comes from the delayType parameter. The remaining fields take the block's own
      // defaults, except maximumCapacity, which is forced to true.
      field_stationProcessing.type = delayType;
      field_stationProcessing.capacity = field_stationProcessing._capacity_DefaultValue_xjal();
      field_stationProcessing.maximumCapacity = true;
      field_stationProcessing.entityLocation = field_stationProcessing._entityLocation_DefaultValue_xjal();
      field_stationProcessing.pushProtocol = field_stationProcessing._pushProtocol_DefaultValue_xjal();
      field_stationProcessing.restoreEntityLocationOnExit = field_stationProcessing._restoreEntityLocationOnExit_DefaultValue_xjal();
      field_stationProcessing.forceStatisticsCollection = field_stationProcessing._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void applyStationProcessingSpeed(Delay<Agent> field_stationProcessing, TableInput _input_) {
      field_stationProcessing.setSpeed(10,MPS);
    }

    public Seize<Agent> seize;
    /**
     * Every resource query is forwarded to currentTask or to markup. onEnter, the task suspension
     * and resumption callbacks and task termination turn into statechart events.
     */
    protected Seize<Agent> instantiate_seize_xjal() {
      return new Seize<Agent>(getEngine(), this, null) {
        @Override
        public ResourcePool[][] resourceSets(Agent agent) {
          return resourceSets2(this, agent);
        }

        @Override
        public ResourcePool resourcePool(Agent agent) {
          return resourcePool2(this, agent);
        }

        @Override
        public int resourceQuantity(Agent agent) {
          return resourceQuantity2(this, agent);
        }

        @Override
        public boolean sendResources(Agent agent, Agent resource) {
          return sendResources2(this, agent, resource);
        }

        @Override
        public INode destinationNode(Agent agent, Agent resource) {
          return destinationNode2(this, agent, resource);
        }

        @Override
        public Attractor destinationAttractor(Agent agent, Agent resource) {
          return destinationAttractor2(this, agent, resource);
        }

        @Override
        public double destinationX(Agent agent, Agent resource) {
          return destinationX2(this, agent, resource);
        }

        @Override
        public double destinationY(Agent agent, Agent resource) {
          return destinationY2(this, agent, resource);
        }

        @Override
        public double destinationZ(Agent agent, Agent resource) {
          return destinationZ2(this, agent, resource);
        }

        @Override
        public double priority(Agent agent) {
          return seizePriority(this, agent);
        }

        @Override
        public boolean taskMayPreemptOtherTasks(Agent agent) {
          return taskMayPreemptTasks(this, agent);
        }

        @Override
        public TaskPreemptionPolicy taskPreemptionPolicy(Agent agent) {
          return seizePreemptionPolicy(this, agent);
        }

        @Override
        public Enter terminatedTasksEnter(Agent agent, Agent resource) {
          return selectTerminatedTasksEnter(this, agent, resource);
        }

        @Override
        public boolean resourceChoiceCondition(Agent agent, Agent resource, ResourcePool resourcePool) {
          return resourceChoiceAllowed(this, agent, resource, resourcePool);
        }

        @Override
        public void onEnter(Agent agent) {
          onWaitingForResources(this, agent);
        }

        @Override
        public void onSeizeUnit(Agent agent, Agent resource) {
          onResourceSeized(this, agent, resource);
        }

        @Override
        public void onTaskTerminated(Agent agent, Agent resource) {
          onTaskTerminated2(this, agent, resource);
        }

        @Override
        public void onTaskSuspended(Agent agent, Agent resource) {
          onTaskSuspended2(this, agent, resource);
        }

        @Override
        public void onTaskResumed(Agent agent, Agent resource) {
          onTaskResumed2(this, agent, resource);
        }
      };
    }

    private void configureSeize(Seize<Agent> field_seize, TableInput _input_) {
      // Resource settings come from markup only when it uses resources. Otherwise seizeFromOnePool
      // is false and destinationType is DEST_NODE. onChange_markup_xjal repeats these same three
      // settings.
      field_seize.seizeFromOnePool = markup.isUseResources()?markup.isSeizeFromOnePool():false;
      field_seize.seizePolicy = field_seize._seizePolicy_DefaultValue_xjal();
      field_seize.capacity = field_seize._capacity_DefaultValue_xjal();
      field_seize.maximumCapacity = field_seize._maximumCapacity_DefaultValue_xjal();
      field_seize.destinationType = (markup.isUseResources())?(Seize.DestinationType) markup.getResourceDestinationType():Seize.DestinationType.DEST_NODE;
      field_seize.entityLocationQueue = field_seize._entityLocationQueue_DefaultValue_xjal();
      field_seize.terminatedTaskProcessing = field_seize._terminatedTaskProcessing_DefaultValue_xjal();
      field_seize.suspendResumeEntities = field_seize._suspendResumeEntities_DefaultValue_xjal();
      field_seize.customizeResourceChoice = markup.isCustomizeResourceChoice();
      field_seize.taskStartBlocksAreConnected = field_seize._taskStartBlocksAreConnected_DefaultValue_xjal();
      field_seize.taskStartBlocks = field_seize._taskStartBlocks_DefaultValue_xjal();
      field_seize.enableTimeout = field_seize._enableTimeout_DefaultValue_xjal();
      field_seize.enablePreemption = field_seize._enablePreemption_DefaultValue_xjal();
      field_seize.canceledUnitsBehavior = field_seize._canceledUnitsBehavior_DefaultValue_xjal();
      field_seize.pushProtocol = field_seize._pushProtocol_DefaultValue_xjal();
      field_seize.restoreEntityLocationOnExit = field_seize._restoreEntityLocationOnExit_DefaultValue_xjal();
      field_seize.forceStatisticsCollection = field_seize._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void applySeizeSpeed(Seize<Agent> field_seize, TableInput _input_) {
      field_seize.setSpeed(10,MPS);
    }

    public Release<Agent> release;
    /**
     * Release block on the resource path. Whether a resource goes home is decided by currentTask,
     * and the wrap-up policy is fixed.
     */
    protected Release<Agent> instantiate_release_xjal() {
      return new Release<Agent>(getEngine(), this, null) {
        @Override
        public boolean movingGoHome(Agent agent, Agent resource) {
          return shouldMoveGoHome(this, agent, resource);
        }

        @Override
        public WrapUpPolicy wrapUpTaskPolicyType(Agent agent, Agent resource) {
          return wrapUpTaskPolicy(this, agent, resource);
        }

        @Override
        public void onEnter(Agent agent) {
          onReleased(this, agent);
        }
      };
    }

    private void configureRelease(Release<Agent> field_release, TableInput _input_) {
      field_release.releaseMode = field_release._releaseMode_DefaultValue_xjal();
      field_release.seizeBlocks = field_release._seizeBlocks_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void applyReleaseSpeed(Release<Agent> field_release, TableInput _input_) {
      field_release.setSpeed(10,MPS);
    }

    public SelectOutput<Agent> selectOutput;
    protected SelectOutput<Agent> instantiate_selectOutput_xjal() {
      // Entry router. doCreate connects outT to seize and outF straight to stationProcessing, so a
      // station without resources skips seizing.
      return new SelectOutput<Agent>(getEngine(), this, null) {
        @MireMexInternalCodegenAPI
        public boolean isLoggingToDB(LoggingType loggingtype) {
          return false;
        }

        @Override
        public boolean condition(Agent agent) {
          return selectOutputCondition(this, agent);
        }
      };
    }

    private void configureSelectOutput(SelectOutput<Agent> field_selectOutput, TableInput _input_) {
      field_selectOutput.conditionIsProbabilistic = false;
      // With a non-probabilistic condition, the choice is made by selectOutputCondition.
      // choiceIsVolatile is set to true.
      field_selectOutput.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void applySelectOutputSpeed(SelectOutput<Agent> field_selectOutput, TableInput _input_) {
      field_selectOutput.setSpeed(10,MPS);
    }

    public SelectOutput<Agent> selectOutput4;
    protected SelectOutput<Agent> instantiate_selectOutput4_xjal() {
      // Exit router. outT leads through release and outF goes directly to restrictedAreaEnd,
      // matching whether the task went through seize.
      return new SelectOutput<Agent>(getEngine(), this, null) {
        @MireMexInternalCodegenAPI
        public boolean isLoggingToDB(LoggingType loggingtype) {
          return false;
        }

        @Override
        public boolean condition(Agent agent) {
          return selectOutput4Condition(this, agent);
        }
      };
    }

    private void configureSelectOutput4(SelectOutput<Agent> field_selectOutput4, TableInput _input_) {
      field_selectOutput4.conditionIsProbabilistic = false;
      field_selectOutput4.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void applySelectOutput4Speed(SelectOutput<Agent> field_selectOutput4, TableInput _input_) {
      field_selectOutput4.setSpeed(10,MPS);
    }

    public RestrictedAreaStart<Agent> restrictedAreaStart;
    protected RestrictedAreaStart<Agent> instantiate_restrictedAreaStart_xjal() {
      // Gate where each task's carrier agent becomes the current task.
      return new RestrictedAreaStart<Agent>(getEngine(), this, null) {
        @Override
        public void onEnter(Agent agent) {
          onRestrictedAreaEnter(this, agent);
        }
      };
    }

    private void configureRestrictedAreaStart(RestrictedAreaStart<Agent> field_restrictedAreaStart, TableInput _input_) {
      // Capacity 1 pairs with the single currentTask field: every inner callback reads that field,
      // and it is set on entry here and cleared at restrictedAreaEnd.
      field_restrictedAreaStart.capacity = 1;
    }

    @MireMexInternalCodegenAPI
    private void applyRestrictedAreaStartSpeed(RestrictedAreaStart<Agent> field_restrictedAreaStart, TableInput _input_) {
    }

    public RestrictedAreaEnd<Agent> restrictedAreaEnd;
    protected RestrictedAreaEnd<Agent> instantiate_restrictedAreaEnd_xjal() {
      // Closes the area opened by restrictedAreaStart. Its entry drops the task and clears
      // currentTask.
      return new RestrictedAreaEnd<Agent>(getEngine(), this, null) {
        @Override
        public RestrictedAreaStart restrictedAreaStart() {
          return getRestrictedAreaStart(this);
        }

        @Override
        public void onEnter(Agent agent) {
          onRestrictedAreaExit(this, agent);
        }
      };
    }

    private void configureRestrictedAreaEnd(RestrictedAreaEnd<Agent> field_restrictedAreaEnd, TableInput _input_) {
    }

    @MireMexInternalCodegenAPI
    private void applyRestrictedAreaEndSpeed(RestrictedAreaEnd<Agent> field_restrictedAreaEnd, TableInput _input_) {
    }

    public Enter<Agent> enter;
    protected Enter<Agent> instantiate_enter_xjal() {
      // Entry point into which startTask pushes new carrier agents. It is connected to
      // restrictedAreaStart.
      return new Enter(getEngine(), this, null);
    }

    private void configureEnter(Enter<Agent> field_enter, TableInput _input_) {
      field_enter.locationType = field_enter._locationType_DefaultValue_xjal();
      field_enter.locationXYZInNetwork = field_enter._locationXYZInNetwork_DefaultValue_xjal();
      field_enter.addToCustomPopulation = field_enter._addToCustomPopulation_DefaultValue_xjal();
      // Both Enter blocks turn the push protocol off.
      field_enter.pushProtocol = false;
    }

    @MireMexInternalCodegenAPI
    private void applyEnterSpeed(Enter<Agent> field_enter, TableInput _input_) {
    }

    public Enter<Agent> terminatedTasksEnter;
    /**
     * Returned to seize for terminated tasks, and wired into restrictedAreaEnd.in in doCreate.
     */
    protected Enter<Agent> instantiate_terminatedTasksEnter_xjal() {
      return new Enter(getEngine(), this, null);
    }

    private void configureTerminatedTasksEnter(Enter<Agent> field_terminatedTasksEnter, TableInput _input_) {
      field_terminatedTasksEnter.locationType = field_terminatedTasksEnter._locationType_DefaultValue_xjal();
      field_terminatedTasksEnter.locationXYZInNetwork = field_terminatedTasksEnter._locationXYZInNetwork_DefaultValue_xjal();
      field_terminatedTasksEnter.addToCustomPopulation = field_terminatedTasksEnter._addToCustomPopulation_DefaultValue_xjal();
      field_terminatedTasksEnter.pushProtocol = false;
    }

    @MireMexInternalCodegenAPI
    private void applyTerminatedTasksEnterSpeed(Enter<Agent> field_terminatedTasksEnter, TableInput _input_) {
    }

    /**
     * Task processed by the station: supplies the processing time and the resources it needs.
     */
    interface TaskBehavior extends Serializable {
      /**
       * @param units time units of the returned value
       * @return processing time of the task
       */
      double getDelayTime(TimeUnits units);
      /**
       * @return resource sets to seize for the task
       */
      ResourcePool[][] getResourceSets();
      /**
       * @return resource pool to seize from
       */
      ResourcePool getResourcePool();
      /**
       * @return number of resources to seize
       */
      int getResourceQuantity();
      /**
       * @param resource seized resource unit
       * @return whether the resource unit is sent to a destination
       */
      boolean canSendResources(Agent resource);
      /**
       * @param resource seized resource unit
       * @return destination node of the resource unit
       */
      INode getDestinationNode(Agent resource);
      /**
       * @param resource seized resource unit
       * @return destination attractor of the resource unit
       */
      Attractor getDestinationAttractor(Agent resource);
      /**
       * @param resource seized resource unit
       * @return destination X coordinate of the resource unit
       */
      double getDestinationX(Agent resource);
      /**
       * @param resource seized resource unit
       * @return destination Y coordinate of the resource unit
       */
      double getDestinationY(Agent resource);
      /**
       * @param resource seized resource unit
       * @return destination Z coordinate of the resource unit
       */
      double getDestinationZ(Agent resource);
      /**
       * @param resource released resource unit
       * @return whether the resource unit returns to its home location
       */
      boolean shouldMoveGoHome(Agent resource);
      /**
       * @param resource candidate resource unit
       * @param resourcePool pool the unit belongs to
       * @return whether the resource unit may be chosen
       */
      boolean isResourceChoiceAllowed(Agent resource, ResourcePool resourcePool);
    }

    /**
     * Ignores the block and agent arguments and reads currentTask, the task whose agent is inside
     * the restricted area.
     */
    private double stationProcessingTime(Delay<Agent> block, Agent agent) {
      return currentTask.getDelayTime(SECOND);
    }

    private void onProcessingStart(Delay<Agent> block, Agent agent, double enterTime) {
      // The event is fired before the hook. In Idle or WaitingForResources it moves the statechart
      // to Processing. In Processing or Failed no armed transition accepts it.
      StationProcess.fireEvent(StationEvent.PROCESSING_STARTED);
      onProcessStarted(currentTask);
    }

    private void onProcessingFinish(Delay<Agent> block, Agent agent) {
      // Example: the station fails mid-task and a non-TIMEOUT delay keeps running to its end. The
      // flag makes the later repair go to Idle instead of restoring the stale Processing state.
      if (StationProcess.getState()==StationProcess_state.Failed) {
        returnToInitialState=true;
      }
      // While Processing, this moves the statechart to Idle.
      StationProcess.fireEvent(StationEvent.PROCESSING_FINISHED);
      onProcessFinished(currentTask);
    }

    /**
     * This and the following seize callbacks forward straight to currentTask, so they need an
     * agent to be inside the restricted area.
     */
    private ResourcePool[][] resourceSets2(Seize<Agent> block, Agent agent) {
      return currentTask.getResourceSets();
    }

    private ResourcePool resourcePool2(Seize<Agent> block, Agent agent) {
      return currentTask.getResourcePool();
    }

    private int resourceQuantity2(Seize<Agent> block, Agent agent) {
      return currentTask.getResourceQuantity();
    }

    private boolean sendResources2(Seize<Agent> block, Agent agent, Agent resource) {
      return currentTask.canSendResources(resource);
    }

    private INode destinationNode2(Seize<Agent> block, Agent agent, Agent resource) {
      return currentTask.getDestinationNode(resource);
    }

    private Attractor destinationAttractor2(Seize<Agent> block, Agent agent, Agent resource) {
      return currentTask.getDestinationAttractor(resource);
    }

    private double destinationX2(Seize<Agent> block, Agent agent, Agent resource) {
      return currentTask.getDestinationX(resource);
    }

    private double destinationY2(Seize<Agent> block, Agent agent, Agent resource) {
      return currentTask.getDestinationY(resource);
    }

    private double destinationZ2(Seize<Agent> block, Agent agent, Agent resource) {
      return currentTask.getDestinationZ(resource);
    }

    private double seizePriority(Seize<Agent> block, Agent agent) {
      // Priority and preemption policy come from markup. They receive the first station agent,
      // which is null when no station agents are registered, together with the whole list.
      return markup.priority(firstStationAgent(),stationAgents);
    }

    private boolean taskMayPreemptTasks(Seize<Agent> block, Agent agent) {
      return markup.getTaskMayPreemptOtherTasks();
    }

    private TaskPreemptionPolicy seizePreemptionPolicy(Seize<Agent> block, Agent agent) {
      return markup.taskPreemptionPolicy(firstStationAgent(),stationAgents);
    }

    private Enter selectTerminatedTasksEnter(Seize<Agent> block, Agent agent, Agent resource) {
      return terminatedTasksEnter;
    }

    private boolean resourceChoiceAllowed(Seize<Agent> block, Agent agent, Agent resource, ResourcePool pool) {
      return currentTask.isResourceChoiceAllowed(resource, pool);
    }

    private void onWaitingForResources(Seize<Agent> block, Agent agent) {
      // From Idle this moves to WaitingForResources. In other states no armed transition accepts
      // it.
      StationProcess.fireEvent(StationEvent.WAITING_FOR_RESOURCES);
    }

    private void onResourceSeized(Seize<Agent> block, Agent agent, Agent resource) {
      MHLLogger.debug(ConveyorSimpleStationProcess_xjal.class, "Resource siezed {station=%s}", new Object[]{markup.getName()});
    }

    private void onTaskTerminated2(Seize<Agent> block, Agent agent, Agent resource) {
      // Both events are fired so the statechart ends in Idle. From Idle or WaitingForResources,
      // STARTED goes to Processing and FINISHED goes to Idle. From Processing, STARTED is not
      // accepted and FINISHED goes to Idle.
      StationProcess.fireEvent(StationEvent.PROCESSING_STARTED);
      StationProcess.fireEvent(StationEvent.PROCESSING_FINISHED);
      markup.onTaskTerminated(firstStationAgent(), stationAgents, resource);
      // Same cleanup as onRestrictedAreaExit. Removing a key that is already gone from the map has
      // no effect.
      tasks.remove(agent);
      currentTask = null;
      onTerminate();
    }

    private void onTaskSuspended2(Seize<Agent> block, Agent agent, Agent resource) {
      // From Processing this moves to WaitingForResources, then the markup and hook callbacks run.
      StationProcess.fireEvent(StationEvent.PROCESSING_PAUSED);
      markup.onTaskSuspended(firstStationAgent(), stationAgents, resource);
      onSuspend();
    }

    private void onTaskResumed2(Seize<Agent> block, Agent agent, Agent resource) {
      // From WaitingForResources this moves back to Processing.
      StationProcess.fireEvent(StationEvent.PROCESSING_STARTED);
      markup.onTaskResumed(firstStationAgent(), stationAgents, resource);
      onResume();
    }

    private boolean shouldMoveGoHome(Release<Agent> block, Agent agent, Agent resource) {
      return currentTask.shouldMoveGoHome(resource);
    }

    private WrapUpPolicy wrapUpTaskPolicy(Release<Agent> block, Agent agent, Agent resource) {
      // Every released unit uses WRAP_UP_IF_NO_TASKS.
      return Release.WRAP_UP_IF_NO_TASKS;
    }

    private void onReleased(Release<Agent> block, Agent agent) {
      MHLLogger.debug(ConveyorSimpleStationProcess_xjal.class, "Resource released {station=%s}", new Object[]{markup.getName()});
    }

    private boolean selectOutputCondition(SelectOutput<Agent> block, Agent agent) {
      // Both routers test the same markup flag, so a task that passed through seize also passes
      // through release, as long as the flag does not change while the task is inside.
      return markup.isUseResources();
    }

    private boolean selectOutput4Condition(SelectOutput<Agent> block, Agent agent) {
      return markup.isUseResources();
    }

    private void onRestrictedAreaEnter(RestrictedAreaStart<Agent> block, Agent agent) {
      // Binds the task stored by startTask. An agent with no tasks entry sets currentTask to null.
      currentTask = tasks.get(agent);
    }

    private RestrictedAreaStart getRestrictedAreaStart(RestrictedAreaEnd<Agent> block) {
      return restrictedAreaStart;
    }

    private void onRestrictedAreaExit(RestrictedAreaEnd<Agent> block, Agent agent) {
      // Keeps tasks limited to tasks that have not yet left the area.
      tasks.remove(agent);
      currentTask = null;
    }

    Agent firstStationAgent() {
      // Returns null instead of throwing when the list is empty.
      return stationAgents.size()>0?stationAgents.getFirst():null;
    }

    public void addStationAgent(Agent agent) {
      // Duplicates are allowed. removeStationAgent removes only the first occurrence and ignores
      // agents that are absent.
      stationAgents.add(agent);
    }

    public void removeStationAgent(Agent agent) {
      stationAgents.remove(agent);
    }

    /**
     * Remove agent.
     */
    @Override
    public Agent remove(Agent agent) {
      // Tries the seize queue first, then the delay. Returns null if neither block held the agent.
      Agent result = null;
      result = seize.remove(agent);
      if (result == null) {
        result = stationProcessing.remove(agent);
      }
      return result;
    }

    /**
     * Suspend agent
     */
    public Agent suspend(Agent agent) {
      // Same lookup order as remove: seize first, then stationProcessing.
      Agent result = null;
      result = seize.suspend(agent);
      if (result == null) {
        result = stationProcessing.suspend(agent);
      }
      return result;
    }

    /**
     * Resume agent
     */
    public Agent resume(Agent agent) {
      // Same lookup order as suspend, so an agent is resumed in whichever block holds it.
      Agent result = null;
      result = seize.resume(agent);
      if (result == null) {
        result = stationProcessing.resume(agent);
      }
      return result;
    }

    /**
     * Empty hooks for subclasses. The processing hooks receive currentTask from the delay
     * callbacks. The maintenance, suspend, resume and terminate hooks are called from the
     * statechart and seize callbacks.
     */
    public void onProcessStarted(TaskBehavior newTask) {
    }

    public void onProcessFinished(TaskBehavior newTask) {
    }

    public void onMaintenanceStart() {
    }

    public void onMaintenanceFinish() {
    }

    public void onSuspend() {
    }

    public void onResume() {
    }

    public void onTerminate() {
    }

    // Queues a task for processing through the station's block chain
    void startTask(TaskBehavior task) {
      // The task is stored before enter.take so that restrictedAreaStart's entry callback can find
      // it. Reversing these two lines could leave currentTask null.
      Agent agent = new Agent();
      tasks.put(agent, task);
      enter.take(agent);
    }

    @Override
    void build() {
      super.build();
    }

    void stopProcessingForAll() {
      // Delegates to the delay block for every agent it holds.
      stationProcessing.stopDelayForAll();
    }

    boolean isFailed() {
      return StationProcess.isStateActive(Failed);
    }

    void fail() {
      // FAILED is fired only when the statechart is not already in Failed. From the composite
      // state, transition5 accepts it.
      if (!StationProcess.isStateActive(Failed)) {
        StationProcess.fireEvent(StationEvent.FAILED);
      }
    }

    void repair() {
      // With no task in progress, the repair leads to Idle. The flag is set even when the station
      // is not failed, and then stays true until the next branch entry or resetPlainVariables.
      if (currentTask == null) {
        returnToInitialState = true;
      }
      if (StationProcess.isStateActive(Failed)) {
        // REPAIRED is fired only while Failed, where transition4 accepts it.
        StationProcess.fireEvent(StationEvent.REPAIRED);
      }
    }

    boolean isProcessing() {
      return StationProcess.isStateActive(Processing);
    }

    boolean isWaitingForResources() {
      return StationProcess.isStateActive(StationProcess_state.WaitingForResources);
    }

    /**
     * Statistic counterpart of the public ConveyorSimpleStationState. Each constant maps one to
     * one, and fromState is the inverse of getMappedState.
     */
    enum StatisticState implements StatisticManager.SmartState {
      IDLE(ConveyorSimpleStationState.IDLE),
      WAITING_FOR_RESOURCES(ConveyorSimpleStationState.WAITING_FOR_RESOURCES),
      PROCESSING(ConveyorSimpleStationState.PROCESSING),
      MAINTENANCE(ConveyorSimpleStationState.MAINTENANCE),
      FAILED(ConveyorSimpleStationState.FAILED),
      CUSTOM_DOWNTIME(ConveyorSimpleStationState.CUSTOM_DOWNTIME);

      private final ConveyorSimpleStationState mappedState;

      StatisticState(ConveyorSimpleStationState state) {
        mappedState = state;
      }

      ConveyorSimpleStationState getMappedState() {
        return mappedState;
      }

      /**
       * The three downtime states are the ones for which registerStatisticState attaches the
       * owner's maintenance task.
       */
      public boolean isDowntimeState() {
        switch (this) {
          case MAINTENANCE:
          case FAILED:
          case CUSTOM_DOWNTIME:
            return true;
          default:
            return false;
        }
      }

      public boolean isSuspendableState() {
        // True exactly for the states that isDowntimeState rejects.
        return !(this==CUSTOM_DOWNTIME||this==FAILED||this==MAINTENANCE);
      }

      public boolean isFail() {
        return (this==FAILED);
      }

      public StatisticManager.UsageState toUtilizationType() {
        // IDLE and WAITING_FOR_RESOURCES count as FREE and PROCESSING counts as BUSY. The downtime
        // states return null.
        StatisticManager.UsageState type = null;
        switch (this) {
          case IDLE:
          case WAITING_FOR_RESOURCES:
            type = StatisticManager.UsageState.FREE;
            break;
          case PROCESSING:
            type = StatisticManager.UsageState.BUSY;
            break;
          default:
            break;
        }
        return type;
      }

      static StatisticState fromState(ConveyorSimpleStationState state) {
        // An unmatched value throws IncompatibleClassChangeError instead of returning null.
        switch (state) {
          case IDLE:
            return IDLE;
          case WAITING_FOR_RESOURCES:
            return WAITING_FOR_RESOURCES;
          case PROCESSING:
            return PROCESSING;
          case MAINTENANCE:
            return MAINTENANCE;
          case FAILED:
            return FAILED;
          case CUSTOM_DOWNTIME:
            return CUSTOM_DOWNTIME;
          default:
            throw new IncompatibleClassChangeError();
        }
      }
    }

    private double currentTime() {
      return time();
    }

    /**
     * Values fired into StationProcess and matched by testMessageOf.
     */
    private enum StationEvent {
      PROCESSING_STARTED,
      PROCESSING_FINISHED,
      WAITING_FOR_RESOURCES,
      FAILED,
      REPAIRED,
      PROCESSING_PAUSED,
      PROCESSING_TERMINATED,
      START_MAINTENANCE,
      STOP_MAINTENANCE;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
      return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
      return super.isEmbeddedAgentPresentationVisible(agent);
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

    public ConveyorSimpleStationProcess_xjal(Engine engine, Agent owner, AgentList<? extends ConveyorSimpleStationProcess_xjal> ownerPopulation) {
      // This constructor builds the embedded blocks immediately through createStructure.
      super(engine, owner, ownerPopulation);
      createStructure();
    }
    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal(){
      super.onOwnerChanged_xjal();
      // Re-runs the post-structure initialization, which is empty here, after the owner changes.
      initializeAfterStructure();
    }
    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
      // This is the path that builds the blocks for agents made with the no-argument or parameter
      // constructors.
      createStructure();
    }
    @MireMexInternalCodegenAPI
    private void createStructure() {
      sink = instantiate_sink_xjal();
      stationProcessing = instantiate_stationProcessing_xjal();
      seize = instantiate_seize_xjal();
      release = instantiate_release_xjal();
      selectOutput = instantiate_selectOutput_xjal();
      selectOutput4 = instantiate_selectOutput4_xjal();
      restrictedAreaStart = instantiate_restrictedAreaStart_xjal();
      restrictedAreaEnd = instantiate_restrictedAreaEnd_xjal();
      enter = instantiate_enter_xjal();
      terminatedTasksEnter = instantiate_terminatedTasksEnter_xjal();
      createLevels();
      initializeAfterStructure();
    }
    @MireMexInternalCodegenAPI
    private void initializeAfterStructure(){
    }

    /**
     * Default constructor with no parameters
     */
    public ConveyorSimpleStationProcess_xjal() {
      // Neither this nor the parameter constructor creates blocks. instantiateBaseStructure_xjal
      // does that.
      super();
    }

    public ConveyorSimpleStationProcess_xjal(ConveyorSimpleStation<Agent> _markup_, Delay.Type _delayType_) {
      // Records the two parameters directly, without going through the setters or their change
      // handlers.
      markParametersAreSet();
      markup=_markup_;
      delayType=_delayType_;
    }

    @MireMexInternalCodegenAPI
    private void preCreate() {
    }

    protected Level level;
    @MireMexInternalCodegenAPI
    protected final static int _SHAPE_NEXT_ID_xjal=2;
    @MireMexInternalCodegenAPI
    private void addLevelElements() {
      // No shapes are placed on the level. The array is empty.
      level.addAll(new LevelElement[0]);
    }

    /**
     * Creates agent's default structure.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
      // Order matters: levels and presentation are initialized first. Then each block is
      // configured, given its speed and created. Only after all blocks exist are the ports
      // connected.
      super.doCreate();
      preCreate();
      resetPlainVariables();
      Map usdCollections = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
      beforeCreate();
      addLevelElements();
      level.initialize();
      presentation.initialize_xjal(false, false, new Object[]{level});
      presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

      preCreate();
      icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ConveyorSimpleStationProcess_xjal.icon", "modelElementDescriptors"), false, true, new Object[0]);
      icon.setIconOffsets(0,0);
      configureSink(sink,null);
      applySinkSpeed(sink,null);
      sink.createAsEmbedded();
      configureStationProcessing(stationProcessing,(TableInput)null);
      applyStationProcessingSpeed(stationProcessing,(TableInput)null);
      stationProcessing.createAsEmbedded();
      configureSeize(seize,(TableInput)null);
      applySeizeSpeed(seize,(TableInput)null);
      seize.createAsEmbedded();
      configureRelease(release,(TableInput)null);
      applyReleaseSpeed(release,null);
      release.createAsEmbedded();
      configureSelectOutput(selectOutput,(TableInput)null);
      applySelectOutputSpeed(selectOutput,(TableInput)null);
      selectOutput.createAsEmbedded();
      configureSelectOutput4(selectOutput4,null);
      applySelectOutput4Speed(selectOutput4,null);
      selectOutput4.createAsEmbedded();
      configureRestrictedAreaStart(restrictedAreaStart,(TableInput)null);
      applyRestrictedAreaStartSpeed(restrictedAreaStart,null);
      restrictedAreaStart.createAsEmbedded();
      configureRestrictedAreaEnd(restrictedAreaEnd,(TableInput)null);
      applyRestrictedAreaEndSpeed(restrictedAreaEnd,null);
      restrictedAreaEnd.createAsEmbedded();
      configureEnter(enter,null);
      applyEnterSpeed(enter,null);
      enter.createAsEmbedded();
      configureTerminatedTasksEnter(terminatedTasksEnter,null);
      applyTerminatedTasksEnterSpeed(terminatedTasksEnter,null);
      terminatedTasksEnter.createAsEmbedded();
      // Resulting flow: enter to restrictedAreaStart to selectOutput, then either seize to
      // stationProcessing or straight to stationProcessing. From there selectOutput4 leads either
      // through release to restrictedAreaEnd or straight to restrictedAreaEnd, and then to sink.
      // terminatedTasksEnter also feeds restrictedAreaEnd.
      seize.out.connect((Port)stationProcessing.in);
      selectOutput.outT.connect((Port)seize.in);
      selectOutput.outF.connect((Port)stationProcessing.in);
      stationProcessing.out.connect((Port)selectOutput4.in);
      selectOutput4.outT.connect((Port)release.in);
      selectOutput4.outF.connect((Port)restrictedAreaEnd.in);
      enter.out.connect((Port)restrictedAreaStart.in);
      restrictedAreaStart.out.connect((Port)selectOutput.in);
      sink.in.connect((Port)restrictedAreaEnd.out);
      restrictedAreaEnd.in.connect((Port)release.out);
      terminatedTasksEnter.out.connect((Port)restrictedAreaEnd.in);
      // Initial conditions are applied only after the whole block network is wired.
      setupInitialConditions_xjal(ConveyorSimpleStationProcess_xjal.class);
      afterSetupConditions();
    }

    /**
     * Set agent's parameters to their default values.
     */
    @Override
    public void setParametersToDefaultValues() {
      super.setParametersToDefaultValues();
      // Defaults are a null markup and a TIMEOUT delay.
      markup = _markup_DefaultValue_xjal();
      delayType = _delayType_DefaultValue_xjal();
    }

    /**
     * Starts agent.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
      super.doStart();
      // The statechart starts, and so enters Idle, before any block starts, so the first block
      // events find the transitions armed.
      StationProcess.start();
      sink.startAsEmbedded();
      stationProcessing.startAsEmbedded();
      seize.startAsEmbedded();
      release.startAsEmbedded();
      selectOutput.startAsEmbedded();
      selectOutput4.startAsEmbedded();
      restrictedAreaStart.startAsEmbedded();
      restrictedAreaEnd.startAsEmbedded();
      enter.startAsEmbedded();
      terminatedTasksEnter.startAsEmbedded();
    }

    /**
     * Resets all plain variables to their initial values
     */
    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
      super.setupPlainVariables_xjal();
      resetPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void resetPlainVariables() {
      // returnToInitialState is the only plain variable reset, both from doCreate and from
      // setupPlainVariables_xjal.
      returnToInitialState = false;
    }

    // Block search utility methods ============================================================================================================
    public ConveyorSimpleBatchStation_xjal get_ConveyorSimpleBatchStation_xjal() {
      // Returns null when the owner is of a different type.
      Agent owner=getOwner();
      if(owner instanceof ConveyorSimpleBatchStation_xjal) return (ConveyorSimpleBatchStation_xjal) owner;
      return null;
    }

    public ConveyorSimpleAsyncStation_xjal get_ConveyorSimpleAsyncStation_xjal() {
      Agent owner=getOwner();
      if(owner instanceof ConveyorSimpleAsyncStation_xjal) return (ConveyorSimpleAsyncStation_xjal) owner;
      return null;
    }

    /**
     * The batch station owner is tried first, then the async one. Returns null if neither yields a
     * conveyor system.
     */
    public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
      {
        ConveyorSimpleBatchStation_xjal _this_ = get_ConveyorSimpleBatchStation_xjal();
        if(_this_ != null) {
          ConveyorSystem_xjal result_ = _this_.get_ConveyorSystem_xjal();
          if(result_ != null) return result_;
        }
      }
      {
        ConveyorSimpleAsyncStation_xjal _this_ = get_ConveyorSimpleAsyncStation_xjal();
        if(_this_ != null) {
          ConveyorSystem_xjal result_ = _this_.get_ConveyorSystem_xjal();
          if(result_ != null) return result_;
        }
      }
      return null;
    }

    public MHLSettings get_MHLSettings() {
      {
        ConveyorSimpleBatchStation_xjal _this_ = get_ConveyorSimpleBatchStation_xjal();
        if(_this_ != null) {
          MHLSettings result_ = _this_.get_MHLSettings();
          if(result_ != null) return result_;
        }
      }
      {
        ConveyorSimpleAsyncStation_xjal _this_ = get_ConveyorSimpleAsyncStation_xjal();
        if(_this_ != null) {
          MHLSettings result_ = _this_.get_MHLSettings();
          if(result_ != null) return result_;
        }
      }
      return null;
    }

    @Override
    public List<Object> getEmbeddedObjects() {
      // The superclass may return null, in which case a new list is started before the ten blocks
      // are appended.
      List<Object> result = super.getEmbeddedObjects();
      if(result == null) {
        result=new LinkedList<>();
      }
      result.add(sink);
      result.add(stationProcessing);
      result.add(seize);
      result.add(release);
      result.add(selectOutput);
      result.add(selectOutput4);
      result.add(restrictedAreaStart);
      result.add(restrictedAreaEnd);
      result.add(enter);
      result.add(terminatedTasksEnter);
      return result;
    }

    /**
     * Returns all agents of this agent's type residing in the same population.
     *
     * @return population of agents of the same type
     */
    @Override
    public AgentList<? extends ConveyorSimpleStationProcess_xjal> getPopulation() {
      return (AgentList<? extends ConveyorSimpleStationProcess_xjal>) super.getPopulation();
    }

    @Override
    public List<? extends ConveyorSimpleStationProcess_xjal> agentsInRange(double r) {
      return (List<? extends ConveyorSimpleStationProcess_xjal>) super.agentsInRange(r);
    }

    @Override
    public void onChange(){
      super.onChange();
      StationProcess.onChange();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy(){
      // The statechart is torn down before the blocks, and the superclass last.
      StationProcess.onDestroy();
      sink.onDestroy();
      stationProcessing.onDestroy();
      seize.onDestroy();
      release.onDestroy();
      selectOutput.onDestroy();
      selectOutput4.onDestroy();
      restrictedAreaStart.onDestroy();
      restrictedAreaEnd.onDestroy();
      enter.onDestroy();
      terminatedTasksEnter.onDestroy();
      super.onDestroy();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doFinish(){
      // Unlike onDestroy, the superclass finishes first, then each block.
      super.doFinish();
      sink.doFinish();
      stationProcessing.doFinish();
      seize.doFinish();
      release.doFinish();
      selectOutput.doFinish();
      selectOutput4.doFinish();
      restrictedAreaStart.doFinish();
      restrictedAreaEnd.doFinish();
      enter.doFinish();
      terminatedTasksEnter.doFinish();
    }

    public double getUtilization() {
      // Valid only after onCreate has built statistics.
      return statistics.utilization();
    }

    private ConveyorSimpleStation_xjal getStationOwner() {
      // Throws ClassCastException if the owner is not a ConveyorSimpleStation_xjal. Failed entry
      // and registerStatisticState for downtime states depend on this.
      return (ConveyorSimpleStation_xjal) getOwner();
    }

    public void becameBusyCallback() {
      ConveyorSimpleStation_xjal castOwner = getStationOwner();
      // Delegates to the owner's releaseMaintenance.
      castOwner.releaseMaintenance();
    }

    @Override
    public void onCreate() {
      super.onCreate();
      {
      	// Current time in seconds minus the markup's statistics start time, converted to model
      	// units. Example: at 0 s with a start time of 3600 s, this passes the model-time
      	// equivalent of -3600 s.
      	double resetTimeIgnoredFor = toModelTime(time(TimeUnits.SECOND) - markup.getStatisticsStartTime(), TimeUnits.SECOND);
      	// The manager starts with IDLE as its only initial state.
      	statistics = new StatisticManager(this, resetTimeIgnoredFor, new StatisticState[]{StatisticState.IDLE});
      }
    }

    /**
     * Created in onCreate. The time, MTTR, MTBF and state queries below all forward to it.
     */
    StatisticManager<StatisticState, MHLMaintenanceTask> statistics;

    double totalBusyTime() {
      return statistics.getTotalBusyTimeForTriggerInModelUnits();
    }

    double mttr() {
      return statistics.getMTTRInModelUnits();
    }

    double mtbf() {
      return statistics.getMTBFInModelUnits();
    }

    double mttrFor(Downtime maintenanceTask) {
      return statistics.getMTTRInModelUnits(maintenanceTask);
    }

    double mtbfFor(Downtime maintenanceTask) {
      return statistics.getMTBFInModelUnits(maintenanceTask);
    }

    ConveyorSimpleStationState getCurrentState() {
      // Converts the manager's current StatisticState back to the public enum.
      return statistics.currentState().getMappedState();
    }

    public void resetStats() {
      statistics.reset();
    }

    public double totalStateTime(ConveyorSimpleStationState state, TimeUnits units) {
      // Example: asking for PROCESSING in minutes maps to StatisticState.PROCESSING, reads the
      // total in model units and converts it with toTimeUnits.
      return toTimeUnits(statistics.getTotalStateTimeInModelUnits(StatisticState.fromState(state)), units);
    }

    public double meanStateTime(ConveyorSimpleStationState state, TimeUnits units) {
      return toTimeUnits(statistics.getAverageStateTimeInModelUnits(StatisticState.fromState(state)), units);
    }

    void registerStatisticState(StatisticState state) {
      // A maintenance task is fetched from the owner only for downtime states. Other states are
      // registered with null.
      MHLMaintenanceTask task = null;
      if (state.isDowntimeState()) {
        task = getStationOwner().getMaintenanceTask();
      }
      statistics.registerStateEnter(state, task);
    }

    // Hook called when a statistic state is left; does nothing here
    private void onStatisticStateExit(StatisticState state) {
    }

    /**
     * Written on each Failed entry with the downtime state chosen from the activity type.
     */
    private StatisticState currentStationState;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }
  @Override
  public Level[] getLevels() {
    return levels;
  }
  private Level[] levels;
  private void createLevels() {
      // The levels list is the superclass's levels with this single level appended.
      level=new Level(this, "level", SHAPE_DRAW_2D3D,0,true,true);
    levels=UtilitiesArray.concatenateArrays(super.getLevels(), 
          new Level[] {level});
  	afterLevelsCreated();
  }
  @MireMexInternalCodegenAPI
  private void afterLevelsCreated() {
  }
  @MireMexInternalCodegenAPI
  private void beforeCreate(){
  }
  @MireMexInternalCodegenAPI
  private void afterSetupConditions(){
  }
  @Override
  public String[] getParameterNames() {
    // Built on the first call as the superclass names followed by markup and delayType, then
    // cached in the static field.
    if (parameterNames == null) {
      List<String> names = new ArrayList<>(Arrays.<String>asList(super.getParameterNames()));
      names.add("markup");
      names.add("delayType");
      parameterNames = names.toArray(new String[names.size()]);
    }
    return parameterNames;
  }


  @Override
  public boolean setParameter(String parameterName, Object value, boolean fromSetter) {
    // fromSetter true goes through set_markup or set_delayType so that the change handlers run.
    // false assigns the field directly. Known names return true, and all others are passed to the
    // superclass.
    switch (parameterName) {
      case "markup":
        if (fromSetter) {
          set_markup((ConveyorSimpleStation<Agent>) value);
        }
        else {
          markup = (ConveyorSimpleStation<Agent>) value;
        }
        return true;
      case "delayType":
        if (fromSetter) {
          set_delayType((Delay.Type) value);
        }
        else {
          delayType = (Delay.Type) value;
        }
        return true;
      default:
        return super.setParameter(parameterName, value, fromSetter);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String parameterName) {
    // An unchecked cast: the caller's T must match the parameter's real type, or a
    // ClassCastException occurs at the call site.
    switch (parameterName) {
      case "markup":
        return (T) markup;
      case "delayType":
        return (T) delayType;
      default:
        return super.getParameter(parameterName);
    }
  }

  /**
  * Setter for field {@link ConveyorSimpleStationProcess_xjal#markup}.
  **/
  public void set_markup(ConveyorSimpleStation<Agent> newValue) {
  // The same reference is ignored, so no handler or onChange runs. Otherwise the handler receives
  // the previous value.
  if(newValue == markup) {
  return;
  }
  ConveyorSimpleStation<Agent> olddelayParameter = markup;
  markup = newValue;
  onChange_markup_xjal(olddelayParameter);
  onChange();
  }

  protected void onChange_markup() {
  // Re-applies the markup-derived seize settings, passing the current value as the old one.
  onChange_markup_xjal(this.markup);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_markup_xjal(ConveyorSimpleStation<Agent> oldValue) {
  Seize field_seize=seize;
  // Dereferences markup, so the new value must not be null. The same three seize settings as
  // configureSeize are pushed through the seize setters.
  boolean value = (markup.isUseResources())?markup.isSeizeFromOnePool():false;
  seize.set_seizeFromOnePool(value);
  Seize seizeForDestination=seize;
  Seize.DestinationType destinationType = (markup.isUseResources())?(Seize.DestinationType) markup.getResourceDestinationType():Seize.DestinationType.DEST_NODE;
  seize.set_destinationType(destinationType);
  Seize seizeForChoice=seize;
  boolean customizeChoice = markup.isCustomizeResourceChoice();
  seize.set_customizeResourceChoice(customizeChoice);
  }

  /**
  * Setter for field {@link ConveyorSimpleStationProcess_xjal#delayType}.
  **/
  public void set_delayType(Delay.Type newValue) {
  // The same enum value is ignored. Otherwise the handler and onChange run.
  if(newValue == delayType) {
  return;
  }
  Delay.Type olddelayParameter = delayType;
  delayType = newValue;
  onChange_delayType_xjal(olddelayParameter);
  onChange();
  }

  protected void onChange_delayType() {
  onChange_delayType_xjal(this.delayType);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_delayType_xjal(Delay.Type oldValue) {
  Delay field_stationProcessing=stationProcessing;
  Delay.Type value = delayType;
  // Pushes the new type into the running delay block, the same value configureStationProcessing
  // used at creation.
  stationProcessing.set_type(value);
  }
}
