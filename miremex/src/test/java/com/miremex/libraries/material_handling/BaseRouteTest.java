/*
 * Builds a model with three point nodes joined by two straight paths in one network on a level,
 * runs it to a stop time of 1, and inspects a BaseRoute from a to c made during creation. The
 * route's commands are read by type, the crossing at b is checked for its node and for the offsets
 * on the paths on either side, and the commands are then stepped through until none is current.
 */
package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.routing.RouteData;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A path-guided transporter's trip from node a over b to node c, as the send-to block carries it
 * out: it transfers from a onto the first path, moves along it, crosses b, moves along the second
 * path and transfers into c.
 */
class BaseRouteTest {

	/**
	 * The root agent; its doCreate builds the nodes, paths, network, level and route, so all of
	 * them can be read from the finished model.
	 */
	static class Network3 extends Agent {
		PointNode a, b, c;
		BaseRoute trip;

		Network3(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			// A 200 by 200 space holds the nodes, which lie at most 100 along each axis.
			setupSpace(200, 200);
			a = new PointNode(this, 0, 0, 0);
			b = new PointNode(this, 100, 0, 0);
			c = new PointNode(this, 100, 100, 0);
			// ab runs along x from a to b and bc along y from b to c, each 100 long, matching the
			// node positions.
			Path ab = path(a, b, new MarkupSegmentLine(0, 0, 0, 100, 0, 0));
			Path bc = path(b, c, new MarkupSegmentLine(100, 0, 0, 100, 100, 0));
			Network network = new Network(this, "network");
			network.addAll(a, b, c, ab, bc);
			new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, network);
			RouteData data = new RouteData();
			// Each movement covers its whole path, offsets 0 to 100 in meters; no crossing at b is
			// given here, yet one appears among the route's commands.
			data.addPathMovement(ab, 0, 100, AgentConstants.METER);
			data.addPathMovement(bc, 0, 100, AgentConstants.METER);
			// cancelRoute and redirect get empty bodies, as this test calls neither.
			trip = new BaseRoute(this, new Route(new LocationNode(a), new LocationNode(c), data)) {
				private static final long serialVersionUID = 1L;

				@Override
				void cancelRoute() {
				}

				@Override
				void redirect(ILocation newLocation) {
				}
			};
		}

		private Path path(PointNode from, PointNode to, MarkupSegmentLine segment) {
			// Both paths share the same drawing settings; only the end nodes and the segment
			// differ.
			return new Path(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, false, 10, false, 10,
					PathDrawingType.PATH_LINE, Color.black, 1, from, to, segment);
		}
	}

	@Test
	void aTripBetweenTwoNodesIsTransferMovesAlongThePathsAndTheNodeCrossingBetween() throws Exception {
		// The route is built while the model is created, so a short run is enough before reading
		// it from the root.
		Engine engine = new SampleSimulation<>(Network3::new, 1, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		Network3 model = (Network3) engine.getRoot();
		List<ICommand.CommandType> types = new ArrayList<>();
		for (ICommand command : model.trip.getCommands())
			types.add(command.getType());
		assertEquals(List.of(ICommand.CommandType.TRANSPORTER_TRANSFER, ICommand.CommandType.TRANSPORTER_PATH_MOVE_TO,
				ICommand.CommandType.TRANSPORTER_NODE_TRANSFER, ICommand.CommandType.TRANSPORTER_PATH_MOVE_TO,
				ICommand.CommandType.TRANSPORTER_TRANSFER), types);
		// The third command is the crossing at b: it leaves the first path at its end, offset 100,
		// and joins the second at its start, offset 0.
		AgentMovement crossing = (AgentMovement) model.trip.getCommands().get(2);
		assertSame(model.b, crossing.node);
		assertEquals(100, crossing.source.getOffset(), 1e-9);
		assertEquals(0, crossing.target.getOffset(), 1e-9);
		// the steps are carried out one after the other; none is left at the end
		for (int i = 0; i < 5; i++)
			model.trip.nextCommand();
		// Five calls to nextCommand, one for each command listed above, leave no current command.
		assertNull(model.trip.getCurrentCommand());
	}
}
