/*
 * Draws a markup path as a road, railroad, conveyor or plain styled line, then end markers and any
 * railroad switches it connects to. update() rebuilds the cached SWT shape path from the model's
 * segments and recomputes the bounds and line color; paintFigure() strokes that cached path, so
 * update() has to run before the first paint. The zoom delivered through zoomChanged() only
 * affects the railroad stroke widths, which are snapped to whole device pixels. Hit testing works
 * on the model path's segments, not on the cached shape.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.RoadSegment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.LineAttributes;

public class PathFigure extends AbstractShapeFigure implements ZoomListener {
	/**
	 * Property names reported by getRelevantProperties(); one static set shared by every instance,
	 * so changing it would affect all path figures.
	 */
	private static final HashSet<String> relevantProperties = Utilities.createHashSet(new String[]{
			"x",
			"y",
			"pointlist changed",
			
			"Connection Source",
			"Connection Target",
			"Line Width",
			"Line Color",
			"Line Style",
			"Path Type",
			"Width",
			"Path bidirection"});
	
	private Path path;
	/**
	 * Built from the model's segments in update() in path-local coordinates; paintFigure()
	 * translates by the path's x/y before stroking it, and dispose() releases it.
	 */
	private org.eclipse.swt.graphics.Path shapePath;
	/**
	 * Last zoom factor from zoomChanged(); used by roundToZoom() and by the railroad minimum
	 * widths.
	 */
	private double zoom = 1;

	public PathFigure(Path path) {
		super(path);
		this.path = path;
	}

	@Override
	protected void paintFigure(Graphics g) {
		// Every state change below is undone by popState() before the railroad switches are
		// painted, so the switches are drawn without the path translation.
		g.pushState();
		g.setAntialias(SWT.ON);
		
		g.translate((float)path.getX(), (float)path.getY());
		g.setLineJoin(SWT.JOIN_ROUND);
		
		double pathWidth = ModelUtilities.getPathWidth(path);
		
		// Base unit for dash lengths: a tenth of the path width, but never below 0.001 so the dash
		// arrays keep positive lengths; e.g. width 20 gives 2, so the road centre line dashes are
		// 12 on and 8 off.
		float leastLineWidth = Math.max((float)(pathWidth / 10), 0.001f);
		
		// A road is a wide gray stroke overlaid with a thin dashed white centre line along the
		// same shape.
		if (path.getPathType() == PathTypeEnum.road) {
			float[] patter = new float[]{6*leastLineWidth, 4*leastLineWidth};
			
			g.setLineStyle(Graphics.LINE_SOLID);
			g.setLineWidthFloat((float) pathWidth);
			g.setForegroundColor(ColorConstants.gray);
			g.drawPath(shapePath);
		
			g.setForegroundColor(ColorConstants.white);
			g.setLineWidthFloat(leastLineWidth);
			g.setLineStyle(Graphics.LINE_CUSTOM);
			g.setLineDash(patter);
			g.drawPath(shapePath);
			
			Utilities.dropLineStyle(g);
			g.setLineWidth(2);

			drawArrows(g, ColorConstants.gray, ColorConstants.white);
		} else if (path.getPathType() == PathTypeEnum.railroad) {
			// Railroad ties are dashes one unit long with four-unit gaps, and the rails are drawn
			// over them.
			float[] patter = new float[]{leastLineWidth, 4*leastLineWidth};
			
			// Example with pathWidth 24: gap 12, thin stroke 1, rail band 14; at zoom 1 these
			// round to thin 1, band 14 and ties 24.
			float width = (float) pathWidth;
			float gapWidth = (float) (pathWidth/2);
			
			float thinStrokeWidth = gapWidth/12;
			float bigLineWidth = gapWidth + 2 * thinStrokeWidth;
			
			float thinW = roundToZoom(thinStrokeWidth);
			float smallLW = roundToZoom(bigLineWidth);
			float bigLW = roundToZoom(width);

			// Keeps each rail stroke at least one device pixel wide at the current zoom.
			if (thinW*zoom < 1) {
				thinW = (float) (1/zoom);
			}
			
			float gapW = 0;
			
			// If the band cannot hold two rails plus a gap, it collapses to a single one-pixel
			// line with no gap; otherwise the gap is the band minus both rails, e.g. 14 - 2*1 =
			// 12.
			if (smallLW < 3*thinW) {
				smallLW = (float) (1/zoom); 
				gapW = 0;
			} else {
				gapW = roundToZoom(smallLW - 2*thinW); 
			}

			// The tie stroke has to be wider than the band plus both rails, otherwise it falls
			// back to three device pixels.
			if (bigLW < smallLW + 2*thinW) {
				bigLW = (float) (3/zoom);
			}

			Color btw = ColorConstants.gray;

			// Draw order matters: wide dashed gray ties, then the black band, then a white gap
			// with dashed gray over it, leaving two black rails with ties showing between them.
			g.setLineStyle(Graphics.LINE_CUSTOM);
			g.setLineDash(patter);
			
			g.setLineWidthFloat(bigLW);
			g.setForegroundColor(btw);
			g.drawPath(shapePath);
						
			g.setLineStyle(Graphics.LINE_SOLID);
			g.setLineWidthFloat(smallLW);
			g.setForegroundColor(ColorConstants.black);
			g.drawPath(shapePath);			

			// The gap is painted only when it is at least half a rail stroke wide; in the
			// collapsed case gapW is 0, so it is skipped.
			if (gapW >= thinW/2 ) {
				g.setLineStyle(Graphics.LINE_SOLID);
				g.setLineWidthFloat(gapW);
				g.setForegroundColor(ColorConstants.white);
				g.drawPath(shapePath);
				
				g.setLineStyle(Graphics.LINE_CUSTOM);
				g.setLineDash(patter);
				g.setLineWidthFloat(gapW);
				g.setForegroundColor(btw);
				g.drawPath(shapePath);			
			}

			Utilities.dropLineStyle(g);
			g.setLineWidth(2);

			drawArrows(g, ColorConstants.gray, ColorConstants.darkGray);
		} else if (path.getPathType() == PathTypeEnum.conveyor) {
			// A conveyor is one wide gray stroke, dashed five units on and one off.
			float[] pattern = new float[]{5*leastLineWidth, leastLineWidth};
			
			g.setLineStyle(Graphics.LINE_CUSTOM);
			g.setLineDash(pattern);
			g.setLineWidthFloat((float) pathWidth);
			g.setForegroundColor(ColorConstants.gray);
			g.drawPath(shapePath);

			Utilities.dropLineStyle(g);
			g.setLineWidth(2);

			drawArrows(g, ColorConstants.gray, ColorConstants.white);
		} else {
			// Other path types are drawn only when a line color exists; a line material takes
			// precedence over the color and uses the figure's alpha.
			if (lineColor != null) {
				LineAttributes lineAtr = new LineAttributes((float) pathWidth);
				g.setLineAttributes(lineAtr);
				Utilities.applyPathLineStyle(g, path.getPathType(), pathWidth);
	
				if(path.getLineMaterial() != null) {
					g.setLineJoin(SWT.JOIN_ROUND);
					g.setForegroundPattern(Utilities.getPatternForMaterial(path.getLineMaterial(), getAlpha()));				
				} else {
					g.setLineJoin(SWT.JOIN_ROUND);
					g.setForegroundColor(lineColor);
					g.setAlpha(lineColorAlpha);
				}
				
				g.drawPath(shapePath);
				
				Utilities.dropLineStyle(g);
				g.setLineJoin(SWT.JOIN_MITER);
				g.setLineStyle(Graphics.LINE_SOLID);
				drawArrows(g, lineColor, ColorConstants.white);
			}
		}
		
		// End markers use the line color only for line and dashed line paths, gray for other types
		// and white on railroads; a line path without a line color gets no markers.
		Color pointColor = lineColor;
		
		if (path.getPathType() != PathTypeEnum.line && path.getPathType() != PathTypeEnum.dashedLine) {
			pointColor = ColorConstants.gray;
		}
		
		if (path.getPathType() == PathTypeEnum.railroad) {
			pointColor = ColorConstants.white;
		}
		
		if (pointColor != null) {
			g.setBackgroundColor(pointColor);
			fillEndMarkers(g);			
		}
		
		g.popState();
		
		// Switches at either end are painted only when the figure is fully opaque.
		if (getAlpha() == 255) {
			paintRailroadSwitch(g, path.getSource());
			paintRailroadSwitch(g, path.getTarget());
		}
	}

	/**
	 * Snaps a length to whole device pixels at the current zoom; e.g. 1.3 at zoom 2 gives
	 * round(2.6)/2 = 1.5.
	 */
	private float roundToZoom(float x) {
		return (float) (Math.round(x*zoom)/zoom);
	}

	/**
	 * Draws direction arrows on every segment of a one-way path, in the caller's translated
	 * coordinates; bidirectional paths get no arrows. Paths wider than 5 end up with secondColor
	 * instead of firstColor.
	 */
	private void drawArrows(Graphics g, Color firstColor, Color secondColor) {
		if (path.isBidirectional()) {
			return;
		}
		
		double pathWidth = ModelUtilities.getPathWidth(path);
		
		g.setLineJoin(SWT.JOIN_MITER);
		g.setLineStyle(Graphics.LINE_SOLID);
		g.setForegroundColor(firstColor);
		if (pathWidth > 5) {
			g.setForegroundColor(ColorConstants.white);
			g.setLineWidth(2);
			g.setForegroundColor(secondColor);
		}

		for (RoadSegment seg : (List<RoadSegment>) (List) path.getSegments()) {
			DrawUtilities.drawPathSegmentArrow(g, seg, 1);
		}
	}

	/**
	 * Adds no marker when the end is unconnected or attached to a point node; rail tracks get a
	 * circle whose diameter is the path width, and other paths a 2 by 2 square centred on p.
	 */
	private void addEndMarker(org.eclipse.swt.graphics.Path resultPath, IConnectable source, GPoint p) {
		if (source == null || source instanceof PointNode) {
			return;
		}

		if (path instanceof OMRailTrack) {
			double dw = ModelUtilities.getPathWidth(path);

			float width = (float) (dw * 1/2d);
			double x = p.preciseX();
			double y = p.preciseY();
			resultPath.addArc((float) (x-width),(float) (y-width),2*width,2*width, 0, 360);
			return;
		}
				
		int w = 2;
		double x = p.preciseX();
		double y = p.preciseY();
		resultPath.addRectangle((float) (x - w/2), (float) (y - w/2), w, w);
	}	

	/**
	 * Collects both end markers into one temporary SWT path, fills it with the current background
	 * color and then disposes it. The start marker sits on the first point and the target marker
	 * on the point at index size - 3.
	 */
	private void fillEndMarkers(Graphics g) {
		org.eclipse.swt.graphics.Path resultPath = new org.eclipse.swt.graphics.Path(null);
		GPointList list = (GPointList) path.getPointList();
		
		GPoint startPoint = list.getPoint(0);		
		IConnectable source = path.getSource();				
		addEndMarker(resultPath, source, startPoint);
		
		GPoint point = list.getPoint(list.size()-3);
		IConnectable target = path.getTarget();
		addEndMarker(resultPath, target, point);
		
		g.fillPath(resultPath);
		resultPath.dispose();
	}

	private void paintRailroadSwitch(Graphics gr, IConnectable c) {
		if(c instanceof RailroadSwitch) {
			DrawUtilities.paintFigure(gr, (OMAbstractModelElement) c);
		}
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		// Disposes the previous shape before replacing it, so repeated updates do not pile up
		// native path resources.
		Utilities.dispose(shapePath);

		shapePath = new org.eclipse.swt.graphics.Path(null);
		DrawUtilities.addSegmentsToPath(shapePath, path.getSegments(), 1);
		
		// Bounds are the extent of the segments, grown on every side by half the path width (at
		// least 4), then moved from path-local to parent coordinates; e.g. width 20 grows each
		// side by 10.
		Utilities.findBoundsOfPath(bounds, shapePath);
		
		double width = ModelUtilities.getPathWidth(path) / 2;
		width = Math.max(width, 4);
		
		bounds.expand((float)width, (float)width);
		
		bounds.translate(path.getX(), path.getY());
		
		createLineColor(path.getLineColor());
	}

	@Override
	public boolean containsPoint(double x, double y, int tolerance) {
		// Paths without a line color cannot be hit; otherwise the tolerance grows by half the path
		// width so a click anywhere on the stroke counts.
		if (path.getLineColor() == null) {
			return false;
		}
		
		double width = ModelUtilities.getPathWidth(path) / 2;		
		return RoadSegmentUtilities.pathContainsPoint(path, x, y, tolerance+width);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		Utilities.dispose(shapePath);
	}

	@Override
	public void zoomChanged(double newZoom) {
		// Only stores the zoom; the next paint uses it.
		zoom = newZoom;
	}
	
	
}
