/*
 * Holds an ordered chain of markup segments and maps distances along the chain to points on those
 * segments. Segments are appended with addSegment before initialize runs. initialize sums the
 * segment lengths into cumulativeLengths, and also into horizontal-only sums in
 * cumulativeLengths2D when some segment changes altitude. The lookup methods then binary-search
 * these arrays to find the segment that contains an offset, and pass the remaining local offset to
 * that segment. Offsets just outside the valid range are clamped using LENGTH_EPSILON.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.IPathData;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.UnmodifiableIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Stream;

@MireMexInternalAPI
public abstract class AbstractCurve<T extends AbstractMarkupSegment> implements IPathData, Iterable<T> {

	private static final long serialVersionUID = 6231419285507362446L;

	abstract RuntimeException error2(String message);

	abstract RuntimeException formatError(String format, Object... args);

	abstract void ensureInitialized();

	abstract void ensureNotInitialized();
	
	/**
	 * Kept in append order; index i matches cumulativeLengths[i] and cumulativeLengths2D[i].
	 */
	protected ArrayList<T> segments;
	protected double totalLength;

	/**
	 * cumulative lengths at which the given segment ends 
	 */
	protected double[] cumulativeLengths;

	/**
	 *  cumulative lengths at which the given segment ends along X, Y coordinates ("altitude" is ignored). 
	 *  Cached to ease lookups.
	 *  Is null if all segments are 2D. 
	 */
	protected double[] cumulativeLengths2D;

	
	/**
	 * Starts true and is ANDed with each segment's is2D() in initialize.
	 */
	protected boolean all2D = true;
	protected boolean initialized = false;

	public AbstractCurve() {
		segments = new ArrayList<>();
	}

	/**
	 * Runs once; later calls return early. Example: segment lengths 3 and 4 give cumulativeLengths
	 * [3, 7] and totalLength 7.
	 */
	void initialize() {
		if (isInitialized()) {
			return;
		}
		
		this.cumulativeLengths = new double[segments.size()];
		double totalLength = 0;

		for (int i = 0; i < this.cumulativeLengths.length; i++) {
			AbstractMarkupSegment segment = segments.get(i);
			totalLength += segment.length();
			this.cumulativeLengths[i] = totalLength;
			// A single segment whose start and end altitudes differ makes all2D false for the
			// whole curve.
			all2D = all2D && segment.is2D();
		}
		
		this.totalLength = totalLength;
		if (totalLength == 0) {
			error2(ErrorMessages.ZERO_LENGTH);
		}
		
		// The 2D table is built only for curves with sloped segments; all-2D curves keep it null,
		// and their 2D lookups use the 3D table, which would hold the same values.
		if (!all2D) {
			this.cumulativeLengths2D = new double[segments.size()];
			double totalLength2D = 0;

			for (int i = 0; i < this.cumulativeLengths.length; i++) {
				AbstractMarkupSegment segment = segments.get(i);
				totalLength2D += segment.length2D();
				this.cumulativeLengths2D[i] = totalLength2D;
			}
		}
		
		this.segments.trimToSize();
		this.initialized = true;
	}

	public final boolean isInitialized() {
		return this.initialized;
	}
	
	public void addSegment(T segment) {
		ensureNotInitialized();
		// The segment must already have its cached length, because initialize reads length() and
		// is2D() from it.
		segment.ensureInitialized();

		if (!this.segments.isEmpty()) {
			AbstractMarkupSegment last = segments.get(segments.size() - 1);
			// Points are compared with equals, with no epsilon; on a mismatch both points are
			// passed to formatError.
			if (!last.getEnd(null).equals(segment.getStart(null))) {
				formatError("The given segment has start point %s which doesn't match the end point of the last current segment: %s",
						segment.getStart(null), last.getEnd(null));
			}
		}
		this.segments.add(segment);
		// Drops the cached tables so that initialize rebuilds them from the new segment list.
		this.cumulativeLengths = null;
		this.cumulativeLengths2D = null;
	}

	public int getSegmentCount() {
		return this.segments.size();
	}

	public T getSegment(int i) {
		return this.segments.get(i);
	}
	
	@Override
	public Iterator<T> iterator() {
		// Callers iterate the live list through UnmodifiableIterator rather than through the
		// list's own iterator.
		return new UnmodifiableIterator<>(this.segments.iterator());
	}

	public Stream<T> segmentsStream() {
		return this.segments.stream();
	}

	public Point getStartPoint(Point p) {
		ensureInitialized();
		// The list throws IndexOutOfBoundsException when no segments were added.
		return segments.get(0).getStart(p);
	}	

	public Point getEndPoint(Point p) {
		ensureInitialized();
		return segments.get(segments.size() - 1).getEnd(p);
	}

	public final double length() {
		ensureInitialized();
		return this.totalLength;
	}
		
	public final Position getPositionAtOffset(double offset, Position para) {
		if (para == null) {
			// A null argument gets a fresh Position; otherwise the caller's object is filled in
			// and returned, so no allocation is needed.
			para = new Position();
		}

		locateAtOffset(offset, para);
		return para;
	}

	/**
	 * Similar to {@link #getPositionAtOffset(double, Position)}, but ignores elevation.
	 */
	public final Position getPositionAt2DOffset(double offset, Position para) {
		if (para == null) {
			para = new Position();
		}
		locateAt2DOffset(offset, para);
		return para;
	}

	void locateAtOffset(double offset, Point para) {
		ensureInitialized();
		// Offsets up to LENGTH_EPSILON (1e-4) past either end are clamped. For example, with
		// length 7 an offset of 7.00005 becomes 7.
		if (offset > this.totalLength) {
			if (offset < this.totalLength + AbstractMarkup.LENGTH_EPSILON) {
				offset = this.totalLength;
			} else {
				formatError("Offset (%s) is greater than length (%s)", offset, this.totalLength);
			}
			// let it slide, if slightly overflows
		} else if (offset < 0) {
			if (offset > -AbstractMarkup.LENGTH_EPSILON) {
				offset = 0;			
			} else {
				formatError("Offset (%s) is negative", offset);
			}
		}
		int idx;
		// When the value is not found, binarySearch returns -(insertionPoint)-1, so the next step
		// finds the first segment whose end is at or beyond the offset. With ends [3, 7], offset 5
		// gives -2, then idx 1 and local offset 5 - 3 = 2. An exact hit such as 3 stays in segment
		// 0, at its end.
		idx = Arrays.binarySearch(cumulativeLengths, offset);
		if (idx < 0) {
			idx = -idx - 1;
		}
		if (idx > 0) {
			// subtract the length of the prepending segments:
			offset = offset - cumulativeLengths[idx - 1];
		}
		AbstractMarkupSegment segment = this.segments.get(idx);
		
		// para is declared as Point, so the cast is needed to reach the Position overload;
		// otherwise the Point overload is chosen at compile time.
		if (para instanceof Position) {
			segment.locateAtOffset(offset, (Position) para);
		} else {
			segment.locateAtOffset(offset, para);
		}
	}

	void locateAt2DOffset(double offset, Point para) {
		ensureInitialized();
		// With no sloped segment the 2D and 3D lengths are equal, so the 3D lookup is reused.
		if (all2D) {
			locateAtOffset(offset, para);
			return;
		}

		ensureInitialized();

		if (offset < 0) {
			if (offset > -AbstractMarkup.LENGTH_EPSILON) {
				offset = 0;			
			} else {
				formatError("Offset (%s) is negative", offset);
			}
		}

		int idx = Arrays.binarySearch(cumulativeLengths2D, offset);
		if (idx < 0) {
			idx = -idx - 1;
		}
		
		// An insertion point past the last entry means the offset exceeds the total 2D length;
		// within LENGTH_EPSILON of it, the end point of the last segment is written instead.
		if (idx >= cumulativeLengths2D.length) {
			if (offset < cumulativeLengths2D[cumulativeLengths2D.length-1]+ AbstractMarkup.LENGTH_EPSILON) {
				// return the end ot the path
				if (para instanceof Position) {
					segments.get(segments.size() - 1).getEnd((Position) para);
				} else {
					segments.get(segments.size() - 1).getEnd(para);
				}
				return;
			}
			formatError("Offset (%s) is greater than length (%s)",
					offset, cumulativeLengths2D[cumulativeLengths2D.length - 1]);
		}
		if (idx > 0) {
			// subtract the length of the prepending segments:
			offset = offset - cumulativeLengths2D[idx - 1];
		}
		AbstractMarkupSegment segment = segments.get(idx);
		
		// A sloped segment's 2D length is its length times cos(angle), so dividing by the cosine
		// undoes the projection. Example: a segment of length 5 rising 3 over 4 horizontal has cos
		// 0.8, so a 2D offset of 2 maps to 2.5.
		double trueOffset = offset / Math.cos(segment.getAngle());
		// The division can land slightly past the segment length; an overshoot smaller than
		// LENGTH_EPSILON is clamped.
		if (trueOffset > segment.length()) {
			if (trueOffset < segment.length() + AbstractMarkup.LENGTH_EPSILON) {
				// indulge slight rounding errors
				trueOffset = segment.length();
			} else {
				formatError("Offset (%s) is greater than length (%s)", offset, this.totalLength);
			}
			// let it slide, if slightly overflows
		}

		if (para instanceof Position) {
			segment.locateAtOffset(trueOffset, (Position) para);
		} else {
			segment.locateAtOffset(trueOffset, para);
		}
	}
	

	/**
	 * Returns the 3D offset of the point that corresponds to the given 2D offset along X,Y coordinates
	 * (altitude is ignored)
	 */
	public double getOffset3D(double offset2D) {
		// For flat curves and for offset 0, the input is already the 3D offset.
		if (all2D || offset2D == 0) {
			return offset2D;
		}

		ensureInitialized();

		if (offset2D < 0) {
			if (offset2D > -AbstractMarkup.LENGTH_EPSILON) {
				offset2D = 0;			
			} else {
				formatError("Offset (%s) is negative", offset2D);
			}
		}

		int idx = Arrays.binarySearch(cumulativeLengths2D, offset2D);
		if (idx < 0) {
			idx = -idx - 1;
		}
		
		if (idx >= cumulativeLengths2D.length) {
			if (offset2D < cumulativeLengths2D[cumulativeLengths2D.length-1]+ AbstractMarkup.LENGTH_EPSILON) {
				// return the end ot the path
				return cumulativeLengths[cumulativeLengths.length - 1];
			}
			formatError("Offset (%s) is greater than length (%s)", offset2D, cumulativeLengths2D[cumulativeLengths2D.length - 1]);
		}
		
		double offset = 0;
		if (idx > 0) {
			// subtract the length of the prepending segments:
			offset2D = offset2D - cumulativeLengths2D[idx - 1];
			// Adds up the 3D length of the preceding segments while the 2D offset is reduced to a
			// local one. Example: a flat segment of 4 followed by a 5 rising 3 gives 3D ends [4,
			// 9] and 2D ends [4, 8], so 2D offset 6 gives 4 + 2/0.8 = 6.5.
			offset += cumulativeLengths[idx - 1]; 
		}
		AbstractMarkupSegment segment = segments.get(idx);
		
		double trueOffset = offset2D / Math.cos(segment.getAngle());
		return offset + trueOffset;
	}

	/**
	 * Same lookup as getStartPoint, but typed to Position; the reuse object is passed through to
	 * the segment.
	 */
	Position getStartPosition2(Position reuse) {
		ensureInitialized();
		return segments.get(0).getStart(reuse);
	}

	Position getEndPosition2(Position reuse) {
		ensureInitialized();
		return segments.get(segments.size()-1).getEnd(reuse);
	}

	@Override
	public String toString() {
		// Uses the list's own formatting, so the segments appear as [a, b, ...].
		return String.valueOf(this.segments);
	}

}
