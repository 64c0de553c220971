package com.miremex.objectmodel.elements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the workspace remembers between sessions: the models opened, the folder each element was
 * last exported and rendered to, and the custom properties plug-ins store.
 */
public class WorkspaceSettings {

	private final List<String> openModelsHistory = new ArrayList<>();

	private final Map<Long, String> exportHistory = new LinkedHashMap<>();

	private final Map<Long, String> renderHistory = new LinkedHashMap<>();

	private final Map<String, Object> customProperties = new LinkedHashMap<>();

	public List<String> getOpenModelsHistory() {
		return Collections.unmodifiableList(openModelsHistory);
	}

	/**
	 * Puts a model file at the end of the history, as the one opened last.
	 */
	public void addModelFileToHistory(String fileName) {
		openModelsHistory.remove(fileName);
		openModelsHistory.add(fileName);
	}

	/**
	 * Puts a model file at the beginning of the history, as the one opened first.
	 */
	public void addModelFileToHistoryBeginning(String fileName) {
		openModelsHistory.remove(fileName);
		openModelsHistory.add(0, fileName);
	}

	public List<Long> getExportedElementIds() {
		return new ArrayList<>(exportHistory.keySet());
	}

	/**
	 * @return the folder the element was last exported to, or {@code null}
	 */
	public String getExportHistory(Long elementId) {
		return exportHistory.get(elementId);
	}

	public void addToExportHistory(Long elementId, String folder) {
		exportHistory.put(elementId, folder);
	}

	public void removeFromExportHistory(Long elementId) {
		exportHistory.remove(elementId);
	}

	public List<Long> getRenderElementIds() {
		return new ArrayList<>(renderHistory.keySet());
	}

	/**
	 * @return the folder the element was last rendered to, or {@code null}
	 */
	public String getRenderHistory(Long elementId) {
		return renderHistory.get(elementId);
	}

	public void addToRenderHistory(Long elementId, String folder) {
		renderHistory.put(elementId, folder);
	}

	public void removeFromRenderHistory(Long elementId) {
		renderHistory.remove(elementId);
	}

	public Map<String, Object> getCustomProperties() {
		return Collections.unmodifiableMap(customProperties);
	}

	public void setCustomProperty(String name, Object value) {
		customProperties.put(name, value);
	}
}
