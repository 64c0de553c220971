/*
 * Check-box editor action that shows or hides the grid lines of the viewer's "Grid Layer". It
 * works the same way as the axes toggle: activation reads the layer's visibility into the check
 * mark, and running writes the check mark back and repaints. It is kept separate because grid and
 * axes visibility are independent flags on the same layer.
 */
package com.miremex.actions.grid;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.ui.UiStrings;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public class ToggleGridAction extends AbstractEditorAction
{
    public ToggleGridAction()
    {
        super(UiStrings.SHOW_GRID, AS_CHECK_BOX);

        setId("com.miremex.actions.grid.showgrid");
        setImageDescriptor( im.findImage("icons/etool16/ShowGrid_co.gif"));
    }

    @Override
    public void setActiveEditor(IAction a, IEditorPart targetEditor)
    {
        super.setActiveEditor(a, targetEditor);

        if( isEnabled() )
        {
            GridLayer gl = (GridLayer)editor.getGraphicalViewer().getLayer("Grid Layer");
            setChecked(gl.isGridVisible());
        }
    }

    @Override
    public void run()
    {
        // With no active editor, running does nothing instead of dereferencing a null editor.
        if( editor != null ) {
            GridLayer gl = (GridLayer)editor.getGraphicalViewer().getLayer("Grid Layer");
            gl.setGridVisible(isChecked());
            gl.repaint();
        }
    }
}
