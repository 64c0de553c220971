/*
 * Draws the outline of an arc being edited and reports the area it covers. paintFigure works
 * around the arc's center, setting the scaled position and the rotation on the Graphics. getBounds
 * rebuilds the same region by rotating the four corners of the unrotated ellipse box. Both read
 * the arc's geometry afresh on every call and use the inherited scale, and getBounds keeps its
 * result in the inherited bounds field.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.ArcAngleOperation;
import com.miremex.graphicaleditor.operations.ArcEndPointOperation;
import com.miremex.graphicaleditor.operations.ArcMiddlePointOperation;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class ArcFeedback extends AbstractFeedback
{
	private EditableArc arc;
	
	public ArcFeedback(final EditableArc arc)
	{
		this.arc = arc;
	}
	
	/** Draws the arc; while the arc is edited, its full ellipse is drawn dotted as well. */
	protected	void paintFigure(Graphics g)
	{
		// The scaled x and y become the origin, and the oval and arc are laid out from minus half
		// width and height, so x and y mark the ellipse center.
		g.translate((float)(arc.getX() * scale), (float)(arc.getY() * scale));
		g.rotate(Utilities.getFixed45Angle(arc.getRotation()));
		int hwidth = Utilities.doubleToInteger((arc.getWidth() * scale) / 2.0);
		int hheight = Utilities.doubleToInteger((arc.getHeight() * scale) / 2.0);
		if (operationClass == ArcAngleOperation.class || operationClass == ArcEndPointOperation.class || operationClass == ArcMiddlePointOperation.class)
		{
			g.setLineStyle(SWT.LINE_DOT);
			g.setAntialias(SWT.ON);
			g.drawOval(-hwidth, -hheight, Utilities.doubleToInteger(arc.getWidth() * scale),
					Utilities.doubleToInteger(arc.getHeight() * scale));
		}
		// Reset after the dotted branch so the arc itself is always drawn solid and without
		// smoothing.
		g.setLineStyle(SWT.LINE_SOLID);
		g.setAntialias(SWT.OFF);
		Path path = new Path(Display.getCurrent());
		// SWT measures arc angles in degrees counterclockwise, so negating the start and the sweep
		// makes positive model angles run clockwise on screen.
		path.addArc(-hwidth, -hheight, Utilities.doubleToInteger(arc.getWidth() * scale), Utilities.doubleToInteger(arc.getHeight() * scale),
				-(float)arc.getStartAngle(), -(float)arc.getAngle());
		g.drawPath(path);
		path.dispose();
	}

	public Rectangle getBounds()
	{
		float rotation = arc.getRotation();
		boolean doRotation = (rotation != 0) ? true : false;

		//basic bounds without rotation
		double left = arc.getWidth() * scale / 2;
		double right = left;
		double top = arc.getHeight() * scale / 2;
		double bottom = top;

		//cos&&sin
		double sin = 0;
		double cos = 0;

		PrecisionRectangle rect = new PrecisionRectangle();
		PrecisionPoint p = new PrecisionPoint(-left, -top);
		if (doRotation)
		{
			double rotateRadians = Math.toRadians(rotation);
			sin = Math.sin(rotateRadians);
			cos = Math.cos(rotateRadians);
			CoordinateRounder.rotate(p, sin, cos);
		}
		rect.union(p);

		p.setPreciseLocation(right, bottom);
		if (doRotation)
			CoordinateRounder.rotate(p, sin, cos);
		rect.union(p);

		p.setPreciseLocation(-left, bottom);
		if (doRotation)
			CoordinateRounder.rotate(p, sin, cos);
		rect.union(p);

		p.setPreciseLocation(right, -top);
		if (doRotation)
			CoordinateRounder.rotate(p, sin, cos);
		rect.union(p);

		// Until here the corners are relative to the center; e.g. an unrotated 100 by 50 arc at
		// (10,20), scale 1, spans (-50,-25) to (50,25), moves to (-40,-5, 100x50), and expand(1,1)
		// grows it to (-41,-6, 102x52).
		p.setPreciseLocation((arc.getX()) * scale, arc.getY() * scale);
		rect.translate(p);
		rect.expand(1, 1);
		bounds = Utilities.getCeilBounds(rect);
		return bounds;
  }
}
