/*
 * Holds a presentation's x, y and z position, each with a String code companion, together with a
 * replicationCode. It also stores a latitude and longitude, a rotation with its code, and a scale
 * type with a scale code. All of these are public fields returned unchanged by their getters, and
 * the coordinate and code getters override inherited members.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;

public class EmbeddedObjectPresentationDto extends Preview3dDto {
    public double x;
    public double y;
    public String xCode;
    public String yCode;
    public String replicationCode;
    public double z;
    public String zCode;
    /**
     * Latitude and longitude are stored beside x and y. Nothing in this class converts between the
     * two pairs or keeps them in step.
     */
    public double latitude;
    public double longitude;
    public float rotation;
    public String rotationCode;
    /**
     * Scale has only a code and an enum type. No numeric scale value is stored here.
     */
    public String scaleCode;
    public EoPresentationScaleTypeEnum scaleType;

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

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }


    public float getRotation() {
        return rotation;
    }

    public String getRotationCode() {
        return rotationCode;
    }

    public EoPresentationScaleTypeEnum getScaleType() {
        return scaleType;
    }

    public String getScaleCode() {
        return scaleCode;
    }


}
