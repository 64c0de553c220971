package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * The time properties of an experiment with many runs: besides the stop time or date, each run
 * also stops when one of its enabled stop conditions holds. Conditions are kept in order and
 * addressed by position.
 */
public class MultipleRunsExperimentModelTimeProperties extends ExperimentModelTimeProperties implements OMMultipleRunsExperimentModelTimeProperties {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Final Time")
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.STOP_CONDITIONS)
	@Property(value = "Stop Conditions", readOnly = true)
	private final List<OMConditionBase> additionalStopConditions = new ArrayList<>();

	@Override
	public List<OMConditionBase> getAdditionalStopConditions() {
		return additionalStopConditions;
	}

	@Override
	public OMConditionBase getStopCondition(int index) {
		return additionalStopConditions.get(index);
	}

	/**
	 * @return the position of the added condition, the last one
	 */
	@Override
	public int addStopCondition(OMConditionBase stopCondition) {
		additionalStopConditions.add(stopCondition);
		return additionalStopConditions.size() - 1;
	}

	@Override
	public void addStopCondition(int index, OMConditionBase stopCondition) {
		additionalStopConditions.add(index, stopCondition);
	}

	@Override
	public void setStopCondition(int index, OMConditionBase stopCondition) {
		additionalStopConditions.set(index, stopCondition);
	}

	@Override
	public void removeStopCondition(int index) {
		additionalStopConditions.remove(index);
	}
}
