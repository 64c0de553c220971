package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.presentation.ColorConstants;
import com.miremex.libraries.modules.core.AnimatorShapeGroups;
import com.miremex.libraries.modules.core.JTSGeometryAnimator;

import java.io.Serializable;

/**
 * Draws the corridors of a navigation mesh, each polygon of a corridor filled, into the shape group
 * of the mesh level's space. The shapes are built on the first show.
 */
public class NavMeshAnimator implements Serializable {

	private static final long serialVersionUID = 1L;

	private final NavMesh navMesh;
	private JTSGeometryAnimator corridorAnimator;

	public NavMeshAnimator(NavMesh navMesh) {
		this.navMesh = navMesh;
	}

	public void showCorridors() {
		if (corridorAnimator == null) {
			corridorAnimator = new JTSGeometryAnimator()
					.setShapeGroup(AnimatorShapeGroups.getShapeGroup(navMesh.getLevel().getSpace()))
					.setLineColor(ColorConstants.orange)
					.setFillColor(new java.awt.Color(255, 165, 0, 60));
			for (NavMeshCorridor corridor : navMesh.getCorridors()) {
				corridor.getVertices().forEach(vertex -> corridorAnimator.addGeometry(vertex.getPolygon()));
			}
		}
		corridorAnimator.show();
	}

	public void hideCorridors() {
		if (corridorAnimator != null) {
			corridorAnimator.hide();
		}
	}
}
