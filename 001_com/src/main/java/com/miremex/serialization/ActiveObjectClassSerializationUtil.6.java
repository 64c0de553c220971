package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.StatisticsItem;
import com.miremex.objectmodel.elements.graphical.StatisticsTypeEnum;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DoubleCompareTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PointStyleEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Bars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ChartArea;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Labels;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.LabelsPositionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Legend;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.ui.UiHelper;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.engine.Pair;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jdom.Element;

/**
 * Static helpers that read an active object class and its charts from JDOM elements. An absent
 * child leaves the target's current value unchanged. A malformed number is reported on stderr and
 * skipped.
 */
public class ActiveObjectClassSerializationUtil {
	private static final Map<String, String> unitNames;
	private static final String UNIT_SYSTEM_US_CUSTOMARY = "US_CUSTOMARY";

	@Deprecated
	private static ALPVersion alpVersion;

	@Deprecated
	private static UiHelper uiHelper;

	/**
	 * Reads event timing and accepts either the "Occurrence*" or the "FirstUpdate*" child names.
	 */
	private static void parseRecurringEventProperties(Model model, RecurringEventProperties properties,
			Element element)
	{
		// "FirstUpdate*" children are the older names of the "Occurrence*" ones
		String tmp = element.getChildText("OccurrenceAtTime");
		// The "Occurrence" name wins when present; the "FirstUpdate" name is read only when it is
		// absent.
		if (tmp != null)
		{
			properties.setOccurrenceAtTime(Boolean.parseBoolean(tmp));
		}
		else
		{
			tmp = element.getChildText("FirstUpdateAtTime");
			if (tmp != null)
				properties.setOccurrenceAtTime(Boolean.parseBoolean(tmp));
		}

		ICodeUnitValue<?, TimeUnits> timeValue = parseOccurrenceTimeCodeValue(model,
				element.getChild("OccurrenceTime"));
		if (timeValue != null)
		{
			properties.setOccurrenceTimeCode(timeValue);
		}
		else
		{
			// "FirstUpdateTime" has no unit of its own, so the model's time unit is assumed.
			tmp = element.getChildText("FirstUpdateTime");
			if (tmp != null)
			{
				properties.setOccurrenceTimeCode(new CodeUnitValue<>(tmp, TimeUnits.valueOf(modelTimeUnit(model))));
			}
		}

		// One try covers both date names. A malformed "OccurrenceDate" is reported and leaves the
		// date unset, and "FirstUpdateDate" is not tried after it. The value is milliseconds since
		// the epoch, so "0" gives the epoch start.
		try
		{
			tmp = element.getChildText("OccurrenceDate");
			if (tmp != null)
			{
				properties.setOccurrenceDate(new Date(Long.parseLong(tmp)));
			}
			else
			{
				tmp = element.getChildText("FirstUpdateDate");
				if (tmp != null)
				{
					properties.setOccurrenceDate(new Date(Long.parseLong(tmp)));
				}
			}
		}
		catch (NumberFormatException e)
		{
			System.err.println("ObjectModelSerializerImpl: error when parsing OccurrenceDate property of time properties (" +
					properties.getParent().getClass().getName() + ")");
		}

		// Left unchanged when parseRecurrenceCodeValue returns null.
		ICodeUnitValue recurrenceValue = parseRecurrenceCodeValue(model, element.getChild("RecurrenceCode"),
				element.getChild("RecurrenceTimeUnit"));
		if (recurrenceValue != null)
			properties.setRecurrenceCode(recurrenceValue);
	}

	private static void parseBars(Bars bars, Element barElement)
	{
		String tmp = null;
		tmp = barElement.getChildText("Direction");
		if (tmp != null)
		{
			// An unknown name makes valueOf throw IllegalArgumentException. It is not caught here,
			// unlike the number fields, which are only reported.
			bars.setDirection(DirectionEnum.valueOf(tmp));
		}
		tmp = barElement.getChildText("RelativeWidth");
		if (tmp != null)
		{
			try
			{
				bars.setRelativeWidth(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing RelativeWidth property of Bars");
			}
		}
	}

	private static StatisticsItem parseStatisticsItem(Element ittemElement)
	{
		StatisticsItem item = new StatisticsItem();
		processId(item, ittemElement);

		String tmp = null;
		tmp = ittemElement.getChildText("Name");
		if (tmp != null)
		{
			item.setName(tmp);
		}
		tmp = ittemElement.getChildText("Type");
		if (tmp != null)
		{
			item.setType(StatisticsTypeEnum.valueOf(tmp));
		}
		tmp = ittemElement.getChildText("Expression");
		if (tmp != null)
		{
			item.setExpression(tmp);
		}
		tmp = ittemElement.getChildText("Condition");
		if (tmp != null)
		{
			item.setCondition(tmp);
		}

		return item;
	}

	private static PlotExpression parsePlotExpression(Element plotExpressionElement, AbstractPlot plot)
	{
		PlotExpression expression = new PlotExpression();

		// Only a Plot reads a horizontal axis expression; other plots ignore that child.
		if (plot instanceof Plot)
		{
			String tmp = plotExpressionElement.getChildText("HorizontalAxisExpression");
			if (tmp != null)
			{
				expression.setHorizontalAxisExpression(tmp);
			}
		}

		parseExpression(expression, plotExpressionElement);

		String tmp = null;
		tmp = plotExpressionElement.getChildText("Title");
		if (tmp != null)
		{
			expression.setTitle(tmp);
		}
		tmp = plotExpressionElement.getChildText("PointStyle");
		if (tmp != null)
		{
			expression.setPointStyle(PointStyleEnum.valueOf(tmp));
		}
		tmp = plotExpressionElement.getChildText("LineWidth");
		if (tmp != null)
		{
			try
			{
				expression.setLineWidth(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing LineWidth property of PlotExpression");
			}
		}
		return expression;
	}

	private static DataItem parseDataItem(Element itemElement)
	{
		DataItem item = new DataItem();

		parseExpression(item, itemElement);
		String tmp = itemElement.getChildText("Title");
		if (tmp != null)
		{
			item.setTitle(tmp);
		}
		return item;
	}

	private static ColoredExpression parseColoredExpression(Element expressionElement)
	{
		ColoredExpression expression = new ColoredExpression();

		parseExpression(expression, expressionElement);
		String tmp = expressionElement.getChildText("Title");
		if (tmp != null)
		{
			expression.setTitle(tmp);
		}
		return expression;
	}

	private static ColorMapping parseColorMapping(Element cmElement)
	{
		ColorMapping cm = new ColorMapping();

		String tmp = cmElement.getChildText("Expression");
		if (tmp != null)
		{
			// The mapping itself is passed as the owner of its code value.
			cm.setExpression(new CodeValue(tmp, cm));
		}
		Element colorElement = cmElement.getChild("Color");
		if (colorElement != null)
		{
			cm.setColor(parseFillColor(colorElement));
		}
		tmp = cmElement.getChildText("CompareType");
		if (tmp != null)
		{
			cm.setCompareType(DoubleCompareTypeEnum.valueOf(tmp));
		}
		return cm;
	}

	private static HistogramExpression parseHistogramExpression(Element histogramExpressionElement)
	{
		HistogramExpression expression = new HistogramExpression();

		parseExpression(expression, histogramExpressionElement);

		Element colorElement = null;
		colorElement = histogramExpressionElement.getChild("ColorPDF");
		if (colorElement != null)
		{
			expression.setColorPDF(parseFillColor(colorElement));
		}
		colorElement = histogramExpressionElement.getChild("ColorCDF");
		if (colorElement != null)
		{
			expression.setColorCDF(parseFillColor(colorElement));
		}
		colorElement = histogramExpressionElement.getChild("ColorLowPercent");
		if (colorElement != null)
		{
			expression.setColorLowPercent(parseFillColor(colorElement));
		}
		colorElement = histogramExpressionElement.getChild("ColorHighPercent");
		if (colorElement != null)
		{
			expression.setColorHighPercent(parseFillColor(colorElement));
		}
		colorElement = histogramExpressionElement.getChild("ColorMean");
		if (colorElement != null)
		{
			expression.setColorMean(parseFillColor(colorElement));
		}

		String tmp = histogramExpressionElement.getChildText("LineWidth");
		if (tmp != null)
		{
			try
			{
				// Parsed as an int, unlike the double LineWidth of PlotExpression. A value of
				// "1.5" is reported and leaves the width unchanged.
				expression.setLineWidth(Integer.parseInt(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing LineWidth property of HistogramExpression");
			}
		}
		tmp = histogramExpressionElement.getChildText("Title");
		if (tmp != null)
		{
			expression.setTitle(tmp);
		}
		return expression;
	}

	private static void parseExpression(Expression expression, Element source)
	{
		// Every expression kind gets its id here before its own fields are read.
		processId(expression, source);

		String expressionStr = source.getChildText("Expression");
		if (expressionStr != null)
		{
			expression.setExpression(expressionStr);
		}
	}

	private static void parseExpression(ColoredExpression expression, Element source)
	{
		// the cast selects the plain Expression overload
		parseExpression((Expression) expression, source);

		Element colorElement = source.getChild("Color");
		if (colorElement != null)
		{
			expression.setColor(parseFillColor(colorElement));
		}
		String tmp = source.getChildText("Expression2Flag");
		// The flag is always written and is false when the child is absent. The Expression2 text
		// below then goes through the String overload.
		expression.setExpression2(tmp != null ? Boolean.parseBoolean(tmp) : false);
		tmp = source.getChildText("Expression2");
		if (tmp != null)
		{
			expression.setExpression2(tmp);
		}
	}

	private static void parseLabels(Labels labels, Element labelsElement)
	{
		String tmp = null;
		tmp = labelsElement.getChildText("HorLabelsPosition");
		if (tmp != null)
		{
			labels.setHorLabelsPosition(LabelsPositionEnum.valueOf(tmp));
		}
		tmp = labelsElement.getChildText("VerLabelsPosition");
		if (tmp != null)
		{
			labels.setVerLabelsPosition(LabelsPositionEnum.valueOf(tmp));
		}
		Element colorElement = labelsElement.getChild("TextColor");
		if (colorElement != null)
		{
			labels.setTextColor(parseFillColor(colorElement));
		}
	}

	private static void parseLegend(Legend legend, Element legendElement)
	{
		String tmp = null;
		tmp = legendElement.getChildText("Place");
		if (tmp != null)
		{
			legend.setPlace(PlaceEnum.valueOf(tmp));
		}
		Element colorElement = legendElement.getChild("TextColor");
		if (colorElement != null)
		{
			legend.setTextColor(parseFillColor(colorElement));
		}
		tmp = legendElement.getChildText("Size");
		if (tmp != null)
		{
			try
			{
				legend.setSize(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing Size property of Legend");
			}
		}
	}

	private static void parseChartArea(ChartArea chartArea, Element chartAreaElement)
	{
		String tmp = null;
		tmp = chartAreaElement.getChildText("XOffset");
		if (tmp != null)
		{
			try
			{
				chartArea.setXOffset(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing XOffset property of ChartArea");
			}
		}
		tmp = chartAreaElement.getChildText("YOffset");
		if (tmp != null)
		{
			try
			{
				chartArea.setYOffset(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing YOffset property of ChartArea");
			}
		}
		tmp = chartAreaElement.getChildText("Width");
		if (tmp != null)
		{
			try
			{
				chartArea.setWidth(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing Width property of ChartArea");
			}
		}
		tmp = chartAreaElement.getChildText("Height");
		if (tmp != null)
		{
			try
			{
				chartArea.setHeight(Double.parseDouble(tmp));
			}
			catch (NumberFormatException e)
			{
				System.err.println("ObjectModelSerializerImpl: error when parsing Height property of ChartArea");
			}
		}

		// A pie chart's area never takes a background color. getParent() must already be set when
		// this runs.
		if (!(chartArea.getParent() instanceof PieChart))
		{
			Element colorElement = chartAreaElement.getChild("BackgroundColor");
			if (colorElement != null)
			{
				chartArea.setBackgroundColor(parseFillColor(colorElement));
			}
		}

		Element colorElement = chartAreaElement.getChild("BorderColor");
		if (colorElement != null)
		{
			chartArea.setBorderColor(parseFillColor(colorElement));
		}
		colorElement = chartAreaElement.getChild("GridColor");
		if (colorElement != null)
		{
			chartArea.setGridColor(parseFillColor(colorElement));
		}
	}

	public static void parseACEAttributes(AbstractContainerElement ace, Element elem)
	{
		parseAMEAttributes(ace, elem);

		// import part
		String importStr = elem.getChildText("Import");
		// Whitespace-only import text counts as absent and leaves the existing value.
		if (importStr != null && importStr.trim().length() > 0)
		{
			ace.setImportText(importStr);
		}

		// additional code part
		Element codeElement = elem.getChild("AdditionalClassCode");
		if (codeElement != null)
		{
			// getValue() joins the text of all descendants, so any nested markup inside the code
			// element is flattened into plain text.
			ace.setAdditionalCode(codeElement.getValue());
		}
		Element topLeftElement = elem.getChild("ClientAreaTopLeft");
		if (topLeftElement != null)
		{
			ace.setClientAreaTopLeft(parsePoint(topLeftElement));
		}

	}

	private static void parseElementReferences(Element classElement, ActiveObjectClass class_,
			List<Pair<Element, AbstractModelElement>> elements)
	{
		String tmp;
		Map<Long, AbstractModelElement> objectsById = new HashMap<Long, AbstractModelElement>(
				elements.size());
		for (Pair<Element, AbstractModelElement> pair : elements)
		{
			objectsById.put(((AbstractModelElement) pair.getSecond()).getId(),
					(AbstractModelElement) pair.getSecond());
		}
		// References are resolved only after every id is in the map, so an element may refer to
		// one that comes later in the list. Where two elements share an id, the later one in the
		// list wins.
		for (Pair<Element, AbstractModelElement> pair : elements)
		{
			resolveReferences((Element) pair.getFirst(), (AbstractModelElement) pair.getSecond(),
					objectsById);
		}

		// "DefaultGround" is read only when "CurrentLevel" is absent.
		tmp = classElement.getChildText("CurrentLevel");
		if (tmp == null)
			tmp = classElement.getChildText("DefaultGround");
		if (tmp != null)
		{
			// A missing id stores null here, and an id that names a non-Level element throws
			// ClassCastException. Text that is not a number throws NumberFormatException, which
			// this method does not catch.
			class_.setCurrentLevel((Level) objectsById.get(Long.parseLong(tmp)));
		}

		// Escalator upper levels are resolved after the other references, from the same id map.
		// "UpperGround" is read only when "UpperLevel" is absent.
		for (Pair<Element, AbstractModelElement> pair : elements)
		{
			if (pair.getSecond() instanceof EscalatorGroup)
			{
				Element element = (Element) pair.getFirst();
				tmp = element.getChildText("UpperLevel");
				if (tmp == null)
					tmp = element.getChildText("UpperGround");
				if (tmp != null)
				{
					((EscalatorGroup) pair.getSecond()).setUpperLevel((Level) objectsById
							.get(Long.parseLong(tmp)));
				}
			}
		}
	}

	/**
	 * Connections carry their end ids as attributes, while traffic lights, stoplines and switches
	 * carry them as child text.
	 */
	private static void resolveReferences(Element element, AbstractModelElement elementObject,
			Map<Long, AbstractModelElement> objectsById)
	{
		if (elementObject instanceof IConnection)
		{
			AbstractModelElement sourceObject = null;
			AbstractModelElement targetObject = null;

			String idStr = element.getAttributeValue("SourceId");
			if (idStr != null)
			{
				sourceObject = objectsById.get(Long.valueOf(idStr));
			}

			idStr = element.getAttributeValue("TargetId");
			if (idStr != null)
			{
				targetObject = objectsById.get(Long.valueOf(idStr));
			}

			// Both directions are recorded: the connection gets its end, and the end lists the
			// connection. An end that is absent or not IConnectable leaves that side unset.
			if (sourceObject instanceof IConnectable)
			{
				((IConnection) elementObject).setSource((IConnectable) sourceObject);
				((IConnectable) sourceObject)
						.addOutgoingConnection((IConnection) elementObject);
			}

			if (targetObject instanceof IConnectable)
			{
				((IConnection) elementObject).setTarget((IConnectable) targetObject);
				((IConnectable) targetObject)
						.addIncomingConnection((IConnection) elementObject);
			}
		}
		else
		{
			if (elementObject instanceof TrafficLight)
			{
				String idStr = element.getChildText("Junction");
				// A Junction id that resolves to nothing is set as null here.
				if (idStr != null)
				{
					((TrafficLight) elementObject)
							.setJunction((RoadJunction) objectsById.get(Long.valueOf(idStr)));
				}
				for (Element e : (List<Element>) element.getChildren("Line"))
				{
					// An unknown line id is logged and skipped, so the light keeps only the lines
					// that resolved.
					ITrafficLightLine line = (ITrafficLightLine) objectsById.get(Long.valueOf(e.getText()));
					if (line != null)
					{
						((TrafficLight) elementObject).getLines().add(line);
					}
					else
					{
						ErrorHandlingUtils.error("ITrafficLightLine was not found by id and will be ignored");
					}
				}
			}
			else
			{
				if (elementObject instanceof RoadStopline)
				{
					String idStr = element.getChildText("Junction");
					if (idStr != null)
					{
						((RoadStopline) elementObject)
								.setJunction((RoadJunction) objectsById.get(Long.valueOf(idStr)));
					}
				}
				else
				{
					if (elementObject instanceof RailroadSwitch)
					{
						String idStr = element.getChildText("SwitchingTrack");
						if (idStr != null)
						{
							((RailroadSwitch) elementObject).setSwitchingTrack((RailTrack) objectsById.get(Long
									.valueOf(idStr)));
						}
					}
				}
			}
		}
	}

	private static void parseStateChartElements(ActiveObjectClass model,
			Map<Element, AbstractStateChartElement> states)
	{
		for (Map.Entry<Element, AbstractStateChartElement> state : states.entrySet())
		{
			linkStateChartElement(state.getKey(), state.getValue(), model);
		}
	}

	private static void parseActionElements(ActiveObjectClass model,
			Map<Element, AbstractActionElement> actionElements)
	{
		for (Map.Entry<Element, AbstractActionElement> actionElement : actionElements.entrySet())
		{
			linkActionElement(actionElement.getKey(), actionElement.getValue(), model);
		}
	}

	private static void processClass(ActiveObjectClass _class)
	{
	}

	/**
	 * Depth-first search that descends into Groups and Levels in list order. The first camera that
	 * has the given name and is not excluded from build wins, so a camera inside an earlier group
	 * is found before a later top-level one. name must not be null.
	 */
	private static Camera3D findCamera3D(List<AbstractModelElement> list, String name)
	{
		Camera3D result = null;
		for (AbstractModelElement ame : list)
		{
			if (ame instanceof Camera3D)
			{
				if (!ame.isExcludeFromBuild() && name.equals(ame.getName()))
				{
					result = (Camera3D) ame;
					break;
				}
			}
			else if (ame instanceof Group || ame instanceof Level)
			{
				result = findCamera3DInContainer((IOrderableContainer) ame, name);
				if (result != null)
					break;
			}
		}
		return result;
	}

	/**
	 * Same search as findCamera3D, over a container's animation layer elements.
	 */
	private static Camera3D findCamera3DInContainer(IOrderableContainer ioc, String name)
	{
		Camera3D result = null;
		for (Object o : ioc.getAnimationLayerElements())
		{
			// Every child is cast before its type is checked, so all of a container's animation
			// layer elements must be AbstractAnimationLayerElement or this throws
			// ClassCastException.
			final AbstractAnimationLayerElement aale = (AbstractAnimationLayerElement) o;
			if (o instanceof Camera3D)
			{
				if (!aale.isExcludeFromBuild() && name.equals(aale.getName()))
				{
					result = (Camera3D) aale;
					break;
				}
			}
			else if (o instanceof Group || o instanceof Level)
			{
				result = findCamera3DInContainer((IOrderableContainer) aale, name);
				if (result != null)
					break;
			}
		}
		return result;
	}

}
