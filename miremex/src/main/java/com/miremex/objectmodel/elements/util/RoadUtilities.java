package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.IXY;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.OMAbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadDrivingDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadLineStyleEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.objectmodel.support.SegmentEnd;
import com.miremex.ui.RoadSegmentUtilities;

import java.util.List;

/**
 * The road network's geometry as the editor and the model's commands use it: widths of lanes and
 * roads in pixels, the sides of the lanes, the ends of the roads at a junction and the lane
 * connectors between them.
 * <p>
 * Looking along a road, its forward lanes lie on the right in right-hand traffic and on the left
 * in left-hand traffic; in each direction lane 0 is the outermost one.
 */
public class RoadUtilities {

	/** The lane width of a road outside a road network. */
	private static final UnitValue<Double, LengthUnits> DEFAULT_LANE_WIDTH = new UnitValue<>(3.5, LengthUnits.METER);

	private RoadUtilities() {
	}

	/**
	 * @return the road network the element is (or lies in), null for none
	 */
	public static OMRoadNetwork getNetwork(Object element) {
		Object e = element;
		while (e instanceof OMAbstractModelElement) {
			if (e instanceof OMRoadNetwork) {
				return (OMRoadNetwork) e;
			}
			e = ((OMAbstractModelElement) e).getParent();
		}
		return null;
	}

	/**
	 * @return the width of a lane of the element's road network, in pixels
	 */
	public static double getLaneWidth(Object element) {
		OMRoadNetwork network = getNetwork(element);
		OMAbstractModelElement context = network != null ? network : (OMAbstractModelElement) element;
		return ScaleUtilities.toPixels(context, network != null ? network.getLaneWidth() : DEFAULT_LANE_WIDTH);
	}

	/**
	 * @return the width of the delimiter between the road's two directions, in pixels
	 */
	public static double getDelimiterWidth(OMRoad road) {
		return ScaleUtilities.toPixels(road, road.getDelimiterWidth());
	}

	public static double getRoadWidth(OMRoad road) {
		return getRoadWidth(road, getLaneWidth(road));
	}

	/**
	 * @return the width of the road over all its lanes and its delimiter, in pixels
	 */
	public static double getRoadWidth(OMRoad road, double laneWidth) {
		return laneWidth * (road.getForwardLanesCount() + getBackwardLanesCount(road)) + getDelimiterWidth(road);
	}

	/**
	 * @return the road's backward lanes; a road that runs one way has none
	 */
	public static int getBackwardLanesCount(OMRoad road) {
		return road.isBidirectional() ? road.getBackwardLanesCount() : 0;
	}

	/**
	 * @return whether traffic keeps right in the road's network (also outside a network)
	 */
	public static boolean isRightDirection(OMRoad road) {
		OMRoadNetwork network = getNetwork(road);
		return network == null || network.getDrivingDirection() != RoadDrivingDirectionEnum.LEFT_HAND;
	}

	/**
	 * @return 1 when the side of the road (forward or backward) lies on its right, else -1
	 */
	public static double getRightDirectionSign(OMRoad road, boolean forwardSide) {
		return forwardSide == isRightDirection(road) ? 1 : -1;
	}

	/** The lanes on the road's right side, looking along it. */
	public static int getRightLanesCount(OMRoad road) {
		return isRightDirection(road) ? road.getForwardLanesCount() : getBackwardLanesCount(road);
	}

	/** The lanes on the road's left side, looking along it. */
	public static int getLeftLanesCount(OMRoad road) {
		return isRightDirection(road) ? getBackwardLanesCount(road) : road.getForwardLanesCount();
	}

	/**
	 * @param atSource whether the stop line stands at the road's start (else at its end)
	 * @return the offset along the road of a stop line at the junction of that end
	 */
	public static double getStopLineOffset(OMRoad road, boolean atSource) {
		return atSource ? 0 : RoadSegmentUtilities.getLength((ISegmentModel) road);
	}

	// Markup along a road

	public static double getOffset(OMAbstractRoadMarkup markup) {
		return markup.getOffset();
	}

	/**
	 * Puts into the point the location of the markup: at its offset along its road, on the outer
	 * edge of its side; the markup's own location when it is not on a road.
	 */
	public static GPrecisionPoint getLocation(GPrecisionPoint point, OMAbstractRoadMarkup markup) {
		if (!(markup.getParent() instanceof OMRoad)) {
			return point.setPreciseLocation(markup.getX(), markup.getY());
		}
		OMRoad road = (OMRoad) markup.getParent();
		ISegmentModel model = (ISegmentModel) road;
		RoadSegmentUtilities.computePointAt(model, point, markup.getOffset());
		GVector normal = RoadSegmentUtilities.getNormalAt(model.getSegments(), markup.getOffset());
		int lanes = markup.isOnForwardSide() ? road.getForwardLanesCount() : getBackwardLanesCount(road);
		double shift = getRightDirectionSign(road, markup.isOnForwardSide()) * (getDelimiterWidth(road) / 2 + lanes * getLaneWidth(road));
		return point.translate(normal.x * shift, normal.y * shift);
	}

	/** The width of a bus stop or parking lot beside its road: a lane. */
	public static double getSideRoadWidth(OMAbstractMarkup markup) {
		return getLaneWidth(markup);
	}

	public static double getBusStopLength(OMAbstractModelElement context, BusStop busStop) {
		return ScaleUtilities.toPixels(context, busStop.getLength());
	}

	public static double getParkingSpaceLength(OMAbstractModelElement context, ParkingLot parkingLot) {
		return ScaleUtilities.toPixels(context, parkingLot.getParkingSpaceLength());
	}

	// Appearance, from the road network

	public static Integer getRoadBackgroundColor(Object element) {
		OMRoadNetwork network = getNetwork(element);
		return network != null ? network.getRoadBackgroundColor() : null;
	}

	public static MaterialEnum getRoadBackgroundMaterial(Object element) {
		OMRoadNetwork network = getNetwork(element);
		return network != null ? network.getRoadBackgroundMaterial() : null;
	}

	public static Integer getLaneDelimiterColor(Object element) {
		OMRoadNetwork network = getNetwork(element);
		return network != null ? network.getLanesDelimitingLineColor() : null;
	}

	public static RoadLineStyleEnum getLaneDelimiterStyle(OMRoad road) {
		OMRoadNetwork network = getNetwork(road);
		return network != null ? network.getLanesDelimitingLineStyle() : RoadLineStyleEnum.SINGLE_DASHED;
	}

	/** The road's own delimiter colour, else its network's. */
	public static Integer getDirectionsDelimitingLineColor(OMRoad road) {
		OMRoadNetwork network = getNetwork(road);
		return road.getRoadDelimiterColor() != null || network == null ? road.getRoadDelimiterColor() : network.getDirectionsDelimitingLineColor();
	}

	public static RoadLineStyleEnum getDirectionDelimiterStyle(OMRoad road) {
		OMRoadNetwork network = getNetwork(road);
		return network != null ? network.getDirectionsDelimitingLineStyle() : RoadLineStyleEnum.DOUBLE;
	}

	// Junctions

	/**
	 * Adds to the list the ends of the roads connected to the junction, in their order around it,
	 * and returns the list. A road with both ends at the junction gives two ends.
	 */
	public static List<RoadEnd> createRoadEnds(OMRoadJunction junction, List<RoadEnd> roadEnds) {
		for (IConnection connection : junction.getOutgoingConnections()) {
			if (connection instanceof OMRoad) {
				roadEnds.add(new RoadEnd((OMRoad) connection, (IXY) junction, true));
			}
		}
		for (IConnection connection : junction.getIncomingConnections()) {
			if (connection instanceof OMRoad) {
				roadEnds.add(new RoadEnd((OMRoad) connection, (IXY) junction, false));
			}
		}
		return SegmentEnd.updateSegmentEnds(roadEnds);
	}

	/**
	 * Creates (and adds nowhere, though it knows the junction as its parent) the lane connector of the junction from a lane coming in along the
	 * source end to a lane going out along the target end: one curve, each of its two vertices
	 * followed by its incoming and outgoing control point, the controls a third of the way along
	 * the ends' directions.
	 */
	public static OMLaneConnector createLaneConnector(OMRoadJunction junction, RoadEnd source, RoadEnd target, int sourceLane,
			int targetLane) {
		IXY node = (IXY) junction;
		GPrecisionPoint start = source.getLanePoint(sourceLane, true).translate(node.getX(), node.getY());
		GPrecisionPoint end = target.getLanePoint(targetLane, false).translate(node.getX(), node.getY());
		double control = start.getDistance(end) / 3;
		GVector in = source.getDirection(), out = target.getDirection();
		double x0 = start.preciseX(), y0 = start.preciseY();
		double dx = end.preciseX() - x0, dy = end.preciseY() - y0;
		OMLaneConnector connector = OM8.newAME(OMLaneConnector.class, (IContainer) junction);
		connector.setX(x0);
		connector.setY(y0);
		connector.setPointList(new GPointList3D(new double[] {
				0, 0, 0,
				0, 0, 0,
				-in.x * control, -in.y * control, 0,
				dx, dy, 0,
				dx - out.x * control, dy - out.y * control, 0,
				dx, dy, 0 }));
		connector.setSource(source.getElement());
		connector.setTarget(target.getElement());
		connector.setSourceLane(sourceLane);
		connector.setTargetLane(targetLane);
		return connector;
	}
}
