/*
 * Forwards each ProgressMonitor call unchanged to a wrapped Eclipse IProgressMonitor, so code
 * written against ProgressMonitor can report to Eclipse.
 */
package com.miremex.util;

import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class adapts an instance of {@link IProgressMonitor} into {@link ProgressMonitor}.
 */
public class EclipseProgressMonitorAdaptor implements ProgressMonitor {

  /**
   * A null monitor gives null rather than an adaptor, so callers still check for null; the private
   * constructor rejects null itself.
   */
  public static ProgressMonitor getFor(IProgressMonitor progressMonitor) {
    return progressMonitor != null ? new EclipseProgressMonitorAdaptor(progressMonitor) : null;
  }

  private final IProgressMonitor progressMonitor;

  private EclipseProgressMonitorAdaptor(IProgressMonitor progressMonitor) {
    this.progressMonitor = Objects.requireNonNull(progressMonitor);
  }

  @Override
  public void beginTask(final String name, int totalWork) {
    progressMonitor.beginTask(name, totalWork);
  }

  @Override
  public void done() {
    progressMonitor.done();
  }

  @Override
  public boolean isCanceled() {
    return progressMonitor.isCanceled();
  }

  @Override
  public void subTask(String name) {
    progressMonitor.subTask(name);
  }

  @Override
  public void worked(int work) {
    progressMonitor.worked(work);
  }
}
