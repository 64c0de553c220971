package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.analysis.BasicDataSet;
import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.analysis.StatisticsDiscrete;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.graphical.analysis.OMAbstractAnalysisElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DoubleCompareTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Level;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An agent type's analysis data and charts are generated, compile against the engine, collect the
 * model's values as they update and show the data they name.
 */
class AnalysisGeneratorTest {

	/**
	 * The level rises by 2 a second (ticks at 1, 2, ...); the data update at 0.5, 1.5, ... 4.5 and
	 * see 0, 2, 4, 6, 8. The data set holds those points, the discrete statistics have mean 4 and
	 * max 8, the continuous ones the time average 3 (each value held a second up to 4.5); the
	 * histogram data over 0..10 in two bins have mean 4, 3 values below 5 and 2 above. The plot and
	 * the histogram show that data set and histogram data (not the item a new chart holds, which
	 * names none); a plot of the level's squares against
	 * the level collects its own points; the output is the maximum when the run ends.
	 */
	@Test
	void dataCollectTheModelsValuesAndThePlotAndHistogramShowThem(@TempDir Path dir) throws Exception {
		Model model = new Model("Tank");
		model.setJavaPackageName("tank");
		ActiveObjectClass tank = new ActiveObjectClass("Tank");
		model.addModelElement(tank);
		GeneratedModel.variable(tank, "double", "level", "0");
		GeneratedModel.event(tank, "tick", EventTimeoutModeEnum.cyclic, "1", "level += 2;");
		DataSet levels = updated(tank, new DataSet(), "levels");
		levels.setVerticalAxisExpression("level");
		Statistics discrete = updated(tank, new Statistics(), "discrete");
		discrete.setDiscrete(true);
		discrete.setValueCode("level");
		updated(tank, new Statistics(), "continuous").setValueCode("level");
		HistogramData spread = updated(tank, new HistogramData(), "spread");
		spread.setValue("level");
		spread.setNumberOfIntervals(2);
		spread.setRangeMinExpression("0");
		spread.setRangeMaxExpression("10");
		Output highest = new Output();
		highest.setName("highest");
		highest.setType("double");
		highest.setValue(new CodeValue("discrete.max()"));
		tank.addModelElement(highest);
		Level level = new Level("view");
		tank.addModelElement(level);
		Plot plot = chart(level, new Plot(), "plot", false);
		// the item a new chart holds, which names no data yet
		plot.addDatasetExpression(new PlotExpression("", null, null, null, null));
		plot.addDatasetExpression(new PlotExpression("levels", "levels", null, null, null));
		Plot squares = chart(level, new Plot(), "squares", true);
		squares.addDatasetExpression(new PlotExpression("squares", null, "level * level", "level", null));
		squares.getDatasetExpressions().get(0).setUseValueExpression(true);
		Histogram histogram = chart(level, new Histogram(), "histogram", false);
		histogram.addModelElement(new HistogramExpression("", null, null, null, null, null, null));
		histogram.addModelElement(new HistogramExpression("spread", "spread", null, null, null, null, null));

		Object root = GeneratedModel.run(dir, model, tank, 5).getRoot();
		BasicDataSet data = (BasicDataSet) GeneratedModel.get(root, "levels");
		assertEquals(5, data.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(0.5 + i, data.getX(i));
			assertEquals(2.0 * i, data.getY(i));
		}
		StatisticsDiscrete statistics = (StatisticsDiscrete) GeneratedModel.get(root, "discrete");
		assertEquals(5, statistics.count());
		assertEquals(4.0, statistics.mean());
		assertEquals(8.0, statistics.max());
		assertEquals(3.0, ((StatisticsContinuous) GeneratedModel.get(root, "continuous")).mean());
		com.miremex.engine.analysis.HistogramData bins = (com.miremex.engine.analysis.HistogramData) GeneratedModel.get(root, "spread");
		assertEquals(4.0, bins.mean());
		assertEquals(3, Math.round(bins.getPDF(0) * bins.count()));
		assertEquals(2, Math.round(bins.getPDF(1) * bins.count()));
		assertEquals(8.0, GeneratedModel.get(root, "highest"));
		assertSame(data, ((Chart<?>) GeneratedModel.get(root, "plot")).get(0));
		assertSame(bins, ((Chart<?>) GeneratedModel.get(root, "histogram")).get(0));
		BasicDataSet points = (BasicDataSet) ((Chart<?>) GeneratedModel.get(root, "squares")).get(0);
		assertEquals(5, points.size());
		assertEquals(6.0, points.getX(3));
		assertEquals(36.0, points.getY(3));
	}

	/**
	 * The level rises by 2 a second as above. The stack chart stacks the level and twice the level
	 * (8 and 16 at 4.5); the time stack chart and the time colour chart keep the level at each
	 * update; the 2D histogram shows 2D histogram data of (time, level) in 5 x 2 cells over 0..5 and
	 * 0..10: at each time one value, below 5 in the first three columns.
	 */
	@Test
	void stackTimeStackTimeColourChartsAnd2DHistogramsHoldTheModelsValues(@TempDir Path dir) throws Exception {
		Model model = new Model("Rise");
		model.setJavaPackageName("rise");
		ActiveObjectClass rise = new ActiveObjectClass("Rise");
		model.addModelElement(rise);
		GeneratedModel.variable(rise, "double", "level", "0");
		GeneratedModel.event(rise, "tick", EventTimeoutModeEnum.cyclic, "1", "level += 2;");
		Histogram2DData cells = updated(rise, new Histogram2DData(), "cells");
		cells.setHorizontalAxisExpression("time()");
		cells.setVerticalAxisExpression("level");
		cells.setHorizontalIntervals(5);
		cells.setHorizontalRangeFromExpression("0");
		cells.setHorizontalRangeToExpression("5");
		cells.setVerticalIntervals(2);
		cells.setVerticalRangeFromExpression("0");
		cells.setVerticalRangeToExpression("10");
		Level level = new Level("view");
		rise.addModelElement(level);
		StackChart stack = chart(level, new StackChart(), "stack", true);
		stack.addModelElement(new DataItem("level", "level", null));
		stack.addModelElement(new DataItem("twice", "2 * level", null));
		TimeStackChart timeStack = chart(level, new TimeStackChart(), "timeStack", true);
		timeStack.addDatasetExpression(sequence("level"));
		TimeColorChart colours = chart(level, new TimeColorChart(), "colours", true);
		colours.addDatasetExpression(sequence("level"));
		ColorMapping high = new ColorMapping();
		high.setTitle("high");
		high.setCompareType(DoubleCompareTypeEnum.GREATER);
		high.setExpression(new CodeValue("5"));
		high.setColor(0xFFFF0000);
		colours.getColorConditionExpressions().add(high);
		Histogram2D histogram = chart(level, new Histogram2D(), "histogram2D", false);
		histogram.addModelElement(new ColoredExpression("cells", "cells", null));

		Object root = GeneratedModel.run(dir, model, rise, 5).getRoot();
		Chart<?> stacked = (Chart<?>) GeneratedModel.get(root, "stack");
		assertEquals(8.0, ((com.miremex.engine.analysis.DataItem) stacked.get(0)).getValue());
		assertEquals(16.0, ((com.miremex.engine.analysis.DataItem) stacked.get(1)).getValue());
		for (String name : new String[] { "timeStack", "colours" }) {
			BasicDataSet data = (BasicDataSet) ((Chart<?>) GeneratedModel.get(root, name)).get(0);
			assertEquals(5, data.size(), name);
			assertEquals(8.0, data.getY(4), name);
		}
		assertEquals(1, ((com.miremex.engine.analysis.TimeColorChart) GeneratedModel.get(root, "colours")).getColorMappingsCount());
		com.miremex.engine.analysis.Histogram2DData data = (com.miremex.engine.analysis.Histogram2DData) GeneratedModel.get(root, "cells");
		assertSame(data, ((Chart<?>) GeneratedModel.get(root, "histogram2D")).get(0));
		for (int x = 0; x < 5; x++) {
			assertEquals(1, data.count(x));
			assertEquals(x < 3 ? 1.0 : 0.0, data.getPDF(x, 0), "column " + x);
		}
	}

	private static DataSequenceExpression sequence(String value) {
		DataSequenceExpression item = new DataSequenceExpression(value, null, value, null);
		item.setUseValueExpression(true);
		return item;
	}

	/** Adds to the agent type data updated at 0.5 s and then every second. */
	private static <T extends OMAbstractAnalysisElement> T updated(ActiveObjectClass owner, T data, String name) {
		data.setName(name);
		data.setAutoUpdate(true);
		ChartAndControlGeneratorTest.updatedFromHalfEverySecond(data.getUpdateTimeProperties());
		owner.addModelElement(data);
		return data;
	}

	/** Adds to the level a chart that updates its data at 0.5 s and then every second, or never. */
	private static <T extends OMAbstractChart> T chart(Level level, T chart, String name, boolean updated) {
		chart.setName(name);
		chart.setAutoUpdate(updated);
		ChartAndControlGeneratorTest.updatedFromHalfEverySecond(chart.getUpdateTimeProperties());
		level.addModelElement(chart);
		return chart;
	}
}
