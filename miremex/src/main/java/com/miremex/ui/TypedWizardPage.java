/*
 * Contract for wizard pages tied to a typed host that can be validated, refreshed and notified
 * when shown, with lookup of sibling pages by class.
 */
package com.miremex.ui;

import java.util.Arrays;

import org.eclipse.jface.wizard.IWizardPage;

public interface TypedWizardPage<T extends WizardMarker> extends IWizardPage {
	boolean isValid();
	void refresh();
	T getHost();
	void onShow();
	default <P extends IWizardPage> IWizardPage getPageByClass(Class<P> page) {
		// Matches only the exact runtime class, not subclasses; with no match, Optional.get throws
		// NoSuchElementException.
		return Arrays.stream(this.getWizard().getPages()).filter(p->page == p.getClass()).findFirst().get();
	}
}
