/*
 * Holds an image's placement, size, rotation and code strings for the 3D preview, written directly
 * by OMConverter.convertImage. Its getters override the position and code defaults of
 * Preview3dDto, so a reader that holds only the base type gets the image's own values rather than
 * 0 and null.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of an Image element, filled by OMConverter.convertImage.
 */
public class ImageDto extends Preview3dDto {
    public double x;
    public double y;
    public String xCode;
    public String yCode;
    public String replicationCode;
    public double width;
    public double height;
    public float rotation;
    public String rotationCode;
    public String scaleXCode;
    public String scaleYCode;
    /**
     * Read back only through isOriginalSize. It is a plain flag stored next to width and height
     * and does not change what their getters return.
     */
    public boolean originalSize;
    public double z;
    public String zCode;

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

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public float getRotation() {
        return rotation;
    }

    public String getRotationCode() {
        return rotationCode;
    }

    public String getScaleXCode() {
        return scaleXCode;
    }

    public String getScaleYCode() {
        return scaleYCode;
    }

    public boolean isOriginalSize() {
        return originalSize;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public String getZCode() {
        return zCode;
    }
}
