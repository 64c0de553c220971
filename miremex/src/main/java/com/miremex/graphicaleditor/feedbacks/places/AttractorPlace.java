/*
 * Highlights the outline of an attractable markup as a translucent blue polygon. getBounds
 * rebuilds the polygon in scaled canvas coordinates, from either a rectangle markup or a polygon
 * markup, and stores it in points. It then takes the polygon's bounding box plus a margin.
 * paintFigure and containsPoint both read that stored list, so getBounds has to run before either
 * is used. Any other kind of attractable leaves points as it was, and it stays null if no list was
 * ever built.
 */
package com.miremex.graphicaleditor.feedbacks.places;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

/** @exclude */
public class AttractorPlace extends AbstractFeedback {
	
	/**
	 * The polygon in canvas pixels, replaced on each getBounds call and shared with painting and
	 * hit testing.
	 */
	PointList points;
	PrecisionRectangle pointsBounds = new PrecisionRectangle();
	
	private IAttractable attractable;
	
	public AttractorPlace(IAttractable attractable){
		this.attractable = attractable;
	}
	
	@Override
	public Rectangle getBounds() {
		if(attractable instanceof AbstractRectangleMarkup){
			AbstractRectangleMarkup markup = (AbstractRectangleMarkup) attractable;
			points = CoordinateRounder.roundedPoints(markup);
			PrecisionPoint translate = new PrecisionPoint(markup.getX() * getScale(), markup.getY() * getScale());
			PrecisionPoint point = new PrecisionPoint();
			// Each point is scaled in place, and the whole list is then moved by the markup's
			// scaled X/Y, so the rounded points are read as offsets from the markup's position.
			for(int i = 0; i < points.size(); i++){
				points.getPoint(point, i);
				points.setPoint(point.getScaled(getScale()), i);
			}
			
			points.translate(translate);
		}else if(attractable instanceof AbstractPolygonMarkup){
			AbstractPolygonMarkup markup = (AbstractPolygonMarkup) attractable;
			PrecisionPoint translate = new PrecisionPoint(markup.getX() * getScale(), markup.getY() * getScale());
			OMPointList markupPoints = markup.getPointList();
			points = new PointList();
			GPrecisionPoint location = EclipseGeometry.newOMPrecisionPoint();
			for(int i = 0; i < markupPoints.size(); i++){
				// One reused precision point serves as the buffer for reading each model point
				// before it is scaled and added.
				Point point = EclipseGeometry.getPoint(location, markupPoints, i);
				point.scale(getScale());
				points.addPoint(point);
			}
			points.translate(translate);
		}
			
		// When points is still null, the bounds keep their previous value.
		if(points != null){			
			Utilities.findBoundsOfPoints(pointsBounds, points);
			bounds.setBounds(pointsBounds);
			// A margin of 20 is added on every side. A 100 by 50 polygon gets 140 by 90 bounds, so
			// the outline is never clipped.
			bounds.expand(20, 20);
		}
		
		return this.bounds;
	}
	
	
	/**
	 * Hit testing uses the polygon from the last getBounds call.
	 */
	public boolean containsPoint(int x, int y) {
		return points.polygonContainsPoint(x, y);
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		// The outline is drawn opaque first, then alpha 30 applies only to the blue fill, so the
		// markup underneath stays visible.
		graphics.setAlpha(255);
		graphics.drawPolygon(points);
		graphics.setAlpha(30);
		graphics.setBackgroundColor(ColorConstants.blue);
		graphics.fillPolygon(points);
	}
}
