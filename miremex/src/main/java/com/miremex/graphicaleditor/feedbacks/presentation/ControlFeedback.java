/*
 * Outlines a control as an axis-aligned rectangle at its scaled position and reports that
 * rectangle as its bounds.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableControl;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ControlFeedback extends AbstractFeedback
{
	private EditableControl control;
	
	public ControlFeedback(final EditableControl control)
	{
		this.control = control;
	}
	
	protected	void paintFigure(Graphics g)
	{
		g.translate(Utilities.doubleToInteger(control.getX() * scale), Utilities.doubleToInteger(control.getY() * scale));
		g.drawRectangle(0, 0, Utilities.doubleToInteger(control.getWidth() * scale),
							Utilities.doubleToInteger(control.getHeight() * scale));
	}


	/**
	 * This implementation ignores rotation.
	 */
	public Rectangle getBounds()
	{
		// The extra pixel covers the outline's right and bottom edges, because draw2d draws a
		// rectangle of width w across w+1 pixels; e.g. x 10 and width 30 at scale 2 give x 20 and
		// width 61.
		bounds.setBounds(Utilities.doubleToInteger(control.getX() * scale), Utilities.doubleToInteger(control.getY() * scale),
								Utilities.doubleToInteger(control.getWidth() * scale) + 1, Utilities.doubleToInteger(control.getHeight() * scale) + 1);
		return bounds;
	}
}
