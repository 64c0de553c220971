/*
 * Base wizard page that prefixes its title with its position, found by walking back through
 * previous pages. It keeps the plain title so the prefix can be rebuilt on refresh. It also holds
 * the typed model and finds sibling pages by class.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

@SuppressWarnings({ "restriction" })
public abstract class NumberedWizardPage<T extends WizardMarker> extends WizardPage implements TypedWizardPage<T>{

	// Plain title without the number prefix; updateTitle rebuilds the shown title from it.
	private String title;
	private T model;

	protected NumberedWizardPage(T model,String pageName) {
		super(pageName);
		this.model = model;
		this.setTitle(null);
	}

    public NumberedWizardPage(T model, String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        this.model = model;
        this.setTitle(title);
    }

    @Override
	public void setTitle(String newTitle) {
		super.setTitle(newTitle);
		this.title = newTitle;
		updateTitle();
	}

	@Override
	public void refresh(){
		updateTitle();
	}

	// Counts this page plus each page before it. A page with two previous pages gets 3, and with
	// title "Setup" it shows the formatted number followed by ". Setup". A blank title leaves only
	// the number.
	private void updateTitle() {
		IWizardPage page = this;
		int pageNumber = 0;
		for(; page != null; page = page.getPreviousPage()){
			pageNumber ++;
		}
		String fullTitle = String.format(DialogMessages.PAGE_NUMBER_FORMAT, pageNumber);
		if(title != null && title.trim().length() > 0)
			fullTitle += ". " + title;
		super.setTitle(fullTitle);
	}

	@Override
    public T getHost() {
		return this.model;
	}

	public IWizardPage getPage(Class<? extends IWizardPage> pageClass) {
		if(getWizard() == null) return null;
	    // Returns the first page in wizard order that is an instance of the class, so subclasses
	    // match too.
	    for(IWizardPage page : getWizard().getPages()) {
	        if(pageClass.isInstance(page)) {
	            return page;
	        }
	    }
	    return null;
	}
}
