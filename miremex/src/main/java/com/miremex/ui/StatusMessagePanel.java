/*
 * Panel that stacks a wrapping header label, a blank spacer label and a wrapping message label in
 * one column. setWarning switches the header between two texts, and setMessage replaces the
 * message.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StatusMessagePanel extends Composite {

    private Label headerLabel;
    private Label messageLabel;

    public StatusMessagePanel(Composite parent) {
        super(parent, SWT.NONE);
        initLayout();
    }

    private void initLayout() {

        setLayout(new GridLayout(1, false));

        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);

        headerLabel = new Label(this, SWT.WRAP);
        headerLabel.setText(DatabaseLabels.gkl);
        headerLabel.setLayoutData(layoutData);

        // An empty label acts as a spacer row between the header and the message.
        new Label(this, SWT.NONE);

        GridData layoutData1 = new GridData(GridData.FILL_HORIZONTAL);

        messageLabel = new Label(this, SWT.WRAP);
        messageLabel.setLayoutData(layoutData1);

    }

    public void setMessage(String message) {
        messageLabel.setText(message);
        // Re-laying out all descendants lets the wrapping label resize to fit the new text.
        layout(true, true);
    }

    public void setWarning(boolean isWarning) {
        headerLabel.setText(isWarning ? DatabaseLabels.ldk : DatabaseLabels.gkl);
        layout(true, true);
    }

}
