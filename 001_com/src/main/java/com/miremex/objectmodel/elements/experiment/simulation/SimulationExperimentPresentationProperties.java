package com.miremex.objectmodel.elements.experiment.simulation;

import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How the window of a simulation experiment looks and runs: its title, the zoom and developer
 * panel, and whether the model runs in virtual time or scaled real time.
 */
public class SimulationExperimentPresentationProperties implements OMSimulationExperimentPresentationProperties {

	private String title = "";

	private boolean enableZoomAndPanning = true;

	@Property("Enable developer panel")
	private boolean enableDeveloperPanel = true;

	@Property("Show developer panel on start")
	private boolean showDeveloperPanelOnStart = false;

	private ExecutionModeEnum executionMode = ExecutionModeEnum.realTimeScaled;

	private double realTimeScale = 1;

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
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
	public boolean isEnableDeveloperPanel() {
		return enableDeveloperPanel;
	}

	@Override
	public void setEnableDeveloperPanel(boolean enableDeveloperPanel) {
		this.enableDeveloperPanel = enableDeveloperPanel;
	}

	@Override
	public boolean isShowDeveloperPanelOnStart() {
		return showDeveloperPanelOnStart;
	}

	@Override
	public void setShowDeveloperPanelOnStart(boolean showDeveloperPanelOnStart) {
		this.showDeveloperPanelOnStart = showDeveloperPanelOnStart;
	}

	@Override
	public ExecutionModeEnum getExecutionMode() {
		return executionMode;
	}

	@Override
	public void setExecutionMode(ExecutionModeEnum executionMode) {
		this.executionMode = executionMode;
	}

	@Override
	public double getRealTimeScale() {
		return realTimeScale;
	}

	@Override
	public void setRealTimeScale(double realTimeScale) {
		this.realTimeScale = realTimeScale;
	}

	private final Map<String, Boolean> uiProperties = new LinkedHashMap<>();

	@Override
	public void setUIPropertyValue(String name, boolean value) {
		uiProperties.put(name, value);
	}
}
