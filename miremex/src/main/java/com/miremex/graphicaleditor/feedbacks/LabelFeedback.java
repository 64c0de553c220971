/*
 * Feedback that draws a label's text. It is visible only after it receives a non-null operation
 * class as a satellite. getBounds caches the measured text size and measures again when the text
 * or the scale changes. For a label whose model parent is a flow, the position is offset by the
 * flow's valve point. paint always draws, bypassing the base class's skip rule, and never uses the
 * satellite color.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class LabelFeedback extends AbstractFeedback {

	private EditableLabel editable;

	/**
	 * text and lastScale record the inputs of the last measurement; lastScale starting at 0 makes
	 * the first getBounds measure.
	 */
	private String text;
	private double lastScale = 0;

	// width and height of computed bounds
	private int textWidth;
	private int textHeight;
	private int leading;

	public LabelFeedback(EditableLabel editable) {
		this.editable = editable;
		setVisible(false);
	}

	@Override
	public void paint(Graphics g) {
		prepareGraphics(g);
		paintFigure(g);
	}

	@Override
	protected void prepareGraphics(Graphics g) {
		super.prepareGraphics(g);
		g.setForegroundColor(wrong ? FEEDBACK_WRONG_COLOR : FEEDBACK_COLOR);
	}

	@Override
	protected void paintFigure(Graphics g) {
		if (editable.isVisible()) {
			Font oldFont = g.getFont();
			g.setFont(getLabelFont());
			g.translate(bounds.x, bounds.y);
			g.scale(scale);
			// The 3-unit shift is half of the 6 units added to textWidth, which centers the text
			// horizontally in that padding.
			g.translate(3, 0);
			g.drawString(editable.getText(), 0, 0);
			g.setFont(oldFont);
		}
	}

	protected Font getLabelFont() {
		return FigureConstants.LABEL_FONT;
	}

	public void updateSize() {
		text = editable.getText();
		lastScale = scale;

		// Display.getCurrent() returns null off the UI thread, so this measurement must run on
		// that thread; the GC is disposed as soon as the measuring is done.
		GC gc = new GC(Display.getCurrent());
		gc.setFont(getLabelFont());

		textWidth = gc.textExtent(text, 0).x + 6;
		textHeight = gc.getFontMetrics().getHeight();
		leading = gc.getFontMetrics().getLeading();

		gc.dispose();
	}

	@Override
	public Rectangle getBounds() {
		// This is a reference comparison, so a new String object with equal text still triggers a
		// new measurement.
		if (editable.getText() != text || lastScale != scale) {
			updateSize();
		}

		double x = editable.getX();
		double y = editable.getY();

		if (editable.getModel().getParent() instanceof OMFlow) {
			OMFlow flow = (OMFlow) editable.getModel().getParent();
			OMPoint valvePoint = flow.getPointList().get(flow.getValveIndex());
			x += (double) valvePoint.getXInt();
			y += (double) valvePoint.getYInt();
		}

		bounds.x = Utilities.getScaled(x, scale);
		// Centers the text vertically on y. For example, with textHeight 16 and leading 2, the top
		// sits at y - 9 before scaling.
		bounds.y = Utilities.getScaled(y - (textHeight + leading) / 2, scale);
		bounds.width = Utilities.getScaled(textWidth, scale) + 1;
		bounds.height = Utilities.getScaled(textHeight, scale) + 1;
		return bounds;
	}

	@Override
	public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
		super.setOperationClass(operationClass, satellite);
		setVisible(satellite && operationClass != null);
	}
}
