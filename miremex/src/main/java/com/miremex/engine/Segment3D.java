package com.miremex.engine;

/**
 * Geometric 3D segment, interface
 */
public interface Segment3D extends Locatable3D, Segment2D {

    /**
     * Getter for Z coordinate of origin vertex of current segment
     * @return Z coordinate of origin vertex of current segment
     */
    @Override
    double getZ();

    /**
     * Getter for dZ coordinate of current segment
     * @return dZ coordinate of current segment
     */
    double getDz();

    /**
     * Getter for Z coordinate of end vertex of current segment
     * @return Z coordinate of end vertex of current segment
     */
    double getEndZ();
}
