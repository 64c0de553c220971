/*
 * Checks that each experiment made by ExperimentFactory shows the right labelled controls on a
 * PropertySheetPage, and that edits through those controls change the experiment in ways the
 * workspace command stack can undo. Both tests call agentTypeWithParameter first, because added
 * and the expected rows rely on the fields main and rate. Each experiment is added through a
 * create command, selected on the page, and then read or edited with the PropertySheetPageTest
 * helpers. Each test disposes the page, then the shell, then the fake model, since the command
 * stack and global context are shared by the whole workspace.
 */
package com.miremex.views.properties.tabbed;

import static com.miremex.views.properties.tabbed.PropertySheetPageTest.agentType;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.cell;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.choose;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.next;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.page;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.press;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.text;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMRangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.ExperimentFactory;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ExperimentSetting;
import com.miremex.ui.ExperimentVariable;
import com.miremex.ui.TableEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.javatuples.Pair;
import org.junit.jupiter.api.Test;

/**
 * Each kind of experiment the New Experiment wizard makes shows its own properties in the
 * Properties view, and what is typed there changes the experiment through commands that Undo takes
 * back.
 */
public class ExperimentPropertiesTest {

	/** An agent type with a parameter "rate", and the page of the Properties view. */
	private OMActiveObjectClass main;

	/**
	 * Set by agentTypeWithParameter and null before it runs; it is the only parameter of main, so
	 * each parameter table in these tests has a single row, row 0, for it.
	 */
	private Parameter rate;

	/**
	 * Runs the create command on the shared command stack for main's model, so main must already
	 * be set; returns the same instance so that a factory call can be wrapped inline.
	 */
	private <T extends OMAbstractModelElement> T added(T experiment) {
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(main.getModel(), experiment));
		return experiment;
	}

	/**
	 * Keeps a's order before b's; Stream.toList gives an unmodifiable list, so callers must not
	 * add to the result.
	 */
	private static List<String> concat(List<String> a, List<String> b) {
		return Stream.concat(a.stream(), b.stream()).toList();
	}

	/**
	 * Sets main's name to "Main", which the first test expects to see in every "Top-level agent:"
	 * combo; rate gets main as its parent and is then added to main's elements.
	 */
	private void agentTypeWithParameter(String packageName) {
		main = agentType(packageName);
		main.setName("Main");
		rate = ElementCreator.create(Parameter.class, main);
		rate.setName("rate");
		main.addModelElement(rate);
	}

	/**
	 * Each kind, made as the wizard makes it, shows its own properties holding its values: the
	 * top-level agent, the stop time, the seed; a variation's parameters (a row each), runs and
	 * replications; an optimization's objective, parameters, constraints and requirements; a
	 * reinforcement learning experiment's observation and action; and no other kind's.
	 */
	@Test
	void eachKindTheWizardMakesShowsItsOwnProperties() {
		agentTypeWithParameter("kinds");
		OMModel model = main.getModel();
		// The null first argument leaves the value without an experiment; the sensitivity
		// experiment below takes it as rate's swept expression.
		FreeformParamValue uniform = new FreeformParamValue(null, rate);
		uniform.setExpression(new CodeValue("uniform(1, 2)"));
		// own holds labels that must resolve to a visible control; others holds labels whose
		// controls must not exist at all, so hidden controls are not enough for others.
		record Kind(OMAbstractModelElement experiment, List<String> own, List<String> others) {
		}
		// Checked for every kind, before that kind's own labels.
		List<String> common = List.of("Name:", "Top-level agent:", "Stop:", "Start time:", "Stop time:", "Random number generation:", "Seed value:",
				"Selection mode for simultaneous events:", "Initial experiment setup:", "Maximum available memory (MB):", "Title:", "Enable developer panel:");
		// "Parameters:" appears both here and in the optimization list, so a kind that excludes
		// the other family filters it out or uses a sublist.
		List<String> variation = List.of("Freeform parameter values:", "Parameters:", "Freeform values:", "Number of runs:", "Use replications:",
				"Replications per iteration:", "Expression for confidence:", "Stop conditions:", "After iteration:");
		List<String> optimization = List.of("Objective:", "Objective function:", "Parameters:", "Constraints:", "Requirements:", "Optimization engine:",
				"Number of iterations:", "Automatic stop:", "Use replications:", "Stop conditions:");
		List<String> simulation = List.of("Execution mode:", "Real time scale:", "Skip experiment screen:");
		List<String> learning = List.of("Observation:", "Observation data:", "Action:", "Action data:", "Configuration:", "Stop condition:");
		// A simulation also shows "Parameters:", so its others are the variation labels without
		// that one; optimization.subList(0, 1) is just "Objective:". Index 2, the Monte Carlo kind
		// with 50 runs and rate set to normal(), is read again after the loop.
		List<Kind> kinds = List.of(new Kind(ExperimentFactory.createSimulationExperiment(model, main, "Simulation"), concat(simulation, List.of("Parameters:")),
						variation.stream().filter(label -> !label.equals("Parameters:")).toList()),
				new Kind(ExperimentFactory.createParamVariationExperiment(model, main, "Variation"), variation, optimization.subList(0, 1)),
				new Kind(ExperimentFactory.createMonteCarloExperiment(model, main, "MonteCarlo", 50, List.of(Pair.with(rate, new CodeValue("normal()"))),
						new ExperimentVariable[0], new TableEntry[0]), variation, simulation),
				new Kind(ExperimentFactory.createSensitivityExperiment(model, main, "Sensitivity", rate, uniform, 5, new ExperimentSetting[0]), variation, simulation),
				new Kind(ExperimentFactory.createOptimizationExperiment(model, main, "Optimization"), optimization, List.of("Freeform parameter values:", "Number of runs:")),
				new Kind(ExperimentFactory.createCalibrationExperiment(model, main, "Calibration", Map.of(), List.of()), optimization, simulation),
				new Kind(ExperimentFactory.createReinforcementLearningExperiment(model, main, "Learning"), learning, optimization.subList(0, 1)),
				new Kind(ExperimentFactory.createCompareRunsExperiment(model, main, "Compare", new Parameter[] { rate }, new ExperimentSetting[0]),
						List.of("Enable zoom and panning:"), variation.subList(0, 1)));
		// The page needs a parent widget, and the shell on the default display provides it.
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		for (Kind kind : kinds) {
			// The experiment is created in the model before it is selected, so the page shows an
			// element that belongs to the model.
			String name = added(kind.experiment()).getName();
			page.selectionChanged(null, new StructuredSelection(kind.experiment()));
			// Collects labels that have no control or whose control is hidden.
			List<String> missing = new ArrayList<>();
			// Own labels are checked after the common ones; a label absent from the page makes
			// next return null, and that case is caught first.
			for (String label : concat(common, kind.own()))
				if (next(page.getControl(), label) == null || !next(page.getControl(), label).getVisible())
					missing.add(label);
			// Any label in others that finds a control fails the check, whether that control is
			// visible or not.
			List<String> foreign = kind.others().stream().filter(label -> next(page.getControl(), label) != null).toList();
			// Comparing both lists at once puts missing and foreign labels in a single failure
			// message, with the experiment's name as the message.
			assertEquals(List.of(List.of(), List.of()), List.of(missing, foreign), name);
			// Expects the defaults of every factory-made kind: stop time "100.0", seed "1", and
			// the "Main" agent type.
			assertEquals(List.of(name, "Main", "100.0", "1"), List.of(text(next(page.getControl(), "Name:")).getText(),
					((Combo) next(page.getControl(), "Top-level agent:")).getText(), text(next(page.getControl(), "Stop time:")).getText(),
					text(next(page.getControl(), "Seed value:")).getText()), name);
		}
		// a variation's freeform values and number of runs as the wizard gave them (Monte Carlo), a row a parameter
		page.selectionChanged(null, new StructuredSelection(kinds.get(2).experiment()));
		// The "Freeform values:" control is a Composite whose first child is the table; on row 0,
		// column 0 is the parameter's name and column 1 its expression.
		Table freeform = (Table) ((org.eclipse.swt.widgets.Composite) next(page.getControl(), "Freeform values:")).getChildren()[0];
		assertEquals(List.of("rate", "normal()", "50"), List.of(freeform.getItem(0).getText(0), freeform.getItem(0).getText(1),
				text(next(page.getControl(), "Number of runs:")).getText()));
		// For a Monte Carlo experiment the freeform checkbox is already selected.
		assertTrue(((org.eclipse.swt.widgets.Button) next(page.getControl(), "Freeform parameter values:")).getSelection());
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * Through the Properties view alone: a simulation's top-level agent, stop and seed; a
	 * variation's range of a parameter (its type, from, to, step), two fixed replications and a stop
	 * condition; an optimization's objective, a parameter's range and a constraint with its bound.
	 * A wrong value (an empty stop time, a type a value has not, a negative number of replications,
	 * a blank constraint) is refused and leaves the property as it was; Undo restores each.
	 */
	@Test
	void whatIsTypedChangesTheExperimentAWrongValueIsRefusedAndUndoRestores() {
		agentTypeWithParameter("edits");
		// A second agent type, so the top-level agent combo has another name to choose.
		OMActiveObjectClass other = ElementCreator.create(OMActiveObjectClass.class, main.getModel());
		other.setName("Other");
		main.getModel().addModelElement(other);
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		OMSimulationExperiment simulation = added(ExperimentFactory.createSimulationExperiment(main.getModel(), main, "Simulation"));
		page.selectionChanged(null, new StructuredSelection(simulation));
		choose(next(page.getControl(), "Top-level agent:"), "Other");
		assertEquals(other, simulation.getActiveObjectClass());
		// Only the agent change is undone, not the create command that ran before it.
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(main, simulation.getActiveObjectClass());
		choose(next(page.getControl(), "Stop:"), StopOptionsEnum.STOP_AT_TIME.toString());
		type(text(next(page.getControl(), "Stop time:")), "50");
		Text stop = text(next(page.getControl(), "Stop time:"));
		// An empty stop time is refused and marked by a tooltip.
		type(stop, "");
		assertNotNull(stop.getToolTipText(), "an empty stop time marked as refused");
		choose(next(page.getControl(), "Random number generation:"), RandomNumberGenerationType.fixedSeed.toString());
		type(text(next(page.getControl(), "Seed value:")), "7");
		assertEquals(List.of(StopOptionsEnum.STOP_AT_TIME, 50.0, RandomNumberGenerationType.fixedSeed, 7L), List.of(simulation.getModelTimeProperties().getStopOption(),
				simulation.getModelTimeProperties().getFinalTime(), simulation.getRandomNumberGenerationType(), simulation.getSeedValue()));
		// One undo for each accepted edit: stop option, stop time, random number generation and
		// seed. The refused empty stop time must not have pushed a command, or four undos would
		// fall short of the defaults.
		for (int i = 0; i < 4; i++)
			MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(StopOptionsEnum.STOP_NEVER, 100.0, RandomNumberGenerationType.randomSeed, 1L), List.of(simulation.getModelTimeProperties().getStopOption(),
				simulation.getModelTimeProperties().getFinalTime(), simulation.getRandomNumberGenerationType(), simulation.getSeedValue()));
		// After the undos the text field shows the restored value again.
		assertEquals("100.0", text(next(page.getControl(), "Stop time:")).getText());

		OMParamVariationExperiment variation = added(ExperimentFactory.createParamVariationExperiment(main.getModel(), main, "Variation"));
		// Added directly rather than through a command, so no undo removes this condition; it is
		// row 0 of the stop conditions table.
		variation.getModelTimeProperties().addStopCondition(new com.miremex.objectmodel.elements.experiment.ConditionBase(variation, true, "false"));
		page.selectionChanged(null, new StructuredSelection(variation));
		// Columns in the ranges table: 1 is the type, 3 from, 4 to, 5 step.
		Control ranges = next(page.getControl(), "Parameters:");
		// Not a value of RangeVariationParamTypeEnum, so rate gets no range value at all.
		cell(ranges, 0, 1, "SOMETIMES");
		assertNull(variation.getRangeVariationParamValues().getParameterValue(rate));
		cell(ranges, 0, 1, "RANGE");
		cell(ranges, 0, 3, "1");
		cell(ranges, 0, 4, "3");
		cell(ranges, 0, 5, "1");
		OMRangeVariationParamValue range = variation.getRangeVariationParamValues().getParameterValue(rate);
		assertEquals(List.of(RangeVariationParamTypeEnum.RANGE, "1", "3", "1"), List.of(range.getType(), range.getFrom().getCode(), range.getTo().getCode(), range.getStep().getCode()));
		Button replications = (Button) next(page.getControl(), "Use replications:");
		// setSelection fires no listeners, so the Selection event is sent by hand to make the page
		// react.
		replications.setSelection(true);
		replications.notifyListeners(SWT.Selection, new Event());
		type(text(next(page.getControl(), "Replications per iteration:")), "2");
		Text perIteration = text(next(page.getControl(), "Replications per iteration:"));
		// A negative count is refused and the earlier 2 is kept, as the assertion below shows.
		type(perIteration, "-1");
		assertNotNull(perIteration.getToolTipText(), "a negative number of replications marked as refused");
		cell(next(page.getControl(), "Stop conditions:"), 0, 0, "root.rate > 2");
		assertEquals(List.of(true, true, 2, "root.rate > 2"), List.of(variation.getReplicationProperties().isUseReplication(),
				variation.getReplicationProperties().isFixedReplicationsNumber(), variation.getReplicationProperties().getReplicationPerIteration(),
				variation.getModelTimeProperties().getStopCondition(0).getExpression()));
		// Undoes the stop condition, the replications per iteration and the use of replications;
		// the refused -1 added no command.
		for (int i = 0; i < 3; i++)
			MireMexWorkspace.getCommandStack().undo();
		// 3 is the default number of replications per iteration.
		assertEquals(List.of(false, 3, "false"), List.of(variation.getReplicationProperties().isUseReplication(),
				variation.getReplicationProperties().getReplicationPerIteration(), variation.getModelTimeProperties().getStopCondition(0).getExpression()));
		// The next undo takes back the step cell, the last range edit.
		MireMexWorkspace.getCommandStack().undo();
		// A null step and a step with empty code are treated as the same result.
		assertEquals("", variation.getRangeVariationParamValues().getParameterValue(rate).getStep() == null ? ""
				: variation.getRangeVariationParamValues().getParameterValue(rate).getStep().getCode());

		// a variation's own model time properties, which its experiment's field shadows
		type(text(next(page.getControl(), "Stop time:")), "20");
		// The typed "20" is echoed back as "20.0".
		assertEquals(List.of(20.0, "20.0"), List.of(variation.getModelTimeProperties().getFinalTime(), text(next(page.getControl(), "Stop time:")).getText()));
		MireMexWorkspace.getCommandStack().undo();

		OMOptimizationExperiment optimization = added(ExperimentFactory.createOptimizationExperiment(main.getModel(), main, "Optimization"));
		page.selectionChanged(null, new StructuredSelection(optimization));
		choose(next(page.getControl(), "Objective:"), ObjectiveEnum.MAXIMIZE.toString());
		Control parameters = next(page.getControl(), "Parameters:");
		// In the optimization parameters table, column 1 is the type, 3 the minimum and 4 the
		// maximum.
		cell(parameters, 0, 1, "CONTINUOUS");
		cell(parameters, 0, 3, "0");
		cell(parameters, 0, 4, "10");
		OMOptimizationExperimentParamValue searched = optimization.getParameterValuesStore().getParameterValue(rate);
		assertEquals(List.of(ObjectiveEnum.MAXIMIZE, OptimizationParamTypeEnum.CONTINUOUS, "0", "10"), List.of(optimization.getObjective(), searched.getType(),
				searched.getMin().getCode(), searched.getMax().getCode()));
		Control constraints = next(page.getControl(), "Constraints:");
		// A blank expression is refused, and no constraint is kept from this press.
		press(constraints, 0);
		cell(constraints, 0, 1, " ");
		assertEquals(List.of(), optimization.getConstraints());
		press(constraints, 0);
		cell(constraints, 0, 1, "rate");
		// Column 3 of the constraints table holds the bound.
		cell(next(page.getControl(), "Constraints:"), 0, 3, "5");
		assertEquals(List.of("rate", 5.0), List.of(optimization.getConstraints().get(0).getExpression(), optimization.getConstraints().get(0).getBound()));
		// Undoing the bound leaves the constraint with a bound of 0.0.
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(0.0, optimization.getConstraints().get(0).getBound());
		MireMexWorkspace.getCommandStack().undo();
		MireMexWorkspace.getCommandStack().undo();
		// the constraint's bound, the constraint, then the parameter's maximum undone
		OMOptimizationExperimentParamValue undone = optimization.getParameterValuesStore().getParameterValue(rate);
		// Arrays.asList is used because List.of rejects the null expected for the undone maximum.
		// The minimum "0" is still set, and the table has no rows once the constraint is undone.
		assertEquals(Arrays.asList(List.of(), 0, "0", null), Arrays.asList(optimization.getConstraints(),
				((Table) ((org.eclipse.swt.widgets.Composite) next(page.getControl(), "Constraints:")).getChildren()[0]).getItemCount(), undone.getMin().getCode(), undone.getMax()));
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}
}
