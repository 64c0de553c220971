/*
 * Action that creates a new group from the selected elements. It is enabled only when the
 * selection is non-empty, every element is groupable, and none already belongs to a group. Running
 * unions the figure bounds of the selected graphical elements, takes the centre (snapped if
 * snapping is on) as the group location, and runs a CreateGroupCommand on the stack. Afterwards
 * the newly created group becomes the selection.
 */
package com.miremex.actions.grouping;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateGroupCommand;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.ui.UiStrings;

import java.util.ArrayList;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class CreateGroupAction extends AbstractGroupAction implements ISelectionChangedListener
{
    /**
     * This declares its own im, hiding the field of the same name inherited from
     * AbstractGroupAction.
     */
    protected ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());

    public CreateGroupAction(FigureCanvasViewer viewer) 
    {
    	super(viewer);
        setId("com.miremex.actions.edit.creategroup");
        setText(UiStrings.CREATE_GROUP);
        // By this point, super(viewer) has already run this class's selectionChanged. So an early
        // return keeps that result, and the final setEnabled is reached only if every selected
        // element is groupable and ungrouped.
        for(OMAbstractModelElement element: viewer.getSelectedElements())
        	if(element instanceof IGroupable)
        	{
        		IGroupable obj = (IGroupable) element;
        		if(obj.getGroup()!=null)
        		{
        			return;
        		}
        	}
        	else
        	{
        		return;
        	}
        setEnabled(viewer.getSelectedElements().size()>0);
    }
    
    public CreateGroupAction()
    {
    	super();
    	setId("com.miremex.actions.edit.creategroup");
        setText(UiStrings.CREATE_GROUP);
    }
    
    @Override
    public void run()
    {
    	OMAbstractContainerElement cont = getViewer().getContainerElement();
        ArrayList<OMAbstractModelElement> selectedsList = new ArrayList<OMAbstractModelElement>();
        // The bounds start as a copy of the first figure's bounds, so that union does not modify a
        // live figure. For example, boxes (0,0,10,10) and (20,0,10,10) give (0,0,30,10) with
        // centre (15,5).
        Rectangle selectionBound = null;
        for( OMAbstractModelElement el : ObjModelUtils.getGraphicalElements(cont))
        	if( getViewer().getSelectedElements().contains(el))
        	{
        		selectedsList.add(el);
        		AbstractFigure el1 = getViewer().getFigureManager().getFigureByModelElement(el);
        		if(selectionBound == null)
        			selectionBound = el1.getBounds().getCopy();
        		else
        			selectionBound.union(el1.getBounds());
        	}
        
        // This relies on at least one selected element being a graphical element of the container,
        // since otherwise selectionBound is still null here.
        PrecisionPoint location = new PrecisionPoint(selectionBound.getCenter());
        
        // Snapping the centre puts the new group on the grid when the snap manager is enabled.
        if(getViewer().getSnapManager().isEnabled())
        	getViewer().getSnapManager().snap(location);
    	
    	CreateGroupCommand cc = new CreateGroupCommand(cont, selectedsList, location);
        cc.executeInStack(UiStrings.CREATE_GROUP);
        // Selecting the created group lets the user act on it immediately.
        getViewer().setSelectionToElement(cc.getCreatedInstance(), true);
    }

	/**
	 * This narrows the base rule: the selection must be all groupable and non-empty, and
	 * additionally no element may already have a group.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) 
	{
		super.selectionChanged(event);
		if(isEnabled())
		{
	    	for(OMAbstractModelElement element: elements)
	    		if(((IGroupable)element).getGroup()!=null)
	    		{
	    			setEnabled(false);
	    			return;
	    		}
    		setEnabled(true);
		}
	}
	
    
}
