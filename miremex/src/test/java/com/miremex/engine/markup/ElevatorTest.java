/*
 * Checks that calling addToLevels twice on an elevator leaves one shaft per level it serves, with
 * the engine flagged as running in the application. An anonymous Agent returns a presentation
 * group held in a one-element array. The ground and upper levels are both added to that group, so
 * its size counts the elevator and its shafts.
 */
package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.markup.pedestrian.IElevatorDescriptor;
import com.miremex.engine.markup.pedestrian.IPedestrianLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import org.junit.jupiter.api.Test;

/**
 * An elevator placed again on its levels inside the application keeps one shaft per level.
 */
class ElevatorTest {

	@Test
	void addingToLevelsAgainInTheAppRebuildsOneShaftPerLevel() {
		// The one-element array lets the anonymous agent read a group that is created only after
		// the agent, because the group's constructor needs the agent.
		ShapeTopLevelPresentationGroup[] presentation = new ShapeTopLevelPresentationGroup[1];
		Agent agent = new Agent() {
			@Override
			public ShapeTopLevelPresentationGroup getPresentationShape() {
				return presentation[0];
			}
		};
		presentation[0] = new ShapeTopLevelPresentationGroup(agent, true, 0, 0, 0, 0);
		Level ground = new Level(agent, "ground", ShapeDrawMode.SHAPE_DRAW_2D3D, 0);
		Level upper = new Level(agent, "upper", ShapeDrawMode.SHAPE_DRAW_2D3D, 40);
		Elevator<Agent> lift = new Elevator<>(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 0, 2, 2, 3, 1, 0, Color.gray,
				Color.gray, true, ElevatorDoorsConfiguration.FRONT, IPedestrianLibraryDescriptorFactory.create(IElevatorDescriptor.class));
		ground.add(lift);
		// The elevator stands on ground and also serves upper, so it spans two levels and needs
		// two shafts.
		lift.addAccessibleLevels(upper);
		presentation[0].add(ground);
		presentation[0].add(upper);
		// The in-app flag is global state, so the finally block turns it off again for other
		// tests.
		MireMexRuntimePreferences.setMireMexEngineRunsInApp(true);
		try {
			lift.addToLevels();
			// The second call is the case under test: it must rebuild the shafts, not add a second
			// pair.
			lift.addToLevels();
		} finally {
			MireMexRuntimePreferences.setMireMexEngineRunsInApp(false);
		}
		assertEquals(2, lift.getShafts().size());
		// The elevator itself and one shaft on each level.
		assertEquals(3, presentation[0].size());
	}
}
