/*
 * Base for an element dragged onto the canvas and dropped as a model element. initialize puts a
 * graphical element at the origin, then builds its editable, editor and move operation. The editor
 * and move operation come from overridable factory methods, so subclasses can swap them.
 * Subclasses test the drop target in checkDropOperation and create the element in performDrop;
 * here both do nothing. activate and deactivate bracket the editor session, and deactivate also
 * notifies selection listeners and resets the tool manager.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.edit.GenericEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;

public abstract class AbstractDroppedElement<T extends OMAbstractModelElement>
    implements
        IDroppedElement
{
    protected IEditable editable;
    protected T element;
    protected IEditor editor;
    protected DropTool tool;
    private MoveOperation moveOperation;

    public AbstractDroppedElement(DropTool tool)
    {
        this.tool = tool;
    }

    public AbstractDroppedElement(DropTool tool, T element)
    {
        this.tool = tool;
        this.element = element;
    }

    @Override
    public void initialize()
    {
        if (element instanceof OMAbstractGraphicalElement)
        {
            OMAbstractGraphicalElement modelElement = (OMAbstractGraphicalElement)element;
            // The drag starts from 0,0 in model coordinates.
            modelElement.setX(0);
            modelElement.setY(0);
        }

        // The editable must exist before createEditor and createOperation, since both default
        // versions receive it.
        editable = EditableFactory.createEditable(element);
        editor = createEditor();
        moveOperation = createOperation();
    }

    public IEditor createEditor()
    {
        return new GenericEditor(element, editable);
    }

    public MoveOperation createOperation()
    {
        return new MoveOperation(editable);
    }

    @Override
    public void checkDropOperation(DropTargetEvent event, PrecisionPoint location, DropTool tool)
    {
    }

    @Override
    public int getAllowedDropOperations()
    {
        // A copy drop is allowed unless the element's parent is a graphical element, which gives
        // DROP_NONE.
        int res = DND.DROP_COPY;
        if (element
            .getParent() instanceof OMAbstractGraphicalElement)
        {
            res = DND.DROP_NONE;
        }
        return res;
    }

    @Override
    public void performDrop(DropTool tool)
    {
    }

    @Override
    public IEditor getEditor()
    {
        return editor;
    }

    @Override
    public MoveOperation getOperation()
    {
        return moveOperation;
    }

    protected PrecisionPoint toPoint(DropTargetEvent event)
    {
        // Converts the event's display coordinates to canvas control coordinates, then lets the
        // tool translate them into model coordinates.
        Point location = new Point(tool.getViewer().getFigureCanvas().toControl(event.x, event.y));
        PrecisionPoint res = new PrecisionPoint(location);
        tool.translateEventToModel(res);
        return res;
    }

    protected void activate()
    {
        editor.activate();
        ((AbstractEditor)editor).updateFeedbackOperation(MoveOperation.class, false);
    }

    protected void deactivate()
    {
        editor.deactivate();
        tool.getViewer().notifySelectionListeners();
        // The tool manager returns to the default tool only while the drop tool is still active.
        if (tool.isActivated())
        {
            tool.getToolManager().setDefaultTool();
        }
    }
}
