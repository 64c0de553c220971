/*
 * Edits a robot: on top of the generic handles, it adds an arm-reach handle, two blocked-zone
 * handles when the zone is enabled, and an initial-position handle. It maps three operation
 * classes to operations on the editable. While the editor is active, a listener on the model
 * rebuilds the handles when the blocked-zone flag changes, so the zone handles appear and vanish
 * with it.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.EditableRobot;
import com.miremex.graphicaleditor.editable.markup.IEditableWithBlockedZone;
import com.miremex.graphicaleditor.handles.BlockedZoneHandle;
import com.miremex.graphicaleditor.handles.RobotArmReachHandle;
import com.miremex.graphicaleditor.handles.RobotInitialPositionHandle;
import com.miremex.graphicaleditor.operations.BlockedZoneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.RobotArmReachOperation;
import com.miremex.graphicaleditor.operations.RobotInitialPositionOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RobotEditor extends GenericEditor {
    /**
     * Matches only on the property name, and any other property change leaves the handles as they
     * are.
     */
    private PropertyChangeListener craneBlockedZoneListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("CRANE_BLOCKED_ZONE_ENABLED".equals(evt.getPropertyName())) {
                recreateHandles();
            }
        }
    };

    @Override
    protected void createHandles() {
        // Generic handles come first, then the robot handles in a fixed order: arm reach, zone 1,
        // zone 2, initial position.
        super.createHandles();

        Robot robot = (Robot) model;
        EditableRobot editableRobot = (EditableRobot)editable;
        handles.add(new RobotArmReachHandle(editableRobot));
        // The zone handles, indexed 1 and 2, exist only while the zone is enabled, which is why
        // toggling the flag must trigger recreateHandles.
        if (robot.isBlockedZoneEnabled()) {
            handles.add(new BlockedZoneHandle(editableRobot, 1));
            handles.add(new BlockedZoneHandle(editableRobot, 2));
        }
        handles.add(new RobotInitialPositionHandle(editableRobot));
    }

    public RobotEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }

    @Override
    public <T extends IOperation> T createOperation(Class<T> operation) {
        // Each branch casts the editable, so this editor requires an EditableRobot, which must
        // also be an IEditableWithBlockedZone for the zone operation.
        if (operation == BlockedZoneOperation.class)
            return (T) new BlockedZoneOperation((IEditableWithBlockedZone)editable);
        if (operation == RobotArmReachOperation.class)
            return (T) new RobotArmReachOperation((EditableRobot)editable);
        if (operation == RobotInitialPositionOperation.class)
            return (T) new RobotInitialPositionOperation((EditableRobot)editable);

        return super.createOperation(operation);
    }

    @Override
    public void activate() {
        // The same listener instance is added here and removed in deactivate, so the two calls
        // must stay paired.
        ModelUtilities.addPropertyChangeListener(model, craneBlockedZoneListener);
        super.activate();
    }

    @Override
    public void deactivate() {
        ModelUtilities.removePropertyChangeListener(model, craneBlockedZoneListener);
        super.deactivate();
    }
}
