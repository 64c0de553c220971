/*
 * Base class for workspace managers that listen both to the command stack and to property changes.
 * The final propertyChange and endExecution methods forward to the overridable propertyChangeImpl
 * and endExecutionImpl hooks unless listening has been disabled. startExecution, stackChanged,
 * updateAll, init and dispose are empty defaults for subclasses to override. The context is kept
 * for subclasses.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.elements.WorkspaceContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Abstract workspace manager that helps simplify event distribution
 *
 */
public class AbstractWorkspaceManager implements ICommandStackListener, PropertyChangeListener {
    protected final WorkspaceContext context;
    /**
     * While true, property changes and end-of-execution notifications are simply returned from,
     * not queued, so nothing done during that time is replayed later; startExecution and
     * stackChanged are not gated.
     */
    private boolean disableEventListening = false;

    public AbstractWorkspaceManager(WorkspaceContext context) {
        this.context = context;
    }

    public void setDisableEventListening(boolean disableEventListening) {
        this.disableEventListening = disableEventListening;
    }

    @Override
    public void startExecution() {}

    @Override
    public void stackChanged() {}

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        if (disableEventListening) return;
        propertyChangeImpl(evt);
    }

    protected void propertyChangeImpl(PropertyChangeEvent evt) {
        // for override
    }

    @Override
    public final void endExecution() {
        if (disableEventListening) return;
        endExecutionImpl();
    }

    protected void endExecutionImpl() {
        // for override
    }

    public void updateAll() {
    }

    public void init() {
    }

    public void dispose() {
    }
}
