/*
 * Holds a run's start and stop settings as plain fields whose setters only assign, with no change
 * events. By default a run never stops, model time spans 0 to 100, and both dates are the moment
 * the object was created.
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

import java.util.Date;

/**
 * When the runs of an experiment start and stop, in model time or as calendar dates.
 */
public class ExperimentModelTimeProperties implements OMExperimentModelTimeProperties {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Active Object Class")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.STOP_OPTION)
	@Property("Stop Option")
	private StopOptionsEnum stopOption = StopOptionsEnum.STOP_NEVER;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Stop Option")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.INITIAL_TIME)
	@Property("Initial Time")
	private double initialTime = 0;

	/**
	 * Nothing keeps finalTime at or above initialTime, and either setter accepts any double.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Initial Time")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.FINAL_TIME)
	@Property("Final Time")
	private double finalTime = 100;

	/**
	 * Both dates are read from the clock at construction, so two fresh objects can differ. The
	 * getters return the stored Date objects themselves, and since Date is mutable, a caller
	 * changing one changes this setting.
	 */
	@Property("Initial Date")
	private Date initialDate = new Date();

	@Property("Final Date")
	private Date finalDate = new Date();

	@Override
	public StopOptionsEnum getStopOption() {
		return stopOption;
	}

	@Override
	public void setStopOption(StopOptionsEnum stopOption) {
		this.stopOption = stopOption;
	}

	@Override
	public double getInitialTime() {
		return initialTime;
	}

	@Override
	public void setInitialTime(double initialTime) {
		this.initialTime = initialTime;
	}

	@Override
	public double getFinalTime() {
		return finalTime;
	}

	@Override
	public void setFinalTime(double finalTime) {
		this.finalTime = finalTime;
	}

	@Override
	public Date getInitialDate() {
		return initialDate;
	}

	@Override
	public void setInitialDate(Date initialDate) {
		this.initialDate = initialDate;
	}

	@Override
	public Date getFinalDate() {
		return finalDate;
	}

	@Override
	public void setFinalDate(Date finalDate) {
		this.finalDate = finalDate;
	}
}
