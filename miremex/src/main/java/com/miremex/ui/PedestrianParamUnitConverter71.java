package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;

/**
 * The parameter units that pedestrian library blocks gained for models saved from 7.0.0 up to 7.1.3.
 * Which parameters of which blocks changed then is held neither by the first commit nor by the
 * library's sources, so this converter knows no rule: a model of that range that holds blocks of
 * the library is refused rather than opened unconverted. Placeholder, named in README.
 */
public class PedestrianParamUnitConverter71 extends ParamUnitLibraryConverter {

	private static final String PACKAGE = "com.miremex.libraries.pedestrian";

	public PedestrianParamUnitConverter71() {
		super(PACKAGE);
	}

	@Override
	public void applyRules(Model model, boolean keepOldParameter) {
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
				if (eo.getAocReference() != null && PACKAGE.equals(eo.getAocReference().getPackageName())) {
					throw new UnsupportedOperationException("The rules of the pedestrian library's parameter units of 7.1 are not in this build");
				}
			}
		}
	}
}
