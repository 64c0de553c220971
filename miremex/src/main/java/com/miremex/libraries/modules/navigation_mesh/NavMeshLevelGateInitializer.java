package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.LevelGate;

/**
 * Gives the navigation mesh its passages onto other levels: each polygon side that lies on a level
 * gate becomes a {@link NavMeshLevelGatePortal} of that gate. A gate of the level that lies on no
 * side is reported as a warning of the given agent.
 */
public class NavMeshLevelGateInitializer {

	private final NavMesh mesh;
	private final Agent agentForWarnings;

	public NavMeshLevelGateInitializer(NavMesh mesh, Agent agentForWarnings) {
		this.mesh = mesh;
		this.agentForWarnings = agentForWarnings;
	}

	public void initialize() {
		for (NavMeshVertex vertex : mesh.getVertices()) {
			for (NavMeshPolygonSide side : vertex.getSides()) {
				if (side.getConstraint() == null) {
					continue;
				}
				for (LevelGate gate : side.getConstraint().findUserObjects(LevelGate.class)) {
					mesh.addLevelGatePortal(gate, new NavMeshLevelGatePortal(mesh, side.getLeft(), side.getRight(), side.getConstraint()));
				}
			}
		}
		for (LevelGate gate : mesh.getLevel().getGates()) {
			if (mesh.getLevelGatePortals(gate).isEmpty() && agentForWarnings != null) {
				agentForWarnings.warning("Level gate %s lies on no free space of level %s", gate, mesh.getLevel().getName());
			}
		}
	}
}
