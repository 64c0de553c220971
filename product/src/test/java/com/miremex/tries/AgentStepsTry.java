package com.miremex.tries;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMAgentProperties;
import com.miremex.objectmodel.elements.OMEnvironmentProperties;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.ui.ElementCreator;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.agentsteps: behind the
 * licence check as AgentsTry starts (whose start and helpers it takes), a model gets an agent type
 * Person (as New Agent's Finish makes it) with variables dropped from the palette (arrivals,
 * arrivedAt, steps) and an event once at 0 that moves the agent 100 m with moveTo. On Person's page
 * in the Properties view: its speed, a text first (refused and marked), then 5 m/s; its on-arrival
 * action (counting arrivals, noting the time) and on-step action (counting steps). Person dragged
 * onto Main is made a population of 3; on Main's page its steps are enabled every 2 s with a
 * before-step action counting them in Main's variable count. Built and run to 10 s, then, the stop
 * time typed again, to 30 s: the count of steps, each agent's steps, arrivals and arrival time. One
 * line an event in the file its last argument names, a picture of Person's page beside it
 * (agent-speed.png).
 */
public class AgentStepsTry extends AgentsTry {

	@Override
	void edit(IWorkbench workbench, Path report) throws Exception {
		IWorkbenchPage page = newModel(workbench);
		// the editor New Model opened asks its licence question and stops at its licence read: the user closes it
		ModelTry.waitFor(() -> false, 3);
		page.closeAllEditors(false);
		page.activate(page.findView("com.miremex.views.palette.GEPaletteView"));
		ModelTry.waitFor(() -> false, 1);
		sheet = page.findView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);
		OMModel model = MireMexWorkspace.getGlobalContext().getModels().iterator().next();
		OMActiveObjectClass main = model.getActiveObjectClasses().iterator().next();
		OMActiveObjectClass person = ElementCreator.create(OMActiveObjectClass.class, model);
		person.setName("Person");
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, person));
		variable(page, person, "arrivals", "int");
		variable(page, person, "arrivedAt", "double");
		variable(page, person, "steps", "int");
		variable(page, main, "count", "int");
		select(page, ModelTry.made(Event.class, 40, 300, person, new ArrayList<>()));
		type("Name:", "go");
		type("Timeout:", "0");
		type("Action:", "moveTo(getX() + toPixels(100, LengthUnits.METER), getY(), getZ());");

		select(page, person);
		lines.add("steps type " + labels());
		OMAgentProperties agent = person.getAgentProperties();
		type("Speed:", "5 m/s");
		String refused = agent.getVelocityCode().getCode() + " marked " + (text("Speed:").getToolTipText() != null);
		type("Speed:", "5");
		type("On arrival:", "arrivals++;\narrivedAt = time();");
		type("On step:", "steps++;");
		lines.add("steps speed 5 m/s refused, kept " + refused + ", typed " + agent.getVelocityCode().getCode() + " " + agent.getVelocityCode().getUnit()
				+ " marked " + (text("Speed:").getToolTipText() != null) + ", on arrival " + agent.getOnArrival().replace('\n', ' ') + ", on step " + agent.getOnStepCode());
		ModelTry.waitFor(() -> false, 1);
		ElementsTry.screenshotOfScreen(sheet.getControl(), report.resolveSibling("agent-speed.png"));

		OMEmbeddedObject people = dragged(workbench, main, person);
		select(page, people);
		Button population = (Button) next("Population of agents:");
		population.setSelection(true);
		population.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		type("Initial number of agents:", "3");
		select(page, main);
		Button steps = (Button) next("Enable steps:");
		steps.setSelection(true);
		steps.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		type("Step duration:", "2");
		type("On before step of environment:", "count++;");
		OMEnvironmentProperties space = main.getEnvironmentProperties();
		lines.add("steps main enabled " + space.isEnableSteps() + " every " + space.getStepDurationCode().getCode() + " " + space.getStepDurationCode().getUnit()
				+ ", before step " + space.getBeforeStepCode() + ", population of " + people.getReplicationCode().getCode());

		OMSimulationExperiment simulation = (OMSimulationExperiment) model.getExperiments().stream().filter(OMSimulationExperiment.class::isInstance)
				.findFirst().orElseThrow();
		for (String stop : List.of("10", "30")) {
			select(page, simulation);
			choose("Stop:", StopOptionsEnum.STOP_AT_TIME.toString());
			type("Stop time:", stop);
			build(model);
			Engine engine = ModelTry.runBuilt(model, simulation);
			Object agents = ModelTry.value(engine.getRoot(), people.getName());
			List<String> each = new ArrayList<>();
			for (int i = 0; i < (Integer) agents.getClass().getMethod("size").invoke(agents); i++) {
				Agent one = (Agent) agents.getClass().getMethod("get", int.class).invoke(agents, i);
				each.add("steps " + ModelTry.value(one, "steps") + " arrivals " + ModelTry.value(one, "arrivals") + " at " + ModelTry.value(one, "arrivedAt"));
			}
			lines.add("steps run " + engine.getState() + " at " + engine.time() + ", count " + ModelTry.value(engine.getRoot(), "count") + ", " + each);
		}
	}

	/** A variable dropped from the palette on the agent type, its name and type typed on its page. */
	private void variable(IWorkbenchPage page, OMActiveObjectClass type, String name, String kind) {
		select(page, ModelTry.made(PlainVariable.class, 40, 40 + 60 * type.getVariables().size(), type, new ArrayList<>()));
		type("Name:", name);
		type("Type:", kind);
	}
}
