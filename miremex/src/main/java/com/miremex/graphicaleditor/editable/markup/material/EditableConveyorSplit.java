/*
 * Edits a conveyor spur that sits at an offset along its parent's segments. setPosition projects a
 * dragged point onto those segments, may switch the spur's side, stores the offset, and then
 * places the model point one conveyor width off the line. The parent's segments, shifted half a
 * width toward the current side, are kept per side by createSegments and reused by
 * getShiftedSegments, getShiftedOffset and getPointByOffset. addToPath builds a closed outline
 * from part of those shifted segments. It joins them either to the end of a connected conveyor or
 * to a line shifted further out.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.markup.EditableOffset;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.RoadSegmentShifter;
import com.miremex.ui.StraightRoadSegment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Path;

public class EditableConveyorSplit 
	extends EditableOffset<ConveyorSpur>
	implements ConvweyorConnectable
{

	public EditableConveyorSplit(ConveyorSpur conveyorSplit) {
		super(conveyorSplit);
	}
	
	@Override
	public void setPosition(double x, double y) {
		// Only a segment-model parent gets projection and snapping; any other parent takes the
		// coordinates exactly as given.
		if (model.getParent() instanceof ISegmentModel) {
			ISegmentModel segModel = (ISegmentModel) model.getParent();

			GPrecisionPoint point = new GPrecisionPoint(x, y);
			
			// calc offset
			double offset = RoadSegmentUtilities.getModelOffsetOfPoint(segModel, point);
			// The base point and the direction at the projected offset are what the final position
			// is built from.
			GPrecisionPoint basePoint = new GPrecisionPoint();
			RoadSegmentUtilities.getModelPointAtOffset(segModel, basePoint, offset);
			GVector normal = RoadSegmentUtilities.getModelVectorAtOffset(segModel, offset);

			// The sign of this distance chooses the side: a positive distance means the forward
			// (right) side.
			double distance = RoadSegmentUtilities.getModelSignedDistance(segModel, point);
			double absDistance = Math.abs(distance);			
			
			// A point exactly on the line gives no side, so the current side is kept.
			if (distance != 0) {
				boolean newSide = distance > 0;
				
				// side may change only if the spur has no connections and, for a copy of the origin, the point is more than 15 pixels away
				boolean canChangeSide = 
					(getOrigin() == getModel() || absDistance > 15) && getOrigin().getConnections().isEmpty();
				
				// The side is only written when it really differs and the switch is allowed.
				if (newSide != isOnForwardSide() && canChangeSide) {
					setOnForwardSide(newSide);
				}
			}
			
			setOffset(offset);
			
			// correct position according to spur width
			double widthInPixels = MaterialUtilities.getWidthInPixels((OMConveyor) getOrigin().getParent());
			// For example, a width of 10 px on the left side gives -10, so the point lands 10 px
			// along the negative direction from the base point.
			double wInPixels = getSign() * widthInPixels;
			GPrecisionPoint correctedPoint = PointDistanceUtilities.moveAlong(new GPrecisionPoint(basePoint), normal, wInPixels);
			// The requested x and y are dropped; only the snapped point is stored, so the spur
			// stays one width off the line however far it is dragged.
			model.setX(correctedPoint.preciseX());
			model.setY(correctedPoint.preciseY());
		} else {
			model.setX(x);
			model.setY(y);
		}		
	}
	
	/**
	 * returns position by offset if current model is connected to segment model
	 */
	public void getPointByOffset(GPrecisionPoint out, double offset) {
		// If the parent is not a segment model, out is left as it was.
		if (model.getParent() instanceof ISegmentModel) {
			OMAbstractGraphicalElement segModel = (OMAbstractGraphicalElement) model.getParent();
			
			// for proper distance calculation shifted segments should be used
			RoadSegmentUtilities.getPointAtOffset(getShiftedSegments(), out, offset);
			// The shifted segments are in parent-local coordinates, so the parent's position is
			// added here; addToPath subtracts it again.
			out.translate(segModel.getX(), segModel.getY());
		}
	}
	
	public double getRightDirectionSign() {
		return model.isOnRightSide() ? 1 : -1;
	}

	/**
	 * Returns the list kept for the current side, or else builds it with createSegments, which
	 * also stores it.
	 */
	public List<RoadSegment> getShiftedSegments() {
		boolean rightSide = getRightDirectionSign() > 0;

		if (rightSide && shiftedRightSegments != null) {
			return shiftedRightSegments;
		} else if (!rightSide && shiftedLeftSegments != null) {
			return shiftedLeftSegments;
		}
		
		return createSegments();
	}	

	/**
	 * Maps the offset along the unshifted parent segments to the matching offset along the shifted
	 * ones. It takes the point at that offset into tmp2 and projects tmp2 onto the shifted
	 * segments.
	 */
	public double getShiftedOffset() {
		double offset = getOffset();
		if (model.getParent() instanceof ISegmentModel) {
			RoadSegmentUtilities
					.getPointAtOffset(((ISegmentModel) model.getParent()).getSegments(), tmp2, getOffset());
			offset = RoadSegmentUtilities
					.getOffsetOfPoint(getShiftedSegments(), tmp2);
		}
		
		return offset;
	}
	
	/**
	 * Kept shifted lists, one per side, so side switches can reuse an earlier result.
	 */
	private List<RoadSegment> shiftedRightSegments;
	private List<RoadSegment> shiftedLeftSegments;

	/**
	 * Without a segment-model parent this returns an empty list and clears both kept lists.
	 */
	public List<RoadSegment> createSegments() {
		List<RoadSegment> segs = Collections.emptyList();
		
		if (model.getParent() instanceof ISegmentModel) {
			segs = RoadSegmentShifter.shift(((ISegmentModel) model.getParent()).getSegments(), getSideOffset());
			
			if (getRightDirectionSign() > 0) {
				shiftedRightSegments = segs;
			} else {
				shiftedLeftSegments = segs;
			}
		} else {
			shiftedRightSegments = null;
			shiftedLeftSegments = null;
		}
		
		return segs;
	}

	private double getSideOffset() {
		if (model.getParent() instanceof ISegmentModel) {
			// if spur is attached to segments we have to shift them one half of width
			return MaterialUtilities.getWidthInPixels((OMConveyor) getOrigin().getParent()) / 2 * getSign();
		}
		
		return 0;
	}
	
	/**
	 * Hanging connections are ignored by the spur.
	 */
	@Override
	public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
	}

	private double getConnectionWidth(OMConveyor conveyor) {
		// Twice the conveyor width, or 20 when no conveyor is given.
		return conveyor != null ? 2 * MaterialUtilities.getWidthInPixels(conveyor) : 20;
	}
	
	public boolean isOnForwardSide() {
		return model.isOnRightSide();
	}

	public double getSign() {
		return model.isOnRightSide() ? 1 : -1;
	}

	public void setOnForwardSide(boolean onForwardSide) {
		model.setOnRightSide(onForwardSide);
	}

	public void addToPath(org.eclipse.swt.graphics.Path path, double percent) {
		// Any other parent draws a 20 by 10 rectangle centred on the origin, scaled by percent.
		if (model.getParent() instanceof OMConveyor) {
			
			Conveyor spurParent = (Conveyor) model.getParent();
			
			GPrecisionPoint startPoint = new GPrecisionPoint();
			GPrecisionPoint endPoint = new GPrecisionPoint();
			
			// conveyor connected to the spur, if any
			Collection<? extends OMAbstractModelElement> conv = getOrigin().getConnections();
			OMConveyor conveyor = null;
			// Only the first connection is used.
			if (!conv.isEmpty()) {
				conveyor = (OMConveyor) conv.iterator().next();
			}
			
			Conveyor originSpurParent = (Conveyor) getOrigin().getParent(); 

			// Without a connection, the gap is twice the origin parent's width, split evenly on
			// each side of the offset.
			double w = getConnectionWidth(conveyor != null ? conveyor : originSpurParent);
			double startW = w/2;
			double endW = w/2;
			List<RoadSegment> endingLines = null;
			if (conveyor != null) {
				// The last argument is true when the connected conveyor starts at this spur's
				// origin.
				ConveyorEnd end = new ConveyorEnd(conveyor, null, conveyor.getSource() == getOrigin());
				
				// The reversed end direction is dotted with the parent's direction at the offset;
				// this measures how the conveyor leans along the spur.
				double dotProduct = end.getDirection().getMultiplied(-1)
						.getDotProduct(RoadSegmentUtilities.getVectorAtOffset(spurParent.getSegments(), getOffset()));
				
				double convW = MaterialUtilities.getWidthInPixels(conveyor);
				
				// With a conveyor width of 10 and a dot of 0.6, endW is 4 and startW is 10. With a
				// dot of -0.6 they swap. With a dot of 0, both are 10.
				endW = convW - convW * (dotProduct > 0 ? dotProduct : 0);
				startW = convW - convW * (dotProduct < 0 ? -dotProduct : 0);
			
				endingLines = new ArrayList<RoadSegment>();
				
				// The end points are swapped by side, so the ending line runs the same way as the
				// spur segments.
				GPrecisionPoint p1 = isOnForwardSide() ? end.getLeftEndPoint() : end.getRightEndPoint();
				GPrecisionPoint p2 = !isOnForwardSide() ? end.getLeftEndPoint() : end.getRightEndPoint();
				
				// The end points are moved into parent-local coordinates. They are then moved by
				// the gap between this spur's point and the origin's point, so a copy draws its
				// end at its own place.
				PointDistanceUtilities.translateByElement(p2, spurParent, -1);
				PointDistanceUtilities.translateByElement(p1, spurParent, -1);
				
				GPrecisionPoint middle = new GPrecisionPoint();
				GPrecisionPoint middleO = new GPrecisionPoint();
				RoadSegmentUtilities.getModelPointAtOffset(originSpurParent, middleO, getOrigin().getOffset());
				RoadSegmentUtilities.getModelPointAtOffset(spurParent, middle, getOffset());
				
				PointDistanceUtilities.translateByPoint(p2, middle, 1);
				PointDistanceUtilities.translateByPoint(p1, middle, 1);
				PointDistanceUtilities.translateByPoint(p2, middleO, -1);
				PointDistanceUtilities.translateByPoint(p1, middleO, -1);
				
				endingLines.add(new StraightRoadSegment(p1, p2));
			}
			
			double offset = getShiftedOffset();
			// For example, an offset of 50 with startW 10 and endW 4 spans from 40 to 54 along the
			// shifted segments.
			double startBase = offset - startW;
			double endBase = offset + endW;
			getPointByOffset(startPoint, startBase);
			getPointByOffset(endPoint, endBase);
			
			// Undo the parent translation that getPointByOffset added.
			startPoint.translate(-spurParent.getX(), -spurParent.getY());
			endPoint.translate(-spurParent.getX(), -spurParent.getY());
			
			// from origin
			if (conveyor == null) {
				// Without a connection, the far edge is the parent line shifted by the side offset
				// plus three quarters of the origin width. For a width of 8 on the right side,
				// that is 4 + 6 = 10 px.
				double originSpurWidth = MaterialUtilities.getWidthInPixels(originSpurParent);
				List<RoadSegment> segs = RoadSegmentShifter.shift(spurParent.getSegments(), getSideOffset()  + originSpurWidth * 3.0 / 4 * getSign());
				double startDistance = RoadSegmentUtilities.getOffsetOfPoint(segs, startPoint);
				double endDistance = RoadSegmentUtilities.getOffsetOfPoint(segs, endPoint);
				endingLines = RoadSegmentShifter.getPart(segs, startDistance, endDistance - startDistance);
			}
			
			// add spur part to path
			List<RoadSegment> shiftedSegments = getShiftedSegments();
			// The end points are projected back onto the shifted segments to cut out the spur part
			// between them.
			double startDistance = RoadSegmentUtilities.getOffsetOfPoint(shiftedSegments, startPoint);
			double endDistance = RoadSegmentUtilities.getOffsetOfPoint(shiftedSegments, endPoint);
			List<RoadSegment> partialSegments =  RoadSegmentShifter.getPart(shiftedSegments, startDistance, endDistance - startDistance);
			
			// add closing lines
			GPrecisionPoint tailEndPoint = partialSegments.get(0).getStartPoint();
			GPrecisionPoint headEndPoint  = partialSegments.get(partialSegments.size() - 1).getEndPoint();
			
			GPrecisionPoint tailStartPoint = endingLines.get(0).getStartPoint();
			GPrecisionPoint headStartPoint  = endingLines.get(endingLines.size() - 1).getEndPoint();
			
			partialSegments.add(new StraightRoadSegment(headEndPoint, headStartPoint));
			partialSegments.addAll(RoadSegmentShifter.reverse(endingLines));				
			partialSegments.add(new StraightRoadSegment(tailStartPoint, tailEndPoint));
			
			DrawUtilities.addSegmentsToPath(path, partialSegments, percent);
			
			// Closing the path makes the outline fillable.
			path.close();
			
		} else {
			float w = (float) (20 * percent);
			float h = (float) (10 * percent);
			
			path.addRectangle(-w / 2, -h / 2, w, h);
		}
	}

	/**
	 * Connecting and dropping do nothing for a spur.
	 */
	@Override
	public void connect(Set<OMAbstractModelElement> selectedElements) {		
	}

	@Override
	public void drop(Set<OMAbstractModelElement> selectedElements) {		
	}
	
}
