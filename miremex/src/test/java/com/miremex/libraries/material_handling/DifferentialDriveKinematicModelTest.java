package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.engine.Position;

import org.junit.jupiter.api.Test;

/**
 * The free-space transporter's differential-drive model: where a vehicle is after driving with a
 * linear acceleration and a turning rate, within its limits.
 */
class DifferentialDriveKinematicModelTest {

	/** Top speed 2 m/s, acceleration 1, deceleration 2, turning 1 rad/s. */
	private static final KinematicModelConfig LIMITS = new KinematicModelConfig(2, 1, 2, 1);

	@Test
	void acceleratesToTheTopSpeedThenHoldsIt() {
		// from 1 m/s at 0.5 m/s²: 2 s to reach 2 m/s (3 m), then 2 s at 2 m/s (4 m)
		DifferentialDriveKinematicModel model = new DifferentialDriveKinematicModel(0, 0, 0, 0, 1, 0, LIMITS);
		model.setControls(new double[] { 0.5, 0 });
		Position at4 = model.positionAt(4, null);
		assertEquals(7, at4.x, 1e-9);
		assertEquals(0, at4.y, 1e-9);
		assertEquals(2, model.getSpeedAt(4), 1e-9);
		// braking at 2 m/s² from 2 m/s stops after 1 s and 1 m
		model.advanceTo(4);
		model.setControls(new double[] { -5, 0 });
		assertEquals(8, model.positionAt(10, null).x, 1e-9);
		assertEquals(0, model.getSpeedAt(10), 1e-9);
	}

	@Test
	void turnsOnAnArcAtItsTurningRate() {
		// 1 m/s turning at 1 rad/s (asked for 3): a circle of radius 1; after π s half of it
		DifferentialDriveKinematicModel model = new DifferentialDriveKinematicModel(0, 0, 0, 0, 1, 0, LIMITS);
		model.setControls(new double[] { 0, 3 });
		Position half = model.positionAt(Math.PI, null);
		assertEquals(0, half.x, 1e-9);
		assertEquals(2, half.y, 1e-9);
		assertEquals(Math.PI, Math.abs(half.getRotation()), 1e-9);
		assertThrows(RuntimeException.class, () -> {
			model.advanceTo(1);
			model.positionAt(0.5, null);
		});
	}
}
