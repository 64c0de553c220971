/*
 * Shows a modal JFace dialog describing an X509 certificate received from a cloud server, with a
 * system error icon beside one formatted text block and a lone OK button. The constructor only
 * stores the certificate, server URL and display name. JFace then calls configureShell for the
 * title, createDialogArea for the icon and text, and createButtonsForButtonBar for the button row,
 * all during dialog creation.
 */
package com.miremex.actions.cloud;

import com.miremex.ui.DialogMessages;

import java.security.cert.X509Certificate;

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

public class CheckCloudCertificateDialog extends Dialog {
	private final String certificateName;
	private final String serverUrl;
	private final X509Certificate certificate;

	public CheckCloudCertificateDialog(X509Certificate certificate, String url, String certificateName, Shell parent) {
		super(parent);
		this.certificateName = certificateName;
		this.certificate = certificate;
		this.serverUrl = url;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// An empty label that grabs all spare horizontal space pushes the OK button to the right
		// edge of the bar.
		new Label(parent, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// JFace's createButton adds one column per button it creates, so the filler label needs a
		// column of its own added here. Unequal column widths let the filler stretch while the
		// button keeps its natural size.
		final GridLayout l = (GridLayout) parent.getLayout();
		l.numColumns++;
		l.makeColumnsEqualWidth = false;
		Button okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// Giving OK the focus lets the keyboard dismiss the dialog straight away.
		okButton.setFocus();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(DialogMessages.checkCloudCertificateTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gLayout = (GridLayout) composite.getLayout();
		// Two columns: the icon on the left and the certificate text on the right.
		gLayout.numColumns = 2;
		GridData gridData;

		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		Label imageLabel = new Label(composite, SWT.NONE);
		Image errorImage = Display.getCurrent().getSystemImage(SWT.ICON_ERROR);
		// Twice the icon's width leaves a margin on both sides of the centred icon.
		gridData.widthHint = errorImage.getBounds().width * 2;
		gridData.verticalSpan = 2;
		imageLabel.setLayoutData(gridData);
		imageLabel.setAlignment(SWT.CENTER);
		imageLabel.setImage(errorImage);

		gridData = new GridData();
		Label messageLabel = new Label(composite, SWT.NONE);
		// Arguments fill the format's placeholders in this fixed order: name, subject, issuer,
		// start of validity, serial number, server URL. Changing the format string requires
		// keeping this order.
		messageLabel.setText(String.format(DialogMessages.cloudCertificateInfoFormat, certificateName,
				certificate.getSubjectDN(), certificate.getIssuerDN(), certificate.getNotBefore(),
				certificate.getSerialNumber(), serverUrl));
		messageLabel.setLayoutData(gridData);
		return composite;
	}
}
