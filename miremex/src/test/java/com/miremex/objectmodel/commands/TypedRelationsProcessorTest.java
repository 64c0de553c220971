/*
 * Checks that a raw TypedRelationsProcessor passes processAdditionalCommands calls on to process
 * only for elements of the class its processTyped takes, here OMParameter. An overhead crane is
 * skipped.
 */
package com.miremex.objectmodel.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The related-commands processors are raw anonymous classes (as in RelatedCommandsFactoryProcessors):
 * each applies to the element class of its typed method and leaves other elements alone.
 */
class TypedRelationsProcessorTest {

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void aRawProcessorAppliesOnlyToTheElementClassOfItsTypedMethod() {
		List<Object> processed = new ArrayList<>();
		TypedRelationsProcessor processor = new TypedRelationsProcessor("Modificator") {
			public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
				processed.add(e);
			}

			@Override
			public void process(Object element, Object newValue, Collection commands) {
				// This unchecked cast would throw for the crane, so the test passing with no
				// exception shows the class check is made before process is called.
				processTyped((OMParameter) element, newValue, commands);
			}
		};
		OMParameter parameter = OM8.newAME(OMParameter.class);
		processor.processAdditionalCommands(parameter, null, new ArrayList<>());
		processor.processAdditionalCommands(OM8.newAME(OMOverheadCrane.class), null, new ArrayList<>());
		assertEquals(List.of(parameter), processed);
	}
}
