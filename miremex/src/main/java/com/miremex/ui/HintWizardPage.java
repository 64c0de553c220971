package com.miremex.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page whose input fields carry their own validation: each field shows its problem as a
 * hint beside it, and the page is complete while no field has an error.
 */
public abstract class HintWizardPage extends WizardPage {

	private final ValidatedControls controls = new ValidatedControls(true) {
		@Override
		protected void onValidated(int severity) {
			setPageComplete(severity < IStatus.ERROR);
		}
	};

	protected HintWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public Text createText(Composite parent, int style, String initText, WidgetStatusProvider validator) {
		return controls.createText(parent, style, initText, validator);
	}

	public Combo createCombo(Composite parent, int style, WidgetStatusProvider validator) {
		return controls.createCombo(parent, style, validator);
	}

	/** Validates every field again, showing the hints, and tells whether none has an error. */
	public boolean isComplete() {
		return controls.isValid();
	}

	/** Whether the text is a TCP port number, 1 to 65535. */
	public static Boolean isValidPort(String text) {
		try {
			int port = Integer.parseInt(text.trim());
			return port > 0 && port <= 0xFFFF;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
