/*
 * Merges two segmented paths that meet at a node into one path and removes that node from its
 * container. The first constructor records the original geometry and endpoints, and derives each
 * path's direction from whether its source or target is the node. The second constructor takes the
 * directions directly and leaves node null, which skips all node handling. calculateNewValues
 * builds the merged point list, mergePaths runs the superclass merge and then detaches the node,
 * and undo runs the superclass undo before putting the node back.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.SegmentArc;
import com.miremex.ui.BiArcSegment;
import com.miremex.ui.MarkupSegment;
import com.miremex.ui.CommandGeometry;
import com.miremex.ui.StraightSegment;
import com.miremex.ui.SegmentedPointLists;

/**
 * Command that manages merging two paths into one
 */
public class MergePathCommand<T extends OMAbstractGraphicalElement & IPolylineModel & IConnection & ISegmentModel> extends AbstractMergeCommand<T> {


	/**
	 * Null when built with explicit directions; nodeParent then stays null as well, so undo and
	 * mergePaths leave the container alone.
	 */
	protected IConnectable node;
	protected IContainer nodeParent;
	
	public MergePathCommand(T inPath, T outPath, IConnectable node) {
		this.inPath = inPath;
		this.outPath = outPath;
		this.node = node;

		this.inPathX = inPath.getX();
		this.inPathY = inPath.getY();
		this.pointList = (GPointList) inPath.getPointList();
		this.inPathSource = inPath.getSource();
		this.inPathTarget = inPath.getTarget();
		this.outPuathSource = outPath.getSource();
		this.outPathTarget = outPath.getTarget();
		this.pathParent = getContainer(outPath);
		// This cast requires the node to also be a model element.
		this.nodeParent = getContainer((OMAbstractModelElement)node);
		// An in path that starts at the node is reversed so that it ends there; an out path that
		// ends at the node is reversed so that it starts there.
		this.inReversed = inPath.getSource() == node;
		this.outReversed = outPath.getTarget() == node;
	}
	
	public MergePathCommand(T inPath, T outPath, boolean inReversed, boolean outReversed) {
		this.inPath = inPath;
		this.outPath = outPath;
		this.inReversed = inReversed;
		this.outReversed = outReversed;
	}
	
	@Override
	protected void setInitialValues() {
		super.setInitialValues();
		if (node != null) {
			this.nodeParent = getContainer((OMAbstractModelElement)node); 
		}
	}
	
	@Override
	public void undo() {
		super.undo();
		
		// The transaction is ended only when this call started it, so an enclosing transaction
		// stays open.
		boolean started = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			if (this.nodeParent != null) {
				this.nodeParent.addModelElement((OMAbstractModelElement)node);
			}
		} finally {
			if (started) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	@Override
	protected void calculateNewValues() {
		GPrecisionPoint inTranslatePoint = new GPrecisionPoint(inPath.getX(), inPath.getY());
		GPrecisionPoint outTranslatePoint = new GPrecisionPoint(outPath.getX(), outPath.getY());
		
		// The copies must be GPrecisionPointList instances. The reassignments below keep the list
		// that SegmentedPointLists.reverse returns.
		GPrecisionPointList inPointList = (GPrecisionPointList) inPath.getPointList().getCopy(); 
		GPrecisionPointList outPointList = (GPrecisionPointList) outPath.getPointList().getCopy();

		
		inPointList.translate(inTranslatePoint);
		outPointList.translate(outTranslatePoint);
		
		if (inReversed) {
			inPointList = SegmentedPointLists.reverse(inPointList);
		}
		
		if (outReversed) {
			outPointList = SegmentedPointLists.reverse(outPointList);
		}
		
		GPrecisionPoint tmpPoint = new GPrecisionPoint();
		
		// Needs at least six points in the in list and four in the out list. a and b are read
		// before any removal, at third and sixth from the end, and c is the out list's fourth
		// point.
		GPoint a = inPointList.getPoint(inPointList.size() - 3);
		GPoint b = inPointList.getPoint(inPointList.size() - 6);
		GPoint c = outPointList.getPoint(3);
		
		// The in list's last point is always dropped; the out list's leading points are skipped by
		// starting the copy at i.
		inPointList.removePoint(inPointList.size() - 1);

		// Index of the first out point to copy: 2 by default, and 3 when two matching arcs are
		// fused.
		int i = 2;
		
		// Picks the segment at the joint: the first segment of a reversed in path, the last
		// segment of a reversed out path, matching the point-list reversals.
		MarkupSegment inLastSegment = ((ISegmentModel)inPath).getSegments().get(inReversed ? 0 : ((ISegmentModel)inPath).getSegments().size() - 1);
		MarkupSegment outFirstSegment = ((ISegmentModel)outPath).getSegments().get(outReversed ? ((ISegmentModel)outPath).getSegments().size() - 1 : 0);
		
		if (inLastSegment instanceof StraightSegment && outFirstSegment instanceof StraightSegment) {		
			// For two straight segments, when c lies on the line through a and b, three more in
			// points are removed so the two straight pieces join without a break.
			if (CommandGeometry.isOnLine(c, a, b)) {
				inPointList.removePoint(inPointList.size() - 1);
				inPointList.removePoint(inPointList.size() - 1);
				inPointList.removePoint(inPointList.size() - 1);
			}
		} else if (inLastSegment instanceof BiArcSegment && outFirstSegment instanceof BiArcSegment) {
			BiArcSegment inSegment = (BiArcSegment)inLastSegment;
			BiArcSegment outSegment = (BiArcSegment)outFirstSegment;
			
			SegmentArc inBezierSegment = null;
			SegmentArc outBezierSegment = null;
			// Values within 0.01 count as equal, both for the arc angle and for the coordinate comparison.
			double epsilon = 0.01;
			// The in segment tries getEndArc() first and the out segment tries getStartArc() first.
			// Each falls back to the other when its arc angle is within tolerance of zero.
			if (Math.abs(inSegment.getEndArc().arcAngle) > epsilon) {
				inBezierSegment = inSegment.getEndArc();
			} else if (Math.abs(inSegment.getStartArc().arcAngle) > epsilon) {
				inBezierSegment = inSegment.getStartArc();
			}
			
			if (Math.abs(outSegment.getStartArc().arcAngle) > epsilon) {
				outBezierSegment = outSegment.getStartArc();
			} else if (Math.abs(outSegment.getEndArc().arcAngle) > epsilon) {
				outBezierSegment = outSegment.getEndArc();
			}
			
			if (inBezierSegment != null && outBezierSegment != null) {
				// Adds each path's own offset so the two are compared in absolute terms: in at x
				// 10 with centerX 5 and out at x 12 with centerX 3 gives distX 0.
				double distX = (inPath.getX() + inBezierSegment.centerX) - (outPath.getX() + outBezierSegment.centerX);
				double distY = (inPath.getY() + inBezierSegment.centerY) - (outPath.getY() + outBezierSegment.centerY);
				// Arcs with equal radius and center within tolerance lie on one circle. In that
				// case the in list drops two more points and the out copy starts one point later,
				// at index 3.
				if (Math.abs(inBezierSegment.radius - outBezierSegment.radius) < epsilon && Math.abs(distX) < epsilon && Math.abs(distY) < epsilon) {
					inPointList.removePoint(inPointList.size() - 1);
					inPointList.removePoint(inPointList.size() - 1);
					i = 3;
				}
			}
		}
		
		// Appends the remaining out points. 3D lists are copied element by element with get and
		// add; other lists read each point into tmpPoint and add it.
		for (; i<outPointList.size(); i++) {
			if ((Object)inPointList instanceof GPointList3D && (Object)outPointList instanceof GPointList3D) {
				((GPointList3D)(Object)inPointList).add(((GPointList3D)(Object)outPointList).get(i));
			} else {
				outPointList.getPoint(tmpPoint, i);
				inPointList.addPoint(tmpPoint);
			}			
		}
		
		
		// Restores the in path's original direction.
		if (inReversed) {
			inPointList = SegmentedPointLists.reverse(inPointList);
		}

		// The first point of the joined list becomes the merged path's position.
		OMPoint2D firstNodePosition = inPointList.getFirstPoint();
		newPointList = SegmentedPointLists.normalize(inPointList);
		newX = firstNodePosition.preciseX();
		newY = firstNodePosition.preciseY();
	}
	
	@Override
	protected void mergePaths() {
		// Runs the superclass merge first, then detaches the node when its container is known.
		super.mergePaths();
		
		if (this.nodeParent != null) {
			this.nodeParent.removeModelElement((OMAbstractModelElement)node);
		}
	}	
	
}
