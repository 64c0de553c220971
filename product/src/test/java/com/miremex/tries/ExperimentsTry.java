package com.miremex.tries;

import com.miremex.actions.edit.UndoAction;
import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentExecutionListener;
import com.miremex.engine.ExperimentMultipleRuns;
import com.miremex.engine.ExperimentOptimization;
import com.miremex.engine.optimization.IVariable;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.ui.ExperimentFactory;
import com.miremex.ui.ExperimentSetting;
import com.miremex.ui.ExperimentVariable;
import com.miremex.ui.TableEntry;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * The experiments of Model > New Experiment (each kind as the wizard's Finish makes it and the
 * action's create command adds it) on the agent type Main of the model ModelTry made (its rate
 * 0.1, its stock dS/dt = rate * S from 1, its ticks counted every second), given their properties
 * through the Properties view alone as the user types and chooses them: each kind's page and its
 * labels; a simulation stopping at 7 with a fixed seed (an empty stop time refused, a stop time
 * typed again taken back by the program's Undo); a variation of rate from 0.1 to 0.3 by 0.1 to 5 with two fixed
 * replications; an optimization (a genetic search, seeded with 42) maximizing the stock at 5 over rate from 0.1 to 0.5 by 0.1 (its page scrolled
 * to its parameters' table in the picture). Built,
 * and run from what Build made behind the engine's licence check: the simulation's time and ticks,
 * the variation's runs and the optimization's best; a picture of the window (experiments.png). The
 * experiments are deleted again.
 */
class ExperimentsTry {

	private final Consumer<String> note;

	ExperimentsTry(Consumer<String> note) {
		this.note = note;
	}

	void run(OMModel model, OMActiveObjectClass main, Path picture, ModelTry.Build build) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		PropertySheetPage sheet = page.showView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);
		OMParameter rate = main.getParameters().stream().filter(p -> p.getName().equals("rate")).findFirst().orElseThrow();
		FreeformParamValue uniform = new FreeformParamValue(null, rate);
		uniform.setExpression(new CodeValue("uniform(0.1, 0.2)"));
		List<OMAbstractModelElement> made = new ArrayList<>();
		for (OMAbstractModelElement experiment : List.of(ExperimentFactory.createSimulationExperiment(model, main, "Timed"),
				ExperimentFactory.createParamVariationExperiment(model, main, "Sweep"),
				ExperimentFactory.createOptimizationExperiment(model, main, "Search"),
				ExperimentFactory.createReinforcementLearningExperiment(model, main, "Trainer"),
				ExperimentFactory.createMonteCarloExperiment(model, main, "Chance", 10, List.of(),
						new ExperimentVariable[0], new TableEntry[0]),
				ExperimentFactory.createSensitivityExperiment(model, main, "Sensitivity", rate, uniform, 3, new ExperimentSetting[0]),
				ExperimentFactory.createCalibrationExperiment(model, main, "Fit", Map.of(), List.of()),
				ExperimentFactory.createCompareRunsExperiment(model, main, "Compare", new OMParameter[] { rate }, new ExperimentSetting[0]))) {
			MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, experiment));
			made.add(experiment);
			sheet.selectionChanged(null, new StructuredSelection(experiment));
			List<String> labels = new ArrayList<>();
			labels(sheet.getControl(), labels);
			note.accept("experiments page " + experiment.getName() + " " + labels);
		}
		OMSimulationExperiment timed = (OMSimulationExperiment) made.get(0);
		select(sheet, timed);
		choose(sheet, "Stop:", StopOptionsEnum.STOP_AT_TIME.toString());
		typed(sheet, "Stop time:", "");
		typed(sheet, "Stop time:", "7");
		choose(sheet, "Random number generation:", RandomNumberGenerationType.fixedSeed.toString());
		typed(sheet, "Seed value:", "42");
		typed(sheet, "Stop time:", "8");
		new UndoAction().run();
		note.accept("experiments simulation shows stop " + ((Text) editor(sheet.getControl(), "Stop time:")).getText() + " holds "
				+ timed.getModelTimeProperties().getStopOption().name() + " " + timed.getModelTimeProperties().getFinalTime() + " "
				+ timed.getRandomNumberGenerationType() + " " + timed.getSeedValue());

		OMAbstractModelElement sweep = made.get(1);
		select(sheet, sweep);
		choose(sheet, "Stop:", StopOptionsEnum.STOP_AT_TIME.toString());
		typed(sheet, "Stop time:", "5");
		int row = main.getParameters().indexOf(rate);
		for (String[] cell : new String[][] { { "1", "RANGE" }, { "3", "0.1" }, { "4", "0.3" }, { "5", "0.1" } })
			cell(editor(sheet.getControl(), "Parameters:"), row, Integer.parseInt(cell[0]), cell[1]);
		check(sheet, "Use replications:");
		typed(sheet, "Replications per iteration:", "2");
		Table ranges = (Table) ((Composite) editor(sheet.getControl(), "Parameters:")).getChildren()[0];
		note.accept("experiments variation row " + List.of(0, 1, 2, 3, 4, 5).stream().map(i -> ranges.getItem(row).getText(i)).collect(Collectors.toList())
				+ " replications " + ((Button) editor(sheet.getControl(), "Fixed number of replications:")).getSelection() + " "
				+ ((Text) editor(sheet.getControl(), "Replications per iteration:")).getText());

		OMAbstractModelElement search = made.get(2);
		select(sheet, search);
		choose(sheet, "Stop:", StopOptionsEnum.STOP_AT_TIME.toString());
		typed(sheet, "Stop time:", "5");
		// a fixed seed, so that the genetic search draws the same solutions in each run
		choose(sheet, "Random number generation:", RandomNumberGenerationType.fixedSeed.toString());
		typed(sheet, "Seed value:", "42");
		choose(sheet, "Objective:", ObjectiveEnum.MAXIMIZE.toString());
		typed(sheet, "Objective function:", "root.stock");
		typed(sheet, "Number of iterations:", "20");
		for (String[] cell : new String[][] { { "1", "DISCRETE" }, { "3", "0.1" }, { "4", "0.5" }, { "5", "0.1" } })
			cell(editor(sheet.getControl(), "Parameters:"), row, Integer.parseInt(cell[0]), cell[1]);
		Table parameters = (Table) ((Composite) editor(sheet.getControl(), "Parameters:")).getChildren()[0];
		OMOptimizationExperiment optimizationElement = (OMOptimizationExperiment) search;
		note.accept("experiments optimization row " + List.of(0, 1, 2, 3, 4, 5).stream().map(i -> parameters.getItem(row).getText(i)).collect(Collectors.toList())
				+ " objective " + ((Combo) editor(sheet.getControl(), "Objective:")).getText() + " holds " + optimizationElement.getObjective().name() + " "
				+ optimizationElement.getObjectiveFunctionCode());
		// the page scrolled down to the parameters' table, as the user scrolls to it
		for (Control scrolled = parameters; scrolled != null; scrolled = scrolled.getParent())
			if (scrolled instanceof ScrolledComposite pane) {
				pane.showControl(parameters);
				pane.setOrigin(0, pane.getOrigin().y);
			}
		ModelTry.waitFor(() -> false, 1);
		ElementsTry.screenshotOfScreen(page.getWorkbenchWindow().getShell(), picture);

		build.build(model);
		Engine engine = ModelTry.runBuilt(model, timed);
		note.accept("experiments simulation run " + engine.getState() + " at " + engine.time() + " ticks " + ModelTry.value(engine.getRoot(), "ticks"));
		try (URLClassLoader loader = ModelTry.output(model)) {
			List<String> runs = Collections.synchronizedList(new ArrayList<>());
			ExperimentMultipleRuns<?> variation = runs(loader, model, sweep, runs);
			note.accept("experiments variation run " + variation.getState() + " iterations " + variation.getNumberOfCompletedIterations() + " runs "
					+ runs.stream().sorted().collect(Collectors.toList()));
			runs.clear();
			ExperimentOptimization<?> optimization = (ExperimentOptimization<?>) runs(loader, model, search, runs);
			Field variable = optimization.getClass().getField("_rate_xjal");
			note.accept("experiments optimization run " + optimization.getState() + " iterations " + optimization.getNumberOfCompletedIterations()
					+ " best " + String.format(Locale.ROOT, "%.1f %.4f", optimization.getBestParamValue((IVariable) variable.get(optimization)),
							optimization.getBestObjectiveValue()));
		}
		for (int i = made.size() - 1; i >= 0; i--)
			MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createDeleteCommand(made.get(i)));
	}

	/** The experiment Build made of the element, run to its end; each run's rate and stock. */
	private static ExperimentMultipleRuns<?> runs(URLClassLoader loader, OMModel model, OMAbstractModelElement element, List<String> runs) throws Exception {
		ExperimentMultipleRuns<?> experiment = (ExperimentMultipleRuns<?>) ModelTry.built(loader, model,
				(com.miremex.objectmodel.elements.experiment.IExperiment) element);
		experiment.addExecutionListener(new ExperimentExecutionListener() {
			@Override
			public void onAfterSimulationRun(Agent root) {
				try {
					runs.add(String.format(Locale.ROOT, "%.1f %.4f", ModelTry.value(root, "rate"), ModelTry.value(root, "stock")));
				} catch (ReflectiveOperationException e) {
					runs.add(e.toString());
				}
			}
		});
		experiment.run();
		for (int i = 0; i < 600 && experiment.getState() != Experiment.State.FINISHED && experiment.getState() != Experiment.State.ERROR; i++)
			Thread.sleep(50);
		return experiment;
	}

	private void select(PropertySheetPage sheet, OMAbstractModelElement element) {
		sheet.selectionChanged(null, new StructuredSelection(element));
	}

	/** The text typed into the editor right of the label and entered; a refusal noted. */
	private void typed(PropertySheetPage sheet, String label, String value) {
		Control editor = editor(sheet.getControl(), label);
		Text text = editor instanceof Text t ? t : (Text) ((Composite) editor).getChildren()[0];
		text.setText(value);
		text.notifyListeners(SWT.DefaultSelection, new Event());
		if (text.getToolTipText() != null)
			note.accept("experiments refused " + label + " '" + value + "'");
	}

	private static void choose(PropertySheetPage sheet, String label, String option) {
		Combo combo = (Combo) editor(sheet.getControl(), label);
		combo.select(combo.indexOf(option));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static void check(PropertySheetPage sheet, String label) {
		Button box = (Button) editor(sheet.getControl(), label);
		box.setSelection(true);
		box.notifyListeners(SWT.Selection, new Event());
	}

	/** The user clicks a cell of a table, types the text into its editor and presses Enter. */
	static void cell(Control editor, int row, int column, String text) {
		Table table = (Table) ((Composite) editor).getChildren()[0];
		// the queued events first (a failing one left to the log, as the workbench's loop leaves it)
		for (boolean more = true; more;) {
			try {
				more = table.getDisplay().readAndDispatch();
			} catch (RuntimeException e) {
				System.out.println("try: event failed " + e);
			}
		}
		table.showItem(table.getItem(row));
		org.eclipse.swt.graphics.Rectangle bounds = table.getItem(row).getBounds(column);
		Event click = new Event();
		click.button = 1;
		click.x = bounds.x + 2;
		click.y = bounds.y + bounds.height / 2;
		table.setSelection(row);
		table.notifyListeners(SWT.MouseDown, click);
		table.notifyListeners(SWT.MouseUp, click);
		Text cell = (Text) List.of(table.getChildren()).stream().filter(child -> child instanceof Text && child.isVisible()).findFirst().get();
		cell.setText(text);
		cell.notifyListeners(SWT.DefaultSelection, new Event());
	}

	private static Control editor(Control parent, String label) {
		if (parent instanceof Composite composite) {
			Control[] children = composite.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof Label text && label.equals(text.getText()))
					return children[i + 1];
				Control found = editor(children[i], label);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static void labels(Control parent, List<String> labels) {
		if (parent instanceof Label label && parent.isVisible())
			labels.add(label.getText().replace(":", ""));
		if (parent instanceof Composite composite)
			for (Control child : composite.getChildren())
				labels(child, labels);
	}
}
