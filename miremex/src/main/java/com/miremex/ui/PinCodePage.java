/*
 * Wizard page with one PIN text field that is checked on every edit. The page is complete, and
 * Next is enabled, only while the text parses as an int; getPin returns the raw text.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class PinCodePage extends HintWizardPage {

    private Text pinText;

    protected PinCodePage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    public void createControl(Composite parent) {
        Composite control = UiUtils.createGridComposite(parent, 1, false);
        UiUtils.createLabel(control, "PIN:");
        GridData gd = new GridData();
        pinText = new Text(control, SWT.BORDER | SWT.SINGLE);
        gd.verticalAlignment = GridData.CENTER;
        gd.grabExcessVerticalSpace = false;
        gd.widthHint = 200;
        pinText.setLayoutData(gd);
        pinText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Integer.parseInt decides validity. "0042" and "-5" pass, while empty text,
                // spaces, or a value beyond int range such as "99999999999" fail and show the
                // error message.
                boolean complete = true;
                try {
                    Integer.parseInt(pinText.getText());
                    setErrorMessage(null);
                }
                catch (NumberFormatException ex) {
                    complete = false;
                    setErrorMessage("Pin code format is invalid");
                }
                setPageComplete(complete);
            }
        });
        setControl(control);
    }

    /**
     * Returns the text as typed, so the leading zeros in 0042 are kept. It does not check validity
     * again.
     */
    public String getPin() {
        return pinText.getText();
    }

    @Override
    public boolean canFlipToNextPage() {
        return isPageComplete();
    }
}
