/*
 * Wizard page that hosts a ToggleButtonsComposite of model settings for a ModelComponent and picks
 * the next page from the host's useExistingClass flag.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class ModelSetupPage extends NumberedWizardPage<ModelComponent> {

	private ToggleButtonsComposite settingsControl;

	protected ModelSetupPage(ModelComponent component) {
		super(component, "");
		setTitle(DatabaseLabels.modelSetupTitle);
	}
	
	@Override
	public void onShow() {
	}

	@Override
	public void createControl(Composite parent) {
		settingsControl = new ToggleButtonsComposite(parent, this);
		this.setControl(settingsControl);
	}

	@Override
	public boolean isValid() {
		return false;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// Rebuilds the toggle controls, so createControl must have run first or settingsControl is
		// still null.
		settingsControl.createControls();
	}
	
	@Override
	public boolean isPageComplete() {
		boolean isAgentType = ((ModelType)getHost().agentType.getValue()) == ModelType.AGENT_TYPE_ONLY;
		if (isAgentType)
			return super.isPageComplete();
		
		if (getHost().getModel().getActiveObjectClasses().size() > 1 && 
			!getHost().limitFlags.getValue().contains(ModelLimit.numberOfEOLimit) && 
			!getHost().limitFlags.getValue().contains(ModelLimit.numberOfAgentsLimit))
			return super.isPageComplete();
		
		return super.isPageComplete();
	}
	
	@Override
	public IWizardPage getNextPage() {
		boolean useExistingClass = getHost().useExistingClass.getValue().booleanValue();
		
		// Returns the first page, in wizard order, of the matching type: ModelWizardPage2 when an
		// existing class is reused, otherwise ModelWizardPage3. Returns null if the wizard has
		// neither.
		for (IWizardPage page : getWizard().getPages()) {
			if (useExistingClass && page instanceof ModelWizardPage2)
				return page;
			if (!useExistingClass && page instanceof ModelWizardPage3)
				return page;
		}
		return null;
	}
}
