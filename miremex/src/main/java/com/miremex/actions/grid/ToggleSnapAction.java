/*
 * Check-box editor action that turns snapping on or off through the graphical viewer's snap
 * manager. The check state starts checked. Each time an editor is activated, the check state is
 * resynced from that editor's snap manager.
 */
package com.miremex.actions.grid;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.ui.UiStrings;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public class ToggleSnapAction extends AbstractEditorAction
{
    public ToggleSnapAction()
    {
        super(UiStrings.ENABLE_GRID, AS_CHECK_BOX);

        setId("com.miremex.actions.grid.enablegrid");
        setImageDescriptor( im.findImage("icons/etool16/EnableGrid_co.gif") );
        // This initial state holds only until setActiveEditor reads the real value from an enabled
        // editor.
        setChecked(true);
    }

    @Override
    public void setActiveEditor(IAction a, IEditorPart targetEditor)
    {
        super.setActiveEditor(a, targetEditor);

        if( isEnabled() )
            setChecked(editor.getGraphicalViewer().getSnapManager().isEnabled());
    }

    @Override
    public void run()
    {
    	if( editor != null )
    		editor.getGraphicalViewer().getSnapManager().setEnabled(isChecked());
    }
}
