package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMModel;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The import lines of the generated sources of a model: the engine's packages, the packages of
 * the models it depends on and, for a container, its own import text. Without a container they are
 * the model's imports, which the model's properties also keep for the engine.
 */
public final class ModelImports {

	public static final ModelImports INSTANCE = new ModelImports();

	private static final String[] ENGINE_PACKAGES = { "com.miremex.engine", "com.miremex.engine.analysis",
			"com.miremex.engine.connectivity", "com.miremex.engine.database", "com.miremex.engine.elements",
			"com.miremex.engine.gis", "com.miremex.engine.gui", "com.miremex.engine.markup", "com.miremex.engine.presentation",
			"com.miremex.engine.routing", "java.util" };

	private ModelImports() {
	}

	public String importLines(OMModel model, OMAbstractContainerElement container) {
		Set<String> packages = new LinkedHashSet<>();
		for (String p : ENGINE_PACKAGES) {
			packages.add(p);
		}
		model.getDependencies().stream()
				.filter(r -> r.isResolved() && r.getElement() instanceof OMModel)
				.map(r -> ((OMModel) r.getElement()).getJavaPackageName())
				.filter(p -> !p.equals(model.getJavaPackageName()))
				.forEach(packages::add);
		StringBuilder imports = new StringBuilder();
		packages.forEach(p -> imports.append("import ").append(p).append(".*;\n"));
		if (container != null && container.getImportText() != null && !container.getImportText().isBlank()) {
			imports.append(container.getImportText()).append('\n');
		}
		return imports.toString();
	}
}
