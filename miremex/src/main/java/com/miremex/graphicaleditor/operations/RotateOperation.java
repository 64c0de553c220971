/*
 * Rotates an editable by the angle the pointer sweeps around the target's center since the drag
 * started. For a slope handle the target is instead a slope editable built from the element's area
 * markup. Each update adds the swept angle to the rotation read on the first update, then
 * quantizes it to 90-degree steps with SHIFT, leaves it free with ALT, or snaps it otherwise. The
 * angle is rounded and written back, and validated against the origin element when the editable is
 * validateable.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.EditablePolygonNode;
import com.miremex.graphicaleditor.editable.markup.EditableRectangleNode;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSlope;
import com.miremex.graphicaleditor.handles.SlopeHandle;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.ui.UiStrings;

import java.util.HashSet;

public class RotateOperation extends AbstractHandleOperation {

    /**
     * The editable rotated by the operation.
     */
    protected IEditable editable;

    /**
     * {@link Editable} rotation prior to start of rotation
     */
    protected float initialRotation;

    private String operationName;

    private HashSet<OMAbstractModelElement> originSet;

    private boolean initialRotationCaptured;

    /**
     * Class constructor.
     */
    public RotateOperation(IEditable editable) {
        this(editable, UiStrings.ROTATE_OPERATION_PREFIX + " " + editable.getModel().getName());
    }

    public RotateOperation(IEditable editable, String operationName) {
        this.editable = editable;
        this.operationName = operationName;
        // Captured at construction and taken again from the target editable on the first update.
        // Each update is computed from it, so repeated updates do not accumulate.
        this.initialRotation = ((IRotatable) editable).getRotation();
        if (editable instanceof IValidateable) {
            this.setValidation(true);
            // One-element set holding the editable's own origin, passed to validate on each
            // update.
            this.originSet = new HashSet<OMAbstractModelElement>(1, 1);
            originSet.add(((IValidateable) editable).getOrigin());
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private IEditable getTargetEditable() {
        // For a SlopeHandle on an area markup, a fresh EditableSlope wrapping the markup's slope
        // is returned on each call; in all other cases the operation's own editable is returned.
        if (this.handle instanceof SlopeHandle) {
            OMAbstractModelElement elementModel = this.editable.getModel();
            if (elementModel instanceof AbstractAreaMarkup) {
                AbstractAreaMarkup markup = (AbstractAreaMarkup) elementModel;
                return new EditableSlope(markup.getSlope());
            }
        }
        return editable;
    }

    @Override
    public void update() {

        applyRotation();
    }

    private void applyRotation() {
        // Re-reading the rotation on the first update replaces the constructor's value with that
        // of the target actually rotated, which differs from the editable for slope handles.
        if (!initialRotationCaptured) {
            this.initialRotation = ((IRotatable) getTargetEditable()).getRotation();
            initialRotationCaptured = true;
        }
        // The center is converted to view coordinates by multiplying by the handle scale, so it
        // matches the pointer locations; polygon and rectangle nodes also add their slope's
        // offset.
        double centerX = ((IPositionable) (getTargetEditable())).getX() * getHandle().getScale();
        double centerY = ((IPositionable) (getTargetEditable())).getY() * getHandle().getScale();

        IEditable targetEditable = getTargetEditable();
        if (targetEditable instanceof EditablePolygonNode) {
            centerX += ((EditablePolygonNode) targetEditable).getModel().getSlope().getX() * getHandle().getScale();
            centerY += ((EditablePolygonNode) targetEditable).getModel().getSlope().getY() * getHandle().getScale();
        }
        targetEditable = getTargetEditable();
        if (targetEditable instanceof EditableRectangleNode) {
            centerX += ((EditableRectangleNode) targetEditable).getModel().getSlope().getX() * getHandle().getScale();
            centerY += ((EditableRectangleNode) targetEditable).getModel().getSlope().getY() * getHandle().getScale();
        }

        // Angles come from atan2 around the center, in degrees within (-180, 180].
        float startAngle = (float) Math
                .toDegrees(Math.atan2(getStartLocation().preciseY() - centerY,
                        getStartLocation().preciseX() - centerX));
        float angleToSet = (float) Math
                .toDegrees(Math.atan2(getLocation().preciseY() - centerY, getLocation().preciseX() - centerX));
        if (isModifier(SHIFT)) {

            // E.g. initial rotation 10, start angle 0 and pointer angle 50: 50/90 rounds to 1,
            // giving 100.
            angleToSet = initialRotation + 90 * Math.round((angleToSet - startAngle) / 90);
        } else if (isModifier(ALT)) {
            angleToSet = initialRotation + angleToSet - startAngle;
        } else {
            float tentativeAngle = initialRotation + angleToSet - startAngle;
            // The pointer's distance from the center is passed to angle snapping together with the
            // tentative angle.
            double distance = Math.hypot(getLocation().preciseX() - centerX, getLocation().preciseY() - centerY);
            angleToSet = this.getSnapManager().getSnappedAngle(tentativeAngle, distance);
        }

        angleToSet = Utilities.getRoundedAngle(angleToSet);

        ((IRotatable) getTargetEditable()).setRotation(angleToSet);

        if (this.isValidation()) {
            this.setValid(((IValidateable) getTargetEditable()).validate(this.originSet));
        }
    }

    @Override
    public String getOperationString() {
        return operationName;
    }
    
    @Override
    public String getStatusMessage() {
        return UiStrings.ROTATE_STATUS_MESSAGE;
    }

    @Override
    public String getCoordinatesMessage() {
        IRotatable rotatable = (IRotatable)getTargetEditable();
        // Reports the target's current rotation, which for a slope handle is the slope's rotation.
        return String.format(UiStrings.ROTATION_COORDINATES_FORMAT, rotatable.getRotation());
    }
}
