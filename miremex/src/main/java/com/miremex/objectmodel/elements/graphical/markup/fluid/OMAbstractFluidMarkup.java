/*
 * Shared base for fluid markup elements that combines markup with line material support and
 * redeclares the inherited line color, line color code and line material accessor pairs.
 */
package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

public interface OMAbstractFluidMarkup extends OMAbstractMarkup, ILineMaterialEnabled {
    @Override
    Integer getLineColor();

    @Override
    void setLineColor(Integer value);

    @Override
    String getLineColorCode();

    @Override
    void setLineColorCode(String value);

    @Override
    MaterialEnum getLineMaterial();

    @Override
    void setLineMaterial(MaterialEnum value);
}
