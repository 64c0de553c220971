/*
 * Checks the Properties view's database-query editors for elements that load from the model's
 * database. Each test gets an agent type from the shared helpers, adds tables of DOUBLE columns to
 * its model's database, and adds an element to it. It then selects that element in a page on a
 * fresh shell. Buttons and combos are driven through the shared helpers, and each test checks
 * which editors are visible and what the element's query holds. Undo on the workspace command
 * stack then takes back the page's choices. Each test disposes the page, then the shell, then
 * hands the model to the global context's disposeFakeModel.
 */
package com.miremex.views.properties.tabbed;

import static com.miremex.views.properties.tabbed.PropertySheetPageTest.agentType;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.choose;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.next;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.InitializationDatabaseType;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * A table function or a schedule set to load from the model's database shows its query's table and
 * columns on its own page (the query held as a complex property): the table chosen among the
 * model's database tables, each column among the chosen table's columns, each choice undone by
 * Undo; none of them shows while the element keeps its own values.
 */
class DatabaseQueryPropertySheetPageTest {

	/**
	 * A table function's table and column editors stay hidden until it loads from the database;
	 * the table combo lists every database table, and each column combo lists only the chosen
	 * table's columns.
	 */
	@Test
	void aTableFunctionsTableAndColumnsAreChosenOnceItLoadsFromTheDatabase() {
		OMActiveObjectClass main = agentType("loaded");
		OMModel model = main.getModel();
		// A second table, "other", shows that the table combo lists all tables in the order they
		// were added, not just the one used.
		DatabaseTable demand = table(model, "demand", "x", "y");
		table(model, "other", "z");
		TableFunction function = ElementCreator.create(TableFunction.class, main);
		main.addModelElement(function);
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		page.selectionChanged(null, new StructuredSelection(function));
		assertEquals(List.of(false, false, false), visible(page, "Table:", "Argument column:", "Value column:"));

		// SWT's setSelection sends no event, so notifyListeners is needed to run the page's own
		// handler for the load flag; without it the editors would stay hidden.
		Button load = (Button) next(page.getControl(), "Load from database:");
		load.setSelection(true);
		load.notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of(true, true, true), visible(page, "Table:", "Argument column:", "Value column:"));
		Combo table = (Combo) next(page.getControl(), "Table:");
		Combo argument = (Combo) next(page.getControl(), "Argument column:");
		// The argument combo is still empty here because no table has been chosen yet.
		assertEquals(List.of(List.of("demand", "other"), List.of()), List.of(List.of(table.getItems()), List.of(argument.getItems())));

		choose(table, "demand");
		assertEquals(List.of("x", "y"), List.of(argument.getItems()));
		choose(argument, "x");
		choose(next(page.getControl(), "Value column:"), "y");
		// The table helper keeps the order of the names it is given, so index 0 is "x" and index 1
		// is "y".
		assertEquals(List.of(demand, demand.getColumns().get(0), demand.getColumns().get(1)),
				List.of(function.getValuesQuery().getTableReference().getElement(), function.getValuesQuery().getArgumentColumn().getElement(),
						function.getValuesQuery().getValueColumn().getElement()));
		// One undo takes back only the last command, the value column choice; the argument column
		// keeps "x", and the value combo's text empties with the query's column.
		MireMexWorkspace.getCommandStack().undo();
		assertNull(function.getValuesQuery().getValueColumn());
		assertEquals(List.of("x", ""), List.of(argument.getText(), ((Combo) next(page.getControl(), "Value column:")).getText()));
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/** A schedule of exact times has no end column: that choice shows only for intervals. */
	@Test
	void aSchedulesEndColumnShowsForIntervalsOnly() {
		OMActiveObjectClass main = agentType("shifts");
		OMModel model = main.getModel();
		DatabaseTable shifts = table(model, "shifts", "starts", "ends", "staff");
		Schedule schedule = ElementCreator.create(Schedule.class, main);
		main.addModelElement(schedule);
		// The flag is set directly on the element, not through the page, so it puts no command on
		// the stack.
		schedule.setLoadFromDatabase(true);
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		page.selectionChanged(null, new StructuredSelection(schedule));
		// The table is chosen first, since the column combos list only the chosen table's columns.
		choose(next(page.getControl(), "Table:"), "shifts");
		choose(next(page.getControl(), "End column:"), "ends");
		assertEquals(shifts.getColumns().get(1), schedule.getIntervalsQuery().getEndColumn().getElement());
		assertEquals(List.of(true, true, true), visible(page, "Start column:", "End column:", "Value column:"));
		// Switching to exact times hides only the end column; the start and value columns stay
		// shown, and the end column chosen above stays on the query.
		choose(next(page.getControl(), "Representation mode:"), RepresentationModeEnum.exactTimes.toString());
		assertEquals(List.of(true, false, true), visible(page, "Start column:", "End column:", "Value column:"));
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * A custom distribution holds a query for each definition type, whose columns have the same
	 * names: only the query of its definition type shows, and a column chosen is set on that one.
	 */
	@Test
	void aDistributionsColumnsAreThoseOfTheQueryOfItsDefinitionType() {
		OMActiveObjectClass main = agentType("drawn");
		OMModel model = main.getModel();
		DatabaseTable sizes = table(model, "sizes", "size", "weight");
		CustomDistribution distribution = ElementCreator.create(CustomDistribution.class, main);
		main.addModelElement(distribution);
		distribution.setLoadFromDatabase(true);
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		page.selectionChanged(null, new StructuredSelection(distribution));
		String[] columns = { "Value column:", "Weight column:", "Start column:", "End column:", "Option column:" };
		// With the definition type the distribution starts with, only the weight, start and end
		// columns show.
		assertEquals(List.of(false, true, true, true, false), visible(page, columns));

		choose(next(page.getControl(), "Definition type:"), CustomDistributionDefinitionTypeEnum.FREQUENCY_TABLE.toString());
		assertEquals(List.of(true, true, false, false, false), visible(page, columns));
		choose(next(page.getControl(), "Table:"), "sizes");
		choose(next(page.getControl(), "Value column:"), "size");
		choose(next(page.getControl(), "Weight column:"), "weight");
		DatabaseCustomDistributionFrequencyQuery frequency = distribution.getFrequencyQuery();
		assertEquals(List.of(sizes, sizes.getColumns().get(0), sizes.getColumns().get(1)),
				List.of(frequency.getTableReference().getElement(), frequency.getValueColumn().getElement(), frequency.getWeightColumn().getElement()));
		// The choices land only on the frequency query: the ranges query still has no table and
		// the sample query no value column, although the column names are shared.
		assertEquals(Arrays.asList(null, null), Arrays.asList(distribution.getRangesQuery().getTableReference(), distribution.getSampleQuery().getValueColumn()));

		choose(next(page.getControl(), "Definition type:"), CustomDistributionDefinitionTypeEnum.OBSERVED_SAMPLES.toString());
		assertEquals(List.of(true, false, false, false, false), visible(page, columns));
		// The table and value combos now read the sample query, which holds nothing, so both show
		// empty even though the frequency query keeps "sizes" and "size".
		assertEquals(List.of("", ""), List.of(((Combo) next(page.getControl(), "Table:")).getText(), ((Combo) next(page.getControl(), "Value column:")).getText()));
		// The first undo takes the definition type back to frequency table, and the second takes
		// back the weight column choice; the table and value column choices stay.
		MireMexWorkspace.getCommandStack().undo();
		MireMexWorkspace.getCommandStack().undo();
		assertNull(frequency.getWeightColumn());
		assertEquals(List.of("sizes", "size", ""), List.of(((Combo) next(page.getControl(), "Table:")).getText(),
				((Combo) next(page.getControl(), "Value column:")).getText(), ((Combo) next(page.getControl(), "Weight column:")).getText()));
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * A population loaded from the database shows how its agents come from the rows, its table and,
	 * but for one agent a row, the column that weighs (or counts) each row's agents; none of them
	 * shows for a population of a number of agents.
	 */
	@Test
	void aPopulationChosenByWeightShowsItsTableAndWeightColumn() {
		OMActiveObjectClass main = agentType("people");
		OMModel model = main.getModel();
		DatabaseTable groups = table(model, "groups", "share", "income");
		// The population is built without an agent type; the replicated flag is what makes the
		// population settings such as "Population is:" apply.
		EmbeddedObject people = new EmbeddedObject("people");
		people.setReplicatedFlag(true);
		main.addModelElement(people);
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		page.selectionChanged(null, new StructuredSelection(people));
		String[] database = { "Agents from the rows:", "Table:", "Quantity column:" };
		assertEquals(List.of(false, false, false), visible(page, database));

		// Loading from the database shows the rows setting and the table, but not the quantity
		// column. The rows setting starts at one agent per record, as the assertion after the
		// undos confirms, and that mode has no weighing column.
		choose(next(page.getControl(), "Population is:"), EmbeddedObjectInitializationType.LOAD_FROM_DATABASE.toString());
		assertEquals(List.of(true, true, false), visible(page, database));
		choose(next(page.getControl(), "Table:"), "groups");
		choose(next(page.getControl(), "Agents from the rows:"), InitializationDatabaseType.CHOOSE_RANDOMLY_BASED_ON_WEIGHT_COLUMN.toString());
		assertEquals(List.of(true, true, true), visible(page, database));
		Combo weight = (Combo) next(page.getControl(), "Quantity column:");
		// The quantity column combo lists the chosen table's columns in the order they were added.
		assertEquals(List.of("share", "income"), List.of(weight.getItems()));
		choose(weight, "share");
		assertEquals(List.of(groups, groups.getColumns().get(0)),
				List.of(people.getInitializationDatabaseTableQuery().getTableReference().getElement(), people.getQuantityColumn().getElement()));
		// The two undos take back the quantity column and then the rows setting; the table choice
		// stays, so the visibility returns to shown, shown, hidden.
		MireMexWorkspace.getCommandStack().undo();
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(Arrays.asList(null, InitializationDatabaseType.ONE_AGENT_PER_DATABASE_RECORD, ""),
				Arrays.asList(people.getQuantityColumn(), people.getInitializationDatabaseType(), weight.getText()));
		assertEquals(List.of(true, true, false), visible(page, database));
		// its property source sets its own properties beside its query's (the query's conditions, which
		// have no setter, cut its setters short)
		people.getPropertySource().setPropertyValue("Replication", false);
		assertFalse(people.isReplicatedFlag());
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * Reads SWT's getVisible of the editor that follows each label, giving one entry per label in
	 * the order given. getVisible reports the control's own flag, not whether its ancestors are
	 * visible.
	 */
	private static List<Boolean> visible(PropertySheetPage page, String... labels) {
		List<Boolean> visible = new ArrayList<>();
		for (String label : labels) {
			Control editor = next(page.getControl(), label);
			visible.add(editor.getVisible());
		}
		return visible;
	}

	/**
	 * Every column gets the SQL type DOUBLE and is added in the order given, so
	 * getColumns().get(i) is the i-th name. The table goes into the model's own database, which is
	 * where the page's table combo takes its items from.
	 */
	private static DatabaseTable table(OMModel model, String name, String... columns) {
		DatabaseTable table = new DatabaseTable(name);
		for (String column : columns) {
			DatabaseColumn c = new DatabaseColumn(column);
			c.setType(new DatabaseColumnTypeSQL("DOUBLE"));
			table.addModelElement(c);
		}
		model.getDatabase().addModelElement(table);
		return table;
	}
}
