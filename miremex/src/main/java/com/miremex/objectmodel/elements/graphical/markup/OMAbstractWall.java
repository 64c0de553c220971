package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

/**
 * Wall drawn as a line on a level, with a filling type, line material, width and height.
 */
public interface OMAbstractWall extends OMAbstractLevelLineElement, ILineMaterialEnabled {

    /**
     * <p>Returns the filling type of this wall.</p>
     *
     * @return the filling type of this wall
     */
    WallFillingTypeEnum getFillingType();

    /**
     * Filling type is one of WallFillingTypeEnum.
     */
    void setFillingType(WallFillingTypeEnum fillingType);

    /**
     * <p>Returns this element's line material.</p>
     *
     * @return this element's line material
     */
    @Override
    MaterialEnum getLineMaterial();

    @Override
    void setLineMaterial(MaterialEnum lineMaterial);

    /**
     * Width is kept both as a number and as a code string, each with its own accessors.
     */
    double getLineWidth();

    void setLineWidth(double lineWidth);

    String getLineWidthCode();

    void setLineWidthCode(String lineWidthCode);

    /**
     * <p>Returns the height of this element.</p>
     *
     * @return the height of this element
     */
    double getZHeight();

    /**
     * Sets the height returned by getZHeight, which is separate from the Z position.
     */
    void setZHeight(double zHeight);
}
