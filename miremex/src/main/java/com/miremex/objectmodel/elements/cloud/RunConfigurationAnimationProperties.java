/*
 * Holds the animation settings of a cloud run as plain fields, with setters that assign directly.
 * Its @TopAdjacent values continue the chain of RunConfiguration's general section: after "Vm
 * Args" come Execution Mode, Real Time Scale, Enable Zoom And Panning, Enable developer panel,
 * Show developer panel on start and Stop Never, an order that differs from the order of the fields
 * here.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * How a run in the cloud is animated: in virtual or scaled real time, and whether it stops.
 */
public class RunConfigurationAnimationProperties implements OMRunConfigurationAnimationProperties {

	/**
	 * The zoom and developer panel switches start true, while showDeveloperPanelOnStart and
	 * stopNever start false.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Real Time Scale")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ENABLE_ZOOM_AND_PANNING)
	@Property("Enable Zoom And Panning")
	private boolean enableZoomAndPanning = true;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enable Zoom And Panning")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ENABLE_DEVELOPER_PANEL)
	@Property("Enable developer panel")
	private boolean enableDeveloperPanel = true;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enable developer panel")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SHOW_DEVELOPER_PANEL_ON_START)
	@Property("Show developer panel on start")
	private boolean showDeveloperPanelOnStart;

	/**
	 * Defaults to realTimeScaled.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Vm Args")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.EXECUTION_MODE)
	@Property("Execution Mode")
	private ExecutionModeEnum executionMode = ExecutionModeEnum.realTimeScaled;

	/**
	 * A double defaulting to 1; the setter stores any value, zero and negatives included.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Execution Mode")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.REAL_TIME_SCALE)
	@Property("Real Time Scale")
	private double realTimeScale = 1;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show developer panel on start")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.STOP_NEVER)
	@Property("Stop Never")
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
		// Stored as given, null included.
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
