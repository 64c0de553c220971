/*
 * Carries an area of services for the 3D preview: its position, a service colour, a number of
 * services and its child ids. getChildren implements IContainerDto by returning the stored list
 * itself.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

/**
 * Preview DTO of a ServiceWithArea element, filled by OMConverter.convertServiceWithArea.
 */
public class ServiceWithAreaDto extends Preview3dDto implements IContainerDto {
    public double x;
    public double y;
    public double z;
    /**
     * serviceColor is boxed and may be null. numberOfServices defaults to 0, and nothing here
     * checks it against the size of the children list.
     */
    public Integer serviceColor;
    public int numberOfServices;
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
    public double getZ() {
        return z;
    }

    public Integer getServiceColor() {
        return serviceColor;
    }

    public int getNumberOfServices() {
        return numberOfServices;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }
}
