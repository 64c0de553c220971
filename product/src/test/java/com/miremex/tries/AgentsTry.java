package com.miremex.tries;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.actions.edit.UndoAction;
import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.graphicaleditor.EditorEventDispatcher;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMEnvironmentProperties;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ModelLimitChecker;
import com.miremex.ui.ModelTypePage;
import com.miremex.ui.NewAgentWizard;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.agents: it starts the
 * workbench behind the licence check as ProjectElementsTry does (whose start and helpers it takes),
 * makes a model with the New Model wizard (Finish) and an agent type Person with the New Agent
 * wizard (its name typed, and on its parameters' page a parameter income, a double of 100, added
 * by a click on the table's add row, a second one added and removed again, a keyword name tried first; Finish), drags Person from the Projects tree onto Main's canvas and then,
 * through the Properties view alone: the model's time unit set to minutes, Main's space (where its
 * population lives) to a discrete one of 10 x 5 cells with a random layout, Person's agents placed by it (its "Environment defines
 * initial location" ticked), the agent dropped made a population of 5 agents (an empty number refused and marked, a
 * negative one typed and undone) with an income of its own (250), the simulation to stop at 10.
 * Built, and run from what Build made behind the engine's licence check: the population's size,
 * each agent's income and cell in Main's space and the time in minutes and in seconds. One line an event in the file its
 * last argument names, pictures of the Properties view beside it.
 */
public class AgentsTry extends ProjectElementsTry {

	@Override
	void edit(IWorkbench workbench, Path report) throws Exception {
		IWorkbenchPage page = newModel(workbench);
		OMModel model = MireMexWorkspace.getGlobalContext().getModels().iterator().next();
		OMActiveObjectClass main = model.getActiveObjectClasses().iterator().next();

		// New Agent (NewAOCAction): the user types the name on the wizard's first page, goes Next
		// to its parameters' page, clicks its table's add row, types the new parameter's name (a
		// keyword first, which keeps Finish off) and default value (a double, as a new row is),
		// Finish, and the action runs the wizard's commands as one
		NewAgentWizard wizard = new NewAgentWizard(model, null, ModelLimitChecker.getInstance().getPrefix());
		WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setPageSize(780, 470);
		dialog.setBlockOnOpen(false);
		// the editor New Model opened asks its licence question first
		ModelTry.waitFor(() -> false, 3);
		answering = false;
		dialog.open();
		Shell shell = dialog.getShell();
		// a name that is no Java name first, which keeps Next off
		Text nameText = controls(shell, Text.class).get(0);
		nameText.setText("2nd");
		boolean badNameGoesOn = dialog.getCurrentPage().canFlipToNextPage();
		nameText.setText("Person");
		lines.add("agents wizard name 2nd goes on " + badNameGoesOn + ", Person goes on " + dialog.getCurrentPage().canFlipToNextPage());
		for (int i = 0; i < 3 && !(dialog.getCurrentPage() instanceof ModelTypePage); i++)
			WorkbenchTry.press(shell, IDialogConstants.NEXT_LABEL);
		Composite parametersPage = (Composite) dialog.getCurrentPage().getControl();
		Table table = controls(parametersPage, Table.class).get(0);
		Rectangle addRow = table.getItem(table.getItemCount() - 1).getBounds(0);
		click(table.toDisplay(addRow.x + 10, addRow.y + addRow.height / 2));
		ModelTry.waitFor(() -> table.getItemCount() == 2, 5);
		// a second one added by the add row, now one row down, and removed by the button under
		// the table: the first is selected then, and its details are the ones shown and typed into
		ModelTry.waitFor(() -> false, 1);
		Rectangle secondRow = table.getItem(1).getBounds(0);
		click(table.toDisplay(secondRow.x + 10, secondRow.y + secondRow.height / 2));
		ModelTry.waitFor(() -> table.getItemCount() == 3, 5);
		int added = table.getItemCount();
		controls(table.getParent(), Button.class).stream().filter(button -> button.getParent() == table.getParent()).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
		List<Text> fields = controls(parametersPage, Text.class);
		lines.add("agents wizard second of " + added + " rows removed, " + table.getItem(table.getSelectionIndex()).getText() + " selected, "
				+ fields.get(0).getText() + " shown");
		fields.get(0).setText("class");
		boolean keywordFinishes = finish(shell).isEnabled();
		fields.get(0).setText("income");
		fields.get(fields.size() - 1).setText("100");
		String rows = table.getItem(0).getText() + " of " + table.getItemCount() + " rows, a keyword finishes " + keywordFinishes
				+ ", income finishes " + finish(shell).isEnabled();
		WorkbenchTry.press(shell, IDialogConstants.FINISH_LABEL);
		// closed by Finish
		int finished = dialog.getShell() == null ? dialog.getReturnCode() : -1;
		answering = true;
		CompoundCommand compound = new CompoundCommand("Create agent command");
		wizard.buildCommands().forEach(compound::addCommand);
		MireMexWorkspace.getCommandStack().execute(compound);
		OMActiveObjectClass person = wizard.getAgentClass();
		// the agent type's editor the action opens stops at its licence read: the user closes it
		page.closeAllEditors(false);
		page.activate(page.findView("com.miremex.views.palette.GEPaletteView"));
		ModelTry.waitFor(() -> false, 1);
		sheet = page.findView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);
		lines.add("agents wizard parameters " + rows);
		lines.add("agents wizard " + (finished == WizardDialog.OK) + " " + person.getName() + " " + person.getParameters().stream()
				.map(p -> p.getName() + " " + p.getType() + " " + p.getDefaultValue().getCode()).collect(Collectors.toList()));

		select(page, model);
		lines.add("agents model " + labels());
		choose("Model time units:", ModelTimeUnitEnum.Minute.toString());
		// the space of Main, where its population of Person lives: 10 x 5 cells, the agents at random
		select(page, main);
		lines.add("agents type " + labels());
		choose("Space type:", SpaceTypeEnum.DISCRETE.toString());
		type("Columns:", "10");
		type("Rows:", "5");
		choose("Layout type:", LayoutTypeEnum.RANDOM.toString());
		// Person's agents are placed by the layout of their environment, not by their own location
		select(page, person);
		Button placed = (Button) next("Environment defines initial location:");
		placed.setSelection(true);
		placed.notifyListeners(SWT.Selection, new Event());
		OMEnvironmentProperties space = main.getEnvironmentProperties();
		lines.add("agents set " + model.getModelTimeUnit() + " " + space.getSpaceType() + " " + space.getColumnsCountCode() + " x "
				+ space.getRowsCountCode() + " " + space.getLayoutType() + " updates every "
				+ person.getDatasetsUpdateTimeProperties().getRecurrenceCode().getCode() + " " + person.getDatasetsUpdateTimeProperties().getRecurrenceCode().getUnit()
				+ " placed by the environment " + person.getAgentProperties().isEnvironmentDefinesInitialLocation());

		OMEmbeddedObject people = dragged(workbench, main, person);
		select(page, people);
		lines.add("agents dropped " + people.getName() + " of " + people.getAocReference().getElementName() + " " + labels());
		Button population = (Button) next("Population of agents:");
		population.setSelection(true);
		population.notifyListeners(SWT.Selection, new Event());
		String first = text("Initial number of agents:").getText();
		type("Initial number of agents:", "5");
		type("Initial number of agents:", "");
		String refused = people.getReplicationCode().getCode() + " marked " + (text("Initial number of agents:").getToolTipText() != null);
		type("Initial number of agents:", "-5");
		String negative = people.getReplicationCode().getCode() + " marked " + (text("Initial number of agents:").getToolTipText() != null);
		new UndoAction().run();
		lines.add("agents population " + people.isReplicatedFlag() + " first " + first + " empty kept " + refused + " negative taken " + negative
				+ " undone " + people.getReplicationCode().getCode() + " shows " + text("Initial number of agents:").getText());
		Table parameters = (Table) ((Composite) next("Parameters:")).getChildren()[0];
		String shown = parameters.getItem(0).getText(0) + " = " + parameters.getItem(0).getText(1);
		ExperimentsTry.cell(next("Parameters:"), 0, 1, "250");
		lines.add("agents parameter " + shown + " typed " + people.getParamValues().get(0).getValue().getCode() + " shows " + parameters.getItem(0).getText(1));
		// a statistic of the population added in its table: rich, the count of the agents whose
		// income is over 200 (a type that is none of the types refused, the condition undone and
		// typed again)
		Control statistics = next("Statistics:");
		((Composite) ((Composite) statistics).getChildren()[1]).getChildren()[0].notifyListeners(SWT.Selection, new Event());
		ExperimentsTry.cell(statistics, 0, 0, "rich");
		ExperimentsTry.cell(statistics, 0, 1, "median");
		OMStatisticsItem rich = people.getStatistics().get(0);
		String kept = String.valueOf(rich.getType());
		ExperimentsTry.cell(statistics, 0, 2, "item.income > 200");
		new UndoAction().run();
		String undone = rich.getCondition();
		ExperimentsTry.cell(statistics, 0, 2, "item.income > 200");
		Table statisticsRows = (Table) ((Composite) statistics).getChildren()[0];
		lines.add("agents statistic " + rich.getName() + " " + rich.getType() + " " + rich.getCondition() + ", median refused " + kept + ", undone " + undone
				+ ", shows " + statisticsRows.getItem(0).getText(0) + " " + statisticsRows.getItem(0).getText(1) + " " + statisticsRows.getItem(0).getText(2));
		ModelTry.waitFor(() -> false, 1);
		ElementsTry.screenshotOfScreen(sheet.getControl(), report.resolveSibling("population.png"));
		select(page, main);
		ElementsTry.screenshotOfScreen(sheet.getControl(), report.resolveSibling("agent-type.png"));

		OMSimulationExperiment simulation = (OMSimulationExperiment) model.getExperiments().stream().filter(OMSimulationExperiment.class::isInstance)
				.findFirst().orElseThrow();
		select(page, simulation);
		choose("Stop:", StopOptionsEnum.STOP_AT_TIME.toString());
		type("Stop time:", "10");
		build(model);
		Engine engine = ModelTry.runBuilt(model, simulation);
		Object agents = ModelTry.value(engine.getRoot(), people.getName());
		int size = (Integer) agents.getClass().getMethod("size").invoke(agents);
		List<String> incomes = new ArrayList<>();
		Set<String> cells = new TreeSet<>();
		for (int i = 0; i < size; i++) {
			Agent agent = (Agent) agents.getClass().getMethod("get", int.class).invoke(agents, i);
			incomes.add(String.valueOf(ModelTry.value(agent, "income")));
			if (agent.getSpace() == engine.getRoot() && agent.getR() < 5 && agent.getC() < 10 && engine.getRoot().getAgentAtCell(agent.getR(), agent.getC()) == agent)
				cells.add(agent.getR() + "," + agent.getC());
		}
		lines.add("agents run " + engine.getState() + " at " + engine.time() + " " + engine.getTimeUnit() + " = " + engine.time(TimeUnits.SECOND)
				+ " s, " + people.getName() + " " + size + " incomes " + incomes + " space " + engine.getRoot().getSpaceType() + " "
				+ engine.getRoot().spaceColumns() + " x " + engine.getRoot().spaceRows() + ", agents in cells of their own " + cells.size() + " " + cells
				+ ", rich " + agents.getClass().getMethod("rich").invoke(agents));
	}

	/**
	 * Behind the licence check, New Model's wizard finished, the Properties view shown beside the
	 * palette the wizard showed.
	 */
	IWorkbenchPage newModel(IWorkbench workbench) throws Exception {
		// what reading a valid licence ends with (LicenseManager.readLicense)
		LicenseManager.applyLogMode(0);
		Path folder = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath();
		MireMexPreferences.getPreferenceStore().setValue("MireMex.DefaultModelLocation", folder.resolve("models").toString());
		NewModelAction.createNewModel();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		page.showView(IPageLayout.ID_PROP_SHEET);
		page.activate(page.findView("com.miremex.views.palette.GEPaletteView"));
		sheet = page.findView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);
		return page;
	}

	/**
	 * The user drags the agent type from the Projects tree (its drag source hands on the
	 * selection) onto Main's canvas.
	 *
	 * @return the agent it makes there
	 */
	static OMEmbeddedObject dragged(IWorkbench workbench, OMActiveObjectClass main, OMActiveObjectClass type) throws Exception {
		FigureCanvasViewer viewer = ModelTry.canvas(workbench.getActiveWorkbenchWindow().getShell(), main);
		((ObjectTransfer) ObjectTransfer.getInstance()).setObject(List.of(type));
		EditorEventDispatcher dispatcher = new EditorEventDispatcher(viewer.getToolManager());
		DropTargetEvent event = ModelTry.dropEvent(viewer.getFigureCanvas(), 200, 200);
		event.operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		dispatcher.dragEnter(event);
		dispatcher.dragOver(event);
		dispatcher.dropAccept(event);
		dispatcher.drop(event);
		viewer.getToolManager().setDefaultTool();
		return main.<OMEmbeddedObject> getEmbeddedObjects().stream().filter(object -> object.getAocReference().getElement() == type).findFirst().orElseThrow();
	}

	/** The user moves the pointer to the point of the screen and clicks there (real events, as the window system sends them). */
	private static void click(Point at) {
		Display display = Display.getCurrent();
		Event move = new Event();
		move.type = SWT.MouseMove;
		move.x = at.x;
		move.y = at.y;
		display.post(move);
		ModelTry.waitFor(() -> false, 1);
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
			Event press = new Event();
			press.type = type;
			press.button = 1;
			display.post(press);
		}
	}

	private static Button finish(Shell shell) {
		return controls(shell, Button.class).stream().filter(button -> IDialogConstants.FINISH_LABEL.equals(button.getText())).findFirst().orElseThrow();
	}

	private static <T extends Control> List<T> controls(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				found.addAll(controls(child, type));
		return found;
	}

	void choose(String label, String option) {
		Combo combo = (Combo) next(label);
		combo.select(combo.indexOf(option));
		combo.notifyListeners(SWT.Selection, new Event());
	}
}
