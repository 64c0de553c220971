/*
 * Descriptor for a conveyor turntable: occupancy, failure and library-descriptor contracts plus
 * travel and rotation speeds, each read and written with explicit units, and a priority
 * recalculation request.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;

public interface IConveyorTurntableDescriptor<A extends Agent> extends IMaterialAreaLocation<A>, IMaterialFallible, IMaterialMarkupLibraryDescriptor {

    double getSpeed(SpeedUnits units);

    void setSpeed(double speed, SpeedUnits units);

    double getRotationSpeed(RotationSpeedUnits units);

    void setRotationSpeed(double rotationSpeed, RotationSpeedUnits units);

    void recalculatePriorities();
}
