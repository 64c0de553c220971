package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * How a run in the cloud is animated: in virtual or scaled real time, and whether it stops.
 */
public class RunConfigurationAnimationProperties implements OMRunConfigurationAnimationProperties {

	private boolean enableZoomAndPanning = true;

	@Property("Enable developer panel")
	private boolean enableDeveloperPanel = true;

	@Property("Show developer panel on start")
	private boolean showDeveloperPanelOnStart;

	private ExecutionModeEnum executionMode = ExecutionModeEnum.realTimeScaled;

	private double realTimeScale = 1;

	private boolean stopNever;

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

	@Override
	public boolean isStopNever() {
		return stopNever;
	}

	@Override
	public void setStopNever(boolean stopNever) {
		this.stopNever = stopNever;
	}
}
