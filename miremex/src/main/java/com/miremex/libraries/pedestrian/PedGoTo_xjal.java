/*
 * Moves pedestrian agents to a target inside a flowchart block built from four embedded process
 * blocks. Agents arriving at the in port enter a manual Delay, where onProcessBlockEnter plans an
 * EntryCandidate, wraps it in a PedGoToRoute and registers it with the agent's PedExtension and
 * the restricted-area route manager. The candidate comes from path-finding (AUTO), a channel
 * (CUSTOM) or a choice shared by a group. Route callbacks end the delay on arrival, sending the
 * agent through the exit transfer to out, while cancel and free pull agents into separate Enter
 * blocks behind ccl and fre. routesByAgent is the shared state: startRoute adds an entry and
 * endRoute removes it on each way out.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.PlainTransfer;

import java.awt.Color;
import java.awt.Font;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A task &quot;move the person to a location&quot;.
 * The agent stops processing after arriving to this location.
 * 
 * Setting the {@code pathChoice} parameter to <b>AUTO</b> will calculate the route automatically using path-finding, while <b>CUSTOM</b> mode will use the assigned channel.
 */
@SuppressWarnings("unused")
public class PedGoTo_xjal<T extends Agent> extends PedBlock_xjal {
    /**
     * Alias constants for the two path-choice modes; the AUTO one is what
     * _pathChoice_DefaultValue_xjal returns, so it is the mode a block gets after
     * setParametersToDefaultValues.
     */
    @SuppressWarnings({"UnusedDeclaration", "RedundantSuppression"})
    public static final PedConstants.PathChoice PATH_CHOICE_AUTO = PedConstants.PathChoice.AUTO;
    @SuppressWarnings({"UnusedDeclaration", "RedundantSuppression"})
    public static final PedConstants.PathChoice PATH_CHOICE_CUSTOM = PedConstants.PathChoice.CUSTOM;

    /**
     * Shares one route choice among members of the same PedGroup. startRoute gives it computeRoute
     * as the way to plan for a member, endRoute drops members, and loadSettings and dispose attach
     * and detach it as a group-manager listener.
     */
    private final PedGroupChoiceManager<T, EntryCandidate> groupChoiceManager;
    /**
     * Active route per agent walking in this block, kept in entry order. Only startRoute adds
     * entries and only endRoute removes them, so hasRoute serves as the test for whether cancel or
     * free still applies to an agent.
     */
    private LinkedHashMap<T, GoToBehavior> routesByAgent;
    /**
     * Read by computeRoute each time it plans: AUTO goes through planRoute and path-finding,
     * CUSTOM uses the channel hook, and any other value ends in an error.
     */
    public PedConstants.PathChoice pathChoice;
    /**
     * When true, planRoute draws a straight channel instead of searching, and the PedExtension
     * obstacle flag is switched on for as long as each route is active.
     */
    public boolean ignoreObstacles;
    /**
     * When true, group members plan individually through computeRoute instead of through
     * groupChoiceManager.
     */
    public boolean disableGroupPaths;
    /**
     * Parameter names filled lazily by getParameterNames; static, so one array serves every
     * instance.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache;

    /**
     * Target hook; it returns null here. computeDefaultRoute and computeCustomRoute both
     * dereference the result, so a target has to be supplied for each agent that enters.
     */
    public NodeTarget target(T agent) {
        return null;
    }

    @MireMexInternalCodegenAPI
    public PedConstants.PathChoice _pathChoice_DefaultValue_xjal() {
        return PATH_CHOICE_AUTO;
    }

    /**
     * A value equal to the current one is ignored. Otherwise the new value is stored, the change
     * hook receives the previous value, and onChange runs last. set_ignoreObstacles and
     * set_disableGroupPaths follow the same steps.
     */
    public void set_pathChoice(PedConstants.PathChoice pathChoice) {
        if (pathChoice == this.pathChoice) {
            return;
        }
        PedConstants.PathChoice previousPathChoice = this.pathChoice;
        this.pathChoice = pathChoice;
        onChange_pathChoice_xjal(previousPathChoice);
        onChange();
    }

    /**
     * Re-fires the change hook with the current value as its argument; no stored value is
     * replaced.
     */
    protected void onChange_pathChoice() {
        onChange_pathChoice_xjal(pathChoice);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_pathChoice_xjal(PedConstants.PathChoice oldValue_xjal) {
    }
    
    /**
     * Channel hook for CUSTOM mode; a null result, as here, makes computeCustomRoute fall back to
     * a straight channel from the agent's position to the target point.
     */
    public PedChannel channel(T agent) {
        return null;
    }

    @MireMexInternalCodegenAPI
    public boolean _ignoreObstacles_DefaultValue_xjal() {
        return false;
    }

    /**
     * Changing this while agents walk affects only later plans and the flag handling in startRoute
     * and endRoute.
     */
    public void set_ignoreObstacles(boolean ignoreObstacles) {
        if (ignoreObstacles == this.ignoreObstacles) {
            return;
        }
        boolean previousIgnoreObstacles = this.ignoreObstacles;
        this.ignoreObstacles = ignoreObstacles;
        onChange_ignoreObstacles_xjal(previousIgnoreObstacles);
        onChange();
    }

    protected void onChange_ignoreObstacles() {
        onChange_ignoreObstacles_xjal(ignoreObstacles);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_ignoreObstacles_xjal(boolean oldValue_xjal) {
    }

    @MireMexInternalCodegenAPI
    public boolean _disableGroupPaths_DefaultValue_xjal() {
        return false;
    }

    public void set_disableGroupPaths(boolean disableGroupPaths) {
        if (disableGroupPaths == this.disableGroupPaths) {
            return;
        }
        boolean previousDisableGroupPaths = this.disableGroupPaths;
        this.disableGroupPaths = disableGroupPaths;
        onChange_disableGroupPaths_xjal(previousDisableGroupPaths);
        onChange();
    }

    protected void onChange_disableGroupPaths() {
        onChange_disableGroupPaths_xjal(disableGroupPaths);
    }
    
    @MireMexInternalCodegenAPI
    protected void onChange_disableGroupPaths_xjal(boolean oldValue_xjal) {
    }

    /**
     * Called from onProcessBlockEnter before startRoute, so overrides see the agent before any
     * route exists for it.
     */
    public void onEnter(T agent) {
    }
    
    /**
     * Called after endRoute both when an agent reaches its target and leaves through exit and when
     * it is freed.
     */
    public void onExit(T agent) {
    }
    
    /**
     * Called after endRoute when an agent is cancelled, including each member cancelled through a
     * solid-cancelling group.
     */
    public void onCancel(T agent) {
    }

    /**
     * The parent resets its own parameters first; then pathChoice becomes AUTO and both flags
     * become false through their default-value methods.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        pathChoice = _pathChoice_DefaultValue_xjal();
        ignoreObstacles = _ignoreObstacles_DefaultValue_xjal();
        disableGroupPaths = _disableGroupPaths_DefaultValue_xjal();
    }

    /**
     * Each case value is the hash code of one parameter name, and the equals test guards against
     * another name with the same hash. With callOnChange the setter runs its change hooks;
     * otherwise the field is written directly. Unmatched names go to the parent. For the two
     * boolean names a null value fails when it is unboxed.
     */
    @Override
    public boolean setParameter(String name, Object value, boolean callOnChange) {
        switch (name.hashCode()) {
            case 367148582:
                if (name.equals("pathChoice")) {
                    if (callOnChange) {this.set_pathChoice((PedConstants.PathChoice) value);} else {this.pathChoice = (PedConstants.PathChoice) value;}
                    return true;
                }
                break;
            case 1351953938:
                if (name.equals("ignoreObstacles")) {
                    if (callOnChange) {this.set_ignoreObstacles((Boolean) value);} else {this.ignoreObstacles = (Boolean) value;}
                    return true;
                }
                break;
            case 126152375:
                if (name.equals("disableGroupPaths")) {
                    if (callOnChange) {this.set_disableGroupPaths((Boolean) value);} else {this.disableGroupPaths = (Boolean) value;}
                    return true;
                }
                break;
        }
        return super.setParameter(name, value, callOnChange);
    }

    /**
     * Same hash-then-equals dispatch as setParameter; the boolean fields are boxed before the
     * unchecked cast to the caller's type, and unknown names go to the parent.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getParameter(String name) {
        switch (name.hashCode()) {
            case 367148582:
                if (name.equals("pathChoice")) {
                    return (T) pathChoice;
                }
                break;
            case 1351953938:
                if (name.equals("ignoreObstacles")) {
                    return (T) Boolean.valueOf(ignoreObstacles);
                }
                break;
            case 126152375:
                if (name.equals("disableGroupPaths")) {
                    return (T) Boolean.valueOf(disableGroupPaths);
                }
                break;
        }
        return super.getParameter(name);
    }

    /**
     * Builds the array once, with the parent's names first and then pathChoice, ignoreObstacles
     * and disableGroupPaths, and stores it in the static cache, so later calls return that same
     * array.
     */
    @Override
    public String[] getParameterNames() {
        String[] cache = parameterNamesCache;
        if (cache == null) {
            List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            names.add("pathChoice");
            names.add("ignoreObstacles");
            names.add("disableGroupPaths");
            cache = names.toArray(new String[names.size()]);
            parameterNamesCache = cache;
        }
        return cache;
    }

    /**
     * Descriptors built once for the class and returned by getElementDesciptors for every
     * instance.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors19 = createElementDescriptors(PedGoTo_xjal.class);

    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors19;
    }

    /**
     * Matches by reference against the four embedded blocks; any other agent is named by the
     * parent.
     */
    @Override
    public String getNameOf(Agent agent1) {
        if (agent1 == processBlock) {return "processBlock";}
        if (agent1 == cancelBlock) {return "cancelBlock";}
        if (agent1 == exitBlock) {return "exitBlock";}
        if (agent1 == freeBlock) {return "freeBlock";}
        return super.getNameOf(agent1);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent1) {
        return super.getAnimationSettingsOf(agent1);
    }

    @Override
    public String getNameOf(AgentList<?> agentList) {
        return super.getNameOf(agentList);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
        return super.getAnimationSettingsOf(agentList);
    }

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    /**
     * Implements main behavior of the PedGoTo block.
     */
    public Delay<T> processBlock;
    /**
     * Wraps the Delay so each arrival calls onProcessBlockEnter with the delay and the agent's
     * actual delay value; database logging is switched off for it.
     */
    protected Delay<T> instantiate_processBlock_xjal() {
        return new Delay<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType intensity) {return false;}

            @Override
            public void onEnter(T agent, double agentActualDelay) {
                onProcessBlockEnter(this, agent, agentActualDelay);
            }
        };
    }
    /**
     * The MANUAL type keeps each agent in the delay until stopDelay is called, either by moveAgent
     * when the target is already reached or by the route's onRouteStopped. The maximum-capacity
     * flag is set, and the other fields take the Delay's own defaults.
     */
    private void configureProcessBlock(Delay<T> dest, TableInput tableInput) {
        dest.type = Delay.MANUAL;
        dest.capacity = dest._capacity_DefaultValue_xjal();
        dest.maximumCapacity = true;
        dest.entityLocation = dest._entityLocation_DefaultValue_xjal();
        dest.pushProtocol = dest._pushProtocol_DefaultValue_xjal();
        dest.restoreEntityLocationOnExit = dest._restoreEntityLocationOnExit_DefaultValue_xjal();
        dest.forceStatisticsCollection = dest._forceStatisticsCollection_DefaultValue_xjal();
    }

    /**
     * Fixed speed setting applied in doCreate before the delay is created as embedded; the other
     * three blocks get the same value.
     */
    @MireMexInternalCodegenAPI
    private void setProcessBlockSpeed(Delay<T> dest, TableInput tableInput) {
        dest.setSpeed(10.0, MPS);
    }

    /**
     * Implements handling of canceled agents. One agent goes to this port per each canceled agent.
     */
    public Enter<T> cancelBlock;
    /**
     * Entry point for cancelled agents: cancel and cancelGroup push agents in with take, and each
     * arrival runs onCancelBlockEnter.
     */
    protected Enter<T> instantiate_cancelBlock_xjal() {
        return new Enter<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType intensity) {return false;}

            @Override
            public void onEnter(T agent) {
                onCancelBlockEnter(this, agent);
            }
        };
    }
    /**
     * Push protocol is turned off and the other fields keep the Enter defaults; configureFreeBlock
     * sets the free block up the same way.
     */
    private void configureCancelBlock(Enter<T> dest, TableInput tableInput) {
        dest.locationType = dest._locationType_DefaultValue_xjal();
        dest.locationXYZInNetwork = dest._locationXYZInNetwork_DefaultValue_xjal();
        dest.addToCustomPopulation = dest._addToCustomPopulation_DefaultValue_xjal();
        dest.pushProtocol = false;
    }

    @MireMexInternalCodegenAPI
    private void setCancelBlockSpeed(Enter<T> dest, TableInput tableInput) {
        dest.setSpeed(10.0, MPS);
    }

    /**
     * Implements handling of agents which were stopped by the {@link #processBlock} <i>Stop</i> event. One agent goes to this port per each stopped agent.
     */
    public PlainTransfer<T> exitBlock;
    /**
     * Receives agents from the delay's out port, which doCreate connects to this block's in port,
     * and runs onExitBlockEnter for each.
     */
    protected PlainTransfer<T> instantiate_exitBlock_xjal() {
        return new PlainTransfer<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType intensity) {return false;}

            @Override
            public void onEnter(T agent) {
                onExitBlockEnter(this, agent);
            }
        };
    }
    private void configureExitBlock(PlainTransfer<T> dest, TableInput tableInput) {
    }

    @MireMexInternalCodegenAPI
    private void setExitBlockSpeed(PlainTransfer<T> dest, TableInput tableInput) {
        dest.setSpeed(10.0, MPS);
    }

    /**
     * Implements handling of freed agents. One agent goes to this port per each freed agent.
     */
    public Enter<T> freeBlock;
    /**
     * Entry point for freed agents pushed in by free and freeGroup; each arrival runs
     * onFreeBlockEnter.
     */
    protected Enter<T> instantiate_freeBlock_xjal() {
        return new Enter<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType intensity) {return false;}

            @Override
            public void onEnter(T agent) {
                onFreeBlockEnter(this, agent);
            }
        };
    }
    private void configureFreeBlock(Enter<T> dest, TableInput tableInput) {
        dest.locationType = dest._locationType_DefaultValue_xjal();
        dest.locationXYZInNetwork = dest._locationXYZInNetwork_DefaultValue_xjal();
        dest.addToCustomPopulation = dest._addToCustomPopulation_DefaultValue_xjal();
        dest.pushProtocol = false;
    }

    @MireMexInternalCodegenAPI
    private void setFreeBlockSpeed(Enter<T> dest, TableInput tableInput) {
        dest.setSpeed(10.0, MPS);
    }

    /**
     * The order matters: the user hook runs first, startRoute then creates and registers the
     * route, and moveAgent can stop the delay at once if the agent already stands at its target.
     */
    private void onProcessBlockEnter(Delay<T> delay, T agent, double agentActualDelay) {
        onEnter(agent);
        startRoute(agent);
        moveAgent(agent);
    }

    /**
     * endRoute runs before the user hook, so onCancel sees an agent that no longer has an entry in
     * routesByAgent.
     */
    private void onCancelBlockEnter(Enter<T> enter, T agent) {
        endRoute(agent);
        onCancel(agent);
    }

    /**
     * Normal completion, reached through the delay's out port after stopDelay; reported through
     * onExit.
     */
    private void onExitBlockEnter(PlainTransfer<T> plainTransfer, T agent) {
        endRoute(agent);
        onExit(agent);
    }

    /**
     * Freed agents end their route and are reported through onExit, the same hook as normal
     * completion, not through onCancel.
     */
    private void onFreeBlockEnter(Enter<T> enter, T agent) {
        endRoute(agent);
        onExit(agent);
    }

    /**
     * Cancels one agent. In a solid-cancelling group the whole group goes through cancelGroup,
     * even if this agent has no route. Otherwise an agent without a route is ignored, a group
     * member is taken out of its group, and the agent moves from the delay into the cancel block
     * only when the delay gives it back.
     */
    protected void cancel(T agent) {
        PedGroup group = GroupRegistry.getGroup(agent);
        if (group != null && group.isSolidCancelling()) {
            cancelGroup(group);
            return;
        }
        if (!hasRoute(agent)) return;
        if (group != null && !group.isSolidCancelling()) {
            group.remove(agent);
        }
        // A null result from remove means the delay returned nothing, and then no agent is sent
        // toward the ccl port.
        Agent removed = processBlock.remove(agent);
        if (removed != null) {
            cancelBlock.take(agent);
        }
    }

    /**
     * Plans the first route. A lone agent, or any agent when disableGroupPaths is set, plans with
     * computeRoute directly. A group member is registered with groupChoiceManager, which is asked
     * to refresh and then return this agent's candidate. The route is stored, attached to the
     * agent's behaviours and recorded with the restricted-area manager before it is started.
     */
    private void startRoute(T agent) {
        EntryCandidate targetCandidate;
        if (disableGroupPaths || GroupRegistry.getGroup(agent) == null) {
            targetCandidate = computeRoute(agent);
        } else {
            groupChoiceManager.addAgent(agent, this::computeRoute);
            groupChoiceManager.updateChoice(agent);
            targetCandidate = groupChoiceManager.getChoice(agent);
        }
        // The route starts from the chosen candidate with the block's current ignoreObstacles and
        // pathChoice values.
        GoToBehavior route = new PedGoToRoute(agent, targetCandidate, ignoreObstacles, pathChoice);
        routesByAgent.put(agent, route);
        PedExtension pedExtension = GroupRegistry.getExtension(agent);
        pedExtension.getBehaviors().add(route);
        // The extension flag is switched on only here and switched off only in endRoute, both
        // under the same parameter test.
        if (ignoreObstacles) {
            pedExtension.setIgnoreObstacles(true);
        }
        getSettings().getRestrictedAreaRouteManager().addRoute(agent, targetCandidate);
        route.start(agent);
    }

    /**
     * Undoes startRoute for an agent that has an entry in routesByAgent: it leaves the group
     * choice, the map entry is removed, the restricted-area record for the route's current
     * candidate is dropped, and the route is stopped and detached from the extension.
     */
    private void endRoute(T agent) {
        if (GroupRegistry.getGroup(agent) != null) {
            groupChoiceManager.removeAgent(agent);
        }
        GoToBehavior route = routesByAgent.remove(agent);
        EntryCandidate curr = route.getCandidate();
        getSettings().getRestrictedAreaRouteManager().removeRoute(agent, curr);
        route.stop(agent);
        PedExtension pedExtension = GroupRegistry.getExtension(agent);
        pedExtension.getBehaviors().remove(route);
        if (ignoreObstacles) {
            pedExtension.setIgnoreObstacles(false);
        }
    }

    /**
     * Picks the planner from pathChoice at call time, so a changed parameter applies to the next
     * computeRoute call, including plans made for a group through groupChoiceManager.
     */
    private EntryCandidate computeRoute(T agent) {
        switch (pathChoice) {
            case AUTO:
                return computeDefaultRoute(agent);
            case CUSTOM:
                return computeCustomRoute(agent);
            default:
                throw error("Internal error: Unsupported path choice");
        }
    }

    private EntryCandidate computeDefaultRoute(T agent) {
        return planRoute(agent, target(agent));
    }

    /**
     * CUSTOM planning uses the channel hook or, when that returns null, a straight channel from a
     * Point built from the agent's current position to the target point. The EntryCandidate also
     * carries the agent's travel distance, read from its PedExtension.
     */
    private EntryCandidate computeCustomRoute(T agent) {
        PedExtension pedExtension = PedExtension.getPedExtension(agent);
        NodeTarget nodeTarget = target(agent);
        PedChannel channel = channel(agent);
        if (channel == null) {
            channel = PedChannel.between(new Point(pedExtension.getPosition()), nodeTarget.getPoint());
        }
        double dist = pedExtension.getTravelDistance();
        return new EntryCandidate(channel, nodeTarget, dist);
    }

    private GoToBehavior getRoute(T agent) {
        return routesByAgent.get(agent);
    }

    /**
     * cancel can remove entries from routesByAgent, so the loop runs over a snapshot of the keys
     * instead of the live key set.
     */
    protected void cancelAll() {
        for (T agent : new ArrayList<>(routesByAgent.keySet())) {
            cancel(agent);
        }
    }

    /**
     * Runs once for each entry into the delay. If the route's target reports it is reached, judged
     * from the current and previous positions, the delay stops and the agent moves on to exit.
     * Otherwise, when a start mark is present, the velocity is pointed at the route's current
     * waypoint.
     */
    void moveAgent(T agent) {
        PedExtension pedExtension = agent.ext(PedExtension.class);
        Point agentLocation = pedExtension.getPosition();
        Point destination = pedExtension.getPreviousPosition();
        
        GoToBehavior route = routesByAgent.get(agent);
        if (route.getTarget().isReached(agentLocation, destination)) {
            // Ends the delay; the agent then leaves through the delay's out port into exitBlock.
            processBlock.stopDelay(agent);
            return;
        }
        
        //  while the mark is set, aim the velocity at the route's current waypoint once, then clear the mark
        if (!Double.isNaN(pedExtension.getStartMark())) {
            Point tempDest = route.getWaypoint().getPoint();
            // Within 1e-5 of the waypoint there is no direction to aim along, so only the mark is
            // cleared.
            if (agentLocation.equals2D(tempDest, 1e-5)) {
                pedExtension.setStartMark(Double.NaN);
            } else {
                // Unit direction times comfortable speed: with the agent at (0,0) and the waypoint
                // at (3,4), d = 5 and the direction is (0.6, 0.8); with a comfortable speed of 1.5
                // the velocity becomes (0.9, 1.2).
                double dx = tempDest.x - agentLocation.x;
                double dy = tempDest.y - agentLocation.y;
                double d = Utilities.getLength(dx, dy);
                dx /= d;
                dy /= d;
                double vx = dx * pedExtension.getComfortableSpeed();
                double vy = dy * pedExtension.getComfortableSpeed();
                pedExtension.getMotion().setVelocity(vx, vy);
                pedExtension.setStartMark(Double.NaN);
            }
        }
    }

    /**
     * Read-only view of the agents that currently have a route; as a view it follows later changes
     * to routesByAgent without being rebuilt.
     */
    protected Set<T> getPeds() {
        return pedsView;
    }
    /**
     * Transient, so refreshPedsView and readCustomData build it again over routesByAgent after
     * creation and after restore.
     */
    private transient Set<T> pedsView;

    /**
     * True from startRoute until endRoute for the agent.
     */
    boolean hasRoute(Agent agent) {
        return routesByAgent.containsKey(agent);
    }

    /**
     * Cancels each member of the group that still has a route, iterating over a copy of the member
     * list. Members stay in the group here, unlike in the single-agent path of cancel.
     */
    private void cancelGroup(PedGroup group) {
        for (Agent agent : new ArrayList<>(group.getPeds())) {
            if (!hasRoute(agent)) continue;
            Agent removed = processBlock.remove(agent);
            if (removed != null) {
                cancelBlock.take((T) agent);
            }
        }
    }

    /**
     * Moves an agent with a route from the delay into the free block, which ends the route and
     * calls onExit; agents without a route are ignored.
     */
    protected void free(T agent) {
        if (!hasRoute(agent)) return;
        Agent removed = processBlock.remove(agent);
        if (removed != null) {
            freeBlock.take(agent);
        }
    }

    /**
     * Iterates over a snapshot of the keys for the same reason as cancelAll.
     */
    protected void freeAll() {
        for (T agent : new ArrayList<>(routesByAgent.keySet())) {
            free(agent);
        }
    }

    /**
     * Group form of free, iterating over a copy of the member list and skipping members that have
     * no route.
     */
    private void freeGroup(PedGroup group) {
        for (Agent agent : new ArrayList<>(group.getPeds())) {
            if (!hasRoute(agent)) continue;
            Agent removed = processBlock.remove(agent);
            if (removed != null) {
                freeBlock.take((T) agent);
            }
        }
    }

    /**
     * Route behaviour that feeds its events back into this block. Stopping ends the delay, and
     * rerouting replans to the same target. Advancing goes through onTargetChanged, which also
     * replans to the route's current target.
     */
    class PedGoToRoute extends GoToBehavior {

        PedGoToRoute(Agent agent, EntryCandidate initialRoute, boolean ignoreObstacles, PedConstants.PathChoice choice) {
            super(agent, initialRoute, ignoreObstacles, choice);
        }

        @Override
        void onRouteStopped() {
            processBlock.stopDelay(getAgent());
        }

        @Override
        void onRouteRerouted() {
            rerouteToCurrentTarget((T) getAgent());

        }

        @Override
        void onRouteAdvanced() {
            onTargetChanged((T) getAgent(), getTarget());
        }
    }

    /**
     * Attaches the group choice manager to the settings' group manager once settings are loaded;
     * dispose detaches it again.
     */
    @Override
    void loadSettings() {
        super.loadSettings();
        getSettings().getGroupManager().addListener(groupChoiceManager);
    }

    /**
     * Number of agents held by the delay, that is, agents still walking to their target in this
     * block.
     */
    protected int size() {
        return processBlock.size();
    }

    /**
     * Only rebuilds the transient pedsView; nothing is read from the stream.
     */
    public void readCustomData(ObjectInputStream oos) {
        pedsView = Collections.unmodifiableSet(routesByAgent.keySet());
    }

    /**
     * Switches an agent's route to a new target. The restricted-area record is removed with the
     * old candidate before setCandidate replaces it, so the manager gets back the candidate it
     * stored. The route is then restarted with the extension and the current time in seconds,
     * recorded again and started. Agents without a route are ignored.
     */
    void retarget(T agent, NodeTarget target) {
        GoToBehavior route = routesByAgent.get(agent);
        if (route == null) return;
        getSettings().getRestrictedAreaRouteManager().removeRoute(agent, route.getCandidate());
        route.stop(agent);
        EntryCandidate targetCandidate = planRoute(agent, target);
        route.setCandidate(targetCandidate);
        route.restart(GroupRegistry.getExtension(agent), time(SECOND));
        getSettings().getRestrictedAreaRouteManager().addRoute(agent, targetCandidate);
        route.start(agent);
    }

    /**
     * Planner for AUTO mode and for every replan. A level mismatch between the agent and the
     * target element is reported first. With ignoreObstacles a straight channel is used. Otherwise
     * findRoute is tried with true and then with false, and the target is reported unreachable
     * only when both calls return null.
     */
    private EntryCandidate planRoute(T agent, NodeTarget target) {
        PedExtension pedExtension = PedExtension.getPedExtension(agent);
        if (pedExtension.getPedLevel() != target.getElement().getLevel()) {
            reportUnreachableTarget(agent, target);
        }
        Point agentLocation = new Point(pedExtension.getPosition());
        EntryCandidate targetCandidate;
        if (ignoreObstacles) {
            PedChannel channel = PedChannel.between(agentLocation, target.getPoint());
            double dist = pedExtension.getTravelDistance();
            targetCandidate = new EntryCandidate(channel, target, dist);
        } else {
            targetCandidate = getSettings().findRoute(agent, target, true);
            if (targetCandidate == null) {
                targetCandidate = getSettings().findRoute(agent, target, false);
                if (targetCandidate == null) {
                    reportUnreachableTarget(agent, target);
                }
            }
        }
        return targetCandidate;
    }

    /**
     * Same steps as retarget, but plans again to the target the route already holds;
     * onRouteRerouted and onTargetChanged both lead here.
     */
    void rerouteToCurrentTarget(T agent) {
        GoToBehavior route = routesByAgent.get(agent);
        if (route == null) return;
        getSettings().getRestrictedAreaRouteManager().removeRoute(agent, route.getCandidate());
        route.stop(agent);
        EntryCandidate targetCandidate = planRoute(agent, route.getTarget());
        route.setCandidate(targetCandidate);
        route.restart(GroupRegistry.getExtension(agent), time(SECOND));
        getSettings().getRestrictedAreaRouteManager().addRoute(agent, targetCandidate);
        route.start(agent);
    }

    /**
     * Removal requested from outside the block. When the delay gives the agent up, its route is
     * ended and the settings drop the pedestrian; no user hook runs and no port is used. Returns
     * null when the delay returned nothing.
     */
    public Agent remove(Agent order, FlowchartBlock flowchartBlock) {
        Agent removed = processBlock.remove(order, flowchartBlock);
        if (removed != null) {
            endRoute((T) removed);
            getSettings().removePed(order);
            return removed;
        }
        return null;
    }

    @Override
    void dispose() {
        getSettings().getGroupManager().removeListener(groupChoiceManager);
        super.dispose();
    }

    /**
     * Notifies the settings first, then builds the unreachable-target message from the target
     * point and level name and from the agent's id, coordinates and level.
     */
    private void reportUnreachableTarget(T agent, NodeTarget target) {
        getSettings().onUnreachableTarget(agent, target);
        PedExtension pedExtension = PedExtension.getPedExtension(agent);
        error(Messages.ValidationMessage
            .UNREACHABLE_TARGET
            .formatMessage(target.getPoint().x, target.getPoint().y, target.getElement().getLevel().markup.getName(),
                    pedExtension.getId(), pedExtension.getX(), pedExtension.getY(),
                    pedExtension.getLevel().getName()));
    }

    /**
     * Any target change leads to a full replan toward the route's current target; the nodeTarget
     * argument itself is not read.
     */
    void onTargetChanged(T agent, NodeTarget nodeTarget) {
       rerouteToCurrentTarget(agent);
    }

    /**
     * Design-view labels and frame shapes, all created hidden in onPresentationCreated.
     */
    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;
    protected ShapeText VariablesLabel;
    protected ShapeText EventsLabel;
    protected ShapeRoundedRectangle roundRectangle1;
    protected ShapeRoundedRectangle roundRectangle;
    protected ShapeText text;
    private double initLabels() {
        return time();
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

    /**
     * Presentation level for the hidden labels and group2; created in setupBlock and filled in
     * onLevelsCreated.
     */
    protected Level level1;
    @MireMexInternalCodegenAPI
    private void onLevelsCreated() {
        level1.addAll(new LevelElement[]{ParametersLabel, FunctionsLabel, VariablesLabel, EventsLabel, group2});
    }
    /**
     * Parent levels followed by level1, assembled in setupBlock.
     */
    private Level[] levels19;
    @Override
    public Level[] getLevels() {return levels19;}
    protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);
    /**
     * Builds the icon shapes, two polylines and three lines placed near the icon offset of 150,
     * -300 set in doCreate, along with the hidden labels and rectangles. It runs from setupBlock,
     * so these shapes exist before onCreated groups them.
     */
    @MireMexInternalCodegenAPI
    private void onPresentationCreated() {
        polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true, 168.0, -308.0, 0.0, ColorConstants.darkOliveGreen, ColorConstants.yellowGreen, 6, _polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(), true, 0.0, 1.0, LINE_STYLE_SOLID);
        polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 174.0, -304.0, 0.0, null, ColorConstants.black, 3, _polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), true, 0.0, 1.0, LINE_STYLE_SOLID);
        line = new ShapeLine(SHAPE_DRAW_2D, true, 169.0, -300.0, 0.0, ColorConstants.black, 8.0, 0.0, 0.0, 1.0, 0.0, LINE_STYLE_SOLID);
        line1 = new ShapeLine(SHAPE_DRAW_2D, true, 150.0, -300.0, 0.0, ColorConstants.black, 11.0, 0.0, 0.0, 1.0, 0.0, LINE_STYLE_SOLID);
        line2 = new ShapeLine(SHAPE_DRAW_2D, true, 189.0, -300.0, 0.0, ColorConstants.black, 11.0, 0.0, 0.0, 1.0, 0.0, LINE_STYLE_SOLID);
        ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
        ParametersLabel.setVisible(false);
        FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
        FunctionsLabel.setVisible(false);
        VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
        VariablesLabel.setVisible(false);
        EventsLabel = new ShapeText(SHAPE_DRAW_2D, false, 980.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Events", _EventsLabel_Font, ALIGNMENT_LEFT);
        EventsLabel.setVisible(false);
        roundRectangle1 = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, null, ColorConstants.oliveDrab, 300.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
        roundRectangle1.setVisible(false);
        roundRectangle = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, ColorConstants.black, _roundRectangle_Fill_Color, 300.0, 330.0, 10.0, 1.0, LINE_STYLE_SOLID);
        roundRectangle.setVisible(false);
        text = new ShapeText(SHAPE_DRAW_2D, true, -340.0, -184.0, 0.0, 0.0, ColorConstants.white, "Flowchart", _text_Font, ALIGNMENT_LEFT);
        text.setVisible(false);
    }
    protected ShapeGroup group2;
    /**
     * Groups the two rounded rectangles and the caption text built in onPresentationCreated; it
     * has to run after that method and before onLevelsCreated adds group2 to level1.
     */
    @MireMexInternalCodegenAPI
    private void onCreated() {
        group2 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400.0, -190.0, 0.0, 0.0, new Object[]{roundRectangle1, roundRectangle, text});
        group2.setVisible(false);
    }

    @MireMexInternalCodegenAPI
    private void createLevels() {
    }
    /**
     * The four section labels share one 16-point bold font; the frame caption uses 14 point.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
    @MireMexInternalCodegenAPI
    protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _EventsLabel_Font = _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _text_Font = new Font("SansSerif", Font.BOLD, 14);

    /**
     * External ports; doCreate maps in onto the delay's input, out onto the exit transfer, ccl
     * onto the cancel block and fre onto the free block.
     */
    public Port<Object, Object> out = new Port<>(this);
    public Port<Object, Object> ccl = new Port<>(this);
    public Port<Object, Object> in = new Port<>(this);
    public Port<Object, Object> fre = new Port<>(this);
    /**
     * Creates level1, appends it to the parent's levels and builds the presentation shapes; called
     * from refreshOwner.
     */
    private void setupBlock() {
        level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
        levels19 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
        onPresentationCreated();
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
     * Names the four ports by reference; other ports go to the parent.
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        if (port == out) {return "out";}
        if (port == ccl) {return "ccl";}
        if (port == in) {return "in";}
        if (port == fre) {return "fre";}
        return super.getNameOf(port);
    }

    /** @exclude */
    public PedGoTo_xjal(Engine engine, Agent owner_xjal, AgentList<? extends PedGoTo_xjal> ownerPopulation_xjal) {
        // The route state is created before refreshOwner builds the embedded blocks, so
        // routesByAgent and the group manager exist before any agent can arrive.
        super(engine, owner_xjal, ownerPopulation_xjal);
        groupChoiceManager = new PedGroupChoiceManager<>();
        routesByAgent = new LinkedHashMap<>();
        refreshOwner();
    }

    /**
     * After an owner change, the cached owner lookups are refreshed.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        resetPlainVariables();
    }

    /** @exclude */
    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal() {
        // A block made with a no-argument constructor gets its embedded blocks, levels and shapes
        // here.
        super.instantiateBaseStructure_xjal();
        refreshOwner();
    }

    /**
     * Makes fresh instances of the four embedded blocks, then the levels and shapes, then the
     * cached owner lookups; doCreate configures and wires the blocks later.
     */
    @MireMexInternalCodegenAPI
    private void refreshOwner() {
        processBlock = instantiate_processBlock_xjal();
        cancelBlock = instantiate_cancelBlock_xjal();
        exitBlock = instantiate_exitBlock_xjal();
        freeBlock = instantiate_freeBlock_xjal();
        setupBlock();
        resetPlainVariables();
    }

    /**
     * Caches the level, settings and elevator found through the owner chain in the transient
     * fields.
     */
    @SuppressWarnings("all")
    @MireMexInternalCodegenAPI
    private void resetPlainVariables() {
        pedLevel_xjal = get_PedLevel_xjal();
        pedSettings = get_PedSettings();
        pedElevator = get_PedElevator();
    }

    /** @exclude */
    public PedGoTo_xjal() {
        groupChoiceManager = new PedGroupChoiceManager<>();
        routesByAgent = new LinkedHashMap<>();
    }

    /** @exclude */
    public PedGoTo_xjal(PedConstants.PathChoice pathChoiceParam_xjal, boolean ignoreObstaclesParam_xjal, boolean disableGroupPathsParam_xjal) {
        // Marks the parameters as set and stores the three values directly, bypassing the setters
        // and their change hooks.
        this();
        markParametersAreSet();
        this.pathChoice = pathChoiceParam_xjal;
        this.ignoreObstacles = ignoreObstaclesParam_xjal;
        this.disableGroupPaths = disableGroupPathsParam_xjal;
    }

    @MireMexInternalCodegenAPI
    private void getTopBlock() {
    }

    /** @exclude */
    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        // Creation runs in this order: presentation (group2, level contents, level and
        // presentation setup, icon), then each embedded block is configured, given its speed and
        // created, and only then are the ports mapped and the delay's output connected to the exit
        // transfer. The root agent is asked for its custom object under the UsdCollections key,
        // which a new LinkedHashMap fills on the first request.
        super.doCreate();
        getTopBlock();
        refreshPedsView();
        Map<Object, Object> usdCollections_xjal = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> {return new LinkedHashMap();});
        onCreated();
        onLevelsCreated();
        level1.initialize();
        presentation.initialize_xjal(false, false, new Object[]{level1});
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        getTopBlock();
        icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.pedestrian.PedGoTo_xjal.icon","modelElementDescriptors"), true, true, new Object[]{polyline2, polyline3, line, line1, line2});
        icon.setIconOffsets(150.0, -300.0);
        configureProcessBlock(processBlock, null);
        setProcessBlockSpeed(processBlock, null);
        processBlock.createAsEmbedded();
        configureCancelBlock(cancelBlock, (TableInput) null);
        setCancelBlockSpeed(cancelBlock, (TableInput) null);
        cancelBlock.createAsEmbedded();
        configureExitBlock(exitBlock, (TableInput) null);
        setExitBlockSpeed(exitBlock, null);
        exitBlock.createAsEmbedded();
        configureFreeBlock(freeBlock, null);
        setFreeBlockSpeed(freeBlock, null);
        freeBlock.createAsEmbedded();

        // Wiring: in feeds the delay, the delay's output feeds the exit transfer whose output is
        // out, the cancel block's output is ccl, and the free block's output is fre.
        in.map((Port) processBlock.in);
        out.map((Port) exitBlock.out);
        ccl.map((Port) cancelBlock.out);
        processBlock.out.connect((Port) exitBlock.in);
        fre.map((Port) freeBlock.out);
        setupInitialConditions_xjal(PedGoTo_xjal.class);

        createLevels();

    }

    /**
     * Sets the speed only on an extension that implements both interfaces, and only while the
     * agent's current spatial-metrics extension does not implement ExtWithSpaceType.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void setupExt_xjal(AgentExtension ext) {
        if (ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType && !((Object) tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
            ((ExtAgentWithSpatialMetrics)ext).setSpeed(1.0/60.0, MPS);
        }
    }

    /** @exclude */
    @MireMexInternalCodegenAPI
    @Override
    public void doStart() {
        // The parent starts first, then the four embedded blocks in the order they were created.
        super.doStart();
        processBlock.startAsEmbedded();
        cancelBlock.startAsEmbedded();
        exitBlock.startAsEmbedded();
        freeBlock.startAsEmbedded();
    }

    /**
     * Rebuilds pedsView as well when plain variables are set up.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        refreshPedsView();
    }

    @MireMexInternalCodegenAPI
    private void refreshPedsView() {
        pedsView = Collections.unmodifiableSet(routesByAgent.keySet());
    }

    /**
     * Returns Ped Goto if it contains the agent
     * @return Ped Goto.
     */
    public PedGoTo_xjal get_PedGoTo() {
        // Owner lookups of this form return the owner cast to the type when it matches, otherwise
        // null.
        return this.getOwner() instanceof PedGoTo_xjal ? (PedGoTo_xjal)this.getOwner() : null;
    }

    /**
     * Returns Ped Wait if it contains the agent
     * @return Ped Wait.
     */
    public PedWait get_PedWait() {
        return this.getOwner() instanceof PedWait ? (PedWait)this.getOwner() : null;
    }

    /**
     * Returns Ped Change Level if it contains the agent
     * @return Ped Change Level.
     */
    public PedChangeLevel get_PedChangeLevel() {
        return this.getOwner() instanceof PedChangeLevel ? (PedChangeLevel)this.getOwner() : null;
    }

    /**
     * Returns Ped Escalator if it contains the agent
     * @return Ped Escalator.
     */
    public PedEscalator_xjal get_PedEscalator_xjal() {
        return this.getOwner() instanceof PedEscalator_xjal ? (PedEscalator_xjal)this.getOwner() : null;
    }

    /**
     * Returns Ped Services if it contains the agent
     * @return Ped Services.
     */
    public PedServices_xjal get_PedServices_xjal() {
        // Checks the owner itself first, then asks PedWait, PedQueue and PedServicePoint in that
        // order; the first non-null answer wins.
        if (this.getOwner() instanceof PedServices_xjal) {
            return (PedServices_xjal)this.getOwner();
        } else {
            PedWait tmpAgent_xjal = this.get_PedWait();
            if (tmpAgent_xjal != null) {
                PedServices_xjal agent_xjal = tmpAgent_xjal.get_PedServices_xjal();
                if (agent_xjal != null) {
                    return agent_xjal;
                }
            }

            PedQueue_xjal tmpAgent2_xjal = this.get_PedQueue_xjal();
            if (tmpAgent2_xjal != null) {
                PedServices_xjal agent2_xjal = tmpAgent2_xjal.get_PedServices_xjal();
                if (agent2_xjal != null) {
                    return agent2_xjal;
                }
            }

            PedServicePoint_xjal tmpAgent3_xjal = this.get_PedServicePoint_xjal();
            if (tmpAgent3_xjal != null) {
                PedServices_xjal agent3_xjal = tmpAgent3_xjal.get_PedServices_xjal();
                if (agent3_xjal != null) {
                    return agent3_xjal;
                }
            }

            return null;
        }
    }

    /**
     * Returns Ped Queue if it contains the agent
     * @return Ped Queue.
     */
    public PedQueue_xjal get_PedQueue_xjal() {
        // The owner itself first, then through PedWait.
        if (this.getOwner() instanceof PedQueue_xjal) {
            return (PedQueue_xjal)this.getOwner();
        } else {
            PedWait tmpAgent_xjal = this.get_PedWait();
            if (tmpAgent_xjal != null) {
                PedQueue_xjal agent_xjal = tmpAgent_xjal.get_PedQueue_xjal();
                if (agent_xjal != null) {
                    return agent_xjal;
                }
            }

            return null;
        }
    }

    /**
     * Returns Ped Service Point if it contains the agent
     * @return Ped Service Point.
     */
    public PedServicePoint_xjal get_PedServicePoint_xjal() {
        return this.getOwner() instanceof PedServicePoint_xjal ? (PedServicePoint_xjal)this.getOwner() : null;
    }

    /**
     * Returns Ped Elevator if it contains the agent
     * @return Ped Elevator.
     */
    public PedElevator get_PedElevator() {
        // The owner itself first, then through PedWait.
        if (this.getOwner() instanceof PedElevator) {
            return (PedElevator)this.getOwner();
        } else {
            PedWait tmpAgent_xjal = this.get_PedWait();
            if (tmpAgent_xjal != null) {
                PedElevator agent_xjal = tmpAgent_xjal.get_PedElevator();
                if (agent_xjal != null) {
                    return agent_xjal;
                }
            }

            return null;
        }
    }

    /**
     * Returns Ped Group Assemble if it contains the agent
     * @return Ped Group Assemble.
     */
    public PedGroupAssemble get_PedGroupAssemble() {
        // Found only through PedWait; the owner itself is not tested.
        PedWait tmpAgent_xjal = this.get_PedWait();
        if (tmpAgent_xjal != null) {
            PedGroupAssemble agent_xjal = tmpAgent_xjal.get_PedGroupAssemble();
            if (agent_xjal != null) {
                return agent_xjal;
            }
        }

        return null;
    }

    /**
     * Cached by resetPlainVariables and serialized as a reference.
     */
    @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
    public transient PedLevel_xjal pedLevel_xjal;
    /**
     * Returns Ped Level if it contains the agent
     * @return Ped Level.
     */
    public PedLevel_xjal get_PedLevel_xjal() {
        // Searches through PedWait, PedEscalator, PedServices, PedQueue and PedServicePoint in
        // that order and returns the first non-null level; the owner itself is not tested.
        PedWait tmpAgent_xjal = this.get_PedWait();
        if (tmpAgent_xjal != null) {
            PedLevel_xjal agent_xjal = tmpAgent_xjal.get_PedLevel_xjal();
            if (agent_xjal != null) {
                return agent_xjal;
            }
        }

        PedEscalator_xjal tmpAgent2_xjal = this.get_PedEscalator_xjal();
        if (tmpAgent2_xjal != null) {
            PedLevel_xjal agent2_xjal = tmpAgent2_xjal.get_PedLevel_xjal();
            if (agent2_xjal != null) {
                return agent2_xjal;
            }
        }

        PedServices_xjal tmpAgent3_xjal = this.get_PedServices_xjal();
        if (tmpAgent3_xjal != null) {
            PedLevel_xjal agent3_xjal = tmpAgent3_xjal.get_PedLevel_xjal();
            if (agent3_xjal != null) {
                return agent3_xjal;
            }
        }

        PedQueue_xjal tmpAgent4_xjal = this.get_PedQueue_xjal();
        if (tmpAgent4_xjal != null) {
            PedLevel_xjal agent4_xjal = tmpAgent4_xjal.get_PedLevel_xjal();
            if (agent4_xjal != null) {
                return agent4_xjal;
            }
        }

        PedServicePoint_xjal tmpAgent5_xjal = this.get_PedServicePoint_xjal();
        if (tmpAgent5_xjal != null) {
            PedLevel_xjal agent5_xjal = tmpAgent5_xjal.get_PedLevel_xjal();
            if (agent5_xjal != null) {
                return agent5_xjal;
            }
        }

        return null;
    }

    @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
    public transient PedSettings pedSettings;
    @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
    public transient PedElevator pedElevator;
    /**
     * Returns Ped Settings if it contains the agent
     * @return Ped Settings.
     */
    public PedSettings get_PedSettings() {
        // Same search order as get_PedLevel_xjal, returning the first settings found.
        PedWait tmpAgent_xjal = this.get_PedWait();
        if (tmpAgent_xjal != null) {
            PedSettings agent_xjal = tmpAgent_xjal.get_PedSettings();
            if (agent_xjal != null) {
                return agent_xjal;
            }
        }

        PedEscalator_xjal tmpAgent2_xjal = this.get_PedEscalator_xjal();
        if (tmpAgent2_xjal != null) {
            PedSettings agent2_xjal = tmpAgent2_xjal.get_PedSettings();
            if (agent2_xjal != null) {
                return agent2_xjal;
            }
        }

        PedServices_xjal tmpAgent3_xjal = this.get_PedServices_xjal();
        if (tmpAgent3_xjal != null) {
            PedSettings agent3_xjal = tmpAgent3_xjal.get_PedSettings();
            if (agent3_xjal != null) {
                return agent3_xjal;
            }
        }

        PedQueue_xjal tmpAgent4_xjal = this.get_PedQueue_xjal();
        if (tmpAgent4_xjal != null) {
            PedSettings agent4_xjal = tmpAgent4_xjal.get_PedSettings();
            if (agent4_xjal != null) {
                return agent4_xjal;
            }
        }

        PedServicePoint_xjal tmpAgent5_xjal = this.get_PedServicePoint_xjal();
        if (tmpAgent5_xjal != null) {
            PedSettings agent5_xjal = tmpAgent5_xjal.get_PedSettings();
            if (agent5_xjal != null) {
                return agent5_xjal;
            }
        }

        return null;
    }

    /**
     * Returns Ped Service_queue if it contains the agent
     * @return Ped Service_queue.
     */
    public PedService_queue_xjal get_PedService_queue_xjal() {
        // Through PedWait first, then PedQueue.
        PedWait tmpAgent_xjal = this.get_PedWait();
        if (tmpAgent_xjal != null) {
            PedService_queue_xjal agent_xjal = tmpAgent_xjal.get_PedService_queue_xjal();
            if (agent_xjal != null) {
                return agent_xjal;
            }
        }

        PedQueue_xjal tmpAgent2_xjal = this.get_PedQueue_xjal();
        if (tmpAgent2_xjal != null) {
            PedService_queue_xjal agent2_xjal = tmpAgent2_xjal.get_PedService_queue_xjal();
            if (agent2_xjal != null) {
                return agent2_xjal;
            }
        }

        return null;
    }

    /**
     * Returns Ped Escalators if it contains the agent
     * @return Ped Escalators.
     */
    public PedEscalators_xjal get_PedEscalators_xjal() {
        // Found only through PedEscalator.
        PedEscalator_xjal tmpAgent_xjal = this.get_PedEscalator_xjal();
        if (tmpAgent_xjal != null) {
            PedEscalators_xjal agent_xjal = tmpAgent_xjal.get_PedEscalators_xjal();
            if (agent_xjal != null) {
                return agent_xjal;
            }
        }

        return null;
    }

    /**
     * Returns Ped Service_service if it contains the agent
     * @return Ped Service_service.
     */
    public PedService_service_xjal get_PedService_service_xjal() {
        // Found only through PedServicePoint.
        PedServicePoint_xjal tmpAgent_xjal = this.get_PedServicePoint_xjal();
        if (tmpAgent_xjal != null) {
            PedService_service_xjal agent_xjal = tmpAgent_xjal.get_PedService_service_xjal();
            if (agent_xjal != null) {
                return agent_xjal;
            }
        }

        return null;
    }

    /** @exclude */
    @Override
    public List<Object> getEmbeddedObjects() {
        // Adds the four embedded blocks, in the order they were instantiated, to the parent's
        // list, or to a new LinkedList when the parent gives none.
        List<Object> list = super.getEmbeddedObjects();
        if (list == null) {list = new LinkedList<>();}
        list.add(processBlock);
        list.add(cancelBlock);
        list.add(exitBlock);
        list.add(freeBlock);
        return list;
    }

    /** @exclude */
    @SuppressWarnings("all")
    @Override
    public AgentList<? extends PedGoTo_xjal> getPopulation() {
        return (AgentList<? extends PedGoTo_xjal>) super.getPopulation();
    }

    /** @exclude */
    @SuppressWarnings("all")
    @Override
    public List<? extends PedGoTo_xjal> agentsInRange(double r) {
        return (List<? extends PedGoTo_xjal>) super.agentsInRange(r);
    }

    /** @exclude */
    @MireMexInternalCodegenAPI
    @Override
    public boolean isLoggingToDB(LoggingType intensity) {
        return false;
    }

    /** @exclude */
    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy() {
        // Ports are destroyed before the embedded blocks, and the parent last.
        out.onDestroy();
        ccl.onDestroy();
        in.onDestroy();
        fre.onDestroy();
        processBlock.onDestroy();
        cancelBlock.onDestroy();
        exitBlock.onDestroy();
        freeBlock.onDestroy();
        super.onDestroy();
    }

    /** @exclude */
    @MireMexInternalCodegenAPI
    @Override
    public void doFinish() {
        // Unlike onDestroy, the parent finishes first and the embedded blocks after it.
        super.doFinish();
        processBlock.doFinish();
        cancelBlock.doFinish();
        exitBlock.doFinish();
        freeBlock.doFinish();
    }

    /**
     * Point offsets for the first icon polyline, relative to its position; six points, with the
     * same length in all three lists.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX_xjal() {return new double[]{0, -5, 0, 14, 19, 14};}

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY_xjal() {return new double[]{0, 8, 16, 16, 8, 0};}

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDZ_xjal() {return new double[]{0, 0, 0, 0, 0, 0};}

    /**
     * Shape ids numbered 2 to 14 for the presentation shapes; _SHAPE_NEXT_ID_xjal is one past the
     * last.
     */
    @MireMexInternalCodegenAPI
    protected static final int _polyline2 = 2;
    protected ShapePolyLine polyline2;

    /**
     * Three point offsets for the second icon polyline.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDX_xjal() {return new double[]{0, 0, 6};}

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDY_xjal() {return new double[]{0, 8, 4};}

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDZ_xjal() {return new double[]{0, 0, 0};}

    @MireMexInternalCodegenAPI
    protected static final int _polyline3 = 3;
    protected ShapePolyLine polyline3;
    @MireMexInternalCodegenAPI
    protected static final int _line = 4;
    protected ShapeLine line;
    @MireMexInternalCodegenAPI
    protected static final int _line1 = 5;
    protected ShapeLine line1;
    @MireMexInternalCodegenAPI
    protected static final int _line2 = 6;
    protected ShapeLine line2;
    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 7;
    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 8;
    @MireMexInternalCodegenAPI
    protected static final int _VariablesLabel = 9;
    @MireMexInternalCodegenAPI
    protected static final int _EventsLabel = 10;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle1 = 11;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle = 12;
    @MireMexInternalCodegenAPI
    protected static final int _text = 13;
    @MireMexInternalCodegenAPI
    protected static final int _group2 = 14;
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 15;
}
