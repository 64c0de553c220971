/*
 * Models a conveyor station that gathers material items into batches of the markup's capacity,
 * runs one process task for each whole batch, then releases the batch. Items arrive through
 * onFlowchartEnter, which records them in infos, and then pass through a chain of embedded blocks:
 * enter, enterQueue, enterBlocker (admission decided by canAdmit), toProcessLocation,
 * waitForProcessStarted, waitForProcessFinished and exit, which hands each item back to the
 * flowchart it came from. The shared batchInfo links these steps. It is created when the first
 * item passes the blocker, started by tryStartProcess once every member has arrived, and cleared
 * when the process finishes or terminates, after which admission is re-evaluated. On
 * non-accumulating conveyors, extra checks report a deadlock when a full batch cannot start.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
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
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.Queue;
import com.miremex.libraries.processmodeling.ResourcePool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds at most one current batch in batchInfo. Items wait in enterQueue while that batch is full,
 * started or finished, so one batch is formed, processed and released before the next begins.
 */
public class ConveyorSimpleBatchStation_xjal extends ConveyorSimpleStation_xjal {
    /**
     * Information about material items currently at process
     */
    class BatchInfo implements ConveyorSimpleStationProcess_xjal.TaskBehavior {
        /**
         * A BatchInfo serves as the task passed to the process. Every TaskBehavior method asks the
         * markup, passing the first batch agent as the representative plus the whole list, so each
         * of them requires the batch to hold at least one agent. The count field counts items that
         * reached waitForProcessStarted (incremented in onDelayEnter, decremented in
         * onDelayRemove), and tryStartProcess compares it with agents.size().
         */
        private static final long serialVersionUID = 1L;

        /**
         * Material items of the batch
         */
        @MireMexCustomSerialization
        private final transient List<Agent> agents = new ArrayList<>();

        /**
         * Number of material items that arrived to process location
         */
        private int count = 0;

        /**
         * Whether the process has started
         */
        private boolean started = false;

        /**
         * Whether the process has finished
         */
        private boolean finished = false;

        /**
         * Conveyor offset for the next agent added to the batch
         */
        private long offset;

        /**
         * The first item of a batch is placed at the markup's offset along its conveyor, converted
         * with the same toNanometers helper used for the gap below.
         */
        BatchInfo() {
            this.offset = MHLUtils.toNanometers(ConveyorSimpleBatchStation_xjal.this.markup.getOffset(METER));
        }

        /**
         * Must be called only after onFlowchartEnter has put an AgentInfo for the agent into
         * infos, because the computed location is stored there.
         */
        void addAgent(Agent agent) {
            this.agents.add(agent);

            final ConveyorPath conveyor = ConveyorSimpleBatchStation_xjal.this.markup.getConveyor();
            // This location is what locationOf returns to toProcessLocation, so it is the target
            // the item slides to on the conveyor.
            infos.get(agent).location = new LocationConveyorOffset(conveyor, this.offset);

            final ConveyorItem item = MaterialItemExtension.ext(agent).getConveyorItem();
            // Each following item is placed behind the previous one by its own length plus the
            // conveyor gap. For example, with a start offset of 5,000,000,000 nm, an item length
            // of 1,000,000,000 nm and a gap that converts to 200,000,000 nm, the next item gets
            // 3,800,000,000 nm.
            this.offset -= item.getLengthNm() + MHLUtils.toNanometers(conveyor.getGap(METER));
        }

        void notifyStarted() {
            // Called from handleProcessStarted; the markup receives the first agent and the full
            // batch list.
            ConveyorSimpleBatchStation_xjal.this.markup.onProcessStarted(agents.get(0), agents);
        }

        void notifyFinished() {
            // The flag is set before the markup callback, so canAdmit and canAgentLeave already
            // see the batch as finished while that callback runs.
            finished = true;
            ConveyorSimpleBatchStation_xjal.this.markup.onProcessFinished(agents.get(0), agents);
        }

        void removeAgent(Agent agent) {
            // Only the list shrinks; count is not touched here and is adjusted separately through
            // onDelayRemove.
            agents.remove(agent);
        }

        /**
         * The process time comes from the markup per batch, in the units the caller asks for.
         */
        @Override
        public double getDelayTime(TimeUnits units) {
            // The process time is requested from the markup in the units passed in.
            return ConveyorSimpleBatchStation_xjal.this.markup.processTime(agents.get(0), agents, units);
        }

        @Override
        public ResourcePool[][] getResourceSets() {
            // In single-pool mode the process gets one empty resource set and takes its pool from
            // getResourcePool instead.
            if (ConveyorSimpleBatchStation_xjal.this.markup.isSeizeFromOnePool()) {
                return new ResourcePool[][]{new ResourcePool[0]};
            }

            // Otherwise the markup supplies the resource sets for this batch, and getResourcePool
            // returns null.
            return (ResourcePool[][]) ConveyorSimpleBatchStation_xjal.this.markup.resourceSets(agents.get(0), agents);
        }

        @Override
        public ResourcePool getResourcePool() {
            if (ConveyorSimpleBatchStation_xjal.this.markup.isSeizeFromOnePool()) {
                // Only in single-pool mode is a pool returned; this mirrors the branch in
                // getResourceSets, so exactly one of the two sources is in use at a time.
                return (ResourcePool) ConveyorSimpleBatchStation_xjal.this.markup.resourcePool(agents.get(0), agents);
            }
            return null;
        }

        @Override
        public int getResourceQuantity() {
            // The remaining overrides forward resource quantity, sending, destination, go-home and
            // resource-choice questions to the markup in the same representative-plus-list form.
            return ConveyorSimpleBatchStation_xjal.this.markup.resourceQuantity(agents.get(0), agents);
        }

        @Override
        public boolean canSendResources(Agent agent) {
            return ConveyorSimpleBatchStation_xjal.this.markup.sendResources(agents.get(0), agents, agent);
        }

        @Override
        public INode getDestinationNode(Agent resource) {
            return ConveyorSimpleBatchStation_xjal.this.markup.resourceDestinationNode(agents.get(0), agents, resource);
        }

        @Override
        public Attractor getDestinationAttractor(Agent resource) {
            return ConveyorSimpleBatchStation_xjal.this.markup.resourceDestinationAttractor(agents.get(0), agents, resource);
        }

        @Override
        public double getDestinationX(Agent resource) {
            return ConveyorSimpleBatchStation_xjal.this.markup.resourceDestinationX(agents.get(0), agents, resource);
        }

        @Override
        public double getDestinationY(Agent resource) {
            return ConveyorSimpleBatchStation_xjal.this.markup.resourceDestinationY(agents.get(0), agents, resource);
        }

        @Override
        public double getDestinationZ(Agent resource) {
            return ConveyorSimpleBatchStation_xjal.this.markup.resourceDestinationZ(agents.get(0), agents, resource);
        }

        @Override
        public boolean shouldMoveGoHome(Agent resource) {
            return ConveyorSimpleBatchStation_xjal.this.markup.movingGoHome(agents.get(0), agents, resource);
        }

        @Override
        public boolean isResourceChoiceAllowed(Agent resource, ResourcePool pool) {
            return ConveyorSimpleBatchStation_xjal.this.markup.getResourceChoiceCondition(agents.get(0), agents, resource, pool);
        }
    }

    /**
     * Information about arrived material items
     */
    class AgentInfo implements Serializable {
        /**
         * Per-item record created in onFlowchartEnter. The flowchart receives the item back in
         * handleExit, batch is set in onBlockerEnter and read by canAgentLeave and removeInternal,
         * and location is set by BatchInfo.addAgent.
         */
        private static final long serialVersionUID = 1L;
        @MireMexCustomSerialization
        private final transient InternalFlowchart_xjal flowchart;
        @MireMexCustomSerialization
        private final transient Agent agent;
        @MireMexCustomSerialization
        private transient BatchInfo batch;
        @MireMexCustomSerialization
        private transient LocationConveyorOffset location;

        AgentInfo(final Agent agent, final InternalFlowchart_xjal flowchart) {
            this.agent = agent;
            this.flowchart = flowchart;
        }
    }

    /**
     * Batch currently being formed or processed
     */
    @MireMexCustomSerialization
    private transient BatchInfo batchInfo;

    // Mapping of arrived items to their information
    public LinkedHashMap<Agent, AgentInfo> infos = new LinkedHashMap<>();

    /**
     * Element descriptors are built once per class and shared by every instance through
     * getElementDesciptors.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ConveyorSimpleBatchStation_xjal.class);

    /**
     * A fixed scale of 10, returned by getScale for every instance.
     */
    @MireMexCustomProposalPriority(
        type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT
    )
    public static final Scale scale = new Scale(10.0D);

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    public ConveyorSimpleStationProcess_xjal process;

    public Enter<Agent> enter;

    public Hold<Agent> enterBlocker;

    public Queue<Agent> enterQueue;

    public Delay<Agent> waitForProcessStarted;

    public Exit<Agent> exit;

    public ConveyorMoveTo_xjal<Agent> toProcessLocation;

    public Enter<Agent> cancelMoveToProcess;

    public Delay<Agent> waitForProcessFinished;

    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 3;

    protected Level level;

    private Level[] levels;

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return ConveyorSimpleBatchStation_xjal.elementDescriptors;
    }

    /**
     * Keeps the embedded process in step with a newly assigned markup: the process receives the
     * same markup, and its delay type is recomputed as timeout or manual from the markup's delay
     * type setting.
     */
    @Override
    @MireMexInternalCodegenAPI
    protected void onChange_markup_xjal(ConveyorSimpleStation<Agent> _old) {
        super.onChange_markup_xjal(_old);
        ConveyorSimpleStationProcess_xjal stationProcess = this.process;
        ConveyorSimpleStation _new = this.markup;
        this.process.set_markup(this.markup);
        stationProcess = this.process;
        // Same mapping as configureProcess uses at creation time, so a markup change and initial
        // creation yield the same delay type.
        Delay.Type _new1 = this.markup.getDelayType() == CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT ? Delay.TIMEOUT : Delay.MANUAL;
        this.process.set_delayType(_new1);
    }

    @Override
    public Scale getScale() {
        return scale;
    }

    /**
     * These factories build an UpdateEnterBlockerEvent for this station after a relative delay,
     * optionally in given units, or at an absolute model time.
     */
    public UpdateEnterBlockerEvent create_UpdateEnterBlockerEvent(double delay) {
        return new UpdateEnterBlockerEvent(this, delay);
    }

    public UpdateEnterBlockerEvent create_UpdateEnterBlockerEvent(double delay, TimeUnits units) {
        return new UpdateEnterBlockerEvent(this, delay, units);
    }

    @MireMexInternalAPI
    public UpdateEnterBlockerEvent create_UpdateEnterBlockerEvent_absoluteTime_xjal(final double time) {
        return new UpdateEnterBlockerEvent(this, time, true);
    }

    /**
     * Event whose only effect, after the base execute, is to make enterBlocker re-evaluate its
     * conditions for this station.
     */
    public static class UpdateEnterBlockerEvent extends DynamicEvent {
        public UpdateEnterBlockerEvent(final ConveyorSimpleBatchStation_xjal agent, final double timeoutOrDelay) {
            this(agent, timeoutOrDelay, false);
        }

        public UpdateEnterBlockerEvent(final ConveyorSimpleBatchStation_xjal agent, final double timeoutOrDelay, final TimeUnits timeUnits) {
            this(agent, timeoutOrDelay, timeUnits, false);
        }

        // the absoluteTime should be accompanied with the corresponding create_xxx_absoluteTime method
        public UpdateEnterBlockerEvent(ConveyorSimpleBatchStation_xjal agent, double timeoutOrDelay, boolean absoluteTime) {
            super(agent, timeoutOrDelay, absoluteTime);

        }

        public UpdateEnterBlockerEvent(ConveyorSimpleBatchStation_xjal agent, double timeoutOrDelay, TimeUnits timeUnit, boolean absoluteTime) {
            super(agent, timeoutOrDelay, timeUnit, absoluteTime);

        }

        @Override
        @MireMexInternalCodegenAPI
        public void execute() {
            // The base execute runs first; then the owning station re-evaluates admission.
            super.execute();
            ((ConveyorSimpleBatchStation_xjal) getAgent()).on_UpdateEnterBlockerEvent_xjal();
        }
    }

    @MireMexInternalCodegenAPI
    public void on_UpdateEnterBlockerEvent_xjal() {
        // Re-evaluates canEnterBlocker for waiting items, so any item that canAdmit now accepts
        // can pass.
        this.enterBlocker.recalculateConditions();
    }

    /**
     * These factories build a ValidateDeadlockEvent for this station after a relative delay,
     * optionally in given units, or at an absolute model time.
     */
    public ValidateDeadlockEvent create_ValidateDeadlockEvent(double delay) {
        return new ValidateDeadlockEvent(this, delay);
    }

    public ValidateDeadlockEvent create_ValidateDeadlockEvent(double delay, TimeUnits units) {
        return new ValidateDeadlockEvent(this, delay, units);
    }

    @MireMexInternalAPI
    public ValidateDeadlockEvent create_ValidateDeadlockEvent_absoluteTime_xjal(final double time) {
        return new ValidateDeadlockEvent(this, time, true);
    }

    /**
     * Event that runs the station's deadlock check after the base execute.
     */
    public static class ValidateDeadlockEvent extends DynamicEvent {
        public ValidateDeadlockEvent(final ConveyorSimpleBatchStation_xjal agent, final double timeoutOrDelay) {
            this(agent, timeoutOrDelay, false);
        }

        public ValidateDeadlockEvent(final ConveyorSimpleBatchStation_xjal agent, final double timeoutOrDelay, final TimeUnits timeUnits) {
            this(agent, timeoutOrDelay, timeUnits, false);
        }

        // the absoluteTime should be accompanied with the corresponding create_xxx_absoluteTime method
        public ValidateDeadlockEvent(ConveyorSimpleBatchStation_xjal agent, double timeoutOrDelay, boolean absoluteTime) {
            super(agent, timeoutOrDelay, absoluteTime);

        }

        public ValidateDeadlockEvent(ConveyorSimpleBatchStation_xjal agent, double timeoutOrDelay, TimeUnits timeUnit, boolean absoluteTime) {
            super(agent, timeoutOrDelay, timeUnit, absoluteTime);

        }

        @Override
        @MireMexInternalCodegenAPI
        public void execute() {
            super.execute();
            ((ConveyorSimpleBatchStation_xjal) getAgent()).on_ValidateDeadlockEvent_xjal();
        }
    }

    @MireMexInternalCodegenAPI
    public void on_ValidateDeadlockEvent_xjal() {
        // Check deadlock only for non-accumulating conveyors
        // and if there are waiting material items
        if (this.markup.getConveyor().isAccumulating() || batchInfo == null) {
            return;
        }

        // A deadlock is reported when items are waiting in enterQueue while the current batch
        // already holds at least its capacity but has not started. Such a batch can only start
        // once its own items arrive, and those items cannot pass while the waiting ones hold the
        // non-accumulating conveyor.
        final boolean deadlock = this.enterQueue.size() > 0 && batchInfo.agents.size() >= this.markup.getCapacity() && !batchInfo.started;
        if (deadlock) {
            this.markup.error(String.format("Deadlock detected for conveyor station '%s'", this.markup.getName()));
        }
    }

    @Override
    public String getNameOf(Agent agent) {
        // Maps each embedded block to its field name; any other agent is named by the superclass.
        if (agent == this.process) {
            return "process";
        } else if (agent == this.enter) {
            return "enter";
        } else if (agent == this.enterBlocker) {
            return "enterBlocker";
        } else if (agent == this.enterQueue) {
            return "enterQueue";
        } else if (agent == this.waitForProcessStarted) {
            return "waitForProcessStarted";
        } else if (agent == this.exit) {
            return "exit";
        } else if (agent == this.toProcessLocation) {
            return "toProcessLocation";
        } else if (agent == this.cancelMoveToProcess) {
            return "cancelMoveToProcess";
        } else if (agent == this.waitForProcessFinished) {
            return "waitForProcessFinished";
        }
         else  {
            return super.getNameOf(agent);
        }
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
     * The process is an anonymous subclass whose five lifecycle callbacks forward to this
     * station's handle methods, so batch bookkeeping lives here rather than in the process.
     */
    protected ConveyorSimpleStationProcess_xjal instantiate_process_xjal() {
        return new ConveyorSimpleStationProcess_xjal(getEngine(), ConveyorSimpleBatchStation_xjal.this, null) {
            @Override
            public void onProcessStarted(final TaskBehavior td) {
                ConveyorSimpleBatchStation_xjal.this.handleProcessStarted(this, td);
            }
        
            @Override
            public void onProcessFinished(final TaskBehavior td) {
                ConveyorSimpleBatchStation_xjal.this.handleProcessFinished(this, td);
            }
        
            @Override
            public void onMaintenanceStart() {
                ConveyorSimpleBatchStation_xjal.this.handleMaintenanceStart(this);
            }
        
            @Override
            public void onMaintenanceFinish() {
                ConveyorSimpleBatchStation_xjal.this.handleMaintenanceFinish(this);
            }
        
            @Override
            public void onTerminate() {
                ConveyorSimpleBatchStation_xjal.this.handleTerminate(this);
            }
        };
    }

    private void configureProcess(final ConveyorSimpleStationProcess_xjal self, final TableInput tableInput) {

        // The process shares this station's markup. Its delay type is timeout or manual depending
        // on the markup, matching onChange_markup_xjal.
        self.markup = this.markup;

        self.delayType = this.markup.getDelayType() == CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT ? Delay.TIMEOUT : Delay.MANUAL;
    }

    @MireMexInternalCodegenAPI
    private void applyProcessSpeed(final ConveyorSimpleStationProcess_xjal self, final TableInput tableInput) {}

    protected Enter<Agent> instantiate_enter_xjal() {
        return new Enter(getEngine(), ConveyorSimpleBatchStation_xjal.this, null);
    }

    private void configureEnter(final Enter<Agent> self, final TableInput tableInput) {

        // The enter block keeps library defaults for location, population and push protocol.
        self.locationType = self._locationType_DefaultValue_xjal();
        self.locationXYZInNetwork = self._locationXYZInNetwork_DefaultValue_xjal();
        self.addToCustomPopulation = self._addToCustomPopulation_DefaultValue_xjal();
        self.pushProtocol = self._pushProtocol_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void applyEnterSpeed(final Enter<Agent> self, final TableInput tableInput) {}

    /**
     * enterBlocker is the admission gate. Its condition is the negation of canAdmit, and each item
     * that passes is added to the current batch in onBlockerEnter.
     */
    protected Hold<Agent> instantiate_enterBlocker_xjal() {
        return new Hold<Agent>(getEngine(), ConveyorSimpleBatchStation_xjal.this, null) {
            public boolean condition(Agent agent) {
                return ConveyorSimpleBatchStation_xjal.this.canEnterBlocker(this, agent);
            }
        
            public void onEnter(Agent xjal_p_0_agent) {
                ConveyorSimpleBatchStation_xjal.this.onBlockerEnter(this, xjal_p_0_agent);
            }
        };
    }

    private void configureEnterBlocker(final Hold<Agent> self, final TableInput tableInput) {

        // Conditional mode ties passing through the blocker to the condition callback above rather
        // than to a self-blocking count.
        self.mode = Hold.CONDITIONAL;

        self.nEntitiesForSelfBlock = self._nEntitiesForSelfBlock_DefaultValue_xjal();
        self.initiallyBlocked = self._initiallyBlocked_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void applyEnterBlockerSpeed(final Hold<Agent> self, final TableInput tableInput) {}

    /**
     * Only the entry callback is overridden, and it schedules the deferred deadlock check.
     */
    protected Queue<Agent> instantiate_enterQueue_xjal() {
        return new Queue<Agent>(getEngine(), ConveyorSimpleBatchStation_xjal.this, null) {
            public void onEnter(Agent xjal_p_0_agent) {
                ConveyorSimpleBatchStation_xjal.this.onQueueEnter(this, xjal_p_0_agent);
            }
        };
    }

    private void configureEnterQueue(final Queue<Agent> self, final TableInput tableInput) {

        self.capacity = self._capacity_DefaultValue_xjal();
        // enterQueue keeps its items in place on exit (restoreEntityLocationOnExit is false), so
        // their position stays as the conveyor left it.
        self.maximumCapacity = true;
        self.entityLocation = self._entityLocation_DefaultValue_xjal();
        self.queuing = self._queuing_DefaultValue_xjal();
        self.enableTimeout = self._enableTimeout_DefaultValue_xjal();
        self.enablePreemption = self._enablePreemption_DefaultValue_xjal();
        self.restoreEntityLocationOnExit = false;
        self.forceStatisticsCollection = self._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void applyEnterQueueSpeed(final Queue<Agent> self, final TableInput tableInput) {}

    /**
     * Storage where batch items wait at the process location. Its entry and removal callbacks
     * maintain BatchInfo.count and trigger the start attempt.
     */
    protected Delay<Agent> instantiate_waitForProcessStarted_xjal() {
        return new Delay<Agent>(getEngine(), ConveyorSimpleBatchStation_xjal.this, null) {
            public void onEnter(Agent xjal_p_0_agent, double xjal_p_1_timeoutRemaining) {
                ConveyorSimpleBatchStation_xjal.this.onDelayEnter(this, xjal_p_0_agent, xjal_p_1_timeoutRemaining);
            }
        
            public void onRemove(Agent xjal_p_0_agent) {
                ConveyorSimpleBatchStation_xjal.this.onDelayRemove(this, xjal_p_0_agent);
            }
        };
    }

    private void configureWaitForProcessStarted(final Delay<Agent> self, final TableInput tableInput) {

        // Manual type: items leave only when tryStartProcess calls stopDelayForAll, not after a
        // timeout.
        self.type = Delay.MANUAL;

        self.capacity = self._capacity_DefaultValue_xjal();
        self.maximumCapacity = true;
        self.entityLocation = self._entityLocation_DefaultValue_xjal();
        self.pushProtocol = self._pushProtocol_DefaultValue_xjal();
        self.restoreEntityLocationOnExit = false;
        self.forceStatisticsCollection = self._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void applyWaitForProcessStartedSpeed(final Delay<Agent> self, final TableInput tableInput) {}

    protected Exit<Agent> instantiate_exit_xjal() {
        // Exit hands items back to their own flowchart in handleExit and does not log to the
        // database.
        return new Exit<Agent>(getEngine(), ConveyorSimpleBatchStation_xjal.this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType xjal_p_0_type) {
                return false;
            }
        
            public void onExit(Agent xjal_p_0_agent) {
                ConveyorSimpleBatchStation_xjal.this.handleExit(this, xjal_p_0_agent);
            }
        };
    }

    private void configureExit(final Exit<Agent> self, final TableInput tableInput) {
    }

    @MireMexInternalCodegenAPI
    private void applyExitSpeed(final Exit<Agent> self, final TableInput tableInput) {
        // The exit speed is fixed at 10 meters per second.
        self.setSpeed(10.0D, MPS);
    }

    protected ConveyorMoveTo_xjal<Agent> instantiate_toProcessLocation_xjal() {
        // The move target is looked up per item from infos, so each item slides to the offset its
        // batch assigned when it passed the blocker.
        return new ConveyorMoveTo_xjal<Agent>(getEngine(), ConveyorSimpleBatchStation_xjal.this, null) {
            @Override
            public ILocation location(Agent xjal_p_0_agent) {
                return ConveyorSimpleBatchStation_xjal.this.locationOf(this, xjal_p_0_agent);
            }
        };
    }

    private void configureToProcessLocation(final ConveyorMoveTo_xjal<Agent> self, final TableInput tableInput) {}

    @MireMexInternalCodegenAPI
    private void applyToProcessLocationSpeed(final ConveyorMoveTo_xjal<Agent> self, final TableInput tableInput) {}

    /**
     * Second entry point into waitForProcessStarted, used in onDelayEnter to pull in items whose
     * conveyor move was cancelled.
     */
    protected Enter<Agent> instantiate_cancelMoveToProcess_xjal() {
        return new Enter(getEngine(), ConveyorSimpleBatchStation_xjal.this, null);
    }

    private void configureCancelMoveToProcess(final Enter<Agent> self, final TableInput tableInput) {

        self.locationType = self._locationType_DefaultValue_xjal();
        self.locationXYZInNetwork = self._locationXYZInNetwork_DefaultValue_xjal();
        self.addToCustomPopulation = self._addToCustomPopulation_DefaultValue_xjal();
        self.pushProtocol = self._pushProtocol_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void applyCancelMoveToProcessSpeed(final Enter<Agent> self, final TableInput tableInput) {}

    protected Delay<Agent> instantiate_waitForProcessFinished_xjal() {
        // Storage where a started batch waits until the process finishes or terminates.
        return new Delay(getEngine(), ConveyorSimpleBatchStation_xjal.this, null);
    }

    private void configureWaitForProcessFinished(final Delay<Agent> self, final TableInput tableInput) {

        // Manual type again: items are released to exit only by stopDelayForAll in
        // handleProcessFinished or handleTerminate.
        self.type = Delay.MANUAL;

        self.capacity = self._capacity_DefaultValue_xjal();
        self.maximumCapacity = true;
        self.entityLocation = self._entityLocation_DefaultValue_xjal();
        self.pushProtocol = self._pushProtocol_DefaultValue_xjal();
        self.restoreEntityLocationOnExit = false;
        self.forceStatisticsCollection = self._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void applyWaitForProcessFinishedSpeed(final Delay<Agent> self, final TableInput tableInput) {}

    /**
     * The callback for the process.
     */
    private void handleProcessStarted(final ConveyorSimpleStationProcess_xjal process, final ConveyorSimpleStationProcess_xjal.TaskBehavior td) {
        // Forwards the start to the markup's started callback with the whole batch.
        this.batchInfo.notifyStarted();
    }

    /**
     * The callback for the process.
     */
    private void handleProcessFinished(final ConveyorSimpleStationProcess_xjal process, final ConveyorSimpleStationProcess_xjal.TaskBehavior td) {
        // Notify that process has finished
        batchInfo.notifyFinished();
        // Clearing the batch before releasing items and re-evaluating admission lets canAdmit take
        // its no-batch path, so the next batch can begin forming.
        batchInfo = null;

        // Release all agents of the batch to the exit
        waitForProcessFinished.stopDelayForAll();

        // Allow agents of the next batch to enter the process
        if (this.maintenanceController != null) {
            // With a maintenance controller present, resumeEntries decides whether downtime
            // proceeds or the next batch enters; without one the blocker is simply re-evaluated.
            this.resumeEntries();
        } else {
            enterBlocker.recalculateConditions();
        }
    }

    /**
     * The callback for the process.
     */
    private void handleMaintenanceStart(final ConveyorSimpleStationProcess_xjal process) {
        // Schedules a zero-delay UpdateEnterBlockerEvent instead of re-evaluating the blocker
        // inside this callback.
        this.create_UpdateEnterBlockerEvent(0.0D);
    }

    /**
     * The callback for the process.
     */
    private void handleMaintenanceFinish(final ConveyorSimpleStationProcess_xjal process) {
        // Same deferred re-evaluation when maintenance ends, so items held during maintenance can
        // be admitted.
        this.create_UpdateEnterBlockerEvent(0.0D);
    }

    /**
     * The callback for the process.
     */
    private void handleTerminate(final ConveyorSimpleStationProcess_xjal process) {
        // Termination is handled like a normal finish: the markup is notified, the batch is
        // cleared, its items are released to exit and admission is re-evaluated.
        batchInfo.notifyFinished();
        batchInfo = null;

        waitForProcessFinished.stopDelayForAll();

        if (this.maintenanceController != null) {
            this.resumeEntries();
        } else {
            enterBlocker.recalculateConditions();
        }
    }

    /**
     * The callback for {@link #enterBlocker}.
     */
    private boolean canEnterBlocker(final Hold<Agent> hold, final Agent agent) {
        // The blocker condition is the negation of canAdmit.
        return !this.canAdmit(agent);
    }

    /**
     * The callback for {@link #enterBlocker}.
     */
    private void onBlockerEnter(final Hold<Agent> hold, final Agent agent) {
        // Create batch if needed
        if (this.batchInfo == null) {
            // The first item to pass the blocker starts a new batch, whose first offset comes from
            // the markup.
            this.batchInfo = new BatchInfo();
        }

        // Add agent to batch
        this.batchInfo.addAgent(agent);
        // Remember batch of agent
        this.infos.get(agent).batch = batchInfo;

        // Synchronize with the process
        this.process.addStationAgent(agent);
    }

    /**
     * The callback for {@link #enterQueue}.
     */
    private void onQueueEnter(final Queue<Agent> queue, final Agent agent) {
        // Check deadlock only for non-accumulating conveyors
        final boolean checkDeadlock = !this.markup.getConveyor().isAccumulating()
            && this.batchInfo != null;
        // The check applies only to non-accumulating conveyors with a batch in progress. It runs
        // through an event 0.0001 second later rather than here, so the item has finished entering
        // the queue when the check runs.
        if (checkDeadlock) {
            this.create_ValidateDeadlockEvent(0.0001, SECOND);
        }
    }

    /**
     * The callback for {@link #waitForProcessStarted}.
     */
    private void onDelayEnter(final Delay<Agent> storage, final Agent agent, final double timeout) {
        final ConveyorPath conveyor = this.markup.getConveyor();
        // Only the first item of a batch reaching storage on a non-accumulating conveyor triggers
        // this step, because size() is 1 only for that arrival.
        if (storage.size() == 1 && !conveyor.isAccumulating()) {
            // Check that the batch has the expected number of items
            if (batchInfo.agents.size() != this.markup.getCapacity()) {
                this.markup.error(
                    Messages.ErrorMessage.DEADLOCK_DETECTED_FOR_CONVEYOR_STATION.format(this.markup.getName())
                );
            }

            // Take material items still moving to the process location
            for (Agent it : batchInfo.agents) {
                // Items of the batch still moving to the process location are taken off the move
                // and entered through cancelMoveToProcess, which feeds this same storage, so they
                // are counted here on their own entry.
                if (this.toProcessLocation.remove(it) != null) {
                    this.cancelMoveToProcess.take(it);
                }
            }
        }
        // Counts this arrival; tryStartProcess starts the batch only when count equals the number
        // of batch members.
        ++batchInfo.count;

        // Try to start process once all material items have arrived
        tryStartProcess();
    }

    private void onDelayRemove(Delay<Agent> delay, Agent agent) {
        // Keeps count equal to the batch items still in storage when one is removed.
        --batchInfo.count;
    }

    private void handleExit(final Exit<Agent> exit, final Agent agent) {
        // Removes the record and returns the item to the flowchart it came from, then unregisters
        // it from the process.
        infos.remove(agent).flowchart.takeAgent(agent);
        process.removeStationAgent(agent);
    }

    /**
     * The callback for the move object which makes agents to slide to
     * process location.
     */
    private ILocation locationOf(final ConveyorMoveTo_xjal<Agent> move, final Agent agent) {
        // Returns the offset stored by BatchInfo.addAgent; the agent must already have an
        // AgentInfo.
        return infos.get(agent).location;
    }

    /**
     * Decides whether an item may pass enterBlocker into the current batch. Example with capacity
     * 3: no batch in fill-immediately mode admits; a batch of 2 that has not started admits a
     * third; a batch of 3, or any started or finished batch, refuses.
     */
    boolean canAdmit(final Agent agent) {
        // Station should be available
        if (hasPendingProcess() || this.markup.getCapacity() == 0) {
            return false;
        }

        // Check whether initial batch is forming
        if (this.batchInfo == null) {
            // Check loading mode
            if (this.markup.getLoadingMode() == SIMPLE_STATION_LOADING_MODE_AFTER_UNLOADING) {
                // In after-unloading mode a new batch may begin only when the station is empty, so
                // the previous batch must have fully left first.
                if (this.size() == 0) {
                    return true;
                }
                return false;
            } else {
                return true;
            }
        }


        // A batch that has started or finished accepts no more members; new items wait for the
        // next batch.
        if (this.batchInfo.started || this.batchInfo.finished) {
            return false;
        }

        if (this.batchInfo.agents.size() < this.markup.getCapacity()) {
            return true;
        }

        return false;
    }

    /**
     * Entry point for items handed to this station. It checks for a deadlock, records the item and
     * pushes it into the block chain.
     */
    @Override
    void onFlowchartEnter(final InternalFlowchart_xjal flowchart, final Agent agent) {
        // Check deadlock only for non-accumulating conveyors
        if (!this.markup.getConveyor().isAccumulating() && this.batchInfo != null) {
            // A full, not yet started batch on a non-accumulating conveyor means the new arrival
            // cannot be placed, which is reported as a deadlock.
            if (batchInfo.agents.size() >= this.markup.getCapacity() && !batchInfo.started) {
                this.markup.error(
                    Messages.ErrorMessage.DEADLOCK_DETECTED_FOR_CONVEYOR_STATION.format(this.markup.getName())
                );
            }
        }

        // Remember the agent and its flowchart
        this.infos.put(agent, new AgentInfo(agent, flowchart));

        // Pass agent to the enter
        this.enter.take(agent);

        // If a process is pending, the maintenance controller is told that downtime cannot begin
        // yet.
        if (hasPendingProcess()) {
            this.getOrCreateMaintenanceController().updateDowntimeState(false);
        }
    }

    @Override
    void onAgentRemoved(final Agent agent) {
        // Always reports an error naming stopProcess(Agent): this batch station does not support
        // removing one item that way.
        this.error(
            Messages.ErrorMessage.METHOD_AVAILABLE_ONLY_FOR_ASYNCHRONOUS_STATION.format(
                "stopProcess(Agent)", this.markup.getFullName()
            )
        );
    }

    @Override
    boolean canAgentLeave(final Agent agent) {
        // Returns false first whenever the inherited resetPlainVariables() returns false.
        if (!super.resetPlainVariables()) {
            return false;
        }

        final AgentInfo info = infos.get(agent);
        // Items this station does not know cannot leave.
        if (info == null) {
            return false;
        }

        // Agent can leave while its batch is being processed
        final BatchInfo bi = info.batch;
        // An item may leave only while its batch is being processed, that is after the start and
        // before the finish.
        if (bi != null && bi.started && !bi.finished) {
            return true;
        }

        return false;
    }

    @Override
    void addLevelElements() {
        // Re-runs the start attempt and admission, so a batch already complete under the current
        // capacity can start and more items can join if capacity allows.
        this.tryStartProcess();
        this.enterBlocker.recalculateConditions();

        // While processing, a batch smaller than the current capacity is reported as a warning
        // that the capacity has been increased.
        if (this.getTopBlock() == ConveyorSimpleStationState.PROCESSING && batchInfo.agents.size() < this.markup.getCapacity()) {
            this.markup.getSpace().warning(
                Messages.WarningMessage.CONVEYOR_STATION_CAPACITY_HAS_BEEN_INCREASED.format(
                    this.markup.getName(),
                    this.markup.getCapacity(),
                    batchInfo.agents.size()
                )
            );
        }
    }

    /**
     * Perform the action that processing started if possible.
     */
    void tryStartProcess() {
        // Nothing to do without a batch or once it has started, which also makes repeated calls
        // harmless.
        if (this.batchInfo == null || this.batchInfo.started) {
            return;
        }

        // Check whether batch is collected
        if (batchInfo.agents.size() >= this.markup.getCapacity() && batchInfo.count == batchInfo.agents.size()) {
            // Marking the batch started before startTask makes canAdmit and later calls of this
            // method treat it as closed.
            batchInfo.started = true;
            process.startTask(this.batchInfo);

            // Take all items from storage and move to next part of process
            waitForProcessStarted.stopDelayForAll();

            // A batch larger than the current capacity, for example 3 items with capacity lowered
            // to 2, still starts with all 3 and a warning is issued.
            if (batchInfo.agents.size() > this.markup.getCapacity()) {
                this.markup.getSpace().warning(
                    Messages.WarningMessage.CONVEYOR_STATION_CAPACITY_HAS_BEEN_DECREASED.format(
                        this.markup.getName(),
                        this.markup.getCapacity(),
                        batchInfo.agents.size()
                    )
                );
            }
        }
    }

    @Override
    ConveyorSimpleStationProcess_xjal getStationProcess() {
        return this.process;
    }

    @Override
    void onTrailingEdgeExit(final ConveyorItem item) {
        super.onTrailingEdgeExit(item);
        // In after-unloading mode canAdmit depends on the station being empty, so each departing
        // trailing edge may open the station.
        if (this.markup.getLoadingMode() == SIMPLE_STATION_LOADING_MODE_AFTER_UNLOADING) {
            this.enterBlocker.recalculateConditions();
        }
    }

    @Override
    void onItemRemove(ConveyorItem item) {
        super.onItemRemove(item);
        // Drops the item's records and block membership, then re-evaluates admission, since
        // removing an item can change what canAdmit allows.
        removeInternal(item.getAgent());
        this.enterBlocker.recalculateConditions();
    }

    /**
     * Remove agent from this station. Used internally for conveyor stations.
     *
     * @param agent agent to remove from this station
     * @return removed agent; null if failed to remove it.
     */
    @Override
    public Agent removeInternal(Agent agent) {
        // Returns null for agents this station never registered or has already removed.
        final AgentInfo info = this.infos.remove(agent);
        if (info == null) {
            return null;
        }

        // Remove agent from one of the object
        if ((this.enterQueue.remove(agent)) != null
            || (this.toProcessLocation.remove(agent) != null)
            || (this.waitForProcessStarted.remove(agent)) != null) {
            // Already removed
        } else {
            this.waitForProcessFinished.remove(agent);
        }

        // The agent also leaves its batch list, which shrinks agents.size() for later capacity
        // checks.
        if (info.batch != null) {
            info.batch.removeAgent(agent);
        }
        return agent;
    }

    /**
     * Update the animation-only position of the agent located at this conveyor station.
     *
     * @param agent material item
     */
    public void updatePosition(final Agent agent) {
        // Ignores agents not registered at this station.
        if (!this.infos.containsKey(agent)) {
            return;
        }

        final MaterialItemExtension ext = MaterialItemExtension.ext(agent);
        // Only the animation is refreshed through the item's conveyor controller; the station's
        // bookkeeping is unchanged.
        ext.getConveyorController().refreshItemAnimation(agent);
    }

    @Override
    @MireMexInternalAPI
    public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
        final AgentInfo info = this.infos.get(agent);
        // A registered item is represented by the block of the flowchart it came from; otherwise
        // the station represents itself.
        return info == null ? this : info.flowchart.getFlowchartBlockRepresentative(agent);
    }

    @MireMexInternalAPI
    public FlowchartBlock getFlowchartBlockRepresentative() {
        return this;
    }

    @Override
    public void stopDowntime() {
        super.stopDowntime();

        // Let next batch to enter the process
        this.enterBlocker.recalculateConditions();
    }

    /**
     * Called after a batch finishes when a maintenance controller exists. Downtime may proceed
     * when maintenance preparation is under way or nobody is waiting; otherwise the next batch is
     * let in and the controller is told to keep waiting.
     */
    private void resumeEntries() {
        boolean resume = false;
        if (this.inDowntimePrep) {
            resume = true;
        } else if (this.enterQueue.size() == 0) {
            resume = true;
        } else {
            // Let the next batch to enter the station
            this.enterBlocker.recalculateConditions();
        }

        // Passes the decision to the maintenance controller: true lets downtime go ahead, false
        // keeps the station working.
        this.maintenanceController.updateDowntimeState(resume);
    }

    private double elapsedTime() {
        return this.time();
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

    @MireMexInternalCodegenAPI
    private void addBatchLevelElements() {
        this.level.addAll(new LevelElement[]{
            
        });
    }

    @Override
    public Level[] getLevels() {
        return levels;
    }

    @MireMexInternalCodegenAPI
    private void onLevelCreated(){}

    @MireMexInternalCodegenAPI
    private void prepareLevels(){}

    @MireMexInternalCodegenAPI
    private void onCreateEnd(){}

    private void createLevel() {
        level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0,true,true);
        // This station's level is appended after the inherited levels, and getLevels returns the
        // combined array.
        levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level});
        onLevelCreated();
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

    /**
     * Only this constructor and instantiateBaseStructure_xjal build the embedded blocks; the
     * no-argument and markup constructors do not.
     */
    public ConveyorSimpleBatchStation_xjal(Engine engine, Agent owner, AgentList<? extends ConveyorSimpleBatchStation_xjal> population) {
        super(engine, owner, population);

        createStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        // Re-runs the maintenance controller setup whenever the owner changes.
        configureMaintenanceController();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        createStructure();
    }

    /**
     * Creates every embedded block through its instantiate method, then the level and maintenance
     * configuration. The blocks are configured, created and connected later, in doCreate.
     */
    @MireMexInternalCodegenAPI
    private void createStructure() {
        this.process = instantiate_process_xjal();
        this.enter = instantiate_enter_xjal();
        this.enterBlocker = instantiate_enterBlocker_xjal();
        this.enterQueue = instantiate_enterQueue_xjal();
        this.waitForProcessStarted = instantiate_waitForProcessStarted_xjal();
        this.exit = instantiate_exit_xjal();
        this.toProcessLocation = instantiate_toProcessLocation_xjal();
        this.cancelMoveToProcess = instantiate_cancelMoveToProcess_xjal();
        this.waitForProcessFinished = instantiate_waitForProcessFinished_xjal();
        createLevel();
        configureMaintenanceController();
    }

    @MireMexInternalCodegenAPI
    private void configureMaintenanceController(){}

    public ConveyorSimpleBatchStation_xjal() {}

    public ConveyorSimpleBatchStation_xjal(ConveyorSimpleStation<Agent> markup) {
        super(markup);
    }

    @MireMexInternalCodegenAPI
    private void onCreateStart() {}

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Builds the presentation and the embedded blocks after the superclass creation. The
        // blocks must exist from createStructure, because they are configured and wired here.
        super.doCreate();

        onCreateStart();

        /* Setup temporary internal variables */
        initPlainVariables();
        /* Create collections */
        ExtRootModelAgent agent = getRootAgent().ext(ExtRootModelAgent.class);
        Map collections = (Map) agent.getCustomObject("UsdCollections", () -> {
            return new LinkedHashMap();
        });

        /* Create presentation */
        prepareLevels();
        addBatchLevelElements();
        this.level.initialize();
        // The presentation is initialised with this station's level, which was filled just above.
        presentation.initialize_xjal(false, false, new Object[]{level});
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

        onCreateStart();

        icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty(
            "com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal.icon",
            "modelElementDescriptors"), false, true, new Object[0]);
        icon.setIconOffsets(0.0D, 0.0D);
        
        /* Create objects */
        configureProcess(this.process, (TableInput)null);
        // Each embedded block goes through configure, apply-speed and createAsEmbedded in turn,
        // all with a null table input, before any ports are connected below.
        applyProcessSpeed(this.process, (TableInput)null);
        this.process.createAsEmbedded();
        configureEnter(this.enter, (TableInput)null);
        applyEnterSpeed(this.enter, (TableInput)null);
        this.enter.createAsEmbedded();
        configureEnterBlocker(this.enterBlocker, (TableInput)null);
        applyEnterBlockerSpeed(this.enterBlocker, (TableInput)null);
        this.enterBlocker.createAsEmbedded();
        configureEnterQueue(this.enterQueue, (TableInput)null);
        applyEnterQueueSpeed(this.enterQueue, (TableInput)null);
        this.enterQueue.createAsEmbedded();
        configureWaitForProcessStarted(this.waitForProcessStarted, (TableInput)null);
        applyWaitForProcessStartedSpeed(this.waitForProcessStarted, (TableInput)null);
        this.waitForProcessStarted.createAsEmbedded();
        configureExit(this.exit, (TableInput)null);
        applyExitSpeed(this.exit, (TableInput)null);
        this.exit.createAsEmbedded();
        configureToProcessLocation(this.toProcessLocation, (TableInput)null);
        applyToProcessLocationSpeed(this.toProcessLocation, (TableInput)null);
        this.toProcessLocation.createAsEmbedded();
        configureCancelMoveToProcess(this.cancelMoveToProcess, (TableInput)null);
        applyCancelMoveToProcessSpeed(this.cancelMoveToProcess, (TableInput)null);
        this.cancelMoveToProcess.createAsEmbedded();
        configureWaitForProcessFinished(this.waitForProcessFinished, (TableInput)null);
        applyWaitForProcessFinishedSpeed(this.waitForProcessFinished, (TableInput)null);
        this.waitForProcessFinished.createAsEmbedded();
        
        /* Create agent-to-agent connections */
        this.enter.out.connect(this.enterQueue.in);
        // The wiring gives the path enter, enterQueue, enterBlocker, toProcessLocation,
        // waitForProcessStarted, waitForProcessFinished, exit, with cancelMoveToProcess as a
        // second input into waitForProcessStarted.
        this.enterQueue.out.connect(this.enterBlocker.in);
        this.waitForProcessStarted.in.connect(this.toProcessLocation.out);
        this.toProcessLocation.in.connect(this.enterBlocker.out);
        this.cancelMoveToProcess.out.connect(this.waitForProcessStarted.in);
        this.exit.in.connect(this.waitForProcessFinished.out);
        this.waitForProcessFinished.in.connect(this.waitForProcessStarted.out);

        // Initial conditions are applied only after all blocks exist and are connected.
        setupInitialConditions_xjal(ConveyorSimpleBatchStation_xjal.class);

        onCreateEnd();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // The superclass starts first, then each embedded block in creation order.
        super.doStart();
        this.process.startAsEmbedded();
        this.enter.startAsEmbedded();
        this.enterBlocker.startAsEmbedded();
        this.enterQueue.startAsEmbedded();
        this.waitForProcessStarted.startAsEmbedded();
        this.exit.startAsEmbedded();
        this.toProcessLocation.startAsEmbedded();
        this.cancelMoveToProcess.startAsEmbedded();
        this.waitForProcessFinished.startAsEmbedded();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        initPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables() {}

    public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
        Agent owner = getOwner();
        // Returns the owner only when it is a conveyor system; otherwise null.
        return (owner instanceof ConveyorSystem_xjal) ? (ConveyorSystem_xjal)owner : null;
    }
    /**
     * Returns null when there is no owning conveyor system or it has no settings.
     */
    public MHLSettings get_MHLSettings() {
        ConveyorSystem_xjal system = get_ConveyorSystem_xjal();
        if (system != null) {
            MHLSettings settings = system.get_MHLSettings();
            if (settings != null) {
                return settings;
            }
        }

        return null;
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        List lst = super.getEmbeddedObjects();
        // Starts a new list when the superclass supplies none, then appends the nine embedded
        // blocks.
        lst = (lst == null) ? new LinkedList() : lst;
        lst.add(this.process);
        lst.add(this.enter);
        lst.add(this.enterBlocker);
        lst.add(this.enterQueue);
        lst.add(this.waitForProcessStarted);
        lst.add(this.exit);
        lst.add(this.toProcessLocation);
        lst.add(this.cancelMoveToProcess);
        lst.add(this.waitForProcessFinished);
        return lst;
    }

    @Override
    public AgentList<? extends ConveyorSimpleBatchStation_xjal> getPopulation() {
        return (AgentList<? extends ConveyorSimpleBatchStation_xjal>)super.getPopulation();
    }

    @Override
    public List<? extends ConveyorSimpleBatchStation_xjal> agentsInRange(double range) {
        return (List<? extends ConveyorSimpleBatchStation_xjal>)super.agentsInRange(range);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Embedded blocks are destroyed before the superclass, the reverse of doFinish, which
        // finishes the superclass first.
        this.process.onDestroy();
        this.enter.onDestroy();
        this.enterBlocker.onDestroy();
        this.enterQueue.onDestroy();
        this.waitForProcessStarted.onDestroy();
        this.exit.onDestroy();
        this.toProcessLocation.onDestroy();
        this.cancelMoveToProcess.onDestroy();
        this.waitForProcessFinished.onDestroy();
        super.onDestroy();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doFinish() {
        super.doFinish();
        this.process.doFinish();
        this.enter.doFinish();
        this.enterBlocker.doFinish();
        this.enterQueue.doFinish();
        this.waitForProcessStarted.doFinish();
        this.exit.doFinish();
        this.toProcessLocation.doFinish();
        this.cancelMoveToProcess.doFinish();
        this.waitForProcessFinished.doFinish();
    }

    @Override
    void attachMaintenance(MaintenanceController_xjal mc, ConveyorSystem_xjal cs) {
        super.attachMaintenance(mc, cs);

        ((ConveyorSimpleStationDescriptor) this.markup.getLibraryDescriptor()).bindStation(this);
        // After the station is bound to its library descriptor, the move block is built so that it
        // works with the attached conveyor system.
        this.toProcessLocation.build();
    }
}
