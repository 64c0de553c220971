/*
 * Descriptor for a conveyor turn station, combining occupancy, failure and library-descriptor
 * contracts with travel speed, rotation speed and a mode.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.ConveyorTurnStationMode;

public interface IConveyorTurnStationDescriptor<A extends Agent> extends IMaterialAreaLocation<A>, IMaterialFallible, IMaterialMarkupLibraryDescriptor {

    double getSpeed(SpeedUnits units);

    void setSpeed(double speed, SpeedUnits units);

    double getRotationSpeed(RotationSpeedUnits units);

    void setRotationSpeed(double rotationSpeed, RotationSpeedUnits units);

    ConveyorTurnStationMode getMode();

    void setMode(ConveyorTurnStationMode angleMode);

    /**
     * Angle and orientation are per-agent callbacks, so each agent can be turned differently; the
     * angle is returned in the requested angle units.
     */
    double angle(A agent, AngleUnits units);

    AgentOrientation orientation(A agent);
}
