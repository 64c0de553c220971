package com.miremex.libraries.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.processmodeling.IResourceUnit;

/**
 * Interface for transporter.
 */
public interface ITransporter extends IResourceUnit {
    /** Returns the fleet of the transporter */
    public TransporterFleet getFleet();

    /** Returns the current state of the transporter */
    public TransporterState getState();

    /**
     * Returns time accumulated by the transporter in the specified TransporterState.
     *
     * @param state the state to return time for
     * @return cumulative time
     * @see #timeInState(TransporterState)
     */
    public double timeInState(TransporterState state, TimeUnits timeUnits);

    /**
     * Returns time accumulated by the transporter in the specified TransporterState.
     *
     * @param state the state to return time for
     * @return cumulative time in time units defined in model settings
     * @see #timeInState(TransporterState, TimeUnits)
     */
    public double timeInState(TransporterState state);

    /** Returns distance traversed by the transporter */
    public double getDistanceTravelled(LengthUnits u);

    /** Resets the distance traversed counter */
    public void  resetDistanceTravelled();
    
    /**
     * The concrete location kind is told by getType() on the returned value.
     */
    public ILocation getCurrentLocation();
    
    // ------------
    // Transporter movement properties
    // ------------
    
    public double getMaximumSpeed(SpeedUnits units);
    /**
     * The speed is read in the given units, so the same number means different speeds under
     * different units.
     */
    public void   setMaximumSpeed(double newSpeed, SpeedUnits units);
    
    /**
     * This limit applies on curved segments and is kept separately from the general maximum speed.
     */
    public double getMaximumSpeedOnCurvedSegment(SpeedUnits units);
    public void   setMaximumSpeedOnCurvedSegment(double newSpeed, SpeedUnits units);
    
    /**
     * Acceleration and deceleration are separate values, each set with its own units.
     */
    public double getAcceleration(AccelerationUnits units);
    public void   setAcceleration(double newAcceleration, AccelerationUnits units);
    public double getDeceleration(AccelerationUnits units);
    public void setDeceleration(double newDeceleration, AccelerationUnits units) ;
    
    // ---------------------
    // Changing transporter cargo position
    // ---------------------
    
    /** Returns the current cargo position relative to the transporter (XYZ + rotations) */
    public Position getCargoPosition();
    
    /**
     * Sets the cargo position relative to the transporter.
     * You should use this method only for non-forklift transporters with agent assigned to the cargo station
     * (i.e. any other transporters except Forklift).
     */
    public void setCargoPosition(double x, double y, double z, LengthUnits units);
    /**
     * Sets the cargo position relative to the transporter.  Allows to apply XY rotations to the agent assigned to the station.
     * You should use this method only for non-forklift transporters with agent assigned to the cargo station
     * (i.e. any other transporters except Forklift).
     */
    public void setCargoPosition(double x, double y, double z, LengthUnits units, double rotationX, double rotationY);
    /**
     * Resets the agent's position on transporter to the default cargo position.
     */
    public void resetCargoPosition();
    
    // ---------------------
    // Recalculating transporter route
    // ---------------------
    
    /** Recalculates transporter route. This does not stop the transporter immediately, rather recalculates the route from current location. */
    public void recalculateRoute();
    
    /** Tries to find a new route to point (x, y, z) and apply it to the transporter. */
    public void recalculateRoute(double x, double y, double z);
    /**
     * Tries to find a new route to point (x, y, z) on the given level,
     * and apply it to the transporter.
     */
    public void recalculateRoute(Level level, double x, double y, double z);
    /** Tries to find a new route and direct the transporter to the given node.  Replaces any routing and destination targets with the given ones */
    public void recalculateRoute(Node newDestination);
    /** Tries to find a new route and direct the transporter to the given attractor.  Replaces any routing and destination targets with the given ones */
    public void recalculateRoute(Attractor newDestination);
    /** Tries to find a new route and direct the transporter to the specified position on the specified path.  Replaces any routing and destination targets with the given ones */
    public void recalculateRoute(Path path, double offset, LengthUnits units);
    /** Tries to find a new route and direct the transporter to the specified position on the specified path.  Replaces any routing and destination targets with the given ones */
    public void recalculateRoute(ConveyorPath path, double offset, LengthUnits units);
    /** Tries to find a new route and direct the transporter to the specified position on the specified path.  Replaces any routing and destination targets with the given ones */
    public void recalculateRoute(PositionOnConveyor position);
    /** Tries to find a new route and direct the transporter to the center of the specified conveyor station.  Replaces any routing and destination targets with the given ones */
    public void recalculateRoute(ConveyorStation station);
    
    // ---------------------
    // Changing transporter collision checks
    // ---------------------
    
    /**
     * NOTE: Replaces the previously set value with the new value such that for example setting
     * this property to false while it is already set to true will keep the property in the false/disable state
     * until set otherwise.  This method will not force a timer, meaning the opposite state must be set manually
     * and there is no time associated with keeping the property in a certain state.
     */
    public void ignoreCollisions(boolean shouldIgnore);
    
    /**
     * Forces transporter collisions to be ignored for a specified time, after which the property will reset
     * back to default state.
     * @param newDuration duration to keep the property set to true
     * @param units      time units for the duration
     */
    public void ignoreCollisionsFor(double newDuration, TimeUnits units);
    
    // ---------------------
    // Move transporter (transporters with default state only)
    // ---------------------
    
    public void move(Node target, TransporterState stateToReturnOnArrival);
    /**
     * Only x and y are given, with no level or z. On arrival the transporter takes the given
     * state.
     */
    public void move(double x, double y, TransporterState stateToReturnOnArrival);
    
    /**
     * These overloads take no state to return to on arrival.
     */
    public void move(Node target);
    public void move(double x, double y);
    
    /** Total downtime of a the transporter. Returns 0 if no downtime support is used. */
    @MireMexInternalAPI
    public double totalDowntime();
    
    /** 
     * Total repair of a the transporter. Returns 0 if no breakdowns or interruptive downtimes are used.
     */
    @MireMexInternalAPI
    public double totalRepairTime();
    
    /** 
     * Total maintenance of a the transporter. Returns 0 if no maintenance downtimes are used.
     */
    @MireMexInternalAPI
    public double totalMaintenanceTime();
    
    /** 
     * Total breaks of a the transporter. Returns 0 if no break downtimes are used.
     */
    @MireMexInternalAPI
    public double totalBreaksTime();
    
    /** 
     * Total custom tasks of a the transporter. Returns 0 if no custom tasks are used.
     */
    @MireMexInternalAPI
    public double totalCustomTasksTime();

    /** Total downtime of the transporter in the given time units. Returns 0 if no downtime support is used. */
    @MireMexInternalAPI
    public double totalDowntime(TimeUnits units);
    
    /**
     * Total repair of a the transporter. Returns 0 if no breakdowns or interruptive downtimes are used.
     */
    @MireMexInternalAPI
    public double totalRepairTime(TimeUnits units);
    
    /** 
     * Total maintenance of a the transporter. Returns 0 if no maintenance downtimes are used.
     */
    @MireMexInternalAPI
    public double totalMaintenanceTime(TimeUnits units);
    
    /** 
     * Total breaks of a the transporter. Returns 0 if no break downtimes are used.
     */
    @MireMexInternalAPI
    public double totalBreaksTime(TimeUnits units);
    
    /** 
     * Total custom tasks of a the transporter. Returns 0 if no custom tasks are used.
     */
    @MireMexInternalAPI
    public double totalCustomTasksTime(TimeUnits units);

    /**
     * Returns the route data used by the transporter.
     */
    public RouteData getRouteData();

}
