/*
 * Adds one setting to the axis expressions, the number of samples to keep, shown as an integer
 * field in the general section right after the inherited "Freeze XAxis" entry. Its setter fires
 * "Samples To Keep" with the old and new counts.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A data set: (x, y) pairs collected from two expressions, keeping the latest samples.
 */
public class DataSet extends AxisDataElement implements OMDataSet {

	/**
	 * A long that starts at 0. The setter accepts any value, negative included, with no check.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Freeze XAxis")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.SAMPLES_TO_KEEP)
	@Property("Samples To Keep")
	private long samplesToKeep;

	public DataSet() {
		super();
	}

	@Override
	public long getSamplesToKeep() {
		return samplesToKeep;
	}

	@Override
	public void setSamplesToKeep(long samplesToKeep) {
		long old = this.samplesToKeep;
		this.samplesToKeep = samplesToKeep;
		firePropertyChange("Samples To Keep", old, samplesToKeep);
	}
}
