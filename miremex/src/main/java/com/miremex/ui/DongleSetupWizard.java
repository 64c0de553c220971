/*
 * Runs a one-page wizard that sends a vendor update to the licence dongle. The page lets Finish
 * through only once its field names an existing file. performFinish reads the target dongle's
 * number, waits for the user to confirm it is inserted, and hands the rest of the open stream to
 * an UpdateCommand run by a DongleSession on the first dongle with the program's vendor code, then
 * shows the dongle's information.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.dongle.utils.DongleInfo;
import com.miremex.util.ErrorHandlingUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * Writes a vendor update file to the dongle: the file starts with the number of the dongle it is
 * for (4 bytes), the rest is the update. Afterwards the dongle's information is shown.
 */
public class DongleSetupWizard extends Wizard {

	private UpdateFilePage filePage;

	public DongleSetupWizard() {
		setWindowTitle(ActionsMessages.dongleUpdateActionText);
	}

	@Override
	public void addPages() {
		filePage = new UpdateFilePage();
		addPage(filePage);
	}

	@Override
	public boolean performFinish() {
		File file = new File(filePage.fileText.getText());
		// Locking Dongle.class keeps this exchange apart from any other block that locks the same
		// class.
		synchronized (Dongle.class) {
			try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
				// readInt consumes the first four bytes as a big-endian int, so the stream passed
				// on starts at the update itself.
				int dongleNumber = in.readInt();
				if (!MessageDialog.openConfirm(getShell(), getWindowTitle(),
						String.format("Please insert dongle #%d", dongleNumber))) { //$NON-NLS-1$
					return false;
				}
				new DongleSession(Dongle.find(DongleSession.VENDOR_CODE)).execute(new UpdateCommand(in));
				MessageDialog.openInformation(getShell(), getWindowTitle(), DongleInfo.readDongleInfo());
				return true;
			} catch (Throwable e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				filePage.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
				return false;
			}
		}
	}

	private static class UpdateFilePage extends WizardPage {

		private Text fileText;

		UpdateFilePage() {
			super("updateFile", DatabaseLabels.updateDongle, null); //$NON-NLS-1$
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = UiUtils.createGridComposite(parent, 2, false);
			fileText = new Text(composite, SWT.BORDER);
			fileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			fileText.addModifyListener(e -> setPageComplete(new File(fileText.getText()).isFile()));
			Button browse = new Button(composite, SWT.PUSH);
			browse.setText(DatabaseLabels.browseText);
			browse.addListener(SWT.Selection, e -> {
				String name = new FileDialog(getShell(), SWT.OPEN).open();
				// The dialog returns null when cancelled, leaving the field as it was.
				if (name != null) {
					fileText.setText(name);
				}
			});
			setControl(composite);
		}
	}
}
