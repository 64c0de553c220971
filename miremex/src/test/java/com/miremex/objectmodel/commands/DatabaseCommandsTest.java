package com.miremex.objectmodel.commands;

import static com.miremex.views.properties.tabbed.PropertySheetPageTest.agentType;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.viewers.StructuredSelection;
import org.javatuples.Pair;
import org.junit.jupiter.api.Test;

/**
 * The database's settings and the queries on its tables changed by their commands bring their
 * related settings along, set by the names the related commands give them.
 */
class DatabaseCommandsTest {

	/** A database that keeps a log is compacted on shutdown ("Database shutdown compacr"). */
	@Test
	void aDatabaseThatKeepsALogIsCompactedOnShutdown() {
		OMModel model = agentType("logging").getModel();
		OMMireMexDatabase database = model.getDatabase();
		change(database, "Logging", true);
		assertEquals(List.of(true, true), List.of(database.isLogging(), database.isShutdownCompact()));
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * A population loaded from a table, given the table as the population wizard does, maps each
	 * parameter of its agent type to the column of the same name and type ("Parameter To Database
	 * Column Mapping"); a query value or a distribution's options query given another table forgets its columns
	 * and conditions.
	 */
	@Test
	void aQueryGivenATableMapsThePopulationsParametersToItsColumns() {
		OMActiveObjectClass main = agentType("population");
		OMModel model = main.getModel();
		DatabaseTable people = table(model, "people", "speed", "name");
		ActiveObjectClass person = new ActiveObjectClass("Person");
		model.addModelElement(person);
		Parameter speed = new Parameter("speed");
		speed.setType("double");
		speed.setModificator(ModificatorEnum.STATIC);
		person.addModelElement(speed);
		EmbeddedObject persons = new EmbeddedObject("persons", person);
		main.addModelElement(persons);
		persons.setInitializationType(EmbeddedObjectInitializationType.LOAD_FROM_DATABASE);
		DatabaseTableQuery load = new DatabaseTableQuery();
		persons.setInitializationDatabaseTableQuery(load);
		load.setParent(persons);
		change(load, "DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE", OM8.newReference(people));
		assertEquals(List.of(new Pair<>(OM8.newReference(speed), OM8.newReference(people.getColumns().get(0)))), persons.getMappingParameterToDatabaseColumn());

		DatabaseQueryCodeValue value = new DatabaseQueryCodeValue();
		value.setTableReference(OM8.newReference(people));
		value.setColumnReference(OM8.newReference(people.getColumns().get(1)));
		value.getConditions().add(new DatabaseQueryCondition());
		change(value, "DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE", OM8.newReference(table(model, "cars", "speed")));
		assertNull(value.getColumnReference());
		assertEquals(1, value.getConditions().size());
		assertNull(value.getConditions().get(0).getColumnReference());
		DatabaseCustomDistributionOptionsQuery options = new DatabaseCustomDistributionOptionsQuery();
		options.setOptionColumn(OM8.newReference(people.getColumns().get(1)));
		change(options, "DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE", OM8.newReference(people));
		assertNull(options.getOptionColumn());
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * A table moved into a group by its property's name (as the model's database takes the group
	 * the database records, DatabasePropertyUpdater), and back by Undo, tells its database's
	 * listeners, and through an opened model the workspace's, of its "Database Group", the name the
	 * Projects tree refreshes on (a test's model tells nothing further).
	 */
	@Test
	void aTableMovedIntoAGroupTellsTheProjectsTreeOfItsDatabaseGroup() {
		OMModel model = agentType("groups").getModel();
		DatabaseTable orders = table(model, "orders", "speed");
		DatabaseGroup inputs = new DatabaseGroup("inputs");
		inputs.setParent(model.getDatabase());
		model.getDatabase().getGroups().add(inputs);
		List<String> told = new ArrayList<>();
		PropertyChangeListener tree = event -> {
			if (event.getSource() == orders) {
				told.add(event.getPropertyName() + " " + (event.getNewValue() == inputs));
			}
		};
		ModelUtilities.addPropertyChangeListener(model.getDatabase(), tree);
		MireMexWorkspace.getCommandStack().execute(new PropertyChangeCommand(new StructuredSelection(orders), "Database Group", inputs));
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of("Database Group true", "Database Group false"), told);
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * Changes the property by its command, with the commands the database's related command
	 * processors add, as they do once the database plug-in has registered them.
	 */
	private static void change(OMAbstractModelElement element, String property, Object value) {
		List<ICommand> related = new ArrayList<>();
		AbstractCommandsFactory.createFactories(new DatabaseRelatedCommandFactoryProcessors().getProcessors(), RelatedCommandsFactory::new)
				.get(property).createAdditionalCommands(element, value, related);
		related.add(0, PropertyChangeCommandFactory.createCommand(element, property, value));
		MireMexWorkspace.getCommandStack().execute(new CompoundCommand(related));
	}

	private static DatabaseTable table(OMModel model, String name, String... columns) {
		DatabaseTable table = new DatabaseTable(name);
		for (String column : columns) {
			DatabaseColumn c = new DatabaseColumn(column);
			c.setType(new DatabaseColumnTypeSQL(column.equals("name") ? "VARCHAR(20)" : "DOUBLE"));
			table.addModelElement(c);
		}
		model.getDatabase().addModelElement(table);
		return table;
	}
}
