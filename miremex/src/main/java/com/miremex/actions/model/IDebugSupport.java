/*
 * Declares what a debug session offers: starting debugging for an experiment under a progress
 * monitor, setting up the debug view, and access to its experiment, editor registry and breakpoint
 * manager.
 */
package com.miremex.actions.model;

import com.miremex.objectmodel.elements.experiment.IExperiment;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDebugSupport
{
    static final int CHANGE_BREAKPOINT = 0;
    static final int REMOVE_BREAKPOINT = 1;

    void startDebugging(IProgressMonitor aMonitor, IExperiment experiment);

    void setupDebugView();

    IExperiment getExperiment();

    IJavaEditorRegistry getJavaEditorRegistry();

    ICustomBreakPointManager getBreakpointToggler();

    Object getAdapter(Object adapter);
}
