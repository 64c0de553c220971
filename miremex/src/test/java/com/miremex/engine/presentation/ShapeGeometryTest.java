package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Point;

import java.awt.Color;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * A shape the model moves and turns is hit where it is drawn now, and no longer where it was.
 */
class ShapeGeometryTest {

	@Test
	void rectangleIsHitWhereItStandsAfterAMoveAndATurn() {
		ShapeRectangle r = new ShapeRectangle(true, 100, 100, 0, Color.black, null, 40, 20, 1, LineStyle.LINE_STYLE_SOLID);
		assertTrue(r.contains(130, 110));
		assertFalse(r.contains(90, 110));

		r.setPos(200, 50);
		r.setRotation(Math.PI / 2);
		// turned clockwise about its corner (200, 50): it now spans x 180..200 and y 50..90
		assertTrue(r.contains(190, 80));
		assertFalse(r.contains(230, 60));
		assertFalse(r.contains(130, 110));

		r.setScale(2);
		// twice as large about the same corner: x 160..200, y 50..130
		assertTrue(r.contains(170, 120));
	}

	@Test
	void randomPointOfADescendingLineLiesOnIt() {
		ShapePolyLine line = new ShapePolyLine(true, 0, 0, Color.black, null, 2, new double[] { 0, 40 }, new double[] { 20, 0 }, false, 1, LineStyle.LINE_STYLE_SOLID);
		Random random = new Random(1);
		for (int i = 0; i < 5; i++) {
			Point p = line.randomPointInside(random);
			assertEquals(20 - p.x / 2, p.y, 1e-9);
		}
	}
}
