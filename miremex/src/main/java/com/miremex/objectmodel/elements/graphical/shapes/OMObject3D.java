/*
 * Declares a 3D model shape: a file name in plain and absolute form, a resource reference, scale
 * and rotation values each paired with a String code, axis order, lighting options and a table of
 * color mappings. Through its parents it also takes on the rotation interfaces and
 * OMAbstract3DShape, so an implementation must meet those contracts too. Only accessors are
 * declared, so this interface imposes no order of calls.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.IRotationCode;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.List;

public interface OMObject3D extends IRotatable, IRotationCode, OMAbstract3DShape {

    public String getAbsoluteFileName();

    /**
     * Apply-shading is annotated deprecated, so javac warns at every call site of these two
     * methods.
     */
    @Deprecated
    public boolean isApplyShading();

    @Deprecated
    public void setApplyShading(boolean applyShading);

    public boolean isAutoScale();

    public void setAutoScale(boolean autoScale);

    public AxisOrderEnum getAxisOrder();

    public void setAxisOrder(AxisOrderEnum axisOrder);

    /**
     * Each entry is an OMObject3DColorMapping that pairs a named original color with a replaceable
     * color.
     */
    public List<OMObject3DColorMapping> getColorTable();

    public void setColorTable(List<OMObject3DColorMapping> colorTable);

    public String getFileName();

    public boolean isIgnoreSceneLights();

    public void setIgnoreSceneLights(boolean ignoreSceneLights);

    public InternalLightingEnum getInternalLighting();

    public void setInternalLighting(InternalLightingEnum internalLighting);

    /**
     * Has no setter here; only the resource reference can be assigned through this interface.
     */
    public OMResource getResource();

    public OMResourceReference getResourceReference();

    public void setResourceReference(OMResourceReference resourceReference);

    public float getRotation();

    public void setRotation(float rotation);

    public String getRotationCode();

    public void setRotationCode(String rotationCode);

    public float getScale();

    public void setScale(float scale);

    public String getScaleCode();

    public void setScaleCode(String scaleCode);

    public boolean isIgnoreGeneratedObject();

    public void setIgnoreGeneratedObject(boolean ignoreGeneratedObject);

}
