/*
 * Holds a group's x, y and z position with String code companions, a replicationCode, a float
 * rotation, rotation codes, three scale codes and a list of child ids. Every value is a public
 * field returned unchanged by its getter. The class fulfils IContainerDto, IRotateableDto and
 * IScaleableDto alongside the Preview3dDto base.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.IRotateableDto;
import com.miremex.preview3d.dto.base.IScaleableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class GroupDto extends Preview3dDto implements IContainerDto, IRotateableDto, IScaleableDto {
    public double x;
    public double y;
    public String xCode;
    public String yCode;
    public String replicationCode;
    /**
     * Only rotation and rotationCode back overridden getters. rotationXCode and rotationYCode have
     * their own getters that are new to this class.
     */
    public float rotation;
    public String rotationCode;
    public String rotationXCode;
    public String rotationYCode;
    /**
     * The scale axes exist only as three code strings. No numeric scale is stored, and the three
     * getters override inherited members.
     */
    public String scaleXCode;
    public String scaleYCode;
    public String scaleZCode;
    public double z;
    public String zCode;
    /**
     * getChildren returns this list reference itself. An unassigned list stays null.
     */
    public List<Long> children;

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
    public float getRotation() {
        return rotation;
    }

    @Override
    public String getRotationCode() {
        return rotationCode;
    }

    public String getRotationXCode() {
        return rotationXCode;
    }

    public String getRotationYCode() {
        return rotationYCode;
    }

    @Override
    public String getScaleXCode() {
        return scaleXCode;
    }

    @Override
    public String getScaleYCode() {
        return scaleYCode;
    }

    @Override
    public String getScaleZCode() {
        return scaleZCode;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public String getZCode() {
        return zCode;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }


}
