package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A control that lets the user choose a file, with its file filters.
 */
public class FileChooser extends ControlWithText implements OMFileChooser {


	private String fileName;

	private String filters;

	private String title;

	private FileChooserTypeEnum type;

	public FileChooser() {
		super();
	}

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
