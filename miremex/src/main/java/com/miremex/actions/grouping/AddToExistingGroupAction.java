/*
 * Action that adds the current selection to one specific existing group, whose name is the
 * action's label. Running collects the selected graphical elements of the viewer's container,
 * wraps one AddToGroupCommand per element in a single compound command, executes it on the command
 * stack with a singular or plural label, and then reselects those elements. Enablement is not tied
 * to the selection: the action is enabled on construction and again after every selection change.
 */
package com.miremex.actions.grouping;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AddToGroupCommand;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.ui.UiStrings;

import java.util.ArrayList;

import org.eclipse.jface.viewers.SelectionChangedEvent;

public class AddToExistingGroupAction extends AbstractGroupAction
{
    /**
     * Target group fixed at construction. The no-argument constructor leaves it null.
     */
    private Group group;
    
    public AddToExistingGroupAction(FigureCanvasViewer viewer,  Group group)
    {
    	super(viewer);
        this.group = group;
        setId("com.miremex.actions.edit.addtogroup");
        setText(group.getName());
        updateEnabled(viewer);
    }
    
    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
       // This replaces the base-class check completely, so the inherited elements set is not
       // refreshed here.
       updateEnabled(getViewer());
    }
   
    private void updateEnabled(FigureCanvasViewer viewer)
    {
    	// The action is enabled unconditionally; the viewer argument is not consulted.
    	setEnabled(true);
    }
    
    public AddToExistingGroupAction() 
    {
    	super();
        setId("com.miremex.actions.edit.addtogroup");
        setText(UiStrings.ADD_TO_EXISTING_GROUP);
    }
    
    @Override
    public void run()
    {
    	OMAbstractContainerElement cont = getViewer().getContainerElement();
        ArrayList<OMAbstractModelElement> selectedsList = new ArrayList<OMAbstractModelElement>() ;
        // Walking the container's graphical elements and keeping the selected ones orders the
        // commands by container order, not by the order of the selection.
        for( OMAbstractModelElement el : ObjModelUtils.getGraphicalElements(cont))
        	if( getViewer().getSelectedElements().contains(el))
        		selectedsList.add(el);
        // The anonymous subclass returns false for every following command, so the stack is told
        // this compound cannot be combined with whatever is executed next.
        CompoundCommand cc = new CompoundCommand<AddToGroupCommand>(cont, -1) {
        	public boolean isCombinableWithCommand(ICommand nextCommand) 
        	{
        		return false;
        	}
        };
        for(OMAbstractModelElement element: selectedsList)
        {
            IGroupable obj = (IGroupable) element;
            cc.addCommand( new AddToGroupCommand(cont, group, obj));
        }
        // One element gives the singular word and two or more give the plural. An empty list also
        // falls into the singular case.
        String text= selectedsList.size()>1?UiStrings.ELEMENTS_PLURAL:UiStrings.ELEMENT_SINGULAR;
        cc.executeInStack(UiStrings.ADD_TO_GROUP_PREFIX+text+UiStrings.ADD_TO_GROUP_SUFFIX);
        // The moved elements are selected again after execution so they stay highlighted.
        getViewer().setSelectionToElements(selectedsList, true);
    }
}
