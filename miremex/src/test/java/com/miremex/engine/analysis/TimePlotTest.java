package com.miremex.engine.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.Experiment;
import com.miremex.engine.analysis.Chart2DPlot.Appearance;
import com.miremex.models.sample.Growth;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A time plot on the growth model, as generated code builds one: the census event updates the
 * chart, whose data set adds the population at the current time. The run begins behind the
 * licence check, as in ModelRunTest.
 */
class TimePlotTest {

	/** The growth model with a time plot of its population, 10 time units wide. */
	public static class ChartedGrowth extends Growth {
		final DataSet history = new DataSet(100, new DataUpdater_xjal() {
			private static final long serialVersionUID = 1L;

			@Override
			public void update(BasicDataSet dataSet) {
				dataSet.add(time(), population);
			}
		});
		final TimePlot plot = new TimePlot(this, true, 0, 0, 300, 160, Color.WHITE, Color.BLACK, 50, 10, 200, 100,
				Color.WHITE, Color.BLACK, Color.BLACK, 30, Chart.SOUTH, 10, Chart.WINDOW_MOVES_WITH_TIME, null,
				Chart.SCALE_AUTO, 0, 0, Chart.GRID_DEFAULT, Chart.GRID_DEFAULT, Color.GRAY, Color.BLACK, null, null, null);

		public ChartedGrowth(Engine engine) {
			super(engine, null, (AgentList<? extends Growth>) null);
			plot.addDataSet(history, "population", Color.RED, true, Chart.INTERPOLATION_LINEAR, 1, Chart.POINT_NONE);
		}

		@Override
		public void executeActionOf(EventTimeout e) {
			super.executeActionOf(e);
			if (e == census) {
				plot.updateData();
			}
		}
	}

	private static ChartedGrowth run() throws Exception {
		SampleSimulation<ChartedGrowth> experiment = new SampleSimulation<>(ChartedGrowth::new, 10, EventSelectionMode.EVENT_SELECTION_FIFO);
		java.lang.reflect.Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		java.lang.reflect.Field engineClass = Experiment.class.getDeclaredField("MODE_ENGINE_CLASS");
		engineClass.setAccessible(true);
		kind.setInt(experiment, engineClass.getInt(null));
		experiment.run();
		Engine engine = experiment.getEngine();
		for (int i = 0; i < 200 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++) {
			Thread.sleep(50);
		}
		assertSame(Engine.FINISHED, engine.getState());
		return (ChartedGrowth) engine.getRoot();
	}

	@Test
	void timePlotCollectsAndDrawsTheRunningModel() throws Exception {
		ChartedGrowth root = run();
		DataSet data = root.plot.get(0);
		// one point a census, at times 1..10, of dP/dt = 0.05 P from P(0) = 1
		assertEquals(10, data.size());
		for (int i = 0; i < 10; i++) {
			assertEquals(i + 1, data.getX(i));
			assertEquals(Math.exp(0.05 * (i + 1)), data.getY(i), 1e-3);
		}
		assertEquals(List.of("", "population"), root.plot.getDataTable().get(0));
		assertEquals(List.of(5.0, data.getY(4)), root.plot.getDataTable().get(5));

		// the window and the scales reach the web view as the constructor set them
		List<String> names = new ArrayList<>();
		List<String> values = new ArrayList<>();
		root.plot.postSVGShapeSpecificAttributes(names, values, true);
		assertEquals("10", values.get(names.indexOf("scale-max-x")));
		assertEquals("WINDOW_MOVES_WITH_TIME", values.get(names.indexOf("time-window-movement-type")));
		assertEquals("SCALE_AUTO", values.get(names.indexOf("scale-type-y")));
		assertEquals("GRID_DEFAULT", values.get(names.indexOf("grid-pos-y")));

		// Drawn 200 x 100: time 0..10 across, the automatic scale rounds 1.05..1.65 out to 1.0..2.0
		// (two steps of 0.5 for 100 pixels), so P(4) = 1.221 is at x 80, y 100 - 0.221 * 100; grid
		// lines are at times 0, 5, 10 and values 1.0, 1.5, 2.0.
		root.plot.refresh();
		BufferedImage image = new BufferedImage(300, 160, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.translate(50, 10);
		root.plot.paintBackground(g, 200, 100);
		g.dispose();
		int y4 = (int) (100 - (data.getY(3) - 1.0) * 100);
		assertEquals(Color.RED.getRGB(), image.getRGB(50 + 80, 10 + y4));
		assertEquals(Color.WHITE.getRGB(), image.getRGB(50 + 80, 10 + y4 - 10));
		assertEquals(Color.GRAY.getRGB(), image.getRGB(50 + 100, 10 + 75));
		assertEquals(Color.GRAY.getRGB(), image.getRGB(50 + 20, 10 + 50));
	}

	@Test
	void timePlotRejectsSettingsItCannotDraw() {
		Agent agent = new Agent();
		// a window must be positive, a fixed scale must have min < max, and a window moving with
		// time needs an agent to read the time from
		assertThrows(RuntimeException.class, () -> plot(agent, 0, Chart.WINDOW_MOVES_WITH_TIME, Chart.SCALE_AUTO, 0, 0));
		assertThrows(RuntimeException.class, () -> plot(agent, 10, Chart.WINDOW_MOVES_WITH_TIME, Chart.SCALE_FIXED, 5, 5));
		assertThrows(RuntimeException.class, () -> plot(null, 10, Chart.WINDOW_MOVES_WITH_TIME, Chart.SCALE_AUTO, 0, 0));
		TimePlot fixed = plot(null, 10, Chart.WINDOW_MOVES_WITH_DATA, Chart.SCALE_FIXED, -1, 3);
		List<String> names = new ArrayList<>();
		List<String> values = new ArrayList<>();
		fixed.postSVGShapeSpecificAttributes(names, values, true);
		assertEquals("-1", values.get(names.indexOf("scale-min-y")));
		assertEquals("3", values.get(names.indexOf("scale-max-y")));
	}

	@Test
	void replacingTheNewestPointUpdatesTheRange() {
		DataSet data = new DataSet(10);
		data.allowDuplicateX(false);
		data.add(1, 5);
		data.add(1, 2);
		assertEquals(1, data.size());
		assertEquals(2, data.getYMax());
	}

	private static TimePlot plot(Agent owner, double window, Chart.TimeWindowMovementType movement, Chart.ScaleType scale,
			double min, double max) {
		return new TimePlot(owner, true, 0, 0, 300, 160, Color.WHITE, Color.BLACK, 50, 10, 200, 100, Color.WHITE,
				Color.BLACK, Color.BLACK, 30, Chart.SOUTH, window, movement, null, scale, min, max, Chart.GRID_DEFAULT,
				Chart.GRID_DEFAULT, Color.GRAY, Color.BLACK, new ArrayList<DataSet>(), new ArrayList<String>(),
				new ArrayList<Appearance>());
	}
}
