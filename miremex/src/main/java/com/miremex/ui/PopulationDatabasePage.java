/*
 * Wizard page wrapping a DatabaseTableSelectionPanel that counts as complete only when a database
 * table is chosen wherever the host's settings require one. Its next and previous pages are picked
 * from the host's agent type, storage mode, parameters and existing-class choice.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class PopulationDatabasePage extends NumberedWizardPage<ModelComponent> {
	private DatabaseTableSelectionPanel panel;

	public PopulationDatabasePage(ModelComponent host) {
		super(host, ""); //$NON-NLS-1$
		setTitle(DatabaseLabels.databaseTablePageTitle);
	}
	
	@Override
	public boolean isValid() {
		// With an existing class, a table is needed unless the storage mode is
		// DO_NOT_USE_DATABASE_TABLE; otherwise it is needed only when the source kind is
		// DATABASE_TABLE.
		if (getHost().useExistingClass.getValue().booleanValue()){
			if (getHost().storageMode.getValue()!=TableSourceOption.DO_NOT_USE_DATABASE_TABLE && 
					getHost().databaseTable.getValue()==null)
				return false;
		}
		else{
			if (getHost().sourceKind.getValue()==SourceType2.DATABASE_TABLE && getHost().databaseTable.getValue()==null)
				return false;
		}
		return true;
	}
	
	@Override
	public boolean isPageComplete() {
		return isValid();
	}
	
	@Override
	public void onShow() {
		if (panel != null){
			panel.refresh();
		}
	}

	@Override
	public void createControl(Composite parent) {
		panel = new DatabaseTableSelectionPanel(parent, this);
		setControl(panel);
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// refresh and dispose expect createControl to have run, because panel is null before that;
		// onShow checks for it.
		panel.refresh();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		panel.dispose();
	}
	
	@Override
	public IWizardPage getNextPage() {
		if(getHost().agentType.getValue() == ModelType.POPULATION){
			
			if(getHost().storageMode.getValue()==TableSourceOption.DO_NOT_USE_DATABASE_TABLE)
				return super.getPage(ModelTypePage.class);
			
			// For populations, the table page is skipped when the host has no parameters, and the
			// page after it is returned instead.
			IWizardPage nextPage = super.getPage(DatabaseTableWizardPage.class);
			if(getHost().parameters.getValue().size()>0)
				return nextPage;
			else
				return nextPage.getNextPage();
		}
		// Other agent types go to the ValidatedWizardPage, with the final choice left to
		// ModelImportHelper.resolveNextPage.
		IWizardPage nextPage = super.getPage(ValidatedWizardPage.class);
		return ModelImportHelper.resolveNextPage(getHost(), nextPage);
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		if(getHost().useExistingClass.getValue().booleanValue())
			return super.getPage(ModelWizardPage2.class);
		else
			return super.getPage(ModelWizardPage3.class);
	}
}
