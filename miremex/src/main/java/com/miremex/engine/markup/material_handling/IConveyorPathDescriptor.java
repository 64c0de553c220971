/*
 * Describes a conveyor path by combining area occupancy, failure, statistics and
 * library-descriptor contracts with its own settings: type, speeds, acceleration and deceleration,
 * cell size, gap, priority and direction. Every speed, acceleration and length is passed together
 * with its units, and each getter takes the units its result should be expressed in. Running and
 * stopping pair with the onStarted and onStopped callbacks. A direction change reports the list of
 * agents being reversed.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorState;
import com.miremex.engine.markup.ConveyorType;

import java.util.List;

public interface IConveyorPathDescriptor<T extends Agent> extends IMaterialAreaLocation<T>, IMaterialFallible, IMaterialMarkupLibraryDescriptor, IMaterialStatistics {

    ConveyorType getType();

    void setType(ConveyorType type);

    double getMaxSpeed(SpeedUnits units);

    void setMaxSpeed(double maxSpeed, SpeedUnits units);

    double getInitialSpeed(SpeedUnits units);

    void setInitialSpeed(double initialSpeed, SpeedUnits units);

    double getCurrentSpeed(SpeedUnits units);

    double getCurrentAcceleration(AccelerationUnits units);

    double getAcceleration(AccelerationUnits units);

    void setAcceleration(double acceleration, AccelerationUnits units);

    double getDeceleration(AccelerationUnits units);

    void setDeceleration(double deceleration, AccelerationUnits units);

    double getCellSize(LengthUnits units);

    void setCellSize(double cellSize, LengthUnits units);

    double getGap(LengthUnits units);

    void setGap(double gap, LengthUnits units);

    boolean isStopped();

    void stop();

    void run();

    boolean isMaximumPriority();

    void setMaximumPriority(boolean maximumPriority);

    double priority(T agent);

    void onStarted();

    void onStopped();

    /**
     * The offset is a position along the path in the given length units; getAgents takes a from/to
     * range expressed in the same kind of units.
     */
    T getAgent(double offset, LengthUnits units);

    List<T> getAgents(double from, double to, LengthUnits units);

    boolean isReversible();

    void setReversible(boolean reversible);

    ConveyorDirection getDirection();

    void setDirection(ConveyorDirection direction);

    boolean isChangingDirection();

    void onDirectionChanged(List<T> agentsToReverse);

    // statistics ------------------------------------------------
    double getStatisticsStartTime();

    ConveyorState getState();

    double getUtilization();

    void resetStats();
}
