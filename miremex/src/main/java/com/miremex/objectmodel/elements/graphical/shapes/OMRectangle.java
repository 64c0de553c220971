/*
 * Declares a filled rectangle with fill color and material, rotation, Z position and Z height,
 * each paired with a String code. The numeric width and height come from
 * OMRectangularLineStyledShape, and this interface adds only their code strings. It mixes in the
 * fill, resize, rotation, size-code and Z-height interfaces.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.IRotationCode;
import com.miremex.objectmodel.elements.graphical.ISizeCode;
import com.miremex.objectmodel.elements.graphical.IZHeightCode;

/**
 * The annotation's name says this element type has element subtypes; OMRoundRectangle extends it.
 */
@BadHierarchyElementClassWhichHasElementSubclass
public interface OMRectangle extends IFillable, IResizable, IRotatable, IRotationCode, ISizeCode, IZHeightCode, IFillMaterialEnabled, IShape3DHeight, OMRectangularLineStyledShape {

    public Integer getFillColor();

    public void setFillColor(Integer fillColor);

    public String getFillColorCode();

    public void setFillColorCode(String fillColorCode);

    /**
     * Only the code string for height is declared here; the numeric height getter and setter are
     * inherited.
     */
    public String getHeightCode();

    public void setHeightCode(String heightCode);

    public float getRotation();

    public void setRotation(float rotation);

    public String getRotationCode();

    public void setRotationCode(String rotationCode);

    /**
     * Width works the same way: the code is declared here and the numeric value is inherited.
     */
    public String getWidthCode();

    public void setWidthCode(String widthCode);

    public double getZ();

    public void setZ(double z);

    public String getZCode();

    public void setZCode(String zCode);

    public double getZHeight();

    public void setZHeight(double zHeight);

    public String getZHeightCode();

    public void setZHeightCode(String zHeightCode);

    public MaterialEnum getFillMaterial();

	public void setFillMaterial(MaterialEnum fillMaterial);

}
