package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.ui.RoadPointUtilities;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Edit operation that creates polylines in a regular way
 */
public class PathCreateOperation extends CreateOperation {

    // indexes in the points list of the first and second points of the next
    // polyline segment
    protected int lastIndex = 3;

    IPointable pointable;
    Connection connection;

    protected int mouseUpsCount = 0;
    protected boolean isDragging = false;
    protected PrecisionPoint tangentPoint = new PrecisionPoint();

    private boolean sourceConnected = false;

    /**
     * Class constructor.
     *
     * @param editable
     *            An {@link IEditable} instance to create.
     */
    public PathCreateOperation(final IEditable editable) {
        super(editable);
        // Only a Connection gets its source and target attached. Validation is on only when it is
        // also IValidateable, and the cast in updateEditable relies on that.
        if (editable instanceof Connection) {
            connection = (Connection) editable; // optional!
            this.setValidation(connection instanceof IValidateable);
        } else {
            this.setValidation(false);
        }
        pointable = (IPointable) editable;
        // Counts three entries back from the end. For example, a list of 6 points gives 3, the
        // same as the default.
        lastIndex = pointable.getPointsCount() - 3;
    }

    @Override
    public void updateEditable() {
        // The position is set once, on the first update. All points are stored relative to this
        // start location.
        if (!this.startLocationSet) {
            ((IPositionable) editable).setPosition(getStartLocation());
            this.setStartLocationSet(true);
        }
        PointList pointsList = pointable.getPoints();
        // updates pointList depending on localStartLocation
        updatePoints(pointsList);

        Utilities.round(pointsList, 0, pointsList.size());

        pointable.setPoints(pointsList);

        if (connection != null) {
            // The first update attaches the source at the start location. Every later update only
            // re-attaches the target at the current location.
            if (!sourceConnected) {
                PrecisionPoint sourcePointToConnect = new PrecisionPoint(this.getStartLocation());
                Utilities.round(sourcePointToConnect);
                connection.setSourcePoint(sourcePointToConnect);
                connection.connectSource(sourcePointToConnect, Collections.emptySet());
                sourceConnected = true;
            } else {
                PrecisionPoint targetPoint = new PrecisionPoint(this.getLocation());
                Utilities.round(targetPoint);
                connection.setTargetPoint(targetPoint);
                connection.connectTarget(targetPoint, Collections.emptySet());
            }
            if (this.isValidation()) {
                this.setValid(((IValidateable) connection).validate(Collections.emptySet()));
            }
        }
    }

    /**
     * Updates certain pointlist.
     * 
     * @param pointsList
     *            {@link PointList} to update.
     */
    protected void updatePoints(PointList pointsList) {
        // The negated start location turns absolute coordinates into ones relative to the
        // editable. For example, start (100,50) and location (130,70) give (30,20).
        PrecisionPoint localStartLocation = new PrecisionPoint(this.getStartLocation());
        localStartLocation.scale(-1);

        PrecisionPoint pointToSet = new PrecisionPoint(this.getLocation());
        pointToSet.translate(localStartLocation);

        if (isDragging && mouseUpsCount != 0) { // arc with tangent (2nd part of OpMouseDown:
                          // creation)

            if (mouseUpsCount == 0) {
                /*
                 * after 1st MOUSE_DOWN 0 1 2 3 o--------o-----------o 2nd and
                 * 3rd points are front tangent of 1st point
                 */

                // curve's first and second end points
                int firstArcIndex = 3;
                pointsList.setPoint(pointToSet, firstArcIndex);

                // we have last arc: adjust A point
                RoadPointUtilities.adjustPoint(firstArcIndex - 3, pointsList);

            } else { // mouseUpsCount > 0

                /*
                 * after 2nd mouse down 0 1 2 3 4 5 o--------o-------o Arc
                 * tangents are 2-3 and 4-5 (n1 is equal to n2) n1 n2
                 * (rectangular area between A and B1) A B1 B2 B
                 */

                /*
                 * after 3rd mouse down 0 1 2 3 4 5 o--------o--------o Arc
                 * tangents are 2-3 and 4-5 (N1) (n2) B1 A (rectangular area
                 * between A and B2) B2 B
                 */
                /*
                 * final state (after last mouse up) 3 4 5 6 7 8 o (depends) A
                 * B1 B2 B
                 */

                PrecisionPoint n1a = new PrecisionPoint();
                PrecisionPoint n1b = new PrecisionPoint();
                pointsList.getPoint(n1a, lastIndex - 3);
                pointsList.getPoint(n1b, lastIndex - 2);

                // Calculate the first coordinate of the last arc
                Dimension dim = n1a.getDifference(n1b);
                PrecisionPoint n3 = new PrecisionPoint(n1a);
                n3.translate(dim);

                // tangentPoint is in absolute coordinates and is made relative before it is
                // stored.
                PrecisionPoint second = new PrecisionPoint(tangentPoint);
                second.translate(localStartLocation);

                pointsList.setPoint(n3, lastIndex - 1);
                pointsList.setPoint(pointToSet, lastIndex);
                pointsList.setPoint(second, lastIndex + 1);

            } // mouseUpsCount > 0
        } else { // MOUSE_MOVE without Dragging (0st part of Opmouseup)
            // Without dragging, only the end point follows the mouse, and adjustPoint recomputes
            // the previous point's entries.
            pointsList.setPoint(pointToSet, lastIndex);

            RoadPointUtilities.adjustPoint(lastIndex - 3, pointsList);

            // when we add next point, we should adjust its left tangent
            // point to get a nice segment
            if (mouseUpsCount == 1) {
                // After the first mouse up, the entry at lastIndex - 1 is mirrored through the
                // point at lastIndex - 3 into lastIndex - 2. For example, point (10,0) and entry
                // (15,0) give (5,0).
                PrecisionPoint n1 = new PrecisionPoint();
                PrecisionPoint n2 = new PrecisionPoint();
                pointsList.getPoint(n1, lastIndex - 3 + 2);
                pointsList.getPoint(n2, lastIndex - 3);
                pointsList.setPoint(n2.getTranslated(n2.getTranslated(-n1.preciseX(), -n1.preciseY())),
                        lastIndex - 3 + 1);
            }
        }
    }

    public void addPolylinePoint() {

        // The new point is relative to the start location and gets two entries 20 units to its
        // right and left. Afterwards lastIndex points at it, because it sits three entries past
        // the old lastIndex.
        PrecisionPoint relativeLocationToAdd = new PrecisionPoint(
                this.getLocation().preciseX() - this.getStartLocation().preciseX(),
                this.getLocation().preciseY() - this.getStartLocation().preciseY());
        PrecisionPoint pointsToAdd = new PrecisionPoint(relativeLocationToAdd);
        pointsToAdd.translate(20, 0);
        PrecisionPoint pointsToAdd2 = new PrecisionPoint(relativeLocationToAdd);
        pointsToAdd2.translate(-20, 0);

        PointList pointsList = pointable.getPoints();
        pointsList.addPoint(relativeLocationToAdd);
        pointsList.addPoint(pointsToAdd);
        pointsList.addPoint(pointsToAdd2);

        pointable.setPoints(pointsList);
        lastIndex += 3;
    }

    public void removePolylinePoint() {
        // Never goes below lastIndex 3, so the first segment stays. Entries are removed from the
        // highest index down, so the remaining indexes do not shift before they are removed.
        if (lastIndex > 3) {
            ((IPointable) editable).removePoint(lastIndex + 2);
            ((IPointable) editable).removePoint(lastIndex + 1);
            ((IPointable) editable).removePoint(lastIndex);
            lastIndex -= 3;
        }
    }

    /**
     * Increases number of mouse-ups.
     */
    public void incMouseUps() {
        this.mouseUpsCount++;
    }

    /**
     * @return Number of user's mouse-ups.
     */
    public int getMouseUpsCount() {
        return this.mouseUpsCount;
    }

    /**
     * Sets tangential point used for curvature points.
     * 
     * @param tangentPoint
     *            Tangent point.
     */
    public void setTangentPoint(PrecisionPoint tangentPoint) {
        // Stored by reference, in absolute coordinates. updatePoints makes it relative.
        this.tangentPoint = tangentPoint;
    }

    /**
     * @param isDragging
     *            Indicates whether user drags in the process creation.
     */
    public void setDragging(boolean isDragging) {
        this.isDragging = isDragging;
    }
}
