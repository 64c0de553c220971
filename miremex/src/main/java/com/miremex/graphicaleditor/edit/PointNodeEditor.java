/*
 * Edits point-like markup nodes on top of the generic editor by adding resize handles and
 * operations and by extending the edit command with follow-up commands. When the editable is a
 * split-path source, the command also splits the target path at the node's position. When the node
 * radius changed, it adds commands that move connection ends to the new radius. For diameter
 * conveyor nodes, a property change is followed by a conveyor node update. Handles, operations and
 * support checks all depend on the runtime type of the editable, so one editor class serves
 * several node kinds.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.commands.SplitPathNodeCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.markup.EditablePointNode;
import com.miremex.graphicaleditor.editable.markup.ISplitPath;
import com.miremex.graphicaleditor.editable.markup.material.AbstractEditableDiameterConveyorNode;
import com.miremex.graphicaleditor.handles.resize.ConveyorNodeHandle;
import com.miremex.graphicaleditor.handles.resize.PointNodeHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.ConveyorNodeResizeOperation;
import com.miremex.graphicaleditor.operations.resize.IntersectionResizeOperation;
import com.miremex.objectmodel.commands.UpdateConveyorNodeCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.IConveyorNodeWithDiameter;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractControlledConveyorNode;
import com.miremex.ui.ConnectionEndCommands;
import com.miremex.util.EclipseGeometry;

public class PointNodeEditor extends GenericEditor {

    public PointNodeEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }
    
    @Override
    public EditCommand createCommand() {
        EditCommand command = super.createCommand();

        if (editable instanceof ISplitPath) {
            ISplitPath splitPath = (ISplitPath)editable;
            OMAbstractContainerElement parent = getContainerElement();
            ISegmentModel target = splitPath.getPathToSplit();
            // No split is added when there is no path to split. The editable is assumed to also be
            // an IOriginable and an IPositionable, and the casts below throw otherwise.
            if (target != null) {
                IConnectable origin = (IConnectable) ((IOriginable)editable).getOrigin();
                var outerPoint = EclipseGeometry.toPoint(((IPositionable) editable).getPosition());

                command.addExtraCommand(new SplitPathNodeCommand(parent, (OMAbstractMarkup) target, origin, outerPoint));
            }
        }

        if (editable instanceof EditablePointNode) {
            PointNode pointNode = (PointNode) this.model;
            EditablePointNode editablePointNode = (EditablePointNode) editable;
            // Compares the radius held by the editable's model with the radius of the editor's
            // model. Only a changed radius, for example 5 edited to 8, produces commands that
            // re-anchor the connection ends at 8.
            if (editablePointNode.getModel().getRadius() != pointNode.getRadius() ) {
                command.addAll(ConnectionEndCommands.endsToRadiusCommands(pointNode, editablePointNode.getModel().getRadius()));
            }
        }
        if (editable instanceof AbstractEditableDiameterConveyorNode) {
            OMAbstractControlledConveyorNode conveyorNode = (OMAbstractControlledConveyorNode) this.model;
            AbstractEditableDiameterConveyorNode createdNode = (AbstractEditableDiameterConveyorNode) editable;
            // The conveyor update is added only when the base change is a property change and only
            // for conveyor nodes that carry a diameter. Any other conveyor model returns the
            // command unchanged.
            if (command.getBaseCommand() instanceof PropertyChangeCommand) {
                if (!(conveyorNode instanceof IConveyorNodeWithDiameter)) {
                    return command;
                }
                UpdateConveyorNodeCommand updateCommand = new UpdateConveyorNodeCommand(conveyorNode);
                command.addExtraCommand(updateCommand);
            }
        }

        return command;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IOperation> T createOperation(Class<T> class_) {        
        // Each resize operation is built only when supportsOperation agrees, which ties it to the
        // matching editable type so the casts hold. Any other class goes to the generic editor.
        if (this.supportsOperation(class_)) {
            if (class_ == IntersectionResizeOperation.class) {
                return (T) new IntersectionResizeOperation((EditablePointNode) editable);
            }
            else if (class_ == ConveyorNodeResizeOperation.class) {
                return (T) new ConveyorNodeResizeOperation((AbstractEditableDiameterConveyorNode)editable);
            }
        }
        
        return super.createOperation(class_);
    }
    
    @Override
    public boolean supportsOperation(Class<? extends IOperation> class_) {
        // Each resize operation is offered only for the editable type its constructor takes.
        if (class_ == IntersectionResizeOperation.class) {
            return editable instanceof EditablePointNode;
        }
        if (class_ == ConveyorNodeResizeOperation.class) {
            return editable instanceof AbstractEditableDiameterConveyorNode;
        }
        return super.supportsOperation(class_);
    }
    
    @Override
    protected void createHandles() {
        // The node handles come after the generic ones, and an editable of both types gets both
        // handles.
        super.createHandles();
        if (editable instanceof EditablePointNode)
            handles.add( new PointNodeHandle( (EditablePointNode)editable ) );
        if (editable instanceof AbstractEditableDiameterConveyorNode) {
            handles.add(new ConveyorNodeHandle((AbstractEditableDiameterConveyorNode)editable));
        }
    }
}
