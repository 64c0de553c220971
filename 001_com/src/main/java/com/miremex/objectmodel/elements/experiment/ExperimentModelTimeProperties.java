package com.miremex.objectmodel.elements.experiment;

import java.util.Date;

/**
 * When the runs of an experiment start and stop, in model time or as calendar dates.
 */
public class ExperimentModelTimeProperties implements OMExperimentModelTimeProperties {

	private StopOptionsEnum stopOption = StopOptionsEnum.STOP_NEVER;

	private double initialTime = 0;

	private double finalTime = 100;

	private Date initialDate = new Date();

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
