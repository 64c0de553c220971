/*
 * Composite with three radio buttons for a proxy choice whose values are the strings "always",
 * "never" and "prompt". setOption stores the value and selects the matching radio, and the radio
 * listener calls setOption when the user picks one, so the field and the radios stay in step.
 * getOption fails until a value has been set.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ProxyOptionGroup extends Composite {

    private final Button alwaysButton;
    private final Button neverButton;
    private final Button promptButton;
    private String option;

    public ProxyOptionGroup(String title, Composite parent, int style) {
        super(parent, style);
        GridLayout noMarginLayout = new GridLayout();
        noMarginLayout.marginHeight = 0;
        setLayout(noMarginLayout);
        GridData fillData = new GridData(GridData.FILL, GridData.FILL, true, false);
        setLayoutData(fillData);
        Group optionGroup = createOptionGroup(title, parent);
        optionGroup.setLayoutData(fillData);
        alwaysButton = new Button(optionGroup, SWT.RADIO);
        alwaysButton.setText(DatabaseLabels.optionAlways);
        alwaysButton.addSelectionListener(optionListener);
        neverButton = new Button(optionGroup, SWT.RADIO);
        neverButton.setText(DatabaseLabels.optionNever);
        neverButton.addSelectionListener(optionListener);
        promptButton = new Button(optionGroup, SWT.RADIO);
        promptButton.setText(DatabaseLabels.optionPrompt);
        promptButton.addSelectionListener(optionListener);
    }

    private Group createOptionGroup(String title, Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);

        // Three equal-width columns put the three radios in one row.
        GridLayout layout = new GridLayout(3, true);
        group.setLayout(layout);

        this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        return group;
    }

    /**
     * The comparison is case-sensitive. Any other string throws IllegalArgumentException, and null
     * throws NullPointerException from equals.
     */
    private Button buttonFor(String option) {
        if (option.equals("always")) {
            return alwaysButton;
        } else if (option.equals("never")) {
            return neverButton;
        } else if (option.equals("prompt")) {
            return promptButton;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Field initializers run after the superclass constructor but before the constructor body, so
     * this listener is non-null when the buttons register it.
     */
    private final SelectionListener optionListener = new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
            // Finds the source radio by identity and maps it back to its option string.
            if (e.widget == alwaysButton) {
                setOption("always");
            } else if (e.widget == neverButton) {
                setOption("never");
            } else if (e.widget == promptButton) {
                setOption("prompt");
            }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
    };

    /**
     * Throws IllegalStateException until setOption has been called at least once.
     */
    public String getOption() {
        if (option == null) {
            throw new IllegalStateException("Call setOption(String) first");
        }
        return option;
    }

    /**
     * Sets the selection on all three buttons, so exactly one radio is checked even when the value
     * is set from code.
     */
    public void setOption(String option) {
        this.option = option;
        Button button = buttonFor(option);
        alwaysButton.setSelection(button == alwaysButton);
        neverButton.setSelection(button == neverButton);
        promptButton.setSelection(button == promptButton);
    }
}
