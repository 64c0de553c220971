/*
 * Draws a view area as a small icon at the area's origin and a rectangle covering the area's width
 * and height. The rectangle is outlined twice, first solid and then dashed. The figure keeps the
 * zoom factor passed to zoomChanged. paintFigure uses it to shrink the drawing, and containsPoint
 * uses it to map model points into the icon's 20 by 20 hit square. update recomputes visibility
 * and bounds, and runs again on every zoom change.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * Represents visual part of the view area shape.
 *
 */
public class ViewAreaFigure extends AbstractFigure implements ZoomListener {

	/**
	 * Property names returned by getRelevantProperties: only position and size are listed, and
	 * every instance shares this one set.
	 */
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x",
		"y",
		"Width",
		"Height"
	});
	
	/**
	 * The owner object.
	 */ 
	protected OMViewArea area;
	
	/**
	 * Current zoom factor. 
	 */
	private double zoomFactor = 1;
	
	/**
	 * Constructor.
	 */
	public ViewAreaFigure(OMViewArea area) {
		this.area = area;
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.AbstractFigure
	 * #paint(org.eclipse.draw2d.Graphics)
	 */
	public void paint(Graphics graphics) {
		graphics.setAlpha(getAlpha());
		paintFigure(graphics);
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.AbstractFigure
	 * #paintFigure(org.eclipse.draw2d.Graphics)
	 */
	public void paintFigure(Graphics graphics) {
		// Both parts are drawn from the area's origin under a scale of 1/zoomFactor, so the icon's
		// fixed path coordinates shrink as the zoom grows.
		graphics.translate((float)area.getX(), (float)area.getY());
		graphics.scale(1 / zoomFactor);					
		
		// icon
		
		graphics.setAntialias(SWT.ON);				
		graphics.setLineWidth(1);				
		graphics.setLineStyle(SWT.LINE_SOLID);		
		
		Path path = FigureConstants.VIEWAREA_PATH;		
		Rectangle circle = FigureConstants.VIEWAREA_OVAL_RECTANGLE;
		// On the Carbon windowing system the pre-angled path and its matching oval are used
		// without rotation; elsewhere the plain path is shifted by 2,2 and rotated 135 degrees.
		if ("carbon".equals(Platform.getWS())) {
			path = FigureConstants.VIEWAREA_ANGLED_PATH;
			circle = FigureConstants.VIEWAREA_OVAL_RECTANGLE_A;
		} else {
			graphics.translate(2, 2);
			graphics.rotate(135);
		}
		

		graphics.setBackgroundPattern(FigurePatterns.VIEWAREA.getPattern(getAlpha()));			
		graphics.fillPath(path);
		
		graphics.setForegroundColor(FigureColors.VIEAREA_COLOR1.getColor(isIgnored()));
		graphics.setBackgroundColor(FigureColors.VIEAREA_COLOR1.getColor(isIgnored()));
		graphics.drawPath(path);
		graphics.fillOval(circle);		
		graphics.drawOval(circle);
		// restoreState drops the transform and settings applied for the icon, so alpha,
		// translation and scale are set again for the rectangle.
		graphics.restoreState();
		
		// rectangle
		
		graphics.setAlpha(getAlpha());
		graphics.translate((float)area.getX(), (float)area.getY());
		graphics.scale(1 / zoomFactor);
		graphics.translate(0.5f,0.5f);
		graphics.setLineWidth(1);

		// Multiplying by zoomFactor cancels the 1/zoomFactor scale, so the rectangle covers the
		// area's own size: a width of 100 at zoom 2 becomes 200, which is drawn at half scale as
		// 100.
		float screenW = (float)(area.getWidth() * zoomFactor);
		float screenH = (float)(area.getHeight() * zoomFactor);
		
		Path path2 = new Path(Display.getCurrent());		
		path2.addRectangle(0,0,screenW,screenH);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setForegroundColor(FigureColors.VIEAREA_COLOR1.getColor(isIgnored()));
		graphics.drawPath(path2);		
		graphics.setLineStyle(SWT.LINE_DASH);		
		graphics.setForegroundColor(FigureColors.VIEAREA_COLOR2.getColor(isIgnored()));		
		graphics.drawPath(path2);
		
		path2.dispose();
		Utilities.dropLineStyle(graphics);
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.AbstractFigure
	 * #update()
	 */
	public void update() {
						
		// The figure is hidden when it is nested inside an embedded object figure or an embedded
		// presentation figure.
		setVisible(!((getParent() instanceof EmbeddedObjectFigure) ||
					 (getParent() instanceof EmbeddedObjectPresentationFigure)));		
		
		// Each corner is pushed out by half a unit: x=10, y=20, width 100, height 50 give corners
		// from (9.5,19.5) to (110.5,70.5). Here w and h hold the right and bottom edges, not
		// sizes.
		double borderWidth = 0.5;
		double xabs = area.getX()-borderWidth;
		double yabs = area.getY()-borderWidth;
		double w = area.getX()+borderWidth + area.getWidth();
		double h = area.getY()+borderWidth + area.getHeight();

		double[] srcpoints = new double[] {
			xabs, yabs,
		    w, yabs,
		    w, h,
			xabs, h
		};
		
		Utilities.findBoundsOfPoints(bounds, srcpoints);
	}
	
	/**
	 * @return AbstractFigure#getRelevantProperties()
	 */
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.AbstractFigure#containsPoint(int, int) 
	 */
	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.AbstractFigure
	 * #containsPoint(double, double, int)
	 */
	public boolean containsPoint(double x, double y, int tolerance) {
		// The offset from the origin is scaled by zoomFactor and converted by
		// Utilities.doubleToInteger, then tested against the 20-unit icon square widened by
		// tolerance. With the area at x=10, zoom 2 and a point at 15, dx is 10, which is inside.
		// Only the icon is hit, not the rectangle.
		double dx = Utilities.doubleToInteger((x-area.getX())*zoomFactor);
		double dy = Utilities.doubleToInteger((y-area.getY())*zoomFactor);
		if(dx >= -tolerance && dx < 20+tolerance &&
		   dy >= -tolerance && dy < 20+tolerance) {
			return true;
		}
		return false;
	}

	/**
	 * @see com.miremex.graphicaleditor.ZoomListener
	 * #zoomChanged(double)
	 */
	public void zoomChanged(double newZoom) {
		zoomFactor = newZoom;
		update();
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.AbstractFigure#isIgnored() 
	 */
	public boolean isIgnored() {
		return ModelUtilities.isIgnored(area);
	}

}
