/*
 * Draws one underline at the baseline of each text line, and reports the screen area a text object
 * covers. Font metrics and per-line widths are measured with AWT and cached. Both paintFigure and
 * getBounds compare the cached font and string with the model and refresh them first, so either
 * may be called first. A font change remeasures the metrics and the line widths; a text change
 * remeasures only the widths. getBounds shifts the text box by its alignment and rotates it about
 * the anchor point.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableText;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.StringTokenizer;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * <p/>
 * Feedback displaying dimensions and location of text object.
 */
public class TextFeedback extends AbstractFeedback {
	private EditableText text;

	//cached properties of font object
	private Font font;
	/**
	 * Built from the model font's name, style and size; every line width is measured with it.
	 */
	private java.awt.Font awtFont;
	/**
	 * Both come from the metrics of "A": ascent places the first baseline and lineHeight spaces
	 * the following ones.
	 */
	private float ascent, lineHeight;

	//cached text lines
	private String textValue;
	/**
	 * totalHeight adds the rounded line height once per line, so a height of 14.6 over three lines
	 * gives 45. maxLineWidth is the widest line.
	 */
	private double totalHeight, maxLineWidth;
	private double[] lineWidths;

	/**
	 * Creates feedback drawn for provided text object.
	 *
	 * @param text text object feedback is painted for
	 */
	public TextFeedback(EditableText text) {
		super();
		this.text = text;
	}

	private void updateFont(FontRenderContext frc) {
		font = text.getModel().getFont();
		awtFont = new java.awt.Font(font.getName(), font.getStyle(), font.getSize());
		// Without a context, an identity transform with antialiasing on and fractional metrics off
		// is used.
		if (frc == null) frc = new FontRenderContext(new AffineTransform(), true, false);
		ascent = awtFont.getLineMetrics("A", frc).getAscent();
		lineHeight = awtFont.getLineMetrics("A", frc).getHeight();
		// Line widths depend on the font, so they are remeasured whenever the font is.
		updateLines(frc);
	}

	private void updateLines(FontRenderContext frc) {
		textValue = text.getModel().getText();
		// calculate total width and height of text
		StringTokenizer tok = new StringTokenizer(textValue, "\n");
		if (frc == null) frc = new FontRenderContext(new AffineTransform(), true, false);

		totalHeight = 0;
		maxLineWidth = 0;
		// StringTokenizer skips empty tokens, so blank lines and a trailing newline add no entry
		// and no height. Empty text gives an empty array with zero height and width.
		lineWidths = new double[tok.countTokens()];

		for (int i = 0; i < lineWidths.length; i++) {
			String token = tok.nextToken();
			lineWidths[i] = awtFont.getStringBounds(token, frc).getWidth();
			maxLineWidth = Math.max(maxLineWidth, lineWidths[i]);
			totalHeight += Math.round(lineHeight);
		}
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#paintFigure
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(Utilities.doubleToInteger(text.getX()*scale), Utilities.doubleToInteger(text.getY()*scale));
		// The raw rotation is passed on without Utilities.getFixed45Angle.
		graphics.rotate(text.getRotation());
		if (font == null || !font.equals(text.getModel().getFont())) {
			updateFont(null);
		}
		if (textValue == null || !textValue.equals(text.getModel().getText())) {
			updateLines(null);
		}

		// The factor is multiplied by each line's width. A centred 80-pixel line runs from -40 to
		// 40, and a right-aligned one from -80 to 0.
		double startWidth = 0;
		if (text.getModel().getAlignment() == AlignmentEnum.CENTER) {
			startWidth = -0.5;
		} else if (text.getModel().getAlignment() == AlignmentEnum.RIGHT) {
			startWidth = -1d;
		}

		//draw a line at the baseline of each text line
		for (int i = 0; i < lineWidths.length; i++) {
			double width = lineWidths[i]*scale;
			double preciseX = width*startWidth;
			// Baselines use the unrounded line height, while totalHeight adds rounded heights.
			double y = ascent*scale + lineHeight*scale*i;

			graphics.drawLine(Utilities.doubleToInteger(preciseX), Utilities.doubleToInteger(y), Utilities.doubleToInteger(preciseX + width), Utilities.doubleToInteger(y));
		}
	}

	/**
	 * @see com.miremex.graphicaleditor.feedbacks.AbstractFeedback#getBounds
	 */
	@Override
	public Rectangle getBounds() {
		if (font == null || !font.equals(text.getModel().getFont())) {
			updateFont(null);
		}
		if (textValue == null || !textValue.equals(text.getModel().getText())) {
			updateLines(null);
		}

		// expand rect by totalWidth + totalHeight in every direction
		int expand = Utilities.doubleToInteger((maxLineWidth + totalHeight)*scale);

		// calculate shift by x coord of center, alignment is center, left or right
		AlignmentEnum alignment = text.getModel().getAlignment();
		double dx = 0;

		// Any other alignment leaves dx at 0, the same as LEFT.
		switch (alignment) {
			case LEFT:
				dx = 0;
				break;
			case CENTER:
				dx = 0.5;
				break;
			case RIGHT:
				dx = 1d;
				break;
			default:
				break;
		}

		double x = maxLineWidth*scale;
		double y = totalHeight*scale;
		// Example: width 100, height 30, scale 1, RIGHT alignment and anchor (200,50) give corners
		// (100,50), (200,50), (200,80) and (100,80).
		x = text.getX()*scale - dx*x;
		y = text.getY()*scale;
		double[] r = new double[4*2];

		r[0] = x;
		r[1] = y;
		r[2] = x + maxLineWidth*scale;
		r[3] = y;
		r[4] = x + maxLineWidth*scale;
		r[5] = y + totalHeight*scale;
		r[6] = x;
		r[7] = y + totalHeight*scale;
		// The corners rotate about the scaled anchor, the same point paintFigure translates to
		// before rotating.
		Utilities.rotatePoints(r, text.getRotation(), text.getX()*scale, text.getY()*scale);
		Utilities.findBoundsOfPoints(preciseBounds, r);
		bounds.x = Utilities.doubleToInteger(text.getX()*scale) - expand;
		bounds.y = Utilities.doubleToInteger(text.getY()*scale) - expand;
		bounds.width = expand*2;
		bounds.height = expand*2;
		// setBounds copies preciseBounds, so the returned rectangle is the measured extent of the
		// rotated corners.
		bounds.setBounds(preciseBounds);
		return bounds;
	}
}
