/*
 * A flowchart block that takes each train arriving at its in port and decides where the train
 * moves within its rail yard. It then starts the train and passes it on through out, or through
 * outHit when exitTrain is called with port 1. The inMonitor condition event is true while in has
 * an entity ready, and executeActionOf then resolves the target point, builds a Route, optionally
 * clamps the target to free space or limits the distance, sets speed options and calls go. Moving
 * trains are kept in the trains list until exitTrain removes them. The three nested DynamicEvent
 * classes carry speed-change, arrival and final-deceleration steps back to handler methods that
 * call into Train or RailCar. The constructors create the ports, onStartup registers them, doStart
 * starts inMonitor, and onDestroy tears them down again.
 */
package com.miremex.libraries.rail6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.InPort;
import com.miremex.libraries.enterprise.OutPortPush;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T bounds the entity type: every per-train parameter function and callback takes a T, and
 * executeActionOf casts the entity from in to T without a check. Overriding those methods
 * therefore lets a model compute route, target, distance and speed per train.
 */
public class TrainMoveTo<T extends Train>
    extends FlowchartBlock
{

    // Parameters

	/**
	*Use this parameter to specify whether the train must approach the target track with the locomotive (forward is true) or rear car (forward is false).
	*/
    public boolean forward;

    /**
	*Use this parameter to choose the way the route of a train is determined.
	*/
    public int routeType;

    /**
	*Use this parameter to specify a train destination.
	*/
    public int targetType;

    /**
	*Check this parameter to check if the target track can hold the train.
	*/
    public boolean checkFreeSpaceOnTargetTrack;

    /**
	*Check this parameter to limit the distance to move for a train.
	*/
    public boolean limitDistance;

    /**
	*Use this parameter to specify how the distance to move is measured.
	*/
    public int distanceIs;

    /**
	*Use this parameter to specify whether a train must accelerate in the beginning of the movement.
	*/
    public int startOptions;

    /**
	*Use this parameter to specify whether a train must decelerate to a full stop when it moves to the target point.
	*/
    public int finishOptions;

    // Collections

    private ArrayList<T> trains = new ArrayList<T>();

	// Standard events

	public EventCondition inMonitor = new EventCondition(this);

	// Presentation

    @com.miremex.engine.MireMexInternalCodegenAPI private static short reservedFlags = 0;

    /**
     * The four count-text fonts end up as one shared 8-point sans-serif Font object, because of
     * the chained assignment below and the copies that follow it.
     */
    private static Font countFont;

    /**
     * Assigns countFont inside its own initializer. Static fields initialize in declaration order,
     * so countFont is null until this line runs and already set when outCountFont and
     * outHitCountFont copy it.
     */
    private static Font sizeFont = countFont = new Font("SansSerif", 0, 8);

    /**
     * Reads countFont only after sizeFont's initializer has assigned it. Moving this declaration
     * above sizeFont would leave this font null.
     */
    private static Font outCountFont = countFont;

    private static Font outHitCountFont = countFont;

    /**
     * Ids 1 to 28 key every shape-dispatch switch below (getShapeX, getShapeType, getShapeText and
     * so on). Each id must stay distinct from the others and from minusOne (-1) and noneIndex (0),
     * or two shapes would share a switch case.
     */
    private static final int exitTrackShapeId = 1;

    private static final int entryTrackShapeId = 2;

    private static final int textInCountShapeId = 3;

    private static final int clickAreaShapeId = 4;

    private static final int cannotExitShapeId = 5;

    private static final int line3ShapeId = 6;

    private static final int poly1ShapeId = 7;

    private static final int textSizeShapeId = 8;

    private static final int textOutCountShapeId = 9;

    private static final int line4ShapeId = 10;

    private static final int line5ShapeId = 11;

    private static final int line7ShapeId = 12;

    private static final int line8ShapeId = 13;

    private static final int line10ShapeId = 14;

    private static final int line6ShapeId = 15;

    private static final int line9ShapeId = 16;

    private static final int line11ShapeId = 17;

    private static final int line12ShapeId = 18;

    private static final int line13ShapeId = 19;

    private static final int poly2ShapeId = 20;

    private static final int polylineShapeId = 21;

    private static final int textOutHitCountShapeId = 22;

    private static final int cannotExitHitShapeId = 23;

    private static final int line14ShapeId = 24;

    private static final int line15ShapeId = 25;

    private static final int line16ShapeId = 26;

    private static final int hitMarkerShapeId = 27;

    private static final int spareShapeId = 28;

    /**
     * Returned by getShapeGroupContent for noneIndex, so the empty group has no members.
     */
    private static int[] emptyGroupContent = new int[0];

    /**
     * Id 0 is an empty group: getShapeType reports a group, getShapeGroupContent gives no members
     * and getPersistentShape returns null.
     */
    private static final int noneIndex = 0;

    /**
     * Members of the root group (id minusOne): ids 1 through 27 in the order listed.
     * getShapeGroupContent returns this array object itself, so every caller shares it.
     */
    private static int[] groupContent = new int[]{
        exitTrackShapeId,
        entryTrackShapeId,
        textInCountShapeId,
        clickAreaShapeId,
        cannotExitShapeId,
        line3ShapeId,
        poly1ShapeId,
        textSizeShapeId,
        textOutCountShapeId,
        line4ShapeId,
        line5ShapeId,
        line7ShapeId,
        line8ShapeId,
        line10ShapeId,
        line6ShapeId,
        line9ShapeId,
        line11ShapeId,
        line12ShapeId,
        line13ShapeId,
        poly2ShapeId,
        polylineShapeId,
        textOutHitCountShapeId,
        cannotExitHitShapeId,
        line14ShapeId,
        line15ShapeId,
        line16ShapeId,
        hitMarkerShapeId
    };

    /**
     * Id of the root group, whose members are groupContent.
     */
    private static final int minusOne = -1;

    /**
     * Built once per class and shared by every instance through getShapePointsDx/Dy. poly1 has the
     * three points (0,0), (0,8) and (5,4) relative to its origin at (81,46), which matches
     * getShapeNPoints returning 3.
     */
    private static double[] poly1Dx = createPoly1Dx();

    private static double[] poly1Dy = createPoly1Dy();

    /**
     * poly2 uses the same three-point triangle as poly1, placed at (74,56).
     */
    private static double[] poly2Dx = createPoly2Dx();

    private static double[] poly2Dy = createPoly2Dy();

    /**
     * Built in createShapes. Its fill is gold while any train is moving and white when none is,
     * and this is refreshed through updateExitTrackFill on each dynamic-property update.
     */
    private ShapeRectangle exitTrackShape;

    /**
     * Mirrors exitTrackShape: same fill rule, placed at (56,48), 15 wide instead of 6.
     */
    private ShapeRectangle entryTrackShape;

    /**
     * Returned for polylineShapeId by getPersistentShape; its point arrays are created fresh for
     * each instance.
     */
    private ShapePolyLine switchPolyline;

    /**
     * Returned for hitMarkerShapeId; a fixed orange-red rectangle with no dynamic behavior here.
     */
    private ShapeRectangle hitMarkerShape;

    // Ports

    public OutPortPush out;

    /**
     * Entity source for the block; inMonitor is true exactly while in.isEntityReady() holds.
     */
    public InPort in;

    /**
     * Receives trains that exitTrain hands over with port 1; every other port value goes to out.
     */
    public OutPortPush outHit;


    // Parameter values

	public static final int ROUTE_NOT_SPECIFIED = 0;
    /**
     * executeActionOf checks routeType only against ROUTE_NOT_SPECIFIED and ROUTE_LIST_OF_TRACKS,
     * so any other nonzero value, not just ROUTE_AUTO, takes the automatic-route branch.
     */
    public static final int ROUTE_LIST_OF_TRACKS = 1;
    public static final int ROUTE_AUTO = 2;

	/**
	 * executeActionOf tests against TARGET_NOT_SPECIFIED and TARGET_AT_TRACK_OFFSET only; any
	 * other nonzero targetType is handled as TARGET_AT_TRACK_AND_LINE.
	 */
	public static final int TARGET_NOT_SPECIFIED = 0;
    public static final int TARGET_AT_TRACK_OFFSET = 1;
    public static final int TARGET_AT_TRACK_AND_LINE = 2;

	/**
	 * These three values serve both startOptions and finishOptions. In finishOptions,
	 * ACCELERATE_YES means the train decelerates to a stop, and ACCELERATE_CONDITION defers that
	 * choice to decelerateCondition.
	 */
	public static final int ACCELERATE_NO = 0;
    public static final int ACCELERATE_YES = 1;
    public static final int ACCELERATE_CONDITION = 2;

    private static int zeroValue = 0;

    private static int oneValue = 1;

    private static int twoValue = 2;

    /**
     * Selects how the distance limit in executeActionOf is measured. A distanceIs value matching
     * neither case leaves the track list empty, so the placement loop never runs and the train
     * keeps the target placement it already had.
     */
    public static final int DISTANCE_IS_TRAVELED_BY_TRAIN = 0;

    public static final int DISTANCE_IS_FROM_SWITCH_TO_TRAIN_TAIL = 1;

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2891488685049220698L;


    // Parameter default values

    @com.miremex.engine.MireMexInternalCodegenAPI public boolean _forward_DefaultValue_xjal() {return true;}

    /**
     * Stores the new value and calls onChange, which lets inMonitor re-test its condition. An
     * unchanged value returns early, so no re-evaluation is triggered. The other set_ methods
     * follow the same pattern.
     */
    public void set_forward(boolean _forward) {
        if (_forward == forward) return;
        forward = _forward;
        onChange();
    }

    private void onForwardChanged() {}

    @com.miremex.engine.MireMexInternalCodegenAPI private static void initForwardDefault() {}

    @com.miremex.engine.MireMexInternalCodegenAPI public int _routeType_DefaultValue_xjal() {return 0;}

    public void set_routeType(int _routeType) {
        if (_routeType == routeType) return;
        routeType = _routeType;
        onChange();
    }

    private void onRouteTypeChanged() {}

    @com.miremex.engine.MireMexInternalCodegenAPI private static void initRouteTypeDefault() {}

    /**
     * The default null makes executeActionOf stop with an error when routeType is
     * ROUTE_LIST_OF_TRACKS, so that route type needs an override returning at least one track
     * shape.
     */
    public ShapePolyLine[] route(T rl) {
        return null;
    }

    /**
     * Passed unchanged to the automatic Route constructor; the default passes null.
     */
    public ShapePolyLine[] tracksToAvoid(T rl) {
        return null;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI public int _targetType_DefaultValue_xjal() {return 0;}

    /**
     * executeActionOf reads targetType when a train enters, so a change affects only trains that
     * enter afterwards.
     */
    public void set_targetType(int _targetType) {
        if (_targetType == targetType) return;
        targetType = _targetType;
        onChange();
    }

    private void onTargetTypeChanged() {}

    @com.miremex.engine.MireMexInternalCodegenAPI private static void initTargetTypeDefault() {}

    /**
     * Resolved to a Track through yard.getTrack. The default null raises "Target track is not
     * specified" whenever targetType is anything but TARGET_NOT_SPECIFIED.
     */
    public ShapePolyLine targetTrack(T rl) {
        return null;
    }

    /**
     * executeActionOf passes the target track's length as offset, so the default target is the
     * track's end. For example, a 120-long track gives offset 120. A negative result raises an
     * error.
     */
    public double targetOffset(T rl, double offset) {
        return offset;
    }

    /**
     * Used for any targetType other than 0 and 1. Where this line crosses the target track sets
     * the offset, and the default null raises an error.
     */
    public ShapeLine targetLine(T rl) {
        return null;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI public boolean _checkFreeSpaceOnTargetTrack_DefaultValue_xjal() {return false;}

    public void set_checkFreeSpaceOnTargetTrack(boolean _checkFreeSpaceOnTargetTrack) {
        if (_checkFreeSpaceOnTargetTrack == checkFreeSpaceOnTargetTrack) return;
        checkFreeSpaceOnTargetTrack = _checkFreeSpaceOnTargetTrack;
        onChange();
    }

    private void onCheckFreeSpaceChanged() {}

    @com.miremex.engine.MireMexInternalCodegenAPI private static void initCheckFreeSpaceDefault() {}

    @com.miremex.engine.MireMexInternalCodegenAPI public boolean _limitDistance_DefaultValue_xjal() {return false;}

    public void set_limitDistance(boolean _limitDistance) {
        if (_limitDistance == limitDistance) return;
        limitDistance = _limitDistance;
        onChange();
    }

    private void onLimitDistanceChanged() {}

    @com.miremex.engine.MireMexInternalCodegenAPI private static void initLimitDistanceDefault() {}

    @com.miremex.engine.MireMexInternalCodegenAPI public int _distanceIs_DefaultValue_xjal() {return 0;}

    public void set_distanceIs(int _distanceIs) {
        if (_distanceIs == distanceIs) return;
        distanceIs = _distanceIs;
        onChange();
    }

    private void onDistanceIsChanged() {}

    @com.miremex.engine.MireMexInternalCodegenAPI private static void initDistanceIsDefault() {}

    /**
     * With the default of infinity, setting limitDistance still changes nothing, because only a
     * finite value repositions the train. Zero or a negative value raises an error.
     */
    public double maxDistance(T rl) {
        return Double.POSITIVE_INFINITY;
    }

    /**
     * Consulted only when distanceIs is DISTANCE_IS_FROM_SWITCH_TO_TRAIN_TAIL; a null result
     * raises an error.
     */
    public ShapeOval switchDistance(T rl) {
        return null;
    }

    /**
     * The default 0.0 is treated as "keep the train's current cruise speed": setCruiseSpeed is
     * skipped for exactly zero.
     */
    public double cruiseSpeed(T rl) {
        return 0.0;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI public int _startOptions_DefaultValue_xjal() {return 0;}

    public void set_startOptions(int _startOptions) {
        if (_startOptions == startOptions) return;
        startOptions = _startOptions;
        onChange();
    }

    private void onStartOptionsChanged() {}

    @com.miremex.engine.MireMexInternalCodegenAPI private static void initStartOptionsDefault() {}

    /**
     * Evaluated only when startOptions is ACCELERATE_CONDITION.
     */
    public boolean accelerateCondition(T rl) {
        return false;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI public int _finishOptions_DefaultValue_xjal() {return 0;}

    public void set_finishOptions(int _finishOptions) {
        if (_finishOptions == finishOptions) return;
        finishOptions = _finishOptions;
        onChange();
    }

    private void onFinishOptionsChanged() {}

    @com.miremex.engine.MireMexInternalCodegenAPI private static void initFinishOptionsDefault() {}

    /**
     * Evaluated only when finishOptions is ACCELERATE_CONDITION and both a target and a route are
     * specified. The && chain in executeActionOf short-circuits before reaching this call
     * otherwise.
     */
    public boolean decelerateCondition(T rl) {
        return false;
    }

    // Callbacks

    public void onEnter(T rl) {
    }

    public void onAtSwitch(T rl,
                           ShapePolyLine track,
                           ShapeOval sw) {
    }

    public void onEnterTrack(T rl,
                             ShapePolyLine track,
                             ShapeOval sw) {
    }

    public void onExitTrack(T rl,
                            ShapePolyLine track,
                            ShapeOval sw) {
    }

    public void onExitYard(T rl,
                           ShapePolyLine track) {
    }

    /**
     * Called by exitTrain after the train has left trains and before out takes it.
     */
    public void onExit(T rl) {
    }

    /**
     * Called by exitTrain for port 1, before outHit takes the train.
     */
    public void onExitHit(T rl) {
    }

    /**
     * Writes the fields directly from their default getters rather than through the setters, so no
     * onChange fires during the reset.
     */
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        forward = _forward_DefaultValue_xjal();
        routeType = _routeType_DefaultValue_xjal();
        targetType = _targetType_DefaultValue_xjal();
        checkFreeSpaceOnTargetTrack = _checkFreeSpaceOnTargetTrack_DefaultValue_xjal();
        limitDistance = _limitDistance_DefaultValue_xjal();
        distanceIs = _distanceIs_DefaultValue_xjal();
        startOptions = _startOptions_DefaultValue_xjal();
        finishOptions = _finishOptions_DefaultValue_xjal();
    }

    /**
     * Values from the UI go through the setters so inMonitor is notified, while other callers
     * write the field directly with no onChange. Integer parameters accept any Number and truncate
     * through intValue, e.g. 2.7 becomes 2. A value of the wrong class throws ClassCastException,
     * and a null Boolean throws NullPointerException on unboxing. Unknown names fall through to
     * the superclass.
     */
    public boolean setParameter(String parameterName,
                                Object value,
                                boolean fromUI) {
        switch (parameterName) {
            case "forward": {
                if (fromUI) {
                    set_forward(((Boolean) value));
                } else {
                    this.forward = ((Boolean) value);
                }
                return true;
            }
            case "routeType": {
                if (fromUI) {
                    set_routeType(((java.lang.Number) value).intValue());
                } else {
                    this.routeType = ((java.lang.Number) value).intValue();
                }
                return true;
            }
            case "targetType": {
                if (fromUI) {
                    set_targetType(((java.lang.Number) value).intValue());
                } else {
                    this.targetType = ((java.lang.Number) value).intValue();
                }
                return true;
            }
            case "checkFreeSpaceOnTargetTrack": {
                if (fromUI) {
                    set_checkFreeSpaceOnTargetTrack(((Boolean) value));
                } else {
                    this.checkFreeSpaceOnTargetTrack = ((Boolean) value);
                }
                return true;
            }
            case "limitDistance": {
                if (fromUI) {
                    set_limitDistance(((Boolean) value));
                } else {
                    this.limitDistance = ((Boolean) value);
                }
                return true;
            }
            case "distanceIs": {
                if (fromUI) {
                    set_distanceIs(((java.lang.Number) value).intValue());
                } else {
                    this.distanceIs = ((java.lang.Number) value).intValue();
                }
                return true;
            }
            case "startOptions": {
                if (fromUI) {
                    set_startOptions(((java.lang.Number) value).intValue());
                } else {
                    this.startOptions = ((java.lang.Number) value).intValue();
                }
                return true;
            }
            case "finishOptions": {
                if (fromUI) {
                    set_finishOptions(((java.lang.Number) value).intValue());
                } else {
                    this.finishOptions = ((java.lang.Number) value).intValue();
                }
                return true;
            }
        }
        return super.setParameter(parameterName, value, fromUI);
    }

    /**
     * Boxes the named field. The cast to E is unchecked, so a caller expecting the wrong type gets
     * a ClassCastException at its own assignment, not here.
     */
    public <E> E getParameter(String parameterName) {
        switch (parameterName) {
            case "forward": {
                return ((E) Boolean.valueOf(forward));
            }
            case "routeType": {
                return ((E) java.lang.Integer.valueOf(routeType));
            }
            case "targetType": {
                return ((E) java.lang.Integer.valueOf(targetType));
            }
            case "checkFreeSpaceOnTargetTrack": {
                return ((E) Boolean.valueOf(checkFreeSpaceOnTargetTrack));
            }
            case "limitDistance": {
                return ((E) Boolean.valueOf(limitDistance));
            }
            case "distanceIs": {
                return ((E) java.lang.Integer.valueOf(distanceIs));
            }
            case "startOptions": {
                return ((E) java.lang.Integer.valueOf(startOptions));
            }
            case "finishOptions": {
                return ((E) java.lang.Integer.valueOf(finishOptions));
            }
        }
        return super.getParameter(parameterName);
    }

    /**
     * Static, so the array built on the first call (superclass names followed by the eight names
     * here) is returned to every instance afterwards.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI private static String[] cachedParameterNames = null;

    public String[] getParameterNames() {
        if (cachedParameterNames != null) {
            return cachedParameterNames;
        }
        ArrayList<String> parameters = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
        parameters.add("forward");
        parameters.add("routeType");
        parameters.add("targetType");
        parameters.add("checkFreeSpaceOnTargetTrack");
        parameters.add("limitDistance");
        parameters.add("distanceIs");
        parameters.add("startOptions");
        parameters.add("finishOptions");
        return cachedParameterNames = parameters.toArray(new String[parameters.size()]);
    }

    /**
     * Built on the first getElementDesciptors call from the superclass map and this class, then
     * cached statically for all instances.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors = null;

    @com.miremex.engine.MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), TrainMoveTo.class);
        }
        return elementDescriptors;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public String getNameOf(EventCondition ec) {
        if (ec ==  inMonitor) return "inMonitor";
        return super.getNameOf(ec);
    }

    /**
     * inMonitor is true exactly while in has an entity ready, which is what lets executeActionOf
     * take that entity.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public boolean testConditionOf(EventCondition ec) {
        if (ec ==  inMonitor) return in.isEntityReady();
        return super.testConditionOf(ec);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public void executeActionOf(EventCondition ec) {
        // Runs each time inMonitor fires. It takes the entity ready at in, sets its target, route,
        // distance limit and speed options, starts it with go and records it in trains. error()
        // throws, so none of the later steps sees a null yard, track or line.
        if (ec == inMonitor) {
            // A null entity skips straight to restarting the monitor, so no train is configured or
            // recorded on that firing.
            T rl = (T) this.in.getEntity();
            if (rl != null) {
                // An empty train cannot be placed or moved, so it is rejected before any yard
                // lookup.
                if (rl.isEmpty())
                    error("The train is empty. Probably it has exited the yard but was not disposed");
                RailYard yard = rl.getRailYard();
                if (yard == null)
                    error("The train is not in a rail yard. Use TrainEnter to put the train in a rail yard");
                // Links the train to this block before onEnter, so the callback already sees the
                // link. onEnter also runs before the target and route are resolved, so changes it
                // makes to the train are seen by those steps.
                rl.setTrainMoveTo(this);
                onEnter(rl);
                ShapePolyLine sp = null;
                Track target = null;
                // Stays -1 when no target is specified, and in that state it is passed on to the
                // list-route constructor.
                double targetOffset = -1;
                if (targetType != TARGET_NOT_SPECIFIED) {
                    sp = targetTrack(rl);
                    if (sp == null)
                        error("Target track is not specified");
                    target = yard.getTrack(sp);
                    if (targetType == TARGET_AT_TRACK_OFFSET) {
                        // targetOffset() receives the full track length as its default. For
                        // example, a 300-long track and no override give 300, the far end.
                        targetOffset = targetOffset(rl, target.getLength());
                        if (targetOffset < 0)
                            error("The offset on the target track cannot be negative");
                    }
                    else {
                        ShapeLine sl = targetLine(rl);
                        if (sl == null)
                            error("Target line is not specified");
                        // A negative result counts as no usable intersection. The track is
                        // highlighted before error() so it is visible when the model stops.
                        targetOffset = target.intersectionToOffset(sl);
                        if (targetOffset < 0) {
                            target.highlight();
                            error("Cannot set the target point: the track '" + sp.getName() +
                                    "'\n has no intersection with (or is parallel to) the line '" + sl.getName() + "'");
                        }
                    }
                    // The first placement of the target point; the free-space and distance steps
                    // below may place it again at a different offset.
                    rl.placeOnTrack(forward, target, targetOffset);
                }
                Route route = null;
                if (routeType != ROUTE_NOT_SPECIFIED) {
                    if (routeType == ROUTE_LIST_OF_TRACKS) {
                        ShapePolyLine[] tracks = route(rl);
                        if (tracks == null || tracks.length == 0)
                            error("The train route is not specified or is empty");
                        // sp and targetOffset are null and -1 here when no target is specified, so
                        // the route is taken from the listed tracks alone.
                        route = new Route(rl, forward, tracks, sp, targetOffset);
                    }
                    else {
                        // The automatic route needs an end point, so it requires a target.
                        if (targetType == TARGET_NOT_SPECIFIED)
                            error("The target track must be specified to calculate route automatically");
                        ShapePolyLine[] avoid = tracksToAvoid(rl);
                        route = new Route(rl, forward, sp, targetOffset, avoid);
                    }
                    // Set before the free-space and distance steps, which read route.tracks and
                    // route.switches.
                    rl.setRoute(route);
                }
                // Reached only with both a target and a route, so target and route are non-null
                // here. When the target track already holds cars, the target is pulled back so the
                // train stops short of them; 0.001 keeps the point strictly inside the free part.
                if (targetType != TARGET_NOT_SPECIFIED && routeType != ROUTE_NOT_SPECIFIED &&
                        checkFreeSpaceOnTargetTrack && !target.isEmpty()) {
                    // Chooses the clamp by whether the route's last switch is the one at the
                    // target track's getSwitch(false) end. For example, with offset 180 and
                    // getFreeSpace(true) = 120 the first branch gives min(180, 120.001) = 120.001.
                    // With length 200, getFreeSpace(false) = 120 and offset 20 the second gives
                    // max(20, 79.999) = 79.999.
                    if (target.getSwitch(false) == route.switches[route.switches.length-1])
                        targetOffset = Math.min(targetOffset, Math.max(0, target.getFreeSpace(true) + 0.001));
                    else
                        targetOffset = Math.max(targetOffset, target.getLength() - target.getFreeSpace(false) - 0.001);
                    rl.placeOnTrack(forward, target, targetOffset);
                }
                // The distance limit needs a route, because it walks route.tracks and
                // route.switches.
                if (routeType != ROUTE_NOT_SPECIFIED && limitDistance) {
                    double distance = maxDistance(rl);
                    if (distance <= 0)
                        error("Distance to move must be > 0");
                    // Only a finite limit moves the target point; infinity leaves the earlier
                    // placement untouched.
                    if (distance < Double.POSITIVE_INFINITY) {
                        // ro and trainOffset are read for the end selected by forward. train
                        // equals (ro == forward), and the loop below treats true as moving toward
                        // increasing offsets on the current track.
                        boolean ro = rl.getOrientation(forward);
                        boolean train = ro ? forward : !forward;
                        double trainOffset = rl.getOffset(forward);
                        List<Track> tracks = new ArrayList<Track>();
                        List<Switch> switches = new ArrayList<Switch>();
                        switch (distanceIs) {
                            case DISTANCE_IS_TRAVELED_BY_TRAIN:
                                // The walk uses the route's tracks and switches in order, starting
                                // from trainOffset on the route's first track.
                                Collections.addAll(tracks, route.tracks);
                                Collections.addAll(switches, route.switches);
                                break;
                            case DISTANCE_IS_FROM_SWITCH_TO_TRAIN_TAIL:
                                ShapeOval ds = switchDistance(rl);
                                if (ds == null)
                                    error("Target swhitch is not specified");
                                Switch sw = yard.getSwitch(ds);
                                // The walk runs over the occupied tracks plus the route, so the
                                // distance can be measured from the train's current position
                                // rather than from the route's start.
                                LinkedList<Track> currentTracks = new LinkedList<Track>();
                                Collections.addAll(currentTracks, route.tracks);
                                // tracks the train currently occupies are prepended to the route
                                List<Track> currentList = RailUtils.getTrainTracks(rl, forward);
                                // Each addFirst puts a track ahead of those added before it, so
                                // the occupied tracks appear at the head in reverse of
                                // currentList's order. Tracks already in the route are skipped, so
                                // none is listed twice.
                                for (Track t : currentList)
                                    if (!currentTracks.contains(t))
                                        currentTracks.addFirst(t);
                                // The while loop below calls it.next() once per switch, so it
                                // relies on the track list having more entries than this switch
                                // list.
                                List<Switch> currentSwitches = RailUtils.getSwitches(currentTracks);
                                Iterator<Track> it = currentTracks.iterator();
                                Iterator<Switch> iterator = currentSwitches.iterator();
                                double d = 0;
                                // d is the distance from the train's point to the end of its first
                                // track, plus whole track lengths until sw, plus the given
                                // distance. For example: offset 30 on a 100-long first track with
                                // train true gives d = 70; a non-matching switch then adds the
                                // next track's 50 (d = 120); a match at sw adds the given 40 (d =
                                // 160).
                                if (it.hasNext()) {
                                    Track t = it.next();
                                    if (train) d += t.getLength() - trainOffset;
                                    else d += trainOffset;
                                    while (iterator.hasNext()) {
                                        Track track = it.next();
                                        Switch swtch = iterator.next();
                                        if (swtch == sw) {
                                            d += distance;
                                            break;
                                        }
                                        else
                                            d += track.getLength();
                                    }
                                }
                                // Adds the train's length to d; continuing the example, a 60-long
                                // train gives distance 220. If sw is never met, d covers every
                                // listed track and the given distance is not added.
                                distance = d + rl.getLength();
                                tracks.addAll(currentTracks);
                                switches.addAll(currentSwitches);
                                break;
                        }
                        // Walks the tracks, consuming distance until it falls inside one of them.
                        // Example: offset 30 on a 100-long track with train true and distance 150
                        // gives 180, too far, so distance drops by 70 to 80. The next 120-long
                        // track, entered at its getSwitch(false) end, starts at 0, and 80 fits
                        // there.
                        for (int i = 0; i < tracks.size(); i++) {
                            Track t = tracks.get(i);
                            double length = t.getLength();
                            if (i > 0) {
                                // For every track after the first, the direction comes from the
                                // entry end: entering at the getSwitch(false) end means starting
                                // at offset 0 and moving up, otherwise starting at length and
                                // moving down.
                                train = t.getSwitch(false) == switches.get(i-1);
                                trainOffset = train ? 0 : length;
                            }
                            double newOffset = trainOffset + (train ? distance : -distance);
                            // On the target track a point is accepted only if it lies between the
                            // entry offset and targetOffset, so the limit never carries the train
                            // beyond its target. A rejected point consumes the rest of that track
                            // and the walk continues. If no track fits, the train keeps its
                            // earlier placement.
                            if (0 <= newOffset && newOffset < length &&
                                    (targetType == TARGET_NOT_SPECIFIED || t != target ||
                                     targetOffset <= newOffset && newOffset <= trainOffset ||
                                     trainOffset <= newOffset && newOffset <= targetOffset)) {
                                rl.placeOnTrack(forward, t, newOffset);
                                break;
                            }
                            else
                                distance -= train ? length - trainOffset : trainOffset;
                        }
                    }
                }
                double cruiseSpeed = cruiseSpeed(rl);
                if (cruiseSpeed != 0.0)
                    rl.setCruiseSpeed(cruiseSpeed);
                // && binds tighter than ||, so this reads as "YES, or CONDITION and
                // accelerateCondition(rl)"; the callback runs only in the CONDITION case.
                boolean accelerate = startOptions == ACCELERATE_YES || startOptions == ACCELERATE_CONDITION && accelerateCondition(rl);
                // Deceleration needs a definite stopping point, so it is requested only when both
                // a target and a route exist, whatever finishOptions says.
                boolean decelerate = targetType != TARGET_NOT_SPECIFIED && routeType != ROUTE_NOT_SPECIFIED &&
                        (finishOptions == ACCELERATE_YES || finishOptions == ACCELERATE_CONDITION && decelerateCondition(rl));
                rl.go(forward, accelerate, decelerate);
                // The train is recorded after go, so size() counts it only once it has been
                // started.
                trains.add(rl);
            }
            // Re-arms inMonitor after every firing, including one where getEntity returned null,
            // so the next ready entity is also processed.
            inMonitor.restart();
            return;
        }
        // Other condition events belong to the superclass.
        super.executeActionOf(ec);
	}


// Events

public TrainChangesSpeed create_TrainChangesSpeed(double time, Train train, int step, double dv, double dtsec, double vfinal) {
    // Relative form: the constructor chain passes absoluteTime false, so time is taken relative to
    // when the event is created.
    return new TrainChangesSpeed(this, time, train, step, dv, dtsec, vfinal);
}

public TrainChangesSpeed create_TrainChangesSpeed(double timeoutValue, TimeUnits timeoutUnits, Train train, int step, double dv, double dtsec, double vfinal) {
    return new TrainChangesSpeed(this, timeoutValue, timeoutUnits, train, step, dv, dtsec, vfinal);
}

@MireMexInternalAPI
public TrainChangesSpeed create_TrainChangesSpeed_absoluteTime_xjal(double time, Train train, int step, double dv, double dtsec, double vfinal) {
    // Passes absoluteTime true to the DynamicEvent base, so time is an absolute model time.
    return new TrainChangesSpeed(this, time, true, train, step, dv, dtsec, vfinal);
}


@MireMexInternalCodegenAPI
public void on_TrainChangesSpeed_xjal(Train train, int step, double dv, double dtsec, double vfinal) {
    // Reached from TrainChangesSpeed.execute. It passes step, dv, dtsec and vfinal exactly as they
    // were stored when the event was created to train.continueSpeedChange.
    train.continueSpeedChange(step, dv, dtsec, vfinal);
}


public TrainAtTarget create_TrainAtTarget(double time, RailCar car) {
    return new TrainAtTarget(this, time, car);
}

public TrainAtTarget create_TrainAtTarget(double timeoutValue, TimeUnits timeoutUnits, RailCar car) {
    return new TrainAtTarget(this, timeoutValue, timeoutUnits, car);
}

@MireMexInternalAPI
public TrainAtTarget create_TrainAtTarget_absoluteTime_xjal(double time, RailCar car) {
    return new TrainAtTarget(this, time, true, car);
}


@MireMexInternalCodegenAPI
public void on_TrainAtTarget_xjal(RailCar car) {
    // Reached from TrainAtTarget.execute, delegating arrival handling to the stored car.
    car.arriveAtTarget();
}


public TrainFinalDeceleration create_TrainFinalDeceleration(double time, Train train) {
    return new TrainFinalDeceleration(this, time, train);
}

public TrainFinalDeceleration create_TrainFinalDeceleration(double timeoutValue, TimeUnits timeoutUnits, Train train) {
    return new TrainFinalDeceleration(this, timeoutValue, timeoutUnits, train);
}

@MireMexInternalAPI
public TrainFinalDeceleration create_TrainFinalDeceleration_absoluteTime_xjal(double time, Train train) {
    return new TrainFinalDeceleration(this, time, true, train);
}


@MireMexInternalCodegenAPI
public void on_TrainFinalDeceleration_xjal(Train train) {
    // Reached from TrainFinalDeceleration.execute; starts a speed change toward 0.0 for the stored
    // train.
    train.startSpeedChange(0.0);
}



/**
 * Carries a train and its speed-change arguments until the event fires. execute runs the
 * DynamicEvent base logic first and then hands the fields to the owning block's handler.
 */
public static class TrainChangesSpeed<T extends Train> extends DynamicEvent {

    public Train train;
    public int step;
    public double dv;
    public double dtsec;
    public double vfinal;

    /**
     * The two shorter constructors chain to the absoluteTime forms with false; only
     * create_*_absoluteTime_xjal passes true.
     */
    public TrainChangesSpeed(TrainMoveTo rootElementParameter, double time, Train train, int step, double dv, double dtsec, double vfinal) {
        this(rootElementParameter, time, false, train, step, dv, dtsec, vfinal);
    }

    public TrainChangesSpeed(TrainMoveTo rootElementParameter, double timeoutValue, TimeUnits timeoutUnits, Train train, int step, double dv, double dtsec, double vfinal) {
        this(rootElementParameter, timeoutValue, timeoutUnits, false, train, step, dv, dtsec, vfinal);
    }

    public TrainChangesSpeed(TrainMoveTo rootElementParameter, double time, boolean absoluteTime, Train train, int step, double dv, double dtsec, double vfinal) {
        super(rootElementParameter, time, absoluteTime);
        this.train = train;
        this.step = step;
        this.dv = dv;
        this.dtsec = dtsec;
        this.vfinal = vfinal;
    }

    public TrainChangesSpeed(TrainMoveTo rootElementParameter, double timeoutValue, TimeUnits timeoutUnits, boolean absoluteTime, Train train, int step, double dv, double dtsec, double vfinal) {
        super(rootElementParameter, timeoutValue, timeoutUnits, absoluteTime);
        this.train = train;
        this.step = step;
        this.dv = dv;
        this.dtsec = dtsec;
        this.vfinal = vfinal;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2891488682180321102L;

    /**
     * getAgent() is cast to TrainMoveTo. Every constructor takes a TrainMoveTo as its root
     * element, which keeps that cast valid.
     */
    public void execute() {
        super.execute();
        ((TrainMoveTo) getAgent()).on_TrainChangesSpeed_xjal(train, step, dv, dtsec, vfinal);
    }

}


/**
 * Holds only the RailCar whose arrival is handled when the event fires; constructors and dispatch
 * mirror TrainChangesSpeed.
 */
public static class TrainAtTarget<T extends Train> extends DynamicEvent {

    public RailCar car;

    public TrainAtTarget(TrainMoveTo rootElementParameter, double time, RailCar car) {
        this(rootElementParameter, time, false, car);
    }

    public TrainAtTarget(TrainMoveTo rootElementParameter, double timeoutValue, TimeUnits timeoutUnits, RailCar car) {
        this(rootElementParameter, timeoutValue, timeoutUnits, false, car);
    }

    public TrainAtTarget(TrainMoveTo rootElementParameter, double time, boolean absoluteTime, RailCar car) {
        super(rootElementParameter, time, absoluteTime);
        this.car = car;
    }

    public TrainAtTarget(TrainMoveTo rootElementParameter, double timeoutValue, TimeUnits timeoutUnits, boolean absoluteTime, RailCar car) {
        super(rootElementParameter, timeoutValue, timeoutUnits, absoluteTime);
        this.car = car;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2891488682093301342L;

    /**
     * Runs the base logic, then on_TrainAtTarget_xjal with the stored car.
     */
    public void execute() {
        super.execute();
        ((TrainMoveTo) getAgent()).on_TrainAtTarget_xjal(car);
    }

}


/**
 * Holds only the train that starts its final slowdown when the event fires; constructors and
 * dispatch mirror TrainChangesSpeed.
 */
public static class TrainFinalDeceleration<T extends Train> extends DynamicEvent {

    public Train train;

    public TrainFinalDeceleration(TrainMoveTo rootElementParameter, double time, Train train) {
        this(rootElementParameter, time, false, train);
    }

    public TrainFinalDeceleration(TrainMoveTo rootElementParameter, double timeoutValue, TimeUnits timeoutUnits, Train train) {
        this(rootElementParameter, timeoutValue, timeoutUnits, false, train);
    }

    public TrainFinalDeceleration(TrainMoveTo rootElementParameter, double time, boolean absoluteTime, Train train) {
        super(rootElementParameter, time, absoluteTime);
        this.train = train;
    }

    public TrainFinalDeceleration(TrainMoveTo rootElementParameter, double timeoutValue, TimeUnits timeoutUnits, boolean absoluteTime, Train train) {
        super(rootElementParameter, timeoutValue, timeoutUnits, absoluteTime);
        this.train = train;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2891488685066000990L;

    /**
     * Runs the base logic, then on_TrainFinalDeceleration_xjal with the stored train.
     */
    public void execute() {
        super.execute();
        ((TrainMoveTo) getAgent()).on_TrainFinalDeceleration_xjal(train);
    }

}



// Agent's internal functions


    final void exitTrain(Train t, int port) {
        // Removed first, so size(), get() and the icon fill no longer count the train while onExit
        // or onExitHit runs.
        this.trains.remove(t);
        // Port 1 selects outHit and onExitHit; any other port value, not only 0, selects out and
        // onExit.
        if (port == 1) {
            onExitHit((T) t);
            this.outHit.take(t);
        }
        else {
            onExit((T) t);
            out.take(t);
        }
        // The link set by setTrainMoveTo is released only after the port has taken the train.
        t.releaseMoveTo();
    }

    /**
     * Counts trains started by go and not yet passed to exitTrain.
     */
    public int size() {
        return trains.size();
    }

    /**
     * Produces the full name with ": TrainMoveTo", then lines built from in, out and size(), then
     * one indented line for each moving train.
     */
    public String toString() {
        String s = getFullName() + ": TrainMoveTo\n";
        s += "Trains entered: " + in + "\n";
        s += "Trains exited: " + out + "\n";
        s += "Trains moving: " + size() + "\n";
        for (Train t : trains)
            s += "  " + t + "\n";
        return s;
    }

    /**
     * Trains are indexed in the order they entered, because add appends and remove keeps the rest
     * in order. An index outside 0 to size()-1 throws IndexOutOfBoundsException.
     */
    public T get(int index) {
        return trains.get(index);
    }

    // Presentation
	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() { return false; }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static double[] createPoly1Dx() {
        return new double[] {0.0,0.0,5.0};
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static double[] createPoly1Dy() {
        return new double[] {0.0,8.0,4.0};
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static double[] createPoly2Dx() {
        return new double[] {0.0,0.0,5.0};
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static double[] createPoly2Dy() {
        return new double[] {0.0,8.0,4.0};
    }

    /**
     * Called from createShapes, so each instance's switchPolyline gets its own arrays: points
     * (0,0), (0,4), (5,4), starting at (70,56).
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    private static double[] createPolylineDx() {
        return new double[] {0.0,0.0,5.0};
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static double[] createPolylineDy() {
        return new double[] {0.0,4.0,4.0};
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static double[] createPolylineOffsets() {
        return new double[] {0.0,0.0,0.0};
    }


    /**
     * A click on the click-sensitive rectangle is consumed with no further action; every other id
     * goes to the superclass.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int clickType, double rawPointX, double rawPointY) {
        switch (shapeId) {
			case clickAreaShapeId:
            return true;
            default:
                return super.onShapeClick(shapeId, clickType, rawPointX, rawPointY);
        }
    }

    /**
     * -1 gives the root group's members and 0 gives none; any other id is resolved by the
     * superclass.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int shapeId) {
        switch (shapeId) {
			case minusOne:
            return groupContent;
			case noneIndex:
            return emptyGroupContent;
            default:
                return super.getShapeGroupContent(shapeId);
        }
    }

    /**
     * The persistent shapes (ids 1, 2, 21, 27) are not named here. getNameOfShape_xjal names them
     * by object instead.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public String getNameOfShape(int shapeId) {
        switch (shapeId) {
			case textInCountShapeId:
            return "textInCount";
			case clickAreaShapeId:
            return "clickSensitiveArea";
			case cannotExitShapeId:
            return "cannotExitIndicator";
			case line3ShapeId:
            return "line3";
			case poly1ShapeId:
            return "poly1";
			case textSizeShapeId:
            return "textSize";
			case textOutCountShapeId:
            return "textOutCount";
			case line4ShapeId:
            return "line4";
			case line5ShapeId:
            return "line5";
			case line7ShapeId:
            return "line7";
			case line8ShapeId:
            return "line8";
			case line10ShapeId:
            return "line10";
			case line6ShapeId:
            return "line6";
			case line9ShapeId:
            return "line9";
			case line11ShapeId:
            return "line11";
			case line12ShapeId:
            return "line12";
			case line13ShapeId:
            return "line13";
			case poly2ShapeId:
            return "poly2";
			case textOutHitCountShapeId:
            return "textOutHitCount";
			case cannotExitHitShapeId:
            return "cannotExitHitIndicator";
			case line14ShapeId:
            return "line14";
			case line15ShapeId:
            return "line15";
			case line16ShapeId:
            return "line16";
            default:
                return super.getNameOfShape(shapeId);
        }
    }

    /**
     * Both minusOne and noneIndex report a group; the other ids map to the drawing primitive their
     * geometry methods describe.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shapeId) {
        switch (shapeId) {
			case minusOne:
            return SHAPE_GROUP;
			case noneIndex:
            return SHAPE_GROUP;
			case textInCountShapeId:
            return SHAPE_TEXT;
			case clickAreaShapeId:
            return SHAPE_ROUNDED_RECTANGLE;
			case cannotExitShapeId:
            return SHAPE_OVAL;
			case line3ShapeId:
            return SHAPE_LINE;
			case poly1ShapeId:
            return SHAPE_POLYLINE;
			case textSizeShapeId:
            return SHAPE_TEXT;
			case textOutCountShapeId:
            return SHAPE_TEXT;
			case line4ShapeId:
            return SHAPE_LINE;
			case line5ShapeId:
            return SHAPE_LINE;
			case line7ShapeId:
            return SHAPE_LINE;
			case line8ShapeId:
            return SHAPE_LINE;
			case line10ShapeId:
            return SHAPE_LINE;
			case line6ShapeId:
            return SHAPE_LINE;
			case line9ShapeId:
            return SHAPE_LINE;
			case line11ShapeId:
            return SHAPE_LINE;
			case line12ShapeId:
            return SHAPE_LINE;
			case line13ShapeId:
            return SHAPE_LINE;
			case poly2ShapeId:
            return SHAPE_POLYLINE;
			case textOutHitCountShapeId:
            return SHAPE_TEXT;
			case cannotExitHitShapeId:
            return SHAPE_OVAL;
			case line14ShapeId:
            return SHAPE_LINE;
			case line15ShapeId:
            return SHAPE_LINE;
			case line16ShapeId:
            return SHAPE_LINE;
            default:
                return super.getShapeType(shapeId);
        }
    }

    /**
     * The red ovals show only while out.timeViolation() or outHit.timeViolation() is true; every
     * other shape's visibility comes from the superclass.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public boolean isShapeVisible(int shapeId) {
        switch (shapeId) {
			case cannotExitShapeId:
            return out.timeViolation();
			case cannotExitHitShapeId:
            return outHit.timeViolation();
            default:
                return super.isShapeVisible(shapeId);
        }
    }

    /**
     * index is ignored, because each shape has one fixed position. For example, clickSensitiveArea
     * sits at (55, 40) and the out port's oval at (100, 50).
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public double getShapeX(int shapeId, int index) {
        switch (shapeId) {
			case textInCountShapeId:
            return 60.0D;
			case clickAreaShapeId:
            return 55.0D;
			case cannotExitShapeId:
            return 100.0D;
			case line3ShapeId:
            return 73.0D;
			case poly1ShapeId:
            return 81.0D;
			case textSizeShapeId:
            return 76.0D;
			case textOutCountShapeId:
            return 98.0D;
			case line4ShapeId:
            return 87.0D;
			case line5ShapeId:
            return 87.0D;
			case line7ShapeId:
            return 88.0D;
			case line8ShapeId:
            return 91.0D;
			case line10ShapeId:
            return 94.0D;
			case line6ShapeId:
            return 55.0D;
			case line9ShapeId:
            return 55.0D;
			case line11ShapeId:
            return 56.0D;
			case line12ShapeId:
            return 59.0D;
			case line13ShapeId:
            return 62.0D;
			case poly2ShapeId:
            return 74.0D;
			case textOutHitCountShapeId:
            return 88.0D;
			case cannotExitHitShapeId:
            return 90.0D;
			case line14ShapeId:
            return 65.0D;
			case line15ShapeId:
            return 68.0D;
			case line16ShapeId:
            return 71.0D;
            default:
                return super.getShapeX(shapeId, index);
        }
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public double getShapeY(int shapeId, int index) {
        switch (shapeId) {
			case textInCountShapeId:
            return 56.0D;
			case clickAreaShapeId:
            return 40.0D;
			case cannotExitShapeId:
            return 50.0D;
			case line3ShapeId:
            return 50.0D;
			case poly1ShapeId:
            return 46.0D;
			case textSizeShapeId:
            return 35.0D;
			case textOutCountShapeId:
            return 56.0D;
			case line4ShapeId:
            return 48.0D;
			case line5ShapeId:
            return 52.0D;
			case line7ShapeId:
            return 47.0D;
			case line8ShapeId:
            return 47.0D;
			case line10ShapeId:
            return 47.0D;
			case line6ShapeId:
            return 48.0D;
			case line9ShapeId:
            return 52.0D;
			case line11ShapeId:
            return 47.0D;
			case line12ShapeId:
            return 47.0D;
			case line13ShapeId:
            return 47.0D;
			case poly2ShapeId:
            return 56.0D;
			case textOutHitCountShapeId:
            return 66.0D;
			case cannotExitHitShapeId:
            return 60.0D;
			case line14ShapeId:
            return 47.0D;
			case line15ShapeId:
            return 47.0D;
			case line16ShapeId:
            return 47.0D;
            default:
                return super.getShapeY(shapeId, index);
        }
    }

    /**
     * The triangles poly1 and poly2 return a null line color, while getShapeFillColor gives them a
     * maroon fill.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public Color getShapeLineColor(int shapeId, int index) {
        switch (shapeId) {
			case clickAreaShapeId:
            return null;
			case cannotExitShapeId:
            return UtilitiesColor.red;
			case line3ShapeId:
            return UtilitiesColor.maroon;
			case poly1ShapeId:
            return null;
			case line4ShapeId:
            return UtilitiesColor.maroon;
			case line5ShapeId:
            return UtilitiesColor.maroon;
			case line7ShapeId:
            return UtilitiesColor.maroon;
			case line8ShapeId:
            return UtilitiesColor.maroon;
			case line10ShapeId:
            return UtilitiesColor.maroon;
			case line6ShapeId:
            return UtilitiesColor.maroon;
			case line9ShapeId:
            return UtilitiesColor.maroon;
			case line11ShapeId:
            return UtilitiesColor.maroon;
			case line12ShapeId:
            return UtilitiesColor.maroon;
			case line13ShapeId:
            return UtilitiesColor.maroon;
			case poly2ShapeId:
            return null;
			case cannotExitHitShapeId:
            return UtilitiesColor.red;
			case line14ShapeId:
            return UtilitiesColor.maroon;
			case line15ShapeId:
            return UtilitiesColor.maroon;
			case line16ShapeId:
            return UtilitiesColor.maroon;
            default:
                return super.getShapeLineColor(shapeId, index);
        }
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public Color getShapeFillColor(int shapeId, int index) {
        switch (shapeId) {
			case textInCountShapeId:
            return UtilitiesColor.royalBlue;
			case poly1ShapeId:
            return UtilitiesColor.maroon;
			case textSizeShapeId:
            return UtilitiesColor.green;
			case textOutCountShapeId:
            return UtilitiesColor.royalBlue;
			case poly2ShapeId:
            return UtilitiesColor.maroon;
			case textOutHitCountShapeId:
            return UtilitiesColor.royalBlue;
            default:
                return super.getShapeFillColor(shapeId, index);
        }
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shapeId, int index) {
        switch (shapeId) {
			case clickAreaShapeId:
            return LINE_STYLE_SOLID;
			case cannotExitShapeId:
            return LINE_STYLE_SOLID;
			case line3ShapeId:
            return LINE_STYLE_SOLID;
			case poly1ShapeId:
            return LINE_STYLE_SOLID;
			case line4ShapeId:
            return LINE_STYLE_SOLID;
			case line5ShapeId:
            return LINE_STYLE_SOLID;
			case line7ShapeId:
            return LINE_STYLE_SOLID;
			case line8ShapeId:
            return LINE_STYLE_SOLID;
			case line10ShapeId:
            return LINE_STYLE_SOLID;
			case line6ShapeId:
            return LINE_STYLE_SOLID;
			case line9ShapeId:
            return LINE_STYLE_SOLID;
			case line11ShapeId:
            return LINE_STYLE_SOLID;
			case line12ShapeId:
            return LINE_STYLE_SOLID;
			case line13ShapeId:
            return LINE_STYLE_SOLID;
			case poly2ShapeId:
            return LINE_STYLE_SOLID;
			case cannotExitHitShapeId:
            return LINE_STYLE_SOLID;
			case line14ShapeId:
            return LINE_STYLE_SOLID;
			case line15ShapeId:
            return LINE_STYLE_SOLID;
			case line16ShapeId:
            return LINE_STYLE_SOLID;
            default:
                return super.getShapeLineStyle(shapeId, index);
        }
    }

    /**
     * Only the two ovals get a 3-wide outline; all other widths come from the superclass.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public double getShapeLineWidth(int shapeId, int index) {
        switch (shapeId) {
			case cannotExitShapeId:
            return 3.0D;
			case cannotExitHitShapeId:
            return 3.0D;
            default:
                return super.getShapeLineWidth(shapeId, index);
        }
    }

    /**
     * Each line is its start point plus (dx, dy). line3 runs from (73,50) to (82,50), and line7
     * from (88,47) to (88,53).
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public double getShapeLineDx(int shapeId, int index) {
        switch (shapeId) {
			case line3ShapeId:
            return 9.0D;
			case line4ShapeId:
            return 8.0D;
			case line5ShapeId:
            return 8.0D;
			case line7ShapeId:
            return 0.0D;
			case line8ShapeId:
            return 0.0D;
			case line10ShapeId:
            return 0.0D;
			case line6ShapeId:
            return 17.0D;
			case line9ShapeId:
            return 17.0D;
			case line11ShapeId:
            return 0.0D;
			case line12ShapeId:
            return 0.0D;
			case line13ShapeId:
            return 0.0D;
			case line14ShapeId:
            return 0.0D;
			case line15ShapeId:
            return 0.0D;
			case line16ShapeId:
            return 0.0D;
            default:
                return super.getShapeLineDx(shapeId, index);
        }
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public double getShapeLineDy(int shapeId, int index) {
        switch (shapeId) {
			case line3ShapeId:
            return 0.0D;
			case line4ShapeId:
            return 0.0D;
			case line5ShapeId:
            return 0.0D;
			case line7ShapeId:
            return 6.0D;
			case line8ShapeId:
            return 6.0D;
			case line10ShapeId:
            return 6.0D;
			case line6ShapeId:
            return 0.0D;
			case line9ShapeId:
            return 0.0D;
			case line11ShapeId:
            return 6.0D;
			case line12ShapeId:
            return 6.0D;
			case line13ShapeId:
            return 6.0D;
			case line14ShapeId:
            return 6.0D;
			case line15ShapeId:
            return 6.0D;
			case line16ShapeId:
            return 6.0D;
            default:
                return super.getShapeLineDy(shapeId, index);
        }
    }

    /**
     * The click area is 40 by 24, so from (55,40) it covers up to (95,64). The ovals are 20 by 20.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public double getShapeWidth(int shapeId, int index) {
        switch (shapeId) {
			case clickAreaShapeId:
            return 40.0D;
			case cannotExitShapeId:
            return 20.0D;
			case cannotExitHitShapeId:
            return 20.0D;
            default:
                return super.getShapeWidth(shapeId, index);
        }
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public double getShapeHeight(int shapeId, int index) {
        switch (shapeId) {
			case clickAreaShapeId:
            return 24.0D;
			case cannotExitShapeId:
            return 20.0D;
			case cannotExitHitShapeId:
            return 20.0D;
            default:
                return super.getShapeHeight(shapeId, index);
        }
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public double getShapeRadiusX(int shapeId, int index) {
        switch (shapeId) {
			case clickAreaShapeId:
            return 5.0D;
			case cannotExitShapeId:
            return 10.0D;
			case cannotExitHitShapeId:
            return 10.0D;
            default:
                return super.getShapeRadiusX(shapeId, index);
        }
    }

    /**
     * The ovals reuse their X radius of 10, matching their 20-by-20 bounds; the click area's
     * corners use radius 5.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public double getShapeRadiusY(int shapeId, int index) {
        switch (shapeId) {
			case clickAreaShapeId:
            return 5.0D;
			case cannotExitShapeId:
            return getShapeRadiusX(shapeId, index);
			case cannotExitHitShapeId:
            return getShapeRadiusX(shapeId, index);
            default:
                return super.getShapeRadiusY(shapeId, index);
        }
    }

    /**
     * Must equal the length of the poly1/poly2 point arrays, which each hold three points.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public int getShapeNPoints(int shapeId, int index) {
        switch (shapeId) {
			case poly1ShapeId:
            return 3;
			case poly2ShapeId:
            return 3;
            default:
                return super.getShapeNPoints(shapeId, index);
        }
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int shapeId, int index) {
        switch (shapeId) {
			case poly1ShapeId:
            return poly1Dx;
			case poly2ShapeId:
            return poly2Dx;
            default:
                return super.getShapePointsDx(shapeId, index);
        }
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int shapeId, int index) {
        switch (shapeId) {
			case poly1ShapeId:
            return poly1Dy;
			case poly2ShapeId:
            return poly2Dy;
            default:
                return super.getShapePointsDy(shapeId, index);
        }
    }

    /**
     * Text is recomputed on every call from live counters: in.count(), the number of trains
     * currently moving, out.count() and outHit.count().
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public Object getShapeText(int shapeId, int index) {
        switch (shapeId) {
			case textInCountShapeId:
            return format(in.count());
			case textSizeShapeId:
            return format(this.trains.size());
			case textOutCountShapeId:
            return format(out.count());
			case textOutHitCountShapeId:
            return format(outHit.count());
            default:
                return super.getShapeText(shapeId, index);
        }
    }

    /**
     * Every count text returns the same shared Font object set up in the static initializers.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public Font getShapeFont(int shapeId, int index) {
        switch (shapeId) {
			case textInCountShapeId:
            return countFont;
			case textSizeShapeId:
            return sizeFont;
			case textOutCountShapeId:
            return outCountFont;
			case textOutHitCountShapeId:
            return outHitCountFont;
            default:
                return super.getShapeFont(shapeId, index);
        }
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int shapeId, int index) {
        switch (shapeId) {
			case textInCountShapeId:
            return ALIGNMENT_RIGHT;
			case textSizeShapeId:
            return ALIGNMENT_CENTER;
			case textOutCountShapeId:
            return ALIGNMENT_LEFT;
			case textOutHitCountShapeId:
            return ALIGNMENT_RIGHT;
            default:
                return super.getShapeTextAlignment(shapeId, index);
        }
    }

    /**
     * Both track rectangles use the same test on trains, so they always change color together.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    final void updateExitTrackFill(ShapeRectangle self) {
        self.setFillColor(trains.isEmpty() ? UtilitiesColor.white : UtilitiesColor.gold);
    }
    @com.miremex.engine.MireMexInternalCodegenAPI
    final void updateEntryTrackFill(ShapeRectangle self) {
        self.setFillColor(trains.isEmpty() ? UtilitiesColor.white : UtilitiesColor.gold);
    }

    /**
     * Called by every constructor before the ports are created. The two track rectangles refresh
     * their fill before the base dynamic update, so each redraw uses the current moving state.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    private void createShapes() {
        exitTrackShape = new ShapeRectangle(SHAPE_DRAW_2D, true, 88.0D, 48.0D, 0.0D, 0.0D, null, UtilitiesColor.gold, 6.0D, 4.0D, 10.0D, 1.0, LINE_STYLE_SOLID) {
            @com.miremex.engine.MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2891488681829047130L;

            @Override
            public final void updateDynamicProperties(boolean full) {
                // The fill is set before super.updateDynamicProperties, so that update sees the
                // new color.
                updateExitTrackFill(this);
                super.updateDynamicProperties(full);
            }
        };

        entryTrackShape = new ShapeRectangle(SHAPE_DRAW_2D, true, 56.0D, 48.0D, 0.0D, 0.0D, null, UtilitiesColor.gold, 15.0D, 4.0D, 10.0D, 1.0, LINE_STYLE_SOLID) {
            @com.miremex.engine.MireMexInternalCodegenAPI
			private static final long serialVersionUID = 2891488680755301982L;

            @Override
            public final void updateDynamicProperties(boolean full) {
                updateEntryTrackFill(this);
                super.updateDynamicProperties(full);
            }
        };

        switchPolyline = new ShapePolyLine(SHAPE_DRAW_2D, true, 70.0D, 56.0D, 0.0D, UtilitiesColor.maroon, null, 3, createPolylineDx(), createPolylineDy(), createPolylineOffsets(), false,  10.0D, 1.0, LINE_STYLE_SOLID);

        hitMarkerShape = new ShapeRectangle(SHAPE_DRAW_2D, true, 80.0D, 57.0D, 0.0D, 0.0D, null, UtilitiesColor.orangeRed, 5.0D, 6.0D, 10.0D, 1.0, LINE_STYLE_SOLID);

    }

    @com.miremex.engine.MireMexInternalCodegenAPI private static void initShapeStatics() {}

    /**
     * Returns the instance objects built in createShapes; noneIndex maps to null and every other
     * id to the superclass.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public Object getPersistentShape(int shapeId) {
        switch (shapeId) {
			case noneIndex:
            return null;
			case exitTrackShapeId:
            return exitTrackShape;
			case entryTrackShapeId:
            return entryTrackShape;
			case polylineShapeId:
            return switchPolyline;
			case hitMarkerShapeId:
            return hitMarkerShape;
            default:
                return super.getPersistentShape(shapeId);
        }
    }

    /**
     * Matches the object against each persistent shape and returns its editor name. Any exception
     * thrown while checking yields null instead of the superclass answer.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public String getNameOfShape_xjal(Object o) {
        if (o == null)
            return null;
        try {
            String result;
            result = checkNameOfShape_xjal(o, exitTrackShape, "rectangle1");
            if (result != null)
                return result;
            result = checkNameOfShape_xjal(o, entryTrackShape, "rectangle");
            if (result != null)
                return result;
            result = checkNameOfShape_xjal(o, switchPolyline, "polyline1");
            if (result != null)
                return result;
            result = checkNameOfShape_xjal(o, hitMarkerShape, "rectangle2");
            if (result != null)
                return result;
        } catch (Exception ex) {
            return null;
        }
        return super.getNameOfShape_xjal(o);
    }


    /**
     * Skipped only when both flatten and viewOnly are set. The positions match inspectPortAt, e.g.
     * out at (100,50), so a click reaches the port drawn there.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    private void drawPorts(Panel panel, Graphics2D g, boolean viewOnly, boolean flatten) {
        if (flatten && viewOnly) return;
        drawPort(panel, g, 100, 50, 0,-10, null, out);
        drawPort(panel, g, 50, 50, -20,-10, null, in);
        drawPort(panel, g, 90, 60, 0,10, null, outHit);
    }

    /**
     * Draws nothing in view-only mode. The positions must match inspectParameterAt for the value
     * parameters to be inspectable; code-valued entries such as route pass null instead of a
     * value.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, Graphics2D g, boolean viewOnly) {
    	if (!viewOnly) drawParameter(panel, g, 350, 50, 10, 0, "forward",  forward, 0);
    	if (!viewOnly) drawParameter(panel, g, 350, 100, 10, 0, "routeType",  routeType, 0);
    	if (!viewOnly) drawParameter(panel, g, 350, 150, 10, 0, "route",  null, 4096);
    	if (!viewOnly) drawParameter(panel, g, 350, 300, 10, 0, "tracksToAvoid", null, 4096);
		if (!viewOnly) drawParameter(panel, g, 350, 200, 10, 0, "targetType", targetType, 0);
    	if (!viewOnly) drawParameter(panel, g, 350, 250, 10, 0, "targetTrack",  null, 4096);
    	if (!viewOnly) drawParameter(panel, g, 350, 350, 10, 0, "targetOffset",  null, 4096);
    	if (!viewOnly) drawParameter(panel, g, 350, 400, 10, 0, "targetLine",  null, 4096);
		if (!viewOnly) drawParameter(panel, g, 350, 450, 10, 0, "checkFreeSpaceOnTargetTrack", checkFreeSpaceOnTargetTrack, 0);
		if (!viewOnly) drawParameter(panel, g, 350, 500, 10, 0, "limitDistance", limitDistance, 0);
		if (!viewOnly) drawParameter(panel, g, 350, 550, 10, 0, "distanceIs", distanceIs, 0);
    	if (!viewOnly) drawParameter(panel, g, 350, 650, 10, 0, "maxDistance",  null, 4096);
    	if (!viewOnly) drawParameter(panel, g, 350, 600, 10, 0, "switchDistance",  null, 4096);
    	if (!viewOnly) drawParameter(panel, g, 350, 700, 10, 0, "cruiseSpeed",  null, 4096);
		if (!viewOnly) drawParameter(panel, g, 350, 750, 10, 0, "startOptions", startOptions, 0);
    	if (!viewOnly) drawParameter(panel, g, 350, 800, 10, 0, "accelerateCondition",  null, 4096);
		if (!viewOnly) drawParameter(panel, g, 350, 850, 10, 0, "finishOptions", finishOptions, 0);
    	if (!viewOnly) drawParameter(panel, g, 350, 900, 10, 0, "decelerateCondition",  null, 4096);
    	if (!viewOnly) drawParameter(panel, g, 350, 950, 10, 0, "onEnter",  null, 4096);
    	if (!viewOnly) drawParameter(panel, g, 350, 1050, 10, 0, "onAtSwitch",  null, 4096);
    	if (!viewOnly) drawParameter(panel, g, 350, 1000, 10, 0, "onEnterTrack",  null, 4096);
    	if (!viewOnly) drawParameter(panel, g, 350, 1100, 10, 0, "onExitTrack",  null, 4096);
    	if (!viewOnly) drawParameter(panel, g, 350, 1150, 10, 0, "onExitYard",  null, 4096);
    	if (!viewOnly) drawParameter(panel, g, 350, 1200, 10, 0, "onExit",  null, 4096);
    	if (!viewOnly) drawParameter(panel, g, 350, 1250, 10, 0, "onExitHit",  null, 4096);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel, Graphics2D g, boolean viewOnly) {
    	if (!viewOnly) drawFunction(panel, g, 500, 50, 10, 0, "size");
    	if (!viewOnly) drawFunction(panel, g, 500, 100, 10, 0, "get");
        }

    /**
     * The superclass always receives flatten true, while this block's ports use the caller's
     * flatten.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g, boolean viewOnly, boolean flatten) {
        super.drawModelElements(panel, g, viewOnly, true);
        drawPorts(panel, g, viewOnly, flatten);
        drawParameters(panel, g, viewOnly);
        drawFunctions(panel, g, viewOnly);
    }

	/**
	 * Only the eight value parameters are inspectable, at the same positions drawParameters uses,
	 * e.g. forward at (350,50) and finishOptions at (350,850).
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI
	private boolean inspectParameterAt(Panel panel, double x, double y, boolean viewOnly) {
		if (!viewOnly && modelElementContains(x, y, 350, 50)) {
			panel.addInspect(350, 50, this, "forward");
			return true;
		}
		if (!viewOnly && modelElementContains(x, y, 350, 100)) {
			panel.addInspect(350, 100, this, "routeType");
			return true;
		}
		if (!viewOnly && modelElementContains(x, y, 350, 200)) {
			panel.addInspect(350, 200, this, "targetType");
			return true;
		}
		if (!viewOnly && modelElementContains(x, y, 350, 450)) {
			panel.addInspect(350, 450, this, "checkFreeSpaceOnTargetTrack");
			return true;
		}
		if (!viewOnly && modelElementContains(x, y, 350, 500)) {
			panel.addInspect(350, 500, this, "limitDistance");
			return true;
		}
		if (!viewOnly && modelElementContains(x, y, 350, 550)) {
			panel.addInspect(350, 550, this, "distanceIs");
			return true;
		}
		if (!viewOnly && modelElementContains(x, y, 350, 750)) {
			panel.addInspect(350, 750, this, "startOptions");
			return true;
		}
		if (!viewOnly && modelElementContains(x, y, 350, 850)) {
			panel.addInspect(350, 850, this, "finishOptions");
			return true;
		}
		return false;
	}

	/**
	 * Mirrors drawPorts: with flatten and viewOnly both set no port is hit, otherwise the first
	 * port whose position contains the click wins.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI
	private boolean inspectPortAt(Panel panel, double x, double y, boolean viewOnly, boolean flatten) {
		if (flatten && viewOnly) {
			return false;
		}
		if (modelElementContains(x, y, 100, 50)) {
			panel.addInspect(100, 50, this, "out");
			return true;
		}
		if (modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in");
			return true;
		}
		if (modelElementContains(x, y, 90, 60)) {
			panel.addInspect(90, 60, this, "outHit");
			return true;
		}
		return false;
	}

    /**
     * Parameters are checked before ports, and ports before the superclass; the first match
     * consumes the click.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int clickType, boolean viewOnly, boolean flatten) {
    	if (inspectParameterAt(panel, x, y, viewOnly)) {
    		return true;
    	}
    	if (inspectPortAt(panel, x, y, viewOnly, flatten)) {
    		return true;
    	}
        return super.onClickModelAt(panel, x, y, clickType, viewOnly, true);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        if (port ==  out) return "out";
        if (port ==  in) return "in";
        if (port ==  outHit) return "outHit";
        return super.getNameOf(port);
    }

    /**
     * Shapes are created before the ports, and parameter values are left to later initialization.
     */
    public TrainMoveTo(Engine engine,
                       Agent owner,
                       AgentList<? extends TrainMoveTo> agentList) {
        super(engine,
              owner,
              agentList);
        createShapes();
        out = new OutPortPush(this);
        in = new InPort(this);
        outHit = new OutPortPush(this);
    }


    @com.miremex.engine.MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI private void initInstanceHook() {}

    @com.miremex.engine.MireMexInternalCodegenAPI private static void initClassHook() {}

    public TrainMoveTo() {
        createShapes();
        out = new OutPortPush(this);
        in = new InPort(this);
        outHit = new OutPortPush(this);
    }

    /**
     * markParametersAreSet runs before the fields are assigned. The values are stored directly, so
     * no onChange fires for them.
     */
    public TrainMoveTo(boolean forward,
                       int routeType,
                       int targetType,
                       boolean checkFreeSpaceOnTargetTrack,
                       boolean limitDistance,
                       int distanceIs,
                       int startOptions,
                       int finishOptions) {
        createShapes();
        out = new OutPortPush(this);
        in = new InPort(this);
        outHit = new OutPortPush(this);
        markParametersAreSet();
        this.forward = forward;
        this.routeType = routeType;
        this.targetType = targetType;
        this.checkFreeSpaceOnTargetTrack = checkFreeSpaceOnTargetTrack;
        this.limitDistance = limitDistance;
        this.distanceIs = distanceIs;
        this.startOptions = startOptions;
        this.finishOptions = finishOptions;
    }


    @com.miremex.engine.MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        {
            setupInitialConditions_xjal(TrainMoveTo.class);
        }
    }

    /**
     * Sets the extension's speed from the drawing scale. For example, 20 pixels per meter gives
     * 10/20 = 0.5, then 0.5/60 ≈ 0.00833 m/s.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        if (ext instanceof ExtAgentWithSpatialMetrics &&
            ext instanceof ExtWithSpaceType) {
            double metersPerPixel = 10.0 / getScale().pixelsPerUnit(METER);
            double speedInMetersPerSec = 1.0 * metersPerPixel / 60.0;
            ((ExtAgentWithSpatialMetrics) ext).setSpeed(
                speedInMetersPerSec, MPS);
        }
    }


    /**
     * inMonitor starts only here, so no train is taken from in before the block has started.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        {
            inMonitor.start();
        }
    }

    /**
     * The ports are registered at startup; onDestroy unregisters the same three.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();
        in.register();
        out.register();
        outHit.register();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {

    }


    @com.miremex.engine.MireMexInternalCodegenAPI private static void initStaticHook() {}
    public AgentList<? extends TrainMoveTo> getPopulation() {
        return (AgentList<? extends TrainMoveTo>) super.getPopulation();
    }

    public List<? extends TrainMoveTo> agentsInRange( double range) {
        return (List<? extends TrainMoveTo>) super.agentsInRange(range);
    }

    /**
     * The monitor and the three movement event types are kept out of database logging; everything
     * else follows the superclass.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public boolean isLoggingToDB(EventOriginator origin) {
        if (origin == inMonitor) return false;
        if (origin instanceof TrainChangesSpeed) return false;
        if (origin instanceof TrainAtTarget) return false;
        if (origin instanceof TrainFinalDeceleration) return false;
        return super.isLoggingToDB(origin);
    }

    /**
     * Every parameter setter ends here, and inMonitor.onChange lets the monitor re-test whether in
     * has an entity ready.
     */
    @Override public void onChange() {
        super.onChange();
        {
            inMonitor.onChange();
        }
    }

    /**
     * Tears down the monitor and ports, then unregisters the ports registered in onStartup, before
     * the superclass teardown runs.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void onDestroy() {
        {
            inMonitor.onDestroy();
            out.onDestroy();
            in.onDestroy();
            outHit.onDestroy();
        }
        {
            in.unregister();
            out.unregister();
            outHit.unregister();
        }
        super.onDestroy();
    }
}
