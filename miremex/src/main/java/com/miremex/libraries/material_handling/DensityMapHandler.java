package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.DensityMap;
import com.miremex.engine.markup.DensityMapGridDataStorage;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Feeds the transporter density map of a level: the map is split into cells of one square meter,
 * and each update counts the level's transporters in each cell and gives the map their number per
 * square meter.
 */
class DensityMapHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Side (m) of a cell of the map. */
	private static final double CELL_SIZE = 1;

	private final DensityMap map;
	private final double cellSize;
	private final DensityMapState state;
	@MireMexCustomSerialization
	private final transient Set<Agent> agents = new LinkedHashSet<>();

	DensityMapHandler(LevelSystem levelSystem, DensityMap map) {
		this.map = map;
		this.cellSize = levelSystem.toPixels(CELL_SIZE, AgentConstants.METER);
		int xCount = Math.max(1, (int) Math.ceil(map.getWidth() / cellSize));
		int yCount = Math.max(1, (int) Math.ceil(map.getHeight() / cellSize));
		map.prepareGridBasedMap(map.getX(), map.getY(), xCount, yCount, cellSize);
		state = new DensityMapState(xCount, yCount);
	}

	DensityMapState getDensityState() {
		return state;
	}

	void addAgent(Agent agent) {
		agents.add(agent);
	}

	void removeAgent(Agent agent) {
		agents.remove(agent);
	}

	/** Counts the transporters again and hands the map the density of every cell. */
	void update() {
		state.clear();
		for (Agent agent : agents) {
			int i = (int) Math.floor((agent.getX() - map.getX()) / cellSize);
			int j = (int) Math.floor((agent.getY() - map.getY()) / cellSize);
			if (i >= 0 && i < state.getXCount() && j >= 0 && j < state.getYCount()) {
				state.add(i, j);
			}
		}
		DensityMapGridDataStorage storage = (DensityMapGridDataStorage) map.getDataStorage();
		double cellArea = CELL_SIZE * CELL_SIZE;
		for (int i = 0; i < state.getXCount(); i++) {
			for (int j = 0; j < state.getYCount(); j++) {
				storage.setDensity(i, j, state.getCount(i, j) / cellArea);
			}
		}
	}
}
