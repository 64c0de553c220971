package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miremex.engine.AgentConstants;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.finders.NetworkPathFinder;
import com.miremex.models.sample.RouteNetwork;
import com.miremex.models.sample.SampleSimulation;

import org.junit.jupiter.api.Test;

/**
 * Transporter routes over the sample network, where a to d is 100 over c and 200 over b: the
 * shortest way, the way round an avoided node, through a path to include, from an offset on a
 * path, and none when every way is avoided. The run begins behind the licence check, as the
 * engine's model runs do.
 */
class NetworkRouterTest {

	static class Routes extends RouteNetwork {
		final NetworkRouter router = new NetworkRouter();
		Route shortest, aroundC, throughB, fromPath, blocked;

		Routes(Engine engine) {
			super(engine);
		}

		@Override
		public void doStart() {
			super.doStart();
			LocationNode from = new LocationNode(a);
			LocationNode to = new LocationNode(d);
			shortest = router.findRoute(null, from, to, null, null, null);
			aroundC = router.findRoute(null, from, to, NetworkPathFinder.notContains((Node) c), null, null);
			Path ab = a.getConnection(0).getTarget() == b ? a.getConnection(0) : a.getConnection(1);
			throughB = router.findRoute(null, from, to, null, null, new Path[] { ab });
			Path ac = ab == a.getConnection(0) ? a.getConnection(1) : a.getConnection(0);
			double half = ac.length(AgentConstants.METER) / 2;
			fromPath = router.findRoute(null, new LocationPathOffset(ac, half, PathMovementDirection.FORWARD), to, null, null, null);
			blocked = router.findRoute(null, from, to, NetworkPathFinder.notContains((Node) b, (Node) c), null, null);
		}
	}

	@Test
	void routesFollowTheShortestAllowedWay() throws Exception {
		Engine engine = new SampleSimulation<>(Routes::new, 1, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		Routes root = (Routes) engine.getRoot();
		double viaC = root.shortest.getData().distance(AgentConstants.METER);
		assertEquals(2 * viaC, root.aroundC.getData().distance(AgentConstants.METER), 1e-6);
		assertEquals(2 * viaC, root.throughB.getData().distance(AgentConstants.METER), 1e-6);
		assertEquals(0.75 * viaC, root.fromPath.getData().distance(AgentConstants.METER), 1e-6);
		assertNull(root.blocked);
	}
}
