/*
 * Geometry and appearance contract for an elevator markup element, combining fill, line-color,
 * material and library-control interfaces with its own settings. Width, depth and cabin height are
 * IUnitValue lengths, while rotation and line width are bare numbers. Wall and platform colors
 * each come as a triple: a nullable Integer color, a String color code and a MaterialEnum
 * material.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

public interface OMElevator extends
        IFillable, 
        ILineColorable, 
        ILibraryControlledElement,
        OMAbstractMarkup, 
        IFillMaterialEnabled, 
        ILineMaterialEnabled {

    /**
     * Rotation is a float, while line width is a double.
     */
    float getRotation();
    void setRotation(float rotation);

    IUnitValue<Double, LengthUnits> getWidth();
    void setWidth(IUnitValue<Double, LengthUnits> width);

    IUnitValue<Double, LengthUnits> getDepth();
    void setDepth(IUnitValue<Double, LengthUnits> depth);

    ElevatorDoorsConfiguration getDoorsConfiguration();
    void setDoorsConfiguration(ElevatorDoorsConfiguration doorsConfiguration);

    IUnitValue<Double, LengthUnits> getCabinHeight();
    void setCabinHeight(IUnitValue<Double, LengthUnits> cabinHeight);

    double getLineWidth();
    void setLineWidth(double lineWidth);

    boolean isDrawShaft();
    void setDrawShaft(boolean drawShaft);

    /**
     * Integer rather than int, so the wall color may be null; code and material are set through
     * their own setters.
     */
    Integer getWallColor();
    String getWallColorCode();
    MaterialEnum getWallMaterial();

    void setWallColor(Integer wallColor);
    void setWallColorCode(String wallColorCode);
    void setWallMaterial(MaterialEnum wallMaterial);

    /**
     * Same triple as the wall, kept independently for the platform.
     */
    Integer getPlatformColor();
    String getPlatformColorCode();
    MaterialEnum getPlatformMaterial();

    void setPlatformColor(Integer platformColor);
    void setPlatformColorCode(String platformColorCode);
    void setPlatformMaterial(MaterialEnum platformMaterial);

}
