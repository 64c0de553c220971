/*
 * Keeps model classpaths up to date by marking them dirty on relevant edits and refreshing them
 * once per command. Property changes from model elements mark the ClassPathManager of each model
 * returned by getModelsDependsFrom as needing an update. startExecution clears every model's flag,
 * and endExecutionImpl refreshes only the flagged models, so several events within one command
 * lead to at most one refresh per model. updateAll refreshes every model unconditionally.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.util.ErrorHandlingUtils;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.jdt.core.JavaModelException;

/**
 * Manager that triggers classpath generation on dependency changes
 */
public class ClassPathWorkspaceManager extends AbstractWorkspaceManager {

    public ClassPathWorkspaceManager(WorkspaceContext context) {
        super(context);
    }

    @Override
    protected void propertyChangeImpl(PropertyChangeEvent evt) {
        Object child;
        OMModel model = null;
        String propName = evt.getPropertyName();
        Object newValue = evt.getNewValue();
        Object oldValue = evt.getOldValue();

        // Only model element sources can name a model; events from any other source, or from
        // elements with no model, are ignored.
        if (evt.getSource() instanceof OMAbstractModelElement) {
            model = ((OMAbstractModelElement)evt.getSource()).getModel();
        }
            
        if (model == null) return;

        boolean modChanged = false;

        // For an addition the child is the new value; for a removal it is the old value.
        if("Child added".equals(propName)) {
            child = newValue;
            modChanged = true;
        }
        else if ("Child removed".equals(propName)) {
            child = oldValue;
            modChanged = true;
        }
        else child = null;

        if(modChanged && child!=null) {
            onChildChanged(child, model);
        }

        // Edits to dependencies or class path entries mark the dependents dirty whether or not a
        // child was added or removed.
        if(propName.equals("Model Or Library Dependencies") ||
            propName.equals("Class Path Entries")) {
            markDependentModelsDirty(model);
        }
    }

    private void markDependentModelsDirty(OMModel model) {
        List<OMModel> deps = DependenciesUtils.getModelsDependsFrom(model, true);
        for (OMModel dm : deps) {
            getClassPathManager(dm).setUpdateClassPathFlag(true);
        }
    }

    /**
     * Only Excel files, GIS maps, container elements and RL experiments mark the dependents dirty;
     * any other child type is ignored.
     */
    private void onChildChanged(Object child, OMModel model) {
        if (child instanceof OMExcelFile
                || child instanceof GISMap
                || child instanceof OMAbstractContainerElement
                || child instanceof OMRLExperiment) {
            markDependentModelsDirty(model);
            return;
        }
    }

    @Override
    public void startExecution() {
        // This override runs even while event listening is disabled, because only propertyChange
        // and endExecution check the flag.
        for (OMModel model : context.getModels())
            getClassPathManager(model).setUpdateClassPathFlag(false);
    }

    @Override
    protected void endExecutionImpl() {
        // A JavaModelException for one model is logged and the loop goes on with the next model;
        // the flags stay set until the next startExecution.
        for (OMModel model : context.getModels())
            if (getClassPathManager(model).isUpdateClassPathFlag()) {
                try {
                    getClassPathManager(model).refreshClassPath();
                } catch (JavaModelException e) {
                    ErrorHandlingUtils.log(e);
                }
            }
    }

    @Override
    public void updateAll() {
        for (OMModel model : context.getModels())
            try {
                getClassPathManager(model).refreshClassPath();
            } catch (JavaModelException e) {
                ErrorHandlingUtils.log(e);
            }
    }

    /**
     * Each model's ClassPathManager is looked up through the context on every call rather than
     * cached.
     */
    private ClassPathManager getClassPathManager(OMModel model) {
        return context.getModelWorkSupport(model).getClassPathManager();
    }
}
