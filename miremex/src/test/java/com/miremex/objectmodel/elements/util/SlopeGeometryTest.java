package com.miremex.objectmodel.elements.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;

import org.junit.jupiter.api.Test;

/**
 * The slope of an area must stay inside it: checked before a change of the area or of the slope
 * is applied, with the positions that a slope is moved to when it falls out.
 */
class SlopeGeometryTest {

	private static Slope slope(double x, double y, double dX, double dY) {
		Slope slope = new Slope();
		slope.setX(x);
		slope.setY(y);
		slope.setDX(dX);
		slope.setDY(dY);
		return slope;
	}

	private static RectangleNode rectangle() {
		RectangleNode area = new RectangleNode();
		area.setWidth(100);
		area.setHeight(50);
		return area;
	}

	@Test
	void aRectangleChangeIsCheckedBeforeItIsApplied() {
		RectangleNode area = rectangle();
		Slope slope = slope(10, 10, 60, 0);
		area.setSlope(slope);
		assertTrue(ModelUtilities.isSlopeInsideArea(slope));
		assertFalse(ModelUtilities.isSlopeInsideArea(slope, "Width", 50.0, null, null));
		assertFalse(ModelUtilities.isSlopeInsideArea(slope, null, null, "dX", 95.0));
		assertTrue(ModelUtilities.isSlopeInsideArea(slope, "Height", 20.0, null, null));
		// an angle slope is checked by its 15-unit arrow, not by dX and dY
		slope.setType(SlopeTypeEnum.angle);
		slope.setAngleZ(90);
		slope.setDX(95);
		assertTrue(ModelUtilities.isSlopeInsideArea(slope));
		assertFalse(ModelUtilities.isSlopeInsideArea(slope, null, null, "Slope Type", SlopeTypeEnum.dz));
	}

	@Test
	void aPolygonHoldsTheSlopeOnlyWithinItsOutline() {
		PolygonNode area = new PolygonNode();
		GPointList<OMPoint2D> triangle = new GPointList<>();
		triangle.addPoint(new GPrecisionPoint(0, 0));
		triangle.addPoint(new GPrecisionPoint(100, 0));
		triangle.addPoint(new GPrecisionPoint(0, 100));
		area.setPointList(triangle);
		Slope slope = slope(10, 10, 20, 20);
		area.setSlope(slope);
		assertTrue(ModelUtilities.isSlopeInsideArea(slope));
		assertFalse(ModelUtilities.isSlopeInsideArea(slope, null, null, "dX", 80.0));
		GPointList<OMPoint2D> small = new GPointList<>();
		small.addPoint(new GPrecisionPoint(0, 0));
		small.addPoint(new GPrecisionPoint(20, 0));
		small.addPoint(new GPrecisionPoint(0, 20));
		assertFalse(ModelUtilities.isSlopeInsideArea(slope, "pointlist changed", small, null, null));
		// the middle of the small triangle's bounds lies on its outline's far side
		assertNull(ModelUtilities.getDefaultSlopePosition(area, "pointlist changed", small));
	}

	@Test
	void anAngleSlopeTurnsIntoDeltasAlongItsArrow() {
		RectangleNode area = rectangle();
		Slope slope = slope(20, 25, 0, 0);
		slope.setType(SlopeTypeEnum.angle);
		area.setSlope(slope);
		// angle 0 points along +x: the arrow of 15 units, and across the rectangle to its border
		GPrecisionPoint arrow = ModelUtilities.getSlopeDz(slope, "Slope Type", SlopeTypeEnum.dz);
		assertEquals(15, arrow.preciseX(), 1e-9);
		assertEquals(0, arrow.preciseY(), 1e-9);
		GPrecisionPoint across = ModelUtilities.getSlopeRectangleDz(slope, "Slope Type", SlopeTypeEnum.dz);
		assertEquals(80, across.preciseX(), 1e-9);
		assertEquals(0, across.preciseY(), 1e-9);
		GPrecisionPoint middle = ModelUtilities.getDefaultSlopePosition(area, "Width", 40.0);
		assertEquals(20, middle.preciseX(), 1e-9);
		assertEquals(25, middle.preciseY(), 1e-9);
	}
}
