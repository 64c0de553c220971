package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The control of a wizard page that reads and writes its page's settings; subclasses build their widgets in
 * initialize.
 *
 * @param <P> the page
 */
public abstract class WizardPageComposite<P extends TypedWizardPage<?>> extends Composite {

	protected final P page;

	protected WizardPageComposite(Composite parent, P page) {
		super(parent, SWT.NONE);
		this.page = page;
	}

	protected abstract void initialize();
}
