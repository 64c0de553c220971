/*
 * Wizard page that lets the user pick a simulation experiment through a ModelExperimentSelector,
 * which receives this page and can reach the model via getModel. The page always counts as
 * complete. getSelectedExperiment asks the selector, so it needs createControl to have run.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TestExperimentPage extends WizardPage {

	private final OMModel model;
	private ModelExperimentSelector experimentControl;

	public TestExperimentPage(OMModel model) {
		super("test experiment page2");
		this.model = model;
		setTitle("Experiment - Test");
		setDescription("Select simulation experiment");
	}

	public OMModel getModel() {
		return model;
	}

	@Override
	public void createControl(Composite parent) {
		experimentControl = new ModelExperimentSelector(parent, SWT.NULL, this);
		setControl(experimentControl);
	}

	public ModelExperimentSelector getExperimentControl() {
		return experimentControl;
	}

	@Override
	public boolean isPageComplete() {
		return true;
	}

	public OMSimulationExperiment getSelectedExperiment() {
		return experimentControl.getSelectedExperiment();
	}
}
