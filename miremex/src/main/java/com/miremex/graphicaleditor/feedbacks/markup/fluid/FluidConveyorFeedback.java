/*
 * Draws feedback for a fluid conveyor as the outline of its segments. getBounds disposes any
 * previous SWT Path, builds a new one from the model's segments at the current scale and stores
 * its extent. paintFigure draws that path at the scaled position and then disposes it.
 */
package com.miremex.graphicaleditor.feedbacks.markup.fluid;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableFluidConveyor;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class FluidConveyorFeedback extends AbstractFeedback {
	
	private EditableFluidConveyor editable;
	private Path path;
	
	public FluidConveyorFeedback(EditableFluidConveyor editable){
		this.editable = editable;
	}
	
	@Override
	public Rectangle getBounds() {
		if(path!=null && !path.isDisposed()){
			path.dispose();
		}

		path = new Path(null);

		DrawUtilities.addSegmentsToPath(path, editable.getModel().getSegments(), scale);

		Utilities.findBoundsOfPath(bounds, path);
		bounds.translate(editable.getX() * scale, editable.getY() * scale);
		// Adds 10 units on every side, so the box is 20 wider and 20 taller than the path.
		bounds.expand(10, 10);
		
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.translate((float)(editable.getX() * scale), (float)(editable.getY() * scale));

		g.drawPath(path);

		path.dispose();
	}

}
