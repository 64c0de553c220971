/*
 * Declares an oval or circle shape: X and Y radii, a circle flag, fill color and fill material,
 * rotation, Z position and Z height. Each numeric or color value sits beside a String code
 * counterpart with its own getter and setter. Through its parents it also takes on the fill,
 * resize, rotation, 3D scale and Z-height interfaces and OMAbstractLineStyledShape.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.geometry.OMDimension2D;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.IRadiusXYCode;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.IRotationCode;
import com.miremex.objectmodel.elements.graphical.IScaled3DCode;
import com.miremex.objectmodel.elements.graphical.IZHeightCode;

public interface OMOval
        extends IFillable, IRadiusXYCode, IResizable, IRotatable, IRotationCode, IScaled3DCode, IZHeightCode, IFillMaterialEnabled,
        IShape3DHeight, OMAbstractLineStyledShape {

    /**
     * Lacks the public modifier, but interface methods are implicitly public, so this matches the
     * other declarations.
     */
    boolean isCircle();

    public void setCircle(boolean circle);

    /**
     * Boxed Integer, so an unset fill color can be null, unlike the primitive radius and Z values.
     */
    public Integer getFillColor();

    public void setFillColor(Integer fillColor);

    public String getFillColorCode();

    public void setFillColorCode(String fillColorCode);

    /**
     * Height, width and size are all deprecated, while radius X and Y remain the non-deprecated
     * accessors for the oval's extent.
     */
    @Deprecated
    public double getHeight();

    @Deprecated
    public void setHeight(double height);

    public double getRadiusX();

    public void setRadiusX(double radiusX);

    public String getRadiusXCode();

    public void setRadiusXCode(String radiusXCode);

    public double getRadiusY();

    public void setRadiusY(double radiusY);

    public String getRadiusYCode();

    public void setRadiusYCode(String radiusYCode);

    public float getRotation();

    public void setRotation(float rotation);

    public String getRotationCode();

    public void setRotationCode(String rotationCode);

    public String getScaleZCode();

    public void setScaleZCode(String scaleZCode);

    @Deprecated
    public OMDimension2D getSize();

    @Deprecated
    public void setSize(OMDimension2D size);

    @Deprecated
    public double getWidth();

    @Deprecated
    public void setWidth(double width);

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
