/*
 * Moves a pedestrian from its current ground to the one returned by destinationGround, through
 * four embedded blocks that doCreate wires together. An agent entering at in reaches hold, whose
 * onEnter stores a marker at the agent's position in pixels, and then reaches selectOutput, which
 * tests isPathClear. On true, changeGround switches the ground, the marker is dropped and the
 * agent leaves through out. On false, pedCmdGoTo walks the agent back to the marker and pedCmdWait
 * holds it half a second before the next test. The pixels map is shared by these steps, and
 * initElements must run before doCreate.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapePixel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.Hold;
import com.miremex.libraries.enterprise.InPort;
import com.miremex.libraries.enterprise.OutPortPush;
import com.miremex.libraries.enterprise.SelectOutput;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A block that moves a pedestrian from its current ground to another one.
 * The destination is determined by the {@link #destinationGround(Ped) destinationGround()} function.
 * The point where the agent enters the block is remembered. The ground is changed once the agent stands
 * at that point and no other pedestrian on the destination ground is too close; otherwise the agent
 * is sent back to the point and waits half a second before the next check.
 *
 * The agent leaves through the "out" port immediately after its ground was changed.
 */
public class PedChangeGround <T extends Ped> extends PedAgentBase {

    /**
     * Holds each agent's remembered entry point as a ShapePixel in shape coordinates. An entry is
     * added when the agent enters hold and removed only after a successful ground change. A second
     * entry by the same agent overwrites the earlier point. The map is read by both isPathClear
     * and the pedCmdGoTo destination.
     */
    private HashMap<T, ShapePixel> pixels = new HashMap<>();

    /**
     * Override this function to determine target ground where the {@code ped} must be sent to
     */
    public PedGround destinationGround(T ped) {return null;}

    /**
     * Override this function to add any additional per-agent action on exit the source ground
     */
    public void onExitGround(T ped, PedGround sourceGround) {}

    /**
     * Override this function to add any additional per-agent action on enter the destination ground
     */
    public void onEnterGround(T ped, PedGround destGround) {}

    /**
     * Adds no defaults of its own and only delegates to the superclass.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
    }


    // ================== Fields start ==================
    /**
     * Waits for half a second before the placement of the agent is checked again
     */
    public PedCmdWait<T> pedCmdWait;

    /**
     * Determines whether the agent stands at its remembered point and has enough free space around it
     * on the destination ground.
     */
    public SelectOutput<T> selectOutput;

    /**
     * Entry of the block; remembers the point where the agent entered
     */
    public Hold<T> hold;

    /**
     * Sends the agent back to the remembered point when it cannot be placed on the destination ground yet
     */
    public PedCmdGoTo<Ped> pedCmdGoTo;

    /**
     * Shape ids 1 to 8 are the icon's lines and polylines. They match the cases used in
     * getNameOfShape, getShapeType and the other shape getters below.
     */
    private static int polyline2Id = 1;
    private static int line1Id = 2;
    private static int line2Id = 3;
    private static int lineId = 4;
    private static int line3Id = 5;
    private static int line4Id = 6;
    private static int polylineId = 7;
    private static int polyline1Id = 8;
    @MireMexInternalCodegenAPI
    private static int unusedShapeId = 9;
    @MireMexInternalCodegenAPI
    private static int [] emptyGroupContent = {};
    private static int groupId = 0;
    @MireMexInternalCodegenAPI
    private static int [] shapeGroupContent = {1,2,3,4,5,6,7,8};
    private static int noShapeId = -1;

    /**
     * The point arrays are built once per class and shared by every instance. getShapePointsDx and
     * getShapePointsDy hand out these same arrays rather than copies.
     */
    @MireMexInternalCodegenAPI
    private static double[] polyline2Dx = createPolyline2Dx();
    @MireMexInternalCodegenAPI
    private static double[] polyline2Dy = createPolyline2Dy();
    @MireMexInternalCodegenAPI
    private static double[] polylineDx = createPolylineDx();
    @MireMexInternalCodegenAPI
    private static double[] polylineDy = createPolylineDy();
    @MireMexInternalCodegenAPI
    private static double[] polyline1Dx = createPolyline1Dx();
    @MireMexInternalCodegenAPI
    private static double[] polyline1Dy = createPolyline1Dy();
    /**
     * This port receives agents.
     */
    public InPort in;
    /**
     * This port simply sends agents. Agent leaves through this port after its ground is changed.
     */
    public OutPortPush out;

    /**
     * Built lazily on the first getElementDesciptors call and then reused by all instances,
     * because the field is static.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;
    @MireMexInternalCodegenAPI
    private static short codegenFlag = 0;
    // =================== Fields end ===================



    // ================= Constructor start ==============
    @MireMexInternalCodegenAPI
    private void initElements() {
        // Only the engine-aware constructor and instantiateBaseStructure_xjal call this. It must
        // run before doCreate, which dereferences all four blocks.
        pedCmdWait = newPedCmdWait();
        selectOutput = newSelectOutput();
        hold = newHold();
        pedCmdGoTo = newPedCmdGoTo();
    }

    /**
     * Creates the ports and the embedded blocks at once, so doCreate can follow directly.
     */
    public PedChangeGround(Engine engine, Agent owner, AgentList<? extends PedChangeGround> population) {
        super(engine, owner, population);
        this.in = new InPort(this);
        this.out = new OutPortPush(this);
        initElements();
    }

    /**
     * Creates only the ports. The embedded blocks stay null until instantiateBaseStructure_xjal
     * calls initElements.
     */
    public PedChangeGround() {
        super();
        this.in = new InPort(this);
        this.out = new OutPortPush(this);
    }
    // =================== Constructor end ===============



    // ========== Per-model instantiation methods start =========
    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Builds the embedded blocks for instances made through the no-argument constructor.
        initElements();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }
    // ========== Per-model instantiation methods end ========



    // ========== doCreate() start ===========

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        // Each block first gets its default parameters (init, which calls reset) and is then
        // created (setup). The ports are connected only after all four exist.
        initPedCmdWait(pedCmdWait);
        setupPedCmdWait(pedCmdWait);
        initSelectOutput(selectOutput);
        setupSelectOutput(selectOutput);
        initHold(hold);
        setupHold(hold);
        initPedCmdGoTo(pedCmdGoTo);
        setupPedCmdGoTo(pedCmdGoTo);
        // Routes this block's in port straight into hold, so hold's onEnter records the entry
        // point for every arriving agent.
        in.map(hold.in);
        // Agents that pass the placement test leave selectOutput by outT, which is this block's
        // out port. At that moment onExitTrue has already changed their ground.
        out.map(selectOutput.outT);
        // Failed tests send the agent back toward its remembered point. From there pedCmdGoTo.out
        // feeds pedCmdWait, and pedCmdWait.out feeds selectOutput again, which closes the retry
        // loop.
        selectOutput.outF.connect(pedCmdGoTo.in);
        // Agents leaving pedCmdWait by ccl are also tested again by selectOutput, the same as
        // after a normal wait.
        pedCmdWait.ccl.connect(selectOutput.in);
        pedCmdWait.out.connect(selectOutput.in);
        hold.out.connect(selectOutput.in);
        pedCmdGoTo.out.connect(pedCmdWait.in);
        // Agents leaving pedCmdGoTo by ccl re-enter it, so they are again sent toward the
        // remembered point.
        pedCmdGoTo.ccl.connect(pedCmdGoTo.in);
        setupInitialConditions_xjal(PedChangeGround.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension extension) {
        if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
            // The speed is 10 divided by the scale's pixels per meter, divided by 60. For example,
            // at 10 pixels per meter it is 10 / 10 / 60 ≈ 0.0167 in MPS. The speed is set only
            // when the extension implements both interfaces.
            double speed = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
            ((ExtAgentWithSpatialMetrics) extension).setSpeed(speed, MPS);
        }
    }
    // =========== doCreate() end ============

    // ======== doStart() start ==========
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        pedCmdWait.start();
        selectOutput.start();
        hold.start();
        pedCmdGoTo.start();
    }
    // ========= doStart() end =======

    // ========= onDestroy() start ==========
    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Ports are torn down first, then the embedded blocks, then the ports are unregistered.
        // These steps undo the registration done in onFactStartup, and the superclass cleanup runs
        // last.
        in.onDestroy();
        out.onDestroy();
        pedCmdWait.onDestroy();
        selectOutput.onDestroy();
        hold.onDestroy();
        pedCmdGoTo.onDestroy();
        in.unregister();
        out.unregister();
        super.onDestroy();
    }
    // ======== onDestroy() end ===========

    // ======= Plain variables initialization start =========
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
    }
    // ======== Plain variables initialization end ==========



    // ======== Private block classes instantiation start ==========
    private PedCmdWait<T> newPedCmdWait() {
        // The wait block fixes its delay at getHalfSecond for every agent and turns off database
        // logging.
        return new PedCmdWait<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            @Override
            final public double delay(T agent) {
                return getHalfSecond();
            }

        };
    }

    private void initPedCmdWait(PedCmdWait<T> arg) {
        resetPedCmdWait(arg);
    }

    private static void resetPedCmdWait(PedCmdWait arg) {
        arg.type = arg._type_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void setupPedCmdWait(PedCmdWait<T> arg) {
        createPedCmdWait(arg);
    }

    @MireMexInternalCodegenAPI
    private static void createPedCmdWait(PedCmdWait arg) {
        arg.create();
    }

    private SelectOutput<T> newSelectOutput() {
        // The branch block is deterministic, since resetSelectOutput clears
        // conditionIsProbabilistic. Its condition and its true-exit action both call back into
        // this class's helpers.
        return new SelectOutput<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            private boolean checkCondition(T agent) {
                // Delegates to isPathClear, which needs both an entry in pixels and a non-null
                // destination ground.
                return isAtDestination(agent);
            }

            private void handleExitTrue(T agent) {
                // Runs as the agent exits by the true branch, so the ground change and the marker
                // removal finish before the agent reaches out.
                moveToDestination(agent);
            }

            /* Auxiliary functions for codegenAPI generated methods */
            @Override
            final public boolean condition(T agent) {
                return checkCondition(agent);
            }

            @Override
            final public void onExitTrue(T agent) {
                handleExitTrue(agent);
            }

        };
    }

    private void initSelectOutput(SelectOutput<T> arg) {
        resetSelectOutput(arg);
    }

    private static void resetSelectOutput(SelectOutput arg) {
        arg.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private void setupSelectOutput(SelectOutput<T> arg) {
        createSelectOutput(arg);
    }

    @MireMexInternalCodegenAPI
    private static void createSelectOutput(SelectOutput arg) {
        arg.create();
    }

    private Hold<T> newHold() {
        // The hold block's only custom behavior is to record the entry point when an agent enters.
        return new Hold<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            private void handleEnter(T agent) {
                addPixel(agent);
            }

            /* Auxiliary functions for codegenAPI generated methods */
            @Override
            final public void onEnter(T agent) {
                handleEnter(agent);
            }

        };
    }

    private void initHold(Hold<T> arg) {
        resetHold(arg);
    }

    private static void resetHold(Hold arg) {
        arg.mode = arg._mode_DefaultValue_xjal();
        arg.nEntitiesForSelfBlock = arg._nEntitiesForSelfBlock_DefaultValue_xjal();
        arg.initiallyBlocked = arg._initiallyBlocked_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void setupHold(Hold<T> arg) {
        createHold(arg);
    }

    @MireMexInternalCodegenAPI
    private static void createHold(Hold arg) {
        arg.create();
    }

    private PedCmdGoTo<Ped> newPedCmdGoTo() {
        // The go-to block is typed to Ped rather than T, so its callbacks receive a Ped. getPixel
        // therefore looks up pixels with a Ped key.
        return new PedCmdGoTo<Ped>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            /* Auxiliary functions for codegenAPI generated methods */
            @Override
            final public Shape destination(Ped agent) {
                // Returns the marker stored on entry. The go-to therefore always walks the agent
                // back to where it first entered this block.
                return getPixel(agent);
            }

            @Override
            final public double targetReachTolerance(Ped agent) {
                // Uses the same 0.25 that isPathClear compares against, by reading
                // pedCmdGoTo.targetReachTolerance. The go-to's arrival tolerance and the placement
                // test's tolerance therefore cannot drift apart.
                return getToleranceFactor();
            }

        };
    }

    private void initPedCmdGoTo(PedCmdGoTo<Ped> arg) {
        resetPedCmdGoTo(arg);
    }

    private static void resetPedCmdGoTo(PedCmdGoTo<Ped> arg) {
        arg.ignoreObstacles = arg._ignoreObstacles_DefaultValue_xjal();
        arg.fallToLineAt = arg._fallToLineAt_DefaultValue_xjal();
        arg.enableApproachEvent = arg._enableApproachEvent_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void setupPedCmdGoTo(PedCmdGoTo<Ped> arg) {
        createPedCmdGoTo(arg);
    }

    @MireMexInternalCodegenAPI
    private static void createPedCmdGoTo(PedCmdGoTo<Ped> arg) {
        arg.create();
    }
    // ========== Private block classes instantiation end ===========

    // ======= Utility methods start ==========
	final double getHalfSecond() {
		// Converts half a unit of second() into model time units, so the retry period stays half a
		// second whatever time unit the model uses.
		return 0.5 * second();
	}

    private boolean isAtDestination(T src) {
        return isPathClear(src);
    }

    private void moveToDestination(T src) {
        // The ground is switched before the marker is removed, and both happen inside onExitTrue.
        changeGround(src);
        removePixel(src);
    }

    private void addPixel(T src) {
        createPixel(src);
    }

    private Shape getPixel(Ped ped) {
        return pixels.get(ped);
    }

    /**
     * A distance in model position units. It is used as the pedCmdGoTo arrival tolerance and as
     * the limit for standing at the marker.
     */
    private static double getToleranceFactor() {
        return 0.25;
    }

    private void changeGround(T src) {
        // onExitGround receives the old ground while the agent is still registered on it.
        // onEnterGround, at the end, receives the new ground after addPed.
        onExitGround(src, src.ground);
        src.ground.removePed(src);
        // destinationGround is called a second time here. The override must return the same ground
        // it returned during the check in isPathClear.
        src.ground = destinationGround(src);
        src.ground.addPed(src);
        onEnterGround(src, src.ground);
    }
    // ========= Utility methods end ==========

    // ========= Internal functions & classes start ========
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2353838556455467493L;

    @Override
    final void applyCreationContext(PedAgentBase.CreationContext ctx) {
        // Every call throws: this block cannot be set up from a creation context, and the wrapped
        // exception message names the class.
        throw wrapException(new RuntimeException(Messages.formatMessage(Messages.secondaryMessage, PedChangeGround.class.getSimpleName())));
    }

    @Override
    void onFactStartup() {
        // Registers the ports on startup. onDestroy unregisters them again.
        in.register();
        out.register();
    }

    @Override
    public int size() { return 0; }

    @Override
    public String toString() {
        return Messages.formatMessage("CHANGE_GROUND_TOSTRING", getFullName());
    }

    private boolean isPathClear(T ped) {
        // The marker is kept in shape coordinates, so it is converted back with
        // fromShapeCoordinate before its distance to the agent is measured.
        ShapePixel pixel = pixels.get(ped);
        // The first gate: an agent farther than 0.25 from its entry point is rejected without
        // looking at other pedestrians.
        if (getDistance(ped.posX, ped.posY, fromShapeCoordinate(pixel.getX()), fromShapeCoordinate(pixel.getY())) > pedCmdGoTo.targetReachTolerance(ped)) {
            return false;
        } else {
            double pedRadius = ped.diameter / 2.0;
            ped.getGround();
            // Adds 25% to the sum of the radii as clearance. For two pedestrians of diameter 0.5,
            // the radii are 0.25 each, their sum is 0.5, and the threshold is 0.5 + 0.125 = 0.625.
            double thresholdCoef = 0.25;

            // destinationGround() is called here and again in changeGround(), so an override must
            // return the same ground for the same agent on both calls. The default returns null,
            // which fails on getPeds, so the block works only with an override that returns a
            // ground.
            PedGround dstGround = destinationGround(ped);

            // Every pedestrian on the destination ground is checked, so one standing just across a
            // cell border from the agent's position is not missed.
            for (Ped neighbor : dstGround.getPeds()) {
                double neighborRadius = neighbor.diameter / 2.0;
                double distance = getDistance(ped.posX, ped.posY, neighbor.posX, neighbor.posY);
                // Equivalent to (pedRadius + neighborRadius) * (1 + thresholdCoef). Any neighbor
                // whose center lies at or within this distance blocks the change.
                double centerDistanceThreshold = pedRadius + neighborRadius + (pedRadius + neighborRadius) * thresholdCoef;
                if (distance <= centerDistanceThreshold) {
                    return false;
                }
            }
            // Reached only when the agent is at its marker and no pedestrian on the destination
            // ground is within its threshold. An empty destination ground therefore always passes.
            return true;
        }

    }

    private void createPixel(T src) {
        // The marker is never added to a presentation here. It serves only as a remembered point
        // and as the go-to target.
        ShapePixel pixel = new ShapePixel();
        pixel.setX(toShapeCoordinate(src.posX));
        pixel.setY(toShapeCoordinate(src.posY));
        pixels.put(src, pixel);
    }

    private void removePixel(T src) {
        // Runs only after a successful ground change, so agents still in the retry loop keep their
        // markers.
        pixels.remove(src);
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        // The superclass may return null, in which case a new list is started before the four
        // embedded blocks are appended.
        List<Object> objects = super.getEmbeddedObjects();
        if (objects == null) {
            objects = new LinkedList<>();
        }
        objects.add(pedCmdWait);
        objects.add(selectOutput);
        objects.add(hold);
        objects.add(pedCmdGoTo);
        return objects;
    }

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Builds the descriptors once from the superclass descriptors and this class, then returns
        // the cached static map on later calls.
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors(
                    super.getElementDesciptors(),
                    PedChangeGround.class
            );
        }
        return elementDescriptors;
    }

    @Override
    public String getNameOf(Agent agent) {
        // Matches by identity against the four embedded blocks. Anything else is resolved by the
        // superclass.
        if (agent == pedCmdWait) {
            return "pedCmdWait";
        } else if (agent == selectOutput) {
            return "selectOutput";
        } else if (agent == hold) {
            return "hold";
        } else if (agent == pedCmdGoTo) {
            return "pedCmdGoTo";
        } else {
            return super.getNameOf(agent);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Matches by identity, so only this block's own in and out ports get these names.
        if (port == in) {
            return "in";
        } else if (port == out) {
            return "out";
        } else {
            return super.getNameOf(port);
        }
    }

    @Override
    public String getNameOf(AgentList<?> population) {
        return super.getNameOf(population);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
            return super.getAnimationSettingsOf(agent);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
        return super.getAnimationSettingsOf(population);
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    public AgentList<? extends PedChangeGround> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends PedChangeGround> agentsInRange(double distance) {
        return super.agentsInRange(distance);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    @MireMexInternalCodegenAPI
    private static double[] createPolyline2Dx() {
        return new double[]{0.0,-5.0,0.0,14.0,19.0,14.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] createPolyline2Dy() {
        return new double[]{0.0,8.0,16.0,16.0,8.0,0.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] createPolylineDx() {
        return new double[]{0.0,4.0,8.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] createPolylineDy() {
        return new double[]{0.0,-5.0,0.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] createPolyline1Dx() {
        return new double[]{0.0,4.0,8.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] createPolyline1Dy() {
        return new double[]{0.0,5.0,0.0};
    }

    @MireMexInternalCodegenAPI
    private static void placeholderAfterElements() {}
    @MireMexInternalCodegenAPI
    private static void placeholderAfterConstructor() {}
    @MireMexInternalCodegenAPI
    private static void placeholderAfterVariables() {}



    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int index, double x, double y) {
        switch(shapeId) {
            // A click on shape 1, the closed outline, is reported as handled and never reaches the
            // superclass.
            case 1: return true;
        }
        return super.onShapeClick(shapeId, index, x, y);
    }

    @Override
    @MireMexInternalCodegenAPI
    public int [] getShapeGroupContent(int shapeId) {
        switch(shapeId) {
            // Group 0 has no members, while id -1 lists all eight shapes. Every other id falls
            // through to the superclass.
            case 0 : return emptyGroupContent;
            case -1 : return shapeGroupContent;
        }
        return super.getShapeGroupContent(shapeId);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int shapeId) {
        switch(shapeId) {
            case 7: return "polyline";
            case 5: return "line3";
            case 4: return "line";
            case 8: return "polyline1";
            case 1: return "polyline2";
            case 6: return "line4";
            case 3: return "line2";
            case 2: return "line1";
        }
        return super.getNameOfShape(shapeId);
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shapeId) {
        switch(shapeId) {
            case 7: return SHAPE_POLYLINE;
            case 5: return SHAPE_LINE;
            case 4: return SHAPE_LINE;
            case 8: return SHAPE_POLYLINE;
            case 1: return SHAPE_POLYLINE;
            case 6: return SHAPE_LINE;
            case 3: return SHAPE_LINE;
            case 2: return SHAPE_LINE;
            case -1: return SHAPE_GROUP;
            case 0: return SHAPE_GROUP;
        }
        return super.getShapeType(shapeId);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int shapeId, int index) {
        switch(shapeId) {
            // Each value is the anchor x of a shape. Polyline points and line ends are offsets
            // from this anchor.
            case 7: return 121; 
            case 5: return 121; 
            case 4: return 117; 
            case 8: return 121; 
            case 1: return 118; 
            case 6: return 125; 
            case 3: return 139; 
            case 2: return 100; 
        }
        return super.getShapeX(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int shapeId, int index) {
        switch(shapeId) {
            case 7: return 98; 
            case 5: return 96; 
            case 4: return 104; 
            case 8: return 102; 
            case 1: return 92; 
            case 6: return 106; 
            case 3: return 100; 
            case 2: return 100; 
        }
        return super.getShapeY(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int shapeId, int index) {
        switch(shapeId) {
            // Shapes 7 and 8 return null as their line color and are drawn only with the fill
            // color from getShapeFillColor.
            case 7: return null; 
            case 5: return UtilitiesColor.royalBlue; 
            case 4: return UtilitiesColor.royalBlue; 
            case 8: return null; 
            // The outline's stroke color and width come from blockLineColor and blockLineWidth
            // rather than fixed constants.
            case 1: return blockLineColor(); 
            case 6: return UtilitiesColor.darkOliveGreen; 
            case 3: return UtilitiesColor.black; 
            case 2: return UtilitiesColor.black; 
        }
        return super.getShapeLineColor(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int shapeId, int index) {
        switch(shapeId) {
            case 7: return UtilitiesColor.darkOliveGreen; 
            case 8: return UtilitiesColor.darkOliveGreen; 
            case 1: return UtilitiesColor.yellowGreen; 
        }
        return super.getShapeFillColor(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int shapeId, int index) {
        switch(shapeId) {
            case 1: return blockLineWidth(); 
        }
        return super.getShapeLineWidth(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shapeId, int index) {
        switch(shapeId) {
            case 7: return LINE_STYLE_SOLID; 
            case 8: return LINE_STYLE_SOLID; 
            case 1: return LINE_STYLE_SOLID; 
            case 2: return LINE_STYLE_SOLID; 
            case 3: return LINE_STYLE_SOLID; 
            case 5: return LINE_STYLE_SOLID; 
            case 4: return LINE_STYLE_SOLID; 
            case 6: return LINE_STYLE_SOLID; 
        }
        return super.getShapeLineStyle(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int shapeId, int index) {
        switch(shapeId) {
            case 5: return 12.0; 
            case 2: return 11.0; 
            case 4: return 12.0; 
            case 3: return 11.0; 
            case 6: return 0.0; 
        }
        return super.getShapeLineDx(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int shapeId, int index) {
        switch(shapeId) {
            case 5: return 0.0; 
            case 2: return 0.0; 
            case 4: return 0.0; 
            case 3: return 0.0; 
            case 6: return -9.0; 
        }
        return super.getShapeLineDy(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int shapeId, int index) {
        switch(shapeId) {
            case 7: return 3; 
            case 8: return 3; 
            // The point counts must match the lengths of the arrays returned by getShapePointsDx
            // and getShapePointsDy: 3 for shapes 7 and 8, 6 for shape 1.
            case 1: return 6; 
        }
        return super.getShapeNPoints(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeClosed(int shapeId, int index) {
        switch(shapeId) {
            // Only the six-point outline is closed. The two three-point polylines stay open.
            case 1: return true; 
        }
        return super.isShapeClosed(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int shapeId, int index) {
        switch(shapeId) {
            // These return the shared static arrays. A caller that changes one changes it for
            // every instance.
            case 7: return polylineDx; 
            case 8: return polyline1Dx; 
            case 1: return polyline2Dx; 
        }
        return super.getShapePointsDx(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int shapeId, int index) {
        switch(shapeId) {
            case 7: return polylineDy; 
            case 8: return polyline1Dy; 
            case 1: return polyline2Dy; 
        }
        return super.getShapePointsDy(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int shapeId) {
        switch(shapeId) {
            // Group 0 has no persistent shape object. Other ids are resolved by the superclass.
            case 0: return null;
        }
        return super.getPersistentShape(shapeId);
    }

    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel modelPanel, Graphics2D g, boolean global) {
 // The size function label is drawn at (900, 100), and only when drawing is not global.
 if(!global) { drawFunction(modelPanel, g, 900, 100, 10, 0, "size"); }    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel modelPanel, Graphics2D g, boolean global) {
 // The three overridable functions are drawn as parameter labels at x 340, spaced 20 apart from y
 // 100, and only when drawing is not global.
 if(!global) { drawParameter(modelPanel, g, 340, 100, 10, 0, "destinationGround", null, 4096); } if(!global) { drawParameter(modelPanel, g, 340, 120, 10, 0, "onExitGround", null, 4096); } if(!global) { drawParameter(modelPanel, g, 340, 140, 10, 0, "onEnterGround", null, 4096); }    }

    @MireMexInternalCodegenAPI
    private void drawPorts(Panel modelPanel, Graphics2D g, boolean global, boolean self) {
        // Ports are skipped when drawing the block itself globally. Otherwise in is drawn at (100,
        // 100) and out at (150, 100).
        if (self && global) return;
 drawPort(modelPanel, g, 100, 100, -10, 20, null, in); drawPort(modelPanel, g, 150, 100, 10, 0, null, out);    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel modelPanel, Graphics2D g, boolean global, boolean self) {
        // Always passes true as self to the superclass, whatever self value this method received.
        super.drawModelElements(modelPanel, g, global, true);
        drawPorts(modelPanel,g,global,self);
        drawParameters(modelPanel,g,global);
        drawFunctions(modelPanel,g,global);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectAt(Panel modelPanel, double x, double y, boolean global, boolean self) {
        if (self && global)
            return false;
 // Tests the two port positions drawn in drawPorts. A hit adds an inspect window for that port and
 // stops further handling.
 if (modelElementContains(x, y, 100, 100)) { modelPanel.addInspect(100, 100, this, "in"); return true; } if (modelElementContains(x, y, 150, 100)) { modelPanel.addInspect(150, 100, this, "out"); return true; }        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel modelPanel, double x, double y, int modifiers, boolean global, boolean self) {
        // Clicks on the ports are consumed here. Any other click goes to the superclass with self
        // set to true.
        if (inspectAt(modelPanel, x, y, global, self))
            return true;
        return super.onClickModelAt(modelPanel, x, y, modifiers, global, true);
    }
    // ============= Internal functions & classes end ===========
}
