package com.miremex.tries;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMEnvironmentProperties;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.ui.ElementCreator;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.network: behind the
 * licence check as AgentsTry starts (whose start and helpers it takes), a model gets an agent type
 * Person (as New Agent's Finish makes it, its agents placed by their environment's layout), dragged
 * onto Main and made a population of 10. On Main's page in the Properties view: a ring lattice with
 * "four" connections per agent (a name, taken as code and marked by Build), then 4; a scale free network with M 2; a
 * distance based one with a connections range of 300 on a ring layout; then a discrete space of
 * 3 x 3 cells with the Euclidean neighborhood and a population of 9. Each built and run from the
 * build's output: each agent's connections, or neighbours in the discrete space. One line an event
 * in the file its last argument names, a picture of Main's page beside it (network.png).
 */
public class NetworkTry extends AgentsTry {

	@Override
	void edit(IWorkbench workbench, Path report) throws Exception {
		IWorkbenchPage page = newModel(workbench);
		// the editor New Model opened asks its licence question and stops at its licence read: the user closes it
		ModelTry.waitFor(() -> false, 3);
		page.closeAllEditors(false);
		page.activate(page.findView("com.miremex.views.palette.GEPaletteView"));
		ModelTry.waitFor(() -> false, 1);
		OMModel model = MireMexWorkspace.getGlobalContext().getModels().iterator().next();
		OMActiveObjectClass main = model.getActiveObjectClasses().iterator().next();
		OMActiveObjectClass person = ElementCreator.create(OMActiveObjectClass.class, model);
		person.setName("Person");
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, person));
		select(page, person);
		tick("Environment defines initial location:");
		OMEmbeddedObject people = dragged(workbench, main, person);
		select(page, people);
		tick("Population of agents:");
		type("Initial number of agents:", "10");
		OMSimulationExperiment simulation = (OMSimulationExperiment) model.getExperiments().stream().filter(OMSimulationExperiment.class::isInstance)
				.findFirst().orElseThrow();
		select(page, simulation);
		choose("Stop:", StopOptionsEnum.STOP_AT_TIME.toString());
		type("Stop time:", "1");

		OMEnvironmentProperties space = main.getEnvironmentProperties();
		select(page, main);
		choose("Network type:", NetworkTypeEnum.RING_LATTICE.toString());
		lines.add("network ring lattice page " + labels());
		// no Java expression: the page refuses it and marks the field
		type("Connections per agent:", "four links");
		lines.add("network ring lattice four links refused, kept " + space.getConnectionsPerAgentCode() + " marked " + (text("Connections per agent:").getToolTipText() != null));
		// a name is code, as in the other code fields: the page takes it and Build marks it
		type("Connections per agent:", "four");
		lines.add("network ring lattice four taken " + space.getConnectionsPerAgentCode() + " marked " + (text("Connections per agent:").getToolTipText() != null));
		ModelTry.waitFor(() -> false, 1);
		ElementsTry.screenshotOfScreen(sheet.getControl(), report.resolveSibling("network.png"));
		build(model);
		type("Connections per agent:", "4");
		List<Agent> agents = run(model, simulation, people);
		lines.add("network ring lattice typed " + space.getConnectionsPerAgentCode() + ": connections " + connections(agents));

		choose("Network type:", NetworkTypeEnum.SCALE_FREE.toString());
		lines.add("network scale free page " + labels());
		type("M:", "2");
		agents = run(model, simulation, people);
		int links = connections(agents).stream().mapToInt(Integer::intValue).sum() / 2;
		lines.add("network scale free M " + space.getMCode() + ": connections " + connections(agents) + " links " + links + " fewest "
				+ connections(agents).stream().mapToInt(Integer::intValue).min().orElse(-1));

		choose("Network type:", NetworkTypeEnum.DISTANCE_BASED.toString());
		choose("Layout type:", LayoutTypeEnum.RING.toString());
		lines.add("network distance based page " + labels());
		type("Connections range:", "300");
		agents = run(model, simulation, people);
		boolean inRange = true;
		for (Agent one : agents)
			for (Agent other : agents)
				inRange &= one == other || one.isConnectedTo(other) == (one.distanceTo(other) <= 300);
		lines.add("network distance based range " + space.getConnectionsRangeCode() + " on a " + space.getLayoutType() + " layout: connections "
				+ connections(agents) + ", each linked to the others within the range alone " + inRange);

		choose("Network type:", NetworkTypeEnum.USER_DEF.toString());
		choose("Space type:", SpaceTypeEnum.DISCRETE.toString());
		type("Columns:", "3");
		type("Rows:", "3");
		choose("Layout type:", LayoutTypeEnum.RANDOM.toString());
		choose("Neighborhood type:", NeigborhoodTypeEnum.EUCLIDIAN.toString());
		lines.add("network discrete page " + labels());
		select(page, people);
		type("Initial number of agents:", "9");
		agents = run(model, simulation, people);
		List<Integer> neighbours = new ArrayList<>();
		String centre = "";
		for (Agent one : agents) {
			neighbours.add(one.getNeighbors().length);
			if (one.getR() == 1 && one.getC() == 1)
				centre = one.getNeighbors().length + " " + List.of(one.getNeighbors()).stream().map(a -> a.getR() + "," + a.getC()).sorted().toList();
		}
		neighbours.sort(null);
		lines.add("network discrete " + space.getColumnsCountCode() + " x " + space.getRowsCountCode() + " " + space.getNeigborhoodType() + ": "
				+ agents.size() + " agents, neighbours " + neighbours + ", the centre's " + centre);
	}

	/** Build, then the built model run to its stop: the population's agents. */
	private List<Agent> run(OMModel model, OMSimulationExperiment simulation, OMEmbeddedObject people) throws Exception {
		build(model);
		Engine engine = ModelTry.runBuilt(model, simulation);
		Object list = ModelTry.value(engine.getRoot(), people.getName());
		List<Agent> agents = new ArrayList<>();
		for (int i = 0; i < (Integer) list.getClass().getMethod("size").invoke(list); i++)
			agents.add((Agent) list.getClass().getMethod("get", int.class).invoke(list, i));
		lines.add("network run " + engine.getState() + " at " + engine.time());
		return agents;
	}

	private static List<Integer> connections(List<Agent> agents) {
		return agents.stream().map(Agent::getConnectionsNumber).toList();
	}

	private void tick(String label) {
		Button box = (Button) next(label);
		box.setSelection(true);
		box.notifyListeners(SWT.Selection, new Event());
	}
}
