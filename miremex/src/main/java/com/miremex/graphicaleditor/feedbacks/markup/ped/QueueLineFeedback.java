/*
 * Draws feedback for a queue line as its path. getBounds disposes the previous SWT Path, builds a
 * new one from the model's segments at the current scale and derives the bounds from its extent.
 * paintFigure draws that path as a thin solid line at the scaled position and then disposes it, so
 * the bounds must be computed before each paint.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueLine;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class QueueLineFeedback extends AbstractFeedback {

	EditableQueueLine editable;
	private Path path;
	
	public QueueLineFeedback(EditableQueueLine editable){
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

		// d is split across both sides: a line width of 4 gives d=40, so x and y move back by 20
		// and width and height grow by 40.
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
		g.setLineAttributes(new LineAttributes(1));
		Utilities.applyLineStyle(g, EnumLineStyle.SOLID, 1);

		g.drawPath(path);
		path.dispose();
	}

}
