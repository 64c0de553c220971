package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Network of plain markup elements, with its own Z coordinate in model space.
 */
public interface OMNetwork extends OMAbstractNetwork<OMAbstractMarkup> {
    /**
     * <p>Returns the Z coordinate of this network in the model coordinate system.</p>
     *
     * @return the Z coordinate of this element
     */
    double getZ();

    /**
     * <p>Sets the Z coordinate of this network in the model coordinate system.</p>
     *
     * @param z new z value to set
     */
    void setZ(double z);

}
