package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.IDifference;

/**
 * <p>Interface of a special marker aimed for rendering changes of the model level.</p>
 */
public interface  OMLevelGate extends IDifference, OMAbstractLevelLineElement {

    /**
     * <p>Returns the relative difference between this element and the beginning of the segment on
     * the X-axis.</p>
     *
     * @return the relative difference between the two points on the X-axis
     */
    @Override
    double getDX();

    /**
     * <p>Sets the relative difference between this element and the beginning of the segment on the
     * X-axis.</p>
     *
     * @param dx new relative difference
     */
    @Override
    void setDX(double dx);

    /**
     * <p>Returns the relative difference between this element and the beginning of the segment on
     * the Y-axis.</p>
     *
     * @return the relative difference between the two points on the Y-axis
     */
    @Override
    double getDY();

    /**
     * <p>Sets the relative difference between this element and the beginning of the segment on the
     * Y-axis.</p>
     *
     * @param dy new relative difference
     */
    @Override
    void setDY(double dy);

    /**
     * <p>Returns the code of the paired gate.</p>
     *
     * @return the code of the paired gate
     */
    String getPairedGateCode();

    /**
     * <p>Sets the code of the paired gate.</p>
     *
     * @param pairedGateCode code of the paired gate
     */
    void setPairedGateCode(String pairedGateCode);
}
