/*
 * Turns model parameters and outputs into run configuration inputs and outputs, and wraps each
 * batch as a replace-all command on the parent's observable input or output list. Display names
 * come from a parameter label, a chart's title or nearby caption, or by splitting the element name
 * into words. Parameter default-value code is checked and converted to a cloud value string by
 * data type. The static maps hold Java type names and named numeric constants; they are filled
 * once in static initializers and only read afterwards. The large-dataset helpers collect names
 * for a warning status.
 */
package com.miremex.objectmodel.support.cloud;

import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ModelDataTypeDto;
import com.miremex.cloud.util.StringUtils;
import com.miremex.codegen.EngineConstantEnums;
import com.miremex.internal.util.DateCodeParser;
import com.miremex.internal.util.UniqueElementNames;
import com.miremex.objectmodel.commands.ALObservableListCommandFactory;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.IModelElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ITitledExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.OMPredefParamValue;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.bd;
import com.miremex.ui.dg;
import com.miremex.ui.ContainerElementFactory;
import com.miremex.util.CodeParsingUtils;
import com.miremex.util.IdGenerator;
import com.miremex.util.ui.HumanReadableEnums;

import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RunConfigurationUtils {
	/**
	 * Inputs and datasets count as large at 2000 or more. The same number is formatted into the
	 * large-dataset warning text.
	 */
	public static final int LARGE_DATASET_SIZE = 2_000;
	/**
	 * Used with matches(), so the whole chart name must be dg.j or dg.k followed by zero or more
	 * digits.
	 */
	private static final Pattern DEFAULT_CHART_NAME = Pattern
			.compile("(?:" + dg.j + "|" + dg.k + ")\\d*");
	/**
	 * Matches dg.l alone, or dg.l followed by one space and digits.
	 */
	private static final Pattern DEFAULT_TITLE = Pattern
			.compile(dg.l + "(?: \\d+)?");

	/**
	 * Java type name to cloud type, keyed by primitive, simple and qualified spellings. dataTypeOf
	 * throws for any name missing here, e.g. "char" or "double[]".
	 */
	private static final Map<String, ModelDataTypeDto> DATA_TYPES = new HashMap<>();

	static {
		// float is widened to DOUBLE, and byte and short to INTEGER.
		Stream.of("double", "Double", "java.lang.Double", "float", "Float",
				"java.lang.Float").forEach(t -> DATA_TYPES.put(t,
						ModelDataTypeDto.DOUBLE));
		Stream.of("int", "Integer", "java.lang.Integer", "byte", "Byte",
				"java.lang.Byte", "short", "Short", "java.lang.Short")
				.forEach(t -> DATA_TYPES.put(t, ModelDataTypeDto.INTEGER));
		Stream.of("long", "Long", "java.lang.Long")
				.forEach(t -> DATA_TYPES.put(t, ModelDataTypeDto.LONG));
		Stream.of("boolean", "Boolean", "java.lang.Boolean")
				.forEach(t -> DATA_TYPES.put(t, ModelDataTypeDto.BOOLEAN));
		Stream.of("String", "java.lang.String")
				.forEach(t -> DATA_TYPES.put(t, ModelDataTypeDto.STRING));
		Stream.of("Date", "java.util.Date")
				.forEach(t -> DATA_TYPES.put(t, ModelDataTypeDto.DATE_TIME));
	}

	/**
	 * Fallback names for tryParseDouble when Double.valueOf fails. Keys are exact and
	 * case-sensitive: "Infinity" already parses through Double.valueOf, while lowercase "infinity"
	 * is found here.
	 */
	private static final Map<String, Double> DOUBLE_CONSTANTS;

	static {
		DOUBLE_CONSTANTS = new HashMap<>();
		Stream.of("infinity", "+infinity", "Double.POSITIVE_INFINITY").forEach(
				c -> DOUBLE_CONSTANTS.put(c, Double.POSITIVE_INFINITY));
		Stream.of("-infinity", "Double.NEGATIVE_INFINITY",
				"-Double.POSITIVE_INFINITY").forEach(
						c -> DOUBLE_CONSTANTS.put(c,
								Double.NEGATIVE_INFINITY));
		DOUBLE_CONSTANTS.put("Double.NaN", Double.NaN);
		DOUBLE_CONSTANTS.put("Double.MIN_VALUE", Double.MIN_VALUE);
		DOUBLE_CONSTANTS.put("Double.MAX_VALUE", Double.MAX_VALUE);
		DOUBLE_CONSTANTS.put("Double.MIN_NORMAL", Double.MIN_NORMAL);
		DOUBLE_CONSTANTS.put("PI", Math.PI);
		DOUBLE_CONSTANTS.put("E", Math.E);
	}

	private static final Map<String, Integer> INTEGER_CONSTANTS;

	static {
		INTEGER_CONSTANTS = new HashMap<>();
		INTEGER_CONSTANTS.put("Integer.MIN_VALUE", Integer.MIN_VALUE);
		INTEGER_CONSTANTS.put("Integer.MAX_VALUE", Integer.MAX_VALUE);
	}

	private static final Map<String, Long> LONG_CONSTANTS;

	static {
		LONG_CONSTANTS = new HashMap<>();
		LONG_CONSTANTS.put("Long.MIN_VALUE", Long.MIN_VALUE);
		LONG_CONSTANTS.put("Long.MAX_VALUE", Long.MAX_VALUE);
	}

	/**
	 * Both groups are lazy but matches() must consume everything. "1 / 3" gives "1" and "3", while
	 * "1/2/4" gives "1" and "2/4", which then fails to parse as a double.
	 */
	private static final Pattern FRACTION = Pattern
			.compile("(.+?)\\s*\\/\\s*(.+?)");

	/**
	 * Each output gets a new element with a fresh id, a display name, a reference and the parent.
	 * The new elements are spliced in at position, and the returned command swaps in the whole
	 * list. Zero outputs throws IllegalArgumentException, and a position outside 0..size makes
	 * addAll throw.
	 */
	public static ICommand createAddOutputsCommand(OMRunConfiguration parent,
			int position, IOutput... outputs) {
		if (0 == outputs.length) {
			throw new IllegalArgumentException();
		}

		List<OMRunConfigurationOutput> cloudOutputs = Arrays.stream(outputs)
				.map(output -> {
					OMRunConfigurationOutput ret = ContainerElementFactory.create(
							OMRunConfigurationOutput.class, parent.getModel());
					ret.setId(IdGenerator.getId());
					ret.setName(humanReadableName(output));
					ret.setOutputReference(createReference(output));
					ret.setParent(parent);
					return ret;
				}).collect(Collectors.toList());

		// Works on a copy, so the parent's own list is not modified here.
		List<OMRunConfigurationOutput> addedOutputs = new ArrayList<>(
				parent.getOutputsList());
		addedOutputs.addAll(position, cloudOutputs);
		int end = position + cloudOutputs.size();
		// cloudOutputs and addedOutputs hold the same instances, so whatever makeUnique does to
		// these elements also shows in the list the command installs.
		UniqueElementNames.makeUnique(cloudOutputs, parent.getOutputsList());

		return new ALObservableListCommandFactory<OMRunConfigurationOutput>(
				parent, "OUTPUT_REFERENCES")
						.createReplaceAllCommand(() -> addedOutputs);
	}

	/**
	 * Item references are tested first, so a type that implements both interfaces gets an
	 * ItemReference. Null or any other type falls through to the RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IReferencable> IReference<T> createReference(
			T referencable) {
		if (referencable instanceof IItemReferencable) {
			return (IReference<T>) new ItemReference(
					(IItemReferencable) referencable);
		}

		if (referencable instanceof IClassReferencable) {
			return (IReference<T>) new ClassReference(
					(IClassReferencable) referencable);
		}

		throw new RuntimeException(
				"Invalid type of referencable: " + referencable);
	}

	/**
	 * New inputs are placed ahead of the existing ones only temporarily, because
	 * createReplaceAllCommand reorders the whole list by parameter position. Zero inputs throws
	 * IllegalArgumentException.
	 */
	public static ICommand createAddInputsCommand(OMRunConfiguration parent,
			IInput... inputs) {
		if (0 == inputs.length) {
			throw new IllegalArgumentException();
		}

		List<OMRunConfigurationInput> cloudInputs = Arrays.stream(inputs)
				.map(input -> {
					OMRunConfigurationInput ret = ContainerElementFactory.create(
							OMRunConfigurationInput.class, parent.getModel());
					ret.setName(humanReadableName(input));
					ret.setInputReference(createReference(input));
					ret.setParent(parent);
					return ret;
				}).collect(Collectors.toList());

		UniqueElementNames.makeUnique(cloudInputs, parent.getInputsList());
		cloudInputs.addAll(parent.getInputsList());
		return createReplaceAllCommand(parent, cloudInputs);
	}

	/**
	 * The supplier defers ordering until the command factory asks for the list, then sorts
	 * addedInputs in place. Each input is ranked by the index of its referenced element in the
	 * active object class's parameters. With parameters [a, b, c] and inputs referencing c then a,
	 * the result is a, c. An element not in the list gets -1 and sorts first.
	 */
	public static ICommand createReplaceAllCommand(OMRunConfiguration parent,
			final List<OMRunConfigurationInput> addedInputs) {
		Supplier<List<? extends OMRunConfigurationInput>> supplier = () -> {
			// Order inputs according to the parameter order
			Map<OMRunConfigurationInput, Integer> params = addedInputs.stream()
					.collect(Collectors.toMap(Function.identity(),
							in -> parent.getActiveObjectClass().getParameters()
									.indexOf(in.getInputReference()
											.getElement())));

			// Indices run from -1 to the list size, so the subtraction cannot overflow.
			addedInputs.sort((p1, p2) -> params.get(p1) - params.get(p2));
			return addedInputs;
		};
		return new ALObservableListCommandFactory<OMRunConfigurationInput>(
				parent, "INPUTS_REFERENCES")
						.createReplaceAllCommand(supplier);
	}

	/**
	 * Tries these sources in order. First, a non-empty parameter label. Second, for a chart with a
	 * default name and exactly one expression, that expression's non-default title. Third, the
	 * single one-line Text whose anchor lies in or just above the chart. Otherwise the element
	 * name goes through createHumanReadableName, after the extension is dropped for resources.
	 */
	@SuppressWarnings("unchecked")
	public static String humanReadableName(IModelElement element) {
		if (element instanceof OMParameter) {
			OMParameter parameter = (OMParameter) element;
			String label =
					parameter.getParamEditor().getLabel();

			if (null != label && !label.isEmpty()) {
				return StringUtilities.toUpperCaseFirstLetter(label);
			}
		}
		if (element instanceof OMAbstractChart) {
			OMAbstractChart chart = (OMAbstractChart) element;
			if (DEFAULT_CHART_NAME.matcher(chart.getName()).matches()
					&& chart.getItemExpressions().size() == 1) {
				String title = chart.getItemExpressions().stream().findFirst()
						.filter(e -> e instanceof ITitledExpression)
						.map(e -> (ITitledExpression) e)
						.map(ITitledExpression::getTitle)
						.filter(t -> !DEFAULT_TITLE.matcher(t).matches())
						.orElse(null);
				if (null != title && !title.isEmpty()) {
					return StringUtilities.toUpperCaseFirstLetter(title);
				}
			}
			if (chart.getParent() instanceof IReadContainer) {
				// Widens the area 40 units upward so a caption placed above the chart is caught. A
				// chart at y=100 with height 200 tests y from 60 to 300.
				final int chartTitleOffset = 40;
				Rectangle2D.Double bounds = new Rectangle2D.Double(
						chart.getX(),
						chart.getY() - chartTitleOffset, chart.getWidth(),
						chart.getHeight() + chartTitleOffset);
				// count drops to 0 on a second qualifying Text and the loop stops. Then no caption
				// is returned and naming falls back to the element name.
				int count = 1;
				String title = null;
				for (OMAbstractModelElement c : (Collection<OMAbstractModelElement>) (Collection<?>) ((IReadContainer) chart
						.getParent())
								.getChildren()) {
					if (c instanceof Text) {
						Text text = (Text) c;
						String textAreaTitle = text.getText();
						if (bounds.contains(text.getX(), text.getY())
								&& null != textAreaTitle
								&& !textAreaTitle.isEmpty()
								&& textAreaTitle.indexOf('\n') == -1) {
							if (null == title) {
								title = textAreaTitle;
							} else {
								count = 0;
							}
						}
					}
					if (0 == count) {
						break;
					}
				}
				if (1 == count && null != title) {
					return title;
				}
			}
		}
		String elementName = element.getName();
		// Cuts at the last dot only: "data.xlsx" becomes "data" and "a.b.c" becomes "a.b".
		if (element instanceof OMResource) {
			int i = elementName.lastIndexOf('.');
			if (i >= 0) {
				elementName = elementName.substring(0, i);
			}
		}

		return createHumanReadableName(elementName);
	}

	/**
	 * Leading underscores are skipped and the first letter is capitalised. A space goes before an
	 * uppercase letter that follows a lowercase letter or digit, or that begins a lowercase run;
	 * such a letter is itself lowercased. Each run of underscores becomes one space, and a space
	 * goes before a digit run. "maxSpeed2" gives "Max speed 2", "HTTPServer" gives "HTTP server",
	 * and "" gives "".
	 */
	public static String createHumanReadableName(
			String elementName) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < elementName.length(); ++i) {
			char ch = elementName.charAt(i);
			if (0 == stringBuffer.length()) {
				if (Character.isLowerCase(ch)) {
					ch = Character.toUpperCase(ch);
				} else if (ch == '_') {
					continue;
				}
			} else {
				char prev = stringBuffer.charAt(stringBuffer.length() - 1);
				if (Character.isUpperCase(ch)) {
					boolean toLowerCase = i != elementName.length() - 1
							&& Character.isLowerCase(elementName.charAt(i + 1));
					if (prev != ' ' && (Character.isLowerCase(prev)
							|| Character.isDigit(prev) || toLowerCase)) {
						stringBuffer.append(' ');
					}
					if (toLowerCase) {
						ch = Character.toLowerCase(ch);
					}
				} else if (ch == '_') {
					if (prev == ' ') {
						continue;
					}
					ch = ' ';
				} else if (Character.isDigit(ch) && !Character.isDigit(prev) && prev != ' ') {
					stringBuffer.append(' ');
				}
			}
			stringBuffer.append(ch);
		}
		return stringBuffer.toString();
	}

	/**
	 * Runs the whole preprocessing and keeps only the status. getParameterHumanReadableValue below
	 * does the same for the display value.
	 */
	public static IStatus checkParameterValueIsValid(OMParameter parameter) {
		return preprocessParameter(parameter).status;
	}

	public static String getParameterHumanReadableValue(OMParameter parameter) {
		return preprocessParameter(parameter).humanReadableValue;
	}

	/**
	 * Enumerable parameters are always typed STRING and resolved against the editor's predefined
	 * values. Other parameters are typed from their generated Java type and their default code is
	 * converted. A null default code is treated as "".
	 */
	public static PreprocessedCloudInput preprocessParameter(
			OMParameter parameter) {
		String defaultValue =
				parameter.getDefaultValue().getCode();
		String trimmed = null != defaultValue ? defaultValue
				.trim() : "";

		OMParameterEditor parameterEditor = parameter.getParamEditor();

		ModelDataTypeDto type = null;
		String units = null;
		IStatus status = Status.OK_STATUS;
		String cloudDefaultValueCode = "";
		String humanReadableValue = null;

		if (isCloudInputEnumerable(parameter)) {
			type = ModelDataTypeDto.STRING;

			List<OMPredefParamValue> predefParamValues = parameterEditor
					.getPredefParamValues();

			if (!predefParamValues.isEmpty()) {
				// Counts the items before the first one whose trimmed code equals the trimmed
				// default. If none matches, the count reaches the list size. For codes "1", "2",
				// "3" and default " 2 ", the index is 1.
				int indexOfDefaultValue = 0;

				for (Iterator<OMPredefParamValue> i = predefParamValues
						.iterator(); i.hasNext(); ++indexOfDefaultValue) {
					OMPredefParamValue pv = i.next();
					String code = pv.getValue().getCode().trim();
					if (Objects.equals(trimmed, code)) {
						break;
					}
				}

				if (indexOfDefaultValue == predefParamValues.size()) {
					status = new Status(IStatus.WARNING, "com.miremex.core8",
							String.format(
									"Default value %s of parameter %s doesn't match any item of the editor %s",
									trimmed, parameter.getName(),
									HumanReadableEnums.getText(
											parameterEditor.getEditorControlType())));
					// No match: a WARNING is raised and the first predefined value is used
					// instead.
					indexOfDefaultValue = 0;
				}
				OMPredefParamValue paramValue = predefParamValues
						.get(indexOfDefaultValue);
				cloudDefaultValueCode = getPredefinedParameterCloudOptionValue(
						paramValue, indexOfDefaultValue);
				humanReadableValue = paramValue.getName();
			} else {
				// With no predefined values, type is STRING, the cloud value stays "" and the
				// display value stays null.
				status = new Status(IStatus.ERROR, "com.miremex.core8",
						String.format(
								"Parameter %s with %s editor has no predefined values",
								parameter.getName(),
								HumanReadableEnums.getText(
										parameterEditor.getEditorControlType())));
			}
		} else {
			try {
				String t = ModelUtilities.getGeneratedType(parameter);
				// type is assigned only if dataTypeOf returns. Any exception in this block,
				// including from unit or value conversion, ends in the unsupported-type ERROR with
				// type left null.
				final ModelDataTypeDto dataType = type = dataTypeOf(t);
				if (parameter.getUnitType() != UnitType.NONE) {
					units = getCloudUnits(parameter.getUnitOfValue());
				}
				Optional<String> converted = convertToCloudValue(
						trimmed, dataType);
				// Unparseable code falls back to the type default with a WARNING. For example,
				// "abc" for an INTEGER parameter becomes "0".
				cloudDefaultValueCode = converted
						.orElseGet(() -> defaultCloudValue(dataType));
				humanReadableValue = cloudDefaultValueCode;
				if (!converted.isPresent()) {
					status = new Status(IStatus.WARNING, "com.miremex.core8",
							String.format(bd.nf,
									cloudDefaultValueCode, parameter.getName()));
				}
			} catch (Exception e) {
				status = new Status(IStatus.ERROR, "com.miremex.core8",
						String.format("Parameter %s has unsupported type %s",
								parameter.getName(),
								ModelUtilities.getGeneratedType(parameter)));
			}
		}
		return new PreprocessedCloudInput(type, units, cloudDefaultValueCode,
				humanReadableValue, status);
	}

	public static boolean isCloudInputEnumerable(OMParameter parameter) {
		return ModelUtilities.isCloudInputEnumerable(parameter);
	}

	public static String getPredefinedParameterCloudOptionValue(
			OMPredefParamValue predefParamOption, int index) {
		return ModelUtilities.getPredefinedParameterCloudOptionValue(predefParamOption, index);
	}
	
	/**
	 * Rethrows the checked lookup failure as an unchecked IllegalArgumentException.
	 */
	public static ModelDataTypeDto getCloudOutputType(
			OMOutput output) {
		try {
			return dataTypeOf(ModelUtilities.getGeneratedType(output));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static ModelDataTypeDto dataTypeOf(String type)
			throws Exception {
		ModelDataTypeDto ret = DATA_TYPES.get(type);
		if (null == ret) {
			throw new Exception(String.format("Unsupported java type: %s", type));
		}
		return ret;
	}

	/**
	 * Casts to Enum, so an IUnitEnum implementation that is not an enum throws ClassCastException.
	 */
	public static String getCloudUnits(IUnitEnum unitOfValue) {
		return EngineConstantEnums.getEngineConstant((Enum<?>) unitOfValue);
	}

	/**
	 * Value used for blank or unparseable input. DATE_TIME gives today's date at midnight in the
	 * system zone, in the form yyyy-MM-ddT00:00.
	 */
	static String defaultCloudValue(ModelDataTypeDto dataType) {
		switch (dataType) {
		case STRING:
			return "";
		case DOUBLE:
		case INTEGER:
		case LONG:
			return "0";
		case DATE_TIME:
			return LocalDateTime.of(LocalDate.now(), LocalTime.MIDNIGHT).toString();
		case BOOLEAN:
			return String.valueOf(false);
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Blank input always yields the type default, so an empty result means only that non-blank
	 * text failed to convert.
	 */
	public static Optional<String> convertToCloudValue(String value,
			ModelDataTypeDto type) {
		String trimmed = null != value ? value.trim() : "";
		if (trimmed.isEmpty()) {
			return Optional.of(defaultCloudValue(type));
		}

		Object converted = null;

		switch (type) {
		case STRING:
			// A null result from the unescape leaves converted null, so the Optional comes back
			// empty.
			converted = CodeParsingUtils.tryUnescapeStringLiteral(trimmed);
			break;

		// Accepts a number or named constant, or else a fraction of two such. "PI/2" gives about
		// 1.5708, and "1/0" gives positive infinity by double division.
		case DOUBLE:
			converted = tryParseDouble(trimmed);
			if (null == converted) {
				Matcher m = FRACTION.matcher(trimmed);
				if (m.matches()) {
					Double numerator = tryParseDouble(m.group(1));
					Double denominator = tryParseDouble(m.group(2));
					if (null != numerator && null != denominator) {
						converted = numerator / denominator;
					}
				}
			}
			if (null != converted) {
				converted = StringUtils.toString(((Double) converted).doubleValue());
			}
			break;

		case INTEGER:
			try {
				// "3000000000" or "1.5" fails parseInt and is then tried as a constant name, e.g.
				// "Integer.MAX_VALUE".
				converted = convertToCloudValueInt(Integer.parseInt(trimmed));
			} catch (Exception e) {
				// ignore
			}
			if (null == converted) {
				converted = INTEGER_CONSTANTS.get(trimmed);
			}
			break;

		case LONG:
			try {
				// Java literal suffixes are rejected: "10L" fails Long.valueOf and is not a
				// constant key, so the result is empty.
				converted = Long.valueOf(trimmed);
			} catch (Exception e) {
				// ignore
			}
			if (null == converted) {
				converted = LONG_CONSTANTS.get(trimmed);
			}
			break;

		case DATE_TIME:
			try {
				// Any parse or conversion failure leaves converted null.
				converted = convertToCloudValueDate(
						DateCodeParser.parse(trimmed).getTime());
			} catch (Exception e) {
				// ignore
			}
			break;

		case BOOLEAN:
			// Case-sensitive: "TRUE" or "yes" yields empty.
			switch (trimmed) {
			case "true":
				converted = Boolean.valueOf(true);
				break;
			case "false":
				converted = Boolean.valueOf(false);
				break;
			}
			break;

		default:
			throw new IllegalArgumentException("Unsupported type: " + type);
		}

		return Optional.ofNullable(converted).map(String::valueOf);
	}

	/**
	 * Converts in the system default zone and prints without an offset, so one Date can give
	 * different text on machines in different zones.
	 */
	public static String convertToCloudValueDate(Date date) {
		return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault())
				.toString();
	}

	public static String convertToCloudValueInt(int value) {
		return String.valueOf(value);
	}

	public static OptionalDouble parseDouble(String value) {
		Double parsed = tryParseDouble(value);
		return null != parsed ? OptionalDouble.of(parsed)
				: OptionalDouble.empty();
	}

	/**
	 * Double.valueOf also accepts forms such as "1e3", "2d" and hex floats, and trims whitespace.
	 * A null value throws inside the try, and HashMap.get(null) then returns null.
	 */
	public static Double tryParseDouble(String value) {
		Double parsed = null;
		try {
			parsed = Double.valueOf(value);
		} catch (Exception e) {
			// ignore
		}
		if (null == parsed) {
			parsed = DOUBLE_CONSTANTS.get(value);
		}
		return parsed;
	}
	
	/**
	 * inputName is listed first, and only when inputSize is at least 2000 and some expression uses
	 * a value expression. The names of large referenced datasets follow; two expressions naming
	 * the same dataset list it twice.
	 */
	public static List<String> getBigDataElementsNames(
			List<? extends OMDataSequenceExpression> elements, long inputSize, String inputName) {
		List<String> names = new ArrayList<>();
		if (isLargeDatasetWithValueExpression(inputSize, elements)) {
			names.add(inputName);
		}
		names.addAll(getLargeDatasetNames(elements));
		return names;
	}
	
	/**
	 * Joins the names with ", ", so an empty list gives "". The result is formatted into bd.lh
	 * together with the size threshold.
	 */
	public static IStatus createLargeDatasetWarningMessage(List<String> names) {
		StringBuilder namesString = new StringBuilder();
		for (int i = 0; i < names.size(); ++i) {
			namesString.append(names.get(i));
			if (i != names.size() - 1) {
				namesString.append(", ");
			}
		}
		return new Status(IStatus.WARNING, "com.miremex.core8", String.format(bd.lh, LARGE_DATASET_SIZE, namesString.toString()));
	}

	private static List<String> getLargeDatasetNames(List<? extends OMDataSequenceExpression> expressions) {
		return expressions.stream().filter(it -> !it.isUseValueExpression()).map(RunConfigurationUtils::getLargeDataSet)
				.filter(it -> it != null).map(it -> it.getName()).collect(Collectors.toList());
	}

	/**
	 * Takes the first DataSet in the parent active object class whose name equals the expression
	 * text exactly. It counts as large with 2000 samples kept, but not with 1999. Returns null for
	 * value expressions, no match or small datasets.
	 */
	private static DataSet getLargeDataSet(OMDataSequenceExpression exp) {
		if (!exp.isUseValueExpression()) {
			String expressionText = exp.getExpression();
			Optional<OMAbstractDataElement> res =
					ModelUtilities.getParentAoc(exp).getAnalysisDataElements().stream()
							.filter(it -> it instanceof DataSet)
							.filter(it -> ((DataSet) it).getName().equals(expressionText)).findFirst();
			if (res.isPresent()) {
				DataSet dataSet = (DataSet) res.get();
				if (dataSet.getSamplesToKeep() >= LARGE_DATASET_SIZE) {
					return dataSet;
				}
			}
		}
		return null;
	}

	/**
	 * Both conditions must hold: the input size is at least the threshold and at least one
	 * expression uses a value expression.
	 */
	private static boolean isLargeDatasetWithValueExpression(long inputSize,
			List<? extends OMDataSequenceExpression> expressions) {
		if (inputSize >= LARGE_DATASET_SIZE) {
			if (expressions.stream().filter(it -> it.isUseValueExpression()).findFirst().isPresent()) {
				return true;
			}
		}
		return false;
	}

}
