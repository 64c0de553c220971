package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Content of the custom experiment page: the simulation experiment whose root set-up the custom
 * experiment uses. It offers the model's simulation experiments of the chosen root agent type; the
 * name can also be typed, and an empty name means none.
 */
public class ModelFileChooser extends Composite {

	private final Combo experimentCombo;

	private OMActiveObjectClass activeObjectClass;

	public ModelFileChooser(Composite parent, int style, CustomExperimentPage page) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText(DatabaseLabels.experimentLabel);
		experimentCombo = new Combo(this, SWT.BORDER);
		experimentCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Lists the simulation experiments whose root is the given agent type, sorted by name, and
	 * selects the first.
	 */
	public void setActiveObjectClass(OMActiveObjectClass aoc) {
		if (aoc == activeObjectClass)
			return;
		activeObjectClass = aoc;
		experimentCombo.removeAll();
		if (aoc == null)
			return;
		for (OMSimulationExperiment experiment : ModelUtilities.sortByName(aoc.getModel().getSimulationExperiments())) {
			if (experiment.getActiveObjectClass() == aoc)
				experimentCombo.add(experiment.getName());
		}
		if (experimentCombo.getItemCount() > 0)
			experimentCombo.select(0);
	}

	/**
	 * @return the experiment's name as chosen or typed
	 */
	public String getPath() {
		return experimentCombo.getText().trim();
	}
}
