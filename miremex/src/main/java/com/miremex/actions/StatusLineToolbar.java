/*
 * Contributes a separator followed by a toolbar to a status line, and fills the toolbar with the
 * items and actions collected through add. Items must be added before fill. The toolbar is
 * populated only when it is first created, or recreated after disposal, so later additions appear
 * only then.
 */
package com.miremex.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

public class StatusLineToolbar extends ContributionItem {
    private Label spacerLabel;
    protected List<IContributionItem> actions;
    private ToolBar toolBar;

    public StatusLineToolbar(String id) {
        super(id);
        actions = new ArrayList<IContributionItem>();
    }

    public void add(IContributionItem item) {
        actions.add(item);
    }

    /**
     * Wraps the action so it can be filled into the toolbar like any other contribution item.
     */
    public void add(IAction action) {
        actions.add(new ActionContributionItem(action));
    }

    public void fill(Composite parent) {
        createSpacerLabel(parent);
        createToolBar(parent);
    }


    private void createSpacerLabel(Composite parent) {
        if (spacerLabel == null || spacerLabel.isDisposed()) {
            spacerLabel = new Label(parent, SWT.SEPARATOR);
            StatusLineLayoutData layout = new StatusLineLayoutData();
            spacerLabel.setLayoutData(layout);
        }
    }

    private void createToolBar(Composite parent) {
        if (toolBar == null || toolBar.isDisposed()) {
            toolBar = new ToolBar(parent, SWT.NONE);
            for (IContributionItem item : actions) {
                // Index -1 makes each item append its tool item, which keeps the order in which
                // the items were added.
                item.fill(toolBar, -1);
            }
        }
    }

    public ToolBar getToolBar() {
        return toolBar;
    }


    @Override
    public void dispose() {
        super.dispose();
        // Errors while disposing the widgets are swallowed so that disposal of the item always
        // completes.
        try {
            if( spacerLabel!=null ) {
                if (!spacerLabel.isDisposed()) {
                    spacerLabel.dispose();
                }
            }
            if( toolBar != null ) {
                if (!toolBar.isDisposed()) {
                    toolBar.dispose();
                }
            }
        } catch (Throwable e) {
            //ignore
        }
    }
}
