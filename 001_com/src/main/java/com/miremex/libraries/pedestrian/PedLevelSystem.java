package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Level;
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

	PedLevelSystem(PedSettings settings, Level markup) {
		this.settings = settings;
		this.markup = markup;
		this.levelData = LevelDataStorage.get(settings).getLevelData(markup);
		spatialIndex.constraints.addAll(levelData.getConstraints());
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
}
