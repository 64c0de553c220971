package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Position;

import org.junit.jupiter.api.Test;

/**
 * A line-guided transporter's vision (a row of circles ahead of it) against obstacles, through the
 * library's intersector: circles meet when their centers are no farther apart than their radii,
 * and a row meets what any of its circles meets.
 */
class VisionIntersectionTest {

	/** A transporter at (0, 0) heading along y: circles of radius 1 at 2, 4 and 6 ahead. */
	private static LineGuidedVisionCircleGroup vision() {
		LineGuidedVisionCircleGroup vision = new LineGuidedVisionCircleGroup();
		Position position = new Position();
		position.rotation = Math.PI / 2;
		vision.setCircles(position, new double[] { 2, 4, 6 }, 1);
		return vision;
	}

	@Test
	void theRowSeesWhatAnyOfItsCirclesTouches() {
		LineGuidedVisionCircleGroup vision = vision();
		// touches the last circle exactly: 7.5 - 6 = 1 + 0.5
		assertTrue(vision.intersects(new LineGuidedVisionCircle(0, 7.5, 0.5)));
		assertTrue(new LineGuidedVisionCircle(0.5, 4, 0.1).intersects(vision));
		// beside the row, and beyond its end
		assertFalse(vision.intersects(new LineGuidedVisionCircle(1.6, 4, 0.5)));
		assertFalse(vision.intersects(new LineGuidedVisionCircle(0, 7.6, 0.5)));
		assertEquals(Math.PI / 2, vision.getHeading(), 1e-12);
	}
}
