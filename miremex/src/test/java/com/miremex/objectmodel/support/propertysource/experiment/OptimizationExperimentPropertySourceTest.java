/*
 * Checks how the optimization experiment's source maps numbered property names onto the constraint
 * and requirement lists: an index at or past the end adds an item, and an index inside the list
 * replaces that item.
 */
package com.miremex.objectmodel.support.propertysource.experiment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;

import org.junit.jupiter.api.Test;

/**
 * The property sheet appends a constraint or requirement past the end of the list and replaces one
 * at an index inside it.
 */
class OptimizationExperimentPropertySourceTest {

	@Test
	void constraintsAndRequirementsAreAppendedThenReplacedByIndex() {
		OptimizationExperiment experiment = new OptimizationExperiment("Optimization");
		OptimizationExperimentPropertySource source = new OptimizationExperimentPropertySource(experiment);

		// Index 5 on an empty list appends, so the new constraint sits at index 0.
		source.setPropertyValue("Constraint 5", "x >= 1");
		source.setPropertyValue("Constraint 0", "x >= 2");
		// A blank expression leaves the list and its text as they were: one constraint, still x >=
		// 2.
		source.setPropertyValue("Constraint 0", " ");
		assertEquals(1, experiment.getConstraints().size());
		assertEquals("x >= 2", source.getPropertyValue("Constraint 0"));

		source.setPropertyValue("Requirement 0", "y < 3");
		// Index 1 equals the list size, so it appends; the next write at 0 replaces, leaving two
		// requirements.
		source.setPropertyValue("Requirement 1", "y > 0");
		source.setPropertyValue("Requirement 0", "y < 4");
		assertEquals(2, experiment.getRequirements().size());
		assertEquals("y < 4", experiment.getRequirements().get(0).getExpression());
		assertEquals("y > 0", source.getPropertyValue("Requirement 1"));
	}
}
