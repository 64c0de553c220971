package com.miremex.ui;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;

import java.util.HashSet;
import java.util.Set;

/**
 * Whether a new model may be created without asking: a new model takes the place of the models
 * that are open, so the user confirms once for the models open at that time. When other models
 * are open later, the next new model asks again.
 */
public class NewModelSettings {

	private static final NewModelSettings instance = new NewModelSettings();

	private Set<OMModel> confirmedModels = new HashSet<>();

	public static NewModelSettings getInstance() {
		return instance;
	}

	public boolean hasOpenModel() {
		return !MireMexWorkspace.getGlobalContext().getModels().isEmpty();
	}

	public boolean needsConfirmation() {
		return hasOpenModel() && !confirmedModels.equals(new HashSet<>(MireMexWorkspace.getGlobalContext().getModels()));
	}

	/**
	 * Records the user's confirmation for the models open now.
	 */
	public void apply() {
		confirmedModels = new HashSet<>(MireMexWorkspace.getGlobalContext().getModels());
	}
}
