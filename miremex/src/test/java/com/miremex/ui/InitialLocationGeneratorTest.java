/*
 * Builds small in-memory models of a Main agent type holding Person objects, runs them through
 * GeneratedModel and checks each live agent's starting latitude and longitude, x and y, grid cell
 * or speed. Each test calls main() for a fresh model, adds one object, sets one kind of initial
 * code on it, runs, and then reads the root agent's fields by name with GeneratedModel.get. Each
 * model gets its own Java package, so the four models never share one.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.DependencyInjector;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.objectmodel.commands.IDatabaseCommandsFactoryRegistry;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMEnvironmentProperties;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.views.temporary.TemporaryModelElementCreateAgentAction;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Where the agents of an object or population that live in their owner's space start, and their
 * initial speed, as the object gives them: generated, compiled and run behind the licence check as
 * {@link EnvironmentGeneratorTest} runs its models.
 */
class InitialLocationGeneratorTest {

	@Test
	void agentsCreatedAtTwoGISPointsStartAtTheirPointsLatitudeAndLongitude(@TempDir Path dir) throws Exception {
		// what the database plug-in binds at its start: no property here has a database command
		DependencyInjector.bind(IDatabaseCommandsFactoryRegistry.class, () -> propertyName -> null);
		ActiveObjectClass main = main("Delivery");
		Level level = new Level("level");
		main.addModelElement(level);
		GISMap map = new GISMap("map");
		level.addModelElement(map);
		// The second coordinate of each point is what the assertion reads back as longitude; the
		// double 13.40 prints as "13.4".
		GISPoint depot = GeneratedModel.gisPoint(map, "depot", 52.52, 13.40), shop = GeneratedModel.gisPoint(map, "shop", 48.85, 2.35);
		ActiveObjectClass person = new ActiveObjectClass("Person");
		main.getModel().addModelElement(person);

		// the canvas's context menu Create agents > Person on the two selected points
		new TemporaryModelElementCreateAgentAction(person, List.of(depot, shop)).run();

		// The action names the agents it creates person and person1, in the order of the point
		// list, so person must sit at the depot and person1 at the shop.
		Object root = GeneratedModel.run(dir, main.getModel(), main, 1).getRoot();
		Agent first = (Agent) GeneratedModel.get(root, "person"), second = (Agent) GeneratedModel.get(root, "person1");
		assertEquals("52.52 13.4", first.getLatitude() + " " + first.getLongitude());
		assertEquals("48.85 2.35", second.getLatitude() + " " + second.getLongitude());
	}

	@Test
	void eachAgentOfAPopulationDrawsItsOwnX(@TempDir Path dir) throws Exception {
		ActiveObjectClass main = main("Field");
		EmbeddedObject people = agents(main, "people");
		// A replicated object with a specified number of 20 becomes a population of 20 agents,
		// each of which takes the X and Y codes below.
		people.setReplicatedFlag(true);
		people.setInitializationType(EmbeddedObjectInitializationType.SPECIFIED_NUMBER);
		people.setReplicationCode(new CodeValue("20"));
		people.setXCode(new CodeValue("uniform(100, 200)"));
		people.setYCode(new CodeValue("50"));

		Object root = GeneratedModel.run(dir, main.getModel(), main, 1).getRoot();
		Set<Double> xs = new HashSet<>();
		for (Agent a : (AgentList<?>) GeneratedModel.get(root, "people")) {
			// Y is the constant 50 for every agent, so only X may vary, and it must lie in 100 to
			// 200.
			assertTrue(a.getX() >= 100 && a.getX() <= 200 && a.getY() == 50, a.getX() + " " + a.getY());
			xs.add(a.getX());
		}
		// If the X code were evaluated once for the whole population, all 20 agents would share
		// one x and the set would hold one value.
		assertTrue(xs.size() > 1, "drawn for each agent: " + xs);
	}

	@Test
	void anAgentGivenColumn3AndRow2OfATenByFiveSpaceSitsInThatCell(@TempDir Path dir) throws Exception {
		ActiveObjectClass main = main("Grid");
		OMEnvironmentProperties space = main.getEnvironmentProperties();
		space.setSpaceType(SpaceTypeEnum.DISCRETE);
		// A width of 100 and a height of 50 over 10 columns and 5 rows make cells 10 by 10.
		space.setWidthCode("100");
		space.setHeightCode("50");
		space.setColumnsCountCode("10");
		space.setRowsCountCode("5");
		EmbeddedObject visitor = agents(main, "visitor");
		visitor.setColumnCode(new CodeValue("3"));
		visitor.setRowCode(new CodeValue("2"));

		// The root is typed as Agent here because the cell lookup below is called on it.
		Agent root = GeneratedModel.run(dir, main.getModel(), main, 1).getRoot();
		Agent agent = (Agent) GeneratedModel.get(root, "visitor");
		assertEquals("2 3", agent.getR() + " " + agent.getC());
		// The lookup takes the row first and then the column, matching getR() = 2 and getC() = 3.
		assertSame(agent, root.getAgentAtCell(2, 3));
	}

	@Test
	void anAgentGiven18KilometersAnHourMovesAt5MetersASecond(@TempDir Path dir) throws Exception {
		ActiveObjectClass main = main("Road");
		EmbeddedObject visitor = agents(main, "visitor");
		// This SpeedUnits belongs to the object model. The engine's SpeedUnits, used to read the
		// speed back, is a different type.
		visitor.setInitialSpeedCode(new CodeUnitValue<>("18", SpeedUnits.KPH));

		Agent agent = (Agent) GeneratedModel.get(GeneratedModel.run(dir, main.getModel(), main, 1).getRoot(), "visitor");
		// 18 km/h is 18000 m / 3600 s, or 5 m/s.
		assertEquals(5, agent.getSpeed(com.miremex.engine.SpeedUnits.MPS), 1e-9);
	}

	/** The agent type Main of a new model of the name. */
	private static ActiveObjectClass main(String modelName) {
		Model model = new Model(modelName);
		// The package is the model name in lower case, for example "Delivery" becomes "delivery".
		model.setJavaPackageName(modelName.toLowerCase());
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		return main;
	}

	/** An object of a type Person in the owner's space, as the canvas's drop puts it. */
	private static EmbeddedObject agents(ActiveObjectClass owner, String name) {
		// Each call adds a new agent type named Person to the owner's model. Every test here calls
		// this once per model.
		ActiveObjectClass person = new ActiveObjectClass("Person");
		owner.getModel().addModelElement(person);
		EmbeddedObject object = GeneratedModel.embed(owner, name, person);
		object.setInEnvironment(true);
		return object;
	}
}
