package com.miremex.objectmodel.commands;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.FileModeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.OMSlope;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.schedule.FirstDayOfWeekEnum;
import com.miremex.objectmodel.elements.graphical.schedule.OMInterval;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepeatTimeIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ScheduleUtils;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.LightPredefinedTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMLight3D;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.LightPredefinedTypeProperties;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Holds one processor per watched property. When that property is about to change, the processor
 * adds commands for the dependent properties to the given collection. Every processor reads the
 * element's current, pre-change state, and the new value arrives only as the value argument.
 */
public class RelatedCommandsFactoryProcessors extends RelationsProcessorsList {

	// Lazily built lookup table for enum switches
	private static volatile int[] enumSwitchTable;

	public final RelationsProcessor OMLight3D_LIGHT_PREDEFINED_TYPE_PROP = new TypedRelationsProcessor("Light Predefined Type") {

		public void processValue(OMLight3D elem, Object value, Collection<ICommand> commands) {
			LightPredefinedTypeProperties properties = LightPredefinedTypeProperties.of((LightPredefinedTypeEnum)value);
			if (properties.isDefaultDiffuseColorSet())
				CommandUtils.createCommandWithCheck(commands, elem, "Diffuse Color", properties.getDefaultDiffuseColor());
			if (properties.isDefaultAngleXSet())
				CommandUtils.createCommandWithCheck(commands, elem, "Angle X", (float)properties.getDefaultAngleX());
			if (properties.isDefaultAngleZSet())
				CommandUtils.createCommandWithCheck(commands, elem, "Angle Z", (float)properties.getDefaultAngleZ());
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMLight3D) elem, value, commands);
		}
	};

	public final RelationsProcessor OMSlope_SLOPE_TYPE_PROP = new TypedRelationsProcessor("Slope Type") {

		public void processValue(OMSlope elem, Object value, Collection<ICommand> commands) {
			// Dependent offsets are produced only when a slope switches from angle to dz. Every
			// other transition adds no commands.
			if (elem.getType() == SlopeTypeEnum.angle && value == SlopeTypeEnum.dz) {
				// The rectangle-based offset is tried first. The general offset is computed only
				// when that returns null and the slope is not inside an area. If both fail, dX and
				// dY stay untouched.
				GPrecisionPoint dz = ModelUtilities.getSlopeRectangleDz(elem, "Slope Type", (SlopeTypeEnum) value);
				if (dz == null) {
					if (!ModelUtilities.isSlopeInsideArea(elem, null, null, "Slope Type", value)) {
							dz = ModelUtilities.getSlopeDz(elem, "Slope Type", (SlopeTypeEnum) value);
					}
				}
				if (dz != null) {
					CommandUtils.createCommandWithCheck(commands, elem, "dX", dz.preciseX());
					CommandUtils.createCommandWithCheck(commands, elem, "dY", dz.preciseY());
				}
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSlope) elem, value, commands);
		}
	};
	public final RelationsProcessor OMAbstractChart_SHOW_LEGEND_PROP = new TypedRelationsProcessor("Show Legend") {

		public void processValue(OMAbstractChart elem, Object value, Collection<ICommand> commands) {
			boolean showLegend = (Boolean) value;
			// The chart is resized only when visibility actually flips, so setting the same value
			// twice cannot grow the chart twice.
			if (showLegend != elem.isShowLegend()) {
				PlaceEnum place = elem.getLegend().getPlace();
				Double l = elem.getLegend().getSize();
				Double w = elem.getWidth();
				Double h = elem.getHeight();
				if (showLegend) {
					// An east or west legend takes horizontal space and any other place takes
					// vertical space. For example, width 300 with an east legend of size 50
					// becomes 350 when shown and 250 when hidden.
					if (PlaceEnum.EAST.equals(place) || PlaceEnum.WEST.equals(place)) {
						CommandUtils.createCommandWithCheck(commands, elem, "Width", w + l);
					} else {
						CommandUtils.createCommandWithCheck(commands, elem, "Height", h + l);
					}
				} else {
					if (PlaceEnum.EAST.equals(place) || PlaceEnum.WEST.equals(place)) {
						CommandUtils.createCommandWithCheck(commands, elem, "Width", w - l);
					} else {
						CommandUtils.createCommandWithCheck(commands, elem, "Height", h - l);
					}
				}
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMAbstractChart) elem, value, commands);
		}
	};
	public final RelationsProcessor OMAbstractChart_LEGEND_PLACE_PROP = new TypedRelationsProcessor("Legend Place") {

		private boolean isSameAxis(PlaceEnum place1, PlaceEnum place2) {
			// Any place1 other than NORTH or SOUTH is treated as the east-west axis.
			if (place1 == PlaceEnum.NORTH || place1 == PlaceEnum.SOUTH) {
				if (place2 == PlaceEnum.NORTH || place2 == PlaceEnum.SOUTH) {
					return true;
				}
				return false;
			}
			if (place2 == PlaceEnum.WEST || place2 == PlaceEnum.EAST) {
				return true;
			}
			return false;
		}

		public void processValue(OMAbstractChart elem, Object value, Collection<ICommand> commands) {
			PlaceEnum oldPlace = elem.getLegend().getPlace();
			PlaceEnum newPlace = (PlaceEnum) value;
			// A hidden legend occupies no space, and moving it within the same axis keeps the
			// space it needs. In both cases the chart keeps its size.
			if (!elem.isShowLegend() || isSameAxis(oldPlace, newPlace)) {
				return;
			}
			Double l = elem.getLegend().getSize();
			Double w = elem.getWidth();
			Double h = elem.getHeight();
			// The legend's space moves from one dimension to the other. For example, 300x200 with
			// legend 50 moving from NORTH to EAST becomes 350x150, and the reverse move gives
			// 250x250.
			if (oldPlace == PlaceEnum.NORTH || oldPlace == PlaceEnum.SOUTH) {
				CommandUtils.createCommandWithCheck(commands, elem, "Width", w + l);
				CommandUtils.createCommandWithCheck(commands, elem, "Height", h - l);
			} else {
				CommandUtils.createCommandWithCheck(commands, elem, "Width", w - l);
				CommandUtils.createCommandWithCheck(commands, elem, "Height", h + l);
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMAbstractChart) elem, value, commands);
		}
	};
	public final RelationsProcessor OMAbstractChart_LEGEND_SIZE_PROP = new TypedRelationsProcessor("Legend Size") {

		public void processValue(OMAbstractChart elem, Object value, Collection<ICommand> commands) {
			double oldLower = elem.getLegend().getSize();
			double newLower = (Double) value;
			// This is an exact double comparison. Any difference at all, however small, triggers a
			// resize.
			if (!elem.isShowLegend() || newLower == oldLower) {
				return;
			}
			PlaceEnum place = elem.getLegend().getPlace();
			// Only the dimension along the legend's axis changes, by the size delta. For example,
			// height 200 with a NORTH legend going from 50 to 80 becomes 230.
			if (place == PlaceEnum.NORTH || place == PlaceEnum.SOUTH) {
				CommandUtils.createCommandWithCheck(commands, elem, "Height", elem.getHeight() + newLower - oldLower);
			} else {
				CommandUtils.createCommandWithCheck(commands, elem, "Width", elem.getWidth() + newLower - oldLower);
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMAbstractChart) elem, value, commands);
		}
	};
	public final RelationsProcessor OMAbstractChart_HEIGHT_PROP = new TypedRelationsProcessor("Height") {

		public void processValue(OMAbstractChart elem, Object value, Collection<ICommand> commands) {
			double oldHeight = elem.getHeight();
			double newHeight = (Double) value;
			// The chart area follows the outer size delta and is clamped to at least 1. For
			// example, an area of 100 with the chart shrinking from 300 to 150 gives -50, which is
			// stored as 1.
			double chartAreaHeight = elem.getChartArea().getHeight() + newHeight - oldHeight;
			if (chartAreaHeight < 1) {
				chartAreaHeight = 1;
			}
			CommandUtils.createCommandWithCheck(commands, elem, "Chart Area Height", chartAreaHeight);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMAbstractChart) elem, value, commands);
		}
	};
	public final RelationsProcessor OMAbstractChart_WIDTH_PROP = new TypedRelationsProcessor("Width") {

		public void processValue(OMAbstractChart elem, Object value, Collection<ICommand> commands) {
			double oldWidth = elem.getWidth();
			double newWidth = (Double) value;
			// This is the same rule as for height. The area width moves by the outer width delta
			// and never drops below 1.
			double chartAreaWidth = elem.getChartArea().getWidth() + newWidth - oldWidth;
			if (chartAreaWidth < 1) {
				chartAreaWidth = 1;
			}
			CommandUtils.createCommandWithCheck(commands, elem, "Chart Area Width", chartAreaWidth);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMAbstractChart) elem, value, commands);
		}
	};
	public final RelationsProcessor IModelTimePropertiesProvider_EXPERIMENT_INITIAL_TIME_PROP = new TypedRelationsProcessor("Initial Time") {

		public void processValue(IModelTimePropertiesProvider elem, Object value, Collection<ICommand> commands) {
			double initialTime = (Double) value;
			OMExperimentModelTimeProperties props = elem.getModelTimeProperties();
			Calendar calFinal = Calendar.getInstance();
			// The new initial date is the final date shifted back by the model-time span, with
			// getLongValue() acting as milliseconds per model time unit. For example, final time
			// 100, initial time 40 and a unit of 1000 put the initial date 60000 ms before the
			// final date.
			calFinal.setTimeInMillis(Math.round(props.getFinalDate().getTime() + (initialTime - props.getFinalTime()) * ((OMAbstractModelElement)elem).getModel().getModelTimeUnit().getLongValue()));
			// Milliseconds are cleared, so the stored date is cut down to whole seconds rather
			// than rounded.
			calFinal.set(Calendar.MILLISECOND, 0);
			CommandUtils.createCommandWithCheck(commands, (OMAbstractModelElement)elem, "Initial Date", calFinal.getTime());
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((IModelTimePropertiesProvider) elem, value, commands);
		}
	};
	public final RelationsProcessor IModelTimePropertiesProvider_EXPERIMENT_FINAL_TIME_PROP = new TypedRelationsProcessor("Final Time") {

		public void processValue(IModelTimePropertiesProvider elem, Object value, Collection<ICommand> commands) {
			double finalTime = (Double) value;
			OMExperimentModelTimeProperties props = elem.getModelTimeProperties();
			Calendar calFinal = Calendar.getInstance();
			// This mirrors the initial-time case, anchored on the initial date. For example,
			// initial time 0, final time 10 and a unit of 3600000 put the final date 10 hours
			// after the initial date.
			calFinal.setTimeInMillis(Math.round(props.getInitialDate().getTime() + (finalTime - props.getInitialTime()) * ((OMAbstractModelElement)elem).getModel().getModelTimeUnit().getLongValue()));
			calFinal.set(Calendar.MILLISECOND, 0);
			CommandUtils.createCommandWithCheck(commands, (OMAbstractModelElement)elem, "Final Date", calFinal.getTime());
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((IModelTimePropertiesProvider) elem, value, commands);
		}
	};
	public final RelationsProcessor IModelTimePropertiesProvider_EXPERIMENT_INITIAL_DATE_PROP = new TypedRelationsProcessor("Initial Date") {

		public void processValue(IModelTimePropertiesProvider elem, Object value, Collection<ICommand> commands) {
			Date d = (Date) value;
			OMExperimentModelTimeProperties props = elem.getModelTimeProperties();
			CommandUtils.createCommandWithCheck(
				commands, (OMAbstractModelElement)elem, "Final Time", 
				props.getFinalTime() + ((double) d.getTime() - props.getInitialDate().getTime()) / ((OMAbstractModelElement)elem).getModel().getModelTimeUnit().getLongValue()
			);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((IModelTimePropertiesProvider) elem, value, commands);
		}
	};
	public final RelationsProcessor IModelTimePropertiesProvider_EXPERIMENT_FINAL_DATE_PROP = new TypedRelationsProcessor("Final Date") {

		public void processValue(IModelTimePropertiesProvider elem, Object value, Collection<ICommand> commands) {
			Date d = (Date) value;
			OMExperimentModelTimeProperties props = elem.getModelTimeProperties();
			// The cast to double keeps the division fractional. A date 90 minutes after the
			// initial date with an hour unit gives initial time + 1.5.
			CommandUtils.createCommandWithCheck(
				commands, (OMAbstractModelElement)elem, "Final Time", 
				props.getInitialTime() + ((double) d.getTime() - props.getInitialDate().getTime()) / ((OMAbstractModelElement)elem).getModel().getModelTimeUnit().getLongValue()
			);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((IModelTimePropertiesProvider) elem, value, commands);
		}
	};
	public final RelationsProcessor OMSchedule_UNIT_TYPE = new TypedRelationsProcessor("Unit Type") {

		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			// A null unit type is ignored. Any real change of unit type discards all intervals.
			if (value != null && !value.equals(elem.getUnitType())) {
				CommandUtils.createCommandWithCheck(commands, elem, "Intervals set", new ArrayList<OMInterval>());
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	public final RelationsProcessor OMSchedule_VALUE_TYPE_PROP = new TypedRelationsProcessor("Value type") {

		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			// The unit type is reset to NONE on every value type change. That command is queued
			// before the value type commands.
			CommandUtils.createCommandWithCheck(commands, elem, "Unit Type", UnitType.NONE);
			addValueTypeCommands(elem, (ValueTypeEnum) value, commands);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	public final RelationsProcessor OMSchedule_REPRESENTATION_TYPE_PROP = new TypedRelationsProcessor("Representation type") {

		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			// Intervals are discarded whenever the representation type differs. This is a
			// reference comparison.
			if (value != elem.getRepresentationType()) {
				CommandUtils.createCommandWithCheck(commands, elem, "Intervals set", new ArrayList<OMInterval>());
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	public final RelationsProcessor OMSchedule_IS_SNAP_TO_PROP = new TypedRelationsProcessor("Is snap to") {

		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			// The three snap processors share one helper. Each one passes its own new value and
			// takes the other snap settings from the current element.
			addScheduleSnapCommands(commands, elem, elem.getRepresentationType(), (Boolean)value, elem.getSnapToValue(), elem.getSnapToTimeUnits());
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	public final RelationsProcessor OMSchedule_SNAP_TO_PROP = new TypedRelationsProcessor("Snap to") {

		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			addScheduleSnapCommands(commands, elem, elem.getRepresentationType(), elem.isSnapTo(), (Long)value, elem.getSnapToTimeUnits());
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	public final RelationsProcessor OMSchedule_SNAP_TO_TIME_UNITS_PROP = new TypedRelationsProcessor("Snap to time units") {

		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			addScheduleSnapCommands(commands, elem, elem.getRepresentationType(), elem.isSnapTo(), elem.getSnapToValue(), (TimeUnitsIntervalEnum)value);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	public final RelationsProcessor OMSchedule_REPEAT_TIME_PROP = new TypedRelationsProcessor("Repeat time") {
		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			// The repeat period is converted to milliseconds before it is compared with interval
			// bounds.
			long repeatTime = ScheduleUtils.getValueInMilliseconds(((Long)value).longValue(), elem.getRepresentationType(), elem.getRepeatTimeInterval(), elem.getTimeUnitsInterval());
			List<OMInterval> intervals = elem.getIntervals();
			List<OMInterval> newIntervals = new ArrayList<OMInterval>();
			for (OMInterval interval : intervals) {
				// Inverted intervals and intervals ending past the period are dropped. An end
				// exactly equal to the period is kept. The result replaces the whole interval set,
				// so it may be empty.
				if (interval.getStart() <= interval.getEnd() && interval.getEnd() <= repeatTime) {
					newIntervals.add(interval);
				}
			}
			CommandUtils.createCommandWithCheck(commands, elem, "Intervals set", newIntervals);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	public final RelationsProcessor OMSchedule_REPEAT_TIME_INTERVAL_PROP = new TypedRelationsProcessor("Repeat time interval") {
		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			RepeatTimeIntervalEnum repeatTimeInterval = (RepeatTimeIntervalEnum)value;
			// The current repeat time is re-expressed in the new interval. If it comes to zero or
			// less there, it is reset to 1, so the period always stays positive.
			if (ScheduleUtils.getValueInUnits(elem.getRepeatTime(), elem.getRepresentationType(), repeatTimeInterval, elem.getTimeUnitsInterval()) <= 0) {
				CommandUtils.createCommandWithCheck(commands, elem, "Repeat time", Long.valueOf(1));
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	public final RelationsProcessor OMSchedule_TIME_UNITS_INTERVAL_PROP = new TypedRelationsProcessor("Time units interval") {
		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			TimeUnitsIntervalEnum timeUnitsInterval = (TimeUnitsIntervalEnum)value;
			// This is the same guard, applied when the time units interval changes.
			if (ScheduleUtils.getValueInUnits(elem.getRepeatTime(), elem.getRepresentationType(), elem.getRepeatTimeInterval(), timeUnitsInterval) <= 0) {
				CommandUtils.createCommandWithCheck(commands, elem, "Repeat time", Long.valueOf(1));
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	public final RelationsProcessor OMSchedule_FIRST_DAY_OF_WEEK_PROP = new TypedRelationsProcessor("First day of week") {
		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			// Any change of first day of week discards all intervals.
			if (!elem.getFirstDayOfWeek().equals((FirstDayOfWeekEnum)value)) {
				CommandUtils.createCommandWithCheck(commands, elem, "Intervals set", new ArrayList<OMInterval>());
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	public final RelationsProcessor OMTextFile_TEXT_FILE_TYPE_PROP = new TypedRelationsProcessor("Text File Type") {

		public void processValue(OMTextFile elem, Object value, Collection<ICommand> commands) {
			// A URL source is forced to READ mode, and no command is added if it is already READ.
			// The value must not be null here.
			if (value.equals(TextFileTypeEnum.URL) && elem.getMode() != FileModeEnum.READ) {
				CommandUtils.createCommandWithCheck(commands, elem, "File Mode", FileModeEnum.READ);
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMTextFile) elem, value, commands);
		}
	};
	public final RelationsProcessor OMStorage_2_STORAGE_TYPE_PROP = new TypedRelationsProcessor("Storage Type") {

		public void processValue(OMStorage elem, Object value, Collection<ICommand> commands) {
			// A storage type that adds a right side copies its size from the existing side. Other
			// storage types add no commands.
			if (value == StorageTypeEnum.twoAisles) {
				CommandUtils.createCommandWithCheck(commands, elem, "Storage Right Aisle Height", elem.getAisleHeight());
			}
			else if (value == StorageTypeEnum.twoStorages) {
				CommandUtils.createCommandWithCheck(commands, elem, "Storage Right Height", elem.getHeight());
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMStorage) elem, value, commands);
		}

	};

	/**
	 * Pairs traffic light lines with their state lists. The given list references are kept as
	 * passed, not copied.
	 */
	static final class TrafficLightData {

		private final List<? extends ITrafficLightLine> lines;

		private final List<List<TrafficLightState>> states;

		public TrafficLightData(List<? extends ITrafficLightLine> lines, List<List<TrafficLightState>> states) {
			this.lines = lines;
			this.states = states;
		}

		public List<? extends ITrafficLightLine> getLines() {
			return lines;
		}

		public List<List<TrafficLightState>> getStates() {
			return states;
		}
	}
}
