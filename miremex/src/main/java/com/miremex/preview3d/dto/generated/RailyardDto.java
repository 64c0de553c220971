/*
 * Carries a railyard's x and y and its child ids for the 3D preview. It declares no z field and no
 * getZ override, and getChildren implements IContainerDto by returning the stored list itself.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

/**
 * Preview DTO of a Railyard element, filled by OMConverter.convertRailyard.
 */
public class RailyardDto extends Preview3dDto implements IContainerDto {
    public double x;
    public double y;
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
    public List<Long> getChildren() {
        return children;
    }
}
