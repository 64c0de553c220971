/*
 * Declares the time span of a run, with start and end each given as a double model time and as a
 * Date, plus a StopOptionsEnum choice to stop at the time, at the date or never.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMDataObject;

import java.util.Date;

public interface OMExperimentModelTimeProperties extends OMDataObject {

    public Date getFinalDate();

    public void setFinalDate(final Date finalDate);

    public double getFinalTime();

    public void setFinalTime(final double finalTime);

    public Date getInitialDate();

    public void setInitialDate(final Date initialDate);

    public double getInitialTime();

    public void setInitialTime(final double initialTime);

    /**
     * The value is STOP_AT_TIME, STOP_AT_DATE or STOP_NEVER, and toString gives the text shown for
     * each.
     */
    public StopOptionsEnum getStopOption();

    public void setStopOption(final StopOptionsEnum stopOption);

}
