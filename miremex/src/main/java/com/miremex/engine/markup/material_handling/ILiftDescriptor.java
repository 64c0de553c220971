/*
 * Descriptor for a lift with failure and library-descriptor contracts: floor elevation, lifting
 * speed, per-agent pickup and drop-off times, a selection mode with priority and pairwise
 * comparison, and a waiting queue readable by index.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftSelectionMode;

public interface ILiftDescriptor<A extends Agent> extends IMaterialFallible, IMaterialMarkupLibraryDescriptor {

    /**
     * isMainLanding is a boolean flag, while getMainLanding returns a Lift; the two setMainLanding
     * overloads write each of these separately.
     */
    boolean isMainLanding();

    void setMainLanding(boolean mainLanding);

    Lift<?> getMainLanding();

    void setMainLanding(Lift<?> mainLanding);

    double getFloorElevation(LengthUnits units);

    void setFloorElevation(double floorElevation, LengthUnits units);

    double getLiftingSpeed(SpeedUnits units);

    void setLiftingSpeed(double liftingSpeed, SpeedUnits units);

    double pickingUpTime(A agent, TimeUnits outputTimeUnits);

    double droppingOffTime(A agent, TimeUnits outputTimeUnits);

    LiftSelectionMode getSelectionMode();

    void setSelectionMode(LiftSelectionMode liftSelectionMode);

    double priority(A agent);

    boolean comparison(A one, A two);

    int queueSize();

    /**
     * Indexes into the queue whose length queueSize reports.
     */
    Agent getAgentFromQueue(int index);

    void onPickupStarted(A agent);

    void onDropoffFinished(A agent);

    @MireMexInternalAPI
    double getPlatformZ();

    @MireMexInternalAPI
    Lift<?> getPlatformFloor();
}
