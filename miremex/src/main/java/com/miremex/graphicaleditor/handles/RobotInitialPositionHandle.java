/*
 * Places a diamond handle at the robot's initial position, a point lying at a set radius and angle
 * around the robot, and ties dragging it to RobotInitialPositionOperation; its size depends on how
 * far that point is from the robot on screen.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.markup.EditableRobot;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.RobotInitialPositionOperation;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.geometry.Point;

/**
 * Handle for initial position of a robot
 */
public class RobotInitialPositionHandle extends AbstractDiamondHandle {

    private EditableRobot robot;

    public RobotInitialPositionHandle(EditableRobot editableRobot) {
        robot = editableRobot;
    }

    @Override
    public Point getPosition() {
        // The point starts at (radius, 0) so that the rotation by the angle that follows puts it
        // on a circle around the origin.
        position.setPreciseLocation(robot.getInitialPositionRadiusInPixels(), 0d);
        CoordinateRounder.rotate(position, (float) robot.getInitialPositionAngle());
        // The shift to the robot's location comes after the rotation, so the circle is centred on
        // the robot and not on the origin.
        position.translate(robot.getX(), robot.getY());
        position.performScale(scale);
        return position;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return RobotInitialPositionOperation.class;
    }

    @Override
    protected int getHandleSize() {
        // The test uses the scaled radius, so zooming out or a short radius gives the smaller
        // 4-pixel handle.
        if (getScale() * robot.getInitialPositionRadiusInPixels() <= SIZE_LIMIT_FOR_NORMAL_HANDLE) {
            return 4;
        } else {
            return 6;
        }
    }
}
