/*
 * Action that takes the selected elements out of their group. It is enabled only when all selected
 * elements are groupable members of one and the same group. Running issues one
 * RemoveFromGroupCommand per selected element inside a compound command with a count-dependent
 * label. The same elements are then reselected.
 */
package com.miremex.actions.grouping;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.RemoveFromGroupCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.ui.UiStrings;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.SelectionChangedEvent;

public class RemoveFromGroupAction extends AbstractGroupAction
{
    protected ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());

    public RemoveFromGroupAction(FigureCanvasViewer viewer)
    {
    	super(viewer);
        setId("com.miremex.actions.edit.removeshapesfromgroup");
        setText(UiStrings.REMOVE_FROM_GROUP);
        updateEnabled(viewer);
    }
    
    // enabled only when all selected elements belong to one and the same group
    private void updateEnabled(FigureCanvasViewer viewer)
    {
    	// Starting disabled means every early return below leaves the action off.
    	setEnabled(false);
    	OMGroup g = null;
    	for(OMAbstractModelElement element: viewer.getSelectedElements())
    	{
    		if(!(element instanceof IGroupable))
    			return;
    		IGroupable obj = (IGroupable) element;
    		if(obj.getGroup()==null)
    			return;
    		// The first element's group becomes the reference that each later element is compared
    		// against with equals.
    		if(g == null)
    			g = obj.getGroup();
    		else if(!g.equals(obj.getGroup()))
    			return;
    	}
    	// With an empty selection the loop does nothing and this line enables the action. The
    	// selectionChanged path avoids that because the base check already disables an empty
    	// selection.
    	setEnabled(true);
    }
    
    public RemoveFromGroupAction() 
    {
    	super();
        setId("com.miremex.actions.edit.removeshapesfromgroup");
        setText(UiStrings.REMOVE_FROM_GROUP);
    }
    
    @Override
    public void run()
    {
    	OMAbstractContainerElement cont = getViewer().getContainerElement();
        // The selection is copied first so that the loop works on a fixed list, even if the
        // commands change the viewer's selection.
        Collection<OMAbstractModelElement> selectedsList = new ArrayList<OMAbstractModelElement>(getViewer().getSelectedElements());
        if( selectedsList != null)
        {
            CompoundCommand cc = new CompoundCommand<RemoveFromGroupCommand>(cont, -1);
            for(OMAbstractModelElement element: selectedsList)
            {
                // This cast depends on the enable rule, which admitted only IGroupable elements.
                IGroupable obj = (IGroupable) element;
                cc.addCommand( new RemoveFromGroupCommand(cont, obj));
            }
            String text = selectedsList.size()>1?UiStrings.ELEMENTS_PLURAL:UiStrings.ELEMENT_SINGULAR;
            cc.executeInStack(UiStrings.REMOVE_FROM_GROUP_PREFIX+text+UiStrings.REMOVE_FROM_GROUP_SUFFIX);
            // The freed elements are reselected after removal.
            getViewer().setSelectionToElements(selectedsList, true);
        }
    }

    @Override
	public void selectionChanged(SelectionChangedEvent event) 
	{
		// The base class rejects empty or non-groupable selections first, so the group-membership
		// check runs only on selections that passed.
		super.selectionChanged(event);
		if(isEnabled())
			updateEnabled(getViewer());		
	}
}
