/*
 * Wizard page holding a GraphicsItemChooser for the shared ModelComponent; it is complete only
 * when the chooser is not empty and the base page agrees. When the host's embeddedObject has a
 * value, it skips the ModelSettingsWizardPage and moves on to the page after it.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class ValidatedWizardPage extends NumberedWizardPage<ModelComponent> {

	private GraphicsItemChooser pageControl;

	public ValidatedWizardPage(ModelComponent host) {
		super(host, ""); //$NON-NLS-1$
		setTitle(DatabaseLabels.itemChooserPageTitle);
	}
	
	@Override
	public void createControl(Composite parent) {
		pageControl = new GraphicsItemChooser(parent, this);
		setControl(pageControl);
		// Only the first page loads its data at creation; the other pages load it through refresh.
		if (getWizard().getPages()[0] == this) {
			pageControl.refresh(); // the first page is refreshed on creation
		}
	}
	
	@Override
	public void refresh() {
		super.refresh();
		pageControl.refresh();
		pageControl.firstLoad = true;
	}
	
	@Override
	public boolean isValid() {
		return !pageControl.isEmpty();
	}

	@Override
	public boolean isPageComplete() {
		return isValid() && super.isPageComplete();
	}
	
	@Override
	public void dispose() {
		// createControl must have run first, since pageControl is assigned only there.
		pageControl.dispose();
		super.dispose();
	}
	
	@Override
	public void onShow() {
	}

	@Override
	public IWizardPage getNextPage() {
		if (getHost().embeddedObject.getValue() != null) {
			// skip ahead to the page that follows the settings page
			IWizardPage page = super.getPage(ModelSettingsWizardPage.class);
			if (page == null) {
				// Without a settings page in the wizard, there is no next page.
				return null;
			}
			return page.getNextPage();
		}
		return super.getNextPage();
	}

}
