/*
 * Holds the statistics settings: a discrete flag kept in a field, and a value code kept in the
 * inherited code store under the key "Value Code". The flag is the first general-section entry
 * after "Logging", and its setter fires "Discrete" with the old and new values.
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
 * Statistics over the values of an expression or over the agents of a population.
 */
public class Statistics extends AbstractDataElement implements OMStatistics {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Logging")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.DISCRETE)
	@Property("Discrete")
	private boolean discrete;

	public Statistics() {
		super();
	}

	/**
	 * No field backs this value. Reading and writing go through getCode and setCode with the same
	 * key string, so both must change together.
	 */
	@Override
	public String getValueCode() {
		return getCode("Value Code");
	}

	@Override
	public void setValueCode(String valueCode) {
		setCode("Value Code", valueCode);
	}

	@Override
	public boolean isDiscrete() {
		return discrete;
	}

	@Override
	public void setDiscrete(boolean discrete) {
		boolean old = this.discrete;
		this.discrete = discrete;
		firePropertyChange("Discrete", old, discrete);
	}
}
