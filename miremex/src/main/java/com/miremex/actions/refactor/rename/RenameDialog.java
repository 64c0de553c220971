/*
 * Shows a resizable dialog that asks for an element's new name and whether to preview the changes.
 * For a shadow element, the name shown and compared is its parent's. OK stays blocked while the
 * name is unchanged or fails validation. Elements that only allow a simple rename get a disabled
 * preview checkbox plus a warning or info line. On OK, the preview choice is saved to the
 * preferences when the checkbox is enabled, and the typed name is kept for getNewName, which
 * RenameAction reads.
 */
package com.miremex.actions.refactor.rename;

import com.miremex.objectmodel.commands.RenameCommand;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.objectmodel.support.refactoring.RenameAbility;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DialogMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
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

public class RenameDialog extends StatusDialog {
	// error status without message: keeps OK disabled while the name is unchanged
	private static final Status unchangedStatus = new Status(
			IStatus.ERROR, "com.miremex.ui", IStatus.OK, "", null);
	private final OMAbstractModelElement element;
	private Text nameText;
	private Button previewCheckbox;
	private String newName = null;

	public RenameDialog(final Shell parent,
			final OMAbstractModelElement element) {
		super(parent);
		this.element = element;
		int shellStyle = SWT.RESIZE;
		setShellStyle(getShellStyle() | shellStyle);
		// Uses the same label that RenameAction gives to the executed command.
		setTitle(RenameCommand.formatCommandName(element));
		setHelpAvailable(false);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout layout = (GridLayout) container.getLayout();
		layout.numColumns = 2;
		container.setLayout(layout);

		Label label = new Label(container, SWT.NONE);
		label.setText(DialogMessages.newNameLabel);
		label.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, false, false));

		nameText = new Text(container, SWT.BORDER);
		String name = element.getName();
		// A shadow is renamed through its parent, so the parent's name is offered.
		if (element instanceof OMShadow) {
			name = element.getParent().getName();
		}
		nameText.setText(name);
		// Unlike in InputNameDialog, the text is set before the listener exists, so setup fires no
		// validation. The call near the end of this method covers that.
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				validateDialogState();
			}
		});
		GridData gd = new GridData(SWT.FILL,
				SWT.CENTER, true, false);
		gd.widthHint = convertWidthInCharsToPixels(50);
		nameText.setLayoutData(gd);
		nameText.setSelection(0, nameText.getText().length());
		applyDialogFont(container);

		previewCheckbox = new Button(container, SWT.CHECK);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		previewCheckbox.setLayoutData(gd);
		previewCheckbox.setText(DialogMessages.previewChangesCheckbox);

		// For a simple rename the checkbox is forced off and disabled, so okPressed leaves the
		// stored preference untouched.
		if (RenameAbility.get(element).equals(RenameAbility.SIMPLE_RENAME)) {
			previewCheckbox.setSelection(false);
			previewCheckbox.setEnabled(false);
			CLabel labelIcon = new CLabel(container, SWT.LEFT | SWT.H_SCROLL);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 2;
			labelIcon.setLayoutData(gd);
			String warning = RenameAbility.getElementRenameWarning(element);
			// A rename warning, when present, takes the place of the plain simple-rename reason.
			if (warning != null) {
				labelIcon.setImage(JFaceResources
						.getImage("dialog_messasge_warning_image"));
				labelIcon.setText(warning);
			} else {
				labelIcon.setImage(JFaceResources
						.getImage("dialog_messasge_info_image"));
				labelIcon.setText(RenameAbility.getSimpleRenameReason(element));
			}
			labelIcon.setToolTipText(DialogMessages.simpleRenameTooltip);
		} else {
			// Otherwise the checkbox starts from the stored preference that performRename also
			// reads.
			previewCheckbox.setSelection(MireMexPreferences
					.getPreferenceStore().getBoolean(
							"RefactorRenamePreviewChanges"));
		}

		// The name still equals the current one here, so the status becomes unchangedStatus.
		// Because that status has ERROR severity, StatusDialog opens with OK disabled.
		validateDialogState();
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		super.createButtonsForButtonBar(parent);
		Button okButton = getButton(Window.OK);
		if (okButton != null) {
			okButton.setText(DialogMessages.okButtonText);
			setButtonLayoutData(okButton);
		} else {
			System.err
					.println("RenameDialog.createButtonsForButtonBar(): okButton == null");
		}
	}

	protected final void validateDialogState() {
		String curName = nameText.getText();
		final IStatus status;
		String unchangedName = element.getName();
		if (element instanceof OMShadow) {
			unchangedName = element.getParent().getName();
		}
		// The comparison is case-sensitive, so "Foo" to "foo" counts as a change and goes on to
		// full validation.
		if (unchangedName.equals(curName)) {
			status = unchangedStatus;
		} else {
			// The name is checked against the element and its parent, which is cast to IContainer.
			status = ElementNameValidation.elementNameValidation(curName,
					element, (IContainer) element.getParent());
		}
		updateStatus(status);
	}

	@Override
	protected void okPressed() {
		// The preference is saved only when the checkbox is enabled, which excludes simple
		// renames.
		if (previewCheckbox.getEnabled()) {
			MireMexPreferences.getPreferenceStore().setValue(
					"RefactorRenamePreviewChanges",
					previewCheckbox.getSelection());
		}
		// The text is read before super.okPressed closes the dialog and disposes the widget.
		newName = nameText.getText();
		super.okPressed();
	}

	public String getNewName() {
		return newName;
	}

}
