/*
 * Wizard page with one wrapped label that starts with a fixed hint. setHeader can later replace
 * the label text and the page title. Going back from this page is blocked because it reports no
 * previous page.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

final class MessageWizardPage extends HintWizardPage {

	private Label hintLabel;

	public MessageWizardPage(String title, String hint,
			ImageDescriptor image) {
		super(title, hint, image);
	}

	public void createControl(Composite parent) {
		Composite contentComp = UiUtils.createGridComposite(parent, 1, false);
		
		hintLabel = UiUtils.createWrappedLabel(contentComp, DatabaseLabels.messagePageHint, SWT.NONE);
		
		setControl(contentComp);
	}
	
	/**
	 * Call this only after createControl, because it writes to the label created there. The parent
	 * is laid out again so the wrapped label resizes to fit the new text.
	 */
	public void setHeader(String title, String hint)
	{
		super.setTitle(title);
		hintLabel.setText(hint);
		hintLabel.getParent().layout();
	}

	/*
	 * (non-Jsdoc)
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#getPreviousPage()
	 */
	@Override
	public IWizardPage getPreviousPage()
	{
		return null;
	}

}
