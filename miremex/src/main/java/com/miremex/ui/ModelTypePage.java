/*
 * Shows a ParameterEditor whose mode is set by whether the host's agent type is POPULATION, and
 * moves on to the model settings page only for that type. refresh disposes the editor and builds a
 * new one so that a changed agent type takes effect, then reloads it and lays out the parent
 * again. refresh, dispose and onShow use the editor without a null check, so createControl must
 * come first.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class ModelTypePage extends NumberedWizardPage<ModelComponent>
{
	private ParameterEditor optionsPanel;
	private Composite parentComposite;

	public ModelTypePage(ModelComponent host)
	{
		super(host, DatabaseLabels.modelTypePageTitle, DatabaseLabels.modelTypePageTitle, null);
	}

	@Override
	public void createControl(Composite parent)
	{
		this.parentComposite = parent;
		optionsPanel = new ParameterEditor(parent, this, getHost().agentType.getValue() == ModelType.POPULATION);
		setControl(optionsPanel);
	}

	@Override
	public boolean isValid()
	{
		// True before the editor exists; otherwise this is the negation of the editor's isValid.
		return optionsPanel == null ? true : !optionsPanel.isValid();
	}

	@Override
	public void refresh()
	{
		super.refresh();

		if (getHost().refreshPending.getValue() == false)
		{
			optionsPanel.refreshSelected();
		}
		optionsPanel.dispose();
		optionsPanel = new ParameterEditor(parentComposite, this, getHost().agentType.getValue() == ModelType.POPULATION);
		setControl(optionsPanel);

		optionsPanel.reload();
		parentComposite.layout();
	}

	@Override
	public void dispose()
	{
		super.dispose();
		optionsPanel.dispose();
	}

	@Override
	public boolean isPageComplete()
	{
		if (isValid() && super.isPageComplete())
		{
			return true;
		}

		return false;
	}

	@Override
	public IWizardPage getNextPage()
	{
		switch (getHost().agentType.getValue())
		{
			case POPULATION:
				return super.getPage(ModelSettingsWizardPage.class);
			case AGENT_TYPE_ONLY:
				return null;
			case SINGLE_AGENT:
				return null;
		}
		return null;
	}

	@Override
	public void onShow()
	{
		optionsPanel.hideOptionsSource();

	}
}
