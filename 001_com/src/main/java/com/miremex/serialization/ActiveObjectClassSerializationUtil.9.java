package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.TimeoutUnitEnum;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.ControlWithText;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.FileChooserTypeEnum;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.OrientationEnum;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.event.AbstractEvent;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.tablefunction.InterpolationMethodEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.OutOfRangeBehaviourEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.references.VariableReference;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.ui.UiHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

/**
 * Reads active-object class elements from the document's XML form into model objects. Several
 * format branches depend on the static alpVersion, so its value must be set to the file's version
 * before parsing. The elementPostProcessor field is kept alongside it.
 */
public class ActiveObjectClassSerializationUtil {

	private static final Map<String, String>                unitNames;
	/** @deprecated */
	@Deprecated private static           ALPVersion         alpVersion           = null;
	/** @deprecated */
	@Deprecated private static           UiHelper           uiHelper             = null;
	/** @deprecated */
	@Deprecated private static           @Nullable BiConsumer<AbstractModelElement, Element> elementPostProcessor = null;

	private static final String UNIT_SYSTEM_US_CUSTOMARY = "US_CUSTOMARY";

	private static final String centimeterInchUnit = "CENTIMETER_INCH";

	private static void applySliderProperties(final Element element, final Slider slider) {
		slider.setDefaultValueCode(element.getChildText("DefaultValueCode"));
		OrientationEnum oe = OrientationEnum.valueOf(element.getChildText("Orientation"));
		if (oe != null) {
			slider.setOrientation(oe);
		}
		slider.setMinValue(element.getChildText("MinValue"));
		slider.setMaxValue(element.getChildText("MaxValue"));
		parseString(element, "Step", slider::setStep);
		// A missing LinkTo parses as false. Link is replaced only when present, so an existing
		// link survives a file without one.
		slider.setLinkTo(Boolean.parseBoolean(element.getChildText("LinkTo")));
		String link = element.getChildText("Link");
		if (link != null)
			slider.setLink(new VariableReference(link));
	}

	private static void applyProgressBarProperties(final Element element, final ProgressBar pb) {
		OrientationEnum oe = OrientationEnum.valueOf(element.getChildText("Orientation"));
		if (oe != null) {
			pb.setOrientation(oe);
		}
		// Boolean.valueOf returns false for missing or non-"true" text, so this always sets the
		// flag.
		Boolean showProgressString = Boolean.valueOf(element.getChildText("ShowProgressString"));
		if (showProgressString != null) {
			pb.setShowProgressString(showProgressString);
		}
		pb.setProgressStringCode(element.getChildText("ProgressStringCode"));
		pb.setValueCode(element.getChildText("ValueCode"));
		pb.setMinValue(element.getChildText("MinValue"));
		pb.setMaxValue(element.getChildText("MaxValue"));
		pb.setDeterminateCode(element.getChildText("Determinate"));

	}

	private static void applyRadioButtonsProperties(final Element element, final RadioButtons radioButtons) {
		radioButtons.setDefaultValueCode(element.getChildText("DefaultValueCode"));
		OrientationEnum orientation = OrientationEnum.valueOf(element.getChildText("Orientation"));
		if (orientation != null) {
			radioButtons.setOrientation(orientation);
		}
		List<Element> buttons = element.getChildren("Button");
		// Values keep the document order of the Button children. None gives an empty array, not
		// null.
		String[] values = new String[buttons.size()];
		int i = 0;
		for (Element button : buttons) {
			values[i++] = button.getText();
		}
		radioButtons.setValues(values);
		radioButtons.setLinkTo(Boolean.parseBoolean(element.getChildText("LinkTo")));
		String link = element.getChildText("Link");
		if (link != null) {
			radioButtons.setLink(new VariableReference(link));
		}
	}

	private static void applyComboBoxProperties(final Element element, final ComboBox combo) {
		combo.setDefaultValueCode(element.getChildText("DefaultValueCode"));
		combo.setEditable(Boolean.parseBoolean(element.getChildText("Editable")));
		List<Element> buttons = element.getChildren("Button");
		String[] values = new String[buttons.size()];
		int i = 0;
		for (Element button : buttons) {
			values[i++] = button.getText();
		}
		combo.setValues(values);
		combo.setLinkTo(Boolean.parseBoolean(element.getChildText("LinkTo")));
		String link = element.getChildText("Link");
		if (link != null) {
			combo.setLink(new VariableReference(link));
		}
	}

	private static void applyListBoxProperties(final Element propsElement, final ListBox listBox) {
		// A missing properties element is only logged, and the list box keeps its current values.
		if (propsElement == null) {
			System.err.println("ActiveObjectClassSerializationUtil.processLabelAndFontProperties(): propsElement is null");
		} else {
			listBox.setDefaultValueCode(propsElement.getChildText("DefaultValueCode"));
			// A missing MultipleSelection parses as false and clears the flag.
			Boolean bool = Boolean.parseBoolean(propsElement.getChildText("MultipleSelection"));
			if (bool != null) {
				listBox.setMultipleSelection(bool);
			}
			List<Element> buttons = propsElement.getChildren("Button");
			String[] values = new String[buttons.size()];
			int i = 0;
			for (Element button : buttons) {
				values[i++] = button.getText();
			}
			listBox.setValues(values);
			listBox.setLinkTo(Boolean.parseBoolean(propsElement.getChildText("LinkTo")));
			String link = propsElement.getChildText("Link");
			if (link != null) {
				listBox.setLink(new VariableReference(link));
			}
		}
	}

	private static void applyCheckBoxProperties(final Element element, final CheckBox cb) {
		cb.setDefaultValueCode(element.getChildText("DefaultValueCode"));
		cb.setLabelCode(element.getChildText("LabelCode"));
		cb.setLinkTo(Boolean.parseBoolean(element.getChildText("LinkTo")));
		String link = element.getChildText("Link");
		if (link != null) {
			cb.setLink(new VariableReference(link));
		}
	}

	@SuppressWarnings("unchecked")
	private static void applyFileChooserProperties(final Element element, final FileChooser fc) {
		parseString(element, "Title", fc::setTitle);
		parseString(element, "FileName", fc::setFileName);
		// Files older than ALP_VERSION_831 take this branch. With a null alpVersion the current
		// format is assumed.
		if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_831) < 0) {
			// older files stored the dialog kind as OPEN/SAVE and the filters as extension pairs
			parseObject(element, "Type", (final String it) -> {
				// Any stored type other than OPEN or SAVE throws, and the load of this control
				// fails.
				switch (it) {
					case "OPEN":
						return FileChooserTypeEnum.UPLOAD;
					case "SAVE":
						return FileChooserTypeEnum.DOWNLOAD;
				}
				throw new IllegalArgumentException(it);
			}, fc::setType);
			// Each MapPair contributes only its Second text. For example, pairs with Second "csv"
			// and "txt" give the filter string ".csv, .txt". No MapPair children give an empty
			// string.
			fc.setFilters(((List<Element>) element.getChildren("MapPair")).stream()
					.map(mapPair -> "." + mapPair.getChildText("Second"))
					.collect(Collectors.joining(", ")));
		} else {
			parseObject(element, "Filters", (final String it) -> it, fc::setFilters);
			parseObject(element, "Type", (final String it) -> FileChooserTypeEnum.valueOf(it), fc::setType);
		}
	}

	private static void applyEditBoxProperties(final Element propsElement, final EditBox editBox) {
		// Each of these three values is set only when its child exists, so the edit box keeps its
		// defaults otherwise.
		String defaultValue = propsElement.getChildText("DefaultValueCode");
		if (defaultValue != null)
			editBox.setDefaultValueCode(defaultValue);
		String min = propsElement.getChildText("MinValue");
		if (min != null)
			editBox.setMinValue(min);
		String max = propsElement.getChildText("MaxValue");
		if (max != null)
			editBox.setMaxValue(max);
		editBox.setLinkTo(Boolean.parseBoolean(propsElement.getChildText("LinkTo")));
		String link = propsElement.getChildText("Link");
		if (link != null)
			editBox.setLink(new VariableReference(link));
	}

	private static void applyControlTextProperties(final Element propsElement, final ControlWithText controlText) {
		// A missing properties element is only logged, and the control keeps its current text
		// properties.
		if (propsElement == null) {
			System.err.println("ActiveObjectClassSerializationUtil.processLabelAndFontProperties(): propsElement is null");
		} else {
			Element fontElement = propsElement.getChild("Font");
			// The font is replaced only when both Size and Style parse as integers. Otherwise the
			// stack trace is printed and the current font stays.
			if (fontElement != null) {
				String fName = fontElement.getAttributeValue("Name");
				String fSize = fontElement.getAttributeValue("Size");
				String fStyle = fontElement.getAttributeValue("Style");
				try {
					controlText.setFont(new Font(fName, Integer.parseInt(fSize), Integer.parseInt(fStyle)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// FontCode is applied even when no Font child exists. A missing FontCode sets null.
			controlText.setFontCode(propsElement.getChildText("FontCode"));
		}
	}

	private static void applyControlProperties(final Element element, final Control control) {
		// Enabled and EmbeddedIcon are applied only when present. A missing child does not reset
		// them to false.
		String embeddedIcon = element.getChildText("EmbeddedIcon");
		if (embeddedIcon != null)
			control.setEmbeddedIcon(Boolean.parseBoolean(embeddedIcon));
		Dimension size = processDimension(element);
		if (size != null) {
			control.setSize(size);
		}
		control.setXCode(element.getChildText("XCode"));
		control.setYCode(element.getChildText("YCode"));
		control.setWidthCode(element.getChildText("WidthCode"));
		control.setHeightCode(element.getChildText("HeightCode"));
		control.setVisibleCode(element.getChildText("VisibleCode"));
		// The replication code is replaced only when the file carries one.
		ICodeValue replicationCode = parseCodeValue(element.getChild("ReplicationCode"));
		if (replicationCode != null)
			control.setReplicationCode(replicationCode);
		String enabled = element.getChildText("Enabled");
		if (enabled != null)
			control.setEnabled(Boolean.parseBoolean(enabled));
		control.setEnableExpression(element.getChildText("EnableExpression"));
		control.setActionCode(element.getChildText("EventHandlingCode"));
		// ActionCode is applied after EventHandlingCode, so this call decides the final action
		// code whenever both calls run.
		control.setActionCode(element.getChildText("ActionCode"));
	}

	private static void applyControlFillColor(final Element element, final Control control) {
		// Buttons, check boxes, radio buttons, progress bars and sliders never take a fill color
		// from the file. Their FillColor and FillColorCode children are ignored.
		if (!(control instanceof Button) && !(control instanceof CheckBox) && !(control instanceof RadioButtons) && (!((Object) control instanceof ProgressBar)) && !(control instanceof Slider)) {
			Element fillColor = element.getChild("FillColor");
			// Without a FillColor child the control keeps its current fill color. An empty or
			// non-numeric child sets it to null.
			if (fillColor != null) {
				control.setFillColor(parseFillColor(fillColor));
			}
			control.setFillColorCode(element.getChildText("FillColorCode"));
		}
	}

	private static @Nullable Integer parseFillColor(final Element colorElement) {
		try {
			String text = colorElement.getText();
			// Empty text means no color and gives null instead of a parse error.
			return text.length() > 0 ? Integer.valueOf(text) : null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Event parseEvent(final Model model, final Element element) {
		Event event = new Event();
		parseAGEAttributes(event, element);
		applyAbstractEventProperties(event, element);
		RecurringEventProperties timeoutEventProperties = event.getTimeoutEventProperties();
		Element properties = element.getChild("Properties");
		String triggerType = properties.getAttributeValue("TriggerType");
		if (triggerType != null) {
			event.setTriggerType(EventTriggerTypeEnum.valueOf(triggerType));
		}
		String mode = properties.getAttributeValue("Mode");
		if (mode != null) {
			event.setMode(EventTimeoutModeEnum.valueOf(mode));
		}
		ICodeUnitValue<?, TimeUnits> timeout = parseTimeoutCodeValue(model, properties.getChild("Timeout"));
		if (timeout != null) {
			event.setTimeout(timeout);
		}
		ICodeUnitValue<?, RateUnits> rate = parseRateCodeValue(model, properties.getChild("Rate"));
		if (rate != null) {
			event.setRate(rate);
		}
		String condition = properties.getChildText("Condition");
		if (condition != null) {
			event.setCondition(condition);
		}
		// The Action child of the event element, applied by applyAbstractEventProperties, takes
		// precedence. Properties/Action is read only when that left the action null or empty.
		if (event.getAction() == null || event.getAction().isEmpty()) {
			String actionCode = properties.getChildText("Action");
			if (actionCode != null) {
				event.setAction(actionCode);
			}
		}
		// Only the presence of OccureAtStartup matters, not its text. It schedules the first
		// occurrence at time() in the model time unit. OccurrenceAtTime and OccurrenceTime below
		// are read later and override it when present.
		if (properties.getChildText("OccureAtStartup") != null) {
			timeoutEventProperties.setOccurrenceAtTime(true);
			timeoutEventProperties.setOccurrenceTimeCode(new CodeUnitValue("time()", TimeUnits.valueOf(modelTimeUnit(model))));
		}
		String occurrenceAtTime = properties.getChildText("OccurrenceAtTime");
		if (occurrenceAtTime != null) {
			timeoutEventProperties.setOccurrenceAtTime(Boolean.parseBoolean(occurrenceAtTime));
		}
		ICodeUnitValue<?, TimeUnits> occurrenceTimeCode = parseOccurrenceTimeCodeValue(model, properties.getChild("OccurrenceTime"));
		if (occurrenceTimeCode != null) {
			timeoutEventProperties.setOccurrenceTimeCode(occurrenceTimeCode);
		}
		String occurrenceDate = properties.getChildText("OccurrenceDate");
		if (occurrenceDate != null) {
			// OccurrenceDate holds epoch milliseconds. Non-numeric text throws
			// NumberFormatException out of parseEvent.
			timeoutEventProperties.setOccurrenceDate(new Date(Long.parseLong(occurrenceDate)));
		}
		ICodeUnitValue<?, TimeUnits> recurrenceCode = parseRecurrenceCodeValue(model, properties.getChild("RecurrenceCode"), properties.getChild("RecurrenceTimeUnit"));
		if (recurrenceCode != null) {
			// With no RecurrenceCode, files older than 6.0.11 recur with the timeout value. copy()
			// keeps the recurrence and the timeout as separate objects, so editing one does not
			// change the other.
			timeoutEventProperties.setRecurrenceCode(recurrenceCode);
		} else if (alpVersion != null && alpVersion.compareTo(ALPVersion.get(6, 0, 11)) < 0) {
			timeoutEventProperties.setRecurrenceCode(event.getTimeout().copy());
		}
		return event;
	}

	private static void applyAbstractEventProperties(final AbstractEvent event, final Element element) {
		String astr = element.getChildText("Action");
		if (astr != null) {
			event.setAction(astr);
		}
		parseBoolean(element, "Logging", event::setLogging);
	}

	@SuppressWarnings("unchecked")
	private static ICodeUnitValue<?, TimeUnits> parseTimeoutCodeValue(final Model model, final Element cv) {
		if (cv == null) {
			return null;
		}
		// A null alpVersion is read as the current format. From ALP_VERSION_712 on, the element
		// carries its own typed value and unit. Older files stored bare text, and the model time
		// unit is attached here.
		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_712) >= 0) {
			return (ICodeUnitValue<?, TimeUnits>) parseTypedCodeValue(cv);
		}
		final String value = cv.getText();
		return value == null ? null : new CodeUnitValue(value, TimeUnits.valueOf(modelTimeUnit(model)));
	}

	private static ICodeUnitValue<?, RateUnits> parseRateCodeValue(final Model model, final Element cv) {
		if (cv == null) {
			return null;
		}
		// Same version split as parseTimeoutCodeValue. Old rate text gets a rate unit built from
		// the model time unit.
		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_712) >= 0) {
			return (ICodeUnitValue<?, RateUnits>) parseTypedCodeValue(cv);
		}
		final String value = cv.getText();
		return (value == null) ? null : new CodeUnitValue(value, RateUnits.valueOf(modelTimeUnit(model)));
	}

	private static ICodeUnitValue<?, TimeUnits> parseOccurrenceTimeCodeValue(final Model model, final Element cv) {
		if (cv == null) {
			return null;
		}
		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_712) >= 0) {
			return (ICodeUnitValue<?, TimeUnits>) parseTypedCodeValue(cv);
		}
		final String value = cv.getText();
		return (value == null) ? null : new CodeUnitValue(value, TimeUnits.valueOf(modelTimeUnit(model)));
	}

	private static ICodeUnitValue<?, TimeUnits> parseRecurrenceCodeValue(final Model model, final Element cv, final Element timeUnitElement) {
		if (cv == null) {
			return null;
		}
		// Only old-format files use timeUnitElement. Newer typed values carry their own unit, and
		// RecurrenceTimeUnit is ignored.
		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_712) >= 0) {
			return (ICodeUnitValue<?, TimeUnits>) parseTypedCodeValue(cv);
		}
		final String value = cv.getText();
		final TimeUnits units = parseTimeUnits(model, timeUnitElement);
		return (value == null) ? null : new CodeUnitValue(value, units);
	}

	/**
	 * Falls back to the model time unit when the element is missing or says MODEL_TIME_UNIT. An
	 * unknown unit name throws IllegalArgumentException from valueOf.
	 */
	private static TimeUnits parseTimeUnits(final Model model, final @Nullable Element timeUnitElement) {
		if (timeUnitElement != null) {
			final String value = timeUnitElement.getText();
			if (value != null) {
				final TimeoutUnitEnum unit = TimeoutUnitEnum.valueOf(value);
				if (unit != TimeoutUnitEnum.MODEL_TIME_UNIT) {
					return TimeUnits.valueOf(unit);
				}
			}
		}
		return TimeUnits.valueOf(modelTimeUnit(model));
	}

	private static DynamicEvent parseDynamicEvent(final Element ee) {
		DynamicEvent event = new DynamicEvent();
		parseAGEAttributes(event, ee);
		applyAbstractEventProperties(event, ee);
		// Each Parameter child becomes one argument, in document order. A missing Name or Type
		// passes null into MethodArgument.
		List<Element> parameters = ee.getChildren("Parameter");
		List<MethodArgument> arguments = new ArrayList<>();
		for (Element p : parameters) {
			String name = p.getChildText("Name");
			String typeString = parseTypeName(p.getChildText("Type"));
			String type = typeString;
			MethodArgument ma = new MethodArgument(name, type);
			arguments.add(ma);
		}
		event.setArguments(arguments);
		return event;
	}

	public static com.miremex.objectmodel.elements.graphical.Function processFunctionElement(final Element functionElement) {
		com.miremex.objectmodel.elements.graphical.Function function = new com.miremex.objectmodel.elements.graphical.Function();
		parseAGEAttributes(function, functionElement);
		function.setAccess(AccessTypeEnum.parseAccessTypeEnum(functionElement.getAttributeValue("AccessType")));
		function.setReturnType(functionElement.getChildText("ReturnType"));
		ReturnModificatorEnum returnModificator;
		String rmodStr = functionElement.getChildText("ReturnModificator");
		// An explicit ReturnModificator wins. Without one, the modificator is derived from the
		// return type: "void" gives VOID, and any other type, including a missing one, gives
		// RETURNS_VALUE.
		if (rmodStr != null) {
			returnModificator = ReturnModificatorEnum.valueOf(rmodStr);
			function.setReturnModificator(returnModificator);
		} else if ("void".equals(function.getReturnType())) {
			returnModificator = ReturnModificatorEnum.VOID;
			function.setReturnModificator(returnModificator);
		} else {
			returnModificator = ReturnModificatorEnum.RETURNS_VALUE;
			function.setReturnModificator(returnModificator);
		}
		String staticFunction = functionElement.getAttributeValue("StaticFunction");
		// Without a StaticFunction attribute the function keeps its default static flag.
		if (staticFunction != null)
			function.setStaticFunction(Boolean.parseBoolean(staticFunction));
		applyMethodArguments(functionElement, "Parameter", function::setArguments);
		String body = functionElement.getChildText("Body");
		if (body != null) {
			function.setBody(body);
		}
		return function;
	}

	@SuppressWarnings("unchecked")
	static void applyMethodArguments(final Element functionElement, final String subElementName, final Consumer<List<MethodArgument>> consumer) {
		List<Element> parameters = functionElement.getChildren(subElementName);
		List<MethodArgument> arguments = new ArrayList<>(parameters.size());
		for (Element p : parameters) {
			MethodArgument ma = parseMethodArgument(p);
			arguments.add(ma);
		}
		consumer.accept(arguments);
	}

	private static MethodArgument parseMethodArgument(final Element p) {
		String name = p.getChildText("Name");
		String second = p.getChildText("Type");
		String typeString = parseTypeName(second);
		String type = typeString;
		MethodArgument ma = new MethodArgument(name, type);
		return ma;
	}

	@SuppressWarnings("unchecked")
	public static AbstractModelElement processTableFunctionElement(final Element tableFunctionElement) {
		TableFunction function = new TableFunction();
		parseAGEAttributes(function, tableFunctionElement);
		String accessType = tableFunctionElement.getAttributeValue("AccessType");
		if (accessType != null) {
			function.setAccess(AccessTypeEnum.parseAccessTypeEnum(accessType));
		}
		String staticFunction = tableFunctionElement.getAttributeValue("StaticFunction");
		if (staticFunction != null)
			function.setStaticFunction(Boolean.parseBoolean(staticFunction));
		Element child = tableFunctionElement.getChild("InterpolationMethod");
		if (child != null) {
			String text = child.getText();
			// An unknown interpolation or out-of-range name throws IllegalArgumentException. Bad
			// numbers below are only printed and skipped.
			InterpolationMethodEnum enumValue = InterpolationMethodEnum.valueOf(text);
			function.setInterpolationMethod(enumValue);
		}
		Element child2 = tableFunctionElement.getChild("OutOfRangeBehaviour");
		if (child2 != null) {
			String text = child2.getText();
			OutOfRangeBehaviourEnum enumValue2 = OutOfRangeBehaviourEnum.valueOf(text);
			function.setOutOfRangeBehaviour(enumValue2);
		}
		Element child3 = tableFunctionElement.getChild("OutOfRangeCustomValue");
		if (child3 != null) {
			String text = child3.getText();
			try {
				// Non-numeric text leaves the previous custom value in place.
				double enumValue3 = Double.valueOf(text);
				function.setOutOfRangeCustomValue(enumValue3);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		Element child4 = tableFunctionElement.getChild("ApproximationOrder");
		if (child4 != null) {
			String text = child4.getText();
			try {
				// Non-numeric text leaves the previous approximation order in place.
				int approximationOrder = Integer.valueOf(text);
				function.setApproximationOrder(approximationOrder);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		Element child5 = tableFunctionElement.getChild("LoadFromDatabase");
		if (child5 != null) {
			String text = child5.getText();
			function.setLoadFromDatabase(Boolean.parseBoolean(text));
		}
		Element valuesQueryElement = tableFunctionElement.getChild("ValuesQuery");
		if (valuesQueryElement != null) {
			// A fresh query object is filled and then attached, so a missing ValuesQuery leaves
			// the function's query unchanged.
			DatabaseTableFunctionQuery query = new DatabaseTableFunctionQuery();
			parseTableFunctionQuery(valuesQueryElement, query);
			function.setValuesQuery(query);
		}
		List values = parseTableFunctionValues(tableFunctionElement);
		// A null result means no values were read, and the function keeps its current values.
		if (values != null) {
			function.setValues(values);
		}
		return function;
	}

}
