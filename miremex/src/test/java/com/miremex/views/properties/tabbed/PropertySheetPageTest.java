package com.miremex.views.properties.tabbed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.IDatabaseCommandsFactoryRegistry;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.OMFont;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PointStyleEnum;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.UserInputValidator;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.objectmodel.support.OMPropertySourceFactory;
import com.miremex.objectmodel.support.propertysource.PropertySourceFactoryImpl;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.properties.PropertiesAnnotationAnalyser;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The page shows the selected element's properties in the sections their entries name; a colour
 * is typed as #RRGGBB or #AARRGGBB, and any other text is refused and leaves the property as it
 * was; a property hidden for a class of elements is left out of its section.
 */
public class PropertySheetPageTest {

	@Test
	void aColourIsTypedInItsSectionAndAnyOtherTextIsRefused() {
		OMActiveObjectClass main = agentType("shop");
		Rectangle box = ElementCreator.create(Rectangle.class, main);
		main.addModelElement(box);

		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = new PropertySheetPage();
		page.createControl(shell);
		page.selectionChanged(null, new StructuredSelection(box));
		List<String> titles = new ArrayList<>();
		for (Control group : ((Composite) ((Composite) page.getControl()).getChildren()[0]).getChildren())
			titles.add(((Group) group).getText());
		assertEquals(List.of("General", "Position and size", "Appearance"), titles);

		Text fill = (Text) next(page.getControl(), "Fill color:");
		type(fill, "#12345G");
		assertNull(box.getFillColor());
		assertNotNull(fill.getToolTipText(), "marked as refused");
		type(fill, "#80FF0000");
		assertEquals(0x80FF0000, box.getFillColor());
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of("", "#000000"), List.of(fill.getText(), ((Text) next(page.getControl(), "Line color:")).getText()));
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());

		// a database's general properties, as its import page lays them out: no "Show name"
		List<String> general = new ArrayList<>();
		for (PropertyEntry<Database> entry : PropertiesAnnotationAnalyser.getSectionsPropertyEntries(new Database())
				.get(SectionName.GENERAL_SECTION.toString()))
			general.add(entry.getPropertyName());
		assertEquals(List.of("Name", "DB Type", "DB_RESOURCE_PROP"), general.subList(0, 3));
	}

	/**
	 * For each kind, a value typed into one of its editors changes the element and is undone by
	 * Undo; a wrong value is refused by the field's check (a mandatory timeout or time window left empty, a
	 * number that does not parse, a negative size or step) and the property keeps its value.
	 */
	@Test
	void aValueTypedChangesEachKindIsUndoneAndAWrongOneIsRefused() {
		OMActiveObjectClass main = agentType("edits");
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		record Edit(Class<?> kind, String label, String property, String typed, String wrongLabel, String wrongProperty, String wrong) {
		}
		for (Edit edit : List.of(new Edit(com.miremex.objectmodel.elements.graphical.event.Event.class, "Timeout:", "Timeout", "5", "Timeout:", "Timeout", ""),
				new Edit(Flow.class, "Formula:", "Formula", "stock * 0.1", "X:", "x", "1O"),
				new Edit(State.class, "Entry action:", "Entry Action", "n++;", "Width:", "Width", "-10"),
				new Edit(Transition.class, "Timeout:", "Timeout", "2", "Timeout:", "Timeout", ""),
				new Edit(TimePlot.class, "Time window expression:", "Time Window Expression Code", "50", "Time window expression:", "Time Window Expression Code", ""),
				new Edit(Slider.class, "Max value:", "Max Value", "10", "Step:", "Step", "-1"),
				new Edit(Conveyor.class, "Width:", "Width", "2.5", "Width:", "Width", "-1"),
				new Edit(Road.class, "Forward lanes count:", "Forward Lanes Count", "2", "Delimiter width:", "Delimiter Width", "-0.5"),
				new Edit(com.miremex.objectmodel.elements.graphical.controls.Button.class, "Action:", "Action Code", "traceln(1);", "X:", "x", "1O"),
				new Edit(Rectangle.class, "Fill color code:", "Fill Color Code", "rate > 1 ? red : green", "X:", "x", "1O"),
				new Edit(com.miremex.objectmodel.elements.graphical.shapes.Text.class, "Font:", "Font", "Dialog 12", "Font:", "Font", "Dialog big"))) {
			AbstractModelElement element = (AbstractModelElement) ElementCreator.createElement(edit.kind(), main);
			main.addModelElement(element);
			page.selectionChanged(null, new StructuredSelection(element));
			Object before = ModelUtilities.getPropertyValue(element, edit.property());
			type(text(next(page.getControl(), edit.label())), edit.typed());
			assertEquals(edit.typed(), shown(ModelUtilities.getPropertyValue(element, edit.property())), edit.kind().getSimpleName());
			Object held = ModelUtilities.getPropertyValue(element, edit.wrongProperty());
			Text wrong = text(next(page.getControl(), edit.wrongLabel()));
			type(wrong, edit.wrong());
			assertEquals(held, ModelUtilities.getPropertyValue(element, edit.wrongProperty()), edit.kind().getSimpleName());
			assertNotNull(wrong.getToolTipText(), edit.kind().getSimpleName() + " marked as refused");
			MireMexWorkspace.getCommandStack().undo();
			assertEquals(before, ModelUtilities.getPropertyValue(element, edit.property()), edit.kind().getSimpleName());
		}
		// an event triggered at a rate shows its rate, not its timeout
		AbstractModelElement event = (AbstractModelElement) ElementCreator.createElement(com.miremex.objectmodel.elements.graphical.event.Event.class, main);
		main.addModelElement(event);
		page.selectionChanged(null, new StructuredSelection(event));
		Combo trigger = (Combo) next(page.getControl(), "Trigger type:");
		trigger.select(trigger.indexOf("rate"));
		trigger.notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of(false, true), List.of(next(page.getControl(), "Timeout:").getVisible(), next(page.getControl(), "Rate:").getVisible()));
		// a slider linked to a variable by its name, once it is set to link
		Slider slider = ElementCreator.create(Slider.class, main);
		main.addModelElement(slider);
		page.selectionChanged(null, new StructuredSelection(slider));
		boolean hidden = !next(page.getControl(), "Link:").getVisible();
		Button linkTo = (Button) next(page.getControl(), "Link to:");
		linkTo.setSelection(true);
		linkTo.notifyListeners(SWT.Selection, new Event());
		type(text(next(page.getControl(), "Link:")), "rate");
		assertEquals(List.of(true, "rate"), List.of(hidden, slider.getLink().getCompoundName()));
		// a route provider's settings, which its RouteProviderProperties holds
		RouteProvider routes = selected(RouteProvider.class, main, page);
		Combo transport = (Combo) next(page.getControl(), "Transport type:");
		transport.select(transport.indexOf(TransportTypeEnum.BIKE.toString()));
		transport.notifyListeners(SWT.Selection, new Event());
		assertEquals(TransportTypeEnum.BIKE, routes.getRouteProviderProperties().getTransportType());
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(TransportTypeEnum.CAR, TransportTypeEnum.CAR.toString()),
				List.of(routes.getRouteProviderProperties().getTransportType(), transport.getText()));
		// lists in their tables: a row added, a cell typed, a wrong one refused, undone
		Function function = selected(Function.class, main, page);
		press(next(page.getControl(), "Arguments:"), 0);
		cell(next(page.getControl(), "Arguments:"), 0, 0, "n");
		assertEquals("n double", function.getArguments().get(0).getName() + " " + function.getArguments().get(0).getType());
		MireMexWorkspace.getCommandStack().undo();
		assertEquals("arg1", function.getArguments().get(0).getName());
		TableFunction demand = selected(TableFunction.class, main, page);
		press(next(page.getControl(), "Points:"), 0);
		press(next(page.getControl(), "Points:"), 0);
		cell(next(page.getControl(), "Points:"), 1, 1, "5");
		cell(next(page.getControl(), "Points:"), 1, 1, "five");
		assertEquals(List.of(new TableFunctionValue(0.0, 0.0), new TableFunctionValue(1.0, 5.0)), demand.getValues());
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(0.0, demand.getValues().get(1).getValue());
		StockVariable stock = selected(StockVariable.class, main, page);
		boolean shown = next(page.getControl(), "Dimensions:").getVisible();
		Button array = (Button) next(page.getControl(), "Array:");
		array.setSelection(true);
		array.notifyListeners(SWT.Selection, new Event());
		press(next(page.getControl(), "Dimensions:"), 0);
		cell(next(page.getControl(), "Dimensions:"), 0, 0, "Regions");
		assertEquals(List.of(false, "Regions"), List.of(shown, stock.getDimensionReferences().get(0).getElementName()));
		CustomDistribution sizes = selected(CustomDistribution.class, main, page);
		press(next(page.getControl(), "Ranges:"), 0);
		cell(next(page.getControl(), "Ranges:"), 0, 2, "3");
		cell(next(page.getControl(), "Ranges:"), 0, 2, "-1");
		assertEquals("0.0 1.0 3.0", sizes.getRanges().get(0).getStart() + " " + sizes.getRanges().get(0).getEnd() + " " + sizes.getRanges().get(0).getValue());
		Schedule shifts = selected(Schedule.class, main, page);
		press(next(page.getControl(), "Intervals:"), 0);
		cell(next(page.getControl(), "Intervals:"), 0, 1, "8");
		cell(next(page.getControl(), "Intervals:"), 0, 2, "maybe");
		assertEquals(List.of(0L, 8 * 3600_000L, true), List.of(shifts.getIntervals().get(0).getStart(), shifts.getIntervals().get(0).getEnd(),
				shifts.getIntervals().get(0).getValue()));
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(3600_000L, shifts.getIntervals().get(0).getEnd());
		TimePlot plot = selected(TimePlot.class, main, page);
		press(next(page.getControl(), "Data items:"), 0);
		cell(next(page.getControl(), "Data items:"), 0, 1, "rate");
		cell(next(page.getControl(), "Data items:"), 0, 2, "#zz");
		OMPlotExpression item = plot.getDatasetExpressions().get(0);
		assertEquals(Arrays.asList("rate", true, null), Arrays.asList(item.getValueExpression(), item.isUseValueExpression(), item.getColor()));
		MireMexWorkspace.getCommandStack().undo();
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(), plot.getDatasetExpressions());
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}

	/**
	 * What is typed into an overhead crane's or a robot's properties reaches what depends on it: a
	 * wider bridge lengthens a runway too short for the crane's three bridges, a narrower crane
	 * brings its trolley back onto it, and a robot moved by its X takes its end effector along.
	 */
	@Test
	void aCranesBridgeOrWidthOrARobotsPlaceTypedMovesWhatDependsOnIt() {
		OMActiveObjectClass main = agentType("plant");
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		OverheadCrane crane = ElementCreator.create(OverheadCrane.class, main);
		main.addModelElement(crane);
		crane.setRunwayLength(new UnitValue<>(6.0, LengthUnits.METER));
		for (double parking : new double[] { 0, 3, 6 }) {
			OMOverheadCraneBridge bridge = OM8.newAME(OMOverheadCraneBridge.class, crane);
			bridge.setParkingPosition(new UnitValue<>(parking, LengthUnits.METER));
			bridge.setTrolleyLocation(new UnitValue<>(15.0, LengthUnits.METER));
			crane.addModelElement(bridge);
		}
		page.selectionChanged(null, new StructuredSelection(crane));
		type(text(next(page.getControl(), "Bridge width:")), "3");
		type(text(next(page.getControl(), "Crane width:")), "10");
		assertEquals(List.of(8.0, 8.0, 10.0), List.of(crane.getRunwayLength().getValue(), crane.getBridges().get(2).getParkingPosition().getValue(),
				crane.getBridges().get(0).getTrolleyLocation().getValue()));
		MireMexWorkspace.getCommandStack().undo();
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(6.0, 15.0), List.of(crane.getRunwayLength().getValue(), crane.getBridges().get(0).getTrolleyLocation().getValue()));
		Robot robot = selected(Robot.class, main, page);
		double endEffector = robot.getInitialEndEffectorX();
		type(text(next(page.getControl(), "X:")), String.valueOf(robot.getX() + 30));
		assertEquals(endEffector + 30, robot.getInitialEndEffectorX());
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}

	/**
	 * A schedule's and a route provider's choices reach the commands that depend on them: another
	 * first day of week discards the schedule's intervals, and a rail route provider that leaves its
	 * file-based routes for straight lines goes by car.
	 */
	@Test
	void aSchedulesFirstDayOrARouteProvidersTypeChosenResetsWhatDependsOnIt() {
		OMActiveObjectClass main = agentType("week");
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		Schedule shifts = selected(Schedule.class, main, page);
		press(next(page.getControl(), "Intervals:"), 0);
		choose(next(page.getControl(), "First day of week:"), "sunday");
		assertEquals(List.of(), shifts.getIntervals());
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(1, shifts.getIntervals().size());
		RouteProvider routes = selected(RouteProvider.class, main, page);
		choose(next(page.getControl(), "Route provider type:"), RouteProviderTypeEnum.FILE_BASED.toString());
		choose(next(page.getControl(), "Transport type:"), TransportTypeEnum.RAIL.toString());
		choose(next(page.getControl(), "Route provider type:"), RouteProviderTypeEnum.STRAIGHT.toString());
		assertEquals(TransportTypeEnum.CAR, routes.getRouteProviderProperties().getTransportType());
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}

	/**
	 * A parameter's unit type or modificator chosen moves its editor to the control that fits it,
	 * set on the parameter as "Editor Control" (it threw "No property Editor Control").
	 */
	@Test
	void aParametersUnitTypeOrModificatorChosenSetsItsEditorControl() {
		OMActiveObjectClass main = agentType("parameters");
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		Parameter rate = selected(Parameter.class, main, page);
		choose(next(page.getControl(), "Unit type:"), UnitType.TIME.toString());
		assertEquals(EditorControlEnum.UNIT_EDITOR, rate.getParamEditor().getEditorControlType());
		// an action's parameter is edited without its unit
		choose(next(page.getControl(), "Modificator:"), ModificatorEnum.ACTION.toString());
		assertEquals(EditorControlEnum.TEXT_BOX, rate.getParamEditor().getEditorControlType());
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(ModificatorEnum.STATIC, EditorControlEnum.UNIT_EDITOR), List.of(rate.getModificator(), rate.getParamEditor().getEditorControlType()));
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}

	/** The user picks an item of a combo. */
	static void choose(Control combo, String item) {
		((Combo) combo).select(((Combo) combo).indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * An agent link's statecharts are the agent type's (an entry point and the state it points at),
	 * listed by their entry points: a check hands the link's messages to that statechart (a
	 * resolved reference to its entry point), undone by Undo.
	 */
	@Test
	void anAgentLinksStatechartIsCheckedAndUndone() {
		OMActiveObjectClass main = agentType("links");
		// its statecharts kept as an opened model's agent types have them
		ModelWorkSupport.getFor(main.getModel()).activateAOC(main);
		EntryPoint entry = ElementCreator.create(EntryPoint.class, main);
		State idle = ElementCreator.create(State.class, main);
		idle.setX(100);
		for (AbstractModelElement element : List.of(entry, idle))
			MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(main, element));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(entry, "Connection Target", idle));
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		AgentLink link = selected(AgentLink.class, main, page);
		Table statecharts = (Table) ((Composite) next(page.getControl(), "Statecharts:")).getChildren()[0];
		assertEquals(List.of(entry.getName(), false), List.of(statecharts.getItem(0).getText(), statecharts.getItem(0).getChecked()));
		Event check = new Event();
		check.detail = SWT.CHECK;
		check.item = statecharts.getItem(0);
		statecharts.getItem(0).setChecked(true);
		statecharts.notifyListeners(SWT.Selection, check);
		assertEquals(entry, link.getStatechartRefs().get(0).getElement());
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(List.of(), false), List.of(link.getStatechartRefs(), statecharts.getItem(0).getChecked()));
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}

	/**
	 * An image's files are typed in its table, relative to the model's folder: a file the model
	 * holds no resource of becomes one, and Undo takes back both the file and its resource.
	 */
	@Test
	void anImagesFileIsTypedBecomesAResourceAndIsUndone() {
		OMActiveObjectClass main = agentType("pictures");
		main.getModel().setModelFolder(System.getProperty("java.io.tmpdir"));
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		Image image = selected(Image.class, main, page);
		press(next(page.getControl(), "Images:"), 0);
		cell(next(page.getControl(), "Images:"), 0, 0, "pics/truck.png");
		assertEquals(List.of("pics/truck.png"), image.getImages());
		assertEquals(List.of(image.getImageResourceRefs().get(0).getElement()), main.getModel().getResources());
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(List.of(), List.of()), List.of(image.getImages(), main.getModel().getResources()));
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}

	/**
	 * A chart that is an output of the model's run configuration leaves its outputs once a
	 * replication is typed for it (a replicated chart is no single output), and comes back with Undo.
	 */
	@Test
	void aChartTypedReplicatedLeavesTheRunConfigurationsOutputs() {
		OMActiveObjectClass main = agentType("runs");
		OMRunConfiguration run = OM8.newAME(OMRunConfiguration.class, main.getModel());
		main.getModel().addModelElement(run);
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		TimePlot plot = selected(TimePlot.class, main, page);
		MireMexWorkspace.getCommandStack().execute(RunConfigurationUtils.createAddOutputsCommand(run, 0, plot));
		assertEquals(1, run.getOutputsList().size());
		type(text(next(page.getControl(), "Replication code:")), "3");
		assertEquals(List.of("3", 0), List.of(plot.getReplicationCode().getCode(), run.getOutputsList().size()));
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(1, run.getOutputsList().size());
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}

	/**
	 * A schedule's repeat time is typed in the units its interval names (weeks, held in
	 * milliseconds); zero is refused by the check of user input and the schedule keeps its period.
	 */
	@Test
	void aSchedulesRepeatTimeIsTypedInItsUnitsAndZeroIsRefused() {
		OMActiveObjectClass main = agentType("shifts");
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		Schedule shifts = selected(Schedule.class, main, page);
		type(text(next(page.getControl(), "Repeat time:")), "2");
		assertEquals(2 * 7 * 24 * 3600_000L, shifts.getRepeatTime());
		Text repeat = text(next(page.getControl(), "Repeat time:"));
		type(repeat, "0");
		assertEquals(2 * 7 * 24 * 3600_000L, shifts.getRepeatTime());
		assertNotNull(repeat.getToolTipText(), "marked as refused");
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}

	/**
	 * A parameter typed int from double rounds its editor's bounds ("Parameter Editor Minimum
	 * Value", "Parameter Editor Maximum Value", named on the parameter), undone with it; the check
	 * of user input keeps the maximum above the minimum.
	 */
	@Test
	void aParameterTypedIntRoundsItsEditorsBoundsAndAMaximumBelowTheMinimumIsRefused() {
		OMActiveObjectClass main = agentType("rates");
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		Parameter rate = selected(Parameter.class, main, page);
		rate.getParamEditor().setMinSliderValue("2.5");
		type(text(next(page.getControl(), "Type:")), "int");
		assertEquals(List.of("int", "3", "100"), List.of(rate.getType(), rate.getParamEditor().getMinSliderValue(), rate.getParamEditor().getMaxSliderValue()));
		assertEquals(List.of(true, false), List.of(UserInputValidator.validatePropertyValue(rate, "Parameter Editor Maximum Value", "50").isOK(),
				UserInputValidator.validatePropertyValue(rate, "Parameter Editor Maximum Value", "3").isOK()));
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of("double", "2.5"), List.of(rate.getType(), rate.getParamEditor().getMinSliderValue()));
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}

	/**
	 * A plot's data items table shows each item's line width and point style: typed there, they
	 * change the item by their commands (a style that is none of the point styles is refused), and
	 * Undo takes them back.
	 */
	@Test
	void aPlotItemsLineWidthAndPointStyleTypedInItsDataItemsAreUndone() {
		OMActiveObjectClass main = agentType("plotitems");
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		TimePlot plot = selected(TimePlot.class, main, page);
		press(next(page.getControl(), "Data items:"), 0);
		cell(next(page.getControl(), "Data items:"), 0, 3, "2.5");
		cell(next(page.getControl(), "Data items:"), 0, 4, "CIRCLE");
		cell(next(page.getControl(), "Data items:"), 0, 4, "STAR");
		OMPlotExpression item = plot.getDatasetExpressions().get(0);
		assertEquals(List.of(2.5, PointStyleEnum.CIRCLE), List.of(item.getLineWidth(), item.getPointStyle()));
		MireMexWorkspace.getCommandStack().undo();
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(0.0, PointStyleEnum.NONE), List.of(item.getLineWidth(), item.getPointStyle()));
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}

	/** The Properties view's page in the shell, opened and laid out tall enough for its tables' cells to be clicked. */
	static PropertySheetPage page(Shell shell) {
		shell.setLayout(new FillLayout());
		shell.setSize(900, 2400);
		shell.open();
		PropertySheetPage page = new PropertySheetPage();
		page.createControl(shell);
		shell.layout();
		return page;
	}

	/** An agent type of an opened model of the package, its properties read and set by name. */
	public static OMActiveObjectClass agentType(String packageName) {
		DependencyInjector.bind(OMPropertySourceFactory.class, PropertySourceFactoryImpl::new);
		DependencyInjector.bind(IDatabaseCommandsFactoryRegistry.class, () -> propertyName -> null);
		OMModel model = OM8.newAME(OMModel.class);
		OMActiveObjectClass main = ElementCreator.create(OMActiveObjectClass.class, model);
		model.addModelElement(main);
		OMModel template = OM8.newAME(OMModel.class);
		template.setJavaPackageName(packageName);
		MireMexWorkspace.getGlobalContext().initFakeModel(model, template);
		return main;
	}

	private static String shown(Object value) {
		return value instanceof OMFont font ? font.getName() + " " + font.getSize() : value instanceof ICodeValue code ? code.getCode() : value instanceof IUnitValue<?, ?> unitValue ? String.valueOf(unitValue.getValue()) : String.valueOf(value);
	}

	/** the editor's text, or the text of a value with its unit */
	static Text text(Control editor) {
		return editor instanceof Text text ? text : (Text) ((Composite) editor).getChildren()[0];
	}

	/** An element of the kind, made as the palette makes it, added to the agent type and selected. */
	private static <T extends AbstractModelElement> T selected(Class<T> kind, OMActiveObjectClass main, PropertySheetPage page) {
		T element = ElementCreator.create(kind, main);
		main.addModelElement(element);
		page.selectionChanged(null, new StructuredSelection(element));
		return element;
	}

	/** The user presses a button of a table's tool bar (the first adds a row). */
	static void press(Control table, int button) {
		((Composite) ((Composite) table).getChildren()[1]).getChildren()[button].notifyListeners(SWT.Selection, new Event());
	}

	/** The user clicks a cell of a table, types the text into its editor and presses Enter. */
	static void cell(Control editor, int row, int column, String text) {
		Table table = (Table) ((Composite) editor).getChildren()[0];
		while (table.getDisplay().readAndDispatch()) {
		}
		org.eclipse.swt.graphics.Rectangle bounds = table.getItem(row).getBounds(column);
		Event click = new Event();
		click.button = 1;
		click.x = bounds.x + 2;
		click.y = bounds.y + bounds.height / 2;
		table.setSelection(row);
		table.notifyListeners(SWT.MouseDown, click);
		table.notifyListeners(SWT.MouseUp, click);
		Text cell = (Text) List.of(table.getChildren()).stream().filter(child -> child instanceof Text && child.isVisible()).findFirst().get();
		cell.setText(text);
		cell.notifyListeners(SWT.DefaultSelection, new Event());
	}

	static void type(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.DefaultSelection, new Event());
	}

	static Control next(Control parent, String label) {
		if (parent instanceof Composite composite) {
			Control[] children = composite.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof Label text && label.equals(text.getText()))
					return children[i + 1];
				Control found = next(children[i], label);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
