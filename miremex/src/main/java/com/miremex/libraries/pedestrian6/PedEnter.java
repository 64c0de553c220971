/*
 * Turns arriving agents into pedestrians placed on the site, optionally gathering them into
 * groups. When an entity reaches `in`, `in` passes readiness on to `out`. A downstream pull on
 * `out` takes the entity from `in` and runs `enterPed`, which sets size, speed, color, ground,
 * position, velocity, animation and algorithm, then registers the pedestrian with
 * `pedConfiguration`. When grouping is on, `currentGroup` is shared state. Each grouped arrival
 * joins it or opens a new one. It closes on reaching the target size, or when
 * `timerGroupInterarrival` (timeout mode) or `timerArrivalGap` (time-gap mode) fires. The
 * remaining members expose parameters by name and draw the block in the editor.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.InPort;
import com.miremex.libraries.enterprise.OutPort;
import com.miremex.libraries.enterprise.UtilsInternal_xjal;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Places new pedestrians on the site.
 */
public class PedEnter<T extends Ped> extends PedAgentBase {

   
    /**
     * Default diameter that ignores `ped`; override it for per-pedestrian values. `enterPed` calls
     * it once per pedestrian and stores the result in `diameter` before any placement happens.
     */
    public double diameter(T ped) {
        return uniform(0.4, 0.5);
    }

   
    /**
     * Default desired speed, called once per pedestrian by `enterPed`. The default `initialSpeed`
     * reads `getDesiredSpeed()`, and `enterPed` assigns `desiredSpeed` from this method before
     * calling `initialSpeed`, so the two must keep that order.
     */
    public double speed(T ped) {
        return uniform(0.5, 1.0);
    }

   
    /**
     * Null means the pedestrian keeps its own color. With grouping on, a pedestrian whose color
     * stays null here and still has its default color takes the group leader's color instead.
     */
    public Color color(T ped) {
        return null;
    }

   
    /**
     * Null leaves the pedestrian without an animation shape set by this block; a non-null shape is
     * cloned first when `uniqueAnimationShape` is true.
     */
    public Shape animationShape(T ped) {
        return null;
    }

    /**
     * A flag indicating whether to give each agent its own instance of the animation shape.
     *
     */
    public boolean uniqueAnimationShape;

   

     /**
      * Default read by `setParametersToDefaultValues`: pedestrians share the returned shape object
      * unless a copy is requested.
      */
     @MireMexInternalCodegenAPI
    public boolean _uniqueAnimationShape_DefaultValue_xjal() {
        return false;
    }

    /**
     * Skips equal values, so `onChange` fires only on a real change; no other state depends on
     * this flag until the next `enterPed`.
     */
    public void set_uniqueAnimationShape(boolean newValue) {
    	if (newValue == this.uniqueAnimationShape) return;
        this.uniqueAnimationShape = newValue; 
    	onChange();
    }

     /**
      * Empty change hook; the setter above does not call it.
      */
     private void onUniqueAnimationShapeChanged() { }

    @MireMexInternalCodegenAPI 
    private static void  staticUniqueAnimationShapeHook() { ; }

    /**
     * A flag indicating whether to rotate each agent's animation shape according to the direction of its movement.
     *
     */
    public boolean enableAnimationRotation;

     /**
      * Default read by `setParametersToDefaultValues`: rotation is on unless turned off.
      */
     @MireMexInternalCodegenAPI
    public boolean _enableAnimationRotation_DefaultValue_xjal() {
        return true;
    }

    /**
     * Same no-op-on-equal pattern; the flag is read by `enterPed` through `enableRotation` for
     * each new pedestrian only, so pedestrians already placed keep their setting.
     */
    public void set_enableAnimationRotation(boolean newValue) {
    	if (newValue == this.enableAnimationRotation) return;
        this.enableAnimationRotation = newValue; 
    	onChange();
    }

     private void onAnimationRotationChanged() { }

    @MireMexInternalCodegenAPI 
    private static void  staticAnimationRotationHook() { ; }

   
    /**
     * Null selects `pedConfiguration.defaultGround` in `enterPed`, so overriding is needed only to
     * place pedestrians on another ground.
     */
    public PedGround ground(T ped) {
        return null;
    }

    /**
     * Defines how pedestrian location on site should be specified.
     *
     */
    public int locationType;

    /**
     * A shape to define the arrival location.
     *
     */
    public static final int LOCATION_TYPE_SHAPE = 0;

    /**
     * Exact x/y coordinates to specify pedestrian location.
     *
     */
    public static final int LOCATION_TYPE_COORDINATES = 1;

 @MireMexInternalCodegenAPI
    public int _locationType_DefaultValue_xjal() {
        // Shape mode is the default, so `location` must return a shape unless `locationType` is
        // changed.
        return (int)(LOCATION_TYPE_SHAPE);
    }

    /**
     * No range check: `enterPed` tests only for `LOCATION_TYPE_SHAPE`, so any other value,
     * including 1, takes the x/y branch.
     */
    public void set_locationType(int newValue) {
    	if (newValue == this.locationType) return;
        this.locationType = newValue; 
    	onChange();
    }

     private void onLocationTypeChanged() { }

    @MireMexInternalCodegenAPI 
    private static void  staticLocationTypeHook() { ; }

   
    /**
     * Must return a non-null shape in shape mode: `enterPed` calls `error("Arrival location is not
     * specified")` on null.
     */
    public Shape location(T ped) {
        return null;
    }

   
    /**
     * `enterPed` passes the entry shape's length as the second argument, so the default draws an
     * offset between 0 and that length; the result feeds `ShapeUtils.startOffset`.
     */
    public double tieOffset(T ped, double pedRadius, Shape entryLocation) {
        return uniform(0, pedRadius);
    }

   
    /**
     * Used only in coordinate mode; `enterPed` passes the value through `toPedCoordinate` before
     * placing.
     */
    public double x(T ped) {
        return uniform(0, 100);
    }

   
    /**
     * Used only in coordinate mode, converted by `toPedCoordinate` the same way as `x`.
     */
    public double y(T ped) {
        return uniform(0, 100);
    }

   
    /**
     * Called after `desiredSpeed` is set, so the default starts each pedestrian at its desired
     * speed.
     */
    public double initialSpeed(T ped) {
        return ped.getDesiredSpeed();
    }

    /**
     * The initial direction at which pedestrians should be moving, in radians.
     *
     */
    public double initialDirection;

   

     @MireMexInternalCodegenAPI
    public double _initialDirection_DefaultValue_xjal() {
        // Zero radians points along +x: with speed 0.8, `enterPed` gives velocityX = 0.8 and
        // velocityY = 0.
        return 0.000000;
    }

    /**
     * Equal values are ignored; the direction is read afresh by every `enterPed`, so a change
     * affects only later arrivals.
     */
    public void set_initialDirection(double newValue) {
    	if (newValue == this.initialDirection) return;
        this.initialDirection = newValue; 
    	onChange();
    }

     private void onInitialDirectionChanged() { }

    @MireMexInternalCodegenAPI 
    private static void  staticInitialDirectionHook() { ; }

    /**
     * A flag indicating whether pedestrians should be assembled in group before being passed to the space. 
     *
     */
    public boolean createGroups;

    

     /**
      * Grouping is off by default, so `currentGroup` stays null and neither timer action has any
      * effect.
      */
     @MireMexInternalCodegenAPI
    public boolean _createGroups_DefaultValue_xjal() {
        return false;
    }

    /**
     * Runs `applyGroupCreation` before `onChange`, so group state and timers are already adjusted
     * when listeners react.
     */
    public void set_createGroups(boolean newValue) {
    	if (newValue == this.createGroups) return;
        this.createGroups = newValue; 
    	applyGroupCreation();
    	onChange();
    }

     /**
      * Mirrors the setter's side effect for callers that change the field directly.
      */
     private void onCreateGroupsChanged() {
        applyGroupCreation();
     }

    @MireMexInternalCodegenAPI
    private void applyGroupCreation() {
        if(!createGroups) {
            currentGroup = null;
            return;
        }
        onGroupingModeChanged();
    }
    /**
     * Defines how pedestrians should be assembled in groups:
     * 0 - by size, 1 - by timeout, 2 - by time gap.
     *
     */
    public int groupingMode;

    

     @MireMexInternalCodegenAPI
    public int _groupingMode_DefaultValue_xjal() {
        return 0;
    }

    /**
     * Applies the new mode's timer setup before `onChange`. The setup runs only while
     * `createGroups` is true.
     */
    public void set_groupingMode(int newValue) {
    	if (newValue == this.groupingMode) return;
        this.groupingMode = newValue; 
    	applyGroupingMode();
    	onChange();
    }

     private void onGroupingModeChanged() {
        applyGroupingMode();
     }

    @MireMexInternalCodegenAPI
    private void applyGroupingMode() {
        // With grouping off, nothing changes here; the timers keep whatever state they had.
        if(createGroups) {
            switch (groupingMode) {
                case 0: // by size
                    timerGroupInterarrival.reset();
                    timerArrivalGap.reset();
                    break;
                case 1: // by timeout
                    timerArrivalGap.reset();
                    timerGroupInterarrival.restart();
                    break;
                case 2: // by time gap
                    timerGroupInterarrival.reset();
                    timerArrivalGap.restart();
                    break;
                default:
                    error("Invalid grouping mode. Supported values: GROUP_BY_SIZE, GROUP_BY_TIMEOUT, GROUP_BY_TIME_GAP");
            }
        }
    }
   
    /**
     * Drawn once when a group opens and kept in `currentGroupTargetSize`; only size mode compares
     * against it.
     */
    public int groupSize() {
        return (int) uniform_discr(2, 3);
    }

   
    /**
     * Evaluated by `evaluateTimeoutOf` each time `timerGroupInterarrival` is scheduled, so every
     * timeout period gets a fresh draw.
     */
    public double groupInterarrivalTime() {
        return exponential(300.0 / hour());
    }

   
    /**
     * Evaluated for `timerArrivalGap`. In time-gap mode, each arrival restarts that timer, so a
     * group closes only after this long with no arrivals.
     */
    public double minimumGapBetweenGroups() {
        return 2.0 * second();
    }

    /**
     * Formation assigned to the assembled groups.
     *
     */
    public GroupFormation form;

   
 @MireMexInternalCodegenAPI
    public GroupFormation _form_DefaultValue_xjal() {
        // Swarm is the default formation; it is stored as given and only null or custom formations
        // are rebuilt by `updateGroupFormation`.
        return (GroupFormation)(GroupFormation.SWARM);
    }

    /**
     * After storing, `refreshFormation` may replace a null value with a new custom formation, so
     * the field can differ from `newValue`.
     */
    public void set_form(GroupFormation newValue) {
    	if (newValue == this.form) return;
        this.form = newValue;
    	refreshFormation(); 
    	onChange();
    }

     private void onFormChanged() {
        refreshFormation();
     }

    @MireMexInternalCodegenAPI
    private void refreshFormation() {
        updateGroupFormation();
    }

    /**
     * Shape of a custom group formation.
     * 
     *
     */
    public ShapePolyLine customForm;

     @MireMexInternalCodegenAPI
    public ShapePolyLine _customForm_DefaultValue_xjal() {
        // No custom shape by default; a custom formation built now would get a null shape.
        return (ShapePolyLine)(null);
    }

    /**
     * Rebuilds the custom formation's shape only when `form` is null or custom; other formations
     * ignore `customForm`.
     */
    public void set_customForm(ShapePolyLine newValue) {
    	if (newValue == this.customForm) return;
        this.customForm = newValue;
    	refreshCustomForm(); 
    	onChange();
    }

     private void onCustomFormChanged() {
        refreshCustomForm();
     }

    @MireMexInternalCodegenAPI
    private void refreshCustomForm() {
        updateGroupFormation();
    }

    /**
     * A flag indicating whether to wait for the most delayed pedestrian in the group before starting
     * moving.
     *
     */
    public boolean waitForStalledPed;

   

     @MireMexInternalCodegenAPI
    public boolean _waitForStalledPed_DefaultValue_xjal() {
        // Off by default; the value is handed to each new `Group` at creation.
        return false;
    }

    /**
     * Affects only groups opened after the change, since `enterPed` reads it when constructing a
     * group.
     */
    public void set_waitForStalledPed(boolean newValue) {
    	if (newValue == this.waitForStalledPed) return;
        this.waitForStalledPed = newValue; 
    	onChange();
    }

     private void onWaitForStalledPedChanged() { }

    @MireMexInternalCodegenAPI 
    private static void  staticWaitForStalledPedHook() { ; }

    /**
     * Solid cancelling flag passed to each group created by this block.
     * 
     *
     */
    public boolean solidCancelling;

   

     @MireMexInternalCodegenAPI
    public boolean _solidCancelling_DefaultValue_xjal() {
        // On by default; passed to the `Group` constructor with `waitForStalledPed`.
        return true;
    }

    /**
     * Affects only groups created afterwards.
     */
    public void set_solidCancelling(boolean newValue) {
    	if (newValue == this.solidCancelling) return;
        this.solidCancelling = newValue; 
    	onChange();
    }

     private void onSolidCancellingChanged() { }

    @MireMexInternalCodegenAPI 
    private static void  staticSolidCancellingHook() { ; }

    /**
     * Behavior of members of assembled group during their service.
     * 
     *
     */
    public PedServices.GroupBehaviorType groupBehaviorInServices;

   

     @MireMexInternalCodegenAPI
    public PedServices.GroupBehaviorType _groupBehaviorInServices_DefaultValue_xjal() {
        // Each member acts individually by default; copied into `serviceBehavior.behaviorType` of
        // every new group.
        return PedServices.GROUP_BEHAVIOR_INDIVIDUAL;
    }

    /**
     * Groups already created keep the value copied at their creation.
     */
    public void set_groupBehaviorInServices(PedServices.GroupBehaviorType newValue) {
    	if (newValue == this.groupBehaviorInServices) return;
        this.groupBehaviorInServices = newValue; 
    	onChange();
    }

     private void onGroupBehaviorChanged() { }

    @MireMexInternalCodegenAPI 
    private static void  staticGroupBehaviorHook() { ; }

     /**
      * Called after a new group is created, registered and given its first pedestrian, before that
      * pedestrian's `onEnter`.
      */
     public void onEnterGroupBegin(Group group, T ped) { 
        }

     /**
      * Called last in `enterPed`, after placement, registration and any grouping, for every
      * pedestrian.
      */
     public void onEnter(T ped) { 
        }

     /**
      * Called only in size mode when the group reaches its target size, just before `currentGroup`
      * is cleared; timer closings do not call it.
      */
     public void onEnterGroupEnd(Group group, T ped) { 
        }

    
    /**
     * Drives timeout mode: each firing closes the open group and restarts itself.
     */
    public EventTimeout timerGroupInterarrival = new EventTimeout(this);
    /**
     * Drives time-gap mode: restarted on each grouped arrival, and its firing closes the open
     * group.
     */
    public EventTimeout timerArrivalGap = new EventTimeout(this);
    @MireMexInternalCodegenAPI 
    private static short reservedShortFlag = 0;
    @MireMexInternalCodegenAPI
    private static Font groupLabelFont;
    /**
     * The chained assignment sets both fonts to one shared `Font` instance, so the two texts that
     * use them look the same.
     */
    @MireMexInternalCodegenAPI
    private static Font labelFont = groupLabelFont = new Font("SansSerif", Font.PLAIN, 8);

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        uniqueAnimationShape = _uniqueAnimationShape_DefaultValue_xjal();
        enableAnimationRotation = _enableAnimationRotation_DefaultValue_xjal();
        locationType = _locationType_DefaultValue_xjal();
        initialDirection = _initialDirection_DefaultValue_xjal();
        createGroups = _createGroups_DefaultValue_xjal();
        groupingMode = _groupingMode_DefaultValue_xjal();
        form = _form_DefaultValue_xjal();
        customForm = _customForm_DefaultValue_xjal();
        waitForStalledPed = _waitForStalledPed_DefaultValue_xjal();
        solidCancelling = _solidCancelling_DefaultValue_xjal();
        groupBehaviorInServices = _groupBehaviorInServices_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String parameter, Object value, boolean setter) {
        // With `setter` true, values go through the `set_` methods and their side effects;
        // otherwise only the field changes. Unknown names fall to the superclass.
        switch(parameter) {
            case "groupBehaviorInServices" : {
                if (setter) {
                    set_groupBehaviorInServices((PedServices.GroupBehaviorType)value);
                } else {
                    groupBehaviorInServices = (PedServices.GroupBehaviorType)value;
                }
                return true;
            }
            case "customForm" : {
                if (setter) {
                    set_customForm((ShapePolyLine)value);
                } else {
                    customForm = (ShapePolyLine)value;
                }
                return true;
            }
            case "initialDirection" : {
                if (setter) {
                    // Accepts any `Number`, so an `Integer` 2 becomes 2.0; a non-number value
                    // throws `ClassCastException`.
                    set_initialDirection(((Number)value).doubleValue());
                } else {
                    initialDirection = ((Number)value).doubleValue();
                }
                return true;
            }
            case "waitForStalledPed" : {
                if (setter) {
                    set_waitForStalledPed((Boolean)value);
                } else {
                    waitForStalledPed = (Boolean)value;
                }
                return true;
            }
            case "enableAnimationRotation" : {
                if (setter) {
                    set_enableAnimationRotation((Boolean)value);
                } else {
                    enableAnimationRotation = (Boolean)value;
                }
                return true;
            }
            case "groupingMode" : {
                if (setter) {
                    // Any `Number` is narrowed with `intValue()`, so 1.9 becomes mode 1.
                    set_groupingMode(((Number)value).intValue());
                } else {
                    groupingMode = ((Number)value).intValue();
                }
                return true;
            }
            case "locationType" : {
                if (setter) {
                    set_locationType(((Number)value).intValue());
                } else {
                    locationType = ((Number)value).intValue();
                }
                return true;
            }
            case "form" : {
                if (setter) {
                    set_form((GroupFormation)value);
                } else {
                    form = (GroupFormation)value;
                }
                return true;
            }
            case "solidCancelling" : {
                if (setter) {
                    set_solidCancelling((Boolean)value);
                } else {
                    solidCancelling = (Boolean)value;
                }
                return true;
            }
            case "createGroups" : {
                if (setter) {
                    set_createGroups((Boolean)value);
                } else {
                    createGroups = (Boolean)value;
                }
                return true;
            }
            case "uniqueAnimationShape" : {
                if (setter) {
                    set_uniqueAnimationShape((Boolean)value);
                } else {
                    uniqueAnimationShape = (Boolean)value;
                }
                return true;
            }
        }
        return super.setParameter(parameter,value,setter);
    }

    @Override
    public <A> A getParameter(String parameter) {
        switch(parameter) {
            case "groupBehaviorInServices" : {
                return (A)groupBehaviorInServices;
            }
            case "customForm" : {
                return (A)customForm;
            }
            case "initialDirection" : {
                return (A)(Double)(initialDirection);
            }
            case "waitForStalledPed" : {
                return (A)(Boolean)(waitForStalledPed);
            }
            case "enableAnimationRotation" : {
                return (A)(Boolean)(enableAnimationRotation);
            }
            case "groupingMode" : {
                return (A)(Integer)(groupingMode);
            }
            case "locationType" : {
                return (A)(Integer)(locationType);
            }
            case "form" : {
                return (A)form;
            }
            case "solidCancelling" : {
                return (A)(Boolean)(solidCancelling);
            }
            case "createGroups" : {
                return (A)(Boolean)(createGroups);
            }
            case "uniqueAnimationShape" : {
                return (A)(Boolean)(uniqueAnimationShape);
            }
        }
        return super.getParameter(parameter);
    }

    @MireMexInternalCodegenAPI
    private static String[] parameterNameCache;

    @Override
    public String[] getParameterNames() {
        if (parameterNameCache == null) {
            List<String> names = new ArrayList(Arrays.asList(super.getParameterNames()));
            names.add("uniqueAnimationShape");
            names.add("enableAnimationRotation");
            names.add("locationType");
            names.add("initialDirection");
            names.add("createGroups");
            names.add("groupingMode");
            names.add("form");
            names.add("customForm");
            names.add("waitForStalledPed");
            names.add("solidCancelling");
            names.add("groupBehaviorInServices");
            parameterNameCache = names.toArray(new String[names.size()]);
        }
        return parameterNameCache;
    }

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptorCache = null;

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        if(elementDescriptorCache == null) {
            elementDescriptorCache = createElementDescriptors(super.getElementDesciptors(),PedEnter.class);
        }
        return elementDescriptorCache;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(EventTimeout timer) {
        if (timer == timerGroupInterarrival) {
            return "timerGroupInterarrival";
        }
        if (timer == timerArrivalGap) {
            return "timerArrivalGap";
        }
        return super.getNameOf(timer);
    }

    @Override
    @MireMexInternalCodegenAPI
    public EventTimeout.Mode getModeOf(EventTimeout timer) {
        if (timer == timerGroupInterarrival) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        if (timer == timerArrivalGap) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        return super.getModeOf(timer);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getFirstOccurrenceTime(EventTimeout timer) {
        // Both timers report zero minutes as their first occurrence time.
        if (timer == timerGroupInterarrival) {
            return toModelTime(0, MINUTE);
        }
        if (timer == timerArrivalGap) {
            return toModelTime(0, MINUTE);
        }
        return super.getFirstOccurrenceTime(timer);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double evaluateTimeoutOf(EventTimeout timer) {
        if (timer == timerGroupInterarrival) {
            // The timer's returned value is already in model time.
            return groupInterarrivalTime();
        }
        if (timer == timerArrivalGap) {
            return minimumGapBetweenGroups();
        }
        return super.evaluateTimeoutOf(timer);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(EventTimeout timer) {
        // Only timeout mode acts: it clears the open group so the next arrival opens a new one,
        // and restarts for the next period. In other modes the timer is not restarted here.
        if (timer == timerGroupInterarrival) {
             {
                if(groupingMode == 1) { // by timeout
                    currentGroup = null;
                    timerGroupInterarrival.restart();
                }
             }
            return;
        }
        if (timer == timerArrivalGap) {
             {
                // Closes the open group but does not restart; `enterPed` restarts this timer on
                // the next grouped arrival.
                if(groupingMode == 2) { // by time gap
                    currentGroup = null;
                }
             }
            return;
        }
        super.executeActionOf(timer);
    }

   
    /**
     * Order matters here. Later steps read values set by earlier ones: `initialSpeed` reads
     * desired speed, and the group color reads the leader. Registration with `pedConfiguration`
     * happens before grouping, and `onEnter` comes last.
     */
    final void enterPed(T newPed) {
        // Lets the configuration prepare the pedestrian before any of its fields are assigned
        // below.
        pedConfiguration.preparePed(newPed);
        newPed.diameter = diameter(newPed);
        newPed.desiredSpeed = speed(newPed);

        Color color = color(newPed);
        if (color != null) {
            newPed.setColor(color);
        }

        PedGround ground = ground(newPed);
        if (ground == null) ground = pedConfiguration.defaultGround;
        newPed.ground = ground;
        // The pedestrian is registered with its ground before being given a position on it.
        newPed.ground.addPed(newPed);

        // Shape mode: the shape is checked, measured, an offset along it is derived from
        // `tieOffset`, and `pointAt` turns that offset into coordinates using this block's random
        // source.
        if (locationType == LOCATION_TYPE_SHAPE) {
            Shape shape = location(newPed);
            if (shape == null) {
                error("Arrival location is not specified");
            }
            pedConfiguration.checkShape(shape);
            double entryPolylineLength = ShapeUtils.length(shape, this);
            double entryPolylineStart = ShapeUtils.startOffset(
                    this, newPed, tieOffset(newPed, entryPolylineLength, shape), entryPolylineLength);
            Point pt = ShapeUtils.pointAt(randomSource(), shape, entryPolylineStart, this);
            newPed.placeAt(pt.x, pt.y);
            // Runs after placement, on the point actually used.
            checkEntryPoint(pt);
        } else {
            // Coordinate mode: each coordinate goes through `toPedCoordinate` before placement; no
            // shape checks apply.
            newPed.placeAt(toPedCoordinate(x(newPed)), toPedCoordinate(y(newPed)));
        }
        newPed.currentSpeed = initialSpeed(newPed);
        // Splits speed by direction: speed 1.0 at π/2 gives velocityX ≈ 0 and velocityY = 1.0.
        newPed.velocityX = newPed.currentSpeed * cos(initialDirection);
        newPed.velocityY = newPed.currentSpeed * sin(initialDirection);

        // Seeds the previous-step values with the starting ones, clears the cached distance to NaN
        // and stamps the entry time, so the pedestrian starts with consistent state.
        newPed.previousSpeed = newPed.currentSpeed;
        newPed.previousVelocityX = newPed.velocityX;
        newPed.previousVelocityY = newPed.velocityY;
        newPed.cachedDistance = Double.NaN;
        // Stored as model time divided by `second()`; if `second()` returns 1/60, time 2 becomes
        // 120.
        newPed.lastUpdateTime = time() / second();

        Shape animation = animationShape(newPed);
        if (animation != null) {
            // Detaches the shape from its group and clones it, so each pedestrian owns a copy;
            // otherwise every pedestrian gets the same shape object.
            if (uniqueAnimationShape) {
                UtilsInternal_xjal.removeFromGroup_xjal(animation);
                animation = animation.clone();
            }
            newPed.setShape(animation);
        }
        newPed.enableRotation(enableAnimationRotation);
        newPed.algorithm = getSocialForceAlgorithm();

        // Registered with the configuration before grouping, so the pedestrian is known there
        // before joining a group.
        pedConfiguration.addPed(newPed);
        if (createGroups) {
            // An open group absorbs the newcomer. Otherwise a new group is created, configured
            // from this block's parameters and registered, and this pedestrian becomes its first
            // member.
            if (currentGroup != null) {
                currentGroup.add(newPed);
            } else {
                // Counted when a group opens, so `getGroupCount` includes a group that is still
                // filling.
                groupsFormed++;
                currentGroup = new Group(pedConfiguration.nextGroupId(), waitForStalledPed, solidCancelling);
                currentGroup.serviceBehavior = new Group.ServiceBehavior();
                currentGroup.serviceBehavior.behaviorType = groupBehaviorInServices;
                // The target is fixed per group; later changes to `groupSize` apply to the next
                // group.
                currentGroupTargetSize = groupSize();
                currentGroup.setFormation(form);
                pedConfiguration.addGroup(currentGroup);
                currentGroup.add(newPed);
                onEnterGroupBegin(currentGroup, newPed);
            }
            // Inherits the leader's color only when `color` gave nothing and the pedestrian still
            // has its default color.
            if (color == null && newPed.hasDefaultColor()) {
                newPed.setColor(currentGroup.leader.getColor());
            }
            // Timeout mode has no case here because its timer alone closes groups.
            switch (groupingMode) {
                case 0: // by size
                    // With target 3, the first pedestrian opens the group at size 1. The third
                    // brings it to 3, which calls `onEnterGroupEnd` and clears the group.
                    if (currentGroup.size() >= currentGroupTargetSize) {
                        onEnterGroupEnd(currentGroup, newPed);
                        currentGroup = null;
                    }
                    break;
                case 2: // by time gap
                    // Each arrival pushes the gap timer back, so the group closes only after a
                    // full quiet gap.
                    timerArrivalGap.restart();
                    break;
            }
        }
        onEnter(newPed);
    }

    /**
     * The group still accepting members; null means the next grouped arrival opens one. It is
     * cleared by size, by either timer, by turning grouping off and by `onDestroy`.
     */
    private Group currentGroup;
    private int currentGroupTargetSize;
    /**
     * Reset to zero in `doCreate` and `setupPlainVariables_xjal`; incremented only in `enterPed`.
     */
    int groupsFormed;
    /**
     * Puts the specified pedestrian to the output without delay.
     */
    public OutPort out = new OutPort(this) {
        protected final Entity getEntity() {
            // Unchecked cast: the entity is assumed to be the block's pedestrian type.
            T entity = (T) in.getEntity();
            if (entity != null) {
                enterPed(entity);
                count++;
                ready = in.isEntityReady();
                return entity;
            }
            ready = false;
            return null;
        }
    };

    /**
     * Passes received pedestrian to the out port.
     */
    public InPort in = new InPort(this) {
        // No buffer: readiness is forwarded straight to `out`, which pulls through `in` when
        // asked.
        protected final void entityIsReady() {
            out.entityIsReady();
        }
    };

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6770562541471415248L;

    /**
     * Both ports are registered at startup and unregistered in `onDestroy`.
     */
    @Override
    void onFactStartup() {
        in.register();
        out.register();
    }


    @Override
    public int size() {
        // Always zero, since each pedestrian passes through within one `getEntity` call.
        return 0;
    }

    /**
     * Shape ids used by the presentation switches below; the ids 1 to 9 match `topLevelShapeIds`.
     */
    private static int polyline2ShapeId = 1;
    private static int lineShapeId = 2;
    private static int line1ShapeId = 3;
    private static int polyline1ShapeId = 4;
    private static int oval1ShapeId = 5;
    private static int ovalShapeId = 6;
    private static int polyline3ShapeId = 7;
    private static int textShapeId = 8;
    private static int text4ShapeId = 9;
    @MireMexInternalCodegenAPI private static int spareShapeId = 10;
    @MireMexInternalCodegenAPI
    private static int[] emptyGroupContent = new int[0];
    private static int group0ShapeId = 0;
    /**
     * Lists every drawn shape for the top-level group (-1); group 0 has no content.
     */
    @MireMexInternalCodegenAPI
    private static int[] topLevelShapeIds = {1, 2, 3, 4, 5, 6, 7, 8, 9};
    private static int topLevelGroupId = -1;
    @MireMexInternalCodegenAPI
    private static double[] polyline2PointsDx = polyline2PointsDxInit();
    @MireMexInternalCodegenAPI
    private static double[] polyline2PointsDy = polyline2PointsDyInit();
    @MireMexInternalCodegenAPI
    private static double[] polyline1PointsDx = polyline1PointsDxInit();
    @MireMexInternalCodegenAPI
    private static double[] polyline1PointsDy = polyline1PointsDyInit();
    @MireMexInternalCodegenAPI
    private static double[] polyline3PointsDx = polyline3PointsDxInit();
    @MireMexInternalCodegenAPI
    private static double[] polyline3PointsDy = polyline3PointsDyInit();

    /**
     * A null formation is replaced with a custom formation shaped by `customForm`. An existing
     * custom formation gets its shape refreshed, and any other formation is left alone.
     */
    private void updateGroupFormation() {
        if (form == null) {
            GroupFormation.CustomFormation formObj = new GroupFormation.CustomFormation();
            formObj.setShape(pedConfiguration, customForm);
            form = formObj;
        } else if (form instanceof GroupFormation.CustomFormation) {
            ((GroupFormation.CustomFormation) form).setShape(pedConfiguration, customForm);
        }
    }

    /**
     * Returns overall number of groups formed during the simulation.
     */
    public int getGroupCount() {
        // Counts groups opened, including one still open; pedestrians entering alone are not
        // counted.
        return groupsFormed;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getFullName())
                .append(Messages.lookupMessage("ENTER_TOSTRING"));
        if (createGroups) {
            builder.append(Messages.lookupMessage("ENTER_TOSTRING_GROUP_MODE"));
            switch (groupingMode) {
                case 0:
                    builder.append(Messages.lookupMessage("ENTER_TOSTRING_BY_SIZE"));
                    break;
                case 1:
                    builder.append(Messages.lookupMessage("ENTER_TOSTRING_BY_TIMEOUT"));
                    break;
                case 2:
                    builder.append(Messages.lookupMessage("ENTER_TOSTRING_BY_TIME_GAP"));
                    break;
            }
            builder.append("\n");
        }
        builder.append(Messages.lookupMessage("ENTER_TOSTRING_PED_COUNT"))
                .append(out.count());

        if (createGroups) {
            builder.append(Messages.lookupMessage("ENTER_TOSTRING_GROUP_COUNT"))
                    .append(groupsFormed);

            final double avgGroupSize = groupsFormed != 0 ? (double) out.count() / groupsFormed : 0;
            builder.append(
                    Messages.formatMessage("ENTER_TOSTRING_AVG_GROUP_SIZE", (int) Math.round(avgGroupSize), avgGroupSize));
        }

        return builder.toString();
    }

    // social force algorithm of the pedestrian configuration
    private Algorithm getSocialForceAlgorithm() {
        // Every pedestrian gets the configuration's shared social force algorithm instance.
        return pedConfiguration.algorithmSocialForceModel;
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    @MireMexInternalCodegenAPI
    private static double[] polyline2PointsDxInit() {
        return new double[]{0.0, 10.0, 0.0, 35.0, 35.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] polyline2PointsDyInit() {
        return new double[]{0.0, 10.0, 20.0, 20.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] polyline1PointsDxInit() {
        return new double[]{0.0, 0.0, 6.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] polyline1PointsDyInit() {
        return new double[]{0.0, 8.0, 4.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] polyline3PointsDxInit() {
        return new double[]{0.0, 0.0, 6.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] polyline3PointsDyInit() {
        return new double[]{0.0, 8.0, 4.0};
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shape, int index, double clickX, double clickY) {
        switch (shape) {
            case 1:
                return true;
            default:
                return super.onShapeClick(shape, index, clickX, clickY);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int shape) {
        switch (shape) {
            case -1:
                return topLevelShapeIds;
            case 0:
                return emptyGroupContent;
            default:
                return super.getShapeGroupContent(shape);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int shape) {
        switch (shape) {
            case 1:
                return "polyline2";
            case 2:
                return "line";
            case 3:
                return "line1";
            case 4:
                return "polyline1";
            case 5:
                return "oval1";
            case 6:
                return "oval";
            case 7:
                return "polyline3";
            case 8:
                return "text";
            case 9:
                return "text4";
            default:
                return super.getNameOfShape(shape);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shape) {
        switch (shape) {
            case -1:
                return SHAPE_GROUP;
            case 0:
                return SHAPE_GROUP;
            case 1:
                return SHAPE_POLYLINE;
            case 2:
                return SHAPE_LINE;
            case 3:
                return SHAPE_LINE;
            case 4:
                return SHAPE_POLYLINE;
            case 5:
                return SHAPE_OVAL;
            case 6:
                return SHAPE_OVAL;
            case 7:
                return SHAPE_POLYLINE;
            case 8:
                return SHAPE_TEXT;
            case 9:
                return SHAPE_TEXT;
            default:
                return super.getShapeType(shape);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(int shape) {
        // The group count text shows only while grouping is on.
        switch (shape) {
            case 9:
                return createGroups;
            default:
                return super.isShapeVisible(shape);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int shape, int index) {
        // Fixed editor positions for the block icon, near the port positions used by `drawPorts`.
        switch (shape) {
            case 1:
                return 355.0;
            case 2:
                return 350.0;
            case 3:
                return 375.0;
            case 4:
                return 380.0;
            case 5:
                return 375.0;
            case 6:
                return 365.0;
            case 7:
                return 356.0;
            case 8:
                return 390.0;
            case 9:
                return 390.0;
            default:
                return super.getShapeX(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int shape, int index) {
        switch (shape) {
            case 1:
                return 140.0;
            case 2:
                return 150.0;
            case 3:
                return 150.0;
            case 4:
                return 146.0;
            case 5:
                return 150.0;
            case 6:
                return 150.0;
            case 7:
                return 146.0;
            case 8:
                return 155.0;
            case 9:
                return 162.0;
            default:
                return super.getShapeY(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int shape, int index) {
        switch (shape) {
            case 1:
                // The outline turns red after `checkCreationChain` sets `hasError`.
                if (hasError) {
                    return UtilitiesColor.red;
                }
                return null;
            case 2:
                return UtilitiesColor.black;
            case 3:
                return UtilitiesColor.black;
            case 4:
                return null;
            case 5:
                return null;
            case 6:
                return null;
            case 7:
                return null;
            default:
                return super.getShapeLineColor(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int shape, int index) {
        switch (shape) {
            case 1:
                return UtilitiesColor.yellowGreen;
            case 4:
                return UtilitiesColor.black;
            case 5:
                return UtilitiesColor.darkOliveGreen;
            case 6:
                return UtilitiesColor.royalBlue;
            case 7:
                return UtilitiesColor.black;
            case 8:
                return UtilitiesColor.royalBlue;
            case 9:
                return UtilitiesColor.royalBlue;
            default:
                return super.getShapeFillColor(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shape, int index) {
        switch (shape) {
            case 1:
                return LINE_STYLE_SOLID;
            case 2:
                return LINE_STYLE_SOLID;
            case 3:
                return LINE_STYLE_SOLID;
            case 4:
                return LINE_STYLE_SOLID;
            case 5:
                return LINE_STYLE_SOLID;
            case 6:
                return LINE_STYLE_SOLID;
            case 7:
                return LINE_STYLE_SOLID;
            default:
                return super.getShapeLineStyle(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int shape, int index) {
        switch (shape) {
            case 1:
                // Width comes from `outlineWidth()` rather than a constant, unlike the other
                // shapes.
                return outlineWidth();
            default:
                return super.getShapeLineWidth(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int shape, int index) {
        switch (shape) {
            case 2:
                return 15.0;
            case 3:
                return 15.0;
            default:
                return super.getShapeLineDx(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int shape, int index) {
        switch (shape) {
            case 2:
                return 0.0;
            case 3:
                return 0.0;
            default:
                return super.getShapeLineDy(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int shape, int index) {
        switch (shape) {
            case 5:
                return 6.0;
            case 6:
                return 6.0;
            default:
                return super.getShapeWidth(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int shape, int index) {
        switch (shape) {
            case 5:
                return 6.0;
            case 6:
                return 6.0;
            default:
                return super.getShapeHeight(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int shape, int index) {
        switch (shape) {
            case 5:
                return 3.0;
            case 6:
                return 3.0;
            default:
                return super.getShapeRadiusX(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int shape, int index) {
        switch (shape) {
            case 5:
                // The vertical radius repeats the horizontal one, giving circles of radius 3 that
                // fit the 6×6 size.
                return getShapeRadiusX(shape, index);
            case 6:
                return getShapeRadiusX(shape, index);
            default:
                return super.getShapeRadiusY(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int shape, int index) {
        // These counts must equal the lengths of the arrays in `getShapePointsDx/Dy`: 5, 3 and 3.
        switch (shape) {
            case 1:
                return 5;
            case 4:
                return 3;
            case 7:
                return 3;
            default:
                return super.getShapeNPoints(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeClosed(int shape, int index) {
        switch (shape) {
            case 1:
                return true;
            case 4:
                return true;
            case 7:
                return true;
            default:
                return super.isShapeClosed(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int shape, int index) {
        switch (shape) {
            case 1:
                return polyline2PointsDx;
            case 4:
                return polyline1PointsDx;
            case 7:
                return polyline3PointsDx;
            default:
                return super.getShapePointsDx(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int shape, int index) {
        switch (shape) {
            case 1:
                return polyline2PointsDy;
            case 4:
                return polyline1PointsDy;
            case 7:
                return polyline3PointsDy;
            default:
                return super.getShapePointsDy(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(int shape, int index) {
        // Shape 8 shows the pedestrian count; shape 9 shows the group count in angle brackets.
        switch (shape) {
            case 8:
                return format(out.count());
            case 9:
                return new StringBuilder("<").append(format(groupsFormed)).append(">").toString();
            default:
                return super.getShapeText(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Font getShapeFont(int shape, int index) {
        switch (shape) {
            case 8:
                // Both texts use the same font instance because of the chained static initializer.
                return groupLabelFont;
            case 9:
                return labelFont;
            default:
                return super.getShapeFont(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int shape, int index) {
        switch (shape) {
            case 8:
                return ALIGNMENT_CENTER;
            case 9:
                return ALIGNMENT_CENTER;
            default:
                return super.getShapeTextAlignment(shape, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int shape) {
        switch (shape) {
            case 0:
                return null;
            default:
                return super.getPersistentShape(shape);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawPorts(Panel panel, Graphics2D graphics, boolean publicOnly, boolean inherited) {
        // Ports are skipped when drawing inherited public elements; the positions here must match
        // those checked in `clickPorts`.
        if (inherited && publicOnly) {
            return;
        }
        drawPort(panel, graphics, 390, 150, 10, 0, null, (Port) out);
        drawPort(panel, graphics, 350, 150, -10, 20, null, (Port) in);
    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, Graphics2D graphics, boolean publicOnly) {
        // The layout positions must match `clickParameters`. The entries drawn with a null value
        // and flag 4096 have no click case there, so clicks on them fall through.
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 70, 10, 0, "diameter", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 110, 10, 0, "speed", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 90, 10, 0, "color", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 10, 10, 0, "animationShape", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 30, 10, 0, "uniqueAnimationShape", uniqueAnimationShape, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 50, 10, 0, "enableAnimationRotation", enableAnimationRotation, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 140, 10, 0, "ground", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 100, 140, 10, 0, "locationType", locationType, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 160, 10, 0, "location", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 180, 10, 0, "tieOffset", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 100, 160, 10, 0, "x", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 100, 180, 10, 0, "y", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 210, 10, 0, "initialSpeed", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 230, 10, 0, "initialDirection", initialDirection, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 370, 10, 0, "createGroups", createGroups, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 440, 10, 0, "groupingMode", groupingMode, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 210, 460, 10, 0, "groupSize", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 210, 480, 10, 0, "groupInterarrivalTime", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 210, 500, 10, 0, "minimumGapBetweenGroups", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 400, 10, 0, "form", form, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 210, 420, 10, 0, "customForm", customForm, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 520, 10, 0, "waitForStalledPed", waitForStalledPed, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 540, 10, 0, "solidCancelling", solidCancelling, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 570, 10, 0, "groupBehaviorInServices", groupBehaviorInServices, 0);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 600, 10, 0, "onEnterGroupBegin", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 310, 10, 0, "onEnter", null, 4096);
        }
        if (!publicOnly) {
            drawParameter(panel, graphics, 200, 620, 10, 0, "onEnterGroupEnd", null, 4096);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawPlainVariables(Panel panel, Graphics2D graphics, boolean publicOnly) {
        if (!publicOnly) {
            drawPlainVariable(panel, graphics, 0, 210, 10, 0, "LOCATION_TYPE_SHAPE", 0, true);
        }
        if (!publicOnly) {
            drawPlainVariable(panel, graphics, 0, 230, 10, 0, "LOCATION_TYPE_COORDINATES", 1, true);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel, Graphics2D graphics, boolean publicOnly) {
        if (!publicOnly) {
            drawFunction(panel, graphics, 50, 50, 10, 0, "size");
        }
        if (!publicOnly) {
            drawFunction(panel, graphics, 50, 70, 10, 0, "getGroupCount");
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D graphics, boolean publicOnly, boolean inherited) {
        // The superclass always draws with `inherited` true, while this block's ports use the
        // caller's flag.
        super.drawModelElements(panel, graphics, publicOnly, true);
        drawPorts(panel, graphics, publicOnly, inherited);
        drawParameters(panel, graphics, publicOnly);
        drawPlainVariables(panel, graphics, publicOnly);
        drawFunctions(panel, graphics, publicOnly);
    }

    @MireMexInternalCodegenAPI
    private boolean clickParameters(Panel panel, double x, double y, boolean publicOnly) {
        if (!publicOnly && modelElementContains(x, y, 200.0, 30.0)) {
            panel.addInspect(200.0, 30.0, this, "uniqueAnimationShape");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 200.0, 50.0)) {
            panel.addInspect(200.0, 50.0, this, "enableAnimationRotation");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 100.0, 140.0)) {
            panel.addInspect(100.0, 140.0, this, "locationType");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 200.0, 230.0)) {
            panel.addInspect(200.0, 230.0, this, "initialDirection");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 200.0, 370.0)) {
            panel.addInspect(200.0, 370.0, this, "createGroups");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 200.0, 440.0)) {
            panel.addInspect(200.0, 440.0, this, "groupingMode");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 200.0, 400.0)) {
            panel.addInspect(200.0, 400.0, this, "form");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 210.0, 420.0)) {
            panel.addInspect(210.0, 420.0, this, "customForm");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 200.0, 520.0)) {
            panel.addInspect(200.0, 520.0, this, "waitForStalledPed");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 200.0, 540.0)) {
            panel.addInspect(200.0, 540.0, this, "solidCancelling");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 200.0, 570.0)) {
            panel.addInspect(200.0, 570.0, this, "groupBehaviorInServices");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean clickPlainVariables(Panel panel, double x, double y, boolean publicOnly) {
        if (!publicOnly && modelElementContains(x, y, 0.0, 210.0)) {
            panel.addInspect(0.0, 210.0, this, "LOCATION_TYPE_SHAPE");
            return true;
        }
        if (!publicOnly && modelElementContains(x, y, 0.0, 230.0)) {
            panel.addInspect(0.0, 230.0, this, "LOCATION_TYPE_COORDINATES");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean clickPorts(Panel panel, double x, double y, boolean publicOnly, boolean inherited) {
        // Mirrors `drawPorts`: nothing is clickable when both `inherited` and `publicOnly` are
        // true.
        if (inherited && publicOnly) {
            return false;
        }
        if (modelElementContains(x, y, 390.0, 150.0)) {
            panel.addInspect(390.0, 150.0, this, "out");
            return true;
        }
        if (modelElementContains(x, y, 350.0, 150.0)) {
            panel.addInspect(350.0, 150.0, this, "in");
            return true;
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean inherited) {
        // Parameters are checked first, then variables, then ports; unmatched clicks go to the
        // superclass with `inherited` true.
        if (clickParameters(panel, x, y, publicOnly)) {
            return true;
        }
        if (clickPlainVariables(panel, x, y, publicOnly)) {
            return true;
        }
        if (clickPorts(panel, x, y, publicOnly, inherited)) {
            return true;
        }
        return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Resolves port names by identity with the two port fields.
        if (port == out) {
            return "out";
        }
        if (port == in) {
            return "in";
        }
        return super.getNameOf(port);
    }

    /**
     * Engine constructor; parameter fields are set later through defaults or `setParameter`.
     */
    public PedEnter(Engine engine, Agent owner, AgentList<? extends PedEnter> list) {
        super(engine, owner, list);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
    }

    @MireMexInternalCodegenAPI 
    private void setupHook() { ; }

    @MireMexInternalCodegenAPI
    private static void staticSetupHook() { ; }

     /**
      * Leaves parameters unset, so they get their values from `setParametersToDefaultValues`.
      */
     public PedEnter() {
    }

     public PedEnter(
            boolean uniqueAnimationShape, boolean enableAnimationRotation, int locationType, double initialDirection, boolean createGroups, int groupingMode, GroupFormation form, ShapePolyLine customForm, boolean waitForStalledPed, boolean solidCancelling, PedServices.GroupBehaviorType groupBehaviorInServices) {
        // Marks parameters as set, then assigns the fields directly, so no setter side effects
        // such as timer setup or formation rebuild run.
        markParametersAreSet();
        this.uniqueAnimationShape = uniqueAnimationShape;
        this.enableAnimationRotation = enableAnimationRotation;
        this.locationType = locationType;
        this.initialDirection = initialDirection;
        this.createGroups = createGroups;
        this.groupingMode = groupingMode;
        this.form = form;
        this.customForm = customForm;
        this.waitForStalledPed = waitForStalledPed;
        this.solidCancelling = solidCancelling;
        this.groupBehaviorInServices = groupBehaviorInServices;
    }

    @Override
     @MireMexInternalCodegenAPI
    public void doCreate() {
        // Clears the group counter after superclass creation and before initial conditions are
        // applied.
        super.doCreate();
        this.resetGroupsFormed();
        setupInitialConditions_xjal(PedEnter.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
            double metersPerSecond = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
            ((ExtAgentWithSpatialMetrics) ext).setSpeed(metersPerSecond, MPS);
        }
    }

    @Override
 @MireMexInternalCodegenAPI 
    public void doStart() {
        // Both timers start without regard to mode. Their actions check `groupingMode`, so a timer
        // of another mode does nothing when it fires.
        super.doStart();
        timerGroupInterarrival.start();
        timerArrivalGap.start();
    }

 @MireMexInternalCodegenAPI 
    public void setupPlainVariables_xjal() {
        this.resetGroupsFormed();
    }
    @MireMexInternalCodegenAPI 
    private void resetGroupsFormed() {
        groupsFormed = 0;
    }
     public PedSource get_PedSource() {
        // Returns the owner only when it is a `PedSource`, else null.
        final Agent owner = getOwner();
        return owner instanceof PedSource ? (PedSource) owner : null;
    }

    @Override
     public AgentList<? extends PedEnter> getPopulation() {
        return super.getPopulation();
    }

    @Override
     public List<? extends PedEnter> agentsInRange(double distance) {
        return super.agentsInRange(distance);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(EventOriginator originator) {
        if (originator == timerGroupInterarrival) {
            return false;
        }
        if (originator == timerArrivalGap) {
            return false;
        }
        return super.isLoggingToDB(originator);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        timerGroupInterarrival.onDestroy();
        timerArrivalGap.onDestroy();
        out.onDestroy();
        in.onDestroy();
        currentGroup = null;
        in.unregister();
        out.unregister();
        super.onDestroy();
    }

    @Override
    final void checkCreationChain(CreationContext ctx) {
        if (++ctx.depth > 60) {
            throw prepareException(new RuntimeException(Messages.lookupMessage(Messages.quaternaryMessage)));
        }
        Integer chainCount = ctx.blockCounts.get(PedEnter.class);
        if (chainCount == null) {
            chainCount = 0;
        }
        if (++chainCount > 4) {
            hasError = true;
            throw prepareException(new RuntimeException(Messages.formatMessage(Messages.primaryMessage, 4,
                    PedSource.class.getSimpleName() + "+" + PedEnter.class.getSimpleName())));
        }
        ctx.blockCounts.put(PedEnter.class, chainCount);
    }


}
