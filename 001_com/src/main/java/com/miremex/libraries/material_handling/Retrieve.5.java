package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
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
import com.miremex.libraries.modules.rack_system_module.BayPointer;
import com.miremex.libraries.modules.rack_system_module.RackBayQueue;
import com.miremex.libraries.modules.rack_system_module.RackItemExtension;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.MoveTo;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourcePreemptionPolicy;
import com.miremex.libraries.processmodeling.ResourceUnitExtension;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;
import com.miremex.libraries.processmodeling.WrapUpPolicy;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Flowchart block that takes agents out of rack cells and sends them on to a destination. The
 * inner queue, delays, transporter move and release all route their callbacks back into this
 * class, so per-agent state lives in one place.
 */
public class Retrieve<T extends Agent> extends MHLBlock_xjal {

    public boolean retrieveFromDeepPosition;
    public Release<T> release;
    public FlowchartMappedPort out = new FlowchartMappedPort(this);
    public SelectOutputIn<T> selectOutputIn2;
    public SelectOutputIn<T> selectOutputIn1;
    public DestinationType destinationTypeTransporter;
    // Retrieval state of each agent currently inside the block
    private LinkedHashMap<T, Retrieve<T>.AgentState> agentStates = new LinkedHashMap<>();
    private boolean resourceChoiceDone;
    private boolean transporterChoiceDone;
    private Level[] levels;

    /**
     * The queue's bay choice, exit and removal are all answered by this block. An agent leaving
     * the queue by either exit or removal therefore reaches code that can update its retrieval
     * state.
     */
    protected RackBayQueue instantiate_rackBayQueue_xjal() {
        return new RackBayQueue(getEngine(),this,null) {
            @Override
            public BayPointer bay(Agent agent) {
                return Retrieve.this.queueBay(this,agent);
            }
            @Override
            public void onExit(Agent exitedAgent, BayPointer exitPointer) {
                Retrieve.this.queueAccessRetrieve(this,exitedAgent,exitPointer);
            }
            @Override
            public void onRemove(Agent removedAgent) {
                Retrieve.this.queueRemove(this,removedAgent);
            }
        };
    }

    private void setupRackBayQueue(RackBayQueue rackBayQueue, TableInput input) {

        // The queue here is used only for taking items out, never for storing them.
        rackBayQueue.store = false;
        // The flag is copied once at setup. Changing retrieveFromDeepPosition afterwards does not
        // reach a queue that has already been set up.
        rackBayQueue.ignoreAccessibility = retrieveFromDeepPosition;
    }

    @MireMexInternalCodegenAPI
    private void initRackBayQueue(RackBayQueue rackBayQueue, TableInput input) {
    }

    /**
     * First delay in the chain. The timing comes from delayTime2, and entry and removal are
     * reported back so the agent's state can follow it.
     */
    protected Delay<T> instantiate_WA_1_xjal() {
        return new Delay<T>(getEngine(),this,null) {
            @Override
            public double delayTime(T agent) {
                return Retrieve.this.delayTime2(this,agent);
            }
            @MireMexInternalCodegenAPI
            public TimeUnits getUnitsForCodeOf_delayTime() {
                return SECOND;
            }
            @Override
            public void onEnter(T enteredAgent,  double delayTime) {
                Retrieve.this.delayEnter(this,enteredAgent,delayTime);
            }
            @Override
            public void onRemove(T removedAgent) {
                Retrieve.this.delayRemove(this,removedAgent);
            }
        };
    }

    private void setupDelay(Delay<T> WA_1, TableInput input) {

        WA_1.type = WA_1._type_DefaultValue_xjal();

        WA_1.capacity = WA_1._capacity_DefaultValue_xjal();
        // Unlimited capacity, so an agent entering this delay never has to wait for a free slot
        // upstream. The other two delays use the same setting.
        WA_1.maximumCapacity = true;
        WA_1.entityLocation = WA_1._entityLocation_DefaultValue_xjal();
        WA_1.pushProtocol = WA_1._pushProtocol_DefaultValue_xjal();
        WA_1.restoreEntityLocationOnExit = WA_1._restoreEntityLocationOnExit_DefaultValue_xjal();
        WA_1.forceStatisticsCollection = WA_1._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initDelay(Delay<T> WA_1, TableInput input) {
    }

    /**
     * Moves the agent with a transporter that was seized before this step. Every destination query
     * is forwarded to this block so one destination setting serves all of them.
     */
    protected MoveByTransporter<T> instantiate_moveToDestTWithoutRelease_xjal() {
        return new MoveByTransporter<T>(getEngine(),this,null) {
            @Override
            public Path destinationPath(T myself, Agent transporter) {
                return Retrieve.this.destinationPathForTransporter(this,myself,transporter);
            }
            @Override
            public boolean destinationPathOffsetFromBeginning(T myself, Agent transporter) {
                return Retrieve.this.destinationPathOffsetFromBeginningForTransporter(this,myself,transporter);
            }
            @Override
            public double destinationPathOffset(T myself, Agent transporter) {
                return Retrieve.this.destinationPathOffsetForTransporter(this,myself,transporter);
            }
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_destinationPathOffset() {
                return METER;
            }
            @Override
            public Attractor destinationAttractor(T myself, Agent transporter) {
                return Retrieve.this.destinationAttractorForTransporter(this,myself,transporter);
            }
            @Override
            public Node destinationNode(T myself, Agent transporter) {
                return Retrieve.this.destinationNodeForTransporter(this,myself,transporter);
            }
            @Override
            public ConveyorPath destinationConveyor(T myself, Agent transporter) {
                return Retrieve.this.destinationConveyorForTransporter(this,myself,transporter);
            }
            @Override
            public boolean destinationConveyorOffsetFromBeginning(T myself, Agent transporter) {
                return Retrieve.this.destinationConveyorOffsetFromBeginningForTransporter(this,myself,transporter);
            }
            @Override
            public double destinationConveyorOffset(T myself, Agent transporter) {
                return Retrieve.this.destinationConveyorOffsetForTransporter(this,myself,transporter);
            }
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
                return METER;
            }
            @Override
            public PositionOnConveyor destinationPositionOnConveyor(T myself, Agent transporter) {
                return Retrieve.this.destinationPositionOnConveyorForTransporter(this,myself,transporter);
            }
            @Override
            public ConveyorStation destinationConveyorStation(T myself, Agent transporter) {
                return Retrieve.this.destinationConveyorStationForTransporter(this,myself,transporter);
            }
            @Override
            public boolean changeOrientation(T myself) {
                return Retrieve.this.changeOrientationForTransporter(this,myself);
            }
            @Override
            public AgentOrientation orientation(T myself) {
                return Retrieve.this.orientationForTransporter(this,myself);
            }
            @Override
            public double destinationX(T myself, Agent transporter) {
                return Retrieve.this.destinationXForTransporter(this,myself,transporter);
            }
            @Override
            public double destinationY(T myself, Agent transporter) {
                return Retrieve.this.destinationYForTransporter(this,myself,transporter);
            }
            @Override
            public double destinationZ(T myself, Agent transporter) {
                return Retrieve.this.destinationZForTransporter(this,myself,transporter);
            }
            @Override
            public boolean destinationInNetwork(T agent, Agent transporter) {
                return Retrieve.this.destinationInNetworkForTransporter(this,agent,transporter);
            }
            @Override
            public INetwork destinationNetwork(T agent, Agent transporter) {
                return Retrieve.this.destinationNetworkForTransporter(this,agent,transporter);
            }
            @Override
            public Level destinationLevel(T agent, Agent transporter) {
                return Retrieve.this.destinationLevelForTransporter(this,agent,transporter);
            }
            @Override
            public void onExit(T exitAgent) {
                Retrieve.this.moveByTransporterClearSeized(this,exitAgent);
            }
            @Override
            public void onRemove(T removeAgent) {
                Retrieve.this.moveByTransporterRemoveAgent(this,removeAgent);
            }
        };
    }

    private void setupMoveByTransporter(MoveByTransporter<T> moveToDestTWithoutRelease, TableInput input) {

        // destinationTypeTransporter must be set before setup runs, since its move type is read
        // here and copied once.
        moveToDestTWithoutRelease.destinationType = destinationTypeTransporter.getMoveByType();

        // Seizing is done by the separate SeizeTransporter step. This move must not seize a second
        // transporter for the same agent.
        moveToDestTWithoutRelease.seizeTransporter = false;

        moveToDestTWithoutRelease.seizeDestinationType = moveToDestTWithoutRelease._seizeDestinationType_DefaultValue_xjal();

        moveToDestTWithoutRelease.customizeTransporterChoice = moveToDestTWithoutRelease._customizeTransporterChoice_DefaultValue_xjal();

        moveToDestTWithoutRelease.dispatchingPolicy = moveToDestTWithoutRelease._dispatchingPolicy_DefaultValue_xjal();

        moveToDestTWithoutRelease.canceledDestinationType = moveToDestTWithoutRelease._canceledDestinationType_DefaultValue_xjal();

        // The transporter stays with the agent after it arrives. Releasing it is left to the
        // release block.
        moveToDestTWithoutRelease.releaseTransporter = false;

        moveToDestTWithoutRelease.releaseDestinationType = moveToDestTWithoutRelease._releaseDestinationType_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initMoveByTransporter(MoveByTransporter<T> moveToDestTWithoutRelease, TableInput input) {
    }

    protected SelectOutputOut<T> instantiate_transporterWithoutRelease_xjal() {
        return new SelectOutputOut(getEngine(),this,null);
    }

    private void setupTransporterWithoutReleaseOutput(SelectOutputOut<T> transporterWithoutRelease, TableInput input) {

        // Agents that moved by transporter without releasing it continue to selectOutputIn2.
        transporterWithoutRelease.selectOutputIn = selectOutputIn2;
    }

    @MireMexInternalCodegenAPI
    private void initTransporterWithoutReleaseOutput(SelectOutputOut<T> transporterWithoutRelease, TableInput input) {
    }

    protected SelectOutputOut<T> instantiate_transporterAlreadySeized_xjal() {
        return new SelectOutputOut(getEngine(),this,null);
    }

    private void setupTransporterAlreadySeizedOutput(SelectOutputOut<T> transporterAlreadySeized, TableInput input) {

        // Both this output and resourceAlreadySeized feed selectOutputIn1. Agents that already
        // hold a transporter or a resource therefore merge into the same next step.
        transporterAlreadySeized.selectOutputIn = selectOutputIn1;
    }

    @MireMexInternalCodegenAPI
    private void initTransporterAlreadySeizedOutput(SelectOutputOut<T> transporterAlreadySeized, TableInput input) {
    }

    /**
     * Delay used on the transporter branch. Its time comes from delayTransporterTime, in seconds.
     */
    protected Delay<T> instantiate_setTransporter_xjal() {
        return new Delay<T>(getEngine(),this,null) {
            @Override
            public double delayTime(T agent) {
                return Retrieve.this.delayTransporterTime(this,agent);
            }
            @MireMexInternalCodegenAPI
            public TimeUnits getUnitsForCodeOf_delayTime() {
                return SECOND;
            }
            @Override
            public void onEnter(T enteredAgent,  double delayTime) {
                Retrieve.this.delayTransporterEnter(this,enteredAgent,delayTime);
            }
        };
    }

    private void setupSetTransporterDelay(Delay<T> setTransporter, TableInput input) {

        setTransporter.type = setTransporter._type_DefaultValue_xjal();

        setTransporter.capacity = setTransporter._capacity_DefaultValue_xjal();
        setTransporter.maximumCapacity = true;
        setTransporter.entityLocation = setTransporter._entityLocation_DefaultValue_xjal();
        setTransporter.pushProtocol = setTransporter._pushProtocol_DefaultValue_xjal();
        setTransporter.restoreEntityLocationOnExit = setTransporter._restoreEntityLocationOnExit_DefaultValue_xjal();
        setTransporter.forceStatisticsCollection = setTransporter._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initSetTransporterDelay(Delay<T> setTransporter, TableInput input) {
    }

    protected SelectOutputOut<T> instantiate_resourceAlreadySeized_xjal() {
        return new SelectOutputOut(getEngine(),this,null);
    }

    private void setupResourceAlreadySeizedOutput(SelectOutputOut<T> resourceAlreadySeized, TableInput input) {

        resourceAlreadySeized.selectOutputIn = selectOutputIn1;
    }

    @MireMexInternalCodegenAPI
    private void initResourceAlreadySeizedOutput(SelectOutputOut<T> resourceAlreadySeized, TableInput input) {
    }

    /**
     * Delay used on the resource branch. Its time comes from delayResourceTime, in seconds.
     */
    protected Delay<T> instantiate_setPML_xjal() {
        return new Delay<T>(getEngine(),this,null) {
            @Override
            public double delayTime(T agent) {
                return Retrieve.this.delayResourceTime(this,agent);
            }
            @MireMexInternalCodegenAPI
            public TimeUnits getUnitsForCodeOf_delayTime() {
                return SECOND;
            }
            @Override
            public void onEnter(T enteredAgent,  double delayTime) {
                Retrieve.this.delayResourceEnter(this,enteredAgent,delayTime);
            }
        };
    }

    private void setupSetPmlDelay(Delay<T> setPML, TableInput input) {

        setPML.type = setPML._type_DefaultValue_xjal();

        setPML.capacity = setPML._capacity_DefaultValue_xjal();
        setPML.maximumCapacity = true;
        setPML.entityLocation = setPML._entityLocation_DefaultValue_xjal();
        setPML.pushProtocol = setPML._pushProtocol_DefaultValue_xjal();
        setPML.restoreEntityLocationOnExit = setPML._restoreEntityLocationOnExit_DefaultValue_xjal();
        setPML.forceStatisticsCollection = setPML._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initSetPmlDelay(Delay<T> setPML, TableInput input) {
    }

    /**
     * Final delay, whose time is given by delayOffsetTime. Entering it is reported as delayFinish.
     */
    protected Delay<T> instantiate_clearPML_xjal() {
        return new Delay<T>(getEngine(),this,null) {
            @Override
            public double delayTime(T agent) {
                return Retrieve.this.delayOffsetTime(this,agent);
            }
            @MireMexInternalCodegenAPI
            public TimeUnits getUnitsForCodeOf_delayTime() {
                return SECOND;
            }
            @Override
            public void onEnter(T enteredAgent,  double delayTime) {
                Retrieve.this.delayFinish(this,enteredAgent,delayTime);
            }
        };
    }

    private void setupClearPmlDelay(Delay<T> clearPML, TableInput input) {

        clearPML.type = clearPML._type_DefaultValue_xjal();

        clearPML.capacity = clearPML._capacity_DefaultValue_xjal();
        clearPML.maximumCapacity = true;
        clearPML.entityLocation = clearPML._entityLocation_DefaultValue_xjal();
        clearPML.pushProtocol = clearPML._pushProtocol_DefaultValue_xjal();
        clearPML.restoreEntityLocationOnExit = clearPML._restoreEntityLocationOnExit_DefaultValue_xjal();
        clearPML.forceStatisticsCollection = clearPML._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initClearPmlDelay(Delay<T> clearPML, TableInput input) {
    }

    private boolean shouldGoHomeAfterRelease(Release<T> release, T agent, Agent resourceUnit){
        return afterReleaseGoHome(agent,resourceUnit);
    }

    private WrapUpPolicy wrapUpPolicy(Release<T> release, T agent, Agent resourceUnit){
        return wrapUpTaskPolicyType(agent,resourceUnit);
    }

    private double wrapUpPriority(Release<T> release, T agent, Agent resourceUnit){
        return wrapUpTaskPriority(agent,resourceUnit);
    }

    private ResourcePreemptionPolicy wrapUpPreemptionPolicy(Release<T> release, T agent, Agent resourceUnit){
        return wrapUpTaskPreemptionPolicy(agent,resourceUnit);
    }

    private void releaseResource(Release<T> release, T agent, Agent resourceUnit){
        onReleaseResource(agent,resourceUnit);
    }

    /**
     * Called when the agent lets go of its resource or transporter.
     */
    private void releaseRackItem(Release<T> release, T agent){
        RackItemExtension rackItemExtension = RackItemExtension.ext(agent);
        // Clearing the link means attachSeizedResource finds nothing later and will not re-attach
        // the agent to a released unit.
        rackItemExtension.setSeizedResource(null);
        agent.setSpeed(getAgentState(agent).retrieveTime);
    }

    /**
     * Last step for an agent leaving the block.
     */
    private void exitPlainTransfer(PlainTransfer<T> plainTransfer, T agent){
        // The agent's entry is dropped before onExit runs, so nothing called from onExit can still
        // find it in agentStates.
        agentStates.remove(agent);
        // The speed saved in the rack item extension is restored in meters per second, so the
        // agent leaves with the speed it had before retrieval.
        agent.setSpeed(RackItemExtension.ext(agent).getSavedSpeed(),MPS);
        onExit(agent);
    }

    /**
     * The moveTo accessors read the agent's Destination. Only the fields for its type are filled,
     * so each accessor may be used only for a matching type. For example, the XYZ accessors apply
     * only to DEST_XYZ or DEST_NODE_XYZ.
     */
    private INode moveToNode(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.node;
    }

    private Attractor moveToAttractor(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.attractor;
    }

    private ResourcePool moveToResourcePool(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.resourcePool;
    }

    private Agent moveToAgent(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.agent;
    }

    private double moveToX(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.point.x;
    }

    private double moveToY(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.point.y;
    }

    private double moveToZ(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).destination.point.z;
    }

    private double moveToSpeed(MoveTo<T> moveTo, T agent){
        return getAgentState(agent).slotDistance;
    }

    /**
     * The MoveTo step is never skipped; every agent passing it is moved.
     */
    private boolean isMoveToEnabled(MoveTo<T> moveTo, T agent){
        return true;
    }

    private double moveToTimeout(MoveTo<T> moveTo, T agent){
        return speedOf(agent);
    }

    /**
     * If the agent holds a resource or transporter, the agent is attached to it and placed on the
     * same network, so both travel together. With no seized resource, nothing is attached and the
     * agent's network is left unchanged.
     */
    private void attachSeizedResource(MoveTo<T> moveTo, T agent){
        Agent seizedResource = agent.ext(RackItemExtension.class).getSeizedResource();
        if(seizedResource != null){
            seizedResource.ext(ResourceUnitExtension.class).setAttached(agent);
            agent.setNetwork(seizedResource.getNetwork());
        }
    }

    private void removeMoveTo(MoveTo<T> moveTo, T agent){
        onRemove(agent);
    }

    /**
     * Fleet from which the transporter for this agent is requested.
     */
    private TransporterFleet seizeTransporterFleet(SeizeTransporter<T> seizeTransporter, T agent){
        return getAgentState(agent).fleet;
    }

    /**
     * The transporter is sent to the position the agent was retrieved at, on the level of the
     * storage holding the agent's cell.
     */
    private double seizeTransporterX(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        return getAgentState(agent).retrievedPosition.x;
    }

    private double seizeTransporterY(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        return getAgentState(agent).retrievedPosition.y;
    }

    private double seizeTransporterZ(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        return getAgentState(agent).retrievedPosition.z;
    }

    private Level seizeTransporterLevel(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        return getAgentState(agent).cellPointer.getStorage().getLevel();
    }

    private double seizeTransporterPriority(SeizeTransporter<T> seizeTransporter, T agent){
        return priority(agent);
    }

    private SeizeTransporter.TransporterTaskPreemptionPolicy seizeTransporterPreemptionPolicy(SeizeTransporter<T> seizeTransporter, T agent){
        return transporterTaskPreemptionPolicy(agent);
    }

    private boolean isTransporterChoiceAllowed(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter, TransporterFleet<?> fleet){
        return transporterChoiceCondition(agent,transporter,fleet);
    }

    private boolean isTransporterComparisonTrue(SeizeTransporter<T> seizeTransporter, Agent transporter1, Agent transporter2, T agent){
        return transporterComparison(transporter1,transporter2,agent);
    }

    private double transporterRatingValue(SeizeTransporter<T> seizeTransporter, Agent transporter, T agent){
        return transporterRating(transporter,agent);
    }

    private SeizeTransporter.TransporterTaskPreemptionPolicy seizeTransporterAtDowntime(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter, Downtime downtime){
        return TransporterSeizeAtDowntimePolicy(agent,transporter,downtime);
    }

    private Enter seizeTransporterTerminatedEnter(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        return TransporterSeizeTerminatedTasksEnter(agent,transporter);
    }

    /**
     * The transporter is recorded on the agent before the user callback runs, so
     * onSeizeTransporter can already read it from the extension.
     */
    private void onSeizeTransporterResource(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        RackItemExtension rackItemExtension = RackItemExtension.ext(agent);
        rackItemExtension.setSeizedResource(transporter);
        onSeizeTransporter(agent,transporter);
    }

    private void onTransporterTaskTerminated(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        TransporterOnTaskTerminated(agent,transporter);
    }

    private void onSeizeTransporterRemove(SeizeTransporter<T> seizeTransporter, T agent){
        onRemove(agent);
    }

    /**
     * Requires that a transporter has been recorded on the agent, because its level is read
     * without a check. This holds after onSeizeTransporterResource has run.
     */
    private void onSeizeTransporterCleanup(SeizeTransporter<T> seizeTransporter, T agent){
        Agent transporter = agent.ext(RackItemExtension.class).getSeizedResource();
        Level level = transporter.getLevel();
        // Refreshes the settings for the transporter's current level so they reflect this
        // transporter.
        getSettings().forLevel(level).update(transporter);
        // A path-guided transporter is marked unavailable while it works on this agent.
        if(getAgentState(agent).isPathGuided()){
            TransporterExtension.ext(transporter).setAvailable(false);
        }
    }

    /**
     * While the task is suspended the agent holds no transporter, so attachSeizedResource will not
     * attach it to one.
     */
    private void suspendTransporterTask(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        RackItemExtension rackItemExtension = RackItemExtension.ext(agent);
        rackItemExtension.setSeizedResource(null);
        onTaskSuspendedTransporter(agent,transporter);
    }

    private void resumeTransporterTask(SeizeTransporter<T> seizeTransporter, T agent, Agent transporter){
        RackItemExtension rackItemExtension = RackItemExtension.ext(agent);
        // On resume the same transporter is recorded again before the user callback runs.
        rackItemExtension.setSeizedResource(transporter);
        onTaskResumedTransporter(agent,transporter);
    }

    private Path destinationPathOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationPathTransporter(agent,transporter);
    }

    private boolean destinationPathOffsetFromBeginningOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationPathOffsetFromBeginningTransporter(agent,transporter);
    }

    /**
     * Meters are passed so the offset matches the units declared for the path offset of the
     * transporter move.
     */
    private double destinationPathOffsetOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationPathOffsetTransporter(agent,transporter,METER);
    }

    private Attractor destinationAttractorOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationAttractorTransporter(agent,transporter);
    }

    private Node destinationNodeOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationNodeTransporter(agent,transporter);
    }

    private ConveyorPath destinationConveyorOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationConveyorTransporter(agent,transporter);
    }

    private boolean destinationConveyorOffsetFromBeginningOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationConveyorOffsetFromBeginningTransporter(agent,transporter);
    }

    /**
     * Meters again, matching the units declared for the conveyor offset.
     */
    private double destinationConveyorOffsetOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationConveyorOffsetTransporter(agent,transporter,METER);
    }

    private PositionOnConveyor destinationPositionOnConveyorOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationPositionOnConveyorTransporter(agent,transporter);
    }

    private ConveyorStation destinationConveyorStationOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationConveyorStationTransporter(agent,transporter);
    }

    private boolean changeOrientationOf(MoveByTransporter<T> moveToDestT_1, T agent){
        return changeOrientation(agent);
    }

    private AgentOrientation orientationOf(MoveByTransporter<T> moveToDestT_1, T agent){
        return orientation(agent);
    }

    private double destinationXOf(MoveByTransporter<T> moveToDestT_1, T agent, Agent transporter){
        return destinationXTransporter(agent,transporter);
    }

    // Where a retrieved agent is sent; only the fields matching the type are set
    private static class Destination implements Serializable{
        private DestinationType type;
        private INode node;
        private Attractor attractor;
        private ResourcePool resourcePool;
        private Agent agent;
        private Point point;

        /**
         * Each constructor fixes the type together with its field. The type always tells which
         * fields can be read.
         */
        Destination(INode node){
            this.node = node;
            this.type = DestinationType.DEST_NODE;
        }
        Destination(Attractor attractor){
            this.attractor = attractor;
            this.type = DestinationType.DEST_ATTRACTOR;
        }
        Destination(ResourcePool resourcePool){
            this.resourcePool = resourcePool;
            this.type = DestinationType.DEST_RESOURCE;
        }
        Destination(Agent agent){
            this.agent = agent;
            this.type = DestinationType.DEST_AGENT;
        }
        Destination(Point point){
            this.point = point;
            this.type = DestinationType.DEST_XYZ;
        }
        /**
         * The only destination with two fields set: a node together with a point.
         */
        Destination(INode node, Point point){
            this.node = node;
            this.point = point;
            this.type = DestinationType.DEST_NODE_XYZ;
        }
    }

    /**
     * Built once for the class, not per instance, from Retrieve.class.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(Retrieve.class);
}
