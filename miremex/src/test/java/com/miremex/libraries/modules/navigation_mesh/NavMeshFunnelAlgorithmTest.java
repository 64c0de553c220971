/*
 * Builds a 400 x 300 px walled room with an inner wall at x 200 from y 50 to 250, then checks a
 * route across that wall at time 0 of a run with stop time 1. The mesh is built from the level's
 * data, and A* over its polygons gives a route through the middle of each portal. A copy built
 * from that route's movements is then string-pulled. The test reads the stored results from the
 * root agent after the run: the pulled route must keep one movement per passage, cross no wall,
 * keep its two end points and come close to the shortest way round.
 */
package com.miremex.libraries.modules.navigation_mesh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelMarkup;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Wall;
import com.miremex.engine.markup.WallFillingType;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.engine.routing.astar.AStar;
import com.miremex.engine.routing.astar.GraphRoute;
import com.miremex.libraries.material_handling.AStarRouteProvider;
import com.miremex.libraries.modules.level_system.LevelData;
import com.miremex.libraries.modules.level_system.LevelDataStorage;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A level's navigation mesh around a wall: the way through it, polygon by polygon, and that way
 * pulled taut.
 */
class NavMeshFunnelAlgorithmTest {

	static class Room extends Agent {
		private static final long serialVersionUID = 1L;
		Level level;
		NavMesh mesh;
		/**
		 * midpoints holds the route through the portal middles; pulled is built from its movements
		 * and is then changed by stringPull, so the test can compare the two.
		 */
		RouteData midpoints, pulled;

		Room(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(1000, 1000);
			// Inside the border (y 0 to 300) this wall leaves a 50 px gap above it and below it,
			// so every way from left to right must pass one of its ends.
			Wall wall = new Wall(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, WallFillingType.WALL_FILL_NONE, Color.gray, 1, 0, false,
					new MarkupSegmentLine(200, 50, 0, 200, 250, 0));
			// Four segments that close the rectangle 0..400 x 0..300, which bounds the room the
			// mesh covers.
			Wall border = new Wall(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, WallFillingType.WALL_FILL_NONE, Color.gray, 1, 0, false,
					new MarkupSegmentLine(0, 0, 0, 400, 0, 0), new MarkupSegmentLine(400, 0, 0, 400, 300, 0),
					new MarkupSegmentLine(400, 300, 0, 0, 300, 0), new MarkupSegmentLine(0, 300, 0, 0, 0, 0));
			level = new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, new LevelMarkup[] { wall, border });
			// Runs once at time 0 of the run; an exception here reaches onError in run() and
			// leaves the engine in a state other than FINISHED.
			new DynamicEvent(this, 0) {
				private static final long serialVersionUID = 1L;

				@Override
				public void execute() {
					super.execute();
					LevelData data = LevelDataStorage.get(Room.this).getLevelData(level);
					// The minimum portal width of 0.4 m is converted to pixels with the model's
					// length units; the envelope and the wall constraints come from the level's
					// stored data.
					mesh = new NavMeshBuilder().setMinimumPortalWidth(toPixels(0.4, LengthUnits.METER))
							.setBounding(data.getEnvelope()).addConstraints(data.getConstraints()).build(level);
					// Both ends are at y 150, on opposite sides of the wall, so the straight line
					// between them hits it.
					midpoints = midpointRoute(mesh, new Point(100, 150), new Point(300, 150));
					pulled = new RouteData(midpoints.getMovements());
					new NavMeshFunnelAlgorithm().stringPull(pulled, 0.5, true);
				}
			};
		}
	}

	/** The way over the mesh's polygons through the middle of each passage. */
	static RouteData midpointRoute(NavMesh mesh, Point from, Point to) {
		// The grid, with cell size 20, looks up the mesh vertex at each end point for the A*
		// search.
		NavMeshGrid grid = new NavMeshGrid(mesh, 20);
		NavMeshVertex source = grid.findVertex(mesh.getLevel(), from.x, from.y);
		NavMeshVertex target = grid.findVertex(mesh.getLevel(), to.x, to.y);
		GraphRoute route = new AStar().compute(new AStarRouteProvider(null, null, null), source, target, null, null);
		RouteData data = new RouteData();
		Point previous = from;
		List<Object> vertices = route.getVertices();
		// A route with n edges has n + 1 vertices, so edge i leads from vertex i to vertex i + 1.
		// For example, a portal from (200, 0) to (200, 50) gives a middle of (200, 25), and that
		// middle then starts the next leg.
		for (int i = 0; i < route.getEdges().size(); i++) {
			NavMeshEdge edge = (NavMeshEdge) route.getEdges().get(i);
			Point middle = new Point((edge.getPortal().getLeft().x + edge.getPortal().getRight().x) / 2,
					(edge.getPortal().getLeft().y + edge.getPortal().getRight().y) / 2);
			data.addMovement(new NavMeshPlainMovement((NavMeshVertex) vertices.get(i), (NavMeshVertex) vertices.get(i + 1), edge.getPortal(), previous, middle));
			previous = middle;
		}
		// The last leg stays in the target vertex and has no portal, so the route has one movement
		// more than it has edges.
		data.addMovement(new NavMeshPlainMovement(target, target, null, previous, to));
		return data;
	}

	private static Room run() throws Exception {
		StringBuilder error = new StringBuilder();
		// onError keeps the error text so that the state assertion can show why the run did not
		// finish.
		SampleSimulation<Room> experiment = new SampleSimulation<>(Room::new, 1, EventSelectionMode.EVENT_SELECTION_FIFO) {
			@Override
			public void onError(Throwable e) {
				error.append(e);
			}
		};
		Engine engine = experiment.runToEnd();
		assertSame(Engine.FINISHED, engine.getState(), error.toString());
		return (Room) engine.getRoot();
	}

	@Test
	void theWayAroundAWallIsPulledTautPastItsEndAndCrossesNoWall() throws Exception {
		Room room = run();
		assertNotNull(room.pulled);
		// This makes sure the pulled route has to bend round the wall.
		assertTrue(room.mesh.isSegmentBlocked(new Point(100, 150), new Point(300, 150)), "the wall stands between the ends");
		assertEquals(room.midpoints.size(), room.pulled.size(), "one movement a passage stays");
		double length = 0;
		for (IMovement m : room.pulled) {
			NavMeshPlainMovement movement = (NavMeshPlainMovement) m;
			assertFalse(room.mesh.isSegmentBlocked(movement.getSource(), movement.getTarget()), "no pulled leg crosses a wall: " + movement);
			length += movement.getSource().distance2D(movement.getTarget());
		}
		// Pulling may move the inner points but not the route's start (x 100) or its end (x 300).
		assertEquals(100, ((NavMeshPlainMovement) room.pulled.getFirstMovement()).getSource().x, 1e-9);
		assertEquals(300, ((NavMeshPlainMovement) room.pulled.getLastMovement()).getTarget().x, 1e-9);
		// Around the wall's end (200, 50) or (200, 250) and no further: 2 · √(100² + 100²) ≈ 283
		// px, with the clearance of 0.5 m kept from the end.
		double shortest = 2 * Math.hypot(100, 100);
		// The lower bound only allows for rounding, since no way round the wall is shorter than
		// one through its end point exactly.
		assertTrue(length >= shortest - 1e-6 && length < shortest + 2 * room.toPixels(0.5, LengthUnits.METER) + 1,
				"pulled " + length + " px, midpoints " + room.midpoints.distance(LengthUnits.METER) + " m");
	}
}
