package com.miremex.objectmodel.support.indication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.OpenedModel;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.StatisticsItem;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

/**
 * A statistics added to an agent population is known to the indicator manager by its name
 * ("Statistics Added", the change it reads), so another statistics of that population given the
 * same name is refused.
 */
class PopulationStatisticsNamesTest {

	@Test
	void aStatisticsAddedToAPopulationTakesItsName() {
		OpenedModel town = new OpenedModel("Town", null, WorkspaceManagerType.INDICATOR);
		OMActiveObjectClass main = town.main;
		OMEmbeddedObject people = OM8.newAME(OMEmbeddedObject.class, main);
		people.setName("people");
		town.stack().execute(PropertyChangeCommandFactory.createCreateCommand(main, people));
		StatisticsItem meanAge = new StatisticsItem();
		meanAge.setName("meanAge");
		// as a command that adds it would: the manager takes the changes a command makes
		town.stack().execute(new CompoundCommand() {
			@Override
			public void execute() {
				((EmbeddedObject) people).addStatisticsItem(meanAge);
			}
		});
		StatisticsItem other = new StatisticsItem();
		other.setParent(people);

		assertEquals(IStatus.ERROR, ElementNameValidation.elementNameValidation("meanAge", other, (IReadContainer) people).getSeverity());
		assertEquals(IStatus.OK, ElementNameValidation.elementNameValidation("maxAge", other, (IReadContainer) people).getSeverity());
		town.close();
	}
}
