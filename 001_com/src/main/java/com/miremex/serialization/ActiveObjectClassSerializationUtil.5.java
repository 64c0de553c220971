package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.TimeoutUnitEnum;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractTimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ITimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ShowTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeWindowsMovementTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.InterpolationEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.AxisDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.UiHelper;
import com.miremex.util.ErrorHandlingUtils;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.stream.Stream;
import org.jdom.Element;

/**
 * Static helpers that turn chart and analysis-data XML elements (JDOM) into object-model elements.
 */
public class ActiveObjectClassSerializationUtil {

  private final static Map<String, String> unitNames;

  /**
   * Read by createChart to choose how color conditions are stored. Null means the current format.
   */
  @Deprecated
  private static ALPVersion alpVersion;

  @Deprecated
  private static UiHelper uiHelper;
  private final static String centimeterInchUnit = "CENTIMETER_INCH";
  private final static Map<String, LabelFormatEnum> labelFormats;

  /**
   * Appends one data element per supported child of AnalysisData, in document order. If
   * AnalysisData is absent, the list is left unchanged. Unknown child names are reported to stderr
   * and skipped.
   */
  public static void processAnalysisDataElements(final Model model, final Element child, List<AbstractModelElement> list) {
    final Element child2 = child.getChild("AnalysisData");
    if (child2 != null) {
      final List<Element> children = child2.getChildren();
      for (final Object next : children) {
        final String name = ((Element)next).getName();
        AbstractDataElement abstractDataElement;
        String childText;
        if (name.equals("DataSet")) {
          final DataSet dataSet = new DataSet();
          childText = ((Element)next).getChildText("SamplesToKeep");
          try {
        	  // Long.parseLong and Integer.parseInt also throw NumberFormatException for a missing
        	  // child (null text). So an absent or malformed number leaves the setter uncalled and
        	  // the default value in place.
        	  dataSet.setSamplesToKeep(Long.parseLong(childText));
          }
          catch (NumberFormatException ex) {
            ex.printStackTrace();
          }
          abstractDataElement = dataSet;
        }
        else if (name.equals("Statistics")) {
          final Statistics statistics = new Statistics();
          // Boolean.parseBoolean returns false for null or anything other than "true" (any case),
          // so a missing flag reads as false.
          statistics.setDiscrete(Boolean.parseBoolean(((Element)next).getChildText("Discrete")));
          statistics.setValueCode(((Element)next).getChildText("ValueCode"));
          abstractDataElement = statistics;
        }
        else if (name.equals("HistogramData")) {
          final HistogramData histogramData = new HistogramData();
          histogramData.setValue(((Element)next).getChildText("Value"));
          try {
            histogramData.setNumberOfIntervals(Integer.parseInt(((Element)next).getChildText("NumberOfIntervals")));
          }
          catch (NumberFormatException ex2) {
            ex2.printStackTrace();
          }
          histogramData.setMinMaxAutodetect(Boolean.parseBoolean(((Element)next).getChildText("MinMaxAutodetect")));
          histogramData.setRangeMinExpression(((Element)next).getChildText("RangeMinExpression"));
          histogramData.setRangeMaxExpression(((Element)next).getChildText("RangeMaxExpression"));
          histogramData.setInitialIntervalSize(((Element)next).getChildText("InitialIntervalSize"));
          histogramData.setCalculateCDF(Boolean.parseBoolean(((Element)next).getChildText("CalculateCDF")));
          histogramData.setCalculatePercentiles(Boolean.parseBoolean(((Element)next).getChildText("CalculatePercentiles")));
          try {
            histogramData.setLowPercent(Integer.parseInt(((Element)next).getChildText("LowPercent")));
          }
          catch (NumberFormatException ex3) {
            ex3.printStackTrace();
          }
          try {
        	  histogramData.setHighPercent(Integer.parseInt(((Element)next).getChildText("HighPercent")));
          }
          catch (NumberFormatException ex4) {
        	  ex4.printStackTrace();
          }
          childText = ((Element)next).getChildText("Title");
          if (childText != null) {
        	  histogramData.setTitle(childText);
          }
          abstractDataElement = histogramData;
        }
        else if (name.equals("Histogram2DData")) {
          final Histogram2DData histogram2DData = new Histogram2DData();
          final String childText2 = ((Element)next).getChildText("HorizontalIntervals");
          try {
        	  histogram2DData.setHorizontalIntervals(Integer.parseInt(childText2));
          }
          catch (NumberFormatException ex5) {
        	  ex5.printStackTrace();
          }
          final String childText3 = ((Element)next).getChildText("VerticalIntervals");
          try {
        	  histogram2DData.setVerticalIntervals(Integer.parseInt(childText3));
          }
          catch (NumberFormatException ex6) {
        	  ex6.printStackTrace();
          }
          histogram2DData.setVerticalRangeFromExpression(((Element)next).getChildText("VerticalRangeFromExpression"));
          histogram2DData.setVerticalRangeToExpression(((Element)next).getChildText("VerticalRangeToExpression"));
          histogram2DData.setHorizontalRangeFromExpression(((Element)next).getChildText("HorizontalRangeFromExpression"));
          histogram2DData.setHorizontalRangeToExpression(((Element)next).getChildText("HorizontalRangeToExpression"));
          final List children2 = ((Element)next).getChildren("Envelope");
          final double[] envelopes = new double[children2.size()];
          final ListIterator<Element> listIterator = children2.listIterator();
          while (listIterator.hasNext()) {
            final String text = listIterator.next().getText();
            // previousIndex() after next() is the index of the element just returned, so envelopes
            // keep document order. A non-numeric Envelope is not caught here, so its
            // NumberFormatException leaves the whole method and no later elements are read.
            envelopes[listIterator.previousIndex()] = Double.parseDouble(text);
          }
          histogram2DData.setEnvelopes(envelopes);
          abstractDataElement = histogram2DData;
        }
        else {
          System.err.println(new StringBuilder("ObjectModelSerializerImpl.processAnalysisDataElements(): unsupported analysis element: ").append(name).toString());
          // Skips the attribute parsing below, so nothing half-built is added to the list.
          continue;
        }
       
        parseAGEAttributes(abstractDataElement, ((Element)next));
        parseDataUpdatingAttributes(model, abstractDataElement, ((Element)next));
        // Axis expressions and FreezeXAxis are applied only when the element is present, so absent
        // ones keep the element's defaults.
        if (abstractDataElement instanceof AxisDataElement) {
          final AxisDataElement axisDataElement = (AxisDataElement)abstractDataElement;
          childText = ((Element)next).getChildText("FreezeXAxis");
          if (childText != null) {
        	  axisDataElement.setFreezeXAxis(Boolean.parseBoolean(childText));
          }
          final String horizontalAxisExpression = ((Element)next).getChildText("HorizontalAxisExpression");
          if (horizontalAxisExpression != null) {
        	  axisDataElement.setHorizontalAxisExpression(horizontalAxisExpression);
          }
          final String childText4 = ((Element)next).getChildText("VerticalAxisExpression");
          if (childText4 != null) {
        	  axisDataElement.setVerticalAxisExpression(childText4);
          }
        }
        
        list.add(abstractDataElement);
      }
    }
  }

  /**
   * Builds one chart per child of Charts. Children that createChart does not recognize are logged
   * and left out of the list.
   */
  private static void processChartElements(final Model model, final Element element, List<AbstractModelElement> list) {
    final Element child = element.getChild("Charts");
    if (child != null) {
      for (final Object next : child.getChildren()) {
        final AbstractChart chart = createChart((Element)next, model);
        if (chart == null) {
          ErrorHandlingUtils.log(new StringBuilder("ObjectModelSerializerImpl.processChartElements(): unsupported analysis element: ").append(((Element)next).getName())
                  .toString());
        }
        else {
          list.add(chart);
        }
      }
    }
  }

  /**
   * Returns null for an unrecognized element name, without reading any common attributes. Enum
   * names are read with valueOf, which throws IllegalArgumentException for a name that is not a
   * constant.
   */
  private static AbstractChart createChart(Element element, Model model) {
    String name = element.getName();
    AbstractChart abstractChart = null;
    if (name.equals("Histogram")) {
      Histogram histogram = new Histogram();
      String text = element.getChildText("ShowPDF");
      if (text != null) {
        histogram.setShowPDF(Boolean.parseBoolean(text));
      }

      text = element.getChildText("ShowCDF");
      if (text != null) {
        histogram.setShowCDF(Boolean.parseBoolean(text));
      }

      text = element.getChildText("ShowMean");
      if (text != null) {
        histogram.setShowMean(Boolean.parseBoolean(text));
      }

      Element bars = element.getChild("Bars");
      if (bars != null) {
        parseBars(histogram.getBars(), bars);
      }

      List<Element> histograms = element.getChildren("HistogramDataExpression");
      if (histograms != null) {
        for (Element e : (List<Element>) histograms) {
          histogram.addHistogramDataExpression(parseHistogramExpression(e));
        }
      }
      abstractChart = histogram;
    } else if (name.equals("Histogram2D")) {
      Histogram2D histogram2D = new Histogram2D();
      String text = element.getChildText("ShowType");
      if (text != null) {
        // Text that is not a ShowTypeEnum constant name throws here and aborts the chart.
        histogram2D.setShowType(ShowTypeEnum.valueOf(text));
      }

      List<Element> histograms = element.getChildren("HistogramDataExpression");
      if (histograms != null) {
        for (Element e : (List<Element>) histograms) {
        	histogram2D.addHistogramDataExpression(parseColoredExpression(e));
        }
      }
      abstractChart = histogram2D;
    } else if (name.equals("BarChart")) {
      BarChart barChart = new BarChart();
      String text = element.getChildText("ScaleFromExpression");
      if (text != null) {
        barChart.setScaleFromExpression(text);
      }
      text = element.getChildText("ScaleToExpression");
      if (text != null) {
        barChart.setScaleToExpression(text);
      }
      text = element.getChildText("ScaleType");
      if (text != null) {
        barChart.setScaleType(ScaleTypeEnum.valueOf(text));
      }
      Element bars = element.getChild("Bars");
      if (bars != null) {
        parseBars(barChart.getBars(), bars);
      }
      abstractChart = barChart;
    } else if (name.equals("PieChart")) {
      PieChart pieChart = new PieChart();
      abstractChart = pieChart;
    } else if (name.equals("StackChart")) {
      StackChart stackChart = new StackChart();
      String text = element.getChildText("ScaleToExpression");
      if (text != null) {
        stackChart.setScaleToExpression(text);
      }
      text = element.getChildText("ScaleType");
      if (text != null) {
        stackChart.setScaleType(ScaleTypeEnum.valueOf(text));
      }
      Element bars = element.getChild("Bars");
      if (bars != null) {
        parseBars(stackChart.getBars(), bars);
      }
      abstractChart = stackChart;
    } else if (name.equals("Plot")) {
      Plot plot = new Plot();
      String text = element.getChildText("HorScaleType");
      if (text != null) {
        plot.setHorScaleType(ScaleTypeEnum.valueOf(text));
      }
      text = element.getChildText("HorScaleFromExpression");
      if (text != null) {
        plot.setHorScaleFromExpression(text);
      }
      text = element.getChildText("HorScaleToExpression");
      if (text != null) {
        plot.setHorScaleToExpression(text);
      }
      text = element.getChildText("SamplesToKeep");
      if (text != null) {
        // Unlike the data elements above, a malformed SamplesToKeep here is not caught and
        // propagates to the caller.
        plot.setSamplesToKeep(Long.parseLong(text));
      }
      abstractChart = plot;
    } else if (name.equals("TimePlot")) {
      TimePlot timePlot = new TimePlot();
      String text = element.getChildText("TimeWindowExpression");
      if (text != null) {
        timePlot.setTimeWindowExpression(text);
      }
      text = element.getChildText("SamplesToKeep");
      if (text != null) {
        timePlot.setSamplesToKeep(Long.parseLong(text));
      }
      text = element.getChildText("FillAreaUnderLine");
      if(text!=null) {
    	  timePlot.setFillAreaUnderLine(Boolean.parseBoolean(text));
      }else {
    	  // no fill when the property is absent
    	  timePlot.setFillAreaUnderLine(false);
      }
      abstractChart = timePlot;
    } else if (name.equals("TimeColorChart")) {
      TimeColorChart timeColorChart = new TimeColorChart();
      Element bars = element.getChild("Bars");
      if (bars != null) {
        parseBars(timeColorChart.getBars(), bars);
      }
      Element defaultColor = element.getChild("DefaultColor");
      if (defaultColor != null) {
        timeColorChart.setDefaultColor(parseFillColor(defaultColor));
      }
      // The stream is lazy, so parsing and conversion happen only in the forEach below, one
      // condition at a time in document order.
      List<Element> children = element.getChildren("ColorConditionExpression");
      if (children != null) {
        Stream<ColorMapping> colorMappings;
        // Projects older than ALP_VERSION_802 store color conditions as colored expressions, and
        // these are converted to ColorMapping. A null alpVersion is treated as the current format.
        if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_802) < 0) {
          colorMappings = children.stream()
                  .map(ActiveObjectClassSerializationUtil::parseColoredExpression)
                  .map(ActiveObjectClassSerializationUtil::toColorMapping);

        } else {
          colorMappings = children.stream()
                  .map(ActiveObjectClassSerializationUtil::parseColorMapping);
        }
        colorMappings
                .forEach(timeColorChart::addColorConditionExpression);
      }
      String text = element.getChildText("SamplesToKeep");
      if(text != null) {
    	  timeColorChart.setSamplesToKeep(Long.parseLong(text));
      }
      abstractChart = timeColorChart;
    } else if (name.equals("TimeStackChart")) {
      TimeStackChart timeStackChart = new TimeStackChart();
      String text = element.getChildText("VerScaleToExpression");
      if(text != null) {
    	  timeStackChart.setVerScaleToExpression(text);
      }
      text = element.getChildText("VerScaleType");
      if (text != null) {
    	  timeStackChart.setVerScaleType(ScaleTypeEnum.valueOf(text));
      }
      text = element.getChildText("SamplesToKeep");
      if(text != null) {
    	  timeStackChart.setSamplesToKeep(Long.parseLong(text));
      }
      abstractChart = timeStackChart;
    } else {
      return null;
    }
    // Common attributes are parsed only after the type-specific ones, and only for recognized
    // chart types. The time-window default below relies on AutoUpdate being set here.
    parseAGEAttributes(abstractChart, element);
    parseDataUpdatingAttributes(model, abstractChart, element);
    String text = element.getChildText("EmbeddedIcon");
    if (text != null) {
      abstractChart.setEmbeddedIcon(Boolean.parseBoolean(text));
    }
    text = element.getChildText("Width");
    if (text != null) {
      try {
        // A malformed Width is reported and the chart keeps its default width. Height below works
        // the same way.
        abstractChart.setWidth(Double.parseDouble(text));
      } catch (NumberFormatException e) {
        System.err.println("ObjectModelSerializerImpl: error when parsing Width property of AbstractChart");
      }
    }
    text = element.getChildText("Height");
    if (text != null) {
      try {
        abstractChart.setHeight(Double.parseDouble(text));
      } catch (NumberFormatException e) {
        System.err.println("ObjectModelSerializerImpl: error when parsing Height property of AbstractChart");
      }
    }
    text = element.getChildText("HeightCode");
    if (text != null) {
      abstractChart.setHeightCode(text);
    }
    text = element.getChildText("WidthCode");
    if (text != null) {
      abstractChart.setWidthCode(text);
    }
    Element backgroundColor = element.getChild("BackgroundColor");
    if (backgroundColor != null) {
      abstractChart.setBackgroundColor(parseFillColor(backgroundColor));
    }
    Element borderColor = element.getChild("BorderColor");
    if (borderColor != null) {
      abstractChart.setBorderColor(parseFillColor(borderColor));
    }
    text = element.getChildText("XCode");
    if (text != null) {
      abstractChart.setXCode(text);
    }
    text = element.getChildText("YCode");
    if (text != null) {
      abstractChart.setYCode(text);
    }
    text = element.getChildText("OnSelectionChangeCode");
    if (text != null) {
      abstractChart.setOnSelectionChangeCode(text);
    }
    text = element.getChildText("OnItemRemoveCode");
    if (text != null && !text.trim().isEmpty()) {
      String description = abstractChart.getDescription();
      // With text "x" and description "d", the result is "On item removal: x" + NL + NL + "d".
      // With no description, it is just "On item removal: x". Blank text leaves the description
      // untouched.
      description = description != null ? new StringBuilder(String.valueOf(StringUtilities.NL)).append(StringUtilities.NL).append(description).toString() : "";
      abstractChart.setDescription(new StringBuilder("On item removal: ").append(text).append(description).toString());
    }
    Element chartArea = element.getChild("ChartArea");
    if (chartArea != null) {
      parseChartArea(abstractChart.getChartArea(), chartArea);
    }
    Element legend = element.getChild("Legend");
    if (legend != null) {
      parseLegend(abstractChart.getLegend(), legend);
    }
    Element labels = element.getChild("Labels");
    if (labels != null) {
      parseLabels(abstractChart.getLabels(), labels);
    }
    text = element.getChildText("VisibleCode");
    if (text != null) {
      abstractChart.setVisibleCode(text);
    }
    ICodeValue iCodeValue = parseCodeValue(element.getChild("ReplicationCode"));
    if (iCodeValue != null) {
      abstractChart.setReplicationCode(iCodeValue);
    }
    text = element.getChildText("ShowLegend");
    if (text != null) {
      abstractChart.setShowLegend(Boolean.parseBoolean(text));
    }
    // Only one branch applies, so a chart gets either data items, plot series or time-chart
    // series, never more than one kind.
    if (abstractChart instanceof AbstractOrdinaryChart) {
      AbstractOrdinaryChart ordinaryChart = (AbstractOrdinaryChart) abstractChart;
      List<Element> children = element.getChildren("DataItem");
      if (children != null) {
        for (Element e : (List<Element>) children) {
          ordinaryChart.addDataItem(parseDataItem(e));
        }
      }
    } else if (abstractChart instanceof AbstractPlot) {
      AbstractPlot abstractPlot = (AbstractPlot) abstractChart;
      text = element.getChildText("VerScaleFromExpression");
      if (text != null) {
        abstractPlot.setVerScaleFromExpression(text);
      }
      text = element.getChildText("VerScaleToExpression");
      if (text != null) {
        abstractPlot.setVerScaleToExpression(text);
      }
      text = element.getChildText("VerScaleType");
      if (text != null) {
        abstractPlot.setVerScaleType(ScaleTypeEnum.valueOf(text));
      }
      text = element.getChildText("DrawLine");
      if (text != null) {
        abstractPlot.setDrawLine(Boolean.parseBoolean(text));
      }
      text = element.getChildText("Interpolation");
      if (text != null) {
    	  abstractPlot.setInterpolation(InterpolationEnum.valueOf(text));
      }
      boolean drawLineParsed = false;
      boolean interpolationParsed = false;
      List<Element> exp = element.getChildren("DatasetExpression");
      if (exp != null) {
        for (Element e : (List<Element>) exp) {
          abstractPlot.addDatasetExpression(parsePlotExpression(e, abstractPlot));
          // older projects may store draw line and interpolation per series;
          // these are now stored per diagram, so take them from the first series that has them
          text = e.getChildText("DrawLine");
          // Each flag stops later series from overwriting the first value found. Because this runs
          // after the chart-level DrawLine above, a value stored on a series overrides the
          // chart-level one.
          if (text != null  && !drawLineParsed) {
            abstractPlot.setDrawLine(Boolean.parseBoolean(text));
            drawLineParsed = true;
          }
          text = e.getChildText("Interpolation");
          if (text != null  && !interpolationParsed) {
            abstractPlot.setInterpolation(InterpolationEnum.valueOf(text));
            interpolationParsed = true;
          }
        }
      }

    } else if (abstractChart instanceof AbstractTimeChart) {
      AbstractTimeChart abstractTimeChart = (AbstractTimeChart) abstractChart;
      text = element.getChildText("TimeWindowExpression");
      if (text != null) {
        abstractTimeChart.setTimeWindowExpression(text);
      }
      List<Element> children = element.getChildren("DatasetExpression");
      if (children != null) {
        for (Element e : (List<Element>) children) {
          abstractTimeChart.addDatasetExpression(parseColoredExpression(e));
        }
      }
    }
    // Checked separately from the branches above, because this interface is tested independently
    // of the class hierarchy.
    if (abstractChart instanceof ITimeChart) {
      ITimeChart iTimeChart = (ITimeChart) abstractChart;
      text = element.getChildText("TimeWindowsMovementType");
      if(text !=null) {
    	  iTimeChart.setTimeWindowsMovementType(TimeWindowsMovementTypeEnum.valueOf(text));
      } else {
    	  // This default depends on isAutoUpdate(), which parseDataUpdatingAttributes has already
    	  // set from AutoUpdate above. Moving that call below this block would make the default
    	  // ignore the stored AutoUpdate value.
    	  TimeWindowsMovementTypeEnum defaultMovement = abstractChart.isAutoUpdate() ? TimeWindowsMovementTypeEnum.MOVEMENT_WITH_DATA : TimeWindowsMovementTypeEnum.MOVEMENT_WITH_TIME;
    	  iTimeChart.setTimeWindowsMovementType(defaultMovement);
      }
      text = element.getChildText("TimeWindowUnits");
      if(text != null) {
    	  iTimeChart.setTimeWindowUnits(TimeoutUnitEnum.valueOf(text));
      }
      text = element.getChildText("LabelFormat");
      if(text != null) {
    	  // A custom format is read from CustomLabelFormat instead. If that child is absent, the
    	  // label format keeps its default.
    	  if("MODEL_DATE_CUSTOM".equals(text)) {
    		  text = element.getChildText("CustomLabelFormat");
    		  if(text != null) {
    			  iTimeChart.setLabelFormat(parseLabelFormat(text));
    		  }
    	  } else {
    		  iTimeChart.setLabelFormat(LabelFormatEnum.valueOf(text));
    	  }
      }
    }
    return abstractChart;
  }

  /**
   * Maps a custom date pattern to the nearest predefined format when labelFormats has no exact
   * entry. The checks are case-sensitive and "s" is tested first. For example, "dd HH:mm:ss" gives
   * HH_mm_ss, "dd.MM HH:mm" gives MODEL_DATE_DATE_AND_TIME, "HH:mm" gives MODEL_DATE_TIME_ONLY,
   * and "dd.MM.yyyy" gives MODEL_DATE_DATE_ONLY, because "MM" does not contain "m".
   */
  private static LabelFormatEnum parseLabelFormat(String format) {
	  LabelFormatEnum lfe = labelFormats.get(format);
	  if(lfe == null) {
		  // try to guess
		  if(format.contains("s")) {
			  lfe = LabelFormatEnum.HH_mm_ss;
		  } else if (format.contains("H") || format.contains("h") || format.contains("m")) {
			  if (format.contains("d")) {
				  lfe = LabelFormatEnum.MODEL_DATE_DATE_AND_TIME;
			  } else {
				  lfe = LabelFormatEnum.MODEL_DATE_TIME_ONLY;
			  }
		  } else {
			  lfe = LabelFormatEnum.MODEL_DATE_DATE_ONLY;
		  }
	  }
	 return lfe;
  }

/**
 * The new CodeValue is given colorMapping as its second argument, so the expression is attached to
 * the mapping that holds it.
 */
private static ColorMapping toColorMapping(ColoredExpression coloredExpression) {
    ColorMapping colorMapping = new ColorMapping();
    colorMapping.setColor(coloredExpression.getColor());
    colorMapping.setExpression(new CodeValue(coloredExpression.getExpression(), colorMapping));
    return colorMapping;
  }

  /**
   * Parses AutoUpdate, update time and Logging properties of {@link IDataUpdatingElement}
   */
  private static void parseDataUpdatingAttributes(Model model, IDataUpdatingElement iDataUpdatingElement, Element element) {
    String text = element.getChildText("AutoUpdate");
    if (text != null) {
      iDataUpdatingElement.setAutoUpdate(Boolean.parseBoolean(text));
    }
    parseRecurringEventProperties(model, iDataUpdatingElement.getUpdateTimeProperties(), element);
    parseBoolean(element, "Logging", iDataUpdatingElement::setLogging);
  }
}
