/*
 * Wizard page that holds a population-type selector and picks the next page from the host's agent
 * type, candidate classes and limit flags. The page is complete only when the composite reports a
 * selection and the host's agent type has a value. Each refresh clears the selection, so the user
 * must choose again.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class ModelSettingsPage extends NumberedWizardPage<ModelComponent>
{
	private PopulationTypeComposite contents;

	protected ModelSettingsPage(ModelComponent host)
	{
		super(host, ""); //$NON-NLS-1$
		setTitle(DatabaseLabels.modelSettingsTitle);
	}

	public void createControl(Composite parent)
	{
		contents = new PopulationTypeComposite(parent, this);
		setControl(contents);
	}

	@Override
	public boolean isValid()
	{
		return false;
	}

	@Override
	public void refresh()
	{
		super.refresh();
		contents.clearSelection();
	}

	@Override
	public boolean isPageComplete()
	{
		return contents.isSelectionMade() && (getHost().agentType.getValue() != null) && super.isPageComplete();
	}

	@Override
	public IWizardPage getNextPage()
	{
		final ModelType m = getHost().agentType.getValue();
		final IWizardPage[] pages = getWizard().getPages();
		// If the type is not AGENT_TYPE_ONLY, there are candidate classes and numberOfEOLimit is
		// not set, go to ModelWizardPage2 when numberOfAgentsLimit is set and to ModelSetupPage
		// when it is not. Every other case goes to ModelWizardPage3. Each branch returns null when
		// the wizard has no page of that class.
		if(m != ModelType.AGENT_TYPE_ONLY && !getHost().candidateClasses.getValue().isEmpty() && !getHost().limitFlags.getValue().contains(ModelLimit.numberOfEOLimit))
		{
			if(getHost().limitFlags.getValue().contains(ModelLimit.numberOfAgentsLimit))
			{
				for(IWizardPage p : pages)
				{
					if(p instanceof ModelWizardPage2)
					{
						return p;
					}
				}
				return null;
			}
			else
			{
				for(IWizardPage p : pages)
				{
					if(p instanceof ModelSetupPage)
					{
						return p;
					}
				}
				return null;
			}
		}
		else
		{
			for(IWizardPage p : pages)
			{
				if(p instanceof ModelWizardPage3)
				{
					return p;
				}
			}
			return null;
		}
	}

	@Override
	public void onShow()
	{
	}

	@Override
	public void dispose()
	{
		contents.dispose();
		super.dispose();
	}

}
