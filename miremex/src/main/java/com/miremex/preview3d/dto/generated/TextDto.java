/*
 * Holds a text label's fixed values (position, z, rotation, colour, alignment and the text itself)
 * next to String fields named as code for x, y, z, rotation, scale and replication. Nothing here
 * evaluates those strings, and every getter returns its field unchanged.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;

public class TextDto extends Preview3dDto {
    public double x;
    public double y;
    /**
     * Each code string and the text stay null until assigned, independently of the numeric field
     * beside them, so setting xCode does not change x.
     */
    public String xCode;
    public String yCode;
    public String replicationCode;
    public Integer color;
    public AlignmentEnum alignment;
    public float rotation;
    public String rotationCode;
    public String text;
    public String scaleXCode;
    public String scaleYCode;
    public double z;
    public String zCode;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getXCode() {
        return xCode;
    }

    public String getYCode() {
        return yCode;
    }

    public String getReplicationCode() {
        return replicationCode;
    }

    public Integer getColor() {
        return color;
    }

    public AlignmentEnum getAlignment() {
        return alignment;
    }

    public float getRotation() {
        return rotation;
    }

    public String getRotationCode() {
        return rotationCode;
    }

    public String getText() {
        return text;
    }

    public String getScaleXCode() {
        return scaleXCode;
    }

    public String getScaleYCode() {
        return scaleYCode;
    }

    public double getZ() {
        return z;
    }

    public String getZCode() {
        return zCode;
    }
}
