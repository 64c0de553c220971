/*
 * Sets up shapes under an agent type's level, inside groups, and on their own, and checks their
 * bounds after moves, resizes and quarter or half turns. Property changes on a shape reach a
 * listener on the agent type. A group refuses itself and any group that holds it. Ovals in circle
 * mode keep their two radii equal. Polylines measure their length along their points, with the
 * closing edge counted when closed.
 */
package com.miremex.objectmodel.elements.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.geometry.OMRectangle;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An agent type's presentation: shapes on a level and in groups, moved, resized and turned.
 */
class PresentationShapesTest {

	/**
	 * Tolerance for bounds, left loose because rotations are passed as floats and turned bounds
	 * carry float rounding.
	 */
	private static final double EPS = 1e-5;

	/**
	 * Compares the precise x, y, width and height of r with the expected values.
	 */
	private static void assertBounds(OMRectangle r, double x, double y, double w, double h) {
		assertEquals(x, r.preciseX(), EPS);
		assertEquals(y, r.preciseY(), EPS);
		assertEquals(w, r.preciseWidth(), EPS);
		assertEquals(h, r.preciseHeight(), EPS);
	}

	@Test
	void shapesOfAnAgentTypeMoveResizeAndTurn() {
		Model model = new Model("Shop");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Level level = new Level("level");
		main.addModelElement(level);
		Rectangle desk = new Rectangle("desk");
		level.addModelElement(desk);
		List<PropertyChangeEvent> events = new ArrayList<>();
		// The listener sits on the agent type two levels above the desk, so the events checked
		// below travel up from the shape.
		main.addPropertyChangeListener(events::add);

		desk.setX(10);
		desk.setY(20);
		desk.setWidth(40);
		desk.setHeight(10);
		assertBounds(desk.getBounds(), 10, 20, 40, 10);
		desk.setRotation((float) (Math.PI / 2));
		// A quarter turn about the corner (10, 20) sends the 40-wide side downward and the 10-high
		// side to the left. The bounds become x 0..10 and y 20..60.
		assertBounds(desk.getBounds(), 0, 20, 10, 40);

		assertSame(level, desk.getLevel());
		assertSame(main.getModel(), desk.getModel());
		// Each setter fires one event, in call order, under these property names.
		assertEquals(List.of("x", "y", "Width", "Height", "Rotation"),
				events.stream().map(PropertyChangeEvent::getPropertyName).toList());
	}

	@Test
	void groupCarriesItsMembersAndRefusesToHoldItself() {
		Group group = new Group("counter");
		Oval lamp = new Oval();
		lamp.setX(10);
		lamp.setRadiusX(5);
		lamp.setRadiusY(5);
		Rectangle top = new Rectangle();
		top.setWidth(30);
		top.setHeight(10);
		group.addModelElement(lamp);
		group.addModelElement(top);
		assertSame(group, lamp.getGroup());
		// The lamp spans x 5..15 and y -5..5, and the top spans x 0..30 and y 0..10. Their union
		// is (0, -5) with size 30 by 15.
		assertBounds(group.getSelectionArea(), 0, -5, 30, 15);

		group.setX(100);
		group.setY(50);
		group.setRotation((float) Math.PI);
		// A half turn maps the local box (0,-5)-(30,10) to (-30,-10)-(0,5). Moving it by (100, 50)
		// gives (70, 40) with size 30 by 15.
		assertBounds(group.getBounds(), 70, 40, 30, 15);

		Group outer = new Group();
		outer.addModelElement(group);
		// The group already sits inside outer, so adding outer would make a cycle. The group is
		// refused both this way and when added to itself, and a label is refused too.
		assertThrows(IllegalArgumentException.class, () -> group.addModelElement(outer));
		assertThrows(IllegalArgumentException.class, () -> group.addModelElement(group));
		assertThrows(IllegalArgumentException.class, () -> group.addModelElement(new Label()));

		group.moveBefore(top, lamp);
		assertEquals(List.of(top, lamp), group.getAnimationLayerElements());
		assertTrue(group.removeModelElement(lamp));
		// A second removal of the same element reports false.
		assertFalse(group.removeModelElement(lamp));
		// After lamp is removed, nothing follows top.
		assertNull(group.getFollowingElement(top));
	}

	@Test
	void turnedOvalAndCircleKeepTheirRadii() {
		Oval oval = new Oval();
		oval.setRadiusX(20);
		oval.setRadiusY(10);
		// The oval's bounds are centred on its origin: minus each radius, with twice each radius
		// as the size.
		assertBounds(oval.getBounds(), -20, -10, 40, 20);
		oval.setRotation((float) (Math.PI / 2));
		// A quarter turn swaps the extents: the 20 radius now lies along y.
		assertBounds(oval.getBounds(), -10, -20, 20, 40);

		// Circle mode copies radiusX (20) into radiusY. Setting either radius afterwards sets
		// both.
		oval.setCircle(true);
		assertEquals(20, oval.getRadiusY(), EPS);
		oval.setRadiusY(7);
		assertEquals(7, oval.getRadiusX(), EPS);
	}

	@Test
	void polylineMeasuresItsPointsAndNeedsTwo() {
		Polyline polyline = new Polyline();
		polyline.setPointList(new GPointList3D(new double[] { 0, 0, 0, 30, 0, 0, 30, 40, 0 }));
		// Open, the length is 30 + 40 = 70. Closing it adds the edge from (30,40) back to the
		// origin, 50 long, for 120.
		assertEquals(70, polyline.getLength(), EPS);
		polyline.setClosed(true);
		assertEquals(120, polyline.getLength(), EPS);
		polyline.setX(5);
		// Moving x to 5 shifts the bounds, while the points still span 30 by 40.
		assertBounds(polyline.getBounds(), 5, 0, 30, 40);
		// A single point is refused; a polyline needs at least two.
		assertThrows(IllegalArgumentException.class,
				() -> polyline.setPointList(new GPointList3D(new double[] { 1, 1, 0 })));
	}
}
