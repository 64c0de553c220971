/*
 * Draws feedback for a polygon area: its outline and the rectangle around it. getBounds first
 * calls updatePoints, which turns the model's point list into an int array relative to the scaled
 * position. It then measures the points in absolute scaled coordinates to set both the precise
 * bounds and the integer bounds. paintFigure relies on that order: it draws the stored bounds
 * rectangle, translates to the position and draws the cached polygon.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.util.EclipseGeometry;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditablePolygonArea;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class PolygonAreaFeedback extends AbstractFeedback {

	EditablePolygonArea editable;
	public PolygonAreaFeedback(EditablePolygonArea editable){
		this.editable = editable;
	}

	
	@Override
	public Rectangle getBounds() {
		updatePoints();
		double x = editable.getX() * scale, y = editable.getY() * scale;
		
		PointList pl = editable.getPoints();

		int points = pl.size();
		
		double[] newPoints = new double[points * 2];
		PrecisionPoint p = new PrecisionPoint ();
		for(int i = 0; i < points; i++){
			int index = 2 * i;
			pl.getPoint(p, i);
			  newPoints[index] = p.preciseX() * scale + x; 
			newPoints[index+1] = p.preciseY() * scale + y;
		}

		Utilities.findBoundsOfPoints(preciseBounds, newPoints);
		// Grows the box by 2 in width and height and keeps its origin, so 5 by 3 becomes 7 by 5.
		// The integer bounds get a copy, while the precise box is what the method returns.
		preciseBounds.setPreciseSize(preciseBounds.preciseWidth() + 2, preciseBounds.preciseHeight() + 2);
		bounds.setBounds(preciseBounds);

		return preciseBounds;
	}
	
	private boolean pointsDirty = true;

	private int[] polygonPoints;
	
	private PrecisionRectangle preciseBounds = new PrecisionRectangle(); 
	
	@Override
	protected void paintFigure(Graphics g) {
		// Width and height are reduced by 1 so that the outline's right and bottom edges fall
		// inside the bounds.
		g.drawRectangle(bounds.x, bounds.y, bounds.width-1, bounds.height-1);
		g.translate(Utilities.doubleToInteger(editable.getX() * scale), Utilities.doubleToInteger(editable.getY() * scale));
		
		g.drawPolygon(polygonPoints);
	}

	public void updatePoints() {
		double x = editable.getX() * scale, y = editable.getY() * scale;
		
		int ix = Utilities.doubleToInteger(x);
		int iy = Utilities.doubleToInteger(y);

		if(pointsDirty){
			if(polygonPoints ==null || polygonPoints.length != editable.getPointsCount() * 2){
				polygonPoints = new int[editable.getPointsCount()*2];
			}
			preciseBounds.setPreciseBounds(Double.MAX_VALUE, Double.MAX_VALUE, Double.MIN_VALUE, Double.MIN_VALUE);

			double cos = 1.0;
			double sin = 0.0;
			
			double rotation = 0.0;
			
			boolean rotated = rotation != 0.0;

			if(rotated){
				rotation = Math.toRadians(rotation);
				
				sin = Math.sin(rotation);
				cos = Math.cos(rotation);
			}
			PointList pl = EclipseGeometry.fromPointList(editable.getModel().getPointList());
			
			double[] doublePoints = new double[pl.size() * 2];
			
			PrecisionPoint p = new PrecisionPoint ();
			for(int i = 0; i < pl.size(); i++){
				pl.getPoint(p, i);
				  doublePoints[2 * i] = p.preciseX(); 
				doublePoints[2 * i + 1] = p.preciseY(); 
			}
			polygonPoints = new int[doublePoints.length];
			// Each coordinate is scaled, offset by the scaled position, converted to int and then
			// shifted back by the converted position, so the array is relative to the origin
			// paintFigure translates to. With x at 10, scale 2 and a point x of 3, the value is
			// 10+6=16 minus 10, giving 6.
			for(int i = 0; i < polygonPoints.length;i+=2){
				if(scale!=1){
					doublePoints[i]*=scale;
					doublePoints[i+1]*=scale;
				}
				polygonPoints[i] = Utilities.doubleToInteger(x + (rotated ? cos * doublePoints[i] - sin * doublePoints[i + 1] : doublePoints[i]));
				polygonPoints[i + 1] = Utilities.doubleToInteger(y + (rotated ? cos * doublePoints[i + 1] + sin * doublePoints[i] : doublePoints[i + 1]));
				
				polygonPoints[i]-=ix;
				polygonPoints[i + 1]-=iy;
			}
		}
	}
}
