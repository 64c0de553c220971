/*
 * Draws editing feedback for a path. getBounds rebuilds an SWT Path from the model's segments at
 * the current scale and stores its expanded extent. paintFigure then draws that path with arrows,
 * or draws markers when the path is hanging, and disposes the path. getBounds must therefore run
 * before each paint.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class PathFeedback extends AbstractFeedback {
	
	private EditablePath editable;
	private Path path;
	public PathFeedback(EditablePath editable){
		this.editable = editable;
	}
	
	@Override
	protected void paintFigure(Graphics g) {
		g.translate((float)(editable.getX() * scale), (float)(editable.getY() * scale));
		if (editable.isSourceHanging()) {
			paintEndpoint(g, true);
		}
		if (editable.isTargetHanging()) {
			paintEndpoint(g, false);
		}

		if (editable.isHanging()) {
			float size = 6;
			PointList3D points = (PointList3D)editable.getPoints();
			float originX;
			float originY;
			
			// Markers go on every third point, skipping the first and last: with 12 points, size/3
			// is 4, so i takes 1 and 2 and squares are drawn at indices 3 and 6, each 6 units wide
			// and centred on the scaled point.
			for (int i = 1; i < (points.size() / 3 - 1); i++) {
				originX = (float)((points.get(3 * i).getX() * scale) + -size / 2);
				originY = (float)((points.get(3 * i).getY() * scale) + -size / 2);
				g.drawRectangle(new PrecisionRectangle(originX, originY, size, size));
			}
		} else {
			g.drawPath(path);

			DrawUtilities.drawSegmentArrows(g, editable.getModel().getSegments(), scale);
		}

		path.dispose();
	}
	
	private void paintEndpoint(Graphics g, boolean source) {
		Point p = source ? editable.getSourcePoint() : editable.getTargetPoint();
		boolean isConnected = source ? editable.isSourceConnected() : editable.isTargetConnected();

		if (wrong) {
			g.setBackgroundColor(ColorConstants.red);
		} else {
			g.setBackgroundColor(isConnected ? ColorConstants.green : ColorConstants.white);
		}

		int size = 6;
		
		// The graphics are already translated by the scaled position, so the point is moved into
		// the editable's frame before scaling: endpoint (15,20) with the editable at (10,10) and
		// scale 2 becomes (10,20), and the 6-unit oval starts at (7,17).
		p.translate(new PrecisionPoint(-editable.getX(), -editable.getY()));
		p.performScale(scale);

		int newX = p.x - size / 2;
		int newY = p.y - size / 2;
		g.fillOval(newX, newY, size, size);
		g.drawOval(newX, newY, size, size);
	}
	
	@Override
	public Rectangle getBounds(){
		if(path!=null && !path.isDisposed()){
			path.dispose();
		}

		path = new Path(null);

		DrawUtilities.addSegmentsToPath(path, editable.getModel().getSegments(), scale);

		Utilities.findBoundsOfPath(bounds, path);
		bounds.translate(editable.getX() * scale, editable.getY() * scale);

		// expand adds d to every side, so a line width of 2 gives d=38 and the box grows by 76 in
		// both width and height.
		double d = editable.getModel().getLineWidth() + 36;
		bounds.expand(d, d);

		return bounds;
	}
}
