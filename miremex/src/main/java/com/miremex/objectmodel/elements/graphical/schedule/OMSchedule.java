/*
 * Holds a schedule's settings: its intervals and exceptions, default value, repetition, snapping,
 * display mode and value units. The intervals can instead come from a database via
 * getIntervalsQuery when isLoadFromDatabase is set. Exceptions are OMInterval subtypes that carry
 * an annual flag. Several time settings pair a long count with an enum unit, and the unit's
 * getMilliseconds supplies the length of one unit.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.IDatabaseLoadable;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;

import java.util.Collection;
import java.util.List;

/** Interface providing access to the properties of OMSchedule objects */
public interface OMSchedule extends IEngineClassPresenter, IDatabaseLoadable, IReadContainer
  , IUnitable, OMAbstractGraphicalElement {
  
  String getAction();
  
  void setAction(String action);
  
  boolean isAllDayExceptionMode();
  
  void setAllDayExceptionMode(boolean allDayExceptionMode);
  
  @Override
  Collection<? extends OMAbstractModelElement> getChildren();
  
  Object getDefaultValue();
  
  void setDefaultValue(Object defaultValue);
  
  /**
   * Each OMException is itself an OMInterval, so exceptions share the start, end and value fields
   * of ordinary intervals.
   */
  List<OMException> getExceptions();
  
  void setExceptions(List<OMException> exceptions);
  
  FirstDayOfWeekEnum getFirstDayOfWeek();
  
  void setFirstDayOfWeek(FirstDayOfWeekEnum firstDayOfWeek);
  
  List<OMInterval> getIntervals();
  
  /**
   * The setter accepts a list of any OMInterval subtype, such as OMException, while the getter
   * returns List<OMInterval>.
   */
  void setIntervals(List<? extends OMInterval> intervals);
  
  OMDatabaseScheduleIntervalQuery getIntervalsQuery();
  
  void setIntervalsQuery(OMDatabaseScheduleIntervalQuery intervalsQuery);
  
  @Override
  boolean isLoadFromDatabase();
  
  void setLoadFromDatabase(boolean loadFromDatabase);
  
  long getPreviewStartDate();
  
  void setPreviewStartDate(long previewStartDate);
  
  /**
   * The long count is read together with getRepeatTimeInterval, which is days or weeks.
   */
  long getRepeatTime();
  
  void setRepeatTime(long repeatTime);
  
  RepeatTimeIntervalEnum getRepeatTimeInterval();
  
  void setRepeatTimeInterval(RepeatTimeIntervalEnum repeatTimeInterval);
  
  RepresentationModeEnum getRepresentationMode();
  
  void setRepresentationMode(RepresentationModeEnum representationMode);
  
  RepresentationTypeEnum getRepresentationType();
  
  void setRepresentationType(RepresentationTypeEnum representationType);
  
  boolean isSnapTo();
  
  void setSnapTo(boolean snapTo);
  
  TimeUnitsIntervalEnum getSnapToTimeUnits();
  
  void setSnapToTimeUnits(TimeUnitsIntervalEnum snapToTimeUnits);
  
  /**
   * The count is read together with getSnapToTimeUnits, for example 15 with minutes spans 15 ×
   * 60,000 = 900,000 ms.
   */
  long getSnapToValue();
  
  void setSnapToValue(long snapToValue);
  
  TimeUnitsIntervalEnum getTimeUnitsInterval();
  
  void setTimeUnitsInterval(TimeUnitsIntervalEnum timeUnitsInterval);
  
  @Override
  String getUnit();
  
  @Override
  void setUnit(String unit);
  
  /**
   * This is separate from the String unit from IUnitable and from getUnitType, which gives three
   * distinct unit-related properties.
   */
  IUnitEnum getUnitOfValue();
  
  void setUnitOfValue(IUnitEnum unitOfValue);
  
  UnitType getUnitType();
  
  void setUnitType(UnitType unitType);
  
  @Override
  boolean isUseUnits();
  
  @Override
  void setUseUnits(boolean useUnits);
  
  ValueTypeEnum getValueType();
  
  void setValueType(ValueTypeEnum valueType);
  
}
