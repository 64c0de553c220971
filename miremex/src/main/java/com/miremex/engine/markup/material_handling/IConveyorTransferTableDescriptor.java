/*
 * Descriptor for a conveyor transfer table. It combines occupancy, failure and library-descriptor
 * contracts with a speed, a flag for taking the speed of connected conveyors, a switching delay in
 * chosen time units and a priority recalculation request.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;

public interface IConveyorTransferTableDescriptor<A extends Agent> extends IMaterialAreaLocation<A>, IMaterialFallible, IMaterialMarkupLibraryDescriptor {

    boolean isTakeSpeedOfConnectedConveyors();

    void setTakeSpeedOfConnectedConveyors(boolean takeSpeedOfConnectedConveyors);

    double getSpeed(SpeedUnits units);

    void setSpeed(double speed, SpeedUnits units);

    double getSwitchingDelay(TimeUnits units);

    void setSwitchingDelay(double switchingDelay, TimeUnits units);

    void recalculatePriorities();
}
