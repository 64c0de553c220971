/*
 * Drops an attractor onto a node. checkDropOperation finds the node under the cursor and refuses
 * the drop anywhere else. performDrop creates the attractor inside that node at the dragged
 * position with CreateAttractorCommand and selects it, bracketed by activate and deactivate. The
 * editor is an AttractorEditor.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.commands.create.CreateAttractorCommand;
import com.miremex.graphicaleditor.edit.AttractorEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.ToolUtilities;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;

public class DroppedAttractor extends AbstractDroppedElement<OMAttractor>
{
    /**
     * Node found by the last checkDropOperation; performDrop reads it, and null means nothing is
     * created.
     */
    private IAttractable node;

    public DroppedAttractor(DropTool tool)
    {
        super(tool);
    }

    public DroppedAttractor(DropTool tool, OMAttractor element)
    {
        super(tool, element);
    }

    @Override
    public IEditor createEditor()
    {
        editor = new AttractorEditor(element, editable, true);
        return editor;
    }

    @Override
    public void performDrop(DropTool tool)
    {
        activate();
        final OMAbstractContainerElement container = this.tool.getViewer().getContainerElement();
        if (node != null)
        {
            // The node is cast to IContainer and becomes the new attractor's parent.
            CreateAttractorCommand cmd = new CreateAttractorCommand(container, (IContainer)node, EclipseGeometry.toPoint(
                element.getX(),
                element.getY()));
            cmd.executeInStack();
            this.tool.getViewer().setSelectionToElement(cmd.getElement(), false);
        }
        deactivate();
    }

    @Override
    public void checkDropOperation(DropTargetEvent event, PrecisionPoint location, DropTool tool)
    {
        // The cast requires the viewer's container to be an OMActiveObjectClass.
        node = ToolUtilities.findNode((OMActiveObjectClass)tool.getViewer().getContainerElement(), toPoint(event));
        if (node == null)
        {
            event.detail = DND.DROP_NONE;
        }
    }
}
