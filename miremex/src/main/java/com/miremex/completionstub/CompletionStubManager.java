/*
 * Listens to workspace property changes and invalidates the completion stub generator cache. It
 * clears the whole cache when a change reaches across the model, and otherwise clears only the
 * entry for the changed element. Events whose property name is in a fixed ignore set change
 * nothing. Changes count as whole-model when they add or remove model-scoped children, touch
 * inheritance or the Java package, or happen on a parameter or an active object class.
 */
package com.miremex.completionstub;

import com.miremex.objectmodel.elements.IWorkspaceContext;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;

import java.beans.PropertyChangeEvent;
import java.util.Set;

public class CompletionStubManager extends AbstractWorkspaceManager {

    /**
     * Property names that leave both the whole cache and the per-element entries untouched.
     */
    private static final Set<String> IGNORED_PROPERTIES = Set.of(
            "Indicators changed",
            "Indicator added",
            "Indicator removed",
            "Workspace Settings Loaded",
            "Workspace Settings Before Save",
            "Java Resource Disposed",
            "Model builded",
            "Dirty Flag");

    public CompletionStubManager(WorkspaceContext workspaceContext) {
        super(workspaceContext);
    }

    @Override
    protected void propertyChangeImpl(PropertyChangeEvent event) {
        if (IGNORED_PROPERTIES.contains(event.getPropertyName())) {
            return;
        }

        if (affectsWholeModel(event)) {
            CompletionStub.GENERATOR.invalidateWholeCache();

        } else if (!(event.getSource() instanceof IWorkspaceContext)) {
            CompletionStub.GENERATOR.invalidateElementCache((OMAbstractModelElement) event.getSource());
        }
    }

    private boolean affectsWholeModel(PropertyChangeEvent event) {
        return switch (event.getPropertyName()) {
        case "Exclude From Build" -> isModelScoped(event.getSource());
        // For an addition the added child is in the new value, and for a removal the removed child
        // is in the old value.
        case "Child added" -> isModelScoped(event.getNewValue());
        case "Child removed" -> isModelScoped(event.getOldValue());
        case "Extends", "Extends Text", "Java Package Name" -> true;
        default -> event.getSource() instanceof OMParameter || event.getSource() instanceof OMActiveObjectClass;
        };
    }

    private static boolean isModelScoped(Object el) {
        if (el instanceof OMParameter) {
            return true;
        } else if (el instanceof OMActiveObjectClass) {
            return true;
        } else if (el instanceof IModule) {
            return true;
        } else if (el instanceof OMEmbeddedObject embedded) {
            OMClassReference aocReference = embedded.getAocReference();
            // An embedded object counts only when its class reference resolves and its package
            // element is an OMModel; an unresolved reference makes it element-local.
            return aocReference.isResolved() && aocReference.getPackageElement() instanceof OMModel;
        } else {
            return false;
        }
    }
}
