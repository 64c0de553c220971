/*
 * Runs a conveyor station in which every agent that arrives from a flowchart gets its own
 * AsyncTask, tracked per agent, while a single shared process submodel runs for the whole batch.
 * Each arrival passes through an internal chain: enter, enterQueue, enterBlocker (a capacity
 * check), toProcessLocation (a move to the station's offset on the conveyor),
 * waitForProcessFinished (a manual delay) and exit; cancelMoveToProcess also feeds the delay. The
 * first agent to enter the blocker starts the process with a ProcessCallback, and the process's
 * start, finish, maintenance, suspend, resume and terminate callbacks fan out to every task in the
 * matching state. A task moves from WAIT_FOR_ENTER to IDLE to STARTED to FINISHED, with an
 * optional timeout event. Finishing a task releases the agent from the delay, and exit hands the
 * agent back to the flowchart it came from.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.markup.ConveyorSimpleStation;
import com.miremex.engine.markup.ConveyorSimpleStationState;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.Queue;
import com.miremex.libraries.processmodeling.ResourcePool;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Objects;

/**
 * Hooks from the conveyor station base class (onFlowchartEnter, onItemRemove, onAgentRemoved,
 * canAgentLeave, onTrailingEdgeExit) are overridden here so that conveyor events keep the
 * per-agent task maps and the blocker condition up to date.
 */
public class ConveyorSimpleAsyncStation_xjal extends ConveyorSimpleStation_xjal {
    /**
     * Non-null while a process run is active for the current batch. onEnterBlocker sets it,
     * finishStartedTasks and onTerminateTasks clear it, and onLevelsCreated checks it to decide
     * whether there is a run to stop.
     */
    @MireMexCustomSerialization
    private transient ProcessCallback processCallback;

    /**
     * Tasks of agents the process currently manages, keyed by agent in arrival order.
     * ProcessCallback treats the first key as the current agent. onFlowchartEnter adds an entry,
     * onEnterBlocker replaces its value, and onExitStation or removeInternal drop it.
     */
    public java.util.LinkedHashMap<com.miremex.engine.Agent, com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.AsyncTask> asyncTasks = new java.util.LinkedHashMap<>();
    /**
     * Holds every agent in the station from flowchart entry until it leaves. onEnterBlocker copies
     * this task object into asyncTasks, so from then on both maps share one instance per agent.
     * This task also carries the source flowchart that exit returns the agent to.
     */
    public java.util.LinkedHashMap<com.miremex.engine.Agent, com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.AsyncTask> infos = new java.util.LinkedHashMap<>();
    /**
     * Built once per class through createElementDescriptors and returned by getElementDesciptors.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    private static java.util.Map<java.lang.String, com.miremex.engine.elements.IElementDescriptor> elementDescriptors11 = createElementDescriptors(ConveyorSimpleAsyncStation_xjal.class);
    @com.miremex.engine.MireMexCustomProposalPriority(type = com.miremex.engine.MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final Scale scale = new Scale(10.0);
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    public ConveyorSimpleStationProcess_xjal process; //Process submodel field
    public Enter<com.miremex.engine.Agent> enter; //Enter for agents to be processed
    /**
     * Runs in CONDITIONAL mode with isBlockingEnter as its condition. Several hooks here call
     * recalculateConditions after capacity, downtime or process state changes so that held agents
     * get re-checked.
     */
    public Hold<com.miremex.engine.Agent> enterBlocker; //Holds agents until the station can accept them
    public Queue<com.miremex.engine.Agent> enterQueue; //Enter queue
    public ConveyorMoveTo_xjal<com.miremex.engine.Agent> toProcessLocation; //Move to process location
    /**
     * Set to MANUAL in applyWaitDefaults, so an agent stays here until stopDelay is called by
     * AsyncTask.finish, onWaitEnter or onAgentRemoved.
     */
    public Delay<com.miremex.engine.Agent> waitForProcessFinished; //Wait for process to finish
    public Exit<com.miremex.engine.Agent> exit; //Exit agent from the station
    /**
     * When a task ends while its agent is still in toProcessLocation, the agent is removed from
     * that block and taken in here. It then flows straight into waitForProcessFinished.
     */
    public Enter<com.miremex.engine.Agent> cancelMoveToProcess; //Enter to interrupt moving agent to process point
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 3; //last shape id variable
    /**
     * Created in initializeShapes and appended after the superclass levels in levels11.
     */
    protected Level level;
    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected void onChange_markup_xjal(ConveyorSimpleStation<com.miremex.engine.Agent> previousValue) {
        super.onChange_markup_xjal(previousValue);
        //noinspection unchecked
        ConveyorSimpleStationProcess_xjal process = this.process;
        com.miremex.engine.markup.ConveyorSimpleStation<com.miremex.engine.Agent> markup = this.markup;
        // Pushes the new markup into the process submodel, so the process and its callback read
        // the same station definition as this agent.
        this.process.set_markup(markup);
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public java.util.Map<java.lang.String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors() {
        return elementDescriptors11;
    }

    @Override
    public com.miremex.engine.Scale getScale() {
        //noinspection deprecation
        return scale;
    }

    /**
     * Constructing the event is what schedules it. Callers in this class discard the returned
     * object and create one with zero delay after suspending or resuming tasks.
     */
    public com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.UpdateEnterBlockerEvent create_UpdateEnterBlockerEvent(double delayTime) {
        return new UpdateEnterBlockerEvent(this, delayTime);
    }

    public com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.UpdateEnterBlockerEvent create_UpdateEnterBlockerEvent(double delayTime, TimeUnits timeUnits) {
        return new UpdateEnterBlockerEvent(this, delayTime, timeUnits);
    }

    @com.miremex.engine.MireMexInternalAPI
    public com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.UpdateEnterBlockerEvent create_UpdateEnterBlockerEvent_absoluteTime_xjal(double delayTime) {
        // Passes absoluteTime as true, so delayTime is treated as an absolute model time instead
        // of a delay from now.
        return new UpdateEnterBlockerEvent(this, delayTime, true);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public void on_UpdateEnterBlockerEvent_xjal() {
        enterBlocker.recalculateConditions();
    }

    public com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.ValidateDeadlockEvent create_ValidateDeadlockEvent(double delayTime) {
        return new ValidateDeadlockEvent(this, delayTime);
    }

    public com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.ValidateDeadlockEvent create_ValidateDeadlockEvent(double delayTime, TimeUnits timeUnits) {
        return new ValidateDeadlockEvent(this, delayTime, timeUnits);
    }

    @com.miremex.engine.MireMexInternalAPI
    public com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.ValidateDeadlockEvent create_ValidateDeadlockEvent_absoluteTime_xjal(double delayTime) {
        return new ValidateDeadlockEvent(this, delayTime, true);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public void on_ValidateDeadlockEvent_xjal() {
        // Reports a deadlock only on a non-accumulating conveyor, when agents are still queued and
        // the station is at or above capacity. For example, with capacity 2, size 2 and one queued
        // agent, the error is raised; with size 1 it is not.
        if(!markup.getConveyor().isAccumulating() && (enterQueue.size() > 0 && size() >= markup.getCapacity())) {
            markup.error(String.format("Deadlock detected for conveyor station '%s'", markup.getName()));
        }
    }

    @Override
    public java.lang.String getNameOf(com.miremex.engine.Agent child) {
        if(child == process) {
            return "process";
        } else if(child == enter) {
            return "enter";
        } else if(child == enterBlocker) {
            return "enterBlocker";
        } else if(child == enterQueue) {
            return "enterQueue";
        } else if(child == toProcessLocation) {
            return "toProcessLocation";
        } else if(child == waitForProcessFinished) {
            return "waitForProcessFinished";
        } else if(child == exit) {
            return "exit";
        } else if(child == cancelMoveToProcess) {
            return "cancelMoveToProcess";
        }
        return super.getNameOf(child);
    }

    @Override
    public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.Agent child) {
        return super.getAnimationSettingsOf(child);
    }

    @Override
    public java.lang.String getNameOf(com.miremex.engine.AgentList<?> children) {
        return super.getNameOf(children);
    }

    @Override
    public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.AgentList<?> children) {
        return super.getAnimationSettingsOf(children);
    }

    protected com.miremex.libraries.material_handling.ConveyorSimpleStationProcess_xjal instantiate_process_xjal() {
        // The anonymous subclass routes each process lifecycle callback to a private station
        // handler, passing the process itself. Every handler acts on all tasks in asyncTasks, not
        // only on the agent the process is currently serving.
        return new ConveyorSimpleStationProcess_xjal(getEngine(), this, null){
            @Override
            public void onProcessStarted(ConveyorSimpleStationProcess_xjal.TaskBehavior task) {
                startIdleTasks(this, task);
            }

            @Override
            public void onProcessFinished(ConveyorSimpleStationProcess_xjal.TaskBehavior task) {
                finishStartedTasks(this, task);
            }

            @Override
            public void onMaintenanceStart() {
                pauseTasksForMaintenance(this);
            }

            @Override
            public void onMaintenanceFinish() {
                resumeTasksAfterMaintenance(this);
            }

            @Override
            public void onSuspend() {
                onSuspendTasks(this);
            }

            @Override
            public void onResume() {
                onResumeTasks(this);
            }

            @Override
            public void onTerminate() {
                onTerminateTasks(this);
            }

        };
    }

    private void applyProcessDefaults(com.miremex.libraries.material_handling.ConveyorSimpleStationProcess_xjal embeddedObject, TableInput defaultValue) {
        // The process shares the station's markup. With the MANUAL delay type, process duration in
        // this class comes from the AsyncTask timeouts or from an external finish.
        embeddedObject.markup = markup;
        embeddedObject.delayType = com.miremex.libraries.processmodeling.Delay.Type.MANUAL;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void finishProcessSetup(com.miremex.libraries.material_handling.ConveyorSimpleStationProcess_xjal embeddedObject, TableInput defaultValue) {
    }

    protected com.miremex.libraries.processmodeling.Enter<com.miremex.engine.Agent> instantiate_enter_xjal() {
        // Entry point that onFlowchartEnter uses to inject agents into the internal chain.
        return new Enter<>(getEngine(), this, null);
    }

    private void applyEnterDefaults(com.miremex.libraries.processmodeling.Enter<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
        embeddedObject.locationType = embeddedObject._locationType_DefaultValue_xjal();
        embeddedObject.locationXYZInNetwork = embeddedObject._locationXYZInNetwork_DefaultValue_xjal();
        embeddedObject.addToCustomPopulation = embeddedObject._addToCustomPopulation_DefaultValue_xjal();
        embeddedObject.pushProtocol = embeddedObject._pushProtocol_DefaultValue_xjal();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void finishEnterSetup(com.miremex.libraries.processmodeling.Enter<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
    }

    protected com.miremex.libraries.processmodeling.Hold<com.miremex.engine.Agent> instantiate_enterBlocker_xjal() {
        // The condition reports whether the agent must be held, which is true when the station has
        // no free capacity for it. onEnter registers the agent's task as IDLE and starts a process
        // run if none is active.
        return new Hold<>(getEngine(), this, null){
            @Override
            public boolean condition(final com.miremex.engine.Agent agent) {
                return isBlockingEnter(this, agent);
            }

            @Override
            public void onEnter(com.miremex.engine.Agent agent) {
                onEnterBlocker(this, agent);
            }

        };
    }

    private void applyEnterBlockerDefaults(com.miremex.libraries.processmodeling.Hold<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
        // CONDITIONAL mode makes the hold depend on the condition above; the other settings keep
        // the block's defaults.
        embeddedObject.mode = Hold.CONDITIONAL;
        embeddedObject.nEntitiesForSelfBlock = embeddedObject._nEntitiesForSelfBlock_DefaultValue_xjal();
        embeddedObject.initiallyBlocked = embeddedObject._initiallyBlocked_DefaultValue_xjal();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void finishEnterBlockerSetup(com.miremex.libraries.processmodeling.Hold<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
    }

    protected com.miremex.libraries.processmodeling.Queue<com.miremex.engine.Agent> instantiate_enterQueue_xjal() {
        // Each entry into the queue triggers a deferred deadlock check when the conveyor does not
        // accumulate.
        return new Queue<>(getEngine(), this, null){
            @Override
            public void onEnter(com.miremex.engine.Agent agent) {
                onEnterQueue(this, agent);
            }

        };
    }

    private void applyEnterQueueDefaults(com.miremex.libraries.processmodeling.Queue<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
        embeddedObject.capacity = embeddedObject._capacity_DefaultValue_xjal();
        // Admission to processing is limited by enterBlocker's capacity condition, not by this
        // queue.
        embeddedObject.maximumCapacity = true;
        embeddedObject.entityLocation = embeddedObject._entityLocation_DefaultValue_xjal();
        embeddedObject.queuing = embeddedObject._queuing_DefaultValue_xjal();
        embeddedObject.enableTimeout = embeddedObject._enableTimeout_DefaultValue_xjal();
        embeddedObject.enablePreemption = embeddedObject._enablePreemption_DefaultValue_xjal();
        embeddedObject.restoreEntityLocationOnExit = false;
        embeddedObject.forceStatisticsCollection = embeddedObject._forceStatisticsCollection_DefaultValue_xjal();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void finishEnterQueueSetup(com.miremex.libraries.processmodeling.Queue<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
    }

    protected com.miremex.libraries.material_handling.ConveyorMoveTo_xjal<com.miremex.engine.Agent> instantiate_toProcessLocation_xjal() {
        // Every agent is sent to the same conveyor offset point taken from the markup. onEnter
        // runs as the agent enters this move block.
        return new ConveyorMoveTo_xjal<>(getEngine(), this, null){
            @Override
            public ILocation location(com.miremex.engine.Agent agent) {
                return processLocationOf(this, agent);
            }

            @Override
            public void onEnter(com.miremex.engine.Agent agent) {
                onArriveAtProcessLocation(this, agent);
            }

        };
    }

    private void applyToProcessLocationDefaults(com.miremex.libraries.material_handling.ConveyorMoveTo_xjal<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void finishToProcessLocationSetup(com.miremex.libraries.material_handling.ConveyorMoveTo_xjal<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
    }

    protected com.miremex.libraries.processmodeling.Delay<com.miremex.engine.Agent> instantiate_waitForProcessFinished_xjal() {
        // onEnter releases an agent at once if its task has already finished. onExit updates the
        // downtime state and may stop the process run.
        return new Delay<>(getEngine(), this, null){
            @Override
            public void onEnter(com.miremex.engine.Agent agent, double delayTime) {
                onWaitEnter(this, agent, delayTime);
            }

            @Override
            public void onExit(com.miremex.engine.Agent agent) {
                onWaitExit(this, agent);
            }

        };
    }

    private void applyWaitDefaults(com.miremex.libraries.processmodeling.Delay<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
        // In MANUAL mode the delay has no timer of its own; agents leave only through stopDelay.
        embeddedObject.type = Delay.MANUAL;
        embeddedObject.capacity = embeddedObject._capacity_DefaultValue_xjal();
        embeddedObject.maximumCapacity = true;
        embeddedObject.entityLocation = embeddedObject._entityLocation_DefaultValue_xjal();
        embeddedObject.pushProtocol = embeddedObject._pushProtocol_DefaultValue_xjal();
        embeddedObject.restoreEntityLocationOnExit = false;
        embeddedObject.forceStatisticsCollection = embeddedObject._forceStatisticsCollection_DefaultValue_xjal();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void finishWaitSetup(com.miremex.libraries.processmodeling.Delay<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
    }

    protected com.miremex.libraries.processmodeling.Exit<com.miremex.engine.Agent> instantiate_exit_xjal() {
        // Database logging is turned off for this exit. onExit hands the agent back to its source
        // flowchart.
        return new Exit<com.miremex.engine.Agent>(getEngine(), this, null){
            @com.miremex.engine.MireMexInternalCodegenAPI
            @Override
            public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
                return false;
            }

            @Override
            public void onExit(com.miremex.engine.Agent agent) {
                onExitStation(this, agent);
            }

        };
    }

    private void applyExitDefaults(com.miremex.libraries.processmodeling.Exit<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void finishExitSetup(com.miremex.libraries.processmodeling.Exit<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
        // Sets the exit block's speed to 10 in MPS units once setup is done.
        embeddedObject.setSpeed(10, MPS);
    }

    protected com.miremex.libraries.processmodeling.Enter<com.miremex.engine.Agent> instantiate_cancelMoveToProcess_xjal() {
        // Second entry point, used only to re-inject agents pulled out of toProcessLocation so
        // they reach waitForProcessFinished.
        return new Enter<>(getEngine(), this, null);
    }

    private void applyCancelMoveDefaults(com.miremex.libraries.processmodeling.Enter<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
        embeddedObject.locationType = embeddedObject._locationType_DefaultValue_xjal();
        embeddedObject.locationXYZInNetwork = embeddedObject._locationXYZInNetwork_DefaultValue_xjal();
        embeddedObject.addToCustomPopulation = embeddedObject._addToCustomPopulation_DefaultValue_xjal();
        embeddedObject.pushProtocol = embeddedObject._pushProtocol_DefaultValue_xjal();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void finishCancelMoveSetup(com.miremex.libraries.processmodeling.Enter<com.miremex.engine.Agent> embeddedObject, TableInput defaultValue) {
    }

    private void startIdleTasks(ConveyorSimpleStationProcess_xjal process, ConveyorSimpleStationProcess_xjal.TaskBehavior task) {
        // When the process starts, every IDLE task starts. Each start may schedule a timeout and
        // calls markup.onProcessStarted for its agent.
        asyncTasks.values().stream()
                .filter(at -> at.state == TaskState.IDLE)
                .forEach(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.AsyncTask::start);
    }

    private void finishStartedTasks(ConveyorSimpleStationProcess_xjal process, ConveyorSimpleStationProcess_xjal.TaskBehavior task) {
        // Finishes every STARTED task and then clears processCallback, so the next agent to enter
        // the blocker starts a new process run.
        asyncTasks.values().stream()
                .filter(at -> at.state == TaskState.STARTED)
                .forEach(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.AsyncTask::finish);
        processCallback = null;
    }

    private void pauseTasksForMaintenance(ConveyorSimpleStationProcess_xjal process) {
        // On maintenance start, every STARTED task is suspended, and each must not already be
        // suspended or suspend throws. The zero-delay event then re-evaluates the blocker as a
        // separate event after this callback returns.
        asyncTasks.values().stream()
                .filter(at -> at.state == TaskState.STARTED)
                .forEach(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.AsyncTask::suspend);
        create_UpdateEnterBlockerEvent(0);
    }

    private void resumeTasksAfterMaintenance(ConveyorSimpleStationProcess_xjal process) {
        // Resumes every STARTED task, and each must currently be suspended or resume throws. The
        // blocker is then re-evaluated by a zero-delay event.
        asyncTasks.values().stream()
                .filter(at -> at.state == TaskState.STARTED)
                .forEach(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.AsyncTask::resume);
        create_UpdateEnterBlockerEvent(0);
    }

    private void onSuspendTasks(ConveyorSimpleStationProcess_xjal process) {
        // Same as the maintenance pause, triggered by the process being suspended.
        asyncTasks.values().stream()
                .filter(at -> at.state == TaskState.STARTED)
                .forEach(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.AsyncTask::suspend);
        create_UpdateEnterBlockerEvent(0);
    }

    private void onResumeTasks(ConveyorSimpleStationProcess_xjal process) {
        // Same as the maintenance resume, triggered by the process being resumed.
        asyncTasks.values().stream()
                .filter(at -> at.state == TaskState.STARTED)
                .forEach(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.AsyncTask::resume);
        create_UpdateEnterBlockerEvent(0);
    }

    private void onTerminateTasks(ConveyorSimpleStationProcess_xjal process) {
        //start all idle processes first and finish all processes that start
        asyncTasks.values().stream()
                .filter(at -> at.state == TaskState.IDLE)
                .forEach(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.AsyncTask::start);
        asyncTasks.values().stream()
                .filter(at -> at.state == TaskState.STARTED)
                .forEach(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.AsyncTask::finish);
        processCallback = null;
        // With a maintenance controller present, agents are placed into the container when
        // downtime preparation is under way or nobody is waiting in enterQueue. For example, with
        // inDowntimePrep false and two queued agents, false is passed.
        if (maintenanceController != null) {
            boolean placeAgentsToContainer = false;
            if (this.inDowntimePrep) {
                placeAgentsToContainer = true;
            } else if (enterQueue.size() == 0) {
                placeAgentsToContainer = true;
            }
            maintenanceController.updateDowntimeState(placeAgentsToContainer);
        }
    }

    private boolean isBlockingEnter(Hold<Agent> blocker, Agent agent) {
        // The hold condition is true, meaning the agent is held, exactly when hasFreeCapacityFor
        // says there is no room.
        return !hasFreeCapacityFor(agent);
    }

    private void onEnterBlocker(Hold<Agent> blocker, Agent agent) {
        // Only the first agent entering the hold while no run is active starts a process task.
        // Later agents join that run through the shared callback.
        if (processCallback == null) {
            processCallback = new ProcessCallback();
            process.startTask(processCallback);
        }

        // The agent must have come through onFlowchartEnter, which created its infos entry.
        // Replacing the value keeps the agent's original position in asyncTasks because the key
        // already exists, so arrival order is preserved.
        AsyncTask task = infos.get(agent);
        asyncTasks.put(agent, task);
        task.state = TaskState.IDLE;
    }

    private void onEnterQueue(Queue<Agent> queue, Agent agent) {
        if (!markup.getConveyor().isAccumulating()) {
            // Schedules the check a short time later rather than running it while the queue entry
            // is still in progress.
            create_ValidateDeadlockEvent(0.0001);
        }
    }

    private ILocation processLocationOf(ConveyorMoveTo_xjal<Agent> moveTo, Agent agent) {
        // The result does not depend on the agent, so every agent heads to the same point.
        return conveyorOffsetLocation(agent);
    }

    private void onArriveAtProcessLocation(ConveyorMoveTo_xjal<Agent> moveTo, Agent agent) {
        // If a process run is already PROCESSING, a late arriving IDLE task starts at once and
        // joins it. Otherwise it stays IDLE until startIdleTasks runs on the next process start.
        if (getTopBlock() == ConveyorSimpleStationState.PROCESSING) {
            AsyncTask task = asyncTasks.get(agent);
            if (task.state == TaskState.IDLE) {
                task.start();
            }
        }
    }

    private void onWaitEnter(Delay<Agent> wait, Agent agent, double delayTime) {
        AsyncTask task = asyncTasks.get(agent);
        // Covers a task that finished while its agent was still moving. finish pulled the agent
        // through cancelMoveToProcess, so when the agent arrives here its state is already
        // FINISHED and it is released straight away.
        if (task.state == TaskState.FINISHED) {
            wait.stopDelay(agent);
        }
    }

    private void onWaitExit(Delay<Agent> wait, Agent agent) {
        // Uses the same container rule as onTerminateTasks, applied after each agent leaves the
        // delay.
        if (maintenanceController != null) {
            boolean placeAgentsToContainer = false;
            if (this.inDowntimePrep) {
                placeAgentsToContainer = true;
            } else if (enterQueue.size() == 0) {
                placeAgentsToContainer = true;
            }
            maintenanceController.updateDowntimeState(placeAgentsToContainer);
        }
        // Stops the process run when no task is left IDLE or STARTED.
        onLevelsCreated();
    }

    private void onExitStation(Exit<Agent> exit, Agent agent) {
        // The task removed from infos carries the source flowchart. It must be read before the
        // agent is given back, and both maps are cleared so that no later hook finds the agent.
        AsyncTask task = infos.remove(agent);
        asyncTasks.remove(agent);
        task.flowchart.takeAgent(agent);
        process.removeStationAgent(agent);
    }

    @Override
    void onFlowchartEnter(InternalFlowchart_xjal src, Agent agent) {
        // Rejects an entry that would overfill a non-accumulating station, reusing the deadlock
        // message from the library messages.
        if (!markup.getConveyor().isAccumulating() && size() >= markup.getCapacity()) {
            markup.error(Messages.ErrorMessage.DEADLOCK_DETECTED_FOR_CONVEYOR_STATION.format(markup.getName()));
        }

        // Two separate AsyncTask objects are created here, and the asyncTasks one is replaced by
        // the infos instance in onEnterBlocker. Both start in WAIT_FOR_ENTER.
        infos.put(agent, new AsyncTask(agent, src));
        asyncTasks.put(agent, new AsyncTask(agent, src));
        enter.take(agent);
        // While a process is pending, asks the maintenance controller, created if needed, to
        // preempt with a zero argument.
        if (hasPendingProcess()) {
            getOrCreateMaintenanceController().preemptIfNeeded(0);
        }
    }

    @Override
    com.miremex.libraries.material_handling.ConveyorSimpleStationProcess_xjal getStationProcess() {
        return process;
    }

    boolean hasFreeCapacityFor(final com.miremex.engine.Agent agent) {
        // A pending process, zero capacity or downtime preparation each close the station to new
        // agents.
        if (hasPendingProcess() || markup.getCapacity() == 0 || inDowntimePrep) {
            return false;
        }
        int size = size();
        int capacity = markup.getCapacity();
        // Admits an agent while the size is below capacity, or when the size equals capacity and
        // the agent is already in the collection returned by onBeforeInit(). With capacity 3: size
        // 2 admits, size 3 admits only an agent already in that collection, and size 4 admits
        // none.
        if (size < capacity || size == capacity && onBeforeInit().contains(agent)) {
            return true;
        }
        return false;
    }

    LocationConveyorOffset conveyorOffsetLocation(Agent agent) {
        // Reads the markup offset in meters and places it on the markup's conveyor.
        double offset = markup.getOffset(METER);
        return new LocationConveyorOffset(markup.getConveyor(), offset);
    }

    @Override
    public Agent removeInternal(Agent agent) {
        // Returns null for agents that are not in the station. Otherwise the agent is removed from
        // whichever of enterQueue, toProcessLocation or waitForProcessFinished holds it, checked
        // in that order, and the process run may then stop.
        AsyncTask item = infos.remove(agent);
        if (item == null) {
            return null;
        }
        asyncTasks.remove(agent);
        if (enterQueue.remove(agent) == null && toProcessLocation.remove(agent) == null) {
            waitForProcessFinished.remove(agent);
        }
        onLevelsCreated();
        return agent;
    }

    @Override
    void onItemRemove(com.miremex.libraries.material_handling.ConveyorItem ci) {
        // A removed conveyor item frees a slot, so the agent is dropped from the station and the
        // blocker is re-evaluated.
        super.onItemRemove(ci);
        removeInternal(ci.getAgent());
        enterBlocker.recalculateConditions();
    }

    @Override
    void addLevelElements() {
        // Overridden only to re-evaluate the blocker condition.
        enterBlocker.recalculateConditions();
    }

    @Override
    void onTrailingEdgeExit(com.miremex.libraries.material_handling.ConveyorItem ci) {
        // The trailing edge leaving the station can free space, so held agents get re-checked.
        super.onTrailingEdgeExit(ci);
        enterBlocker.recalculateConditions();
    }

    @Override
    void onAgentRemoved(Agent agent) {
        // Agents without a task are ignored.
        AsyncTask task = asyncTasks.get(agent);
        if (task == null) {
            return;
        }
        // An IDLE task is marked FINISHED directly, without start or finish, so the markup start
        // and finish callbacks do not fire. The agent is released the same way finish releases it.
        if (task.state == TaskState.IDLE) {
            task.state = TaskState.FINISHED;
            if (toProcessLocation.remove(agent) != null) {
                cancelMoveToProcess.take(agent);
            } else {
                waitForProcessFinished.stopDelay(agent);
            }
        } else if (task.state == TaskState.STARTED) {
            // A STARTED task finishes normally, which cancels its timeout and notifies the markup.
            // FINISHED and WAIT_FOR_ENTER tasks are left alone.
            task.finish();
        }
    }

    @Override
    boolean canAgentLeave(Agent agent) {
        // Only agents whose task is STARTED may leave; unknown agents may not.
        AsyncTask task = asyncTasks.get(agent);
        return task == null ? false : task.state == TaskState.STARTED;
    }

    private void onLevelsCreated() {
        // Nothing runs when no process run is active.
        if (processCallback == null) {
            return;
        }
        // For example, with two tasks both FINISHED no task is active, so processing stops for all
        // of them.
        boolean active = asyncTasks.values().stream()
                .anyMatch(task -> task.state == TaskState.IDLE || task.state == TaskState.STARTED);
        if (!active) {
            process.stopProcessingForAll();
        }
    }

    public void updatePosition(Agent agent) {
        // Refreshes conveyor animation only for agents this station tracks.
        if (asyncTasks.containsKey(agent)) {
            MaterialItemExtension.ext(agent).getConveyorController().refreshItemAnimation(agent);
        }
    }

    @Override
    @com.miremex.engine.MireMexInternalAPI
    public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative(com.miremex.engine.Agent child) {
        // Agents in the station resolve to their source flowchart's representative block; any
        // other child resolves to this station.
        AsyncTask task = asyncTasks.get(child);
        return task == null
                ? this
                : task.flowchart.getFlowchartBlockRepresentative(child);
    }

    @com.miremex.engine.MireMexInternalAPI
    public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative() {
        return this;
    }

    @Override
    public void stopDowntime() {
        // Ending downtime can clear inDowntimePrep or a pending process, so the blocker is
        // re-evaluated.
        super.stopDowntime();
        enterBlocker.recalculateConditions();
    }

    private double addLevelElements2() {
        return time();
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent embeddedAgent) {
        return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void onLevelsCreated2() {
        level.addAll(new LevelElement[0]);
    }

    @Override
    public com.miremex.engine.markup.Level[] getLevels() {
        return levels11;
    }
    @com.miremex.engine.MireMexInternalCodegenAPI
    private void prepareCollections() {
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void onCreateComplete() {
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void createLevels2() {
    }
    private com.miremex.engine.markup.Level[] levels11; //levels list

    private void initializeShapes() {
        //presentation shapes
        level = new com.miremex.engine.markup.Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
        levels11 = com.miremex.engine.UtilitiesArray.concatenateArrays(super.getLevels(), new com.miremex.engine.markup.Level[] { level });
        //prepare collections
        prepareCollections();
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape() {
        return icon;
    }

    /**
     * Builds the embedded blocks and shapes straight away; doCreate configures and wires them
     * later.
     */
    public ConveyorSimpleAsyncStation_xjal(com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList<? extends ConveyorSimpleAsyncStation_xjal> population) {
        super(engine, owner, population);
        //noinspection unchecked
        onOwnerSet();
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        resetDowntimePrep();
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        onOwnerSet();
    }

    @SuppressWarnings("unchecked")
    @com.miremex.engine.MireMexInternalCodegenAPI
    private void onOwnerSet() {
        // Each call creates fresh embedded blocks and replaces any earlier references. Defaults,
        // creation and port wiring happen later in doCreate.
        process = instantiate_process_xjal();
        enter = instantiate_enter_xjal();
        enterBlocker = instantiate_enterBlocker_xjal();
        enterQueue = instantiate_enterQueue_xjal();
        toProcessLocation = instantiate_toProcessLocation_xjal();
        waitForProcessFinished = instantiate_waitForProcessFinished_xjal();
        exit = instantiate_exit_xjal();
        cancelMoveToProcess = instantiate_cancelMoveToProcess_xjal();
        initializeShapes();
        resetDowntimePrep();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void resetDowntimePrep() {
    }

    /**
     * Creates no embedded blocks; instantiateBaseStructure_xjal builds them.
     */
    public ConveyorSimpleAsyncStation_xjal() {
        //empty constructor
    }

    /**
     * Passes the markup to the superclass only; embedded blocks are not built here.
     */
    public ConveyorSimpleAsyncStation_xjal(ConveyorSimpleStation<Agent> markup) {
        super(markup);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void configureMaintenanceController() {
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        configureMaintenanceController();
        setupVariables();
        @SuppressWarnings("unchecked")
        com.miremex.engine.ExtRootModelAgent ext = (com.miremex.engine.ExtRootModelAgent)
                getRootAgent().ext(com.miremex.engine.ExtRootModelAgent.class);
        java.util.Map usdMap = (java.util.Map) ext.getCustomObject("UsdCollections",
                () -> new java.util.LinkedHashMap<>());
        onCreateComplete();
        onLevelsCreated2();
        level.initialize();
        // Initializes presentation with this agent's level and sets a silver 3D background.
        presentation.initialize_xjal(false, false, new Object[]{level});
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

        configureMaintenanceController();
        icon.initialize_xjal((com.miremex.engine.presentation.ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.icon", "modelElementDescriptors"), false, true);
        icon.setIconOffsets(0, 0);
        applyProcessDefaults(process, null);
        finishProcessSetup(process, null);
        process.createAsEmbedded();
        applyEnterDefaults(enter, null);
        finishEnterSetup(enter, null);
        enter.createAsEmbedded();
        applyEnterBlockerDefaults(enterBlocker, null);
        finishEnterBlockerSetup(enterBlocker, null);
        enterBlocker.createAsEmbedded();
        applyEnterQueueDefaults(enterQueue, null);
        finishEnterQueueSetup(enterQueue, null);
        enterQueue.createAsEmbedded();
        applyToProcessLocationDefaults(toProcessLocation, null);
        finishToProcessLocationSetup(toProcessLocation, null);
        toProcessLocation.createAsEmbedded();
        applyWaitDefaults(waitForProcessFinished, null);
        finishWaitSetup(waitForProcessFinished, null);
        waitForProcessFinished.createAsEmbedded();
        applyExitDefaults(exit, null);
        finishExitSetup(exit, null);
        exit.createAsEmbedded();
        applyCancelMoveDefaults(cancelMoveToProcess, null);
        finishCancelMoveSetup(cancelMoveToProcess, null);
        cancelMoveToProcess.createAsEmbedded();
        // Wires the chain enter to enterQueue to enterBlocker to toProcessLocation to
        // waitForProcessFinished to exit. cancelMoveToProcess also feeds waitForProcessFinished.
        enter.out.connect(enterQueue.in);
        enterQueue.out.connect(enterBlocker.in);
        toProcessLocation.in.connect(enterBlocker.out);
        exit.in.connect(waitForProcessFinished.out);
        toProcessLocation.out.connect(waitForProcessFinished.in);
        cancelMoveToProcess.out.connect(waitForProcessFinished.in);
        setupInitialConditions_xjal(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.class);
        createLevels2();
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void doStart() {
        // Embedded blocks start after the superclass, in the order they were created.
        super.doStart();
        process.startAsEmbedded();
        enter.startAsEmbedded();
        enterBlocker.startAsEmbedded();
        enterQueue.startAsEmbedded();
        toProcessLocation.startAsEmbedded();
        waitForProcessFinished.startAsEmbedded();
        exit.startAsEmbedded();
        cancelMoveToProcess.startAsEmbedded();
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        setupVariables();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void setupVariables() {
    }

    public com.miremex.libraries.material_handling.ConveyorSystem_xjal get_ConveyorSystem_xjal() {
        // Returns the owner only when it is a conveyor system, otherwise null.
        com.miremex.engine.Agent owner = getOwner();
        return owner instanceof com.miremex.libraries.material_handling.ConveyorSystem_xjal
                ? (com.miremex.libraries.material_handling.ConveyorSystem_xjal) owner : null;
    }

    public MHLSettings get_MHLSettings() {
        // Returns null when the owner is not a conveyor system or that system has no settings.
        com.miremex.libraries.material_handling.ConveyorSystem_xjal outer = get_ConveyorSystem_xjal();
        if (outer != null) {
            MHLSettings settings = outer.get_MHLSettings();
            if (settings != null) {
                return settings;
            }
        }
        return null;
    }

    @Override
    public java.util.List<Object> getEmbeddedObjects() {
        // Appends the eight embedded blocks to the superclass list, or to a new list if the
        // superclass returns null.
        java.util.List<Object> res = super.getEmbeddedObjects();
        if(res == null)
           res = new java.util.LinkedList<>();
        res.add(process); //Process submodel field
        res.add(enter); //Enter for agents to be processed
        res.add(enterBlocker); //Holds agents until the station can accept them
        res.add(enterQueue); //Enter queue
        res.add(toProcessLocation); //Move to process location
        res.add(waitForProcessFinished); //Wait for process to finish
        res.add(exit); //Exit agent from the station
        res.add(cancelMoveToProcess); //Enter to interrupt moving agent to process point
        return res;
    }

    @SuppressWarnings("unchecked")
    @Override
    public com.miremex.engine.AgentList<? extends ConveyorSimpleAsyncStation_xjal> getPopulation() {
        return (com.miremex.engine.AgentList<? extends ConveyorSimpleAsyncStation_xjal>)super.getPopulation();
    }

    @SuppressWarnings("unchecked")
    @Override
    public java.util.List<? extends ConveyorSimpleAsyncStation_xjal> agentsInRange(double range) {
        return (java.util.List<? extends ConveyorSimpleAsyncStation_xjal>)super.agentsInRange(range);
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void onDestroy() {
        // Embedded blocks are destroyed before the superclass, while doFinish below finishes the
        // superclass first.
        process.onDestroy();
        enter.onDestroy();
        enterBlocker.onDestroy();
        enterQueue.onDestroy();
        toProcessLocation.onDestroy();
        waitForProcessFinished.onDestroy();
        exit.onDestroy();
        cancelMoveToProcess.onDestroy();
        super.onDestroy();
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void doFinish() {
        super.doFinish();
        process.doFinish();
        enter.doFinish();
        enterBlocker.doFinish();
        enterQueue.doFinish();
        toProcessLocation.doFinish();
        waitForProcessFinished.doFinish();
        exit.doFinish();
        cancelMoveToProcess.doFinish();
    }

    @Override
    void attachMaintenance(MaintenanceController_xjal controller, ConveyorSystem_xjal system) {
        // Throws NullPointerException when no markup is set. The cast requires the markup's
        // descriptor to be a ConveyorSimpleStationDescriptor; toProcessLocation is built once the
        // station is bound.
        super.attachMaintenance(controller, system);
        Objects.requireNonNull(markup);
        ((ConveyorSimpleStationDescriptor) markup.getLibraryDescriptor()).bindStation(this);
        toProcessLocation.build();
    }

    /**
     * States only move forward: WAIT_FOR_ENTER on creation, IDLE in onEnterBlocker, STARTED
     * through start, and FINISHED through finish or onAgentRemoved.
     */
    enum TaskState {
        /**
         * Agent waiting at enter queue, this is the default state
         */
        WAIT_FOR_ENTER,
        /**
         * Agent passed enter queue, waiting for process execution, this is the initial state for process execution
         */
        IDLE,
        /**
         * Process execution is in progress for the agent
         */
        STARTED,
        /**
         * Process execution finished and agent is waiting to leave the station
         */
        FINISHED;
    }

    /**
     * Deferred deadlock check. The shorter constructors default absoluteTime to false, and execute
     * calls the station handler after the superclass logic.
     */
    public static class ValidateDeadlockEvent extends DynamicEvent {
        public ValidateDeadlockEvent(ConveyorSimpleAsyncStation_xjal owner, double timeout) {
            this(owner, timeout, false);
        }

        public ValidateDeadlockEvent(ConveyorSimpleAsyncStation_xjal owner, double timeout, TimeUnits timeUnits) {
            this(owner, timeout, timeUnits, false);
        }

        public ValidateDeadlockEvent(ConveyorSimpleAsyncStation_xjal owner, double timeout, boolean absoluteTime) {
            super(owner, timeout, absoluteTime);
        }

        public ValidateDeadlockEvent(ConveyorSimpleAsyncStation_xjal owner, double timeout, TimeUnits timeUnits, boolean absoluteTime) {
            super(owner, timeout, timeUnits, absoluteTime);
        }

        @Override
        @com.miremex.engine.MireMexInternalCodegenAPI
        public void execute() {
            // The cast relies on the owner passed to the constructor being this station type.
            super.execute();
            ((ConveyorSimpleAsyncStation_xjal)getAgent()).on_ValidateDeadlockEvent_xjal();
        }

    }
    /**
     * Deferred blocker re-evaluation, used after tasks are suspended or resumed.
     */
    public static class UpdateEnterBlockerEvent extends DynamicEvent {
        public UpdateEnterBlockerEvent(ConveyorSimpleAsyncStation_xjal owner, double timeout) {
            this(owner, timeout, false);
        }

        public UpdateEnterBlockerEvent(ConveyorSimpleAsyncStation_xjal owner, double timeout, TimeUnits timeUnits) {
            this(owner, timeout, timeUnits, false);
        }

        public UpdateEnterBlockerEvent(ConveyorSimpleAsyncStation_xjal owner, double timeout, boolean absoluteTime) {
            super(owner, timeout, absoluteTime);
        }

        public UpdateEnterBlockerEvent(ConveyorSimpleAsyncStation_xjal owner, double timeout, TimeUnits timeUnits, boolean absoluteTime) {
            super(owner, timeout, timeUnits, absoluteTime);
        }

        @Override
        @com.miremex.engine.MireMexInternalCodegenAPI
        public void execute() {
            // Runs the superclass logic, then re-evaluates the owning station's blocker.
            super.execute();
            ((ConveyorSimpleAsyncStation_xjal)getAgent()).on_UpdateEnterBlockerEvent_xjal();
        }

    }
    /**
     * One instance serves each process run. It answers the process's resource queries by passing
     * the current agent, as both the entity and a one-element list, to the markup.
     */
    class ProcessCallback implements ConveyorSimpleStationProcess_xjal.TaskBehavior {
        private static final long serialVersionUID = 1L;
        /**
         * Transient, so after deserialization it stays null until asyncTasks is read while
         * non-empty.
         */
        @MireMexCustomSerialization
        private transient Agent lastAgent;

        /**
         * Answers for the first key of asyncTasks in insertion order. That key is read again on
         * each call and kept in lastAgent, which answers while asyncTasks is empty. Until the first
         * agent is read, it stays null.
         */
        private Agent currentAgent() {
            // Only the first key is used; later agents never drive the resource queries while an
            // earlier one is still tracked.
            Iterator<Agent> iterator = com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal.this.asyncTasks.keySet().iterator();
            if (iterator.hasNext()) {
                lastAgent = iterator.next();
            }
            return lastAgent;
        }

        @Override
        public double getDelayTime(TimeUnits units) {
            // Calling this throws; duration is driven by the tasks rather than by the process
            // asking for a delay.
            throw new UnsupportedOperationException();
        }

        @Override
        public com.miremex.libraries.processmodeling.ResourcePool[][] getResourceSets() {
            // With seize from one pool, this returns a single empty set and getResourcePool
            // supplies the pool; otherwise the markup computes the sets for the current agent.
            if(markup.isSeizeFromOnePool()) {
                return new ResourcePool[][] {new ResourcePool[0]};
            } else {
                Agent agent = currentAgent();
                return (ResourcePool[][]) markup.resourceSets(agent, java.util.Collections.singletonList(agent));
            }
        }

        @Override
        public ResourcePool getResourcePool() {
            // Mirrors getResourceSets: returns a pool only in single-pool mode and null otherwise.
            if(markup.isSeizeFromOnePool()) {
                Agent agent = currentAgent();
                return (ResourcePool) markup.resourcePool(agent, java.util.Collections.singletonList(agent));
            } else {
                return null;
            }
        }

        @Override
        public int getResourceQuantity() {
            Agent agent = currentAgent();
            // The quantity and the destination and choice queries below all use the same current
            // agent rule.
            return markup.resourceQuantity(agent, java.util.Collections.singletonList(agent));
        }

        @Override
        public boolean canSendResources(com.miremex.engine.Agent resource) {
            Agent agent = currentAgent();
            return markup.sendResources(agent, java.util.Collections.singletonList(agent), resource);
        }

        @Override
        public com.miremex.engine.markup.INode getDestinationNode(com.miremex.engine.Agent resource) {
            Agent agent = currentAgent();
            return markup.resourceDestinationNode(agent, java.util.Collections.singletonList(agent), resource);
        }

        @Override
        public com.miremex.engine.markup.Attractor getDestinationAttractor(com.miremex.engine.Agent resource) {
            Agent agent = currentAgent();
            return markup.resourceDestinationAttractor(agent, java.util.Collections.singletonList(agent), resource);
        }

        @Override
        public double getDestinationX(com.miremex.engine.Agent resource) {
            Agent agent = currentAgent();
            return markup.resourceDestinationX(agent, java.util.Collections.singletonList(agent), resource);
        }

        @Override
        public double getDestinationY(com.miremex.engine.Agent resource) {
            Agent agent = currentAgent();
            return markup.resourceDestinationY(agent, java.util.Collections.singletonList(agent), resource);
        }

        @Override
        public double getDestinationZ(com.miremex.engine.Agent resource) {
            Agent agent = currentAgent();
            return markup.resourceDestinationZ(agent, java.util.Collections.singletonList(agent), resource);
        }

        @Override
        public boolean shouldMoveGoHome(com.miremex.engine.Agent resource) {
            Agent agent = currentAgent();
            return markup.movingGoHome(agent, java.util.Collections.singletonList(agent), resource);
        }

        @Override
        public boolean isResourceChoiceAllowed(Agent resourceAgent, ResourcePool resourcePool) {
            Agent agent = currentAgent();
            return markup.getResourceChoiceCondition(agent, java.util.Collections.singletonList(agent), resourceAgent, resourcePool);
        }
    }
    /**
     * Per-agent task state. The agent and flowchart are fixed at creation. suspended applies only
     * while STARTED, and suspendTime and remainingTime are used only when the markup's delay type
     * is timeout.
     */
    class AsyncTask implements Serializable {
        private static final long serialVersionUID = 1L;
        @MireMexCustomSerialization
        private final transient Agent agent;
        @MireMexCustomSerialization
        private final transient InternalFlowchart_xjal flowchart;
        @MireMexCustomSerialization
        private transient LocationConveyorOffset locationOffset;
        private TaskState state = TaskState.WAIT_FOR_ENTER;
        private boolean suspended = false;
        private double suspendTime;
        private double remainingTime;
        /**
         * Non-null only while a timeout is scheduled; cancelTimeout clears it.
         */
        private TaskTimeoutEvent timeoutEvent;

        AsyncTask(final Agent agent, final InternalFlowchart_xjal flowchart) {
            this.agent = agent;
            this.flowchart = flowchart;
        }

        /**
         * Requires IDLE, otherwise an internal error is thrown. In timeout mode the process time
         * in seconds becomes remainingTime and is scheduled, so a task with 30 seconds of
         * processing finishes through its timeout event.
         */
        void start() {
            if (state != TaskState.IDLE) {
                throw error("Internal error: Illegal task state {%s}", state);
            }
            state = TaskState.STARTED;
            if (markup.getDelayType() == CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT) {
                remainingTime = processTime(SECOND);
                scheduleTimeout(remainingTime);
            }
            markup.onProcessStarted(agent, java.util.Collections.singletonList(agent));
        }

        /**
         * Requires STARTED. The state becomes FINISHED before the agent is released, so that when
         * an agent pulled out of the move arrives in the delay, onWaitEnter sees FINISHED and lets
         * it go.
         */
        void finish() {
            if (state != TaskState.STARTED) {
                throw error("Internal error: Illegal task state {%s}", state);
            }
            state = TaskState.FINISHED;
            if (markup.getDelayType() == CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT) {
                cancelTimeout();
            }
            // A still-moving agent is taken out of the move and re-injected through
            // cancelMoveToProcess; otherwise it is released from the delay.
            if (toProcessLocation.remove(agent) != null) {
                cancelMoveToProcess.take(agent);
            } else {
                waitForProcessFinished.stopDelay(agent);
            }
            markup.onProcessFinished(agent, java.util.Collections.singletonList(agent));
        }

        /**
         * Requires STARTED and not yet suspended. In timeout mode, time elapsed since the last
         * scheduling is subtracted: scheduled at 100 with 30 remaining, suspended at 110, leaves
         * 20.
         */
        void suspend() {
            if (state != TaskState.STARTED || suspended) {
                throw error("Internal error: Illegal task state {%s, suspended=%s}", state, suspended);
            }
            suspended = true;
            if (markup.getDelayType() == CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT) {
                double suspendInterval = time(SECOND) - suspendTime;
                double delta = remainingTime;
                remainingTime -= suspendInterval;
                cancelTimeout();
            }
        }

        /**
         * Requires STARTED and suspended. In timeout mode it schedules the remaining time again
         * and resets suspendTime, so a later suspend measures from now.
         */
        void resume() {
            if (state != TaskState.STARTED || !suspended) {
                throw error("Internal error: Illegal task state {%s, suspended=%s}", state, suspended);
            }
            suspended = false;
            if (markup.getDelayType() == CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT) {
                scheduleTimeout(remainingTime);
            }
        }


        /**
         * Safe to call repeatedly; once the field is null, further calls do nothing.
         */
        private void cancelTimeout() {
            if (timeoutEvent != null) {
                timeoutEvent.cancel();
                timeoutEvent = null;
            }
        }

        /**
         * Records the scheduling time in seconds for suspend's elapsed time calculation, then
         * creates the event for remainingTime, which schedules itself.
         */
        private void scheduleTimeout(double timeout) {
            suspendTime = time(SECOND);
            timeoutEvent = new TaskTimeoutEvent(this, remainingTime);
        }

        /**
         * Asks the markup for this agent's processing time, in seconds.
         */
        double processTime(TimeUnits timeUnits) {
            return markup.processTime(agent, java.util.Collections.singletonList(agent), SECOND);
        }

    }
    /**
     * Timeout that finishes its task when it fires. finish and suspend cancel it beforehand, so it
     * only fires for a task that is still STARTED.
     */
    private class TaskTimeoutEvent extends EventExecutor.ScheduledEvent implements Serializable {
        private static final long serialVersionUID = 1L;
        @MireMexCustomSerialization
        private final transient AsyncTask task;

        TaskTimeoutEvent(AsyncTask task, double remainingTime) {
            this.task = task;
            // Scheduling happens in the constructor, so creating the event is enough to arm it.
            getSettings().getEventExecutor().scheduleIn(remainingTime, this);
        }

        @Override
        public void execute() {
            // Takes the normal finish path: the agent is released and the markup is notified.
            task.finish();
        }

    }
}
