package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.graphical.IXY;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.StraightRoadSegment;

import java.util.Collections;
import java.util.List;

/**
 * The end of a segmented element (a road, conveyor or path) at the node it is connected to: its
 * point and the direction from it into the element, in the node's coordinates (the element's
 * container's when there is no node). Left and right are as seen coming along the element into the
 * node; ends sort by the angle of their direction, counter-clockwise on the screen.
 */
public abstract class SegmentEnd<T extends IXY> implements Comparable<SegmentEnd<?>> {

	protected final T element;
	protected final boolean atStart;
	private final GPrecisionPoint point;
	private final GVector direction;

	/**
	 * @param atStart whether the element starts at the node (else it ends there)
	 */
	protected SegmentEnd(T element, IXY node, boolean atStart) {
		this.element = element;
		this.atStart = atStart;
		List<RoadSegment> segments = ((ISegmentModel) element).getSegments();
		double length = RoadSegmentUtilities.getLength(segments);
		GPrecisionPoint end = segments.isEmpty() ? new GPrecisionPoint()
				: atStart ? segments.get(0).getStartPoint() : segments.get(segments.size() - 1).getEndPoint();
		GPrecisionPoint p = new GPrecisionPoint(end.preciseX() + element.getX(), end.preciseY() + element.getY());
		if (node != null) {
			p.translate(-node.getX(), -node.getY());
		}
		this.point = p;
		GVector tangent = RoadSegmentUtilities.getDirectionAt(segments, atStart ? 0 : length);
		this.direction = atStart ? tangent : tangent.getMultiplied(-1);
	}

	public T getElement() {
		return element;
	}

	/** The end point on the element's centre line. */
	public GPrecisionPoint getPoint() {
		return new GPrecisionPoint(point.preciseX(), point.preciseY());
	}

	/** The unit vector from the end into the element. */
	public GVector getDirection() {
		return direction;
	}

	/** The angle of the direction in degrees, 0 to 360, counter-clockwise on the screen. */
	public double getAngle() {
		double angle = Math.toDegrees(Math.atan2(-direction.y, direction.x));
		return angle < 0 ? angle + 360 : angle;
	}

	/** The width of the element's right side, from its centre line. */
	public abstract double getRightWidth();

	/** The width of the element's left side, from its centre line. */
	public abstract double getLeftWidth();

	public double getWidth() {
		return getRightWidth() + getLeftWidth();
	}

	/**
	 * The end point moved across the element: a positive offset to the right, a negative one to
	 * the left.
	 */
	public GPrecisionPoint getPoint(double offset) {
		return new GPrecisionPoint(point.preciseX() + direction.y * offset, point.preciseY() - direction.x * offset);
	}

	public GPrecisionPoint getRightEndPoint() {
		return getPoint(getRightWidth());
	}

	public GPrecisionPoint getLeftEndPoint() {
		return getPoint(-getLeftWidth());
	}

	/** The point moved by the distance away from the element, on into the node. */
	public GPrecisionPoint getTangentPoint(GPrecisionPoint from, double distance) {
		return new GPrecisionPoint(from.preciseX() - direction.x * distance, from.preciseY() - direction.y * distance);
	}

	/** The line across the end, from its left side to its right side. */
	public List<RoadSegment> createBaseSegments() {
		return createBaseSegments(true);
	}

	/**
	 * @param leftToRight whether the line runs from the left side to the right one (else back)
	 */
	public List<RoadSegment> createBaseSegments(boolean leftToRight) {
		GPrecisionPoint left = getLeftEndPoint(), right = getRightEndPoint();
		return Collections.singletonList(leftToRight ? new StraightRoadSegment(left, right) : new StraightRoadSegment(right, left));
	}

	/** The side of the node between the right side of this end and the left side of the next. */
	public List<RoadSegment> createRightSideSegments(SegmentEnd<?> next) {
		return Collections.singletonList(new StraightRoadSegment(getRightEndPoint(), next.getLeftEndPoint()));
	}

	@Override
	public int compareTo(SegmentEnd<?> other) {
		return Double.compare(getAngle(), other.getAngle());
	}

	/** Puts the ends of one node in their order around it. */
	public static <E extends SegmentEnd<?>> List<E> updateSegmentEnds(List<E> ends) {
		Collections.sort(ends);
		return ends;
	}
}
