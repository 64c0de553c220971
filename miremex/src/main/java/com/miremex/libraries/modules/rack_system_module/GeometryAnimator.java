/*
 * Builds a fixed set of small filled circle markers that show a storage's geometry in its space.
 * It draws one cyan point at the storage position, the add and remove positions from the storage's
 * StorageController for each rack unit and bay, and each storage corner. All markers go into one
 * ShapeAnimator bound to the space's shape group and are shown together at the end of the
 * constructor.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.libraries.modules.core.AnimatorShapeGroups;
import com.miremex.libraries.modules.core.ShapeAnimator;

import java.awt.Color;
import java.io.Serializable;

/**
 * Adds animation of rack geometry: marker points for rack related positions
 */
public class GeometryAnimator implements Serializable {

	private ShapeAnimator animator = new ShapeAnimator();
	private static final Color ADD_COLOR = Color.red;
	private static final Color REMOVE_COLOR = Color.magenta;
	private static final Color PRIORITY_ADD_COLOR = Color.green;
	private static final Color PRIORITY_REMOVE_COLOR = Color.blue;
	private static final Color CORNER_COLOR = Color.black;

	GeometryAnimator(Storage storage) {
		animator.setShapeGroup(AnimatorShapeGroups.getShapeGroup(storage.getSpace()));

		// add storage control point
		ShapeOval marker = new ShapeOval();
		marker.setPos(storage.getX(), storage.getY());
		marker.setRadius(3.0);
		marker.setLineWidth(0);
		marker.setFillColor(Color.cyan);
		animator.addShape(marker);

		StorageController c = RackModuleHelper.getHelper(storage.getSpace()).getStorageController(storage);

		int unitCount = storage.getNumberOfRacks();
		int bayCount = storage.getNumberOfBays();
		for (int unit = 0; unit < unitCount; ++unit) {
			for (int bay = 0; bay < bayCount; ++bay) {
				// The controller arrays are indexed [unit][bay]. SE positions are drawn for every
				// bay and must be non-null, while PE positions are drawn only when present.
				Position addSE = c.baySEadd[unit][bay];
				Position addPE = c.bayPEadd[unit][bay];

				Position removeSE = c.baySEremove[unit][bay];
				Position removePE = c.bayPEremove[unit][bay];

				addMarker(addSE, ADD_COLOR);
				addMarker(removeSE, REMOVE_COLOR);

				if (addPE != null) {
					addMarker(addPE, PRIORITY_ADD_COLOR);
				}

				if (removePE != null) {
					addMarker(removePE, PRIORITY_REMOVE_COLOR);
				}
			}
		}

		for (Point corner : storage.getCorners()) {
			addMarker(corner, CORNER_COLOR);
		}

		animator.show();

	}

	void addMarker(Point point, Color color) {
		ShapeOval marker = new ShapeOval();
		// Unlike the storage control point, these markers also take the point's z coordinate.
		marker.setPos(point.x, point.y, point.z);
		marker.setRadius(3.0);
		marker.setLineWidth(0);
		marker.setFillColor(color);
		animator.addShape(marker);
	}
}
