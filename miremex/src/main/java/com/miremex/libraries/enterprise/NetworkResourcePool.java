/*
 * Keeps a pool of resource units that live on a network. It creates them at a home node or along a
 * home path, hands idle units to entities in grant, takes them back in takeUnitBack, and grows or
 * shrinks the unit set when capacity changes. Units move between the idleUnits and busyUnits
 * lists, while allUnits holds every unit still in the pool. Capacity comes from the parameter, the
 * home shape, a table function or a schedule; the changeCapacity timeout re-reads table and
 * schedule values and passes them to set_capacity. onStartup registers the port and generates the
 * units before utilization statistics are created.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Path3D;
import com.miremex.engine.Port;
import com.miremex.engine.Schedule;
import com.miremex.engine.TableFunction;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Set of resource units, which can be sent via the network to seize items or return to their home locations
 *
 */
public class NetworkResourcePool<T extends ResourceUnit> extends Agent {

    //------------- Parameters -------------

    public int type;

    /**
     * How the capacity of this resource pool is defined: directly, by the home shape,
     * by a table function, by a schedule or by an On/Off schedule
     *
     */
    public int capacityDefinitionType;

    /**
     * Number of resource units in the pool
     *
     */
    public int capacity;

    /**
     * Capacity schedule to use, when Schedule is chosen in "Capacity definition type" field
     *
     */
    public Schedule<Integer> capacitySchedule;

    /**
     * Capacity On/Off schedule to use, when On/Off Schedule is chosen in "Capacity definition type" field
     *
     */
    public Schedule<Boolean> capacityScheduleOnOff;

    /**
     * Table, based on which capacity is defined over time, when TableFunction is chosen in "Capacity definition type" field
     *
     */
    public TableFunction capacityTable;

    /**
     * Move speed of this pool's resource units
     *
     */
    public double speed;

    /**
     * Indicates whether each resource unit should have a unique shape with respect to the shapes of other units in this resource pool.
     * <p>
     * If this checkbox is selected, each unit gets its own copy of the shape returned by the shape functions.
     *
     */
    public boolean uniqueShape;

    /**
     * Whether the resource units are rotated towards movement direction after they are moved in x-y plane
     *
     */
    public boolean enableRotation;

    /**
     * Whether the resource units can be rotated along up-down axis, when they move up or down
     *
     */
    public boolean enableVerticalRotation;

    /**
     * Whether this pool is at home node or home path
     *
     */
    public int homeShapeType;

    /**
     * Node, within which the resource units should be located
     *
     */
    public ShapeRectangle homeNode;

    /**
     * Path along which resource units will be placed
     *
     */
    public ShapePolyLine homePath;

    /**
     * Specifies if utilization statistic will be collected for this pool.
     *
     */
    public boolean enableStats;

//-------------  Parameters getters/setters with onChange callback -------------
    @MireMexInternalCodegenAPI
    private static String[] _parameterNames_xjal = null;

    /** Option to define capacity directly */
    public static final int CAPACITY_DIRECT = 0;

    /** Option to define capacity using a home shape */
    public static final int CAPACITY_HOME_SHAPE = 1;

    /** Option to define capacity using a table function */
    public static final int CAPACITY_TABLE = 2;

    /** Units have a network node as home */
    public static final int HOME_NODE = 0;

    /** Units have a path as home */
    public static final int HOME_PATH = 1;

    /**
     * Represents statistics of utilization of resource pool.
     * <p>
     * Utilization is determined, as time average of division of units in use by total number of units.
     * Periods of time when total number of units equaled 0 are counted with utilization 0.
     * <p>
     * Available only when statistics is enabled for this pool.
     *
     */
    public StatisticsContinuous statsUtilization;

    int reserved;

    // Capacity schedule and capacity On/Off schedule
    public static final int CAPACITY_SCHEDULE = 3;

    /**
     * CAPACITY_SCHEDULE and CAPACITY_SCHEDULE_ON_OFF continue the numbering after CAPACITY_TABLE.
     * generateUnits and calcCapacityChange both switch on all five values; for any other value
     * generateUnits raises an error, while calcCapacityChange keeps the current capacity.
     */
    public static final int CAPACITY_SCHEDULE_ON_OFF = 4;

    /**
     * Supplies the default for type, which is 1. setParametersToDefaultValues assigns it without
     * running any change callback.
     */
    @MireMexInternalCodegenAPI
    public int _type_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return 1;
    }

    /**
     * Every parameter setter below follows this pattern. A value equal to the current one returns
     * at once, so no callback runs. Otherwise the field is stored first, then the parameter's own
     * _xjal callback receives the old value, and the general onChange() runs last. Assigning the
     * field directly, or calling setParameter with callOnChange false, skips both callbacks.
     */
    public void set_type(int type) {
        if (type == this.type) return;
        int _oldValue_xjal = this.type;
        this.type = type;
        onChange_type_xjal(_oldValue_xjal);
        onChange();
    }

    /**
     * Passes the current type as oldValue. The callback never reads oldValue, so this call just
     * re-applies the type rule to the present settings.
     */
    protected void onChange_type() {
        onChange_type_xjal(type);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_type_xjal(int oldValue) {
        // Capacity is recomputed only when it is defined by the home shape. For any other
        // definition a type change leaves the unit count alone. set_capacity adds or removes units
        // only if the recomputed number differs from the current one.
        if (capacityDefinitionType == CAPACITY_HOME_SHAPE) {// to update capacity
            int newCapacity = calcCapacityChange();
            set_capacity(newCapacity);
        }
    }

    @MireMexInternalCodegenAPI
    public int _capacityDefinitionType_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return 0;
    }

    /**
     * Switching the definition type takes effect at once, through the callback below, rather than
     * waiting for the next timeout.
     */
    public void set_capacityDefinitionType(int capacityDefinitionType) {
        if (capacityDefinitionType == this.capacityDefinitionType) return;
        int _oldValue_xjal = this.capacityDefinitionType;
        this.capacityDefinitionType = capacityDefinitionType;
        onChange_capacityDefinitionType_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_capacityDefinitionType() {
        onChange_capacityDefinitionType_xjal(capacityDefinitionType);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_capacityDefinitionType_xjal(int oldValue) {
        // changeCapacity is reset before recalculation. Of the definition types, only the table
        // and the two schedule branches of calcCapacityChange restart the timeout, so for direct
        // or home-shape capacity it stays reset after this call.
        changeCapacity.reset();
        int newCapacity = calcCapacityChange();
        // For direct capacity, calcCapacityChange returns the current value, so set_capacity
        // returns without change. For the other types, units are created or removed to match the
        // new value.
        set_capacity(newCapacity);
    }

    @MireMexInternalCodegenAPI
    public int _capacity_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return 1;
    }

    /**
     * All capacity changes pass through here: user calls, the changeCapacity timeout, and the type
     * and definition callbacks. Only generateUnits rejects a negative capacity. Here a negative
     * value only drops idle units until none is left.
     */
    public void set_capacity(int capacity) {
        if (capacity == this.capacity) return;
        int _oldValue_xjal = this.capacity;
        this.capacity = capacity;
        onChange_capacity_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_capacity() {
        onChange_capacity_xjal(capacity);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_capacity_xjal(int oldValue) {
        // Every addition and removal below goes to the network reached through the port.
        Network network = port.getNetwork();

        // Capacity in-crease, new units are generated
        while (capacity > idleUnits.size() + busyUnits.size()) {
            // Each new unit gets the current total as its index. With a home path, new units
            // therefore continue around the path points where the earlier ones stopped. For
            // example, going from 3 to 5 units creates indexes 3 and 4.
            createUnit(network, idleUnits.size() + busyUnits.size());
        }

        // Capacity de-crease - the first idle units are removed immediately
        // If they are present in busyUnits list, they are removed as soon as they are released
        while (capacity < idleUnits.size() + busyUnits.size() && idleUnits.size() > 0) {
            // Idle units are removed from the front of the list, where the longest-queued ones
            // sit, because created and returned units go to the back. Example: capacity 5 lowered
            // to 2 with 2 idle and 3 busy removes both idle units and leaves a total of 3. The
            // loop then stops because no idle unit is left, and the surplus busy unit is dropped
            // later in takeUnitBack.
            T unit = idleUnits.removeFirst();
            // Dropping the unit from allUnits shifts the indexes that getUnit uses for every later
            // unit.
            allUnits.remove(unit);
            // The unit is hidden first and then taken out of the network.
            network.setItemVisible(unit, false);
            network.removeItem(unit);

            //if this unit was en route to its home location, it is no longer there
            if (type == 1) {
                // For type 1 the network keeps a unitsNotAtHome collection, and a unit that leaves
                // the pool must leave that collection too.
                port.getNetwork().unitsNotAtHome.remove(unit);
            }
        }
        // The network's check event is restarted after every capacity callback, even when no unit
        // was added or removed.
        network.check.restart();
        // Records the busy share after the change. If nothing changed, the same value is added
        // again at the current time.
        updateStats();
    }

    // Capacity schedule
    @MireMexInternalCodegenAPI
    public Schedule<Integer> _capacitySchedule_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return null;
    }

    /**
     * The callback is empty, so replacing the schedule object has no immediate effect. The new
     * schedule is read at the next calcCapacityChange, from the timeout or from a definition-type
     * change.
     */
    public void set_capacitySchedule(Schedule<Integer> capacitySchedule) {
        if (capacitySchedule == this.capacitySchedule) return;
        Schedule<Integer> _oldValue_xjal = this.capacitySchedule;
        this.capacitySchedule = capacitySchedule;
        onChange_capacitySchedule_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_capacitySchedule() {
        onChange_capacitySchedule_xjal(capacitySchedule);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_capacitySchedule_xjal(Schedule<Integer> oldValue) {
    }

    @MireMexInternalCodegenAPI
    public Schedule<Boolean> _capacityScheduleOnOff_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return null;
    }

    /**
     * As with the integer schedule, the new On/Off schedule is read only the next time
     * calcCapacityChange runs.
     */
    public void set_capacityScheduleOnOff(Schedule<Boolean> capacityScheduleOnOff) {
        if (capacityScheduleOnOff == this.capacityScheduleOnOff) return;
        Schedule<Boolean> _oldValue_xjal = this.capacityScheduleOnOff;
        this.capacityScheduleOnOff = capacityScheduleOnOff;
        onChange_capacityScheduleOnOff_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_capacityScheduleOnOff() {
        onChange_capacityScheduleOnOff_xjal(capacityScheduleOnOff);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_capacityScheduleOnOff_xjal(Schedule<Boolean> oldValue) {
    }

    /**
     * The value used for capacity when the schedule is ON
     *
     */
    public int capacityOnValue() {
        // Returns 1, the number of units the pool holds while the On/Off schedule is on.
        // calcCapacityChange uses 0 while it is off, so overriding this method sets the on
        // capacity.
        NetworkResourcePool self = this;
        return 1;
    }


    @MireMexInternalCodegenAPI
    public TableFunction _capacityTable_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return null;
    }

    /**
     * The empty callback means a new table is consulted only from the next capacity recalculation
     * onward.
     */
    public void set_capacityTable(TableFunction capacityTable) {
        if (capacityTable == this.capacityTable) return;
        TableFunction _oldValue_xjal = this.capacityTable;
        this.capacityTable = capacityTable;
        onChange_capacityTable_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_capacityTable() {
        onChange_capacityTable_xjal(capacityTable);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_capacityTable_xjal(TableFunction oldValue) {
    }

    @MireMexInternalCodegenAPI
    public double _speed_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return 10;
    }

    /**
     * The callback is empty, and createUnit hands speed only to units it creates, and only for
     * type 1. A new speed therefore reaches only units created afterwards.
     */
    public void set_speed(double speed) {
        if (speed == this.speed) return;
        double _oldValue_xjal = this.speed;
        this.speed = speed;
        onChange_speed_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_speed() {
        onChange_speed_xjal(speed);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_speed_xjal(double oldValue) {
    }

    /**
     * Creates new instances of the units, which are used in this resource pool
     *
     */
    public ResourceUnit newUnit() {
        // createUnit calls this factory once per unit and casts the result to T. An override must
        // return an instance of the pool's unit type, or that cast fails.
        NetworkResourcePool self = this;
        return new ResourceUnit();
    }

    /**
     * Called when resource pool creates new instance of a unit
     *
     */
    public void onNewUnit(T unit) {
        // Hook run as the last step of createUnit, after the unit has its shapes, home position
        // and place in the network.
        NetworkResourcePool self = this;
    }

    /**
     * Called when resource unit is seized by a certain entity
     *
     */
    public void onSeize(T unit, Entity entity) {
        // Hook run by grant for each unit. By then the unit is already in busyUnits, attached to
        // the entity and marked busy, but stats have not yet been refreshed.
        NetworkResourcePool self = this;
    }

    /**
     * Called when resource unit is released by a certain entity
     *
     */
    public void onRelease(T unit, Entity entity) {
        // Hook run by takeUnitBack when an entity is given. The unit is already out of busyUnits
        // and marked not busy. It may still be removed afterwards if the pool is over capacity.
        NetworkResourcePool self = this;
    }

    /**
     * Called when resource unit is returned home without being released by an entity
     *
     */
    public void onReturnHome(T unit) {
        // takeUnitBack runs this hook instead of onRelease when its entity argument is null.
        NetworkResourcePool self = this;
    }

    /**
     * Shape, which will be drawn for idle units
     *
     */
    public Shape idleUnitShape(T unit) {
        // createUnit queries this once per unit. A null result sets no idle shape. When
        // uniqueShape is true, the returned shape is taken out of its group and cloned for that
        // unit.
        NetworkResourcePool self = this;
        return null;
    }

    /**
     * Shape, which can be drawn for busy units. If the function returns null, no shape is drawn for busy units
     *
     */
    public Shape busyUnitShape(T unit) {
        // createUnit stores the result as the unit's other shape and applies the same null check
        // and cloning rule as for idleUnitShape.
        NetworkResourcePool self = this;
        return null;
    }


    @MireMexInternalCodegenAPI
    public boolean _uniqueShape_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return false;
    }

    /**
     * uniqueShape is read only in createUnit, so a change affects units created later, not
     * existing ones.
     */
    public void set_uniqueShape(boolean uniqueShape) {
        if (uniqueShape == this.uniqueShape) return;
        boolean _oldValue_xjal = this.uniqueShape;
        this.uniqueShape = uniqueShape;
        onChange_uniqueShape_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_uniqueShape() {
        onChange_uniqueShape_xjal(uniqueShape);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_uniqueShape_xjal(boolean oldValue) {
    }

    @MireMexInternalCodegenAPI
    public boolean _enableRotation_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return false;
    }

    /**
     * Rotation flags are passed to units only in createUnit, so existing units keep their settings
     * after a change.
     */
    public void set_enableRotation(boolean enableRotation) {
        if (enableRotation == this.enableRotation) return;
        boolean _oldValue_xjal = this.enableRotation;
        this.enableRotation = enableRotation;
        onChange_enableRotation_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_enableRotation() {
        onChange_enableRotation_xjal(enableRotation);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_enableRotation_xjal(boolean oldValue) {
    }

    @MireMexInternalCodegenAPI
    public boolean _enableVerticalRotation_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return true;
    }

    public void set_enableVerticalRotation(boolean enableVerticalRotation) {
        if (enableVerticalRotation == this.enableVerticalRotation) return;
        boolean _oldValue_xjal = this.enableVerticalRotation;
        this.enableVerticalRotation = enableVerticalRotation;
        onChange_enableVerticalRotation_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_enableVerticalRotation() {
        onChange_enableVerticalRotation_xjal(enableVerticalRotation);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_enableVerticalRotation_xjal(boolean oldValue) {
    }

    @MireMexInternalCodegenAPI
    public int _homeShapeType_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return HOME_NODE;
    }

    /**
     * The home callbacks are empty, so changing the home type, node or path after startup does not
     * move existing units. The values are read again when units are created and when capacity is
     * recomputed from the home shape.
     */
    public void set_homeShapeType(int homeShapeType) {
        if (homeShapeType == this.homeShapeType) return;
        int _oldValue_xjal = this.homeShapeType;
        this.homeShapeType = homeShapeType;
        onChange_homeShapeType_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_homeShapeType() {
        onChange_homeShapeType_xjal(homeShapeType);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_homeShapeType_xjal(int oldValue) {
    }

    @MireMexInternalCodegenAPI
    public ShapeRectangle _homeNode_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return null;
    }

    public void set_homeNode(ShapeRectangle homeNode) {
        if (homeNode == this.homeNode) return;
        ShapeRectangle _oldValue_xjal = this.homeNode;
        this.homeNode = homeNode;
        onChange_homeNode_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_homeNode() {
        onChange_homeNode_xjal(homeNode);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_homeNode_xjal(ShapeRectangle oldValue) {
    }

    @MireMexInternalCodegenAPI
    public ShapePolyLine _homePath_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return null;
    }

    public void set_homePath(ShapePolyLine homePath) {
        if (homePath == this.homePath) return;
        ShapePolyLine _oldValue_xjal = this.homePath;
        this.homePath = homePath;
        onChange_homePath_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_homePath() {
        onChange_homePath_xjal(homePath);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_homePath_xjal(ShapePolyLine oldValue) {
    }

    @MireMexInternalCodegenAPI
    public boolean _enableStats_DefaultValue_xjal() {
        NetworkResourcePool self = this;
        return false;
    }

    /**
     * statsUtilization is created only in onStartup. Turning stats on later does not create it,
     * and turning them off does not remove it. toString checks both the flag and the field, while
     * updateStats checks only the field.
     */
    public void set_enableStats(boolean enableStats) {
        if (enableStats == this.enableStats) return;
        boolean _oldValue_xjal = this.enableStats;
        this.enableStats = enableStats;
        onChange_enableStats_xjal(_oldValue_xjal);
        onChange();
    }

    protected void onChange_enableStats() {
        onChange_enableStats_xjal(enableStats);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_enableStats_xjal(boolean oldValue) {
    }

//-------------  Parameters setters to default values -------------

    @Override
    public void setParametersToDefaultValues() {
        // Assigns the fields directly, not through the set_ methods, so no callback runs and no
        // units are created or removed. The defaults are type 1, direct capacity 1, speed 10, a
        // home node, rotation off, vertical rotation on and stats off.
        super.setParametersToDefaultValues();
        type = _type_DefaultValue_xjal();
        capacityDefinitionType = _capacityDefinitionType_DefaultValue_xjal();
        capacity = _capacity_DefaultValue_xjal();
        capacitySchedule = _capacitySchedule_DefaultValue_xjal();
        capacityScheduleOnOff = _capacityScheduleOnOff_DefaultValue_xjal();
        capacityTable = _capacityTable_DefaultValue_xjal();
        speed = _speed_DefaultValue_xjal();
        uniqueShape = _uniqueShape_DefaultValue_xjal();
        enableRotation = _enableRotation_DefaultValue_xjal();
        enableVerticalRotation = _enableVerticalRotation_DefaultValue_xjal();
        homeShapeType = _homeShapeType_DefaultValue_xjal();
        homeNode = _homeNode_DefaultValue_xjal();
        homePath = _homePath_DefaultValue_xjal();
        enableStats = _enableStats_DefaultValue_xjal();
    }

//-------------  Parameters getters/setters by string name -------------

    @Override
    public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
        // Numeric parameters are read through Number, so an Integer, Long or Double is accepted
        // and narrowed. For example, 2.7 passed for capacity becomes 2. With _callOnChange_xjal
        // true, the set_ method runs its callbacks; otherwise the field is overwritten without
        // them. Unlisted names fall through to the superclass.
        switch (_name_xjal) {
            case "type":
                if (_callOnChange_xjal) set_type(((Number)_value_xjal).intValue());
                else type = ((Number)_value_xjal).intValue();
                return true;
            case "capacityDefinitionType":
                if (_callOnChange_xjal) set_capacityDefinitionType(((Number)_value_xjal).intValue());
                else capacityDefinitionType = ((Number)_value_xjal).intValue();
                return true;
            case "capacity":
                if (_callOnChange_xjal) set_capacity(((Number)_value_xjal).intValue());
                else capacity = ((Number)_value_xjal).intValue();
                return true;
            case "capacitySchedule":
                if (_callOnChange_xjal) set_capacitySchedule((Schedule<Integer>) _value_xjal);
                else capacitySchedule = (Schedule<Integer>) _value_xjal;
                return true;
            case "capacityScheduleOnOff":
                if (_callOnChange_xjal) set_capacityScheduleOnOff((Schedule<Boolean>) _value_xjal);
                else capacityScheduleOnOff = (Schedule<Boolean>) _value_xjal;
                return true;
            case "capacityTable":
                if (_callOnChange_xjal) set_capacityTable((TableFunction) _value_xjal);
                else capacityTable = (TableFunction) _value_xjal;
                return true;
            case "speed":
                if (_callOnChange_xjal) set_speed(((Number)_value_xjal).doubleValue());
                else speed = ((Number)_value_xjal).doubleValue();
                return true;
            case "uniqueShape":
                if (_callOnChange_xjal) set_uniqueShape((Boolean)_value_xjal);
                else uniqueShape = (Boolean)_value_xjal;
                return true;
            case "enableRotation":
                if (_callOnChange_xjal) set_enableRotation((Boolean)_value_xjal);
                else enableRotation = (Boolean)_value_xjal;
                return true;
            case "enableVerticalRotation":
                if (_callOnChange_xjal) set_enableVerticalRotation((Boolean)_value_xjal);
                else enableVerticalRotation = (Boolean)_value_xjal;
                return true;
            case "homeShapeType":
                if (_callOnChange_xjal) set_homeShapeType(((Number)_value_xjal).intValue());
                else homeShapeType = ((Number)_value_xjal).intValue();
                return true;
            case "homeNode":
                if (_callOnChange_xjal) set_homeNode((ShapeRectangle)_value_xjal);
                else homeNode = (ShapeRectangle)_value_xjal;
                return true;
            case "homePath":
                if (_callOnChange_xjal) set_homePath((ShapePolyLine)_value_xjal);
                else homePath = (ShapePolyLine)_value_xjal;
                return true;
            case "enableStats":
                if (_callOnChange_xjal) set_enableStats((Boolean)_value_xjal);
                else enableStats = (Boolean)_value_xjal;
                return true;
        }
        return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getParameter(String _name_xjal) {
        // Primitive values are boxed into Object and then cast unchecked to the caller's T. This
        // method-level T hides the class's own type parameter. A wrong expected type fails with
        // ClassCastException where the caller uses the result, not inside this method.
        Object _result_xjal;
        switch (_name_xjal) {
            case "type":
                _result_xjal = type;
                return (T)_result_xjal;
            case "capacityDefinitionType":
                _result_xjal = capacityDefinitionType;
                return (T)_result_xjal;
            case "capacity":
                _result_xjal = capacity;
                return (T)_result_xjal;
            case "capacitySchedule":
                _result_xjal = capacitySchedule;
                return (T)_result_xjal;
            case "capacityScheduleOnOff":
                _result_xjal = capacityScheduleOnOff;
                return (T)_result_xjal;
            case "capacityTable":
                _result_xjal = capacityTable;
                return (T)_result_xjal;
            case "speed":
                _result_xjal = speed;
                return (T)_result_xjal;
            case "uniqueShape":
                _result_xjal = uniqueShape;
                return (T)_result_xjal;
            case "enableRotation":
                _result_xjal = enableRotation;
                return (T)_result_xjal;
            case "enableVerticalRotation":
                _result_xjal = enableVerticalRotation;
                return (T)_result_xjal;
            case "homeShapeType":
                _result_xjal = homeShapeType;
                return (T)_result_xjal;
            case "homeNode":
                _result_xjal = homeNode;
                return (T)_result_xjal;
            case "homePath":
                _result_xjal = homePath;
                return (T)_result_xjal;
            case "enableStats":
                _result_xjal = enableStats;
                return (T)_result_xjal;
        }
        _result_xjal = super.getParameter(_name_xjal);
        return (T)_result_xjal;
    }

    @Override
    public String[] getParameterNames() {
        // The name array is built once, from the superclass names followed by this class's
        // fourteen, and cached in a static field shared by all pools. Later calls return that same
        // array.
        String[] result = _parameterNames_xjal;

        if (result == null) {
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));

            list.add("type");
            list.add("capacityDefinitionType");
            list.add("capacity");
            list.add("capacitySchedule");
            list.add("capacityScheduleOnOff");
            list.add("capacityTable");
            list.add("speed");
            list.add("uniqueShape");
            list.add("enableRotation");
            list.add("enableVerticalRotation");
            list.add("homeShapeType");
            list.add("homeNode");
            list.add("homePath");
            list.add("enableStats");

            result = list.toArray(new String[list.size()]);
            _parameterNames_xjal = result;
        }

        return result;
    }

//------------- Plain Variables -------------

    LinkedList<T> idleUnits = new LinkedList<T>();
    /**
     * busyUnits holds the units granted to entities, in grant order. Together with idleUnits, its
     * size gives the unit count that capacity is compared against.
     */
    LinkedList<T> busyUnits = new LinkedList<T>();
    /**
     * allUnits keeps every unit still in the pool in creation order. It backs getUnit and
     * resetStats, and entries leave it only when a unit is removed for a capacity decrease.
     */
    private ArrayList<T> allUnits = new ArrayList<T>();

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

//-------------  Internal structure -------------

    /**
     * Returns map of all the contained elements by their names
     *
     */
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // The descriptor map is built on the first call from the superclass descriptors and cached
        // statically for all instances.
        if (elementDesciptors_xjal == null) {
            elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), NetworkResourcePool.class);
        }
        return elementDesciptors_xjal;
    }

// ------------- Internal structure (statechart) -------------

    /**
     * Event timeout, which checks whether a capacity change is needed according to the capacity definition type
     *
     */
    public EventTimeout changeCapacity = new EventTimeout(this);

    @MireMexInternalCodegenAPI
    protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(EventTimeout _e) {
        // Gives the capacity timeout a readable name; any other timeout is named by the
        // superclass.
        if (_e == changeCapacity) return "changeCapacity";
        return super.getNameOf(_e);
    }

    @Override
    @MireMexInternalCodegenAPI
    public EventTimeout.Mode getModeOf(EventTimeout _e) {
        // The timeout runs in user mode. Its times come from start() in doStart and from restartTo
        // in calcCapacityChange.
        if (_e == changeCapacity) return EVENT_TIMEOUT_MODE_USER;
        return super.getModeOf(_e);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getFirstOccurrenceTime(EventTimeout _e) {
        // The first check happens at the current model time.
        if (_e == changeCapacity) {
            double _t = time();
            return _t;
        }
        return super.getFirstOccurrenceTime(_e);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double evaluateTimeoutOf(EventTimeout _e) {
        if (_e == changeCapacity) {
            // The recurrence is 1 minute converted to model time units. For example, with hours as
            // the model unit this gives about 0.0167.
            double _t = 1;
            _t = toModelTime(_t, MINUTE);
            return _t;
        }
        return super.evaluateTimeoutOf(_e);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(EventTimeout _e) {
        if (_e == changeCapacity) {
            EventTimeout self = _e;
            // Each occurrence recomputes capacity. For table and schedule types,
            // calcCapacityChange also reschedules this timeout to the next change time before
            // set_capacity applies the value.
            int newCapacity = calcCapacityChange();
            set_capacity(newCapacity);
            return;
        }

        super.executeActionOf(_e);
    }


//-------------  Collection Functions-------------

    /**
     * Describes the resource pool with its idle and busy units
     *
     */
    @Override
    public String toString() {
        // Builds a multi-line report. Idle and busy units are each listed up to 100 entries, so
        // 150 idle units print 100 entries followed by a line holding "...".
        String s = getFullName() + ": ResourcePool" + "\n";
        s += Messages.get(Messages.TOSTR_CAPACITY) + format(capacity) + "\n";
        // Utilization is printed only when statistics are enabled and collected.
        if (enableStats && statsUtilization != null)
            s += Messages.get(Messages.TOSTR_UTILIZATION) + format(statsUtilization.mean()) + "\n";
        s += Messages.get(Messages.TOSTR_IDLE) + format(idle()) + "\n";
        int count = 0;
        for (ResourceUnit u : idleUnits) {
            s += "  " + u + "\n";
            if (++count >= 100) break;
        }

        // The ellipsis appears only above 100. Exactly 100 units are printed in full with no
        // ellipsis.
        if (idle() > 100)
            s += "  ...\n";
        s += Messages.get(Messages.TOSTR_BUSY) + format(busy()) + "\n";

        count = 0;
        for (ResourceUnit u : busyUnits) {
            s += "  " + u + "\n";
            if (++count >= 100) break;
        }

        // Unlike the idle section, the busy ellipsis ends without a newline.
        if (busy() > 100)
            s += "  ...";
        return s;
    }

    /**
     * Quantity of idle units in the resource pool
     *
     */
    public int idle() {
        return idleUnits.size();
    }

    /**
     * Resets units utilization statistics, related to this pool.
     *
     */
    public void resetStats() {
        // Statistics are reset only if they were created at startup. Each unit's own statistics
        // are reset too, busy units included.
        if (statsUtilization != null)
            statsUtilization.reset();
        for (ResourceUnit unit : allUnits) {
            unit.resetStats();
        }
    }

    /**
     * Quantity of busy units in the resource pool
     *
     */
    public int busy() {
        return busyUnits.size();
    }

    void updateStats() {
        if (statsUtilization != null) {
            // total is a double, so busy()/total is not integer division. For example, 3 busy and
            // 1 idle gives 0.75, and an empty pool records 0 instead of dividing by zero.
            double total = idle() + busy();
            double utilization = (total == 0) ? 0 : busy() / total;
            statsUtilization.add(utilization, time());
        }
    }

    private void generateUnits() {
        // Validation runs before any unit exists. It requires a network, a non-negative capacity,
        // a home node or path matching homeShapeType, and a network group. A failing check calls
        // error, after highlighting the offending shape for the home checks.
        Network network = port.getNetwork();
        if (network == null) error(Messages.get(Messages.ERROR_NETWORK_NOT_DEFINED));
        // initialize() runs before the group checks, which read network.networkGroup.
        network.initialize();
        if (capacity < 0) error(Messages.get(Messages.ERROR_CAPACITY_NEGATIVE));
        if (homeShapeType == HOME_NODE && homeNode == null) {
            error(Messages.get(Messages.ERROR_NETRESPOOL_NO_HOME));
        }
        if (homeShapeType == HOME_PATH && homePath == null) {
            error(Messages.get(Messages.ERROR_NETRESPOOL_NO_HOME));
        }
        if (network.networkGroup == null) {
            error(Messages.format(Messages.ERROR_NETENTER_NO_NETGROUP, network.getName()));
        }

        // The node check uses != and the path check uses ==. A home node has to sit in the network
        // group, while a home path must lie outside it; createUnit maps its points to nodes by
        // coordinates.
        if (homeShapeType == HOME_NODE && homeNode.getGroup() != network.networkGroup) {
            network.highLightErrorRectangle(homeNode);
            error(Messages.format(Messages.ERROR_NETRESPOOL_HOME_NOT_IN_GROUP, homeNode.getName(), network.networkGroup.getName()));
        }
        if (homeShapeType == HOME_PATH && homePath.getGroup() == network.networkGroup) {
            network.highLightErrorShape(homePath, new int[1]);
            error(Messages.format(Messages.ERROR_NETRESPOOL_HOMEPATH_IN_GROUP, homePath.getName(), network.networkGroup.getName()));
        }

        // When the network is hidden, a home path is hidden as well. A home node is left as it is.
        if (network.hideNetwork && homeShapeType == HOME_PATH) {
            homePath.setVisible(false);
        }

        // For every type except direct, capacity is overwritten from calcCapacityChange before
        // units are created. For table and schedule types this also schedules the first change.
        // The field is assigned directly, so no change callback runs here.
        switch (capacityDefinitionType) {
            case CAPACITY_DIRECT:
                break;
            case CAPACITY_HOME_SHAPE:
            case CAPACITY_TABLE:
            case CAPACITY_SCHEDULE:
            case CAPACITY_SCHEDULE_ON_OFF:
                capacity = calcCapacityChange();
                break;
            default:
                error("Invalid capacity definition type: " + capacityDefinitionType);
        }

        // Units get indexes 0 to capacity-1, and a capacity of 0 creates none.
        for (int i = 0; i < capacity; i++) {
            createUnit(network, i);
        }
    }

    /**
     * Moves quantity units from the front of idleUnits to the end of busyUnits and attaches each
     * to the entity. The caller must ensure enough idle units exist, because removeFirst on an
     * empty LinkedList throws NoSuchElementException. A quantity of 0 grants nothing but still
     * records a stats entry.
     */
    void grant(Entity entity, int quantity) {
        for (int i = 0; i < quantity; i++) {
            // Front removal pairs with addLast on return, so idle units are handed out in the
            // order they became idle.
            T unit = idleUnits.removeFirst();
            busyUnits.addLast(unit);
            entity.addNetworkResourceUnit(unit);
            unit.setBusy(true);
            onSeize(unit, entity);

            //whether or not it was going home, it is no longer en route there
            if (type == 1) {
                port.getNetwork().unitsNotAtHome.remove(unit);
            }
        }

        // One stats entry is recorded for the whole batch, not one per unit.
        updateStats();
    }

    /**
     * Returns a unit to the pool after an entity releases it, or with a null entity when it is
     * sent home. busyUnits.remove does nothing if the unit is not in the list, and the remaining
     * steps still run.
     */
    void takeUnitBack(Entity entity, ResourceUnit unit, boolean movingGoHome) {
        T u = (T) unit;
        busyUnits.remove(u);
        u.setBusy(false);
        if (entity != null)
            onRelease(u, entity);
        else
            onReturnHome(u);

        // If capacity is decreased, the unit is removed straight away
        if (capacity >= idleUnits.size() + busyUnits.size() + 1) {
            // The +1 counts this unit, which has already been taken out of busyUnits. Example:
            // capacity 2 with 0 idle and 2 busy left after removal tests 2 >= 3, which is false,
            // so the unit leaves the pool. With 1 busy left, 2 >= 2 holds and the unit rejoins
            // idleUnits at the back.
            idleUnits.addLast(u);
            // For type 1, a unit sent home that is not at its home location is added to the
            // network's unitsNotAtHome.
            if (type == 1 && movingGoHome && u.getNetworkLocation() != u.getNetworkHomeLocation())
                port.getNetwork().unitsNotAtHome.add(u);
        } else {
            // A surplus unit leaves allUnits and the network in the same way as in the
            // capacity-decrease loop of onChange_capacity_xjal.
            allUnits.remove(u);
            port.getNetwork().setItemVisible(u, false);
            port.getNetwork().removeItem(u);
        }

        updateStats();
    }

    private void createUnit(Network network, int index) {
        // The unit is set up in a fixed order: pool and lists, home position, shapes, network
        // placement, speed and rotation. It is then added to the network and made visible, and
        // only after that is onNewUnit called.
        T unit = (T) newUnit();
        unit.setResourcePool(this);
        idleUnits.addLast(unit);
        allUnits.add(unit);
        ShapeRectangle home;
        // Infinite coordinates remain for a home node. Only a home path supplies an exact x, y and
        // z, taken from one of its points.
        double x = Double.POSITIVE_INFINITY, y = Double.POSITIVE_INFINITY, z = Double.POSITIVE_INFINITY;
        if (homeShapeType == HOME_NODE)
            home = homeNode;
        else {
            // Units are spread over the points of the home path
            index = index % homePath.getNPoints();
            // The point's absolute position, path origin plus point offset, is made relative to
            // the network group by subtracting the group's position. The node rectangle containing
            // that point becomes the unit's home.
            x = homePath.getX() + homePath.getPointDx(index) - network.networkGroup.getX();
            y = homePath.getY() + homePath.getPointDy(index) - network.networkGroup.getY();
            home = network.findNodeRectangleContainingPoint(x, y);
            if (home == null) {
                network.highLightErrorShape(homePath, new int[]{index});
                error(Messages.format(Messages.ERROR_NETRESPOOL_PATH_NOT_IN_NODE, homePath.getName()));
            }

            // With a Path3D home drawn in 3D, z follows the path's own point height; otherwise the
            // unit sits at the top of its home node.
            if (homePath instanceof Path3D && network.networkGroup.getDrawMode().has3D()) {
                z = Utils3D.getTopZ(homePath) + ((Path3D) homePath).getPointDz(index) - network.networkGroup.getZ();
            } else {
                z = Utils3D.getTopZ(home);
            }
        }
        // Type 0 units get a transparent color; units of other types keep whatever color they were
        // created with.
        if (type == 0) {
            unit.setColor(UtilitiesColor.transparent);
        }

        Shape idleShape = idleUnitShape(unit);
        if (idleShape != null) {
            // With uniqueShape, the shape is detached from its group and a clone is used, so each
            // unit owns its shape. Without it, units receive whatever object the function returns,
            // possibly one shared by several units.
            if (uniqueShape) {
                UtilsInternal_xjal.removeFromGroup_xjal(idleShape);
                idleShape = idleShape.clone();
            }
            unit.setShape(idleShape);
        }

        Shape busyShape = busyUnitShape(unit);
        if (busyShape != null) {
            if (uniqueShape) {
                UtilsInternal_xjal.removeFromGroup_xjal(busyShape);
                busyShape = busyShape.clone();
            }
            unit.setOtherShape(busyShape);
        }

        // setNetwork receives the home node resolved above, and setNetworkHomePosition the point
        // coordinates, or the infinite defaults for a home node.
        unit.setNetwork(network, home);
        unit.setNetworkHomePosition(x, y, z);
        // Only type 1 units receive the pool speed.
        if (type == 1) {
            unit.setNetworkSpeed(speed);
        }
        unit.enableRotation(enableRotation, enableVerticalRotation);
        network.addItem(unit);
        network.setItemVisible(unit, true);
        onNewUnit(unit);
    }

    /**
     * Returns i-th resource unit in the pool
     *
     */
    public T getUnit(int index) {
        // Indexes follow creation order in allUnits. Units removed on capacity decrease shift
        // later units down, and an index outside 0..size-1 throws IndexOutOfBoundsException.
        return allUnits.get(index);
    }


    /**
     * Calculates new capacity, according to the "Capacity definition type" and restarts changeCapacity timeout
     *
     */
    int calcCapacityChange() {
        // Direct and home-shape types return at once without touching the changeCapacity timeout.
        // Home-shape capacity is the number of home path points, or 1 with a home node. Table and
        // schedule types read the value for now and the time of the next change, then restart the
        // timeout to that time.
        int newCapacity;
        double nextTime;

        switch (capacityDefinitionType) {
            case CAPACITY_DIRECT:
                return capacity;
            case CAPACITY_HOME_SHAPE:
                return (homeShapeType == HOME_PATH ? homePath.getNPoints() : 1);
            case CAPACITY_TABLE:
                // The table value is truncated toward zero, so 3.8 gives 3 units.
                newCapacity = (int) capacityTable.get(time());
                nextTime = capacityTable.getNextArgument(time());
                break;
            case CAPACITY_SCHEDULE:
                newCapacity = capacitySchedule.getValue();
                nextTime = capacitySchedule.getTimeOfNextValue();
                break;
            case CAPACITY_SCHEDULE_ON_OFF:
                // While the schedule is on, the pool holds capacityOnValue() units; while it is
                // off, it holds 0.
                newCapacity = capacityScheduleOnOff.getValue() ? capacityOnValue() : 0;
                nextTime = capacityScheduleOnOff.getTimeOfNextValue();
                break;
            default:
                return capacity;
        }

        // Only the table and schedule branches reach this point, so the timeout follows whichever
        // source is currently driving capacity.
        changeCapacity.restartTo(nextTime);
        return newCapacity;
    }


    /**
     * The font and the colors below serve the pool's icon shapes through the getShape* methods.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _textAvailable_Font = new Font("SansSerif", Font.PLAIN, 8);
    protected static final Color _polyline_Line_Color = new Color(0xFF1B42AA, /*hasAlpha*/true);
    protected static final Color _polyline1_Line_Color = new Color(0xFF1B42AA, /*hasAlpha*/true);
    /** Fill the shape with a color*/
    protected static final Color _oval_Fill_Color = new Color(0xFF1B42AA, /*hasAlpha*/true);
    /** Fill the shape with a color*/
    protected static final Color _oval1_Fill_Color = new Color(0xFF1B42AA, /*hasAlpha*/true);
    /** Fill the shape with a color*/
    protected static final Color _oval2_Fill_Color = new Color(0xFF1B42AA, /*hasAlpha*/true);
    protected static final Color _polyline2_Line_Color = new Color(0xFF1B42AA, /*hasAlpha*/true);

    /**
     * Shape ids used by the getShape* switches. Ids 1 to 9 make up _icon_content, presentation is
     * 0, icon is -1, and _SHAPE_NEXT_ID_xjal follows the last id.
     */
    protected static final int roundRect = 1;
    protected static final int textAvailable = 2;
    protected static final int clickSensitiveArea = 3;
    protected static final int polyline = 4;
    protected static final int polyline1 = 5;
    protected static final int oval = 6;
    protected static final int oval1 = 7;
    protected static final int oval2 = 8;
    protected static final int polyline2 = 9;
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 10;
    // subshapes
    @MireMexInternalCodegenAPI
    protected static final int[] _presentation_content = new int[0];
    /** Presentation group */
    protected static final int presentation = 0;
    /** Indicates whether user-defined public presentation for this active object class is defined. */
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() { return false; }

    /**
     * Returns whether embedded agents presentation is visible at runtime.
     *
     * @param _a agent whose embedded agents box is checked.
     */
    @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
        return super.isEmbeddedAgentPresentationVisible(_a);
    }

    /**
     * The icon group holds all nine icon shapes, ids 1 through 9.
     */
    @MireMexInternalCodegenAPI
    protected static final int[] _icon_content = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
    /** Icon group */
    protected static final int icon = -1;


    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX_xjal() {
        // Point offsets of polyline relative to its position (43, 50) from getShapeX and
        // getShapeY. Their count matches getShapeNPoints.
        return new double[]{0, 22, 22};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY_xjal() {
        return new double[]{0, 0, 5};

    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDX_xjal() {
        // The four offsets of polyline1 match the count of 4 given in getShapeNPoints.
        return new double[]{0, 0, 30, 30};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDY_xjal() {
        return new double[]{0, 5, 5, 0};

    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX_xjal() {
        // polyline2's offsets run upward with negative dy, from its position (32, 56).
        return new double[]{0, 0, 8};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY_xjal() {
        return new double[]{0, -8, -8};

    }


    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int _shape, int _index, double clickx, double clicky) {
        // A click on clickSensitiveArea is consumed and returns true; clicks on other shapes go to
        // the superclass.
        switch (_shape) {
            case clickSensitiveArea:
                return true;
        }
        return super.onShapeClick(_shape, _index, clickx, clicky);
    }

    // Get shape structure data
    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int _shape) {
        // Only the two groups have content here: the icon lists its nine shapes, and the
        // presentation group is empty.
        switch (_shape) {
            case icon:
                return _icon_content;
            case presentation:
                return _presentation_content;
        }
        return super.getShapeGroupContent(_shape);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int _shape) {
        switch (_shape) {
            case roundRect:
                return "roundRect";
            case textAvailable:
                return "textAvailable";
            case clickSensitiveArea:
                return "clickSensitiveArea";
            case polyline:
                return "polyline";
            case polyline1:
                return "polyline1";
            case oval:
                return "oval";
            case oval1:
                return "oval1";
            case oval2:
                return "oval2";
            case polyline2:
                return "polyline2";
        }
        return super.getNameOfShape(_shape);
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int _shape) {
        switch (_shape) {
            case roundRect:
                // roundRect and clickSensitiveArea are both rounded rectangles. The larger
                // clickSensitiveArea, 30 by 15 against 26 by 9, surrounds the visible roundRect.
                return SHAPE_ROUNDED_RECTANGLE;
            case textAvailable:
                return SHAPE_TEXT;
            case clickSensitiveArea:
                return SHAPE_ROUNDED_RECTANGLE;
            case polyline:
                return SHAPE_POLYLINE;
            case polyline1:
                return SHAPE_POLYLINE;
            case oval:
                return SHAPE_OVAL;
            case oval1:
                return SHAPE_OVAL;
            case oval2:
                return SHAPE_OVAL;
            case polyline2:
                return SHAPE_POLYLINE;
            case icon:
                return SHAPE_GROUP;
            case presentation:
                return SHAPE_GROUP;
        }
        return super.getShapeType(_shape);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int _shape, int POINT_INDEX_xjal) {
        // Positions are fixed for each shape. POINT_INDEX_xjal is passed on only to the
        // superclass.
        switch (_shape) {
            case roundRect:
                return 37d;
            case textAvailable:
                return 50d;
            case clickSensitiveArea:
                return 35d;
            case polyline:
                return 43d;
            case polyline1:
                return 35d;
            case oval:
                return 32d;
            case oval1:
                return 40d;
            case oval2:
                return 33d;
            case polyline2:
                return 32d;
        }
        return super.getShapeX(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int _shape, int POINT_INDEX_xjal) {
        switch (_shape) {
            case roundRect:
                return 53d;
            case textAvailable:
                return 68d;
            case clickSensitiveArea:
                return 50d;
            case polyline:
                return 50d;
            case polyline1:
                return 60d;
            case oval:
                return 56d;
            case oval1:
                return 48d;
            case oval2:
                return 49d;
            case polyline2:
                return 56d;
        }
        return super.getShapeY(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int _shape, int POINT_INDEX_xjal) {
        // Only the three polylines get a line color here. The other icon shapes return null.
        switch (_shape) {
            case roundRect:
                return null;
            case clickSensitiveArea:
                return null;
            case polyline:
                return _polyline_Line_Color;
            case polyline1:
                return _polyline1_Line_Color;
            case oval:
                return null;
            case oval1:
                return null;
            case oval2:
                return null;
            case polyline2:
                return _polyline2_Line_Color;
        }
        return super.getShapeLineColor(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int _shape, int POINT_INDEX_xjal) {
        switch (_shape) {
            case roundRect:
                // The icon background shows pool state: white when capacity is 0, light sky blue
                // while any unit is idle, and gold when all units are busy.
                return capacity == 0
                        ? UtilitiesColor.white
                        : (idleUnits.size() > 0
                        ? UtilitiesColor.lightSkyBlue
                        : UtilitiesColor.gold);
            case textAvailable:
                return UtilitiesColor.green;
            case oval:
                return _oval_Fill_Color;
            case oval1:
                return _oval1_Fill_Color;
            case oval2:
                return _oval2_Fill_Color;
        }
        return super.getShapeFillColor(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int _shape, int POINT_INDEX_xjal) {
        switch (_shape) {
            case roundRect:
                return LINE_STYLE_SOLID;
            case clickSensitiveArea:
                return LINE_STYLE_SOLID;
            case polyline:
                return LINE_STYLE_SOLID;
            case polyline1:
                return LINE_STYLE_SOLID;
            case oval:
                return LINE_STYLE_SOLID;
            case oval1:
                return LINE_STYLE_SOLID;
            case oval2:
                return LINE_STYLE_SOLID;
            case polyline2:
                return LINE_STYLE_SOLID;
        }
        return super.getShapeLineStyle(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int _shape, int POINT_INDEX_xjal) {
        // Only polyline and polyline1 get width 2; polyline2 falls through to the superclass.
        switch (_shape) {
            case polyline:
                return 2d;
            case polyline1:
                return 2d;
        }
        return super.getShapeLineWidth(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int _shape, int POINT_INDEX_xjal) {
        // The ovals are 4 by 4.
        switch (_shape) {
            case roundRect:
                return 26d;
            case clickSensitiveArea:
                return 30d;
            case oval:
                return 4d;
            case oval1:
                return 4d;
            case oval2:
                return 4d;
        }
        return super.getShapeWidth(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int _shape, int POINT_INDEX_xjal) {
        switch (_shape) {
            case roundRect:
                return 9d;
            case clickSensitiveArea:
                return 15d;
            case oval:
                return 4d;
            case oval1:
                return 4d;
            case oval2:
                return 4d;
        }
        return super.getShapeHeight(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int _shape, int POINT_INDEX_xjal) {
        switch (_shape) {
            case roundRect:
                return 3d;
            case clickSensitiveArea:
                return 5d;
            case oval:
                return 2d;
            case oval1:
                return 2d;
            case oval2:
                return 2d;
        }
        return super.getShapeRadiusX(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int _shape, int POINT_INDEX_xjal) {
        switch (_shape) {
            case roundRect:
                return 3d;
            case clickSensitiveArea:
                return 5d;
            case oval:
                // The ovals reuse their x radius of 2 for y, so each is drawn as a circle in its 4
                // by 4 box.
                return getShapeRadiusX(_shape, POINT_INDEX_xjal);
            case oval1:
                return getShapeRadiusX(_shape, POINT_INDEX_xjal);
            case oval2:
                return getShapeRadiusX(_shape, POINT_INDEX_xjal);
        }
        return super.getShapeRadiusY(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int _shape, int POINT_INDEX_xjal) {
        // The counts match the lengths of the point arrays: 3, 4 and 3.
        switch (_shape) {
            case polyline:
                return 3;
            case polyline1:
                return 4;
            case polyline2:
                return 3;
        }
        return super.getShapeNPoints(_shape, POINT_INDEX_xjal);
    }

    /**
     * These arrays are computed once when the class loads and are returned as the same objects to
     * every caller.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDX = _polyline1_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDY = _polyline1_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX = _polyline2_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY = _polyline2_pointsDY_xjal();

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int _shape, int POINT_INDEX_xjal) {
        switch (_shape) {
            case polyline:
                return _polyline_pointsDX;
            case polyline1:
                return _polyline1_pointsDX;
            case polyline2:
                return _polyline2_pointsDX;
        }
        return super.getShapePointsDx(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int _shape, int POINT_INDEX_xjal) {
        switch (_shape) {
            case polyline:
                return _polyline_pointsDY;
            case polyline1:
                return _polyline1_pointsDY;
            case polyline2:
                return _polyline2_pointsDY;
        }
        return super.getShapePointsDy(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(int _shape, int POINT_INDEX_xjal) {
        switch (_shape) {
            case textAvailable:
                // Shows idle units against capacity. With 2 idle units and capacity 5, the icon
                // reads "2 / 5".
                return format(idleUnits.size()) + " / " + format(capacity);
        }
        return super.getShapeText(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Font getShapeFont(int _shape, int POINT_INDEX_xjal) {
        switch (_shape) {
            case textAvailable:
                return _textAvailable_Font;
        }
        return super.getShapeFont(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int _shape, int POINT_INDEX_xjal) {
        switch (_shape) {
            case textAvailable:
                return ALIGNMENT_CENTER;
        }
        return super.getShapeTextAlignment(_shape, POINT_INDEX_xjal);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int _shape) {
        switch (_shape) {
            case presentation:
                return null;
        }
        return super.getPersistentShape(_shape);
    }

    /**
     * Draws the model elements (ports, parameters, plain variables and functions) of the agent.
     *
     * @param _g Graphics2D context
     * @param _publicOnly whether only public elements are drawn
     */
    @MireMexInternalCodegenAPI
    @Override
    public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
        // Superclass elements are drawn first, with the superclass flag set, then this class's
        // port, parameters, plain variables and functions at fixed canvas points.
        super.drawModelElements(_panel, _g, _publicOnly, true);
        drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);    // Ports
        drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);    // Parameters
        drawModelElements_PlainVariables_xjal(_panel, _g, _publicOnly, _isSuperClass);    // Plain Variables
        drawModelElements_Functions_xjal(_panel, _g, _publicOnly, _isSuperClass);    // Functions
    }

    @MireMexInternalCodegenAPI
    private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass){
        // The port is skipped only when drawing public elements for a superclass.
        if (_isSuperClass && _publicOnly) return;
        drawPort(_panel, _g, 50, 50, -10, -20, null, port);
    }

    @MireMexInternalCodegenAPI
    private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass){
        // Each parameter is drawn only when non-public elements are requested. Function-valued
        // parameters pass null and 4096 instead of a value.
        if (!_publicOnly) drawParameter(_panel, _g, 350, 50, 10, 0, "type", type, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 150, 10, 0, "capacityDefinitionType", capacityDefinitionType, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 300, 10, 0, "capacity", capacity, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 350, 10, 0, "capacitySchedule", capacitySchedule, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 400, 10, 0, "capacityScheduleOnOff", capacityScheduleOnOff, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 450, 10, 0, "capacityOnValue", null, 4096);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 500, 10, 0, "capacityTable", capacityTable, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 550, 10, 0, "speed", speed, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 600, 10, 0, "newUnit", null, 4096);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 650, 10, 0, "onNewUnit", null, 4096);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 700, 10, 0, "onSeize", null, 4096);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 750, 10, 0, "onRelease", null, 4096);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 800, 10, 0, "onReturnHome", null, 4096);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 850, 10, 0, "idleUnitShape", null, 4096);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 900, 10, 0, "busyUnitShape", null, 4096);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 950, 10, 0, "uniqueShape", uniqueShape, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 1000, 10, 0, "enableRotation", enableRotation, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 1050, 10, 0, "enableVerticalRotation", enableVerticalRotation, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 1100, 10, 0, "homeShapeType", homeShapeType, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 1150, 10, 0, "homeNode", homeNode, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 1200, 10, 0, "homePath", homePath, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 1250, 10, 0, "enableStats", enableStats, 0);
    }

    @MireMexInternalCodegenAPI
    private void drawModelElements_PlainVariables_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass){
        // statsUtilization is drawn at (550, 200) and the constants near x 360;
        // onClickModelAt_PlainVariables_xjal uses the same points.
        if (!_publicOnly) drawPlainVariable(_panel, _g, 550, 200, 10, 0, "statsUtilization", statsUtilization, false);
        if (!_publicOnly) drawPlainVariable(_panel, _g, 360, 170, 10, 0, "CAPACITY_DIRECT", CAPACITY_DIRECT, true);
        if (!_publicOnly) drawPlainVariable(_panel, _g, 360, 190, 10, 0, "CAPACITY_HOME_SHAPE", CAPACITY_HOME_SHAPE, true);
        if (!_publicOnly) drawPlainVariable(_panel, _g, 360, 260, 10, 0, "CAPACITY_TABLE", CAPACITY_TABLE, true);
        if (!_publicOnly) drawPlainVariable(_panel, _g, 360, 70, 10, 0, "HOME_NODE", HOME_NODE, true);
        if (!_publicOnly) drawPlainVariable(_panel, _g, 360, 90, 10, 0, "HOME_PATH", HOME_PATH, true);
        if (!_publicOnly) drawPlainVariable(_panel, _g, 360, 210, 10, 0, "CAPACITY_SCHEDULE", CAPACITY_SCHEDULE, true);
        if (!_publicOnly) drawPlainVariable(_panel, _g, 360, 230, 10, 0, "CAPACITY_SCHEDULE_ON_OFF", CAPACITY_SCHEDULE_ON_OFF, true);
    }

    @MireMexInternalCodegenAPI
    private void drawModelElements_Functions_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass){
        // Functions are drawn but have no click target in onClickModelAt.
        if (!_publicOnly) drawFunction(_panel, _g, 550, 50, 10, 0, "idle");
        if (!_publicOnly) drawFunction(_panel, _g, 550, 250, 10, 0, "resetStats");
        if (!_publicOnly) drawFunction(_panel, _g, 550, 100, 10, 0, "busy");
        if (!_publicOnly) drawFunction(_panel, _g, 550, 150, 10, 0, "getUnit");
    }

    /**
     * Opens an inspect window for the model element at the clicked point.
     *
     * @param _panel presentation panel that dispatches
     * @param _x simulation canvas x coordinate
     * @param _y simulation canvas y coordinate
     * @param _clickCount number of clicks
     * @param _publicOnly whether only public elements are considered
     * @return true if an inspect window was opened for an element of this agent
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
        // Checks parameters, then plain variables, then the port. The first element whose drawn
        // position contains the click opens an inspect window, and the superclass is asked only if
        // none matches.
        if (onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))
            return true;        // Parameters
        if (onClickModelAt_PlainVariables_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))
            return true;        // Plain Variables
        if (onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))
            return true;        // Ports
        return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
    }

    @MireMexInternalCodegenAPI
    private boolean onClickModelAt_Parameters_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
        // The click positions repeat the drawParameter coordinates. Function-valued entries such
        // as capacityOnValue, newUnit and the hooks have no click target.
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 50)) {
            _panel.addInspect(350, 50, this, "type");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 150)) {
            _panel.addInspect(350, 150, this, "capacityDefinitionType");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 300)) {
            _panel.addInspect(350, 300, this, "capacity");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 350)) {
            _panel.addInspect(350, 350, this, "capacitySchedule");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 400)) {
            _panel.addInspect(350, 400, this, "capacityScheduleOnOff");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 500)) {
            _panel.addInspect(350, 500, this, "capacityTable");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 550)) {
            _panel.addInspect(350, 550, this, "speed");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 950)) {
            _panel.addInspect(350, 950, this, "uniqueShape");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 1000)) {
            _panel.addInspect(350, 1000, this, "enableRotation");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 1050)) {
            _panel.addInspect(350, 1050, this, "enableVerticalRotation");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 1100)) {
            _panel.addInspect(350, 1100, this, "homeShapeType");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 1150)) {
            _panel.addInspect(350, 1150, this, "homeNode");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 1200)) {
            _panel.addInspect(350, 1200, this, "homePath");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 350, 1250)) {
            _panel.addInspect(350, 1250, this, "enableStats");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean onClickModelAt_PlainVariables_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
        // Each position repeats the drawPlainVariable coordinates.
        if (!_publicOnly &&
                modelElementContains(_x, _y, 550, 200)) {
            _panel.addInspect(550, 200, this, "statsUtilization");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 360, 170)) {
            _panel.addInspect(360, 170, this, "CAPACITY_DIRECT");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 360, 190)) {
            _panel.addInspect(360, 190, this, "CAPACITY_HOME_SHAPE");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 360, 260)) {
            _panel.addInspect(360, 260, this, "CAPACITY_TABLE");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 360, 70)) {
            _panel.addInspect(360, 70, this, "HOME_NODE");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 360, 90)) {
            _panel.addInspect(360, 90, this, "HOME_PATH");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 360, 210)) {
            _panel.addInspect(360, 210, this, "CAPACITY_SCHEDULE");
            return true;
        }
        if (!_publicOnly &&
                modelElementContains(_x, _y, 360, 230)) {
            _panel.addInspect(360, 230, this, "CAPACITY_SCHEDULE_ON_OFF");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean onClickModelAt_Ports_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
        // Mirrors the skip rule in drawModelElements_Ports_xjal, so a port that is not drawn
        // cannot be clicked.
        if (_isSuperClass && _publicOnly) return false;
        if (modelElementContains(_x, _y, 50, 50)) {
            _panel.addInspect(50, 50, this, "port");
            return true;
        }
        return false;
    }

    /**
     * Through this port the pool reaches its network everywhere via port.getNetwork(). onStartup
     * registers it before units are generated, and onDestroy unregisters it.
     */
    public NetworkResourcePoolPort port = new NetworkResourcePoolPort(this);

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098872777668926L;

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> _p) {
        if (_p == port) return "port";
        return super.getNameOf(_p);
    }

    /**
     * {@link AgentList Population} constructor.
     *
     * @param engine the engine
     * @param owner the owner agent
     * @param ownerPopulation population, to which the agent is added
     */
    public NetworkResourcePool(Engine engine,
                               Agent owner,
                               AgentList<? extends NetworkResourcePool> ownerPopulation) {
        // Creates the agent inside a population and sets up references right away.
        super(engine, owner, (AgentList)ownerPopulation);
        instantiateBaseStructureThis_xjal();
    }

    /**
     * Recursively calls when owner of the agent is changed, and we need to refresh all references.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void onOwnerChanged_xjal() {
        // Rebuilds references after the owner changes.
        super.onOwnerChanged_xjal();
        setupReferences_xjal();
    }

    /**
     * Recursively instantiates all references of agents, inside owned embedded structure.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        instantiateBaseStructureThis_xjal();
    }

    /**
     * Instantiates all references of agents inside <b>this</b> agent.
     */
    @MireMexInternalCodegenAPI
    private void instantiateBaseStructureThis_xjal() {
        setupReferences_xjal();
    }

    /**
     * Should be called on owner change or when new population is added, or references are instantiated.
     */
    @MireMexInternalCodegenAPI
    private void setupReferences_xjal() {
    }

    /**
     * Constructor without parameters
     */
    public NetworkResourcePool() {
    }

    /**
     * This constructor can be used to create an agent on-the-fly.
     *
     * @param type Type of the resource pool
     * @param capacityDefinitionType How the capacity of this resource pool is defined: directly, by the home shape,
     * by a table function, by a schedule or by an On/Off schedule
     * @param capacity Number of resource units in the pool
     * @param capacitySchedule Capacity schedule to use, when Schedule is chosen in "Capacity definition type" field
     * @param capacityScheduleOnOff Capacity On/Off schedule to use, when On/Off Schedule is chosen in "Capacity definition type" field
     * @param capacityTable Table, based on which capacity is defined over time, when TableFunction is chosen in "Capacity definition type" field
     * @param speed Move speed of this pool's resource units
     * @param uniqueShape Indicates whether each resource unit should have a unique shape with respect to the shapes of other units in this resource pool.
     * @param enableRotation Whether the resource units are rotated towards movement direction after they are moved in x-y plane
     * @param enableVerticalRotation Whether the resource units can be rotated along up-down axis, when they move up or down
     * @param homeShapeType Whether this pool is at home node or home path
     * @param homeNode Node, within which the resource units should be located
     * @param homePath Path along which resource units will be placed
     * @param enableStats Specifies if utilization statistic will be collected for this pool.
     */
    public NetworkResourcePool(int type,
                               int capacityDefinitionType,
                               int capacity,
                               Schedule<Integer> capacitySchedule,
                               Schedule<Boolean> capacityScheduleOnOff,
                               TableFunction capacityTable,
                               double speed,
                               boolean uniqueShape,
                               boolean enableRotation,
                               boolean enableVerticalRotation,
                               int homeShapeType,
                               ShapeRectangle homeNode,
                               ShapePolyLine homePath,
                               boolean enableStats) {
        // Preserving agent parameters
        markParametersAreSet();
        // The fields are assigned directly after markParametersAreSet, so no callback runs. Units
        // are created only later, in onStartup.
        this.type = type;
        this.capacityDefinitionType = capacityDefinitionType;
        this.capacity = capacity;
        this.capacitySchedule = capacitySchedule;
        this.capacityScheduleOnOff = capacityScheduleOnOff;
        this.capacityTable = capacityTable;
        this.speed = speed;
        this.uniqueShape = uniqueShape;
        this.enableRotation = enableRotation;
        this.enableVerticalRotation = enableVerticalRotation;
        this.homeShapeType = homeShapeType;
        this.homeNode = homeNode;
        this.homePath = homePath;
        this.enableStats = enableStats;
    }


    /**
     * Initialize model entity just after creation.
     **/
    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        // Runs plain-variable setup, then the initial conditions for this class.
        super.doCreate();
        setupPlainVariables_NetworkResourcePool_xjal();
        setupInitialConditions_xjal(NetworkResourcePool.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension _ext) {
        if (_ext instanceof ExtAgentWithSpatialMetrics
            && (Object) _ext instanceof ExtWithSpaceType) {
            // A speed is set only for an extension that is both ExtAgentWithSpatialMetrics and
            // ExtWithSpaceType. It is 10 divided by the scale's pixels per meter and by 60, set in
            // meters per second.
            double _value = 10 / getScale().pixelsPerUnit(METER) / 60.0;
            ((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doStart() {
        super.doStart();
        // Starting changeCapacity here makes its first occurrence the current model time, as
        // getFirstOccurrenceTime returns.
        changeCapacity.start();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onStartup() {
        super.onStartup();
        // The port is registered before generateUnits, which reads the network through it.
        // Statistics are created after the units, so the first utilization entry sees the initial
        // pool, for example 0 with all units idle.
        port.register();

        generateUnits();

        if (enableStats) {
            statsUtilization = new StatisticsContinuous();
            updateStats();
        }
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        setupPlainVariables_NetworkResourcePool_xjal();
    }

    @MireMexInternalCodegenAPI
    private void setupPlainVariables_NetworkResourcePool_xjal() {
    }

    /** @inheritDoc */
    @Override
    public AgentList<? extends NetworkResourcePool> getPopulation() {
        // Narrows the superclass population to pools with an unchecked cast.
        return (AgentList<? extends NetworkResourcePool>)super.getPopulation();
    }

    /**
     * Returns agents within some radius from this agent
     *
     * @param distance Maximal distance to look for other agents
     *
     * @return List of agents within the {@code distance} from this agent
     */
    @Override
    public List<? extends NetworkResourcePool> agentsInRange(double distance) {
        return super.agentsInRange(distance);
    }


    @MireMexInternalCodegenAPI
    @Override
    public boolean isLoggingToDB(EventOriginator _e) {
        // Occurrences of the capacity timeout are never logged to the database; other events
        // follow the superclass rule.
        if (_e == changeCapacity) return false;
        return super.isLoggingToDB(_e);
    }

    /**
     * Destroy the model entity.
     **/
    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy() {
        // Stops the capacity timeout and detaches the port before the superclass destroys the
        // agent.
        changeCapacity.onDestroy();
        port.onDestroy();
        port.unregister();
        super.onDestroy();
    }

}
