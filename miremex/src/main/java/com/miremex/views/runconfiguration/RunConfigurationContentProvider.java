/*
 * Supplies the run configuration tree viewer with its nodes, reading children from IRCNode objects
 * or plain IRCNode arrays. Parents are not stored; they are worked out from the element's type and
 * the three group nodes given at construction. dispose and inputChanged do nothing because the
 * provider keeps no per-input state.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.IRCNode;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.treegroups.InputsGroup;
import com.miremex.objectmodel.elements.treegroups.OutputsGroup;
import com.miremex.objectmodel.elements.treegroups.ResourceRCGroup;
import com.miremex.objectmodel.support.cloud.RCVirtualGroupNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class RunConfigurationContentProvider implements ITreeContentProvider {

    private final InputsGroup inputsGroup;
    private final OutputsGroup outputsGroup;
    private final ResourceRCGroup resourcesGroup;

    public RunConfigurationContentProvider(InputsGroup inputsGroup, OutputsGroup outputsGroup,
                                           ResourceRCGroup resourcesGroup) {
        this.inputsGroup = inputsGroup;
        this.outputsGroup = outputsGroup;
        this.resourcesGroup = resourcesGroup;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // Top-level elements follow the same rules as children, so the viewer input may be a
        // single IRCNode or an IRCNode array.
        return getChildren(inputElement);
    }

    @Override
    public Object getParent(Object element) {
        // Order matters: an element that is both a resource and an input gets the resources group
        // as its parent, because this check runs first.
        if (element instanceof OMResource) {
            return resourcesGroup;
        }
        if (element instanceof IInput) {
            return inputsGroup;
        }
        if (element instanceof IOutput || element instanceof OMEmbeddedObject) {
            // An output that sits in a virtual group reports that group as its parent; when no
            // group is found, it falls back to the outputs group itself.
            IRCNode node = outputsGroup.findVirtualGroup((OMAbstractModelElement) element);
            return (node != null ? node : outputsGroup);
        }
        if (element instanceof RCVirtualGroupNode) {
            return outputsGroup;
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof IRCNode) {
            return ((IRCNode) element).hasRCNodes();
        }

        // An array has children exactly when it is non-empty, which matches getChildren returning
        // the array unchanged.
        if (element instanceof IRCNode[]) {
            if (((IRCNode[]) element).length > 0)
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof IRCNode) {
            return ((IRCNode) parentElement).getRCNodes();
        }
        if (parentElement instanceof IRCNode[]) {
            return (IRCNode[]) parentElement;
        }
        return null;
    }
}
