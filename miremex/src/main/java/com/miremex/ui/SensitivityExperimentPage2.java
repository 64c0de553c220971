/*
 * Wraps a ParameterVariationPanel as a wizard page and hands the panel's run count, selected
 * parameter and selected freeform value to the wizard. The panel is built only in createControl,
 * so every getter throws NullPointerException if it is called before the page's control exists.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.paramvariation.OMFreeformParamValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Second page of the sensitivity analysis wizard.
 */
public class SensitivityExperimentPage2 extends WizardPage {
	
	private ParameterVariationPanel panel;
	
	/**
	 * Create the wizard page.
	 */
	public SensitivityExperimentPage2() {
		super("sensitivity analysis experiment page2");
		
		setTitle(DialogMessages.SENSITIVITY_PAGE2_TITLE);
		setDescription(DialogMessages.SENSITIVITY_PAGE2_DESCRIPTION);
	}

	/**
	 * Create contents of the wizard page
	 * @param parent
	 */
	public void createControl(Composite parent) {
		// The page passes itself to the panel it hosts.
		panel = new ParameterVariationPanel(parent, SWT.NONE, this);
		setControl(panel);
	}
	
	@Override
	public boolean canFlipToNextPage() {
		// Next is always enabled, whatever the panel holds.
		return true;
	}

	/**
	 * @return the panel
	 */
	public ParameterVariationPanel getPanel() {
		return panel;
	}
	
	
	public Integer getRunCount() {
		return panel.getRepetitions();
	}
	
	public OMParameter getParameter() {
		return panel.getSelectedParameter();
	}
	
	public OMFreeformParamValue getFreeformValue() {
		return panel.getSelectedValue();
	}
	
	
}
