/*
 * Holds a camera's x, y and z position as doubles and its rotations about X and Z as floats, all
 * in public fields. Each position has a String code companion (xCode, yCode, zCode), and there is
 * also a replicationCode. The position and code getters override inherited members, while the
 * rotation getters are new to this class. Every getter returns its field without any change or
 * check.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.preview3d.dto.base.Preview3dDto;

public class Camera3DDto extends Preview3dDto {
    public double x;
    public double y;
    public String xCode;
    public String yCode;
    public String replicationCode;
    public double z;
    public String zCode;
    /**
     * Only rotationX has a code companion (rotationXCode below). rotationZ has none.
     */
    public float rotationX;
    public float rotationZ;
    public String rotationXCode;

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


    public float getRotationX() {
        return rotationX;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public String getRotationXCode() {
        return rotationXCode;
    }


}
