package com.miremex.serialization;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.serialization.imports.ImportLogEntry;

import java.util.List;
import java.util.function.Consumer;

/**
 * A model as read from its file, before the converters of older versions have run on it, with
 * what reading it found out.
 */
public class LoadedModel {

	private final Model model;
	private final List<ImportLogEntry> conversionLog;
	private final boolean consistentWithEdition;
	private final Consumer<Model> conversion;
	private boolean converted;

	LoadedModel(Model model, List<ImportLogEntry> conversionLog, boolean consistentWithEdition, Consumer<Model> conversion) {
		this.model = model;
		this.conversionLog = conversionLog;
		this.consistentWithEdition = consistentWithEdition;
		this.conversion = conversion;
	}

	/**
	 * @return the model as its file holds it
	 */
	public Model getRAWUnconvertedModel() {
		return model;
	}

	/**
	 * Runs the converters of the versions older than the current one on the model, once.
	 *
	 * @param context the workspace the model is opened in
	 * @return the model as the current version holds it
	 */
	public Model convertToCurrentVersion(WorkspaceContext context) {
		if (!converted) {
			conversion.accept(model);
			converted = true;
		}
		return model;
	}

	/**
	 * @return what reading and converting the model changed or could not read
	 */
	public List<ImportLogEntry> getConversionLog() {
		return conversionLog;
	}

	/**
	 * @return false when something the current edition does not allow was left out
	 */
	public boolean isConsistentWithEdition() {
		return consistentWithEdition;
	}
}
