package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.markup.EditableRobot;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.UiStrings;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Handle drag operation that sets a robot's maximum arm reach to the distance between the robot's
 * position and the unscaled pointer location. The distance is snapped unless ALT is held,
 * converted into model units, and stored, and the robot is revalidated on every update.
 */
public class RobotArmReachOperation extends AbstractHandleOperation {

    private EditableRobot robot;

    public RobotArmReachOperation(EditableRobot robot) {
        this.robot = robot;
        setValidation(true);
    }

    @Override
    public void update() {
        PrecisionPoint point = new PrecisionPoint();
        point.setLocation(getLocation());
        point.performScale(1 / getHandle().getScale());

        point.translate(-robot.getX(), -robot.getY());
        // The reach is the straight-line length of the offset; e.g. a pointer 30 to the right of
        // and 40 below the robot gives 50.
        double reach = new Vector(point).getLength();
        if (!isModifier(AbstractEditOperation.ALT)) {
            reach = getSnapManager().getSnapped(reach);
        }

        Robot model = robot.getOrigin();
        IUnitValue value = ScaleUtilities.toUnits(reach, model, model.getMaximumArmReach());
        robot.getModel().setMaximumArmReach(value);
        this.setValid(robot.validate(Collections.emptySet()));
    }

    @Override
    public String getCoordinatesMessage() {
        IUnitValue maximumArmReach = robot.getModel()
            .getMaximumArmReach();
        // The raw cast through Object lets the unit reach the enum text lookup whatever its
        // declared type; a unit that is not an enum fails here with ClassCastException.
        return String.format(UiStrings.ARM_REACH_COORDINATES_FORMAT, maximumArmReach.getValue(),
            HumanReadableEnums.getText((Enum) (Object) maximumArmReach.getUnit()));
    }

}
