/*
 * Builds a two-column form for naming an element: a single-line name field and a multi-line
 * description field, each with a label. Every edit of the name runs ElementNameValidation against
 * the page's model for an ActiveObjectClass name. The result sets the page's message, error
 * message and completion state. A warning shows but still lets the page complete; any other non-OK
 * status shows an error and blocks it. The page reads the entered values through the two getters.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class ElementNameComposite extends Composite {
	/**
	 * Wizard page whose messages and completion the name listener updates.
	 */
	private ElementNamePage page;
	private Label nameLabel = null;
	private Text descriptionText = null;
	private Text nameText = null;
	private Label descriptionLabel = null;
	/**
	 * Taken once from the page at construction; names are checked for uniqueness or form against
	 * this model.
	 */
	private OMModel model;

	public ElementNameComposite(Composite parent, int style, ElementNamePage page) {
		super(parent, style);
		this.page = page;
		this.model = page.getModel();
		buildLayout();
	}

	/**
	 * This method initializes this
	 */
	private void buildLayout() {
		// gridData right-aligns the name label, gridData2 stretches the name field across,
		// gridData1 pins the description label to the top, and gridData3 lets the description fill
		// the leftover space both ways.
		GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = GridData.FILL;
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.verticalAlignment = GridData.CENTER;
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.CENTER;
		gridData1.verticalAlignment = GridData.BEGINNING;
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		gridData.verticalAlignment = GridData.CENTER;
		GridData gridData3 = new GridData();
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.verticalAlignment = GridData.FILL;
		gridData3.verticalSpan = 1;
		gridData3.grabExcessVerticalSpace = true;
		gridData3.horizontalAlignment = GridData.FILL;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 8;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 18;
		gridLayout.makeColumnsEqualWidth = false;
		this.setLayout(gridLayout);
		this.setSize(new Point(314, 227));
		nameLabel = new Label(this, SWT.RIGHT);
		nameLabel.setText(DatabaseLabels.elementNameLabel);
		nameLabel.setLayoutData(gridData);
		nameText = new Text(this, SWT.SINGLE | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		nameText.setLayoutData(gridData2);
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// A null status is treated the same as OK in the else branch below.
				IStatus nameConstraint = ElementNameValidation.elementNameValidation(ActiveObjectClass.class, nameText.getText(), model);
				if(nameConstraint != null && !nameConstraint.isOK()) {
					if(nameConstraint.getSeverity() == IStatus.WARNING) {
						// The error is cleared first because a JFace page shows its error message
						// in place of a normal message.
						page.setErrorMessage(null);
						page.setMessage(nameConstraint.getMessage(), IMessageProvider.WARNING);
					} else {
						page.setMessage(null);
						page.setErrorMessage(nameConstraint.getMessage());
					}
					// True only for WARNING: a name that yields an ERROR status gives false, so
					// Next and Finish stay disabled.
					page.setPageComplete(nameConstraint.getSeverity() == IStatus.WARNING);
				} else {
					// Valid name: clear both messages so no stale text from an earlier keystroke
					// remains.
					page.setMessage(null);
					page.setErrorMessage(null);
					page.setPageComplete(true);
				}
			}
		});
		
		
		descriptionLabel = new Label(this, SWT.NONE);
		descriptionLabel.setText(DatabaseLabels.elementDescriptionLabel);
		descriptionLabel.setLayoutData(gridData1);
		// The description is free text with no validation.
		descriptionText = new Text(this, SWT.MULTI | SWT.BORDER);
		descriptionText.setToolTipText("");
		descriptionText.setLayoutData(gridData3);
	}

	/**
	 * @return Returns the nameText.
	 */
	public Text getNameText() {
		return nameText;
	}
	/**
	 * @return Returns the descriptionText.
	 */
	public Text getDescriptionText() {
		return descriptionText;
	}
}
