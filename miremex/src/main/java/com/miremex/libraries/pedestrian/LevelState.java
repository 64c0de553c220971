package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.libraries.modules.core.AbstractSpaceGridCell;

import java.util.LinkedHashSet;
import java.util.Set;

/** A cell of a pedestrian level's grid, with the pedestrians standing in it. */
final class LevelState extends AbstractSpaceGridCell<PedLevelSystem.Grid> {

	private static final long serialVersionUID = 1L;

	private final Set<Agent> agents = new LinkedHashSet<>();

	LevelState(PedLevelSystem.Grid grid, int xIndex, int yIndex) {
		super(grid, xIndex, yIndex);
	}

	/** The pedestrians in the cell; the set is live. */
	Set<Agent> getAgents() {
		return agents;
	}
}
