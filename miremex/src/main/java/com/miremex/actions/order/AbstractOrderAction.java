/*
 * Base for z-order actions bound to a viewer: it follows the viewer's selection, enables itself
 * only when ModelUtilities accepts the selected elements as z-orderable, and keeps those elements
 * and the viewer's container for subclasses to pass to an OrderCommand.
 */
package com.miremex.actions.order;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class AbstractOrderAction extends AbstractViewerAction implements ISelectionChangedListener {
	/**
	 * Image lookup bound to the editor plugin's bundle; subclasses resolve their icons through it.
	 */
	protected ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
	
	protected Collection<OMAbstractModelElement> elements;
	protected OMAbstractContainerElement container;
	
	public AbstractOrderAction() {
		setEnabled(false);
	}
	
	public AbstractOrderAction(int i){
		super(i);
		setEnabled(false);
	}
	
	public AbstractOrderAction(OMAbstractContainerElement container, Collection<OMAbstractModelElement> elements) {
		this.elements = elements;
		this.container = container;
	}
	
	public AbstractOrderAction(FigureCanvasViewer viewer){
		super(viewer);
		setViewer(viewer);
	}
	
	
	@Override
	public void setViewer(FigureCanvasViewer viewer){
		// The listener is removed from the old viewer before being added to the new one.
		// super.setViewer must run before the next lines, which read the viewer back through
		// getViewer. Replaying the current selection makes the enabled state match the new viewer
		// at once.
		if(getViewer() != null){
			getViewer().removeSelectionChangedListener(this);
		}
		super.setViewer(viewer);
		getViewer().addSelectionChangedListener(this);
		container = getViewer().getContainerElement();
		selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void selectionChanged(SelectionChangedEvent event){
		if(event.getSelection() instanceof StructuredSelection){
			List<OMAbstractModelElement> list = ((StructuredSelection)event.getSelection()).toList();
			
			// The elements field changes only for an orderable selection, so a disabled action
			// still holds the last orderable one.
			boolean enabled = ModelUtilities.areElementsZOrderable(list);
			setEnabled(enabled);
			if(enabled){
				elements = new HashSet<>(list);
			}
		}else{
			setEnabled(false);
		}
	}
}
