/*
 * Draws feedback for a wall as its path. getBounds disposes the previous SWT Path, rebuilds it
 * from the model's segments at the current scale and sets the bounds from its extent plus a
 * margin. paintFigure draws that path at the scaled position and disposes it, so a bounds call has
 * to come before each paint.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableWall;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class WallFeedback extends AbstractFeedback {
	private EditableWall editable;
	private Path path;
	public WallFeedback(EditableWall editable){
		this.editable = editable;
	}	
	
	@Override
	public Rectangle getBounds() {
		if(path!=null && !path.isDisposed()){
			path.dispose();
		}
		path = new Path(null);

		DrawUtilities.addSegmentsToPath(path, editable.getModel().getSegments(), scale);
		
		float[] bounds = new float[4];
		path.getBounds(bounds);

		// Half of d lands on each side: a line width of 2 gives d=38, which moves the origin back
		// by 19 and adds 38 to width and height.
		double d = editable.getModel().getLineWidth() + 36;
		PrecisionRectangle preciseBounds = new PrecisionRectangle();
		preciseBounds.setPreciseX(bounds[0] - d / 2 + editable.getX() * scale);
		preciseBounds.setPreciseY(bounds[1] - d / 2 + editable.getY() * scale);
		preciseBounds.setPreciseWidth(bounds[2] + d);
		preciseBounds.setPreciseHeight(bounds[3] + d);

		this.bounds.setBounds(preciseBounds);
		return preciseBounds;
	}
	
	@Override
	protected void paintFigure(Graphics g) {
		g.translate((float)(editable.getX() * scale), (float)(editable.getY() * scale));

		g.drawPath(path);

		path.dispose();
	}
}
