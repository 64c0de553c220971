package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.SpaceType;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMEnvironmentProperties;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The space of an agent type whose population lives in it, as its environment properties give it
 * (space type and sizes, layout, network): generated, compiled and run behind the licence check as
 * {@link ModelElementsGeneratorTest} runs its models.
 */
class EnvironmentGeneratorTest {

	@Test
	void aDiscreteSpaceOfTenByFiveCellsGivesEachAgentOfThePopulationACellOfItsOwnAndItsRingLattice(@TempDir Path dir) throws Exception {
		Model model = new Model("Grid");
		model.setJavaPackageName("grid");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		OMEnvironmentProperties space = main.getEnvironmentProperties();
		space.setSpaceType(SpaceTypeEnum.DISCRETE);
		space.setWidthCode("100");
		space.setHeightCode("25");
		space.setColumnsCountCode("10");
		space.setRowsCountCode("5");
		space.setLayoutType(LayoutTypeEnum.RANDOM);
		space.setNetworkType(NetworkTypeEnum.RING_LATTICE);
		AgentList<?> cells = run(dir, model, main, "8");

		Agent root = cells.getOwner();
		assertSame(SpaceType.SPACE_DISCRETE, root.getSpaceType());
		assertEquals("5 10 10.0 5.0", root.spaceRows() + " " + root.spaceColumns() + " " + root.spaceCellWidth() + " " + root.spaceCellHeight());
		Set<String> taken = new HashSet<>();
		for (Agent a : cells) {
			assertSame(root, a.getSpace());
			assertSame(SpaceType.SPACE_DISCRETE, a.getAgentSpaceType());
			assertTrue(a.getR() >= 0 && a.getR() < 5 && a.getC() >= 0 && a.getC() < 10, a.getR() + " " + a.getC());
			assertSame(a, root.getAgentAtCell(a.getR(), a.getC()));
			taken.add(a.getR() + " " + a.getC());
			// a ring of 8, each linked to the one before and the one after it
			assertEquals(2, a.getConnectionsNumber());
		}
		assertEquals(8, taken.size(), "each agent in a cell of its own: " + taken);
	}

	@Test
	void aContinuousSpaceOf500By300WithARandomLayoutPutsTheAgentsInsideItAndLinksThoseInRange(@TempDir Path dir) throws Exception {
		Model model = new Model("Field");
		model.setJavaPackageName("field");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		OMEnvironmentProperties space = main.getEnvironmentProperties();
		space.setWidthCode("500");
		space.setHeightCode("300");
		space.setLayoutType(LayoutTypeEnum.RANDOM);
		space.setNetworkType(NetworkTypeEnum.DISTANCE_BASED);
		space.setConnectionsRangeCode("150");
		AgentList<?> cells = run(dir, model, main, "20");

		Agent root = cells.getOwner();
		assertSame(SpaceType.SPACE_CONTINUOUS, root.getSpaceType());
		assertEquals("500.0 300.0", root.spaceWidth() + " " + root.spaceHeight());
		Set<Double> xs = new HashSet<>();
		for (Agent a : cells) {
			assertSame(root, a.getSpace());
			assertTrue(a.getX() >= 0 && a.getX() <= 500 && a.getY() >= 0 && a.getY() <= 300, a.getX() + " " + a.getY());
			xs.add(a.getX());
			long inRange = 0;
			for (Agent b : cells) {
				inRange += b != a && a.distanceTo(b) <= 150 ? 1 : 0;
			}
			assertEquals(inRange, a.getConnectionsNumber(), "linked to those within 150");
		}
		assertTrue(xs.size() > 1, "placed at random: " + xs);
	}

	@Test
	void anAgentTypeWithAGISMapHasTheSpaceOfItsMapWhateverItsSpaceType(@TempDir Path dir) throws Exception {
		Model model = new Model("Region");
		model.setJavaPackageName("region");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Level level = new Level("level");
		main.addModelElement(level);
		GISMap map = new GISMap("map");
		level.addModelElement(map);
		main.getEnvironmentProperties().setSpaceType(SpaceTypeEnum.DISCRETE);
		main.getEnvironmentProperties().setLayoutType(LayoutTypeEnum.RANDOM);
		AgentList<?> cells = run(dir, model, main, "3");

		Agent root = cells.getOwner();
		assertSame(SpaceType.SPACE_GIS, root.getSpaceType());
		assertSame(GeneratedModel.get(root, "map"), root.getGISMap());
		for (Agent a : cells) {
			assertSame(root, a.getSpace());
			assertSame(SpaceType.SPACE_GIS, a.getAgentSpaceType());
		}
	}

	/**
	 * Gives the agent type a population of agents of another type that live in its space, placed
	 * by its layout, runs the model to 1 and returns the population.
	 */
	private static AgentList<?> run(Path dir, Model model, ActiveObjectClass main, String number) throws Exception {
		ActiveObjectClass cell = new ActiveObjectClass("Cell");
		// the space's layout places the agents, not the X the object gives them
		cell.getAgentProperties().setEnvironmentDefinesInitialLocation(true);
		model.addModelElement(cell);
		EmbeddedObject cells = new EmbeddedObject("cells", cell);
		cells.setReplicatedFlag(true);
		cells.setInitializationType(EmbeddedObjectInitializationType.SPECIFIED_NUMBER);
		cells.setReplicationCode(new CodeValue(number));
		// as the canvas's drop puts an agent of the model's own type
		cells.setInEnvironment(true);
		cells.setXCode(new CodeValue("7"));
		main.addModelElement(cells);
		Object root = GeneratedModel.run(dir, model, main, 1).getRoot();
		return (AgentList<?>) GeneratedModel.get(root, "cells");
	}
}
