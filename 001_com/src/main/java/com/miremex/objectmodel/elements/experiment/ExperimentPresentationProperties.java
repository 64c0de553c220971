package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The window of an experiment with many runs: its title and the developer panel, zoom and
 * panning switches.
 */
public class ExperimentPresentationProperties implements OMExperimentPresentationProperties {

	private String title = "";

	@Property("Enable developer panel")
	private boolean enableDeveloperPanel;

	private boolean enableZoomAndPanning = true;

	@Property("Show developer panel on start")
	private boolean showDeveloperPanelOnStart;

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public boolean isEnableDeveloperPanel() {
		return enableDeveloperPanel;
	}

	@Override
	public void setEnableDeveloperPanel(boolean enableDeveloperPanel) {
		this.enableDeveloperPanel = enableDeveloperPanel;
	}

	@Override
	public boolean isEnableZoomAndPanning() {
		return enableZoomAndPanning;
	}

	@Override
	public void setEnableZoomAndPanning(boolean enableZoomAndPanning) {
		this.enableZoomAndPanning = enableZoomAndPanning;
	}

	@Override
	public boolean isShowDeveloperPanelOnStart() {
		return showDeveloperPanelOnStart;
	}

	@Override
	public void setShowDeveloperPanelOnStart(boolean showDeveloperPanelOnStart) {
		this.showDeveloperPanelOnStart = showDeveloperPanelOnStart;
	}

	private final Map<String, Boolean> uiProperties = new LinkedHashMap<>();

	@Override
	public void setUIPropertyValue(String name, boolean value) {
		uiProperties.put(name, value);
	}
}
