package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.libraries.modules.rack_system_module.RackRemoveInternal;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourceSelectionMode;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Retrieves an agent from a rack.
 * On the way the agent may be moved by a crane or a transporter,
 * and resources may be seized by the Seize block.
 *
 * @see MoveByCrane
 * @see MoveByTransporter
 */
public class Retrieve<T extends Agent> extends MHLBlock_xjal {

    /**
     * This is copied into the rack removal block as ignoreAccessibility.
     */
    public boolean retrieveFromDeepPosition;

    /**
     * This must be set before applyMoveByTransporterDefaults runs.
     */
    public DestinationType destinationTypeTransporter;

    public ReleaseTransporter.DestinationType transporterReleaseDestinationType;

    public boolean customizeResourceChoice;

    /**
     * This is copied into MoveByCrane.releaseCrane when the crane defaults are applied.
     */
    private boolean resourceChoiceDone;

    private boolean optionFlag;

    /**
     * Iteration follows the order in which agents were first put in the map; putting an agent
     * again replaces its value and keeps its place.
     */
    private LinkedHashMap<T, Retrieve<T>.AgentInfo> agentInfos = new LinkedHashMap<>();

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(Retrieve.class);

    /**
     * Instance of Seize block
     */
    public Seize<T> seize;

    /**
     * Block which chose destination during transporter seize
     */
    public SelectOutputIn<T> selectOutputIn1;

    /**
     * Block which chooses destination for leaving transporter
     */
    public SelectOutputIn<T> selectOutputIn2;

    private Level[] levels;

    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    public FlowchartMappedPort out= new FlowchartMappedPort(this);

    /**
     * Destination of a movement: a node, an attractor, a resource pool, an agent, a point or a point in a node.
     */
    private static class Destination implements Serializable {
        private DestinationType type;
        private INode node;
        private Attractor attractor;
        private ResourcePool resourcePool;
        private Agent agent;
        private Point point;

        Destination(INode node) {
            this.node = node;
            type = DestinationType.DEST_NODE;
        }

        Destination(Attractor attractor) {
            this.attractor = attractor;
            type = DestinationType.DEST_ATTRACTOR;
        }

        Destination(ResourcePool resourcePool) {
            this.resourcePool = resourcePool;
            type = DestinationType.DEST_RESOURCE;
        }

        Destination(Agent agent) {
            this.agent = agent;
            type = DestinationType.DEST_AGENT;
        }

        Destination(Point point) {
            this.point = point;
            type = DestinationType.DEST_XYZ;
        }

        Destination(INode node, Point point) {
            this.node = node;
            this.point = point;
            type = DestinationType.DEST_NODE_XYZ;
        }
    }

    protected MoveByTransporter<T> instantiate_moveToDestT_xjal() {
        // Each callback forwards to a Retrieve method and passes the inner block, as the
        // anonymous-class "this", so one handler can tell which inner block is asking.
        return new MoveByTransporter<T>(getEngine(), this, null) {
            @Override
            public Path destinationPath(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationPathOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public boolean destinationPathOffsetFromBeginning(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationPathOffsetFromBeginningOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public double destinationPathOffset(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationPathOffsetOf(this, agent, moveByTransporterAgent);
            }

            @Override
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_destinationPathOffset() {
                // Offsets returned by destinationPathOffset are read as meters, so 2.5 means 2.5 m
                // along the path.
                return LengthUnits.METER;
            }

            @Override
            public Attractor destinationAttractor(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationAttractorOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public Node destinationNode(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationNodeOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public ConveyorPath destinationConveyor(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationConveyorOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public boolean destinationConveyorOffsetFromBeginning(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationConveyorOffsetFromBeginningOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public double destinationConveyorOffset(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationConveyorOffsetOf(this, agent, moveByTransporterAgent);
            }

            @Override
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
                // Conveyor offsets are read as meters.
                return LengthUnits.METER;
            }

            @Override
            public PositionOnConveyor destinationPositionOnConveyor(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationPositionOnConveyorOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public ConveyorStation destinationConveyorStation(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationConveyorStationOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public boolean changeOrientation(T agent) {
                return Retrieve.this.changeOrientationOf(this, agent);
            }

            @Override
            public AgentOrientation orientation(T agent) {
                return Retrieve.this.orientationOf(this, agent);
            }

            @Override
            public double destinationX(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.destinationXOf(this, agent, moveByTransporterAgent);
            }

            @Override
            public double destinationY(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterDestinationY(this, agent, moveByTransporterAgent);
            }

            @Override
            public double destinationZ(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterDestinationZ(this, agent, moveByTransporterAgent);
            }

            @Override
            public boolean destinationInNetwork(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterDestinationInNetwork(this, agent, moveByTransporterAgent);
            }

            @Override
            public INetwork destinationNetwork(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterDestinationNetwork(this, agent, moveByTransporterAgent);
            }

            @Override
            public Level destinationLevel(T agent, Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterDestinationLevel(this, agent, moveByTransporterAgent);
            }

            @Override
            public double unloadingTime(T agent) {
                return Retrieve.this.moveByTransporterUnloadingTime(this, agent);
            }

            @Override
            @MireMexInternalCodegenAPI
            public TimeUnits getUnitsForCodeOf_unloadingTime() {
                // Unloading time is read as seconds, so returning 30 means a 30-second unload.
                return TimeUnits.SECOND;
            }

            @Override
            public ReleaseTransporter.TransporterReleaseMovingPolicy releaseMovingPolicy(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseMovingPolicy(this, moveByTransporterAgent);
            }

            @Override
            public Path releaseDestinationPath(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationPath(this, moveByTransporterAgent);
            }

            @Override
            public boolean releaseDestinationPathOffsetFromBeginning(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationPathOffsetFromBeginning(this, moveByTransporterAgent);
            }

            @Override
            public double releaseDestinationPathOffset(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationPathOffset(this, moveByTransporterAgent);
            }

            @Override
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_releaseDestinationPathOffset() {
                // Release path offsets are read as meters.
                return LengthUnits.METER;
            }

            @Override
            public Attractor releaseDestinationAttractor(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationAttractor(this, moveByTransporterAgent);
            }

            @Override
            public Node releaseDestinationNode(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationNode(this, moveByTransporterAgent);
            }

            @Override
            public ConveyorPath releaseDestinationConveyor(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationConveyor(this, moveByTransporterAgent);
            }

            @Override
            public boolean releaseDestinationConveyorOffsetFromBeginning(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationConveyorOffsetFromBeginning(this, moveByTransporterAgent);
            }

            @Override
            public double releaseDestinationConveyorOffset(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationConveyorOffset(this, moveByTransporterAgent);
            }

            @Override
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_releaseDestinationConveyorOffset() {
                // Release conveyor offsets are read as meters.
                return LengthUnits.METER;
            }

            @Override
            public PositionOnConveyor releaseDestinationPositionOnConveyor(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationPositionOnConveyor(this, moveByTransporterAgent);
            }

            @Override
            public ConveyorStation releaseDestinationConveyorStation(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationConveyorStation(this, moveByTransporterAgent);
            }

            @Override
            public double releaseDestinationX(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationX(this, moveByTransporterAgent);
            }

            @Override
            public double releaseDestinationY(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationY(this, moveByTransporterAgent);
            }

            @Override
            public double releaseDestinationZ(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationZ(this, moveByTransporterAgent);
            }

            @Override
            public boolean releaseDestinationInNetwork(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationInNetwork(this, moveByTransporterAgent);
            }

            @Override
            public INetwork releaseDestinationNetwork(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationNetwork(this, moveByTransporterAgent);
            }

            @Override
            public Level releaseDestinationLevel(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseDestinationLevel(this, moveByTransporterAgent);
            }

            @Override
            public ReleaseTransporter.TransporterReleaseReturnPolicy releaseReturnPolicy(Agent moveByTransporterAgent) {
                return Retrieve.this.moveByTransporterReleaseReturnPolicy(this, moveByTransporterAgent);
            }

            @Override
            public void onRemove(T agent) {
                Retrieve.this.moveByTransporterRemove(this, agent);
            }

            @Override
            public void onReleaseTransporter(T agent, Agent moveByTransporterAgent) {
                Retrieve.this.moveByTransporterRelease(this, agent, moveByTransporterAgent);
            }

            @Override
            public void onUnloadingStarted(T agent, Agent moveByTransporterAgent) {
                Retrieve.this.moveByTransporterUnloadingStart(this, agent, moveByTransporterAgent);
            }

            @Override
            public void onUnloadingFinished(T agent, Agent moveByTransporterAgent) {
                Retrieve.this.moveByTransporterUnloadingFinish(this, agent, moveByTransporterAgent);
            }
        };
    }

    /**
     * Only the fields set here differ from the inner block's own defaults.
     */
    private void applyMoveByTransporterDefaults(MoveByTransporter<T> moveByTransporter, TableInput tableInput_xjal) {
        // destinationTypeTransporter must be non-null here, or getMoveByType() throws a
        // NullPointerException. The block's own enum value is converted to the type
        // MoveByTransporter expects.
        moveByTransporter.destinationType = destinationTypeTransporter.getMoveByType();
        // The inner move never seizes a transporter itself.
        moveByTransporter.seizeTransporter = false;
        moveByTransporter.seizeDestinationType = moveByTransporter._seizeDestinationType_DefaultValue_xjal();
        moveByTransporter.customizeTransporterChoice = moveByTransporter._customizeTransporterChoice_DefaultValue_xjal();
        moveByTransporter.dispatchingPolicy = moveByTransporter._dispatchingPolicy_DefaultValue_xjal();
        moveByTransporter.canceledDestinationType = moveByTransporter._canceledDestinationType_DefaultValue_xjal();
        moveByTransporter.releaseTransporter = moveByTransporter._releaseTransporter_DefaultValue_xjal();
        // The release destination comes from this block's parameter, not from the inner block's
        // default.
        moveByTransporter.releaseDestinationType = transporterReleaseDestinationType;
    }

    @MireMexInternalCodegenAPI
    private void finishMoveByTransporter(MoveByTransporter<T> moveByTransporter, TableInput tableInput_xjal) {

    }

    protected Seize<T> instantiate_seize_xjal() {
        // As with the transporter, every callback is forwarded with the inner Seize passed first.
        return new Seize<T>(getEngine(), this, null) {

            @Override
            public ResourcePool[][] resourceSets(T agent) {
                return Retrieve.this.seizeResourcePools(this, agent);
            }

            @Override
            public boolean sendResources(T agent, Agent unit) {
                return Retrieve.this.seizeAllowed(this, agent, unit);
            }

            @Override
            public double destinationX(T agent, Agent unit) {
                return Retrieve.this.seizeTargetX(this, agent, unit);
            }

            @Override
            public double destinationY(T agent, Agent unit) {
                return Retrieve.this.seizeTargetY(this, agent, unit);
            }

            @Override
            public double destinationZ(T agent, Agent unit) {
                return Retrieve.this.seizeTargetZ(this, agent, unit);
            }

            @Override
            public double priority(T agent) {
                return Retrieve.this.seizePriority(this, agent);
            }

            @Override
            public boolean taskMayPreemptOtherTasks(T agent) {
                return Retrieve.this.seizeMayPreemptOtherTasks(this, agent);
            }

            @Override
            public TaskPreemptionPolicy taskPreemptionPolicy(T agent) {
                return Retrieve.this.seizePreemptionPolicy(this, agent);
            }

            @Override
            public boolean resourceChoiceCondition(T agent, Agent unit, ResourcePool resourcePool) {
                return Retrieve.this.seizeChoiceCondition(this, agent, unit, resourcePool);
            }

            @Override
            public ResourceSelectionMode resourceSelectionMode(T agent, ResourcePool resourcePool) {
                return Retrieve.this.seizeSelectionMode(this, agent, resourcePool);
            }

            // The argument order here is unit first, then agent, which is the reverse of the other
            // callbacks. Keep this order when editing.
            @Override
            public double resourceRating(Agent unit, T agent) {
                return Retrieve.this.seizeRating(this, unit, agent);
            }

            // The arguments are the old unit, then the new unit, then the agent; the result
            // decides between the two units.
            @Override
            public boolean resourceComparison(Agent oldUnit, Agent newUnit, T agent) {
                return Retrieve.this.seizeComparison(this, oldUnit, newUnit, agent);
            }

            @Override
            public Release canceledUnitsRelease(T agent, Agent taskAgent) {
                return Retrieve.this.seizeRelease(this, agent, taskAgent);
            }

            @Override
            public void onSeizeUnit(T agent, Agent taskAgent) {
                Retrieve.this.seizeStart(this, agent, taskAgent);
            }

            @Override
            public void onPrepareUnit(T agent, Agent taskAgent) {
                Retrieve.this.seizeResourceArrived(this, agent, taskAgent);
            }

            @Override
            public void onRemove(T agent) {
                Retrieve.this.seizeRemove(this, agent);
            }

            @Override
            public void onTaskSuspended(T agent, Agent taskAgent) {
                Retrieve.this.seizeTaskSuspended(this, agent, taskAgent);
            }

            @Override
            public void onTaskResumed(T agent, Agent taskAgent) {
                Retrieve.this.seizeTaskResumed(this, agent, taskAgent);
            }
        };
    }

    private void applySeizeDefaults(Seize<T> seize, TableInput tableInput_xjal) {
        seize.seizeFromOnePool = seize._seizeFromOnePool_DefaultValue_xjal();
        seize.seizePolicy = seize._seizePolicy_DefaultValue_xjal();
        seize.capacity = seize._capacity_DefaultValue_xjal();
        // Maximum capacity is switched on here, while the plain capacity keeps the inner block's
        // default.
        seize.maximumCapacity = true;
        // Resources are sent to the point computed by seizeTargetX, seizeTargetY and seizeTargetZ.
        seize.destinationType = Seize.DEST_XYZ;
        seize.entityLocationQueue = seize._entityLocationQueue_DefaultValue_xjal();
        // A terminated task takes the agent out of the flowchart.
        seize.terminatedTaskProcessing = Seize.TERMINATED_REMOVE_FROM_FLOWCHART;
        seize.suspendResumeEntities = seize._suspendResumeEntities_DefaultValue_xjal();
        // This forwards this block's flag, so the choice callbacks below take part only when it is
        // set.
        seize.customizeResourceChoice = customizeResourceChoice;
        seize.taskStartBlocksAreConnected = seize._taskStartBlocksAreConnected_DefaultValue_xjal();
        seize.taskStartBlocks = seize._taskStartBlocks_DefaultValue_xjal();
        seize.enableTimeout = seize._enableTimeout_DefaultValue_xjal();
        seize.enablePreemption = seize._enablePreemption_DefaultValue_xjal();
        // Canceled units are routed to the Release wrap-up, and canceledUnitsRelease supplies that
        // Release.
        seize.canceledUnitsBehavior = Seize.CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP;
        seize.pushProtocol = seize._pushProtocol_DefaultValue_xjal();
        seize.restoreEntityLocationOnExit = seize._restoreEntityLocationOnExit_DefaultValue_xjal();
        seize.forceStatisticsCollection = seize._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void finishSeize(Seize<T> seize, TableInput tableInput_xjal) {

    }

    protected SeizeCrane<T> instantiate_seizeCr_xjal() {
        // Only the removal hook is customized; everything else keeps SeizeCrane's behavior.
        return new SeizeCrane<T>(getEngine(), this, null) {
            @Override
            public void onRemove(T agent) {
                Retrieve.this.seizeCraneRemove(this, agent);
            }
        };
    }

    /**
     * Both settings keep SeizeCrane's own defaults.
     */
    private void applySeizeCraneDefaults(SeizeCrane<T> seizeCrane, TableInput tableInput_xjal) {
        seizeCrane.destinationType = seizeCrane._destinationType_DefaultValue_xjal();
        seizeCrane.useOperationTime = seizeCrane._useOperationTime_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void finishSeizeCrane(SeizeCrane<T> seizeCrane, TableInput tableInput_xjal) {

    }

    protected MoveByCrane<T> instantiate_moveToDestC_xjal() {
        return new MoveByCrane<T>(getEngine(), this, null) {
            @Override
            public double destinationX(T agent) {
                return Retrieve.this.moveByCraneTargetX(this, agent);
            }

            @Override
            public double destinationY(T agent) {
                return Retrieve.this.moveByCraneTargetY(this, agent);
            }

            @Override
            public double destinationZ(T agent) {
                return Retrieve.this.moveByCraneTargetZ(this, agent);
            }

            @Override
            public void onRemove(T agent) {
                Retrieve.this.moveByCraneRemove(this, agent);
            }
        };
    }

    private void applyMoveByCraneDefaults(MoveByCrane<T> moveByCrane, TableInput tableInput_xjal) {
        // The crane moves to the point computed by moveByCraneTargetX, moveByCraneTargetY and
        // moveByCraneTargetZ.
        moveByCrane.destinationType = MoveByCrane.DEST_XYZ;
        moveByCrane.useOperationTime = moveByCrane._useOperationTime_DefaultValue_xjal();
        moveByCrane.seizeCrane = moveByCrane._seizeCrane_DefaultValue_xjal();
        // This copies the value resourceChoiceDone has when these defaults are applied; changing
        // the field later does not change moveByCrane.releaseCrane unless the defaults are applied
        // again.
        moveByCrane.releaseCrane = resourceChoiceDone;
    }

    @MireMexInternalCodegenAPI
    private void finishMoveByCrane(MoveByCrane<T> moveByCrane, TableInput tableInput_xjal) {
    }

    protected RackRemoveInternal instantiate_rackRemoveInternal_xjal() {
        // RackRemoveInternal is not generic, so these callbacks receive plain Agent, not T.
        return new RackRemoveInternal(getEngine(), this, null) {
            @Override
            public void onEnter(Agent rackRemoveAgent) {
                Retrieve.this.rackRemoveStart(this, rackRemoveAgent);
            }

            @Override
            public void onExit(Agent rackRemoveAgent) {
                Retrieve.this.rackRemoveFinish(this, rackRemoveAgent);
            }

            @Override
            public Boolean isFreeSpace(Agent agent) {
                // The boxed Boolean from rackRemoveHasPosition is passed through unchanged, null
                // included.
                return Retrieve.this.rackRemoveHasPosition(this,  agent);
            }

            @Override
            public double delayTime(Agent agent) {
                // The delay time is supplied by rackRemoveLowering.
                return Retrieve.this.rackRemoveLowering(this,  agent);
            }

            @Override
            public double liftSpeed(Agent agent, Agent rackRemoveAgent) {
                // The lift speed is supplied by rackRemoveLoweringSpeed.
                return Retrieve.this.rackRemoveLoweringSpeed(this,  agent, rackRemoveAgent);
            }
        };
    }

    private void applyRackRemoveDefaults(RackRemoveInternal rackRemoveInternal, TableInput tableInput_xjal) {
        // This copies retrieveFromDeepPosition when the defaults are applied; later changes to the
        // field do not reach the inner block.
        rackRemoveInternal.ignoreAccessibility = retrieveFromDeepPosition;
    }

    @MireMexInternalCodegenAPI
    private void finishRackRemove(RackRemoveInternal rackRemoveInternal, TableInput tableInput_xjal) {

    }

    protected SelectOutput<Agent> instantiate_selectOutput_xjal() {
        return new SelectOutput<Agent>(getEngine(), this, null) {
            @Override
            public boolean condition(Agent retrieveAgent) {
                // The true branch is taken when outputIsNotPml returns true.
                return Retrieve.this.outputIsNotPml(this, retrieveAgent);
            }
        };
    }

    private void applySelectOutputDefaults(SelectOutput<Agent> selectOutput, TableInput tableInput_xjal) {
        // The condition is a boolean, not a probability.
        selectOutput.conditionIsProbabilistic = false;
        selectOutput.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void finishSelectOutput(SelectOutput<Agent> selectOutput, TableInput tableInput_xjal) {

    }

    /**
     * This output has no custom logic; it only links to selectOutputIn1 once
     * applyTransporterSeizeOutput runs.
     */
    protected SelectOutputOut<T> instantiate_transporterSeize_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    private void applyTransporterSeizeOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        // This reads selectOutputIn1 when the defaults are applied, so selectOutputIn1 must
        // already be created by then; otherwise the link stays null.
        selectOutputOut.selectOutputIn = this.selectOutputIn1;
    }

    @MireMexInternalCodegenAPI
    private void finishTransporterSeizeOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    protected SelectOutputIn<T> instantiate_selectOutputIn1_xjal() {
        return new SelectOutputIn<T>(getEngine(), this, null) {
            @Override
            public SelectOutputOut choice(T agent) {
                // The output returned here must be one of the four outputs wired to
                // selectOutputIn1 (transporterSeize, craneSeize, resourceSeize, withoutResource).
                return Retrieve.this.outputSeizeTarget(this, agent);
            }
        };
    }

    private void applySelectOutputIn1Defaults(SelectOutputIn<T> selectOutputIn, TableInput tableInput_xjal) {
        // The branch is chosen by choice(), not by probability.
        selectOutputIn.conditionIsProbabilistic = false;
        selectOutputIn.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void finishSelectOutputIn1(SelectOutputIn<T> selectOutputIn, TableInput tableInput_xjal) {

    }

    protected SelectOutputOut<T> instantiate_craneSeize_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    private void applyCraneSeizeOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        selectOutputOut.selectOutputIn = this.selectOutputIn1;
    }

    @MireMexInternalCodegenAPI
    private void finishCraneSeizeOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    protected SelectOutputOut<T> instantiate_resourceSeize_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    private void applyResourceSeizeOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        selectOutputOut.selectOutputIn = this.selectOutputIn1;
    }

    @MireMexInternalCodegenAPI
    private void finishResourceSeizeOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    protected SelectOutputOut<T> instantiate_withoutResource_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    private void applyWithoutResourceOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        selectOutputOut.selectOutputIn = this.selectOutputIn1;
    }

    @MireMexInternalCodegenAPI
    private void finishWithoutResourceOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    protected SelectOutputOut<T> instantiate_transporterRelease_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    private void applyTransporterReleaseOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        // This reads selectOutputIn2 when the defaults are applied, so selectOutputIn2 must
        // already be created by then; the three release outputs all feed it.
        selectOutputOut.selectOutputIn = this.selectOutputIn2;
    }

    @MireMexInternalCodegenAPI
    private void finishTransporterReleaseOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    protected SelectOutputOut<T> instantiate_craneRelease_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    private void applyCraneReleaseOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        selectOutputOut.selectOutputIn = this.selectOutputIn2;
    }

    @MireMexInternalCodegenAPI
    private void finishCraneReleaseOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    protected SelectOutputOut<T> instantiate_resourceRelease_xjal() {
        return new SelectOutputOut<>(getEngine(), this, null);
    }

    private void applyResourceReleaseOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {
        selectOutputOut.selectOutputIn = this.selectOutputIn2;
    }

    @MireMexInternalCodegenAPI
    private void finishResourceReleaseOutput(SelectOutputOut<T> selectOutputOut, TableInput tableInput_xjal) {

    }

    protected SelectOutputIn<T> instantiate_selectOutputIn2_xjal() {
        return new SelectOutputIn<T>(getEngine(), this, null) {
            @Override
            public SelectOutputOut choice(T agent) {
                // The output returned here must be one of transporterRelease, craneRelease or
                // resourceRelease, the outputs wired to selectOutputIn2.
                return Retrieve.this.outputReleaseTarget(this, agent);
            }

            @Override
            public void onEnter(T agent) {
                // This runs for every agent that enters the release selector.
                Retrieve.this.outputReleaseCannotBePreempted(this, agent);
            }
        };
    }

    private void applySelectOutputIn2Defaults(SelectOutputIn<T> selectOutputIn, TableInput tableInput_xjal) {
        // The branch is chosen by choice(), not by probability.
        selectOutputIn.conditionIsProbabilistic = false;
        selectOutputIn.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void finishSelectOutputIn2(SelectOutputIn<T> selectOutputIn, TableInput tableInput_xjal) {

    }
}
