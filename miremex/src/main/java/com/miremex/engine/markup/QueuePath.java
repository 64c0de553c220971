/*
 * Holds a flat queue line for a service-with-line owner, keeping its geometry in an inner
 * CircularCurve and asking the owner for the queue's contents. Segments are added in the
 * constructor or through addSegment, or drawn with startDrawing, lineTo and arcTo, all at z 0.
 * size, getPeds and the offset-to-position methods read the owner, so the owner must be set before
 * they are called. Capacity and the exceeded-queue policy are fixed at construction. setCapacity
 * later changes the capacity and tells the owner's data source, if there is one.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

/**
 * Queue path is a path-like structure used in {@link ServiceWLine Service with line} to represent a physical queue.
 * All segments of a queue path must have zero z-coordinates.
 */
public class QueuePath extends AbstractMarkupSubunit<ServiceWLine<?>> implements HasBoundingRectangle, QueueUnit {
	private static final long serialVersionUID = -4558642124631698139L;

	/**
	 * Integer.MAX_VALUE stands for unlimited; isCapacityLimited reports a limit only below this
	 * value.
	 */
	private int capacity = Integer.MAX_VALUE;
	private final ExceededQueuePolicy exceededPolicy;
	/**
	 * The curve sends its error and initialization checks to the owning ServiceWLine. With no
	 * owner, ensureNotInitialized does nothing, so segments can be added before the path is
	 * attached, while ensureInitialized throws OWNER_NOT_SET.
	 */
	protected final CircularCurve curve = new CircularCurve() {
		private static final long serialVersionUID = -4688116461592904035L;

		@Override
		RuntimeException formatError(String msg, Object... args) {
			return ExceptionFactory.createFormatted(msg, args);
		}

		@Override
		RuntimeException error2(String msg) {
			return ExceptionFactory.create(msg);
		}

		@Override
		void ensureNotInitialized() {
			if (QueuePath.this.owner != null) {
				QueuePath.this.owner.ensureNotInitialized();
			}
		}

		@Override
		void ensureInitialized() {
			if (QueuePath.this.owner == null) {
				throw error2(ErrorMessages.OWNER_NOT_SET);
			}
			QueuePath.this.owner.ensureInitialized();
		}
	};
	private boolean reverse = false;

	/**
	 * Sets unlimited capacity, exceeded queue policy is set to {@link ExceededQueuePolicy#EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE}
	 * @param line segments
	 */
	public QueuePath(MarkupSegment... line) {
		this(ExceededQueuePolicy.EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE, line);
	}

	/**
	 * @param exceededPolicy what to do if the queue exceeds the capacity of the queue path
	 * @param line segments
	 */
	public QueuePath(ExceededQueuePolicy exceededPolicy, MarkupSegment... line) {
		this(Integer.MAX_VALUE, exceededPolicy, line);
	}

	/**
	 * @param capacity capacity of the queue
	 * @param exceededPolicy what to do if the queue exceeds the capacity of the queue path
	 * @param line segments
	 */
	public QueuePath(int capacity, ExceededQueuePolicy exceededPolicy, MarkupSegment... line) {
		// A capacity of 0 or less is rejected before any segment is added; for example, capacity 0
		// throws PARAMETER_NOT_POSITIVE.
		if (capacity <= 0)
			throw ExceptionFactory.createFormatted(ErrorMessages.PARAMETER_NOT_POSITIVE, "capacity", capacity);
		this.capacity = capacity;
		this.exceededPolicy = exceededPolicy;
		// The overridable addSegment is called here, so a subclass override runs before that
		// subclass's own fields are assigned.
		for (MarkupSegment segment : line) {
			addSegment(segment);
		}
	}

	@Override
	public int size() {
		// The owner keeps the queue, so this needs an attached owner; with a null owner the call
		// throws NullPointerException.
		return owner.queueSize(this);
	}

	@Override
	public List<Agent> getPeds() {
		return owner.getPeds(this);
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
		// The new value is always stored, but only an owner that has a data source is told about
		// the change.
		if (owner != null && owner.dataSource != null)
			owner.dataSource.onQueueCapacityChanged(this);
	}

	@Override
	public boolean isCapacityLimited() {
		if (capacity < Integer.MAX_VALUE)
			return true;
		return false;
	}

	@Override
	public int capacity() {
		return this.capacity;
	}

	public ExceededQueuePolicy getExceededQueuePolicy() {
		return exceededPolicy;
	}

	void initializeCurve() {
		curve.initialize();
	}

	void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public boolean isReverse() {
		return reverse;
	}

	public boolean contains(double x, double y) {
		// 1e-8 is a squared distance, so the tolerance is a distance of about 1e-4.
		return containsSq(x, y, 1e-8);
	}

	public boolean contains(double x, double y, double dist) {
		// containsSq compares squared distances, so dist is squared first; dist 2 becomes 4.
		return containsSq(x, y, UtilitiesMath.sqr(dist));
	}

	public boolean containsSq(double x, double y, double sq) {
		return curve.containsSq(x, y, sq);
	}

	public void startDrawing(double x, double y) {
		// z is always passed as 0, which keeps the path flat.
		curve.startDrawing(x, y, 0);
	}

	public void lineTo(double x, double y) {
		curve.lineTo(x, y, 0);
	}

	public void arcTo(double x, double y, double r, double alpha0, double da) {
		curve.arcTo(x, y, 0, r, alpha0, da);
	}

	public void addSegment(MarkupSegment seg) {
		// Both ends must lie at z 0; for example, start z 0 with end z 3 throws.
		if (seg.getStartZ() != 0 || seg.getEndZ() != 0) {
			throw ExceptionFactory.createFormatted("Queue segments should have zero z-coordinates: start z: %s, end z: %s",
					seg.getStartZ(),
					seg.getEndZ()
			);
		}
		curve.addSegment(seg);
	}

	public int getSegmentCount() {
		return curve.getSegmentCount();
	}

	public MarkupSegment getSegment(int index) {
		return curve.getSegment(index);
	}

	public Iterator<MarkupSegment> iterator() {
		return curve.iterator();
	}

	public Point getStartPoint(Point target) {
		return curve.getStartPoint(target);
	}

	public Point getStartPoint() {
		return getStartPoint(null);
	}

	public Point getEndPoint(Point target) {
		return curve.getEndPoint(target);
	}

	public Point getEndPoint() {
		return getEndPoint(null);
	}

	public Position getStartPosition(Position target) {
		return curve.getStartPosition2(target);
	}

	public Position getStartPosition() {
		return getStartPosition(null);
	}

	public Position getEndPosition(Position target) {
		return curve.getEndPosition2(target);
	}

	public Position getEndPosition() {
		return getEndPosition(null);
	}

	public final double length() {
		return curve.length();
	}

	@Deprecated
	public Rectangle2D getBounds() {
		return curve.getBounds();
	}

	public final Position getPositionAtOffset(double arcLength, Position p) {
		// The curve gives a flat position, and assignLevelZ then sets z to the owner's level
		// height at that x and y.
		p = curve.getPositionAtOffset(arcLength, p);
		assignLevelZ(p);
		return p;
	}

	public final Position getPositionAtOffsetFromEnd(double offset, Position p) {
		// The offset is measured back from the end; with length 100, offset 30 maps to arc length
		// 70.
		p = curve.getPositionAtOffset(curve.length() - offset, p);
		assignLevelZ(p);
		return p;
	}

	private void assignLevelZ(Point p) {
		p.z = owner.getLevel().getZ(p.x, p.y);
	}

	public double getNearestPoint(double x, double y, Point result) {
		return curve.getNearestPoint(x, y, result);
	}

	@Override
	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle() {
		BoundingRectangle result = new BoundingRectangle();
		// Joins the rectangles of all segments; a path with no segments returns an empty new
		// rectangle.
		curve.segments.forEach(segment -> result.add(segment.getBoundingRectangle()));
		return result;
	}

	String describeSvg() {
		// Subclasses add more sections after this one, separated by "|".
		return "queue-path:" + curve.buildSvgPath();
	}

	String describe3dSvg() {
		// A plain queue path has no 3D description and returns null.
		return null;
	}
}
