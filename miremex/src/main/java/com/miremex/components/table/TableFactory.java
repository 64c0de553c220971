package com.miremex.components.table;

import com.miremex.objectmodel.commands.ALObservableListCommandFactory;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.util.UserInputValidator;
import com.miremex.objectmodel.elements.OMRangeValue;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.experiment.OMConditionBase;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.OMMultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.Constraint;
import com.miremex.objectmodel.elements.experiment.optimization.ConstraintTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OMConstraint;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OMRequirement;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.Requirement;
import com.miremex.objectmodel.elements.experiment.optimization.RequirementTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMFreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMRangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.StatisticsItem;
import com.miremex.objectmodel.elements.graphical.StatisticsTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PointStyleEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.OMInterval;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.ScheduleUtils;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.UserInputValidator;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.OMStatechart;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.ResourceManager;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.properties.ElementPropertiesBuilder;
import com.miremex.ui.ElementCreator;
import com.miremex.objectmodel.elements.RangeValue;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.Labels;
import com.miremex.util.CopiableSupport;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.runtime.IStatus;

import org.eclipse.core.runtime.IStatus;

/**
 * Factory class for tables used to edit {@link OMCustomDistribution}, and the lists of the other
 * elements that the Properties view edits in a table: a function's arguments, a table function's
 * points, an array's dimensions, a schedule's intervals and a chart's data items.
 */
public class TableFactory {

	/**
	 * Don't instantiate factory
	 */
	private TableFactory() {
	}

	/**
	 * 
	 * Create {@link TableToolbarDecorator} with normal histogram behavior as in Distribution table.
	 * 
	 * @param distribution instance of {@link OMCustomDistribution} which data should be edited.
	 * @return TableToolbarDecorator
	 */
	public static TableToolbarDecorator<OMRangeValue, OMRangeValue> createHistogramTableToolbarDecorator(
			OMCustomDistribution distribution) {
		TableToolbarDecorator<OMRangeValue, OMRangeValue> decorator = TableToolbarDecorator.create();
		configureRangesTableDecorator(distribution, decorator);

		return decorator;
	}

	/**
	 * 
	 * Configures {@link TableToolbarDecorator} with normal histogram behavior as in Distribution table.
	 * 
	 * @param distribution instance of {@link OMCustomDistribution} which data should be edited.
	 * @param decorator {@link TableToolbarDecorator}
	 */
	public static void configureRangesTableDecorator(OMCustomDistribution distribution,
			TableToolbarDecorator<OMRangeValue, OMRangeValue> decorator) {

		TableColumnDescriptor<OMRangeValue, Double> startCD = createStartColumn(distribution, decorator);
		TableColumnDescriptor<OMRangeValue, Double> endCD = createEndColumn(distribution, decorator);
		TableColumnDescriptor<OMRangeValue, Double> valueCD = createValueColumn();

		// Creates the row inserted at idx, fitted into the gap between its neighbours. An empty
		// table always gets the range [0, 1].
		decorator.setElementCreator( idx -> {
			OMRangeValue range = new RangeValue();
			
			// This list is only tested for emptiness. When it is not empty, the neighbours are
			// read from getModelInput(false).
			List<OMRangeValue> ranges = decorator.getModelInput(true);
			boolean isInt = distribution.isIntegerValues();
			
			if (!ranges.isEmpty()) {
				ranges = decorator.getModelInput(false);
			}
			if (ranges.isEmpty()) {
				range.setStart(0.0);
				range.setEnd(1.0);
			} else if (idx == 0) {
				// The new first row ends where the current first row starts, or one lower for
				// integers. For example, a first start of 0 in integer mode gives end -1, and
				// since that is not positive the start becomes -2.
				range.setEnd(ranges.get(0).getStart());
				if (isInt) {
					range.setEnd(range.getEnd() - 1);
				}
				if (range.getEnd() <= 0) {
					range.setStart(range.getEnd() - 1);
				}
			} else if (idx >= ranges.size()) {
				// An appended row starts at the last end, or one past it for integers, and is one
				// unit wide. For example, a last end of 10 in integer mode gives [11, 12].
				range.setStart(ranges.get(ranges.size() - 1).getEnd());
				if (isInt) {
					range.setStart(range.getStart() + 1);
				}
				range.setEnd(range.getStart() + 1);
			} else {
				range.setStart(ranges.get(idx - 1).getEnd());
				range.setEnd(ranges.get(idx).getStart());
				// Integer neighbours own their edge values. For example, a previous end of 3 and a
				// next start of 8 give [4, 7] rather than [3, 8]. Gaps of 2 or less are left as
				// they are.
				if (isInt && range.getEnd() - range.getStart() > 2) {
					//superfluous numbers at the edges
					range.setEnd(range.getEnd() - 1);
					range.setStart(range.getStart() + 1);
				}
			}
			return range;
		} ).setModelToTableInputConverter(CopiableSupport::copyListOfCopiable)
				.setTableToModelInputConverter(CopiableSupport::copyListOfCopiable)
				.addColumnDescriptor(startCD).addColumnDescriptor(endCD)
				.addColumnDescriptor(valueCD);
		
		
	}
	

	private static TableColumnDescriptor<OMRangeValue, Double> createValueColumn() {
		TableColumnDescriptor<OMRangeValue, Double> result = TableColumnDescriptor.create();

		result.setName(Labels.value)
				.setValueGetter(OMRangeValue::getValue)
				.setValueToStringConverter(String::valueOf).setStringToValueConverter(Double::valueOf)
				.setEditable(true).setCellEditorType(CellEditorTypeEnum.TEXT)
				.setEditAction((rv, value) -> rv.setValue(value)).setValidator((item, value) -> {
					// Only negative values are rejected; zero is accepted.
					if (value < 0) {
						return ErrorMessages.invalidValue;
					}
					return null;
				});

		return result;
	}
	

	private static TableColumnDescriptor<OMRangeValue, Double> createEndColumn(OMCustomDistribution distribution,
			TableToolbarDecorator<OMRangeValue, OMRangeValue> decorator) {
		
		TableColumnDescriptor<OMRangeValue, Double> result = TableColumnDescriptor.create();

		result.setName(Labels.end)
				.setValueGetter(OMRangeValue::getEnd)
				.setValueToStringConverter(String::valueOf).setStringToValueConverter(Double::valueOf)
				.setEditable(true).setCellEditorType(CellEditorTypeEnum.TEXT).setEditAction(OMRangeValue::setEnd)
				.setValidator((rv, value) -> {
					// An end is rejected if it falls in another row's range. For continuous values
					// that range is (start, end], so an end may equal another row's start. For
					// integers it is [start, end].
					List<OMRangeValue> ranges = decorator.getTableInput();
					boolean isInt = distribution.isIntegerValues();
					for (OMRangeValue range : ranges) {
						// The edited row is compared by identity, so its own old bounds never
						// reject the new value.
						boolean isNotSame = range != rv;
						boolean match;
						if (isInt) {
							match = range.getStart() <= value && range.getEnd() >= value;
						} else {
							match = range.getStart() < value && range.getEnd() >= value;
						}
						if (isNotSame && match) {
							return ErrorMessages.invalidValue;
						}
					}
					return null;
				});

		return result;
	}

	private static TableColumnDescriptor<OMRangeValue, Double> createStartColumn(OMCustomDistribution distribution,
			TableToolbarDecorator<OMRangeValue, OMRangeValue> decorator) {
		
		TableColumnDescriptor<OMRangeValue, Double> result = TableColumnDescriptor.create();

		result.setName(Labels.start)
				.setValueGetter(OMRangeValue::getStart)
				.setValueToStringConverter(String::valueOf).setStringToValueConverter(Double::valueOf)
				.setEditable(true).setCellEditorType(CellEditorTypeEnum.TEXT).setEditAction(OMRangeValue::setStart)
				.setValidator((rv, value) -> {
					// A start is rejected if it falls in another row's range. For continuous
					// values that range is [start, end), so a start may equal another row's end.
					// For integers it is [start, end].
					List<OMRangeValue> ranges = decorator.getTableInput();
					boolean isInt = distribution.isIntegerValues();
					for (OMRangeValue range : ranges) {
						boolean isNotSame = range != rv;
						boolean match;
						if (isInt) {
							match = range.getStart() <= value && range.getEnd() >= value;
						} else {
							match = range.getStart() <= value && range.getEnd() > value;
						}
						if (isNotSame && match) {
							return ErrorMessages.invalidValue;
						}
					}
					return null;
				});

		return result;
	}

	/**
	 * @param element the element whose list property the table edits
	 * @param itemType the kind of the list's items
	 * @param set sets the property to the list of the rows (copies, not the rows themselves)
	 * @return the table of the list of a kind of items, null for a kind that has none; a chart's
	 *         data items, which are its children, are added, removed and changed by their own
	 *         commands, not through {@code set}
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static TableToolbarDecorator<?, ?> createTableToolbarDecorator(OMAbstractModelElement element, Class<?> itemType, Consumer<List<?>> set) {
		TableToolbarDecorator decorator;
		if (itemType == OMRangeValue.class && element instanceof OMCustomDistribution distribution) {
			decorator = createHistogramTableToolbarDecorator(distribution);
		} else if (itemType == OMTableFunctionValue.class) {
			decorator = createPointsTableToolbarDecorator();
		} else if (itemType == OMMethodArgument.class) {
			decorator = createArgumentsTableToolbarDecorator();
		} else if (itemType == OMInterval.class && element instanceof OMSchedule schedule) {
			decorator = createIntervalsTableToolbarDecorator(schedule);
		} else if (itemType == OMDimensionReference.class) {
			decorator = createDimensionsTableToolbarDecorator(element.getModel() == null ? null : element.getModel().getJavaPackageName());
		} else if (itemType == OMExpression.class && element instanceof AbstractChart chart) {
			return createItemsTableToolbarDecorator(chart);
		} else if (itemType == OMItemReference.class && element instanceof OMAgentLink link) {
			return createStatechartsTableToolbarDecorator(link, set);
		} else if (itemType == OMResourceReference.class && element instanceof Image image) {
			return createImagesTableToolbarDecorator(image);
		} else if (itemType == OMOption.class && element instanceof OMOptionsList list) {
			return createOptionsTableToolbarDecorator(list);
		} else if (itemType == OMStatisticsItem.class && element instanceof OMEmbeddedObject population) {
			return createStatisticsTableToolbarDecorator(population);
		} else if (itemType == OMRangeVariationParamValue.class && element instanceof OMParamVariationExperiment experiment) {
			return createRangeVariationTableToolbarDecorator(experiment);
		} else if (itemType == OMFreeformParamValue.class && element instanceof OMParamVariationExperiment experiment) {
			return createParameterValuesTableToolbarDecorator(experiment, "Freeform Parameter Value ", experiment.getFreeformParamValues()::getParameterValue,
					(parameter, value) -> freeform(new FreeformParamValue(experiment, parameter), value),
					List.of(codeField(Labels.expression, OMFreeformParamValue::getExpression, OMFreeformParamValue::setExpression)));
		} else if (itemType == OMOptimizationExperimentParamValue.class && element instanceof OMOptimizationExperiment experiment) {
			return createOptimizationParametersTableToolbarDecorator(experiment);
		} else if (itemType == OMConditionBase.class && element instanceof OMMultipleRunsExperiment experiment) {
			return createStopConditionsTableToolbarDecorator(experiment);
		} else if (itemType == OMConstraint.class && element instanceof OMOptimizationExperiment experiment) {
			return createConditionsTableToolbarDecorator(experiment, "Constraint", experiment::getConstraints, ConstraintTypeEnum.class,
					(expression, original) -> original == null ? new Constraint(experiment, true, expression, ConstraintTypeEnum.LESS_OR_EQUAL, 0)
							: new Constraint(experiment, original));
		} else if (itemType == OMRequirement.class && element instanceof OMOptimizationExperiment experiment) {
			return createConditionsTableToolbarDecorator(experiment, "Requirement", experiment::getRequirements, RequirementTypeEnum.class,
					(expression, original) -> original == null ? new Requirement(experiment, true, expression, RequirementTypeEnum.LESS_OR_EQUAL, 0)
							: new Requirement(experiment, original));
		} else if (itemType == OMParamValue.class) {
			return createParameterValuesTableToolbarDecorator(element);
		} else {
			return null;
		}
		return decorator.setAction(() -> set.accept(decorator.getModelInput()));
	}

	/**
	 * A table function's points: argument and value, each a number; a new point lies one to the
	 * right of the one before it.
	 */
	public static TableToolbarDecorator<OMTableFunctionValue, OMTableFunctionValue> createPointsTableToolbarDecorator() {
		TableToolbarDecorator<OMTableFunctionValue, OMTableFunctionValue> decorator = TableToolbarDecorator.create();
		decorator.setElementCreator(idx -> {
			List<OMTableFunctionValue> points = decorator.getTableInput();
			double argument = idx == 0 ? 0 : points.get(idx - 1).getArgument() + 1;
			return new TableFunctionValue(argument, idx == 0 ? 0.0 : points.get(idx - 1).getValue());
		}).setModelToTableInputConverter(CopiableSupport::copyListOfCopiable).setTableToModelInputConverter(CopiableSupport::copyListOfCopiable)
				.addColumnDescriptor(column(Labels.argument, OMTableFunctionValue::getArgument, Double::valueOf, OMTableFunctionValue::setArgument))
				.addColumnDescriptor(column(Labels.value, OMTableFunctionValue::getValue, Double::valueOf, OMTableFunctionValue::setValue));
		return decorator;
	}

	/**
	 * A function's arguments: name and type; a new one is a double.
	 */
	public static TableToolbarDecorator<OMMethodArgument, OMMethodArgument> createArgumentsTableToolbarDecorator() {
		TableToolbarDecorator<OMMethodArgument, OMMethodArgument> decorator = TableToolbarDecorator.create();
		decorator.setElementCreator(idx -> new MethodArgument("arg" + (decorator.getTableInput().size() + 1), "double"))
				.setModelToTableInputConverter(CopiableSupport::copyListOfCopiable).setTableToModelInputConverter(CopiableSupport::copyListOfCopiable)
				.addColumnDescriptor(column(Labels.name, OMMethodArgument::getName, String::trim, OMMethodArgument::setName))
				.addColumnDescriptor(column(Labels.type, OMMethodArgument::getType, String::trim, OMMethodArgument::setType));
		return decorator;
	}

	/**
	 * The dimensions of an array variable: the names of the model's dimensions it is indexed by.
	 */
	public static TableToolbarDecorator<OMDimensionReference, String[]> createDimensionsTableToolbarDecorator(String packageName) {
		TableToolbarDecorator<OMDimensionReference, String[]> decorator = TableToolbarDecorator.create();
		decorator.setElementCreator(idx -> new String[] { "" })
				.setModelToTableInputConverter(references -> references.stream().map(reference -> new String[] { reference.getElementName() })
						.collect(Collectors.toList()))
				.setTableToModelInputConverter(rows -> rows.stream().map(row -> (OMDimensionReference) new DimensionReference(packageName, row[0]))
						.collect(Collectors.toList()))
				.addColumnDescriptor(column(Labels.name, row -> row[0], String::trim, (row, name) -> row[0] = name));
		return decorator;
	}

	/**
	 * A schedule's intervals: start and end in the schedule's time units, and the value, of the
	 * schedule's value type; a new interval is one unit long, after the one before it, on (of an
	 * on/off schedule) or with the schedule's default value.
	 */
	public static TableToolbarDecorator<OMInterval, Object[]> createIntervalsTableToolbarDecorator(OMSchedule schedule) {
		TableToolbarDecorator<OMInterval, Object[]> decorator = TableToolbarDecorator.create();
		TimeUnitsIntervalEnum unit = schedule.getTimeUnitsInterval();
		Function<String, Object> value = text -> switch (schedule.getValueType()) {
		case onOff -> switch (text.trim()) {
			case "true" -> true;
			case "false" -> false;
			default -> throw new IllegalArgumentException(ErrorMessages.invalidValue);
			};
		case integer -> Integer.valueOf(text.trim());
		case double_ -> Double.valueOf(text.trim());
		};
		decorator.setElementCreator(idx -> {
			double start = idx == 0 ? 0 : (Double) decorator.getTableInput().get(idx - 1)[1];
			return new Object[] { start, start + 1, schedule.getValueType() == ValueTypeEnum.onOff ? Boolean.TRUE : schedule.getDefaultValue() };
		}).setModelToTableInputConverter(intervals -> intervals.stream()
				.map(i -> new Object[] { (double) i.getStart() / unit.getMilliseconds(), (double) i.getEnd() / unit.getMilliseconds(), i.getValue() })
				.collect(Collectors.toList()))
				.setTableToModelInputConverter(rows -> rows.stream().map(row -> (OMInterval) new Interval(ScheduleUtils.getValueInMilliseconds((Double) row[0], unit),
						ScheduleUtils.getValueInMilliseconds((Double) row[1], unit), row[2])).collect(Collectors.toList()))
				.addColumnDescriptor(column(Labels.start, row -> (Double) row[0], Double::valueOf, (row, start) -> row[0] = start))
				.addColumnDescriptor(column(Labels.end, row -> (Double) row[1], Double::valueOf, (row, end) -> row[1] = end))
				.addColumnDescriptor(column(Labels.value, row -> row[2], value, (row, v) -> row[2] = v));
		return decorator;
	}

	/**
	 * A chart's data items, its children: title, value (a data sequence's value expression, else
	 * the item's expression) and colour as #RRGGBB (a histogram item's colours of its PDF, CDF,
	 * mean and low and high percents; a plot item's line width and point style). A new item (of the kind the chart shows, its
	 * colour left to the chart) is added by its create command and a removed one by its delete
	 * command; a cell changes its item's property by the property's command.
	 */
	public static TableToolbarDecorator<OMExpression, OMExpression> createItemsTableToolbarDecorator(AbstractChart chart) {
		TableToolbarDecorator<OMExpression, OMExpression> decorator = TableToolbarDecorator.create();
		Function<OMExpression, String> valueProperty = item -> item instanceof OMDataSequenceExpression ? "Item Value Expression" : "Item Expression";
		decorator.setElementCreator(idx -> {
			OMExpression item = (OMExpression) ElementCreator.createElement(chart.getItemType(), chart);
			if (item instanceof OMDataSequenceExpression sequence) {
				sequence.setUseValueExpression(true);
			}
			return item;
		}).setModelToTableInputConverter(ArrayList::new).setCopyPossible(false).setUpAction(null).setDownAction(null).setAction(() -> {
			List<OMExpression> rows = decorator.getTableInput();
			CompoundCommand command = new CompoundCommand();
			for (OMExpression item : new ArrayList<>(chart.getItemExpressions())) {
				if (!rows.contains(item)) {
					command.addCommand(PropertyChangeCommandFactory.createDeleteCommand(item));
				}
			}
			for (OMExpression row : rows) {
				if (!chart.getItemExpressions().contains(row)) {
					command.addCommand(PropertyChangeCommandFactory.createCreateCommand(chart, row));
				}
			}
			if (!command.isEmpty()) {
				MireMexWorkspace.getCommandStack().execute(command);
			}
		});
		decorator.addColumnDescriptor(column(Labels.title, item -> (String) ModelUtilities.getPropertyValue(item, "Item Title"), String::valueOf,
				(item, title) -> change(item, "Item Title", title)));
		decorator.addColumnDescriptor(column(Labels.value, item -> (String) ModelUtilities.getPropertyValue(item, valueProperty.apply(item)), String::valueOf,
				(item, value) -> change(item, valueProperty.apply(item), value)));
		if (OMColoredExpression.class.isAssignableFrom(chart.getItemType())) {
			decorator.addColumnDescriptor(TableFactory.<OMExpression, Integer> column(Labels.color, item -> ((OMColoredExpression) item).getColor(),
					ElementPropertiesBuilder::color, (item, color) -> change(item, "Item Color", color)).setValueToStringConverter(ElementPropertiesBuilder::colorText));
		}
		if (OMPlotExpression.class.isAssignableFrom(chart.getItemType())) {
			decorator.addColumnDescriptor(TableFactory.<OMExpression, Double> column(Labels.lineWidth, item -> ((OMPlotExpression) item).getLineWidth(),
					Double::valueOf, (item, width) -> change(item, "Item Line Width", width)));
			decorator.addColumnDescriptor(TableFactory.<OMExpression, PointStyleEnum> column(Labels.pointStyle, item -> ((OMPlotExpression) item).getPointStyle(),
					PointStyleEnum::valueOf, (item, style) -> change(item, "Item Point Style", style)));
		}
		if (OMHistogramExpression.class.isAssignableFrom(chart.getItemType())) {
			for (String shown : List.of("PDF", "CDF", "Mean", "Low Percent", "High Percent")) {
				decorator.addColumnDescriptor(TableFactory.<OMExpression, Integer> column(Labels.color + " " + shown, item -> (Integer) ModelUtilities.getPropertyValue(item, "Item Color " + shown),
						ElementPropertiesBuilder::color, (item, color) -> change(item, "Item Color " + shown, color)).setValueToStringConverter(ElementPropertiesBuilder::colorText));
			}
		}
		return decorator;
	}

	/**
	 * The statecharts of an agent link's agent type, a row a statechart by its entry point, checked
	 * where the link hands received messages to it: a check adds the link's reference to the entry
	 * point, and clearing it removes that reference.
	 */
	public static TableToolbarDecorator<OMItemReference<OMEntryPoint>, OMEntryPoint> createStatechartsTableToolbarDecorator(OMAgentLink link,
			Consumer<List<?>> set) {
		TableToolbarDecorator<OMItemReference<OMEntryPoint>, OMEntryPoint> decorator = TableToolbarDecorator.create();
		OMActiveObjectClass agentType = ModelUtilities.getParentAoc(link);
		decorator.setChecked(true).setCheckValueGetter(entry -> link.getStatechartRefs().stream().anyMatch(ref -> ref.getElement() == entry))
				.setCheckValueSetter((entry, checked) -> {
					List<OMItemReference<OMEntryPoint>> refs = new ArrayList<>(link.getStatechartRefs());
					refs.removeIf(ref -> ref.getElement() == entry);
					if (checked) {
						refs.add(new ItemReference<>(entry));
					}
					set.accept(refs);
				}).setModelToTableInputConverter(refs -> agentType == null ? new ArrayList<>()
						: agentType.getStatecharts().stream().map(OMStatechart::getEntryPoint).filter(Objects::nonNull).collect(Collectors.toList()))
				.setRemoveAction(null).setCopyPossible(false).setUpAction(null).setDownAction(null)
				.addColumnDescriptor(TableColumnDescriptor.<OMEntryPoint, String> create().setName(Labels.name).setValueGetter(OMEntryPoint::getName));
		return decorator;
	}

	/**
	 * An image's files, a row a file: its path, relative to the model's folder or absolute. A file
	 * the model holds no resource of becomes one, by the resource's create command, in the command
	 * that sets the image's files; a row left empty is no file.
	 */
	public static TableToolbarDecorator<OMResourceReference, String[]> createImagesTableToolbarDecorator(Image image) {
		TableToolbarDecorator<OMResourceReference, String[]> decorator = TableToolbarDecorator.create();
		decorator.setElementCreator(idx -> new String[] { "" })
				.setModelToTableInputConverter(refs -> refs.stream().map(ref -> new String[] { ref.getFileName() }).collect(Collectors.toList()))
				.setAction(() -> {
					OMModel model = image.getModel();
					ResourceManager resources = ModelWorkSupport.getFor(model).getResourceManager();
					CompoundCommand command = new CompoundCommand();
					Map<Path, OMResource> created = new HashMap<>();
					List<OMResourceReference> refs = new ArrayList<>();
					for (String[] row : decorator.getTableInput()) {
						if (!row[0].isBlank()) {
							Path path = Paths.get(model.getModelFolder()).resolve(row[0]).normalize();
							OMResource resource = resources.find(path);
							if (resource == null) {
								resource = created.computeIfAbsent(path, file -> {
									OMResource made = NewResourceCommand.createNewResource(resources, model, file);
									command.addCommand(PropertyChangeCommandFactory.createCreateCommand(model, made));
									return made;
								});
							}
							refs.add(new ResourceReference(resource));
						}
					}
					if (!refs.equals(image.getImageResourceRefs())) {
						command.addCommand(PropertyChangeCommandFactory.createCommand(image, "Images", refs));
						MireMexWorkspace.getCommandStack().execute(command);
					}
				}).addColumnDescriptor(column(Labels.filePath, row -> row[0], String::trim, (row, file) -> row[0] = file));
		return decorator;
	}

	/**
	 * An options list's options, its children, by name in their order: a new option (under a free
	 * name) is added by its create command and a removed one by its delete command; a name typed
	 * renames its option by the name's command, once the check of names passes.
	 */
	public static TableToolbarDecorator<OMOption, OMOption> createOptionsTableToolbarDecorator(OMOptionsList list) {
		TableToolbarDecorator<OMOption, OMOption> decorator = TableToolbarDecorator.create();
		decorator.setElementCreator(idx -> {
			OMOption option = OM8.newAME(OMOption.class, list);
			option.setName(ModelUtilities.makeUniqueName("option", decorator.getTableInput()));
			return option;
		}).setModelToTableInputConverter(ArrayList::new).setCopyPossible(false).setUpAction(null).setDownAction(null).setAction(() -> {
			CompoundCommand command = new CompoundCommand();
			new ArrayList<>(list.getOptions()).stream().filter(option -> !decorator.getTableInput().contains(option))
					.forEach(option -> command.addCommand(PropertyChangeCommandFactory.createDeleteCommand(option)));
			decorator.getTableInput().stream().filter(option -> !list.getOptions().contains(option))
					.forEach(option -> command.addCommand(PropertyChangeCommandFactory.createCreateCommand(list, option)));
			if (!command.isEmpty()) {
				MireMexWorkspace.getCommandStack().execute(command);
			}
		});
		return decorator.addColumnDescriptor(TableFactory.<OMOption, String> column(Labels.name, OMOption::getName, String::trim,
				(option, name) -> MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(option, "Name", name)))
				.setValidator((option, name) -> {
					IStatus status = UserInputValidator.validatePropertyValue(option, "Name", name);
					return status.isOK() ? null : status.getMessage();
				}));
	}

	/**
	 * A population's statistics, a row each: its name, type (count, sum, average, min or max),
	 * condition and expression. A new one (a count under a free name) is added and a removed one
	 * removed by the commands of the "Statistics" list; a cell typed changes its property by the
	 * property's command, a name once the check of names passes and a type that is one of the types.
	 */
	public static TableToolbarDecorator<OMStatisticsItem, OMStatisticsItem> createStatisticsTableToolbarDecorator(OMEmbeddedObject population) {
		TableToolbarDecorator<OMStatisticsItem, OMStatisticsItem> decorator = TableToolbarDecorator.create();
		ALObservableListCommandFactory<OMStatisticsItem> commands = new ALObservableListCommandFactory<>(population, "Statistics");
		decorator.setElementCreator(idx -> {
			StatisticsItem item = new StatisticsItem();
			item.setName(ModelUtilities.makeUniqueName("statistics", decorator.getTableInput()));
			item.setType(StatisticsTypeEnum.count);
			item.setParent(population);
			return item;
		}).setModelToTableInputConverter(ArrayList::new).setCopyPossible(false).setUpAction(null).setDownAction(null).setAction(() -> {
			CompoundCommand command = new CompoundCommand();
			new ArrayList<>(population.getStatistics()).stream().filter(item -> !decorator.getTableInput().contains(item))
					.forEach(item -> command.addCommand(commands.createRemoveCommand(item)));
			decorator.getTableInput().stream().filter(item -> !population.getStatistics().contains(item))
					.forEach(item -> command.addCommand(commands.createAddCommand(item)));
			if (!command.isEmpty()) {
				MireMexWorkspace.getCommandStack().execute(command);
			}
		});
		return decorator.addColumnDescriptor(TableFactory.<OMStatisticsItem, String> column(Labels.name, OMStatisticsItem::getName, String::trim,
				(item, name) -> change(item, "Name", name)).setValidator((item, name) -> {
					IStatus status = UserInputValidator.validatePropertyValue(item, "Name", name);
					return status.isOK() ? null : status.getMessage();
				}))
				.addColumnDescriptor(column(Labels.type, OMStatisticsItem::getType, text -> StatisticsTypeEnum.valueOf(text.trim()), (item, type) -> change(item, "Type", type)))
				.addColumnDescriptor(column(Labels.condition, OMStatisticsItem::getCondition, String::trim, (item, condition) -> change(item, "Condition", condition)))
				.addColumnDescriptor(column(Labels.expression, OMStatisticsItem::getExpression, String::trim, (item, expression) -> change(item, "Item Expression", expression)));
	}

	/** a field of a parameter's value shown in a column: its text and how a copy of the value takes a typed text */
	private record ValueField<V>(String name, Function<V, String> text, BiConsumer<V, String> set) {
	}

	private static <V> ValueField<V> codeField(String name, Function<V, ICodeValue> get, BiConsumer<V, ICodeValue> set) {
		return new ValueField<>(name, value -> get.apply(value) == null ? "" : get.apply(value).getCode(), (value, text) -> set.accept(value, new CodeValue(text)));
	}

	private static <V, E extends Enum<E>> ValueField<V> typeField(Class<E> type, Function<V, E> get, BiConsumer<V, E> set) {
		return new ValueField<>(Labels.type, value -> get.apply(value).name(), (value, text) -> set.accept(value, Enum.valueOf(type, text.trim())));
	}

	/**
	 * The values an experiment gives its top-level agent's parameters, a row a parameter in the
	 * order of the agent type, as the property source numbers them ("Range Variation Parameter
	 * Value 0", ...): the parameter's name, then the fields of its value. A cell typed sets the
	 * parameter's value, a copy of the one it has (or a new one) with that field changed, by the
	 * property's command; a text the field does not take (a type it has not) is refused. Rows are
	 * neither added nor removed.
	 *
	 * @param value the parameter's value, null where it has none
	 * @param copy a copy of the parameter's value (null: a new value) for the experiment
	 */
	private static <V> TableToolbarDecorator<OMParameter, OMParameter> createParameterValuesTableToolbarDecorator(OMExperiment experiment, String prefix,
			Function<OMParameter, V> value, BiFunction<OMParameter, V, V> copy, List<ValueField<V>> fields) {
		TableToolbarDecorator<OMParameter, OMParameter> decorator = TableToolbarDecorator.create();
		decorator.setModelToTableInputConverter(ignored -> experiment.getActiveObjectClass() == null ? new ArrayList<>()
				: new ArrayList<>(experiment.getActiveObjectClass().getParameters())).setRemoveAction(null).setCopyPossible(false).setUpAction(null).setDownAction(null)
				.addColumnDescriptor(TableColumnDescriptor.<OMParameter, String> create().setName(Labels.parameter).setValueGetter(OMParameter::getName));
		for (ValueField<V> field : fields) {
			decorator.addColumnDescriptor(TableFactory.<OMParameter, String> column(field.name(), parameter -> value.apply(parameter) == null ? "" : field.text().apply(value.apply(parameter)),
					text -> {
						field.set().accept(copy.apply(null, null), text);
						return text;
					}, (parameter, text) -> {
						V changed = copy.apply(parameter, value.apply(parameter));
						field.set().accept(changed, text);
						MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand((OMAbstractModelElement) experiment,
								prefix + experiment.getActiveObjectClass().getParameters().indexOf(parameter), changed));
					}));
		}
		return decorator;
	}

	private static <V extends OMFreeformParamValue> V freeform(V copy, OMFreeformParamValue original) {
		if (original != null) {
			copy.setExpression(original.getExpression());
		}
		return copy;
	}

	/**
	 * A parameter variation's parameters: each fixed at its value or varied over a range, from a
	 * minimum to a maximum by a step.
	 */
	public static TableToolbarDecorator<OMParameter, OMParameter> createRangeVariationTableToolbarDecorator(OMParamVariationExperiment experiment) {
		return createParameterValuesTableToolbarDecorator(experiment, "Range Variation Parameter Value ", experiment.getRangeVariationParamValues()::getParameterValue,
				(parameter, original) -> {
					RangeVariationParamValue copy = freeform(new RangeVariationParamValue(experiment, parameter), original);
					if (original != null) {
						copy.setType(original.getType());
						copy.setFrom(original.getFrom());
						copy.setTo(original.getTo());
						copy.setStep(original.getStep());
					}
					return copy;
				}, List.of(typeField(RangeVariationParamTypeEnum.class, OMRangeVariationParamValue::getType, OMRangeVariationParamValue::setType),
						codeField(Labels.value, OMRangeVariationParamValue::getExpression, OMRangeVariationParamValue::setExpression),
						codeField(Labels.min, OMRangeVariationParamValue::getFrom, OMRangeVariationParamValue::setFrom),
						codeField(Labels.max, OMRangeVariationParamValue::getTo, OMRangeVariationParamValue::setTo),
						codeField(Labels.step, OMRangeVariationParamValue::getStep, OMRangeVariationParamValue::setStep)));
	}

	/**
	 * An optimization's parameters: each fixed at its value or a decision variable (continuous,
	 * discrete or boolean) searched from its minimum to its maximum by its step, starting at the
	 * suggested value.
	 */
	public static TableToolbarDecorator<OMParameter, OMParameter> createOptimizationParametersTableToolbarDecorator(OMOptimizationExperiment experiment) {
		return createParameterValuesTableToolbarDecorator(experiment, "Parameter Value ", experiment.getParameterValuesStore()::getParameterValue,
				(parameter, original) -> {
					OMOptimizationExperimentParamValue copy = new OptimizationExperimentParamValue(parameter);
					if (original != null) {
						copy.setType(original.getType());
						copy.setValue(original.getValue());
						copy.setMin(original.getMin());
						copy.setMax(original.getMax());
						copy.setStep(original.getStep());
						copy.setSuggestedValue(original.getSuggestedValue());
					}
					return copy;
				}, List.of(typeField(OptimizationParamTypeEnum.class, OMOptimizationExperimentParamValue::getType, OMOptimizationExperimentParamValue::setType),
						codeField(Labels.value, OMOptimizationExperimentParamValue::getValue, OMOptimizationExperimentParamValue::setValue),
						codeField(Labels.min, OMOptimizationExperimentParamValue::getMin, OMOptimizationExperimentParamValue::setMin),
						codeField(Labels.max, OMOptimizationExperimentParamValue::getMax, OMOptimizationExperimentParamValue::setMax),
						codeField(Labels.step, OMOptimizationExperimentParamValue::getStep, OMOptimizationExperimentParamValue::setStep),
						codeField(Labels.suggested, OMOptimizationExperimentParamValue::getSuggestedValue, OMOptimizationExperimentParamValue::setSuggestedValue)));
	}

	/**
	 * The stop conditions a run of the experiment has besides its stop time, a row a condition: its
	 * expression, typed as "Stop Condition 0", ... by the property's command.
	 */
	public static TableToolbarDecorator<OMConditionBase, OMConditionBase> createStopConditionsTableToolbarDecorator(OMMultipleRunsExperiment experiment) {
		TableToolbarDecorator<OMConditionBase, OMConditionBase> decorator = TableToolbarDecorator.create();
		decorator.setModelToTableInputConverter(ignored -> new ArrayList<>(experiment.getModelTimeProperties().getAdditionalStopConditions()))
				.setRemoveAction(null).setCopyPossible(false).setUpAction(null).setDownAction(null)
				.addColumnDescriptor(column(Labels.expression, OMConditionBase::getExpression, String::trim,
						(condition, expression) -> MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(experiment,
								"Stop Condition " + decorator.getTableInput().indexOf(condition), expression))));
		return decorator;
	}

	/**
	 * An optimization's constraints or requirements, a row each: whether it is checked, its
	 * expression, how it is compared and the bound. A row added takes its place once its
	 * expression is typed, a row removed leaves, and a cell typed changes a copy of its row, each
	 * by the command of the list ("Constraints"); the expression of a row there is typed by the
	 * command of the row, as the property source numbers them ("Constraint 0", ...). A blank
	 * expression is refused, as the property source refuses it.
	 *
	 * @param copy a new item of an expression (with no original) or a copy of the original
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <C extends OMConditionBase, E extends Enum<E>> TableToolbarDecorator<C, C> createConditionsTableToolbarDecorator(OMOptimizationExperiment experiment,
			String row, Supplier<List<C>> list, Class<E> types, BiFunction<String, C, C> copy) {
		TableToolbarDecorator<C, C> decorator = TableToolbarDecorator.create();
		BiConsumer<Integer, C> replace = (index, changed) -> {
			List<C> items = new ArrayList<>(list.get());
			if (changed == null) {
				items.remove((int) index);
			} else if (index < items.size()) {
				items.set(index, changed);
			} else {
				items.add(changed);
			}
			MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(experiment, row + "s", items));
		};
		BiFunction<C, Consumer<C>, C> changed = (item, change) -> {
			C result = copy.apply(item.getExpression(), item);
			change.accept(result);
			return result;
		};
		Function<C, Integer> index = item -> decorator.getTableInput().indexOf(item);
		decorator.setElementCreator(idx -> copy.apply("", null)).setModelToTableInputConverter(ignored -> new ArrayList<>(list.get()))
				.setRemoveAction(() -> {
					int selected = decorator.getTable().getSelectionIndex();
					if (selected >= 0 && selected < list.get().size()) {
						replace.accept(selected, null);
					}
				}).setCopyPossible(false).setUpAction(null).setDownAction(null)
				.addColumnDescriptor(column(Labels.enabled, OMConditionBase::isEnabled, text -> Boolean.valueOf(bool(text)), (item, enabled) -> {
					if (index.apply(item) < list.get().size()) {
						replace.accept(index.apply(item), changed.apply(item, c -> c.setEnabled(enabled)));
					}
				})).addColumnDescriptor(column(Labels.expression, OMConditionBase::getExpression, text -> {
					if (text.isBlank()) {
						throw new IllegalArgumentException(ErrorMessages.invalidValue);
					}
					return text.trim();
				}, (item, expression) -> {
					if (index.apply(item) < list.get().size()) {
						MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(experiment, row + " " + index.apply(item), expression));
					} else {
						replace.accept(index.apply(item), copy.apply(expression, null));
					}
				})).addColumnDescriptor(column(Labels.type, item -> (E) ((Enum) type(item)), text -> Enum.valueOf(types, text.trim()), (item, type) -> {
					if (index.apply(item) < list.get().size()) {
						replace.accept(index.apply(item), changed.apply(item, c -> type(c, type)));
					}
				})).addColumnDescriptor(column(Labels.bound, item -> item instanceof OMConstraint c ? c.getBound() : ((OMRequirement) item).getBound(), Double::valueOf,
						(item, bound) -> {
							if (index.apply(item) < list.get().size()) {
								replace.accept(index.apply(item), changed.apply(item, c -> {
									if (c instanceof OMConstraint constraint) {
										constraint.setBound(bound);
									} else {
										((OMRequirement) c).setBound(bound);
									}
								}));
							}
						}));
		return decorator;
	}

	/**
	 * @return true or false as typed
	 * @throws IllegalArgumentException for any other text
	 */
	private static String bool(String text) {
		if (!text.trim().equals("true") && !text.trim().equals("false")) {
			throw new IllegalArgumentException(ErrorMessages.invalidValue);
		}
		return text.trim();
	}

	private static Enum<?> type(OMConditionBase item) {
		return item instanceof OMConstraint constraint ? constraint.getType() : ((OMRequirement) item).getType();
	}

	private static void type(OMConditionBase item, Enum<?> type) {
		if (item instanceof OMConstraint constraint) {
			constraint.setType((ConstraintTypeEnum) type);
		} else {
			((OMRequirement) item).setType((RequirementTypeEnum) type);
		}
	}

	/**
	 * The values of the parameters that an agent type, an embedded object or an experiment gives, a
	 * row a parameter: its name and the code of its value, which the element's property source holds
	 * as "Parameter Value N" (a parameter given no value shows its default). A value typed keeps its
	 * unit.
	 */
	public static TableToolbarDecorator<OMParamValue, Integer> createParameterValuesTableToolbarDecorator(OMAbstractModelElement element) {
		TableToolbarDecorator<OMParamValue, Integer> decorator = createIndexedRowsTableToolbarDecorator();
		return decorator.addColumnDescriptor(TableColumnDescriptor.<Integer, String> create().setName(Labels.name)
				.setValueGetter(index -> ((IParameterized) element).getParamValues().get(index).getParameter().getName()))
				.addColumnDescriptor(indexedColumn(element, Labels.value, "Parameter Value ", TableFactory::code, (held, typed) -> held instanceof CodeUnitValue<?> unit
						? unit.copy(new CodeValue(typed)) : held instanceof IStringCodeValue code ? code.copy(typed) : new CodeValue(typed)));
	}

	/**
	 * Rows that an element's property source holds under a prefix and an index ("Parameter Value 0",
	 * "Parameter Value 1" ...), a row an index of the list that the element holds them in; the element
	 * holds the rows, so none is added, removed or moved here. Each kind of row adds its columns
	 * ({@link #indexedColumn}).
	 */
	public static <M> TableToolbarDecorator<M, Integer> createIndexedRowsTableToolbarDecorator() {
		TableToolbarDecorator<M, Integer> decorator = TableToolbarDecorator.create();
		return decorator.setModelToTableInputConverter(list -> IntStream.range(0, list == null ? 0 : list.size()).boxed().collect(Collectors.toList()))
				.setRemoveAction(null).setCopyPossible(false).setUpAction(null).setDownAction(null);
	}

	/**
	 * @return an editable column of the rows' values under the prefix, read through the element's
	 *         property source: a text typed that the check of user input refuses is kept out,
	 *         another becomes the value {@code value} makes of the value held and the text, set by
	 *         the property's change command (undone as any edit)
	 */
	public static TableColumnDescriptor<Integer, String> indexedColumn(OMAbstractModelElement element, String name, String prefix,
			Function<Object, String> text, BiFunction<Object, String, Object> value) {
		return TableFactory.<Integer, String> column(name, index -> text.apply(ModelUtilities.getPropertyValue(element, prefix + index)), typed -> typed,
				(index, typed) -> {
					Object held = ModelUtilities.getPropertyValue(element, prefix + index);
					if (!typed.equals(text.apply(held))) {
						MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(element, prefix + index, value.apply(held, typed)));
					}
				}).setValidator((index, typed) -> {
					IStatus status = UserInputValidator.validatePropertyValue(element, prefix + index, typed);
					return status.isOK() ? null : status.getMessage() == null ? ErrorMessages.invalidValue : status.getMessage();
				});
	}

	/** @return the code of a code value, empty for none */
	private static String code(Object value) {
		return value instanceof ICodeValue code && code.getCode() != null ? code.getCode() : "";
	}

	private static void change(OMAbstractModelElement item, String propertyName, Object value) {
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(item, propertyName, value));
	}

	/**
	 * @return an editable text column of the rows' values, a value typed being refused when it
	 *         doesn't parse
	 */
	private static <T, V> TableColumnDescriptor<T, V> column(String name, Function<T, V> getter, Function<String, V> parse, BiConsumer<T, V> set) {
		TableColumnDescriptor<T, V> result = TableColumnDescriptor.create();
		return result.setName(name).setValueGetter(getter).setStringToValueConverter(parse).setEditable(true)
				.setCellEditorType(CellEditorTypeEnum.TEXT).setEditAction(set);
	}
}
