/*
 * Moves a crane's trolley along the jib to the pointer's distance from the crane. The pointer is
 * measured relative to the crane, and its angle is taken against the jib direction. The distance
 * is limited to the range from the crane's height to its getLenght() value. It is then converted
 * to units with the origin crane, written to the working model and validated.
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

public class CraneTrolleyOperation extends AbstractHandleOperation {


    private EditableCrane editable;

    public CraneTrolleyOperation(EditableCrane editable){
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
        angle = CoordinateRounder.normalizeAngle(angle - editable.getModel().getJibAngle());
        // The crane's height is the lower limit for the trolley distance.
        double h = editable.getHeight();
        double length = p.getLength();
        // a point behind the crane puts the trolley at its closest position
        if(Math.cos(angle * Math.PI / 180.0) < 0) {
            length = h;
        }
        // ALT turns off length snapping.
        if(!isModifier(ALT)) {
            length = getSnapManager().getSnapped(length);
        }
        // A negative cosine means the pointer is more than 90 degrees from the jib. With a height
        // of 10 and a length of 100, a distance of 4 becomes 10 and a distance of 150 becomes 100.
        h = Math.max(h, length);
        h = Math.min(editable.getLenght(), h);
        Crane modelCrane = editable.getOrigin();
        IUnitValue result = ScaleUtilities.toUnits(h, modelCrane, modelCrane.getTrolleyLocation());
        editable.getModel().setTrolleyLocation(result);
        setValid(editable.validate(Collections.emptySet()));
    }

    @Override
    public String getCoordinatesMessage() {
        IUnitValue location = editable.getModel().getTrolleyLocation();
        // Shows the working trolley location with its unit's readable name.
        return String.format(UiStrings.CRANE_TROLLEY_COORDINATES_FORMAT, location.getValue(), HumanReadableEnums.getText((Enum<?>) location.getUnit()));
    }
}
