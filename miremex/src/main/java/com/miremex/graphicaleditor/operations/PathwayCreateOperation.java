package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.PathwayUtilities;
import com.miremex.graphicaleditor.editable.IEditable;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Edit operation for pathway creation.
 */
public class PathwayCreateOperation extends PathCreateOperation {

    /**
     * Class constructor.
     *
     * @param editablePathway
     *            Editable pathway.
     */
    public PathwayCreateOperation(IEditable editablePathway) {
        super(editablePathway);
    }

    @Override
    protected void updatePoints(PointList pointsList) {
        PrecisionPoint localStartLocation = new PrecisionPoint(this.getStartLocation());
        localStartLocation.scale(-1);
        PrecisionPoint pointToSet = new PrecisionPoint(this.getLocation());
        pointToSet.translate(localStartLocation);

        // Unlike the parent class, dragging takes this branch before the first mouse up as well.
        if (isDragging) { // first arc with tangent (1st part of OpMouseDown:
                          // creation)

            if (mouseUpsCount == 0) {
                /*
                 * after 1st MOUSE_DOWN 0 1 2 3 o----x-----x----o 0 is A, 1 and
                 * 2 are its same tangent points 3 is B index 1 holds
                 * coordinates which are normal to the tangent line coming from
                 * A. lastIndex - 2 lastIndex - 1 lastIndex lastIndex + 1 x--(n1
                 * = n2)-x A B2 B
                 *
                 * lastIndex - 2 lastIndex - 1 lastIndex lastIndex + 1 x--(n2 -
                 * n1)-x A B2 B
                 */
                PrecisionPoint second = new PrecisionPoint(tangentPoint);
                // Entries 1 and 2 mirror each other through the relative origin. For example,
                // tangent (130,70) with start (100,50) gives (30,20) at 2 and (-30,-20) at 1.
                PrecisionPoint third = new PrecisionPoint(tangentPoint);
                third.translate(localStartLocation);
                second.translate(localStartLocation);
                second.performScale(-1.0);
                pointsList.setPoint(second, 1);
                pointsList.setPoint(third, 2);

            } else { // mouseUpsCount > 0
                /*
                 * 0 1 2 3 4 5 o----x-----x----o (C1)B1: A: auto tangent of
                 * the curve line (circle) B2: tangent of the last arc. a1 = a2
                 * A C2 B2 B C1 lastIndex - 2 lastIndex - 1 lastIndex
                 * lastIndex + 1 x--(n1 = n2)-x A B2 B
                 */

                /**
                 * (n1 - n2)-x A B2 B
                 */
                PrecisionPoint n1 = new PrecisionPoint();
                PrecisionPoint n2 = new PrecisionPoint();
                pointsList.getPoint(n1, lastIndex - 3);
                pointsList.getPoint(n2, lastIndex - 2);

                // Calculate the first coordinate of the last arc
                Dimension dim = n1.getDifference(n2);
                Point n3 = new PrecisionPoint(n1);
                n3.translate(dim);

                PrecisionPoint second = new PrecisionPoint(tangentPoint);
                second.translate(localStartLocation);

                pointsList.setPoint(n3, lastIndex - 1);
                pointsList.setPoint(pointToSet, lastIndex);
                pointsList.setPoint(second, lastIndex + 1);
            }

            PathwayUtilities.updateRadius(pointsList, lastIndex);

        } else { // MOUSE_MOVE without Dragging (0st part of Opmouseup)
            pointsList.setPoint(pointToSet, lastIndex);

            // The height taken at point 0 sets the radii at both ends of the last segment. Only
            // the left radius is capped at 100.
            double height = PathwayUtilities.getHeight(pointsList, 0);

            double leftRadius = PathwayUtilities.getRadiusByHeight(pointsList, lastIndex - 3, height);
            leftRadius = Math.min(leftRadius, 100);
            PathwayUtilities.setRadius(pointsList, lastIndex - 3, leftRadius);

            double rightRadius = PathwayUtilities.getRadiusByHeight(pointsList, lastIndex, height);
            PathwayUtilities.setRadius(pointsList, lastIndex, rightRadius);

            // Runs after both radii are set, so it sees the final values.
            PathwayUtilities.updateRadius(pointsList, lastIndex - 3);

        }
    }

    @Override
    public void addPolylinePoint() {
        // Before the first mouse up, no point is added.
        if (mouseUpsCount == 0) {
            return;
        }
        super.addPolylinePoint();
    }
}
