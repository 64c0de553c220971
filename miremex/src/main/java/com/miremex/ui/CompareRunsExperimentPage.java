package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * This class is WizardPage holding the table of compared experiments.
 */

public class CompareRunsExperimentPage extends WizardPage {
	/** Page content */
	private ItemTableComposite pageContent;	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#WizardPage(String)
	 */
	public CompareRunsExperimentPage() {
		super("compare runs experiment page3"); //$NON-NLS-1$
		setTitle(DatabaseLabels.compareRunsPageTitle);
		setDescription(DatabaseLabels.compareRunsPageDescription);
	}
	
	/**
	 *Method creates the control for the current page 
	 */
	@Override
	public void createControl(Composite parent) {
		pageContent = new ItemTableComposite(parent, SWT.NONE, this);
		setControl(pageContent);
	}
	
	
	/**
	 * Returns table with experiments
	 */
	public ItemTableComposite getTable() {
		return pageContent;
	}
	
	/**
	 * Returns set of experiment settings 
	 */
	public ExperimentSetting[] getItems(){
		return pageContent.getItems();
	}
	
	/**
	 * Allows finish clicking only if each row is filled
	 */
	@Override
	public boolean isPageComplete() {
		return pageContent.isComplete();
	}

}
