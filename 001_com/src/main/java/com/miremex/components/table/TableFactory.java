package com.miremex.components.table;

import com.miremex.objectmodel.elements.OMRangeValue;
import com.miremex.objectmodel.elements.RangeValue;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.Labels;
import com.miremex.util.CopiableSupport;

import java.util.List;

/**
 * Factory class for tables used to edit {@link OMCustomDistribution}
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
}
