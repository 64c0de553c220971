/*
 * Rewrites time, rate and speed codes of models older than 7.1.3 into code values with units. For
 * each active object class, process always converts agent velocity, environment step duration and
 * dataset update timing. Events, schedules, analysis data elements and charts are converted only
 * for models older than 7.1.2. Each conversion goes through one of three shared static unit
 * converters, and a value is written back only when the converter returns non-null. Schedules
 * instead get their snap units derived from the model time unit.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.AgentProperties;
import com.miremex.objectmodel.elements.OMEnvironmentProperties;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.RateUnitsCodeConverter;
import com.miremex.ui.SpeedUnitsCodeConverter;
import com.miremex.ui.TimeUnitsCodeConverter;

import java.util.List;

/**
 * Converts time, rate and speed codes of old models to codes with units.
 */
public class Units71Converter implements IOldModelConverter {
	/**
	 * Shared by all calls through the three static helpers below; each helper passes null as the
	 * converter's third argument.
	 */
	private static final TimeUnitsCodeConverter timeUnitsConverter = new TimeUnitsCodeConverter();
	private static final RateUnitsCodeConverter rateUnitsConverter = new RateUnitsCodeConverter();
	private static final SpeedUnitsCodeConverter speedUnitsConverter = new SpeedUnitsCodeConverter();

	/**
	 * Two thresholds: 7.1.3 and later skips the whole conversion, and 7.1.2 and later skips the
	 * event, schedule and chart part.
	 */
	private static final ALPVersion version712 = ALPVersion.get("7.1.2");
	private static final ALPVersion version713 = ALPVersion.get("7.1.3");

	@Override
	public void process(Model model, ALPVersion version, AppVersion uiState, List<ImportLogEntry> importLog) {
		if(version.compareTo(version713) >= 0) { // not needed
			return;
		}

		for(ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			convertActiveObjectClass(version, model, aoc);
			// Example: a 7.1.2 model gets only the class-level conversion above, while a 7.1.1
			// model also has its events, schedules, analysis elements and charts converted.
			if(version.compareTo(version712) >= 0) {
				continue;
			}

			for(OMEvent e : aoc.getEvents()) {
				// An event's recurrence code is converted only when uiState is older than
				// RECURRENCE_UNITS_VERSION; its occurrence time, timeout and rate are converted in
				// either case.
				convertEvent(model, e, uiState.compareTo(AppVersion.RECURRENCE_UNITS_VERSION) < 0);
			}

			for(OMSchedule schedule : aoc.getSchedules()) {
				convertSchedule(model, schedule);
			}

			// JointCollection lets one loop walk both the analysis data elements and the charts.
			// Each item is cast to IDataUpdatingElement, so an item of another type in either list
			// would throw ClassCastException.
			for(Object e : new JointCollection(aoc.getAnalysisDataElements(),
			                                   aoc.getCharts()))
			{
				convertDataUpdatingElement(model, (IDataUpdatingElement)e);
			}
		}
	}

	/**
	 * Converts timeout, rate and timeout properties of an event
	 * @param e the event
	 * @param convertRecurrence whether the recurrence code of the timeout properties is converted too
	 */
	private void convertEvent(Model model, OMEvent e, boolean convertRecurrence) {
		// The casts assume the stored timeout and rate are CodeUnitValue instances; a null result
		// from the helper means the old value is kept.
		CodeUnitValue newTimeoutValue = convertTimeUnitsCode(model, (CodeUnitValue)e.getTimeout());
		if(newTimeoutValue != null) {
			e.setTimeout(newTimeoutValue);
		}

		CodeUnitValue newRateValue = convertRateUnitsCode(model, (CodeUnitValue)e.getRate());
		if(newRateValue != null) {
			e.setRate(newRateValue);
		}

		convertRecurringEventProperties(model, e.getTimeoutEventProperties(), convertRecurrence);
	}

	/**
	 * Converts time code of an IDataUpdatingElement object
	 */
	private void convertDataUpdatingElement(Model model, IDataUpdatingElement dataUpdatingElement) {
		convertRecurringEventProperties(model, dataUpdatingElement.getUpdateTimeProperties(), true);
	}

	/**
	 * Converts time code of a timed event
	 * @param isRecurrenceNeedsConverting - Specifies whether to convert the recurrence code.
	 */
	private void convertRecurringEventProperties(Model model, OMRecurringEventProperties rep,
	                                                    boolean isRecurrenceNeedsConverting)
	{
		// Occurrence time is converted every time; the flag controls only the recurrence code.
		CodeUnitValue newOccTimeCode =
				convertTimeUnitsCode(model, (CodeUnitValue)rep.getOccurrenceTimeCode());
		if(newOccTimeCode != null) {
			rep.setOccurrenceTimeCode(newOccTimeCode);
		}

		if(isRecurrenceNeedsConverting) {
			CodeUnitValue newRecurrenceCode = convertTimeUnitsCode(model,(CodeUnitValue)rep.getRecurrenceCode());
			if(newRecurrenceCode != null) {
				rep.setRecurrenceCode(newRecurrenceCode);
			}
		}
	}

	private void convertSchedule(Model model, OMSchedule schedule) {
		// Overwrites the snap units whatever they were before, taking them from the model time
		// unit; for example, a model in hours gets TimeUnitsIntervalEnum.hours.
		schedule.setSnapToTimeUnits(toTimeUnitsInterval(model.getModelTimeUnit()));
	}

	/**
	 * Converts fields of {@link ActiveObjectClass} (i.e. Agent properties, environment properties and datasets updates timings).
	 */
	@SuppressWarnings("CastToConcreteClass")
	private void convertActiveObjectClass(ALPVersion version, Model model, ActiveObjectClass aoc) {
		AgentProperties agentProperties = (AgentProperties) aoc.getAgentProperties();

		// Velocity is skipped for agent types designed for GIS; environment and dataset timing are
		// converted either way.
		if (!ModelUtilities.isAgentTypeDesignedForGIS(aoc)) {
			CodeUnitValue newVelocityCode = convertSpeedUnitsCode(model, (CodeUnitValue)agentProperties.getVelocityCode());
			if(newVelocityCode != null) {
				agentProperties.setVelocityCode(newVelocityCode);
			}
		}

		convertEnvironmentProperties(model, aoc.getEnvironmentProperties());

		convertRecurringEventProperties(model, aoc.getDatasetsUpdateTimeProperties(), true);
	}

	/**
	 * Convert "Step Duration" for agent environment
	 */
	private void convertEnvironmentProperties(Model model, OMEnvironmentProperties ep) {
		CodeUnitValue newStepDurationCode =
				convertTimeUnitsCode(model,(CodeUnitValue)ep.getStepDurationCode());
		if(newStepDurationCode != null) {
			ep.setStepDurationCode(newStepDurationCode);
		}
	}

	/**
	 * @param timeCode time code from the old model
	 * @return the converted code, or null if nothing was converted
	 */
	@SuppressWarnings("unchecked")
	private static CodeUnitValue<TimeUnits> convertTimeUnitsCode(Model model, CodeUnitValue<TimeUnits> timeCode) {
		// Returns what the time converter returns; every caller treats null as no change and keeps
		// the original value.
		return timeUnitsConverter.convert(model, timeCode, null);
	}

	@SuppressWarnings("unchecked")
	private static CodeUnitValue<RateUnits> convertRateUnitsCode(Model model,CodeUnitValue<RateUnits> rateCode) {
		return rateUnitsConverter.convert(model, rateCode, null);
	}

	@SuppressWarnings("unchecked")
	private static CodeUnitValue<SpeedUnits> convertSpeedUnitsCode(Model model, CodeUnitValue<SpeedUnits> speedCode) {
		return speedUnitsConverter.convert(model, speedCode, null);
	}

	/**
	 * Converts time unit to time unit interval.
	 */
	@SuppressWarnings("deprecation")
	private TimeUnitsIntervalEnum toTimeUnitsInterval(ModelTimeUnitEnum t) {
		// Maps each of the eight model time units to the interval of the same name. Any other
		// constant throws IllegalStateException, which aborts process part-way through the model.
		switch(t) {
			case Millisecond:
				return TimeUnitsIntervalEnum.milliseconds;
			case Second:
				return TimeUnitsIntervalEnum.seconds;
			case Minute:
				return TimeUnitsIntervalEnum.minutes;
			case Hour:
				return TimeUnitsIntervalEnum.hours;
			case Day:
				return TimeUnitsIntervalEnum.days;
			case Week:
				return TimeUnitsIntervalEnum.weeks;
			case Month:
				return TimeUnitsIntervalEnum.months;
			case Year:
				return TimeUnitsIntervalEnum.years;
			default:
				throw new IllegalStateException();
		}
	}
}
