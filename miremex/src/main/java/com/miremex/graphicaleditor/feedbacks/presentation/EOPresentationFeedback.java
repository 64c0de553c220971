/*
 * Outlines an embedded object presentation by taking the size of its live figure and shifting it
 * to the editable's current position. getBounds must run before paintFigure. It looks up the
 * figure, measures how far the figure sits from the origin model's position and keeps that offset.
 * paintFigure then draws a rectangle just inside the stored bounds.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableEOPresentation;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.presentation.EmbeddedObjectPresentationFigure;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class EOPresentationFeedback extends AbstractFeedback
{
	private EditableEOPresentation editablePresentation;
	/** Looked up in getBounds, used in paintFigure*/
	private EmbeddedObjectPresentationFigure figure;
	private double offsetX, offsetY;
	
	public EOPresentationFeedback(final EditableEOPresentation editablePresentation)
	{
		this.editablePresentation = editablePresentation;
	}
	
	protected	void paintFigure(Graphics g)
	{
		if (figure != null && figure.getChildren().size() > 0)
		{
			// One pixel is taken off each size because draw2d's outline covers width+1 pixels.
			g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		}
	}

	/** If the figure isn't found, the bounds collapse to the model location*/
	public Rectangle getBounds()
	{
		figure = EmbeddedHelper.findPresentationFigure(editablePresentation.getOrigin());

		if (figure != null)
		{
			// If a figure is found but has no children, the bounds keep their previous values.
			if (figure.getChildren().size() > 0)
			{
				if (editablePresentation.getProjection() != null)
					editablePresentation.updateProjection();

				final OMAbstractGraphicalElement currentModel = editablePresentation.getModel();
				final EmbeddedObjectPresentation origin = editablePresentation.getOrigin();
				// The editable is switched to the origin model only long enough to read its
				// position, and is switched back below.
				editablePresentation.setModel(origin);
				final double rx = editablePresentation.getX();
				final double ry = editablePresentation.getY();

				offsetX = figure.getBounds().x - rx;
				offsetY = figure.getBounds().y - ry;

				editablePresentation.setModel(currentModel);
				final double x = editablePresentation.getX();
				final double y = editablePresentation.getY();
				bounds.x = Utilities.getScaled(x + offsetX, scale);
				bounds.y = Utilities.getScaled(y + offsetY, scale);
				bounds.width = Utilities.getScaled(figure.getBounds().width, scale);
				bounds.height = Utilities.getScaled(figure.getBounds().height, scale);
				// Stretching the box to the current position keeps that point inside it. In model
				// units: figure at (110,60), 50x30, origin at (100,50) and current at (200,80) put
				// the box at (210,90), which grows to (200,80, 60x40).
				bounds.union(Utilities.getScaled(x, scale), Utilities.getScaled(y, scale));
			}
		}
		else
		{
			bounds.x = Utilities.getScaled(editablePresentation.getX(), scale);
			bounds.y = Utilities.getScaled(editablePresentation.getY(), scale);
			bounds.width = bounds.height = 0;
		}
		return bounds;
	}
}
