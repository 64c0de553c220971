/*
 * Action that dissolves a group by removing every graphical child from it. Enablement follows the
 * selection: exactly one selected element, which must be a Group with at least one child, and that
 * group becomes the target. Running issues one RemoveFromGroupCommand per child as a compound
 * command labelled with the action text. It then selects the freed children, and undoing the
 * compound selects the group again.
 */
package com.miremex.actions.grouping;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.RemoveFromGroupCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.ui.UiStrings;

import java.util.ArrayList;

import org.eclipse.jface.viewers.SelectionChangedEvent;

public class UngroupAction extends AbstractGroupAction
{
    protected ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
    /**
     * This is set by the constructor and replaced on each qualifying selection change, so run acts
     * on the most recently selected group.
     */
    private Group group;
    
    public UngroupAction(FigureCanvasViewer viewer,  Group group)
    {
    	super(viewer);
        this.group = group;
        setId("com.miremex.actions.group.ungroup");
        setText(UiStrings.UNGROUP);
        // Here enablement comes from the given group's children. However, super(viewer) has
        // already run this class's selectionChanged, which needs exactly one selected Group.
        setEnabled(group.getGraphicalChildren().size()>0);
    }
    
    public UngroupAction() 
    {
    	super();
        setId("com.miremex.actions.group.ungroup");
        setText(UiStrings.UNGROUP);
    }

    @SuppressWarnings("unchecked")
	@Override
    public void run()
    {
        OMAbstractContainerElement cont = getViewer().getContainerElement();
        // The group is copied into a final local so the undo callback still reselects this group,
        // even after the field has moved to another one.
        final Group ungroupedGroup = group;
        // The children are copied before the commands detach them from the group.
        ArrayList selectedsList = new ArrayList(group.getGraphicalChildren()) ;
        if( selectedsList != null)
        {
            CompoundCommand cc = new CompoundCommand<RemoveFromGroupCommand>(cont, -1) {
            	// After an undo, the restored group is selected again.
            	protected void undoEpilogue() {
            		UngroupAction.this.getViewer().setSelectionToElement(ungroupedGroup, true);
            	};
            	public boolean isCombinableWithCommand(ICommand nextCommand) {
            		return false;
            	}
            };
            for(int i=0;i<selectedsList.size();i++)
            {
                IGroupable obj = (IGroupable) selectedsList.get(i);
                cc.addCommand( new RemoveFromGroupCommand(cont, obj));
            }
            cc.executeInStack(getText());
            // The former children are selected after ungrouping.
            getViewer().setSelectionToElements(selectedsList, true);
        }
    }

    @Override
	public void selectionChanged(SelectionChangedEvent event) 
	{
    	// This does not call the base implementation; the whole rule is computed here, starting
    	// from disabled.
    	setEnabled(false);
    	if(!getViewer().selectionIsEmpty()&&getViewer().getSelectedElements().size()==1)
    	{
    		OMAbstractModelElement element = getViewer().getSelectedElements().iterator().next();
    		if(element instanceof Group)
    		{
    			group = (Group) element;
    			if(group.getGraphicalChildren().size()>0)
    				setEnabled(true);
    		}
    	}
	}
}
