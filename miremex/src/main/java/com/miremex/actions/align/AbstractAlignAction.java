/*
 * Base for the alignment actions. It keeps the action registered as a selection listener on its
 * current viewer and caches that viewer's container. It also rebuilds the set of selected model
 * elements on every selection change. The action is enabled only when the selection is a
 * structured selection of two or more model elements, none of them connections. Subclasses read
 * `container` and `elements` in their run methods.
 */
package com.miremex.actions.align;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class AbstractAlignAction extends AbstractViewerAction implements ISelectionChangedListener
{
    /**
     * Image manager for this plugin's bundle, used by subclasses to look up their toolbar icons.
     */
    protected ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
	/**
	 * Rebuilt on each selection change; being a HashSet, an element selected twice counts once
	 * toward the two-element minimum.
	 */
	protected Collection<OMAbstractModelElement> elements;
	protected OMAbstractContainerElement container;
	
	protected AbstractAlignAction() {
	}
	
    protected AbstractAlignAction(FigureCanvasViewer viewer) {
		super(viewer);
        // setViewer registers this action as a listener and computes the initial enabled state
        // from the viewer's current selection.
        setViewer(viewer);
	}
    
    @Override
    public void setViewer(FigureCanvasViewer viewer) {
        // Detach from the previous viewer first, so an action moved to another viewer stops
        // reacting to the old one's selection.
        if (getViewer() != null) {
            getViewer().removeSelectionChangedListener(this);
        }
        super.setViewer(viewer);
        getViewer().addSelectionChangedListener(this);
        container = getViewer().getContainerElement();
        // A synthetic event built from the current selection fills `elements` and sets the enabled
        // state at once, without waiting for the user to change the selection.
        selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        if(event.getSelection() instanceof StructuredSelection){
            StructuredSelection sel = (StructuredSelection)event.getSelection();
            elements = new HashSet<>();
            boolean accepted = true;
            for (Object obj : sel.toList()) {
                // A connection or any non-model object rejects the whole selection, even if other
                // entries qualify.
                if (!(obj instanceof OMAbstractModelElement) || (obj instanceof IConnection)) {
                    accepted = false;
                    break;
                }
                OMAbstractModelElement newElement = (OMAbstractModelElement)obj;
                elements.add(newElement);
            }
            // For example, two shapes enable the action; one shape, or two shapes plus a
            // connection, disable it.
            if(accepted && elements.size() > 1){
                setEnabled(true);
            }else{
                setEnabled(false);
            }
        }else{
            // Selections that are not structured never enable alignment.
            setEnabled(false);
        }
    }

}
