/*
 * Checks that a name made of an underscore and a sibling's name is flagged when a group stands
 * before that sibling.
 */
package com.miremex.objectmodel.support.indication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.OpenedModel;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

/**
 * A name made of "_" and a sibling's name is reserved, whichever children stand before that
 * sibling.
 */
class ElementNameValidationTest {

	@Test
	void aNameOfAnUnderscoreAndASiblingsNameIsReservedAfterAGroup() {
		// The opened model is closed at the end of the test.
		OpenedModel town = new OpenedModel("Town", null, WorkspaceManagerType.INDICATOR);
		OMActiveObjectClass main = town.main;
		OMGroup group = OM8.newAME(OMGroup.class, main);
		group.setName("group");
		main.addModelElement(group);
		OMPlainVariable queue = OM8.newAME(OMPlainVariable.class, main);
		queue.setName("queue");
		main.addModelElement(queue);
		// The element being named is created under Main but is not added to it.
		OMPlainVariable other = OM8.newAME(OMPlainVariable.class, main);

		// The name _queueSize builds on the sibling named queue and draws a warning, not an error.
		assertEquals(IStatus.WARNING, ElementNameValidation.elementNameValidation("_queueSize", other, (IReadContainer) main).getSeverity());
		town.close();
	}
}
