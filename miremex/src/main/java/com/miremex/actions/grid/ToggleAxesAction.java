/*
 * Check-box editor action that shows or hides the axes drawn by the viewer's "Grid Layer".
 * Switching editors copies the layer's current axes state into the check mark. Running the action
 * copies the check mark back to the layer.
 */
package com.miremex.actions.grid;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.ui.UiStrings;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public class ToggleAxesAction extends AbstractEditorAction
{
    public ToggleAxesAction()
    {
        super(UiStrings.SHOW_AXES, AS_CHECK_BOX);

        setId("com.miremex.actions.grid.showaxes");
        setImageDescriptor( im.findImage("icons/etool16/ShowAxes_co.gif"));
    }

    @Override
    public void setActiveEditor(IAction a, IEditorPart targetEditor)
    {
        super.setActiveEditor(a, targetEditor);

        // The layer is read only while the action is enabled, that is, while the base class has
        // accepted the target editor.
        if( isEnabled() )
        {
            GridLayer gl = (GridLayer)editor.getGraphicalViewer().getLayer("Grid Layer");
            setChecked(gl.isAxesVisible());
        }
    }

    @Override
    public void run()
    {
        GridLayer gl = (GridLayer)editor.getGraphicalViewer().getLayer("Grid Layer");
        gl.setAxesVisible(isChecked());
        // The layer needs a repaint here, otherwise the change would not show until something else
        // redraws it.
        gl.repaint();
    }
}
