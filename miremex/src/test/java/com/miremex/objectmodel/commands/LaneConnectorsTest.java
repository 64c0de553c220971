package com.miremex.objectmodel.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadDrivingDirectionEnum;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Lane connectors at a T junction at (100, 100): a road comes in from the west and two leave it,
 * to the east and to the south (down the screen); each ends 40 px from the junction's centre and
 * has one lane each way, 35 px wide (3.5 m at 10 px a metre), with a 5 px delimiter.
 */
class LaneConnectorsTest {

	private static final double EPS = 1e-9;

	private OMRoadNetwork network;
	private OMRoadJunction junction;
	private OMRoad west;
	private OMRoad east;
	private OMRoad south;

	@BeforeEach
	void junction() {
		network = OM8.newAME(OMRoadNetwork.class);
		junction = OM8.newAME(OMRoadJunction.class, network);
		junction.setX(100);
		junction.setY(100);
		network.addModelElement(junction);
		west = road(0, 100, 60, 0);
		west.setTarget(junction);
		east = road(140, 100, 60, 0);
		east.setSource(junction);
		south = road(100, 140, 0, 60);
		south.setSource(junction);
	}

	private OMRoad road(double x, double y, double dx, double dy) {
		OMRoad road = OM8.newAME(OMRoad.class, network);
		road.setX(x);
		road.setY(y);
		// each vertex followed by its incoming and outgoing control point
		road.setPointList(new GPointList3D(new double[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0,
				dx, dy, 0, dx, dy, 0, dx, dy, 0
		}));
		network.addModelElement(road);
		return road;
	}

	/**
	 * The connectors the junction gets from the end at index i to the one at j, as
	 * ResetLaneConnectorsCommand builds them.
	 */
	private static List<OMLaneConnector> connect(OMRoadJunction junction, List<RoadEnd> ends, int i, int j) {
		List<OMLaneConnector> list = new ArrayList<>();
		TrafficCodeEnum type = TrafficCodeEnum.getType(ends, i, j);
		for (MutablePair<Integer, Integer> pair : type.getPairs(ends.get(i), ends.get(j))) {
			list.add(RoadUtilities.createLaneConnector(junction, ends.get(i), ends.get(j), pair.getFirst(), pair.getSecond()));
		}
		return list;
	}

	private static void assertPoint(double x, double y, OMLaneConnector connector, int index) {
		OMPoint point = connector.getPointList().get(index);
		assertEquals(x, connector.getX() + point.preciseX(), EPS);
		assertEquals(y, connector.getY() + point.preciseY(), EPS);
	}

	@Test
	void aJunctionConnectsItsRoadsLaneByLane() {
		List<RoadEnd> ends = RoadUtilities.createRoadEnds(junction, new ArrayList<>());
		// counter-clockwise from the east
		assertEquals(List.of(east, west, south), ends.stream().map(RoadEnd::getElement).toList());
		int w = 1, e = 0, s = 2;
		assertSame(TrafficCodeEnum.DIRECT, TrafficCodeEnum.getType(ends, w, e));
		assertSame(TrafficCodeEnum.RIGHT_TURN, TrafficCodeEnum.getType(ends, w, s));
		assertSame(TrafficCodeEnum.LEFT_TURN, TrafficCodeEnum.getType(ends, e, s));
		assertSame(TrafficCodeEnum.U_TURN, TrafficCodeEnum.getType(ends, s, s));

		// eastbound traffic keeps to the south half: 2.5 + 17.5 px below the centre line
		OMLaneConnector straight = connect(junction, ends, w, e).get(0);
		assertSame(west, straight.getSource());
		assertSame(east, straight.getTarget());
		assertSame(junction, straight.getParent());
		assertPoint(60, 120, straight, 0);
		assertPoint(140, 120, straight, 3);

		// the right turn leaves heading east and enters the south road heading south, in its
		// west half
		OMLaneConnector right = connect(junction, ends, w, s).get(0);
		OMPointList<?> points = right.getPointList();
		assertEquals(6, points.size());
		assertPoint(60, 120, right, 0);
		assertPoint(80, 140, right, 3);
		double control = Math.hypot(20, 20) / 3;
		assertPoint(60 + control, 120, right, 2);
		assertPoint(80, 140 - control, right, 4);
	}

	@Test
	void leftHandTrafficMirrorsTheLanesAndTheTurns() {
		network.setDrivingDirection(RoadDrivingDirectionEnum.LEFT_HAND);
		List<RoadEnd> ends = RoadUtilities.createRoadEnds(junction, new ArrayList<>());
		assertSame(TrafficCodeEnum.LEFT_TURN, TrafficCodeEnum.getType(ends, 1, 2));
		OMLaneConnector straight = connect(junction, ends, 1, 0).get(0);
		assertPoint(60, 80, straight, 0);
		assertPoint(140, 80, straight, 3);
	}

	@Test
	void lanesPairByTheTurnAndAOneWayRoadTakesNoTrafficBack() {
		assertEquals(List.of(pair(0, 0), pair(1, 1)), TrafficCodeEnum.DIRECT.getPairs(3, 2));
		assertEquals(List.of(pair(2, 0), pair(2, 1)), TrafficCodeEnum.LEFT_TURN.getPairs(3, 2));
		assertEquals(List.of(pair(0, 0)), TrafficCodeEnum.RIGHT_TURN.getPairs(3, 2));
		assertEquals(List.of(), TrafficCodeEnum.RIGHT_TURN.getPairs(3, 0));

		east.setBidirectional(false);
		List<RoadEnd> ends = RoadUtilities.createRoadEnds(junction, new ArrayList<>());
		// the east road only leaves the junction: nothing comes in from it
		assertEquals(0, ends.get(0).getForwardLanesCount());
		assertEquals(1, ends.get(0).getBackwardLanesCount());
		assertEquals(List.of(), connect(junction, ends, 0, 1));
		assertEquals(1, connect(junction, ends, 1, 0).size());
	}

	private static MutablePair<Integer, Integer> pair(int a, int b) {
		return new MutablePair<>(a, b);
	}
}
