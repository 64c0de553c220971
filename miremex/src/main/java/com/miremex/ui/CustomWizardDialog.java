package com.miremex.ui;

import java.util.function.IntUnaryOperator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog with customizable "Next" and "Finish" button labels.
 */
public class CustomWizardDialog extends WizardDialog {

    private String nextLabel;
    private String finishLabel;

    private IWizard wizard;

    public CustomWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
        wizard = newWizard;
    }

    /**
     * @param shellStyleModifier
     *        optional function that modifies the shell style
     */
    public CustomWizardDialog(Shell parentShell, IWizard newWizard,
            IntUnaryOperator shellStyleModifier) {
        this(parentShell, newWizard);
        if ( shellStyleModifier != null ) {
            // The modifier receives the default shell style. It is applied in the constructor
            // because JFace reads the shell style only when it creates the shell.
            this.setShellStyle(shellStyleModifier.applyAsInt(this.getShellStyle()));
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The default buttons must exist before their text can be replaced. Custom labels are
        // applied only when the wizard shows Back/Next.
        super.createButtonsForButtonBar(parent);
        if (getWizard().needsPreviousAndNextButtons()) {
            if ( nextLabel != null ) {
                getButton(IDialogConstants.NEXT_ID).setText(nextLabel);
            }

            if ( finishLabel != null ) {
                getButton(IDialogConstants.FINISH_ID).setText(finishLabel);
            }
        }
    }

    /**
     * Get "Next" button label.
     *
     * @return "Next" button label
     */
    public String getNextLabel() {
        return nextLabel;
    }

    /**
     * Set "Next" button label.
     */
    public void setNextLabel(String label) {
        // Only stored; it takes effect the next time the button bar is built, not on an existing
        // button.
        this.nextLabel = label;
    }

    /**
     * Set "Finish" button label.
     */
    public void setFinishLabel(String label) {
        this.finishLabel = label;
    }

    /**
     * Reset "Next" button label to default.
     */
    public void resetNextLabel() {
        // Changes the button text but keeps nextLabel, so a rebuilt button bar shows the custom
        // label again. Requires the button bar to exist.
        getButton(IDialogConstants.NEXT_ID).setText(IDialogConstants.NEXT_LABEL);
    }

    /**
     * Reset "Finish" button label to default.
     */
    public void resetFinishLabel() {
        getButton(IDialogConstants.FINISH_ID).setText(IDialogConstants.FINISH_LABEL);
    }

    /**
     * @param enabled
     *        indicate whether the cancel button enabled?
     */
    public void setCancelEnabled(boolean enabled) {
        // Unlike setButtonEnabled, this has no null check, so it must only be called after the
        // buttons are created.
        this.getButton(IDialogConstants.CANCEL_ID).setEnabled(enabled);
    }

    /**
     * If the button with the given id exists, invoke its {@link Button#setEnabled(boolean)} with the
     * given enabled parameter.
     */
    public void setButtonEnabled(int id, boolean enabled) {
        // getButton returns null for an id that was never created; the call is then ignored.
        Button button = getButton(id);
        if (button != null)
            button.setEnabled(enabled);
    }


    /**
     * If the button with the given id exists, invoke its {@link Button#setText(String)} with the
     * given String.
     */
    public void setButtonText(int id, String text) {
        Button button = getButton(id);
        if (button != null)
            button.setText(text);
    }
}
