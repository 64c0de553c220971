/*
 * Builds space markup through OM8.newAME and checks how each kind joins its parts. Paths, roads,
 * conveyors, GIS routes and rail tracks are linked to nodes by setting a source and a target, and
 * the nodes' connection lists follow those links. Containers refuse markup of other kinds. Point
 * lists give paths and walls their lengths, segments and fill rule. Scale, stop line and station
 * checks work from numeric offsets and lengths. Editor property names are routed to setters and
 * reported to listeners under the same names.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.DependencyInjector;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.IDatabaseCommandsFactoryRegistry;
import com.miremex.objectmodel.commands.UpdateStoplinesCommand;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMQueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMCurve;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The space markup jobs: paths and nodes joined into a network, roads between junctions, a
 * conveyor network; the elements are created through the program's factory (OM8).
 */
class MarkupNetworksTest {

	@Test
	void pathsAndNodesFormANetwork() {
		OMNetwork network = OM8.newAME(OMNetwork.class);
		OMPointNode a = OM8.newAME(OMPointNode.class, network);
		OMPointNode b = OM8.newAME(OMPointNode.class, network);
		OMPointNode c = OM8.newAME(OMPointNode.class, network);
		Path path = (Path) OM8.newAME(OMPath.class, network);
		// Three vertices, each with its control points on the vertex: (0,0) to (30,0) to (30,40).
		// That gives two straight segments, 30 and 40 long, 70 in all.
		path.setPointList(new GPointList3D(new double[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0,
				30, 0, 0, 30, 0, 0, 30, 0, 0,
				30, 40, 0, 30, 40, 0, 30, 40, 0
		}));
		for (OMAbstractMarkup element : List.of(a, b, c, path)) {
			network.addModelElement(element);
		}
		path.setSource(a);
		path.setTarget(b);

		assertEquals(List.of(path), List.copyOf(a.getOutgoingConnections()));
		assertEquals(List.of(path), List.copyOf(b.getIncomingConnections()));
		assertSame(network, path.getNetwork());
		assertEquals(70, path.getLength(), 1e-9);
		assertEquals(2, path.getSegments().size());
		assertEquals(40, path.getSegments().get(1).getLength(), 1e-9);

		// Retargeting moves the path from b's incoming list to c's.
		path.setTarget(c);
		assertTrue(b.getIncomingConnections().isEmpty());
		assertEquals(List.of(path), List.copyOf(c.getIncomingConnections()));
	}

	@Test
	void theControlPointsOfAVertexAreNoVertices() {
		Path path = (Path) OM8.newAME(OMPath.class);
		// (0,0) leaves towards (10,10); (30,0) is entered from (20,10)
		path.setPointList(new GPointList3D(new double[] {
				0, 0, 0, 0, 0, 0, 10, 10, 0,
				30, 0, 0, 20, 10, 0, 30, 0, 0
		}));
		// The control points lie off the line but add no vertex, so there is one segment, and the
		// measured length is the 30 between the two vertices.
		assertEquals(1, path.getSegments().size());
		assertEquals(30, path.getLength(), 1e-9);
	}

	@Test
	void roadsEndAtJunctions() {
		OMRoadNetwork network = OM8.newAME(OMRoadNetwork.class);
		OMRoadJunction west = OM8.newAME(OMRoadJunction.class, network);
		OMRoadJunction east = OM8.newAME(OMRoadJunction.class, network);
		OMRoad road = OM8.newAME(OMRoad.class, network);
		network.addModelElement(west);
		network.addModelElement(east);
		network.addModelElement(road);
		road.setSource(west);
		road.setTarget(east);
		OMRoadStopline stopLine = OM8.newAME(OMRoadStopline.class, road);
		road.addModelElement(stopLine);
		stopLine.setJunction(east);
		OMLaneConnector turn = OM8.newAME(OMLaneConnector.class, east);
		east.addModelElement(turn);
		turn.setSource(road);

		// Both junctions list the road once it runs between them.
		assertEquals(List.of(road), List.copyOf(west.getConnections()));
		assertEquals(List.of(road), List.copyOf(east.getConnections()));
		// The stop line belongs to the road, but it is tied to east, so only east lists it.
		assertEquals(List.of(stopLine), east.getStopLines());
		assertTrue(west.getStopLines().isEmpty());
		assertSame(road, stopLine.getRoad());
		assertEquals(List.of(turn), east.getLaneConnectors());
		assertSame(east, turn.getJunction());
		assertSame(road, turn.getRoad());
		// No point list is set on this road, and it has a single segment.
		assertEquals(1, ((Road) road).getSegments().size());
	}

	/**
	 * A free stop line before the start of a road shorter than 5 goes back to its start when the
	 * road changes, not to its far end.
	 */
	@Test
	void aStopLineBeforeAShortRoadGoesBackToItsStart() {
		// Binds a registry that returns null for every property name before the command below
		// runs.
		DependencyInjector.bind(IDatabaseCommandsFactoryRegistry.class, () -> propertyName -> null);
		OMRoad road = OM8.newAME(OMRoad.class);
		// The road runs from (0,0) to (3,0), so it is 3 long. An offset of -1 puts the stop line
		// before its start, and the update sets the offset back to 0.
		road.setPointList(new GPointList3D(new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0 }));
		OMRoadStopline stopLine = OM8.newAME(OMRoadStopline.class, road);
		road.addModelElement(stopLine);
		stopLine.setOffset(-1);
		new UpdateStoplinesCommand(road).execute();
		assertEquals(0, stopLine.getOffset());
	}

	@Test
	void conveyorsJoinAtNodesAndSpurs() {
		OMConveyorNetwork network = OM8.newAME(OMConveyorNetwork.class);
		OMConveyorPointNode start = OM8.newAME(OMConveyorPointNode.class, network);
		OMConveyor main = OM8.newAME(OMConveyor.class, network);
		OMConveyor branch = OM8.newAME(OMConveyor.class, network);
		main.setPointList(new GPointList3D(new double[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0,
				100, 0, 0, 100, 0, 0, 100, 0, 0
		}));
		// The branch rises from the origin to (0,30,40), so its length is 3D: sqrt(30² + 40²) =
		// 50.
		branch.setPointList(new GPointList3D(new double[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 30, 40, 0, 30, 40, 0, 30, 40
		}));
		OMConveyorSpur spur = OM8.newAME(OMConveyorSpur.class, main);
		main.addModelElement(spur);
		// The spur sits 60 along the 100-long main conveyor and serves as the branch's target.
		spur.setOffset(60);
		branch.setSource(start);
		branch.setTarget(spur);

		assertEquals(List.of(branch), List.copyOf(start.getConnections()));
		assertEquals(List.of(branch), List.copyOf(spur.getConnections()));
		assertSame(main, spur.getParent());
		assertEquals(50, ((Conveyor) branch).getLength(), 1e-9);
		// A conveyor is one-way unless set otherwise.
		assertFalse(main.isBidirectional());
	}

	@Test
	void containersTakeOnlyTheirKindOfMarkup() {
		OMConveyor conveyor = OM8.newAME(OMConveyor.class);
		OMRoad road = OM8.newAME(OMRoad.class);
		OMConveyorSimpleStation station = OM8.newAME(OMConveyorSimpleStation.class);
		OMRoadStopline stopLine = OM8.newAME(OMRoadStopline.class);

		// A conveyor refuses a road stop line, and a road refuses a conveyor station, yet the
		// conveyor takes the station.
		assertThrows(IllegalArgumentException.class, () -> conveyor.addModelElement(stopLine));
		assertThrows(IllegalArgumentException.class, () -> road.addModelElement(station));
		conveyor.addModelElement(station);
		assertEquals(List.of(station), List.copyOf(conveyor.getChildren()));
	}

	@Test
	void aPathNeedsTwoPoints() {
		OMPath path = OM8.newAME(OMPath.class);
		// A single point is refused; a path needs at least two.
		assertThrows(IllegalArgumentException.class, () -> path.setPointList(new GPointList3D(new double[] { 0, 0, 0 })));
	}

	@Test
	void scaleGivesPixelsAMetre() {
		OMScale scale = OM8.newAME(OMScale.class);
		scale.setLength(100);
		scale.setModelLength(2);
		scale.setLengthUnits(LengthUnits.KILOMETER);
		// A model length of 2 km is 2000 m over 100 units, giving 100 / 2000 = 0.05.
		assertEquals(0.05, scale.getCanonicalScale(), 1e-12);

		scale.setScaleType(RulerScaleTypeEnum.EXPLICITLY_DEFINED);
		scale.setScale(3);
		// With the scale set explicitly, 3 per kilometre (the units are still km) gives 3 / 1000.
		assertEquals(3 / 1000.0, scale.getCanonicalScale(), 1e-12);

		scale.setScaleType(RulerScaleTypeEnum.BASED_ON_LENGTH);
		scale.setModelLength(0);
		// A zero model length gives a scale of 0, not a division by zero.
		assertEquals(0, scale.getCanonicalScale());
	}

	@Test
	void aClosedWallMayBeFilledOnlyWhenItsSidesDoNotCross() {
		Wall wall = (Wall) OM8.newAME(OMWall.class);
		wall.setPointList(new GPointList3D(new double[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0,
				100, 0, 0, 100, 0, 0, 100, 0, 0,
				100, 100, 0, 100, 100, 0, 100, 100, 0,
				0, 100, 0, 0, 100, 0, 0, 100, 0
		}));
		// The corners go round the square in order, so no sides cross and the wall may be filled.
		assertTrue(wall.mayBeFilled());

		// Swapping the second and third corners makes the sides (0,0)-(100,100) and
		// (100,0)-(0,100) cross. This bow-tie may not be filled.
		wall.setPointList(new GPointList3D(new double[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0,
				100, 100, 0, 100, 100, 0, 100, 100, 0,
				100, 0, 0, 100, 0, 0, 100, 0, 0,
				0, 100, 0, 0, 100, 0, 0, 100, 0
		}));
		assertFalse(wall.mayBeFilled());
	}

	@Test
	void gisRoutesAndRailTracksJoinTheirNodes() {
		OMGISNetwork gis = OM8.newAME(OMGISNetwork.class);
		OMGISPoint from = OM8.newAME(OMGISPoint.class, gis);
		OMGISRegion to = OM8.newAME(OMGISRegion.class, gis);
		OMGISRoute route = OM8.newAME(OMGISRoute.class, gis);
		// The route is never passed to addModelElement, yet its network below is still gis.
		route.setSource(from);
		route.setTarget(to);
		assertEquals(List.of(route), List.copyOf(from.getOutgoingConnections()));
		assertEquals(List.of(route), List.copyOf(to.getIncomingConnections()));
		assertSame(gis, route.getNetwork());

		OMRailroadSwitch railSwitch = OM8.newAME(OMRailroadSwitch.class);
		OMRailTrack track = OM8.newAME(OMRailTrack.class);
		// Setting only the target is enough for the switch to list the track.
		track.setTarget(railSwitch);
		assertEquals(List.of(track), List.copyOf(railSwitch.getConnections()));
	}

	@Test
	void serviceGroupsTellTheirUnitsAndQueues() {
		OMServiceWithLine services = OM8.newAME(OMServiceWithLine.class);
		OMServicePoint point = OM8.newAME(OMServicePoint.class, services);
		OMQueueLine queue = OM8.newAME(OMQueueLine.class, services);
		OMQueueLine back = OM8.newAME(OMQueueLine.class, services);
		// A reversed queue goes into the reversed list only, not into the plain queue list.
		back.setReversed(true);
		for (OMAbstractMarkup element : List.of(point, queue, back)) {
			services.addModelElement(element);
		}

		assertEquals(List.of(point), services.getServices());
		assertEquals(List.of(queue), services.getQueues());
		assertEquals(List.of(back), services.getReversedQueues());
		assertSame(services, queue.getServices());
		// A service group refuses a plain point node.
		assertThrows(IllegalArgumentException.class, () -> services.addModelElement(OM8.newAME(OMPointNode.class)));
	}

	@Test
	void theEditorsPropertyNamesReachTheMarkup() {
		OMPath path = OM8.newAME(OMPath.class);
		OMScale scale = OM8.newAME(OMScale.class);
		OMCurve curve = OM8.newAME(OMCurve.class);
		List<String> events = new ArrayList<>();
		ModelUtilities.addPropertyChangeListener(path, e -> events.add(e.getPropertyName()));
		ModelUtilities.addPropertyChangeListener(scale, e -> events.add(e.getPropertyName()));
		ModelUtilities.addPropertyChangeListener(curve, e -> events.add(e.getPropertyName()));

		// The property names are the editor's, used exactly as written. Each one reaches its
		// setter, and listeners get the events in call order under the same names.
		ModelUtilities.setPropertyValue(path, "Conrol Points", true);
		ModelUtilities.setPropertyValue(path, "Path bidirection", false);
		ModelUtilities.setPropertyValue(scale, "Length Model", 25.0);
		ModelUtilities.setPropertyValue(curve, "Conrol Points", true);

		assertTrue(path.isControlPoints());
		assertFalse(path.isBidirectional());
		assertEquals(25, scale.getModelLength());
		assertTrue(curve.isControlPoints());
		assertEquals(List.of("Conrol Points", "Path bidirection", "Length Model", "Conrol Points"), events);
	}

	@Test
	void twoStationsOnTheSameStretchOfAConveyorAreRefused() {
		OMConveyor conveyor = OM8.newAME(OMConveyor.class);
		OMConveyorSimpleStation edited = OM8.newAME(OMConveyorSimpleStation.class);
		OMConveyorSimpleStation other = OM8.newAME(OMConveyorSimpleStation.class);
		conveyor.addModelElement(edited);
		conveyor.addModelElement(other);
		// Both stations sit at offset 50 on the same conveyor, so validating the edited one fails.
		edited.setOffset(50);
		other.setOffset(50);
		assertFalse(new EditableStation((ConveyorSimpleStation) edited).validate(Set.of(edited)));
	}
}
