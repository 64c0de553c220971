/*
 * Modal JFace dialog with an error icon beside a license message and a button bar of confirm and
 * Cancel. This dialog closes with OK only when the proxy settings dialog itself returns OK;
 * otherwise it stays open. The confirm button uses the custom id 10, which
 * createButtonsForButtonBar assigns and buttonPressed routes to confirmAndOk.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog with two buttons: a confirmation button and 'Cancel'.
 * Confirming opens the proxy settings dialog.
 */
public class LicenseDialog extends Dialog {
	
	public LicenseDialog( Shell parentShell ) {
		super( parentShell );
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.CANCEL_ID:
			cancelPressed();
			break;
		case 10: // confirmation button
			confirmAndOk();
			break;
		default:
			super.buttonPressed(buttonId);
			break;
		}
	}

	protected void confirmAndOk() {
		ProxySettingsDialog dlg = new ProxySettingsDialog(getShell());
		if(dlg.open() == Dialog.OK) {
			okPressed();
		}
	}

    @Override
	protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("MireMex");
    }

	/**
	 * Inserts a filling empty label before the buttons and adds one bar column for it, which
	 * pushes the buttons to the right. Both buttons are created as default buttons, and focus ends
	 * on Cancel.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		final Composite parentComp = parent;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		parentComp.setLayoutData(gd);
		final Label separator = new Label(parentComp,SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
		separator.setLayoutData(gd);
		final GridLayout layout = (GridLayout)parentComp.getLayout();
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;
		Button butt = createButton(parent,10, DatabaseLabels.confirmAndProceed,true);
		butt = createButton(parent,IDialogConstants.CANCEL_ID,IDialogConstants.CANCEL_LABEL,true);
		butt.setFocus();
	}
	
	protected Control createDialogArea(Composite parent) {
		// create a composite with standard margins and spacing
		final Composite dialogArea = (Composite) super.createDialogArea(parent);
		final GridLayout layout = (GridLayout) dialogArea.getLayout();
		layout.numColumns = 2;

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		final Label imageLabel = new Label(dialogArea, SWT.NONE);
		final Image image = Display.getCurrent().getSystemImage(SWT.ICON_ERROR);
		// The icon cell is twice the icon's width, which leaves padding around the centered image.
		gridData.widthHint = 2 * image.getBounds().width;

		imageLabel.setLayoutData(gridData);
		imageLabel.setAlignment(SWT.CENTER);
		imageLabel.setImage(image);

		gridData = new GridData();
		final Label messageLabel = new Label(dialogArea, SWT.NONE);
		messageLabel.setText(String.format( DatabaseLabels.licenseDialogMessage ));
		messageLabel.setLayoutData(gridData);
		return parent;
		
	}

	/**
	 * Runs the dialog outside the workbench with its own Display and a new Shell as parent; open
	 * blocks until the dialog closes.
	 */
	public static void showStandalone(String args[]) {
		Display display = new Display();
		Shell splash = new Shell(display);
		LicenseDialog dlg = new LicenseDialog(splash);
		dlg.open();
	}

}
