/*
 * Geometry rules for editing statecharts. validate decides whether a candidate element may take
 * its new bounds within its active object class. It builds per-type boxes with getBoundsOf and
 * checks dangling transition ends with validateTransition. findConnectableTarget picks the element
 * under a point, and findConnectablePoint moves an attachment point onto that element's outline.
 * The four static rectangles are scratch state that every validate call overwrites.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;
import com.miremex.objectmodel.elements.graphical.statechart.OMFinalState;
import com.miremex.objectmodel.elements.graphical.statechart.OMHistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.util.StateChartUtilities;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.GeometryUtils;

import java.util.Collection;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class StateChartHelper {
	/**
	 * Only static members exist, so the constructor is private and no instances are made.
	 */
	private StateChartHelper() {

	}

	/**
	 * Half-width in pixels of the band around a composite state's border in which
	 * findConnectableTarget selects that composite state.
	 */
	private static final int hitMargin = 8;
	/**
	 * Minimum distance in pixels that findConnectablePoint keeps an attachment point from a
	 * state's corners along the edge it lands on.
	 */
	private static final int connectionMargin = 10;

	/**
	 * Used for both history and final states, for their boxes in getBoundsOf and as the attachment
	 * circle (radius 8) in findConnectablePoint.
	 */
	private static int HISTORY_STATE_DIAMETER = 16;

	/**
	 * Scratch rectangles reused by validate; each call overwrites them, so nothing in them is
	 * meaningful between calls.
	 */
	private static PrecisionRectangle sourceBounds = new PrecisionRectangle();
	private static PrecisionRectangle sourceExpandedBounds = new PrecisionRectangle();
	private static PrecisionRectangle targetBounds = new PrecisionRectangle();
	private static PrecisionRectangle targetExpandedBounds = new PrecisionRectangle();

	/**
	 * Checks intersection (i.e. not just coincidence) of candidate's box and other boxes of the same active object class.
	 * @param element element being validated
	 * @param candidate element whose bounds are checked
	 * @param elementsToIgnore elements skipped by the check, may be null
	 * @return true if the candidate does not collide with other elements
	 */
	public static boolean validate(OMAbstractStateChartElement element, OMAbstractStateChartElement candidate, Set<OMAbstractModelElement> elementsToIgnore) {
		// For a transition only its shape is checked, and candidate is cast to OMTransition, so
		// candidate must be a transition too; a transition whose first and last points coincide is
		// rejected.
		if (element instanceof OMTransition) {
			GPointList pl = (GPointList)((OMTransition)candidate).getPointList();
			return !GeometryUtils.equals(pl.getFirstPoint(), pl.getLastPoint());
		}
		
		
		// An element with no parent class has nothing to collide with, so it always passes.
		OMActiveObjectClass aoc = (OMActiveObjectClass) element.getParent();
		if(aoc == null) {
			return true;
		}
		
		getBoundsOf(sourceBounds, candidate);
		// The grown copies require one pixel of clearance: a nested box must sit at least a pixel
		// inside its container, and two separate boxes closer than that collide.
		sourceExpandedBounds.x = sourceBounds.x - 1;
		sourceExpandedBounds.y = sourceBounds.y - 1;
		sourceExpandedBounds.width = sourceBounds.width + 2;
		sourceExpandedBounds.height = sourceBounds.height + 2;

		for (OMAbstractStateChartElement target : aoc.getStateChartElements()) {
			// The element itself is skipped so that a moved element is not compared with its own
			// old position.
			if(target.equals(element) || (elementsToIgnore  != null && elementsToIgnore.contains(target))) {
				continue;
			}

			getBoundsOf(targetBounds, target);
			if(target instanceof OMBaseState) {
				targetExpandedBounds.x = targetBounds.x - 1;
				targetExpandedBounds.y = targetBounds.y - 1;
				targetExpandedBounds.width = targetBounds.width + 2;
				targetExpandedBounds.height = targetBounds.height + 2;
				
				// check assigned node inside composite state
				if (candidate instanceof OMState && sourceBounds.contains(targetExpandedBounds)) {
					continue;
				}

				// check candidate is inside other state
				if (target instanceof OMState && targetBounds.contains(sourceExpandedBounds)) {
					continue;
				}

				// check intersection
				if(sourceExpandedBounds.intersects(targetExpandedBounds)) {
					return false;
				}
			}
			// check that edges are not moved to another edges
			else if (target instanceof OMTransition && candidate instanceof IConnectable) {
				OMTransition transition = (OMTransition) target;
				GPointList pl = (GPointList)transition.getPointList();
				// check start point
				if(transition.getSource() == null) {
					// Point-list coordinates are relative to the transition's position, hence the
					// translation by its x and y.
					Point p = EclipseGeometry.fromPoint(pl.getFirstPoint()).getTranslated(transition.getX(), transition.getY());
					if(sourceBounds.contains(p)) {
						if(!validateTransition((IConnectable) candidate, transition.getTarget())) {
							return false;
						}
					}
				}
				// check end point
				if(transition.getTarget() == null) {
					Point p = EclipseGeometry.fromPoint(pl.getLastPoint()).getTranslated(transition.getX(), transition.getY());
					if(sourceBounds.contains(p)) {
						// At a loose end the candidate becomes the target, with the existing
						// source kept.
						if(!validateTransition(transition.getSource(),(IConnectable) candidate)) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Writes the element's box into rect, one pixel larger on each side than the drawn shape. A
	 * state uses its x,y as the top-left corner. Branch, history and final states use x,y as the
	 * centre; for example, a history state at (100,50) gives (92,42) with size 17x17. For other
	 * element types only the origin is set and rect keeps its previous size.
	 */
	public static void getBoundsOf(PrecisionRectangle rect, OMAbstractStateChartElement stateChartElement) {
		rect.setPreciseX(stateChartElement.getX());
		rect.setPreciseY(stateChartElement.getY());

		if(stateChartElement instanceof OMState) {
			OMState state = (OMState)stateChartElement;
			rect.setPreciseSize(state.getWidth()+2, state.getHeight()+2);
		} else if(stateChartElement instanceof OMBranch) {
			rect.setPreciseSize(FigureConstants.BRANCH_DIMENSION.width+2, FigureConstants.BRANCH_DIMENSION.height+2);
			rect.setPreciseX(rect.preciseX() - FigureConstants.BRANCH_DIMENSION.width/2 - 1);
			rect.setPreciseY(rect.preciseY() - FigureConstants.BRANCH_DIMENSION.height/2 - 1);
		} else if(stateChartElement instanceof OMHistoryState) {
			rect.setPreciseSize(HISTORY_STATE_DIAMETER + 1, HISTORY_STATE_DIAMETER + 1);
			rect.setPreciseX(rect.preciseX() - HISTORY_STATE_DIAMETER/2);
			rect.setPreciseY(rect.preciseY() - HISTORY_STATE_DIAMETER/2);
		} else if(stateChartElement instanceof OMFinalState) {
			rect.setPreciseSize(HISTORY_STATE_DIAMETER + 1, HISTORY_STATE_DIAMETER + 1);
			rect.setPreciseX(rect.preciseX() - HISTORY_STATE_DIAMETER/2);
			rect.setPreciseY(rect.preciseY() - HISTORY_STATE_DIAMETER/2);
		}
	}

	public static IConnectable findConnectableTarget(Point point, IOriginable sourceFigure, Set<OMAbstractModelElement> elementsToIgnore) {
		// elementsToIgnore is dereferenced without a null check here, unlike in validate.
		OMActiveObjectClass aoc = (OMActiveObjectClass) sourceFigure.getOrigin().getParent();
		if (aoc == null) {
			return null;
		}

		IConnectable best = null;
		PrecisionRectangle boundsBest = new PrecisionRectangle();
		PrecisionRectangle bounds = new PrecisionRectangle();

		for (OMAbstractStateChartElement e : aoc.getStateChartElements()) {
			if(elementsToIgnore.contains(e)) {
				continue;
			}
			
			// A composite state is taken only while nothing has been chosen, and only near its
			// border. For example, a 200x100 state at (0,0) gets bounds 202x102; point (5,50) lies
			// in the 8-pixel band and hits, while (50,50) lies in the inner area and does not.
			if (best == null && e instanceof OMState && StateChartUtilities.isComposite((OMState)e)) {
				getBoundsOf(bounds, e);
				if(bounds.getExpanded(hitMargin, hitMargin).contains(point) 
				&& !bounds.getExpanded(-hitMargin, -hitMargin).contains(point)) {
					best = (OMState) e;
					boundsBest.setBounds(bounds);
				}
			}
			else if(e instanceof IConnectable) {
				getBoundsOf(bounds, e);
				if(bounds.contains(point)) {
					// An element replaces the current choice when its box lies inside the chosen
					// one, so nested elements win over their containers; the result can depend on
					// the order of getStateChartElements.
					if(best == null || boundsBest.contains(bounds)) {
						best = (IConnectable) e;
						getBoundsOf(boundsBest, e);
					}
				}
			}
		}
		return best;
	}

	/**
	 * point is both input and output: its current position is the proposed attachment point and is
	 * overwritten with the position on the connectable's outline, seen from sourcePoint at the
	 * other end of the connection.
	 */
	public static void findConnectablePoint(IConnectable connection, PrecisionPoint point, PrecisionPoint sourcePoint) {
		if(connection instanceof OMHistoryState) {
			OMHistoryState omHistoryState = (OMHistoryState) connection;

			// Places the point on a circle of radius 8 around the centre, facing sourcePoint; for
			// a centre (100,100) and source (100,0), atan2 gives -90 degrees and the result is
			// (100,92).
			double angle = Math.atan2(sourcePoint.preciseY() - omHistoryState.getY(), sourcePoint.preciseX() - omHistoryState.getX());
			point.setPreciseX(omHistoryState.getX() + HISTORY_STATE_DIAMETER*Math.cos(angle)/2);
			point.setPreciseY(omHistoryState.getY() + HISTORY_STATE_DIAMETER*Math.sin(angle)/2);
		} else if(connection instanceof OMFinalState) {
			OMFinalState omFinalState = (OMFinalState) connection;

			double angle = Math.atan2(sourcePoint.preciseY() - omFinalState.getY(), sourcePoint.preciseX() - omFinalState.getX());
			point.setPreciseX(omFinalState.getX() + HISTORY_STATE_DIAMETER*Math.cos(angle)/2);
			point.setPreciseY(omFinalState.getY() + HISTORY_STATE_DIAMETER*Math.sin(angle)/2);
		} else if(connection instanceof OMBranch) {
			OMBranch omBranch = (OMBranch) connection;

			// snap the direction to the nearest multiple of 90 degrees
			double angle = Math.toRadians(Math.round(Math.toDegrees(Math.atan2(sourcePoint.preciseY() - omBranch.getY(), sourcePoint.preciseX() - omBranch.getX()))/90.0)*90);
			point.setPreciseX(omBranch.getX() + FigureConstants.BRANCH_DIMENSION.width*Math.cos(angle)/2);
			point.setPreciseY(omBranch.getY() + FigureConstants.BRANCH_DIMENSION.height*Math.sin(angle)/2);
		} else if(connection instanceof OMState) {
			OMState omState = (OMState)connection;

			double left = omState.getX();
			double top = omState.getY();
			double right = omState.getX() + omState.getWidth();
			double bottom = omState.getY() + omState.getHeight();

			// A source inside the state moves the point to whichever edge the point itself is
			// nearest.
			boolean sourceInside = sourcePoint.preciseX() >= left && sourcePoint.preciseX() <= right 
					&& sourcePoint.preciseY() >= top && sourcePoint.preciseY() <= bottom;

			// hitY and hitX tell whether the point lies strictly within the state's vertical and
			// horizontal spans.
			boolean hitY = point.preciseY() > top && point.preciseY() < bottom;
			boolean hitX = point.preciseX() > left && point.preciseX() < right;

			if(sourceInside) {
				double leftDistance = point.preciseX() - left;
				double rightDistance = right - point.preciseX();
				double topDistance = point.preciseY() - top;
				double bottomDistance = bottom - point.preciseY();

				double minDistance = Math.min(Math.min(leftDistance, rightDistance), Math.min(topDistance, bottomDistance));
				if(minDistance == leftDistance) {
					point.setPreciseX(left);
				} else if(minDistance == rightDistance) {
					point.setPreciseX(right);
				} else if(minDistance == topDistance) {
					point.setPreciseY(top);
				} else if(minDistance == bottomDistance) {
					point.setPreciseY(bottom);
				}
			} else if(hitX) {
				if (sourcePoint.preciseY() < top) {
					point.setPreciseY(top);
				} else if (sourcePoint.preciseY() > bottom) {
					point.setPreciseY(bottom);
				} else {
					point.setPreciseY(sourcePoint.preciseY());
					point.setPreciseX(2*sourcePoint.preciseX() < left + right ? left : right);
				}
			} else if(hitY) {
				if (sourcePoint.preciseX() < left) {
					point.setPreciseX(left);
				} else if (sourcePoint.preciseX() > right) {
					point.setPreciseX(right);
				} else {
					point.setPreciseX(sourcePoint.preciseX());
					point.setPreciseY(2*sourcePoint.preciseY() < top +bottom ? top : bottom);
				}
			} else {
				// With the point outside both spans, the source's position decides: within a span
				// it projects straight onto the facing edge, otherwise the point goes to the
				// corner nearest the source.
				if(sourcePoint.preciseX() > left && sourcePoint.preciseX() < right) {
					point.setPreciseX(sourcePoint.preciseX());
					point.setPreciseY(2*sourcePoint.preciseY() < top + bottom ? top : bottom);
				} else if(sourcePoint.preciseY() > top && sourcePoint.preciseY() < bottom) {
					point.setPreciseX(2*sourcePoint.preciseX() < left + right ? left : right);
					point.setPreciseY(sourcePoint.preciseY());
				} else {
					point.setPreciseX(sourcePoint.preciseX() <= left ? left : right);
					point.setPreciseY(sourcePoint.preciseY() <= top ? top : bottom);
				}
			}

			// The segment from the source is steep when it rises more than 45 degrees; the
			// division happens only when the horizontal gap is at least 1, so it never divides by
			// zero.
			boolean isVertical = Math.abs(sourcePoint.preciseX() - point.preciseX()) < 1 || Math.abs((sourcePoint.preciseY() - point.preciseY())/(sourcePoint.preciseX() - point.preciseX())) > 1;

			boolean hitXedge = point.preciseX() == left || point.preciseX() == right;
			boolean hitYedge = point.preciseY() == top || point.preciseY() == bottom;

			// Keeps the point connectionMargin away from corners. For example, a state spanning
			// 0..100 by 0..50 with source (-20,-20) gives corner (0,0); the 45-degree line is not
			// steep, so y is clamped to give (0,10). On a state narrower than 20, the second clamp
			// wins.
			if(hitXedge && hitYedge && isVertical || !hitXedge) {
				if(point.preciseX() < left + connectionMargin) {
					point.setPreciseX(left + connectionMargin);
				} if(point.preciseX() > right - connectionMargin) {
					point.setPreciseX(right - connectionMargin);
				}
			} else if(!hitYedge || hitXedge && !isVertical){
				if(point.preciseY() < top + connectionMargin) {
					point.setPreciseY(top + connectionMargin);
				} if(point.preciseY() > bottom - connectionMargin) {
					point.setPreciseY(bottom - connectionMargin);
				}
			}
		}
	}

	public static boolean validateTransition(IConnectable source, IConnectable target) {
		// Final and history states cannot start a transition, and a branch cannot loop to itself;
		// a null source passes.
		return !(source instanceof OMFinalState || source instanceof OMHistoryState || source == target && source instanceof OMBranch);
	}
}
