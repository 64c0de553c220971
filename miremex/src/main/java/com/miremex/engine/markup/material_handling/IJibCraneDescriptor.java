/*
 * Describes a jib crane through failure, statistics and library-descriptor contracts, with no area
 * occupancy members. Trolley, lifting and rotation speeds are per-agent callbacks that also
 * receive whether the crane is loaded, so loaded and empty moves can differ. It reports hook
 * position, readiness, load, state and utilization, and notifies loading, unloading, seizing and
 * releasing.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.JibCraneMovementMode;
import com.miremex.engine.markup.JibCraneState;

public interface IJibCraneDescriptor<A extends Agent> extends IMaterialFallible, IMaterialMarkupLibraryDescriptor, IMaterialStatistics {

    double trolleySpeed(A agent, boolean loaded, SpeedUnits speedUnits);

    double liftingSpeed(A agent, boolean loaded, SpeedUnits speedUnits);

    double rotationSpeed(A agent, boolean loaded, RotationSpeedUnits speedUnits);

    JibCraneMovementMode getMovementMode();

    Position getCurrentHookPosition();

    void setMovementMode(JibCraneMovementMode movementMode);

    boolean isReady();

    void onLoading(A agent);

    void onUnloading(A agent);

    void  onSeize(A agent);

    void  onRelease(A agent);

    double getUtilization();

    void resetStats();

    boolean isLoaded();

    double getStatisticsStartTime();

    JibCraneState getState();
}
