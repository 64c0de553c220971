/*
 * Stores unit direction vectors and heading angles for the straight legs between the path's start
 * point and the source, and between the target and the end point. setToSourceDirection and
 * setFromTargetDirection fill the vectors and angles from a point. getToSourcePosition and
 * getFromTargetPosition then map a distance along each leg to a position. reset and the field
 * initializers keep every auto angle NaN until a direction is set.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;

/**
 * Shortest path data with the directions and rotations used to calculate positions on continuous paths.
 */
public class ContinuousShortestPathData extends ShortestPathData<Node, Path>
{
    private static final long serialVersionUID = 6804682432264992972L;

    public double toSourceNx;
    public double toSourceNy;
    public double toSourceNz;
    public double sourceAutoRotation;
    /**
     * NaN marks "no direction computed yet"; reset() restores this value.
     */
    public double sourceAutoVerticalRotation = Double.NaN;

    public double fromTargetNx;
    public double fromTargetNy;
    public double fromTargetNz;
    public double targetAutoRotation;
    public double targetAutoVerticalRotation = Double.NaN;


    @Override
    public void setFromTargetDirection(Point p)
    {
        // from target normalized direction
        fromTargetNx = p.x - target.x;
        fromTargetNy = p.y - target.y;
        fromTargetNz = p.z - target.z;
        // The difference is divided only when the segment length is positive, which avoids
        // division by zero; a zero-length leg keeps the raw difference.
        if (targetSegmentDistance > 0)
        {
            fromTargetNx /= targetSegmentDistance;
            fromTargetNy /= targetSegmentDistance;
            fromTargetNz /= targetSegmentDistance;
        }
        // Negating the vector gives a heading from p toward the target; e.g. p=(0,0),
        // target=(10,0), distance 10 gives (-1,0,0) and atan2(0,1)=0.
        targetAutoRotation = targetSegmentDistance == 0 ? Double.NaN : Math.atan2(-fromTargetNy, -fromTargetNx);
        // The pitch is the negated angle of the vertical component against the horizontal length;
        // it is NaN for a zero-length leg.
        targetAutoVerticalRotation =
                targetSegmentDistance == 0 ? Double.NaN : -Math.atan2(-fromTargetNz, Utilities.getLength(fromTargetNx, fromTargetNy));
    }


    @Override
    public void setToSourceDirection(Point p)
    {
        toSourceNx = source.x - p.x;
        toSourceNy = source.y - p.y;
        toSourceNz = source.z - p.z;
        if (sourceSegmentDistance > 0)
        {
            toSourceNx /= sourceSegmentDistance;
            toSourceNy /= sourceSegmentDistance;
            toSourceNz /= sourceSegmentDistance;
        }
        // Negating toSource gives a heading from the source toward p; e.g. source (0,0), p (0,5),
        // distance 5 gives (0,-1) and atan2(1,0)=π/2.
        sourceAutoRotation = sourceSegmentDistance == 0 ? Double.NaN : Math.atan2(-toSourceNy, -toSourceNx);
        sourceAutoVerticalRotation =
                sourceSegmentDistance == 0 ? Double.NaN : -Math.atan2(-toSourceNz, Utilities.getLength(toSourceNx, toSourceNy));
    }


    @Override
    public Position getToSourcePosition(double distance, Position target)
    {
        if (target == null) target = new Position();
        // The coordinates are interpolated linearly along the unit vector, so distance uses the
        // same units as sourceSegmentDistance.
        target.setPosition(fromX + distance * toSourceNx,
                fromY + distance * toSourceNy,
                fromZ + distance * toSourceNz,
                sourceAutoRotation,
                sourceAutoVerticalRotation);
        return target;
    }


    @Override
    public Position getFromTargetPosition(double distance, Position target)
    {
        if (target == null) target = new Position();
        // At distance 0 or less the target's own rotations are used instead of the auto angles.
        target.setPosition(this.target.x + distance * fromTargetNx,
                this.target.y + distance * fromTargetNy,
                this.target.z + distance * fromTargetNz,
                distance > 0 ? targetAutoRotation : targetRotation,
                distance > 0 ? targetAutoVerticalRotation : targetVerticalRotation);
        return target;
    }


    @Override
    public void resetFromTargetDirection()
    {
        // Only the vector is cleared; the angles computed earlier stay until reset().
        fromTargetNx = fromTargetNy = fromTargetNz = 0;
    }


    @Override
    public void resetToSourceDirection()
    {
        toSourceNx = toSourceNy = toSourceNz = 0;
    }


    @Override
    public void reset()
    {
        super.reset();
        sourceAutoVerticalRotation = Double.NaN;
        sourceAutoRotation = Double.NaN;
        targetAutoVerticalRotation = Double.NaN;
        targetAutoRotation = Double.NaN;
    }


}
