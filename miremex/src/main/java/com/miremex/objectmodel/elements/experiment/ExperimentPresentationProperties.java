/*
 * Holds an experiment's window options: a title and three switches for the developer panel and for
 * zoom and panning. It also keeps a name-to-flag map filled through setUIPropertyValue. The
 * setters only assign and fire no change events, so a change is announced only if the owner
 * announces it.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The window of an experiment with many runs: its title and the developer panel, zoom and
 * panning switches.
 */
public class ExperimentPresentationProperties implements OMExperimentPresentationProperties {

	/**
	 * Anchored to Command Line Arguments, a property of the owning experiment. From there the
	 * chain runs Title, Enable Zoom And Panning, Enable developer panel, Show developer panel on
	 * start. Because these strings span two objects, a rename on either side must be carried over
	 * to the other.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Command Line Arguments")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.TITLE)
	@Property("Title")
	private String title = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enable Zoom And Panning")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ENABLE_DEVELOPER_PANEL)
	@Property("Enable developer panel")
	private boolean enableDeveloperPanel;

	/**
	 * True by default, while both developer panel flags start false through Java's default for
	 * boolean.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Title")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ENABLE_ZOOM_AND_PANNING)
	@Property("Enable Zoom And Panning")
	private boolean enableZoomAndPanning = true;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enable developer panel")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SHOW_DEVELOPER_PANEL_ON_START)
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

	/**
	 * Keeps insertion order. Setting a name again replaces its value but keeps the position that
	 * name first took.
	 */
	private final Map<String, Boolean> uiProperties = new LinkedHashMap<>();

	@Override
	public void setUIPropertyValue(String name, boolean value) {
		uiProperties.put(name, value);
	}
}
