/*
 * Paints a schedule as a small calendar icon centered on the element's position. The icon is a
 * white 16 × 13 sheet with a border, two header lines, a weekday line and four rows of days. Parts
 * of the day rows are overdrawn in a selection color. Each color comes from a FigureColors entry
 * picked by the ignored state, and update() reserves an 18 × 16 box around the icon.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;

public class ScheduleFigure extends AbstractSimpleFigure {
	
	private OMSchedule schedule;

	public ScheduleFigure(OMSchedule schedule) {
		super(schedule);
		this.schedule = schedule;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate((float)schedule.getX(), (float)schedule.getY());
		
		graphics.setLineWidth(1);
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillRectangle(-8, -7, 16, 13);
		
		graphics.setForegroundColor(FigureColors.SCHEDULE_COLOR_BORDER.getColor(isIgnored()));
		// drawRectangle covers one pixel more than its size, so the border reaches from -8 to 8
		// across and -7 to 6 down.
		graphics.drawRectangle(-8, -7, 16, 13);
		graphics.setForegroundColor(FigureColors.SCHEDULE_COLOR_HEADER1.getColor(isIgnored()));
		graphics.drawLine(-8, -7, 8, -7);
		graphics.setForegroundColor(FigureColors.SCHEDULE_COLOR_HEADER2.getColor(isIgnored()));
		graphics.drawLine(-7, -6, 7, -6);
		graphics.setForegroundColor(FigureColors.SCHEDULE_COLOR_WEEKDAYS.getColor(isIgnored()));
		graphics.drawLine(-6, -4, 6, -4);
		
		graphics.setForegroundColor(FigureColors.SCHEDULE_COLOR_DAYS.getColor(isIgnored()));
		graphics.drawLine(-2, -2, 6, -2);
		graphics.drawLine(-6, 0, 6, 0);
		graphics.drawLine(-6, 2, 6, 2);
		graphics.drawLine(-6, 4, 2, 4);
				
		graphics.setForegroundColor(FigureColors.SCHEDULE_COLOR_SELECTION.getColor(isIgnored()));
		// These overdraw the end of the first day row and the start of the second in the selection
		// color.
		graphics.drawLine(2, -2, 6, -2);
		graphics.drawLine(-6, 0, 2, 0);
	}

	@Override
	public void update() {
		// The box spans x - 9 to x + 9 and y - 8 to y + 8, one unit beyond the border on each
		// side.
		bounds.setPreciseBounds(schedule.getX() - 9, schedule.getY() - 8, 18, 16);	
	}

}
