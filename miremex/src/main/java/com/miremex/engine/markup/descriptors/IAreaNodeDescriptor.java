/*
 * Contract for an area's configurable settings (access restriction type and per-agent condition,
 * capacity, throughput, open/closed schedule and speed limit) plus callbacks for denied entry,
 * entry, exit, opening and closing; IDescriptorFactory.create builds instances of it.
 */
package com.miremex.engine.markup.descriptors;

import com.miremex.engine.Agent;
import com.miremex.engine.RateUnits;
import com.miremex.engine.Schedule;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.AreaAccessRestrictionType;

public interface IAreaNodeDescriptor<T extends Agent> extends IDescriptor {

    AreaAccessRestrictionType getAccessRestrictionType();

    void setAccessRestrictionType(AreaAccessRestrictionType type);

    void setCapacity(int capacity);

    int getCapacity();

    /**
     * Throughput and maximum speed are read and written together with their units, so each getter
     * is told which units its returned number is expressed in.
     */
    double getThroughput(RateUnits units);

    void setThroughput(double throughput, RateUnits units);

    Schedule<Boolean> getSchedule();

    void setSchedule(Schedule<Boolean> schedule);

    boolean accessRestrictionCondition(T agent);

    boolean isAvoidedIfClosed();

    void setAvoidedIfClosed(boolean avoidedIfClosed);

    boolean isSpeedRestricted();

    void setSpeedRestricted(boolean speedRestricted);

    double getMaxSpeed(SpeedUnits units);

    void setMaxSpeed(double maxSpeed, SpeedUnits units);

    Class<? extends Agent> getRestrictedAgentClass();

    void setRestrictedAgentClass(Class<? extends Agent> value);

    boolean isAccessRestricted();

    void setAccessRestricted(boolean accessRestricted);

    // events
    void onEnterDenied(T agent);

    void onEnter(T agent);

    void onExit(T agent);

    void onOpen();

    void onClose();
}
