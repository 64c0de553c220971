package com.miremex.views.properties.tabbed;

import static com.miremex.views.properties.tabbed.PropertySheetPageTest.cell;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.choose;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.text;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.type;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.next;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.page;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miremex.objectmodel.OpenedModel;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.StatisticsTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.ElementCreator;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import com.miremex.objectmodel.elements.OMAgentProperties;
import com.miremex.objectmodel.elements.OMEnvironmentProperties;

/**
 * The model, an agent type and an agent or a population of agents show their own properties in the
 * Properties view, and what is typed there changes them through their commands, undone by Undo.
 */
class AgentsPropertySheetPageTest {

	/**
	 * The model shows its package, time unit and numerical settings; an agent type its space, sizes,
	 * layout and network and its agents' settings; a population its agent type, whether it is one and
	 * how many agents it starts with, and the parameters of its agent type.
	 */
	@Test
	void theModelAnAgentTypeAndAPopulationShowTheirOwnProperties() {
		OpenedModel town = new OpenedModel("Town", null, WorkspaceManagerType.PARAM_VALUE_STORE);
		OMActiveObjectClass person = town.agentType("Person");
		EmbeddedObject people = new EmbeddedObject("people", person);
		people.setReplicatedFlag(true);
		people.setReplicationCode(new CodeValue("100"));
		town.stack().execute(PropertyChangeCommandFactory.createCreateCommand(town.main, people));
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		page.selectionChanged(null, new StructuredSelection(town.model));
		assertEquals(List.of("town", ModelTimeUnitEnum.Second.toString(), "0.001"), List.of(text(next(page.getControl(), "Package:")).getText(),
				((Combo) next(page.getControl(), "Model time units:")).getText(), text(next(page.getControl(), "Fixed time step:")).getText()));
		page.selectionChanged(null, new StructuredSelection(person));
		assertEquals(List.of(SpaceTypeEnum.CONTINUOUS.toString(), "500", LayoutTypeEnum.USER_DEF.toString(), false),
				List.of(((Combo) next(page.getControl(), "Space type:")).getText(), text(next(page.getControl(), "Width:")).getText(),
						((Combo) next(page.getControl(), "Layout type:")).getText(), ((Button) next(page.getControl(), "Environment defines initial location:")).getSelection()));
		page.selectionChanged(null, new StructuredSelection(people));
		assertEquals(List.of("Person", true, "100"), List.of(text(next(page.getControl(), "Agent type:")).getText(),
				((Button) next(page.getControl(), "Population of agents:")).getSelection(), text(next(page.getControl(), "Initial number of agents:")).getText()));
		page.dispose();
		shell.dispose();
		town.close();
	}

	/**
	 * The model's time unit chosen (new agent types' data update times go with it) and an agent
	 * type's space chosen (a discrete space takes a user-defined layout in place of a ring), an
	 * agent made a population (of 100 at first) of 5; an empty number of agents is refused and the
	 * population keeps its 5; Undo gives each back what it had.
	 */
	@Test
	void theModelsTimeUnitAnAgentTypesSpaceAndAPopulationsSizeAreSetAndUndone() {
		OpenedModel town = new OpenedModel("Town", null, WorkspaceManagerType.PARAM_VALUE_STORE);
		OMActiveObjectClass person = town.agentType("Person");
		EmbeddedObject people = new EmbeddedObject("people", person);
		town.stack().execute(PropertyChangeCommandFactory.createCreateCommand(town.main, people));
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		page.selectionChanged(null, new StructuredSelection(town.model));
		choose(next(page.getControl(), "Model time units:"), ModelTimeUnitEnum.Minute.toString());
		assertEquals(ModelTimeUnitEnum.Minute, town.model.getModelTimeUnit());
		// a new agent type's data update times, left at their defaults, go with it
		assertEquals(TimeUnits.MINUTE, person.getDatasetsUpdateTimeProperties().getRecurrenceCode().getUnit());
		page.selectionChanged(null, new StructuredSelection(person));
		choose(next(page.getControl(), "Layout type:"), LayoutTypeEnum.RING.toString());
		choose(next(page.getControl(), "Space type:"), SpaceTypeEnum.DISCRETE.toString());
		assertEquals(List.of(SpaceTypeEnum.DISCRETE, LayoutTypeEnum.USER_DEF), List.of(person.getEnvironmentProperties().getSpaceType(), person.getEnvironmentProperties().getLayoutType()));
		page.selectionChanged(null, new StructuredSelection(people));
		Button population = (Button) next(page.getControl(), "Population of agents:");
		population.setSelection(true);
		population.notifyListeners(SWT.Selection, new Event());
		// a population made starts with 100 agents, as the population flag's related command gives it
		assertEquals("100", people.getReplicationCode().getCode());
		type(text(next(page.getControl(), "Initial number of agents:")), "5");
		Text size = text(next(page.getControl(), "Initial number of agents:"));
		type(size, " ");
		assertEquals(List.of(true, "5"), List.of(people.isReplicatedFlag(), people.getReplicationCode().getCode()));
		assertNotNull(size.getToolTipText(), "marked as refused");
		MireMexWorkspace.getCommandStack().undo();
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(Arrays.asList(false, null), Arrays.asList(people.isReplicatedFlag(), people.getReplicationCode()));
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(LayoutTypeEnum.RING, person.getEnvironmentProperties().getLayoutType());
		MireMexWorkspace.getCommandStack().undo();
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(SpaceTypeEnum.CONTINUOUS, ModelTimeUnitEnum.Second), List.of(person.getEnvironmentProperties().getSpaceType(), town.model.getModelTimeUnit()));
		page.dispose();
		shell.dispose();
		town.close();
	}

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

	/**
	 * A population's statistics are listed a row a statistic (name, type, condition, expression): a
	 * row added is a count under a free name; its cells are typed by their properties' commands, a
	 * name that its population's list already has as a method and a type that is none of the types
	 * are refused; Undo takes the edits back and the row away, and a row removed is removed.
	 */
	@Test
	void aPopulationsStatisticIsAddedTypedAndRemovedInItsTableAndUndone() {
		OpenedModel town = new OpenedModel("Town", null, WorkspaceManagerType.INDICATOR);
		OMActiveObjectClass person = town.agentType("Person");
		EmbeddedObject people = new EmbeddedObject("people", person);
		people.setReplicatedFlag(true);
		town.stack().execute(PropertyChangeCommandFactory.createCreateCommand(town.main, people));
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		page.selectionChanged(null, new StructuredSelection(people));
		press(next(page.getControl(), "Statistics:"), 0);
		assertEquals(List.of("statistics", StatisticsTypeEnum.count), List.of(people.getStatistics().get(0).getName(), people.getStatistics().get(0).getType()));
		cell(next(page.getControl(), "Statistics:"), 0, 0, "size");
		cell(next(page.getControl(), "Statistics:"), 0, 0, "meanIncome");
		cell(next(page.getControl(), "Statistics:"), 0, 1, "median");
		cell(next(page.getControl(), "Statistics:"), 0, 1, "average");
		cell(next(page.getControl(), "Statistics:"), 0, 2, "item.income > 200");
		cell(next(page.getControl(), "Statistics:"), 0, 3, "item.income");
		OMStatisticsItem meanIncome = people.getStatistics().get(0);
		assertEquals(List.of("meanIncome", StatisticsTypeEnum.average, "item.income > 200", "item.income"),
				Arrays.asList(meanIncome.getName(), meanIncome.getType(), meanIncome.getCondition(), meanIncome.getExpression()));
		Table statistics = (Table) ((Composite) next(page.getControl(), "Statistics:")).getChildren()[0];
		for (int i = 0; i < 4; i++)
			MireMexWorkspace.getCommandStack().undo();
		assertEquals(Arrays.asList("statistics", StatisticsTypeEnum.count, null, null), Arrays.asList(meanIncome.getName(), meanIncome.getType(),
				meanIncome.getCondition(), meanIncome.getExpression()));
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(), people.getStatistics());
		assertEquals(0, statistics.getItemCount());
		MireMexWorkspace.getCommandStack().redo();
		statistics.setSelection(0);
		press(next(page.getControl(), "Statistics:"), 1);
		assertEquals(List.of(), people.getStatistics());
		page.dispose();
		shell.dispose();
		town.close();
	}

	/**
	 * An agent in its owner's space shows the values of its initial location's type that the
	 * space takes (X, Y, Z in a continuous space, latitude and longitude in a GIS one, column and
	 * row in a discrete one; a node's name) and its initial speed with its unit; each is typed
	 * through its command, an X that is no expression and an empty column are refused and marked,
	 * and Undo gives back what it had.
	 */
	@Test
	void anAgentsInitialLocationByItsTypeAndSpaceAndItsSpeedAreTypedAndUndone() {
		OpenedModel town = new OpenedModel("Town", null, WorkspaceManagerType.PARAM_VALUE_STORE);
		EmbeddedObject visitor = new EmbeddedObject("visitor", town.agentType("Person"));
		visitor.setInEnvironment(true);
		town.stack().execute(PropertyChangeCommandFactory.createCreateCommand(town.main, visitor));
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		page.selectionChanged(null, new StructuredSelection(visitor));
		assertEquals(List.of(true, true, true, false, false, false), shown(page, "X:", "Y:", "Z:", "Latitude:", "Column:", "Node:"));
		type(text(next(page.getControl(), "X:")), "one hundred");
		assertEquals(Arrays.asList(null, true), Arrays.asList(visitor.getXCode(), text(next(page.getControl(), "X:")).getToolTipText() != null), "refused, marked");
		type(text(next(page.getControl(), "X:")), "uniform(100, 200)");
		type(text(next(page.getControl(), "Y:")), "50");
		choose(((Composite) next(page.getControl(), "Initial speed:")).getChildren()[1], SpeedUnits.KPH.name());
		type(text(next(page.getControl(), "Initial speed:")), "5");
		assertEquals(List.of("uniform(100, 200)", "50", "5", SpeedUnits.KPH), List.of(visitor.getXCode().getCode(), visitor.getYCode().getCode(),
				visitor.getInitialSpeedCode().getCode(), visitor.getInitialSpeedCode().getUnit()));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(town.main, "Space Type", SpaceTypeEnum.GIS));
		assertEquals(List.of(false, true, true, false), shown(page, "X:", "Latitude:", "Longitude:", "Column:"));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(town.main, "Space Type", SpaceTypeEnum.DISCRETE));
		assertEquals(List.of(false, false, true, true), shown(page, "X:", "Latitude:", "Column:", "Row:"));
		type(text(next(page.getControl(), "Column:")), "3");
		type(text(next(page.getControl(), "Row:")), "2");
		Text column = text(next(page.getControl(), "Column:"));
		type(column, " ");
		assertEquals(List.of("3", "2"), List.of(visitor.getColumnCode().getCode(), visitor.getRowCode().getCode()));
		assertNotNull(column.getToolTipText(), "marked as refused");
		choose(next(page.getControl(), "Initial location:"), AgentInitialLocationEnum.NODE.toString());
		assertEquals(List.of(false, true), shown(page, "Column:", "Node:"));
		type(text(next(page.getControl(), "Node:")), "depot");
		assertEquals("depot", visitor.getNodeCode());
		for (int i = 0; i < 5; i++)
			MireMexWorkspace.getCommandStack().undo();
		assertEquals(Arrays.asList("", AgentInitialLocationEnum.XYZ, null, SpaceTypeEnum.GIS), Arrays.asList(visitor.getNodeCode(),
				visitor.getInitialLocationType(), visitor.getColumnCode(), town.main.getEnvironmentProperties().getSpaceType()));
		for (int i = 0; i < 4; i++)
			MireMexWorkspace.getCommandStack().undo();
		assertEquals(Arrays.asList(null, null, null), Arrays.asList(visitor.getXCode(), visitor.getYCode(), visitor.getInitialSpeedCode()));
		assertEquals(List.of(true, ""), List.of(shown(page, "X:").get(0), text(next(page.getControl(), "X:")).getText()));
		page.dispose();
		shell.dispose();
		town.close();
	}

	/**
	 * An agent type's page shows the values its network type and its discrete space use, each only
	 * where it applies: connections per agent on a ring lattice (a value that is no expression,
	 * "four links", refused and marked), M of a scale free network, the range of a distance based one, the
	 * neighbor link fraction of a small world, a discrete space's neighborhood type; Undo gives each
	 * back what it had.
	 */
	@Test
	void anAgentTypesNetworkAndNeighborhoodValuesAreTypedWhereTheyApplyAndUndone() {
		OpenedModel town = new OpenedModel("Town", null, WorkspaceManagerType.PARAM_VALUE_STORE);
		OMActiveObjectClass person = town.agentType("Person");
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		page.selectionChanged(null, new StructuredSelection(person));
		String[] labels = { "Connections per agent:", "Connections range:", "Neighbor link fraction:", "M:", "Neighborhood type:" };
		assertEquals(List.of(false, false, false, false, false), shown(page, labels));
		choose(next(page.getControl(), "Network type:"), NetworkTypeEnum.RING_LATTICE.toString());
		assertEquals(List.of(true, false, false, false, false), shown(page, labels));
		Text perAgent = text(next(page.getControl(), "Connections per agent:"));
		type(perAgent, "four links");
		assertEquals("2", person.getEnvironmentProperties().getConnectionsPerAgentCode());
		assertNotNull(perAgent.getToolTipText(), "marked as refused");
		type(perAgent, "4");
		choose(next(page.getControl(), "Network type:"), NetworkTypeEnum.SCALE_FREE.toString());
		assertEquals(List.of(false, false, false, true, false), shown(page, labels));
		type(text(next(page.getControl(), "M:")), "2");
		choose(next(page.getControl(), "Network type:"), NetworkTypeEnum.DISTANCE_BASED.toString());
		type(text(next(page.getControl(), "Connections range:")), "30");
		choose(next(page.getControl(), "Network type:"), NetworkTypeEnum.SMALL_WORLD.toString());
		assertEquals(List.of(true, false, true, false, false), shown(page, labels));
		type(text(next(page.getControl(), "Neighbor link fraction:")), "0.5");
		choose(next(page.getControl(), "Space type:"), SpaceTypeEnum.DISCRETE.toString());
		assertEquals(true, shown(page, "Neighborhood type:").get(0));
		choose(next(page.getControl(), "Neighborhood type:"), NeigborhoodTypeEnum.EUCLIDIAN.toString());
		OMEnvironmentProperties environment = person.getEnvironmentProperties();
		assertEquals(List.of("4", "2", "30", "0.5", NeigborhoodTypeEnum.EUCLIDIAN), List.of(environment.getConnectionsPerAgentCode(), environment.getMCode(),
				environment.getConnectionsRangeCode(), environment.getNeighborLinkFractionCode(), environment.getNeigborhoodType()));
		for (int i = 0; i < 10; i++)
			MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of("2", "1", "50", "0.95", NeigborhoodTypeEnum.MOORE, NetworkTypeEnum.USER_DEF, SpaceTypeEnum.CONTINUOUS),
				List.of(environment.getConnectionsPerAgentCode(), environment.getMCode(), environment.getConnectionsRangeCode(), environment.getNeighborLinkFractionCode(),
						environment.getNeigborhoodType(), environment.getNetworkType(), environment.getSpaceType()));
		assertEquals(List.of(false, false, false, false, false), shown(page, labels));
		page.dispose();
		shell.dispose();
		town.close();
	}

	/** whether the editors of the labels are shown */
	private static List<Boolean> shown(PropertySheetPage page, String... labels) {
		return Arrays.stream(labels).map(label -> next(page.getControl(), label).getVisible()).toList();
	}

	/**
	 * An agent type's agents' speed (with its unit), on-arrival and on-step actions and its
	 * environment's steps (enabled, every 2 s, an action before each) are typed on its page; a speed
	 * that is no expression ("5 m/s") is refused and marked, the speed keeps its 10; Undo gives each
	 * back what it had.
	 */
	@Test
	void anAgentTypesSpeedActionsAndStepsAreTypedAndUndone() {
		OpenedModel town = new OpenedModel("Town", null, WorkspaceManagerType.PARAM_VALUE_STORE);
		OMActiveObjectClass person = town.agentType("Person");
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		page.selectionChanged(null, new StructuredSelection(person));
		Text speed = text(next(page.getControl(), "Speed:"));
		assertEquals(List.of("10", SpeedUnits.MPS.name()), List.of(speed.getText(), ((Combo) ((Composite) next(page.getControl(), "Speed:")).getChildren()[1]).getText()));
		type(speed, "5 m/s");
		assertEquals("10", person.getAgentProperties().getVelocityCode().getCode());
		assertNotNull(speed.getToolTipText(), "marked as refused");
		type(speed, "5");
		type(text(next(page.getControl(), "On arrival:")), "arrivals++;");
		type(text(next(page.getControl(), "On step:")), "steps++;");
		Button steps = (Button) next(page.getControl(), "Enable steps:");
		steps.setSelection(true);
		steps.notifyListeners(SWT.Selection, new Event());
		type(text(next(page.getControl(), "Step duration:")), "2");
		type(text(next(page.getControl(), "On before step of environment:")), "count++;");
		OMAgentProperties agent = person.getAgentProperties();
		OMEnvironmentProperties environment = person.getEnvironmentProperties();
		assertEquals(List.of("5", SpeedUnits.MPS, "arrivals++;", "steps++;", true, "2", TimeUnits.SECOND, "count++;"),
				List.of(agent.getVelocityCode().getCode(), agent.getVelocityCode().getUnit(), agent.getOnArrival(), agent.getOnStepCode(), environment.isEnableSteps(),
						environment.getStepDurationCode().getCode(), environment.getStepDurationCode().getUnit(), environment.getBeforeStepCode()));
		for (int i = 0; i < 6; i++)
			MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of("10", "", "", false, "1", ""), List.of(agent.getVelocityCode().getCode(), agent.getOnArrival(), agent.getOnStepCode(),
				environment.isEnableSteps(), environment.getStepDurationCode().getCode(), environment.getBeforeStepCode()));
		assertEquals("10", speed.getText());
		page.dispose();
		shell.dispose();
		town.close();
	}
}
