package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A group of pedestrians that walk together: its members in the order they joined, its leader,
 * the formation that keeps the members around the leader, and how the group is served and
 * cancelled. Groups are made and changed by their {@link PedGroupManager_xjal}, which fires the
 * group events; the methods here only hold the state.
 */
public final class PedGroup implements Iterable<Agent>, Serializable {
	private static final long serialVersionUID = 1L;

	private final PedGroupManager_xjal manager;
	private final List<Agent> peds = new ArrayList<>();
	private Agent leader;
	private FormationStrategy pedFormation;
	/** -1 until the manager assigns an id. */
	private long id = -1;
	private boolean persistent;
	private boolean solidCancelling;
	private boolean assembling;
	private PedConstants.ServiceGroupBehaviorType serviceGroupBehavior = PedConstants.ServiceGroupBehaviorType.INDIVIDUAL_SERVING;
	/** The slowest comfortable speed of the members, meters per second. */
	private double comfortableSpeed;

	PedGroup(PedGroupManager_xjal manager) {
		this.manager = manager;
	}

	PedGroupManager_xjal getManager() {
		return manager;
	}

	public long getId() {
		return id;
	}

	void setId(long id) {
		this.id = id;
	}

	/** The members in the order they joined; the list is live. */
	public List<Agent> getPeds() {
		return peds;
	}

	@Override
	public Iterator<Agent> iterator() {
		return peds.iterator();
	}

	public int size() {
		return peds.size();
	}

	public boolean contains(Agent ped) {
		return peds.contains(ped);
	}

	void addPed(Agent ped) {
		peds.add(ped);
		updateComfortableSpeed();
	}

	/**
	 * Takes the pedestrian out of the group through the group manager, which names a new leader
	 * if needed and tells the listeners.
	 */
	public void remove(Agent ped) {
		manager.removePed(this, ped);
	}

	void removePed(Agent ped) {
		peds.remove(ped);
		updateComfortableSpeed();
	}

	public Agent getLeader() {
		return leader;
	}

	void setLeader(Agent leader) {
		this.leader = leader;
	}

	Formation getPedFormation() {
		return pedFormation;
	}

	void setPedFormation(FormationStrategy pedFormation) {
		this.pedFormation = pedFormation;
	}

	/** A persistent group stays assembled when its last member leaves. */
	public boolean isPersistent() {
		return persistent;
	}

	/** When set, a member leaving a block by cancellation takes the whole group with it. */
	public boolean isSolidCancelling() {
		return solidCancelling;
	}

	void setSolidCancelling(boolean solidCancelling) {
		this.solidCancelling = solidCancelling;
	}

	/** Whether the group is still being assembled. */
	boolean isAssembling() {
		return assembling;
	}

	void setAssembling(boolean assembling) {
		this.assembling = assembling;
	}

	public PedConstants.ServiceGroupBehaviorType getServiceGroupBehavior() {
		return serviceGroupBehavior;
	}

	void setServiceGroupBehavior(PedConstants.ServiceGroupBehaviorType serviceGroupBehavior) {
		this.serviceGroupBehavior = serviceGroupBehavior;
	}

	/**
	 * The speed the group walks at: the slowest base comfortable speed of its members, so no one
	 * is left behind; 0 for an empty group.
	 */
	double getComfortableSpeed() {
		return comfortableSpeed;
	}

	/** Recomputes the group speed after a member joined, left or changed its speed. */
	void updateComfortableSpeed() {
		comfortableSpeed = peds.stream()
				.mapToDouble(ped -> PedExtension.getPedExtension(ped).getBaseComfortableSpeed())
				.min().orElse(0.0);
	}

	/**
	 * The radius in meters of the circle the members fill when they stand close around the
	 * leader: the widest body times the square root of the member count.
	 */
	double getExtent() {
		double diameter = 0;
		for (Agent ped : peds)
			diameter = Math.max(diameter, PedExtension.getPedExtension(ped).getDiameter(com.miremex.engine.LengthUnits.METER));
		return diameter * Math.sqrt(peds.size());
	}
}
