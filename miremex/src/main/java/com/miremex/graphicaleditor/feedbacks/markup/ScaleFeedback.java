/*
 * Draws the feedback for a scale element: a line of the scaled width across the element's vertical
 * middle, with ticks at both ends and the ruler unit length written after the right end. While an
 * operation class is set, it also draws a pixels-per-meter label on a white background. getBounds
 * estimates the same content from text extents, builds an unrotated box around the scaled
 * position, rotates its corners about that position and takes their bounds. Both methods create a
 * temporary GC on Display.getCurrent() to measure text, which needs the SWT UI thread.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableScale;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.ScaleFigure;
import com.miremex.objectmodel.elements.graphical.markup.Scale;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class ScaleFeedback extends AbstractFeedback {

	private EditableScale editableScale;
	
	public ScaleFeedback(EditableScale editableScale) {
		this.editableScale = editableScale;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		double unit = ScaleFigure.getRulerUnitLength(editableScale.getModel(), (Scale)editableScale.getOrigin());
		String label = Utilities.getPixelsPerMeterText(editableScale.getModel(), (Scale)editableScale.getOrigin());
		graphics.translate((float)(editableScale.getX() * scale), (float)(editableScale.getY() * scale));
		graphics.rotate(editableScale.getRotation());
		// The shift by half the scaled height puts the ruler line at y=0, along the middle of the
		// element.
		graphics.translate(0, (float)(editableScale.getHeight() * scale / 2));
		double width = editableScale.getWidth() * scale;
		graphics.drawLine(0, 0, (int)(width), 0);
		int tickSize = 8;
		// Each end tick spans 8 units above and below the line.
		graphics.drawLine(0, -tickSize, 0, tickSize);
		graphics.drawLine((int)width, -tickSize, (int)width, tickSize);
		GC gc = new GC(Display.getCurrent());
		int charWidth = gc.getFontMetrics().getAverageCharWidth();
		// The unit text starts one average character width past the right end of the line.
		graphics.drawText(Utilities.formatDoulbe(unit), (int)(width + charWidth), ScaleFigure.LABEL_POSITION_Y);
		// The pixels-per-meter label is shown only while an operation class is set; it is drawn at
		// (10,5) over a white rectangle the size of its text.
		if(operationClass != null){
			final int outlineGap = 5;
			final int distance = 10;
			Point textExtent = gc.textExtent(label);
			graphics.setBackgroundColor(ColorConstants.white);
			graphics.fillRectangle(distance, outlineGap, textExtent.x, textExtent.y);
			graphics.drawText(label, distance, outlineGap);
		}
		// The GC made for measuring is disposed here because it is created on every paint.
		gc.dispose();
	}

	@Override
	public Rectangle getBounds() {
		double unit = ScaleFigure.getRulerUnitLength(editableScale.getModel(), (Scale)editableScale.getOrigin());
		String label = Utilities.getPixelsPerMeterText(editableScale.getModel(), (Scale)editableScale.getOrigin());
		GC gc = new GC(Display.getCurrent());
		Point textExtent = gc.textExtent(Utilities.formatDoulbe(unit));
		Point outlineGapTextExtent = gc.textExtent(label);
		gc.dispose();
		// The same value, 10, serves as the left padding, part of the height and the padding after
		// the label.
		final int neededWidthCoefficient = 10;
		double charWidth = textExtent.x + ScaleFigure.CHAR_WIDTH + neededWidthCoefficient;
		double neededHeight = neededWidthCoefficient + Math.abs(ScaleFigure.LABEL_POSITION_Y);
		double x1 = editableScale.getX() * scale - neededWidthCoefficient;
		// For example, width 100 at scale 1, label extent 60 and unit text extent 30 give x2 = x +
		// 100 + 30 + CHAR_WIDTH + 10.
		double x2 = editableScale.getX() * scale + Math.max(editableScale.getWidth() * scale, outlineGapTextExtent.x + neededWidthCoefficient) + charWidth;
		// The box extends 10 + |LABEL_POSITION_Y| above and below the position, enough to hold the
		// label row.
		double y1 = editableScale.getY() * scale - neededHeight;
		double y2 = editableScale.getY() * scale + neededHeight;
		double[] points = new double[] {
				x1, y1,//top left
				x2, y1,//top right
				x2, y2,//bottom right
				x1, y2//bottom left
		};
		// The corners are rotated about the scaled position, the same point paintFigure translates
		// to before rotating.
		Utilities.rotatePoints(points, editableScale.getRotation(), editableScale.getX() * scale, editableScale.getY() * scale);
		Utilities.findBoundsOfPoints(preciseBounds, points);
		bounds.setBounds(preciseBounds);
		return bounds;
	}

}
