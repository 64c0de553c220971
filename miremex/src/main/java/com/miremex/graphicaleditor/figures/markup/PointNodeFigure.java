/*
 * Draws a point node as a small square, a circle or a circle with a dashed ring, and over it
 * dotted lines showing which connected paths can turn into which. update() caches the node's
 * position, square bounds and fill color, and a zoom change stores the zoom and reruns update().
 * On each paint the connected paths come from an ancestor CachedLayeredPane when there is one,
 * otherwise from the parent active object. collectPathEnds() sorts their ends into entering and
 * exiting lists, and each pair is drawn as a connecting line.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.graphicaleditor.layers.CachedLayeredPane;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.PathEnd;
import com.miremex.objectmodel.support.SegmentEnd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class PointNodeFigure extends AbstractShapeFigure implements ZoomListener{
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{"x", "y", "Line Color", "Fake node", "Radius"});
	
	/**
	 * Node location cached by update(); paint translates to it, so every shape is drawn around the
	 * origin.
	 */
	private PrecisionPoint position = new PrecisionPoint();
	private PointNode node;
	private double zoom = 1;
	
	public PointNodeFigure(PointNode element) {
		super(element);
		node = element;
	}

	/**
	 * Walks up the parent chain and returns the nearest CachedLayeredPane ancestor, or null when
	 * the figure is detached or has no such ancestor.
	 */
	private CachedLayeredPane findCachedLayeredPane() {
		IFigure parent = this.getParent();

		if (parent == null) {
			return null;
		}

		do {
			if (parent instanceof CachedLayeredPane) {
				return (CachedLayeredPane)parent;
			}
			parent = parent.getParent();
		} while (parent != null);

		return null;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate((float)position.preciseX(), (float)position.preciseY());
		graphics.setAntialias(SWT.ON);
		graphics.setLineJoin(SWT.JOIN_ROUND);
		// Square size shrinks toward 2 as zoom grows: 4 at zoom 1 and 3 at zoom 2.
		float horizontalOffset = (float)(2/zoom + 2);
		float halfOfSize = horizontalOffset/2;
		// Without a fill color nothing is drawn, not even the turn lines.
		if (fillColor != null) {
			graphics.setForegroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
			graphics.setBackgroundColor(fillColor);
			// Fake nodes with a radius below 2 become a filled square; every other node gets a
			// circle.
			if (node.isFakeNode() && node.getRadius() < 2) {
				graphics.fillRectangle(-(int)halfOfSize, -(int) halfOfSize, (int)horizontalOffset, (int)horizontalOffset);
			} else {
				// A radius below 4 gets one unit added and the circle filled, plus a dashed outer
				// ring of radius 8; e.g. radius 1 draws a filled circle of radius 2.
				boolean forceFill = node.getRadius() < 4;
				float radius = (float)node.getRadius();
				if(forceFill) {
					radius = radius + 1; 
				}
				double resultHeight = radius*2;
				double resultWidth = radius*2;
				
				int lineWidth = 1;
				graphics.setLineWidth(lineWidth);

				Path path = new Path(null);
				path.addArc(-radius, -radius, (float)resultWidth, (float)resultHeight, 0f, 360f);
				
				if (forceFill) {
					graphics.fillPath(path);					
				}
				
				graphics.drawPath(path);
				
				path.dispose();

				if (forceFill) {
					path = new Path(null);

					float fakeRadius = 8;
					float fakeResultWidth = fakeRadius*2;
					float fakeResultHeight = fakeRadius*2;
										
					float[] pattern = new float[]{4, 2};					
					
					float sum = pattern[0] + pattern[1];
					// Dash lengths scale with the ring circumference: 16π/6 ≈ 8.38 pattern
					// repeats, so the dashes become 4*8.38/4 ≈ 8.38 on and 2*8.38/4 ≈ 4.19 off.
					float perim = (float)(Math.PI * fakeResultHeight)/sum;
					float onElem = pattern[0] * perim;
					float offElem = pattern[1] * perim;

					LineAttributes lineAtr = new LineAttributes(lineWidth);
					lineAtr.style = SWT.LINE_CUSTOM;
					lineAtr.dash = new float[]{onElem/4, offElem/4};					
					
					graphics.setLineAttributes(lineAtr);
					
					path.addArc(-fakeRadius, -fakeRadius, fakeResultWidth, fakeResultHeight, 0f, 360f);
					graphics.drawPath(path);
					path.dispose();			
				}
				

				List<PathEnd> enteringPathEnds = new ArrayList<>();
				List<PathEnd> exitingPathEnds = new ArrayList<>();

				
				CachedLayeredPane cachedLayeredPane = findCachedLayeredPane();

				Collection<OMPath> relevantPaths;
				// The cached pane supplies the paths; without one, the paths of the enclosing
				// active object are fetched on every repaint, or none when the node has no such
				// parent.
				if (cachedLayeredPane != null) {
					relevantPaths = cachedLayeredPane.getCachedModelPathes(node);
				} else {
					//calculate paths on each repaint 
					OMActiveObjectClass aoc = ModelUtilities.getParentAoc(node);
					if (aoc == null) {
						relevantPaths = Collections.emptyList();
					} else {
						relevantPaths = aoc.getPaths();
					}
				}

				Iterable<IConnection> incomingConnections = node.getIncomingConnections(relevantPaths);
				// Incoming connections meet the node at their end and outgoing ones at their
				// start; this flag decides whether a one-way path end counts as entering or
				// exiting.
				incomingConnections.forEach(conn -> collectPathEnds(exitingPathEnds, enteringPathEnds, conn, false));

				Iterable<IConnection> outgoingConnections = node.getOutgoingConnections(relevantPaths);
				outgoingConnections.forEach(conn -> collectPathEnds(exitingPathEnds, enteringPathEnds, conn, true));

				
				// Turn lines are hairline dotted strokes, one unit on and one unit off.
				LineAttributes lineAtr = new LineAttributes(0 /* hair */);
				lineAtr.style = SWT.LINE_CUSTOM;
				lineAtr.dash = new float[]{1, 1};
				graphics.setLineAttributes(lineAtr);

				// Each exiting end is paired with each entering end, so n exits and m entries draw
				// n*m lines; a bidirectional path paired with its own end would be a U-turn, so
				// that pair is skipped.
				for (PathEnd out : exitingPathEnds) {
					for (PathEnd in : enteringPathEnds) {
						//turn back don't draw in case of bidirectional path
						if(((com.miremex.objectmodel.elements.graphical.markup.Path) out.getElement()).isBidirectional() && out.equals(in)) {							
							continue;
						}
						
						path = new Path(null);
						DrawUtilities.addSegmentsToPath(path, out.createRightSideSegments((SegmentEnd) in), 1);						
						graphics.drawPath(path);						
						path.dispose();
					}
				}
			}
		}		
	}

	/**
	 * A bidirectional path goes into both lists; connections that are not paths are ignored.
	 */
	private void collectPathEnds(List<PathEnd> exitingPathEnds, List<PathEnd> enteringPathEnds, IConnection connection, boolean connectedAtStart) {
		if (connection instanceof com.miremex.objectmodel.elements.graphical.markup.Path) {
			com.miremex.objectmodel.elements.graphical.markup.Path path = (com.miremex.objectmodel.elements.graphical.markup.Path) connection;
			
			PathEnd pathEnd = new PathEnd(path, node, connectedAtStart);
			if (path.isBidirectional()) {
				exitingPathEnds.add(pathEnd);
				enteringPathEnds.add(pathEnd);
			} else {
				if(connectedAtStart) {
					exitingPathEnds.add(pathEnd);
				} else {
					enteringPathEnds.add(pathEnd);
				}				
			}			
		}
	}

	@Override
	public boolean containsPoint(double x, double y, int tolerance) {
		return super.containsPoint(x, y, tolerance);
	}

	/**
	 * Returns the bounds field itself, so callers see the same object that update() modifies.
	 */
	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public void update() {
		// Bounds are a square centred on the node that reaches at least 12 in each direction, or
		// radius + 4 for larger radii; e.g. radius 10 gives 14, a 28 by 28 square.
		double indent = Math.max(12, node.getRadius() + 4);
		
		position.setPreciseLocation(node.getX(), node.getY());
		
		bounds.setPreciseLocation(position);
		bounds.setPreciseSize(0,0);
		bounds.expand(indent, indent);
		
		createFillColor(node.getColor());		
	}
	
	@Override
	public void zoomChanged(double newZoom) {
		zoom = newZoom;
		// Reruns update() after storing the zoom, which paint uses to size the fake-node square.
		update();
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
}
