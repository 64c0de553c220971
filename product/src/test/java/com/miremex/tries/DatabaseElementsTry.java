package com.miremex.tries;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.actions.edit.UndoAction;
import com.miremex.database.ALDB;
import com.miremex.database.IDatabaseManager;
import com.miremex.engine.Engine;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.EditorEventDispatcher;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.InitializationDatabaseType;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.LicenseManager;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.PaletteItem;
import com.miremex.views.palette.model.PalettePage;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.nio.file.Path;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.databaseelements: it starts
 * the workbench behind the licence check as ProjectElementsTry does (whose start and helpers it
 * takes) and makes a model with the New Model
 * wizard (Finish). Its database gets, as a model's run leaves them there, a table DEMAND (KIND, X, Y)
 * of the rows (A, 0, 0), (A, 2, 10), (B, 3, 100), (A, 4, 30) and a table OTHER (Z), which the
 * database manager reads into the model. The user drops a table function from the palette onto Main
 * and, in the Properties view, ticks "Load from database", chooses OTHER and its column Z as the
 * argument (the wrong table), then DEMAND, whose choice clears that column; chooses X and Y,
 * undoes Y and chooses it again; then Build, and what Build made runs behind the engine's licence
 * check: the function at 2.5 interpolates its loaded rows, (2, 10) and (3, 100) giving 55. A custom
 * distribution dropped is set there to a discrete frequency table of SIZES (V 1, 2, 5 weighing W 1, 1,
 * 2), which draws a mean of 13 / 4; Person (a parameter kind) dropped from the Projects tree is made a
 * population of 1000 agents chosen from GROUPS (KIND 1, 2) by its weight column SHARE (1, 3), built
 * again; its run is recorded as it ends (the engine here looks up the model's DBDescriptor and
 * model.properties through its own bundle, which lacks Build's output). One line an event in the file
 * its last argument names, and pictures of the pages beside it (database-query.png,
 * database-distribution.png, database-population.png).
 */
public class DatabaseElementsTry extends ProjectElementsTry {

	@Override
	void edit(IWorkbench workbench, Path report) throws Exception {
		// what reading a valid licence ends with (LicenseManager.readLicense)
		LicenseManager.applyLogMode(0);
		Path folder = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath();
		MireMexPreferences.getPreferenceStore().setValue("MireMex.DefaultModelLocation", folder.resolve("models").toString());
		ModelFilesTry.awaitDatabaseServer(folder.resolve("wait"));
		NewModelAction.createNewModel();
		OMModel model = MireMexWorkspace.getGlobalContext().getModels().iterator().next();
		OMActiveObjectClass main = model.getActiveObjectClasses().iterator().next();

		// the tables a model's run leaves in the model's database, read back into the model
		IDatabaseManager manager = MireMexWorkspace.getGlobalContext().getDatabaseManager();
		try (Statement sql = manager.getConnection(model).createStatement()) {
			sql.execute("CREATE TABLE DEMAND (KIND VARCHAR(5), X DOUBLE, Y DOUBLE)");
			sql.execute("INSERT INTO DEMAND VALUES ('A', 0, 0), ('A', 2, 10), ('B', 3, 100), ('A', 4, 30)");
			sql.execute("CREATE TABLE OTHER (Z DOUBLE)");
			sql.execute("CREATE TABLE SIZES (V DOUBLE, W DOUBLE)");
			sql.execute("INSERT INTO SIZES VALUES (1, 1), (2, 1), (5, 2)");
			sql.execute("CREATE TABLE GROUPS (KIND DOUBLE, SHARE DOUBLE)");
			sql.execute("INSERT INTO GROUPS VALUES (1, 1), (2, 3)");
		}
		ALDB.om(manager).syncDatabaseToOM(model);
		lines.add("tables " + model.getDatabase().getTables().stream().map(t -> t.getName() + t.getColumns().stream().map(c -> c.getName()).toList())
				.collect(Collectors.toList()));

		// the user drags a table function from the palette onto Main
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		GEPaletteView palette = (GEPaletteView) page.showView("com.miremex.views.palette.GEPaletteView");
		FigureCanvasViewer viewer = ModelTry.canvas(page.getWorkbenchWindow().getShell(), main);
		drop(palette, viewer, TableFunction.class, 100);
		// and a custom distribution, and Person (an agent type with a parameter kind) from the Projects tree
		drop(palette, viewer, CustomDistribution.class, 200);
		OMActiveObjectClass person = OM8.newAME(OMActiveObjectClass.class, model);
		person.setName("Person");
		model.addModelElement(person);
		Parameter kind = (Parameter) ElementCreator.createElement(Parameter.class, person);
		kind.setName("kind");
		kind.setType("double");
		person.addModelElement(kind);
		((ObjectTransfer) ObjectTransfer.getInstance()).setObject(List.of(person));
		EditorEventDispatcher dispatcher = new EditorEventDispatcher(viewer.getToolManager());
		DropTargetEvent event = ModelTry.dropEvent(viewer.getFigureCanvas(), 300, 300);
		event.operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		dispatcher.dragEnter(event);
		dispatcher.dragOver(event);
		dispatcher.dropAccept(event);
		dispatcher.drop(event);
		viewer.getToolManager().setDefaultTool();
		viewer.getFigureCanvas().getShell().close();
		OMTableFunction function = main.getTableFunctions().get(0);

		// the Properties view follows the palette, the part the user works in
		page.showView(IPageLayout.ID_PROP_SHEET);
		page.activate(palette);
		dispatch();
		sheet = page.findView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);
		sheet.selectionChanged(null, new StructuredSelection(function));
		dispatch();
		lines.add("before " + labels());
		Button load = (Button) next("Load from database:");
		load.setSelection(true);
		load.notifyListeners(SWT.Selection, new Event());
		lines.add("ticked " + labels() + " tables " + List.of(combo("Table:").getItems()) + " columns offered " + List.of(combo("Argument column:").getItems()));
		choose("Table:", "OTHER");
		choose("Argument column:", "Z");
		String wrong = column(function.getValuesQuery().getArgumentColumn());
		choose("Table:", "DEMAND");
		lines.add("mistake argument " + wrong + " of other, table demand: argument " + column(function.getValuesQuery().getArgumentColumn()) + " shown '"
				+ combo("Argument column:").getText() + "' columns offered " + List.of(combo("Argument column:").getItems()));
		choose("Argument column:", "X");
		choose("Value column:", "Y");
		String chosen = column(function.getValuesQuery().getArgumentColumn()) + " " + column(function.getValuesQuery().getValueColumn());
		new UndoAction().run();
		dispatch();
		lines.add("chosen " + chosen + " undone " + column(function.getValuesQuery().getValueColumn()) + " shown '" + combo("Value column:").getText() + "'");
		choose("Value column:", "Y");
		OMCustomDistribution sizes = distribution(main);
		ModelTry.waitFor(() -> false, 1);
		ElementsTry.screenshotOfScreen(sheet.getControl(), report.resolveSibling("database-distribution.png"));

		for (String name : List.of("demandAt", "meanDrawn", "kindOne", "total")) {
			PlainVariable at = (PlainVariable) ElementCreator.createElement(PlainVariable.class, main);
			at.setName(name);
			at.setType("double");
			main.addModelElement(at);
		}
		main.setStartupCode("demandAt = " + function.getName() + "(2.5);\nfor (int i = 0; i < 40000; i++) meanDrawn += " + sizes.getName()
				+ ".get() / 40000;");
		OMSimulationExperiment simulation = (OMSimulationExperiment) model.getExperiments().stream()
				.filter(OMSimulationExperiment.class::isInstance).findFirst().orElseThrow();
		simulation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
		simulation.getModelTimeProperties().setFinalTime(1);
		build(model);
		Engine engine = ModelTry.runBuilt(model, simulation);
		lines.add("run " + engine.getState() + " " + function.getName() + "(2.5) = " + ModelTry.value(engine.getRoot(), "demandAt"));
		lines.add("run " + sizes.getName() + " mean drawn " + ModelTry.value(engine.getRoot(), "meanDrawn"));

		OMEmbeddedObject people = population(main);
		main.setStartupCode(main.getStartupCode() + "\nfor (Person p : " + people.getName() + ") { total++; if (p.kind == 1) kindOne++; }");
		build(model);
		engine = ModelTry.runBuilt(model, simulation);
		lines.add("run population " + engine.getState() + " agents " + ModelTry.value(engine.getRoot(), "total") + " of kind 1 "
				+ ModelTry.value(engine.getRoot(), "kindOne"));

		ModelTry.waitFor(() -> false, 1);
		ElementsTry.screenshotOfScreen(sheet.getControl(), report.resolveSibling("database-population.png"));
		sheet.selectionChanged(null, new StructuredSelection(function));
		dispatch();
		ElementsTry.screenshotOfScreen(sheet.getControl(), report.resolveSibling("database-query.png"));
	}

	/** The user drags the palette's entry of the kind onto the canvas. */
	private static void drop(GEPaletteView palette, FigureCanvasViewer viewer, Class<?> kind, int y) throws Exception {
		for (PalettePage items : palette.getPages()) {
			PaletteItem item = (PaletteItem) items.getItems().stream().filter(i -> i instanceof ElementItem<?> e && e.getElementClass() == kind)
					.findFirst().orElse(null);
			if (item != null) {
				ModelTry.drop(viewer, item, items, 100, y);
				return;
			}
		}
	}

	/**
	 * The custom distribution dropped is made, in the Properties view, a discrete one of a frequency
	 * table loaded from the database: OTHER and its Z first as its value column (the wrong table),
	 * then SIZES, which clears Z, with V its values and W their weights.
	 */
	private OMCustomDistribution distribution(OMActiveObjectClass main) {
		OMCustomDistribution sizes = main.getCustomDistributions().get(0);
		sheet.selectionChanged(null, new StructuredSelection(sizes));
		dispatch();
		choose("Definition type:", CustomDistributionDefinitionTypeEnum.FREQUENCY_TABLE.toString());
		choose("Type:", CustomDistributionTypeEnum.DISCRETE.toString());
		Button load = (Button) next("Load from database:");
		load.setSelection(true);
		load.notifyListeners(SWT.Selection, new Event());
		dispatch();
		lines.add("distribution ticked " + labels());
		choose("Table:", "OTHER");
		choose("Value column:", "Z");
		String wrong = column(sizes.getFrequencyQuery().getValueColumn());
		choose("Table:", "SIZES");
		choose("Value column:", "V");
		choose("Weight column:", "W");
		lines.add("distribution mistake value " + wrong + " of other, table sizes: value " + column(sizes.getFrequencyQuery().getValueColumn())
				+ " weight " + column(sizes.getFrequencyQuery().getWeightColumn()) + " ranges' table " + column(sizes.getRangesQuery().getTableReference()));
		lines.add("distribution shown load " + ((Button) next("Load from database:")).getSelection() + " table '" + combo("Table:").getText() + "' value '"
				+ combo("Value column:").getText() + "' weight '" + combo("Weight column:").getText() + "'");
		return sizes;
	}

	/**
	 * Person dropped onto Main is made, in the Properties view, a population of 1000 agents loaded
	 * from the database, chosen at random from GROUPS by its column SHARE: an empty number of agents
	 * typed first (refused and marked), KIND chosen as the weight and undone.
	 */
	private OMEmbeddedObject population(OMActiveObjectClass main) {
		OMEmbeddedObject people = main.<OMEmbeddedObject> getEmbeddedObjects().stream().findFirst().orElseThrow();
		sheet.selectionChanged(null, new StructuredSelection(people));
		dispatch();
		Button population = (Button) next("Population of agents:");
		population.setSelection(true);
		population.notifyListeners(SWT.Selection, new Event());
		dispatch();
		choose("Population is:", EmbeddedObjectInitializationType.LOAD_FROM_DATABASE.toString());
		choose("Table:", "GROUPS");
		choose("Agents from the rows:", InitializationDatabaseType.CHOOSE_RANDOMLY_BASED_ON_WEIGHT_COLUMN.toString());
		lines.add("population " + people.getName() + " shown " + labels() + " columns offered " + List.of(combo("Quantity column:").getItems()));
		choose("Quantity column:", "KIND");
		String wrong = column(people.getQuantityColumn());
		new UndoAction().run();
		dispatch();
		lines.add("population weight " + wrong + " undone " + column(people.getQuantityColumn()) + " shown '" + combo("Quantity column:").getText() + "'");
		choose("Quantity column:", "SHARE");
		type("Initial number of agents:", "");
		String refused = people.getReplicationCode().getCode() + " marked " + (((Text) next("Initial number of agents:")).getToolTipText() != null);
		type("Initial number of agents:", "1000");
		lines.add("population refused '' kept " + refused + "; " + people.getReplicationCode().getCode() + " agents by " + column(people.getQuantityColumn())
				+ " of " + column(people.getInitializationDatabaseTableQuery().getTableReference()) + " mapping "
				+ ((List<?>) people.getMappingParameterToDatabaseColumn()).size() + " parameter");
		return people;
	}

	/** The user types the value and presses Enter; the page's events run. */
	@Override
	void type(String label, String value) {
		super.type(label, value);
		dispatch();
	}

	private static String column(IReference<?> reference) {
		return reference == null ? "none" : reference.getElementName();
	}

	/** The user picks the item of the combo that reads as the name (the database keeps its names in its own case). */
	private void choose(String label, String name) {
		Combo combo = combo(label);
		combo.select(Arrays.stream(combo.getItems()).map(String::toUpperCase).toList().indexOf(name));
		combo.notifyListeners(SWT.Selection, new Event());
		dispatch();
	}

	private Combo combo(String label) {
		return (Combo) next(label);
	}

}
