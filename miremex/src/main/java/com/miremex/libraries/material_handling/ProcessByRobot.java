/*
 * Models a flowchart block in which a robot works on each arriving agent. The agent waits in a
 * manual delay while a robot controller carries out its task, then passes either through a
 * conveyor-entry block or straight to a transfer block, where the robot is released or kept, and
 * leaves through out. Per-agent RobotTaskInfo records live in infos from delay entry until
 * release. They connect the block's overridable parameter functions to the controller, which reads
 * locations, times and heights from them and calls back through them. doCreate must configure,
 * create and wire the embedded blocks before agents arrive. cancel and remove pull an agent out of
 * whichever embedded block holds it and out of its controller.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.markup.Robot;
import com.miremex.engine.markup.RobotApproachType;
import com.miremex.engine.markup.RobotEndEffector;
import com.miremex.engine.markup.RobotState;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.libraries.material_handling.Messages.ErrorMessage;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Flowchart block in which a robot processes the agent between a start point and an end point, or
 * along a path. The block can seize and release the robot itself.
 */
public class ProcessByRobot<T extends Agent> extends MHLBlock_xjal implements EntityLocationUpdater {

    /**
     * Chooses how endLocation builds the target. Point to point reads endPointType and its
     * parameter functions, while path mode ignores them and targets the beginning of path(agent).
     * It also decides each task's hasSourcePoint, which is true only for point to point when the
     * block seizes.
     */
    public static enum MovementType {MOVEMENT_TYPE_POINT_TO_POINT,MOVEMENT_TYPE_PATH}
    
    /**
     * Read live by endLocation and by each task's hasSourcePoint. set_movementType fires the
     * change hooks; setParameter assigns it directly when not initializing.
     */
    public MovementType movementType;

    /** Specifies whether this block seizes the robot for the agent.
    If it does not, the agent must already have a seized robot when it enters the block.
**/
    public boolean seizeRobot;

    
    /**
     * Whether the robot is released after the operation. When false, the after-operation action is
     * skipped in releaseAgent.
     */
    public boolean releaseRobot;

    /**
     * Holds one task per agent inside the block, in entry order. An entry lives from delay entry
     * until the agent passes release, or until cancel or remove.
     */
    public LinkedHashMap<Agent, RobotTaskInfo<T>> infos = new LinkedHashMap<Agent, RobotTaskInfo<T>>();

    /**
     * Cache for getParameterNames, shared by every instance of the class and filled on the first
     * call.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;
    /**
     * Built once when the class is initialized and returned by getElementDesciptors for every
     * instance.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ProcessByRobot.class);
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors(){
        return elementDescriptors;
    }
    
    /**
     * One scale object shared by all instances and returned by getScale.
     */
    @MireMexCustomProposalPriority(type=MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public final static Scale scale=new Scale(10.0);
    public Scale getScale(){return scale;}

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal=0;

    //Embedded structure
    public Delay<T> delay;
    public Enter<T> enterCancel;
    public SelectOutput<T> placeOnConveyor;
    public ConveyorEnter_xjal<T> conveyorEnter;
    public PlainTransfer<T> release;

    /**
     * One 10-point sans-serif font is shared by the three counter texts, so changing it changes
     * all three.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoSize_Font=new Font("SansSerif", Font.PLAIN, 10);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font=_iconInfoSize_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font=_iconInfoSize_Font;
    /**
     * Shape ids that the shapes' onClick handlers pass to onShapeClick, where the switch matches
     * them. _SHAPE_NEXT_ID_xjal is one above the highest id used here, 21.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton=2;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine=3;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoSize=4;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut=5;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn=6;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfo=7;
    @MireMexInternalCodegenAPI
    protected static final int _rectangle=8;
    @MireMexInternalCodegenAPI
    protected static final int _iconBarActive=9;
    @MireMexInternalCodegenAPI
    protected static final int _rectangle22=10;
    @MireMexInternalCodegenAPI
    protected static final int _polyline34=11;
    @MireMexInternalCodegenAPI
    protected static final int _line73=12;
    @MireMexInternalCodegenAPI
    protected static final int _rectangle23=13;
    @MireMexInternalCodegenAPI
    protected static final int _line70=14;
    @MireMexInternalCodegenAPI
    protected static final int _polyline35=15;
    @MireMexInternalCodegenAPI
    protected static final int _polyline36=16;
    @MireMexInternalCodegenAPI
    protected static final int _line72=17;
    @MireMexInternalCodegenAPI
    protected static final int _oval64=18;
    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic=19;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton1=20;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine1=21;
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal=22;

    /**
     * Created in onStructureReady. A click on it toggles the counter group through onShapeClick.
     */
    protected ShapePolyLine iconInfoButton;

    protected ShapeLine iconInfoButtonLine;

    /**
     * Counter texts grouped into iconInfo. Their text is set on each dynamic update from size(),
     * out.count() and in.count().
     */
    protected ShapeText iconInfoSize;

    protected ShapeText iconInfoOut;

    protected ShapeText iconInfoIn;

    protected ShapeGroup iconInfo;

    /**
     * Icon body. Its fill changes with whether any agent has passed the in port.
     */
    protected ShapeRectangle rectangle;

    /**
     * Activity bar drawn over the icon body. Its width follows whether the delay holds agents.
     */
    protected ShapeRectangle iconBarActive;

    protected ShapeRectangle rectangle22;

    protected ShapePolyLine polyline34;

    protected ShapeLine line73;

    protected ShapeRectangle rectangle23;

    protected ShapeLine line70;

    protected ShapePolyLine polyline35;

    protected ShapePolyLine polyline36;

    protected ShapeLine line72;

    protected ShapeOval oval64;

    protected ShapeGroup iconMnemonic;

    protected ShapePolyLine iconInfoButton1;

    protected ShapeLine iconInfoButtonLine1;

    /**
     * Created in setupVariables and initialized in doCreate before the presentation uses it.
     */
    protected Level level;

    /**
     * The inherited levels followed by level. It stays null until setupVariables runs, so
     * getLevels returns null before that.
     */
    private Level[] levels;

    /**
     * Operation time in minutes. Each task converts it to seconds once and caches it, so changing
     * what this returns does not affect an agent that is already queued.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MINUTE)
    public double operationTime(T agent){
        return 1.0d;
    }
    public final double operationTime(T agent, TimeUnits satisfyUnits){
        // operationTime is in minutes, so the default 1.0 becomes 60.0 when requested in SECOND.
        return MINUTE.convertTo(operationTime(agent), satisfyUnits);
    }

    /**
     * Both unit getters report minutes, the unit in which operationTime's value is given and in
     * which the conversion starts.
     */
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_operationTime() {
        return MINUTE;
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_operationTime() {
        return MINUTE;
    }

    /**
     * Default read by setParametersToDefaultValues, which assigns it without firing change hooks.
     */
    @MireMexInternalCodegenAPI
    public MovementType _movementType_DefaultValue_xjal(){
        return MOVEMENT_TYPE_POINT_TO_POINT;
    }

    /**
     * setParameter calls this only when initializing. Its other branch assigns the field without
     * these hooks.
     */
    public void set_movementType(MovementType var){
        // Setting an equal value does nothing, so onChange is not called.
        if (var == movementType) return;
        MovementType oldValue = movementType;
        movementType = var;
        // The hook receives the previous value.
        onChange_movementType_xjal(oldValue);
        onChange();
    }

    protected void onChange_movementType(){
        // This passes the current value, not an old one, to the same hook.
        onChange_movementType_xjal(movementType);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_movementType_xjal(MovementType oldValue){}

    /**
     * Safe height in meters for a given robot state. Tasks cache the value per state in meters,
     * and the release code asks for it with RobotState.MOVING_HOME.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double safeHeight(T agent, RobotState state){
        return 1.0d;
    }
    public final double safeHeight(T agent, RobotState state, LengthUnits satisfyUnits){
        // safeHeight is in meters; for example, 1.0 m requested in CENTIMETER gives 100.0.
        return METER.convertTo(safeHeight(agent, state), satisfyUnits);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_safeHeight() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_safeHeight() {
        return METER;
    }

    /**
     * Seizing is on by default, so without configuration each arriving agent takes the robot given
     * by robot(agent).
     */
    @MireMexInternalCodegenAPI
    public boolean _seizeRobot_DefaultValue_xjal(){
        return true;
    }

    /**
     * Same pattern as set_movementType: an equal value returns early; otherwise the hook gets the
     * old value and then onChange runs.
     */
    public void set_seizeRobot(boolean var){
        if (var == seizeRobot) return;
        boolean oldValue = seizeRobot;
        seizeRobot = var;
        onChange_seizeRobot_xjal(oldValue);
        onChange();
    }

    protected void onChange_seizeRobot(){
        onChange_seizeRobot_xjal(seizeRobot);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_seizeRobot_xjal(boolean oldValue){}

    /**
     * Releasing is on by default, so releaseAgent applies afterOperation unless this is turned
     * off.
     */
    @MireMexInternalCodegenAPI
    public boolean _releaseRobot_DefaultValue_xjal(){
        return true;
    }

    public void set_releaseRobot(boolean var){
        if (var == releaseRobot) return;
        boolean oldValue = releaseRobot;
        releaseRobot = var;
        onChange_releaseRobot_xjal(oldValue);
        onChange();
    }

    protected void onChange_releaseRobot(){
        onChange_releaseRobot_xjal(releaseRobot);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_releaseRobot_xjal(boolean oldValue){}

    /**
     * Time in minutes that the robot spends after the operation. Release and remove pass it in
     * seconds to releaseToHome and releaseToLocation; it is not passed for AFTER_OPERATION_STAY.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MINUTE)
    public double postprocessTime(){
        return 1.0d;
    }
    public final double postprocessTime(TimeUnits satisfyUnits){
        return MINUTE.convertTo(postprocessTime(), satisfyUnits);
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_postprocessTime() {
        return MINUTE;
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_postprocessTime() {
        return MINUTE;
    }

    /**
     * Read once per task through isChangeEndEffector and cached. With the default false, the task
     * still answers getNewEndEffector if asked, from endEffector.
     */
    public boolean changeEndEffector(T agent){
        return false;
    }

    /**
     * Read once per task through getNewEndEffector and then kept for that task.
     */
    public RobotEndEffector endEffector(T agent){
        return ROBOT_END_EFFECTOR_GRIPPER;
    }

    /**
     * Cached per task. When it is false, placeOnConveyorCondition always routes the agent straight
     * to release and releaseAgent does not move the agent to the target.
     */
    public boolean pickupAgent(T agent){
        return true;
    }

    /**
     * Picks which end parameter function endLocation reads in point-to-point mode. In path mode it
     * is only checked for null.
     */
    public DestinationType endPointType(T agent){
        return DEST_NODE;
    }

    /**
     * Read only in path mode. The robot's target becomes offset 0 of this path, moving forward,
     * after a check that the path's space is the robot's or directly inside it.
     */
    public Path path(T agent){
        return null;
    }

    /**
     * Read only when endPointType is DEST_ATTRACTOR; null is reported as an unspecified parameter.
     */
    public Attractor endAttractor(T agent){
        return null;
    }

    /**
     * Passed to releaseToLocation only for AFTER_OPERATION_MOVE_TO_TARGET, from both releaseAgent
     * and remove.
     */
    public RobotApproachType afterOperationApproachType(){
        return ROBOT_APPROACH_NEAREST_SIDE;
    }

    /**
     * When false, afterOperationConveyorOffset is measured back from the conveyor's end and
     * converted in afterOperationConveyorLocation.
     */
    public boolean afterOperationConveyorOffsetFromBeginning(){
        return true;
    }

    /**
     * Read only for DEST_POSITION_ON_CONVEYOR. Its conveyor and offset are used as given, without
     * the range check applied to plain conveyor offsets.
     */
    public PositionOnConveyor endPositionOnConveyor(T agent){
        return null;
    }

    /**
     * Read only for DEST_AGENT at the end point. The returned agent must have a space, or
     * endAgentLocation reports it.
     */
    public Agent endAgent(T agent){
        return null;
    }

    /**
     * Chooses the release action in releaseAgent and remove. It is evaluated at that moment, not
     * cached, and it is ignored whenever releaseRobot is false.
     */
    public ActionAfterOperation afterOperation(T agent){
        return AFTER_OPERATION_STAY;
    }

    /**
     * Picks which after-operation function afterOperationLocation reads. It is used only for
     * AFTER_OPERATION_MOVE_TO_TARGET.
     */
    public DestinationType afterOperationPointType(){
        return DEST_NODE;
    }

    /**
     * Takes no agent argument, so the same target agent applies to every agent this block
     * releases.
     */
    public Agent afterOperationAgent(){
        return null;
    }

    public Attractor afterOperationAttractor(){
        return null;
    }

    /**
     * Read only for DEST_NODE. The node's point is resolved with the task's controller and the
     * processed agent.
     */
    public Node endNode(T agent){
        return null;
    }

    public boolean endConveyorOffsetFromBeginning(T agent){
        return true;
    }

    /**
     * Read only for DEST_CONVEYOR together with endConveyorOffset and
     * endConveyorOffsetFromBeginning.
     */
    public ConveyorPath endConveyor(T agent){
        return null;
    }

    public Node afterOperationNode(){
        return null;
    }

    /**
     * Offset in meters that must be zero or more. endConveyorLocation reports a negative value
     * and, when endConveyorOffsetFromBeginning is false, measures it from the conveyor's end.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double endConveyorOffset(T agent){
        return 0.0d;
    }
    public final double endConveyorOffset(T agent, LengthUnits satisfyUnits){
        return METER.convertTo(endConveyorOffset(agent), satisfyUnits);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_endConveyorOffset() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_endConveyorOffset() {
        return METER;
    }

    /**
     * Conveyor for an after-operation move of type DEST_CONVEYOR. A null result is reported when
     * the target is built.
     */
    public ConveyorPath afterOperationConveyor(){
        return null;
    }

    /**
     * Position for an after-operation move of type DEST_POSITION_ON_CONVEYOR, used with its own
     * conveyor and offset.
     */
    public PositionOnConveyor afterOperationPositionOnConveyor(){
        return null;
    }

    /**
     * After-operation offset in meters. Negative values are reported, and the offset can be
     * measured from either end.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double afterOperationConveyorOffset(){
        return 0.0d;
    }
    public final double afterOperationConveyorOffset(LengthUnits satisfyUnits){
        return METER.convertTo(afterOperationConveyorOffset(), satisfyUnits);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_afterOperationConveyorOffset() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_afterOperationConveyorOffset() {
        return METER;
    }

    /**
     * End coordinates, read only for DEST_XYZ in point-to-point mode and placed in the processed
     * agent's space.
     */
    public double endX(T agent){
        return 0.0d;
    }

    public double endY(T agent){
        return 0.0d;
    }

    public double endZ(T agent){
        return 0.0d;
    }

    /**
     * After-operation coordinates, read only for DEST_XYZ and placed in the robot's space, unlike
     * start and end coordinates.
     */
    public double afterOperationX(){
        return 0.0d;
    }

    public double afterOperationY(){
        return 0.0d;
    }

    public double afterOperationZ(){
        return 0.0d;
    }

    /**
     * Called twice per task, once for the source and once for the target approach, and each result
     * is cached on its own.
     */
    public RobotApproachType approachType(T agent){
        return ROBOT_APPROACH_NEAREST_SIDE;
    }

    /**
     * Consulted only through controllerOf while the agent has no task yet. The settings map the
     * robot to its controller.
     */
    public Robot robot(T agent){
        return null;
    }

    /**
     * The default DEST_AGENT makes the robot's source the processed agent itself, located at run
     * time.
     */
    public DestinationType startPointType(T agent){
        return DEST_AGENT;
    }

    public Attractor startAttractor(T agent){
        return null;
    }

    /**
     * Read only for DEST_NODE at the start. Null is reported before the node point is resolved.
     */
    public Node startNode(T agent){
        return null;
    }

    public ConveyorPath startConveyor(T agent){
        return null;
    }

    public boolean startConveyorOffsetFromBeginning(T agent){
        return true;
    }

    /**
     * Start offset in meters. Zero is allowed, and startConveyorOffsetFromBeginning decides from
     * which end it is measured.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double startConveyorOffset(T agent){
        return 0.0d;
    }
    public final double startConveyorOffset(T agent, LengthUnits satisfyUnits){
        return METER.convertTo(startConveyorOffset(agent), satisfyUnits);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_startConveyorOffset() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_startConveyorOffset() {
        return METER;
    }

    /**
     * Read only for DEST_POSITION_ON_CONVEYOR at the start, using the position's own conveyor.
     */
    public PositionOnConveyor startPositionOnConveyor(T agent){
        return null;
    }

    /**
     * Start coordinates, read only for DEST_XYZ and placed in the processed agent's space.
     */
    public double startX(T agent){
        return 0.0d;
    }

    public double startY(T agent){
        return 0.0d;
    }

    public double startZ(T agent){
        return 0.0d;
    }

    /**
     * Evaluated once, when the task is created and only if the block seizes. The controller reads
     * it through getPriority.
     */
    public double priority(T agent){
        return 0.0d;
    }

    /**
     * Mapped to delay.in in doCreate, so arriving agents go straight into the manual delay.
     */
    public FlowchartMappedPort in=new FlowchartMappedPort(this);

    /**
     * Mapped to release.out, so agents leave here after the robot step and exitAgent.
     */
    public FlowchartMappedPort out=new FlowchartMappedPort(this);

    /**
     * Mapped to enterCancel.out. Only agents passed to cancel leave through it.
     */
    public Port<Object, Object> ccl=new Port<Object, Object>(this);

    /**
     * Aliases of the enum values so that parameter code in the block can name them unqualified.
     * The switch statements here still match on the enum constants themselves.
     */
    public static DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;
    public static DestinationType DEST_NODE = DestinationType.DEST_NODE;
    public static DestinationType DEST_CONVEYOR = DestinationType.DEST_CONVEYOR;
    public static DestinationType DEST_POSITION_ON_CONVEYOR = DestinationType.DEST_POSITION_ON_CONVEYOR;
    public static DestinationType DEST_XYZ = DestinationType.DEST_XYZ;
    public static DestinationType DEST_AGENT = DestinationType.DEST_AGENT;
    public static MovementType MOVEMENT_TYPE_POINT_TO_POINT = MovementType.MOVEMENT_TYPE_POINT_TO_POINT;
    public static MovementType MOVEMENT_TYPE_PATH = MovementType.MOVEMENT_TYPE_PATH;
    public static ActionAfterOperation AFTER_OPERATION_STAY = ActionAfterOperation.AFTER_OPERATION_STAY;
    public static ActionAfterOperation AFTER_OPERATION_MOVE_TO_INITIAL_POSITION = ActionAfterOperation.AFTER_OPERATION_MOVE_TO_INITIAL_POSITION;
    public static ActionAfterOperation AFTER_OPERATION_MOVE_TO_TARGET = ActionAfterOperation.AFTER_OPERATION_MOVE_TO_TARGET;

    /**
     * Empty callbacks in the order an agent meets them. onEnter runs after its task is registered,
     * onSeize and onProcessingStart come from the controller through the task, onProcessingEnd
     * runs in releaseAgent, onRelease follows only when the robot is released, onAtExit ends
     * releaseAgent, and onExit follows removal of the task. remove and cancel call onRemove and
     * onCancel.
     */
    public void onEnter(T agent){}
    public void onSeize(T agent, Robot robot){}
    public void onProcessingStart(T agent, Robot robot){}
    public void onProcessingEnd(T agent, Robot robot){}
    public void onRelease(T agent, Robot robot){}
    public void onAtExit(T agent){}
    public void onExit(T agent){}
    public void onRemove(T agent){}
    public void onCancel(T agent){}

    /**
     * Assigns the fields directly, so none of the change hooks or onChange run.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        movementType = _movementType_DefaultValue_xjal();
        seizeRobot = _seizeRobot_DefaultValue_xjal();
        releaseRobot = _releaseRobot_DefaultValue_xjal();
    }

    /**
     * Returns true for the three names handled here and defers other names to the superclass. A
     * null Boolean for seizeRobot or releaseRobot fails on unboxing with NullPointerException.
     */
    @Override
    public boolean setParameter(String propertyName, Object propertyValue, boolean forInitialization){
        switch(propertyName){
            case "movementType": {
                if (forInitialization) {
                    set_movementType((MovementType)propertyValue);
                }
                else {
                    movementType = (MovementType)propertyValue;
                }
                return true;
            }
            case "seizeRobot": {
                if (forInitialization) {
                    set_seizeRobot((Boolean)propertyValue);
                }
                else {
                    seizeRobot = (Boolean)propertyValue;
                }
                return true;
            }
            case "releaseRobot": {
                if (forInitialization) {
                    set_releaseRobot((Boolean)propertyValue);
                }
                else {
                    releaseRobot = (Boolean)propertyValue;
                }
                return true;
            }
            default: {
                return super.setParameter(propertyName, propertyValue, forInitialization);
            }
        }
    }

    /**
     * The method's own type variable T hides the class's T. The cast is unchecked, so a wrong
     * expected type fails only where the caller uses the result.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getParameter(String propertyName){
        switch(propertyName){
            case "movementType": {
                return (T)movementType;
            }
            case "seizeRobot": {
                return (T)Boolean.valueOf(seizeRobot);
            }
            case "releaseRobot": {
                return (T)Boolean.valueOf(releaseRobot);
            }
            default: {
                return super.getParameter(propertyName);
            }
        }
    }

    @Override
    public String[] getParameterNames() {
        // Built once on first call and then shared by all instances through the static field.
        if (parameterNames == null){
            // Superclass names come first, then this block's three, in a fixed order.
            List<String> names=new ArrayList<String>(Arrays.asList(super.getParameterNames()));
            names.add("movementType");
            names.add("seizeRobot");
            names.add("releaseRobot");
            parameterNames = names.toArray(new String[names.size()]);
        }
        return parameterNames;
    }
    /**
     * Identity checks map each embedded block to its field name. Any other agent is named by the
     * superclass.
     */
    @Override
    public String getNameOf(Agent s) {
        if (s==delay) return "delay";
        if (s==enterCancel) return "enterCancel";
        if (s==placeOnConveyor) return "placeOnConveyor";
        if (s==conveyorEnter) return "conveyorEnter";
        if (s==release) return "release";
        return super.getNameOf(s);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent s) {
        return super.getAnimationSettingsOf(s);
    }

    @Override
    public String getNameOf(AgentList<?> s) {
        return super.getNameOf(s);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> s) {
        return super.getAnimationSettingsOf(s);
    }
    /**
     * The delay's onEnter forwards to onDelayEnter, where each agent's task is created and queued
     * at the controller.
     */
    protected Delay<T> instantiate_delay_xjal() {
       return new Delay<T>(getEngine(),this,null){
           public void onEnter(T agent, double dt){
               onDelayEnter(this,agent,dt);
           }
       };
     }

    private void initDelay(Delay<T> _delay, TableInput _t) {
        // Manual delay: the agent stays here until the controller calls processFinished, which
        // stops the delay. The operation time reaches the controller through
        // processDurationInSeconds.
        _delay.type = Delay.MANUAL;
        _delay.capacity = _delay._capacity_DefaultValue_xjal();
        _delay.maximumCapacity = true;
        _delay.entityLocation = _delay._entityLocation_DefaultValue_xjal();
        _delay.pushProtocol = _delay._pushProtocol_DefaultValue_xjal();
        _delay.restoreEntityLocationOnExit = _delay._restoreEntityLocationOnExit_DefaultValue_xjal();
        _delay.forceStatisticsCollection = _delay._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void postInitDelay(Delay<T> _delay, TableInput _t) {
    }

    /**
     * A plain Enter used only by cancel to inject withdrawn agents, which then leave through ccl.
     */
    protected Enter<T> instantiate_enterCancel_xjal() {
       return new Enter(getEngine(),this,null);
     }

    private void initEnterCancel(Enter<T> _enterCancel, TableInput _t) {
        _enterCancel.locationType = _enterCancel._locationType_DefaultValue_xjal();
        _enterCancel.locationXYZInNetwork = _enterCancel._locationXYZInNetwork_DefaultValue_xjal();
        _enterCancel.addToCustomPopulation = _enterCancel._addToCustomPopulation_DefaultValue_xjal();
        _enterCancel.pushProtocol = _enterCancel._pushProtocol_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void postInitEnterCancel(Enter<T> _enterCancel, TableInput _t) {
    }

    /**
     * Database logging is switched off for this internal block. The condition forwards to the
     * agent's task.
     */
    protected SelectOutput<T> instantiate_placeOnConveyor_xjal() {
       return new SelectOutput<T>(getEngine(),this,null){
           @SuppressWarnings("unchecked")
           @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType logType){
                return false;
            }
           public boolean condition(T agent){
               return placeOnConveyorCondition(this,agent);
           }
       };
     }

    private void initPlaceOnConveyor(SelectOutput<T> _placeOnConveyor, TableInput _t) {
        _placeOnConveyor.conditionIsProbabilistic = false;
        _placeOnConveyor.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void postInitPlaceOnConveyor(SelectOutput<T> _placeOnConveyor, TableInput _t) {
    }

    /**
     * Database logging is switched off. The entry location comes from the agent's cached target,
     * so it matches where the robot carried the agent.
     */
    protected ConveyorEnter_xjal<T> instantiate_conveyorEnter_xjal() {
       return new ConveyorEnter_xjal<T>(getEngine(),this,null){
           @Override
           @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType logType){
                return false;
            }
           @Override
           public ILocation location(T agent){
               return conveyorEnterLocation(this,agent);
           }
       };
     }

    private void initConveyorEnter(ConveyorEnter_xjal<T> _conveyorEnter, TableInput _t) {
    }

    @MireMexInternalCodegenAPI
    private void postInitConveyorEnter(ConveyorEnter_xjal<T> _conveyorEnter, TableInput _t) {
    }

    protected PlainTransfer<T> instantiate_release_xjal() {
       return new PlainTransfer<T>(getEngine(),this,null){
           // The robot release runs when the agent arrives at release, whether it came from
           // conveyorEnter or directly from placeOnConveyor.
           public void onAtEnter(T agent){
               releaseAgent(this,agent);
           }
           // exitAgent drops the task and fires onExit, so contains() is false once the agent is
           // handed on.
           public void onEnter(T agent){
               exitAgent(this,agent);
           }
       };
     }

    private void initRelease(PlainTransfer<T> _release, TableInput _t) {
    }

    @MireMexInternalCodegenAPI
    private void postInitRelease(PlainTransfer<T> _release, TableInput _t) {
    }

    /**
     * Runs when an agent enters the delay. It checks robot ownership, creates the agent's task and
     * queues it at the controller.
     */
    private void onDelayEnter(Delay<?> _delay,  T agent, double _dt){
        // The controller recorded on the agent. Null here means the agent holds no seized robot.
        RobotController_xjal settings = RobotUtils.ext(agent).getController();

        // Without seizing, the block depends on a robot that the agent seized before entering.
        if (!seizeRobot && settings == null){
            error(ErrorMessage.AGENT_DOES_NOT_HAVE_SEIZED_ROBOT.getText(), agent.getId(), getName());
        }

        // Creating the task picks its controller, takes a queue index from it and, when seizing,
        // evaluates priority(agent).
        RobotTaskInfo<T> info = new RobotTaskInfo<T>(agent, this);

        if (seizeRobot){
            // Holding the same controller this block would seize is accepted. Only a different
            // robot that is already seized is an error.
            if (settings != null && settings != info.controller){
                error(ErrorMessage.AGENT_ALREADY_HAVE_SEIZED_ROBOT.getText(), agent.getId(), getName(), settings.markup.getName());
            } 
        }        

        // Reached when a seizing block finds no controller for robot(agent), or when a non-seizing
        // agent holds none, which was reported above.
        if (info.controller == null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("Robot"));
        }

        // The task is registered before onEnter and addToQueue. From this point controllerOf,
        // placeOnConveyorCondition, conveyorEnterLocation, releaseAgent and the task callbacks
        // look the agent up in infos and must find it.
        infos.put(agent, info);

        // onEnter can already see the task through contains(), but the controller does not know of
        // it yet.
        onEnter(agent);

        // Queued last, after the task is in infos and onEnter has run. From here the controller
        // drives the task through its callbacks.
        info.controller.addToQueue(info);
    }

    private boolean placeOnConveyorCondition(SelectOutput<T> _placeOnConveyor, T agent){
        // True routes the agent through conveyorEnter and false sends it straight to release. The
        // decision comes from the task's cached target.
        return infos.get(agent).targetsConveyorOffset();
    }

    /**
     * Returns the same cached target that the robot used, so the conveyor entry point is where the
     * agent was carried.
     */
    private ILocation conveyorEnterLocation(ConveyorEnter_xjal<T> _conveyorEnter, T agent){
        return infos.get(agent).targetLocation();
    }
    
    /**
     * Runs as the agent arrives at release. The agent must have a task here; without one, reading
     * info.controller throws NullPointerException.
     */
    private void releaseAgent(PlainTransfer<T> _release, T agent){
        RobotTaskInfo<T> info = infos.get(agent);
        RobotController_xjal controller = info.controller;

        // onProcessingEnd fires before the release action, and onRelease fires after it.
        onProcessingEnd(agent, controller.markup);

        if (releaseRobot){
            // afterOperation is asked at release time, so it can depend on the state at that
            // moment.
            switch(afterOperation(agent)){
            case AFTER_OPERATION_STAY:
                controller.releaseRobot(agent);
                break;
            case AFTER_OPERATION_MOVE_TO_INITIAL_POSITION:
                // The controller receives times in seconds and heights in meters. The MOVING_HOME
                // safe height is used both for moving home and for moving to a target.
                controller.releaseToHome(
                        agent, 
                        postprocessTime(SECOND),
                        safeHeight(agent, RobotState.MOVING_HOME, METER));
                break;
            case AFTER_OPERATION_MOVE_TO_TARGET:
                controller.releaseToLocation(
                        agent, 
                        postprocessTime(SECOND),
                        afterOperationLocation(controller),
                        afterOperationApproachType(),
                        safeHeight(agent, RobotState.MOVING_HOME, METER));
                break;
            default:
                break;
            }

            onRelease(agent, controller.markup);
        } else {
            // onRelease is not called on this branch. The robot is not given up through any of the
            // release calls.
            controller.onAgentSeized(agent);
        }

        // After the robot step, a picked-up agent is moved to the target directly. This is skipped
        // when the task has a conveyor destination, since conveyorEnter places it there. It is
        // also skipped when the target is a path offset.
        if (info.pickupAgent() && (!info.destinationIsConveyor()) && info.targetLocation().getType() != LocationType.LOCATION_PATH_OFFSET) {
            MarkupUtils.moveAgentToLocation(agent, info.targetLocation());
        }

        // onAtExit runs while the task is still in infos; exitAgent removes it only afterwards.
        onAtExit(agent);
    }

    /**
     * One set of destination kinds drives the start, end and after-operation locations. DEST_AGENT
     * means the processed agent at the start, endAgent at the end and afterOperationAgent after
     * the operation.
     */
    public static enum DestinationType {DEST_ATTRACTOR, DEST_NODE, DEST_CONVEYOR, DEST_POSITION_ON_CONVEYOR, DEST_XYZ, DEST_AGENT}
    /**
     * STAY calls the controller's releaseRobot. The two move actions call releaseToHome or
     * releaseToLocation with postprocessTime in seconds.
     */
    public static enum ActionAfterOperation {AFTER_OPERATION_STAY, AFTER_OPERATION_MOVE_TO_INITIAL_POSITION, AFTER_OPERATION_MOVE_TO_TARGET}

    private void exitAgent(PlainTransfer<?> _release, T agent){        
        // The task record is dropped once the agent passes release, so contains() is false from
        // here on.
        infos.remove(agent);
        onExit(agent);
    }

    public int size(){
        // Counts only agents still in the delay, that is, waiting or being processed. Agents
        // passing through conveyorEnter are not counted.
        return delay.size();
    }
    
    /**
     * Reached through the task's sourceLocation, so it runs at most once per task and only when
     * the controller asks for the source.
     */
    private ILocation startLocation(T agent){
        // The null check comes before the switch because switching on a null enum throws
        // NullPointerException.
        if (startPointType(agent)==null) error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("startPointType"));
        switch (startPointType(agent)){
        case DEST_ATTRACTOR:
            return startAttractorLocation(agent);
        case DEST_NODE:
            return startNodeLocation(agent);
        case DEST_CONVEYOR:
            return startConveyorLocation(agent);
        case DEST_POSITION_ON_CONVEYOR:
            return startPositionOnConveyorLocation(agent);
        case DEST_XYZ:
            return startXyzLocation(agent);
        case DEST_AGENT:
            //pickup source agent at runtime
            return agentLocation(agent);
        default:
            // error returns a throwable here, so throw makes this branch end the method. Every
            // enum value is handled above it.
            throw error(ErrorMessage.UNSUPPORTED.format("startPointType"));
        }
    }
    
    /**
     * A null attractor is reported as an unspecified parameter before the location is built.
     */
    private LocationAttractor startAttractorLocation(T agent){
        Attractor result = startAttractor(agent);
        if (result==null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("startAttractor"));
        }
        return new LocationAttractor(result);
    }

    /**
     * The node's point is resolved with controllerOf(agent), which by this time returns the task's
     * controller.
     */
    private LocationNode startNodeLocation(T agent){
        Node node = startNode(agent);
        if (node == null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("startNode"));
        }
        
        Point result = RobotUtils.resolveNodePoint(node, controllerOf(agent), agent);
        return new LocationNode(node, result);
    }
    
    private LocationXYZ startXyzLocation(T agent){
        double x = startX(agent), y = startY(agent), z = startZ(agent);
        Point result = new Point(x, y, z);
        // Coordinates are interpreted in the agent's own space.
        return new LocationXYZ(agent.getSpace(), result);
    }
    
    private LocationConveyorOffset startConveyorLocation(T agent){
        ConveyorPath conveyor = startConveyor(agent); 
        if (conveyor==null) error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("startConveyor"));

        double offset = startConveyorOffset(agent, METER);
        // Zero is accepted; only negative offsets are rejected.
        if (offset<0) error(ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("startConveyorOffset", 0));

        if (!startConveyorOffsetFromBeginning(agent)) {
            // An offset measured from the end is turned into one measured from the start. On a 10
            // m conveyor, 3 m from the end becomes 7 m.
            offset = conveyor.length(METER) - offset;
        }

        return  new LocationConveyorOffset(conveyor, offset);
    }
    
    /**
     * The position already carries its conveyor and an offset, read in meters. No range check or
     * end-relative conversion is applied.
     */
    private LocationConveyorOffset startPositionOnConveyorLocation(T agent){
        PositionOnConveyor position = startPositionOnConveyor(agent);
        if (position==null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("startPositionOnConveyor"));
        }
        double offset = position.getOffset(METER);
        return new LocationConveyorOffset(position.getConveyor(), offset);
    }

    /**
     * Reached through the task's targetLocation and cached there. placeOnConveyorCondition,
     * conveyorEnterLocation and releaseAgent all read that same result.
     */
    private ILocation endLocation(T agent){       
        DestinationType endPointType = endPointType(agent);
        if (endPointType == null) error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("endPointType"));

        // In path mode the end point parameters are not used, though endPointType must still be
        // set. Movement always starts at offset 0 and goes forward.
        if (movementType == MOVEMENT_TYPE_PATH){
            Path path = path(agent);

            if (path == null){
                error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("path"));
            }
            
            // Uses the task's controller. For a non-seizing block that is the controller the agent
            // already held.
            Robot robot = controllerOf(agent).markup;
            // The path must lie either in the robot's own space or in a space that is directly
            // inside it.
            if (path.getSpace() == null || (path.getSpace() != robot.getSpace() && path.getSpace().getSpace() != robot.getSpace())){
                error(ErrorMessage.ROBOT_CANNOT_MOVE_ALONG_PATH_IN_THIS_SPACE.getText(), robot.getName(), path.getName());
            }

            return new LocationPathOffset(path, 0.0, PathMovementDirection.FORWARD);
        } else {
            // Point-to-point dispatch. Each branch reports its own missing parameter before
            // building the location.
            switch (endPointType){
            case DEST_ATTRACTOR:
                return endAttractorLocation(agent);
            case DEST_NODE:
                return endNodeLocation(agent);
            case DEST_CONVEYOR:
                return endConveyorLocation(agent);
            case DEST_POSITION_ON_CONVEYOR:
                return endPositionOnConveyorLocation(agent);
            case DEST_XYZ:
                return endXyzLocation(agent);
            case DEST_AGENT:
                return endAgentLocation(agent);
            default:
                throw error(ErrorMessage.UNSUPPORTED.format("endPointType"));
            }
        }
    }
    
    /**
     * A null attractor is reported as an unspecified parameter.
     */
    private LocationAttractor endAttractorLocation(T agent){
        Attractor result = endAttractor(agent);
        if (result==null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("endAttractor"));
        }
        return new LocationAttractor(result);
    }

    /**
     * Like startNodeLocation, this resolves the point with the task's controller and the processed
     * agent.
     */
    private LocationNode endNodeLocation(T agent){
        Node node = endNode(agent);
        if (node == null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("endNode"));
        }

        Point result = RobotUtils.resolveNodePoint(node, controllerOf(agent), agent);
        return new LocationNode(node, result);
    }
    
    /**
     * Like the start coordinates, these are placed in the processed agent's space.
     */
    private LocationXYZ endXyzLocation(T agent){
        double x = endX(agent), y = endY(agent), z = endZ(agent);
        Point result = new Point(x, y, z);
        return new LocationXYZ(agent.getSpace(), result);
    }
    
    /**
     * A null conveyor and a negative offset are reported. Zero, the conveyor's beginning, is
     * accepted.
     */
    private LocationConveyorOffset endConveyorLocation(T agent){
        ConveyorPath conveyor = endConveyor(agent); 
        if (conveyor==null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("endConveyor"));
        }
        double offset = endConveyorOffset(agent, METER);
        if (offset<0) {
            error(ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("endConveyorOffset", 0));
        }

        if (!endConveyorOffsetFromBeginning(agent)) {
            // Same conversion as for the start: a 2 m offset from the end of a 12 m conveyor gives
            // 10 m.
            offset = conveyor.length(METER) - offset;
        }

        return  new LocationConveyorOffset(conveyor, offset);
    }
    
    /**
     * Uses the position's own conveyor and offset in meters, without the range check made for
     * plain conveyor offsets.
     */
    private LocationConveyorOffset endPositionOnConveyorLocation(T agent){
        PositionOnConveyor position = endPositionOnConveyor(agent); 
        if (position==null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("endPositionOnConveyor"));
        }
        double offset = position.getOffset(METER);
        return new LocationConveyorOffset(position.getConveyor(), offset);
    }

    /**
     * The error for a target without a space names the target's id and the controller.
     */
    private ILocation endAgentLocation(T agent){
        Agent target = endAgent(agent);
        if (target == null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("endAgent"));
        }
        // The target agent must be placed in a space before its location can be used.
        if (target.getSpace() == null) {
            error(ErrorMessage.ROBOT_AGENT_HAS_NO_SPACE.getText(), target.getId(), controllerOf(agent).getName());
        }
        return new LocationAgent(target);
    }

    /**
     * Used for DEST_AGENT at the start. The robot goes to wherever the processed agent is.
     */
    private ILocation agentLocation(Agent agent){
        return new LocationAgent(agent);
    }

    private RobotController_xjal controllerOf(T agent){
        // Once the task exists its controller stays fixed. Before that, the controller configured
        // for robot(agent) is used.
        RobotTaskInfo<T> info = infos.get(agent);
        
        //The agent is not yet in queue. Looks for controller in the settings.
        if (info == null){
            RobotController_xjal controller = getSettings().getController(robot(agent));
            return controller;
        }

        // Once the agent is queued, the controller chosen at task creation is returned, even if
        // robot(agent) would now name another.
        return info.controller;
    }

    /**
     * The cast to T is unchecked and only used for the lookup in controllerOf.
     */
    @MireMexInternalLibraryAPI
    @Override
    public boolean updateCoordinates(Agent agent, boolean ignoreInitializationFlag) {
        // Agents that are not yet queued use the configured controller. With no controller,
        // nothing is updated and false is returned.
        RobotController_xjal controller = controllerOf((T)agent);

        if (controller != null){
            return controller.updateCoordinates(agent);
        } else {
            return false;
        }
    }
    
    /**
     * Withdraws an agent and sends it out through ccl. Unlike remove, no after-operation action is
     * applied, even for the agent being processed.
     */
    public void cancel(T agent) {
        if(agent == null) error(ErrorMessage.ARGUMENT_IS_NULL.getText(), "agent");

        // Removing the task first makes contains() false before the agent is taken out of the
        // embedded blocks and the controller.
        RobotTaskInfo<T> info = infos.remove(agent);
        // An agent this block does not hold is ignored.
        if(info == null) return;
        
        Agent arg = info.agent;
        
        // delay.remove returns null when the agent is not in the delay. The agent is then expected
        // to be in conveyorEnter.
        if (delay.remove(arg)==null){
            // The agent is expected in conveyorEnter when the delay did not hold it. The cast is
            // unchecked.
            conveyorEnter.removeItem((T) arg);
        }

        // Only controller.cancel is called; none of releaseRobot, releaseToHome or
        // releaseToLocation follows here.
        info.controller.cancel(arg);

        // The cancelled agent is injected into enterCancel, whose output is mapped to the ccl
        // port. onCancel runs only after that.
        enterCancel.take((T) arg);
        onCancel((T)arg);
    }

    /**
     * Returns the removed agent, or null when this block does not hold it. The agent leaves
     * through no port, and onRemove fires instead of onExit or onCancel.
     */
    @Override
    public T remove(Agent agent) {
        if(agent == null) error(ErrorMessage.ARGUMENT_IS_NULL.getText(), "agent");

        RobotTaskInfo<T> info = infos.remove(agent);
        // Returns null for an agent this block does not hold.
        if(info == null) return null;

        // The agent is taken out of the delay if it is there, or else out of conveyorEnter, as in
        // cancel.
        Agent arg = info.agent;

        if (delay.remove(arg)==null){
            conveyorEnter.removeItem((T) arg);
        }

        if (arg != null) {
            RobotController_xjal controller = info.controller;
            controller.remove(arg);

            //If current info is removed, apply after processing action before moving to the next
            if (controller.currentInfo.getAgent() == arg){
                // The warning names the robot, the agent and this block before any release action
                // is taken.
                warning(Messages.WarningMessage.ROBOT_REMOVE_PROCESSING_AGENT.getText(), controller.markup.getName(), arg.getId(), this.getName());
                
                if (releaseRobot){
                    switch(afterOperation((T) agent)){
                    case AFTER_OPERATION_STAY:
                        controller.releaseRobot(arg);
                        break;
                    case AFTER_OPERATION_MOVE_TO_INITIAL_POSITION:
                        controller.releaseToHome(arg, postprocessTime(SECOND), safeHeight((T)arg, RobotState.MOVING_HOME, METER));
                        break;
                    case AFTER_OPERATION_MOVE_TO_TARGET:
                        controller.releaseToLocation(
                                arg, 
                                postprocessTime(SECOND),
                                afterOperationLocation(controller),
                                afterOperationApproachType(), 
                                safeHeight((T)arg, RobotState.MOVING_HOME, METER));
                        break;
                    default:
                        break;
                    }
                } else {
                    // Even when the block keeps the robot, removing the agent being processed ends
                    // with releaseAndStay.
                    controller.releaseRobot(arg);
                }
            }
            
            // onRemove fires for waiting and current agents alike, after any release action.
            onRemove((T)arg);
            infos.remove(agent);
            
            return (T)arg;
        }

        return null;
    }

    /**
     * Called through the task's processFinished. Stopping the manual delay sends the agent on to
     * placeOnConveyor.
     */
    protected void processFinished(Agent agent){
        // Ends the manual delay, so the agent moves on to placeOnConveyor.
        delay.stopDelay(agent);
    }

    public boolean contains(Agent agent){
        // True from delay entry until release, including while the agent is in conveyorEnter.
        return infos.containsKey(agent);
    }
    
    /**
     * Evaluated at the moment of release and not cached in the task, unlike the start and end
     * locations.
     */
    private ILocation afterOperationLocation(RobotController_xjal controller){
        // Called only for AFTER_OPERATION_MOVE_TO_TARGET, from releaseAgent and remove, with the
        // releasing controller.
        DestinationType postprocessPointType = afterOperationPointType();
        if (postprocessPointType == null) error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("afterOperationPointType"));

        switch (postprocessPointType){
        case DEST_ATTRACTOR:
            return afterOperationAttractorLocation();
        case DEST_NODE:
            return afterOperationNodeLocation(controller);
        case DEST_CONVEYOR:
            return afterOperationConveyorLocation();
        case DEST_POSITION_ON_CONVEYOR:
            return afterOperationPositionOnConveyorLocation();
        case DEST_XYZ:
            return afterOperationXyzLocation(controller);
        case DEST_AGENT:
            // afterOperationAgent takes no agent argument, unlike endAgent.
            return afterOperationAgentLocation(afterOperationAgent());
        default:
            throw error(ErrorMessage.UNSUPPORTED.format("afterOperationPointType"));
        }
    }
    
    /**
     * A null attractor is reported as an unspecified parameter.
     */
    private LocationAttractor afterOperationAttractorLocation(){
        Attractor result = afterOperationAttractor();
        if (result==null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("afterOperationAttractor"));
        }
        return new LocationAttractor(result);
    }

    /**
     * A null node is reported before its point is resolved.
     */
    private LocationNode afterOperationNodeLocation(RobotController_xjal controller){
        Node node = afterOperationNode();
        if (node == null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("afterOperationNode"));
        }

        // Unlike start and end nodes, the after-operation node is resolved without an agent.
        Point result = RobotUtils.resolveNodePoint(node, controller, null);
        return new LocationNode(node, result);
    }
    
    private LocationXYZ afterOperationXyzLocation(RobotController_xjal controller){
        double x = afterOperationX(), y = afterOperationY(), z = afterOperationZ();
        Point result = new Point(x, y, z);
        // After-operation coordinates are taken in the robot's space. Start and end coordinates
        // use the agent's space.
        return new LocationXYZ(controller.markup.getSpace(), result);
    }

    /**
     * The same checks as endConveyorLocation: a null conveyor and a negative offset are reported,
     * and zero is accepted.
     */
    private LocationConveyorOffset afterOperationConveyorLocation(){
        ConveyorPath conveyor = afterOperationConveyor(); 
        if (conveyor==null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("afterOperationConveyor"));
        }
        double offset = afterOperationConveyorOffset(METER);
        if (offset<0) {
            error(ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("postprocessConveyorOffset", 0));
        }

        if (!afterOperationConveyorOffsetFromBeginning()) {
            // Same conversion as for start and end offsets: 1 m from the end of a 5 m conveyor
            // gives 4 m.
            offset = conveyor.length(METER) - offset;
        }

        return  new LocationConveyorOffset(conveyor, offset);
    }
    
    /**
     * Uses the position's own conveyor and offset in meters as given.
     */
    private LocationConveyorOffset afterOperationPositionOnConveyorLocation(){
        PositionOnConveyor position = afterOperationPositionOnConveyor(); 
        if (position==null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("afterOperationPositionOnConveyor"));
        }
        double offset = position.getOffset(METER);
        return new LocationConveyorOffset(position.getConveyor(), offset);
    }

    /**
     * The agent comes from afterOperationAgent at release time; null is reported as an unspecified
     * parameter.
     */
    private ILocation afterOperationAgentLocation(Agent agent){
        if (agent == null){
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("afterOperationAgent"));
        }

        return new LocationAgent(agent);
    }

    /**
     * Lists the name, port counts, current tasks and waiting tasks. For example, if agent 5 is
     * current and agents 6 and 7 wait, the lines read In progress: '5', then Seize queue contains:
     * 2, followed by 6 and 7 on their own lines.
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append(getFullName()).append(": ProcessByRobot\n");
        sb.append("  In:                   ").append(in.count()).append("\n");
        sb.append("  Out:                  ").append(out.count()).append("\n");
        sb.append("  In progress:          ");

        boolean first = true;

        int infoQuantity = 0;
        StringBuilder infoToString = new StringBuilder();

        // Tasks a controller is currently executing are listed on one line under In progress. All
        // other tasks count as waiting for a seize.
        for (RobotTaskInfo<T> info: infos.values()){
            if (info.controller.currentInfo == info){
                if (!first) sb.append(", ");
                
                sb.append("'").append(info.agent.getId()).append("'");
                first = false;
                continue;
            }

            infoQuantity++;

            // At most 99 waiting ids are listed, one per line.
            if (infoQuantity < 100){
                infoToString.append("    ").append(info.agent.getId()).append("\n");
            }
        }

        // None means that no task in infos is any controller's current task.
        if (first) sb.append("None");
        sb.append("\n");
        
        // The count covers every waiting task, even those whose ids are not listed.
        sb.append("  Seize queue contains: ").append(infoQuantity).append("\n");
        sb.append(infoToString.toString());
        // With 100 or more waiting, 99 ids are shown and this marker stands for the rest.
        if (infoQuantity >= 100) sb.append("  ...\n");

        return sb.toString();
    }

    private double currentTime(){
        return time();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined(){
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent){
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    /**
     * Each x, y and z triple gives one polyline's vertex offsets from its anchor, and z stays 0
     * for these 2D shapes. Each call returns a new array.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal(){ return new double[]{0.0d, 10.0d, 10.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal(){ return new double[]{0.0d, 10.0d, 0.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal(){ return new double[]{0.0d, 0.0d, 0.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline34_pointsDX_xjal(){ return new double[]{0.0d, -2.0d, -2.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline34_pointsDY_xjal(){ return new double[]{0.0d, 1.0d, 6.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline34_pointsDZ_xjal(){ return new double[]{0.0d, 0.0d, 0.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline35_pointsDX_xjal(){ return new double[]{0.0d, 2.0d, 2.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline35_pointsDY_xjal(){ return new double[]{0.0d, 1.0d, 6.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline35_pointsDZ_xjal(){ return new double[]{0.0d, 0.0d, 0.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline36_pointsDX_xjal(){ return new double[]{0.0d, 4.0d, 0.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline36_pointsDY_xjal(){ return new double[]{0.0d, 4.0d, 8.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline36_pointsDZ_xjal(){ return new double[]{0.0d, 0.0d, 0.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton1_pointsDX_xjal(){ return new double[]{0.0d, 10.0d, 10.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton1_pointsDY_xjal(){ return new double[]{0.0d, 10.0d, 0.0d}; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton1_pointsDZ_xjal(){ return new double[]{0.0d, 0.0d, 0.0d}; }

    /**
     * Adds no elements to the level.
     */
    @MireMexInternalCodegenAPI
    private void initStructure(){
        level.addAll(new LevelElement[]{});
    }

    /**
     * Returns false after acting on the info buttons or the info group, true for the rectangle,
     * and hands unknown ids to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int handle, double x, double y){
        switch(shapeId){
        case _iconInfoButton:
          ShapePolyLine iconInfoButton =
             this.iconInfoButton;
          // Toggles the counter group. Clicking the group itself only hides it.
          if (!(this.isCountersVisible())) {
             this.setCountersVisible(true);
          }
          else{
             this.setCountersVisible(false);
          }
          break;
        case _iconInfo:
          ShapeGroup iconInfo =
             this.iconInfo;
          this.setCountersVisible(false);
          break;
        case _rectangle:
          ShapeRectangle rectangle =
             this.rectangle;
          // A click on the rectangle is reported as handled. The other shapes return false after
          // acting.
          return true;
        // The second info button toggles the counters exactly as the first one does.
        case _iconInfoButton1:
          ShapePolyLine iconInfoButton1 =
             this.iconInfoButton1;
          if (!(this.isCountersVisible())) {
             this.setCountersVisible(true);
          }
          else{
             this.setCountersVisible(false);
          }
          break;
        default:
           return super.onShapeClick(shapeId, handle, x, y);
        }
        return false;
    }

    /**
     * Called on each dynamic update of the button, so the fill follows the shared info button
     * color.
     */
    @MireMexInternalCodegenAPI
    private void styleIconInfoButton(ShapePolyLine element){
        element.setFillColor(ConveyPresentationUtils.infoButtonColor);
    }

    @MireMexInternalCodegenAPI
    private void styleIconInfoButtonLine(ShapeLine element){
        element.setColor(ColorConstants.white);
    }

    /**
     * Called on each dynamic update of the text. It replaces the position given at construction
     * and shows the delay's current size.
     */
    @MireMexInternalCodegenAPI
    private void updateIconInfoSize(ShapeText element){
        element.setX(20.0d);
        element.setY(-27.0d);
        element.setText(size());
    }

    /**
     * Shows the out port's count to the right of the icon.
     */
    @MireMexInternalCodegenAPI
    private void updateIconInfoOut(ShapeText element){
        element.setX(41.0d);
        element.setY(0.0d);
        element.setText(out.count());
    }

    /**
     * Shows the in port's count to the left of the icon.
     */
    @MireMexInternalCodegenAPI
    private void updateIconInfoIn(ShapeText element){
        element.setX(-1.0d);
        element.setY(0.0d);
        element.setText(in.count());
    }

    /**
     * The whole counter group follows isCountersVisible, which both info buttons toggle.
     */
    @MireMexInternalCodegenAPI
    private void updateIconInfo(ShapeGroup element){

        element.setVisible(isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updateRectangleFill(ShapeRectangle element){
        // The fill depends on whether in.count() is above zero.
        element.setFillColor(ConveyPresentationUtils.fillColor(in.count()>0));
    }

    @MireMexInternalCodegenAPI
    private void updateIconBarActive(ShapeRectangle element){
        // The bar width depends on whether the delay currently holds agents, within the 40-wide
        // icon.
        element.setWidth(ConveyPresentationUtils.activeBarWidth(this, size() > 0, 40.0));
        element.setFillColor(ConveyPresentationUtils.activeBarColor);
    }

    @MireMexInternalCodegenAPI
    private void styleIconInfoButton1(ShapePolyLine element){
        element.setFillColor(ConveyPresentationUtils.infoButtonColor);
    }

    @MireMexInternalCodegenAPI
    private void styleIconInfoButtonLine1(ShapeLine element){
        element.setColor(ColorConstants.white);
    }

    /**
     * Returns null until setupVariables has built the array.
     */
    @Override
    public Level[] getLevels(){
        return levels;
    }

    /**
     * Unlike the engine constructor, this one does not create the embedded blocks;
     * instantiateBaseStructure_xjal does that.
     */
    public ProcessByRobot(){}

    /**
     * Marks the parameters as set and assigns them without the change hooks. Embedded blocks are
     * not created here.
     */
    public ProcessByRobot(MovementType _movementType, boolean _seizeRobot, boolean _releaseRobot){
        markParametersAreSet();
        movementType = _movementType;
        seizeRobot = _seizeRobot;
        releaseRobot = _releaseRobot;
    }

    @MireMexInternalCodegenAPI
    private void afterCreate() {
        return;
    }

    /**
     * Builds every icon shape. Shapes with dynamic styling run their update method before the
     * superclass's updateDynamicProperties, and clickable ones pass their id to onShapeClick.
     */
    @MireMexInternalCodegenAPI
    private void onStructureReady(){
        iconInfoButton=new ShapePolyLine(SHAPE_DRAW_2D,true,300.0,-315.0,0.0,null,ColorConstants.purple,3,_iconInfoButton_pointsDX_xjal(),_iconInfoButton_pointsDY_xjal(),_iconInfoButton_pointsDZ_xjal(),true,10.0,1.0,LINE_STYLE_SOLID){
            public void updateDynamicProperties(){
                styleIconInfoButton(this);
                super.updateDynamicProperties();
            }
           @MireMexInternalCodegenAPI
           public boolean onClick(double clickX, double clickY){
              return ProcessByRobot.this.onShapeClick(_iconInfoButton,0,clickX,clickY);
           }
        };
        iconInfoButtonLine=new ShapeLine(SHAPE_DRAW_2D,true,300.0,-315.0,0.0,ColorConstants.white,10.0,10.0,0.0,1.0,10.0,LINE_STYLE_SOLID){
            public void updateDynamicProperties(){
                styleIconInfoButtonLine(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoSize=new ShapeText(SHAPE_DRAW_2D,true,20.0,-15.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoSize_Font,ALIGNMENT_CENTER){
            public void updateDynamicProperties(){
                updateIconInfoSize(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoOut=new ShapeText(SHAPE_DRAW_2D,true,30.0,0.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoOut_Font,ALIGNMENT_LEFT){
            public void updateDynamicProperties(){
                updateIconInfoOut(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoIn=new ShapeText(SHAPE_DRAW_2D,true,10.0,0.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoIn_Font,ALIGNMENT_RIGHT){
            public void updateDynamicProperties(){
                updateIconInfoIn(this);
                super.updateDynamicProperties();
            }
        };
        rectangle=new ShapeRectangle(SHAPE_DRAW_2D,true,-20.0,-15.0,0.0,0.0,null,ColorConstants.purple,40.0,30.0,10.0,1.0,LINE_STYLE_SOLID){
            public void updateDynamicProperties(){
                updateRectangleFill(this);
                super.updateDynamicProperties();
            }
           @MireMexInternalCodegenAPI
           public boolean onClick(double clickX, double clickY){
              return ProcessByRobot.this.onShapeClick(_rectangle,0,clickX,clickY);
           }
        };
        iconBarActive=new ShapeRectangle(SHAPE_DRAW_2D,true,-20.0,-15.0,0.0,0.0,null,ColorConstants.purple,10.0,30.0,10.0,1.0,LINE_STYLE_SOLID){
            public void updateDynamicProperties(){
                updateIconBarActive(this);
                super.updateDynamicProperties();
            }
        };
        // The shapes below have fixed styling and no click handling.
        rectangle22=new ShapeRectangle(SHAPE_DRAW_2D,true,-8.0,-10.3,0.0,0.0,null,ColorConstants.white,4.0,3.0,10.0,1.0,LINE_STYLE_SOLID);
        polyline34=new ShapePolyLine(SHAPE_DRAW_2D,true,-9.057,0.843,0.0,ColorConstants.white,null,3,_polyline34_pointsDX_xjal(),_polyline34_pointsDY_xjal(),_polyline34_pointsDZ_xjal(),false,10.0,2.0,LINE_STYLE_SOLID);
        line73=new ShapeLine(SHAPE_DRAW_2D,true,1.8,-0.3,0.0,ColorConstants.white,8.0,0.0,0.0,2.0,10.0,LINE_STYLE_SOLID);
        rectangle23=new ShapeRectangle(SHAPE_DRAW_2D,true,-8.0,-1.3,0.0,0.0,null,ColorConstants.white,4.0,3.0,10.0,1.0,LINE_STYLE_SOLID);
        line70=new ShapeLine(SHAPE_DRAW_2D,true,-6.0,-6.3,0.0,ColorConstants.white,0.0,4.0,0.0,2.0,10.0,LINE_STYLE_SOLID);
        polyline35=new ShapePolyLine(SHAPE_DRAW_2D,true,-3.057,0.843,0.0,ColorConstants.white,null,3,_polyline35_pointsDX_xjal(),_polyline35_pointsDY_xjal(),_polyline35_pointsDZ_xjal(),false,10.0,2.0,LINE_STYLE_SOLID);
        polyline36=new ShapePolyLine(SHAPE_DRAW_2D,true,9.8,-4.3,0.0,ColorConstants.white,null,3,_polyline36_pointsDX_xjal(),_polyline36_pointsDY_xjal(),_polyline36_pointsDZ_xjal(),false,10.0,2.0,LINE_STYLE_SOLID);
        line72=new ShapeLine(SHAPE_DRAW_2D,true,-17.0,-9.0,0.0,ColorConstants.white,8.0,0.0,0.0,2.0,10.0,LINE_STYLE_SOLID);
        oval64=new ShapeOval(SHAPE_DRAW_2D,true,-6.2,6.7,0.0,0.0,null,ColorConstants.white,1.969,1.969,10.0,1.0,LINE_STYLE_SOLID);
        iconInfoButton1=new ShapePolyLine(SHAPE_DRAW_2D,true,300.0,-315.0,0.0,null,ColorConstants.purple,3,_iconInfoButton1_pointsDX_xjal(),_iconInfoButton1_pointsDY_xjal(),_iconInfoButton1_pointsDZ_xjal(),true,10.0,1.0,LINE_STYLE_SOLID){
            public void updateDynamicProperties(){
                styleIconInfoButton1(this);
                super.updateDynamicProperties();
            }
           @MireMexInternalCodegenAPI
           public boolean onClick(double clickX, double clickY){
              return ProcessByRobot.this.onShapeClick(_iconInfoButton1,0,clickX,clickY);
           }
        };
        iconInfoButtonLine1=new ShapeLine(SHAPE_DRAW_2D,true,300.0,-315.0,0.0,ColorConstants.white,10.0,10.0,0.0,1.0,10.0,LINE_STYLE_SOLID){
            public void updateDynamicProperties(){
                styleIconInfoButtonLine1(this);
                super.updateDynamicProperties();
            }
        };
    }

    /**
     * The two groups are built here because they wrap shapes that must already exist from
     * onStructureReady; doCreate calls this before initializing the icon.
     */
    @MireMexInternalCodegenAPI
    private void resetPlainVariables(){
        iconInfo=new ShapeGroup(this,SHAPE_DRAW_2D,true,270.0,-300.0,0.0,0.0,new Object[]{iconInfoSize,iconInfoOut,iconInfoIn}){
            public void updateDynamicProperties(){
                updateIconInfo(this);
                super.updateDynamicProperties();
            }
           @MireMexInternalCodegenAPI
           public boolean onClick(double clickX, double clickY){
              return ProcessByRobot.this.onShapeClick(_iconInfo,0,clickX,clickY);
           }
        };
        iconMnemonic=new ShapeGroup(this,SHAPE_DRAW_2D,true,290.0,-300.0,0.0,0.0,new Object[]{rectangle,iconBarActive,rectangle22,polyline34,line73,rectangle23,line70,polyline35,polyline36,line72,oval64});
    }

    /**
     * Creates the embedded blocks right away, and with them the level and the shapes through
     * setupVariables and onStructureReady.
     */
    public ProcessByRobot(Engine engine,Agent agent,AgentList<? extends ProcessByRobot> list){
        super(engine,agent,list);
        instantiateElements();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal(){
        super.instantiateBaseStructure_xjal();
        instantiateElements();
    }

    /**
     * Creates the five embedded blocks, then the level and shapes, then runs the owner hook.
     * Configuring and wiring the blocks waits for doCreate.
     */
    @MireMexInternalCodegenAPI
    private void instantiateElements(){
        delay=instantiate_delay_xjal();
        enterCancel=instantiate_enterCancel_xjal();
        placeOnConveyor=instantiate_placeOnConveyor_xjal();
        conveyorEnter=instantiate_conveyorEnter_xjal();
        release=instantiate_release_xjal();
        setupVariables();
        onOwnerReady();
    }

    @MireMexInternalCodegenAPI
    private void onOwnerReady(){
    }

    /**
     * level must exist before levels is built, and the shapes are created after both.
     */
    private void setupVariables(){
        level=new Level(this,"level",SHAPE_DRAW_2D3D,0.0,true,true);
        // This block's level is appended after the inherited ones.
        levels=UtilitiesArray.concatenateArrays(super.getLevels(),new Level[]{level});
        onStructureReady();
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape(){
        return presentation;
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape(){
        return icon;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?,?> p) {
        if (p==in) return "in";
        if (p==out) return "out";
        if (p==ccl) return "ccl";
        return super.getNameOf(p);
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        onOwnerReady();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal(){
        super.setupPlainVariables_xjal();
        initPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables(){
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> result=super.getEmbeddedObjects();
        // The inherited list may be null, so a new one is made and the embedded blocks are always
        // included.
        if (result==null) {
            result=new LinkedList<Object>();
        }
        result.add(delay);
        result.add(enterCancel);
        result.add(placeOnConveyor);
        result.add(conveyorEnter);
        result.add(release);
        return result;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public AgentList<? extends ProcessByRobot> getPopulation() {
        return (AgentList<? extends ProcessByRobot>)super.getPopulation();
    }
    @Override
    @SuppressWarnings("unchecked")
    public List<? extends ProcessByRobot> agentsInRange(double x) {
        return (List<? extends ProcessByRobot>)super.agentsInRange(x);
    }

    /**
     * Ports are destroyed first, then the embedded blocks, then the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy(){
        in.onDestroy();
        out.onDestroy();
        ccl.onDestroy();
        delay.onDestroy();
        enterCancel.onDestroy();
        placeOnConveyor.onDestroy();
        conveyorEnter.onDestroy();
        release.onDestroy();
        super.onDestroy();
    }

    /**
     * Builds presentation and icon, then configures, creates and wires the embedded blocks. The
     * wiring must be in place before any agent arrives at in.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate(){
        super.doCreate();
        prepareCreate();
        initPlainVariables();
        Map<?, ?> _usdVariables=(Map<?, ?> )getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections",()->{return new LinkedHashMap();});
        resetPlainVariables();
        initStructure();
        level.initialize();
        // Initializes the presentation on this block's level and sets a silver 3D background.
        presentation.initialize_xjal(false,false,level);
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        prepareCreate();
        // Registers the shapes that make up the icon, including both groups built in
        // resetPlainVariables.
        icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ProcessByRobot.icon","modelElementDescriptors"),true,true,iconInfoButton,iconInfoButtonLine,iconInfo,iconMnemonic,iconInfoButton1,iconInfoButtonLine1);
        icon.setIconOffsets(270.0,-310.0);
        TableInput _t;
        _t=null;
        // Each embedded block is configured first and only then created; no table input is used.
        initDelay(delay,_t);
        postInitDelay(delay,_t);
        delay.createAsEmbedded();
        _t=null;
        initEnterCancel(enterCancel,_t);
        postInitEnterCancel(enterCancel,_t);
        enterCancel.createAsEmbedded();
        _t=(TableInput)null;
        initPlaceOnConveyor(placeOnConveyor,_t);
        postInitPlaceOnConveyor(placeOnConveyor,_t);
        placeOnConveyor.createAsEmbedded();
        _t=(TableInput)null;
        initConveyorEnter(conveyorEnter,_t);
        postInitConveyorEnter(conveyorEnter,_t);
        conveyorEnter.createAsEmbedded();
        _t=(TableInput)null;
        initRelease(release,_t);
        postInitRelease(release,_t);
        release.createAsEmbedded();
        // Flow: in → delay → placeOnConveyor. The true branch goes to conveyorEnter and then
        // release; the false branch goes straight to release. release leads to out, and cancelled
        // agents leave through ccl.
        ccl.map((Port) enterCancel.out);
        conveyorEnter.out.connect(release.in);
        out.map(release.out);
        in.map(delay.in);
        delay.out.connect(placeOnConveyor.in);
        placeOnConveyor.outT.connect(conveyorEnter.in);
        placeOnConveyor.outF.connect(release.in);
        // Initial conditions are applied only after all embedded blocks are created and connected.
        setupInitialConditions_xjal(ProcessByRobot.class);
        afterCreate();
    }

    /**
     * The embedded blocks start after the superclass, in the order they were created.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doStart(){
        super.doStart();
        delay.startAsEmbedded();
        enterCancel.startAsEmbedded();
        placeOnConveyor.startAsEmbedded();
        conveyorEnter.startAsEmbedded();
        release.startAsEmbedded();
    }

    /**
     * The embedded blocks finish after the superclass, in creation order.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doFinish(){
        super.doFinish();
        delay.doFinish();
        enterCancel.doFinish();
        placeOnConveyor.doFinish();
        conveyorEnter.doFinish();
        release.doFinish();
    }

    @MireMexInternalCodegenAPI
    private void prepareCreate(){
    }

    /**
     * Per-agent task handed to the robot controller. It links the agent, this block and the
     * controller, and answers the controller by calling the block's parameter functions.
     */
    static class RobotTaskInfo<T extends Agent> implements IRobotTask<T>, Serializable{
        private static final long serialVersionUID = 1L;

        /**
         * These are transient, so default Java serialization does not write them.
         */
        @MireMexCustomSerialization final transient T agent;
        @MireMexCustomSerialization final transient ProcessByRobot<T> robotBlock;
        @MireMexCustomSerialization final transient RobotController_xjal controller;

        /*
         * Results of the block's parameter functions, evaluated lazily once per task.
         */
        
        private ILocation cachedSourceLocation;
        private ILocation cachedTargetLocation;
        /**
         * Boxed types use null to mean not yet computed, so each value is evaluated on first
         * access.
         */
        private Double cachedProcessDuration;
        private Boolean cachedPickupAgent;
        private Map<RobotState, Double> cachedSafeHeights;
        private Boolean cachedChangeEndEffector;
        private RobotEndEffector cachedNewEndEffector;
        private Boolean cachedHasSourcePoint;

        private RobotApproachType cachedSourceApproachType;
        private RobotApproachType cachedTargetApproachType;

        /**
         * Zero unless the block seizes; read by the controller through getPriority.
         */
        private double priority;
        /**
         * Queue index taken from the controller at construction and returned by getIndex. It stays
         * 0 when there is no controller.
         */
        private int index;

        RobotTaskInfo(T agent, ProcessByRobot<T> robot){
            this.agent = agent;
            this.robotBlock = robot;
            // Seizing blocks get the controller from controllerOf. The agent has no entry in infos
            // yet, so that falls back to the controller configured for robot(agent). Non-seizing
            // blocks reuse the controller the agent already holds. Either way the result can be
            // null, and onDelayEnter reports that.
            this.controller = seizeRobot()? robot.controllerOf(agent) : RobotUtils.ext(agent).getController();

            if (this.controller != null) {
                // Each task takes the next value of the controller's taskCounter, so indexes rise
                // and never repeat within one controller. No number is used up when there is no
                // controller.
                this.index = controller.extraCount ++;
            }

            // Priority is evaluated only when this block seizes. For an agent that already holds a
            // robot it stays 0.
            if (robot.seizeRobot) {
                this.priority = robot.priority(agent);
            }

            cachedSafeHeights = new HashMap<RobotState, Double>();
        }

        /**
         * Returns the processed agent, which is also the key of this task in the block's infos.
         */
        @Override
        public T getAgent() {
            return agent;
        }

        @Override
        public boolean hasSourcePoint() {
            // Each cached value is computed on first use and then kept for the life of the task.
            // Parameter functions that change their result later do not affect a task that is
            // already queued.
            if (cachedHasSourcePoint == null){
                // A source point exists only when this block seizes the robot and moves point to
                // point.
                this.cachedHasSourcePoint = seizeRobot() && robotBlock.movementType == MOVEMENT_TYPE_POINT_TO_POINT;
            }
                
            return this.cachedHasSourcePoint;
        }

        /**
         * Delegates to the block's startLocation on first use and then returns the same object.
         */
        @Override
        public ILocation sourceLocation() {
            if (cachedSourceLocation == null){
                this.cachedSourceLocation = robotBlock.startLocation(agent);
            }
            
            return this.cachedSourceLocation;
        }

        @Override
        public RobotApproachType sourceApproachType() {
            if (cachedSourceApproachType == null){
                // Source and target approach types come from the same approachType(agent) function
                // but are cached separately.
                this.cachedSourceApproachType = robotBlock.approachType(agent);
            }

            return cachedSourceApproachType;
        }

        /**
         * Delegates to endLocation on first use. The result also decides routing through
         * conveyorEnter and where releaseAgent moves the agent.
         */
        @Override
        public ILocation targetLocation() {
            if (cachedTargetLocation == null){
                this.cachedTargetLocation = robotBlock.endLocation(agent);
            }
            
            return this.cachedTargetLocation;
        }

        @Override
        public RobotApproachType targetApproachType() {
            if (cachedTargetApproachType == null){
                this.cachedTargetApproachType = robotBlock.approachType(agent);
            }

            return cachedTargetApproachType;
        }

        /**
         * Gives the controller the operation time, already converted to seconds and cached on
         * first use.
         */
        @Override
        public double processDurationInSeconds() {
            if (cachedProcessDuration == null){
                this.cachedProcessDuration = this.robotBlock.operationTime(agent, SECOND);
            }

            return this.cachedProcessDuration;
        }

        /**
         * Cached on first use. The controller, placeOnConveyorCondition and releaseAgent all see
         * the same answer.
         */
        @Override
        public boolean pickupAgent() {
            if (cachedPickupAgent == null){
                this.cachedPickupAgent = this.robotBlock.pickupAgent(agent);
            }
            
            return this.cachedPickupAgent;
        }
        
        @Override
        public double safeHeightInMeters(RobotState state) {
            // Cached per robot state, in meters.
            return this.cachedSafeHeights.computeIfAbsent(state, state1 -> robotBlock.safeHeight(agent, state1, METER));
        }

        /**
         * Cached on first use from changeEndEffector(agent).
         */
        @Override
        public boolean isChangeEndEffector() {
            if (cachedChangeEndEffector == null){
                this.cachedChangeEndEffector = this.robotBlock.changeEndEffector(agent);
            }

            return this.cachedChangeEndEffector;
        }
        
        /**
         * Cached on first use from endEffector(agent).
         */
        @Override
        public RobotEndEffector getNewEndEffector() {
            if (cachedNewEndEffector == null) {
                this.cachedNewEndEffector = this.robotBlock.endEffector(agent);
            }

            return this.cachedNewEndEffector;
        }

        /**
         * Priority fixed at construction, 0 for a non-seizing block.
         */
        @Override
        public double getPriority() {
            return this.priority;
        }

        /**
         * Index fixed at construction from the controller's counter.
         */
        @Override
        public int getIndex() {
            return index;
        }

        /**
         * Forwards to onProcessingStart with the robot of the task's controller.
         */
        @Override
        public void processStarted() {
            robotBlock.onProcessingStart(agent, controller.markup);
        }

        /**
         * Called when the operation ends; it lets the agent leave the manual delay.
         */
        @Override
        public void processFinished() {
            robotBlock.processFinished(agent);
        }

        /**
         * Forwards to onSeize with the robot of the task's controller.
         */
        @Override
        public void robotSeized() {
            robotBlock.onSeize(agent, controller.markup);
        }

        /**
         * Read live from the block, not cached. hasSourcePoint caches only its own use of it.
         */
        @Override
        public boolean seizeRobot() {
            return robotBlock.seizeRobot;
        }

        /**
         * Read live from the block, so a change to releaseRobot is seen by tasks already queued.
         */
        @Override
        public boolean releaseRobot() {
            return robotBlock.releaseRobot;
        }

        boolean targetsConveyorOffset() {
            // Without pickup the agent never goes through conveyorEnter, whatever the target is.
            if (pickupAgent() == false){
                return false;
            }
            if (targetLocation().getType() == LocationType.LOCATION_CONVEYOR_OFFSET){
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns the block that created this task, typed as an agent.
         */
        @Override
        public Agent getBlock() {
            return robotBlock;
        }
    }
}
