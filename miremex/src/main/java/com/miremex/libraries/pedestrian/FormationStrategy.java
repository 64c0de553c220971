package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;

import java.io.Serializable;

/**
 * Keeps one group in its formation while the leader walks: in a chain each member walks behind
 * the one ahead, in a front the members walk beside the leader, alternately on its right and its
 * left; a swarm leaves each member to its own way. A member steers to its place only while it
 * walks its own way; when the leader stops, the members walk their own ways again.
 */
final class FormationStrategy implements Formation, PedGroupListener, Serializable {

	private static final long serialVersionUID = 1L;

	private final PedConstants.GroupFormation formation;
	private PedGroup group;

	FormationStrategy(PedConstants.GroupFormation formation) {
		this.formation = formation;
	}

	PedConstants.GroupFormation getFormation() {
		return formation;
	}

	/** The strategy no longer keeps its group. */
	void dispose() {
		group = null;
	}

	@Override
	public void update() {
		if (group == null || formation == PedConstants.GroupFormation.SWARM || group.getLeader() == null)
			return;
		PedExtension leader = PedExtension.getPedExtension(group.getLeader());
		double speed = leader.getMotion().getSpeed();
		boolean leading = leader.getRouteTarget() != null && speed > 0 && leader.getPedLevel() != null;
		Point at = leader.getAbsolutePosition();
		double dx = leading ? leader.getMotion().x / speed : 0, dy = leading ? leader.getMotion().y / speed : 0;
		int place = 0;
		for (Agent member : group.getPeds()) {
			if (member == group.getLeader())
				continue;
			place++;
			PedExtension ped = PedExtension.getPedExtension(member);
			PedRoute route = ped.getRoute();
			if (!(route.getBehavior() instanceof GoToBehavior))
				continue;
			GoToBehavior own = (GoToBehavior) route.getBehavior();
			if (!leading) {
				route.follow(route.getBehaviorType(), own, own.getWaypoint());
				continue;
			}
			double spacing = leader.metersToPixels(leader.getRadius(com.miremex.engine.LengthUnits.METER) + ped.getRadius(com.miremex.engine.LengthUnits.METER) + PedConstants.CONTACT_MARGIN);
			Point p;
			if (formation == PedConstants.GroupFormation.CHAIN) {
				p = new Point(at.x - dx * spacing * place, at.y - dy * spacing * place);
			} else {
				double side = (place % 2 == 1 ? 1 : -1) * ((place + 1) / 2);
				p = new Point(at.x - dy * spacing * side, at.y + dx * spacing * side);
			}
			route.follow(route.getBehaviorType(), own, new NodeTarget<>(new LevelNode(leader.getPedLevel(), p), p, PedConstants.POSITION_TOLERANCE));
		}
	}

	@Override
	public void groupAssembled(PedGroup group) {
		if (group.getPedFormation() == this)
			this.group = group;
	}

	@Override
	public void groupDisassembled(PedGroup group) {
		if (group == this.group)
			this.group = null;
	}

	@Override
	public void pedAdded(PedGroup group, Agent ped) {
	}

	@Override
	public void pedRemoved(PedGroup group, Agent ped) {
	}

	@Override
	public void leaderChanged(PedGroup group, Agent oldLeader, Agent newLeader) {
	}

	@Override
	public void formationChanged(PedGroup group, Formation oldFormation, Formation newFormation) {
		if (newFormation == this)
			this.group = group;
	}
}
