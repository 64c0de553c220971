/*
 * Draws a chart's outline: the outer rectangle, an inner plotting-area rectangle inset by the four
 * margins, and, when the legend is shown, a divider line at the legend's edge. All drawing is in
 * chart-local coordinates after one translation to the chart's scaled origin. getBounds returns
 * the scaled chart rectangle, slightly enlarged.
 */
package com.miremex.graphicaleditor.feedbacks.analysis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ChartFeedback extends AbstractFeedback {
	private EditableChart chart;

	public ChartFeedback(EditableChart chart) {
		this.chart = chart;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// Moves the origin to the chart's top-left corner, so every later coordinate is relative
		// to the chart.
		graphics.translate(Utilities.doubleToInteger(chart.getX() * scale),
				Utilities.doubleToInteger(chart.getY() * scale));
		int width = Utilities.doubleToInteger(chart.getWidth() * scale);
		int height = Utilities.doubleToInteger(chart.getHeight() * scale);
		graphics.drawRectangle(0, 0, width, height);
		// margins: 0 - top, 1 - right, 2 - bottom, 3 - left
		int top = Utilities.doubleToInteger(chart.getAreaMargin(0)
				* scale);
		int right = Utilities.doubleToInteger(chart.getAreaMargin(1)
				* scale);
		int bottom = Utilities.doubleToInteger(chart.getAreaMargin(2)
				* scale);
		int left = Utilities.doubleToInteger(chart.getAreaMargin(3)
				* scale);
		// The legend strip is added to the margin on its side, so the inner rectangle leaves it
		// out; e.g. top margin 10 and a north legend of 20 at scale 1 put the inner top at 30.
		if (chart.getModel().isShowLegend()) {
			int legendSize = Utilities.doubleToInteger(chart.getLegendSize() * scale);
			if (chart.getLegendPlace() == PlaceEnum.NORTH)
				top += legendSize;
			else if (chart.getLegendPlace() == PlaceEnum.EAST)
				right += legendSize;
			else if (chart.getLegendPlace() == PlaceEnum.SOUTH)
				bottom += legendSize;
			else if (chart.getLegendPlace() == PlaceEnum.WEST)
				left += legendSize;
		}
		// Each inner dimension loses both opposite margins, so width 200 with left 30 and right 10
		// gives 160.
		graphics.drawRectangle(left, top, width - right - left, height - bottom
				- top);

		// The divider sits one legend size in from the legend's side and is inset 10 pixels at its
		// ends. The final branch handles EAST and any other place value, and starts at half the
		// top margin rather than at 10.
		if (chart.getModel().isShowLegend()) {
			if (chart.getLegendPlace() == PlaceEnum.SOUTH) {
				int legend = height
						- Utilities.doubleToInteger(chart.getLegendSize() * scale);
				graphics.drawLine(10, legend, width - 10, legend);
			} else if (chart.getLegendPlace() == PlaceEnum.NORTH) {
				int legend = Utilities.doubleToInteger(chart.getLegendSize() * scale);
				graphics.drawLine(10, legend, width - 10, legend);
			} else if (chart.getLegendPlace() == PlaceEnum.WEST) {
				int legend = Utilities.doubleToInteger(chart.getLegendSize() * scale);
				graphics.drawLine(legend, 10, legend, height - 10);
			} else {
				int legend = width
						- Utilities.doubleToInteger(chart.getLegendSize() * scale);
				graphics.drawLine(legend, top / 2, legend, height - 10);
			}
		}
	}

	/**
	 * The 2 extra pixels leave room for the outline drawn at the full width and height, since
	 * Draw2D's drawRectangle covers one pixel past them.
	 */
	@Override
	public Rectangle getBounds() {
		bounds.x = Utilities.doubleToInteger(chart.getX() * scale);
		bounds.y = Utilities.doubleToInteger(chart.getY() * scale);
		bounds.width = Utilities.doubleToInteger(chart.getWidth() * scale)
				+ 2;
		bounds.height = Utilities.doubleToInteger(chart.getHeight() * scale)
				+ 2;

		return bounds;
	}
}
