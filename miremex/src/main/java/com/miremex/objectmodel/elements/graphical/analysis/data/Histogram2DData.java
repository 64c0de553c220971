/*
 * Configures a two-dimensional histogram on top of the axis expressions: an interval count and a
 * from/to range expression for each axis, plus an array of envelopes. The six settings follow
 * "Freeze XAxis" in the general section, each @TopAdjacent naming the entry before it: horizontal
 * intervals and its from and to expressions, then the same three for the vertical axis. Every
 * setter keeps the old value, stores the new one and fires a property change with both.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * Two-dimensional histogram data: the distribution of y over intervals of x.
 */
public class Histogram2DData extends AxisDataElement implements OMHistogram2DData {

	/**
	 * Has no property-sheet annotations, so it takes no part in the chain. It starts as an empty
	 * array rather than null.
	 */
	private double[] envelopes = {};

	/**
	 * Both interval counts start at 0 and accept any int, so zero or negative counts reach
	 * whatever reads them unchanged.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Freeze XAxis")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.HORIZONTAL_INTERVALS)
	@Property("Horizontal Intervals")
	private int horizontalIntervals;

	/**
	 * The four range expressions start as empty strings rather than null, so a new instance
	 * returns "" until a range is set.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Horizontal Intervals")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.HORIZONTAL_RANGE_FROM_EXPRESSION)
	@Property("Horizontal Range From Expression")
	private String horizontalRangeFromExpression = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Horizontal Range From Expression")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.HORIZONTAL_RANGE_TO_EXPRESSION)
	@Property("Horizontal Range To Expression")
	private String horizontalRangeToExpression = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Horizontal Range To Expression")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.VERTICAL_INTERVALS)
	@Property("Vertical Intervals")
	private int verticalIntervals;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Vertical Intervals")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.VERTICAL_RANGE_FROM_EXPRESSION)
	@Property("Vertical Range From Expression")
	private String verticalRangeFromExpression = "";

	/**
	 * Last link in the chain, placed after "Vertical Range From Expression".
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Vertical Range From Expression")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.VERTICAL_RANGE_TO_EXPRESSION)
	@Property("Vertical Range To Expression")
	private String verticalRangeToExpression = "";

	public Histogram2DData() {
		super();
	}

	/**
	 * Returns the stored array itself, not a copy, so writing into it changes this element without
	 * any property change.
	 */
	@Override
	public double[] getEnvelopes() {
		return envelopes;
	}

	/**
	 * Stores the caller's array by reference, so later changes the caller makes to that array show
	 * up here without an event. Since old and new are references, passing the same array again
	 * gives listeners one array as both values.
	 */
	@Override
	public void setEnvelopes(double[] envelopes) {
		double[] old = this.envelopes;
		this.envelopes = envelopes;
		firePropertyChange("Envelopes", old, envelopes);
	}

	@Override
	public int getHorizontalIntervals() {
		return horizontalIntervals;
	}

	@Override
	public void setHorizontalIntervals(int horizontalIntervals) {
		int old = this.horizontalIntervals;
		this.horizontalIntervals = horizontalIntervals;
		firePropertyChange("Horizontal Intervals", old, horizontalIntervals);
	}

	@Override
	public String getHorizontalRangeFromExpression() {
		return horizontalRangeFromExpression;
	}

	@Override
	public void setHorizontalRangeFromExpression(String horizontalRangeFromExpression) {
		String old = this.horizontalRangeFromExpression;
		this.horizontalRangeFromExpression = horizontalRangeFromExpression;
		firePropertyChange("Horizontal Range From Expression", old, horizontalRangeFromExpression);
	}

	@Override
	public String getHorizontalRangeToExpression() {
		return horizontalRangeToExpression;
	}

	@Override
	public void setHorizontalRangeToExpression(String horizontalRangeToExpression) {
		String old = this.horizontalRangeToExpression;
		this.horizontalRangeToExpression = horizontalRangeToExpression;
		firePropertyChange("Horizontal Range To Expression", old, horizontalRangeToExpression);
	}

	@Override
	public int getVerticalIntervals() {
		return verticalIntervals;
	}

	@Override
	public void setVerticalIntervals(int verticalIntervals) {
		int old = this.verticalIntervals;
		this.verticalIntervals = verticalIntervals;
		firePropertyChange("Vertical Intervals", old, verticalIntervals);
	}

	@Override
	public String getVerticalRangeFromExpression() {
		return verticalRangeFromExpression;
	}

	@Override
	public void setVerticalRangeFromExpression(String verticalRangeFromExpression) {
		String old = this.verticalRangeFromExpression;
		this.verticalRangeFromExpression = verticalRangeFromExpression;
		firePropertyChange("Vertical Range From Expression", old, verticalRangeFromExpression);
	}

	@Override
	public String getVerticalRangeToExpression() {
		return verticalRangeToExpression;
	}

	@Override
	public void setVerticalRangeToExpression(String verticalRangeToExpression) {
		String old = this.verticalRangeToExpression;
		this.verticalRangeToExpression = verticalRangeToExpression;
		firePropertyChange("Vertical Range To Expression", old, verticalRangeToExpression);
	}
}
