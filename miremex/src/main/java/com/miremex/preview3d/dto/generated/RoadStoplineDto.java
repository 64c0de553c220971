/*
 * Carries a road stop line's placement, lane span and sign flags as public fields, and each getter
 * returns its field unchanged without computing, checking or copying anything. The getChildren
 * override fulfils IContainerDto by exposing the same public list of child ids.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class RoadStoplineDto extends Preview3dDto implements IContainerDto {
    public boolean excludeFromBuild;
    public double x;
    public double y;
    public boolean showAtRuntime;
    /**
     * An enum reference, so it stays null until assigned, unlike the primitive fields beside it,
     * which start at 0 or false.
     */
    public ShapeDrawModeEnum drawMode;
    public double z;
    public double offset;
    public boolean onForwardSide;
    public int leftLane;
    public int rightLane;
    public boolean startSpeedLimitSign;
    public double speedLimitValue;
    public boolean endOfSpeedLimitSign;
    public boolean yieldSign;
    /**
     * Held and returned by reference: getChildren hands out this same list, so a caller that
     * changes it changes the DTO, and it is null rather than empty until set.
     */
    public List<Long> children;

    public boolean isExcludeFromBuild() {
        return excludeFromBuild;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public boolean isShowAtRuntime() {
        return showAtRuntime;
    }

    public ShapeDrawModeEnum getDrawMode() {
        return drawMode;
    }

    public double getZ() {
        return z;
    }

    public double getOffset() {
        return offset;
    }

    public boolean isOnForwardSide() {
        return onForwardSide;
    }

    public int getLeftLane() {
        return leftLane;
    }

    public int getRightLane() {
        return rightLane;
    }

    public boolean isStartSpeedLimitSign() {
        return startSpeedLimitSign;
    }

    public double getSpeedLimitValue() {
        return speedLimitValue;
    }

    public boolean isEndOfSpeedLimitSign() {
        return endOfSpeedLimitSign;
    }

    public boolean isYieldSign() {
        return yieldSign;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }
}
