/*
 * Holds a markup made of straight line segments, with a line color, and exports it as SVG
 * attributes. Segments are added before initialization. doInitialize checks that there is at least
 * one segment and then wraps the list as unmodifiable, so later adds fail and are reported as an
 * error. Attribute collection writes only the parts whose presentation flags are set.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class Pathway extends AbstractLevelMarkup implements HasBoundingRectangle {
	
	private static final long serialVersionUID = -8836002237402545997L;
	
	private Color lineColor = UtilitiesColor.markupDefaultPedestrian;
	
	/**
	 * Mutable until doInitialize replaces it with an unmodifiable view.
	 */
	private List<MarkupSegmentLine> segments;
	
	public Pathway() {
		segments = new ArrayList<>();
	}

	@Deprecated
	public Pathway(Agent agent, ShapeDrawMode drawMode, boolean showOverAnimation, Color lineColor, MarkupSegmentLine ... segments) {
		super(agent, drawMode, showOverAnimation);
		this.lineColor = lineColor;

		this.segments = new ArrayList<>(segments.length);
		for (MarkupSegmentLine s : segments) {
			this.addSegment(s);
		}
	}

	@Override
	void setDefaultFill() {
		setLineColor(UtilitiesColor.red);
	}

	public void addSegment(MarkupSegmentLine segment) {
		segment.ensureInitialized();
		// After initialization the list is an unmodifiable view, so add throws
		// UnsupportedOperationException, which is turned into the add-after-initialization error.
		// GEOMETRY is flagged so the next export rewrites the points.
		try {
			segments.add(segment);
		} catch (UnsupportedOperationException e) {
			error(ErrorMessages.ADD_SEGMENT_AFTER_INITIALIZATION);
		}
		this.setFlag(PresentationUtils.GEOMETRY);
	}

	@Override
	void doInitialize() {
		super.doInitialize();
		// An empty pathway is reported as an error before the list is frozen.
		if (segments.isEmpty()) {
			error(ErrorMessages.NO_SEGMENTS);
		}
		segments = Collections.unmodifiableList(segments);
	}


	public List<MarkupSegmentLine> getSegments() {
		ensureInitialized();
		return segments;
	}

	/**
	 * Unlike getSegments, the count and indexed access do not call ensureInitialized.
	 */
	public int getSegmentCount() {
		return segments.size();
	}

	public MarkupSegment getSegment(int index) {
		return segments.get(index);
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		if (Objects.equals(lineColor, this.lineColor))
			return;
		this.lineColor = lineColor;
		this.setFlag(PresentationUtils.LINE_COLOR);
	}

	
	/**
	 * Not implemented for pathway
	 */
	@Override
	public boolean contains(double x, double y) {
		// Always returns false, so a point test never reports a hit on a pathway.
		return false;
	}

	@MireMexInternalAPI
	@Override
	public BoundingRectangle getBoundingRectangle() {
		// The result is the union of the segment rectangles only, with no margin for line width.
		// Null segments are skipped.
		BoundingRectangle result = new BoundingRectangle();
		segments.stream()
				.filter(Objects::nonNull)
				.forEach(segment -> result.add(segment.getBoundingRectangle()));
		return result;
	}

	@Override
	protected String getSvgElementName() {
		return "MarkupPathway";
	}

	@Override
	protected void collectAttributes(List<String> attributes, List<String> values) {
		super.collectAttributes(attributes, values);
		if (hasFlag(PresentationUtils.LINE_COLOR)) {
			PresentationUtils.addAttribute(attributes, values, "color", lineColor);
		}
		if (hasFlag(PresentationUtils.GEOMETRY)) {
			// Two parallel strings are built. points gets startX,startY,endX,endY for each
			// segment, and 3d-points-z gets startZ,endZ, each group ending in a space. So n
			// segments give 4n numbers in points and 2n numbers in 3d-points-z.
			StringBuilder sb = new StringBuilder("");
			StringBuilder sb1 = new StringBuilder("");
			for (MarkupSegmentLine segment : segments) {
				sb.append(SVGUtils.svgNumberFormat(segment.startX)).append(",");
				sb.append(SVGUtils.svgNumberFormat(segment.startY)).append(",");
				sb.append(SVGUtils.svgNumberFormat(segment.endX)).append(",");
				sb.append(SVGUtils.svgNumberFormat(segment.endY)).append(" ");
				sb1.append(SVGUtils.svgNumberFormat(segment.startZ)).append(",");
				sb1.append(SVGUtils.svgNumberFormat(segment.endZ)).append(" ");
			}
			PresentationUtils.addAttribute(attributes, values, "points", sb.toString());
			PresentationUtils.addAttribute(attributes, values, "3d-points-z", sb1.toString());
		}
	}
}
