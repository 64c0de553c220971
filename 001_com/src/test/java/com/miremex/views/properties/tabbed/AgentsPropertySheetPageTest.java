package com.miremex.views.properties.tabbed;

import static com.miremex.views.properties.tabbed.PropertySheetPageTest.cell;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.next;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miremex.objectmodel.OpenedModel;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.ElementCreator;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/**
 * The model, an agent type and an agent or a population of agents show their own properties in the
 * Properties view, and what is typed there changes them through their commands, undone by Undo.
 */
class AgentsPropertySheetPageTest {

	/**
	 * A population's parameters are listed a row a parameter (its name and value, its default while
	 * it is given none); a value typed is its own ("Parameter Value 0"), Undo gives the default back.
	 */
	@Test
	void aPopulationsParameterValueIsTypedInItsTableAndUndone() {
		OpenedModel town = new OpenedModel("Town", null, WorkspaceManagerType.PARAM_VALUE_STORE);
		OMActiveObjectClass main = town.main;
		OMActiveObjectClass person = town.agentType("Person");
		Parameter income = ElementCreator.create(Parameter.class, person);
		income.setName("income");
		income.setDefaultValue(new CodeValue("100"));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(person, income));
		EmbeddedObject people = new EmbeddedObject("people", person);
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(main, people));
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		page.selectionChanged(null, new StructuredSelection(people));
		Table parameters = (Table) ((Composite) next(page.getControl(), "Parameters:")).getChildren()[0];
		assertEquals(List.of("income", "100"), List.of(parameters.getItem(0).getText(0), parameters.getItem(0).getText(1)));
		cell(next(page.getControl(), "Parameters:"), 0, 1, "250");
		assertEquals("250", people.getParamValues().get(0).getValue().getCode());
		MireMexWorkspace.getCommandStack().undo();
		assertNull(people.getParamValues().get(0).getValue());
		assertEquals("100", parameters.getItem(0).getText(1));
		page.dispose();
		shell.dispose();
		town.close();
	}
}
