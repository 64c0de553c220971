package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.shapes.IElement3D;

/**
 * Base of markup elements: positioned in three dimensions, placed on a level, and flagged as an
 * obstacle or not.
 */
public interface OMAbstractMarkup extends IXYZ, IMarkupElement, OMAbstractLevelElement, IElement3D {

    /**
     * <p>Returns <code>true</code> if this markup element should be considered as an obstacle.</p>
     *
     * @return <code>true</code> if it should be considered as an obstacle
     */
    boolean isObstacle();

    /**
     * <p>Defines whether this element should be considered as obstacle.</p>
     *
     * @param obstacle the new value to set
     */
    void setObstacle(boolean obstacle);

    /**
     * <p>Returns the Z coordinate of this element in the model coordinate system.</p>
     *
     * @return the Z coordinate of this element
     */
    @Override
    double getZ();

    /**
     * <p>Sets the Z coordinate of this element in the model coordinate system.</p>
     *
     * @param z a new z value to set
     */
    @Override
    void setZ(double z);
}
