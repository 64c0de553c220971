/*
 * Moves each incoming agent off its current spot and onto a target location, using two selection
 * stages. An agent arriving at the in port reaches selectExitProcess, which calls onEnter and
 * picks a branch from the agent's current location. A path offset leads to pathExit, a node or
 * attractor leads to nodeExit, and an agent with no current location skips both. All three
 * branches meet at selectEnterProcess, which picks pathEnter or nodeEnter from the type that
 * targetLocation returns; both enter blocks call onExit and feed the out port. initStructure must
 * build the embedded blocks before doCreate configures, creates and wires them, and doStart,
 * doFinish and onDestroy then pass on to each of them.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the agent type that passes through. Only three members have no working body: targetLocation
 * returns null, and onEnter and onExit are empty. An instance that keeps the null targetLocation
 * therefore fails at the enter stage for every agent.
 */
public class TransporterTransfer_xjal<T extends Agent> extends MHLBlock_xjal {
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = Agent.createElementDescriptors(TransporterTransfer_xjal.class);

    @Override @MireMexInternalCodegenAPI public Map<String,IElementDescriptor> getElementDesciptors() { return elementDescriptors; }
    /**
     * Matches the argument by reference against each of the eleven embedded fields in turn; any
     * other agent falls through to the superclass lookup.
     */
    @Override public String          getNameOf(final Agent embeddedObject)                    { if (embeddedObject == selectExitProcess) return "selectExitProcess"; if (embeddedObject == pathExitSOO) return "pathExitSOO"; if (embeddedObject == nodeExitSOO) return "nodeExitSOO"; if (embeddedObject == pathExit) return "pathExit"; if (embeddedObject == nodeExit) return "nodeExit"; if (embeddedObject == selectEnterProcess) return "selectEnterProcess"; if (embeddedObject == nodeEnter) return "nodeEnter"; if (embeddedObject == pathEnter) return "pathEnter"; if (embeddedObject == pathEnterSOO) return "pathEnterSOO"; if (embeddedObject == nodeEnterSOO) return "nodeEnterSOO"; if (embeddedObject == noExitSOO) return "noExitSOO";   return super.getNameOf(embeddedObject); }
    @Override public AgentAnimationSettings getAnimationSettingsOf(final Agent embeddedObject) { return super.getAnimationSettingsOf(embeddedObject); }
    @Override public String          getNameOf(final AgentList<?> agentList)                  { return super.getNameOf(agentList); }
    @Override public AgentAnimationSettings getAnimationSettingsOf(final AgentList<?> agentList) { return super.getAnimationSettingsOf(agentList); }
    /**
     * Click codes for onShapeClick. Only SHAPE_CLICK_COUNTERS has its own case there, so every
     * other code goes to the superclass.
     */
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_NONE = 0;
    /**
     * First stage: in is mapped onto this select's input in doCreate, so every arriving agent
     * lands here first.
     */
    public SelectOutputIn<T> selectExitProcess;

    /**
     * Called twice per agent: once by enterSOOOf to choose the branch, and again by the chosen
     * enter block through nodeEnterLocation_xjal or pathEnterLocation_xjal. It should give the
     * same location both times, or the cast in the second call may not match the branch already
     * taken. Returning null, as here, makes enterSOOOf report a missing targetLocation parameter.
     */
    public ILocation targetLocation(T _this) {
        return null;
    }    public SelectOutputOut<T> pathExitSOO;
    /**
     * Exit outlets of selectExitProcess: exitSOOOf returns pathExitSOO for a path offset and
     * nodeExitSOO for a node or attractor, and each feeds its own exit block.
     */
    public SelectOutputOut<T> nodeExitSOO;
    /**
     * Blocks that take the agent off a path offset or off a node. Both outputs connect to
     * selectEnterProcess.in, so either branch rejoins at target selection.
     */
    public TransporterPathExit_xjal<T> pathExit;
    public TransporterNodeExit_xjal<T> nodeExit;



    /**
     * Called from selectExitProcess when an agent enters it, so it runs at the start of the
     * transfer, before either exit block. Empty by default.
     */
    public void onEnter(T _this) {
    }    public SelectOutputIn<T> selectEnterProcess;
    /**
     * Enter blocks that get their destination through targetLocation. Both outputs are mapped to
     * the out port.
     */
    public TransporterNodeEnter_xjal<T> nodeEnter;
    public TransporterPathEnter_xjal<T> pathEnter;
    /**
     * Enter outlets of selectEnterProcess: enterSOOOf returns pathEnterSOO for a path-offset
     * target and nodeEnterSOO for a node or attractor target.
     */
    public SelectOutputOut<T> pathEnterSOO;
    public SelectOutputOut<T> nodeEnterSOO;
    /**
     * Outlet of selectExitProcess for an agent with no current location. It bypasses both exit
     * blocks and connects straight to selectEnterProcess.in.
     */
    public SelectOutputOut<T> noExitSOO;
    /**
     * Called when an agent leaves nodeEnter or pathEnter, the last step before it reaches out.
     * Empty by default.
     */
    public void onExit(T _this) {
    }    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_COUNTERS = 2;
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_SELECT_EXIT = 3;
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_PATH_EXIT = 4;
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_NODE_EXIT = 5;
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_SELECT_ENTER = 6;
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_NODE_ENTER = 7;
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_PATH_ENTER = 8;
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_EXTRA_9 = 9;
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_NODE_ENTER_SOO = 10;
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_NO_EXIT_SOO = 11;
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_EXTRA_12 = 12;
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_EXTRA_13 = 13;
    @MireMexInternalCodegenAPI
    protected static final int SHAPE_CLICK_EXTRA_14 = 14;
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
    }
    /**
     * Icon shapes built in createShapes. All except counterRect go into iconGroup; counterRect is
     * added to the icon on its own and toggles counter display when clicked.
     */
    protected ShapeRectangle counterRect;
    protected ShapeOval counterDot;
    protected ShapePolyLine topArrow;
    protected ShapeOval pivotDot;
    protected ShapeArc armArc;
    protected ShapeArc armArc2;
    protected ShapePolyLine clawPolyLine;
    protected ShapeOval clawOval;
    protected ShapeLine stemLine;
    protected ShapePolyLine bottomPolyLine;
    protected ShapeLine exitLineLower;
    protected ShapeGroup iconGroup;
    /**
     * Created in createLevels. levels holds the superclass levels followed by mainLevel.
     */
    protected Level mainLevel;
    private Level[] levels;
    /**
     * Anonymous select with database logging off. Each agent is routed by exitSOOOf, and the
     * select's onEnter forwards to this block's onEnter.
     */
    protected SelectOutputIn<T> createSelectExitProcess() {
        return new SelectOutputIn<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI public boolean isLoggingToDB(final LoggingType type) { return false; }
            public SelectOutputOut choice(final T agent) { return chooseExitSOO_xjal(this, agent); }public void onEnter(final T agent) { notifyEnter_xjal(this, agent); }
        };
    }
    /**
     * Plain outlets with database logging off. Which outlet an agent takes is decided by the
     * select that owns it, not by the outlet itself.
     */
    protected SelectOutputOut< T> createPathExitSOO() { return new SelectOutputOut<T>(getEngine(), this,  null )  { @MireMexInternalCodegenAPI public boolean isLoggingToDB(final LoggingType type) { return false; } };  }
    protected SelectOutputOut< T> createNodeExitSOO() { return new SelectOutputOut<T>(getEngine(), this,  null )  { @MireMexInternalCodegenAPI public boolean isLoggingToDB(final LoggingType type) { return false; } };  }
    /**
     * The exit blocks keep their own behaviour; only database logging is turned off.
     */
    protected TransporterPathExit_xjal<T> createPathExit() { return new TransporterPathExit_xjal<T>(getEngine(), this, null ) { @MireMexInternalCodegenAPI @Override public boolean isLoggingToDB(final LoggingType type) { return false; } };}
    protected TransporterNodeExit_xjal<T> createNodeExit() { return new TransporterNodeExit_xjal<T>(getEngine(), this, null ) { @MireMexInternalCodegenAPI @Override public boolean isLoggingToDB(final LoggingType type) { return false; } };}
    /**
     * Routes by enterSOOOf. Unlike the exit select, it has no onEnter override, so onEnter fires
     * only once per agent, at the exit stage.
     */
    protected SelectOutputIn<T> createSelectEnterProcess() {
        return new SelectOutputIn<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI public boolean isLoggingToDB(final LoggingType type) { return false; }
            public SelectOutputOut choice(final T agent) { return chooseEnterSOO_xjal(this, agent); }};
    }
    /**
     * The node enter block gets its location from targetLocation cast to LocationNode, and its
     * onExit forwards to this block's onExit.
     */
    protected TransporterNodeEnter_xjal<T> createNodeEnter() { return new TransporterNodeEnter_xjal<T>(getEngine(), this, null ) { @MireMexInternalCodegenAPI @Override public boolean isLoggingToDB(final LoggingType type) { return false; } @Override public LocationNode location(T controlItem){return nodeEnterLocation_xjal(this, controlItem);} @Override public void onExit(T controlItem){ nodeEnterExit_xjal(this, controlItem);}};}
    /**
     * Same as the node enter block, but the location is cast to LocationPathOffset.
     */
    protected TransporterPathEnter_xjal<T> createPathEnter() { return new TransporterPathEnter_xjal<T>(getEngine(), this, null ) { @MireMexInternalCodegenAPI @Override public boolean isLoggingToDB(final LoggingType type) { return false; } @Override public LocationPathOffset location(T controlItem){return pathEnterLocation_xjal(this, controlItem);} @Override public void onExit(T controlItem){ pathEnterExit_xjal(this, controlItem);}};}
    /**
     * The enter-side outlets and noExitSOO are built like the exit outlets, with logging off.
     */
    protected SelectOutputOut< T> createPathEnterSOO() { return new SelectOutputOut<T>(getEngine(), this,  null )  { @MireMexInternalCodegenAPI public boolean isLoggingToDB(final LoggingType type) { return false; } };  }
    protected SelectOutputOut< T> createNodeEnterSOO() { return new SelectOutputOut<T>(getEngine(), this,  null )  { @MireMexInternalCodegenAPI public boolean isLoggingToDB(final LoggingType type) { return false; } };  }
    protected SelectOutputOut< T> createNoExitSOO() { return new SelectOutputOut<T>(getEngine(), this,  null )  { @MireMexInternalCodegenAPI public boolean isLoggingToDB(final LoggingType type) { return false; } };  }
    /**
     * Bridges from the anonymous blocks back to this block. The caller argument is not used by any
     * of them.
     */
    private SelectOutputOut chooseExitSOO_xjal(SelectOutputIn<T> caller, T agent) {
        return exitSOOOf(agent);    }
    private void notifyEnter_xjal(SelectOutputIn<T> caller, T agent) {
        onEnter(agent);    }
    private SelectOutputOut chooseEnterSOO_xjal(SelectOutputIn<T> caller, T agent) {
        return enterSOOOf(agent);    }
    /**
     * The cast needs targetLocation to yield a LocationNode. enterSOOOf sends both LOCATION_NODE
     * and LOCATION_ATTRACTOR targets to this branch, so attractor targets pass through this cast
     * too.
     */
    private LocationNode nodeEnterLocation_xjal(TransporterNodeEnter_xjal<T> caller, T controlItem) {
        ILocation targetLocation = targetLocation(controlItem);
        return (LocationNode)targetLocation;}
    private void nodeEnterExit_xjal(TransporterNodeEnter_xjal<T> caller, T controlItem) {
        onExit(controlItem);}
    /**
     * Reached only for LOCATION_PATH_OFFSET targets, so the cast matches the type checked in
     * enterSOOOf as long as targetLocation returns the same location again.
     */
    private LocationPathOffset pathEnterLocation_xjal(TransporterPathEnter_xjal<T> caller, T controlItem) {
        ILocation targetLocation = targetLocation(controlItem);
        return (LocationPathOffset)targetLocation;}
    private void pathEnterExit_xjal(TransporterPathEnter_xjal<T> caller, T controlItem) {
        onExit(controlItem);}

    // Chooses the enter branch by the type of the agent's target location
    private SelectOutputOut enterSOOOf(T agent) {
        // For example, a target of type LOCATION_NODE yields nodeEnterSOO, so the agent goes on to
        // nodeEnter. Any type other than path offset, node or attractor throws the error built
        // from UNSUPPORTED.
        ILocation location = targetLocation(agent);
        // A missing target is reported through error, naming the parameter targetLocation, before
        // its type is read.
        if (location == null) {
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("targetLocation"));
        }
        switch (location.getType()) {
            case LOCATION_PATH_OFFSET:
                return pathEnterSOO;
            case LOCATION_NODE:
            case LOCATION_ATTRACTOR:
                return nodeEnterSOO;
            default:
                throw error(Messages.ErrorMessage.UNSUPPORTED.format("target location type"));
        }
    }

    // Chooses the exit branch by the type of the agent's current location
    private SelectOutputOut exitSOOOf(T agent) {
        // Reads where the agent is now, from its transporter extension, not where it is going.
        // This is the only state this block reads from the agent itself.
        ILocation currentLocation = TransporterExtension.ext(agent).getCurrentLocation();
        // Having no current location is not an error here. The agent takes noExitSOO, skips both
        // exit blocks and goes directly to target selection.
        if (currentLocation == null) {
            return noExitSOO;
        }
        switch (currentLocation.getType()) {
            case LOCATION_PATH_OFFSET:
                return pathExitSOO;
            case LOCATION_NODE:
            case LOCATION_ATTRACTOR:
                return nodeExitSOO;
            default:
                throw error(Messages.ErrorMessage.UNSUPPORTED.format("source location type"));
        }
    }

    /**
     * No configure or speed method reads its table argument, and doCreate passes null to each.
     * Here the select is marked non-probabilistic, and its routing comes from the choice override.
     */
    private void configureSelectExit(SelectOutputIn<T> selectExitProcess, TableInput xjal_table) {
        selectExitProcess.conditionIsProbabilistic = false;
    }
    @MireMexInternalCodegenAPI
    private void setSelectExitSpeed(SelectOutputIn<T> selectExitProcess, TableInput xjal_table) {
        // Speed 10 in MPS units. The same value is set on both selects and all five outlets; the
        // four path and node blocks get no speed here.
        selectExitProcess.setSpeed(10.0, MPS);
    }
    private void configurePathExitSOO(SelectOutputOut<T> pathExitSOO, TableInput xjal_table) {
        // Links the outlet to the select that returns it. pathExitSOO, nodeExitSOO and noExitSOO
        // point to selectExitProcess; the two enter outlets point to selectEnterProcess.
        pathExitSOO.selectOutputIn = selectExitProcess;
    }
    @MireMexInternalCodegenAPI
    private void setPathExitSOOSpeed(SelectOutputOut<T> pathExitSOO, TableInput xjal_table) {
        pathExitSOO.setSpeed(10.0, MPS);
    }
    private void configureNodeExitSOO(SelectOutputOut<T> nodeExitSOO, TableInput xjal_table) {
        nodeExitSOO.selectOutputIn = selectExitProcess;
    }
    @MireMexInternalCodegenAPI
    private void setNodeExitSOOSpeed(SelectOutputOut<T> nodeExitSOO, TableInput xjal_table) {
        nodeExitSOO.setSpeed(10.0, MPS);
    }
    /**
     * The configure and speed hooks for the four exit and enter blocks are empty, so those blocks
     * keep their own defaults.
     */
    private void configurePathExit(TransporterPathExit_xjal<T> pathExit, TableInput xjal_table) {
    }
    @MireMexInternalCodegenAPI
    private void setPathExitSpeed(TransporterPathExit_xjal<T> pathExit, TableInput xjal_table) {
    }
    private void configureNodeExit(TransporterNodeExit_xjal<T> nodeExit, TableInput xjal_table) {
    }
    @MireMexInternalCodegenAPI
    private void setNodeExitSpeed(TransporterNodeExit_xjal<T> nodeExit, TableInput xjal_table) {
    }
    private void configureSelectEnter(SelectOutputIn<T> selectEnterProcess, TableInput xjal_table) {
        selectEnterProcess.conditionIsProbabilistic = false;
    }
    @MireMexInternalCodegenAPI
    private void setSelectEnterSpeed(SelectOutputIn<T> selectEnterProcess, TableInput xjal_table) {
        selectEnterProcess.setSpeed(10.0, MPS);
    }
    private void configureNodeEnter(TransporterNodeEnter_xjal<T> nodeEnter, TableInput xjal_table) {
    }
    @MireMexInternalCodegenAPI
    private void setNodeEnterSpeed(TransporterNodeEnter_xjal<T> nodeEnter, TableInput xjal_table) {
    }
    private void configurePathEnter(TransporterPathEnter_xjal<T> pathEnter, TableInput xjal_table) {
    }
    @MireMexInternalCodegenAPI
    private void setPathEnterSpeed(TransporterPathEnter_xjal<T> pathEnter, TableInput xjal_table) {
    }
    private void configurePathEnterSOO(SelectOutputOut<T> pathEnterSOO, TableInput xjal_table) {
        pathEnterSOO.selectOutputIn = selectEnterProcess;
    }
    @MireMexInternalCodegenAPI
    private void setPathEnterSOOSpeed(SelectOutputOut<T> pathEnterSOO, TableInput xjal_table) {
        pathEnterSOO.setSpeed(10.0, MPS);
    }
    private void configureNodeEnterSOO(SelectOutputOut<T> nodeEnterSOO, TableInput xjal_table) {
        nodeEnterSOO.selectOutputIn = selectEnterProcess;
    }
    @MireMexInternalCodegenAPI
    private void setNodeEnterSOOSpeed(SelectOutputOut<T> nodeEnterSOO, TableInput xjal_table) {
        nodeEnterSOO.setSpeed(10.0, MPS);
    }
    private void configureNoExitSOO(SelectOutputOut<T> noExitSOO, TableInput xjal_table) {
        // Belongs to the exit select, since exitSOOOf returns it for agents with no current
        // location, even though its output goes to the enter select.
        noExitSOO.selectOutputIn = selectExitProcess;
    }
    @MireMexInternalCodegenAPI
    private void setNoExitSOOSpeed(SelectOutputOut<T> noExitSOO, TableInput xjal_table) {
        noExitSOO.setSpeed(10.0, MPS);
    }

    /**
     * in is mapped onto selectExitProcess.in, and out is mapped from both enter blocks in
     * doCreate.
     */
    public Port<Object, Object> in = new Port<Object, Object>(this);
    public Port<Object, Object> out = new Port<Object, Object>(this);
    /**
     * Filled from the TransporterSendTo_xjal owner by initRetrieveStore and re-read whenever the
     * owner changes. Both are null when the owner is of any other type. Transient, and annotated
     * for reference serialization.
     */
    @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
    public transient Retrieve retrieve;
    @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
    public transient Store store;
    @Override@MireMexInternalCodegenAPI public boolean isPublicPresentationDefined() { return super.isPublicPresentationDefined(); }
    @Override@MireMexInternalCodegenAPI public boolean isEmbeddedAgentPresentationVisible(final Agent embeddedObject) { return super.isEmbeddedAgentPresentationVisible(embeddedObject); }
    /**
     * Each call returns a fresh array, so shapes built from these sets do not share storage. The
     * stem and base sets have three points and the claw set four, matching the point counts passed
     * in createShapes.
     */
    @MireMexInternalCodegenAPI protected static final double[] stemXCoords() { return new double[]{0.0, -4.0, -8.0}; }
    @MireMexInternalCodegenAPI protected static final double[] stemYCoords() { return new double[]{0.0, 4.0, 0.0}; }
    @MireMexInternalCodegenAPI protected static final double[] stemZCoords() { return new double[]{0.0, 0.0, 0.0}; }
    @MireMexInternalCodegenAPI protected static final double[] clawXCoords() { return new double[]{0.0, 0.0, 10.0, 10.0}; }
    @MireMexInternalCodegenAPI protected static final double[] clawYCoords() { return new double[]{0.0, 4.0, 4.0, 0.0}; }
    @MireMexInternalCodegenAPI protected static final double[] clawZCoords() { return new double[]{0.0, 0.0, 0.0, 0.0}; }
    @MireMexInternalCodegenAPI protected static final double[] baseXCoords() { return new double[]{0.0, 9.0, 9.0}; }
    @MireMexInternalCodegenAPI protected static final double[] baseYCoords() { return new double[]{0.0, 0.0, 6.0}; }
    @MireMexInternalCodegenAPI protected static final double[] baseZCoords() { return new double[]{0.0, 0.0, 0.0}; }
    /**
     * Adds nothing, since the element array is empty.
     */
    @MireMexInternalCodegenAPI private void addLevelElements() { mainLevel.addAll( new LevelElement[] {  }); }
    /**
     * A click on counterRect flips counter visibility and returns false. Every other code,
     * including the remaining SHAPE_CLICK constants, goes to the superclass.
     */
    @Override @MireMexInternalCodegenAPI public boolean onShapeClick(final int n, final int n2, final double n3, final double n4) { switch(n) {    case SHAPE_CLICK_COUNTERS:
    {
        final ShapeRectangle counterRect2 = counterRect;
        if (isCountersVisible()) { setCountersVisible(false); }        else { setCountersVisible(true); }
        break; }
    default:
        return super.onShapeClick(n, n2, n3, n4);
}
    return false;
}
    @Override
    public Level[] getLevels() { return levels; }
    /**
     * counterRect is placed at 380, -365 with a purple fill and goes straight into the icon; its
     * onClick forwards SHAPE_CLICK_COUNTERS. The other ten shapes use small coordinates and are
     * placed inside iconGroup. They must exist before createShapeGroup runs in doCreate, since the
     * group takes the field values at that point.
     */
    @MireMexInternalCodegenAPI private void createShapes() { counterRect = new ShapeRectangle(SHAPE_DRAW_2D, true, 380.0, -365.0, 0.0, 0.0, null, UtilitiesColor.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) { @MireMexInternalCodegenAPI public boolean onClick(final double cursorX, final double cursorY) { return TransporterTransfer_xjal.this.onShapeClick(SHAPE_CLICK_COUNTERS, 0, cursorX, cursorY); } }; counterDot = new ShapeOval(SHAPE_DRAW_2D, true, -8.0, 6.0, 0.0, 0.0, null, UtilitiesColor.white, 2.0, 2.0, 10.0, 1.0, LINE_STYLE_SOLID);   topArrow = new ShapePolyLine(SHAPE_DRAW_2D, true, 11.0, 1.0, 0.0, UtilitiesColor.white, null, 3, stemXCoords(), stemYCoords(), stemZCoords(), false, 10.0, 2.0, LINE_STYLE_SOLID);   pivotDot = new ShapeOval(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, null, UtilitiesColor.white, 2.0, 2.0, 10.0, 1.0, LINE_STYLE_SOLID); armArc = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, UtilitiesColor.white, null, 5.0, 5.0, 10.0, 0.0, 3.141592653589793, 1.5707963267948966, 2.0, LINE_STYLE_SOLID);   armArc2 = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, UtilitiesColor.white, null, 8.0, 8.0, 10.0, 0.0, 3.141592653589793, 1.5707963267948966, 2.0, LINE_STYLE_SOLID);   clawPolyLine = new ShapePolyLine(SHAPE_DRAW_2D, true, -16.0, -2.0, 0.0, UtilitiesColor.white, null, 4, clawXCoords(), clawYCoords(), clawZCoords(), false, 10.0, 2.0, LINE_STYLE_SOLID);   clawOval = new ShapeOval(SHAPE_DRAW_2D, true, -14.0, 6.0, 0.0, 0.0, null, UtilitiesColor.white, 2.0, 2.0, 10.0, 1.0, LINE_STYLE_SOLID);   stemLine = new ShapeLine(SHAPE_DRAW_2D, true, 1.0, 10.0, 0.0, UtilitiesColor.white, 12.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);   bottomPolyLine = new ShapePolyLine(SHAPE_DRAW_2D, true, -2.0, -5.0, 0.0, UtilitiesColor.white, null, 3, baseXCoords(), baseYCoords(), baseZCoords(), false, 10.0, 2.0, LINE_STYLE_SOLID);   exitLineLower = new ShapeLine(SHAPE_DRAW_2D, true, -17.0, 10.0, 0.0, UtilitiesColor.white, 12.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);  }
    /**
     * Groups the ten white shapes at 402, -348. counterRect is left out, so it is handled
     * separately in the icon.
     */
    @MireMexInternalCodegenAPI private void createShapeGroup() { iconGroup = new ShapeGroup( this, SHAPE_DRAW_2D, true, 402.0, -348.0, 0.0, 0.0,  new Object[]{ counterDot, topArrow, pivotDot, armArc, armArc2, clawPolyLine, clawOval, stemLine, bottomPolyLine, exitLineLower } );  }
    @MireMexInternalCodegenAPI private void finishCreate() {}
    /**
     * Runs from initStructure, so the levels and shapes exist before doCreate initializes
     * mainLevel and builds iconGroup.
     */
    private void createLevels() {
        mainLevel = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
        levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{ mainLevel });
        createShapes();
    }    @Override@MireMexInternalCodegenAPI public ShapeTopLevelPresentationGroup getPresentationShape() { return presentation; }
    @Override@MireMexInternalCodegenAPI public ShapeModelElementsGroup  getModelElementsShape() { return icon; }
    @Override@MireMexInternalCodegenAPI public String getNameOf(Port<?, ?> port) { if (port == in) return "in"; if (port == out) return "out";   return super.getNameOf(port); }
    /**
     * Builds the embedded blocks, levels, shapes and the retrieve/store cache immediately, so
     * these fields are set before doCreate runs.
     */
    public TransporterTransfer_xjal(final Engine engine, final Agent owner, final AgentList<? extends TransporterTransfer_xjal> population) {
        super(engine, owner, population);
        initStructure();
    }

    /**
     * Returns the owner only when it is a TransporterSendTo_xjal, otherwise null. The Seize, Move,
     * Store, Retrieve and Release lookups below all go through this, so they also return null in
     * that case.
     */
    public TransporterSendTo_xjal get_TransporterSendTo_xjal() {
        Agent owner = getOwner();
        return owner instanceof TransporterSendTo_xjal ? (TransporterSendTo_xjal)owner : null;
    }

    /**
     * Returns the owner only when it is a TransporterNodeController_xjal, otherwise null. The
     * network-system and settings lookups depend on it.
     */
    public TransporterNodeController_xjal get_TransporterNodeController_xjal() {
        Agent owner = getOwner();
        return owner instanceof TransporterNodeController_xjal ? (TransporterNodeController_xjal)owner : null;
    }

    /**
     * Null from either step, no such owner or no such block, gives null. The inner check returns
     * the same value that falling through would.
     */
    public SeizeTransporter get_SeizeTransporter() {
        TransporterSendTo_xjal ts = get_TransporterSendTo_xjal();
        if (ts != null) {
            SeizeTransporter seize = ts.get_SeizeTransporter();
            if (seize != null) {
                return seize;
            }
        }
        return null;
    }

    /**
     * Same pattern as get_SeizeTransporter, delegating to the TransporterSendTo owner.
     */
    public MoveByTransporter get_MoveByTransporter() {
        TransporterSendTo_xjal ts = get_TransporterSendTo_xjal();
        if (ts != null) {
            MoveByTransporter move = ts.get_MoveByTransporter();
            if (move != null) {
                return move;
            }
        }
        return null;
    }

    /**
     * Used by initRetrieveStore to fill the store field.
     */
    public Store get_Store() {
        TransporterSendTo_xjal ts = get_TransporterSendTo_xjal();
        if (ts != null) {
            Store store = ts.get_Store();
            if (store != null) {
                return store;
            }
        }
        return null;
    }

    /**
     * Used by initRetrieveStore to fill the retrieve field.
     */
    public Retrieve get_Retrieve() {
        TransporterSendTo_xjal ts = get_TransporterSendTo_xjal();
        if (ts != null) {
            Retrieve retrieve = ts.get_Retrieve();
            if (retrieve != null) {
                return retrieve;
            }
        }
        return null;
    }

    public ReleaseTransporter get_ReleaseTransporter() {
        TransporterSendTo_xjal ts = get_TransporterSendTo_xjal();
        if (ts != null) {
            ReleaseTransporter release = ts.get_ReleaseTransporter();
            if (release != null) {
                return release;
            }
        }
        return null;
    }

    /**
     * Goes through a TransporterNodeController owner rather than the TransporterSendTo owner used
     * above. At most one of these two owner chains can be non-null for a given owner object,
     * unless that owner is of both types.
     */
    public TransporterNetworkSystem_xjal get_TransporterNetworkSystem_xjal() {
        TransporterNodeController_xjal tnc = get_TransporterNodeController_xjal();
        if (tnc != null) {
            TransporterNetworkSystem_xjal ns = tnc.get_TransporterNetworkSystem_xjal();
            if (ns != null) {
                return ns;
            }
        }
        return null;
    }

    /**
     * Same chain as get_TransporterNetworkSystem_xjal, returning the settings instead.
     */
    public MHLSettings get_MHLSettings() {
        TransporterNodeController_xjal tnc = get_TransporterNodeController_xjal();
        if (tnc != null) {
            MHLSettings settings = tnc.get_MHLSettings();
            if (settings != null) {
                return settings;
            }
        }
        return null;
    }



    /**
     * Re-reads retrieve and store after the superclass handles the new owner, since both come from
     * the owner.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        initRetrieveStore();
    }

    /**
     * Builds the same structure as the engine constructor. Calling it on an instance that already
     * has one replaces every embedded block, level and shape with new instances.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        initStructure();
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        // Order matters: embedded blocks first, then levels and shapes, then the owner lookups.
        // Each factory captures this block, so the blocks' callbacks reach this instance's hooks.
        selectExitProcess = createSelectExitProcess();pathExitSOO = createPathExitSOO();nodeExitSOO = createNodeExitSOO();pathExit = createPathExit();nodeExit = createNodeExit();selectEnterProcess = createSelectEnterProcess();nodeEnter = createNodeEnter();pathEnter = createPathEnter();pathEnterSOO = createPathEnterSOO();nodeEnterSOO = createNodeEnterSOO();noExitSOO = createNoExitSOO();
        createLevels();
        initRetrieveStore();
    }

    @MireMexInternalCodegenAPI
    private void initRetrieveStore() {
        // Each is null when the owner is not a TransporterSendTo_xjal or holds no such block.
        retrieve = get_Retrieve();
        store = get_Store();
    }

    /**
     * Leaves every embedded block, level and shape null. Of the code here, only
     * instantiateBaseStructure_xjal fills them in.
     */
    public TransporterTransfer_xjal() {
    }
    @Override @MireMexInternalCodegenAPI public boolean isLoggingToDB(final LoggingType type) { return false; }
    @MireMexInternalCodegenAPI private void beforeCreate() {
    }
    /**
     * Presentation and icon are set up first. Then each embedded block is configured, given its
     * speed and created as embedded, in creation order, and only after that are the ports joined.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        beforeCreate();
        initPlainVariables();
        createShapeGroup();
        addLevelElements();
        mainLevel.initialize();
        presentation.initialize_xjal(false, false, new Object[]{ mainLevel });
        beforeCreate();
        // The icon holds counterRect and iconGroup, with offsets 380, -360.
        icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.TransporterTransfer_xjal.icon", "modelElementDescriptors"), true, true, new Object[]{ counterRect, iconGroup});
        icon.setIconOffsets(380.0, -360.0);
        configureSelectExit(selectExitProcess, null); setSelectExitSpeed(selectExitProcess, null); selectExitProcess.createAsEmbedded();
        configurePathExitSOO(pathExitSOO, null); setPathExitSOOSpeed(pathExitSOO, null); pathExitSOO.createAsEmbedded();
        configureNodeExitSOO(nodeExitSOO, null); setNodeExitSOOSpeed(nodeExitSOO, null); nodeExitSOO.createAsEmbedded();
        configurePathExit(pathExit, null); setPathExitSpeed(pathExit, null); pathExit.createAsEmbedded();
        configureNodeExit(nodeExit, null); setNodeExitSpeed(nodeExit, null); nodeExit.createAsEmbedded();
        configureSelectEnter(selectEnterProcess, null); setSelectEnterSpeed(selectEnterProcess, null); selectEnterProcess.createAsEmbedded();
        configureNodeEnter(nodeEnter, null); setNodeEnterSpeed(nodeEnter, null); nodeEnter.createAsEmbedded();
        configurePathEnter(pathEnter, null); setPathEnterSpeed(pathEnter, null); pathEnter.createAsEmbedded();
        configurePathEnterSOO(pathEnterSOO, null); setPathEnterSOOSpeed(pathEnterSOO, null); pathEnterSOO.createAsEmbedded();
        configureNodeEnterSOO(nodeEnterSOO, null); setNodeEnterSOOSpeed(nodeEnterSOO, null); nodeEnterSOO.createAsEmbedded();
        configureNoExitSOO(noExitSOO, null); setNoExitSOOSpeed(noExitSOO, null); noExitSOO.createAsEmbedded();
        // in and out are mapped onto inner ports, while the inner blocks are joined with connect.
        in.map(selectExitProcess.in);
        pathExit.in.connect(pathExitSOO.out);
        nodeExit.in.connect(nodeExitSOO.out);
        // Three sources join selectEnterProcess.in: pathExit, nodeExit and noExitSOO. So every
        // agent passes through target selection, whichever exit branch it took.
        selectEnterProcess.in.connect( pathExit.out );
        nodeExit.out.connect(selectEnterProcess.in);
        pathEnterSOO.out.connect(pathEnter.in);
        nodeEnterSOO.out.connect(nodeEnter.in);
        // Both enter blocks share the out port, so an agent leaves the same way whichever enter
        // branch it took.
        out.map(pathEnter.out);
        out.map(nodeEnter.out);
        noExitSOO.out.connect(selectEnterProcess.in);
        // Runs after every embedded block exists and is wired, and just before the empty
        // finishCreate.
        setupInitialConditions_xjal(TransporterTransfer_xjal.class);
        finishCreate();
    }
    /**
     * Starts the superclass first, then each embedded block in creation order.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        selectExitProcess.startAsEmbedded();        pathExitSOO.startAsEmbedded();        nodeExitSOO.startAsEmbedded();        pathExit.startAsEmbedded();        nodeExit.startAsEmbedded();        selectEnterProcess.startAsEmbedded();        nodeEnter.startAsEmbedded();        pathEnter.startAsEmbedded();        pathEnterSOO.startAsEmbedded();        nodeEnterSOO.startAsEmbedded();        noExitSOO.startAsEmbedded();    }
    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        initPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables() {
    }
    /**
     * Appends the eleven embedded blocks, in creation order, to the superclass list, or to a new
     * list if the superclass returns null.
     */
    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> _res = super.getEmbeddedObjects();
        if (_res == null) {
            _res = new LinkedList<Object>();
        }
        _res.add(selectExitProcess);
        _res.add(pathExitSOO);
        _res.add(nodeExitSOO);
        _res.add(pathExit);
        _res.add(nodeExit);
        _res.add(selectEnterProcess);
        _res.add(nodeEnter);
        _res.add(pathEnter);
        _res.add(pathEnterSOO);
        _res.add(nodeEnterSOO);
        _res.add(noExitSOO);
        return _res;
    }
    /**
     * Destroys both ports and every embedded block before the superclass. doFinish uses the
     * opposite order and calls the superclass first.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy() {
        in.onDestroy();        out.onDestroy();        selectExitProcess.onDestroy();        pathExitSOO.onDestroy();        nodeExitSOO.onDestroy();        pathExit.onDestroy();        nodeExit.onDestroy();        selectEnterProcess.onDestroy();        nodeEnter.onDestroy();        pathEnter.onDestroy();        pathEnterSOO.onDestroy();        nodeEnterSOO.onDestroy();        noExitSOO.onDestroy();        super.onDestroy();
    }
    /**
     * Finishes the superclass first, then each embedded block in creation order.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void doFinish() {
        super.doFinish();
        selectExitProcess.doFinish();        pathExitSOO.doFinish();        nodeExitSOO.doFinish();        pathExit.doFinish();        nodeExit.doFinish();        selectEnterProcess.doFinish();        nodeEnter.doFinish();        pathEnter.doFinish();        pathEnterSOO.doFinish();        nodeEnterSOO.doFinish();        noExitSOO.doFinish();    }
    /**
     * Narrows the superclass results by unchecked casts to this block's type.
     */
    @Override public AgentList<? extends TransporterTransfer_xjal> getPopulation() { return (AgentList<? extends TransporterTransfer_xjal>) super.getPopulation(); }@Override public List<? extends TransporterTransfer_xjal> agentsInRange(double radius) { return (List<? extends TransporterTransfer_xjal>) super.agentsInRange(radius); }
}
