/*
 * Holds a 3D object's position and its codes, scaling, rotation, axis order and lighting options
 * as public fields with pass-through getters. Only the coordinate, code and replication getters
 * carry @Override; the rest belong to this class alone, so generic code reaching it as
 * Preview3dDto sees just its placement.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.InternalLightingEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of an Object3D element, filled by OMConverter.convertObject3D.
 */
public class Object3DDto extends Preview3dDto {
    public double x;
    public double y;
    public String xCode;
    public String yCode;
    public String replicationCode;
    public double z;
    public String zCode;
    /**
     * autoScale and scale are kept side by side with no rule between them here; isAutoScale and
     * getScale each return only their own field.
     */
    public boolean autoScale;
    public float scale;
    public float rotation;
    public String rotationCode;
    public AxisOrderEnum axisOrder;
    public boolean applyShading;
    public InternalLightingEnum internalLighting;
    /**
     * Primitive booleans read false unless assigned, so applyShading and ignoreSceneLights are off
     * by default.
     */
    public boolean ignoreSceneLights;
    /**
     * A single scale code, unlike the per-axis scale codes of the shape DTOs, and not part of any
     * overridden contract.
     */
    public String scaleCode;

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public String getXCode() {
        return xCode;
    }

    @Override
    public String getYCode() {
        return yCode;
    }

    @Override
    public String getReplicationCode() {
        return replicationCode;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public String getZCode() {
        return zCode;
    }

    public boolean isAutoScale() {
        return autoScale;
    }

    public float getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }

    public String getRotationCode() {
        return rotationCode;
    }

    public AxisOrderEnum getAxisOrder() {
        return axisOrder;
    }

    public boolean isApplyShading() {
        return applyShading;
    }

    public InternalLightingEnum getInternalLighting() {
        return internalLighting;
    }

    public boolean isIgnoreSceneLights() {
        return ignoreSceneLights;
    }

    public String getScaleCode() {
        return scaleCode;
    }
}
