package com.miremex.objectmodel.commands;

import static com.miremex.views.properties.tabbed.PropertySheetPageTest.agentType;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationEngineEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A model's and an experiment's settings changed by their commands bring their related settings
 * along, set by the names the related commands give them.
 */
class ModelSettingsCommandsTest {

	/**
	 * An agent type's data update times left at their defaults (first at 0, then every 1 model
	 * time unit) move to the new unit ("Occurence Time Code", "Recurrence").
	 */
	@Test
	void aNewModelTimeUnitMovesTheDefaultDataUpdateTimesToIt() {
		OMActiveObjectClass main = agentType("times");
		OMModel model = main.getModel();
		// as a saved model's agent type reads them
		OMRecurringEventProperties updates = main.getDatasetsUpdateTimeProperties();
		updates.setOccurrenceTimeCode(new CodeUnitValue<>("0", TimeUnits.SECOND));
		updates.setRecurrenceCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(model, "Model Time Unit", ModelTimeUnitEnum.Minute));
		assertEquals(List.of(TimeUnits.MINUTE, TimeUnits.MINUTE), List.of(updates.getOccurrenceTimeCode().getUnit(), updates.getRecurrenceCode().getUnit()));
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(TimeUnits.SECOND, "1"), List.of(updates.getRecurrenceCode().getUnit(), updates.getRecurrenceCode().getCode()));
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * An optimization given back its own engine ("OPTIMIZATION_ENGINE") makes a fixed number of
	 * replications and stops after its iteration count again.
	 */
	@Test
	void anOptimizationGivenItsOwnEngineStopsAfterItsIterationCount() {
		OMModel model = agentType("optimization").getModel();
		OMOptimizationExperiment experiment = OM8.newAME(OMOptimizationExperiment.class, model);
		model.addModelElement(experiment);
		experiment.setOptimizationEngine(OptimizationEngineEnum.OPTQUEST);
		experiment.getReplicationProperties().setFixedReplicationsNumber(false);
		experiment.getModelTimeProperties().setStopAfterIterationCount(false);
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(experiment, "OPTIMIZATION_ENGINE", OptimizationEngineEnum.NATIVE));
		assertEquals(List.of(OptimizationEngineEnum.NATIVE, true, true), List.of(experiment.getOptimizationEngine(),
				experiment.getReplicationProperties().isFixedReplicationsNumber(), experiment.getModelTimeProperties().isStopAfterIterationCount()));
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(OptimizationEngineEnum.OPTQUEST, false), List.of(experiment.getOptimizationEngine(), experiment.getModelTimeProperties().isStopAfterIterationCount()));
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * A simulation's initial date moved later while its final date stays makes a shorter run: its
	 * final time ("Final Time") drops by the shift.
	 */
	@Test
	void aLaterInitialDateBeforeTheSameFinalDateShortensTheRun() {
		OMModel model = agentType("dates").getModel();
		OMSimulationExperiment simulation = OM8.newAME(OMSimulationExperiment.class, model);
		model.addModelElement(simulation);
		long unit = model.getModelTimeUnit().getLongValue();
		OMExperimentModelTimeProperties time = simulation.getModelTimeProperties();
		time.setInitialDate(new Date(0));
		time.setFinalDate(new Date(100 * unit));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(simulation, "Initial Date", new Date(10 * unit)));
		assertEquals(List.of(90.0, new Date(100 * unit)), List.of(time.getFinalTime(), time.getFinalDate()));
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * A simulation's developer panel switched off ("Enable developer panel") is no longer shown on
	 * start ("Show developer panel on start").
	 */
	@Test
	void aSimulationsDeveloperPanelSwitchedOffIsNotShownOnStart() {
		OMModel model = agentType("panel").getModel();
		OMSimulationExperiment simulation = OM8.newAME(OMSimulationExperiment.class, model);
		model.addModelElement(simulation);
		simulation.getPresentationProperties().setShowDeveloperPanelOnStart(true);
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(simulation, "Enable developer panel", false));
		assertEquals(List.of(false, false), List.of(simulation.getPresentationProperties().isEnableDeveloperPanel(),
				simulation.getPresentationProperties().isShowDeveloperPanelOnStart()));
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(true, true), List.of(simulation.getPresentationProperties().isEnableDeveloperPanel(),
				simulation.getPresentationProperties().isShowDeveloperPanelOnStart()));
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * An array stock switched to custom equations takes its classic equation into each of its
	 * custom expressions that is not empty ("Item Expression").
	 */
	@Test
	void anArrayStockSwitchedToCustomEquationsTakesItsClassicEquation() {
		OMActiveObjectClass main = agentType("stocks");
		StockVariable water = new StockVariable();
		water.setName("water");
		StockVariable tank = new StockVariable();
		tank.setArray(true);
		main.addModelElement(water);
		main.addModelElement(tank);
		Flow.createInstance(water, tank).setName("fill");
		CustomExpression first = new CustomExpression();
		first.setExpression("1");
		tank.addCustomExpression(first);
		tank.addCustomExpression(new CustomExpression());
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(tank, "Equation Style", EquationStyleEnum.custom));
		assertEquals(List.of("fill", ""), tank.getCustomExpressions().stream().map(OMCustomExpression::getExpression).toList());
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}
}
