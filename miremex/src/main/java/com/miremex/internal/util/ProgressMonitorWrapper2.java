/*
 * Decorates an Eclipse progress monitor so the task name, later task names and subtask labels pass
 * through a translator function before reaching the wrapped monitor. Work, completion and
 * cancellation calls are forwarded unchanged, so progress totals and cancel state live only in the
 * delegate.
 */
package com.miremex.internal.util;

import java.util.Objects;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;

// Utility class that can be used to apply custom translator for labels in client monitoring code.
public class ProgressMonitorWrapper2 implements IProgressMonitor {

    /**
     * Null-tolerant factory: a null monitor gives null instead of a wrapper, so optional monitors
     * can be passed straight through.
     */
    public static IProgressMonitor wrap(IProgressMonitor original, Function<String, String> labelTranslator) {
        return original != null ? new ProgressMonitorWrapper2(original, labelTranslator) : null;
    }

    private final IProgressMonitor delegate;

    private final Function<String, String> labelTranslator;

    public ProgressMonitorWrapper2(IProgressMonitor delegate, Function<String, String> labelTranslator) {
        // Only the delegate is checked here. The translator must still be non-null before any
        // label call, or that call throws NullPointerException.
        this.delegate = Objects.requireNonNull(delegate);
        this.labelTranslator = labelTranslator;
    }

    @Override
    public void beginTask(String name, int totalWork) {
        // Only the name is translated; with String::toUpperCase, beginTask("copy", 10) reaches the
        // delegate as beginTask("COPY", 10).
        delegate.beginTask(this.labelTranslator.apply(name), totalWork);
    }

    @Override
    public void done() {
        delegate.done();
    }

    @Override
    public void internalWorked(double work) {
        delegate.internalWorked(work);
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    @Override
    public void setCanceled(boolean value) {
        delegate.setCanceled(value);
    }

    @Override
    public void setTaskName(String name) {
        delegate.setTaskName(this.labelTranslator.apply(name));
    }

    @Override
    public void subTask(String name) {
        delegate.subTask(this.labelTranslator.apply(name));
    }

    @Override
    public void worked(int work) {
        delegate.worked(work);
    }

}
