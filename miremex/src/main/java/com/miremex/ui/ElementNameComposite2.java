/*
 * Lays out a label and a bordered text field in two columns and checks each edit of the field as a
 * Java class name against the model held by this composite. The modify listener turns the
 * validation status into the owning wizard page's message, error message and completion state,
 * clearing whichever of the two messages does not apply. The model is read from the field at every
 * edit, so it is null in validation until setModel is called.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.JavaClass;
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

class ElementNameComposite2 extends Composite {
    private ModelNameWizardPage wizardPage;
	private Label nameLabel = null;
	private Text nameText = null;
	private OMModel model;
	
	public ElementNameComposite2(Composite parent, int style, ModelNameWizardPage wp) {
		super(parent, style);
		wizardPage = wp;
		createControls();
	}
	
	private void createControls() {
		GridData gridData2 = new GridData();
		// The label sits right-aligned and the text fills the row.
		gridData2.horizontalAlignment = GridData.END;
		gridData2.horizontalIndent = 3;
		gridData2.verticalAlignment = GridData.CENTER;

		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		gridData.verticalAlignment = GridData.CENTER;

		GridData gridData1 = new GridData();
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.verticalAlignment = GridData.CENTER;
		gridData1.horizontalAlignment = GridData.FILL;

		GridData gridData3 = new GridData();
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.verticalAlignment = GridData.CENTER;
		gridData3.horizontalAlignment = GridData.FILL;
		
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 2;
		gridLayout1.verticalSpacing = 8;
		gridLayout1.marginHeight = 5;
		gridLayout1.marginWidth = 18;
		gridLayout1.makeColumnsEqualWidth = false;
		
		this.setLayout(gridLayout1);
		this.setSize(new Point(314, 227));
		
		nameLabel = new Label(this, SWT.RIGHT);
		nameLabel.setText(DialogMessages.fi);
		nameLabel.setLayoutData(gridData);
		// gridData3 lets the text field take the spare horizontal width of the second column,
		// while gridData keeps the label right-aligned in the first.
		nameText = new Text(this, SWT.BORDER);
		nameText.setToolTipText("");
		nameText.setLayoutData(gridData3);

		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Validation gets the element kind JavaClass.class, the current text, the model
				// field, which may still be null, and ErrorMessages2.ne as the message key.
				IStatus st = ElementNameValidation.elementNameValidation(
						JavaClass.class, nameText.getText(), model, ErrorMessages2.ne);
				// A null status counts as valid just like OK, and the early return keeps the
				// severity checks below from ever seeing null.
				if (st == null || st.isOK()) {
					wizardPage.setMessage(null);
					wizardPage.setErrorMessage(null);
					wizardPage.setPageComplete(true);
					return;
				}
				// Only WARNING goes to the normal message area; any other non-OK severity, INFO
				// included, is shown as an error and also leaves the page incomplete.
				if (st.getSeverity() == IStatus.WARNING) {
					wizardPage.setErrorMessage(null);
					wizardPage.setMessage(st.getMessage(), IMessageProvider.WARNING);
				} else {
					wizardPage.setMessage(null);
					wizardPage.setErrorMessage(st.getMessage());
				}
				// a warning still lets the page complete, an error does not
				wizardPage.setPageComplete(st.getSeverity() == IStatus.WARNING);
			}
			
		});
	}
	
	public Text getNameText() {
		return nameText;
	}

	public OMModel getModel() {
		return model;
	}

	/**
	 * A model set after the user has typed takes effect from the next edit only; the current text
	 * is not checked again.
	 */
	public void setModel(OMModel model) {
		this.model = model;
	}
}
