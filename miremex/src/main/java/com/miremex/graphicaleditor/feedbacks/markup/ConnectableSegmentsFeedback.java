/*
 * Draws feedback for a connection made of segments. getBounds rebuilds an SWT path from the
 * model's segments at the current scale, keeps it in the path field and takes the bounds from it.
 * paintFigure draws that path with segment arrows, or small squares at inner points for a hanging
 * connection, then disposes it, so getBounds must run before every paint. Hanging ends get filled
 * circles coloured by their connection state.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class ConnectableSegmentsFeedback<
	T extends OMAbstractGraphicalElement & ISegmentModel & IPolylineModel & IConnection>
	extends AbstractFeedback {
	private EditableConnectableSegments<T> editable;
	/**
	 * Built by getBounds in coordinates relative to the editable, and disposed at the end of
	 * paintFigure.
	 */
	private Path path;

	public ConnectableSegmentsFeedback(EditableConnectableSegments<T> editable) {
		this.editable = editable;
	}

	@Override
	public Rectangle getBounds() {
		// The previous native path is released before a new one replaces it, so repeated getBounds
		// calls do not accumulate paths.
		if (path != null && !path.isDisposed())
			path.dispose();
		path = new Path(null);
		DrawUtilities.addSegmentsToPath(path, ((ISegmentModel) editable.getModel())
				.getSegments(), scale);
		Utilities.findBoundsOfPath(bounds, path);
		// The path is relative to the editable, so it is shifted to the absolute scaled position,
		// then grown 10 pixels on every side.
		bounds.translate(editable.getX() * scale, editable.getY() * scale);
		bounds.expand(10, 10);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate((float) (editable.getX() * scale), (float) (editable
				.getY() * scale));
		if (editable.isSourceHanging())
			paintHangingEnd(graphics, true);
		if (editable.isTargetHanging())
			paintHangingEnd(graphics, false);

		if (editable.isHanging()) {
			float size = 6;
			OMPointList points = editable.omGetPoints();
			OMPoint2D p = EclipseGeometry.newOMPrecisionPoint();
			// Reads every third point, skipping the first and last group: with 12 points, i runs 1
			// to 2 and reads indices 3 and 6, each drawn as a 6-pixel square centred on the point.
			for (int i = 1; i < points.size() / 3 - 1; i++) {
				points.get(p, 3 * i);
				float x = (float) (p.getX() * scale + -size / 2.0f);
				float y = (float) (p.getY() * scale + -size / 2.0f);
				graphics.drawRectangle(new PrecisionRectangle(x, y, size, size));
			}
		} else {
			graphics.drawPath(path);
			DrawUtilities.drawSegmentArrows(graphics, ((ISegmentModel) editable
					.getModel()).getSegments(), scale);
		}

		// Disposed after each paint, so the next paint relies on getBounds having built a new
		// path.
		path.dispose();
	}

	private void paintHangingEnd(Graphics g, boolean source) {
		Point end = (source) ? editable.getSourcePoint() : editable.getTargetPoint();
		boolean isConnected = (source) ? editable.isSourceConnected() : editable
				.isTargetConnected();
		// Red marks a wrong state and takes precedence over connection state; otherwise green
		// means connected and white means free.
		if (wrong)
			g.setBackgroundColor(ColorConstants.red);
		else
			g.setBackgroundColor((isConnected) ? ColorConstants.green
					: ColorConstants.white);

		int side = 6;
		// Converts the absolute end point to editable-relative, then scales it to match the
		// translation applied in paintFigure.
		end.translate(-editable.getX(), -editable.getY());
		end.performScale(scale);
		int halfSize = side / 2;
		// Filled first and then outlined, giving a 6-pixel circle centred on the end.
		g.fillOval(end.x - halfSize, end.y - halfSize, side, side);
		g.drawOval(end.x - halfSize, end.y - halfSize, side, side);
	}
}
