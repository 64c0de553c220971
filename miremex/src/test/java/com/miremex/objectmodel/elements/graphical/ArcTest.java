/*
 * Checks that the bounds of an arc, a filled arc and a rotated image follow position, radii,
 * sweep, rotation and fill, with values worked by hand. Also checks that an image keeps its file
 * names in order and that a CAD drawing keeps its file name and layers.
 */
package com.miremex.objectmodel.elements.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miremex.objectmodel.elements.geometry.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.references.ResourceReference;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An arc's bounds follow its move, its radii, its sweep and its rotation; pictures keep their files.
 */
class ArcTest {

	/**
	 * The expected values are given to three decimals.
	 */
	private static final double EPS = 1e-3;

	private static void assertBounds(OMRectangle r, double x, double y, double w, double h) {
		assertEquals(x, r.preciseX(), EPS);
		assertEquals(y, r.preciseY(), EPS);
		assertEquals(w, r.preciseWidth(), EPS);
		assertEquals(h, r.preciseHeight(), EPS);
	}

	@Test
	void arcMovesResizesAndTurns() {
		Arc arc = new Arc("arc");
		arc.setX(100);
		arc.setY(50);
		arc.setRadiusX(20);
		arc.setRadiusY(10);
		// a quarter from the right end clockwise down to the bottom end
		assertBounds(arc.getBounds(), 100, 50, 20, 10);

		// (x, y) is the centre: from -45 to 45 degrees the ends lie at 100 + 20*0.7071 = 114.142
		// and 50 ± 7.071, and the right end reaches 120, so the width is 5.858 and the height is
		// 14.142.
		arc.setStartAngle(-45);
		arc.setAngle(90);
		assertBounds(arc.getBounds(), 114.142, 42.929, 5.858, 14.142);

		// A quarter turn about the centre swaps the extents: x becomes 100 - 7.071 and y becomes
		// 50 + 14.142.
		arc.setRotation((float) (Math.PI / 2));
		assertBounds(arc.getBounds(), 92.929, 64.142, 14.142, 5.858);

		arc.setRotation(0);
		arc.setRadiusX(40);
		// With radiusX 40 the ends lie at x 128.284 and the right end reaches 140, so the width is
		// 11.716.
		assertBounds(arc.getBounds(), 128.284, 42.929, 11.716, 14.142);
	}

	@Test
	void filledArcReachesItsCentreAndCircleKeepsRadiiEqual() {
		Arc arc = new Arc("wedge");
		arc.setRadiusX(20);
		arc.setRadiusY(10);
		arc.setStartAngle(-45);
		arc.setAngle(90);
		arc.setFillColor(0xFFFF0000);
		// A filled arc includes its centre (0,0), so the bounds reach back to x 0.
		assertBounds(arc.getBounds(), 0, -7.071, 20, 14.142);

		// In circle mode setting either radius sets the other.
		arc.setCircle(true);
		assertEquals(20, arc.getRadiusY());
		arc.setRadiusY(30);
		assertEquals(30, arc.getRadiusX());
		// a negative sweep runs counter-clockwise: the same quarter seen from its other end
		arc.setStartAngle(45);
		arc.setAngle(-90);
		// With radius 30 the ends lie at ±21.213, and the filled wedge reaches the centre at x 0.
		assertBounds(arc.getBounds(), 0, -21.213, 30, 42.426);
	}

	@Test
	void imageTurnsWithItsFilesAndCadDrawingKeepsItsLayers() {
		Image logo = new Image("logo");
		logo.setX(10);
		logo.setY(20);
		logo.setWidth(40);
		logo.setHeight(20);
		logo.setRotation((float) (Math.PI / 2));
		// The image turns about (10,20): its width of 40 runs downwards to y 60 and its height of
		// 20 runs left to x -10.
		assertBounds(logo.getBounds(), -10, 20, 20, 40);
		logo.addImageResourceRef(new ResourceReference("shop", "logo.png"));
		logo.addImageResourceRef(new ResourceReference("shop", "logo-night.png"));
		// File names keep the order in which they were added.
		assertEquals(List.of("logo.png", "logo-night.png"), logo.getImages());

		CADDrawing plan = new CADDrawing();
		assertNull(plan.getFileName());
		plan.setResourceReference(new ResourceReference("shop", "plan.dxf"));
		assertEquals("plan.dxf", plan.getFileName());
		// The second layer is built without the colour argument.
		plan.setLayers(List.of(new CADDrawing.CADLayer("walls", true, 0xFFFF0000), new CADDrawing.CADLayer("doors", false)));
		assertEquals("walls", plan.getLayers().get(0).getName());
		assertFalse(plan.getLayers().get(1).isVisible());
	}
}
