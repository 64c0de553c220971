/*
 * Shows one integer as text: a composite with a one-column grid holds a single wrapping label that
 * fills the row, and setValue formats the number into that label.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NumberLabel extends Composite {

    private Label valueLabel;

    public NumberLabel(Composite parent) {
        super(parent, SWT.NONE);
        createLayout();
    }

    private void createLayout() {
        GridLayout gridLayout = new GridLayout(1, false);
        this.setLayout(gridLayout );
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        valueLabel = new Label(this, SWT.WRAP);
        valueLabel.setLayoutData(gridData);
    }

    /**
     * Formats with the shared DatabaseLabels.valueFormat pattern, which must accept one integer
     * argument; only the text changes, and no new layout is requested.
     */
    public void setValue(int newValue) {
        String value = String.format(DatabaseLabels.valueFormat, newValue);
        valueLabel.setText(value);
    }

}
