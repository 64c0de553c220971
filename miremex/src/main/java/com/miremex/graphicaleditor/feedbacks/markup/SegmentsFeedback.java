/*
 * Draws the feedback for an element made of segments as one SWT path built from the model's
 * segments. getBounds rebuilds that path at the current scale, measures it, shifts it by the
 * scaled position and adds 10 on each side. paintFigure draws the same path translated to the
 * position and then disposes it, so getBounds must run before each paint.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableSegments;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class SegmentsFeedback<T extends OMAbstractGraphicalElement & IPolylineModel<?> & ISegmentModel>
extends AbstractFeedback{

	private EditableSegments<T> editableSegments;
	/**
	 * Holds the path built by the latest getBounds. It stays valid until paintFigure disposes it
	 * or the next getBounds replaces it.
	 */
	private Path path;

	public SegmentsFeedback(EditableSegments<T> editableSegments) {
		this.editableSegments = editableSegments;
	}

	@Override
	public Rectangle getBounds() {
		// The previous path is disposed before it is replaced, so a repeated getBounds does not
		// leave an undisposed Path.
		Utilities.dispose(path);
		path = new Path(null);
		// The path is built in local, scaled coordinates, and the model must implement
		// ISegmentModel.
		DrawUtilities.addSegmentsToPath(path, ((ISegmentModel) editableSegments.getModel()).getSegments(), scale);
		Utilities.findBoundsOfPath(bounds, path);
		bounds.translate(editableSegments.getX() * scale, editableSegments.getY() * scale);
		bounds.expand(10, 10);
		return bounds;
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		// Translating by the same offset that getBounds adds places the drawn path inside the
		// reported bounds.
		graphics.translate((float)(editableSegments.getX() * scale), (float)(editableSegments.getY() * scale));
		graphics.drawPath(path);
		Utilities.dispose(path);
	}
	
}
