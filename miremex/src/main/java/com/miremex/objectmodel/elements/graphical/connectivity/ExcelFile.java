/*
 * Points the model at an Excel file through a resource reference and holds three switches: load
 * the file on startup, save it in a snapshot, and save it on dispose. Name lookups go through the
 * reference. getAbsoluteFileName prefers the resolved resource's absolute path and falls back to
 * the stored file name. Each setter fires a property change under its field's Property name.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.nio.file.Path;

/**
 * An Excel file the model reads or writes.
 */
public class ExcelFile extends AbstractGraphicalElement implements OMExcelFile {




	/**
	 * The TopAdjacent values chain the editor rows. This field and loadOnStartup both follow "Show
	 * label", saveInSnapshot follows "Load On Startup", and saveOnDispose follows "Save In
	 * Snapshot".
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.EXCEL_ACCESS_RESOURCE_CHOOSER)
	@Label(LabelsRepo.RESOURCE_REFERENCE)
	@Property("EXCEL_RESOURCE_PROP")
	private OMResourceReference resourceReference;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LOAD_ON_STARTUP)
	@Property("Load On Startup")
	private boolean loadOnStartup;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Load On Startup")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SAVE_IN_SNAPSHOT)
	@Property("Save In Snapshot")
	private boolean saveInSnapshot;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Save In Snapshot")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SAVE_ON_DISPOSE)
	@Property("Save On Dispose")
	private boolean saveOnDispose;

	public ExcelFile() {
		super();
	}

	@Override
	public String getAbsoluteFileName() {
		// If the reference resolves to a resource with absolute path P, the result is P as a
		// string. A resource with a null path, or a reference that does not resolve, gives the
		// reference's file name instead, and no reference at all gives null.
		OMResource resource = getResource();
		Path path = resource == null ? null : resource.getAbsolutePath();
		return path == null ? getFileName() : path.toString();
	}

	@Override
	public String getFileName() {
		// Null without a reference, and in that case getAbsoluteFileName returns null as well.
		return resourceReference == null ? null : resourceReference.getFileName();
	}

	@Override
	public OMResource getResource() {
		return resourceReference == null ? null : resourceReference.getElement();
	}

	@Override
	public OMResourceReference getResourceReference() {
		return resourceReference;
	}

	@Override
	public void setResourceReference(OMResourceReference resourceReference) {
		OMResourceReference old = this.resourceReference;
		this.resourceReference = resourceReference;
		// The event name matches the field's Property annotation, "EXCEL_RESOURCE_PROP".
		firePropertyChange("EXCEL_RESOURCE_PROP", old, resourceReference);
	}

	@Override
	public boolean isLoadOnStartup() {
		return loadOnStartup;
	}

	@Override
	public void setLoadOnStartup(boolean loadOnStartup) {
		boolean old = this.loadOnStartup;
		this.loadOnStartup = loadOnStartup;
		firePropertyChange("Load On Startup", old, loadOnStartup);
	}

	@Override
	public boolean isSaveInSnapshot() {
		return saveInSnapshot;
	}

	@Override
	public void setSaveInSnapshot(boolean saveInSnapshot) {
		boolean old = this.saveInSnapshot;
		this.saveInSnapshot = saveInSnapshot;
		firePropertyChange("Save In Snapshot", old, saveInSnapshot);
	}

	@Override
	public boolean isSaveOnDispose() {
		return saveOnDispose;
	}

	@Override
	public void setSaveOnDispose(boolean saveOnDispose) {
		boolean old = this.saveOnDispose;
		this.saveOnDispose = saveOnDispose;
		firePropertyChange("Save On Dispose", old, saveOnDispose);
	}
}
