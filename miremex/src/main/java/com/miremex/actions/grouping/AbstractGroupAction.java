/*
 * Base class for the grouping actions, attached to a figure-canvas viewer as a selection listener.
 * Whenever the selection changes, it rebuilds the set of selected groupable elements and enables
 * the action only if every selected object is groupable. Subclasses narrow that rule in their own
 * selectionChanged and act on the viewer's container in run. The constructor that takes a viewer
 * registers the listener at once, so the enablement matches the current selection before any user
 * event.
 */
package com.miremex.actions.grouping;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class AbstractGroupAction extends AbstractViewerAction implements ISelectionChangedListener
{
    /**
     * Groupable elements from the most recent selection, rebuilt from scratch on every
     * selectionChanged call.
     */
    protected Set<OMAbstractModelElement> elements;
    protected OMAbstractContainerElement container;
    
    protected ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());

    public AbstractGroupAction(OMAbstractContainerElement cont, Set<OMAbstractModelElement> elements)
    {
    	super();
        this.elements=elements;
        this.container = cont;
    }
    
    /**
     * Without a viewer, there is no selection to judge, so the action starts disabled.
     */
    public AbstractGroupAction()
    {
    	super();
    	setEnabled(false);
    }
    
    public AbstractGroupAction(FigureCanvasViewer viewer)
    {
    	super(viewer);
    	setViewer(viewer);
    }
    
    @Override
    public void setViewer(FigureCanvasViewer aEditor) 
    {
    	// Detaching from the previous viewer keeps this action from reacting to two viewers'
    	// selections after being moved.
    	if (getViewer() != null)
    		getViewer().removeSelectionChangedListener(this);
    	super.setViewer(aEditor);
    	getViewer().addSelectionChangedListener(this);
    	// A synthetic event computes the enablement for the new viewer's current selection right
    	// away. Because this runs during construction, an overriding selectionChanged in a
    	// subclass executes before that subclass's own fields are initialised.
    	selectionChanged(new SelectionChangedEvent(aEditor, aEditor.getSelection()));
    }
    
   
    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
    	if( event.getSelection() instanceof StructuredSelection ) {
    		StructuredSelection sel = (StructuredSelection)event.getSelection();
    		
    		// An empty selection disables the action. Otherwise the action stays enabled until an
    		// object that is not IGroupable is found.
    		boolean allGroupable = !sel.isEmpty() ? true : false;
    		elements = new HashSet<>();
    		for( Object o: sel.toList() ) {
    			if( o instanceof IGroupable ) {
    				elements.add((OMAbstractModelElement)o);
    			} else {
    				allGroupable = false;
    				// The loop stops at the first object that is not groupable, so elements then
    				// holds only the objects seen before it.
    				break;
    			}
    		}

    		this.setEnabled(allGroupable);
    	} else {
    		this.setEnabled(false);
    	}
    }
    
}
