package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.AreaNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What links a pedestrian to the elevator it is leaving: the elevator that holds it until the
 * restricted areas at the door let it in, and those areas.
 */
final class bl implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Agent ped;
	private ElevatorController_xjal<?> elevator;

	bl(Agent ped) {
		this.ped = ped;
	}

	/** The pedestrian's link. */
	static bl of(Agent ped) {
		return PedExtension.getPedExtension(ped).getElevatorLinkState();
	}

	/** The elevator holding the pedestrian, or null. */
	void setElevator(ElevatorController_xjal<?> elevator) {
		this.elevator = elevator;
	}

	ElevatorController_xjal<?> getElevator() {
		return elevator;
	}

	/** The areas of the pedestrian's level it waits to be let into. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	List<AreaNode> waitingAreas() {
		List<AreaNode> nodes = new ArrayList<>();
		PedLevel_xjal level = PedExtension.getPedExtension(ped).getPedLevel();
		if (level != null)
			for (AreaCrossing crossing : level.getLevelSystem().getAreaCrossings())
				if (crossing.getArea().getAgentsWaitingToEnter().contains(ped))
					nodes.add(crossing.getArea());
		return nodes;
	}

	/** The pedestrian waits for no area any more. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void leaveWaitingAreas() {
		for (AreaNode node : waitingAreas())
			node.removeAgent(ped);
	}
}
