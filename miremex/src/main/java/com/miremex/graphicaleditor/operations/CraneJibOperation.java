/*
 * Sets a crane's jib angle and length from a dragged handle. The pointer is taken out of view
 * scale and made relative to the crane. Its angle is measured from the reference vector minus the
 * crane's rotation, and its distance is used as the length. Units come from the unchanged origin
 * crane, results go to the working model, and the crane is then reconnected and validated.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.UiStrings;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

public class CraneJibOperation extends AbstractHandleOperation {


    private EditableCrane editable;

    public CraneJibOperation(EditableCrane editable){
        this.editable = editable;
        setValidation(true);
    }

    @Override
    public void update() {
        PrecisionPoint location = new PrecisionPoint();
        location.setLocation(getLocation());
        location.performScale(1 / getHandle().getScale());
        location.translate(-editable.getX(), -editable.getY());
        Vector p = new Vector(location);
        double angle = CoordinateRounder.angleBetween(CoordinateRounder.REFERENCE_VECTOR, p);
        angle = CoordinateRounder.normalizeAngle(angle - editable.getRotation());
        double length = p.getLength();
        // Without ALT the length is snapped, and the angle is snapped with the distance passed in
        // capped at 50.
        if(!isModifier(ALT)) {
            length = getSnapManager().getSnapped(length);
            angle = getSnapManager().getSnappedAngle((float) angle, Math.min(50.0, length));
        }
        Crane modelCrane = editable.getOrigin();
        // The model-space length is turned into a unit value with ScaleUtilities, using the origin
        // crane and its jib length.
        IUnitValue result = ScaleUtilities.toUnits(length, modelCrane, modelCrane.getJibLength());
        Crane resultCrane = editable.getModel();
        // CTRL keeps the original angle and SHIFT keeps the original length, so each locks one of
        // the two values.
        if (isModifier(CTRL)) {
            angle = modelCrane.getJibAngle();
        }
        if (isModifier(SHIFT)) {
            result = modelCrane.getJibLength();
        }
        resultCrane.setJibAngle(angle);
        resultCrane.setJibLength(result);
        editable.connect(Collections.emptySet());
        setValid(editable.validate(Collections.emptySet()));
    }

    @Override
    public String getCoordinatesMessage() {
        IUnitValue length = editable.getModel().getJibLength();
        // Shows the working jib length with its unit's readable name, followed by the jib angle.
        return String.format(UiStrings.CRANE_JIB_COORDINATES_FORMAT, length.getValue(), HumanReadableEnums.getText((Enum<?>) length.getUnit()), editable.getModel().getJibAngle());
    }
}
