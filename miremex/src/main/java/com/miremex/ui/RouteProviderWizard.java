/*
 * Three-page wizard over one RouteProviderModel that every page shares; performFinish refreshes
 * each page, and callers read the result through getPageData.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class RouteProviderWizard extends Wizard {

	public static final int DIALOG_WIDTH = 520;
	public static final int DIALOG_HEIGHT = 320;
	
	private RouteProviderModel pageData;
	
	public RouteProviderWizard(OMRouteProviderProperties routeProviderProperties, String dialogTitle) {
		pageData = new RouteProviderModel(routeProviderProperties, dialogTitle);
		setWindowTitle(Labels.routeProviderWizardTitle);
	}
	
	@Override
	public void addPages() {
		addPage(new CreateOrUseExistingPage(pageData));
		addPage(new RouteSettingsPage(pageData));
		addPage(new LibraryNamePage2(pageData));
	}
	
	@Override
	public boolean performFinish() {
		// Each page must be a TypedWizardPage, or the cast throws ClassCastException.
		for (IWizardPage page : getPages()) {
			((TypedWizardPage) page).refresh();
		}
		return true;
	}

	public RouteProviderModel getPageData() {
		return pageData;
	}
	
	@Override
	public boolean canFinish() {
		// Finish depends only on the page on screen, not on the later pages.
		return getContainer().getCurrentPage().isPageComplete();
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Navigation is delegated to the page itself, so a page can skip others in its own
		// getNextPage.
		return page.getNextPage();
	}

}
