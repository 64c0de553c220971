/*
 * Seizes a transporter for each serviced agent by wrapping a seize block and a small set of
 * embedded flowchart blocks. The agent enters the seize block through the mapped in port, and the
 * seize block's out is mapped to out. Each embedded block is an anonymous subclass whose callbacks
 * forward to private adapters here, and those adapters call the public overridable parameter
 * methods. After taskStart, selectOutput1 sends a resumed transporter that already stands at its
 * agent straight back to seize.preparedUnits; any other unit goes through selectOutput to a
 * free-space or network send-to block. A suspend flag kept on TransporterServiceSubtask is read
 * and written by suspension, destination resolution, the arrival check and the send-to exits,
 * while canceled units go to the embedded ReleaseTransporter, configured from the canceled*
 * methods.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.modules.navigation_mesh.NavMeshFunnelAlgorithm;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.ResourceEntityServiceTask;
import com.miremex.libraries.processmodeling.ResourceEntityServiceTaskWholeSetPolicy;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourceRequestWholeSet;
import com.miremex.libraries.processmodeling.ResourceSelectionMode;
import com.miremex.libraries.processmodeling.ResourceTaskPrioritySettings;
import com.miremex.libraries.processmodeling.ResourceTaskStart;
import com.miremex.libraries.processmodeling.ResourceUnitCustomTask;
import com.miremex.libraries.processmodeling.ResourceUnitEntityServiceSubtask;
import com.miremex.libraries.processmodeling.ResourceUnitExtension;
import com.miremex.libraries.processmodeling.ResourceUnitTask;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Seizes a transporter for a serviced agent.
 * <p>
 * The transporter is chosen from the fleet returned by {@link #fleet} according to the {@link #dispatchingPolicy}
 * and then moves to the destination defined by {@link #destinationType}, either in free space or along a network.
 * Transporters of canceled tasks are released and sent to the destination defined by
 * {@link #canceledDestinationType}.
 */
public class SeizeTransporter<T extends Agent> extends MHLBlock_xjal implements ResourceCompatibleBlock {
    /**
     * How to define the location the transporter moves to.
     */
    public enum DestinationType {

        /**
         * Use the location of the serviced agent
         */
        DEST_AGENT,

        /**
         * Use markup node location
         */
        DEST_NODE,

        /**
         * Use markup attractor location
         */
        DEST_ATTRACTOR,

        /**
         * Use markup path and offset instead of x, y, z coordinates
         */
        DEST_PATH,

        /**
         * Use markup conveyor and offset instead of x, y, z coordinates
         */
        DEST_CONVEYOR,

        /**
         * Use a position on conveyor
         */
        DEST_POSITION_ON_CONVEYOR,

        /**
         * Use markup conveyor station
         */
        DEST_CONVEYOR_STATION,

        /**
         * Use the x, y, z coordinates
         */
        DEST_XYZ
    }

    /**
     * Specify how to dispatch transporters to agents
     */
    public enum DispatchingPolicy {
        /**
         * Transporters are considered equal
         */
        DISPATCHING_POLICY_SOME_TRANSPORTER(ResourceSelectionMode.RESOURCE_SELECTION_SOME_UNIT),

        /**
         * Nearest transporter is chosen to a serviced
         */
        DISPATCHING_POLICY_NEAREST(ResourceSelectionMode.RESOURCE_SELECTION_NEAREST),

        /**
         * Shortest path is chosen. For path-guided model, distance
         * is measured using markup; for free-space model, NavMesh library is used.
         */
        DISPATCHING_POLICY_SHORTEST_PATH(ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_RATING_VALUE),

        /**
         * Transporters are ranked by function {@link SeizeTransporter#transporterRating}
         */
        DISPATCHING_POLICY_BASED_ON_RATING_VALUE(ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_RATING_VALUE),

        /**
         * Transporters are ranked by function {@link SeizeTransporter#transporterComparison}
         */
        DISPATCHING_POLICY_BASED_ON_COMPARISON(ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_COMPARISON);

        /**
         * Each dispatching policy carries the ResourceSelectionMode that onBeforeInit hands to the
         * seize block. DISPATCHING_POLICY_SHORTEST_PATH and
         * DISPATCHING_POLICY_BASED_ON_RATING_VALUE share the rating mode.
         * resolveShortestPathRating tells them apart by checking dispatchingPolicy itself: it
         * computes a route length for the first and calls transporterRating for the second.
         */
        DispatchingPolicy(ResourceSelectionMode resourceSelectionMode) {
            this.resourceSelectionMode = resourceSelectionMode;
        }

        /**
         * Fixed per constant and read only through dispatchingPolicy.resourceSelectionMode, so the
         * current value of dispatchingPolicy decides the mode each time it is asked for.
         */
        private final ResourceSelectionMode resourceSelectionMode;
    }

    /**
     * How the current task of a transporter may be preempted.
     */
    public enum TransporterTaskPreemptionPolicy {
        /**
         * The task is not preempted
         */
        PP_NO_PREEMPTION,

        /**
         * The serviced agent may seize any transporter
         */
        PP_SEIZE_ANY_RESOURCE,

        /**
         * Accepted only from atDowntimePolicy, where TransporterServiceSubtask.preemptionPolicy
         * maps it to Seize.PP_WAIT_FOR_ORIGINAL_RESOURCE. If taskPreemptionPolicy returns it,
         * mapPreemptionPolicy reaches its default branch and raises an unsupported-policy error.
         */
        PP_WAIT_FOR_ORIGINAL,

        /**
         * Like PP_WAIT_FOR_ORIGINAL, it is honoured only for downtime preemption, where it maps to
         * Seize.PP_TERMINATE_SERVING. Terminating one subtask ends its whole task through
         * TransporterWholeSetTask.onTerminateSubtask.
         */
        PP_TERMINATE
    }

    /**
     * Returns the fleet from which a transporter is seized for the serviced agent
     *
     * @param agent Serviced agent
     */
    public TransporterFleet fleet(T agent) {
        // Returns null unless overridden, and resolveFleetPool reports an unspecified fleet
        // parameter on null, so a model has to supply a fleet. Seizing reads only the fleet's
        // resourcePool. The fleet that transporterChoiceCondition receives comes from the
        // transporter's own extension instead.
        return null;
    }

    /**
     * Type of the location where the transporter moves to the serviced agent
     *
     * @see #destinationPath
     * @see #destinationPathOffset
     * @see #destinationAttractor
     * @see #destinationNode
     * @see #destinationConveyor
     * @see #destinationConveyorOffset
     * @see #destinationPositionOnConveyor
     * @see #destinationConveyorStation
     * @see #destinationX
     * @see #destinationY
     * @see #destinationZ
     * @see #destinationLevel
     * @see #destinationNetwork
     * @see #destinationInNetwork
     */
    public DestinationType destinationType;

    /**
     * Value that defines priority of a transporter task
     *
     * @param agent Serviced agent
     */
    public double priority(T agent) {
        // Forwarded through resolvePriority to the seize block as the task priority of each
        // entering agent. The default gives every task priority 0.
        return 0.0;
    }

    /**
     * Determines whether the task may preempt other tasks
     *
     * @param agent Serviced agent
     */
    public boolean taskMayPreemptOtherTasks(T agent) {
        // Forwarded to the seize block through mayPreemptOthers. The default returns true for
        // every agent.
        return true;
    }

    /**
     * Defines the preemption policy of the transporter task.
     *
     * @param agent Serviced agent
     */
    public TransporterTaskPreemptionPolicy taskPreemptionPolicy(T agent) {
        // Translated by mapPreemptionPolicy, which accepts only PP_NO_PREEMPTION and
        // PP_SEIZE_ANY_RESOURCE. A null result is reported as an unspecified parameter, and the
        // other two constants are reported as unsupported.
        return PP_NO_PREEMPTION;
    }

    /**
     * If true, only transporters for which {@link #transporterChoiceCondition} returns true may be chosen
     */
    public boolean customizeTransporterChoice;

    /**
     * If customized condition is true for a transporter in a fleet.
     *
     * @param agent       Serviced agent
     * @param transporter Potential transporter
     * @param fleet       Potential transporter fleet
     */
    public boolean transporterChoiceCondition(T agent, Agent transporter, TransporterFleet<?> fleet) {
        // Consulted by isTransporterAvailable only when customizeTransporterChoice is true, and
        // only after the busy and lift checks have passed. It therefore never sees a transporter
        // that has a serviced entity while delivering or processing, nor one that has a lift
        // assigned.
        return true;
    }

    /**
     * Specifies which criteria is to be used when choosing a transporter from a corresponding fleet
     *
     * @see #transporterComparison
     * @see #transporterRating
     */
    public DispatchingPolicy dispatchingPolicy;

    /**
     * Define criteria for transporter choice when dispatching policy {@link #dispatchingPolicy} is defined via
     * function
     *
     * @param transporter1 First potential transporter
     * @param transporter2 Second potential transporter
     * @param agent        Serviced agent
     */
    public boolean transporterComparison(Agent transporter1, Agent transporter2, T agent) {
        // Forwarded as the seize block's resource comparison, which is the selection mode set by
        // DISPATCHING_POLICY_BASED_ON_COMPARISON. The default false states no preference between
        // the two transporters.
        return false;
    }

    /**
     * Define rank for transporter when dispatching policy {@link #dispatchingPolicy} is defined via function
     *
     * @param transporter Potential transporter
     * @param agent       Serviced agent
     */
    public double transporterRating(Agent transporter, T agent) {
        // Reached through resolveShortestPathRating only when dispatchingPolicy is not
        // DISPATCHING_POLICY_SHORTEST_PATH. Under the shortest-path policy the negated route
        // length is used in its place.
        return 0;
    }

    /**
     * Chooses how a transporter's service subtask reacts when a downtime, arriving as a
     * ResourceUnitCustomTask, competes for the unit. TransporterServiceSubtask.preemptionPolicy
     * calls it with the subtask's serviced agent, its unit and the downtime, then maps each
     * constant to a Seize policy. The default waits for the original transporter. A null result
     * makes that switch throw NullPointerException.
     */
    public TransporterTaskPreemptionPolicy atDowntimePolicy(T agent, Agent transporter, Downtime downtime) {
        return PP_WAIT_FOR_ORIGINAL;
    }

    /**
     * Forwarded to the seize block as the Enter block for agents whose tasks are terminated. The
     * default null is passed through unchanged.
     */
    public Enter terminatedTasksEnter(T agent, Agent transporter) {
        return null;
    }

    /**
     * Called when agent enters the SeizeTransporter block
     */
    public void onEnter(T agent) {
    }

    /**
     * Called when a transporter is seized for the serviced agent.
     *
     * @param agent       Serviced agent
     * @param transporter Seized transporter
     */
    public void onSeizeTransporter(T agent, Agent transporter) {
    }

    /**
     * Called when the task of the serviced agent is terminated.
     *
     * @param agent       Serviced agent
     * @param transporter Transporter
     */
    public void onTaskTerminated(T agent, Agent transporter) {
    }

    /**
     * Called when the agent is removed from the block
     *
     * @param agent removed agent
     */
    public void onRemove(T agent) {
    }

    /**
     * Called when the agent exits the block.
     */
    public void onExit(T agent) {
    }

    /**
     * Called when the task of the serviced agent is suspended
     *
     * @param agent       Serviced agent
     * @param transporter Transporter whose task is suspended
     */
    public void onTaskSuspended(T agent, Agent transporter) {
    }

    /**
     * Called after onSeizeTaskResumed has stored the transporter back on the agent's
     * MaterialItemExtension, so inside this callback the extension already names the resuming
     * transporter.
     */
    public void onTaskResumed(T agent, Agent transporter) {
    }

    /**
     * Moving policy of the transporter released when its task is canceled.
     *
     * @param agent released transporter
     */
    public ReleaseTransporter.TransporterReleaseMovingPolicy canceledMovingPolicy(Agent agent) {
        // Used only by the embedded release block for transporters of canceled tasks, and its
        // parameter is the transporter rather than the serviced agent. The default sends the
        // transporter back home.
        return MP_RETURNS_TO_HOME;
    }

    /**
     * Type of the destination where the transporter moves when its task is canceled
     *
     * @see #canceledMovingPolicy
     * @see #canceledDestinationPath
     * @see #canceledDestinationPathOffset
     * @see #canceledDestinationAttractor
     * @see #canceledDestinationNode
     * @see #canceledDestinationConveyor
     * @see #canceledDestinationConveyorOffset
     * @see #canceledDestinationConveyorStation
     * @see #canceledDestinationX
     * @see #canceledDestinationY
     * @see #canceledDestinationZ
     * @see #canceledDestinationLevel
     * @see #canceledDestinationNetwork
     * @see #canceledDestinationInNetwork
     */
    public ReleaseTransporter.DestinationType canceledDestinationType;

    /**
     * Queue of serviced agents waiting for transporters
     */
    public Seize<T> seize;

    /**
     * Starts the task of a seized transporter.
     */
    public ResourceTaskStart<Agent> taskStart;

    /**
     * Routes the transporter depending on whether it uses path-guided navigation.
     */
    public SelectOutput<Agent> selectOutput;

    /**
     * Moves the transporter to the serviced agent in free space.
     */
    public FreeSpaceSendTo_xjal<Agent> freeSpaceSendTo;

    /**
     * Moves the transporter to the serviced agent along the network.
     */
    public LineGuidedSendTo_xjal<Agent> lineGuidedSendTo;

    /**
     * Releases transporters of canceled tasks.
     */
    public ReleaseTransporter<Agent> release;

    /**
     * Checks whether the transporter of a resumed task is already at the serviced agent.
     */
    public SelectOutput<Agent> selectOutput1;

    /**
     * The size of {@link #seize}
     */
    public int size() {
        // Counts only agents held by the seize block; transporters moving inside the send-to or
        // release blocks are not included. The icon's size counter and the Contains line of
        // toString both show this value.
        return seize.size();
    }

    /**
     * These private adapters receive the seize block's callbacks, which carry the block as the
     * first argument, and pass them to the public parameter methods. The block argument is ignored
     * in each of them.
     */
    private ResourcePool resolvePool(Seize<T> _block, T _agent) {
        return resolveFleetPool(_agent);
    }

    private double resolvePriority(Seize<T> _block, T _agent) {
        return priority(_agent);
    }

    private boolean mayPreemptOthers(Seize<T> _block, T _agent) {
        return taskMayPreemptOtherTasks(_agent);
    }

    private TaskPreemptionPolicy resolvePreemptionPolicy(Seize<T> _block, T _agent) {
        return mapPreemptionPolicy(_agent);
    }

    private Enter resolveTerminatedTasksEnter(Seize<T> _block, T _agent, Agent resource) {
        return terminatedTasksEnter(_agent, resource);
    }

    private boolean isChoiceAllowed(Seize<T> _block, T _agent, Agent _resource, ResourcePool pool) {
        return isTransporterAvailable(_agent, _resource, pool);
    }

    private ResourceSelectionMode resolveSelectionMode(Seize<T> _block, T _agent, ResourcePool _pool) {
        // Ignores both the agent and the pool. The mode comes from dispatchingPolicy alone,
        // through onBeforeInit, which reports an unspecified parameter when the field is null.
        return onBeforeInit();
    }

    private double resolveRating(Seize<T> _block, Agent _resource, T _agent) {
        // Both rating-based policies arrive here. The shortest-path branch computes a route
        // distance, and any other policy falls through to transporterRating.
        return resolveShortestPathRating(_resource, _agent);
    }

    private boolean resolveComparison(Seize<T> _block, Agent _resource1, Agent _resource2, T _agent) {
        return transporterComparison(_resource1, _resource2, _agent);
    }

    private Release resolveCanceledRelease(Seize<T> _block, T _agent, Agent _resource) {
        // Every canceled unit goes to the inner Release of the embedded ReleaseTransporter,
        // whatever the agent or unit. This goes together with the canceledUnitsBehavior set in
        // configureSeize.
        return release.release;
    }

    private void onSeizeEnter(Seize<T> _block, T _agent) {
        // An agent whose MaterialItemExtension already names a transporter is rejected before the
        // user's onEnter runs; without this check, onSeizeUnit3 would later overwrite that
        // existing link.
        if (MaterialItemExtension.ext(_agent).getTransporter() != null) {
            error(Messages.ErrorMessage.AGENT_ALREADY_SEIZED_TRANSPORTER.format(_agent));
        }
        onEnter(_agent);
    }

    private void onSeizeUnit3(Seize<T> _block, T _agent, Agent _resource) {
        // The link is stored before onSeizeTransporter runs, so user code can read it.
        // onSeizeRemove and onSeizeTaskSuspended clear it, and onSeizeTaskResumed restores it.
        MaterialItemExtension.ext(_agent).setTransporter(_resource);
        onSeizeTransporter(_agent, _resource);
    }

    private void onSeizeExit(Seize<T> _block, T _agent) {
        onExit(_agent);
    }

    private void onSeizeRemove(Seize<T> _block, T _agent) {
        // Clearing the link lets the agent enter a SeizeTransporter again later without tripping
        // the already-seized check in onSeizeEnter.
        MaterialItemExtension.ext(_agent).setTransporter((Agent)null);
        onRemove(_agent);
    }

    private void onSeizeTaskTerminated(Seize<T> _block, T _agent, Agent _resource) {
        onTaskTerminated(_agent, _resource);
    }

    private void onSeizeTaskSuspended(Seize<T> _block, T _agent, Agent _resource) {
        // A suspended task drops the agent's transporter link, so the agent appears unserved for
        // the length of the suspension. onSeizeTaskResumed writes the resuming unit back.
        MaterialItemExtension.ext(_agent).setTransporter((Agent) null);
        onTaskSuspended(_agent, _resource);
    }

    private void onSeizeTaskResumed(Seize<T> _block, T _agent, Agent _resource) {
        MaterialItemExtension.ext(_agent).setTransporter(_resource);
        onTaskResumed(_agent, _resource);
    }

    private boolean isPathGuided(SelectOutput<Agent> _block, Agent _agent) {
        // True sends the transporter out of selectOutput's true port to lineGuidedSendTo. Any
        // other navigation type, free space included, goes to freeSpaceSendTo.
        return TransporterExtension.ext(_agent).getNavigationType() == TransporterNavigationType.PATH_GUIDED_NAVIGATION;
    }

    private ILocation resolveFreeSpaceTarget(FreeSpaceSendTo_xjal<Agent> _block, Agent _transporter) {
        return resolveFreeSpaceTargetLocation(_transporter);
    }

    private void onFreeSpaceEnter(FreeSpaceSendTo_xjal<Agent> _block, Agent _transporter) {
        // GOING_TO_AGENT is not one of the busy states tested in isTransporterAvailable. onSuspend
        // also sets no suspend flag for a unit in this state.
        TransporterExtension.ext(_transporter).setState(TransporterState.GOING_TO_AGENT);
    }

    private void onFreeSpaceExit(FreeSpaceSendTo_xjal<Agent> _block, Agent _transporter) {
        // On arrival the fleet is notified first, and then the state becomes PROCESSING, which
        // isTransporterAvailable treats as busy while a serviced entity is set. The suspend flag
        // is cleared last. clearSuspendFlag throws if the unit's current task is not a
        // TransporterServiceSubtask.
        TransporterExtension te = TransporterExtension.ext(_transporter);
        te.getFleet().onDestinationReached(_transporter);
        te.setState(TransporterState.PROCESSING);
        clearSuspendFlag(_transporter);
    }

    private ILocation resolveLineGuidedTarget(LineGuidedSendTo_xjal<Agent> _block, Agent _transporter) {
        return resolveNetworkPathLocation(_transporter);
    }

    private void onLineGuidedEnter(LineGuidedSendTo_xjal<Agent> _block, Agent _transporter) {
        TransporterExtension.ext(_transporter).setState(TransporterState.GOING_TO_AGENT);
    }

    private void onLineGuidedExit(LineGuidedSendTo_xjal<Agent> _block, Agent _transporter) {
        // Same arrival sequence as onFreeSpaceExit. Both send-to blocks feed the seize block's
        // preparedUnits port.
        TransporterExtension te = TransporterExtension.ext(_transporter);
        te.getFleet().onDestinationReached(_transporter);
        te.setState(TransporterState.PROCESSING);
        clearSuspendFlag(_transporter);
    }

    /**
     * The canceled-destination adapters below pass the transporter through unchanged. Offsets are
     * requested in meters, which matches the getUnitsForCodeOf_* overrides in the embedded release
     * block.
     */
    private ReleaseTransporter.TransporterReleaseMovingPolicy resolveCanceledMovingPolicy(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledMovingPolicy(_agent);
    }

    private Path resolveCanceledPath(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationPath(_agent);
    }

    private boolean isCanceledPathOffsetFromBeginning(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationPathOffsetFromBeginning(_agent);
    }

    private double resolveCanceledPathOffset(ReleaseTransporter<Agent> _block, Agent _agent) {
        // Converted through the unit-aware overload into meters. Because the plain method is
        // already treated as meters, a value of 12 comes back as 12.
        return canceledDestinationPathOffset(_agent, METER);
    }

    private Attractor resolveCanceledAttractor(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationAttractor(_agent);
    }

    private Node resolveCanceledNode(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationNode(_agent);
    }

    private ConveyorPath resolveCanceledConveyor(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationConveyor(_agent);
    }

    private boolean isCanceledConveyorOffsetFromBeginning(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationConveyorOffsetFromBeginning(_agent);
    }

    private double resolveCanceledConveyorOffset(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationConveyorOffset(_agent, METER);
    }

    private PositionOnConveyor resolveCanceledPositionOnConveyor(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationPositionOnConveyor(_agent);
    }

    private ConveyorStation resolveCanceledConveyorStation(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationConveyorStation(_agent);
    }

    private double resolveCanceledX(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationX(_agent);
    }

    private double resolveCanceledY(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationY(_agent);
    }

    private double resolveCanceledZ(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationZ(_agent);
    }

    private boolean isCanceledInNetwork(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationInNetwork(_agent);
    }

    private INetwork resolveCanceledNetwork(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationNetwork(_agent);
    }

    private Level resolveCanceledLevel(ReleaseTransporter<Agent> _block, Agent _agent) {
        return canceledDestinationLevel(_agent);
    }

    private boolean hasArrivedAtAgent(SelectOutput<Agent> _block, Agent _agent) {
        // Delegates to hasArrivedAtServiced. A true result sends the resumed transporter directly
        // to preparedUnits and skips navigation.
        return hasArrivedAtServiced(_agent);
    }

    private void onSelectOutputTrue(SelectOutput<Agent> _block, Agent _agent) {
        // resumeSimpleTask has to clear the suspend flag here, because no send-to block will run
        // for this transporter and so nothing else would clear it.
        resumeSimpleTask(_agent);
    }

    private void onSelectOutputFalse(SelectOutput<Agent> _block, Agent _agent) {
        // A transporter that is not already at its agent keeps the suspend flag while
        // selectOutput routes it, so its send-to target is the serviced agent's location. The
        // flag is cleared when the send-to block exits.
    }

    /**
     * Resolves position at which the serviced agent is located
     */
    private ILocation resolveServicedEntityLocation(Agent _transporter) {
        // The serviced entity is read from the unit's ResourceUnitExtension and cast to T without
        // a check. The location then follows destinationType, unless the suspend flag overrides
        // it.
        Agent servicedEntity = _transporter.ext(ResourceUnitExtension.class).getServicedEntity();
        return resolveDestinationLocation(_transporter, (T) servicedEntity);
    }

    /**
     * Returns the internal input port corresponding to the given port
     */
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> port) {
        // Delegates straight to seize, because the in port of this block is mapped onto seize.in.
        return seize.getInPort(port);
    }


    private ResourcePool resolveFleetPool(T agent) {
        // The seize block calls this for each agent to pick the pool. A null fleet is reported as
        // an unspecified parameter before its pool is read.
        TransporterFleet fleet = fleet(agent);
        if (fleet == null) {
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("fleet"));
        }

        return fleet.resourcePool;
    }

    private ILocation resolveSpaceLocation(T _agent, Agent _transporter) {
        // The agent must be located in some space. Free-space transporters also need the agent to
        // be on a level. A path-guided transporter accepts an agent with no level, because its
        // send-to target is snapped onto its network afterwards.
        if (_agent.getSpace() == null) {
            error(Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_SPACE.format(_agent));
        }

        if (TransporterExtension.ext(_transporter).getNavigationType() == TransporterNavigationType.FREE_SPACE_NAVIGATION && _agent.getLevel() == null) {
            error(Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_LEVEL.format(_agent));
        }

        return MarkupUtils.getLocationOfAgent(_agent);
    }

    private ILocation resolveDestinationPathLocation(T agent, Agent transporter) {
        // A null path is reported as unspecified and a negative offset as out of range. When
        // destinationPathOffsetFromBeginning is false, the offset is measured back from the end.
        // Example: on a 50 m path, an offset of 10 from the end gives 50 - 10 = 40 from the start.
        Path path = destinationPath(agent, transporter);
        if (path == null) {
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destintationPath"));
        }

        double offset = destinationPathOffset(agent, transporter);
        if (offset < 0) {
            error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("destinationPathOffset", 0));
        }

        if (!destinationPathOffsetFromBeginning(agent, transporter)) {
            offset = path.length(METER) - offset;
        }

        return new LocationPathOffset(path, offset, null);
    }

    private TaskPreemptionPolicy mapPreemptionPolicy(T agent) {
        // Only the two Seize-level policies are accepted here. Waiting for the original unit and
        // termination can be chosen only through atDowntimePolicy.
        TransporterTaskPreemptionPolicy policy = taskPreemptionPolicy(agent);
        if (policy == null) {
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("taskPreemptionPolicy"));
        }

        switch (policy) {
            case PP_NO_PREEMPTION:
                return Seize.PP_NO_PREEMPTION;
            case PP_SEIZE_ANY_RESOURCE:
                return Seize.PP_SEIZE_ANY_RESOURCE;

            default:
                throw error(Messages.ErrorMessage.UNSUPPORTED.format("task preemption policy"));
        }
    }

    private boolean isTransporterAvailable(T agent, Agent transporter, ResourcePool _pool) {

        // Availability passes three gates in order. First, a transporter with a serviced entity
        // that is DELIVERING or PROCESSING counts as busy. Second, one with a lift assigned is
        // excluded. Third, transporterChoiceCondition decides when customization is on; otherwise
        // the transporter is available. A transporter that is GOING_TO_AGENT for another agent
        // passes the first gate.
        TransporterExtension te = TransporterExtension.ext(transporter);
        if (te.getServicedEntity() != null && (te.getState() == TransporterState.DELIVERING || te.getState() == TransporterState.PROCESSING)) {
            return false; // Doing something else
        }

        if (te.getLift() != null) {
            return false;
        }

        if (customizeTransporterChoice) {
            return transporterChoiceCondition(agent, transporter, te.getFleet());
        }

        return true;
    }

    /**
     * Suspends the given agent in the seize block
     *
     * @param _object agent to suspend
     */
    @MireMexInternalAPI
    public T suspend(Agent _object) {
        // Operates on the seize queue only.
        return seize.suspend(_object);
    }

    /**
     * Resumes the given agent in the seize block
     *
     * @param _object agent to resume
     */
    @MireMexInternalAPI
    public T resume(Agent _object) {
        return seize.resume(_object);
    }

    /**
     * Returns agent waiting in queue by given number.
     *
     * @param _index index from queue head [0, size)
     * @return requested object
     */
    public T get(int _index) {
        return seize.get(_index);
    }

    /**
     * Removes a particular agent from the block
     *
     * @return either agent object or null if it is not in the block
     */
    @MireMexInternalAPI
    public Agent remove(Agent _object, FlowchartBlock _from) {
        // Tries each holding block in order (seize, lineGuidedSendTo, freeSpaceSendTo, release)
        // and stops at the first one that returns non-null. The argument itself is returned rather
        // than the block's result. taskStart and the two select blocks are not searched.
        if (seize.remove(_object, _from) == null &&
                lineGuidedSendTo.remove(_object, _from) == null &&
                freeSpaceSendTo.remove(_object, _from) == null &&
                release.remove(_object, _from) == null) {
            return null;
        }
        return _object;
    }

    private ILocation resolveAttractorLocation(T agent, Agent transporter) {
        // An unset attractor is reported as an unspecified parameter. The resulting location
        // refers to the attractor itself.
        Attractor attractor = destinationAttractor(agent, transporter);
        if (attractor == null) {
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationAttractor"));
        }

        return new LocationAttractor(attractor);
    }

    private ILocation resolveNodeLocation(T agent, Agent transporter) {
        // An unset node is reported as an unspecified parameter. Otherwise the location combines
        // the node with a position picked by MarkupUtils.choosePosition.
        Node destinationNode = destinationNode(agent, transporter);
        if (destinationNode == null) {
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationNode"));
        }

        Position position = MarkupUtils.choosePosition(destinationNode, null);
        return new LocationNode(destinationNode, position);
    }

    private ILocation resolveXYZLocation(T agent, Agent transporter) {
        double x = destinationX(agent, transporter);
        double y = destinationY(agent, transporter);
        double z = destinationZ(agent, transporter);
        Point point = new Point(x, y, z);
        ILocation result;

        // With destinationInNetwork true and a network supplied, the point is placed in that
        // network. With it false, a level is required and its absence is reported. With it true
        // but no network supplied, control falls through to the agent-based fallback below.
        boolean inNetwork = destinationInNetwork(agent, transporter);

        if (inNetwork) {
            INetwork destinationNetwork = destinationNetwork(agent, transporter);
            if (destinationNetwork != null) {
                result = new LocationXYZ(destinationNetwork, point);
                return result;
            }
        } else {
            Level destinationLevel = destinationLevel(agent, transporter);
            if (destinationLevel != null) {
                result = new LocationXYZ(destinationLevel, point);
                return result;
            }
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("level"));
        }

        // The fallback tries the agent's network, then its level, then its space. Example:
        // destinationInNetwork is true, destinationNetwork is null, and the agent is on a level
        // with no network; the result is a LocationXYZ on the agent's level.
        if (agent.getNetwork() != null) {
            result = new LocationXYZ(agent.getNetwork(), point);
        } else {
            if (agent.getLevel() != null) {
                result = new LocationXYZ(agent.getLevel(), point);
            } else {
                result = new LocationXYZ(agent.getSpace(), point);
            }
        }
        return result;
    }

    private ILocation resolveConveyorLocation(T agent, Agent transporter) {
        // Same scheme as for paths, but the offset is asked for explicitly in meters. Example: on
        // a 30 m conveyor, an offset of 5 from the end gives 30 - 5 = 25.
        ConveyorPath destinationConveyor = destinationConveyor(agent, transporter);
        if (destinationConveyor == null) {
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationConveyor"));
        }

        double offset = destinationConveyorOffset(agent, transporter, METER);
        if (offset < 0) {
            error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("destinationConveyorOffset", 0));
        }

        if (!destinationConveyorOffsetFromBeginning(agent, transporter)) {
            offset = destinationConveyor.length(METER) - offset;
        }

        return new LocationConveyorOffset(destinationConveyor, offset);
    }

    private ILocation resolvePositionOnConveyorLocation(T agent, Agent transporter) {
        PositionOnConveyor destinationPositionOnConveyor = destinationPositionOnConveyor(agent, transporter);
        if (destinationPositionOnConveyor == null) {
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationPositionOnConveyor"));
        }

        // The offset is taken as stored on the position, in meters, with no from-beginning flip.
        double offset = destinationPositionOnConveyor.getOffset(METER);
        return new LocationConveyorOffset(destinationPositionOnConveyor.getConveyor(), offset);
    }

    private ILocation resolveConveyorStationLocation(T agent, Agent transporter) {
        ConveyorStation destinationConveyorStation = destinationConveyorStation(agent, transporter);
        if (destinationConveyorStation == null) {
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationConveyorStation"));
        }

        // The offset is the station offset minus half the station's length. Example: a station
        // offset of 20 m with a length of 4 m gives 20 - 2 = 18 m along the conveyor.
        double offset = destinationConveyorStation.getOffset(METER) - destinationConveyorStation.getLength(METER) * 0.5;
        return new LocationConveyorOffset(destinationConveyorStation.getConveyor(), offset);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The header gives the in and out port counts and the seize size. At most 100 queued
        // agents follow, one per line, and an ellipsis line is added only when more remain.
        // Example: with 150 waiting agents, 100 agent lines are printed and then the ellipsis
        // line.
        sb.append(getFullName()).append(": SeizeTransporter\n")
                .append("  In: ").append(in.count()).append("\n")
                .append("  Out: ").append(out.count()).append("\n")
                .append("  Contains: ").append(size()).append("\n");
        int i = 0;
        for (Agent obj : seize.queue) {
            sb.append("\t").append(obj).append("\n");
            if (++i >= 100) {
                break;
            }
        }
        if (seize.queue.size() > 100) {
            sb.append("\t...\n");
        }
        return sb.toString();
    }

    /**
     * Recalculates resource choice conditions in the seize block
     */
    public void recalculateResourceChoiceConditions() {
        seize.recalculateResourceChoiceConditions();
    }

    /**
     * Recalculates resource choice conditions in the seize block for the given unit
     *
     * @param resourceUnitEntity unit whose conditions are recalculated
     */
    public void recalculateResourceChoiceConditions(Agent resourceUnitEntity) {
        seize.recalculateResourceChoiceConditions(resourceUnitEntity);
    }

    private ResourceSelectionMode onBeforeInit() {
        // Reads dispatchingPolicy each time the seize block asks for a selection mode, so the
        // current value of the field is what gets used.
        if (dispatchingPolicy == null) {
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("dispatchingPolicy"));
        }
        return dispatchingPolicy.resourceSelectionMode;
    }

    /**
     * Snaps to network to resolve position
     */
    private ILocation resolveNetworkLocation(Agent transporter, T agent) {
        // Casts the transporter's network to Network and snaps the full destination onto it,
        // including the suspend-flag override. resolveShortestPathRating uses this to compute
        // path-guided ratings.
        Network network = (Network) transporter.getNetwork();
        ILocation destination = resolveDestinationLocation(transporter, agent);
        destination = MarkupUtils.snapToNetwork(network, destination);
        return destination;
    }

    private ILocation resolveFreeSpaceTargetLocation(Agent transporter) {
        return resolveServicedEntityLocation(transporter);
    }

    private double resolveShortestPathRating(Agent transporter, T agent) {
        // Distances are negated so a shorter route gives a larger rating. A transporter with no
        // route, or with a navigation type not handled below, keeps negative infinity, which is
        // below every finite rating. Example: routes of 12 m and 30 m rate -12 and -30.
        if (dispatchingPolicy == DISPATCHING_POLICY_SHORTEST_PATH) {
            Route route;
            double result = Double.NEGATIVE_INFINITY;

            TransporterNavigationType nt = TransporterExtension.ext(transporter).getNavigationType();
            switch (nt) {
                case FREE_SPACE_NAVIGATION:
                    // Free-space routing starts from the transporter's level and coordinates. A
                    // conveyor-offset target is passed as it is. Any other target is first turned
                    // into a point on the target's own level and then searched for.
                    Level level = transporter.getLevel();
                    LocationXYZ sourceLocation = new LocationXYZ(level, transporter.getXYZ());
                    ILocation destinationLocation = resolveDestinationOf(transporter, agent);

                    route = null;
                    if (destinationLocation instanceof LocationConveyorOffset) {
                        route = getSettings().findRoute(transporter, sourceLocation, (LocationConveyorOffset) destinationLocation, false);
                    } else {
                        Point destinationPoint = MarkupUtils.getLocationPoint(destinationLocation);
                        Level destinationLevel = destinationLocation.getLevel();
                        LocationXYZ destinationLocationXYZ = new LocationXYZ(destinationLevel, destinationPoint);
                        route = getSettings().findRoute(transporter, sourceLocation, destinationLocationXYZ, false);
                    }

                    if (route != null) {
                        // The route is tightened by string pulling with the transporter's radius
                        // in meters, and its distance is recomputed. The rating therefore reflects
                        // the pulled path rather than the raw route.
                        new NavMeshFunnelAlgorithm().stringPull(route.getData(), ConveyUtils.getRadius(transporter, METER), true);
                        route.getData().recalculateDistance();
                        result = -route.getData().distance(METER);
                    }
                    break;
                case PATH_GUIDED_NAVIGATION:
                    // Path-guided rating routes from the transporter's current location to the
                    // destination snapped onto its network, using the transporter control's route
                    // finder.
                    ILocation start = TransporterExtension.ext(transporter).getCurrentLocation();
                    ILocation finish = resolveNetworkLocation(transporter, agent);
                    route = getSettings().getTransporterControl().findRoute(transporter, start, finish);
                    if (route != null) {
                        result = -route.getData().distance(METER);
                    }
                    break;
                default:
                    break;
            }
            return result;
        }
        return transporterRating(transporter, agent);
    }

    private ILocation resolveDestinationLocation(Agent transporter, T agent) {
        // Called both when moving a transporter, through resolveServicedEntityLocation, and when
        // rating candidates, through resolveDestinationOf. A user destination function can
        // therefore run for transporters that are never chosen. A null destinationType is reported
        // before the suspend check.
        if (this.destinationType == null) {
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destintationType"));
        }

        // While the current subtask carries suspendFlag, the destination is the serviced agent's
        // own location whatever destinationType says. The flag is set in
        // TransporterServiceSubtask.onSuspend and cleared on the true exit of selectOutput1 or
        // when a send-to block exits.
        if (isSuspendFlagged(transporter)) {
            return resolveSpaceLocation(agent, transporter);
        }

        // Each type goes to a resolver that validates its own parameters. DEST_AGENT uses the same
        // agent location as the suspend override.
        switch (this.destinationType) {
            case DEST_AGENT:
                return resolveSpaceLocation(agent, transporter);

            case DEST_NODE:
                return resolveNodeLocation(agent, transporter);

            case DEST_ATTRACTOR:
                return resolveAttractorLocation(agent, transporter);

            case DEST_PATH:
                return resolveDestinationPathLocation(agent, transporter);

            case DEST_CONVEYOR:
                return resolveConveyorLocation(agent, transporter);

            case DEST_POSITION_ON_CONVEYOR:
                return resolvePositionOnConveyorLocation(agent, transporter);

            case DEST_CONVEYOR_STATION:
                return resolveConveyorStationLocation(agent, transporter);

            case DEST_XYZ:
                return resolveXYZLocation(agent, transporter);

            default:
                throw error(Messages.ErrorMessage.UNSUPPORTED.format("destintation type"));
        }
    }

    private ILocation resolveDestinationOf(Agent transporter, T agent) {
        return resolveDestinationLocation(transporter, agent);
    }

    private ILocation resolveNetworkPathLocation(Agent transporter) {
        // Snaps the serviced agent's resolved destination onto the transporter's network. If the
        // snap returns null, this is reported as no path found, and the message includes the
        // transporter's current location (or null) and the destination.
        Network network = (Network) transporter.getNetwork();
        ILocation destination = resolveServicedEntityLocation(transporter);
        ILocation attractorLocation = MarkupUtils.snapToNetwork(network, destination);
        if (attractorLocation == null) {
            ILocation transporterLocation = TransporterExtension.ext(transporter).getCurrentLocation();
            error(Messages.ErrorMessage.TRANSPORTER_PATH_NOT_FOUND.format(
                    transporterLocation == null ? null : transporterLocation.toUserFriendlyString(),
                    destination.toUserFriendlyString()));
        }

        return attractorLocation;
    }

    private boolean hasArrivedAtServiced(Agent transporter) {
        TransporterExtension te = TransporterExtension.ext(transporter);
        // Arrived means two things hold: the suspend flag is set, and the cargo position lies
        // within 0.01 length units of the agent's location in the horizontal plane, since the
        // squared 2D distance must be below 0.0001. Example: offsets of 0.005 in x and y give
        // 0.00005, which counts; z is ignored. Without the flag the result is always false, so
        // such units are routed through selectOutput.
        boolean result = isSuspendFlagged(transporter) &&
                ((Point) te.getAbsoluteCargoPosition()).distanceSq2D(ILocation.getXYZ(resolveSpaceLocation((T) te.getServicedEntity(), transporter))) < 0.0001;
        return result;
    }

    private void resumeSimpleTask(Agent transporter) {
        // Any current task other than this block's subtask is treated as an internal error.
        // Clearing the flag makes later destination resolution follow destinationType again.
        ResourceUnitTask rut = TransporterExtension.ext(transporter).currentTask();
        if (rut instanceof SeizeTransporter.TransporterServiceSubtask == false) {
            throw new RuntimeException("Internal error: unexpected call of performedSimpleResume");
        }
        SeizeTransporter.TransporterServiceSubtask tsst = (SeizeTransporter.TransporterServiceSubtask) rut;
        clearSuspendFlag(transporter);
        tsst.resumeFlag = true;
    }

    private boolean isSuspendFlagged(Agent transporter) {
        // A current task that is not a TransporterServiceSubtask counts as unflagged, so
        // destinations for it resolve normally.
        ResourceUnitTask rut = TransporterExtension.ext(transporter).currentTask();
        if (rut instanceof SeizeTransporter.TransporterServiceSubtask) {
            SeizeTransporter.TransporterServiceSubtask subtask = (SeizeTransporter.TransporterServiceSubtask) rut;
            return subtask.suspendFlag;
        }
        return false;
    }

    /**
     * Checks whether the given agent is suspended in the seize block.
     *
     * @param owner agent to check
     * @return true if it is suspended
     */
    boolean isSeizeSuspended(Agent owner) {
        return seize.isSuspended(owner);
    }


    private void clearSuspendFlag(Agent transporter) {
        // Unlike isSuspendFlagged, this throws for a task of another type. The send-to exit hooks
        // therefore require the unit to still be on this block's subtask.
        ResourceUnitTask rut = TransporterExtension.ext(transporter).currentTask();
        if (rut instanceof SeizeTransporter.TransporterServiceSubtask) {
            SeizeTransporter.TransporterServiceSubtask tsst = (SeizeTransporter.TransporterServiceSubtask) rut;
            tsst.suspendFlag = false;
        } else {
            throw new RuntimeException("Internal error: unexpected call of resetSuspendFlag");
        }
    }

    private double onInitDone() {
        return time();
    }


    public SeizeTransporter() {
    }


    public SeizeTransporter(
            DestinationType destinationType,
            boolean customizeTransporterChoice,
            DispatchingPolicy dispatchingPolicy,
            ReleaseTransporter.DestinationType canceledDestinationType) {
        // Parameters are marked as set and the four fields are assigned directly, so none of the
        // set_ hooks run. The release block receives canceledDestinationType later, in
        // configureRelease.
        this.markParametersAreSet();
        this.destinationType = destinationType;
        this.customizeTransporterChoice = customizeTransporterChoice;
        this.dispatchingPolicy = dispatchingPolicy;
        this.canceledDestinationType = canceledDestinationType;
    }

    /**
     * Service subtask of a transporter that keeps track of its suspension and resumption.
     */
    class TransporterServiceSubtask extends ResourceUnitEntityServiceSubtask {
        /**
         * Set by onSuspend when the unit is delivering or processing. While it is true,
         * resolveDestinationLocation targets the serviced agent's own location, and
         * hasArrivedAtServiced may let the unit skip navigation.
         */
        boolean suspendFlag = false;
        /**
         * Set by resumeSimpleTask when a resumed unit is already at its agent.
         */
        boolean resumeFlag = false;

        TransporterServiceSubtask(ResourceEntityServiceTask serviceTask, Agent servicedEntity) {
            super(serviceTask, servicedEntity);
        }

        /**
         * For custom tasks the per-task preemption policy defines whether the preemption may be made.
         */
        @Override
        public boolean mayBePreemptedBy(ResourceTaskPrioritySettings settings) {
            // Applies to downtimes only. If the downtime policy maps to PP_NO_PREEMPTION, there is
            // no preemption. Otherwise the downtime must allow preemption and have a strictly
            // higher priority. Example: a downtime at priority 5 against a subtask at priority 3
            // preempts; equal priorities do not. Other kinds of task use the inherited rule.
            if (settings instanceof ResourceUnitCustomTask) {
                if (preemptionPolicy(settings) == Seize.PP_NO_PREEMPTION) {
                    return false;
                } else if (settings.mayPreempt() && settings.priority() > super.priority()) {
                    return true;
                }
                return false;
            } else {
                return super.mayBePreemptedBy(settings);
            }
        }

        @Override
        public TaskPreemptionPolicy preemptionPolicy(ResourceTaskPrioritySettings settings) {
            if (settings instanceof ResourceUnitCustomTask) {
                ResourceUnitCustomTask task = (ResourceUnitCustomTask) settings;
                // The downtime descriptor, together with this subtask's serviced agent and unit,
                // is passed to atDowntimePolicy. The agent is cast to T without a check.
                Downtime downtime = task.taskDescriptor();
                Agent servicedAgent = getEntity();
                Agent unit = unit();

                TransporterTaskPreemptionPolicy tsppolicy = SeizeTransporter.this.atDowntimePolicy((T) servicedAgent, unit, downtime);

                switch (tsppolicy) {
                    case PP_NO_PREEMPTION:
                        return Seize.PP_NO_PREEMPTION;
                    case PP_SEIZE_ANY_RESOURCE:
                        return Seize.PP_SEIZE_ANY_RESOURCE;
                    case PP_WAIT_FOR_ORIGINAL:
                        return Seize.PP_WAIT_FOR_ORIGINAL_RESOURCE;
                    case PP_TERMINATE:
                        return Seize.PP_TERMINATE_SERVING;
                    default:
                        throw SeizeTransporter.this.error(Messages.ErrorMessage.UNSUPPORTED.format("at downtime task preemption policy"));
                }
            }
            return super.preemptionPolicy(settings);
        }

        @Override
        public void onSuspend() {
            // The state is read before super.onSuspend runs. A delivering unit first has its agent
            // placed at the cargo position, and then both delivering and processing units get the
            // flag. A unit still GOING_TO_AGENT stays unflagged, so on resume it is sent out again
            // toward the normal destination.
            TransporterExtension te = unit().ext(TransporterExtension.class);
            TransporterState state = te.getState();
            if (state == TransporterState.DELIVERING) {
                te.placeAgentAtCargo(getEntity());
            }

            if (state == TransporterState.DELIVERING || state == TransporterState.PROCESSING) {
                suspendFlag = true;
            }

            super.onSuspend();
        }

        @Override
        public Object getSeizeBlock() {
            // Lets code that holds only the subtask reach this SeizeTransporter.
            return SeizeTransporter.this;
        }

    }

    /**
     * Whole-set task that the seize block creates through createWholeSetTaskInstance. Its subtasks
     * are TransporterServiceSubtask instances, so the suspend logic applies to them. Terminating
     * one subtask terminates the entire task.
     */
    class TransporterWholeSetTask extends ResourceEntityServiceTaskWholeSetPolicy {
        TransporterWholeSetTask(ResourceRequestWholeSet request) {
            super(request);
        }

        @Override
        public ResourceUnitEntityServiceSubtask createSubtaskInstance(Agent servicedAgent) {
            return new TransporterServiceSubtask(this, servicedAgent);
        }

        @Override
        public void onTerminateSubtask(ResourceUnitEntityServiceSubtask subtask) {
            onTerminateSubtaskTerminateTask(subtask);
        }
    }


    /**
     * Shared by every instance. It is filled on the first getParameterNames call and reused
     * afterwards.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache = null;


    /**
     * Destination is the location of the serviced agent
     */
    public static final DestinationType DEST_AGENT = DestinationType.DEST_AGENT;

    /**
     * Destination is a point on a path
     */
    public static final DestinationType DEST_PATH = DestinationType.DEST_PATH;

    /**
     * The task is not preempted
     */
    public static final TransporterTaskPreemptionPolicy PP_NO_PREEMPTION = TransporterTaskPreemptionPolicy.PP_NO_PREEMPTION;
    /**
     * Class-level aliases of enum constants let parameter methods use short names, as the default
     * of taskPreemptionPolicy does.
     */
    public static final TransporterTaskPreemptionPolicy PP_SEIZE_ANY_RESOURCE = TransporterTaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE;
    public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;
    public static final DestinationType DEST_NODE = DestinationType.DEST_NODE;
    public static final DestinationType DEST_XYZ = DestinationType.DEST_XYZ;
    public static final DestinationType DEST_CONVEYOR = DestinationType.DEST_CONVEYOR;
    public static final DestinationType DEST_POSITION_ON_CONVEYOR = DestinationType.DEST_POSITION_ON_CONVEYOR;
    public static final DestinationType DEST_CONVEYOR_STATION = DestinationType.DEST_CONVEYOR_STATION;

    public static final DispatchingPolicy DISPATCHING_POLICY_SOME_TRANSPORTER = DispatchingPolicy.DISPATCHING_POLICY_SOME_TRANSPORTER;

    /**
     * Nearest transporter is chosen to a serviced
     */
    public static final DispatchingPolicy DISPATCHING_POLICY_NEAREST = DispatchingPolicy.DISPATCHING_POLICY_NEAREST;

    /**
     * Transporters are ranked by function {@link #transporterComparison}
     */
    public static final DispatchingPolicy DISPATCHING_POLICY_BASED_ON_COMPARISON = DispatchingPolicy.DISPATCHING_POLICY_BASED_ON_COMPARISON;

    /**
     * Transporters are ranked by function {@link #transporterRating}
     */
    public static final DispatchingPolicy DISPATCHING_POLICY_BASED_ON_RATING_VALUE = DispatchingPolicy.DISPATCHING_POLICY_BASED_ON_RATING_VALUE;

    /**
     * Shortest path is chosen. For path-guided model, distance
     * is measured using markup; for free-space model, NavMesh library is used.
     *
     * @see #dispatchingPolicy
     */
    public static final DispatchingPolicy DISPATCHING_POLICY_SHORTEST_PATH = DispatchingPolicy.DISPATCHING_POLICY_SHORTEST_PATH;

    /**
     * Canceled transporter moves to a path
     */
    public static final ReleaseTransporter.DestinationType CANCELED_PATH = ReleaseTransporter.DEST_PATH;

    /**
     * Canceled transporter moves to an attractor
     */
    public static final ReleaseTransporter.DestinationType CANCELED_ATTRACTOR = ReleaseTransporter.DEST_ATTRACTOR;

    /**
     * Default for canceledDestinationType, returned by _canceledDestinationType_DefaultValue_xjal.
     */
    public static final ReleaseTransporter.DestinationType CANCELED_NODE = ReleaseTransporter.DEST_NODE;

    /**
     * Defined by location x, y, z
     */
    public static final ReleaseTransporter.DestinationType CANCELED_XYZ = ReleaseTransporter.DEST_XYZ;

    /**
     * Defined by reference to conveyor path and offset value
     */
    public static final ReleaseTransporter.DestinationType CANCELED_CONVEYOR = ReleaseTransporter.DEST_CONVEYOR;

    public static final ReleaseTransporter.DestinationType CANCELED_POSITION_ON_CONVEYOR = ReleaseTransporter.DEST_POSITION_ON_CONVEYOR;

    /**
     * Defined by conveyor station
     */
    public static final ReleaseTransporter.DestinationType CANCELED_CONVEYOR_STATION = ReleaseTransporter.DEST_CONVEYOR_STATION;

    /**
     * Moving-policy aliases taken from ReleaseTransporter, for use in canceledMovingPolicy.
     */
    public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_RETURNS_TO_NEAREST_HOME = ReleaseTransporter.MP_RETURNS_TO_NEAREST_HOME;

    /**
     * Transporter returns to its home location
     */
    public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_RETURNS_TO_HOME = ReleaseTransporter.MP_RETURNS_TO_HOME;
    public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_STAYS_WHERE_IT_IS = ReleaseTransporter.MP_STAYS_WHERE_IT_IS;
    /**
     * Return-policy aliases taken from ReleaseTransporter.
     */
    public static final ReleaseTransporter.TransporterReleaseReturnPolicy RP_EACH_TIME = ReleaseTransporter.RP_EACH_TIME;
    @SuppressWarnings("WeakerAccess")
    public static final ReleaseTransporter.TransporterReleaseReturnPolicy RP_IF_NO_OTHER_TASKS = ReleaseTransporter.RP_IF_NO_OTHER_TASKS;
    public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_GO_TO = ReleaseTransporter.MP_GO_TO;

    /**
     * Current task is terminated
     */
    public static final TransporterTaskPreemptionPolicy PP_TERMINATE = TransporterTaskPreemptionPolicy.PP_TERMINATE;

    /**
     * The serviced agent waits for the original transporter
     */
    public static final TransporterTaskPreemptionPolicy PP_WAIT_FOR_ORIGINAL = TransporterTaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL;


    /**
     * Computed once when the class loads and returned by getElementDesciptors for every instance.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(SeizeTransporter.class);


    /**
     * Number of statecharts.
     */
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;


    /**
     * Presentation shapes built in initStructure and onStructureReady. The three text shapes form
     * the iconInfo group. The small shapes form iconMnemonic, and the rest go to
     * icon.initialize_xjal.
     */
    protected ShapeText iconInfoSize;
    protected ShapeText iconInfoOut;
    protected ShapeText iconInfoIn;
    protected ShapeGroup iconInfo;
    protected ShapeRectangle rectangle;
    protected ShapeRectangle iconBarActive;
    protected ShapePolyLine polyline;
    protected ShapeLine line;
    protected ShapePolyLine polyline1;
    protected ShapeOval oval;
    protected ShapeArc arc;
    protected ShapeArc arc1;
    protected ShapeOval iconOval3;
    protected ShapePolyLine polyline2;
    protected ShapeOval iconOval4;
    protected ShapeGroup iconMnemonic;
    protected ShapePolyLine iconInfoButton;
    protected ShapeLine iconInfoButtonLine;
    protected ShapePolyLine iconClickSensor;

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoSize_Font = new Font("SansSerif", Font.PLAIN, 10);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = _iconInfoSize_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = _iconInfoSize_Font;
    /**
     * Shape ids that the click handlers pass to onShapeClick. _SHAPE_NEXT_ID_xjal is one past the
     * largest of them.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoSize = 2, _iconInfoOut = 3, _iconInfoIn = 4, _iconInfo = 5, _rectangle = 6,
            _iconBarActive = 7, _polyline = 8, _line = 9, _polyline1 = 10, _oval = 11, _arc = 12, _arc1 = 13,
            _iconOval3 = 14, _polyline2 = 15, _iconOval4 = 16,
            _iconMnemonic = 17, _iconInfoButton = 18, _iconInfoButtonLine = 19, _iconClickSensor = 20;

    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 21;

    /**
     * Created in getTopBlock. levels holds the parent's levels with level1 appended, and getLevels
     * returns it.
     */
    protected Level level1;
    private Level[] levels;


    /**
     * Owner references set by refreshStoreRefs at construction and again whenever the owner
     * changes. Either may be null.
     */
    @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
    public transient Store store;


    @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
    public transient Retrieve retrieve;




    /**
     * Default used by setParametersToDefaultValues: the serviced agent's own location.
     */
    @MireMexInternalCodegenAPI
    public DestinationType _destinationType_DefaultValue_xjal() {
        return DEST_AGENT;
    }

    /**
     * An equal value returns early without running any hook. Otherwise the per-parameter hook
     * receives the old value and then onChange runs. setParameter takes this path only for UI
     * changes.
     */
    public void set_destinationType(DestinationType _v) {
        if (_v == this.destinationType)
            return;
        DestinationType _oldV = this.destinationType;
        this.destinationType = _v;

        onChange_destinationType_xjal(_oldV);
        onChange();
    }

    /**
     * Reruns the hook, passing the current value as the old one.
     */
    protected void onChange_destinationType() {
        onChange_destinationType_xjal(this.destinationType);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_destinationType_xjal(DestinationType _oldV){
    }

    /**
     * The destination parameter methods below return neutral defaults, either null or zero. Each
     * is read only for the destinationType that uses it. A null markup object makes the matching
     * resolver report an unspecified parameter.
     */
    public Path destinationPath(T agent, Agent resource) {
        return null;
    }

    public boolean destinationPathOffsetFromBeginning(T agent, Agent resource) {
        return true;
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double destinationPathOffset(T agent, Agent resource) {
        return 0;
    }

    /**
     * Unit-aware overload: the plain method's value is treated as meters and converted to _u by
     * METER.convertTo. Requested in meters, the value comes back unchanged.
     */
    public final double destinationPathOffset(T _self, Agent resource, LengthUnits _u) {
        return METER.convertTo(destinationPathOffset(_self, resource), _u);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_destinationPathOffset() {
        return METER;
    }

    /**
     * Measurement units of destinationPathOffset.
     */
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_destinationPathOffset() {
        return METER;
    }

    public Attractor destinationAttractor(T agent, Agent resource) {
        return null;
    }

    public Node destinationNode(T agent, Agent resource) {
        return null;
    }

    public ConveyorPath destinationConveyor(T agent, Agent resource) {
        return null;
    }

    public boolean destinationConveyorOffsetFromBeginning(T agent, Agent resource) {
        return true;
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double destinationConveyorOffset(T agent, Agent resource) {
        return 0;
    }

    public final double destinationConveyorOffset(T _self, Agent resource, LengthUnits _u) {
        return METER.convertTo(destinationConveyorOffset(_self, resource), _u);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
        return METER;
    }

    /**
     * Measurement units of destinationConveyorOffset.
     */
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_destinationConveyorOffset() {
        return METER;
    }

    public PositionOnConveyor destinationPositionOnConveyor(T agent, Agent resource) {
        return null;
    }

    public ConveyorStation destinationConveyorStation(T agent, Agent resource) {
        return null;
    }

    /**
     * X, Y and Z are combined into one Point in resolveXYZLocation. The defaults place that point
     * at the origin of whichever network, level or space is chosen.
     */
    public double destinationX(T agent, Agent resource) {
        return 0;
    }

    public double destinationY(T agent, Agent resource) {
        return 0;
    }

    public double destinationZ(T agent, Agent resource) {
        return 0;
    }

    /**
     * With the default false, resolveXYZLocation requires destinationLevel to be non-null.
     */
    public boolean destinationInNetwork(T agent, Agent resource) {
        return false;
    }

    public INetwork destinationNetwork(T agent, Agent resource) {
        return null;
    }

    public Level destinationLevel(T agent, Agent resource) {
        return null;
    }

    @MireMexInternalCodegenAPI
    public boolean _customizeTransporterChoice_DefaultValue_xjal() {
        return false;
    }

    public void set_customizeTransporterChoice(boolean _v) {
        if (_v == this.customizeTransporterChoice)
            return;
        boolean _oldV = this.customizeTransporterChoice;
        this.customizeTransporterChoice = _v;

        onChange_customizeTransporterChoice_xjal(_oldV);
        onChange();
    }

    protected void onChange_customizeTransporterChoice() {
        onChange_customizeTransporterChoice_xjal(this.customizeTransporterChoice);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_customizeTransporterChoice_xjal(boolean _oldV){
    }

    /**
     * By default the nearest transporter is dispatched.
     */
    @MireMexInternalCodegenAPI
    public DispatchingPolicy _dispatchingPolicy_DefaultValue_xjal() {
        return DISPATCHING_POLICY_NEAREST;
    }

    public void set_dispatchingPolicy(DispatchingPolicy _v) {
        if (_v == this.dispatchingPolicy)
            return;
        DispatchingPolicy _oldV = this.dispatchingPolicy;
        this.dispatchingPolicy = _v;

        onChange_dispatchingPolicy_xjal(_oldV);
        onChange();
    }

    protected void onChange_dispatchingPolicy() {
        onChange_dispatchingPolicy_xjal(this.dispatchingPolicy);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_dispatchingPolicy_xjal(DispatchingPolicy _oldV){
    }


    /**
     * By default a canceled transporter goes to a node, through CANCELED_NODE.
     */
    @MireMexInternalCodegenAPI
    public ReleaseTransporter.DestinationType _canceledDestinationType_DefaultValue_xjal() {
        return CANCELED_NODE;
    }

    public void set_canceledDestinationType(ReleaseTransporter.DestinationType _v) {
        if (_v == this.canceledDestinationType)
            return;
        ReleaseTransporter.DestinationType _oldV = this.canceledDestinationType;
        this.canceledDestinationType = _v;

        onChange_canceledDestinationType_xjal(_oldV);
        onChange();
    }

    protected void onChange_canceledDestinationType() {
        onChange_canceledDestinationType_xjal(this.canceledDestinationType);
    }

    /**
     * Copies the current canceledDestinationType into the embedded release block and ignores
     * _oldV. configureRelease sets the same field once, at creation.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_canceledDestinationType_xjal(ReleaseTransporter.DestinationType _oldV){
        this.release.set_destinationType(this.canceledDestinationType);
    }


    /**
     * The canceled-destination parameters take only the transporter. The embedded release block
     * reads them through the resolveCanceled* adapters.
     */
    public Path canceledDestinationPath(Agent transporter) {
        return null;
    }

    public boolean canceledDestinationPathOffsetFromBeginning(Agent transporter) {
        return true;
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double canceledDestinationPathOffset(Agent transporter) {
        return 0;
    }

    /**
     * Converted from meters to _u by METER.convertTo, in the same way as the other offset
     * overloads.
     */
    public final double canceledDestinationPathOffset(Agent _self, LengthUnits _u) {
        return METER.convertTo(canceledDestinationPathOffset(_self), _u);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_canceledDestinationPathOffset() {
        return METER;
    }

    /**
     * Measurement units of canceledDestinationPathOffset.
     */
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_canceledDestinationPathOffset() {
        return METER;
    }

    public Attractor canceledDestinationAttractor(Agent transporter) {
        return null;
    }

    public Node canceledDestinationNode(Agent transporter) {
        return null;
    }

    public ConveyorPath canceledDestinationConveyor(Agent transporter) {
        return null;
    }

    public boolean canceledDestinationConveyorOffsetFromBeginning(Agent transporter) {
        return true;
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double canceledDestinationConveyorOffset(Agent transporter) {
        return 0;
    }

    public final double canceledDestinationConveyorOffset(Agent _self, LengthUnits _u) {
        return METER.convertTo(canceledDestinationConveyorOffset(_self), _u);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_canceledDestinationConveyorOffset() {
        return METER;
    }

    /**
     * Measurement units of canceledDestinationConveyorOffset.
     */
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_canceledDestinationConveyorOffset() {
        return METER;
    }

    public PositionOnConveyor canceledDestinationPositionOnConveyor(Agent transporter) {
        return null;
    }

    public ConveyorStation canceledDestinationConveyorStation(Agent transporter) {
        return null;
    }

    public double canceledDestinationX(Agent transporter) {
        return 0;
    }

    public double canceledDestinationY(Agent transporter) {
        return 0;
    }

    public double canceledDestinationZ(Agent transporter) {
        return 0;
    }

    public boolean canceledDestinationInNetwork(Agent transporter) {
        return false;
    }

    public INetwork canceledDestinationNetwork(Agent transporter) {
        return null;
    }

    public Level canceledDestinationLevel(Agent transporter) {
        return null;
    }

    /**
     * Resets the four parameters to their defaults after the parent does the same. The fields are
     * written directly, so no onChange hooks run.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        this.destinationType = _destinationType_DefaultValue_xjal();
        this.customizeTransporterChoice = _customizeTransporterChoice_DefaultValue_xjal();
        this.dispatchingPolicy = _dispatchingPolicy_DefaultValue_xjal();
        this.canceledDestinationType = _canceledDestinationType_DefaultValue_xjal();
    }

    @Override
    @SuppressWarnings({"unchecked", "all"})
    public boolean setParameter(String parameterName, Object parameterValue, boolean isUIChange) {
        // Each known name is handled here and returns true, and unknown names go to the parent. UI
        // changes go through the set_ methods and their hooks, so a UI change of
        // canceledDestinationType reaches the release block, while a non-UI assignment does not.
        switch (parameterName) {

            case "destinationType":
                if (isUIChange) {
                    set_destinationType((DestinationType)parameterValue);
                } else {
                    this.destinationType = (DestinationType)parameterValue;
                }
                return true;

            case "customizeTransporterChoice":
                if (isUIChange) {
                    set_customizeTransporterChoice((boolean)parameterValue);
                } else {
                    this.customizeTransporterChoice = (boolean)parameterValue;
                }
                return true;

            case "dispatchingPolicy":
                if (isUIChange) {
                    set_dispatchingPolicy((DispatchingPolicy)parameterValue);
                } else {
                    this.dispatchingPolicy = (DispatchingPolicy)parameterValue;
                }
                return true;

            case "canceledDestinationType":
                if (isUIChange) {
                    set_canceledDestinationType((ReleaseTransporter.DestinationType)parameterValue);
                } else {
                    this.canceledDestinationType = (ReleaseTransporter.DestinationType)parameterValue;
                }
                return true;

        }
        return super.setParameter(parameterName, parameterValue, isUIChange);
    }


    @Override
    @SuppressWarnings({"unchecked", "all"})
    public <T> T getParameter(String parameterName) {
        // This T belongs to the method, not to the class. The field is boxed to Object and cast to
        // whatever type the caller expects.
        switch (parameterName) {

            case "destinationType":
                return (T) (java.lang.Object) this.destinationType;

            case "customizeTransporterChoice":
                return (T) (java.lang.Object) this.customizeTransporterChoice;

            case "dispatchingPolicy":
                return (T) (java.lang.Object) this.dispatchingPolicy;

            case "canceledDestinationType":
                return (T) (java.lang.Object) this.canceledDestinationType;

        }
        return super.getParameter(parameterName);
    }


    @Override
    @SuppressWarnings({"unchecked", "all"})
    public String[] getParameterNames() {
        // The cached array is the parent's names followed by these four, in this order. The same
        // array is returned to every caller.
        String[] res = SeizeTransporter.parameterNamesCache;
        if (res == null) {
            List<String> params = new ArrayList<>(Arrays.asList(super.getParameterNames()));

    params.add("destinationType");
    params.add("customizeTransporterChoice");
    params.add("dispatchingPolicy");
    params.add("canceledDestinationType");

            res = params.toArray(new String[params.size()]);
            SeizeTransporter.parameterNamesCache = res;
        }
        return res;
    }


    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }


    @Override
    public String getNameOf(Agent child) {

        // Compares each embedded block by identity; any other child is passed to the parent.
        if (child == this.seize)
            return "seize";

        if (child == this.taskStart)
            return "taskStart";

        if (child == this.selectOutput)
            return "selectOutput";

        if (child == this.freeSpaceSendTo)
            return "freeSpaceSendTo";

        if (child == this.lineGuidedSendTo)
            return "lineGuidedSendTo";

        if (child == this.release)
            return "release";

        if (child == this.selectOutput1)
            return "selectOutput1";

        return super.getNameOf(child);
    }


    public AgentAnimationSettings getAnimationSettingsOf(Agent child) {
        return super.getAnimationSettingsOf(child);
    }


    public String getNameOf(AgentList<?> agentList) {
        return super.getNameOf(agentList);
    }


    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
        return super.getAnimationSettingsOf(agentList);
    }


    protected Seize<T> instantiate_seize_xjal() {
        // Anonymous Seize whose callbacks all forward to private adapters of this block.
        // createWholeSetTaskInstance substitutes TransporterWholeSetTask, so each unit's subtask
        // is a TransporterServiceSubtask.
        return new Seize<T>(
            getEngine(),
            this,
            null
        ) {

            @MireMexInternalAPI
            public ResourceEntityServiceTaskWholeSetPolicy createWholeSetTaskInstance(ResourceRequestWholeSet task) {
                return new TransporterWholeSetTask(task);
            }

            public ResourcePool resourcePool(T _agent) {
                return SeizeTransporter.this.resolvePool(this, _agent);
            }

            public double priority(T _agent) {
                return SeizeTransporter.this.resolvePriority(this, _agent);
            }

            public boolean taskMayPreemptOtherTasks(T _agent) {
                return SeizeTransporter.this.mayPreemptOthers(this, _agent);
            }

            public TaskPreemptionPolicy taskPreemptionPolicy(T _agent) {
                return SeizeTransporter.this.resolvePreemptionPolicy(this, _agent);
            }

            public Enter terminatedTasksEnter(T _agent, Agent resource) {
                return SeizeTransporter.this.resolveTerminatedTasksEnter(this, _agent, resource);
            }

            public boolean resourceChoiceCondition(T _agent, Agent _resource, ResourcePool _pool) {
                return SeizeTransporter.this.isChoiceAllowed(this, _agent, _resource, _pool);
            }

            public ResourceSelectionMode resourceSelectionMode(T _agent, ResourcePool _pool) {
                return SeizeTransporter.this.resolveSelectionMode(this, _agent, _pool);
            }

            public double resourceRating(Agent _resource, T _agent) {
                return SeizeTransporter.this.resolveRating(this, _resource, _agent);
            }

            public boolean resourceComparison(Agent _resource1, Agent _resource2, T _agent) {
                return SeizeTransporter.this.resolveComparison(this, _resource1, _resource2, _agent);
            }

            public Release canceledUnitsRelease(T _agent, Agent _resource) {
                return SeizeTransporter.this.resolveCanceledRelease(this, _agent, _resource);
            }

            public void onEnter(T _agent) {
                SeizeTransporter.this.onSeizeEnter(this, _agent);
            }

            public void onSeizeUnit(T _agent, Agent _resource) {
                SeizeTransporter.this.onSeizeUnit3(this, _agent, _resource);
            }

            public void onExit(T _agent) {
                SeizeTransporter.this.onSeizeExit(this, _agent);
            }

            public void onRemove(T _agent) {
                SeizeTransporter.this.onSeizeRemove(this, _agent);
            }

            public void onTaskTerminated(T _agent, Agent _resourceUnit) {
                SeizeTransporter.this.onSeizeTaskTerminated(this, _agent, _resourceUnit);
            }

            public void onTaskSuspended(T _agent, Agent _resourceUnit) {
                SeizeTransporter.this.onSeizeTaskSuspended(this, _agent, _resourceUnit);
            }

            public void onTaskResumed(T _agent, Agent _resourceUnit) {
                SeizeTransporter.this.onSeizeTaskResumed(this, _agent, _resourceUnit);
            }
        };
    }


    private void configureSeize(Seize<T> _block, TableInput _tableInput) {

        // Units are taken from a single pool, the pool chosen by resolveFleetPool.
        _block.seizeFromOnePool = true;

        _block.seizePolicy = _block._seizePolicy_DefaultValue_xjal();

        _block.capacity = _block._capacity_DefaultValue_xjal();

        _block.maximumCapacity = true;

        _block.destinationType = _block._destinationType_DefaultValue_xjal();

        _block.entityLocationQueue = _block._entityLocationQueue_DefaultValue_xjal();

        _block.terminatedTaskProcessing = _block._terminatedTaskProcessing_DefaultValue_xjal();

        _block.suspendResumeEntities = _block._suspendResumeEntities_DefaultValue_xjal();

        // Resource choice is always customized, so isChoiceAllowed and its busy and lift checks
        // run whatever customizeTransporterChoice says.
        _block.customizeResourceChoice = true;

        // taskStart is registered as the task-start block without a port connection from seize.
        // Its output reaches seize.preparedUnits through selectOutput1 and the send-to blocks.
        _block.taskStartBlocksAreConnected = false;

        _block.taskStartBlocks = new ResourceTaskStart[] {
            this.taskStart
        };

        _block.enableTimeout = _block._enableTimeout_DefaultValue_xjal();

        _block.enablePreemption = _block._enablePreemption_DefaultValue_xjal();

        // Units of canceled tasks go to release wrap-up, which is served by canceledUnitsRelease.
        _block.canceledUnitsBehavior = Seize.CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP;

        _block.pushProtocol = _block._pushProtocol_DefaultValue_xjal();

        _block.restoreEntityLocationOnExit = _block._restoreEntityLocationOnExit_DefaultValue_xjal();

        _block.forceStatisticsCollection = _block._forceStatisticsCollection_DefaultValue_xjal();
    }


    @MireMexInternalCodegenAPI
    private void configureSeizeSpeed(Seize<T> _block, TableInput _tableInput) {

        _block.setSpeed(10.0, MPS);
    }


    protected ResourceTaskStart<Agent> instantiate_taskStart_xjal() {
        return new ResourceTaskStart<Agent>(
            getEngine(),
            this,
            null
        ) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }
        };
    }


    private void configureTaskStart(ResourceTaskStart<Agent> _block, TableInput _tableInput) {

        _block.defaultUnitsStart = _block._defaultUnitsStart_DefaultValue_xjal();
    }


    @MireMexInternalCodegenAPI
    private void configureTaskStartSpeed(ResourceTaskStart<Agent> _block, TableInput _tableInput) {

        _block.setSpeed(10.0, MPS);
    }


    protected SelectOutput<Agent> instantiate_selectOutput_xjal() {
        return new SelectOutput<Agent>(
            getEngine(),
            this,
            null
        ) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            public boolean condition(Agent _agent) {
                return SeizeTransporter.this.isPathGuided(this, _agent);
            }
        };
    }


    private void configureSelectOutput(SelectOutput<Agent> _block, TableInput _tableInput) {

        _block.conditionIsProbabilistic = false;

        _block.choiceIsVolatile = true;
    }


    @MireMexInternalCodegenAPI
    private void configureSelectOutputTail(SelectOutput<Agent> _block, TableInput _tableInput) {
    }


    protected FreeSpaceSendTo_xjal<Agent> instantiate_freeSpaceSendTo_xjal() {
        return new FreeSpaceSendTo_xjal<Agent>(
            getEngine(),
            this,
            null
        ) {

            @Override
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            // The target is resolved when the block asks for it, so it reflects destinationType
            // and the suspend flag at that moment.
            @Override
            public ILocation targetLocation(Agent _transporter) {
                return SeizeTransporter.this.resolveFreeSpaceTarget(this, _transporter);
            }

            @Override
            public void onEnter(Agent _transporter) {
                SeizeTransporter.this.onFreeSpaceEnter(this, _transporter);
            }

            @Override
            public void onExit(Agent _transporter) {
                SeizeTransporter.this.onFreeSpaceExit(this, _transporter);
            }
        };
    }


    private void configureFreeSpaceSendTo(FreeSpaceSendTo_xjal<Agent> _block, TableInput _tableInput) {
    }


    @MireMexInternalCodegenAPI
    private void configureFreeSpaceSendToTail(FreeSpaceSendTo_xjal<Agent> _block, TableInput _tableInput) {
    }


    protected LineGuidedSendTo_xjal<Agent> instantiate_lineGuidedSendTo_xjal() {
        return new LineGuidedSendTo_xjal<Agent>(
            getEngine(),
            this,
            null
        ) {

            // The target is the serviced agent's destination snapped onto the transporter's
            // network. A failure to snap is reported as no path found.
            @Override
            public ILocation targetLocation(Agent _transporter) {
                return SeizeTransporter.this.resolveLineGuidedTarget(this, _transporter);
            }

            @Override
            public void onEnter(Agent _transporter) {
                SeizeTransporter.this.onLineGuidedEnter(this, _transporter);
            }

            @Override
            public void onExit(Agent _transporter) {
                SeizeTransporter.this.onLineGuidedExit(this, _transporter);
            }
        };
    }


    private void configureLineGuidedSendTo(LineGuidedSendTo_xjal<Agent> _block, TableInput _tableInput) {
    }


    @MireMexInternalCodegenAPI
    private void configureLineGuidedSendToTail(LineGuidedSendTo_xjal<Agent> _block, TableInput _tableInput) {
    }


    protected ReleaseTransporter<Agent> instantiate_release_xjal() {
        return new ReleaseTransporter<Agent>(
            getEngine(),
            this,
            null
        ) {

            // Every destination parameter of the embedded release block forwards to the canceled*
            // methods. Offsets arrive already in meters, which matches the getUnitsForCodeOf_*
            // overrides.
            @Override
            public ReleaseTransporter.TransporterReleaseMovingPolicy movingPolicy(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledMovingPolicy(this, _transporter);
            }

            @Override
            public Path destinationPath(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledPath(this, _transporter);
            }

            @Override
            public boolean destinationPathOffsetFromBeginning(Agent _transporter) {
                return SeizeTransporter.this.isCanceledPathOffsetFromBeginning(this, _transporter);
            }

            @Override
            public double destinationPathOffset(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledPathOffset(this, _transporter);
            }

            @Override
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_destinationPathOffset() {
                return METER;
            }

            @Override
            public Attractor destinationAttractor(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledAttractor(this, _transporter);
            }

            @Override
            public Node destinationNode(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledNode(this, _transporter);
            }

            @Override
            public ConveyorPath destinationConveyor(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledConveyor(this, _transporter);
            }

            @Override
            public boolean destinationConveyorOffsetFromBeginning(Agent _transporter) {
                return SeizeTransporter.this.isCanceledConveyorOffsetFromBeginning(this, _transporter);
            }

            @Override
            public double destinationConveyorOffset(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledConveyorOffset(this, _transporter);
            }

            @Override
            @MireMexInternalCodegenAPI
            public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
                return METER;
            }

            @Override
            public PositionOnConveyor destinationPositionOnConveyor(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledPositionOnConveyor(this, _transporter);
            }

            @Override
            public ConveyorStation destinationConveyorStation(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledConveyorStation(this, _transporter);
            }

            @Override
            public double destinationX(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledX(this, _transporter);
            }

            @Override
            public double destinationY(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledY(this, _transporter);
            }

            @Override
            public double destinationZ(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledZ(this, _transporter);
            }

            @Override
            public boolean destinationInNetwork(Agent _transporter) {
                return SeizeTransporter.this.isCanceledInNetwork(this, _transporter);
            }

            @Override
            public INetwork destinationNetwork(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledNetwork(this, _transporter);
            }

            @Override
            public Level destinationLevel(Agent _transporter) {
                return SeizeTransporter.this.resolveCanceledLevel(this, _transporter);
            }
        };
    }


    private void configureRelease(ReleaseTransporter<Agent> _block, TableInput _tableInput) {

        // Initial copy of canceledDestinationType. Later UI changes reach this field through
        // onChange_canceledDestinationType_xjal.
        _block.destinationType = this.canceledDestinationType;
    }


    @MireMexInternalCodegenAPI
    private void configureReleaseTail(ReleaseTransporter<Agent> _block, TableInput _tableInput) {
    }


    protected SelectOutput<Agent> instantiate_selectOutput1_xjal() {
        return new SelectOutput<Agent>(
            getEngine(),
            this,
            null
        ) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            // Reached from taskStart.out. True goes to seize.preparedUnits, and false goes to
            // selectOutput for navigation.
            public boolean condition(Agent _agent) {
                return SeizeTransporter.this.hasArrivedAtAgent(this, _agent);
            }

            public void onExitTrue(Agent _agent) {
                SeizeTransporter.this.onSelectOutputTrue(this, _agent);
            }

            public void onExitFalse(Agent _agent) {
                SeizeTransporter.this.onSelectOutputFalse(this, _agent);
            }
        };
    }


    private void configureSelectOutput1(SelectOutput<Agent> _block, TableInput _tableInput) {

        _block.conditionIsProbabilistic = false;

        _block.choiceIsVolatile = true;
    }


    @MireMexInternalCodegenAPI
    private void configureSelectOutput1Tail(SelectOutput<Agent> _block, TableInput _tableInput) {
    }


    /**
     * Point offset arrays for the icon polylines, one method per axis. They are passed to the
     * ShapePolyLine constructors in initStructure.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX_xjal(){
        return new double[] {0.0, 10.0, 10.0, 0.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY_xjal(){
        return new double[] {0.0, 0.0, 7.0, 7.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDZ_xjal(){
        return new double[] {0.0, 0.0, 0.0, 0.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDX_xjal(){
        return new double[] {0.0, 4.0, 8.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDY_xjal(){
        return new double[] {0.0, -4.0, 0.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDZ_xjal(){
        return new double[] {0.0, 0.0, 0.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX_xjal(){
        return new double[] {0.0, 0.0, 10.0, 10.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY_xjal(){
        return new double[] {0.0, 4.0, 4.0, 0.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDZ_xjal(){
        return new double[] {0.0, 0.0, 0.0, 0.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal(){
        return new double[] {0.0, 10.0, 10.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal(){
        return new double[] {0.0, 10.0, 0.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal(){
        return new double[] {0.0, 0.0, 0.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal(){
        return new double[] {0.0, 0.0, 38.0, 38.0, 30.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal(){
        return new double[] {0.0, 28.0, 28.0, 8.0, 0.0};
    }


    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal(){
        return new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
    }


    @MireMexInternalCodegenAPI
    private void createLevels() {
        level1.addAll(new LevelElement[] {
        });
    }


    @Override
    @MireMexInternalCodegenAPI
    @SuppressWarnings({"deprecation", "unchecked"})
    public boolean onShapeClick(int shapeId, int pathId, double x, double y) {
        // Clicking the counters group hides it, the info button toggles counter visibility, and
        // the click sensor returns true with no other effect. Any other id is passed to the
        // parent.
        switch (shapeId) {

            case _iconInfo:
                ShapeGroup iconInfoGroup = this.iconInfo;
                setCountersVisible(false);
                return false;

            case _iconInfoButton:
                ShapePolyLine iconInfoButtonClickSensor = this.iconInfoButton;
                if (!isCountersVisible()) {
                setCountersVisible(true);
                } else {
                setCountersVisible(false);
                }
                return false;

            case _iconClickSensor:
                ShapePolyLine iconClickSensorClickSensor = this.iconClickSensor;
                return true;

            default:
                return super.onShapeClick(shapeId, pathId, x, y);
        }
    }


    /**
     * Updaters called from each shape's updateDynamicProperties before the parent's refresh. The
     * three text updaters show the seize size and the out and in port counts.
     */
    @MireMexInternalCodegenAPI
    private void updateSizeText(ShapeText iconInfoSize) {

        iconInfoSize.setX(20.0);

        iconInfoSize.setY(-27.0);

        iconInfoSize.setText(size());
    }


    @MireMexInternalCodegenAPI
    private void updateOutText(ShapeText iconInfoOut) {

        iconInfoOut.setX(41.0);

        iconInfoOut.setY(0.0);

        iconInfoOut.setText(out.count());
    }


    @MireMexInternalCodegenAPI
    private void updateInText(ShapeText iconInfoIn) {

        iconInfoIn.setX(-1.0);

        iconInfoIn.setY(0.0);

        iconInfoIn.setText(in.count());
    }


    @MireMexInternalCodegenAPI
    private void updateInfoGroup(ShapeGroup iconInfo) {

        iconInfo.setVisible(isCountersVisible());
    }


    @MireMexInternalCodegenAPI
    private void updateRectangleFill(ShapeRectangle rectangle) {

        // The fill depends on seize.in.count() being positive, not on size().
        rectangle.setFillColor(ConveyPresentationUtils.fillColor(this.seize.in.count() > 0));
    }


    @MireMexInternalCodegenAPI
    private void updateRectangleWidth(ShapeRectangle iconBarActive) {

        // The active bar's width depends on whether seize currently holds any agent, with 40.0
        // passed along to the width computation.
        iconBarActive.setWidth(ConveyPresentationUtils.activeBarWidth(this, this.size() > 0, 40.0));

        iconBarActive.setFillColor(ConveyPresentationUtils.activeBarColor);
    }


    @MireMexInternalCodegenAPI
    private void updateLineFill(ShapePolyLine iconInfoButton) {

        iconInfoButton.setFillColor(ConveyPresentationUtils.infoButtonColor);
    }


    @MireMexInternalCodegenAPI
    private void updateLineColor(ShapeLine iconInfoButtonLine) {

        iconInfoButtonLine.setColor(ColorConstants.white);
    }

    @Override
    public Level[] getLevels() {

        return levels;
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {

        // Shapes with dynamic properties are anonymous subclasses whose updateDynamicProperties
        // runs this block's updater first. The clickable shapes send onClick to onShapeClick with
        // their own shape id.
        iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 20.0, -15.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER) {
            @Override
            public void updateDynamicProperties() {
                updateSizeText(this);
                super.updateDynamicProperties();
            }
        };

        iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 30.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                updateOutText(this);
                super.updateDynamicProperties();
            }
        };

        iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                updateInText(this);
                super.updateDynamicProperties();
            }
        };

        rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 380.0, -455.0, 0.0, 0.0, null, ColorConstants.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateRectangleFill(this);
                super.updateDynamicProperties();
            }
        };

        iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, 380.0, -455.0, 0.0, 0.0, null, ColorConstants.purple, 10.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateRectangleWidth(this);
                super.updateDynamicProperties();
            }
        };

        polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -15.0, -2.0, 0.0, ColorConstants.white, null, 4, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);

        line = new ShapeLine(SHAPE_DRAW_2D, true, -11.0, 5.0, 0.0, ColorConstants.white, 0.0, -7.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);

        polyline1 = new ShapePolyLine(SHAPE_DRAW_2D, true, 0.0, 12.0, 0.0, null, ColorConstants.white, 3, _polyline1_pointsDX_xjal(), _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID);

        oval = new ShapeOval(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, null, ColorConstants.white, 2.0, 2.0, 10.0, 1.0, LINE_STYLE_SOLID);

        arc = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, ColorConstants.white, null, 5.0, 5.0, 10.0, 0.0, Math.PI, Math.PI / 2.0, 2.0, LINE_STYLE_SOLID);

        arc1 = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, ColorConstants.white, null, 8.0, 8.0, 10.0, 0.0, Math.PI, Math.PI / 2.0, 2.0, LINE_STYLE_SOLID);

        iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, 7.0, 5.0, 0.0, 0.0, null, ColorConstants.white, 2.0, 2.0, 10.0, 1.0, LINE_STYLE_SOLID);

        polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true, -1.0, -3.0, 0.0, ColorConstants.white, null, 4, _polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);

        iconOval4 = new ShapeOval(SHAPE_DRAW_2D, true, 1.0, 5.0, 0.0, 0.0, null, ColorConstants.white, 2.0, 2.0, 10.0, 1.0, LINE_STYLE_SOLID);

        iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 410.0, -455.0, 0.0, null, ColorConstants.purple, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateLineFill(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return SeizeTransporter.this.onShapeClick(_iconInfoButton, 0, x, y);
            }
        };

        iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 410.0, -455.0, 0.0, ColorConstants.white, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateLineColor(this);
                super.updateDynamicProperties();
            }
        };

        iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 381.0, -454.0, 0.0, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return SeizeTransporter.this.onShapeClick(_iconClickSensor, 0, x, y);
            }
        };
    }


    @MireMexInternalCodegenAPI
    private void onStructureReady() {

        // The groups need their child shapes, which initStructure created during construction, so
        // they are built afterwards, in doCreate.
        iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 380.0, -440.0, 0.0, 0.0, iconInfoSize, iconInfoOut, iconInfoIn) {
            @Override
            public void updateDynamicProperties() {
                updateInfoGroup(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return SeizeTransporter.this.onShapeClick(_iconInfo, 0, x, y);
            }
        };

        iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 401.0, -439.0, 0.0, 0.0, polyline, line, polyline1, oval, arc, arc1, iconOval3, polyline2, iconOval4);
    }


    @MireMexInternalCodegenAPI
    private void resetPlainVariables(){

    }


    @SuppressWarnings("unchecked")
    private void getTopBlock() {

        // Creates level1 and the levels array and then the shapes. Runs from
        // instantiateEmbeddedObjects on every instantiation.
        level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
        levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level1 });

        initStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return this.presentation;
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return this.icon;
    }

    /**
     * Getting a port name
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {

        if (port == this.in)
            return "in";

        if (port == this.out)
            return "out";

        return super.getNameOf(port);
    }

    /**
     * Field initializers run before the constructor body, so in and out already exist when
     * instantiateEmbeddedObjects runs. doCreate maps them onto seize.in and seize.out.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);
    public FlowchartMappedPort out = new FlowchartMappedPort(this);


    public SeizeTransporter(Engine engine, Agent owner, AgentList<? extends SeizeTransporter> population) {
        super(engine, owner, population);
        // Builds the embedded blocks, presentation shapes and owner references straight away.
        // instantiateBaseStructure_xjal repeats this and replaces them.
        instantiateEmbeddedObjects();
    }


    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();

        // A change of owner can place this block under a different Store, Retrieve or
        // MoveByTransporter, so both references are recomputed.
        refreshStoreRefs();
    }


    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        instantiateEmbeddedObjects();
    }


    @MireMexInternalCodegenAPI
    private void instantiateEmbeddedObjects() {
        // All seven blocks are created before getTopBlock builds the shapes and before
        // refreshStoreRefs reads the owner.
        this.seize = this.instantiate_seize_xjal();
        this.taskStart = this.instantiate_taskStart_xjal();
        this.selectOutput = this.instantiate_selectOutput_xjal();
        this.freeSpaceSendTo = this.instantiate_freeSpaceSendTo_xjal();
        this.lineGuidedSendTo = this.instantiate_lineGuidedSendTo_xjal();
        this.release = this.instantiate_release_xjal();
        this.selectOutput1 = this.instantiate_selectOutput1_xjal();
        getTopBlock();
        refreshStoreRefs();
    }


    @MireMexInternalCodegenAPI
    private void refreshStoreRefs() {
        this.store = get_Store();
        this.retrieve = get_Retrieve();
    }


    @MireMexInternalCodegenAPI
    private void prepareCreate() {
    }


    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        prepareCreate();
        prepareVariables();
        Map usdCollections = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());
        // The groups and level1 are prepared before the icon is initialized, because
        // icon.initialize_xjal receives iconInfo and iconMnemonic, which onStructureReady builds.
        onStructureReady();
        createLevels();
        level1.initialize();
        presentation.initialize_xjal(false, false, this.level1);
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        prepareCreate();
        icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.SeizeTransporter.icon", "modelElementDescriptors"), true, true,
                this.iconInfo, this.rectangle, this.iconBarActive, this.iconMnemonic, this.iconInfoButton, this.iconInfoButtonLine, this.iconClickSensor);
        icon.setIconOffsets(380.0, -450.0);
        // Each embedded block is configured, then given its speed or tail settings, and then
        // created. configureSeize must run before seize.createAsEmbedded, because it fills the
        // block's parameters, including taskStartBlocks, which points at taskStart.
        configureSeize(this.seize, (TableInput) null);
        configureSeizeSpeed(this.seize, (TableInput) null);
        this.seize.createAsEmbedded();
        configureTaskStart(this.taskStart, null);
        configureTaskStartSpeed(this.taskStart, null);
        this.taskStart.createAsEmbedded();
        configureSelectOutput(this.selectOutput, (TableInput) null);
        configureSelectOutputTail(this.selectOutput, (TableInput) null);
        this.selectOutput.createAsEmbedded();
        configureFreeSpaceSendTo(this.freeSpaceSendTo, (TableInput) null);
        configureFreeSpaceSendToTail(this.freeSpaceSendTo, (TableInput) null);
        this.freeSpaceSendTo.createAsEmbedded();
        configureLineGuidedSendTo(this.lineGuidedSendTo, (TableInput) null);
        configureLineGuidedSendToTail(this.lineGuidedSendTo, (TableInput) null);
        this.lineGuidedSendTo.createAsEmbedded();
        configureRelease(this.release, (TableInput) null);
        configureReleaseTail(this.release, (TableInput) null);
        this.release.createAsEmbedded();
        configureSelectOutput1(this.selectOutput1, (TableInput) null);
        configureSelectOutput1Tail(this.selectOutput1, (TableInput) null);
        this.selectOutput1.createAsEmbedded();
        {
        // Wiring: in and out map onto seize. taskStart feeds selectOutput1, whose true port
        // returns units to seize.preparedUnits and whose false port goes to selectOutput.
        // selectOutput's true port leads to lineGuidedSendTo and its false port to
        // freeSpaceSendTo, and both send-to outputs return to seize.preparedUnits. release has no
        // port connection and is reached through canceledUnitsRelease.
        this.out.map(this.seize.out);
        this.selectOutput.outF.connect(this.freeSpaceSendTo.in);
        this.freeSpaceSendTo.out.connect(this.seize.preparedUnits);
        this.lineGuidedSendTo.out.connect(this.seize.preparedUnits);
        this.lineGuidedSendTo.in.connect(this.selectOutput.outT);
        this.in.map(this.seize.in);
        this.selectOutput1.in.connect(this.taskStart.out);
        this.selectOutput1.outT.connect(this.seize.preparedUnits);
        this.selectOutput1.outF.connect(this.selectOutput.in);
        }
        setupInitialConditions_xjal(SeizeTransporter.class);
        resetPlainVariables();
    }


    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // The embedded blocks start after the parent, in the same order they were created.
        super.doStart();
        this.seize.startAsEmbedded();
        this.taskStart.startAsEmbedded();
        this.selectOutput.startAsEmbedded();
        this.freeSpaceSendTo.startAsEmbedded();
        this.lineGuidedSendTo.startAsEmbedded();
        this.release.startAsEmbedded();
        this.selectOutput1.startAsEmbedded();
    }


    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        prepareVariables();
    }


    @MireMexInternalCodegenAPI
    private void prepareVariables() {
    }


    public MoveByTransporter get_MoveByTransporter() {
        // Returns the owner only when it is a MoveByTransporter; otherwise returns null.
        Agent owner = getOwner();
        if (owner instanceof MoveByTransporter) {
            return (MoveByTransporter) owner;
        } else {
            return null;
        }
    }


    public Store get_Store() {
        // A Store owner is returned directly. Otherwise an owning MoveByTransporter is asked for
        // its Store, and null is returned when neither applies.
        Agent owner = getOwner();
        if (owner instanceof Store) {
            return (Store) owner;
        } else {
            MoveByTransporter mbt = get_MoveByTransporter();
            if (mbt != null) {
                Store store = mbt.get_Store();
                if (store != null) {
                    return store;
                }
            }
        }
        return null;
    }


    public Retrieve get_Retrieve() {
        // Same lookup as get_Store, but for Retrieve.
        Agent owner = getOwner();
        if (owner instanceof Retrieve) {
            return (Retrieve) owner;
        } else {
            MoveByTransporter mbt = get_MoveByTransporter();
            if (mbt != null) {
                Retrieve retrieve = mbt.get_Retrieve();
                if (retrieve != null) {
                    return retrieve;
                }
            }
        }
        return null;
    }


    @Override
    @SuppressWarnings("unchecked")
    public List<Object> getEmbeddedObjects() {
        // Appends the seven embedded blocks to the parent's list, starting a new list when the
        // parent returns null.
        List<Object> res = super.getEmbeddedObjects();
        if (res == null) {
            res = new LinkedList<Object>();
        }

        res.add(this.seize);
        res.add(this.taskStart);
        res.add(this.selectOutput);
        res.add(this.freeSpaceSendTo);
        res.add(this.lineGuidedSendTo);
        res.add(this.release);
        res.add(this.selectOutput1);

        return res;
    }


    @Override
    @SuppressWarnings("unchecked")
    public AgentList<? extends SeizeTransporter> getPopulation() {
        return (AgentList<? extends SeizeTransporter>) super.getPopulation();
    }


    @Override
    @SuppressWarnings("unchecked")
    public List<? extends SeizeTransporter> agentsInRange(double radius) {
        return (List<? extends SeizeTransporter>) super.agentsInRange(radius);
    }




    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType type) {
        return false;
    }


    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The ports are destroyed first, then the embedded blocks, and the parent last.
        this.in.onDestroy();
        this.out.onDestroy();
        this.seize.onDestroy();
        this.taskStart.onDestroy();
        this.selectOutput.onDestroy();
        this.freeSpaceSendTo.onDestroy();
        this.lineGuidedSendTo.onDestroy();
        this.release.onDestroy();
        this.selectOutput1.onDestroy();
        super.onDestroy();
    }

    /** Calls finish methods of embedded objects. */
    @Override
    @MireMexInternalCodegenAPI
    public void doFinish() {
        super.doFinish();
            this.seize.doFinish();
            this.taskStart.doFinish();
            this.selectOutput.doFinish();
            this.freeSpaceSendTo.doFinish();
            this.lineGuidedSendTo.doFinish();
            this.release.doFinish();
            this.selectOutput1.doFinish();
    }


    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }


    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent embedded) {
        return super.isEmbeddedAgentPresentationVisible(embedded);
    }
}
