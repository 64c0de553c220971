/*
 * Edits a conveyor whose ends snap onto conveyor nodes. snapPointOnElement asks
 * findConnectablePoint for the attachment location in tempPoint, then moves the end. For transfer
 * tables and turn stations that already have connections, it also reshapes the end so the conveyor
 * approaches along the line from the node's center. Copies of the point list taken before that
 * reshaping let resetSourcePoints and resetTargetPoints undo it. normalize clears those copies and
 * the inserted-points flag. Every point update and every connect also reconnects cranes.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.IConnectCrane;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableConveyor extends EditableConnectableSegments<Conveyor> implements IConnectCrane, ConvweyorConnectable  {

	/**
	 * Point list copied before the first node adjustment of an end; the reset methods restore it,
	 * and normalize clears it.
	 */
	private GPointList sourceSavedPoints;
	private GPointList targetSavedPoints;
	/**
	 * Keeps the three extra points from being inserted more than once until a reset or normalize
	 * clears it.
	 */
	private boolean insertedPoints = false;

	public EditableConveyor(Conveyor model) {
		super(model);
	}

	@Override
	public void normalize(IEditable eOrigin) {
		super.normalize(eOrigin);
		sourceSavedPoints = null;
		targetSavedPoints = null;
		insertedPoints = false;
	}


	@Override
	public PrecisionPoint snapPointOnElement(Point point, int idx, IConnectable element) {
		// Edits a copy; the model changes only through omSetPoints when the end actually moves.
		GPointList pl = model.getPointList().getCopy();
		EclipseGeometry.setLocation(tempPoint, point);
		boolean isSource = idx == 0;
		findConnectablePoint(element, point, isSource , PathHelper.getTolerance((OMConveyor)getOrigin()));
		// realLoc keeps the absolute snapped location to return, while tempPoint is made relative
		// for storing.
		GPrecisionPoint realLoc = new GPrecisionPoint(tempPoint);
		tempPoint.translate(-getX(), -getY());
		// No change when the snapped location equals the current end point.
		if (!tempPoint.equals(pl.getPoint(idx))) {
			RoadSegmentUtilities.movePoint(idx, tempPoint, pl);
			if ((element instanceof TransferTable || element instanceof TurnStation) // only for station and transfer table
					&& ((AbstractConveyorNode)element).getConnections().size() > 0) {
				// save points if needed
				if (!sourceNeedsReset) {
					sourceSavedPoints = model.getPointList().getCopy();
				}
				if (!targetNeedsReset) {
					targetSavedPoints = model.getPointList().getCopy();
				}
				// compute center of the node
				final GPrecisionPoint center = PointDistanceUtilities.getCenter((OMAbstractModelElement) element);;
				final GPrecisionPoint modifiableCenter = new GPrecisionPoint(center);
				modifiableCenter.translate(-getX(), -getY());
				GVector dist = PointDistanceUtilities.getDirection(center, realLoc);
				final int srcIdx = isSource ? 0 : pl.size() - 6;
				// Point 3 for the source, or size-6 for the target, is the guiding point next to
				// the end; with 10 points the target uses index 4.
				final int tgIdx = isSource ? 3 : pl.size() - 6;

				if (RoadSegmentUtilities.isCurvedSegment(srcIdx, pl)) {
					GPrecisionPoint src = new GPrecisionPoint(),
									tg  = new GPrecisionPoint();
					pl.getPoint(src, idx);
					pl.getPoint(tg, tgIdx);

					// If the end, the guiding point and the node center are not collinear, three
					// copies of the end are inserted at idx to add a curved section.
					final boolean needInsert = !PointDistanceUtilities.isOnLine(src, tg, modifiableCenter);
					if (needInsert && !insertedPoints) {
						pl.insertPoint(src, idx);
						pl.insertPoint(src, idx);
						pl.insertPoint(src, idx);
						insertedPoints = true;
					}
					if (insertedPoints)	{
						// The guiding point is placed 20 units from the snapped end along the
						// center-to-end direction, then the control points around it and around
						// the end are adjusted.
						PointDistanceUtilities.moveAlong(tempPoint, dist, 20);
						pl.setPoint(tempPoint, (isSource ? 3 : pl.size() - 6));
						RoadSegmentUtilities.adjustControlPoints(isSource ? 3 : pl.size() - 6, pl);
						RoadSegmentUtilities.adjustControlPoints(isSource ? 0 : pl.size() - 9, pl);
					}
				} else {
					// For a straight end, a single neighbour point is moved 10 units along the
					// same direction.
					int toBeReplaced = isSource ? 2 : idx+1;
					PointDistanceUtilities.moveAlong(tempPoint, dist, 10);
					pl.setPoint(tempPoint, toBeReplaced);
				}

				if (isSource) {
					sourceNeedsReset = true;
				} else {
					targetNeedsReset = true;
				}

			}
			Utilities.round(pl, idx - 3, 9);
			omSetPoints(pl);
		}
		// The caller gets the absolute snapped location, not the relative one stored.
		return EclipseGeometry.fromPoint(realLoc);
	}

	@Override
	protected void resetSourcePoints() {
		// A saved copy takes precedence; without one the superclass reset applies.
		if (sourceSavedPoints!=null) {
			omSetPoints(sourceSavedPoints);
			insertedPoints = false;
		} else {
			super.resetSourcePoints();
		}
	}

	@Override
	protected void resetTargetPoints() {
		if (targetSavedPoints!=null) {
			omSetPoints(targetSavedPoints);
			insertedPoints = false;
		} else {
			super.resetTargetPoints();
		}
	}

	/**
	 * Places result at the node center moved by offset toward the conveyor's guiding point (index
	 * 3 or size-6), in absolute coordinates.
	 */
	public static void projectBasePoint(PrecisionPoint result, OMConveyor conveyor, AbstractConveyorNode e, double offset, boolean source) {
		OMPointList pl = conveyor.getPointList();
		final int tgIdx = source ? 3 : pl.size() - 6;
		GPrecisionPoint input = new GPrecisionPoint(pl.get(tgIdx));
		input.translate(conveyor.getX(), conveyor.getY());
		GPrecisionPoint collPoint = PointDistanceUtilities.getCenter(e);
		GVector dist = PointDistanceUtilities.getDirection(collPoint, input);
		PointDistanceUtilities.moveAlong(collPoint, dist, offset);
		EclipseGeometry.setLocation(result, collPoint);
	}

	@Override
	protected void findConnectablePoint(IConnectable element, Point point, boolean isFirst, double tolerance) {
		// Spurs ignore point and tolerance and use the spur's own connection point.
		if (element instanceof ConveyorSpur) {
			// attach to the connection point of the spur element (i.e. diverter)
			ConveyorSpur spur = (ConveyorSpur)element;
			MaterialUtilities.getConnectionPoint(tempPoint, spur, spur, getOrigin());
			return;
		}
		boolean applyAdjustment = element instanceof Turntable || element instanceof TransferTable || element instanceof TurnStation;
		if (!applyAdjustment) {
			super.findConnectablePoint(element, point, isFirst, tolerance);
		} else {
			final int final_end = isFirst ? 3 : getPointsCount() - 6;
			final GPrecisionPoint	elCenter = PointDistanceUtilities.getCenter((OMAbstractModelElement) element);
			final GPrecisionPoint	conveyorEnd = new GPrecisionPoint(  model.getPointList().getPoint(final_end));
			conveyorEnd.translate(getX(), getY());
			// Direction from the node center toward the conveyor's guiding point, both in absolute
			// coordinates.
			GVector vec = PointDistanceUtilities.getDirection(elCenter, conveyorEnd);

			// adjust the point according to the connection offset
			AbstractConveyorNode node = ((AbstractConveyorNode)element);
			double offset = MaterialUtilities.getConnectionOffset(getOrigin(), node);
			if (!(element instanceof Turntable)) {
				GPrecisionPoint current = new GPrecisionPoint(elCenter);
				PointDistanceUtilities.moveAlong(current, vec, offset);

				// Other conveyors attached to the node, excluding the one being edited; after
				// sorting, the first one's angle fixes the base direction.
				List<ConveyorEnd> sortedEnds = new ArrayList<ConveyorEnd>();
				for (Object c : node.getIncomingConnections()) {
					if ((c instanceof OMConveyor) && c != getOrigin()) {
						sortedEnds.add( new ConveyorEnd((OMConveyor) c, node, false));
					}
				}
				for (Object c : node.getOutgoingConnections()) {
					if ((c instanceof OMConveyor) && c != getOrigin()) {
						sortedEnds.add( new ConveyorEnd((OMConveyor) c, node, true));
					}
				}
				Collections.sort(sortedEnds);

				// With no other conveyor attached, the end goes offset units from the center along
				// vec.
				if (sortedEnds.size() == 0) {
					tempPoint.setPreciseLocation(elCenter.preciseX() + offset * vec.x, elCenter.preciseY() + offset*vec.y);
					return;
				}

				double baseAngle = -sortedEnds.get(0).getAngle() * Math.PI / 180; // invert for OM coordinates

				// possible angles
				GPrecisionPoint bestBasePoint = new GPrecisionPoint();
				GPrecisionPoint basePoint = new GPrecisionPoint();

				double bestDist = 10000;
				GVector baseVec = new GVector(0, 0);
				List<Double> angles = new ArrayList<Double>();

				// A transfer table has four candidate sides 90 degrees apart; a turn station has
				// two opposite sides.
				if (element instanceof TransferTable) {
					for (int i = 0 ; i < 4 ;i ++) {
						final double curAngle = baseAngle + i * Math.PI / 2;
						angles.add(curAngle);
					}
				} else {
					angles.add(baseAngle);
					angles.add(baseAngle + Math.PI);
				}
				for (double angle : angles) {
					double maxWidth = 0;
					for (ConveyorEnd end : sortedEnds) {
						final double alpha = -end.getAngle() * Math.PI / 180; // invert for OM coordinate system
						// An existing end is perpendicular when the angle difference is ±90°
						// modulo 360; half the widest such conveyor sets the distance, e.g. widths
						// 30 and 20 give 15, or offset if none.
						final double beta1 = Math.abs(angle - alpha);
						// find that the angle between the current and the previous are nearly rectangular
						boolean rectangular = CoordinateRounder.isNearZero( (beta1 + Math.PI / 2) % (2 * Math.PI))
									|| CoordinateRounder.isNearZero( (beta1 - Math.PI / 2) % (2 * Math.PI));
						if (rectangular) {
							maxWidth = Math.max(maxWidth, MaterialUtilities.getWidthInPixels((OMConveyor)end.getElement()));
						}
					}
					maxWidth = maxWidth / 2;
					if (maxWidth == 0) {
						maxWidth = offset;
					}
					baseVec.x = Math.cos(angle);
					// Angle 0 gives direction (1,0) and π/2 gives (0,-1).
					baseVec.y = -Math.sin(angle);

					basePoint.setPreciseLocation(elCenter);
					PointDistanceUtilities.moveAlong(basePoint, baseVec, maxWidth);
					boolean intersect = false;
					for (ConveyorEnd end : sortedEnds) {
						final GPrecisionPoint connRefPoint = new GPrecisionPoint(end.getPoint());
						connRefPoint.translate(elCenter);

						// skip candidates occupied by another connected conveyor
						if (end.getElement() != getOrigin() && PointDistanceUtilities.isNear(connRefPoint, basePoint, 0.1)) {
							intersect = true;
						}
					}
					// Among unoccupied candidates, the one nearest tempPoint wins, and it must be
					// closer than 10000.
					final double curDist= basePoint.getDistance(tempPoint);
					if (bestDist > curDist ) {
						if (!intersect) {
							bestDist = curDist;
							bestBasePoint.setPreciseLocation(basePoint);
						}
					}
				}
				tempPoint.setPreciseLocation(bestBasePoint);
			} else {
				// Turntables simply use offset from the center toward the guiding point.
				tempPoint.setPreciseLocation(elCenter);
				PointDistanceUtilities.moveAlong(tempPoint, vec, offset);
			}
		}
	}

	@Override
	public void omSetPoints(OMPointList p) {
		super.omSetPoints(p);
		// Cranes are reconnected after every point change so they follow the conveyor's new path.
		connectCranes(model, getOrigin());
	}

	@Override
	public void connect(Set<OMAbstractModelElement> newModels) {
		connectSource(getSourcePoint(), newModels);
		connectTarget(getTargetPoint(), newModels);
		// Ends connect first, then cranes are reconnected against the updated model.
		connectCranes(model, getOrigin());
	}

	/**
	 * Starts as an immutable empty set; the setter replaces the reference.
	 */
	private Set<IEditable>  hangingCranes = Collections.emptySet();

	@Override
	public void setHangingCranes(Set<IEditable> cranes) {
		hangingCranes = cranes;
	}

	@Override
	public Set<IEditable> getHangingCranes() {
		return hangingCranes;
	}



}
