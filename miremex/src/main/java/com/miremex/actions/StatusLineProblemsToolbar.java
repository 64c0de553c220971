/*
 * Shows a red count of workspace errors in the status line, after the inherited separator and
 * toolbar, and opens the problem view when the count is clicked. A listener on the global context
 * reacts to indicator changes and model removals by calling scheduleRefresh. scheduleRefresh
 * merges bursts of requests into one delayed UI job. That job calls updateStatusLine, which counts
 * the indicators and passes a label and tooltip to setText. setText stores both values and, once
 * fill has created the label, pushes them into it; dispose detaches the listener and disposes the
 * label.
 */
package com.miremex.actions;

import com.miremex.actions.view.ShowViewAction;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.ui.ErrorMessages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class StatusLineProblemsToolbar extends StatusLineToolbar {


    /**
     * Runs on whatever thread fires the workspace event, so it only requests a refresh and leaves
     * widget work to the UI job. A removed child triggers a refresh only when the old value is an
     * OMModel, and all other property names are ignored.
     */
    PropertyChangeListener globalChangeListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            if( propertyName.equals("Indicators changed") ||
                    propertyName.equals("Indicator added")||
                    propertyName.equals("Indicator removed") ) {
                scheduleRefresh();
            } else if( propertyName.equals("Child removed") ) {
                if(e.getOldValue() instanceof OMModel) {
                    scheduleRefresh();
                }
            }
        }
    };
    protected CLabel label;
    protected List<IAction> actions = new ArrayList<IAction>();
    /**
     * Last values given to setText, kept so that a label created later by fill starts with the
     * current state instead of being blank.
     */
    private String text = "";
    private String toolTip = "";

    public StatusLineProblemsToolbar(String id) {
        super(id);
        MireMexWorkspace.getGlobalContext().addPropertyChangeListener(globalChangeListener);
    }

    /**
     * True while a refresh job is pending; it is read and written only under refreshLock, so
     * concurrent listener calls never have more than one job waiting.
     */
    private Boolean refreshScheduled = false;

    private final Object refreshLock = new Object();

    /**
     * UI job is scheduled for burst requests from listener
     */
    void scheduleRefresh() {
        synchronized (refreshLock) {
            // Requests that arrive during the 500 ms delay skip this branch, so a burst of ten
            // events yields a single recount. The job holds the same lock while updating, so
            // listener threads that call in meanwhile wait until it finishes.
            if (!refreshScheduled) {
                UIJob job = new UIJob("Problem View Refresh") {

                    @Override
                    public IStatus runInUIThread(IProgressMonitor arg0) {
                        synchronized (refreshLock) {
                            try {
                                updateStatusLine();
                            } finally {
                                // Cleared in finally so that an exception in updateStatusLine
                                // cannot leave the flag set and block every later refresh.
                                refreshScheduled = false;
                            }
                        }
                        return Status.OK_STATUS;
                    }
                };
                job.schedule(500);
                // Setting the flag after schedule is still in time, because the job must take
                // refreshLock before clearing it and cannot do so until this block exits.
                refreshScheduled = true;
            }
        }
    }

    protected void updateStatusLine() {
        Collection<Indicator> indicators = ModelUtilities.getIndicators(MireMexWorkspace.getGlobalContext(), true);
        updateStatusLine(indicators);
    }

    /**
     * Counts only the ERROR and WARNING types and ignores other indicator types. With no errors
     * the label and tooltip are cleared even if warnings exist, so warnings alone show nothing.
     */
    public void updateStatusLine(Collection<Indicator> indicators) {
        int errors = 0;
        int warnings = 0;
        for (Indicator indicator : indicators) {
            if (indicator.getType() == IndicatorTypeEnum.ERROR) {
                errors++;
            }
            if (indicator.getType() == IndicatorTypeEnum.WARNING) {
                warnings++;
            }
        }
        if(errors > 0) {
            StringBuffer tip = new StringBuffer();
            String text = String.format(ErrorMessages.errorsCount, errors);

            tip.append(text);
            if (warnings > 0 ) {
                if(errors > 0) {
                    tip.append(", ");
                }
                tip.append(String.format(ErrorMessages.warningsCount, warnings));
            }
            tip.append("\n");

            // The tooltip lists messages in iteration order, whether or not they are errors. count
            // starts at 1 and the loop breaks once it passes 3, so with five indicators messages
            // one to three are appended and the size check then adds an ellipsis.
            final int indicatorsMaxToList = 3;
            int count = 1;
            for (Indicator indicator : indicators) {
                tip.append(indicator.getMessage());
                tip.append("\n");
                if( ++count > indicatorsMaxToList ) {
                    break;
                }
            }
            if(indicators.size() > indicatorsMaxToList) {
                tip.append("...");
            }
            setText(text, tip.toString());
        } else {
            setText("", "");
        }
    }

    @Override
    public void fill(Composite parent) {
        super.fill(parent);
        createSpacerLabel(parent);
    }

    /**
     * Maps null to an empty string so CLabel.setText always receives a non-null value; any other
     * value passes through unchanged.
     */
    private String orEmpty(String value) {
        if (value == null || "".equals(value)) return ""; //$NON-NLS-1$
        return value;
    }

    /**
     * Separate from the superclass's private method of the same name, which fill also runs through
     * super.fill; this one adds the clickable red count label. It is built only when missing or
     * disposed, and takes the stored text and tooltip.
     */
    private void createSpacerLabel(Composite parent) {
        if (label == null || label.isDisposed()) {
            label = new CLabel(parent, SWT.SHADOW_NONE);
            StatusLineLayoutData layout = new StatusLineLayoutData();
            label.setLayoutData(layout);
            label.setText(orEmpty(text));
            label.setToolTipText(toolTip);
            label.setForeground(ColorConstants.red);
            label.setCursor(Cursors.HAND);

            // Only a mouse press reacts; release and double-click do nothing.
            label.addMouseListener(new MouseListener() {

                @Override
                public void mouseUp(MouseEvent e) {
                }

                @Override
                public void mouseDown(MouseEvent e) {
                    openProblemView();
                }

                @Override
                public void mouseDoubleClick(MouseEvent e) {
                }

            });
        }
    }

    private void openProblemView() {
        String id = "com.miremex.views.problem.ProblemView";
        ShowViewAction.showView(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
                id, false);
    }

    public void setText(String newLabel, String newToolTip) {
        // Stored first, so the new tooltip is kept even when the call then throws for a null
        // label.
        toolTip = newToolTip;
        if (newLabel == null) {
            throw new IllegalArgumentException("Text should be not null"); //$NON-NLS-1$
        }

        text = newLabel;

        // Before fill or after dispose there is no live label, so the values are only stored; a
        // refresh job that runs after dispose therefore touches no widget.
        if (label == null || label.isDisposed()) {
            return;
        }

        label.setText(orEmpty(text));
        label.setToolTipText(newToolTip);
        label.update();

        setVisible(true);

        // Re-layout lets the label grow or shrink to fit the new text. Without a parent manager
        // the item is not yet in a status line, and the layout is skipped.
        IContributionManager manager = getParent();
        if (manager != null) {
            label.getParent().layout();
            manager.update(false);
        }
    }

    /**
     * @see org.eclipse.jface.action.ContributionItem#dispose()
     */
    @Override
    public void dispose() {
        // Detached first so that no new refresh jobs are scheduled for this item; errors while
        // disposing the label are swallowed so that disposal completes.
        MireMexWorkspace.getGlobalContext().removePropertyChangeListener(globalChangeListener);
        super.dispose();
        try {
            if (label != null) {
                if (!label.isDisposed()) {
                    label.dispose();
                }
            }
        } catch (Throwable e) {
            //ignore
        }
    }
}
