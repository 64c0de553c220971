package com.miremex.objectmodel.commands;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitUtil;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMFreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMRangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightType;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.ScheduleUtils;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.util.CloneSupport;
import com.miremex.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RelatedCommandsFactoryProcessors extends RelationsProcessorsList {
	// clones a freeform value, converting its expression to the given unit type
	private static OMFreeformParamValue j(OMParamVariationExperiment parent, OMFreeformParamValue value, UnitType streamingUnitType, String targetTypeName) {
		OMFreeformParamValue res = (OMFreeformParamValue) CloneSupport.PRESERVING_ID.cloneComplexParamValue(parent, value);
		ICodeValue val = RelatedCommandsFactoryProcessors.j(value.getExpression(), streamingUnitType);
		res.setExpression(val);
		return res;
	}

	// clones a range value, adjusting its type and converting all its bounds to the given unit type
	private static OMRangeVariationParamValue j(OMParamVariationExperiment parent, OMRangeVariationParamValue value, OMParameter parameter, UnitType streamingUnitType, String targetTypeName) {
		OMRangeVariationParamValue res = (OMRangeVariationParamValue) CloneSupport.PRESERVING_ID.cloneComplexParamValue(parent, value);
		// The type comes from the clone, but the expressions are converted from the source value.
		RangeVariationParamTypeEnum newTypeEnum = RelatedCommandsFactoryProcessors.j(res.getType(), parameter, streamingUnitType, targetTypeName);
		res.setType(newTypeEnum);
		res.setExpression(RelatedCommandsFactoryProcessors.j(value.getExpression(), streamingUnitType));
		res.setFrom(RelatedCommandsFactoryProcessors.j(value.getFrom(), streamingUnitType));
		res.setTo(RelatedCommandsFactoryProcessors.j(value.getTo(), streamingUnitType));
		res.setStep(RelatedCommandsFactoryProcessors.j(value.getStep(), streamingUnitType));
		return res;
	}

	/**
	 * Without units, a boolean target keeps only BOOLEAN, and int or double keep everything but
	 * BOOLEAN. Any other unitless type can only be FIXED. With units, BOOLEAN always becomes
	 * FIXED.
	 */
	private static OptimizationParamTypeEnum j(OptimizationParamTypeEnum type, OMParameter param, UnitType streamingUnitType, String targetTypeName) {
		if (streamingUnitType == UnitType.NONE) {
			if (targetTypeName.equals("boolean")) {
				return type == OptimizationParamTypeEnum.BOOLEAN ? type : OptimizationParamTypeEnum.FIXED;
			}
			if (targetTypeName.equals("int")) {
				return type == OptimizationParamTypeEnum.BOOLEAN ? OptimizationParamTypeEnum.FIXED : type;
			}
			if (targetTypeName.equals("double")) {
				return type == OptimizationParamTypeEnum.BOOLEAN ? OptimizationParamTypeEnum.FIXED : type;
			}
			// any other type without units can't be varied
			return OptimizationParamTypeEnum.FIXED;
		} else {
			return type == OptimizationParamTypeEnum.BOOLEAN ? OptimizationParamTypeEnum.FIXED : type;
		}
	}

	/**
	 * Unitless types other than int and double become FIXED; typed with units, the range type is
	 * kept.
	 */
	private static RangeVariationParamTypeEnum j(RangeVariationParamTypeEnum type, OMParameter param, UnitType streamingUnitType, String targetTypeName) {
		if (streamingUnitType == UnitType.NONE) {
			if (targetTypeName.equals("int") || targetTypeName.equals("double")) {
				return type;
			}
			return RangeVariationParamTypeEnum.FIXED;
		}

		return type;
	}

	/**
	 * null stays null. Without a unit type the unit is stripped; otherwise the value goes to the
	 * default unit of that type.
	 */
	private static ICodeValue j(ICodeValue value, UnitType streamingUnitType) {
		if (value == null) {
			return null;
		}
		if (streamingUnitType == UnitType.NONE) {
			return ModelUtilities.toNotUnitValue(value);
		} else {
			return ModelUtilities.toUnitValue(value, UnitUtil.getDefaultUnit(streamingUnitType));
		}
	}

	/**
	 * Converts the default value, intervals and exceptions only when the value type changes. If
	 * the default value is not a type that can be converted to the target type, no command is
	 * made, so intervals and exceptions keep their old values too.
	 */
	private static void j(OMSchedule schedule, ValueTypeEnum streamingToValueType, Collection<ICommand> commands) {
		// get current default value
		Object defaultValue = schedule.getDefaultValue();
		ValueTypeEnum currentValueType = schedule.getValueType();
		if (currentValueType != streamingToValueType) {
			// cast to new type if needed
			Object newValue = null;
			switch (streamingToValueType) {
			case double_:
				if (defaultValue instanceof Boolean) {
					boolean value = (Boolean) defaultValue;
					newValue = value ? 1.0 : 0.0;
				} else if (defaultValue instanceof Integer) {
					int value = ((Integer) defaultValue).intValue();
					newValue = (double) value;
				}
				break;
			case integer:
				if (defaultValue instanceof Boolean) {
					boolean value = (Boolean) defaultValue;
					newValue = value ? 1 : 0;
				} else if (defaultValue instanceof Double) {
					double value = (Double) defaultValue;
					// Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
					newValue = (int) Math.round(value);
				}
				break;
			case onOff:
				if (defaultValue instanceof Integer) {
					int value = (Integer) defaultValue;
					// Only positive values become true; zero and negatives become false.
					newValue = (value > 0);
				} else if (defaultValue instanceof Double) {
					double value = (Double) defaultValue;
					newValue = (value > 0.0);
				}
			}
			// generate commands with new default value, new intervals values and new exceptions values
			if (newValue != null) {
				CommandUtils.createCommandWithCheck(commands, schedule, "Default Value", newValue);
				CommandUtils.createCommandWithCheck(commands, schedule, "Intervals set", ScheduleUtils.updateIntervalsValue(schedule.getIntervals(), streamingToValueType));
				CommandUtils.createCommandWithCheck(commands, schedule, "Exceptions set", ScheduleUtils.updateExceptionsValue(schedule.getExceptions(), streamingToValueType));
			}
		}
	}

	/**
	 * newDirection must be an Integer holding the new lane count for the given side. Lane counts
	 * are read from the road before any command runs, so beyondBackLane is the old count. Example:
	 * 4 lanes cut to 2 with left lane 3 and right lane 1 gives left lane 2; a right lane of 3
	 * gives left 2 and right 0.
	 */
	private static void j(Collection<ICommand> result, OMRoad road, Object newDirection, boolean isForward) {
		Integer newDirectionNum = (Integer) newDirection;
		for (OMAbstractGraphicalElement el : road.getAnimationLayerElements()) {
			if (el instanceof OMRoadStopline) {
				OMRoadStopline line = (OMRoadStopline) el;
				if (line.isOnForwardSide() == isForward) {
					int beyondBackLane = (isForward) ? road.getForwardLanesCount() : road.getBackwardLanesCount();
					if (line.getRightLane() >= newDirectionNum) { // stopline completely outside of new range
						CommandUtils.createCommandWithCheck(result, line, "Left Lane", newDirectionNum);
						CommandUtils.createCommandWithCheck(result, line, "Right Lane", 0);
					} else if (line.getLeftLane() == beyondBackLane || line.getLeftLane() > newDirectionNum) { // only left bound moved
						CommandUtils.createCommandWithCheck(result, line, "Left Lane", newDirectionNum);
					} // else - stopline is inside new bounds
				}
			}
		}
	}


	private static void j(Collection<ICommand> result, OMRoad road, Class<? extends ICommand> commandClass) {
		if (road.getSource() instanceof OMRoadJunction) {
			OMRoadJunction junction = (OMRoadJunction) road.getSource();
			ICommand command = ScaleProcessor.createLaneConnectorsCommand(junction, commandClass, road);
			result.add(command);
		}
		// A road that starts and ends at the same junction gets only one lane connector command.
		if (road.getSource() != road.getTarget() && road.getTarget() instanceof OMRoadJunction) {
			OMRoadJunction junction = (OMRoadJunction) road.getTarget();
			ICommand command = ScaleProcessor.createLaneConnectorsCommand(junction, commandClass, road);
			result.add(command);
		}
	}

	// removes the stopline from all stopline-based traffic lights
	private static void j(OMRoadStopline line, Collection<ICommand> result) {
		// Only lights of the line's parent that work with stoplines can hold it.
		List<OMTrafficLight> lights = ModelUtilities.getParentAoc(line).getTrafficLights();
		for (OMTrafficLight light : lights) {
			if (light.getType() == TrafficLightType.STOP_LINES
					|| light.getType() == TrafficLightType.JUNCTION_STOP_LINES) {
				j(light, line, result);
			}
		}
	}

	// removes the lane connector from all direction-based traffic lights
	private static void j(OMLaneConnector laneConnector, Collection<ICommand> result) {
		List<OMTrafficLight> lights = ModelUtilities.getParentAoc(laneConnector).getTrafficLights();
		for (OMTrafficLight light : lights) {
			if (light.getType() == TrafficLightType.JUNCTION_DIRECTION_LINES) {
				j(light, laneConnector, result);
			}
		}
	}

	// removes the line and its states from the traffic light
	private static void j(OMTrafficLight light, ITrafficLightLine line, Collection<ICommand> result) {
		// Lines and states are parallel lists, so the states at the line's index belong to that
		// line. A line not on the light adds no commands.
		int index = light.getLines().indexOf(line);
		if (index != -1) {
			List<TrafficLightState> states = light.getStates().get(index);
			result.add(new ALObservableListCommandFactory<OMTrafficLight, ITrafficLightLine>(light, "TRAFFIC_LIGHT_LINES").createRemoveCommand(line));
			result.add(new ALObservableListCommandFactory<OMTrafficLight, List<TrafficLightState>>(light, "TRAFFIC_LIGHT_STATES").createRemoveCommand(states));
		}
	}

	/**
	 * Each connected conveyor gets one update command, since the set drops duplicates.
	 */
	private static void j(OMConveyor conv, Collection<ICommand> result) {
		Set<OMConveyor> connected = new HashSet<>();
		MaterialUtilities.findConnectedConveors(conv, connected);
		connected.forEach(it -> result.add(new UpdateConveyorCommand(it)));
	}

	/**
	 * A null road deletes every lane connector of the junction. The connector is taken off traffic
	 * lights before its delete command.
	 */
	public static void deleteLaneConnectors(OMRoadJunction junction, OMRoad road, Collection<ICommand> res) {
		for (OMLaneConnector laneConnector : junction.getLaneConnectors()) {
			if (road == null || laneConnector.getSource() == road || laneConnector.getTarget() == road) {
				j(laneConnector, res);
				res.add(new DeleteCommand(laneConnector));
			}
		}
	}

	// adds the line to the traffic light; its states are red, except yellow phases of the first line
	private static void c(OMTrafficLight light, ITrafficLightLine newTrafficLightLine, Collection<ICommand> collection) {
		collection.add(new ALObservableListCommandFactory<OMTrafficLight, ITrafficLightLine>(light, "TRAFFIC_LIGHT_LINES").createAddCommand(newTrafficLightLine));
		// The new line gets one state per phase. With no lines yet, it gets one RED per duration,
		// so the states stay the same length as the durations. Example: [GREEN, YELLOW, RED]
		// becomes [RED, YELLOW, RED].
		List<TrafficLightState> states = light.getStates().size() > 0 ? light.getStates().get(0)
				.stream()
				.map(it -> (it == TrafficLightState.YELLOW) ? TrafficLightState.YELLOW : TrafficLightState.RED)
				.collect(Collectors.toList()) : Stream.generate(() -> TrafficLightState.RED).limit(light.getDurations().size()).collect(Collectors.toList());
		collection.add(new ALObservableListCommandFactory<OMTrafficLight, List<TrafficLightState>>(light, "TRAFFIC_LIGHT_STATES").createAddCommand(states));
	}

	/**
	 * Empty for junction-based types without a junction, for other types, and for lights without
	 * lines.
	 */
	static Optional<c> j(OMTrafficLight light) {
		switch (light.getType()) {
		case STOP_LINES:
			return i.j(light.getLines(), light.getStates());
		case JUNCTION_DIRECTION_LINES:
			if (light.getJunction() == null) {
				return Optional.empty();
			} else {
				return i.j(light.getJunction().getLaneConnectors(), light.getStates());
			}
		case JUNCTION_STOP_LINES:
			if (light.getJunction() == null) {
				return Optional.empty();
			} else {
				return i.j(light.getJunction().getStopLines(), light.getStates());
			}
		default:
			return Optional.empty();
		}
	}

	static k e() {
		// Both lists start empty and stay the same length as lines are added.
		return new k(new ArrayList<ITrafficLightLine>(), new ArrayList<List<TrafficLightState>>());
	}

	static k c(OMTrafficLight light) {
		return new k(light.getLines(), light.getStates());
	}

	// every line gets its own copy of the same states
	private static k j(List<? extends ITrafficLightLine> lines, final List<TrafficLightState> states) {
		return new k(CollectionUtils.copyList(lines), lines.stream().map(i -> CollectionUtils.copyList(states)).collect(Collectors.toList()));
	}

	// every line gets the states stored for its road
	private static k j(List<? extends ITrafficLightLine> lines, c statesSource) {
		// A line whose road has no stored states gets an empty list.
		return new k(CollectionUtils.copyList(lines), lines.stream().map(l -> statesSource.j(l.getRoad())).collect(Collectors.toList()));
	}

	/**
	 * Without a run configuration there is nothing to remove. Only the first matching reference
	 * gets a remove command.
	 */
	private static void j(OMAbstractModelElement element, String propertyName, BiFunction<OMRunConfiguration, OMAbstractModelElement, OMAbstractModelElement> referenceFinder, Collection<ICommand> res) {
		OMRunConfiguration runConf = element.getModel().getRunConfiguration();
		if (runConf == null) {
			return;
		}
		OMAbstractModelElement referenceToRemove = referenceFinder.apply(runConf, element);
		if (referenceToRemove != null) {
			res.add(new ALObservableListCommandFactory<OMRunConfiguration, OMAbstractModelElement>(runConf, propertyName).createRemoveCommand(referenceToRemove));
		}
	}

	// removes the run configuration input referencing the element
	private static void c(OMAbstractModelElement element, Collection<ICommand> res) {
		BiFunction<OMRunConfiguration, OMAbstractModelElement, OMAbstractModelElement> referenceFinder = (runConf, elem) -> {
			return runConf.getInputsList().stream().filter(it -> it.getInputReference().getElement() == elem).findFirst().orElse(null);
		};
		j(element, "INPUTS_REFERENCES", referenceFinder, res);
	}

	// removes the run configuration output referencing the element
	private static void e(OMAbstractModelElement element, Collection<ICommand> res) {
		BiFunction<OMRunConfiguration, OMAbstractModelElement, OMAbstractModelElement> referenceFinder = (runConf, elem) -> {
			return runConf.getOutputsList().stream().filter(it -> it.getOutputReference().getElement() == elem).findFirst().orElse(null);
		};
		j(element, "OUTPUT_REFERENCES", referenceFinder, res);
	}

	/**
	 * A resource with more than one reference, or one used from user code, keeps its run
	 * configuration inputs and outputs.
	 */
	private static void j(OMResource resource, Collection<ICommand> res) {
		if (resource == null) {
			return;
		}
		boolean hasAnimations = resource.getReferences().size() > 1;
		boolean usedInCode = resource.isReferencedFromUserCode();
		if (hasAnimations || usedInCode) {
			return;
		}
		// The cast picks the OMAbstractModelElement overload; c(OMResource, ...) would call back
		// into this method and recurse without end.
		c((OMAbstractModelElement) resource, res);
		e(resource, res);
	}

	/**
	 * A null resource, or one that does not exist, leaves the run configuration unchanged.
	 */
	private static void c(OMResource newProperty, Collection<ICommand> res) {
		if (newProperty == null || !newProperty.isExists()) {
			return;
		}
		j(newProperty, res);
	}

	/**
	 * Refits the rack's depth or aisle width so the units fill the old width, measured in pixels.
	 * Example: 5 back-to-back units, not single-first, slot 15 px, width 100 px: 4 bays, 2 aisles,
	 * aisle width (100 - 75) / 2 = 12.5 px.
	 */
	private static void j(OMRackStorage rack, RackConfigurationTypeEnum rackType, Collection<ICommand> commands) {
		int numberOfUnits = rack.getNumberOfUnits();
		double storageUnitLength = ScaleUtilities.toPixels(rack, rack.getSlotDepth());
		double oldWidth = MaterialUtilities.getStorageWidth(rack);
		double unitsLength = storageUnitLength * numberOfUnits;
		// If the units alone need the whole width or more, there is no room for aisles, so the
		// rack grows to fit the units.
		if (unitsLength >= oldWidth) {
			// in this case we need to reset aisle width to 0 and increase rack length to total units length
			CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", new UnitValue(0.0, (LengthUnits) rack.getAisleWidth().getUnit()));
			CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_WIDTH", ScaleUtilities.toUnits(unitsLength, rack, rack.getWidth()));
		} else {
			double newDepth;
			int numberOfAisles;
			if (rackType == RackConfigurationTypeEnum.SINGLE_BAY) {
				numberOfAisles = numberOfUnits - 1;
			} else {
				boolean hasSingleFirstBay = (rackType == RackConfigurationTypeEnum.BACK_TO_BACK) && rack.isSingleUnitFirst();
				int numberOfBays = (hasSingleFirstBay) ? numberOfUnits : numberOfUnits - 1;
				// Integer division: 3 bays give 1 aisle.
				numberOfAisles = numberOfBays / 2;
			}
			// Zero aisles happens with one single-bay unit, or two back-to-back units without a
			// single first unit. The slot depth then absorbs the width: 100 px over 2 units gives
			// 50 px each.
			if (numberOfAisles == 0) {
				newDepth = oldWidth / numberOfUnits;
				// in this case we need to set rack depth to rack length divided by number of slots
				CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_DEPTH", ScaleUtilities.toUnits(newDepth, rack, rack.getSlotDepth()));
			} else {
				double newAisleWidth = (oldWidth - unitsLength) / numberOfAisles;
				CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", ScaleUtilities.toUnits(newAisleWidth, rack, rack.getAisleWidth()));
			}
		}
	}

	// traffic light lines together with their states
	static final class k {
		private final List<? extends ITrafficLightLine> j;
		private final List<List<TrafficLightState>> c;

		public k(List<? extends ITrafficLightLine> lines, List<List<TrafficLightState>> states) {
			this.j = lines;
			this.c = states;
		}

		public List<? extends ITrafficLightLine> j() {
			return j;
		}

		public List<List<TrafficLightState>> c() {
			return c;
		}
	}

	// source of traffic light states by road
	interface c {
		// whether the collected lines have conflicting junctions or states
		boolean j();

		OMRoadJunction c();

		List<TrafficLightState> j(OMAbstractModelElement road);

		int e();

		// whether the states cover exactly the stopline roads of the junction
		boolean j(OMRoadJunction junction);
	}

	// collects traffic light states keyed by road name
	private static final class i<T extends ITrafficLightLine> implements c {
		private final Map<String, List<TrafficLightState>> j;
		private final OMRoadJunction c;
		private boolean e;

		public i(T firstLine, List<TrafficLightState> firstState) {
			c = firstLine.getJunction();
			j = new HashMap<>();
			j.put(c(firstLine.getRoad()), firstState);
			e = false;
		}

		@Override
		public boolean j() {
			return e;
		}

		@Override
		public OMRoadJunction c() {
			return c;
		}

		@Override
		public int e() {
			return j.size();
		}

		/**
		 * Any mismatch marks a conflict and skips storing the line. A different junction counts;
		 * both null does not. It also counts when the same road comes back with states that differ
		 * in length or in any element. The flag is never cleared.
		 */
		public void j(T line, List<TrafficLightState> state) {
			if (c == null) {
				if (line.getJunction() != null) {
					e = true;
					return;
				}
			} else {
				if (!c.equals(line.getJunction())) {
					e = true;
					return;
				}
			}
			OMRoad road = line.getRoad();
			// States are keyed by road name, so lines without a road all share one entry.
			List<TrafficLightState> storedState = j.get(c(road));
			if (storedState == null) {
				j.put(c(road), state);
			} else {
				if (storedState.size() != state.size()) {
					e = true;
					return;
				}
				for (int i = 0; i < storedState.size(); i++) {
					if (!storedState.get(i).equals(state.get(i))) {
						e = true;
						return;
					}
				}
			}
		}

		@Override
		public List<TrafficLightState> j(OMAbstractModelElement road) {
			List<TrafficLightState> state = j.get(c(road));
			// The stored list is never handed out directly, so callers can change what they get.
			return (state == null) ? new ArrayList<>() : CollectionUtils.copyList(state);
		}

		/**
		 * states are matched to lines by index, so states needs at least as many entries as lines.
		 * The first line's junction becomes the junction every other line must match.
		 */
		public static <T extends ITrafficLightLine> Optional<c> j(List<T> lines, List<List<TrafficLightState>> states) {
			if (lines.size() == 0) {
				return Optional.empty();
			}
			T firstLine = lines.get(0);
			i<T> ls = new i<>(firstLine, states.get(0));
			for (int i = 1; i < lines.size(); i++) {
				T line = lines.get(i);
				ls.j(line, states.get(i));
			}
			return Optional.of(ls);
		}

		private static String c(OMAbstractModelElement element) {
			return (element == null) ? "" : element.getName();
		}

		@Override
		public boolean j(OMRoadJunction junction) {
			if (junction == null) {
				return false;
			}
			if (this.c == null) {
				return false;
			}
			if (!this.c.equals(junction)) {
				return false;
			}
			// check if all stoplines roads are here in states source
			Set<String> stoplines = new HashSet<>(j.size()); // just a small workspace set
			for (OMRoadStopline line : junction.getStopLines()) {
				String name = line.getRoad().getName();
				if (!j.containsKey(name)) {
					return false;
				}
				stoplines.add(name);
			}

			// just check if all states are covered
			Iterator<String> states = j.keySet().iterator();
			while (states.hasNext()) {
				String road = states.next();
				if (!stoplines.contains(road)) {
					return false;
				}
			}
			return true;
		}

	}
}
