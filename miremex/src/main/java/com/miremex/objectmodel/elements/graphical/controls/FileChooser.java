/*
 * A file-chooser control whose file name, filter text, title and chooser type are fields, each
 * setter firing an event under its @Property name. Among the controls in these files, it alone
 * overrides getEngineDestroyMethodName, answering the fixed name 'destroy'.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A control that lets the user choose a file, with its file filters.
 */
public class FileChooser extends ControlWithText implements OMFileChooser {


	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enabled")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.FILE_NAME)
	@Property("File Name")
	private String fileName;

	/**
	 * Filters are one plain string; nothing here splits or checks it.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("File Name")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.FILTERS)
	@Property("Filters")
	private String filters;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Filters")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.TITLE)
	@Property("Title")
	private String title;

	/**
	 * Has no default, so the type is null until setType is called. TextFile and ProgressBar, by
	 * contrast, give their enum fields defaults.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Title")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TYPE)
	@Property("Type")
	private FileChooserTypeEnum type;

	public FileChooser() {
		super();
	}

	/**
	 * A constant; it does not depend on any field of this control.
	 */
	@Override
	public String getEngineDestroyMethodName() {
		return "destroy";
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public void setFileName(String fileName) {
		String old = this.fileName;
		this.fileName = fileName;
		firePropertyChange("File Name", old, fileName);
	}

	@Override
	public String getFilters() {
		return filters;
	}

	@Override
	public void setFilters(String filters) {
		String old = this.filters;
		this.filters = filters;
		firePropertyChange("Filters", old, filters);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("Title", old, title);
	}

	@Override
	public FileChooserTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(FileChooserTypeEnum type) {
		FileChooserTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}
}
