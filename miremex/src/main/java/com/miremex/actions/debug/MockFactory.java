/*
 * Keeps one shared set of placeholder model elements, one instance per element class that
 * TestAnnotationsAction reports, so callers can fetch a ready-made instance of any element type by
 * its class. The private constructor creates each instance with its no-argument constructor,
 * stores it under its exact class, then links the instances into a tree: a Model named MockModel
 * at the root, experiments, options, dimension and an ActiveObjectClass under it, most graphical
 * elements under that class, and wall and service markup under a Level. The static get builds this
 * graph on first use; refresh replaces it with a new one.
 */
package com.miremex.actions.debug;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.TestExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;

import java.util.HashMap;
import java.util.Map;

/**
 * All state lives in one private singleton whose map is filled and wired entirely inside the
 * constructor; nothing adds to or removes from the map afterwards, so the set of available classes
 * is fixed per instance.
 */
public class MockFactory {
	/**
	 * Holds at most one element per class, keyed by the exact Class object; looking up a
	 * superclass or interface finds nothing unless that class itself was instantiated and put
	 * here.
	 */
	private Map<Class<? extends AbstractModelElement>, AbstractModelElement> elements;
	/**
	 * Created lazily by getInstance and replaced by refresh; being static, every caller shares the
	 * same element graph.
	 */
	private static MockFactory instance;
	
	/**
	 * Construction fills the map first and only then wires parents and owners, because every
	 * wiring call looks up an instance already present in the map.
	 */
	private MockFactory() {
		// Any exception while creating or wiring, for example a class with no usable no-argument
		// constructor, or a lookup of an uninstantiated class that returns null, ends construction
		// early; the object still becomes usable with whatever the map held at that point, so
		// later get calls may return null.
		try {
			elements = new HashMap<Class<? extends AbstractModelElement>, AbstractModelElement>();
			for (Class<? extends AbstractModelElement> c : new TestAnnotationsAction().getAMEClasses()) {
				// Each element starts with only the default state its constructor gives; if
				// getAMEClasses lists a class twice, the later instance replaces the earlier one
				// under the same key.
				elements.put(c, c.newInstance());
			}
			
			// These seven are fetched once because they serve as the parents, owners and frame
			// reused throughout the wiring below; the casts hold because each value was created
			// from its own key class.
			Model model = (Model) elements.get(Model.class);
			Frame frame = (Frame) elements.get(Frame.class);
			ActiveObjectClass aoc = (ActiveObjectClass) elements.get(ActiveObjectClass.class);			
			EmbeddedObject embo = (EmbeddedObject) elements.get(EmbeddedObject.class);
			EmbeddedObjectPresentation embop = (EmbeddedObjectPresentation) elements.get(EmbeddedObjectPresentation.class);			
			QueueLine queueLine = (QueueLine) elements.get(QueueLine.class);
			Level level = (Level) elements.get(Level.class);
			
			// The model is the root of the tree and receives a fixed name and the shared Frame.
			model.setName("MockModel");
			// The same Frame instance is given to the model, the ActiveObjectClass and four
			// experiments, and later in this block the Frame element is itself parented to the
			// ActiveObjectClass, so one object is both a shared frame reference and a child in the
			// tree.
			model.setFrame(frame);
			// The ActiveObjectClass is attached to the model before the many elements below are
			// attached to it, so by then its own chain already ends at the model.
			aoc.setParent(model);
			aoc.setFrame(frame);
			// The options list, the dimension and all seven experiment types hang directly off the
			// model rather than off the ActiveObjectClass.
			elements.get(OptionsList.class).setParent(model);
			elements.get(Dimension.class).setParent(model);
			elements.get(OptimizationExperiment.class).setParent(model);
			elements.get(ParamVariationExperiment.class).setParent(model);
			elements.get(CompareRunsExperiment.class).setParent(model);
			elements.get(SimulationExperiment.class).setParent(model);
			elements.get(RLExperiment.class).setParent(model);
			elements.get(CustomExperiment.class).setParent(model);
			// After this last experiment is parented, only the optimization, parameter variation,
			// compare-runs and simulation experiments get the shared frame in the casts that
			// follow; RL, custom and test experiments get none.
			elements.get(TestExperiment.class).setParent(model);
			
			((OptimizationExperiment) elements.get(OptimizationExperiment.class)).setFrame(frame);
			((ParamVariationExperiment) elements.get(ParamVariationExperiment.class)).setFrame(frame);
			((CompareRunsExperiment) elements.get(CompareRunsExperiment.class)).setFrame(frame);
			((SimulationExperiment) elements.get(SimulationExperiment.class)).setFrame(frame);
						
			// The embedded object and its presentation both sit in the ActiveObjectClass, the
			// object refers back to that class through a ClassReference, and the presentation is
			// owned by the object, so all three are connected to each other.
			embo.setParent(aoc);
			embo.setAocReference(new ClassReference(aoc));
			embop.setParent(aoc);
			embop.setOwner(embo);
			// The queue line's current point list is passed back into its own setter; its parent
			// is set to the ActiveObjectClass further down.
			queueLine.setPointList(queueLine.getPointList());
			// The nine wall, target line, density map, pathway, flow statistics and service markup
			// elements are children of the Level, which is itself parented to the
			// ActiveObjectClass near the end of this block, placing them two steps below that
			// class.
			elements.get(Wall.class).setParent(level);
			elements.get(TargetLine.class).setParent(level);
			elements.get(DensityMap.class).setParent(level);
			elements.get(Pathway.class).setParent(level);
			elements.get(FlowStatistics.class).setParent(level);
			elements.get(RectangleWall.class).setParent(level);
			elements.get(OvalWall.class).setParent(level);
			elements.get(ServiceWithArea.class).setParent(level);
			elements.get(ServiceWithLine.class).setParent(level);
			// Every element from here to the end of the block is parented directly to the
			// ActiveObjectClass; each lookup must find an instance, since a missing class yields
			// null and the resulting exception stops the remaining wiring.
			elements.get(PolygonNode.class).setParent(aoc);
			elements.get(RectangleNode.class).setParent(aoc);
			elements.get(Oval.class).setParent(aoc);
			elements.get(Arc.class).setParent(aoc);
			elements.get(ServiceLine.class).setParent(aoc);
			elements.get(Line.class).setParent(aoc);
			elements.get(ProgressBar.class).setParent(aoc);
			elements.get(Text.class).setParent(aoc);
			elements.get(FileChooser.class).setParent(aoc);
			elements.get(RoundRectangle.class).setParent(aoc);
			elements.get(TimePlot.class).setParent(aoc);
			elements.get(Schedule.class).setParent(aoc);
			elements.get(Branch.class).setParent(aoc);
			elements.get(LocalVariable.class).setParent(aoc);
			elements.get(ActionChart.class).setParent(aoc);
			elements.get(Histogram.class).setParent(aoc);
			elements.get(InitialStatePointer.class).setParent(aoc);
			elements.get(QueueLine.class).setParent(aoc);
			elements.get(TimeStackChart.class).setParent(aoc);
			elements.get(Histogram2DData.class).setParent(aoc);
			elements.get(Scale.class).setParent(aoc);
			elements.get(Image.class).setParent(aoc);
			elements.get(ListBox.class).setParent(aoc);
			elements.get(DynamicEvent.class).setParent(aoc);
			elements.get(Function.class).setParent(aoc);
			elements.get(Database.class).setParent(aoc);
			elements.get(ViewArea.class).setParent(aoc);
			elements.get(Histogram.class).setParent(aoc);
			elements.get(Button.class).setParent(aoc);
			elements.get(FinalState.class).setParent(aoc);
			elements.get(Group.class).setParent(aoc);
			elements.get(PieChart.class).setParent(aoc);
			elements.get(Plot.class).setParent(aoc);
			elements.get(Path.class).setParent(aoc);
			elements.get(WhileLoop.class).setParent(aoc);
			elements.get(Network.class).setParent(aoc);
			elements.get(Rectangle.class).setParent(aoc);
			elements.get(Parameter.class).setParent(aoc);
			elements.get(RailTrack.class).setParent(aoc);
			elements.get(Statistics.class).setParent(aoc);
			elements.get(CollectionVariable.class).setParent(aoc);
			elements.get(Railyard.class).setParent(aoc);
			elements.get(Decision.class).setParent(aoc);
			elements.get(Flow.class).setParent(aoc);
			elements.get(PointNode.class).setParent(aoc);
			elements.get(TextFile.class).setParent(aoc);
			elements.get(HistoryState.class).setParent(aoc);
			elements.get(Return.class).setParent(aoc);
			elements.get(Window3D.class).setParent(aoc);
			elements.get(Curve.class).setParent(aoc);
			elements.get(Camera3D.class).setParent(aoc);
			elements.get(Histogram2D.class).setParent(aoc);
			elements.get(CustomDistribution.class).setParent(aoc);
			elements.get(CheckBox.class).setParent(aoc);
			elements.get(CADDrawing.class).setParent(aoc);
			elements.get(Shadow.class).setParent(aoc);
			// The Frame already handed to the model, the ActiveObjectClass and the experiments
			// also becomes a child of the ActiveObjectClass here.
			elements.get(Frame.class).setParent(aoc);
			elements.get(ForLoop.class).setParent(aoc);
			elements.get(ExcelFile.class).setParent(aoc);
			elements.get(State.class).setParent(aoc);
			elements.get(StackChart.class).setParent(aoc);
			elements.get(HistogramData.class).setParent(aoc);
			elements.get(GISMap.class).setParent(aoc);
			elements.get(Link.class).setParent(aoc);
			elements.get(TimeColorChart.class).setParent(aoc);
			elements.get(TableFunction.class).setParent(aoc);
			elements.get(Slope.class).setParent(aoc);
			elements.get(Object3D.class).setParent(aoc);
			elements.get(Light3D.class).setParent(aoc);
			elements.get(AgentLink.class).setParent(aoc);
			elements.get(Slider.class).setParent(aoc);
			elements.get(Event.class).setParent(aoc);
			elements.get(AuxVariable.class).setParent(aoc);
			elements.get(Break.class).setParent(aoc);
			elements.get(ServicePoint.class).setParent(aoc);
			elements.get(Storage.class).setParent(aoc);
			elements.get(Port.class).setParent(aoc);
			elements.get(EditBox.class).setParent(aoc);
			elements.get(RailroadSwitch.class).setParent(aoc);
			elements.get(PlainVariable.class).setParent(aoc);
			elements.get(Transition.class).setParent(aoc);
			elements.get(StockVariable.class).setParent(aoc);
			elements.get(BarChart.class).setParent(aoc);
			// Placing the Level under the ActiveObjectClass completes the chain for the markup
			// parented to the Level above.
			elements.get(Level.class).setParent(aoc);
			elements.get(RailStopline.class).setParent(aoc);
			elements.get(DataSet.class).setParent(aoc);
			elements.get(Attractor.class).setParent(aoc);
			elements.get(Polyline.class).setParent(aoc);
			elements.get(DoWhileLoop.class).setParent(aoc);
			elements.get(ComboBox.class).setParent(aoc);
			elements.get(RadioButtons.class).setParent(aoc);
			elements.get(CausalLoop.class).setParent(aoc);
			elements.get(Code.class).setParent(aoc);
			elements.get(GenericParameter.class).setParent(aoc);
		} catch (Exception e) {
			// Exceptions are only printed, so construction returns normally and the partly wired
			// instance becomes the shared one.
			e.printStackTrace();
		}
	}
    
	/**
	 * Creates the shared factory on the first call only; later calls return the same object until
	 * refresh replaces it.
	 */
	private static MockFactory getInstance() {
		if (instance == null) instance = new MockFactory();
		return instance;
	}
	
	/**
	 * Builds a whole new element graph at once and makes it the shared one; elements a caller
	 * obtained from get before this call still belong to the previous graph and see no change.
	 */
	public static void refresh() {
		instance = new MockFactory();
	}
	
	/**
	 * Returns the shared instance stored under exactly clazz, building the factory first if
	 * needed; the unchecked cast holds because each stored value was created from its own key
	 * class. Repeated calls return the same object, so any changes one caller makes are seen by
	 * later callers until refresh. When nothing is stored for clazz, a message and a blank line go
	 * to standard output and null is returned.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractModelElement> T get(Class<T> clazz) {
		T result = (T) getInstance().elements.get(clazz);		
		if (result == null) {
			System.out.println("MockFactory. MISSED MOCK AME ELEMENT.");
			System.out.println();
		}
		return result;
	}
}
