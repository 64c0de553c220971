/*
 * Base for actions that convert shapes. run collects every selected element the subclass accepts,
 * recursing into groups. It builds one conversion command per element through createCommand and
 * executes them as a single compound command on the undo stack. It then selects whatever the
 * commands created. Redo reselects the created elements, and undo restores the original selection.
 * The enabled state does not depend on what is selected.
 */
package com.miremex.actions.convert;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractCompoundCommand;
import com.miremex.graphicaleditor.commands.convert.AbstractConvertCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public abstract class AbstractConvertAction extends AbstractViewerAction implements ISelectionChangedListener {

    public AbstractConvertAction(FigureCanvasViewer viewer) {
        super(viewer);
    }
    
    public AbstractConvertAction(){
        super();
    }
    
    @Override
    public void selectionChanged(SelectionChangedEvent event) {        
        // Routed through setEnabled(viewer), which enables the action for any selection.
        setEnabled(getViewer());
    }
    
    public void setEnabled(FigureCanvasViewer viewer) {
        setEnabled(true); 
    }
    
    /**
     * Depth-first walk: a Group is tested itself and then its children, with nested groups handled
     * the same way. An element reached both directly and through its selected group is added once
     * per path.
     */
    protected void findElements(Collection<? extends OMAbstractModelElement> collection, List<OMAbstractModelElement> result){
        for(OMAbstractModelElement element : collection){
            if (isAcceptable(element)) {
                result.add(element);
            }
            if(element instanceof Group){
                findElements(((Group)element).getGraphicalChildren(), result);
            }
        }
    }
    
    @Override
    public void run() {
    	final ArrayList<OMAbstractModelElement> selectedElements = new ArrayList<>(getViewer().getSelectedElements());
        final ArrayList<OMAbstractModelElement> foundElements = new ArrayList<>();
        // Filled only after the compound command has executed. The redo epilogue reads this same
        // set, so later redos reselect the elements created by the first run.
        final Set<OMAbstractModelElement> createdElements = new HashSet<>();
    	
        // The selection is copied first, so the undo epilogue restores the selection as it was
        // before conversion.
        findElements(selectedElements, foundElements);
        OMAbstractContainerElement container = getViewer().getContainerElement();
        AbstractCompoundCommand command = new AbstractCompoundCommand<AbstractConvertCommand>(container){
            @Override
            protected void redoEpilogue() {
                getViewer().setSelectionToElements(createdElements, true);
            }
            
            @Override
            protected void undoEpilogue() {
                getViewer().setSelectionToElements(selectedElements, true);
            }
        };
        for(OMAbstractModelElement foundElement : foundElements){
            command.addCommand(createCommand(container, foundElement));
        }
        // Created instances are read back only after execution; commands that report no created
        // instance are skipped.
        command.executeInStack(getText());
        for (AbstractConvertCommand cmd : (Collection<AbstractConvertCommand>) command.getCommands()) {
            if (cmd.getCreatedInstance() != null) {
                createdElements.add(cmd.getCreatedInstance());
            }
        }
        // Selects the new elements after the first execution; the redo epilogue covers later
        // redos.
        getViewer().setSelectionToElements(createdElements, true);
    }


    /**
     * Package-private, so only subclasses in this package can supply conversion commands.
     */
    abstract AbstractConvertCommand createCommand(OMAbstractContainerElement container, OMAbstractModelElement foundElement);


    /**
     * Default filter: polylines, ovals and rectangles. Subclasses narrow or change it.
     */
    protected boolean isAcceptable(OMAbstractModelElement element) {
        if(element instanceof Polyline || element instanceof Oval || element instanceof Rectangle){
            return true;
        }
        return false;
    } 
}
