package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.markup.EditableRobot;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.UiStrings;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Handle drag operation that places a robot's initial end effector. The pointer's offset from the
 * robot gives an angle and a distance, both snapped unless ALT is held, and the distance is
 * limited to the robot's maximum arm reach in pixels. The resulting polar point is stored relative
 * to the model's position, and the robot is then revalidated.
 */
public class RobotInitialPositionOperation extends AbstractHandleOperation {
    private EditableRobot robot;

    /**
     * Upper bound on the distance passed to angle snapping; for any farther pointer the value
     * handed over stays 50.
     */
    private static final double MAX_ANGLE_SNAP_DISTANCE = 50;

    public RobotInitialPositionOperation(EditableRobot robot) {
        this.robot = robot;
        setValidation(true);
    }

    @Override
    public void update() {
        PrecisionPoint point = new PrecisionPoint();
        point.setLocation(getLocation());
        point.performScale(1 / getHandle().getScale());
        point.translate(-robot.getX(), -robot.getY());

        Vector positionVector = new Vector(point);
        double angle = CoordinateRounder.toDegrees(CoordinateRounder.transformVector(CoordinateRounder.REFERENCE_DIRECTION, positionVector));

        double reach = 0;
        double initialReach = positionVector.getLength();

        /* snapping of tentative values */
        if (!isModifier(AbstractEditOperation.ALT)) {
            initialReach = getSnapManager().getSnapped(initialReach);
            angle = getSnapManager().getSnappedAngle(//
                (float) angle,
                Math.min(MAX_ANGLE_SNAP_DISTANCE, initialReach)//
                );
        }

        /* clamp to the allowed arm reach */
        reach = Math.max(reach, initialReach);
        // Because reach starts at zero and is combined with max, it stays non-negative; min then
        // caps it. E.g. a snapped distance of 180 with a maximum reach of 120 gives 120 along the
        // snapped angle.
        reach = Math.min(robot.getMaxArmReachInPixels(), reach);

        Robot model = robot.getModel();
        double angleRad = Math.toRadians(angle);
        // Cosine and sine of the angle place the end point from the model's x and y; e.g. angle 90
        // with reach 10 places it 10 along y and 0 along x.
        model.setInitialEndEffectorX(model.getX() + reach * Math.cos(angleRad));
        model.setInitialEndEffectorY(model.getY() + reach * Math.sin(angleRad));
        this.setValid(robot.validate(Collections.emptySet()));
    }

    @Override
    public String getCoordinatesMessage() {
        return String.format(UiStrings.INITIAL_POSITION_COORDINATES_FORMAT, robot.getModel()
            .getInitialEndEffectorX(), robot.getModel()
                .getInitialEndEffectorY());
    }
}
