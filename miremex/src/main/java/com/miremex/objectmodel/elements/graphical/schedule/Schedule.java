/*
 * Holds a schedule's settings as fields, and each setter stores the new value and then reports the
 * old and new values through firePropertyChange. For every field with an @Property annotation, the
 * event name is that annotation's string. The interval and exception lists are mutable lists, and
 * addInterval and addException append to them. The constructor creates the database interval query
 * and makes this schedule its parent, so getChildren returns it. setValueType only stores the new
 * type; the values already in the intervals and exceptions are converted only if a caller runs
 * them through ScheduleUtils.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A schedule: values over intervals of time, repeated weekly or by period, with its exceptions.
 */
public class Schedule extends AbstractGraphicalElement implements OMSchedule {

	/**
	 * The editor fields below are chained through TopAdjacent, and each TopAdjacent names the
	 * Property string of another field: Action follows Show label, First day of week follows
	 * Action, and so on down to Use Units. Renaming a Property string therefore means updating
	 * every TopAdjacent or Condition string that names it.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ACTION)
	@Property("Action")
	private String action;


	private Object defaultValue;

	/**
	 * Starts as an empty ArrayList, so addException can append at once. setExceptions stores the
	 * caller's list without copying it, so any change the caller makes to that list afterwards
	 * shows up here.
	 */
	@Property("Exceptions set")
	private List<OMException> exceptions = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Action")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.FIRST_DAY_OF_WEEK)
	@Property("First day of week")
	private FirstDayOfWeekEnum firstDayOfWeek = FirstDayOfWeekEnum.monday;

	/**
	 * Starts empty. setIntervals replaces it with a copy, but getIntervals hands out this live
	 * list, so a caller that adds to the returned list changes the schedule and no event is fired.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.INTERVALS)
	@Property("Intervals set")
	private List<OMInterval> intervals = new ArrayList<>();

	/**
	 * Created in the constructor and returned by getChildren as this schedule's only child.
	 * setIntervalsQuery may replace it or set it to null.
	 */
	@ComplexProperty
	private DatabaseScheduleIntervalQuery intervalsQuery;

	private long previewStartDate;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("First day of week")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.REPEAT_TIME)
	@Property(value = "Repeat time", custom = true)
	private long repeatTime;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Repeat time")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.REPEAT_TIME_INTERVAL)
	@Property("Repeat time interval")
	private RepeatTimeIntervalEnum repeatTimeInterval = RepeatTimeIntervalEnum.weeks;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Repeat time interval")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.REPRESENTATION_MODE)
	@Property("Representation Mode")
	private RepresentationModeEnum representationMode = RepresentationModeEnum.intervals;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Representation Mode")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.REPRESENTATION_TYPE)
	@Property("Representation type")
	private RepresentationTypeEnum representationType = RepresentationTypeEnum.week;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Representation type")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.SNAP_TO_TIME_UNITS)
	@Property("Snap to time units")
	private TimeUnitsIntervalEnum snapToTimeUnits = TimeUnitsIntervalEnum.hours;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Snap to time units")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.SNAP_TO_VALUE)
	@Property("Snap to")
	private long snapToValue;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Snap to")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TIME_UNITS_INTERVAL)
	@Property("Time units interval")
	private TimeUnitsIntervalEnum timeUnitsInterval = TimeUnitsIntervalEnum.hours;

	/**
	 * Hidden while the Use Units property is false; the Condition names the Property string of the
	 * useUnits field.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Time units interval")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Use Units", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.UNIT)
	@Property("Unit")
	private String unit;

	private IUnitEnum unitOfValue;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Unit")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.UNIT_TYPE)
	@Property("Unit Type")
	private UnitType unitType;

	/**
	 * Selects how ScheduleUtils.updateIntervalsValue converts values. With onOff, an integer 3
	 * becomes true and a double 0.0 becomes false. With integer, true becomes 1 and 2.6 becomes 3.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Unit Type")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.VALUE_TYPE)
	@Property("Value type")
	private ValueTypeEnum valueType = ValueTypeEnum.onOff;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Value type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ALL_DAY_EXCEPTION_MODE)
	@Property("All Day Exception Mode")
	private boolean allDayExceptionMode;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("All Day Exception Mode")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LOAD_FROM_DATABASE)
	@Property("Load From Database")
	private boolean loadFromDatabase;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Load From Database")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SNAP_TO)
	@Property("Is snap to")
	private boolean snapTo;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Is snap to")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.USE_UNITS)
	@Property("Use Units")
	private boolean useUnits;

	public Schedule() {
		super();
		// setParent links the new query back to this schedule, as setIntervalsQuery does for a
		// query that replaces it.
		intervalsQuery = new DatabaseScheduleIntervalQuery();
		intervalsQuery.setParent(this);
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setAction(String action) {
		String old = this.action;
		this.action = action;
		// The old value is read before it is overwritten, so the event carries both the old and
		// the new value.
		firePropertyChange("Action", old, action);
	}

	/**
	 * @return the query the intervals are loaded by, if any
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// List.of gives an unmodifiable list of zero or one element. A null query yields the empty
		// list; List.of would throw on a null element.
		return intervalsQuery == null ? List.of() : List.of(intervalsQuery);
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setDefaultValue(Object defaultValue) {
		Object old = this.defaultValue;
		this.defaultValue = defaultValue;
		// Default Value, Intervals Query, Preview Start Date and Unit Of Value are event names
		// that match no @Property string, because their fields carry no @Property annotation.
		firePropertyChange("Default Value", old, defaultValue);
	}

	@Override
	public List<OMException> getExceptions() {
		return exceptions;
	}

	@Override
	public void setExceptions(List<OMException> exceptions) {
		List<OMException> old = this.exceptions;
		// Callers must pass a non-null, modifiable list, because it is stored as it is and
		// addException appends to it.
		this.exceptions = exceptions;
		firePropertyChange("Exceptions set", old, exceptions);
	}

	@Override
	public FirstDayOfWeekEnum getFirstDayOfWeek() {
		return firstDayOfWeek;
	}

	@Override
	public void setFirstDayOfWeek(FirstDayOfWeekEnum firstDayOfWeek) {
		FirstDayOfWeekEnum old = this.firstDayOfWeek;
		this.firstDayOfWeek = firstDayOfWeek;
		firePropertyChange("First day of week", old, firstDayOfWeek);
	}

	@Override
	public List<OMInterval> getIntervals() {
		return intervals;
	}

	@Override
	public void setIntervals(List<? extends OMInterval> intervals) {
		List<OMInterval> old = this.intervals;
		// The copy accepts a list of any OMInterval subtype and always leaves a modifiable
		// ArrayList for addInterval. A null argument throws NullPointerException here, before the
		// field changes.
		this.intervals = new ArrayList<>(intervals);
		// The event's new value is the argument, not the stored copy.
		firePropertyChange("Intervals set", old, intervals);
	}

	@Override
	public DatabaseScheduleIntervalQuery getIntervalsQuery() {
		return intervalsQuery;
	}

	@Override
	public void setIntervalsQuery(OMDatabaseScheduleIntervalQuery intervalsQuery) {
		OMDatabaseScheduleIntervalQuery old = this.intervalsQuery;
		// The cast throws ClassCastException for an OMDatabaseScheduleIntervalQuery that is not a
		// DatabaseScheduleIntervalQuery, and the field is then left unchanged. A null passes the
		// cast and is stored, which leaves getChildren empty.
		this.intervalsQuery = (DatabaseScheduleIntervalQuery) intervalsQuery;
		if (intervalsQuery != null) {
			// Only a non-null query is linked back. This method does not change the parent of the
			// query it replaces.
			intervalsQuery.setParent(this);
		}
		firePropertyChange("Intervals Query", old, intervalsQuery);
	}

	@Override
	public long getPreviewStartDate() {
		return previewStartDate;
	}

	@Override
	public void setPreviewStartDate(long previewStartDate) {
		long old = this.previewStartDate;
		this.previewStartDate = previewStartDate;
		firePropertyChange("Preview Start Date", old, previewStartDate);
	}

	/**
	 * @return the date the preview starts at, in milliseconds: 0 when none is defined, the date
	 *         itself in a calendar schedule, else the value counted in its time units
	 */
	public static long getPreviewStartDate(RepresentationTypeEnum representationType, boolean defined, long value,
			TimeUnitsIntervalEnum units) {
		// The defined flag takes precedence: an undefined start gives 0 even when value is
		// non-zero.
		if (!defined) {
			return 0;
		}
		// Example: calendar with value v returns v unchanged. Weekly with value 3 and units hours
		// returns Math.round(3.0 × the hours unit's milliseconds).
		return representationType == RepresentationTypeEnum.calendar ? value : ScheduleUtils.getValueInMilliseconds(value, units);
	}

	@Override
	public long getRepeatTime() {
		return repeatTime;
	}

	@Override
	public void setRepeatTime(long repeatTime) {
		long old = this.repeatTime;
		this.repeatTime = repeatTime;
		firePropertyChange("Repeat time", old, repeatTime);
	}

	@Override
	public RepeatTimeIntervalEnum getRepeatTimeInterval() {
		return repeatTimeInterval;
	}

	@Override
	public void setRepeatTimeInterval(RepeatTimeIntervalEnum repeatTimeInterval) {
		RepeatTimeIntervalEnum old = this.repeatTimeInterval;
		this.repeatTimeInterval = repeatTimeInterval;
		firePropertyChange("Repeat time interval", old, repeatTimeInterval);
	}

	@Override
	public RepresentationModeEnum getRepresentationMode() {
		return representationMode;
	}

	@Override
	public void setRepresentationMode(RepresentationModeEnum representationMode) {
		RepresentationModeEnum old = this.representationMode;
		this.representationMode = representationMode;
		firePropertyChange("Representation Mode", old, representationMode);
	}

	@Override
	public RepresentationTypeEnum getRepresentationType() {
		return representationType;
	}

	@Override
	public void setRepresentationType(RepresentationTypeEnum representationType) {
		RepresentationTypeEnum old = this.representationType;
		this.representationType = representationType;
		firePropertyChange("Representation type", old, representationType);
	}

	@Override
	public TimeUnitsIntervalEnum getSnapToTimeUnits() {
		return snapToTimeUnits;
	}

	@Override
	public void setSnapToTimeUnits(TimeUnitsIntervalEnum snapToTimeUnits) {
		TimeUnitsIntervalEnum old = this.snapToTimeUnits;
		this.snapToTimeUnits = snapToTimeUnits;
		firePropertyChange("Snap to time units", old, snapToTimeUnits);
	}

	@Override
	public long getSnapToValue() {
		return snapToValue;
	}

	@Override
	public void setSnapToValue(long snapToValue) {
		long old = this.snapToValue;
		this.snapToValue = snapToValue;
		// The field is reported as Snap to, while the snapTo checkbox is reported as Is snap to;
		// these two strings are what tell the fields apart.
		firePropertyChange("Snap to", old, snapToValue);
	}

	@Override
	public TimeUnitsIntervalEnum getTimeUnitsInterval() {
		return timeUnitsInterval;
	}

	@Override
	public void setTimeUnitsInterval(TimeUnitsIntervalEnum timeUnitsInterval) {
		TimeUnitsIntervalEnum old = this.timeUnitsInterval;
		this.timeUnitsInterval = timeUnitsInterval;
		firePropertyChange("Time units interval", old, timeUnitsInterval);
	}

	@Override
	public String getUnit() {
		return unit;
	}

	@Override
	public void setUnit(String unit) {
		String old = this.unit;
		this.unit = unit;
		firePropertyChange("Unit", old, unit);
	}

	@Override
	public IUnitEnum getUnitOfValue() {
		return unitOfValue;
	}

	@Override
	public void setUnitOfValue(IUnitEnum unitOfValue) {
		IUnitEnum old = this.unitOfValue;
		this.unitOfValue = unitOfValue;
		firePropertyChange("Unit Of Value", old, unitOfValue);
	}

	@Override
	public UnitType getUnitType() {
		return unitType;
	}

	@Override
	public void setUnitType(UnitType unitType) {
		UnitType old = this.unitType;
		this.unitType = unitType;
		firePropertyChange("Unit Type", old, unitType);
	}

	@Override
	public ValueTypeEnum getValueType() {
		return valueType;
	}

	@Override
	public void setValueType(ValueTypeEnum valueType) {
		ValueTypeEnum old = this.valueType;
		this.valueType = valueType;
		// Only the type changes here. Interval and exception values keep their old Java types
		// until they are passed through ScheduleUtils.updateIntervalsValue and
		// updateExceptionsValue and the results are stored with setIntervals and setExceptions.
		firePropertyChange("Value type", old, valueType);
	}

	@Override
	public boolean isAllDayExceptionMode() {
		return allDayExceptionMode;
	}

	@Override
	public void setAllDayExceptionMode(boolean allDayExceptionMode) {
		boolean old = this.allDayExceptionMode;
		this.allDayExceptionMode = allDayExceptionMode;
		firePropertyChange("All Day Exception Mode", old, allDayExceptionMode);
	}

	@Override
	public boolean isLoadFromDatabase() {
		return loadFromDatabase;
	}

	@Override
	public void setLoadFromDatabase(boolean loadFromDatabase) {
		boolean old = this.loadFromDatabase;
		this.loadFromDatabase = loadFromDatabase;
		firePropertyChange("Load From Database", old, loadFromDatabase);
	}

	@Override
	public boolean isSnapTo() {
		return snapTo;
	}

	@Override
	public void setSnapTo(boolean snapTo) {
		boolean old = this.snapTo;
		this.snapTo = snapTo;
		firePropertyChange("Is snap to", old, snapTo);
	}

	@Override
	public boolean isUseUnits() {
		return useUnits;
	}

	@Override
	public void setUseUnits(boolean useUnits) {
		boolean old = this.useUnits;
		this.useUnits = useUnits;
		firePropertyChange("Use Units", old, useUnits);
	}

	public void addInterval(OMInterval interval) {
		intervals.add(interval);
		// The event has null as its old value and the single interval as its new value. Listeners
		// on Intervals set therefore receive whole lists from setIntervals and single items from
		// here.
		firePropertyChange("Intervals set", null, interval);
	}

	public void addException(OMException exception) {
		// The list may be the caller's own list from setExceptions. If that list is unmodifiable,
		// add throws UnsupportedOperationException.
		exceptions.add(exception);
		// As in addInterval, the event carries the single exception, not the list.
		firePropertyChange("Exceptions set", null, exception);
	}
}
