/*
 * Drop handling for graphical elements that must land on a GIS map. While dragging over an active
 * object class, checkDropOperation turns the cursor into model coordinates, writes them into
 * location and looks up the map under them; with no map the drop is refused. performDrop asks the
 * subclass's createCommand for a command that places the element on that map at the element's x
 * and y, runs it and selects the result. It then ends the editor session and hands control to the
 * drop tool's parent. The editor and move operation are replaced with GIS variants.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.operations.GISMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.ToolUtilities;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;

public abstract class AbstractDroppedGIS<T extends OMAbstractGraphicalElement> extends AbstractDroppedElement<T>
{
    private GISMap gisMap;

    public AbstractDroppedGIS(DropTool tool)
    {
        super(tool);
    }

    public AbstractDroppedGIS(DropTool tool, T element)
    {
        super(tool, element);
    }

    @Override
    public void checkDropOperation(DropTargetEvent event, PrecisionPoint location, DropTool tool)
    {
        // When the container is not an active object class, gisMap keeps whatever the previous
        // check found.
        if (tool.getViewer().getContainerElement() instanceof OMActiveObjectClass)
        {
            Point point = new Point(tool.getViewer().getFigureCanvas().toControl(event.x, event.y));
            // location belongs to the caller and is updated in place, so the caller sees the model
            // coordinates.
            location.setLocation(new PrecisionPoint(point));
            tool.translateEventToModel(location);
            gisMap = ToolUtilities.findGISMap((OMActiveObjectClass)tool.getViewer().getContainerElement(), location);
        }
        if (gisMap == null)
        {
            event.detail = DND.DROP_NONE;
        }
    }

    @Override
    public void performDrop(DropTool tool)
    {
        // The editor session is started before the command runs and ended after it.
        editor.activate();
        ((AbstractEditor)editor).updateFeedbackOperation(MoveOperation.class, false);

        OMAbstractContainerElement container = tool.getViewer().getContainerElement();
        if (gisMap != null)
        {
            AbstractCreateCommand cmd = createCommand(
                container,
                EclipseGeometry.toPoint(
                    element.getX(),
                    element.getY()),
                gisMap);

            // createCommand may return null; then nothing is created, but the session still ends.
            if (cmd != null)
            {
                cmd.executeInStack();

                tool.getViewer().setSelectionToElement(cmd.getElement(), false);
            }
        }

        editor.deactivate();

        tool.getViewer().notifySelectionListeners();

        if (tool.isActivated())
        {
            // Unlike the base deactivate, control goes to the drop tool's parent instead of the
            // default tool.
            tool.getToolManager().setActiveTool(tool.getParent());
        }
    }

    /**
     * Builds the create command for the container, model location and map found during the drag;
     * returning null skips creation.
     */
    protected abstract AbstractCreateCommand createCommand(OMAbstractContainerElement container, OMPoint2D location, GISMap gis);

    @Override
    public MoveOperation createOperation()
    {
        return new GISMoveOperation(editable);
    }

    @Override
    public IEditor createEditor()
    {
        return new GISDropEditor(element, editable, true);
    }
}
