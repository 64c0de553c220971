/*
 * Holds a 3D light's position, the string codes that go with x, y, z and replication, its type
 * enums, three colour channels and float parameters as public fields, each returned unchanged by
 * its getter. The code getters carry @Override while the class only extends Preview3dDto, so those
 * accessors are declared in Preview3dDto's hierarchy and can be read generically from there.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.shapes.LightPredefinedTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of a Light3D element, filled by OMConverter.convertLight3D.
 */
public class Light3DDto extends Preview3dDto {
    public double x;
    public double y;
    /**
     * String codes sit beside the numeric coordinates and are stored independently; an unset code
     * is null while an unset coordinate is 0.0.
     */
    public String xCode;
    public String yCode;
    public String replicationCode;
    public double z;
    public String zCode;
    public LightPredefinedTypeEnum predefinedType;
    public LightTypeEnum lightType;
    /**
     * Each colour channel is a boxed Integer and may be null on its own; unboxing an unset one
     * throws NullPointerException.
     */
    public Integer ambientColor;
    public Integer diffuseColor;
    public Integer specularColor;
    /**
     * Primitive floats read 0.0f when not assigned, so a zero here cannot be told apart from an
     * unset value.
     */
    public float constantValue;
    public float linearValue;
    public float quadraticValue;
    public float cutOffAngle;
    public float dropOffRate;
    public float angleX;
    public float angleZ;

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

    public LightPredefinedTypeEnum getPredefinedType() {
        return predefinedType;
    }

    public LightTypeEnum getLightType() {
        return lightType;
    }

    public Integer getAmbientColor() {
        return ambientColor;
    }

    public Integer getDiffuseColor() {
        return diffuseColor;
    }

    public Integer getSpecularColor() {
        return specularColor;
    }

    public float getConstantValue() {
        return constantValue;
    }

    public float getLinearValue() {
        return linearValue;
    }

    public float getQuadraticValue() {
        return quadraticValue;
    }

    public float getCutOffAngle() {
        return cutOffAngle;
    }

    public float getDropOffRate() {
        return dropOffRate;
    }

    public float getAngleX() {
        return angleX;
    }

    public float getAngleZ() {
        return angleZ;
    }
}
