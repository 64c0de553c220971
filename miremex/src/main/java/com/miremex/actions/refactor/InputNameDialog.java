/*
 * Shows a resizable status dialog that asks for a name for a model element. The text field starts
 * with the element's current name, or with a generated free name when that is empty, and it is
 * checked again after every edit. The text is kept when OK is pressed. Callers open the dialog and
 * then read getNewName, which stays null unless the dialog ended through OK.
 */
package com.miremex.actions.refactor;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.ui.DialogMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.core.JavaModelStatus;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputNameDialog extends StatusDialog {
	private final OMAbstractModelElement element;
	private Text nameText;
	/**
	 * Set only in okPressed, so after a cancel or close it is still null.
	 */
	private String newName = null;

	public InputNameDialog(Shell parent, OMAbstractModelElement element) {
		super(parent);
		this.element = element;
		int shellStyle = SWT.RESIZE;
		setShellStyle(getShellStyle() | shellStyle);
		setTitle(DialogMessages.newNameLabel);
		setHelpAvailable(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout layout = (GridLayout) container.getLayout();
		layout.numColumns = 2;
		container.setLayout(layout);

		Label label = new Label(container, SWT.NONE);
		label.setText(DialogMessages.nameLabel);
		label.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, false, false));

		nameText = new Text(container, SWT.BORDER);
		String initialName = getInitialName();
		// The listener is attached before setText, so filling in the initial name already runs
		// validation through it.
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateDialogState();
			}
		});
		nameText.setText(initialName);
		GridData gd = new GridData(SWT.FILL,
				SWT.CENTER, true, false);
		gd.widthHint = convertWidthInCharsToPixels(50);
		nameText.setLayoutData(gd);
		// Selecting the whole name lets the first keystroke replace it.
		nameText.setSelection(0, nameText.getText().length());
		applyDialogFont(container);
		// Validates once more after layout so the status reflects the finished dialog area.
		validateDialogState();
		return container;
	}

	/**
	 * Re-runs validation from outside. This must only be called after createDialogArea, because
	 * validation reads nameText.
	 */
	public void pick() {
		validateDialogState();
	}

	/**
	 * Picks the element's own name when it is non-empty. Otherwise, for an element with a parent,
	 * the type name has its spaces removed and its first letter upper-cased (e.g. "some type"
	 * becomes "SomeType"), and the model is asked for a free name based on it. Without a parent, a
	 * fixed literal is used.
	 */
	private String getInitialName() {
		String name;
		if (!StringUtilities.isEmpty(element.getName())) {
			name = element.getName();
		} else {
			if (element.getParent() != null) {
				String base = StringUtilities.toUpperCaseFirstLetter(element
						.getObjectTypeName().replace(" ", ""));
				base = element.getModel().getFreeElementName(base);
				name = base;
			} else {
				name = "InputName";
			}
		}
		return name;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		Button okButton = getButton(Window.OK);
		if (okButton != null) {
			setButtonLayoutData(okButton);
		} else {
			System.err
					.println("RenameDialog.createButtonsForButtonBar(): okButton == null");
		}
	}

	protected final void validateDialogState() {
		String curName = nameText.getText();
		// The name is checked against the element and its parent, which is cast to IContainer.
		IStatus status = ElementNameValidation.elementNameValidation(curName,
				element, (IContainer) element.getParent());
		// a valid name is shown as an OK status without message
		if (status.isOK()) {
			// Keeps the severity and code but drops the message text.
			status = new JavaModelStatus(status.getSeverity(),
					status.getCode(), null);
		}
		updateStatus(status);
	}

	@Override
	protected void okPressed() {
		// The text is read before super.okPressed closes the dialog and disposes the widget.
		newName = nameText.getText();
		super.okPressed();
	}

	public String getNewName() {
		return newName;
	}

}
