/*
 * Draws a small green dot at the centroid of each navigation mesh polygon it is given, placing the
 * dots in a ShapeAnimator that owns them and shows or hides them as one set.
 */
package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.libraries.modules.core.ShapeAnimator;

import java.io.Serializable;
import java.util.Collection;

/**
 * Draws a dot at the centroid of each navigation mesh polygon given. Setters return this so calls
 * can be chained.
 */
public class NavMeshCentroidsAnimator implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ShapeAnimator shapeAnimator = new ShapeAnimator();

	public NavMeshCentroidsAnimator setShapeGroup(ShapeGroup shapeGroup) {
		shapeAnimator.setShapeGroup(shapeGroup);
		return this;
	}

	/**
	 * Each call adds to the dots already held and removes none, so passing a polygon twice draws
	 * two dots; an empty collection adds nothing.
	 */
	public NavMeshCentroidsAnimator addVertices(Collection<NavMeshVertex> vertices) {
		for (NavMeshVertex vertex : vertices) {
			org.locationtech.jts.geom.Point centroid = vertex.getPolygon().getCentroid();
			ShapeOval dot = new ShapeOval();
			dot.setPos(centroid.getX(), centroid.getY());
			dot.setRadius(1);
			dot.setFillColor(ColorConstants.green);
			dot.setLineColor(null);
			shapeAnimator.addShape(dot);
		}
		return this;
	}

	/**
	 * Shows every dot added so far.
	 */
	public void show() {
		shapeAnimator.show();
	}

	public void hide() {
		shapeAnimator.hide();
	}
}
