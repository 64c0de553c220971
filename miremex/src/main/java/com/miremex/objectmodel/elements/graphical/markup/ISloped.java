package com.miremex.objectmodel.elements.graphical.markup;

/**
 * <p>Implemented by the elements which may have a slope.</p>
 */
public interface ISloped {

    /**
     * The flag and the slope object have separate setters and are set independently.
     */
    boolean isSloped();

    void setSloped(boolean sloped);

    OMSlope getSlope();

    void setSlope(OMSlope slope);
}
