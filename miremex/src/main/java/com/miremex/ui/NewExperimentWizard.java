/*
 * Wizard that creates a new experiment element for a model. The first page picks the experiment
 * type, agent class and name. getNextPage then routes to a chain of option pages for that type,
 * and performFinish reads those pages and calls the matching ExperimentFactory method. Before it
 * shows the first page of a chain, getNextPage gives that page the selected active object class
 * and retitles the window; getPreviousPage can restore the generic title. The new element is kept
 * for callers to read after finish.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class NewExperimentWizard extends Wizard {
	/**
	 * Built once from this plugin's bundle id and shared; SeriesEditorComposite loads its Remove
	 * icon from here.
	 */
	public static final ImageManager images = 
		new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());
	
	private ExperimentWizardPage typePage;
	private ComparePage compareRunsPage;
	private CompareRunsExperimentPage compareRunsOptionsPage;
	private MonteCarloExperimentPage3 monteCarloPage;
	private MonteCarloExperimentPage2 monteCarloOptionsPage;
	private MonteCarloExperimentPage sensitivityPage;
	private CalibrationExperimentPage calibrationPage;
	private SensitivityExperimentPage2 optimizationPage;
	private SensitivityExperimentPage optimizationOptionsPage;
	private CustomExperimentPage customPage;
	private TestExperimentPage testPage;
	private OMModel model;
	private OMAbstractModelElement createdElement;


	public NewExperimentWizard(OMModel model) {
		this.model = model;
	}

	@Override
	public void addPages() {

		super.addPages();
		setWindowTitle(DialogMessages.newExperimentTitle);

		// Every page is added here up front, but forward navigation is decided only by
		// getNextPage, so this order does not set which pages a given type visits.
		typePage = new ExperimentWizardPage(model);
		addPage(typePage);

		compareRunsPage = new ComparePage();
		addPage(compareRunsPage);

		compareRunsOptionsPage = new CompareRunsExperimentPage();
		addPage(compareRunsOptionsPage);

		monteCarloPage = new MonteCarloExperimentPage3();
		addPage(monteCarloPage);

		monteCarloOptionsPage = new MonteCarloExperimentPage2();
		addPage(monteCarloOptionsPage);
		
		sensitivityPage = new MonteCarloExperimentPage();
		addPage(sensitivityPage);
		
		calibrationPage = new CalibrationExperimentPage();
		addPage(calibrationPage);

		optimizationPage = new SensitivityExperimentPage2();
		addPage(optimizationPage);

		optimizationOptionsPage = new SensitivityExperimentPage();
		addPage(optimizationOptionsPage);
		
		customPage = new CustomExperimentPage();
		addPage(customPage);
		
		testPage = new TestExperimentPage(model);
		addPage(testPage);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == typePage) {
			NewExperimentComposite panel = typePage.getSelectionPanel();
			NewExperimentComposite.ExperimentType type = panel.getSelectedType();
			// SIMULATION, OPTIMIZATION and PARAM_VARIATION have no case here, so they fall out of
			// the switch to the final null. REINFORCEMENT_LEARNING returns null directly. In both
			// cases the type page is the last page.
			switch (type) {
			case CALIBRATION:
				calibrationPage.getChooser().setActiveObjectClass(
						typePage.getSelectedClass());
				setWindowTitle(DialogMessages.newCalibrationExperimentTitle);
				return calibrationPage;
			case COMPARE_RUNS:
				compareRunsPage.getPanel().setActiveObjectClass(
						typePage.getSelectedClass());
				setWindowTitle(DialogMessages.newCompareRunsExperimentTitle);
				return compareRunsPage;
			case MONTE_CARLO:
				monteCarloPage.getParameterComposite().setActiveObjectClass(
						typePage.getSelectedClass());
				setWindowTitle(DialogMessages.newMonteCarloExperimentTitle);
				return monteCarloPage;
			case SENSITIVITY_ANALYSiS:
				optimizationPage.getPanel().setActiveObjectClass(
						typePage.getSelectedClass());
				setWindowTitle(DialogMessages.newSensitivityAnalysisExperimentTitle);
				return optimizationPage;
			case REINFORCEMENT_LEARNING:
				return null;
			case CUSTOM:
				customPage.getContent().setActiveObjectClass(typePage.getSelectedClass());
				setWindowTitle(DialogMessages.newCustomExperimentTitle);
				return customPage;
			case TEST:
				// TEST hands no class over, because TestExperimentPage received the model in its
				// constructor.
				setWindowTitle("New test experiment");
				return testPage;
			}
		} else if (page == compareRunsPage) {
			return compareRunsOptionsPage;
		} else if (page == monteCarloPage) {
			return monteCarloOptionsPage;
		} else if (page == monteCarloOptionsPage) {
			return sensitivityPage;
		} else if (page == optimizationPage) {
			return optimizationOptionsPage;
		}
		return null;	
	}

	@Override
	public boolean performFinish() {
		NewExperimentComposite panel = typePage.getSelectionPanel();
		String name = panel.getNameText().getText();
		OMActiveObjectClass agent = typePage.getSelectedClass();
		OMExperiment experiment = typePage.getSelectedExperiment();
		
		// Each case reads only the pages of its own chain. SIMULATION, OPTIMIZATION and
		// PARAM_VARIATION need nothing beyond the model, agent and name from the type page.
		switch (panel.getSelectedType()) {
		case SIMULATION:
			createdElement = ExperimentFactory.createSimulationExperiment(model, agent, name);
			break;
		case OPTIMIZATION:
			createdElement = ExperimentFactory.createOptimizationExperiment(model, agent, name);
			break;
		case PARAM_VARIATION:
			createdElement = ExperimentFactory.createParamVariationExperiment(model, agent, name);
			break;
		case COMPARE_RUNS:
			createdElement = ExperimentFactory.createCompareRunsExperiment(model, agent, name,
					compareRunsPage.getParameters(), compareRunsOptionsPage.getItems());
			break;
		case MONTE_CARLO:
			createdElement = ExperimentFactory.createMonteCarloExperiment(model, agent, name, monteCarloPage
					.getSeed().intValue(), monteCarloPage.getParameterPairs(),
					monteCarloOptionsPage.getSelectedElements(), sensitivityPage.getExperiments());
			break;
		case SENSITIVITY_ANALYSiS:
			createdElement = ExperimentFactory.createSensitivityExperiment(model, agent, name, optimizationPage.getParameter(),
					optimizationPage.getFreeformValue(), optimizationPage.getRunCount().intValue(),
					optimizationOptionsPage.getExperiments());
			break;
		case CALIBRATION:
			createdElement = ExperimentFactory.createCalibrationExperiment(model, agent, name, 
				calibrationPage.getParamValues(), calibrationPage.getParameters());
			break;
		case REINFORCEMENT_LEARNING:
			createdElement = ExperimentFactory.createReinforcementLearningExperiment(model, agent, name);
			break;
		case CUSTOM:
			createdElement = ExperimentFactory.createCustomExperiment(model, agent, name, experiment, customPage.getExperimentName());
			break;
		case TEST:
			createdElement = ExperimentFactory.createTestExperiment(model, name, testPage.getSelectedExperiment());
			break;
		default:
			throw new IllegalStateException();
		}
		
		// When an existing experiment was chosen on the type page, its model-time settings are
		// copied onto the new element. This happens only if that element implements
		// IModelTimePropertiesProvider.
		if (experiment != null && createdElement instanceof IModelTimePropertiesProvider) {
			ModelUtilities.copyModelTimeProperties((IModelTimePropertiesProvider)createdElement, experiment);
		}
		
		return true;
	}

	@Override
	public boolean canFinish() {
		// Finish is offered only on the pages tested here, and each answers with its own
		// completeness. monteCarloPage and optimizationPage are absent, so from them the user must
		// move on to the next page of the chain.
		if (getContainer().getCurrentPage() == typePage)
			return typePage.isPageComplete();
		if (getContainer().getCurrentPage() == compareRunsPage)
			return compareRunsPage.isPageComplete();
		if (getContainer().getCurrentPage() == compareRunsOptionsPage)
			return compareRunsOptionsPage.isPageComplete();
		if (getContainer().getCurrentPage() == calibrationPage)
			return calibrationPage.isPageComplete();
		if (getContainer().getCurrentPage() == optimizationOptionsPage)
			return optimizationOptionsPage.isPageComplete();
		if (getContainer().getCurrentPage() == monteCarloOptionsPage)
			return monteCarloOptionsPage.isPageComplete();
		if (getContainer().getCurrentPage() == sensitivityPage)
			return sensitivityPage.isPageComplete();
		if (getContainer().getCurrentPage() == customPage)
			return customPage.isPageComplete();
		if (getContainer().getCurrentPage() == testPage)
			return testPage.isPageComplete();
		return false;

	}

	/**
	 * Stays null until performFinish has run.
	 */
	public OMAbstractModelElement getCreatedElement() {
		return createdElement;
	}

	
	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		// When the parent reports no earlier page, the type-specific window title set by
		// getNextPage is replaced by the generic one.
		IWizardPage previous = super.getPreviousPage(page);
		if (previous == null) {
			setWindowTitle(DialogMessages.newExperimentTitle);
		}
		return previous;
	}

}
