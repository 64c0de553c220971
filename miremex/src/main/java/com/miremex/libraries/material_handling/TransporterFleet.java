/*
 * Configures a fleet of transporter agents that a resource pool creates, places at home nodes and
 * counts for statistics, and moves on request. The fleet sits on top of an embedded ResourcePool.
 * The pool's unit callbacks lead to private handlers here, which set up each transporter, place it
 * at a home slot and then call the public hooks. Two small block chains carry transporters: one
 * for manual moves and one for moves to downtime locations. Each chain branches on navigationType
 * into a free-space or a path-guided send-to block. Pending moves live in the manualMoves and
 * downtimeMoves maps, which the send-to blocks read for their destinations. Startup runs at most
 * once, through the startedUp flag: the first event, model start or the pool making its first
 * unit, triggers it and validates the home nodes.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Schedule;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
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
import com.miremex.engine.presentation.ViewArea;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourceRequest;
import com.miremex.libraries.processmodeling.ResourceTaskType;
import com.miremex.libraries.processmodeling.ResourceUnitCustomTask;
import com.miremex.libraries.processmodeling.ResourceUnitExtension;
import com.miremex.libraries.processmodeling.ResourceUnitTask;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Iterating the fleet iterates the pool's units. Per-transporter values such as maximumSpeed are
 * methods taking the transporter, so a subclass can return a different value for each unit;
 * fleet-wide values are fields with setters.
 */
public class TransporterFleet<T extends Agent> extends MHLBlock_xjal implements Iterable<T> {

    /**
     * Default used by setParametersToDefaultValues; a new fleet is path-guided unless a parameter
     * says otherwise.
     */
    @MireMexInternalCodegenAPI
    public TransporterNavigationType _navigationType_DefaultValue_xjal() {
        return PATH_GUIDED_NAVIGATION;
    }
    
    public TransporterNavigationType navigationType;

    /**
     * Every setter in this class follows one pattern. A value that is == to the current one
     * returns at once. Otherwise the old value is saved and the field is written. Then the field's
     * hook gets the old value, and finally the general onChange() runs. Enum values compare by
     * identity, so re-setting the same constant never reaches the hooks.
     */
    public void set_navigationType(TransporterNavigationType type) {
        if (type == this.navigationType) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        TransporterNavigationType __old_value = this.navigationType;
        
        this.navigationType = type;
        
        onChange_navigationType_xjal(__old_value);
        onChange();
    }

    /**
     * Runs the hook with the current value standing in for the old one, so the hook's side effects
     * repeat without any change to the field.
     */
    protected void onChange_navigationType() {
        onChange_navigationType_xjal(navigationType);
    }

    /**
     * Once getSettings() returns non-null, any change is reported as an error, so the navigation
     * type can only be changed before the fleet has taken its settings. By then the field has
     * already been written, because the setter assigns the field before calling this hook.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_navigationType_xjal(TransporterNavigationType type) {
        // Cannot set parameters at runtime
        if (getSettings() != null) {
            error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("navigationType"));
        }
    }

    @MireMexInternalCodegenAPI
    public boolean _recognizeAllTransporters_DefaultValue_xjal() {
        return false;
    }
    
    /**
     * When true, each transporter is configured to recognize all transporters rather than only
     * those of this fleet; the value is copied into each unit's TransporterExtension by
     * initTransporter and by the change hook below.
     */
    public boolean recognizeAllTransporters;

    public void set_recognizeAllTransporters(boolean recognizeAllTransporters) {
        if (recognizeAllTransporters == this.recognizeAllTransporters) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        boolean __old_value = this.recognizeAllTransporters;
        
        this.recognizeAllTransporters = recognizeAllTransporters;
        
        onChange_recognizeAllTransporters_xjal(__old_value);
        onChange();
    }

    protected void onChange_recognizeAllTransporters() {
        onChange_recognizeAllTransporters_xjal(recognizeAllTransporters);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_recognizeAllTransporters_xjal(boolean oldRecognizeAll) {
        // Reads the field, not the argument, so the new value is pushed to every unit the pool
        // holds now; units created later get it from initTransporter.
        resourcePool.forEach(t -> TransporterExtension.ext(t).setRecognizeAllTransporters(recognizeAllTransporters));
    }

    @MireMexInternalCodegenAPI
    public CapacityDefinitionType _capacityDefinitionType_DefaultValue_xjal() {
        return CAPACITY_DIRECT;
    }
    
    /**
     * Chooses whether currentCapacity() returns the fixed capacity or the schedule's current
     * value, and is mirrored into the pool as its own enum type.
     */
    public CapacityDefinitionType capacityDefinitionType;

    public void set_capacityDefinitionType(CapacityDefinitionType type) {
        if (type == this.capacityDefinitionType) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        CapacityDefinitionType __old_value = this.capacityDefinitionType;
        
        this.capacityDefinitionType = type;
        
        onChange_capacityDefinitionType_xjal(__old_value);
        onChange();
    }

    protected void onChange_capacityDefinitionType() {
        onChange_capacityDefinitionType_xjal(capacityDefinitionType);
    }

    /**
     * The pool has its own CapacityDefinitionType, so the fleet's value goes through
     * poolCapacityDefinitionType(), which throws if the field is null.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_capacityDefinitionType_xjal(CapacityDefinitionType type) {
        // Change underlying resource pool
        resourcePool.set_capacityDefinitionType(poolCapacityDefinitionType());
    }

    /**
     * Fleet size
     */
    @MireMexInternalCodegenAPI
    public int _capacity_DefaultValue_xjal() {
        return 1;
    }
    
    /**
     * Fleet size used while capacityDefinitionType is CAPACITY_DIRECT; it is copied into the pool
     * by configurePool and also bounds the home-slot search through currentCapacity().
     */
    public int capacity;

    public void set_capacity(int capacity) {
        if (capacity == this.capacity) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        int __old_value = this.capacity;
        
        this.capacity = capacity;
        
        onChange_capacity_xjal(__old_value);
        onChange();
    }

    protected void onChange_capacity() {
        onChange_capacity_xjal(capacity);
    }

    /**
     * The parameter carries the old value and is shadowed by the field reads, so the pool always
     * receives the new capacity.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_capacity_xjal(int capacity) {
        // Change underlying resource pool
        this.resourcePool.set_capacity(this.capacity);
        ResourcePool resourcePool = this.resourcePool;
        int capacity_1 = this.capacity;
        this.resourcePool.set_capacity(capacity_1);
    }

    /**
     * Number of available units according to specified schedule
     */
    @MireMexInternalCodegenAPI
    public Schedule _capacitySchedule_DefaultValue_xjal() {
        return null;
    }
    
    /**
     * Used only while capacityDefinitionType is CAPACITY_SCHEDULE; currentCapacity() then
     * truncates its current value to an int.
     */
    public Schedule capacitySchedule;

    public void set_capacitySchedule(Schedule capacitySchedule) {
        if (capacitySchedule == this.capacitySchedule) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        Schedule __old_value = this.capacitySchedule;
        
        this.capacitySchedule = capacitySchedule;
        
        onChange_capacitySchedule_xjal(__old_value);
        onChange();
    }

    protected void onChange_capacitySchedule() {
        onChange_capacitySchedule_xjal(capacitySchedule);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_capacitySchedule_xjal(Schedule capacitySchedule) {
        // Change underlying resource pool
        this.resourcePool.set_capacitySchedule(this.capacitySchedule);
        ResourcePool resourcePool = this.resourcePool;
        Schedule capacitySchedule_1 = this.capacitySchedule;
        this.resourcePool.set_capacitySchedule(capacitySchedule_1);
    }

    /**
     * Depots.
     */
    @MireMexInternalCodegenAPI
    public Node[] _homeNodes_DefaultValue_xjal() {
        return new Node[]{};
    }
    
    /**
     * Home nodes where new transporters are parked; build() rejects a null or empty array before
     * any transporter is placed.
     */
    public Node[] homeNodes;

    /**
     * Arrays compare by reference here, so passing a new array with the same nodes still counts as
     * a change and resets the home index.
     */
    public void set_homeNodes(Node[] homeNodes) {
        if (homeNodes == this.homeNodes) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        Node[] __old_value = this.homeNodes;
        
        this.homeNodes = homeNodes;
        
        onChange_homeNodes_xjal(__old_value);
        onChange();
    }

    protected void onChange_homeNodes() {
        onChange_homeNodes_xjal(homeNodes);
    }

    /**
     * homeNodeIndex stores a position in the previous array, so it is returned to -1 and the next
     * home search starts over in the new array.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_homeNodes_xjal(Node[] homeNodes) {
        // Reset last used home location index
        homeNodeIndex = -1;
    }

    @MireMexInternalCodegenAPI
    public double _turnRadius_DefaultValue_xjal() {
        return 0.5D;
    }
    
    /**
     * Stored in meters; the unit-taking overloads convert on the way in and out.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double turnRadius;

    public double turnRadius(LengthUnits units) {
        return METER.convertTo(turnRadius, units);
    }

    /**
     * The value is converted to meters before the equality check, so the field always holds meters
     * and setting an equal length in other units is a no-op.
     */
    public void set_turnRadius(double turnRadius, LengthUnits units) {
        set_turnRadius(units.convertTo(turnRadius, METER));
    }

    /**
     * Because NaN != NaN, setting NaN always counts as a change and runs onChange().
     */
    public void set_turnRadius(double turnRadius) {
        if (turnRadius == this.turnRadius) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        double __old_value = this.turnRadius;
        
        this.turnRadius = turnRadius;
        
        onChange_turnRadius_xjal(__old_value);
        onChange();
    }

    protected void onChange_turnRadius() {
        onChange_turnRadius_xjal(turnRadius);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_turnRadius_xjal(double turnRadius) {
    }
    
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_turnRadius(){
        return METER;
    }
    
    /** Displayed units. */
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_turnRadius(){
        return METER;
    }

    @MireMexInternalCodegenAPI
    public double _minDistanceToObstacle_DefaultValue_xjal() {
        return 1D;
    }
    
    /**
     * Stored in meters, like turnRadius; the hook below limits when and to what it may change.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double minDistanceToObstacle;

    public double minDistanceToObstacle(LengthUnits units) {
        return METER.convertTo(minDistanceToObstacle, units);
    }

    public void set_minDistanceToObstacle(double minDistanceToObstacle, LengthUnits units) {
        set_minDistanceToObstacle(units.convertTo(minDistanceToObstacle, METER));
    }

    public void set_minDistanceToObstacle(double minDistanceToObstacle) {
        if (minDistanceToObstacle == this.minDistanceToObstacle) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        double __old_value = this.minDistanceToObstacle;
        
        this.minDistanceToObstacle = minDistanceToObstacle;
        
        onChange_minDistanceToObstacle_xjal(__old_value);
        onChange();
    }

    protected void onChange_minDistanceToObstacle() {
        onChange_minDistanceToObstacle_xjal(minDistanceToObstacle);
    }

    /**
     * Two rules apply. With free-space navigation any runtime change is reported. A negative new
     * value, read from the field, has the old value (the argument) written back before the error
     * is reported, so the field does not keep it. Zero passes the check. Setting the field through
     * setParameter with useSetter false skips both checks.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_minDistanceToObstacle_xjal(double minDistanceToObstacle) {
        // Cannot be changed at runtime with free space navigation
        if (navigationType == FREE_SPACE_NAVIGATION) {
            error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("minDistanceToObstacle"));
        }
    
        if (this.minDistanceToObstacle < 0) {
            this.minDistanceToObstacle = minDistanceToObstacle;
            error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("minDistanceToObstacle", "0"));
        }
    }
    
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_minDistanceToObstacle(){
        return METER;
    }
    
    /** Displayed units. */
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_minDistanceToObstacle(){
        return METER;
    }

    @MireMexInternalCodegenAPI
    public boolean _isSpeedLimitedNearObstacle_DefaultValue_xjal() {
        return false;
    }
    
    /**
     * Plain flag; its change hook does nothing, so a runtime change only updates the field.
     */
    public boolean isSpeedLimitedNearObstacle;

    public void set_isSpeedLimitedNearObstacle(boolean isSpeedLimitedNearObstacle) {
        if (isSpeedLimitedNearObstacle == this.isSpeedLimitedNearObstacle) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        boolean __old_value = this.isSpeedLimitedNearObstacle;
        
        this.isSpeedLimitedNearObstacle = isSpeedLimitedNearObstacle;
        
        onChange_isSpeedLimitedNearObstacle_xjal(__old_value);
        onChange();
    }

    protected void onChange_isSpeedLimitedNearObstacle() {
        onChange_isSpeedLimitedNearObstacle_xjal(isSpeedLimitedNearObstacle);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_isSpeedLimitedNearObstacle_xjal(boolean isSpeedLimitedNearObstacle) {
    }

    /**
     * Fleet-wide limit in meters per second, default 1; the SpeedUnits overload converts this
     * value from MPS and is final, so subclasses change it only by overriding this method.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double maxSpeedNearObstacle() {
        return 1D;
    }
    
    public final double maxSpeedNearObstacle(SpeedUnits units) {
        return MPS.convertTo(maxSpeedNearObstacle(), units);
    }
    
    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsForCodeOf_maxSpeedNearObstacle(){
        return MPS;
    }
    
    /** Displayed units. */
    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsOf_maxSpeedNearObstacle(){
        return MPS;
    }
    
    /**
     * Called through the pool's newUnit and createTransporter each time the pool makes a unit; the
     * default returns a plain Agent, so a subclass returns its own transporter agent here.
     */
    public Agent newTransporter() {
        return new Agent();
    }

    /**
     * initTransporter copies length, width and height into the transporter only when this returns
     * true; with the default false the three size methods are never consulted.
     */
    public boolean setDimensions(T transporter) {
        return false;
    }

    /**
     * Per-transporter length in meters, read in initTransporter through the final unit overload,
     * which converts from METER.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double length(T transporter) {
        return 1D;
    }

    public final double length(T transporter, LengthUnits units) {
        return METER.convertTo(length(transporter), units);
    }
     
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_length(){
        return METER;
    }
    
    /** Displayed units. */
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_length(){
        return METER;
    }
     
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double width(T transporter) {
        return 1D;
    }

    public final double width(T transporter, LengthUnits units) {
        return METER.convertTo(width(transporter), units);
    }
     
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_width(){
        return METER;
    }
    
    /** Displayed units. */
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_width(){
        return METER;
    }
     
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double height(T transporter) {
        return 1D;
    }

    public final double height(T transporter, LengthUnits units) {
        return METER.convertTo(height(transporter), units);
    }
     
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_height(){
        return METER;
    }
    
    /** Displayed units. */
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_height(){
        return METER;
    }
     
    /**
     * Read once per transporter in initTransporter; a value of zero or below is reported as an
     * error there.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double maximumSpeed(T transporter) {
        return 1D;
    }

    public final double maximumSpeed(T transporter, SpeedUnits units) {
        return MPS.convertTo(maximumSpeed(transporter), units);
    }
     
    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsForCodeOf_maximumSpeed(){
        return MPS;
    }
    
    /** Displayed units. */
    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsOf_maximumSpeed(){
        return MPS;
    }

    /**
     * When true for a transporter, initTransporter also reads maximumSpeedOnCurvedSegment and
     * checks it against maximumSpeed.
     */
    public boolean limitSpeedOnCurvedSegment(T transporter) {
        return false;
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double maximumSpeedOnCurvedSegment(T transporter) {
        return 1D;
    }

    public final double maximumSpeedOnCurvedSegment(T transporter, SpeedUnits units) {
        return MPS.convertTo(maximumSpeedOnCurvedSegment(transporter), units);
    }
     
    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsForCodeOf_maximumSpeedOnCurvedSegment(){
        return MPS;
    }
    
    /** Displayed units. */
    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsOf_maximumSpeedOnCurvedSegment(){
        return MPS;
    }
    
    /**
     * Acceleration and deceleration are read per transporter in initTransporter and stored in
     * meters per second squared.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
    public double acceleration(T transporter) {
        return 1d;
    }
    
    public final double acceleration(T transporter, AccelerationUnits units) {
        return MPS_SQ.convertTo(acceleration(transporter), units);
    }
    
    @MireMexInternalCodegenAPI
    public AccelerationUnits getUnitsForCodeOf_acceleration(){
        return MPS_SQ;
    }
    
    /** Displayed units. */
    @MireMexInternalCodegenAPI
    public AccelerationUnits getUnitsOf_acceleration(){
        return MPS_SQ;
    }
    
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
    public double deceleration(T transporter) {
        return 1D;
    }
    
    public final double deceleration(T transporter, AccelerationUnits units) {
        return MPS_SQ.convertTo(deceleration(transporter), units);
    }
    
    @MireMexInternalCodegenAPI
    public AccelerationUnits getUnitsForCodeOf_deceleration(){
        return MPS_SQ;
    }
    
    /** Displayed units. */
    @MireMexInternalCodegenAPI
    public AccelerationUnits getUnitsOf_deceleration(){
        return MPS_SQ;
    }

    @MireMexInternalCodegenAPI
    public double _delayToResumeMovement_DefaultValue_xjal() {
        return 0D;
    }
    
    /**
     * Stored in seconds; its change hook is empty, so a runtime change only updates the field.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double delayToResumeMovement;

    public double delayToResumeMovement(TimeUnits units) {
        return SECOND.convertTo(delayToResumeMovement, units);
    }

    public void set_delayToResumeMovement(double delayToResumeMovement, TimeUnits units) {
        set_delayToResumeMovement(units.convertTo(delayToResumeMovement, SECOND));
    }

    public void set_delayToResumeMovement(double delayToResumeMovement) {
        if (delayToResumeMovement == this.delayToResumeMovement) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        double __old_value = this.delayToResumeMovement;
        
        this.delayToResumeMovement = delayToResumeMovement;
        
        onChange_delayToResumeMovement_xjal(__old_value);
        onChange();
    }

    protected void onChange_delayToResumeMovement() {
        onChange_delayToResumeMovement_xjal(delayToResumeMovement);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_delayToResumeMovement_xjal(double delayToResumeMovement) {
    }
    
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_delayToResumeMovement(){
        return SECOND;
    }
    
    /** Displayed units. */
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_delayToResumeMovement(){
        return SECOND;
    }

    /**
     * Per-transporter delay in seconds, default 0; the final overload converts it into the
     * requested time units.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double delayForRouteCalculation(T transporter) {
        return 0D;
    }
    
    public final double delayForRouteCalculation(T transporter, TimeUnits units) {
        return SECOND.convertTo(delayForRouteCalculation(transporter), units);
    }
    
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_delayForRouteCalculation(){
        return SECOND;
    }
    
    /** Displayed units. */
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_delayForRouteCalculation(){
        return SECOND;
    }

    @MireMexInternalCodegenAPI
    public boolean _addToCustomPopulation_DefaultValue_xjal() {
        return false;
    }
    
    /**
     * Copied into the pool at creation and forwarded on change; the per-unit population comes from
     * population(T).
     */
    public boolean addToCustomPopulation;

    public void set_addToCustomPopulation(boolean addToCustomPopulation) {
        if (addToCustomPopulation == this.addToCustomPopulation) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        boolean __old_value = this.addToCustomPopulation;
        
        this.addToCustomPopulation = addToCustomPopulation;
        
        onChange_addToCustomPopulation_xjal(__old_value);
        onChange();
    }

    protected void onChange_addToCustomPopulation() {
        onChange_addToCustomPopulation_xjal(addToCustomPopulation);
    }

    /**
     * The argument is the old value and is not read; the pool gets the field's current value.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_addToCustomPopulation_xjal(boolean addToCustomPopulation) {
        // Change underlying resource pool
        this.resourcePool.set_addToCustomPopulation(this.addToCustomPopulation);
        ResourcePool resourcePool = this.resourcePool;
        boolean addToCustomPopulation_1 = this.addToCustomPopulation;
        this.resourcePool.set_addToCustomPopulation(addToCustomPopulation_1);
    }

    /**
     * Custom population for the specified transporter.
     *
     * @param transporter
     *          the transporter
     * @return custom population, null by default
     */
    public AgentList population(T transporter) {
        return null;
    }
    
    @MireMexInternalCodegenAPI
    public Downtime[] _downtimes_DefaultValue_xjal() {
        return new Downtime[]{};
    }
    
    /**
     * Downtime definitions passed to the pool as its downtimeList, both at creation and on change.
     */
    public Downtime[] downtimes;

    public void set_downtimes(Downtime[] downtimes) {
        if (downtimes == this.downtimes) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        Downtime[] __old_value = this.downtimes;
        
        this.downtimes = downtimes;
        
        onChange_downtimes_xjal(__old_value);
        onChange();
    }

    protected void onChange_downtimes() {
        onChange_downtimes_xjal(downtimes);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_downtimes_xjal(Downtime[] downtimes_) {
        // Change underlying resource pool
        resourcePool.set_downtimeList(this.downtimes);
    }

    @MireMexInternalCodegenAPI
    public boolean _customRouting_DefaultValue_xjal() {
        return false;
    }
    
    /**
     * Plain flag; its change hook is empty.
     */
    public boolean customRouting;

    public void set_customRouting(boolean customRouting) {
        if (customRouting == this.customRouting) {
            // Optimization: don't call onChange when the value didn't actually change.
            return;
        }
        boolean __old_value = this.customRouting;
        
        this.customRouting = customRouting;
        
        onChange_customRouting_xjal(__old_value);
        onChange();
    }

    protected void onChange_customRouting() {
        onChange_customRouting_xjal(customRouting);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_customRouting_xjal(boolean customRouting) {
    }

    /**
     * findRoute calls this for the route the transporter will follow and treats null as no route;
     * the default delegates to the seven-argument findShortestPath, so overriding this method
     * replaces the routing for the fleet.
     */
    public RouteData findPath(T transporter, Agent servicedEntity, ILocation origin, ILocation destination, Node[] nodesToAvoid, Path[] closedPaths, Path[] openedPaths) {
        return findShortestPath(transporter, servicedEntity, origin, destination, nodesToAvoid, closedPaths, openedPaths);
    }
    
    /** Paths the specified transporter must avoid when servicing the specified agent. */
    public Path[] pathsToAvoid(T transporter, Agent servicedEntity) {
        return new Path[]{};
    }
    
    /**
     * findRoute asks for the nodes to avoid, the paths to avoid and the paths to include on each
     * call; the defaults return empty arrays, which add no restriction.
     */
    public Node[] nodesToAvoid(T transporter, Agent servicedEntity) {
        return new Node[]{};
    }
    
    public Path[] pathsToInclude(T transporter, Agent servicedEntity) {
        return new Path[]{};
    }
    
    /** Called when a new transporter is created. */
    public void onNewTransporter(T transporter) {
    }
    
    /** Called when the transporter is seized by the serviced agent. */
    public void onSeize(T transporter, Agent servicedEntity) {
    }
    
    /** Called when the transporter is released by the serviced agent. */
    public void onRelease(T transporter, Agent servicedEntity) {
    }
    
    /** State is changed */
    public void onTransporterStateChanged(T transporter, TransporterState previousState) {
    }
    
    /**
     * Called from handleDestinationExit after a manual move has ended and the transporter's state
     * has been set.
     */
    public void onDestinationReached(T transporter) {
    }
    
    /**
     * Path and node hooks default to doing nothing.
     */
    public void onEnterPath(T transporter, Path path) {
    }
    
    public void onExitPath(T transporter, Path path) {
    }
    
    public void onEnterNode(T transporter, Node node) {
    }
    
    public void onExitNode(T transporter, Node node) {
    }
    
    /**
     * Resets each of the thirteen fleet parameters to its default by direct field writes, so no
     * change hook runs.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        navigationType = _navigationType_DefaultValue_xjal();
        recognizeAllTransporters = _recognizeAllTransporters_DefaultValue_xjal();
        capacityDefinitionType = _capacityDefinitionType_DefaultValue_xjal();
        capacity = _capacity_DefaultValue_xjal();
        capacitySchedule = _capacitySchedule_DefaultValue_xjal();
        homeNodes = _homeNodes_DefaultValue_xjal();
        turnRadius = _turnRadius_DefaultValue_xjal();
        minDistanceToObstacle = _minDistanceToObstacle_DefaultValue_xjal();
        isSpeedLimitedNearObstacle = _isSpeedLimitedNearObstacle_DefaultValue_xjal();
        delayToResumeMovement = _delayToResumeMovement_DefaultValue_xjal();
        addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
        downtimes = _downtimes_DefaultValue_xjal();
        customRouting = _customRouting_DefaultValue_xjal();
    }

    /**
     * Parameters are matched by name. With useSetter the setter runs and so do its hooks; without
     * it the field is written directly. Numeric parameters go through Number, so
     * setParameter("capacity", 3.7, false) stores 3 and does not touch the pool, while passing
     * true also forwards 3 to the pool. Boolean cases unbox, so a null value throws
     * NullPointerException. Unknown names are passed to the superclass.
     */
    @Override
    public boolean setParameter(String name, Object value, boolean useSetter){
        switch (name) {
            case "navigationType" : {
                if (useSetter) {
                    set_navigationType((TransporterNavigationType)value);
                } else {
                    navigationType = (TransporterNavigationType)value;
                }
                return true;
            }
            case "recognizeAllTransporters" : {
                if (useSetter) {
                    set_recognizeAllTransporters((boolean)value);
                } else {
                    recognizeAllTransporters = (boolean)value;
                }
                return true;
            }
            case "capacityDefinitionType" : {
                if (useSetter) {
                    set_capacityDefinitionType((CapacityDefinitionType)value);
                } else {
                    capacityDefinitionType = (CapacityDefinitionType)value;
                }
                return true;
            }
            case "capacity" : {
                if (useSetter) {
                    set_capacity(((Number)value).intValue());
                } else {
                    capacity = ((Number)value).intValue();
                }
                return true;
            }
            case "capacitySchedule" : {
                if (useSetter) {
                    set_capacitySchedule((Schedule)value);
                } else {
                    capacitySchedule = (Schedule)value;
                }
                return true;
            }
            case "homeNodes" : {
                if (useSetter) {
                    set_homeNodes((Node[])value);
                } else {
                    homeNodes = (Node[])value;
                }
                return true;
            }
            case "turnRadius" : {
                if (useSetter) {
                    set_turnRadius(((Number)value).doubleValue());
                } else {
                    turnRadius = ((Number)value).doubleValue();
                }
                return true;
            }
            case "minDistanceToObstacle" : {
                if (useSetter) {
                    set_minDistanceToObstacle(((Number)value).doubleValue());
                } else {
                    minDistanceToObstacle = ((Number)value).doubleValue();
                }
                return true;
            }
            case "isSpeedLimitedNearObstacle" : {
                if (useSetter) {
                    set_isSpeedLimitedNearObstacle((boolean)value);
                } else {
                    isSpeedLimitedNearObstacle = (boolean)value;
                }
                return true;
            }
            case "delayToResumeMovement" : {
                if (useSetter) {
                    set_delayToResumeMovement(((Number)value).doubleValue());
                } else {
                    delayToResumeMovement = ((Number)value).doubleValue();
                }
                return true;
            }
            case "addToCustomPopulation" : {
                if (useSetter) {
                    set_addToCustomPopulation((boolean)value);
                } else {
                    addToCustomPopulation = (boolean)value;
                }
                return true;
            }
            case "downtimes" : {
                if (useSetter) {
                    set_downtimes((Downtime[])value);
                } else {
                    downtimes = (Downtime[])value;
                }
                return true;
            }
            case "customRouting" : {
                if (useSetter) {
                    set_customRouting((boolean)value);
                } else {
                    customRouting = (boolean)value;
                }
                return true;
            }
        }
        return super.setParameter(name, value, useSetter);
    }

    /**
     * The method's own type variable T shadows the class parameter. Primitive fields are boxed
     * first, and the cast is unchecked, so a wrong expected type fails only where the caller uses
     * the result.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getParameter(String name) {
        switch (name) {
            case "navigationType" : {
                return (T) navigationType;
            }
            case "recognizeAllTransporters" : {
                return (T) (Boolean) recognizeAllTransporters;
            }
            case "capacityDefinitionType" : {
                return (T) capacityDefinitionType;
            }
            case "capacity" : {
                return (T) (Integer) capacity;
            }
            case "capacitySchedule" : {
                return (T) capacitySchedule;
            }
            case "homeNodes" : {
                return (T) homeNodes;
            }
            case "turnRadius" : {
                return (T) (Double) turnRadius;
            }
            case "minDistanceToObstacle" : {
                return (T) (Double) minDistanceToObstacle;
            }
            case "isSpeedLimitedNearObstacle" : {
                return (T) (Boolean) isSpeedLimitedNearObstacle;
            }
            case "delayToResumeMovement" : {
                return (T) (Double) delayToResumeMovement;
            }
            case "addToCustomPopulation" : {
                return (T) (Boolean) addToCustomPopulation;
            }
            case "downtimes" : {
                return (T) downtimes;
            }
            case "customRouting" : {
                return (T) (Boolean) customRouting;
            }
        }
        return super.getParameter(name);
    }
    
    /**
     * Cache shared by all instances of this class, filled on the first call of getParameterNames.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    /**
     * Built once: the superclass names come first, followed by the thirteen fleet parameters in
     * declaration order, and later calls return the same cached array.
     */
    @Override
    public String[] getParameterNames() {
        String[] ret = parameterNames;
        if (ret == null) {
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            list.add("navigationType");
            list.add("recognizeAllTransporters");
            list.add("capacityDefinitionType");
            list.add("capacity");
            list.add("capacitySchedule");
            list.add("homeNodes");
            list.add("turnRadius");
            list.add("minDistanceToObstacle");
            list.add("isSpeedLimitedNearObstacle");
            list.add("delayToResumeMovement");
            list.add("addToCustomPopulation");
            list.add("downtimes");
            list.add("customRouting");
            ret = list.toArray(new String[list.size()]);

            parameterNames = ret;
        }
        return ret;
    }
    
    /**
     * Built once when the class loads and returned by getElementDesciptors for every instance.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(TransporterFleet.class);

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors(){
        return elementDescriptors;
    }

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    
    /**
     * Shortcuts so code in the fleet and its subclasses can name the navigation types without
     * qualification.
     */
    public static final TransporterNavigationType FREE_SPACE_NAVIGATION = TransporterNavigationType.FREE_SPACE_NAVIGATION;
    public static final TransporterNavigationType PATH_GUIDED_NAVIGATION = TransporterNavigationType.PATH_GUIDED_NAVIGATION;

    /** Enumeration of transporter capacity definitions. */
    public enum CapacityDefinitionType {
        CAPACITY_DIRECT,
        CAPACITY_SCHEDULE
    }

    /**
     * Shortcuts for the two capacity definitions; poolCapacityDefinitionType maps each to the
     * pool's constant of the same name.
     */
    public static final CapacityDefinitionType CAPACITY_DIRECT = CapacityDefinitionType.CAPACITY_DIRECT;
    public static final CapacityDefinitionType CAPACITY_SCHEDULE = CapacityDefinitionType.CAPACITY_SCHEDULE;

    /**
     * Eleven embedded blocks. The pool owns the transporters. The other ten form two chains wired
     * in doCreate: manual moves enter at manualMovement, downtime moves enter at
     * moveToDowntimeDest.
     */
    public ResourcePool<T> resourcePool;
    /**
     * Manual chain: manualMovement feeds selectOutput, whose true exit goes to lineGuidedSendTo
     * and false exit to freeSpaceSendTo; both send-to blocks end in exit.
     */
    public Enter<Agent> manualMovement;
    public Exit<Agent> exit;
    public SelectOutput<Agent> selectOutput;
    public FreeSpaceSendTo_xjal<Agent> freeSpaceSendTo;
    public LineGuidedSendTo_xjal<Agent> lineGuidedSendTo;
    /**
     * Downtime chain, the same shape: moveToDowntimeDest, selectOutput1, then lineGuidedSendTo1 or
     * freeSpaceSendTo1, ending in exit1.
     */
    public Enter<Agent> moveToDowntimeDest;
    public Exit<Agent> exit1;
    public SelectOutput<Agent> selectOutput1;
    public FreeSpaceSendTo_xjal<Agent> freeSpaceSendTo1;
    public LineGuidedSendTo_xjal<Agent> lineGuidedSendTo1;

    /**
     * Matches by reference against the eleven embedded blocks and falls back to the superclass for
     * any other agent.
     */
    @Override
    public String getNameOf(Agent agent) {
        if (agent == resourcePool) {
            return "resourcePool";
        }
        if (agent == manualMovement) {
            return "manualMovement";
        }
        if (agent == exit) {
            return "exit";
        }
        if (agent == selectOutput) {
            return "selectOutput";
        }
        if (agent == freeSpaceSendTo) {
            return "freeSpaceSendTo";
        }
        if (agent == lineGuidedSendTo) {
            return "lineGuidedSendTo";
        }
        if (agent == moveToDowntimeDest) {
            return "moveToDowntimeDest";
        }
        if (agent == exit1) {
            return "exit1";
        }
        if (agent == selectOutput1) {
            return "selectOutput1";
        }
        if (agent == freeSpaceSendTo1) {
            return "freeSpaceSendTo1";
        }
        if (agent == lineGuidedSendTo1) {
            return "lineGuidedSendTo1";
        }
        return super.getNameOf(agent);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }

    @Override
    public String getNameOf(AgentList<?> list) {
        return super.getNameOf(list);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
        return super.getAnimationSettingsOf(list);
    }

    /**
     * The pool's unit lifecycle callbacks are routed to the fleet's private handlers, which do the
     * fleet's own bookkeeping before calling the public hooks. Logging to the database is turned
     * off for the pool, as for most embedded blocks here.
     */
    protected ResourcePool<T> instantiate_resourcePool_xjal() {
        return new ResourcePool<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            // Each unit the pool creates comes from newTransporter() via createTransporter.
            public Agent newUnit() {
                return TransporterFleet.this.createTransporter(this);
            }

            public AgentList population(T unit) {
                return TransporterFleet.this.getPopulationOf(this, unit);
            }

            public void onNewUnit(T unit) {
                TransporterFleet.this.onUnitCreated(this, unit);
            }

            public void onDestroyUnit(T unit) {
                TransporterFleet.this.onUnitDisposed(this, unit);
            }

            public void onSeize(T unit, Agent servicedEntity) {
                TransporterFleet.this.onUnitSeized(this, unit, servicedEntity);
            }

            public void onRelease(T unit, Agent servicedEntity) {
                TransporterFleet.this.onUnitReleased(this, unit, servicedEntity);
            }
        };
    }

    protected Enter<Agent> instantiate_manualMovement_xjal() {
        return new Enter<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }
        };
    }

    /**
     * End of the manual chain: each transporter leaving here has finished a manual move and is
     * handled by handleDestinationExit.
     */
    protected Exit<Agent> instantiate_exit_xjal() {
        return new Exit<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            public void onExit(Agent agent) {
                TransporterFleet.this.handleDestinationExit(this, agent);
            }
        };
    }

    /**
     * The condition depends only on navigationType, not on the agent: path-guided fleets take the
     * true exit to lineGuidedSendTo, free-space fleets the false exit.
     */
    protected SelectOutput<Agent> instantiate_selectOutput_xjal() {
        return new SelectOutput<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            public boolean condition(Agent agent) {
                return TransporterFleet.this.isPathGuidedManual(this, agent);
            }
        };
    }

    /**
     * The target is read from manualMoves, so an entry must exist before the transporter arrives;
     * on entry the transporter's state is set from the move.
     */
    protected FreeSpaceSendTo_xjal<Agent> instantiate_freeSpaceSendTo_xjal() {
        return new FreeSpaceSendTo_xjal<Agent>(getEngine(), this, null) {
            @Override
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            @Override
            public ILocation targetLocation(Agent agent) {
                return TransporterFleet.this.targetFreeSpace(this, agent);
            }

            @Override
            public void onEnter(Agent agent) {
                TransporterFleet.this.enterFreeSpace(this, agent);
            }
        };
    }

    protected LineGuidedSendTo_xjal<Agent> instantiate_lineGuidedSendTo_xjal() {
        return new LineGuidedSendTo_xjal<Agent>(getEngine(), this, null) {
            @Override
            public ILocation targetLocation(Agent agent) {
                return TransporterFleet.this.targetLineGuided(this, agent);
            }

            @Override
            public void onEnter(Agent agent) {
                TransporterFleet.this.enterLineGuided(this, agent);
            }
        };
    }

    /**
     * A transporter entering the downtime chain first loses any pending manual move.
     */
    protected Enter<Agent> instantiate_moveToDowntimeDest_xjal() {
        return new Enter<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            public void onEnter(Agent agent) {
                TransporterFleet.this.handleDowntimeEnter(this, agent);
            }
        };
    }

    /**
     * End of the downtime chain: a pending custom task starts here and the downtime move entry is
     * removed.
     */
    protected Exit<Agent> instantiate_exit1_xjal() {
        return new Exit<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            public void onExit(Agent agent) {
                TransporterFleet.this.handleDowntimeExit(this, agent);
            }
        };
    }

    protected SelectOutput<Agent> instantiate_selectOutput1_xjal() {
        return new SelectOutput<Agent>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            public boolean condition(Agent agent) {
                return TransporterFleet.this.isPathGuidedDowntime(this, agent);
            }
        };
    }

    /**
     * The downtime send-to blocks override only targetLocation, which reads downtimeMoves; unlike
     * the manual chain, entry does not change the transporter's state.
     */
    protected FreeSpaceSendTo_xjal<Agent> instantiate_freeSpaceSendTo1_xjal() {
        return new FreeSpaceSendTo_xjal<Agent>(getEngine(), this, null) {
            @Override
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            @Override
            public ILocation targetLocation(Agent agent) {
                return TransporterFleet.this.targetFreeSpaceDowntime(this, agent);
            }
        };
    }

    protected LineGuidedSendTo_xjal<Agent> instantiate_lineGuidedSendTo1_xjal() {
        return new LineGuidedSendTo_xjal<Agent>(getEngine(), this, null) {
            @Override
            public ILocation targetLocation(Agent agent) {
                return TransporterFleet.this.targetLineGuidedDowntime(this, agent);
            }
        };
    }

    /**
     * Registered under "_origin_VA" by getViewAreas: a 1000 by 600 area at the origin.
     */
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIdleTotal_Font = new Font("SansSerif", Font.PLAIN, 10);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoUtilization_Font = _iconInfoIdleTotal_Font;

    /**
     * Indexes that identify clickable shapes in onShapeClick; the shapes' onClick overrides pass
     * their own constant.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIdleTotal = 2;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoUtilization = 3;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 4;
    @MireMexInternalCodegenAPI
    protected static final int _polyline = 5;
    @MireMexInternalCodegenAPI
    protected static final int _group = 6;
    @MireMexInternalCodegenAPI
    protected static final int _iconColorUtilization = 7;
    @MireMexInternalCodegenAPI
    protected static final int _iconBarUtilizationInstant = 8;
    @MireMexInternalCodegenAPI
    protected static final int _oval = 9;
    @MireMexInternalCodegenAPI
    protected static final int _arc = 10;
    @MireMexInternalCodegenAPI
    protected static final int _arc1 = 11;
    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 12;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 13;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 14;
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 15;

    protected ShapeText iconInfoIdleTotal;
    protected ShapeText iconInfoUtilization;
    protected ShapeGroup iconInfo;
    protected ShapePolyLine polyline;
    protected ShapeGroup group;
    protected ShapePolyLine iconColorUtilization;
    protected ShapeRectangle iconBarUtilizationInstant;
    protected ShapeOval oval;
    protected ShapeArc arc;
    protected ShapeArc arc1;
    protected ShapeGroup iconMnemonic;
    protected ShapePolyLine iconInfoButton;
    protected ShapeLine iconInfoButtonLine;

    /**
     * Point offsets relative to the polyline's own position. With the shape at x = -20, the five
     * points lie at x -20, -10, 20, 20, -20 and y 0, -10, -10, 10, 10, a closed outline inside the
     * group at 150, -200.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX_xjal() {
        return new double[]{0, 10, 40, 40, 0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY_xjal() {
        return new double[]{0, -10, -10, 10, 10};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDZ_xjal() {
        // no points are shifted by Z axis
        return new double[]{0, 0, 0, 0, 0};
    }

    /**
     * Four offsets forming a closed quadrilateral, 10 wide and from 10 to 20 high, whose fill
     * follows utilization through updateColorFill.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconColorUtilization_pointsDX_xjal() {
        return new double[]{0, 10, 10, 0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconColorUtilization_pointsDY_xjal() {
        return new double[]{0, 0, -20, -10};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconColorUtilization_pointsDZ_xjal() {
        // no points are shifted by Z axis
        return new double[]{0, 0, 0, 0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() {
        return new double[]{0, -10, 6.123233995736766E-16};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() {
        return new double[]{0, 10, 10};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() {
        // no points are shifted by Z axis
        return new double[]{0, 0, 0};
    }

    /**
     * The fleet adds no elements of its own to level1.
     */
    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        level1.addAll(new LevelElement[]{});
    }

    /**
     * Clicking the info group hides the counters, clicking the info button toggles them, and
     * clicking the outline polyline does nothing but returns true; other indexes are passed to the
     * superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeIndex, int subIndex, double xOnShape, double yOnShape){
        switch (shapeIndex){
            case _iconInfo :{
                setCountersVisible(false);
            }
            return false;
            case _polyline :{
            }
            return true;
            case _iconInfoButton :{
                setCountersVisible(!isCountersVisible());
            }
            return false;
        }
        return super.onShapeClick(shapeIndex, subIndex, xOnShape, yOnShape);
    }

    // Internal MH Fleet methods

    @MireMexInternalCodegenAPI
    private void updateIdleCounter(ShapeText myIconInfoIdleTotal) {
        // Each update moves the text to 20, 9, replacing the constructor's 20, -2, and shows idle
        // and active counts joined by "/", for example the formatted 3 and 5 for three idle of
        // five active units.
        myIconInfoIdleTotal.setX(20);
        myIconInfoIdleTotal.setY(9);
        myIconInfoIdleTotal.setText(
            format(numberOfIdle()) + "/" + format(numberOfActive())
        );
    }

    @MireMexInternalCodegenAPI
    private void updateUtilizationText(ShapeText myIconInfoUtilization) {
        // The text is moved to 2, -13, replacing the constructor's 31, -3. The cast truncates: a
        // utilization of 0.456 gives 45.6, shown as "45%", and 1.0 gives "100%".
        myIconInfoUtilization.setX(2);
        myIconInfoUtilization.setY(-3-10);
        myIconInfoUtilization.setText(
            (int) (utilization() * 100) + "%"
        );
    }

    @MireMexInternalCodegenAPI
    private void updateInfoGroupVisibility(ShapeGroup myIconInfo) {
        // The info group's visibility follows isCountersVisible(), which onShapeClick toggles from
        // the info button.
        myIconInfo.setVisible(isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updatePolylineFill(ShapePolyLine myPolyline) {
        // The outline fill has one color while utilization is above zero and another at zero.
        myPolyline.setFillColor(ConveyPresentationUtils.fillColor(utilization() > 0));
    }

    @MireMexInternalCodegenAPI
    private void updateColorFill(ShapePolyLine myIconColorUtilization) {
        myIconColorUtilization.setFillColor(ConveyPresentationUtils.utilizationColor(utilization()));
    }

    @MireMexInternalCodegenAPI
    private void updateBarWidth(ShapeRectangle myIconBarUtilizationInstant) {
        // Width comes from the busy and active counts with 20 passed as the last argument, so it
        // changes as transporters are seized and released.
        myIconBarUtilizationInstant.setWidth(
            ConveyPresentationUtils.barLength(numberOfBusy(), numberOfActive(), false, 20)
        );
        myIconBarUtilizationInstant.setFillColor(ConveyPresentationUtils.activeBarColor);
    }

    @MireMexInternalCodegenAPI
    private void updateButtonFill(ShapePolyLine myIconInfoButton) {
        myIconInfoButton.setFillColor(ConveyPresentationUtils.infoButtonColor);
    }

    @MireMexInternalCodegenAPI
    private void updateButtonLine(ShapeLine myIconInfoButtonLine) {
        myIconInfoButtonLine.setColor(ColorConstants.white);
    }

    /**
     * The fleet's single level; created in createLevels and initialized in doCreate before the
     * presentation.
     */
    protected Level level1;

    private Level[] levels;

    @Override
    public Level[] getLevels() {
        return levels;
    }

    @MireMexInternalCodegenAPI
    private void createShapes(){
        // Leaf shapes are made here, during construction through createLevels; createShapeGroups
        // runs later in doCreate and places them into groups, so it needs these fields already
        // set.
        iconInfoIdleTotal = new ShapeText(
                SHAPE_DRAW_2D
                ,true
                ,20
                ,-12+10
                ,0
                ,0
                ,ColorConstants.blue
                ,"0"
                ,_iconInfoIdleTotal_Font
                ,ALIGNMENT_CENTER) {
            @Override
            public void updateDynamicProperties() {
                TransporterFleet.this.updateIdleCounter(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoUtilization = new ShapeText(
                SHAPE_DRAW_2D
                ,true
                ,31
                ,-3
                ,0
                ,0
                ,ColorConstants.blue
                ,"25%"
                ,_iconInfoUtilization_Font
                ,ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                TransporterFleet.this.updateUtilizationText(this);
                super.updateDynamicProperties();
            }
        };
        // Clicks on the outline are routed to onShapeClick with the _polyline index.
        polyline = new ShapePolyLine(
                SHAPE_DRAW_2D
                ,true
                ,-20
                ,0
                ,0
                ,null
                ,ColorConstants.purple
                ,_polyline_pointsDX_xjal().length
                ,_polyline_pointsDX_xjal()
                ,_polyline_pointsDY_xjal()
                ,_polyline_pointsDZ_xjal()
                ,true
                ,10.0
                ,1.0
                ,LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                TransporterFleet.this.updatePolylineFill(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y){
                return TransporterFleet.this.onShapeClick(_polyline, 0, x, y);
            }
        };
        iconColorUtilization = new ShapePolyLine(
                SHAPE_DRAW_2D
                ,true
                ,130
                ,-10-180
                ,0
                ,null
                ,ColorConstants.purple
                ,_iconColorUtilization_pointsDX_xjal().length
                ,_iconColorUtilization_pointsDX_xjal()
                ,_iconColorUtilization_pointsDY_xjal()
                ,_iconColorUtilization_pointsDZ_xjal()
                ,true
                ,10.0
                ,1.0
                ,LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                TransporterFleet.this.updateColorFill(this);
                super.updateDynamicProperties();
            }
        };
        // The rectangle is rotated by 3π/2 at 140, -190; its width is replaced on every update by
        // updateBarWidth, so the constructor's width only shows before the first update.
        iconBarUtilizationInstant = new ShapeRectangle(
                SHAPE_DRAW_2D
                ,true
                ,130+10
                ,-10-180
                ,0
                ,(Math.PI * 3d/2d)
                ,null
                ,ColorConstants.purple
                ,8.000000000000007
                ,30
                ,10.0
                ,1.0
                ,LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                TransporterFleet.this.updateBarWidth(this);
                super.updateDynamicProperties();
            }
        };
        // The oval and the two arcs, with radii 5 and 8, share the center -11.5, -6.5 and are
        // later grouped into iconMnemonic.
        oval = new ShapeOval(
                SHAPE_DRAW_2D
                ,true
                ,-11.5
                ,-6.5
                ,0
                ,0
                ,null
                ,ColorConstants.white
                ,2
                ,2
                ,10.0
                ,1.0
                ,LINE_STYLE_SOLID);
        arc = new ShapeArc(
                SHAPE_DRAW_2D
                ,true
                ,-11.5
                ,-6.5
                ,0
                ,0
                ,ColorConstants.white
                ,null
                ,5
                ,5
                ,10.0
                ,0
                ,Math.PI
                ,Math.PI/2
                ,2
                ,LINE_STYLE_SOLID);
        arc1 = new ShapeArc(
                SHAPE_DRAW_2D
                ,true
                ,-11.5
                ,-6.5
                ,0
                ,0
                ,ColorConstants.white
                ,null
                ,8
                ,8
                ,10.0
                ,0
                ,Math.PI
                ,Math.PI/2
                ,2
                ,LINE_STYLE_SOLID);
        // The triangle and the line share the position 170, -200; a click on the triangle toggles
        // the counters.
        iconInfoButton = new ShapePolyLine(
                SHAPE_DRAW_2D
                ,true
                ,170
                ,-200
                ,0
                ,null
                ,null
                ,_iconInfoButton_pointsDX_xjal().length
                ,_iconInfoButton_pointsDX_xjal()
                ,_iconInfoButton_pointsDY_xjal()
                ,_iconInfoButton_pointsDZ_xjal()
                ,true
                ,10.0
                ,1.0
                ,LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                TransporterFleet.this.updateButtonFill(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y){
                return TransporterFleet.this.onShapeClick(_iconInfoButton, 0, x, y);
            }
        };
        iconInfoButtonLine = new ShapeLine(
                SHAPE_DRAW_2D
                ,true
                ,170
                ,-200
                ,0
                ,null
                ,-10
                ,10
                ,0
                ,1
                ,10.0
                ,LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                TransporterFleet.this.updateButtonLine(this);
                super.updateDynamicProperties();
            }
        };
    }

    @MireMexInternalCodegenAPI
    private void createShapeGroups(){
        // iconInfo holds the two counter texts at 132, -200 and hides them when counters are off;
        // group wraps the outline polyline; iconMnemonic holds the oval and arcs at 165, -190.
        iconInfo = new ShapeGroup(this,
                SHAPE_DRAW_2D
                ,true
                ,150-18
                ,-200
                ,0
                ,0
                ,new Object[]{iconInfoIdleTotal, iconInfoUtilization}) {
            @Override
            public void updateDynamicProperties() {
                TransporterFleet.this.updateInfoGroupVisibility(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y){
                return TransporterFleet.this.onShapeClick(_iconInfo, 0, x, y);
            }
        };
        group = new ShapeGroup(this,
                SHAPE_DRAW_2D
                ,true
                ,150
                ,-200
                ,0
                ,0
                ,new Object[]{polyline});
        iconMnemonic = new ShapeGroup(this,
                SHAPE_DRAW_2D
                ,true
                ,165
                ,-10-180
                ,0
                ,0
                ,new Object[]{oval, arc, arc1});
    }

    /**
     * level1 is appended to the superclass levels, and getLevels returns that array; the shapes
     * are created only after the level exists.
     */
    private void createLevels() {
        level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
        levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
        createShapes();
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

    /**
     * This constructor builds the blocks and shapes at once, through initBaseStructure.
     */
    public TransporterFleet(Engine engine_, Agent owner_, AgentList<? extends TransporterFleet> population_) {
        super(engine_, owner_, population_);
        initBaseStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        initOwnerState();
    }

    /**
     * Instances made with the other constructors get their blocks and shapes here. Each call makes
     * new block instances and replaces the fields.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        initBaseStructure();
    }

    /**
     * Blocks are instantiated before createLevels, and every block field is set before doCreate
     * configures and connects them.
     */
    @MireMexInternalCodegenAPI
    private void initBaseStructure() {
        resourcePool = instantiate_resourcePool_xjal();
        manualMovement = instantiate_manualMovement_xjal();
        exit = instantiate_exit_xjal();
        selectOutput = instantiate_selectOutput_xjal();
        freeSpaceSendTo = instantiate_freeSpaceSendTo_xjal();
        lineGuidedSendTo = instantiate_lineGuidedSendTo_xjal();
        moveToDowntimeDest = instantiate_moveToDowntimeDest_xjal();
        exit1 = instantiate_exit1_xjal();
        selectOutput1 = instantiate_selectOutput1_xjal();
        freeSpaceSendTo1 = instantiate_freeSpaceSendTo1_xjal();
        lineGuidedSendTo1 = instantiate_lineGuidedSendTo1_xjal();
        createLevels();
        initOwnerState();
    }

    @MireMexInternalCodegenAPI
    private void initOwnerState() {
    }

    /**
     * Builds nothing; the blocks come later from instantiateBaseStructure_xjal.
     */
    public TransporterFleet(){
    }

    /**
     * Fields are assigned directly, so no setter, change hook or range check runs here; a negative
     * minDistanceToObstacle or a null capacityDefinitionType is only caught later, where the value
     * is used.
     */
    public TransporterFleet(TransporterNavigationType navigationType, boolean recognizeAllTransporters, CapacityDefinitionType capacityDefinitionType, int capacity, Schedule capacitySchedule, Node[] homeNodes, double turnRadius, double minDistanceToObstacle, boolean isSpeedLimitedNearObstacle, double delayToResumeMovement, boolean addToCustomPopulation, Downtime[] downtimes, boolean customRouting){
        super();
        markParametersAreSet();
        this.navigationType = navigationType;
        this.recognizeAllTransporters = recognizeAllTransporters;
        this.capacityDefinitionType = capacityDefinitionType;
        this.capacity = capacity;
        this.capacitySchedule = capacitySchedule;
        this.homeNodes = homeNodes;
        this.turnRadius = turnRadius;
        this.minDistanceToObstacle = minDistanceToObstacle;
        this.isSpeedLimitedNearObstacle = isSpeedLimitedNearObstacle;
        this.delayToResumeMovement = delayToResumeMovement;
        this.addToCustomPopulation = addToCustomPopulation;
        this.downtimes = downtimes;
        this.customRouting = customRouting;
    }

    @SuppressWarnings("unchecked")
    @MireMexInternalCodegenAPI
    private void beforeCreate() {
    }

    /**
     * Writes the pool's fields directly, so its setters do not run, and the tableInput argument is
     * not read. Five fleet values are copied: the mapped definition type, capacity, schedule,
     * downtimes and addToCustomPopulation. The rest take the pool's defaults, including its
     * homeNodes, because the fleet positions each unit itself in placeAtHome.
     */
    private void configurePool(ResourcePool<T> pool, TableInput tableInput){
        // parameters
        pool.type = pool._type_DefaultValue_xjal();
        pool.capacityDefinitionType = poolCapacityDefinitionType();
        pool.capacity = capacity;
        pool.capacityBasedOnAttractors = pool._capacityBasedOnAttractors_DefaultValue_xjal();
        pool.capacitySchedule = capacitySchedule;
        pool.capacityScheduleOnOff = pool._capacityScheduleOnOff_DefaultValue_xjal();
        pool.shiftGroupSchedules = pool._shiftGroupSchedules_DefaultValue_xjal();
        pool.shiftGroupSizes = pool._shiftGroupSizes_DefaultValue_xjal();
        pool.shiftGroupsPlan = pool._shiftGroupsPlan_DefaultValue_xjal();
        pool.destroyExcessUnits = true;
        pool.speed = pool._speed_DefaultValue_xjal();
        pool.homeNodes = pool._homeNodes_DefaultValue_xjal();
        pool.showDefaultAnimationStatic = pool._showDefaultAnimationStatic_DefaultValue_xjal();
        pool.downtimeSource = pool._downtimeSource_DefaultValue_xjal();
        pool.downtimeList = downtimes;
        pool.enableMaintenance = pool._enableMaintenance_DefaultValue_xjal();
        pool.maintenanceType = pool._maintenanceType_DefaultValue_xjal();
        pool.enableFailuresRepairs = pool._enableFailuresRepairs_DefaultValue_xjal();
        pool.countBusyOnlyTimeToFailure = pool._countBusyOnlyTimeToFailure_DefaultValue_xjal();
        pool.repairType = pool._repairType_DefaultValue_xjal();
        pool.enableBreaks = pool._enableBreaks_DefaultValue_xjal();
        pool.breaksSchedule = pool._breaksSchedule_DefaultValue_xjal();
        pool.enableCustomTasks = pool._enableCustomTasks_DefaultValue_xjal();
        pool.customTasks = pool._customTasks_DefaultValue_xjal();
        pool.customizeRequestChoice = pool._customizeRequestChoice_DefaultValue_xjal();
        pool.addToCustomPopulation = addToCustomPopulation;
        pool.forceStatisticsCollection = pool._forceStatisticsCollection_DefaultValue_xjal();
    }

    /**
     * Each block's speed is set to a fixed 10 meters per second, independent of the
     * per-transporter maximumSpeed.
     */
    @MireMexInternalCodegenAPI
    private void setPoolSpeed(ResourcePool<T> pool, TableInput tableInput){
        pool.setSpeed(10, MPS);
    }

    /**
     * Both Enter blocks, manual and downtime, use only their own defaults.
     */
    private void configureManualEnter(Enter<Agent> enter, TableInput tableInput){
        // parameters
        enter.locationType = enter._locationType_DefaultValue_xjal();
        enter.locationXYZInNetwork = enter._locationXYZInNetwork_DefaultValue_xjal();
        enter.addToCustomPopulation = enter._addToCustomPopulation_DefaultValue_xjal();
        enter.pushProtocol = enter._pushProtocol_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void setManualEnterSpeed(Enter<Agent> enter, TableInput tableInput){
        enter.setSpeed(10, MPS);
    }

    private void configureExit(Exit<Agent> exit, TableInput tableInput){
    }

    @MireMexInternalCodegenAPI
    private void setExitSpeed(Exit<Agent> exit, TableInput tableInput){
        exit.setSpeed(10, MPS);
    }

    /**
     * Both select blocks use their condition rather than a probability, with choiceIsVolatile set
     * to true.
     */
    private void configureSelectOutput(SelectOutput<Agent> selectOutput, TableInput tableInput){
        // parameters
        selectOutput.conditionIsProbabilistic = false;
        selectOutput.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void finishSelectOutput(SelectOutput<Agent> selectOutput, TableInput tableInput){
    }

    private void configureFreeSpace(FreeSpaceSendTo_xjal<Agent> freeSpaceSendTo, TableInput tableInput){
    }

    @MireMexInternalCodegenAPI
    private void finishFreeSpace(FreeSpaceSendTo_xjal<Agent> freeSpaceSendTo, TableInput tableInput){
    }

    private void configureLineGuided(LineGuidedSendTo_xjal<Agent> lineGuidedSendTo, TableInput tableInput){
    }

    @MireMexInternalCodegenAPI
    private void finishLineGuided(LineGuidedSendTo_xjal<Agent> lineGuidedSendTo, TableInput tableInput){
    }

    private void configureDowntimeEnter(Enter<Agent> moveToDowntimeDest, TableInput tableInput){
        // parameters
        moveToDowntimeDest.locationType = moveToDowntimeDest._locationType_DefaultValue_xjal();
        moveToDowntimeDest.locationXYZInNetwork = moveToDowntimeDest._locationXYZInNetwork_DefaultValue_xjal();
        moveToDowntimeDest.addToCustomPopulation = moveToDowntimeDest._addToCustomPopulation_DefaultValue_xjal();
        moveToDowntimeDest.pushProtocol = moveToDowntimeDest._pushProtocol_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void setDowntimeEnterSpeed(Enter<Agent> moveToDowntimeDest, TableInput tableInput){
        moveToDowntimeDest.setSpeed(10, MPS);
    }

    private void configureDowntimeExit(Exit<Agent> exit1, TableInput tableInput){
    }

    @MireMexInternalCodegenAPI
    private void setDowntimeExitSpeed(Exit<Agent> exit1, TableInput tableInput){
        exit1.setSpeed(10, MPS);
    }

    private void configureDowntimeSelectOutput(SelectOutput<Agent> selectOutput1, TableInput tableInput){
        // parameters
        selectOutput1.conditionIsProbabilistic = false;
        selectOutput1.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void finishDowntimeSelectOutput(SelectOutput<Agent> selectOutput1, TableInput tableInput){
    }

    private void configureDowntimeFreeSpace(FreeSpaceSendTo_xjal<Agent> freeSpaceSendTo1, TableInput tableInput){
    }

    @MireMexInternalCodegenAPI
    private void finishDowntimeFreeSpace(FreeSpaceSendTo_xjal<Agent> freeSpaceSendTo1, TableInput tableInput){
    }

    private void configureDowntimeLineGuided(LineGuidedSendTo_xjal<Agent> lineGuidedSendTo1, TableInput tableInput){
    }

    @MireMexInternalCodegenAPI
    private void finishDowntimeLineGuided(LineGuidedSendTo_xjal<Agent> lineGuidedSendTo1, TableInput tableInput){
    }

    /**
     * Order matters. Variables are reset, then groups, level and presentation are built, the icon
     * is initialized, each block is configured and created, the chains are connected, and initial
     * conditions run last.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        beforeCreate();
        resetVariables();
        {
            Map<String, Object> usdCollections = (Map<String, Object>) this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());

            createShapeGroups();

            addLevelElements();

            level1.initialize();
            presentation.initialize_xjal(false, false, new Object[]{level1});

            // Configure background color of the 3D scene
            presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

            beforeCreate();
            // The icon takes seven top-level shapes and groups and is offset by 130, -200, the
            // area where those shapes are placed.
            icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.TransporterFleet.icon", "modelElementDescriptors"), false, true, new Object[]{iconInfo, group, iconColorUtilization, iconBarUtilizationInstant, iconMnemonic, iconInfoButton, iconInfoButtonLine});
            icon.setIconOffsets(130, -200);
        }

        // The pool is configured and created first. Its creation can already make units, which
        // runs onUnitCreated, and through it onStartup and placeAtHome, before the other blocks
        // are created.
        configurePool(resourcePool, null);
        setPoolSpeed(resourcePool, null);
        resourcePool.createAsEmbedded();
        configureManualEnter(manualMovement, null);
        setManualEnterSpeed(manualMovement, null);
        manualMovement.createAsEmbedded();
        configureExit(exit, null);
        setExitSpeed(exit, null);
        exit.createAsEmbedded();
        configureSelectOutput(selectOutput, null);
        finishSelectOutput(selectOutput, null);
        selectOutput.createAsEmbedded();
        configureFreeSpace(freeSpaceSendTo, null);
        finishFreeSpace(freeSpaceSendTo, null);
        freeSpaceSendTo.createAsEmbedded();
        configureLineGuided(lineGuidedSendTo, null);
        finishLineGuided(lineGuidedSendTo, null);
        lineGuidedSendTo.createAsEmbedded();
        configureDowntimeEnter(moveToDowntimeDest, null);
        setDowntimeEnterSpeed(moveToDowntimeDest, null);
        moveToDowntimeDest.createAsEmbedded();
        configureDowntimeExit(exit1, null);
        setDowntimeExitSpeed(exit1, null);
        exit1.createAsEmbedded();
        configureDowntimeSelectOutput(selectOutput1, null);
        finishDowntimeSelectOutput(selectOutput1, null);
        selectOutput1.createAsEmbedded();
        configureDowntimeFreeSpace(freeSpaceSendTo1, null);
        finishDowntimeFreeSpace(freeSpaceSendTo1, null);
        freeSpaceSendTo1.createAsEmbedded();
        configureDowntimeLineGuided(lineGuidedSendTo1, null);
        finishDowntimeLineGuided(lineGuidedSendTo1, null);
        lineGuidedSendTo1.createAsEmbedded();

        // Connects the two chains described at the block fields; the true exits lead to the
        // line-guided blocks.
        manualMovement.out.connect(selectOutput.in);
        freeSpaceSendTo.out.connect(exit.in);
        selectOutput.outF.connect(freeSpaceSendTo.in);
        selectOutput.outT.connect(lineGuidedSendTo.in);
        lineGuidedSendTo.out.connect(exit.in);
        moveToDowntimeDest.out.connect(selectOutput1.in);
        freeSpaceSendTo1.out.connect(exit1.in);
        selectOutput1.outF.connect(freeSpaceSendTo1.in);
        selectOutput1.outT.connect(lineGuidedSendTo1.in);
        lineGuidedSendTo1.out.connect(exit1.in);

        setupInitialConditions_xjal(TransporterFleet.class);
        onCreated();
    }

    @MireMexInternalCodegenAPI
    private void onCreated() {
    }

    /**
     * Blocks start in the same order in which they were created.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();

        resourcePool.startAsEmbedded();
        manualMovement.startAsEmbedded();
        exit.startAsEmbedded();
        selectOutput.startAsEmbedded();
        freeSpaceSendTo.startAsEmbedded();
        lineGuidedSendTo.startAsEmbedded();
        moveToDowntimeDest.startAsEmbedded();
        exit1.startAsEmbedded();
        selectOutput1.startAsEmbedded();
        freeSpaceSendTo1.startAsEmbedded();
        lineGuidedSendTo1.startAsEmbedded();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        resetVariables();
    }

    /**
     * -1 means no home node has been used yet, so the home search starts from its beginning.
     */
    @MireMexInternalCodegenAPI
    private void resetVariables() {
        homeNodeIndex = -1;
    }

    /**
     * Appends the eleven blocks to the superclass list, or to a new LinkedList when the superclass
     * returns null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Object> getEmbeddedObjects() {
        List<Object> embeddedObjects = super.getEmbeddedObjects();
        if (embeddedObjects == null) {
            embeddedObjects = new LinkedList<Object>();
        }
        embeddedObjects.add(resourcePool);
        embeddedObjects.add(manualMovement);
        embeddedObjects.add(exit);
        embeddedObjects.add(selectOutput);
        embeddedObjects.add(freeSpaceSendTo);
        embeddedObjects.add(lineGuidedSendTo);
        embeddedObjects.add(moveToDowntimeDest);
        embeddedObjects.add(exit1);
        embeddedObjects.add(selectOutput1);
        embeddedObjects.add(freeSpaceSendTo1);
        embeddedObjects.add(lineGuidedSendTo1);
        return embeddedObjects;
    }

    @Override
    public AgentList<? extends TransporterFleet> getPopulation(){
        return (AgentList<? extends TransporterFleet>) super.getPopulation();
    }

    @Override
    public List<? extends TransporterFleet> agentsInRange(double range) {
        return (List<? extends TransporterFleet>) super.agentsInRange(range);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType type) {
        return false;
    }

    /**
     * The blocks are destroyed before the fleet itself, whereas doFinish below finishes the fleet
     * first and its blocks after.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        resourcePool.onDestroy();
        manualMovement.onDestroy();
        exit.onDestroy();
        selectOutput.onDestroy();
        freeSpaceSendTo.onDestroy();
        lineGuidedSendTo.onDestroy();
        moveToDowntimeDest.onDestroy();
        exit1.onDestroy();
        selectOutput1.onDestroy();
        freeSpaceSendTo1.onDestroy();
        lineGuidedSendTo1.onDestroy();
        super.onDestroy();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doFinish(){
        super.doFinish();

        resourcePool.doFinish();
        manualMovement.doFinish();
        exit.doFinish();
        selectOutput.doFinish();
        freeSpaceSendTo.doFinish();
        lineGuidedSendTo.doFinish();
        moveToDowntimeDest.doFinish();
        exit1.doFinish();
        selectOutput1.doFinish();
        freeSpaceSendTo1.doFinish();
        lineGuidedSendTo1.doFinish();
    }

    /**
     * Counts the area even when the map is null, so the result is always one more than the
     * superclass count.
     */
    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(Map<String, ViewArea> viewAreas){
        if (viewAreas != null) {
            viewAreas.put("_origin_VA", this._origin_VA);
        }
        return 1 + super.getViewAreas(viewAreas);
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
     * Maps the fleet enum to the pool enum, CAPACITY_SCHEDULE to CAPACITY_SCHEDULE for example. A
     * null field throws the error returned by error(); the default branch cannot be reached with
     * the two current constants.
     */
    ResourcePool.CapacityDefinitionType poolCapacityDefinitionType() {
        if (capacityDefinitionType == null) {
            throw error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("capacityDefinitionType"));
        }
        switch (capacityDefinitionType) {
            case CAPACITY_DIRECT:
                return ResourcePool.CapacityDefinitionType.CAPACITY_DIRECT;
            case CAPACITY_SCHEDULE:
                return ResourcePool.CapacityDefinitionType.CAPACITY_SCHEDULE;
            default:
                throw error("Unsupported capacity definition");
        }
    }

    private Agent createTransporter(ResourcePool<T> resourcePool) {
        return this.newTransporter();
    }

    private AgentList getPopulationOf(ResourcePool<T> resourcePool, T unit) {
        return this.population(unit);
    }

    /**
     * The order is fixed: startup first, so that settings and home validation are in place; then
     * the transporter's own settings, then placement; the public hook runs last and sees a placed,
     * idle transporter.
     */
    private void onUnitCreated(ResourcePool<T> resourcePool, T unit) {
        // the pool makes its units when it is created, before any block has started and made the settings
        if (!startedUp) {
            onStartup();
        }
        initTransporter(unit);
        placeAtHome(unit);
        this.onNewTransporter(unit);
    }

    private void onUnitDisposed(ResourcePool<T> resourcePool, T unit) {
        releaseTransporter(unit);
    }

    /**
     * A seize while a manual move is running cancels that move with a warning, before the user
     * hook runs.
     */
    private void onUnitSeized(ResourcePool<T> resourcePool, T unit, Agent servicedEntity) {
        if (hasManualMove(unit)) {
            warning(Messages.WarningMessage.MANUAL_MOVEMENT_INTERRUPTED.format(unit, servicedEntity));
            cancelManualMove(unit);
        }
        this.onSeize(unit, servicedEntity);
    }

    /**
     * The item's link to the transporter is cleared before onRelease, so the hook sees the item
     * already unlinked.
     */
    final void onUnitReleased(ResourcePool<T> resourcePool, T unit, Agent servicedEntity) {
        MaterialItemExtension.ext(servicedEntity).setTransporter((Agent) null);
        this.onRelease(unit, servicedEntity);
    }

    /**
     * A transporter that is still serving an agent returns to PROCESSING, otherwise to IDLE; its
     * manual move entry is removed before onDestinationReached runs.
     */
    private void handleDestinationExit(Exit<Agent> manualMovement_, Agent agent) {
        TransporterExtension transporter = agent.ext(TransporterExtension.class);
        if (transporter.getServicedEntity() == null) {
            transporter.setState(TransporterState.IDLE);
        } else {
            transporter.setState(TransporterState.PROCESSING);
        }
        manualMoves.remove(agent);
        this.onDestinationReached((T) agent);
    }

    private boolean isPathGuidedManual(SelectOutput<Agent> select, Agent agent) {
        return navigationType == PATH_GUIDED_NAVIGATION;
    }

    /**
     * Both manual send-to targets read the same manualMoves entry, so the destination is the same
     * for either navigation type.
     */
    private ILocation targetFreeSpace(FreeSpaceSendTo_xjal<Agent> freeSpace, Agent agent){
        return getMoveDestination(agent);
    }

    private void enterFreeSpace(FreeSpaceSendTo_xjal<Agent> freeSpace, Agent agent){
        restoreMoveState(agent);
    }

    private ILocation targetLineGuided(LineGuidedSendTo_xjal<Agent> lineGuided, Agent agent) {
        return getMoveDestination(agent);
    }

    private void enterLineGuided(LineGuidedSendTo_xjal<Agent> lineGuided, Agent agent) {
        restoreMoveState(agent);
    }

    /**
     * Removes the manual move entry and takes the transporter out of the manual send-to block, so
     * the manual chain no longer holds it.
     */
    private void handleDowntimeEnter(Enter<Agent> moveToDowntimeDest_, Agent agent) {
        cancelManualMove(agent);
    }

    /**
     * Only a ResourceUnitCustomTask is started on arrival; for other tasks the transporter simply
     * leaves, and in both cases the downtime entry is dropped.
     */
    private void handleDowntimeExit(Exit<Agent> exit, Agent agent) {
        ResourceUnitTask task = agent.ext(ResourceUnitExtension.class).currentTask();
        if (task instanceof ResourceUnitCustomTask) {
            ((ResourceUnitCustomTask) task).onStart();
        }
        downtimeMoves.remove(agent);
    }

    private boolean isPathGuidedDowntime(SelectOutput<Agent> select, Agent agent) {
        return navigationType == PATH_GUIDED_NAVIGATION;
    }

    private ILocation targetFreeSpaceDowntime(FreeSpaceSendTo_xjal<Agent> freeSpace, Agent agent){
        return getDowntimeDestination(agent);
    }

    private ILocation targetLineGuidedDowntime(LineGuidedSendTo_xjal<Agent> lineGuided, Agent agent) {
        return getDowntimeDestination(agent);
    }

    /**
     * Copies the per-transporter values and fleet settings into the TransporterExtension;
     * onUnitCreated calls this before placeAtHome.
     */
    private void initTransporter(T agent){
        TransporterExtension transporter = TransporterExtension.ext(agent);
        // The agent starts stationary; movement speeds are governed by the values set below.
        agent.setSpeed(0d);

        if (setDimensions(agent)) {
            transporter.setLength(length(agent, METER), METER);
            transporter.setWidth(width(agent, METER), METER);
            transporter.setHeight(height(agent, METER), METER);
        }

        // A maximum speed of zero or less is reported as an error.
        double maximumSpeed = maximumSpeed(agent, MPS);
        if (maximumSpeed <= 0) {
            error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("maximumSpeed", 0));
        }
        transporter.setMaximumSpeed(maximumSpeed, MPS);
        if (limitSpeedOnCurvedSegment(agent)) {
            double maximumSpeedOnCurvedSegment = maximumSpeedOnCurvedSegment(agent, MPS);
            if (maximumSpeedOnCurvedSegment <= 0) {
                error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("maximumSpeedOnCurvedSegment", 0));
            }
            // A curve speed above the maximum only logs a warning and is still applied: with a
            // maximum of 2 and a curve speed of 3, 3 is stored.
            if (maximumSpeedOnCurvedSegment > maximumSpeed) {
                MHLLogger.warning(TransporterFleet.class, this, Messages.WarningMessage.SPEED_ON_CURVE_SHOULD_NOT_EXCEED_MAX_SPEED.getText());
            }
            transporter.setMaximumSpeedOnCurvedSegment(maximumSpeedOnCurvedSegment, MPS);
        }
        transporter.setAcceleration(acceleration(agent, MPS_SQ), MPS_SQ);
        transporter.setDeceleration(deceleration(agent, MPS_SQ), MPS_SQ);

        // Navigation type and recognition flag are copied per transporter, and the transporter
        // starts IDLE and linked to this fleet.
        transporter.setNavigationType(this.navigationType);
        transporter.setRecognizeAllTransporters(recognizeAllTransporters);

        transporter.setState(TransporterState.IDLE);
        transporter.setFleet(this);
    }

    /**
     * Request queue and counts come straight from the pool.
     */
    public Collection<ResourceRequest> getRequests() {
        return resourcePool.getRequests();
    }

    public int numberOfIdle() {
        return resourcePool.idle();
    }

    public int size() {
        return resourcePool.size();
    }

    @MireMexInternalLibraryAPI
    public int numberOfActive() {
        return resourcePool.sizeActive();
    }

    public double utilization() {
        return resourcePool.utilization();
    }

    /**
     * Each unit's own statistics are reset; the pool's statistics are not touched here.
     */
    public void resetStats() {
        for (Agent t : resourcePool) {
            TransporterExtension.ext(t).resetStats();
        }
    }

    public int numberOfBusy() {
        return resourcePool.busy();
    }

    /**
     * Produces a multi-line summary. Switching on a null navigationType throws
     * NullPointerException. The utilization line appears only when the pool collects statistics,
     * and each queued request is listed on its own tab-indented line.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
            .append(this.getFullName())
            .append(": TransporterFleet\n")
            .append("  Navigation type:   ");
        switch (this.navigationType) {
            case FREE_SPACE_NAVIGATION:
                sb.append("Free space");
                break;
            case PATH_GUIDED_NAVIGATION:
                sb.append("Path-guided");
                break;
        }
        sb.append("\n");
        sb.append("  All transporters:  ").append(size()).append("\n")
            .append("  Active:            ").append(numberOfActive()).append("\n");
        sb.append("  Idle transporters: ").append(numberOfIdle()).append("\n");
        if (resourcePool.isStatisticsCollected()) {
            sb.append("  Utilization        ").append(format(utilization())).append("\n");
        }
        Collection<ResourceRequest> requests = getRequests();
        sb.append("  Requests:          ").append(requests.size()).append("\n");
        sb.append("  Requests queue:\n");
        for (ResourceRequest request : requests) {
            sb.append('\t').append(request).append('\n');
        }
        return sb.toString();
    }

    public boolean containsTransporter(Agent agent) {
        return resourcePool.containsUnit(agent);
    }

    /**
     * The pool's iterator is returned as is, so iteration follows the pool's own order.
     */
    @Override
    public Iterator<T> iterator() {
        return resourcePool.iterator();
    }

    /**
     * These overloads skip the transporter and the serviced agent and go straight to the settings'
     * transporter control, so they need getSettings() to be non-null; the fleet takes its settings
     * during onStartup.
     */
    public RouteData findShortestPath(ILocation origin, ILocation destination, Node[] nodesToAvoid, Path[] closedPaths) {
        return this.getSettings().getTransporterControl().findShortestPath(origin, destination, nodesToAvoid, closedPaths);
    }

    public RouteData findShortestPath(ILocation origin, ILocation destination, Node[] nodesToAvoid, Path[] closedPaths, Path[] openedPaths) {
        return this.getSettings().getTransporterControl().findShortestPath(origin, destination, nodesToAvoid, closedPaths, openedPaths);
    }

    /**
     * Stops the agent's movement, clears its home slot and removes it from its level's transporter
     * set; free-space fleets also remove it from the level system, and the state ends as IDLE.
     */
    private void releaseTransporter(T transporter){
        TransporterExtension transporterExtension = TransporterExtension.ext(transporter);
        AgentBinding.of(transporter).stop();
        transporterExtension.setHomeLocation((LocationSlot) null);
        Level level = AgentBinding.of(transporter).getLevel();
        if (level != null) {
            getSettings().getLevelTransporters(level).remove(transporter);
            if (navigationType == FREE_SPACE_NAVIGATION) {
                getSettings().getLevelSystem(level).removeAgent(transporter);
            }
        }
        transporterExtension.setState(TransporterState.IDLE);
    }

    /**
     * Home nodes are checked after the superclass has built, so a bad setup fails before any
     * transporter is placed.
     */
    @Override
    void build() {
        super.build();
        // Check that home locations are correct
        validateHomeNodes();
    }

    /**
     * Finds a free home slot and puts the transporter there. Free-space transporters get a
     * position and are registered in the level's transporter set and level system; path-guided
     * ones are moved onto the network node and registered with that node's descriptor. A missing
     * slot is reported as an error.
     */
    private void placeAtHome(T agent){
        TransporterExtension ext = TransporterExtension.ext(agent);
        LocationSlot home = findFreeHomeLocation();
        if (home == null) {
            error(Messages.ErrorMessage.CANNOT_FIND_FREE_HOME_LOCATION.getText());
        }
        // With free-space navigation the level is set before the home slot; the path-guided branch
        // sets it after moving onto the network.
        if (navigationType == FREE_SPACE_NAVIGATION) {
            ext.setLevel(home.getLocation().getLevel());
        }
        ext.setHomeLocation(home);
        if (navigationType == FREE_SPACE_NAVIGATION) {
            ILocation location = home.getLocation();
            Position position = agent.getPosition();
            switch (location.getType()){
                // A node point whose rotation is NaN takes the agent's current rotation, so the
                // agent keeps its heading.
                case LOCATION_NODE : {
                    Point point = ((LocationNode) location).getPoint();
                    if (point instanceof Position) {
                        if (Double.isNaN(((Position) point).getRotation())) {
                            ((Position) point).setRotation(position.rotation);
                        }
                        position.setLocation((Position) point);
                    }
                    position.setLocation(point);
                    break;
                }
                // The attractor writes its own position into the agent's position object.
                case LOCATION_ATTRACTOR: {
                    ((LocationAttractor) location).getAttractor().getPosition(position);
                    break;
                }
                default:
                    error("Internal error: Unsupported home location '%s'", location);
            }
            // The height comes from the level and vertical rotation is reset to 0 before the
            // position is applied, so the transporter sits flat on its level.
            Level level = location.getLevel();
            position.z = level.getZ();
            position.verticalRotation = 0;
            agent.setPosition(position);
            getSettings().getLevelTransporters(level).add(agent);
            getSettings().getLevelSystem(level).addAgent2(agent);
        } else if (navigationType == PATH_GUIDED_NAVIGATION){
            Point point = home.getLocation().getPoint();
            if (point instanceof Position && Double.isNaN(((Position) point).rotation)) {
                ((Position) point).rotation = agent.getRotation();
            }
            MarkupUtils.moveAgentToLocation(agent, home.getLocation());
            AgentBinding.of(agent).setLocation(ILocation.convert(home.getLocation()));
            Node node = home.getLocation().getNode();
            ext.setLevel(home.getLocation().getLevel());
            agent.setNetwork(node.getNetwork());
            if (point instanceof Position) {
                agent.setPosition((Position) point);
            } else {
                agent.setXYZ(point);
            }
            // The node descriptor must be a NodeDescriptor, or the cast throws; it keeps track of
            // transporters standing at the node.
            NodeDescriptor nodeDescriptor = (NodeDescriptor) node.getMaterialLibraryDescriptor();
            nodeDescriptor.addTransporter(agent);
            getSettings().getLevelTransporters(home.getLocation().getLevel()).add(agent);
        }
    }

    /**
     * findPath's default body ends here and uses the transporter-aware routing of the settings'
     * transporter control.
     */
    public RouteData findShortestPath(T transporter, Agent servicedEntity, ILocation origin, ILocation destination, Node[] nodesToAvoid, Path[] closedPaths, Path[] openedPaths) {
        return this.getSettings().getTransporterControl().findShortestPath(transporter, servicedEntity, origin, destination, nodesToAvoid, closedPaths, openedPaths);
    }

    /**
     * Index of the home node used last, returned by the cyclic search; -1 before the first
     * placement and after homeNodes changes.
     */
    private int homeNodeIndex;

    /**
     * Passes homeNodes, the last index and the current capacity to findFreeCyclic and stores the
     * returned index for the next call; a null pair means no free slot, and placeAtHome reports
     * that.
     */
    private LocationSlot findFreeHomeLocation() {
        Pair<LocationSlot, Integer> pair = getSettings().getHomeLocations()
            .findFreeCyclic(Arrays.asList(homeNodes), homeNodeIndex, currentCapacity());
        if (pair == null) {
            return null;
        }
        homeNodeIndex = pair.getSecond();
        return pair.getFirst();
    }

    /**
     * Unlike findFreeHomeLocation, this picks the slot nearest to the given point and leaves
     * homeNodeIndex unchanged.
     */
    LocationSlot findHomeLocation(Point entranceOrExit) {
        return getSettings()
            .getHomeLocations().findNearestIn(Arrays.asList(homeNodes), entranceOrExit, currentCapacity());
    }

    /**
     * The restrictions come from the three overridable methods for this transporter and its
     * serviced agent. findPath gives the route to follow, and null there means no route. A second
     * route comes from findShortestPath with the same restrictions but without the transporter,
     * and both are wrapped in one Route, the first as a copy.
     */
    Route findRoute(T transporter, ILocation startLocation, ILocation destination){
        Agent servicedEntity = TransporterExtension.ext(transporter).getServicedEntity();
        Node[] nodesToAvoid = nodesToAvoid(transporter, servicedEntity);
        Path[] closedPaths = pathsToAvoid(transporter, servicedEntity);
        Path[] openedPaths = pathsToInclude(transporter, servicedEntity);
        RouteData closedRoute = findPath(transporter, servicedEntity, startLocation, destination, nodesToAvoid, closedPaths, openedPaths);
        if (closedRoute == null) {
            return null;
        }
        RouteData freeRoute = findShortestPath(startLocation, destination, nodesToAvoid, closedPaths, openedPaths);
        Route result = new Route(startLocation, destination, new RouteData(closedRoute), freeRoute);
        return result;
    }

    /**
     * Direct capacity is returned as is; a schedule value is truncated, so 2.9 gives 2.
     */
    int currentCapacity(){
        if (this.capacityDefinitionType == CAPACITY_DIRECT) {
            return this.capacity;
        } else {
            return (int) this.capacitySchedule.getValue();
        }
    }

    /**
     * Moves a transporter on request. Transporters in a downtime state are refused with a warning.
     * The remaining checks run in order: canMoveManually, a test against the destination, snapping
     * to the network, ending a wrap-up task, and replacing any earlier move. Only then is the move
     * recorded and the transporter sent into the manual chain.
     */
    void moveManually(Agent agent, TransporterExtension.MoveBuilder move) {
        TransporterExtension transporter = agent.ext(TransporterExtension.class);
        if (transporter.getState() == TransporterState.CUSTOM_DOWNTIME
            || transporter.getState() == TransporterState.MAINTENANCE
            || transporter.getState() == TransporterState.FAILED
        ) {
            warning(Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_AT_DOWNTIME.format(agent));
            return;
        }
        if (!canMoveManually(agent)){
            return;
        }
        // A path-offset destination on another level breaks out at once and skips the distance
        // test; on the same level it falls through to the XYZ case.
        switch (move.destination.getType()) {
            case LOCATION_PATH_OFFSET:
                Level destLevel = ((LocationPathOffset) move.destination).getLevel();
                if (transporter.getLevel() != destLevel) {
                    break;
                }
            // Only the horizontal distance is compared: a destination 0.00005 m away is treated as
            // already reached and ignored.
            case LOCATION_XYZ:
                double distance = ILocation.getXYZ(move.destination)
                    .distance2D(ILocation.getXYZ(transporter.getCurrentLocation()));
                if (distance < 0.0001) {
                    warning(Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_AT_DESTINATION.format(agent));
                    return;
                }
                break;
            // A node destination is ignored only when the transporter already stands at that same
            // node.
            case LOCATION_NODE:
                if (transporter.getCurrentLocation().getType() == LocationType.LOCATION_NODE
                    && ((LocationNode) move.destination).getNode() == ((LocationNode) transporter.getCurrentLocation()).getNode()) {
                    warning(Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_AT_DESTINATION.format(agent));
                    return;
                }
                break;
            default:
                throw new RuntimeException("Internal error: unexpected destination location.");
        }

        // Path-guided transporters not on a lift get a destination snapped onto their network, so
        // the line-guided block receives a reachable location.
        if (transporter.getLift() == null && transporter.getNavigationType() == PATH_GUIDED_NAVIGATION){
            // snap to network
            Network network = (Network) transporter.getNetwork();
            move.destination = MarkupUtils.snapToNetwork(network, move.destination);
        }
        // interrupt wrap-up task
        ResourceUnitTask currentTask = transporter.currentTask();
        // A wrap-up task is ended early: the transporter is removed from its current block and the
        // task is finished, so the move can start now.
        if (currentTask != null && currentTask.taskType() == ResourceTaskType.TASK_WRAP_UP) {
            FlowchartBlock currentBlock = transporter.currentBlock();
            if (currentBlock != null) {
                currentBlock.remove(agent);
                currentTask.finish();
            }
        }
        // cancel if there is already an applied another move
        if (hasManualMove(agent)) {
            cancelManualMove(agent);
        }
        // The entry must exist before take(), because the send-to blocks read the destination and
        // state from manualMoves when the transporter arrives.
        manualMoves.put(agent, new MoveInfo(agent, move));

        manualMovement.take(agent);
    }

    /**
     * Reports an error when the transporter has no entry.
     */
    ILocation getMoveDestination(Agent transporter) {
        MoveInfo moveInfo = manualMoves.get(transporter);
        if (moveInfo == null) {
            error("Internal error: move info is null");
        }
        return moveInfo.destination;
    }

    /**
     * Sets the state stored with the move, or MOVING_IDLE when the move has none. If the state is
     * the same afterwards as before, the movement data is told directly, so it reacts even when no
     * state change happened.
     */
    void restoreMoveState(Agent transporter) {
        MoveInfo moveInfo = manualMoves.get(transporter);
        if (moveInfo == null) {
            error("Internal error: move info is null");
        }
        TransporterExtension transporterExtension = transporter.ext(TransporterExtension.class);
        TransporterState stateSnapshot = transporterExtension.getState();
        if (moveInfo.state != null) {
            transporterExtension.setState(moveInfo.state);
        } else {
            transporterExtension.setState(TransporterState.MOVING_IDLE);
        }
        if (stateSnapshot == transporterExtension.getState()){
            MovementData target = AgentBinding.of(transporter).getMovementData();
            if (target instanceof ITransporterMovementData) {
                ((ITransporterMovementData) target).onTransporterStateChanged();
            }
        }
    }

    /**
     * Does nothing without a pending move. Otherwise the entry is removed and the transporter is
     * taken out of the send-to block of the current navigation type.
     */
    void cancelManualMove(Agent agent){
        if (hasManualMove(agent)) {
            manualMoves.remove(agent);
            switch (navigationType){
                case FREE_SPACE_NAVIGATION:
                    freeSpaceSendTo.remove(agent);
                    break;
                case PATH_GUIDED_NAVIGATION:
                    lineGuidedSendTo.remove(agent);
                    break;
                default:
                    throw new RuntimeException("Kekich with navigation type");
            }
        }
    }

    /**
     * A pending manual move is the same as an entry in manualMoves.
     */
    boolean hasManualMove(Agent agent) {
        MoveInfo moveInfo = manualMoves.get(agent);
        return moveInfo != null;
    }

    /**
     * Requires a non-empty array without nulls. For path-guided fleets each node must be in a
     * network, and every network must belong to the related-network group of the first node: if
     * node A's network relates to N1 and N2, a node in N2 passes and a node in N3 is reported.
     */
    private void validateHomeNodes() {
        if (homeNodes == null || homeNodes.length == 0) {
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("homeNodes"));
        }
        Set<?> networks = null;
        for (Node node : homeNodes) {
            if (node == null) {
                error("Home location is null");
            }
            Network network = node.getNetwork();
            if (navigationType == PATH_GUIDED_NAVIGATION) {
                if (network == null) {
                    error(Messages.ErrorMessage.NODE_MUST_BE_CONTAINED_IN_NETWORK.format(node.getName()));
                }
                if (networks == null) {
                    networks = (Set<?>) network.getRelatedNetworks()
                        .stream()
                        .filter((n) -> n instanceof Network)
                        .collect(Collectors.toSet());
                } else if (!networks.contains(network)) {
                    error(Messages.ErrorMessage.HOME_NODES_MUST_BE_CONTAINED_IN_ONE_RELATED_NETWORK_GROUP.getText());
                }
            }
        }
    }

    /**
     * Checks run in order and the first match decides. A lift or a unit that cannot be preempted
     * refuses the move. An existing manual move allows it, with a warning. No task or PROCESSING
     * allows it unless movement is locked. DELIVERING and GOING_TO_AGENT refuse it. A wrap-up task
     * allows it only at priority negative infinity. Anything else allows it.
     */
    boolean canMoveManually(Agent agent) {
        String ignoreWarning = Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_BUSY.format(agent);
        TransporterExtension transporter = agent.ext(TransporterExtension.class);
        if (transporter.getLift() != null) {
            warning(ignoreWarning);
            return false;
        }
        ResourceUnitExtension unitExt = agent.ext(ResourceUnitExtension.class);
        if (unitExt.cannotBePreempted()) {
            warning(ignoreWarning);
            return false;
        }
        // Returning true lets moveManually cancel the old move and record the new one.
        if (hasManualMove(agent)) {
            warning(Messages.WarningMessage.MANUAL_MOVE_INTERRUPTED_BY_ANOTHER_MOVE.format(agent));
            return true;
        }
        ResourceUnitTask currentTask = transporter.currentTask();
        TransporterState state = transporter.getState();
        // The null test comes first, so later checks can call currentTask.taskType() without a
        // null task.
        if (currentTask == null || state == TransporterState.PROCESSING) {
            if (transporter.isMovementLocked()) {
                warning(ignoreWarning);
                return false;
            } else {
                return true;
            }
        }
        if (state == TransporterState.DELIVERING) {
            Agent servicedEntity = transporter.getServicedEntity();
            warning(Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_DELIVERING.format(agent, servicedEntity));
            return false;
        }
        if (state == TransporterState.GOING_TO_AGENT) {
            Agent servicedEntity = transporter.getServicedEntity();
            warning(Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_GOING_TO_AGENT.format(agent, servicedEntity));
            return false;
        }
        if (currentTask.taskType() == ResourceTaskType.TASK_WRAP_UP) {
            if (currentTask.priority() == Double.NEGATIVE_INFINITY) {
                return true;
            }
            warning(ignoreWarning);
            return false;
        }
        return true;
    }

    // Downtimes move methods ----------------------------------------------------------------------

    ILocation getDowntimeDestination(Agent agent) {
        // Destination for the downtime send-to blocks; reports an error when no entry exists.
        MoveInfoBase moveInfo = downtimeMoves.get(agent);
        if (moveInfo == null) {
            error("Internal error: move info is null");
        }
        return moveInfo.destination;
    }

    /**
     * Unlike cancelManualMove, this removes the entry and calls the send-to block's remove even
     * when no downtime move is pending.
     */
    void cancelDowntimeMove(Agent agent){
        downtimeMoves.remove(agent);
        switch (navigationType){
            case FREE_SPACE_NAVIGATION:
                freeSpaceSendTo1.remove(agent);
                break;
            case PATH_GUIDED_NAVIGATION:
                lineGuidedSendTo1.remove(agent);
                break;
            default:
                throw new RuntimeException("Kekich with navigation type");
        }
    }

    /**
     * Simulation time from the fleet's own clock.
     */
    private double currentTime() {
        return this.time();
    }

    /**
     * Pending manual moves, one per transporter; put replaces an earlier entry for the same agent,
     * and entries are removed on arrival or cancellation.
     */
    LinkedHashMap<Agent, TransporterFleet<T>.MoveInfo> manualMoves = new LinkedHashMap<>();

    /**
     * The agent field is transient, so default Java serialization skips it; the destination is
     * serialized with the object.
     */
    class MoveInfoBase implements Serializable {
        @MireMexCustomSerialization
        transient Agent agent;

        ILocation destination;

        MoveInfoBase(Agent agent, ILocation destination) {
            this.agent = agent;
            this.destination = destination;
        }
    }

    /**
     * The state to set on entry to a send-to block; null makes restoreMoveState use MOVING_IDLE.
     */
    class MoveInfo extends MoveInfoBase {
        TransporterState state;

        MoveInfo(Agent t, TransporterExtension.MoveBuilder move) {
            super(t, null);
            this.destination = move.destination;
            this.state = move.state;
        }
    }

    // destinations of downtime moves
    LinkedHashMap<Agent, TransporterFleet<T>.MoveInfoBase> downtimeMoves = new LinkedHashMap<>();

    /**
     * Builds its message from details. Constructors with an agent start with the agent line, the
     * others with the internal-error line; a message and arguments add an "Additional info" line
     * formatted with String.format.
     */
    static class TransporterFleetException extends RuntimeException {

        private static final String AGENT_ERROR_TEMPLATE = "Internal library error that may be caused by the tranporter %s.";
        private static final String INTERNAL_ERROR = "Internal library error.";
        private static final String ADDITIONAL_INFO_PREFIX = "Additional info: ";

        private final StringBuilder details = new StringBuilder();

        private TransporterFleetException(Throwable cause) {
            super(cause);
        }

        /**
         * For example, agent t1 with "bad %d" and 3 gives the agent line, a line separator, then
         * "Additional info: bad 3".
         */
        TransporterFleetException(Throwable cause, Agent agent, String msg, Object... args) {
            this(cause);
            details.append(String.format(AGENT_ERROR_TEMPLATE, agent));
            details.append(System.lineSeparator());
            details.append(ADDITIONAL_INFO_PREFIX)
                .append(String.format(msg, args));
        }

        TransporterFleetException(Throwable cause, Agent agent) {
            this(cause);
            details.append(String.format(AGENT_ERROR_TEMPLATE, agent));
        }

        TransporterFleetException(Throwable cause, String msg, Object... args) {
            this(cause);
            details.append(INTERNAL_ERROR);
            details.append(System.lineSeparator());
            details.append(ADDITIONAL_INFO_PREFIX)
                .append(String.format(msg, args));
        }

        TransporterFleetException(Agent agent, String msg, Object... args) {
            details.append(String.format(AGENT_ERROR_TEMPLATE, agent));
            details.append(System.lineSeparator());
            details.append(ADDITIONAL_INFO_PREFIX)
                .append(String.format(msg, args));
        }

        TransporterFleetException(Agent agent) {
            details.append(String.format(AGENT_ERROR_TEMPLATE, agent));
        }

        TransporterFleetException(String msg, Object... args) {
            details.append(INTERNAL_ERROR);
            details.append(System.lineSeparator());
            details.append(ADDITIONAL_INFO_PREFIX)
                .append(String.format(msg, args));
        }

        /**
         * With a cause, the superclass message, the cause's toString, is appended directly after
         * the details, with no separator.
         */
        @Override
        public String getMessage() {
            String message = details.toString();
            if (getCause() != null) {
                message += super.getMessage();
            }
            return message;
        }
    }

    /**
     * Repair and failure statistics come straight from the pool, with the same overloads for units
     * and single downtimes.
     */
    public double mttr(){
        return resourcePool.mttr();
    }

    public double mtbf(){
        return resourcePool.mtbf();
    }

    public double mtbf(TimeUnits timeUnits){
        return resourcePool.mtbf(timeUnits);
    }

    public double mttr(TimeUnits timeUnits){
        return resourcePool.mttr(timeUnits);
    }

    public double mttr(Downtime downtime){
        return resourcePool.mttr(downtime);
    }

    public double mttr(Downtime downtime, TimeUnits timeUnits){
        return resourcePool.mttr(downtime, timeUnits);
    }

    public double mtbf(Downtime downtime){
        return resourcePool.mtbf(downtime);
    }

    public double mtbf(Downtime downtime, TimeUnits timeUnits){
        return resourcePool.mtbf(downtime, timeUnits);
    }


    /**
     * Whether the fleet itself moves the transporter now: a manual move or a move to a downtime
     * location.
     */
    boolean isBlocked(Agent transporter) {
        return hasManualMove(transporter) || downtimeMoves.containsKey(transporter);
    }

    /**
     * A transporter released during a manual move returns at once: the manual move ends, and the
     * wrap-up of its release takes it back.
     */
    void scheduleReturn(Agent transporter) {
        // cancelManualMove ignores a transporter without a pending manual move, so calling this is
        // harmless then.
        cancelManualMove(transporter);
    }

    /**
     * A block took the transporter without seizing it: a manual move still running is cancelled
     * with a warning.
     */
    void onTransporterTaken(Agent transporter) {
        // A transporter with no manual move passes through without a warning.
        if (hasManualMove(transporter)) {
            warning(Messages.WarningMessage.MANUAL_MOVEMENT_INTERRUPTED.format(transporter, TransporterExtension.ext(transporter).getServicedEntity()));
            cancelManualMove(transporter);
        }
    }

    /**
     * Set once the fleet has run its startup and build.
     */
    private boolean startedUp;

    /**
     * The fleet builds once, at model start or when the pool makes its first transporter,
     * whichever comes first: it takes the library's settings and checks its home nodes.
     */
    @Override
    public void onStartup() {
        // The flag is set before super.onStartup() and build(), so a nested call during either
        // returns at once and the fleet never builds twice.
        if (startedUp) {
            return;
        }
        startedUp = true;
        super.onStartup();
        build();
    }
}
