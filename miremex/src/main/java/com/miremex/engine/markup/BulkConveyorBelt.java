package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * Bulk conveyor belt
 */
public class BulkConveyorBelt extends AbstractFluidMarkup<BulkConveyorDataSource> implements HasCenterPoint {
	private static final long serialVersionUID = 1L;

	private double lineWidth;

	private boolean drawStands = true;
	private double standsLevel;
	/**
	 * Delegates the curve's initialization checks and error creation to this belt, so the curve
	 * follows the belt's lifecycle and reports errors as the belt.
	 */
	private final CircularCurve curve = new CircularCurve() {
		private static final long serialVersionUID = 5783980319575335873L;

		@Override
		void ensureInitialized() {
			BulkConveyorBelt.this.ensureInitialized();
		}

		@Override
		void ensureNotInitialized() {
			BulkConveyorBelt.this.ensureNotInitialized();
		}

		@Override
		RuntimeException error2(String msg) {
			return BulkConveyorBelt.this.error(msg);
		}

		@Override
		RuntimeException formatError(String format, Object... args) {
			return BulkConveyorBelt.this.formatError(format, args);
		}

	};

	/**
	 * Hash of the batch lengths and colors last sent to the presentation; batches are re-sent only
	 * when it changes.
	 */
	private int batchHash = 0;
	/**
	 * Shift over dt = 1 as last seen; a change triggers a new phase and offset.
	 */
	private double lastMarkupShift = 0;

	public BulkConveyorBelt() {
		super.color = UtilitiesColor.markupDefaultBulkConveyorBelt;
	}

	@Deprecated
	public BulkConveyorBelt(Agent model, ShapeDrawMode drawMode, boolean visible, double lineWidth, Paint fillColor, MarkupSegment ... segments) {
		this(model, drawMode, visible, lineWidth, fillColor, true, 0, segments);
	}

	@Deprecated
	public BulkConveyorBelt(Agent model, ShapeDrawMode drawMode, boolean visible, double lineWidth, Paint fillColor,
			boolean drawStands, double standsLevel, MarkupSegment ... segments) {
		super(model, drawMode, visible, fillColor);
		for (MarkupSegment seg : segments) {
			curve.addSegment(seg);
		}
		this.lineWidth = lineWidth;
		this.drawStands = drawStands;
		this.standsLevel = standsLevel;
	}

	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getLineWidth() {
		return lineWidth;
	}

	public void setDrawStands(boolean drawStands) {
		this.drawStands = drawStands;
	}

	public boolean isDrawStands() {
		return drawStands;
	}

	public void setStandsLevel(double standsLevel) {
		this.standsLevel = standsLevel;
	}
	
	public double getStandsLevel() {
		return standsLevel;
	}
	
	public void addSegment(MarkupSegmentLine seg) {
		curve.addSegment(seg);
	}

	/**
	 * Returns number of segments in this curve.
	 * 
	 * @return number of segments
	 * @see #addSegment(MarkupSegmentLine)
	 */
	public int getSegmentCount() {
		return curve.getSegmentCount();
	}

	/**
	 * Returns the segment with the given index in the curve.
	 * <p>
	 * The valid range for {@code index} parameter is {@code 0} to {@code getSegmentCount() - 1} inclusively.
	 * 
	 * @return segment
	 * @see #addSegment(MarkupSegmentLine)
	 */
	public MarkupSegment getSegment(int index) {
		return curve.getSegment(index);
	}

	/**
	 * Returns an iterator of {@code MarkupSegment}'s of this curve.
	 * 
	 * @see MarkupSegment
	 */
	public Iterator<MarkupSegment> iterator() {
		return curve.iterator();
	}
	
	/** 
	* Return coordinates of start Point of this Curve. 
	* The {@link LengthUnits#PIXEL PIXEL} units are used.
	* 
	*/
	public Point getStartPoint(Point p) {
		return curve.getStartPoint(p);
	}
	/** 
	* Return coordinates of start Point of this Curve. 
	* The {@link LengthUnits#PIXEL PIXEL} units are used.
	* 
	*/
	public Point getStartPoint() {
		return getStartPoint(null);
	}

	/** 
	* Return coordinates of end Point of this Curve. 
	* The {@link LengthUnits#PIXEL PIXEL} units are used.
	* 
	*/
	public Point getEndPoint(Point p) {
		return curve.getEndPoint(p);
	}
	/** 
	* Return coordinates of end Point of this Curve. 
	* The {@link LengthUnits#PIXEL PIXEL} units are used.
	* 
	*/
	public Point getEndPoint() {
		return getEndPoint(null);
	}

	/** 
	* Return coordinates of start Position of this Curve. 
	* The {@link LengthUnits#PIXEL PIXEL} units are used.
	* 
	*/
	public Position getStartPosition(Position p) {
		return curve.getStartPosition2(p);
	}
	/** 
	* Return coordinates of start Position of this Curve. 
	* The {@link LengthUnits#PIXEL PIXEL} units are used.
	* 
	*/
	public Position getStartPosition() {
		return getStartPosition(null);
	}

	/** 
	* Return coordinates of end Position of this Curve. 
	* The {@link LengthUnits#PIXEL PIXEL} units are used.
	* 
	*/
	public Position getEndPosition(Position p) {
		return curve.getEndPosition2(p);
	}
	/** 
	* Return coordinates of end Position of this Curve. 
	* The {@link LengthUnits#PIXEL PIXEL} units are used.
	* 
	*/
	public Position getEndPosition() {
		return getEndPosition(null);
	}

	/**
	 * Total length of the Curve.
	 * <br>
	 * The {@link LengthUnits#PIXEL PIXEL} units are used.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public final double length() {
		return curve.length();
	}

	/**
	 * Total length of the Curve.
	 */
	public final double length(LengthUnits units) {
		ensureInitialized();
		// Length is measured in pixels first, then converted by the space the belt lives in.
		return super.getSpace().toLengthUnits(length(), units);
	}

	/**
	 * Returns Point which represents a position on this curve at the specified
	 * offset from the start of the curve.
	 * <p>
	 * The {@link LengthUnits#PIXEL PIXEL} units are used.
	 */
	public final Point getPointAtOffset(double offset, Point p) {
		return curve.getPointAtOffset(offset, p);
	}

	/**
	 * Returns Point which represents a position on this curve at the specified
	 * offset from the start of the curve.
	 */
	public final Point getPointAtOffset(double offset, LengthUnits units, Point p) {
		// The offset is converted to pixels by the owner before locating it on the curve.
		return getPointAtOffset(owner.toPixels(offset, units), p);
	}

	/**
	 * Returns Position which represents a position on this curve at the specified
	 * offset from the start of the curve.
	 */
	public final Position getPositionAtOffset(double offset, Position p) {
		return curve.getPositionAtOffset(offset, p);
	}

	/**
	 * Returns Position which represents a position on this curve at the specified
	 * offset from the start of the curve.
	 * 
	 * @param units offset units
	 */
	public final Position getPositionAtOffset(double offset, LengthUnits units, Position p) {
		return getPositionAtOffset(owner.toPixels(offset, units), p);
	}

	@Override
	void doInitialize() {
		super.doInitialize();
		// The curve is initialized after the base markup, so its segments are fixed only once the
		// belt itself is set up.
		curve.initialize();
	}

	/**
	 * Checks whether the segment contains the given (x, y) point.
	 * <p>
	 * Returns {@code true} if this segment contains the given (x, y) point within
	 * <strong> 0.0001</strong> of a unit distance.
	 * <p>
	 * This method is supposed to be used for distinct points (not ranges like in
	 * {@code Path2D}.
	 * 
	 * @see #contains(double, double, double)
	 * @see #containsSq(double, double, double)
	 */
	@Override
	public boolean contains(double x, double y) {
		// The tolerance is a squared distance: 1e-08 squared equals 0.0001 in plain distance.
		return containsSq(x, y, 1e-08);
	}

	/**
	 * Checks whether this Curve contains the point {@code (x, y)} within
	 * {@code maxDistance} of this curve.
	 * 
	 * @see #containsSq(double, double, double)
	 */
	public boolean contains(double x, double y, double maxDistance) {
		// The distance is squared to match containsSq, e.g. maxDistance 0.5 gives 0.25.
		return containsSq(x, y, UtilitiesMath.sqr(maxDistance));
	}

	/**
	 * Checks whether this Curve contains the point {@code (x, y)} within
	 * {@code maxDistanceSq} of this curve.
	 * 
	 * @see #contains(double, double, double)
	 */
	public boolean containsSq(double x, double y, double maxDistanceSq) {
		return curve.containsSq(x, y, maxDistanceSq);
	}

	public void startDrawing(double dX, double dY, double dZ) {
		curve.startDrawing(dX, dY, dZ);
	}

	@Override
	protected String getSvgElementName() {
		return "MarkupBulkConveyorBelt";
	}

	@Override
	protected void collectAttributes(List<String> attrNames, List<String> attrValues) {
		super.collectAttributes(attrNames, attrValues);

		if (hasFlag(PresentationUtils.WIDTH)) {
			PresentationUtils.addAttribute(attrNames, attrValues, "width", lineWidth);
		}
		if (hasFlag(PresentationUtils.SECTIONS_COLOR)) {
			PresentationUtils.addAttribute(attrNames, attrValues, "sections-color",
					color instanceof Color ? ((Color) color).brighter() : color);
		}
		if (hasFlag(PresentationUtils.GEOMETRY)) {
			PresentationUtils.addAttribute(attrNames, attrValues, "d", curve.buildSvgPath());
			PresentationUtils.addAttribute(attrNames, attrValues, "3d-d", curve.buildSegmentString());
			PresentationUtils.addAttribute(attrNames, attrValues, "3d-z", getOutsideLevelZ());
			if (drawStands) {
				// The stands level is written only when stands are drawn.
				PresentationUtils.addAttribute(attrNames, attrValues, "3d-stands-z", standsLevel);
			}
		}
		if (hasFlag(PresentationUtils.BATCHES) && dataSource != null) {
			int nBatches = dataSource.numberOfBatches();
			PresentationUtils.addAttribute(attrNames, attrValues, "newbatches", nBatches);
			// Batches are sent from the last index down to 0, with offsets and lengths as
			// fractions of the belt length. Example: total 100, batch 1 of length 30 and batch 0
			// of length 20 give batch 1 at 0.0 with 0.3 and batch 0 at 0.3 with 0.2.
			double curOffset = 0.0;
			double totalLength = dataSource.getLength();
			for (int i = nBatches - 1; i >= 0; i--) {
				double batchLength = dataSource.getBatchLength(i);

				double relLen = batchLength / totalLength;

				Color batchColor = dataSource.getBatchColor(i);

				// Density is capped at 10 before it is sent.
				double density = Math.min(dataSource.getBatchDensity(i), 10);

				StringJoiner batchParam = new StringJoiner(" ");
				// Each "batch" value has the form "index offset relativeLength color density".
				batchParam.add(i + "");
				batchParam.add(SVGUtils.svgNumberFormat(curOffset));
				batchParam.add(SVGUtils.svgNumberFormat(relLen));
				batchParam.add(SVGUtils.svgColor(batchColor));
				batchParam.add(SVGUtils.svgNumberFormat(density));

				PresentationUtils.addAttribute(attrNames, attrValues, "batch", batchParam);

				curOffset += relLen;

			}

		}

		if (hasFlag(PresentationUtils.PHASE) && dataSource != null) {
			double totalLength2 = curve.totalLength;
			// Phase lies in (0, 12] for a non-negative shift: a shift of 30 pixels gives 30 % 12 =
			// 6, so the phase is 6. Java's % keeps the sign, so a negative shift yields a phase
			// above 12.
			double phase = 12 - ((dataSource.calculateMarkupShift(12 / totalLength2 / 3) * totalLength2) % 12);

			// The shift is taken over lineWidth / totalLength and scaled back to pixels for the 3D
			// offset.
			double markupShift = dataSource.calculateMarkupShift(lineWidth / totalLength2);
			PresentationUtils.addAttribute(attrNames, attrValues, "phase", phase);
			PresentationUtils.addAttribute(attrNames, attrValues, "3d-offset", markupShift * totalLength2);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void updateDynamicProperties() {
		if (dataSource != null) {
			int n = dataSource.numberOfBatches();
			// The first n slots hold batch lengths and the next n hold colors. Density is not part
			// of the hash, so a change in density alone does not set BATCHES.
			Object[] hash = new Object[2 * n];
			for (int i = 0; i < n; i++) {
				hash[i] = dataSource.getBatchLength(i);
				hash[i + n] = dataSource.getBatchColor(i);
			}
			int hashCode = Objects.hash(hash);
			if (batchHash != hashCode) {
				batchHash = hashCode;
				setFlag(PresentationUtils.BATCHES);
			}

			// PHASE is set only when the shift over dt = 1 differs from the last value seen.
			double markupShift = dataSource.calculateMarkupShift(1);
			if (lastMarkupShift != markupShift) {
				lastMarkupShift = markupShift;
				setFlag(PresentationUtils.PHASE);

			}

		}
		// Flags are set before the superclass update runs, so it runs with the new flags already
		// in place.
		super.updateDynamicProperties();
	}

	@Override
	@MireMexInternalAPI
	public Position getCenter(Position p) {
		// The center is the point at half the curve length.
		return getPositionAtOffset(length() / 2, p);
	}

}
