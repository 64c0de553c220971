package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.markup.INode;
import com.miremex.models.sample.RouteNetwork;
import com.miremex.models.sample.SampleSimulation;

import org.junit.jupiter.api.Test;

/**
 * An agent moving over a network of paths and nodes takes the shortest route. The run begins
 * behind the licence check, as the engine's model runs do.
 */
class NetworkRouteTest {

	private static Engine run(ExperimentSimulation<?> experiment) throws Exception {
		java.lang.reflect.Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		kind.setInt(experiment, Experiment.MODE_ENGINE_CLASS);
		experiment.run();
		Engine engine = experiment.getEngine();
		for (int i = 0; i < 200 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++) {
			Thread.sleep(50);
		}
		assertSame(Engine.FINISHED, engine.getState());
		return engine;
	}

	@Test
	void agentTakesTheShortestRouteThroughTheNetwork() throws Exception {
		Engine engine = run(new SampleSimulation<>(RouteNetwork::new, 20, EventSelectionMode.EVENT_SELECTION_FIFO));
		RouteNetwork root = (RouteNetwork) engine.getRoot();
		// over c: 30 along the way at time 3 is (30, 0); over b it would be (15, 26), and walked
		// backwards from d (70, 0)
		assertEquals(30, root.xAt3, 1e-6);
		assertEquals(0, root.yAt3, 1e-6);
		assertEquals(10, root.traveller.arrivedAt, 1e-6);
		assertEquals(100, root.traveller.getX(), 1e-6);
		assertEquals(0, root.traveller.getY(), 1e-6);
	}

	@Test
	void anAgentTakenOffItsNodeStaysWhereItIs() throws Exception {
		Engine engine = run(new SampleSimulation<>(RouteNetwork::new, 20, EventSelectionMode.EVENT_SELECTION_FIFO));
		RouteNetwork root = (RouteNetwork) engine.getRoot();
		root.traveller.setNetworkNode((INode) null);
		assertSame(null, root.traveller.getNetworkNode());
		assertEquals(100, root.traveller.getX(), 1e-6);
		assertEquals(0, root.traveller.getY(), 1e-6);
	}
}
