/*
 * Builds an escalator group on a lower level, adds a default escalator and one set to 2.7 km/h,
 * and initializes the level before reading each escalator's speed back.
 */
package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.presentation.ShapeDrawMode;

import org.junit.jupiter.api.Test;

/**
 * A group built piece by piece keeps the speeds its escalators were given once its level starts.
 */
class EscalatorGroupTest {

	@Test
	void escalatorsAddedOneByOneKeepTheirSpeedsWhenTheLevelIsInitialized() {
		Agent agent = new Agent();
		Level lower = new Level(agent, "lower", ShapeDrawMode.SHAPE_DRAW_2D3D, 0);
		EscalatorGroup group = new EscalatorGroup();
		group.setUpperLevel(new Level(agent, "upper", ShapeDrawMode.SHAPE_DRAW_2D3D, 50));
		Escalator fast = new Escalator(EscalatorMovementDirection.DOWN);
		fast.setSpeed(2.7, SpeedUnits.KPH);
		group.addEscalator(new Escalator());
		group.addEscalator(fast);
		lower.add(group);
		lower.initialize();
		assertEquals(0.5, group.getSpeed(0), 1e-9);
		// 2.7 km/h is 2.7 / 3.6 = 0.75 m/s, so the set speed survives initialization, and the
		// default escalator reads 0.5.
		assertEquals(0.75, group.getSpeed(1), 1e-9);
	}
}
