/*
 * Drop handling for graphical elements placed on a host element (IOffset) rather than free on the
 * canvas. While dragging, checkDropOperation asks the subclass's findTarget for the host under the
 * cursor and reparents the dragged element to it; with no host the drop is refused. The editor is
 * a PlacesEditor given candidate hosts from findPossibleTargets. performDrop inserts a clone of
 * the dragged element with a free name into the last found target through a create command, then
 * selects it.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.util.CloneSupport;
import com.miremex.util.EclipseGeometry;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;

public abstract class AbstractDroppedOffsetElement<T extends OMAbstractGraphicalElement & IOffset> extends AbstractDroppedElement<T>
{
    protected IContainer target;

    public AbstractDroppedOffsetElement(DropTool _tool, T element)
    {
        super(_tool, element);
    }

    protected abstract Collection<? extends OMAbstractModelElement> findPossibleTargets(OMActiveObjectClass omaoc);

    protected abstract IContainer findTarget(OMActiveObjectClass omaoc, PrecisionPoint location);

    @Override
    public IEditor createEditor()
    {
        // Candidate hosts stay null when the viewer's container is not an active object class.
        Collection<? extends OMAbstractModelElement> accepted = null;
        if (tool.getViewer().getContainerElement() instanceof OMActiveObjectClass)
        {
            accepted = findPossibleTargets((OMActiveObjectClass)tool.getViewer().getContainerElement());
        }
        // Also stored in the editor field, not only returned.
        editor = new PlacesEditor(element, editable, accepted);
        return editor;
    }

    @Override
    public void performDrop(DropTool tool)
    {
        activate();

        if (target != null)
        {
            final OMAbstractContainerElement container = this.tool.getViewer().getContainerElement();

            AbstractCreateCommand command = new AbstractCreateCommand(
                container,
                target,
                EclipseGeometry.toPoint(
                    element.getX(),
                    element.getY()))
            {

                @Override
                protected OMAbstractModelElement createElement()
                {
                    // The dragged instance itself is never inserted. A clone is inserted, named
                    // with the container's free name derived from the original name.
                    OMAbstractModelElement modelElement = AbstractDroppedOffsetElement.this.element;
                    OMAbstractModelElement result = CloneSupport.clone(modelElement);
                    result.setName(container.getFreeElementName(modelElement.getName()));
                    return result;
                }
            };
            command.executeInStack();
            this.tool.getViewer().setSelectionToElement(command.getElement(), false);
        }
        deactivate();
    }

    @Override
    public void checkDropOperation(DropTargetEvent event, PrecisionPoint location, DropTool tool)
    {
        OMAbstractContainerElement container = tool.getViewer().getContainerElement();
        PrecisionPoint point = toPoint(event);

        // The cast requires the viewer's container to be an OMActiveObjectClass.
        target = findTarget((OMActiveObjectClass)container, point);
        // Runs even when no target was found, so a null target detaches the dragged element from
        // its previous parent.
        makeChanges();

        if (target == null)
        {
            event.detail = DND.DROP_NONE;
        }
    }

    protected void makeChanges()
    {
        // The parent is set only when it differs from target.
        if (((OMAbstractGraphicalElement)element).getParent() != target)
        {
            ((OMAbstractGraphicalElement)element).setParent((OMAbstractModelElement)target);
        }
    }
}
