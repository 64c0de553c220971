package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtensionImpl;
import com.miremex.engine.markup.AreaNode;

import java.util.ArrayList;
import java.util.List;

/** The restricted areas of a pedestrian's level: all of them, and those that admitted it. */
final class RestrictedAreasExt extends AgentExtensionImpl {

	private static final long serialVersionUID = 1L;

	private final Agent ped;

	RestrictedAreasExt(Agent ped) {
		super(ped);
		this.ped = ped;
	}

	/** The restricted areas that admitted the pedestrian. */
	@SuppressWarnings("rawtypes")
	List<AreaNode> getNodes() {
		List<AreaNode> nodes = new ArrayList<>();
		for (AreaNode node : getAllNodes())
			if (node.contains(ped))
				nodes.add(node);
		return nodes;
	}

	/** The restricted areas of the pedestrian's level. */
	@SuppressWarnings("rawtypes")
	List<AreaNode> getAllNodes() {
		List<AreaNode> nodes = new ArrayList<>();
		PedLevel_xjal level = PedExtension.getPedExtension(ped).getPedLevel();
		if (level != null)
			for (AreaCrossing crossing : level.getLevelSystem().getAreaCrossings())
				if (crossing.getArea().isAccessRestricted())
					nodes.add(crossing.getArea());
		return nodes;
	}
}
