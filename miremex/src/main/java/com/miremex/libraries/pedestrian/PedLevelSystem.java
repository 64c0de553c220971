package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Level;
import com.miremex.libraries.modules.core.AbstractSpaceGrid;
import com.miremex.libraries.modules.level_system.Constraint;
import com.miremex.libraries.modules.level_system.LevelData;
import com.miremex.libraries.modules.level_system.LevelDataStorage;
import com.miremex.libraries.modules.level_system.LevelSystemUtils;

import org.locationtech.jts.geom.Envelope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What the pedestrians of one markup level walk in: the walls of the level (the constraints of
 * its level data), its areas, the pedestrians on it and an index to find those near a point.
 * The debug views only keep whether they are shown: drawing them is left to the host's
 * renderer.
 */
final class PedLevelSystem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PedSettings settings;
	private final Level markup;
	private final LevelData levelData;
	private final Set<Agent> peds = new LinkedHashSet<>();
	private final List<LevelLink> links = new ArrayList<>();
	private final List<AreaCrossing> areaCrossings = new ArrayList<>();
	private final SpatialIndex spatialIndex = new SpatialIndex();
	private final NavMeshView navMesh = new NavMeshView();
	private final FlowView flowView = new FlowView();
	private final View layerView = new View();
	private final View routesView = new View();
	private final View densityView = new View();
	private final Grid grid;

	PedLevelSystem(PedSettings settings, Level markup) {
		this.settings = settings;
		this.markup = markup;
		this.levelData = LevelDataStorage.get(settings).getLevelData(markup);
		spatialIndex.constraints.addAll(levelData.getConstraints());
		Envelope envelope = levelData.getEnvelope();
		grid = new Grid(envelope, settings.toPixels(Grid.CELL_SIZE, LengthUnits.METER));
		for (AreaNode<?> node : LevelSystemUtils.collectAllAreaNodes(markup)) {
			links.add(new LevelLink(node, new PedRoute(settings.getPedLevel(markup), PedGeometry.create(node))));
			areaCrossings.add(new AreaCrossing(node));
		}
	}

	void addPed(Agent ped) {
		peds.add(ped);
	}

	/** Returns false when the pedestrian was not on this level. */
	boolean removePed(Agent ped) {
		grid.remove(ped);
		return peds.remove(ped);
	}

	Collection<Agent> getPeds() {
		return peds;
	}

	SpatialIndex getSpatialIndex() {
		return spatialIndex;
	}

	/** The height of the ground at (x, y): that of the sloped area there, else the level's. */
	double elevationAt(double x, double y) {
		for (LevelLink link : links) {
			AreaNode<?> node = link.getShape();
			if (node.contains(x, y))
				return node.getZ(x, y);
		}
		return markup.getZ();
	}

	Envelope getEnvelope() {
		return levelData.getEnvelope();
	}

	/** The walls of the level, with those added while the model runs. */
	List<Constraint> getConstraints() {
		return spatialIndex.constraints;
	}

	List<LevelLink> getLinks() {
		return links;
	}

	List<AreaCrossing> getAreaCrossings() {
		return areaCrossings;
	}

	Grid getGrid() {
		return grid;
	}

	NavMeshView getNavMesh() {
		return navMesh;
	}

	FlowView getFlowView() {
		return flowView;
	}

	View getLayerView() {
		return layerView;
	}

	View getRoutesView() {
		return routesView;
	}

	View getDensityView() {
		return densityView;
	}

	/** Finds the pedestrians of the level near a point, and holds the walls. */
	final class SpatialIndex implements Serializable {

		private static final long serialVersionUID = 1L;

		private final List<Constraint> constraints = new ArrayList<>();

		/** The pedestrians whose centers are within the distance of the point. */
		Iterator<Agent> pedsAround(Point point, double distance, LengthUnits units) {
			double reach = settings.toPixels(distance, units);
			List<Agent> result = new ArrayList<>();
			for (Agent ped : peds) {
				Point p = PedExtension.getPedExtension(ped).getAbsolutePosition();
				if (Math.hypot(p.x - point.x, p.y - point.y) <= reach)
					result.add(ped);
			}
			return result.iterator();
		}

		void addConstraint(Constraint constraint) {
			constraints.add(constraint);
		}

		void removeConstraint(Constraint constraint) {
			constraints.remove(constraint);
		}
	}

	/** A debug view of the level that is shown or hidden. */
	static class View implements Serializable {

		private static final long serialVersionUID = 1L;

		boolean visible;

		void show() {
			visible = true;
		}

		void hide() {
			visible = false;
		}
	}

	/** The navigation mesh view: the mesh and its topology are shown apart. */
	static final class NavMeshView implements Serializable {

		private static final long serialVersionUID = 1L;

		boolean meshVisible;
		boolean topologyVisible;

		void showNavMesh() {
			meshVisible = true;
		}

		void hideNavMesh() {
			meshVisible = false;
		}

		void showTopology() {
			topologyVisible = true;
		}

		void hideTopology() {
			topologyVisible = false;
		}
	}

	/** The flow view: the pedestrian flows and the queues are shown apart. */
	static final class FlowView implements Serializable {

		private static final long serialVersionUID = 1L;

		boolean flowVisible;
		boolean queuesVisible;

		void showFlow() {
			flowVisible = true;
		}

		void hideFlow() {
			flowVisible = false;
		}

		void showQueues() {
			queuesVisible = true;
		}

		void hideQueues() {
			queuesVisible = false;
		}
	}

	/** The level cut into square cells, each knowing the pedestrians in it. */
	static final class Grid extends AbstractSpaceGrid<LevelState> {

		private static final long serialVersionUID = 1L;

		/** Cell side in meters. */
		static final double CELL_SIZE = 1;

		Grid(Envelope envelope, double cellSize) {
			super(envelope, cellSize);
		}

		@Override
		protected LevelState createCell(int xIndex, int yIndex) {
			return new LevelState(this, xIndex, yIndex);
		}

		/** The cells the segment from (x1, y1) to (x2, y2) crosses. */
		Set<LevelState> getCells(double x1, double y1, double x2, double y2) {
			Set<LevelState> cells = new LinkedHashSet<>();
			int steps = Math.max(1, (int) Math.ceil(2 * Math.hypot(x2 - x1, y2 - y1) / getCellSize()));
			for (int i = 0; i <= steps; i++) {
				LevelState cell = cellAt(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
				if (cell != null)
					cells.add(cell);
			}
			return cells;
		}

		/** The pedestrian is now in the cell of its position. */
		void update(Agent ped) {
			PedExtension ext = PedExtension.getPedExtension(ped);
			Point p = ext.getAbsolutePosition();
			LevelState cell = cellAt(p.x, p.y);
			LevelState old = ext.getLevelState();
			if (cell == old)
				return;
			if (old != null)
				old.getAgents().remove(ped);
			if (cell != null)
				cell.getAgents().add(ped);
			ext.setLevelState(cell);
		}

		void remove(Agent ped) {
			PedExtension ext = PedExtension.getPedExtension(ped);
			LevelState old = ext.getLevelState();
			if (old != null && old.getGrid() == this) {
				old.getAgents().remove(ped);
				ext.setLevelState(null);
			}
		}

		/** The cell at the point; null outside the grid. */
		private LevelState cellAt(double x, double y) {
			int xi = getXIndex(x), yi = getYIndex(y);
			if (xi < 0 || yi < 0 || xi >= getXCount() || yi >= getYCount())
				return null;
			return getCell(xi, yi, true);
		}
	}
}
