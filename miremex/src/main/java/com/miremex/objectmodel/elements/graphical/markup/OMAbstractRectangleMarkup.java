package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;

import java.util.Collection;

/**
 * Rectangular area markup that can be resized and rotated and has incoming and outgoing
 * connections.
 */
public interface OMAbstractRectangleMarkup extends IResizable, IRotatable, IConnectable, OMAbstractAreaMarkup {

    /**
     * Returns an OMGroup; no matching setter is declared here.
     */
    OMGroup getGroup();

    /**
     * <p>Returns the height of this element.</p>
     *
     * @return the height of this element
     */
    @Override
    double getHeight();

    /**
     * <p>Sets the height of this element.</p>
     *
     * @param height the height of this element to set
     */
    @Override
    void setHeight(double height);

    /**
     * Connections are split by direction; each direction has its own collection.
     */
    @Override
    Collection<IConnection> getIncomingConnections();


    /**
     * Rotation below is a float and has a separate code string for a dynamic value.
     */
    @Override
    Collection<IConnection> getOutgoingConnections();

    /**
     * <p>Returns the rotation angle of this element.</p>
     *
     * @return the rotation angle of this element
     */
    @Override
    float getRotation();

    /**
     * <p>Sets the rotation angle of this element.</p>
     *
     * @param rotation a new rotation value to set
     */
    @Override
    void setRotation(float rotation);

    /**
     * <p>Returns the dynamic rotation code of this element.</p>
     *
     * @return the dynamic rotation code of this element
     */
    @Override
    String getRotationCode();

    /**
     * <p>Sets the dynamic rotation code of this element.</p>
     *
     * @param rotationCode a new rotation code of this element
     */
    @Override
    void setRotationCode(String rotationCode);

    /**
     * <p>Returns the width of this element.</p>
     *
     * @return the width of this element
     */
    @Override
    double getWidth();

    /**
     * <p>Sets the width of this element.</p>
     *
     * @param width a new width to set
     */
    @Override
    void setWidth(double width);
}
