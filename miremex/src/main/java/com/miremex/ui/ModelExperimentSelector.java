/*
 * Lets the user pick a workspace model and then one of its simulation experiments from two
 * read-only combos. The model combo is filled from the global workspace context at construction.
 * Selecting a model refills the experiment combo from that model, and getSelectedExperiment
 * resolves the experiment combo's text through a name map. Both maps are keyed by display name, so
 * entries are found by the exact text shown.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ModelExperimentSelector extends Composite {

	private final TestExperimentPage parentPage;
	private Label modelLabel;
	private Combo modelCombo;
	private Label experimentLabel;
	private Combo experimentCombo;

	/**
	 * With duplicate model names, the map keeps the last model while the combo lists the name
	 * twice.
	 */
	private final Map<String, OMModel> modelsByName = new HashMap<String, OMModel>();
	private final Map<String, OMSimulationExperiment> experimentsByName = new HashMap<String, OMSimulationExperiment>();

	public ModelExperimentSelector(Composite parent, int style, TestExperimentPage parentPage) {
		super(parent, style);
		this.parentPage = parentPage;
		buildLayout();
	}

	private void buildLayout() {
		setLayout(new GridLayout(2, true));

		modelLabel = new Label(this, SWT.NONE);
		modelLabel.setText("Model");
		modelCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		modelCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				populateExperiments();
			}
		});
		// Only the model combo is filled here; the experiment combo is created afterwards, and the
		// selection listener reaches it only on a user choice after construction.
		populateModels();

		experimentLabel = new Label(this, SWT.NONE);
		experimentLabel.setText("Simulation");
		experimentCombo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);

	}
	
	private void populateModels() {
		modelsByName.clear();
		modelCombo.removeAll();
		for (OMModel model: MireMexWorkspace.getGlobalContext().getModels()) {
			modelsByName.put(model.getName(), model);
			modelCombo.add(model.getName());
		}
	}
	
	private void populateExperiments() {
		// The map and the combo are both cleared first so that experiments of a previously chosen
		// model do not linger.
		experimentsByName.clear();
		experimentCombo.removeAll();
		String selectedModel = modelCombo.getText();
		if (selectedModel == null) return;
		for (OMSimulationExperiment exp: modelsByName.get(selectedModel).getSimulationExperiments()) {
			experimentsByName.put(exp.getName(), exp);
			experimentCombo.add(exp.getName());
		}
	}

	/**
	 * Returns null when the text names no experiment in the current map, for example before any
	 * model has been chosen.
	 */
	public OMSimulationExperiment getSelectedExperiment() {
		String selectedExperiment = experimentCombo.getText();
		if (selectedExperiment == null) return null;
		return experimentsByName.get(selectedExperiment);
	}

}
