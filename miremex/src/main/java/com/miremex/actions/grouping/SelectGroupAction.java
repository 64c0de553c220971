/*
 * Two-step action for adding the selection to an existing group that the user picks on the canvas.
 * Running captures the selected graphical elements and activates a SelectGroupTool. The tool's
 * Selectable callback then builds and executes a compound of AddToGroupCommands when the picked
 * instance is a Group. Enablement requires every selected element to be groupable and ungrouped,
 * and the container to hold at least one Group that is not itself selected.
 */
package com.miremex.actions.grouping;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Selectable;
import com.miremex.graphicaleditor.commands.AddToGroupCommand;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.tools.SelectGroupTool;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.ui.UiStrings;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.SelectionChangedEvent;

public class SelectGroupAction extends AbstractGroupAction
{
    protected ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
	
    public SelectGroupAction(FigureCanvasViewer viewer)
    {
    	super( viewer );
        setId("com.miremex.actions.edit.addtogroup");
        setText(UiStrings.SELECT_GROUP);
        updateEnabled(viewer);
    }
    
    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
       // This replaces the base-class check, so the inherited elements set is not rebuilt here.
       updateEnabled(getViewer());
    }

    private void updateEnabled(FigureCanvasViewer viewer)
    {
        // Starting disabled means any non-groupable or already grouped element leaves the action
        // off.
        setEnabled(false);
        for(OMAbstractModelElement element: viewer.getSelectedElements())
        {
        	if(!(element instanceof IGroupable))
        		return;

        	IGroupable obj = (IGroupable) element;
        	if(obj.getGroup()!=null)
        		return;
        }
        // The action is enabled as soon as some Group in the container is outside the selection,
        // because that group is a possible target. For example, with groups G1 and G2 in the
        // container and G1 selected, G2 enables the action.
        Collection<OMAbstractAnimationLayerElement> m = ObjModelUtils.getGraphicalElements(viewer.getContainerElement());
        for(OMAbstractAnimationLayerElement g: m)
            if(g instanceof Group && !getViewer().getSelectedElements().contains(g))
                setEnabled(true);
    }
    
    public SelectGroupAction() 
    {
    	super();
        setId("com.miremex.actions.edit.addtogroup");
        setText(UiStrings.SELECT_GROUP);
    }
    
    @Override
    public void run()
    {
        // The selection is captured when run is called and declared final so the callback can use
        // it. A later pick therefore acts on this list, not on whatever is selected at pick time.
        final ArrayList<OMAbstractModelElement> selected= new ArrayList<OMAbstractModelElement>() ;
        for( OMAbstractModelElement el : ObjModelUtils.getGraphicalElements(getViewer().getContainerElement()))
        	if( getViewer().getSelectedElements().contains(el))
        		selected.add(el);
        getViewer().getToolManager().setActiveTool(new SelectGroupTool(selected, new Selectable() 
        {
			
			@Override
			public void select(OMAbstractModelElement instance) 
			{
		    	OMAbstractContainerElement cont = getViewer().getContainerElement();
		        // Picks that are null or not a Group are ignored. In that case no command is
		        // created.
		        if( instance!=null && instance instanceof Group && selected!=null )
		        {
		            // Each compound returns false from isCombinableWithCommand for every following
		            // command.
		            CompoundCommand cc = new  CompoundCommand<AddToGroupCommand>(cont, -1) {
		            	@Override
		            	public boolean isCombinableWithCommand(ICommand nextCommand) {
		            		return false;
		            	}
		            };
		            for(OMAbstractModelElement element: selected)
		            {
		                IGroupable obj = (IGroupable) element;
		                cc.addCommand( new AddToGroupCommand(cont, (Group)instance, obj) );
		            }
		            String text=selected.size()>1?UiStrings.ELEMENTS_PLURAL:UiStrings.ELEMENT_SINGULAR;
		            cc.executeInStack(UiStrings.ADD_TO_GROUP_PREFIX+text+UiStrings.ADD_TO_GROUP_SUFFIX);
		            // The elements just added are reselected after the command runs.
		            getViewer().setSelectionToElements(selected, true);
		        }
			}
		}));
    }

	public void finish() {
	}
}
