package com.miremex.actions.graphicaleditor;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class ActionUtils {
    /**
     * Decides whether delete/cut is enabled for the current selection.
     *
     * Disabled for an empty selection, for active object classes and experiments, and for elements
     * whose parent container is not the given container. A GIS markup without a GIS map enables the action.
     *
     * @param event
     * @param containerElement
     * @return true/false
     */
    public static boolean isDeleteCutActionEnabled(SelectionChangedEvent event, OMAbstractContainerElement containerElement){
        boolean isEnabled = true;
        ISelection selection = event.getSelection();
        // Selections that are not structured cannot be deleted or cut.
        if(selection.isEmpty() || !(selection instanceof IStructuredSelection))
            return false;
        else{
            for (Iterator it = ((IStructuredSelection) selection).iterator(); it.hasNext();) {
                Object object = it.next();
                // One active object class or experiment disables the whole selection.
                if(object instanceof OMActiveObjectClass || object instanceof OMExperiment) {
                    isEnabled = false;
                    break;
                }
                // A GIS markup without a map ends the scan enabled, so elements after it are not
                // checked; the class and experiment test for the same object runs before this.
                if(object instanceof AbstractGISMarkup){
                    if(((AbstractGISMarkup)object).getGISMap() == null){
                        isEnabled = true;
                        break;
                    }
                }
                if(object instanceof OMAbstractModelElement) {
                    OMAbstractContainerElement parentContainerElement = ObjModelUtils.getParentContainer((OMAbstractModelElement)object);
                    // Identity comparison: the element's parent must be exactly this container, so
                    // a null container disables any element that has a parent.
                    if(parentContainerElement != containerElement) {
                        isEnabled = false;
                        break;
                    }
                }
            }
        }
        return isEnabled;
    }

    /**
     * Decides whether copy is enabled for the current selection.
     *
     * Disabled for an empty selection, for a single container element and for selections containing a container link.
     *
     * @param event
     * @return true/false
     */
    public static boolean isCopyActionEnabled(SelectionChangedEvent event){
        boolean isEnabled = true;
        ISelection selection = event.getSelection();
        if(selection.isEmpty() || !(selection instanceof IStructuredSelection))
            return false;
        else if (event.getSelection() instanceof StructuredSelection) {
                StructuredSelection selection1 = (StructuredSelection)event.getSelection();
                // A lone container element cannot be copied, but containers inside a larger
                // selection can.
                if(selection1.size() == 1 && selection1.getFirstElement() instanceof OMAbstractContainerElement)
                    return false;
                for (Object object : selection1) {
                    // One container link anywhere disables copying.
                    if (object instanceof OMContainerLink){
                        isEnabled = false;
                        break;
                    }
                }
        }
        return isEnabled;
    }
}
