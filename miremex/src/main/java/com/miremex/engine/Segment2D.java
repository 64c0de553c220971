package com.miremex.engine;

/**
 * A 2D segment.
 */
public interface Segment2D extends Locatable2D {

    /**
     * Getter for X coordinate of origin vertex of the current Segment.
     *
     * @return X coordinate of origin vertex of the current Segment
     */
    @Override
    double getX();

    /**
     * Getter for Y coordinate of origin vertex of the current Segment.
     *
     * @return Y coordinate of origin vertex of the current Segment
     */
    @Override
    double getY();

    /**
     * Getter for dX coordinate of the current Segment.
     *
     * @return dX coordinate of the current Segment
     */
    double getDx();

    /**
     * Getter for dY coordinate of the current Segment.
     *
     * @return dY coordinate of the current Segment
     */
    double getDy();

    /**
     * Getter for X coordinate of end vertex of the current Segment.
     *
     * @return X coordinate of end vertex of the current Segment
     */
    double getEndX();

    /**
     * Getter for Y coordinate of end vertex of the current Segment.
     *
     * @return Y coordinate of end vertex of the current Segment
     */
    double getEndY();
}
