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
import com.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The space of an agent type whose population lives in it, as its environment properties give it
 * (space type and sizes, layout, network): generated, compiled and run behind the licence check as
 * {@link ModelElementsGeneratorTest} runs its models.
 */
class EnvironmentGeneratorTest {

	@Test
	void aDiscreteSpaceOfFiveByTwoCellsGivesEachAgentACellOfItsOwnItsRingLatticeOfFourAndItsEuclideanNeighbors(@TempDir Path dir) throws Exception {
		Model model = new Model("Grid");
		model.setJavaPackageName("grid");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		OMEnvironmentProperties space = main.getEnvironmentProperties();
		space.setSpaceType(SpaceTypeEnum.DISCRETE);
		space.setWidthCode("100");
		space.setHeightCode("25");
		space.setColumnsCountCode("5");
		space.setRowsCountCode("2");
		space.setNeigborhoodType(NeigborhoodTypeEnum.EUCLIDIAN);
		space.setLayoutType(LayoutTypeEnum.RANDOM);
		space.setNetworkType(NetworkTypeEnum.RING_LATTICE);
		space.setConnectionsPerAgentCode("4");
		AgentList<?> cells = run(dir, model, main, "10");

		Agent root = cells.getOwner();
		assertSame(SpaceType.SPACE_DISCRETE, root.getSpaceType());
		assertEquals("2 5 20.0 12.5", root.spaceRows() + " " + root.spaceColumns() + " " + root.spaceCellWidth() + " " + root.spaceCellHeight());
		Set<String> taken = new HashSet<>();
		for (int i = 0; i < 10; i++) {
			Agent a = cells.get(i);
			assertSame(root, a.getSpace());
			assertSame(SpaceType.SPACE_DISCRETE, a.getAgentSpaceType());
			assertTrue(a.getR() >= 0 && a.getR() < 2 && a.getC() >= 0 && a.getC() < 5, a.getR() + " " + a.getC());
			assertSame(a, root.getAgentAtCell(a.getR(), a.getC()));
			taken.add(a.getR() + " " + a.getC());
			// a ring of 10, each linked to the two before it and the two after it
			assertEquals(Set.of(cells.get((i + 1) % 10), cells.get((i + 2) % 10), cells.get((i + 8) % 10), cells.get((i + 9) % 10)),
					new HashSet<>(a.getConnections()), "agent " + i);
			// every cell is taken: the side cells are those of its row's next columns and the other row's
			Agent[] neighbors = a.getNeighbors();
			assertEquals((a.getC() > 0 ? 1 : 0) + (a.getC() < 4 ? 1 : 0) + 1, neighbors.length, a.getR() + " " + a.getC());
			for (Agent b : neighbors) {
				assertEquals(1, Math.abs(b.getR() - a.getR()) + Math.abs(b.getC() - a.getC()), "a side cell");
			}
		}
		assertEquals(10, taken.size(), "each agent in a cell of its own: " + taken);
	}

	/**
	 * The networks whose links are drawn at random give the links their values imply: scale free
	 * with M 2, each of the first 2 agents linked to the ones before it and each after them to 2
	 * distinct ones before it, so 1 + 8 x 2 = 17 links among 10 and no agent with fewer than 2;
	 * small world with 4 connections per agent, each agent adding 2, so 40 links among 20, of which
	 * with a neighbor link fraction of 0.2 far fewer than all to the 2 nearest on each side of the
	 * ring; random with 4 connections per agent on average, about 200 links among 100.
	 */
	@Test
	void theScaleFreeSmallWorldAndRandomNetworksGiveTheLinksTheirValuesImply(@TempDir Path dir) throws Exception {
		AgentList<?> scaleFree = network(dir.resolve("scalefree"), NetworkTypeEnum.SCALE_FREE, p -> p.setMCode("2"), "10");
		assertEquals(34, degrees(scaleFree), "17 links");
		for (int i = 0; i < 10; i++) {
			Agent a = scaleFree.get(i);
			assertTrue(a.getConnectionsNumber() >= 2, "agent " + i + ": " + a.getConnectionsNumber());
			long before = a.getConnections().stream().filter(b -> indexOf(scaleFree, b) < indexOf(scaleFree, a)).count();
			assertEquals(Math.min(i, 2), before, "agent " + i + " linked to those before it");
		}

		AgentList<?> smallWorld = network(dir.resolve("smallworld"), NetworkTypeEnum.SMALL_WORLD, p -> {
			p.setConnectionsPerAgentCode("4");
			p.setNeighborLinkFractionCode("0.2");
		}, "20");
		assertEquals(80, degrees(smallWorld), "40 links");
		int neighborLinks = 0;
		for (Agent a : smallWorld) {
			for (Agent b : a.<Agent>getConnections()) {
				int d = Math.floorMod(indexOf(smallWorld, b) - indexOf(smallWorld, a), 20);
				neighborLinks += d <= 2 || d >= 18 ? 1 : 0;
			}
		}
		assertTrue(neighborLinks / 2 < 30, neighborLinks / 2 + " of 40 links to a neighbor on the ring");

		AgentList<?> random = network(dir.resolve("random"), NetworkTypeEnum.RANDOM, p -> p.setConnectionsPerAgentCode("4"), "100");
		assertTrue(Math.abs(degrees(random) - 400) < 150, degrees(random) / 2 + " links, about 200");
	}

	/**
	 * Runs a model whose population of the given number lives in a continuous space with the
	 * network of the given type and values, and returns the population.
	 */
	private static AgentList<?> network(Path dir, NetworkTypeEnum type, Consumer<OMEnvironmentProperties> values, String number)
			throws Exception {
		Model model = new Model("Net");
		model.setJavaPackageName("net");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		main.getEnvironmentProperties().setNetworkType(type);
		values.accept(main.getEnvironmentProperties());
		return run(dir, model, main, number);
	}

	private static int degrees(AgentList<?> agents) {
		return agents.stream().mapToInt(Agent::getConnectionsNumber).sum();
	}

	private static int indexOf(AgentList<?> agents, Agent a) {
		int i = 0;
		while (agents.get(i) != a) {
			i++;
		}
		return i;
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
