/*
 * Builds small models, each with one agent type that holds variables, a cyclic tick event and a
 * level of charts and controls, and runs each for 5 s through GeneratedModel.run. Once the run is
 * over, the values the charts collected are read from the root agent by field name. Each control
 * is then driven with executeUserAction and the text a user would send, and the linked variables
 * or the effects of action code are read back. Because these actions come after the run has
 * finished, no further ticks change the values before they are checked. The update timing helper
 * is package-private and AnalysisGeneratorTest uses it too.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Engine;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.presentation.ShapeComboBox;
import com.miremex.engine.presentation.ShapeControl;
import com.miremex.engine.presentation.ShapeProgressBar;
import com.miremex.engine.presentation.ShapeRadioButtonGroup;
import com.miremex.engine.presentation.ShapeSlider;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PointStyleEnum;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.references.VariableReference;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An agent type's charts and controls are generated, compile against the engine, collect the
 * model's values as they update and act on the user's input.
 */
class ChartAndControlGeneratorTest {

	/**
	 * Water flows in at 2 a second (ticks at 1, 2, ...); the charts update at 0.5, 1.5, ... 4.5: the
	 * time plot holds 0, 2, 4, 6, 8, drawn 3 wide with circles as its item gives them, and the bar 8. The slider starts at the inflow and sets it, the
	 * button drains the pond, the check box and the edit box set the variables they are linked to.
	 */
	@Test
	void chartsCollectTheModelsValuesAndControlsActOnTheUsersInput(@TempDir Path dir) throws Exception {
		Model model = new Model("Pond");
		model.setJavaPackageName("pond");
		ActiveObjectClass pond = new ActiveObjectClass("Pond");
		model.addModelElement(pond);
		// A parameter rather than a plain variable, with default 2, so the linked slider's
		// starting value shows that links to parameters work.
		Parameter inflow = new Parameter("inflow");
		inflow.setType("double");
		inflow.setDefaultValue(new CodeValue("2"));
		pond.addModelElement(inflow);
		GeneratedModel.variable(pond, "double", "water", "0");
		GeneratedModel.variable(pond, "int", "changes", "0");
		// The helper returns the variable so it can be linked to a control below.
		PlainVariable paused = GeneratedModel.variable(pond, "boolean", "paused", "false");
		PlainVariable note = GeneratedModel.variable(pond, "String", "note", "\"\"");
		// Fires at 1, 2, 3, 4 and at the stop time 5, each time adding the current inflow.
		GeneratedModel.event(pond, "tick", EventTimeoutModeEnum.cyclic, "1", "water += inflow;");
		Level level = new Level("level");
		pond.addModelElement(level);
		TimePlot history = new TimePlot();
		history.setName("history");
		history.addDatasetExpression(new PlotExpression("water", null, "water", null, null));
		// The item uses its value expression, so the plot's first data set collects water at each
		// update.
		history.getDatasetExpressions().get(0).setUseValueExpression(true);
		history.getDatasetExpressions().get(0).setLineWidth(3);
		history.getDatasetExpressions().get(0).setPointStyle(PointStyleEnum.CIRCLE);
		// Updates at 0.5, 1.5, 2.5, 3.5 and 4.5: five samples taken between ticks, so sample i is
		// 2 * i, from 0 up to 8.
		updatedFromHalfEverySecond(history.getUpdateTimeProperties());
		level.addModelElement(history);
		BarChart bars = new BarChart();
		bars.setName("bars");
		bars.addModelElement(new DataItem("water", "water", null));
		updatedFromHalfEverySecond(bars.getUpdateTimeProperties());
		level.addModelElement(bars);
		Slider slider = control(level, new Slider(), "inflowSlider");
		// The range 0..10 contains both the starting value 2 and the user's input 4 used below.
		slider.setMinValue("0");
		slider.setMaxValue("10");
		link(slider, inflow);
		slider.setActionCode("changes++;");
		control(level, new Button(), "drain").setActionCode("water = 0;");
		link(control(level, new CheckBox(), "pausedBox"), paused);
		link(control(level, new EditBox(), "noteBox"), note);

		// Runs until time 5; the returned engine's root is the Pond agent.
		Engine engine = GeneratedModel.run(dir, model, pond, 5);
		Object root = engine.getRoot();
		DataSet water = ((com.miremex.engine.analysis.TimePlot) GeneratedModel.get(root, "history")).get(0);
		assertEquals(5, water.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(0.5 + i, water.getX(i));
			assertEquals(2.0 * i, water.getY(i));
		}
		// the item's line width and point style, as the plot draws its series
		Object appearance = ((com.miremex.engine.analysis.TimePlot) GeneratedModel.get(root, "history")).getAppearance(0);
		// Reads the appearance object's private stroke and pointStyle fields by reflection, so a
		// rename of those fields in the engine breaks this test.
		java.lang.reflect.Field stroke = appearance.getClass().getDeclaredField("stroke"), pointStyle = appearance.getClass().getDeclaredField("pointStyle");
		stroke.setAccessible(true);
		pointStyle.setAccessible(true);
		// BasicStroke keeps its width as a float, so width 3 prints as 3.0.
		assertEquals("3.0 POINT_CIRCLE", ((java.awt.BasicStroke) stroke.get(appearance)).getLineWidth() + " " + pointStyle.get(appearance));
		// The bar's last update is at 4.5, after four ticks: 4 * 2 = 8.
		assertEquals(8.0, ((com.miremex.engine.analysis.BarChart) GeneratedModel.get(root, "bars")).get(0).getValue());
		ShapeSlider drawnSlider = (ShapeSlider) GeneratedModel.get(root, "inflowSlider");
		// Taken from the linked parameter's default 2 and not from the slider's minimum.
		assertEquals(2.0, drawnSlider.getValue());
		// the user's input, as the experiment host hands it to each control
		drawnSlider.executeUserAction("4");
		((ShapeControl) GeneratedModel.get(root, "drain")).executeUserAction("");
		((ShapeControl) GeneratedModel.get(root, "pausedBox")).executeUserAction("true");
		((ShapeControl) GeneratedModel.get(root, "noteBox")).executeUserAction("dry");
		// The slider writes 4 to inflow and runs its action once, so changes goes from 0 to 1.
		assertEquals(4.0, GeneratedModel.get(root, "inflow"));
		assertEquals(1, GeneratedModel.get(root, "changes"));
		// Draining after the run leaves 0, because no tick fires after the stop.
		assertEquals(0.0, GeneratedModel.get(root, "water"));
		assertEquals(true, GeneratedModel.get(root, "paused"));
		assertEquals("dry", GeneratedModel.get(root, "note"));
	}

	/**
	 * A job is 10 % done each second (ticks at 1, 2, ...). The pie chart, updated at 0.5, 1.5, ...
	 * 4.5, shows 40 done and 60 left; the progress bar, updated when the run ends at 5, stands at 50.
	 * The combo box, list box and radio buttons start at the variables they are linked to and set
	 * them to the user's choice; the file chooser's action takes the file the user uploads.
	 */
	@Test
	void listControlsSetTheirVariablesAndTheProgressBarAndPieChartFollowTheModel(@TempDir Path dir) throws Exception {
		// A job is 10 % done each second (ticks at 1, 2, ...). The pie chart, updated at 0.5, 1.5,
		// ... 4.5, shows 40 done and 60 left; the progress bar, updated when the run ends at 5,
		// stands at 50.
		Model model = new Model("Job");
		model.setJavaPackageName("job");
		ActiveObjectClass job = new ActiveObjectClass("Job");
		model.addModelElement(job);
		GeneratedModel.variable(job, "double", "done", "0");
		// "M" is one of the combo box's values, so the box starts on it.
		PlainVariable size = GeneratedModel.variable(job, "String", "size", "\"M\"");
		PlainVariable colour = GeneratedModel.variable(job, "String", "colour", "\"\"");
		// Linked to radio buttons, an int holds the index of the chosen button: 1 is "fast", and
		// the user's "0" picks "slow".
		PlainVariable speed = GeneratedModel.variable(job, "int", "speed", "1");
		// Stays null until the file chooser's action assigns it.
		GeneratedModel.variable(job, "String", "orders", "null");
		GeneratedModel.event(job, "tick", EventTimeoutModeEnum.cyclic, "1", "done += 10;");
		Level level = new Level("level");
		job.addModelElement(level);
		PieChart shares = new PieChart();
		shares.setName("shares");
		shares.addModelElement(new DataItem("done", "done", null));
		// The two items always add up to 100; at the last update at 4.5, done is 40 and left is
		// 60.
		shares.addModelElement(new DataItem("left", "100 - done", null));
		updatedFromHalfEverySecond(shares.getUpdateTimeProperties());
		level.addModelElement(shares);
		// Minimum 0 and maximum 100 make the percentage equal to done itself.
		ProgressBar progress = control(level, new ProgressBar(), "progress");
		progress.setMinValue("0");
		progress.setMaxValue("100");
		progress.setValueCode("done");
		ComboBox sizeBox = control(level, new ComboBox(), "sizeBox");
		sizeBox.setValues(new String[] { "S", "M", "L" });
		link(sizeBox, size);
		ListBox colourList = control(level, new ListBox(), "colourList");
		colourList.setValues(new String[] { "red", "green" });
		link(colourList, colour);
		RadioButtons speedButtons = control(level, new RadioButtons(), "speedButtons");
		speedButtons.setValues(new String[] { "slow", "fast" });
		link(speedButtons, speed);
		FileChooser ordersFile = control(level, new FileChooser(), "ordersFile");
		ordersFile.setTitle("Orders");
		ordersFile.setFilters("*.csv");
		// The action code reads the chosen file as value; after the user's "orders.csv" the
		// variable holds that same text.
		ordersFile.setActionCode("orders = value;");

		Object root = GeneratedModel.run(dir, model, job, 5).getRoot();
		com.miremex.engine.analysis.PieChart pie = (com.miremex.engine.analysis.PieChart) GeneratedModel.get(root, "shares");
		assertEquals(40.0, pie.get(0).getValue());
		assertEquals(60.0, pie.get(1).getValue());
		ShapeProgressBar bar = (ShapeProgressBar) GeneratedModel.get(root, "progress");
		// Refreshed by hand after the run, when the tick at time 5 has made done 50: (50 - 0) /
		// (100 - 0) gives 50 %.
		bar.updateDynamicProperties();
		assertEquals(50, bar.getPercent());
		ShapeComboBox drawnSizeBox = (ShapeComboBox) GeneratedModel.get(root, "sizeBox");
		// The box shows the linked variable's starting value.
		assertEquals("M", drawnSizeBox.getValue());
		assertEquals(1, ((ShapeRadioButtonGroup) GeneratedModel.get(root, "speedButtons")).getValue());
		drawnSizeBox.executeUserAction("L");
		((ShapeControl) GeneratedModel.get(root, "colourList")).executeUserAction("green");
		((ShapeControl) GeneratedModel.get(root, "speedButtons")).executeUserAction("0");
		((ShapeControl) GeneratedModel.get(root, "ordersFile")).executeUserAction("orders.csv");
		// Each linked variable takes the user's choice: the text for the combo and list boxes, the
		// index for the radio buttons.
		assertEquals("L", GeneratedModel.get(root, "size"));
		assertEquals("green", GeneratedModel.get(root, "colour"));
		assertEquals(0, GeneratedModel.get(root, "speed"));
		assertEquals("orders.csv", GeneratedModel.get(root, "orders"));
	}

	/**
	 * Sets event timing to a first occurrence at 0.5 s and a repeat every 1 s, so updates fall
	 * halfway between ticks at whole seconds and each sees the value the previous tick left.
	 */
	static void updatedFromHalfEverySecond(
			OMRecurringEventProperties update) {
		update.setOccurrenceTimeCode(new CodeUnitValue<>("0.5", TimeUnits.SECOND));
		update.setRecurrenceCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
	}

	/**
	 * Names the control, enables it and adds it to the level; it returns the control as its own
	 * type, so callers can go on to set type-specific properties.
	 */
	private static <T extends Control> T control(Level level, T control, String name) {
		control.setName(name);
		control.setEnabled(true);
		level.addModelElement(control);
		return control;
	}

	/** Links the control to a variable or parameter of the agent. */
	private static void link(Control control, OMVariable variable) {
		((IVariableLinkable) control).setLinkTo(true);
		((IVariableLinkable) control).setLink(new VariableReference(variable));
	}
}
