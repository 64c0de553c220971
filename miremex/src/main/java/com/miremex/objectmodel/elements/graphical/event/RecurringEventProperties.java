/*
 * Holds the timing of a recurring occurrence: a first-occurrence date or time code, a recurrence
 * period, and the occurrenceAtTime flag. Event creates one of these and makes itself its parent.
 * Each setter stores the value and reports old and new under a fixed name; only the two code
 * fields carry @Property annotations.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * When a recurring action occurs: its first and last occurrence and its period.
 */
public class RecurringEventProperties extends AbstractModelElement implements OMRecurringEventProperties {


	/**
	 * Set to the moment the object is made. The getter returns this same Date object, so changing
	 * it in place fires no event.
	 */
	private Date occurrenceDate = new Date();

	/**
	 * The name "Occurence Time Code" is spelt the same way in the setter's event, and the two must
	 * keep matching.
	 */
	@Property("Occurence Time Code")
	private ICodeUnitValue<?, TimeUnits> occurrenceTimeCode;

	@Property("Recurrence")
	private ICodeUnitValue<?, TimeUnits> recurrenceCode;

	private boolean occurrenceAtTime;

	public RecurringEventProperties() {
		super();
	}

	/**
	 * @return nothing: the timing holds no element
	 */
	@Override
	public Collection<OMAbstractModelElement> getChildren() {
		// List.of() is unmodifiable, so callers can't add children through it.
		return List.of();
	}

	@Override
	public Date getOccurrenceDate() {
		return occurrenceDate;
	}

	@Override
	public void setOccurrenceDate(Date occurrenceDate) {
		Date old = this.occurrenceDate;
		this.occurrenceDate = occurrenceDate;
		firePropertyChange("Occurrence Date", old, occurrenceDate);
	}

	@Override
	public ICodeUnitValue<?, TimeUnits> getOccurrenceTimeCode() {
		return occurrenceTimeCode;
	}

	@Override
	public void setOccurrenceTimeCode(ICodeUnitValue<?, TimeUnits> occurrenceTimeCode) {
		ICodeUnitValue<?, TimeUnits> old = this.occurrenceTimeCode;
		this.occurrenceTimeCode = occurrenceTimeCode;
		firePropertyChange("Occurence Time Code", old, occurrenceTimeCode);
	}

	@Override
	public ICodeUnitValue<?, TimeUnits> getRecurrenceCode() {
		return recurrenceCode;
	}

	@Override
	public void setRecurrenceCode(ICodeUnitValue<?, TimeUnits> recurrenceCode) {
		ICodeUnitValue<?, TimeUnits> old = this.recurrenceCode;
		this.recurrenceCode = recurrenceCode;
		firePropertyChange("Recurrence", old, recurrenceCode);
	}

	@Override
	public boolean isOccurrenceAtTime() {
		return occurrenceAtTime;
	}

	@Override
	public void setOccurrenceAtTime(boolean occurrenceAtTime) {
		boolean old = this.occurrenceAtTime;
		this.occurrenceAtTime = occurrenceAtTime;
		firePropertyChange("Occurrence At Time", old, occurrenceAtTime);
	}
}
