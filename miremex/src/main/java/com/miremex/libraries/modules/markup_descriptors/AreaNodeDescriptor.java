package com.miremex.libraries.modules.markup_descriptors;

import com.miremex.engine.Agent;
import com.miremex.engine.RateUnits;
import com.miremex.engine.Schedule;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.AreaAccessRestrictionType;
import com.miremex.engine.markup.descriptors.IAreaNodeDescriptor;

/**
 * Descriptor of an area node (rectangular or polygonal node): its access restriction and speed
 * limit settings, and the actions on agents entering, leaving or being denied and on the area
 * opening and closing, which do nothing unless a model overrides them. The throughput is kept per
 * second and the maximum speed in meters per second. The defaults (no restriction; if restricted,
 * by a capacity of 10 or 1 agent a second; 1 m/s when the speed is limited; every agent class) are
 * set by {@link #setParametersToDefaultValues()}.
 */
public class AreaNodeDescriptor<T extends Agent> extends Agent implements IAreaNodeDescriptor<T> {

	private static final long serialVersionUID = 1L;

	private boolean accessRestricted;
	private AreaAccessRestrictionType accessRestrictionType;
	private int capacity;
	private double throughput;
	private Schedule<Boolean> schedule;
	private boolean avoidedIfClosed;
	private boolean speedRestricted;
	private double maxSpeed;
	private Class<? extends Agent> restrictedAgentClass;

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		accessRestricted = false;
		accessRestrictionType = AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_CAPACITY;
		capacity = 10;
		throughput = 1;
		schedule = null;
		avoidedIfClosed = false;
		speedRestricted = false;
		maxSpeed = 1;
		restrictedAgentClass = Agent.class;
	}

	@Override
	public AreaAccessRestrictionType getAccessRestrictionType() {
		return accessRestrictionType;
	}

	@Override
	public void setAccessRestrictionType(AreaAccessRestrictionType type) {
		accessRestrictionType = type;
	}

	@Override
	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public int getCapacity() {
		return capacity;
	}

	@Override
	public double getThroughput(RateUnits units) {
		return RateUnits.PER_SECOND.convertTo(throughput, units);
	}

	@Override
	public void setThroughput(double throughput, RateUnits units) {
		this.throughput = units.convertTo(throughput, RateUnits.PER_SECOND);
	}

	@Override
	public Schedule<Boolean> getSchedule() {
		return schedule;
	}

	@Override
	public void setSchedule(Schedule<Boolean> schedule) {
		this.schedule = schedule;
	}

	/** Whether the agent is denied entry when access is restricted by condition; never by default. */
	@Override
	public boolean accessRestrictionCondition(T agent) {
		return false;
	}

	@Override
	public boolean isAvoidedIfClosed() {
		return avoidedIfClosed;
	}

	@Override
	public void setAvoidedIfClosed(boolean avoidedIfClosed) {
		this.avoidedIfClosed = avoidedIfClosed;
	}

	@Override
	public boolean isSpeedRestricted() {
		return speedRestricted;
	}

	@Override
	public void setSpeedRestricted(boolean speedRestricted) {
		this.speedRestricted = speedRestricted;
	}

	@Override
	public double getMaxSpeed(SpeedUnits units) {
		return SpeedUnits.MPS.convertTo(maxSpeed, units);
	}

	@Override
	public void setMaxSpeed(double maxSpeed, SpeedUnits units) {
		this.maxSpeed = units.convertTo(maxSpeed, SpeedUnits.MPS);
	}

	@Override
	public Class<? extends Agent> getRestrictedAgentClass() {
		return restrictedAgentClass;
	}

	@Override
	public void setRestrictedAgentClass(Class<? extends Agent> value) {
		restrictedAgentClass = value;
	}

	@Override
	public boolean isAccessRestricted() {
		return accessRestricted;
	}

	@Override
	public void setAccessRestricted(boolean accessRestricted) {
		this.accessRestricted = accessRestricted;
	}

	@Override
	public void onEnterDenied(T agent) {
	}

	@Override
	public void onEnter(T agent) {
	}

	@Override
	public void onExit(T agent) {
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}
}
