/*
 * Declares a text shape: the string itself, alignment, color, font, rotation, X and Y scale codes
 * and Z position. Each value sits beside a String code counterpart. It takes on the rotation,
 * scaled-code, colorable, font-code and 3D interfaces and OMAbstractShape.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.IRotationCode;
import com.miremex.objectmodel.elements.graphical.IScaledCode;
import com.miremex.objectmodel.elements.graphical.OMFont;

public interface OMText extends IRotatable, IRotationCode, IScaledCode, IColorable, IFontCode, IShape3D, OMAbstractShape {

    public AlignmentEnum getAlignment();

    public void setAlignment(AlignmentEnum alignment);

    public String getAlignmentCode();

    public void setAlignmentCode(String alignmentCode);

    /**
     * Boxed Integer, so the color may be null, unlike the primitive Z and rotation values.
     */
    public Integer getColor();

    public void setColor(Integer color);

    public String getColorCode();

    public void setColorCode(String colorCode);

    public OMFont getFont();

    public void setFont(OMFont font);

    public String getFontCode();

    public void setFontCode(String fontCode);

    public float getRotation();

    public void setRotation(float rotation);

    public String getRotationCode();

    public void setRotationCode(String rotationCode);

    /**
     * Only the scale codes are declared here; no numeric scale X or Y accessors appear in this
     * interface.
     */
    public String getScaleXCode();

    public void setScaleXCode(String scaleXCode);

    public String getScaleYCode();

    public void setScaleYCode(String scaleYCode);

    public String getText();

    public void setText(String text);

    public String getTextCode();

    public void setTextCode(String textCode);

    /**
     * Z is a primitive double, so it cannot be null and has no unset state apart from the value
     * itself.
     */
    public double getZ();

    public void setZ(double z);

    public String getZCode();

    public void setZCode(String zCode);
}
