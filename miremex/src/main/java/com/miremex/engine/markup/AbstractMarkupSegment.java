package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;

import java.io.Serializable;

public abstract class AbstractMarkupSegment implements IMarkupSegment, Serializable {

	private static final long serialVersionUID = -3215358195203654275L;

	/**
	 * Length of this segment, -1 until initialized
	 */
	protected double cachedLength = -1;

	/**
	 * -1 in cachedLength marks an uninitialized segment, so a computed length is never stored as
	 * -1.
	 */
	final void ensureInitialized() {
		if (cachedLength == -1) {
			throw ExceptionFactory.error(ErrorMessages.NOT_INITIALIZED);
		}
	}

	final void ensureNotInitialized() {
		if (cachedLength != -1) {
			throw ExceptionFactory.error(ErrorMessages.SEGMENT_ALREADY_INITIALIZED);
		}
	}

	/**
	 * Calculates the cached length.
	 */
	abstract void initialize();

	/**
	 * Returns the length of this segment.
	 */
	@Override
	public double length() {
		ensureInitialized();
		return cachedLength;
	}

	/**
	 * If altitude at start and end is the same, it's always a 2D segment  
	 */
	public boolean is2D() {
		ensureInitialized();

		// Exact comparison: any altitude difference makes the segment count as sloped.
		return getStart(null).z == getEnd(null).z;
	}
	
	/**
	 * Length of the 2D projection. Always <= {@link #length()}
	 */
	public double length2D() {
		// Example: length 10 at a 30-degree slope projects to 10 * cos(30 degrees) = 8.66.
		return is2D() ? cachedLength : cachedLength*Math.cos(getAngle());
	}

	/**
	 * @return the measure of the angle from {@link #getStart(Position)}  to {@link #getEnd(Position)} segment,
	 * relative to 2D.
	 */
	public double getAngle() {
		ensureInitialized();

		// A zero-length segment would divide by zero here, so its angle is taken as 0.
		if (cachedLength == 0) {
			return 0;
		}
		Point s = getStart(null);
		// Rise over length is the sine: rise 5 over length 10 gives asin(0.5), 30 degrees, in
		// radians within [-pi/2, pi/2].
		return Math.asin((getEnd(null).z-s.z )/cachedLength);
	}

	/**
	 * Sets the given position to the point at the specified offset from the segment's beginning point.
	 */
	abstract void locateAtOffset(double offset, Position result);

	/**
	 * Same as {@link #locateAtOffset(double, Position)} for a {@link Point}.
	 */
	abstract void locateAtOffset(double offset, Point result);

	public abstract Position getEnd(Position reuse);

	public abstract Position getStart(Position reuse);
	
}
