package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.ILineColorable;

/**
 * Markup drawn as lines on a level, with an outline color and a color code string.
 */
public interface OMAbstractLevelLineElement extends ILineColorable, OMAbstractMarkup {

    /**
     * The color is a boxed Integer, so in Java it can hold null.
     */
    @Override
    Integer getLineColor();

    /**
     * <p>Sets the outline color of this element.</p>
     *
     * @param lineColor the outline color of this element to set
     */
    @Override
    void setLineColor(Integer lineColor);

    /**
     * <p>Returns the outline color code of this element.</p>
     *
     * @return the outline color code of this element
     */
    @Override
    String getLineColorCode();

    /**
     * <p>Sets the outline color code of this element.</p>
     *
     * @param lineColorCode the outline color code of this element define
     */
    @Override
    void setLineColorCode(String lineColorCode);
}
