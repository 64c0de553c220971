package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Licence wizard page that names the product, its edition and version, for which the activation
 * request was sent.
 */
final class AboutPage extends HintWizardPage {

	public AboutPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		Composite contentComp = UiUtils.createGridComposite(parent, 1, false);
		UiUtils.createWrappedLabel(contentComp, LicenseManager.getProductName() + " " + LicenseManager.getEditionName() //$NON-NLS-1$
				+ " " + MireMexUIPlugin.getMireMexVersion(), SWT.NONE); //$NON-NLS-1$
		setControl(contentComp);
	}
}
