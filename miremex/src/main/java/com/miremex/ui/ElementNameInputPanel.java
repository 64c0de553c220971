/*
 * Builds a two-column form with a name field and a multi-line description field for a library, and
 * checks the name on every edit. The modify listener passes the current text to
 * ElementNameValidation together with the model taken from the owning LibraryNamePage. It then
 * turns the returned status into that page's message, error message and completion flag. Callers
 * read the entered values through the two Text getters.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class ElementNameInputPanel extends Composite {

	private Label nameLabel = null;
	private Text descriptionText = null;
	private Text nameText = null;
	private Label descriptionLabel = null;
	/**
	 * The wizard page that receives validation messages and the completion flag; it also supplies
	 * the model in the constructor.
	 */
	private LibraryNamePage page;
	private OMModel model;

	public ElementNameInputPanel(Composite parent, int style, LibraryNamePage page) {
		super(parent, style);
		this.page = page;
		this.model = page.getModel();
		// Runs after page and model are assigned, because the listener it installs reads both.
		buildLayout();
	}

	private void buildLayout() {
		GridData gridData51 = new org.eclipse.swt.layout.GridData();
		gridData51.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData51.grabExcessHorizontalSpace = true;
		gridData51.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		GridData gridData4 = new org.eclipse.swt.layout.GridData();
		gridData4.horizontalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData4.verticalAlignment = org.eclipse.swt.layout.GridData.BEGINNING;
		GridData gridData3 = new org.eclipse.swt.layout.GridData();
		gridData3.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
		gridData3.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		GridData gridData2 = new org.eclipse.swt.layout.GridData();
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData2.verticalSpan = 1;
		gridData2.grabExcessVerticalSpace = true;
		gridData2.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		// Two columns: each label sits in the first column and its input field in the second.
		GridLayout gridLayout = new org.eclipse.swt.layout.GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 8;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 18;
		gridLayout.makeColumnsEqualWidth = false;
		this.setLayout(gridLayout);
		this.setSize(new org.eclipse.swt.graphics.Point(314, 227));

		nameLabel = new Label(this, org.eclipse.swt.SWT.RIGHT);
		nameLabel.setText(DialogMessages.NAME_LABEL);
		nameLabel.setLayoutData(gridData3);

		nameText = new Text(this, org.eclipse.swt.SWT.SINGLE | org.eclipse.swt.SWT.WRAP | org.eclipse.swt.SWT.V_SCROLL | org.eclipse.swt.SWT.BORDER);
		nameText.setLayoutData(gridData51);
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Runs on every change to the name, including programmatic setText calls, and
				// checks the name as a Library element against the model.
				IStatus status = ElementNameValidation.elementNameValidation(Library.class, nameText.getText(), model);
				if (status != null && !status.isOK()) {
					// A warning is shown as a non-blocking message. The error message is cleared
					// first so that only one of the two is visible, and the page may still
					// complete.
					if (status.getSeverity() == IStatus.WARNING) {
						page.setErrorMessage(null);
						page.setMessage(status.getMessage(), IMessageProvider.WARNING);
					} else {
						page.setMessage(null);
						page.setErrorMessage(status.getMessage());
					}
					// True only for warnings; any other non-OK severity, such as ERROR, keeps the
					// page incomplete until the name changes.
					page.setPageComplete(status.getSeverity() == IStatus.WARNING);
				} else {
					// A null status is handled like OK: both messages are cleared and the page can
					// finish.
					page.setMessage(null);
					page.setErrorMessage(null);
					page.setPageComplete(true);
				}
			}
		});
		descriptionLabel = new Label(this, org.eclipse.swt.SWT.NONE);
		descriptionLabel.setText(DialogMessages.DESCRIPTION_LABEL);
		descriptionLabel.setLayoutData(gridData4);

		descriptionText = new Text(this, org.eclipse.swt.SWT.MULTI | org.eclipse.swt.SWT.BORDER);
		descriptionText.setToolTipText(""); 
		// This layout data grabs spare width and height, so the description box takes whatever
		// space is left below the name row.
		descriptionText.setLayoutData(gridData2); 
	}

	public Text getNameText() {
		return nameText;
	}

	public Text getDescriptionText() {
		return descriptionText;
	}
}
